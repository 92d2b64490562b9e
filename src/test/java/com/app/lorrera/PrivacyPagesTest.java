/*
 * Reaches the system settings through MyCenterTest.fromMyTab and opens the privacy policy. It
 * checks the page's title and that its WebView loaded a bundled asset URL. It then opens that
 * asset through AssetManager to confirm that the file exists and carries the policy title.
 */
package com.app.lorrera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.app.lorrera.activity.PrivacyContentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.util.Scanner;

/** The privacy policy, opened from the system settings, is the app's own asset page. */
@RunWith(RobolectricTestRunner.class)
public class PrivacyPagesTest extends AppTest {

    @Test
    public void privacyPolicyOpensItsAssetPage() throws Exception {
        Activity settings = MyCenterTest.fromMyTab(R.id.tv_systemSetting);
        click(settings, R.id.tv_privacyPolicy);
        Intent next = nextScreen();
        assertEquals(PrivacyContentActivity.class.getName(), next.getComponent().getClassName());

        Activity page = follow(next);
        assertEquals("隐私政策", text(page, R.id.tv_titleBarName));
        // The Robolectric shadow records the last URL given to the WebView, since no page is
        // rendered.
        String url = shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl();
        assertEquals("file:///android_asset/privacy_policy.htm", url);
        // Stripping the asset URL prefix leaves the path that AssetManager.open expects.
        try (InputStream in = app().getAssets().open(url.substring("file:///android_asset/".length()))) {
            // The \A delimiter makes the Scanner return the whole stream as one token, so the
            // title is searched in the full page.
            assertTrue(new Scanner(in, "UTF-8").useDelimiter("\\A").next().contains("<title>隐私政策</title>"));
        }
    }
}
