/*
 * Checks that a text sent to the recruiter over the NIM SDK appears in the message tab's list. The
 * test logs in as the candidate account and sends one P2P message to c_2001. It then lets queued
 * work run and connects ChatEventCenter. Only after that is MainActivity created and the message
 * tab opened, so the tab's list is built after the message was sent.
 */
package com.lorrera.recruit;

import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.lorrera.recruit.utils.ChatEventCenter;
import com.lorrera.recruit.view.MainActivity;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Message centre. */
@RunWith(RobolectricTestRunner.class)
public class RecruitMessageTest extends HrLoggedInTest {

    @Test
    public void candidateMessageShowsInTheMessageTab() {
        // The candidate writes first, from the seeker side of the IM.
        NIMClient.getService(AuthService.class).login(new LoginInfo("p_1002", "sig_p_1002"));
        NIMClient.getService(MsgService.class).sendMessage(MessageBuilder.createTextMessage("c_2001", SessionTypeEnum.P2P, "您好，我想应聘仓库管理员"), false);
        idle();
        ChatEventCenter.getInstance().connect();

        MainActivity main = launch(MainActivity.class);
        click(main, R.id.tv_tabMessage);
        ListView list = fragment(main, com.lorrera.recruit.view.MessageFragment.class).getView().findViewById(R.id.mListView);
        // The row views are inflated fresh with getView on every check. So the wait ends as soon
        // as any row, at any position, contains the sent text, and it does not depend on which
        // views the ListView currently holds.
        assertTrue(idleUntil(() -> {
            for (int i = 0; i < list.getAdapter().getCount(); i++)
                if (texts(list.getAdapter().getView(i, null, list)).contains("您好，我想应聘仓库管理员")) return true;
            return false;
        }));
    }
}
