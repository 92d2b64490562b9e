package com.app.lorrera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

import com.app.lorrera.activity.ErWeiMaScanActivity;
import com.app.lorrera.activity.MainActivity;
import com.app.lorrera.activity.ScanResultActivity;
import com.app.lorrera.utils.UserPrefs;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.uuzuche.lib_zxing.activity.CaptureFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A R11: a code scanned from the home that is not a fair ticket opens the scan result with the server's answer. */
@RunWith(RobolectricTestRunner.class)
public class ScanResultTest extends AppTest {

    @Test
    public void otherCodeShowsTheScanResult() throws Exception {
        app();
        UserPrefs.setToken("seek-token-1");
        UserPrefs.setHistoryLocationCityName("重庆");
        UserPrefs.setHistoryLocationCityCode("0300");
        UserPrefs.setChange(true);
        MainActivity main = launch(MainActivity.class);
        click(main, R.id.iv_scan);
        ErWeiMaScanActivity scanner = (ErWeiMaScanActivity) follow(nextScreen());

        BitMatrix matrix = new QRCodeWriter().encode("https://www.example.com/shop/42", BarcodeFormat.QR_CODE, 300, 300);
        int[] pixels = new int[300 * 300];
        for (int y = 0; y < 300; y++)
            for (int x = 0; x < 300; x++) pixels[y * 300 + x] = matrix.get(x, y) ? 0xff000000 : 0xffffffff;
        ((CaptureFragment) scanner.getSupportFragmentManager().findFragmentById(R.id.fl_my_container))
                .handleDecode(Bitmap.createBitmap(pixels, 300, 300, Bitmap.Config.ARGB_8888));

        Intent next = nextScreen();
        assertEquals(ScanResultActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(scanner.isFinishing());
        Activity result = follow(next);
        String shown = text(result, R.id.tv_scanResult);
        assertTrue(shown, shown.contains("\"success\":true") && shown.contains("\"data\":{}"));
    }
}
