/*
 * Drives the recruiter's interview screens through their UI against seeded data. The first test
 * opens interview management, reads the first invite row straight from the adapter, sets a result
 * through that row's dialog, and then switches the state filter twice to see the invite listed
 * under one filter and gone from the other. The second test sends an invitation message through
 * the NIM message service, opens the chat, taps the details link and checks the detail screen.
 * Both find the first data row through headers(list).
 */
package com.lorrera.recruit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.ListView;
import android.widget.TextView;

import com.lorrera.recruit.view.ChatActivity;
import com.lorrera.recruit.view.InterviewManagerActivity;
import com.lorrera.recruit.view.InterviewNoteDetailActivity;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/** Interview management, one invitation. */
@RunWith(RobolectricTestRunner.class)
public class RecruitInterviewTest extends HrLoggedInTest {

    @Test
    public void interviewManagementListsMyInvites() {
        InterviewManagerActivity screen = (InterviewManagerActivity) fromCentre(R.id.rl_interviewManagement);
        ListView list = screen.findViewById(R.id.mListView);

        // The load-more footer counts as a row before the invites arrive, so wait for the first invite itself.
        assertTrue(idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > headers(list)
                && texts(list.getAdapter().getView(headers(list), null, list)).contains("张三 |")));
        // Rows are drawn straight from the adapter at position headers(list), the first position
        // after the header views, so the check does not depend on what the ListView has laid out.
        java.util.List<String> row = texts(list.getAdapter().getView(headers(list), null, list));
        assertTrue(row.toString(), row.contains("Android开发工程师"));
        assertTrue(row.toString(), row.contains("面试时间：2024-01-10 14:00"));

        // The result is kept: filtered to those interviewed, the next read lists the invite as passed.
        tap(rowOf(list, "张三 |").findViewById(R.id.rl_interview_resulet));
        RecruitViews.clickInDialog("已录用");
        assertTrue(idleUntil(() -> "设置面试结果成功".equals(ShadowToast.getTextOfLatestToast())));
        // Switching the state filter to the interviewed state reloads the list. The passed label
        // can only appear if the stored result came back in that load.
        click(screen, R.id.rl_interview_state);
        RecruitViews.clickInDialog("已面试");
        assertTrue(idleUntil(() -> withText(list, "通过面试") != null));
        // The pending filter must then no longer list the candidate, so the invite is found under
        // exactly one of the two filters.
        click(screen, R.id.rl_interview_state);
        RecruitViews.clickInDialog("待面试");
        assertTrue(idleUntil(() -> withText(list, "张三 |") == null));
    }

    @Test
    public void invitationDetailShowsTheInvite() {
        // The server sends the recruiter's invitation (interview 7001) into the chat with the candidate.
        Map<String, Object> invite = new HashMap<>();
        invite.put("inviteId", "7001");
        invite.put("inviteStep", 1);
        // The message goes to account p_1001 in a peer-to-peer session. Its text body is only a
        // label; the invite itself travels in the remote extension.
        IMMessage message = MessageBuilder.createTextMessage("p_1001", SessionTypeEnum.P2P, "面试邀请");
        // The chat finds the invite under the inviteInfo key of the remote extension. inviteId
        // 7001 selects the interview whose details are asserted below.
        message.setRemoteExtension(new HashMap<>(Collections.singletonMap("inviteInfo", invite)));
        NIMClient.getService(MsgService.class).sendMessage(message, false);
        // The chat is opened only after the message is sent, so the invite is among its rows.
        ChatActivity chat = RecruitChatToolsTest.chatWith("p_1001", "好的，我会准时到");
        TextView details = (TextView) withText(chat.findViewById(R.id.rv_chatMessage), "查看详情>>");
        Spanned link = (Spanned) details.getText();
        // The link is a span, not a view, so its first ClickableSpan is invoked directly, with the
        // shown TextView as the clicked view.
        link.getSpans(0, link.length(), ClickableSpan.class)[0].onClick(shown(details));
        InterviewNoteDetailActivity screen = (InterviewNoteDetailActivity) follow(nextScreen());

        // The detail fields fill in after a load. The exact texts are compared only once the
        // address is non-empty.
        assertTrue(idleUntil(() -> text(screen, R.id.tv_interviewAddress).length() > 0));
        assertEquals("泉州市丰泽区东海街道1号", text(screen, R.id.tv_interviewAddress));
        assertEquals("星程科技有限公司 邀您面试", text(screen, R.id.tv_companyName));
        assertEquals("请带上简历", text(screen, R.id.tv_interviewRemark));
    }

    /**
     * Header views come before the data rows in the adapter, so this count is the adapter index of
     * the first data row. Callers add it instead of assuming zero.
     */
    static int headers(ListView list) {
        return list.getHeaderViewsCount();
    }
}
