package com.lorrera.recruit;

import static com.lorrera.recruit.RecruitViews.clickInDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.lorrera.recruit.view.ClassScanActivity;
import com.lorrera.recruit.view.ErWeiMaScanActivity;
import com.lorrera.recruit.view.MainActivity;
import com.uuzuche.lib_zxing.activity.CaptureFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** C65 scan routing (type 5), C67 course sign-in by scan. */
@RunWith(RobolectricTestRunner.class)
public class RecruitClassSignTest extends HrLoggedInTest {

    @Test
    public void scannedCourseCodeShowsTheAttendeeAndSignsIn() throws Exception {
        ErWeiMaScanActivity scanner = launch(ErWeiMaScanActivity.class);
        BitMatrix matrix = new QRCodeWriter().encode("{\"type\":\"5\",\"apiname\":\"class_sign_info\",\"id\":\"8301\"}",
                BarcodeFormat.QR_CODE, 300, 300);
        int[] pixels = new int[300 * 300];
        for (int y = 0; y < 300; y++)
            for (int x = 0; x < 300; x++) pixels[y * 300 + x] = matrix.get(x, y) ? 0xff000000 : 0xffffffff;
        ((CaptureFragment) scanner.getSupportFragmentManager().findFragmentById(R.id.fl_my_container))
                .handleDecode(Bitmap.createBitmap(pixels, 300, 300, Bitmap.Config.ARGB_8888));
        idle();

        Intent next = nextScreen();
        assertEquals(ClassScanActivity.class.getName(), next.getComponent().getClassName());
        Activity sign = follow(next);
        assertTrue(idleUntil(() -> "HR招聘技巧沙龙".equals(text(sign, R.id.tv_classTitle))));
        assertEquals("李经理", text(sign, R.id.tv_peopleName));
        assertEquals("人事经理", text(sign, R.id.tv_position));

        click(sign, R.id.tv_sureSign);
        assertTrue(idleUntil(() -> dialogTexts().contains("签到成功")));
        clickInDialog("回到首页");
        assertEquals(MainActivity.class.getName(), nextScreen().getComponent().getClassName());
    }
}
