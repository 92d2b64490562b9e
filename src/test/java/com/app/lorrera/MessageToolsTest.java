/*
 * Checks the tools at the top of the message tab: quick processing of unread chats, chat search,
 * delivery records and new positions. hrWrites sends a message as account c_2001 through the NIM
 * client and switches back to p_1001, so the seeker has an unread chat before the tab opens. The
 * @After hook clears that session's unread count. b26 and b27 set up the seeker device with
 * ChatTest, while b28 and b29 log the seeker in with ResumeEditTest.loggedIn before opening the
 * tab.
 */
package com.app.lorrera;

import static com.app.lorrera.ResumeEditTest.loggedIn;
import static com.app.lorrera.ResumeEditTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.app.lorrera.activity.ChatActivity;
import com.app.lorrera.activity.JobDetailSlideActivity;
import com.app.lorrera.activity.MainActivity;
import com.app.lorrera.activity.MessageFragment;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The tools on top of the message tab (quick processing, search, delivery records, new positions). */
@RunWith(RobolectricTestRunner.class)
public class MessageToolsTest extends AppTest {

    /** The message tab of the main screen, as the logged-in seeker opens it. */
    private static View messageTab() {
        // Unlike MessageTest's helper, this one does not log in; each test prepares the seeker
        // before calling it.
        MainActivity main = launch(MainActivity.class);
        click(main, R.id.tv_tabMessage);
        return fragment(main, MessageFragment.class).getView();
    }

    /** Opens the screen a tool of the message tab starts. */
    private static Activity open(View messages, int id) {
        // scrolledTo brings the tool into view, the tap queues its screen, idle runs pending work,
        // and follow starts that screen.
        tap(scrolledTo(messages.findViewById(id)));
        idle();
        return follow(nextScreen());
    }

    /** The HR c_2001 writes to the seeker p_1001 through the IM. */
    private static void hrWrites(String text) {
        NIMClient.setCurrentAccount("c_2001");
        NIMClient.getService(MsgService.class).sendMessage(MessageBuilder.createTextMessage("p_1001", SessionTypeEnum.P2P, text), false);
        // The current account goes back to p_1001 right after sending, so every screen opened
        // afterwards acts as the seeker.
        NIMClient.setCurrentAccount("p_1001");
        // idle lets the message reach the seeker's store before the caller opens the tab.
        idle();
    }

    /** The IM store outlives the test: the HR's messages are left read. */
    @After
    public void readTheHrsMessages() {
        NIMClient.setCurrentAccount("p_1001");
        // Clearing the c_2001 session's unread count means checks such as b26's total of 0 do not
        // depend on messages left by other tests.
        NIMClient.getService(MsgService.class).clearUnreadCount("c_2001", SessionTypeEnum.P2P);
    }

    @Test
    public void b26_quickProcessingListsTheUnreadChatAndMarksAllRead() throws Exception {
        ChatTest.seekerDevice();
        hrWrites("明天上午来面试方便吗？");
        View messages = messageTab();
        TextView speed = messages.findViewById(R.id.tv_speedProcess);
        // The label gains its unread count asynchronously; its current text is printed if the wait
        // fails.
        assertTrue(speed.getText().toString(), idleUntil(() -> speed.getText().toString().startsWith("极速处理·")));

        Activity fast = open(messages, R.id.tv_speedProcess);
        View list = fast.findViewById(R.id.recyclerView);
        assertTrue(texts(list), idleUntil(() -> texts(list).contains("明天上午来面试方便吗？")));
        // The title bar's right action marks every chat read and closes the screen, which the
        // total unread count of 0 confirms.
        click(fast, R.id.tv_titleBarRight);
        assertTrue(fast.isFinishing());
        assertEquals(0, NIMClient.getService(MsgService.class).getTotalUnreadCount());
    }

    @Test
    public void b27_searchFindsTheChatByTheHrsCompany() throws Exception {
        ChatTest.seekerDevice();
        hrWrites("您好，看了您的简历");
        View messages = messageTab();
        Activity search = open(messages, R.id.iv_searchContact);
        View labels = search.findViewById(R.id.rv_searchLabel);
        // The search labels load first, and waiting for them means the screen is ready before the
        // keyword is typed.
        assertTrue(idleUntil(() -> texts(labels).contains("重点")));

        // The keyword is matched against the HR's company, yet the result row is found by the
        // message text it shows.
        type(search, R.id.et_chatTitleSearch, "星程");
        View results = search.findViewById(R.id.rv_searchList);
        assertTrue(texts(results), idleUntil(() -> withText(results, "您好，看了您的简历") != null));
        tap(rowOf(results, "您好，看了您的简历"));
        Intent chat = nextScreen();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        // The chat opens with the HR's IM account as its target.
        assertEquals("c_2001", chat.getStringExtra("im_targetUserId"));
    }

    @Test
    public void b28_deliveryRecordsListMyApplicationAndOpenItsJob() throws Exception {
        loggedIn();
        // The records belong to the logged-in seeker, so loggedIn must run before the tab is
        // opened.
        Activity records = open(messageTab(), R.id.rl_deliverRecord);
        View list = records.findViewById(R.id.listView);
        assertTrue(idleUntil(() -> texts(list).contains("UI设计师")));
        // The application's status text is checked alongside its title.
        assertTrue(texts(list).contains("已查看"));

        tap(rowOf(list, "UI设计师"));
        Intent job = nextScreen();
        assertEquals(JobDetailSlideActivity.class.getName(), job.getComponent().getClassName());
        assertTrue(String.valueOf(job.getExtras()), String.valueOf(job.getExtras()).contains("j1002"));
    }

    @Test
    public void b29_newPositionsListTheRecommendedJobsAndOpenOne() throws Exception {
        loggedIn();
        Activity positions = open(messageTab(), R.id.rl_newPosition);
        View list = positions.findViewById(R.id.recyclerView);
        assertTrue(idleUntil(() -> texts(list).contains("8000-12000元")));

        // Only the row's ll_allLayout view is tapped, and the job screen must receive the job's id
        // in job_flag.
        tap(rowOf(list, "8000-12000元").findViewById(R.id.ll_allLayout));
        Intent job = nextScreen();
        assertEquals(JobDetailSlideActivity.class.getName(), job.getComponent().getClassName());
        assertEquals("j1001", job.getStringExtra("job_flag"));
    }
}
