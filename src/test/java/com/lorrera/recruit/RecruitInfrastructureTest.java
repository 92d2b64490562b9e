/*
 * Tests the recruiter side's links to outside systems. These are a push intent routed by
 * PushMessageActivity, incoming IM messages reaching an open chat through MessageObserver, a
 * connectivity broadcast that logs IM in again, and the log file written by LogService and emptied
 * by UpLoadLogService. The switch to the seeker side and the OPPO push token kept in the basic
 * preferences are covered too. The tests share global state (the current NIM account,
 * AppConfig.networkConnected, the log file and LogCollector's queue), so each sets what it later
 * reads.
 */
package com.lorrera.recruit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;

import com.app.lorrera.activity.PushMessageActivity;
import com.coloros.mcssdk.mode.CommandMessage;
import com.lorrera.basic.thirdpart.push.OppoPushMessageService;
import com.lorrera.recruit.service.LogCollector;
import com.lorrera.recruit.service.LogService;
import com.lorrera.recruit.service.MessageObserver;
import com.lorrera.recruit.utils.AppConfig;
import com.lorrera.recruit.utils.CacheUtils;
import com.lorrera.recruit.utils.FilePaths;
import com.lorrera.recruit.utils.UpLoadLogService;
import com.lorrera.recruit.view.ChatActivity;
import com.lorrera.recruit.view.MainActivity;
import com.lorrera.recruit.view.X5WebViewActivity;
import com.lorrera.recruit.view.adapater.ChatMessageAdapter;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The recruiter side's push, IM and network hooks, its logs, and the switch back to the seeker side. */
@RunWith(RobolectricTestRunner.class)
public class RecruitInfrastructureTest extends HrLoggedInTest {

    /**
     * Opens a chat with account p_1001, the sender in the message test, through the shared
     * chat-tools helper.
     */
    private static ChatActivity openChat() {
        return RecruitChatToolsTest.chatWith("p_1001", "您好，我是张三");
    }

    /**
     * Collects message contents by the adapter's own count and index rather than the
     * RecyclerView's drawn children, so messages not yet laid out are still seen.
     */
    private static List<String> messages(ChatActivity chat) {
        ChatMessageAdapter adapter = (ChatMessageAdapter) ((RecyclerView) chat.findViewById(R.id.rv_chatMessage)).getAdapter();
        List<String> list = new ArrayList<>();
        for (int i = 0; i < adapter.getMessageCount(); i++) list.add(adapter.getMessage(i).getContent());
        return list;
    }

    /** A recruiter push for a web page opens that page on the recruiter side, and the push screen closes. */
    @Test
    public void pushOpensTheRecruiterWebPage() {
        Intent push = new Intent(app(), PushMessageActivity.class)
                .putExtra("whichApp", "QI_YE_APP").putExtra("whichPage", "X5WebView").putExtra("apiname", "company_audit");
        Activity pushScreen = launch(PushMessageActivity.class, push);
        Intent page = nextScreen();
        // The page address is AppConfig's H5 base with the apiname appended directly.
        assertEquals(AppConfig.getH5Url() + "company_audit", page.getStringExtra("url"));
        // Resolves the intent through the package manager instead of reading its component, so an
        // implicit intent aimed at the web screen also passes.
        ResolveInfo target = app().getPackageManager().resolveActivity(page, 0);
        assertEquals(X5WebViewActivity.class.getName(), target.activityInfo.name);
        assertTrue(pushScreen.isFinishing());
    }

    /** A candidate's message reaches the recruiter's open chat with them. */
    @Test
    public void incomingMessageShowsInTheOpenChat() {
        // As at a process start: the observer joins before any IM login, so it follows the logged-in account.
        String hr = NIMClient.getCurrentAccount();
        // With no account set while registering, delivery can only work if the observer picks up
        // the account that is set afterward.
        NIMClient.setCurrentAccount(null);
        NIMClient.getService(MsgServiceObserve.class).observeReceiveMessage(MessageObserver.getInstance(), true);
        NIMClient.setCurrentAccount(hr);
        ChatActivity chat = openChat();
        // Making the candidate the current account turns this send into one from p_1001 to the
        // recruiter's c_2001; the recruiter account is restored before waiting, so the chat is
        // read as the recruiter's.
        NIMClient.setCurrentAccount("p_1001");
        NIMClient.getService(MsgService.class).sendMessage(
                MessageBuilder.createTextMessage("c_2001", SessionTypeEnum.P2P, "李经理您好，我想应聘Android开发"), false);
        NIMClient.setCurrentAccount(hr);
        assertTrue(idleUntil(() -> messages(chat).contains("李经理您好，我想应聘Android开发")));
    }

    /** A connectivity change in an open chat records the state and reconnects the recruiter to IM. */
    @Test
    public void connectivityChangeReconnectsTheChat() {
        openChat();
        // Logging out first means the account check below passes only if the broadcast logs the
        // recruiter in again.
        NIMClient.getService(AuthService.class).logout();
        // Starting the flag at false lets the later true assertion prove that the receiver
        // recorded the new state.
        AppConfig.networkConnected = false;
        app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertTrue(idleUntil(() -> "c_2001".equals(NIMClient.getCurrentAccount())));
        assertTrue(AppConfig.networkConnected);
    }

    /** LogService appends queued lines to the recruiter log; the upload service sends it and empties it. */
    @Test
    public void logIsCollectedThenUploadedAndEmptied() {
        // Empties the log file first, so the expected content holds only the two lines queued
        // here.
        CacheUtils.writeFile(FilePaths.logFile, "");
        Robolectric.buildService(LogService.class).create();
        LogCollector.logQueue.add("chat opened");
        LogCollector.logQueue.add("resume read");
        // Queued lines are written in queue order and joined by newlines, with no trailing
        // newline.
        assertTrue(idleUntil(() -> "chat opened\nresume read".equals(CacheUtils.readFile(FilePaths.logFile))));
        // Starting the upload service's command is what empties the file; the wait covers its
        // asynchronous work.
        Robolectric.buildService(UpLoadLogService.class).create().startCommand(0, 1);
        assertTrue(idleUntil(() -> "".equals(CacheUtils.readFile(FilePaths.logFile))));
    }

    /** "switch to job seeking" logs the seeker in again with this device's auto-login token and opens the seeker home. */
    @Test
    public void switchingToJobSeekingAutoLogsTheSeekerIn() {
        com.app.lorrera.utils.UserPrefs.saveLoginInfo("seek-token-1", true, true, "13800000001", "zhangsan@example.com", "p_1001", "sig_p_1001");
        // With the stored seeker token cleared, any token found after switching can only come from
        // the auto-login.
        com.app.lorrera.utils.UserPrefs.setToken("");
        // Sets an IMEI for slot 0, so the device has an identity for the auto-login.
        shadowOf((TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE)).setImei(0, "860000000000001");
        MainActivity main = launch(MainActivity.class);
        click(main, R.id.tv_tabMine);
        click(main, R.id.tv_switchToJobSeeker);
        Intent next = nextScreen();
        assertEquals(com.app.lorrera.activity.MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("seek-token-1", com.app.lorrera.utils.UserPrefs.getToken());
        assertTrue(main.isFinishing());
        // The next start opens the seeker side, and chat is the seeker's.
        assertFalse(app().getSharedPreferences("sp_switch_app_helper", 0).getBoolean("whichAppRunFlag", true));
        // IM moves to the seeker account asynchronously, so the check waits.
        assertTrue(idleUntil(() -> "p_1001".equals(NIMClient.getCurrentAccount())));
    }

    /** On the recruiter side an OPPO token goes up with the recruiter's login and is kept; unregistering drops it. */
    @Test
    public void oppoTokenIsUploadedForTheRecruiterAndDroppedOnUnregister() {
        OppoPushMessageService oppo = Robolectric.buildService(OppoPushMessageService.class).create().get();
        // The first command carries the token as its content; it is stored asynchronously, hence
        // the wait.
        oppo.processMessage(app(), new CommandMessage(12289, "oppo-token-5", 0));
        // The token is read from the basic module's preferences file, whose name is built from the
        // package name.
        SharedPreferences basic = app().getSharedPreferences("basic_" + app().getPackageName() + "_preferences", 0);
        assertTrue(idleUntil(() -> "oppo-token-5".equals(basic.getString("basic_push_token", null))));
        // Unregistering leaves an empty string rather than removing the key, and does so
        // synchronously, since no wait follows.
        oppo.processMessage(app(), new CommandMessage(12290, "", 0));
        assertEquals("", basic.getString("basic_push_token", null));
    }
}
