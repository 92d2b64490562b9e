/*
 * Tests the in-app web page and its JS bridge. netFairPage logs in, waits for the home data and
 * follows the 远程视频面试 entry to X5WebView; VideoInterviewTest reuses it. The bridge registered as
 * androidShare is taken from the WebView's shadow and called directly, as a page script would call
 * it. The last test installs the com.tencent.mm package with a launcher activity, so the QR screen
 * can save its image and start that app.
 */
package com.app.lorrera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.webkit.WebView;

import com.app.lorrera.activity.CompanyDetailActivity;
import com.app.lorrera.activity.MainActivity;
import com.app.lorrera.activity.WeChatPublicServiceActivity;
import com.app.lorrera.activity.X5WebView;
import com.app.lorrera.utils.AppPaths;
import com.app.lorrera.utils.CommonUtils;
import com.app.lorrera.utils.UserPrefs;
import com.app.lorrera.utils.WebJsBridge;
import com.app.lorrera.widget.ShareDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.HashMap;

/** The in-app web page and its JS bridge; the WeChat official-account page. */
@RunWith(RobolectricTestRunner.class)
public class WebPageTest extends AppTest {

    /** The net-fair page, as the home's 远程视频面试 entry opens it once the home data offers it. */
    static X5WebView netFairPage() {
        app();
        UserPrefs.saveLoginInfo("seek-token-1", true, true, "13800000001", "zhangsan@example.com", "p_1001", "sig_p_1001");
        MainActivity main = launch(MainActivity.class);
        // A salary text on the home shows the home data has arrived, and only then is the entry
        // tapped.
        assertTrue(idleUntil(() -> withText(main.getWindow().getDecorView(), "8000-12000元") != null));
        click(main, R.id.tv_videoInterView);
        Intent page = nextScreen();
        assertEquals(X5WebView.class.getName(), page.getComponent().getClassName());
        return (X5WebView) follow(page);
    }

    @Test
    public void pageLoadsItsUrlAndItsScriptOpensACompany() {
        X5WebView page = netFairPage();
        WebView web = page.findViewById(R.id.webView);
        // getLastLoadedUrl shows the address the page actually loaded.
        assertEquals("http://m.xingcheng.example/video_interview/entry", shadowOf(web).getLastLoadedUrl());

        // What the page's script calls.
        ((WebJsBridge) shadowOf(web).getJavascriptInterface("androidShare")).goCompanyDetailActivity("c1001", "1");
        Intent company = nextScreen();
        assertEquals(CompanyDetailActivity.class.getName(), company.getComponent().getClassName());
        @SuppressWarnings("unchecked")
        HashMap<String, String> params = (HashMap<String, String>) company.getSerializableExtra(CommonUtils.PARAM_MAP);
        // The bridge puts its arguments under company_flag and showWhichPage in the PARAM_MAP
        // extra.
        assertEquals("c1001", params.get("company_flag"));
        assertEquals("1", params.get("showWhichPage"));
    }

    /** The page's script asks to share from the WebView's bridge thread; the share sheet opens on the UI thread. */
    @Test
    public void scriptShareOpensTheShareSheet() throws Exception {
        X5WebView page = netFairPage();
        WebJsBridge bridge = (WebJsBridge) shadowOf((WebView) page.findViewById(R.id.webView)).getJavascriptInterface("androidShare");
        // A separate thread calls share, as a bridge call off the main thread would. join waits
        // for it to return, and idle then runs what it posted to the main looper, which opens the
        // share sheet.
        Thread bridgeThread = new Thread(() -> bridge.share("http://img.xingcheng.example/fair.png", "招聘会", "http://m.xingcheng.example/fair?id=7"));
        bridgeThread.start();
        bridgeThread.join();
        idle();
        assertTrue(ShadowDialog.getLatestDialog() instanceof ShareDialog);
    }

    /** The daily prompt opens the official-account QR code; its image is saved and WeChat opened to bind (the gallery decodes the saved file). */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void qrImageIsSavedAndWeChatOpened() throws Exception {
        app();
        ComponentName weChat = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
        // The package, its launcher activity and a MAIN and LAUNCHER filter are registered, so a
        // launch intent for com.tencent.mm resolves to this component.
        shadowOf(app().getPackageManager()).installPackage(packageInfo("com.tencent.mm"));
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(weChat);
        shadowOf(app().getPackageManager()).addIntentFilterForActivity(weChat, new IntentFilter(Intent.ACTION_MAIN) {{
            addCategory(Intent.CATEGORY_LAUNCHER);
        }});
        File saved = new File(AppPaths.appDir, "星河公众号.png");
        // The file is deleted first, so the later check proves this run saved it.
        saved.delete();

        // The daily prompt of the "my" tab opens the binding QR code.
        MyCenterTest.myTab();
        // OK on the daily prompt opens the QR code screen.
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok));
        Intent page = nextScreen();
        assertEquals("http://img.xingcheng.example/wx/qr.png", page.getStringExtra("url"));
        WeChatPublicServiceActivity qr = (WeChatPublicServiceActivity) follow(page);
        ImageView image = qr.findViewById(R.id.iv_QRCode);
        assertTrue(idleUntil(() -> image.getDrawable() instanceof BitmapDrawable));
        // The tap saves the QR image into AppPaths.appDir, then starts the app registered above.
        click(qr, R.id.btn_login);

        assertTrue(saved.isFile());
        assertEquals(weChat, nextScreen().getComponent());
    }

    /**
     * A PackageInfo with only the package names set, which installPackage then registers.
     */
    private static PackageInfo packageInfo(String name) {
        PackageInfo info = new PackageInfo();
        info.packageName = name;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = name;
        return info;
    }
}
