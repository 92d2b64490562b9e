/*
 * Follows a version update through to installation. With the installed version set to 2.0.0 (20),
 * the settings screen's update check shows the update dialog, and tapping its update button
 * downloads the package. The next started activity must be an ACTION_VIEW intent with the APK MIME
 * type and a content URI, and the downloaded file must not be empty.
 */
package com.lorrera.recruit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.support.v4.content.FileProvider;

import com.lorrera.recruit.utils.FilePaths;
import com.lorrera.recruit.view.SettingActivity;
import com.lorrera.recruit.widget.UpdateAppDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Map;

/** The offered version is downloaded and handed to the package installer. */
@RunWith(RobolectricTestRunner.class)
public class RecruitUpdateTest extends HrLoggedInTest {

    @Test
    public void theNewVersionIsDownloadedAndInstalled() throws Exception {
        PackageInfo info = shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName());
        info.versionName = "2.0.0";
        info.versionCode = 20;
        // FilePaths keeps the download folder of the JVM's first app; this app's storage and the FileProvider's
        // (cached) roots are pointed at it, as on a device where the folder does not move.
        ShadowEnvironment.setExternalStorageDirectory(new File(FilePaths.logDir).getParentFile().toPath());
        // FileProvider keeps its path roots in a static cache keyed by authority. Clearing it by
        // reflection makes the next URI lookup rebuild the roots from the storage directory set
        // just above, so these two steps must stay in this order.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();

        SettingActivity settings = (SettingActivity) fromCentre(R.id.iv_titleSetting);
        click(settings, R.id.rl_check_update);
        assertTrue(idleUntil(() -> ShadowDialog.getLatestDialog() instanceof UpdateAppDialog));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_update));

        Intent install = nextScreen();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The URI must come from the app's file provider authority, not be a plain file URI.
        assertTrue(install.getDataString(), install.getDataString().startsWith("content://com.app.lorrera.fileProvider/"));
        assertTrue(new File(FilePaths.apkFile).length() > 0);
    }
}
