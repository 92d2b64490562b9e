package com.app.lorrera;

import static com.app.lorrera.ResumeEditTest.loggedIn;
import static com.app.lorrera.ResumeEditTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;


import com.app.lorrera.activity.MainActivity;
import com.app.lorrera.activity.MessageFragment;
import com.app.lorrera.activity.JobDetailSlideActivity;
import com.app.lorrera.activity.SystemMessageDetailActivity;
import com.app.lorrera.activity.WhoLookMyResumeActivity;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The message tab lists the notices interaction_msg_list delivers, and a notice row opens them. */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MessageTest extends AppTest {

    /** The message tab of the main screen, as a logged-in seeker opens it. */
    private static View messageTab() throws Exception {
        // loggedIn runs before the launch, so the tab opens for the seeker instead of leading to
        // login.
        loggedIn();
        MainActivity main = launch(MainActivity.class);
        click(main, R.id.tv_tabMessage);
        return fragment(main, MessageFragment.class).getView();
    }

    /** Runs first: the stand-in delivers a notice once. */
    @Test
    public void a_deliveredNoticeIsListedAndOpens() throws Exception {
        View messages = messageTab();
        // texts(messages) is the failure message, so a failed wait reports everything the tab
        // shows.
        assertTrue(texts(messages), idleUntil(() -> texts(messages).contains("欢迎使用星程招聘，完善简历可获得更多职位推荐。")));
        // The unread marker must be visible before the notice row is opened.
        assertEquals(View.VISIBLE, messages.findViewById(R.id.view_newPositionUnRead).getVisibility());

        tap(messages.findViewById(R.id.rl_item));
        idle();
        Intent next = nextScreen();
        assertEquals(SystemMessageDetailActivity.class.getName(), next.getComponent().getClassName());
        // The notice type travels in the type extra; 0 is the fallback when the extra is missing,
        // so a missing extra fails the check.
        assertEquals(3, next.getIntExtra("type", 0));
        SystemMessageDetailActivity detail = (SystemMessageDetailActivity) follow(next);
        assertTrue(idleUntil(() -> texts(detail.getWindow().getDecorView()).contains("欢迎使用星程招聘，完善简历可获得更多职位推荐。")));
    }

    /** Who viewed my resume lists the visits, and a visit opens that job. */
    @Test
    public void b_whoViewedMyResumeListsTheVisits() throws Exception {
        View messages = messageTab();
        // scrolledTo brings the entry into view before it is tapped.
        tap(scrolledTo(messages.findViewById(R.id.rl_whoLook)));
        idle();
        WhoLookMyResumeActivity visits = (WhoLookMyResumeActivity) follow(nextScreen());
        View list = visits.findViewById(R.id.listView);
        assertTrue(idleUntil(() -> texts(list).contains("李经理 · 人事经理")));
        assertTrue(texts(list).contains("今天看过你的简历"));

        // Rows are searched among the list's attached children, and a row naming the visitor is
        // tapped; nextScreen then reads the job screen it queued.
        for (int i = 0; i < ((ViewGroup) list).getChildCount(); i++) {
            View row = ((ViewGroup) list).getChildAt(i);
            if (texts(row).contains("李经理")) tap(row);
        }
        Intent job = nextScreen();
        assertEquals(JobDetailSlideActivity.class.getName(), job.getComponent().getClassName());
        // The job id is looked for in the extras' string form, not under one key, and the extras
        // are printed if it is missing.
        assertTrue(String.valueOf(job.getExtras()), String.valueOf(job.getExtras()).contains("j1001"));
    }

    /** A recruiter's first message lists its chat in 全部. */
    @Test
    public void c_aRecruitersFirstMessageListsItsChatInAll() throws Exception {
        View messages = messageTab();
        // With the seeker's tab already open, the device switches to the recruiter side, whose
        // ChatActivity opens a chat with p_1001 and sends the greeting.
        ChatTest.recruiterDevice();
        com.lorrera.recruit.view.ChatActivity hrChat = launch(com.lorrera.recruit.view.ChatActivity.class,
                new Intent(app(), com.lorrera.recruit.view.ChatActivity.class).putExtra("im_targetUserId", "p_1001"));
        String hello = "您好，看了您的简历，方便聊聊吗？";
        type(hrChat, com.lorrera.recruit.R.id.et_inputTextToChat, hello);
        tap(hrChat.findViewById(com.lorrera.recruit.R.id.tv_send));
        // Switching back to the seeker lets the open tab pick up the new chat, which the wait then
        // scrolls to.
        ChatTest.seekerDevice();
        View list = messages.findViewById(R.id.listView);
        assertTrue(idleUntil(() -> scrollToRow(list, hello) != null));
    }
}
