/*
 * Tests the resume detail screen opened from the home list: what it shows, the paid contact
 * download, the paid chat, a company with nothing to pay with, and marking a resume pending.
 * openResume is shared with other tests. It launches MainActivity, taps the named row, follows the
 * started screen, and returns only after the resume has loaded. Paid actions are checked twice,
 * the second time on a freshly opened screen, to show the purchase is remembered and no fee prompt
 * appears.
 */
package com.lorrera.recruit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.lorrera.recruit.RecruitViews.clickInDialog;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.lorrera.recruit.view.ChatActivity;
import com.lorrera.recruit.view.MainActivity;
import com.lorrera.recruit.view.ResumeDetailSlideActivity;

import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;

/** One resume opened from a list, and what the recruiter does with it. */
@RunWith(RobolectricTestRunner.class)
public class RecruitResumeDetailTest extends HrLoggedInTest {

    /** The resume screen as the home list opens it for the candidate's row. */
    static ResumeDetailSlideActivity openResume(String name) {
        // A new MainActivity is launched on every call, so a second openResume in the same test
        // starts again from the home list.
        RecyclerView list = launch(MainActivity.class).findViewById(R.id.rv_resumeList);
        assertTrue(idleUntil(() -> list.getChildCount() > 0));
        // The row is found by the candidate's name and tapped, and the screen it starts is
        // followed.
        tap(scrollToRow(list, name));
        ResumeDetailSlideActivity screen = (ResumeDetailSlideActivity) follow(nextScreen());
        // bindOther tags the contact button once the resume has arrived.
        assertTrue(idleUntil(() -> screen.findViewById(R.id.tv_getContactInfo).getTag() != null));
        return screen;
    }

    @Test
    public void resumeDetailShowsTheCandidate() {
        ResumeDetailSlideActivity screen = openResume("张三");
        assertEquals("张三", text(screen, R.id.tv_resume_name));
        assertEquals("5年 · 本科 · 28", text(screen, R.id.tv_userBaseInfo));
        assertEquals("现居地: 泉州", text(screen, R.id.tv_address));
    }

    @Test
    public void contactDownloadsTheResumeAndDialsTheCandidate() {
        ResumeDetailSlideActivity screen = openResume("张三");
        click(screen, R.id.tv_getContactInfo);
        assertTrue(idleUntil(() -> dialogTexts().contains("下载该简历将花费5元，优先使用推广金支付，确定下载吗？")));
        clickInDialog("下载");

        Intent dial = nextScreen();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // ACTION_DIAL only fills in the dialer. The number comes from the resume just downloaded.
        assertEquals("tel:13800000001", dial.getDataString());

        // Downloaded once: opened again, the contact dials without another purchase.
        click(openResume("张三"), R.id.tv_getContactInfo);
        assertEquals("tel:13800000001", nextScreen().getDataString());
    }

    @Test
    public void chatAfterPayingOpensTheConversationAboutTheJob() throws Exception {
        ResumeDetailSlideActivity screen = openResume("张三");
        click(screen, R.id.tv_chat);
        assertTrue(idleUntil(() -> dialogTexts().contains("与该求职者沟通将花费5元，优先使用推广金支付")));
        clickInDialog("确定");

        Intent chat = nextScreen();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        HashMap<?, ?> params = (HashMap<?, ?>) chat.getSerializableExtra("param_map");
        assertEquals("p_1001", params.get("im_targetUserId"));
        // cardInfo is a JSON string inside the serializable map. Its job_id, 1001, names the job
        // the chat is about.
        assertEquals("1001", new JSONObject((String) params.get("cardInfo")).getString("job_id"));

        // Paid once: opened again, the chat opens without asking.
        click(openResume("张三"), R.id.tv_chat);
        assertEquals(ChatActivity.class.getName(), nextScreen().getComponent().getClassName());
    }

    @Test
    public void aCompanyWithNothingToPayWithIsRefusedTheChat() {
        // Logging in as hr002 first makes the pay check run for a company without funds, which
        // gets a toast instead of the chat.
        logInAsHr002();
        ResumeDetailSlideActivity screen = openResume("张三");
        click(screen, R.id.tv_chat);
        assertTrue(idleUntil(() -> dialogTexts().contains("与该求职者沟通将花费5元，优先使用推广金支付")));
        clickInDialog("确定");
        assertTrue(idleUntil(() -> "余额不足，请先充值".equals(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void settingPendingIsHandedBackToTheList() {
        ResumeDetailSlideActivity screen = openResume("张三");
        click(screen, R.id.iv_getMore);
        clickInDialog("待定");
        assertTrue(idleUntil(() -> "设置待定成功".equals(ShadowToast.getTextOfLatestToast())));

        // Leaving with back sets the result the list reads. returnResumeListData maps resume id
        // r1001 to its new state, and 10 is the value the pending action yields.
        screen.onBackPressed();
        HashMap<?, ?> states = (HashMap<?, ?>) shadowOf(screen).getResultIntent().getSerializableExtra("returnResumeListData");
        assertEquals("10", states.get("r1001"));

        // Kept on the resume: opened again, its menu no longer offers 待定.
        click(openResume("张三"), R.id.iv_getMore);
        // Once set, the pending entry is gone from the menu while 不合适 is still offered.
        assertFalse(dialogTexts().toString(), dialogTexts().contains("待定"));
        assertTrue(dialogTexts().toString(), dialogTexts().contains("不合适"));
    }
}
