/*
 * Drives a course sign-in from end to end. A type 5 code shown to the scanner must open
 * ClassScanActivity, whose course title, attendee name and position are checked before the sign-in
 * button is pressed. The success dialog's home button must then lead back to MainActivity. Each
 * step reads the next started screen, so the scan, follow and click steps must run in this order.
 */
package com.lorrera.recruit;

import static com.lorrera.recruit.RecruitViews.clickInDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.app.lorrera.ScanTest;
import com.lorrera.recruit.view.ClassScanActivity;
import com.lorrera.recruit.view.ErWeiMaScanActivity;
import com.lorrera.recruit.view.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Scan routing (type 5), course sign-in by scan. */
@RunWith(RobolectricTestRunner.class)
public class RecruitClassSignTest extends HrLoggedInTest {

    @Test
    public void scannedCourseCodeShowsTheAttendeeAndSignsIn() throws Exception {
        ErWeiMaScanActivity scanner = RecruitScanTest.scanner();
        ScanTest.showCode(scanner, "{\"type\":\"5\",\"apiname\":\"class_sign_info\",\"id\":\"8301\"}");

        Intent next = nextScreen();
        assertEquals(ClassScanActivity.class.getName(), next.getComponent().getClassName());
        Activity sign = follow(next);
        // The course details load asynchronously, so the test idles until the title appears before
        // it reads the other fields.
        assertTrue(idleUntil(() -> "HR招聘技巧沙龙".equals(text(sign, R.id.tv_classTitle))));
        assertEquals("李经理", text(sign, R.id.tv_peopleName));
        assertEquals("人事经理", text(sign, R.id.tv_position));

        click(sign, R.id.tv_sureSign);
        assertTrue(idleUntil(() -> dialogTexts().contains("签到成功")));
        clickInDialog("回到首页");
        assertEquals(MainActivity.class.getName(), nextScreen().getComponent().getClassName());
    }
}
