package com.lorrera.recruit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorrera.recruit.view.ErWeiMaScanActivity;
import com.lorrera.recruit.view.MainActivity;
import com.lorrera.recruit.view.PoiSearchActivity;
import com.yanzhenjie.permission.PermissionActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** C76 address pick by place search, C77 runtime permissions. */
@RunWith(RobolectricTestRunner.class)
public class RecruitDeviceTest extends HrLoggedInTest {

    /** C76 */
    @Test
    public void placeFoundByKeywordReturnsItsAddressAndPosition() {
        PoiSearchActivity search = launch(PoiSearchActivity.class);
        // The device is in Beijing (the location stand-in's fix), so the search runs there.
        type(search, R.id.et_address, "国贸");
        ViewGroup rows = search.findViewById(R.id.ll_addressArea);
        assertTrue(idleUntil(() -> rows.getChildCount() == 1
                && ((TextView) rows.getChildAt(0).findViewById(R.id.tv_detail)).getText().toString().contains("-")));
        assertEquals("国贸大厦", ((TextView) rows.getChildAt(0).findViewById(R.id.tv_address)).getText().toString());

        tap(rows.getChildAt(0));
        Intent result = shadowOf(search).getResultIntent();
        assertEquals("北京市-朝阳区-建国门外大街", result.getStringExtra("address"));
        assertEquals("朝阳区-建国门外大街", result.getStringExtra("short_address"));
        assertEquals(39.91538, Double.parseDouble(result.getStringExtra("latitude")), 1e-6);
        assertEquals(116.46737, Double.parseDouble(result.getStringExtra("longitude")), 1e-6);
    }

    /** C77: a refused camera sends the recruiter to the settings instead of the scanner. */
    @Test
    public void refusedCameraOffersTheSettingsInsteadOfTheScanner() {
        MainActivity main = launch(MainActivity.class);
        click(main, R.id.tv_tabMine);
        shadowOf(app()).denyPermissions(Manifest.permission.CAMERA);
        click(main, R.id.iv_titleScan);
        Intent ask = shadowOf(main).getNextStartedActivity();
        assertEquals(PermissionActivity.class.getName(), ask.getComponent().getClassName());

        Activity system = follow(ask);
        system.onRequestPermissionsResult(1792, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        idle();
        assertTrue(dialogTexts().toString(), dialogTexts().contains(main.getString(R.string.enp_request_camera_setting)));
        assertTrue(dialogTexts().contains("去设置"));
        for (Intent next = shadowOf(main).getNextStartedActivity(); next != null; next = shadowOf(main).getNextStartedActivity())
            assertNotEquals(ErWeiMaScanActivity.class.getName(), next.getComponent().getClassName());
    }
}
