/*
 * Drives the QR scanner opened from the recruiter home and checks how scanned JSON is routed by
 * its type and apiname. Type 2 leads to the web-login confirm screen with the ssid, and type 3
 * leads to the talent-market sign-in result. scan opens a fresh scanner through scanner() each
 * time and hands the text to ScanTest.showCode, so every scan starts from MainActivity. Refused
 * codes show a toast and start no screen.
 */
package com.lorrera.recruit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.app.lorrera.ScanTest;
import com.lorrera.recruit.view.ErWeiMaScanActivity;
import com.lorrera.recruit.view.MainActivity;
import com.lorrera.recruit.view.ScanLoginActivity;
import com.lorrera.recruit.view.TalentMarketScanSignActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Scan and route, web login by scan, talent-market sign-in. */
@RunWith(RobolectricTestRunner.class)
public class RecruitScanTest extends HrLoggedInTest {

    @Test
    public void scannedWebLoginCodeIsConfirmed() throws Exception {
        scan("{\"type\":\"2\",\"apiname\":\"company_scan_login\",\"ssid\":\"s-42\"}");
        Intent next = nextScreen();
        assertEquals(ScanLoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("s-42", next.getStringExtra("ssid"));

        Activity login = follow(next);
        click(login, R.id.btn_login);
        // The confirm screen finishes once the login is accepted, and the success toast is read
        // only after that.
        assertTrue(idleUntil(login::isFinishing));
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());

        // The session is used up: the same code again is refused.
        scan("{\"type\":\"2\",\"apiname\":\"company_scan_login\",\"ssid\":\"s-42\"}");
        // The same ssid scanned a second time is refused. A null next started activity shows that
        // no screen was opened for it.
        assertTrue(idleUntil(() -> "二维码已失效，请刷新后重新扫描".equals(ShadowToast.getTextOfLatestToast())));
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    @Test
    public void scannedTalentMarketCodeShowsTheSignIn() throws Exception {
        // fair_id travels inside the apiname value after an ampersand. F0108 signs in directly and
        // shows the booth.
        scan("{\"type\":\"3\",\"apiname\":\"company_fair_scan_sign&fair_id=F0108\"}");
        Intent next = nextScreen();
        assertEquals(TalentMarketScanSignActivity.class.getName(), next.getComponent().getClassName());

        Activity sign = follow(next);
        assertEquals("星程科技有限公司", text(sign, R.id.tv_company_name));
        assertEquals("展位:A12", text(sign, R.id.tv_placeNumber));
        assertEquals(View.VISIBLE, sign.findViewById(R.id.rl_signSuccessTop).getVisibility());

        // A fair that charges answers the pay result; a code naming no fair is refused.
        scan("{\"type\":\"3\",\"apiname\":\"company_fair_scan_sign&fair_id=F0115\"}");
        // For F0115 the screen shows the fail section with a 200 yuan fee instead of the success
        // section.
        Activity pay = follow(nextScreen());
        assertEquals(View.VISIBLE, pay.findViewById(R.id.rl_scanFailTop).getVisibility());
        assertEquals("200元", text(pay, R.id.tv_scan_pay_money));
        // A code with no fair_id in its apiname is answered with the expired-code toast.
        scan("{\"type\":\"3\",\"apiname\":\"company_fair_scan_sign\"}");
        assertTrue(idleUntil(() -> "二维码已失效".equals(ShadowToast.getTextOfLatestToast())));
    }

    /** The scanner, opened from the recruiter home's scan icon. */
    static ErWeiMaScanActivity scanner() {
        MainActivity main = launch(MainActivity.class);
        click(main, R.id.iv_scan);
        Intent next = nextScreen();
        assertEquals(ErWeiMaScanActivity.class.getName(), next.getComponent().getClassName());
        return (ErWeiMaScanActivity) follow(next);
    }

    /** Opens the scanner and shows it a QR code holding the text. */
    private static void scan(String content) throws Exception {
        ScanTest.showCode(scanner(), content);
    }
}
