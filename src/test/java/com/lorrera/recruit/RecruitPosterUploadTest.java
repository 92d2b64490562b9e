/*
 * Walks the poster photo path from the company info web page. The page's bridge asks for a poster
 * upload, a dialog's album button starts the picker, the picked file goes to
 * UploadPosterPhotoActivity, and the confirmed result makes the page load a javascript success
 * call with the uploaded url. Each step starts the next for a result, so the results are handed
 * back with receiveResult. X5WebViewActivity.instance is static, so it is cleared after each test
 * to keep the page from carrying over.
 */
package com.lorrera.recruit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebView;

import com.lorrera.recruit.utils.JsBridge;
import com.lorrera.recruit.view.UploadPosterPhotoActivity;
import com.lorrera.recruit.view.X5WebViewActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/** The page's poster photo: picked from the album, confirmed in UploadPosterPhotoActivity, uploaded and handed to the page. */
@RunWith(RobolectricTestRunner.class)
public class RecruitPosterUploadTest extends HrLoggedInTest {

    @After
    public void forgetPage() {
        X5WebViewActivity.instance = null;
    }

    @Test
    public void posterPhotoIsConfirmedUploadedAndHandedToThePage() throws Exception {
        X5WebViewActivity page = (X5WebViewActivity) fromCentre(R.id.rl_companyInfo);
        WebView web = page.findViewById(R.id.mWebView);
        ((JsBridge) shadowOf(web).getJavascriptInterface("AndroidLocalInstance")).uploadPictures("upload_img&type=poster", "", true);
        // Idling lets the upload request made through the bridge, with type=poster, show its
        // source dialog, whose album button is tapped next.
        idle();
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.imgbook_btn));
        Intent pick = shadowOf(page).getNextStartedActivityForResult().intent;
        // A real 60 by 90 PNG is written to the cache directory so the pick result points at a
        // file that decodes.
        File photo = new File(app().getCacheDir(), "poster.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(60, 90, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(page).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));

        Intent confirm = shadowOf(page).getNextStartedActivityForResult().intent;
        assertEquals(UploadPosterPhotoActivity.class.getName(), confirm.getComponent().getClassName());
        Activity upload = follow(confirm);
        click(upload, R.id.tv_title_right);
        shadowOf(page).receiveResult(confirm, shadowOf(upload).getResultCode(), shadowOf(upload).getResultIntent());
        // The page's answer arrives as a javascript: url. Once one has loaded, its full text is
        // compared, with slashes escaped as JSON encoding writes them.
        assertTrue(idleUntil(() -> shadowOf(web).getLastLoadedUrl().startsWith("javascript:")));
        assertEquals("javascript:success({\"url\":\"http:\\/\\/img.xingcheng.example\\/upload\\/poster.png\"})", shadowOf(web).getLastLoadedUrl());
    }
}
