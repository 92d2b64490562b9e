/*
 * Tests the seeker's side of a chat with an HR and the screens reached from it. These cover
 * sending and receiving text, delivering a resume, the chat settings with blacklist, remark and
 * tags, quick phrases, the auto-greeting and the phone exchange, plus the list of jobs whose HR
 * showed interest. seekerDevice and recruiterDevice write the stored login for each side, and
 * openJobChat reaches a chat through a job's detail. These helpers are package-level, so other
 * chat tests reuse them. The message test switches between the two stored logins inside one test,
 * so the device helpers must be called in the order the conversation needs.
 */
package com.app.lorrera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.app.lorrera.activity.ChatActivity;
import com.app.lorrera.activity.ChatInterestedPositionActivity;
import com.app.lorrera.activity.JobDetailSlideActivity;
import com.app.lorrera.activity.LoginActivity;
import com.app.lorrera.activity.MainActivity;
import com.app.lorrera.activity.MessageFragment;
import com.app.lorrera.activity.adapter.ChatInterestedPositionAdapter;
import com.app.lorrera.activity.adapter.ChatMessageAdapter;
import com.app.lorrera.utils.UserPrefs;
import com.lorrera.basic.config.AppSwitchHelper;
import com.lorrera.recruit.utils.ChatEventCenter;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.friend.FriendService;
import com.netease.nimlib.sdk.msg.model.RecentContact;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The seeker's chat with an HR and the screens around it. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest extends AppTest {

    /** The seeker's phone: stored as after login (seed account 13800000001, IM id p_1001). */
    static void seekerDevice() throws Exception {
        // app() is invoked for its side effect before any stored state is written.
        app();
        // The run flag is false for the seeker and true in recruiterDevice, so switching devices
        // flips it.
        AppSwitchHelper.getInstance().setRunFlag(false);
        // The login JSON carries the token, resume flags, IM identifier and signature that the
        // chat and other screens read back from storage.
        LoginActivity.saveLoginResult(new JSONObject("{\"token\":\"seek-token-1\",\"has_resume\":true,\"is_open\":\"1\","
                + "\"mobile_phone\":\"13800000001\",\"qcloud_identifier\":\"p_1001\",\"qcloud_usersig\":\"sig_p_1001\","
                + "\"rend_data\":{\"user_name\":\"张三\"}}"));
    }

    /** The HR's phone: stored as recruit LoginPresenter.onLoginSuccess does (seed hr001, IM id c_2001), then connected. */
    static void recruiterDevice() {
        AppSwitchHelper.getInstance().setRunFlag(true);
        com.lorrera.recruit.utils.UserPrefs.saveLoginInfo("hr-token-1", true, true, "星程科技有限公司", "星程科技", "",
                "李经理", "", "李经理", "", "c_2001", "sig_c_2001", "e3b0c44298fc1c14", true, true, "管理员帐号");
        // connect is called only after saveLoginInfo, so the HR's stored login is already in place
        // when it runs.
        ChatEventCenter.getInstance().connect();
    }

    /** From the main screen, open a job and tap its "聊一聊". */
    static ChatActivity openJobChat(String jobFlag) {
        Activity main = launch(MainActivity.class);
        JobDetailSlideActivity.start(main, "JobListActivity", jobFlag);
        Activity detail = follow(nextScreen());
        // The job title is awaited so the chat button is clicked after the detail has loaded. This
        // wait is not asserted, so a slow load shows up at the chat title check instead.
        idleUntil(() -> text(detail, R.id.tv_station).length() > 0);
        click(detail, R.id.tv_chat);
        ChatActivity chat = (ChatActivity) follow(nextScreen());
        // The chat's info (company, job, contact state) has arrived once the title names the company.
        assertTrue(idleUntil(() -> text(chat, R.id.tv_titleCompanyName).length() > 0));
        return chat;
    }

    /** What the seeker's chat list holds, oldest first. */
    static List<String> messages(ChatActivity chat) {
        ChatMessageAdapter adapter = (ChatMessageAdapter) ((RecyclerView) chat.findViewById(R.id.rv_chatMessage)).getAdapter();
        List<String> list = new ArrayList<>();
        // getMessage indexes messages only, without the header rows, so i runs from 0 to the
        // message count.
        for (int i = 0; i < adapter.getMessageCount(); i++) list.add(adapter.getMessage(i).getContent());
        return list;
    }

    /** What the HR's chat list holds, oldest first. */
    static List<String> messages(com.lorrera.recruit.view.ChatActivity chat) {
        // The recruiter module has its own adapter class and resource ids, so this overload reads
        // the HR's chat through the recruit R class.
        com.lorrera.recruit.view.adapater.ChatMessageAdapter adapter = (com.lorrera.recruit.view.adapater.ChatMessageAdapter)
                ((RecyclerView) chat.findViewById(com.lorrera.recruit.R.id.rv_chatMessage)).getAdapter();
        List<String> list = new ArrayList<>();
        for (int i = 0; i < adapter.getMessageCount(); i++) list.add(adapter.getMessage(i).getContent());
        return list;
    }

    @Test
    public void m1_aTypedMessageReachesTheHrAndTheReplyComesBack() throws Exception {
        seekerDevice();
        ChatActivity chat = openJobChat("j1001");
        String question = "您好，Android开发工程师还招人吗？";
        type(chat, R.id.et_inputTextToChat, question);
        click(chat, R.id.tv_send);
        assertTrue(idleUntil(() -> messages(chat).contains(question)));
        // After a send, the input field is expected to be empty.
        assertEquals("", text(chat, R.id.et_inputTextToChat));

        recruiterDevice();
        // A one-element array lets the callback lambda store the matching contact, since a lambda
        // can only capture effectively final locals.
        RecentContact[] contact = new RecentContact[1];
        ChatEventCenter.getInstance().queryRecentContacts(list -> {
            for (RecentContact c : list) if (c.getContactId().equals("p_1001")) contact[0] = c;
        });
        // idle lets the asynchronous query run its callback before contact[0] is read. If p_1001
        // is not among the recent contacts, contact[0] stays null and the next line throws a
        // NullPointerException.
        idle();
        assertEquals(question, contact[0].getContent());

        // The HR's chat is launched directly with the seeker's IM id as its target, not reached
        // through navigation.
        com.lorrera.recruit.view.ChatActivity hrChat = launch(com.lorrera.recruit.view.ChatActivity.class,
                new Intent(app(), com.lorrera.recruit.view.ChatActivity.class).putExtra("im_targetUserId", "p_1001"));
        assertTrue(idleUntil(() -> messages(hrChat).contains(question)));
        String answer = "还在招，明天下午方便面试吗？";
        type(hrChat, com.lorrera.recruit.R.id.et_inputTextToChat, answer);
        shown(hrChat.findViewById(com.lorrera.recruit.R.id.tv_send)).performClick(); // the seeker's phone takes the reply
        // One process stands in for both phones: the reply is delivered once the seeker's side is back.
        seekerDevice();
        assertTrue(idleUntil(() -> messages(chat).contains(answer)));
    }

    @Test
    public void m4_sendResumeFromTheChatDeliversToTheChatsJob() throws Exception {
        seekerDevice();
        ChatActivity chat = openJobChat("j1001");
        // The head button row is awaited, not asserted, before the send-resume button is clicked.
        // The label turning into the delivered text shows the resume went to the chat's job.
        idleUntil(() -> chat.findViewById(R.id.ll_headButton).getVisibility() == View.VISIBLE);
        click(chat, R.id.tv_headSendResume);
        assertTrue(idleUntil(() -> text(chat, R.id.tv_headSendResume).equals("已投递")));
    }

    @Test
    public void m8_settingsShowTheHrAndBlacklistHimInTheIm() throws Exception {
        seekerDevice();
        ChatActivity chat = openJobChat("j1001");
        click(chat, R.id.iv_setting);
        Activity settings = follow(nextScreen());
        assertTrue(idleUntil(() -> text(settings, R.id.tv_station).equals("星程科技有限公司 · 人事经理")));
        assertEquals("李经理", text(settings, R.id.tv_hrName));

        // The same switch is clicked twice: first it puts the HR's IM account c_2001 on the
        // blacklist, then it takes it off. This leaves the IM state as it was before the test.
        click(settings, R.id.switch_addToBlack);
        assertTrue(idleUntil(() -> NIMClient.getService(FriendService.class).isInBlackList("c_2001")));
        assertEquals("李经理加入黑名单成功", ShadowToast.getTextOfLatestToast());
        click(settings, R.id.switch_addToBlack);
        assertTrue(idleUntil(() -> !NIMClient.getService(FriendService.class).isInBlackList("c_2001")));
    }

    @Test
    public void m9_aSavedRemarkAndAnAddedTagShowInTheChatSettings() throws Exception {
        seekerDevice();
        ChatActivity chat = openJobChat("j1001");
        click(chat, R.id.iv_setting);
        Activity settings = follow(nextScreen());
        idleUntil(() -> text(settings, R.id.tv_hrName).equals("李经理"));
        click(settings, R.id.ll_hrRemarkLayout);
        Intent open = nextScreen();
        Activity remarks = follow(open);
        // The label button is clicked before and after typing the label, which is how the test
        // opens the input and then adds it. The remark is typed next, and the title bar's right
        // button saves and closes the screen.
        click(remarks, R.id.tv_addAndInputLabel);
        type(remarks, R.id.et_inputLabel, "已面试");
        click(remarks, R.id.tv_addAndInputLabel);
        type(remarks, R.id.et_inputRemarks, "周五前回复");
        click(remarks, R.id.tv_titleBarRight);
        assertTrue(idleUntil(remarks::isFinishing));

        // The remarks screen's result is handed back by hand with RESULT_OK and no data, after
        // which settings shows the new remark and tags.
        shadowOf(settings).receiveResult(open, Activity.RESULT_OK, null);
        assertTrue(idleUntil(() -> text(settings, R.id.tv_hrRemark).equals("周五前回复")));
        // The added tag is read back with the HR's tags.
        assertEquals("重点,已面试", text(settings, R.id.tv_hrLabel));
    }

    @Test
    public void m6_anAddedQuickPhraseIsListedAndPickedIntoTheInput() throws Exception {
        seekerDevice();
        ChatActivity chat = openJobChat("j1001");
        click(chat, R.id.tv_addCommonWord);
        Intent open = nextScreen();
        Activity words = follow(open);
        click(words, R.id.tv_titleBarRight);
        // The title bar button raises a dialog, and the latest dialog is taken to be that one.
        Dialog dialog = ShadowDialog.getLatestDialog();
        String phrase = "我下周一可以到岗";
        ((EditText) dialog.findViewById(R.id.et_addExampleWord)).setText(phrase);
        tap(dialog.findViewById(R.id.tv_sure));
        ListView list = words.findViewById(R.id.listView);
        // List items are JSONObjects whose content field holds the text, and the new phrase is
        // expected as the last item.
        assertTrue(idleUntil(() -> list.getAdapter().getCount() > 0
                && phrase.equals(((JSONObject) list.getAdapter().getItem(list.getAdapter().getCount() - 1)).optString("content"))));

        list.setSelection(list.getAdapter().getCount() - 1); // scrolled to the added phrase at the end
        View row = rowOf(list, phrase);
        tap(row.findViewById(R.id.tv_exampleWord));
        // Tapping the phrase sets the words screen's result. Passing that result back to the chat
        // puts the phrase into its input box.
        shadowOf(chat).receiveResult(open, shadowOf(words).getResultCode(), shadowOf(words).getResultIntent());
        assertEquals(phrase, text(chat, R.id.et_inputTextToChat));
    }

    @Test
    public void m7_theGreetingSwitchTurnsAutoGreetingOn() throws Exception {
        seekerDevice();
        ChatActivity chat = openJobChat("j1001");
        click(chat, R.id.tv_autoChatSetting);
        Activity greeting = follow(nextScreen());
        assertTrue(idleUntil(() -> greeting.findViewById(R.id.ll_showPhrases).getVisibility() == View.VISIBLE));
        // Auto greeting starts off for this account, so the click must turn it on. The flag is
        // read from UserPrefs, not from the screen.
        assertFalse(UserPrefs.getAutoPhrasesFlag());
        click(greeting, R.id.iv_switch);
        assertTrue(idleUntil(UserPrefs::getAutoPhrasesFlag));
        assertEquals("设置成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void m3_exchangingPhonesWaitsForTheHrToAnswer() throws Exception {
        seekerDevice();
        ChatActivity chat = openJobChat("j1001");
        // The button's tag is awaited until it reads "1" before the exchange is requested.
        assertTrue(idleUntil(() -> "1".equals(chat.findViewById(R.id.tv_headExchangePhone).getTag())));
        click(chat, R.id.tv_headExchangePhone);
        // The dialog's positive button confirms the request, after which the button's label and
        // the toast change.
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.tv_positive));
        assertTrue(idleUntil(() -> text(chat, R.id.tv_headExchangePhone).equals("打电话")));
        assertEquals("发送成功", ShadowToast.getTextOfLatestToast());
        // A second click while the HR has not answered only shows the waiting toast.
        click(chat, R.id.tv_headExchangePhone);
        assertEquals("已发起交换，等待对方回复", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void m10_aJobWhoseHrIsInterestedOpensFromTheList() throws Exception {
        seekerDevice();
        MainActivity main = launch(MainActivity.class);
        click(main, R.id.tv_tabMessage);
        tap(fragment(main, MessageFragment.class).getView().findViewById(R.id.ll_attentionToMe));
        Activity interested = follow(nextScreen());
        assertTrue(interested instanceof ChatInterestedPositionActivity);
        RecyclerView list = interested.findViewById(R.id.recyclerView);
        RecyclerView.Adapter adapter = list.getAdapter();
        // Exactly one job is listed for this account. The extra idle lets the row be laid out, so
        // a view holder exists for position 0.
        assertTrue(idleUntil(() -> ((ChatInterestedPositionAdapter) adapter).getDataCount() == 1));
        idle();
        tap(list.findViewHolderForAdapterPosition(0).itemView);
        Activity detail = follow(nextScreen());
        assertTrue(idleUntil(() -> text(detail, R.id.tv_station).startsWith("Android开发工程师")));

        // The list is the account's own: no HR has shown interest in another seeker yet.
        UserPrefs.setToken("seek-token-3");
        tap(fragment(main, MessageFragment.class).getView().findViewById(R.id.ll_attentionToMe));
        Activity other = follow(nextScreen());
        assertTrue(idleUntil(() -> other.findViewById(R.id.btn_goHomePage).getVisibility() == View.VISIBLE));
    }
}
