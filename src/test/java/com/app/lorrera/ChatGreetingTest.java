/*
 * Checks that choosing another common phrase as the default greeting sticks. The seeker opens the
 * phrase screen from a job chat, marks the second phrase as default and sees the row tags swap.
 * The screen is then closed and reopened, so the tags are read from a fresh load rather than from
 * the adapter that was just changed.
 */
package com.app.lorrera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.app.lorrera.activity.ChatActivity;
import com.app.lorrera.activity.ChatCommonPhrasesActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** From a chat, the seeker makes another phrase the default greeting. */
@RunWith(RobolectricTestRunner.class)
public class ChatGreetingTest extends AppTest {

    @Test
    public void anotherPhraseBecomesTheDefaultGreeting() throws Exception {
        ChatTest.seekerDevice();
        ChatActivity chat = ChatTest.openJobChat("j1001");
        click(chat, R.id.tv_autoChatSetting);
        Intent next = nextScreen();
        assertEquals(ChatCommonPhrasesActivity.class.getName(), next.getComponent().getClassName());
        ChatCommonPhrasesActivity phrases = (ChatCommonPhrasesActivity) follow(next);
        RecyclerView list = phrases.findViewById(R.id.rv_chatCommonPhrase);
        assertTrue(idleUntil(() -> withText(list, "您好，请问这个职位还在招人吗？") != null));
        // rowOf finds the row by its phrase text, so the test does not depend on the order of the
        // phrases.
        View second = rowOf(list, "您好，请问这个职位还在招人吗？");
        tap(second.findViewById(R.id.tv_setDefault));
        assertTrue(idleUntil(() -> "设置成功".equals(ShadowToast.getTextOfLatestToast())));
        // The extra idle after the success toast lets pending work settle before the tags are
        // read.
        idle();
        // Each set-default button's tag is "1" for the default phrase and "0" otherwise, so
        // exactly one of the two checked rows carries "1".
        assertEquals("1", rowOf(list, "您好，请问这个职位还在招人吗？").findViewById(R.id.tv_setDefault).getTag());
        assertEquals("0", rowOf(list, "您好，我对这个职位很感兴趣，期待与您沟通。").findViewById(R.id.tv_setDefault).getTag());

        // Opened again, the screen reads the new default from the server.
        phrases.finish();
        click(chat, R.id.tv_autoChatSetting);
        ChatCommonPhrasesActivity again = (ChatCommonPhrasesActivity) follow(nextScreen());
        RecyclerView reread = again.findViewById(R.id.rv_chatCommonPhrase);
        assertTrue(idleUntil(() -> withText(reread, "您好，请问这个职位还在招人吗？") != null));
        assertEquals("1", rowOf(reread, "您好，请问这个职位还在招人吗？").findViewById(R.id.tv_setDefault).getTag());
        assertEquals("0", rowOf(reread, "您好，我对这个职位很感兴趣，期待与您沟通。").findViewById(R.id.tv_setDefault).getTag());
    }
}
