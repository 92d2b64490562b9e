/*
 * Invites a candidate to an interview from two entry points and checks what each one hands on.
 * From an opened resume, the more menu leads to the invite screen with the resume id; the time is
 * changed with the picker, and confirming finishes the screen with RESULT_OK. From the
 * awaiting-reply list in the main screen's resume tab, the row's invite button opens the same
 * screen with the job id. Its result intent is fed back to the main activity by hand, and the row
 * must then drop out of the list.
 */
package com.lorrera.recruit;

import static com.lorrera.recruit.RecruitResumeDetailTest.openResume;
import static com.lorrera.recruit.RecruitViews.clickInDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.lorrera.recruit.view.MainActivity;
import com.lorrera.recruit.view.ResumeDetailInviteInterview;
import com.lorrera.recruit.view.ResumeDetailSlideActivity;
import com.lorrera.recruit.view.WaitReplyFragment;
import com.lorrera.recruit.widget.date.TimePickerDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** A candidate is invited to an interview at a picked time, from the resume or the awaiting-reply list. */
@RunWith(RobolectricTestRunner.class)
public class RecruitInviteTest extends HrLoggedInTest {

    @Test
    public void inviteFromTheResumeMenuAtAPickedTime() {
        ResumeDetailSlideActivity screen = openResume("张三");
        click(screen, R.id.iv_getMore);
        clickInDialog("通知面试");
        Intent next = nextScreen();
        // The intent is checked before follow, so the resume id handed to the invite screen is
        // asserted on the intent itself.
        assertEquals("r1001", next.getStringExtra("resume_id"));
        ResumeDetailInviteInterview invite = (ResumeDetailInviteInterview) follow(next);
        // Before anything is picked, the time field shows its default.
        assertEquals("10:00", text(invite, R.id.tv_interviewTime));

        click(invite, R.id.tv_interviewTime);
        // The picker is found as the latest popup window and cast to TimePickerDialog. Its wheel
        // value is set directly instead of scrolling, and then the confirm button writes the
        // picked time into the field.
        PopupWindow picker = shadowOf(app()).getLatestPopupWindow();
        ((TimePickerDialog) picker).wheelView.setValue(12);
        RecruitViews.clickText(picker.getContentView(), "确定");
        assertEquals("14:00", text(invite, R.id.tv_interviewTime));

        click(invite, R.id.btn_ok);
        assertTrue(idleUntil(() -> "设置已通知成功".equals(ShadowToast.getTextOfLatestToast())));
        // A successful save both finishes the screen and sets RESULT_OK, which is what the opening
        // screen receives.
        assertTrue(invite.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(invite).getResultCode());
    }

    @Test
    public void inviteFromTheAwaitingListRemovesTheRow() {
        MainActivity main = launch(MainActivity.class);
        click(main, R.id.tv_tabResume);
        Fragment waiting = fragment(main, WaitReplyFragment.class);
        ListView list = waiting.getView().findViewById(R.id.mListView);
        // The awaiting list fills asynchronously, so the first row is read only after the
        // candidate's name appears.
        assertTrue(idleUntil(() -> withText(list, "张三") != null));

        tap(RecruitViews.firstRow(list).findViewById(R.id.tv_wait_reply_alreay_invitation));
        Intent next = nextScreen();
        assertEquals("1001", next.getStringExtra("job_id"));
        ResumeDetailInviteInterview invite = (ResumeDetailInviteInterview) follow(next);
        click(invite, R.id.btn_ok);
        // Here only finishing is awaited. The result intent must still carry the job id the screen
        // was opened with.
        assertTrue(idleUntil(invite::isFinishing));
        assertEquals("1001", shadowOf(invite).getResultIntent().getStringExtra("job_id"));

        // Robolectric does not pass results between these activities by itself, so the invite
        // screen's result is handed to the main activity together with the intent that started it.
        shadowOf(main).receiveResult(next, Activity.RESULT_OK, shadowOf(invite).getResultIntent());
        // The row leaves the list only after that result arrives.
        assertTrue(idleUntil(() -> withText(list, "张三") == null));
    }
}
