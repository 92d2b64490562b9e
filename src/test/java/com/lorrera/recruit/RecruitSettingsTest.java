/*
 * Exercises the recruiter settings screen, reached from the personal centre, through three
 * actions: logging out, opening the user agreement and checking for a newer version. Each test
 * starts the screen fresh and clicks one entry. It then reads what that click produced: the next
 * started activity, the stored preferences, the latest dialog, or the URL loaded into the dialog's
 * web view.
 */
package com.lorrera.recruit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.lorrera.recruit.utils.UserPrefs;
import com.lorrera.recruit.view.LoginActivity;
import com.lorrera.recruit.view.SettingActivity;
import com.lorrera.recruit.widget.UpdateAppDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The recruiter's settings screen. */
@RunWith(RobolectricTestRunner.class)
public class RecruitSettingsTest extends HrLoggedInTest {

    @Test
    public void logoutClearsTheLoginAndOpensLogin() {
        SettingActivity settings = (SettingActivity) fromCentre(R.id.iv_titleSetting);
        click(settings, R.id.btn_login_out);

        Intent next = nextScreen();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // Logout must leave the stored token and company name empty. Starting the login screen
        // alone would not prove that the stored login was cleared.
        assertEquals("", UserPrefs.getAccountToken());
        assertEquals("", UserPrefs.getCompanyName());
        assertTrue(settings.isFinishing());
    }

    @Test
    public void userAgreementShowsTheServersPage() {
        SettingActivity settings = (SettingActivity) fromCentre(R.id.iv_titleSetting);
        // the page's address comes with the home's resume list, the company binding with the centre's resources
        assertTrue(idleUntil(() -> !SettingActivity.userProtocolUrl.isEmpty() && UserPrefs.getBindAccount()));
        click(settings, R.id.rl_userProtocol);
        // The dialog's content frame holds one root layout, and that layout's second child is the
        // web view, so reordering its children breaks this lookup.
        ViewGroup dialog = (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        WebView page = (WebView) dialog.getChildAt(1); // under the title 用户协议
        assertEquals("http://m.xingcheng.example/agreement/company", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void aNewerVersionIsOffered() {
        // installed as 2.0.0 (20); the server offers 21. (The download is not followed here: FilePaths.apkFile is fixed by
        // the first app of the test JVM, whose directory the FileProvider of a later test does not serve.)
        PackageInfo info = shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName());
        // These version fields are set on the package's mutable info before the settings screen
        // opens. The update check therefore compares the server's offer against version code 20
        // rather than the build's own.
        info.versionName = "2.0.0";
        info.versionCode = 20;
        SettingActivity settings = (SettingActivity) fromCentre(R.id.iv_titleSetting);
        click(settings, R.id.rl_check_update);
        assertTrue(idleUntil(() -> ShadowDialog.getLatestDialog() instanceof UpdateAppDialog));
        assertEquals("新版本2.1.0：修复若干问题", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_update)).getText().toString());
        // The check entry must still be enabled after the dialog appears, so the check can be run
        // again.
        assertTrue(settings.findViewById(R.id.rl_check_update).isEnabled());
    }
}
