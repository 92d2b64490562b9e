/*
 * Opens my rights from my centre and checks that it is a RightsAndInterestsActivity whose web view
 * loaded the membership page. The url is checked only at its start and end, because the version
 * text sits between them. The token at the end belongs to the logged-in recruiter.
 */
package com.lorrera.recruit;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import com.lorrera.recruit.view.RightsAndInterestsActivity;
import com.lorrera.recruit.view.X5WebViewActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** My centre's "my rights": the membership page for the logged-in HR. */
@RunWith(RobolectricTestRunner.class)
public class RecruitRightsTest extends HrLoggedInTest {

    /**
     * X5WebViewActivity.instance is static, and clearing it after each test keeps a page from
     * carrying over into the next one.
     */
    @After
    public void forgetPage() {
        X5WebViewActivity.instance = null;
    }

    @Test
    public void myRightsOpensTheMembershipPage() {
        Activity rights = fromCentre(R.id.tv_myRightsAndInterests);
        assertTrue(rights instanceof RightsAndInterestsActivity);

        WebView web = rights.findViewById(R.id.mWebView);
        String url = shadowOf(web).getLastLoadedUrl();
        assertTrue(url, url.startsWith("http://m.xingcheng.example/appcom/?ver=v") && url.endsWith("&token=hr-token-1&apiname=vip_level"));
    }
}
