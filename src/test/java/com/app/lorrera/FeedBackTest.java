/*
 * Reaches the feedback screen the way the help web page does, by calling goFeedBackActivity on the
 * WebJsBridge registered as the androidShare JavaScript interface. It then checks that an empty
 * send is refused and a typed one finishes the screen. albumPhoto gives tests a blank PNG file of
 * a chosen size in the cache directory.
 */
package com.app.lorrera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.webkit.WebView;

import com.app.lorrera.activity.FeedBackActivity;
import com.app.lorrera.utils.WebJsBridge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/** Feedback opened from a web page through the bridge, and sent (its picture upload is InfrastructureMoreTest's). */
@RunWith(RobolectricTestRunner.class)
public class FeedBackTest extends AppTest {

    /** A picture in the album, width x height. */
    static File albumPhoto(String name, int width, int height) throws Exception {
        File photo = new File(app().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // The bitmap is width by height pixels in ARGB_8888, so the PNG has exactly that size;
            // PNG ignores the quality value of 100.
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return photo;
    }

    /** The feedback screen, as the "my" tab's help page opens it through the bridge. */
    static FeedBackActivity feedback() throws Exception {
        Activity help = MyCenterTest.fromMyTab(R.id.tv_helpAndFeedBack);
        ((WebJsBridge) shadowOf((WebView) help.findViewById(R.id.webView)).getJavascriptInterface("androidShare")).goFeedBackActivity();
        Intent next = nextScreen();
        assertEquals(FeedBackActivity.class.getName(), next.getComponent().getClassName());
        return (FeedBackActivity) follow(next);
    }

    @Test
    public void feedbackOpenedFromAWebPageIsSent() throws Exception {
        Activity feedback = feedback();

        click(feedback, R.id.tv_save);
        // An empty field is rejected with this toast, and the screen stays open.
        assertEquals("请输入内容!", ShadowToast.getTextOfLatestToast());
        type(feedback, R.id.et_feedBack, "搜索结果不准");
        click(feedback, R.id.tv_save);
        // The screen finishes after the send is answered, so the test waits for that before it
        // reads the toast.
        assertTrue(idleUntil(feedback::isFinishing));
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
    }
}
