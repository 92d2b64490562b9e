/*
 * Checks how the recruiter side handles a refused camera permission. Tapping the scan icon routes
 * through the permission library's PermissionActivity. After the refusal is reported back, a
 * dialog pointing to the settings must appear, and the scanner must never be started.
 */
package com.lorrera.recruit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.lorrera.recruit.view.ErWeiMaScanActivity;
import com.lorrera.recruit.view.MainActivity;
import com.yanzhenjie.permission.PermissionActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Runtime permissions. */
@RunWith(RobolectricTestRunner.class)
public class RecruitDeviceTest extends HrLoggedInTest {

    /** A refused camera sends the recruiter to the settings instead of the scanner. */
    @Test
    public void refusedCameraOffersTheSettingsInsteadOfTheScanner() {
        MainActivity main = launch(MainActivity.class);
        click(main, R.id.tv_tabMine);
        // Denying the permission first makes the check fail, so the scan tap has to ask for it
        // instead of opening the scanner.
        shadowOf(app()).denyPermissions(Manifest.permission.CAMERA);
        click(main, R.id.iv_titleScan);
        Intent ask = shadowOf(main).getNextStartedActivity();
        assertEquals(PermissionActivity.class.getName(), ask.getComponent().getClassName());

        Activity system = follow(ask);
        // Reports the refusal to the permission screen the way the system delivers a result.
        system.onRequestPermissionsResult(1792, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        idle();
        assertTrue(dialogTexts().toString(), dialogTexts().contains(main.getString(R.string.enp_request_camera_setting)));
        assertTrue(dialogTexts().contains("去设置"));
        // Drains every screen started from main, so a scanner started at any point fails the test.
        for (Intent next = shadowOf(main).getNextStartedActivity(); next != null; next = shadowOf(main).getNextStartedActivity())
            assertNotEquals(ErWeiMaScanActivity.class.getName(), next.getComponent().getClassName());
    }
}
