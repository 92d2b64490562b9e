/*
 * Exercises the chat search reached from the message tab's search icon. A label row opens a list
 * of the accounts under that label, and tapping an account starts the chat with that account's IM
 * id. A second test opens the label-settings guide and closes it again. Both tests share
 * chatSearch, which logs in and navigates from MainActivity. The static contact manager on
 * ChatSearchActivity is cleared after each test so no state carries over.
 */
package com.app.lorrera;

import static com.app.lorrera.ResumeEditTest.loggedIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.app.lorrera.activity.ChatActivity;
import com.app.lorrera.activity.ChatSearchActivity;
import com.app.lorrera.activity.ChatSearchLabelDetailActivity;
import com.app.lorrera.activity.MainActivity;
import com.app.lorrera.activity.MessageFragment;
import com.app.lorrera.activity.SearchLabelSettingGuideActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Chat search from the message tab: a label lists its HR accounts, a row opens the chat; B72, its label-settings guide. */
@RunWith(RobolectricTestRunner.class)
public class ChatLabelTest extends AppTest {

    /**
     * ChatSearchActivity keeps its contact manager in a static field, which outlives any single
     * activity. Resetting it to null after every test keeps one test's contacts from reaching the
     * next test in the same process.
     */
    @After
    public void forgetContacts() {
        ChatSearchActivity.contactManager = null;
    }

    /** The chat search, opened from the message tab's search icon. */
    private static Activity chatSearch() throws Exception {
        loggedIn();
        MainActivity main = launch(MainActivity.class);
        click(main, R.id.tv_tabMessage);
        // The search icon belongs to the MessageFragment's view, so the fragment is looked up only
        // after the message tab has been clicked.
        tap(fragment(main, MessageFragment.class).getView().findViewById(R.id.iv_searchContact));
        Activity search = follow(nextScreen());
        assertTrue(search instanceof ChatSearchActivity);
        return search;
    }

    @Test
    public void labelListsItsAccountsAndOpensTheChat() throws Exception {
        Activity search = chatSearch();
        View labels = search.findViewById(R.id.rv_searchLabel);
        assertTrue(idleUntil(() -> withText(labels, "重点") != null));
        tap(rowOf(labels, "重点"));

        Activity detail = follow(nextScreen());
        assertTrue(detail instanceof ChatSearchLabelDetailActivity);
        assertEquals("重点", text(detail, R.id.tv_titleBarName));
        View rows = detail.findViewById(R.id.recyclerView);
        assertTrue(idleUntil(() -> withText(rows, "李经理") != null));
        assertTrue(withText(rows, "星程科技 · 人事经理") != null);
        tap(rowOf(rows, "李经理"));
        Intent chat = nextScreen();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        // The chat is identified by the IM account id passed as an extra, not by the name shown in
        // the row.
        assertEquals("c_2001", chat.getStringExtra("im_targetUserId"));
    }

    /** The label-settings guide, a static help page opened from the chat search's labels, which its back button closes. */
    @Test
    public void b72_theLabelSettingGuideShowsAndCloses() throws Exception {
        click(chatSearch(), R.id.tv_labelSettingGuide);
        Activity guide = follow(nextScreen());
        assertTrue(guide instanceof SearchLabelSettingGuideActivity);
        assertEquals("标签设置导航", text(guide, R.id.tv_titleBarName));
        click(guide, R.id.iv_back);
        assertTrue(guide.isFinishing());
    }
}
