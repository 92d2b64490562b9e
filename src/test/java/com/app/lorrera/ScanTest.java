/*
 * Drives the seeker's QR scanner without a camera: showCode renders a text as a QR bitmap and
 * passes it straight to the capture fragment's decode handler. Scanners are opened in two ways.
 * homeScanner saves a token and a history city, then taps the home's scan icon. The resume test
 * taps the PC-edit button, which opens the scanner with a type extra of 1. Each test then checks
 * where the decoded text leads: a PC login code finishes the scanner with a toast, a ticket code
 * opens the admission ticket, and any other text opens the scan result.
 */
package com.app.lorrera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.app.lorrera.activity.AdmissionTicketActivity;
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
import org.robolectric.shadows.ShadowToast;

/** The seeker's QR scanner, for the PC resume login, fair tickets and other codes. */
@RunWith(RobolectricTestRunner.class)
public class ScanTest extends AppTest {

    /** Shows the scanner's camera a QR code holding the text. */
    public static void showCode(FragmentActivity scanner, String content) throws Exception {
        // The 300 by 300 size here must match the pixel array and the bitmap size below, since all
        // three share the same constant.
        BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, 300, 300);
        // Pixels are stored row by row, so index y*300+x holds point (x, y); for example, x=5, y=2
        // gives 605. Set modules become opaque black and all others opaque white.
        int[] pixels = new int[300 * 300];
        for (int y = 0; y < 300; y++)
            for (int x = 0; x < 300; x++) pixels[y * 300 + x] = matrix.get(x, y) ? 0xff000000 : 0xffffffff;
        ((CaptureFragment) scanner.getSupportFragmentManager().findFragmentById(R.id.fl_my_container))
                .handleDecode(Bitmap.createBitmap(pixels, 300, 300, Bitmap.Config.ARGB_8888));
        // Work posted by handleDecode runs here, so callers can check the next screen or the toast
        // right after showCode returns.
        idle();
    }

    /** The scanner, opened from the simplified home's scan icon. */
    private static ErWeiMaScanActivity homeScanner() {
        // app() comes first, before any UserPrefs write, as in every test here.
        app();
        UserPrefs.setToken("seek-token-1");
        UserPrefs.setHistoryLocationCityName("重庆");
        UserPrefs.setHistoryLocationCityCode("0300");
        // All these prefs are written before MainActivity is launched, so the home is created with
        // them already in place.
        UserPrefs.setChange(true);
        MainActivity main = launch(MainActivity.class);
        click(main, R.id.iv_scan);
        Intent next = nextScreen();
        // The scan icon must open the scanner itself, not a login or other screen, or the cast
        // below fails.
        assertEquals(ErWeiMaScanActivity.class.getName(), next.getComponent().getClassName());
        return (ErWeiMaScanActivity) follow(next);
    }

    @Test
    public void r10_thePcsCodeIsConfirmedFromTheResume() throws Exception {
        Activity resume = MyCenterTest.fromMyTab(R.id.rl_userInfo);
        click(resume, R.id.tv_pcEditResume);
        Intent next = nextScreen();
        // From the resume the scanner gets type 1; the 0 passed here is only the default used when
        // the extra is absent.
        assertEquals(1, next.getIntExtra("key_er_wei_ma_type", 0));
        ErWeiMaScanActivity scanner = (ErWeiMaScanActivity) follow(next);
        // In this mode the scanner shows its PC-edit panel, which the home scanner does not need.
        assertEquals(View.VISIBLE, scanner.findViewById(R.id.cl_pcEditResume).getVisibility());

        showCode(scanner, "{\"apiname\":\"person_sqrcode\",\"sqrcode_type\":\"2\",\"ssid\":\"s-77\"}");
        // The scan result comes back asynchronously, so the test waits until the scanner finishes,
        // which marks the code as accepted.
        assertTrue(idleUntil(scanner::isFinishing));
        assertEquals("扫描成功", ShadowToast.getTextOfLatestToast());

        // The PC's session is used up: the same code scanned again is refused.
        click(resume, R.id.tv_pcEditResume);
        ErWeiMaScanActivity again = (ErWeiMaScanActivity) follow(nextScreen());
        // The ssid is the same as in the first scan.
        showCode(again, "{\"apiname\":\"person_sqrcode\",\"sqrcode_type\":\"2\",\"ssid\":\"s-77\"}");
        // The refusal is reported only by a toast, so the test waits for that toast text rather
        // than for the screen to finish.
        assertTrue(idleUntil(() -> "二维码已失效，请刷新后重新扫描".equals(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void r11_aFairTicketScannedFromTheHomeShowsTheTicket() throws Exception {
        ErWeiMaScanActivity scanner = homeScanner();

        // This plain text is not JSON, so it is not taken as a PC login code.
        showCode(scanner, "QZRC-TICKET-1001");
        Intent ticketIntent = nextScreen();
        assertEquals(AdmissionTicketActivity.class.getName(), ticketIntent.getComponent().getClassName());
        Activity ticket = follow(ticketIntent);
        // The ticket's name and address come from the answer to the ticket lookup, not from the
        // scanned text.
        assertEquals("张三", text(ticket, R.id.tv_ticketName));
        assertEquals("泉州人才市场三楼A区", text(ticket, R.id.tv_ticketAddress));
    }

    /** A code that is not a fair ticket opens the scan result with the server's answer. */
    @Test
    public void otherCodeShowsTheScanResult() throws Exception {
        ErWeiMaScanActivity scanner = homeScanner();
        showCode(scanner, "https://www.example.com/shop/42");
        Intent next = nextScreen();
        assertEquals(ScanResultActivity.class.getName(), next.getComponent().getClassName());
        // The scanner closes as it hands off, so this is checked before the result screen is
        // followed.
        assertTrue(scanner.isFinishing());
        Activity result = follow(next);
        String shown = text(result, R.id.tv_scanResult);
        // The shown text is the assertion message, so a failure prints what the screen actually
        // displayed.
        assertTrue(shown, shown.contains("\"success\":true") && shown.contains("\"data\":{}"));
    }
}
