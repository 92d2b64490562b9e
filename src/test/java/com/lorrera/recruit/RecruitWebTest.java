/*
 * Tests the web container screen by calling the JS bridge object it registers on its web view,
 * fetched from Robolectric's shadow under the name AndroidLocalInstance, as a page script would. A
 * picture upload travels through the album picker and the upload confirm screen, then back into
 * the page as a javascript: URL. Payment needs a WeChat package whose signature matches the SDK's
 * expected one. The poster test chains the publish page, the poster screen and an edit page.
 */
package com.lorrera.recruit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;

import com.lorrera.recruit.utils.FilePaths;
import com.lorrera.recruit.utils.JsBridge;
import com.lorrera.recruit.view.PositionManagementActivity;
import com.lorrera.recruit.view.PosterActivity;
import com.lorrera.recruit.view.UploadPhotoActivity;
import com.lorrera.recruit.view.X5WebViewActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

/** The container and its JS bridge, WeChat pay from a page, recruitment posters. */
@RunWith(RobolectricTestRunner.class)
public class RecruitWebTest extends HrLoggedInTest {

    @After
    public void forgetPage() {
        // The container's static page reference is cleared after each test, so one test's page is
        // not seen by the next.
        X5WebViewActivity.instance = null;
    }

    /** The page asks for a picture; the one picked from the album is uploaded and handed back to the page. */
    @Test
    public void pictureThePageAsksForIsUploadedAndHandedToThePage() throws Exception {
        X5WebViewActivity page = (X5WebViewActivity) fromCentre(R.id.rl_companyInfo);
        WebView web = page.findViewById(R.id.mWebView);
        bridge(web).uploadPictures("upload_img&type=logo", "", false);
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.imgbook_btn));
        Intent pick = shadowOf(page).getNextStartedActivityForResult().intent;
        // No gallery app runs, so the album pick is answered by hand with a file URI to a freshly
        // written PNG.
        shadowOf(page).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(albumPhoto())));

        Intent confirm = shadowOf(page).getNextStartedActivityForResult().intent;
        assertEquals(UploadPhotoActivity.class.getName(), confirm.getComponent().getClassName());
        Activity upload = follow(confirm);
        click(upload, R.id.tv_title_right);
        shadowOf(page).receiveResult(confirm, shadowOf(upload).getResultCode(), shadowOf(upload).getResultIntent());
        // The page learns of the upload only through a javascript: URL loaded into its web view.
        // The expected call passes the uploaded image address to success, with slashes escaped as
        // JSONObject escapes them.
        assertTrue(idleUntil(() -> shadowOf(web).getLastLoadedUrl().startsWith("javascript:")));
        assertEquals("javascript:success({\"url\":\"http:\\/\\/img.xingcheng.example\\/upload\\/logo.png\"})", shadowOf(web).getLastLoadedUrl());
    }

    /** The page's pay order is fetched and its signed fields are handed to WeChat. */
    @Test
    public void pagePaymentIsHandedToWeChat() throws Exception {
        installWeChat();
        X5WebViewActivity page = (X5WebViewActivity) fromCentre(R.id.tv_myRightsAndInterests); // a page the app opens: the membership page
        bridge(page.findViewById(R.id.mWebView)).weixinPay("get_weixinpay&money=300");
        Intent weChat = nextScreen();
        // The WeChat SDK starts the activity named in WeChat's meta-data, so this class name comes
        // from installWeChat. The extras carry the prepay id and the sign fetched for money 300.
        assertEquals("com.tencent.mm.pay.EntryActivity", weChat.getComponent().getClassName());
        assertEquals("wx-prepay-300", weChat.getStringExtra("_wxapi_payreq_prepayid"));
        assertEquals("sign-300", weChat.getStringExtra("_wxapi_payreq_sign"));
    }

    /** A published job's posters open from the notice, and the shown poster is saved. */
    @Test
    public void publishedJobsPosterIsSaved() {
        PositionManagementActivity jobs = (PositionManagementActivity) fromCentre(R.id.tv_positionManagement);
        click(jobs, R.id.tv_title_right);
        Intent publish = nextScreen();
        assertEquals(X5WebViewActivity.class.getName(), publish.getComponent().getClassName());
        Activity page = follow(publish);
        bridge(page.findViewById(R.id.mWebView)).publishSuccess("[\"http://img.xingcheng.example/poster/p1001.png\"]");
        // publishSuccess finishes the page at once, leaving its result for the positions screen.
        assertTrue(page.isFinishing());
        shadowOf(jobs).receiveResult(publish, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());

        // Delivering the publish result makes the positions screen show a dialog, and its submit
        // button opens the poster screen.
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.tv_submit));
        Intent next = nextScreen();
        assertEquals(PosterActivity.class.getName(), next.getComponent().getClassName());
        Activity poster = follow(next);
        // The saved name is the URL's last segment with .png appended again, giving p1001.png.png.
        // Deleting the file first means the isFile check proves that this save wrote it.
        File saved = new File(FilePaths.logDir, "p1001.png.png");
        saved.delete();
        click(poster, R.id.iv_savePicture);
        assertTrue(idleUntil(() -> ("图片已保存到：" + FilePaths.logDir).equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(saved.isFile());

        // The publisher edits the posters on the page; the edited one is shown and saved.
        click(poster, R.id.tv_title_right);
        Intent edit = shadowOf(poster).getNextStartedActivityForResult().intent;
        // The edit page's URL ends in editPoster. Its result, after posterEdited, changes the
        // poster shown, and the second save writes it as p1002.png.png.
        assertTrue(edit.getStringExtra("url"), edit.getStringExtra("url").endsWith("editPoster"));
        Activity editPage = follow(edit);
        bridge(editPage.findViewById(R.id.mWebView)).posterEdited("[\"http://img.xingcheng.example/poster/p1002.png\"]");
        shadowOf(poster).receiveResult(edit, shadowOf(editPage).getResultCode(), shadowOf(editPage).getResultIntent());
        File edited = new File(FilePaths.logDir, "p1002.png.png");
        edited.delete();
        click(poster, R.id.iv_savePicture);
        assertTrue(idleUntil(edited::isFile));
    }

    private static JsBridge bridge(android.view.View web) {
        // Robolectric's WebView shadow records the interfaces added with addJavascriptInterface,
        // so the bridge is read back by its registered name.
        return (JsBridge) shadowOf((WebView) web).getJavascriptInterface("AndroidLocalInstance");
    }

    /** The WeChat app on the device, signed with the certificate the WeChat SDK checks for. */
    private static void installWeChat() throws Exception {
        // The signature the SDK checks for is read by reflection from the SDK's own class, so the
        // installed package matches it whatever its value.
        Field certificate = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        certificate.setAccessible(true);
        PackageInfo weChat = new PackageInfo();
        weChat.signatures = new Signature[]{new Signature((String) certificate.get(null))};
        weChat.packageName = "com.tencent.mm";
        weChat.applicationInfo = new ApplicationInfo();
        weChat.applicationInfo.packageName = "com.tencent.mm";
        // The activity the app declares for SDK payments.
        weChat.applicationInfo.metaData = new Bundle();
        weChat.applicationInfo.metaData.putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME", "com.tencent.mm.pay.EntryActivity");
        shadowOf(app().getPackageManager()).installPackage(weChat);
    }

    private static File albumPhoto() throws Exception {
        File photo = new File(app().getCacheDir(), "logo.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // A real 60 by 40 PNG is written, so decoding the picked picture succeeds.
            Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return photo;
    }
}
