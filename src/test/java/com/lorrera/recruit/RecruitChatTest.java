/*
 * Opens the chat with p_1001 through RecruitChatToolsTest.chatWith, checks the title and sends a
 * typed line. The line is verified twice: once in the RecyclerView, by binding the last item into
 * a new view holder, and once from the candidate's side, by logging the IM client in as p_1001 and
 * reading its recent contact with c_2001.
 */
package com.lorrera.recruit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;

import com.lorrera.recruit.view.ChatActivity;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.RecentContact;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** One-to-one chat with a candidate. */
@RunWith(RobolectricTestRunner.class)
public class RecruitChatTest extends HrLoggedInTest {

    @Test
    public void typedTextReachesTheCandidate() {
        ChatActivity chat = RecruitChatToolsTest.chatWith("p_1001", "您好，我是张三");
        assertEquals("张三", text(chat, R.id.tv_titleSearchMoreResume));

        type(chat, R.id.et_inputTextToChat, "您好，明天方便来面试吗？");
        click(chat, R.id.tv_send);
        RecyclerView list = chat.findViewById(R.id.rv_chatMessage);
        // Sending is asynchronous, so the adapter is polled until it holds an item.
        assertTrue(idleUntil(() -> list.getAdapter().getItemCount() > 0));
        RecyclerView.Adapter adapter = list.getAdapter();
        // The last item is created and bound by hand with its own view type, so the check works
        // whether or not that row is laid out on screen.
        RecyclerView.ViewHolder row = adapter.createViewHolder(list, adapter.getItemViewType(adapter.getItemCount() - 1));
        adapter.bindViewHolder(row, adapter.getItemCount() - 1);
        assertTrue(texts(row.itemView).toString(), texts(row.itemView).contains("您好，明天方便来面试吗？"));

        // Logout comes before the assertion, so the candidate's session ends even when the check
        // fails.
        NIMClient.getService(AuthService.class).login(new LoginInfo("p_1001", "sig_p_1001"));
        RecentContact contact = NIMClient.getService(MsgService.class).queryRecentContact("c_2001", SessionTypeEnum.P2P);
        NIMClient.getService(AuthService.class).logout();
        assertEquals("您好，明天方便来面试吗？", contact.getContent());
    }
}
