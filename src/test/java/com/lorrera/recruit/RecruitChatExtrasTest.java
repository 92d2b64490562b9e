/*
 * Covers the message tab's job and status filters and the address tool of a chat.
 * messagesWithAGreeting logs the IM client in as p_1002, sends a greeting to c_2001, reconnects
 * the chat event center, and waits until the message tab shows the greeting. It returns the list
 * and hands back the activity through a one-element array. The filter tests then pick another job
 * or status and expect nothingLeft to hold. The address test picks the first company address,
 * hands the picker's result to the chat by hand, and reads what p_1002's side last received.
 */
package com.lorrera.recruit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.lorrera.recruit.utils.ChatEventCenter;
import com.lorrera.recruit.view.ChatActivity;
import com.lorrera.recruit.view.ChatAddressActivity;
import com.lorrera.recruit.view.ChatScreenPositionActivity;
import com.lorrera.recruit.view.MainActivity;
import com.lorrera.recruit.view.MessageFragment;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.RecentContact;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Filtering the message centre by job and by status; sending the company address in a chat. */
@RunWith(RobolectricTestRunner.class)
public class RecruitChatExtrasTest extends HrLoggedInTest {

    private static final String GREETING = "您好，我想应聘仓库管理员";

    /** The message tab after candidate p_1002 (about job 1001, status "greeted") wrote first. */
    private static ListView messagesWithAGreeting(MainActivity[] main) {
        // Logging in as the candidate replaces the recruiter's IM session. That is why connect is
        // called again after the send.
        NIMClient.getService(AuthService.class).login(new LoginInfo("p_1002", "sig_p_1002"));
        NIMClient.getService(MsgService.class).sendMessage(MessageBuilder.createTextMessage("c_2001", SessionTypeEnum.P2P, GREETING), false);
        idle();
        ChatEventCenter.getInstance().connect();
        main[0] = launch(MainActivity.class);
        click(main[0], R.id.tv_tabMessage);
        ListView list = RecruitLearnTest.list(main[0], MessageFragment.class);
        // RecruitDownloadFilterTest.shows is polled until the greeting is on screen. Only then is
        // the list returned.
        assertTrue(idleUntil(() -> RecruitDownloadFilterTest.shows(list, GREETING)));
        return list;
    }

    /** A filter that keeps no conversation hides the list behind the empty notice. */
    private static boolean nothingLeft(ListView list) {
        // Both must hold: the list is not visible, and the empty notice exists somewhere in the
        // same window.
        return list.getVisibility() != View.VISIBLE && withText(list.getRootView(), "暂无信息") != null;
    }

    @Test
    public void pickingAnotherJobHidesItsConversations() {
        // A one-element array lets the helper return the list and also hand out the activity it
        // launched.
        MainActivity[] main = new MainActivity[1];
        ListView list = messagesWithAGreeting(main);
        click(main[0], R.id.iv_spreadAdvertisingJob);
        Intent next = nextScreen();
        ChatScreenPositionActivity jobs = (ChatScreenPositionActivity) follow(next);
        tap(rowOf(jobs.findViewById(R.id.ll_addItem), "UI设计师"));
        // Robolectric does not deliver the picker's result by itself, so below it is passed to
        // MainActivity together with the request intent that started the picker.
        assertTrue(jobs.isFinishing());

        shadowOf(main[0]).receiveResult(next, Activity.RESULT_OK, shadowOf(jobs).getResultIntent());
        assertTrue(idleUntil(() -> nothingLeft(list)));
    }

    @Test
    public void pickingAnotherStatusHidesTheGreeting() {
        MainActivity[] main = new MainActivity[1];
        ListView list = messagesWithAGreeting(main);
        click(main[0], R.id.tv_filterStatus);
        View popup = shadowOf(app()).getLatestPopupWindow().getContentView();
        tap(popup.findViewById(R.id.tv_statusInvited));
        // The chosen status takes effect only on the popup's confirm button.
        tap(popup.findViewById(R.id.btn_ok));
        assertTrue(idleUntil(() -> nothingLeft(list)));
    }

    @Test
    public void thePickedCompanyAddressIsSentToTheCandidate() {
        ChatActivity chat = RecruitChatToolsTest.chatWith("p_1002", GREETING);
        click(chat, R.id.tv_chatAddress);
        Intent next = nextScreen();
        ChatAddressActivity addresses = (ChatAddressActivity) follow(next);
        ListView list = addresses.findViewById(R.id.listView);
        assertTrue(idleUntil(() -> RecruitDownloadFilterTest.shows(list, "泉州市丰泽区东海大街星程大厦8楼")));
        tap(RecruitViews.firstRow(list));
        assertTrue(addresses.isFinishing());

        // The picked address reaches the chat as the result of the request that started the
        // picker.
        shadowOf(chat).receiveResult(next, Activity.RESULT_OK, shadowOf(addresses).getResultIntent());
        idle();
        // The candidate's side is read by logging in as p_1002 and asking for the recent contact
        // with c_2001. Logout comes before the assertion, so it runs even when the check fails.
        NIMClient.getService(AuthService.class).login(new LoginInfo("p_1002", "sig_p_1002"));
        RecentContact contact = NIMClient.getService(MsgService.class).queryRecentContact("c_2001", SessionTypeEnum.P2P);
        NIMClient.getService(AuthService.class).logout();
        assertEquals("泉州市丰泽区东海大街星程大厦8楼", contact.getContent());
    }
}
