/*
 * Checks that greeting and common-phrase edits made from a chat are stored and shown again when
 * their screens are reopened. Both tests open the chat through RecruitChatToolsTest.chatWith,
 * follow the screen the chat starts, and edit through the dialog that enterInDialog fills. They
 * then reopen the same screen from the chat and compare. ChatExampleWordActivity keeps its phrases
 * in a static list, which the second test clears before each opening so the screen loads its rows
 * again instead of reusing memory.
 */
package com.lorrera.recruit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.ListView;

import com.lorrera.recruit.view.ChatActivity;
import com.lorrera.recruit.view.ChatCommonPhrasesActivity;
import com.lorrera.recruit.view.ChatExampleWordActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Greeting settings, common phrases, opened from a chat. */
@RunWith(RobolectricTestRunner.class)
public class RecruitPhrasesTest extends HrLoggedInTest {

    @Test
    public void editedGreetingIsSavedAndShownAgain() {
        ChatActivity chat = RecruitChatToolsTest.chatWith("p_1001", "您好，我是张三");
        RecruitViews.clickText(chat.getWindow().getDecorView(), "打招呼设置");
        ChatCommonPhrasesActivity screen = (ChatCommonPhrasesActivity) follow(nextScreen());
        // Both greetings come from a load. Waiting until the second one is non-empty means the
        // screen is filled before the first one is edited.
        assertTrue(idleUntil(() -> text(screen, R.id.tv_phrasesTwo).length() > 0));

        click(screen, R.id.tv_editPhrasesOne);
        enterInDialog("您好，欢迎来面试");
        assertTrue(idleUntil(() -> text(screen, R.id.tv_phrasesOne).equals("您好，欢迎来面试")));

        RecruitViews.clickText(chat.getWindow().getDecorView(), "打招呼设置");
        ChatCommonPhrasesActivity again = (ChatCommonPhrasesActivity) follow(nextScreen());
        assertTrue(idleUntil(() -> text(again, R.id.tv_phrasesOne).equals("您好，欢迎来面试")));
        // The untouched second greeting keeps its text, which shows that only the edited one
        // changed.
        assertEquals("您好，看了您的简历，想和您聊聊。", text(again, R.id.tv_phrasesTwo));
    }

    @Test
    public void addedPhraseJoinsTheListAndIsKept() {
        ChatExampleWordActivity.phrases.clear();
        ChatActivity chat = RecruitChatToolsTest.chatWith("p_1001", "您好，我是张三");
        click(chat, R.id.tv_addCommonWord);
        ChatExampleWordActivity screen = (ChatExampleWordActivity) follow(nextScreen());
        ListView list = screen.findViewById(R.id.listView);
        assertTrue(idleUntil(() -> list.getAdapter().getCount() > 0));
        // This count is also the row index where the new phrase is expected after reopening,
        // because it is checked at the end of the list.
        int before = list.getAdapter().getCount();

        click(screen, R.id.tv_title_right);
        enterInDialog("明天上午十点可以来面试吗？");
        assertTrue(idleUntil(() -> list.getAdapter().getCount() == before + 1));

        ChatExampleWordActivity.phrases.clear();
        click(chat, R.id.tv_editCommonWord);
        ChatExampleWordActivity again = (ChatExampleWordActivity) follow(nextScreen());
        ListView listAgain = again.findViewById(R.id.listView);
        assertTrue(idleUntil(() -> listAgain.getAdapter().getCount() == before + 1));
        assertTrue(texts(listAgain.getAdapter().getView(before, null, listAgain)).contains("明天上午十点可以来面试吗？"));
    }

    /**
     * Fills the phrase field of the most recent dialog and taps its confirm view. It needs the
     * dialog just shown to have both et_addExampleWord and tv_sure, as the greeting and phrase
     * editors used here do.
     */
    private static void enterInDialog(String words) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_addExampleWord)).setText(words);
        tap(dialog.findViewById(R.id.tv_sure));
    }
}
