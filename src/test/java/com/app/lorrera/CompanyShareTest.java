/*
 * Opens a company page, makes QQ appear installed, and replaces WeChatSdk.tencent with a Tencent
 * whose shareToQQ only records the Bundle it is given. Tapping the QQ icon in the share dialog
 * then hands that Bundle to the test, which checks its title, summary, target url and image url.
 */
package com.app.lorrera;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import com.app.lorrera.widget.ShareDialog;
import com.lorrera.basic.thirdpart.wechat.WeChatSdk;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The company page is shared to QQ with the company's own share data. */
@RunWith(RobolectricTestRunner.class)
public class CompanyShareTest extends AppTest {

    @Test
    public void companyIsSharedToQqWithItsShareData() {
        Activity company = CompanyTest.openCompanyOfJob("j1003");
        PackageInfo qq = new PackageInfo();
        qq.packageName = "com.tencent.mobileqq";
        // QQ is registered as installed in Robolectric's shadow package manager before the share
        // dialog is opened.
        shadowOf(app().getPackageManager()).installPackage(qq);
        // The one-slot array lets the anonymous class store the params, because an inner class can
        // only capture effectively final locals.
        Bundle[] handed = new Bundle[1];
        WeChatSdk.tencent = new Tencent() {
            @Override
            public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
                handed[0] = params;
            }
        };

        click(company, R.id.iv_companyShare);
        Dialog share = ShadowDialog.getLatestDialog();
        assertEquals(ShareDialog.class, share.getClass());
        tap(share.findViewById(R.id.iv_qq));

        assertEquals("海通物流", handed[0].getString("title"));
        assertEquals("正在招聘", handed[0].getString("summary"));
        assertEquals("http://m.xingcheng.example/company/502", handed[0].getString("targetUrl"));
        assertEquals("http://assets.jobsite.example/img/app/newlogo.png", handed[0].getString("imageUrl"));
    }
}
