/*
 * Tests the message tab's extras and the tools of a chat with a candidate. chatWith is the shared
 * path. candidateWrites logs the IM client in as the candidate, sets their profile name, sends a
 * text to c_2001 and reconnects the chat event center. messageList then opens the message tab,
 * rowWith finds the row showing that text, and its surface is tapped to start the chat. chatWith
 * returns only once the header row shows, since the chat knows the resume only by then. Results
 * are mostly checked through the IM MsgService's recent contact with the candidate, as
 * lastMessageWith does. RecruitChatTest and RecruitChatExtrasTest reuse chatWith and rowWith.
 */
package com.lorrera.recruit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.app.lorrera.activity.VideoInterviewActivity;
import com.app.lorrera.utils.VoicePlayerRecorder;
import com.app.lorrera.widget.CustomTextImageMix;
import com.daimajia.swipe.SwipeLayout;
import com.lorrera.recruit.utils.ChatEventCenter;
import com.lorrera.recruit.view.ChatActivity;
import com.lorrera.recruit.view.ChatSearchActivity;
import com.lorrera.recruit.view.FastProcessingAutoChatActivity;
import com.lorrera.recruit.view.MainActivity;
import com.lorrera.recruit.view.ResumeDetailSlideActivity;
import com.lorrera.recruit.view.X5WebViewActivity;
import com.lorrera.recruit.view.MessageFragment;
import com.lorrera.recruit.view.RecruitSecretaryActivity;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.uinfo.UserService;
import com.netease.nimlib.sdk.uinfo.constant.UserInfoFieldEnum;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashMap;

/** Secretary notices, contact search and fast processing, from the message tab; the tools of a chat opened from it. */
@RunWith(RobolectricTestRunner.class)
public class RecruitChatToolsTest extends HrLoggedInTest {

    /** The fetched notices are kept, and the secretary row lists them. */
    @Test
    public void secretaryRowOpensTheFetchedNotices() {
        ListView list = messageList();
        View row = rowWith(list, "学习小秘书");
        // The row is a SwipeLayout, and the tap goes to its surface view, the layer that lies over
        // the swipe actions.
        tap(((SwipeLayout) row.findViewById(R.id.swipe)).getSurfaceView());
        Intent next = nextScreen();
        assertEquals(RecruitSecretaryActivity.class.getName(), next.getComponent().getClassName());

        Activity notices = follow(next);
        ListView items = notices.findViewById(R.id.mListView);
        // rowWith returns null when the text never shows, and the assertion then fails.
        assertTrue(rowWith(items, "您发布的职位“Android开发工程师”已通过审核。") != null);
    }

    @Test
    public void searchByNameOpensThatCandidatesChat() {
        // Two candidates write, so the search has to tell them apart. Exactly one result is
        // expected for the name typed below.
        candidateWrites("p_1001", "您好，我是张三");
        candidateWrites("p_1002", "您好，我想应聘仓库管理员");
        ListView list = messageList();
        assertTrue(rowWith(list, "您好，我是张三") != null);
        click(MainActivity.instance, R.id.iv_searchContact);
        Intent next = nextScreen();
        assertEquals(ChatSearchActivity.class.getName(), next.getComponent().getClassName());

        Activity search = follow(next);
        type(search, R.id.et_chatTitleSearch, "张三");
        RecyclerView results = search.findViewById(R.id.rv_searchList);
        // The results update as the text is typed, so the item count is polled.
        assertTrue(idleUntil(() -> results.getAdapter().getItemCount() == 1));
        RecyclerView.ViewHolder holder = results.findViewHolderForAdapterPosition(0);
        tap(holder.itemView);
        Intent chat = nextScreen();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        // The chat's parameters travel in a serializable HashMap under param_map. The target IM
        // account is read from it.
        assertEquals("p_1001", ((HashMap<?, ?>) chat.getSerializableExtra("param_map")).get("im_targetUserId"));
    }

    /** A candidate waiting on a greeting gets the quick reply. */
    @Test
    public void fastProcessingGreetsTheWaitingCandidate() {
        candidateWrites("p_1002", "您好，我想应聘仓库管理员");
        ListView list = messageList();
        assertTrue(rowWith(list, "您好，我想应聘仓库管理员") != null);
        click(MainActivity.instance, R.id.ll_reply);
        Intent next = nextScreen();
        assertEquals(FastProcessingAutoChatActivity.class.getName(), next.getComponent().getClassName());

        Activity fast = follow(next);
        MsgService im = NIMClient.getService(MsgService.class);
        // The quick reply is judged on the IM side. The recent contact with p_1002 must show it,
        // polled because the send is asynchronous. Afterwards the counter must show nobody left
        // waiting.
        assertTrue(idleUntil(() -> "您好，已收到您的招呼，方便聊聊吗？".equals(im.queryRecentContact("p_1002", SessionTypeEnum.P2P).getContent())));
        assertEquals("0人待处理", text(fast, R.id.tv_number));
    }

    /** The interview invite downloads the resume first, then opens the invite page for it. */
    @Test
    public void inviteFromChatDownloadsTheResumeThenOpensTheInvitePage() {
        ChatActivity chat = chatWith("p_1001", "您好，我是张三");
        click(chat, R.id.tv_headInviteInterview);
        // The price confirmation is found through dialogTexts, which returns an empty list until a
        // dialog shows, so the poll simply waits.
        assertTrue(idleUntil(() -> dialogTexts().contains("下载该简历将花费5元，优先使用推广金支付，确定下载吗？")));
        RecruitViews.clickInDialog("下载");
        Intent next = nextScreen();
        assertEquals(X5WebViewActivity.class.getName(), next.getComponent().getClassName());
        // With no job picked for the chat, the url must end with this resume id and with empty
        // apply and job ids. inviteAfterTheDownloadCarriesTheChatsJob expects job_id 1002 instead.
        assertTrue(next.getStringExtra("url"), next.getStringExtra("url").endsWith("invite&resume_id=r1001&apply_id=&job_id="));
        assertEquals("简历下载成功", ShadowToast.getTextOfLatestToast());
    }

    /** Once a job is picked for the chat, the invite page opened after the download is for that job. */
    @Test
    public void inviteAfterTheDownloadCarriesTheChatsJob() {
        ChatActivity chat = chatWithTheDesignerJobPicked();
        click(chat, R.id.tv_headInviteInterview);
        assertTrue(idleUntil(() -> dialogTexts().contains("下载该简历将花费5元，优先使用推广金支付，确定下载吗？")));
        RecruitViews.clickInDialog("下载");
        Intent next = nextScreen();
        assertEquals(X5WebViewActivity.class.getName(), next.getComponent().getClassName());
        // Same path as the previous test. The only difference is the job picked first, which must
        // reach the url's job_id.
        assertTrue(next.getStringExtra("url"), next.getStringExtra("url").endsWith("invite&resume_id=r1001&apply_id=&job_id=1002"));
    }

    /** A video interview opens a room for this candidate's resume and invites them. */
    @Test
    public void videoInterviewOpensTheRoomAndInvitesTheCandidate() throws Exception {
        ChatActivity chat = chatWith("p_1001", "您好，我是张三");
        click(chat, R.id.tv_headVideoInterview);
        Intent next = nextScreen();
        assertEquals(VideoInterviewActivity.class.getName(), next.getComponent().getClassName());
        // The room arrives as a JSON string in the data extra. It must carry a channel id
        // combining the resume id and the candidate's account, plus the candidate as target.
        JSONObject room = new JSONObject(next.getStringExtra("data"));
        assertEquals("rtc-r1001-p_1001", room.getString("channel_id"));
        assertEquals("p_1001", room.getString("im_targetUserId"));
        MsgService im = NIMClient.getService(MsgService.class);
        // The invitation must already be the last message in the conversation with p_1001 when the
        // room screen starts.
        assertEquals("李经理邀请你视频面试", im.queryRecentContact("p_1001", SessionTypeEnum.P2P).getContent());
    }

    /** The header opens this candidate's resume, and marks them unsuitable once confirmed. */
    @Test
    public void headerOpensTheResumeAndMarksTheCandidateUnsuitable() {
        ChatActivity chat = chatWith("p_1001", "您好，我是张三");
        click(chat, R.id.tv_headLookResume);
        Intent resume = nextScreen();
        assertEquals(ResumeDetailSlideActivity.class.getName(), resume.getComponent().getClassName());
        // The resume screen gets the resume id that chatWith waited for, through the resume_id
        // extra.
        assertEquals("r1001", resume.getStringExtra("resume_id"));

        click(chat, R.id.tv_headInappropriate);
        // Marking as unsuitable happens only after the dialog's confirm button, and the toast is
        // polled because the reply is asynchronous.
        RecruitViews.clickInDialog("不合适");
        assertTrue(idleUntil(() -> "已设置为不合适".equals(ShadowToast.getTextOfLatestToast())));
    }

    /** A phrase picked from the common words fills the input and is sent. */
    @Test
    public void pickedCommonPhraseIsSent() {
        ChatActivity chat = chatWith("p_1001", "您好，我是张三");
        click(chat, R.id.rl_commonWordLeft);
        ViewGroup phrases = chat.findViewById(R.id.ll_addCommonWord);
        // The phrases load into the panel after it opens, so the wanted phrase is polled for
        // before it is tapped.
        assertTrue(idleUntil(() -> withText(phrases, "您好，方便发一份简历吗？") != null));
        tap(rowOf(phrases, "您好，方便发一份简历吗？"));
        click(chat, R.id.tv_send);
        assertEquals("您好，方便发一份简历吗？", lastMessageWith("p_1001"));
    }

    /** The chat with the candidate, once UI设计师 is picked under "more" as its job. */
    private static ChatActivity chatWithTheDesignerJobPicked() {
        ChatActivity chat = chatWith("p_1001", "您好，我是张三");
        click(chat, R.id.iv_more);
        click(chat, R.id.tv_quickReleasePositionEntry);
        ViewGroup jobs = chat.findViewById(R.id.ll_addReleasePosition);
        // Two jobs are expected in the quick-release panel. Their order is not relied on: the
        // first child is checked by name, and the second is taken otherwise.
        assertTrue(idleUntil(() -> jobs.getChildCount() == 2));
        View designer = jobs.getChildAt(0);
        if (!"UI设计师".equals(((CustomTextImageMix) designer.findViewById(R.id.tv_position_name)).getText())) designer = jobs.getChildAt(1);
        // Pressing the recommend button of the chosen job's entry makes that job the chat's job.
        tap(designer.findViewById(R.id.tv_recommend));
        return chat;
    }

    /** A job picked under "more" becomes the chat's job, and the candidate is told. */
    @Test
    public void jobPickedUnderMoreBecomesTheChatsJob() {
        ChatActivity chat = chatWithTheDesignerJobPicked();
        // The switch is announced as a chat message, read as the last content of the conversation
        // with p_1001.
        assertEquals("我已将沟通职位切换成“UI设计师”", lastMessageWith("p_1001"));
    }

    /** Voice under "more" shows the record button; held over half a second, it sends the recording. */
    @Test
    public void heldVoiceIsSent() throws Exception {
        ChatActivity chat = chatWith("p_1001", "您好，我是张三");
        click(chat, R.id.iv_more);
        click(chat, R.id.tv_chatVoice);
        View mic = shown(chat.findViewById(R.id.iv_startRecordVoice));
        long now = SystemClock.uptimeMillis();
        mic.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // Robolectric's recorder writes nothing, so the sound is put in its file here.
        Field path = VoicePlayerRecorder.class.getDeclaredField("recordPath");
        path.setAccessible(true);
        Files.write(new File((String) path.get(VoicePlayerRecorder.getInstance())).toPath(), new byte[2048]);
        // A real 600 ms wait, plus an up event stamped 600 ms after the down, carries the hold
        // past the half-second minimum.
        Thread.sleep(600);
        mic.dispatchTouchEvent(MotionEvent.obtain(now, now + 600, MotionEvent.ACTION_UP, 10, 10, 0));
        assertTrue(idleUntil(() -> "[语音]".equals(lastMessageWith("p_1001"))));
    }

    /** The candidate's chat as the recruiter opens it: the candidate writes, and the recruiter taps their row of the message tab. */
    static ChatActivity chatWith(String account, String text) {
        candidateWrites(account, text);
        tap(((SwipeLayout) rowWith(messageList(), text).findViewById(R.id.swipe)).getSurfaceView());
        Intent next = nextScreen();
        assertEquals(ChatActivity.class.getName(), next.getComponent().getClassName());
        ChatActivity chat = (ChatActivity) follow(next);
        // The chat knows the candidate's resume once it shows its header row (ChatActivity.setResumeId): the history's
        // card is read as the screen opens, and chat_base_info's answer comes after it; a tap before then acts on no resume.
        assertTrue(idleUntil(() -> chat.findViewById(R.id.ll_headButton).isShown()));
        return chat;
    }

    /** What the recruiter's conversation with the candidate last shows. */
    private static String lastMessageWith(String account) {
        // The query runs on the session that candidateWrites restored through connect, so it reads
        // the recruiter's side.
        return NIMClient.getService(MsgService.class).queryRecentContact(account, SessionTypeEnum.P2P).getContent();
    }

    /** The candidate, whose IM profile holds their name, writes to the recruiter. */
    private static void candidateWrites(String account, String text) {
        NIMClient.getService(AuthService.class).login(new LoginInfo(account, "sig_" + account));
        // The name is set while logged in as that candidate. p_1001 gets one name and every other
        // account the other, and the rows and search results show that name.
        NIMClient.getService(UserService.class).updateUserInfo(Collections.singletonMap(UserInfoFieldEnum.Name, account.equals("p_1001") ? "张三" : "林小梅"));
        NIMClient.getService(MsgService.class).sendMessage(MessageBuilder.createTextMessage("c_2001", SessionTypeEnum.P2P, text), false);
        idle();
        // connect is called again after the candidate's login, as logIn did at the start, before
        // any recruiter screen is opened.
        ChatEventCenter.getInstance().connect();
    }

    private static ListView messageList() {
        // Each call launches a fresh MainActivity, so the message tab reads conversations sent
        // just before it.
        MainActivity main = launch(MainActivity.class);
        click(main, R.id.tv_tabMessage);
        return fragment(main, MessageFragment.class).getView().findViewById(R.id.mListView);
    }

    /** The list's row that shows the text, as the screen lays it out, waiting for it and scrolling down to it. */
    static View rowWith(ListView list, String text) {
        // A one-element array, so the lambda can move the selection between polls.
        int[] top = {0};
        boolean found = idleUntil(() -> {
            if (withText(list, text) != null) return true;
            // Each missed poll moves the selection one row further and wraps to 0 after the last.
            // Math.max keeps the modulus at 1 for an empty list. For example, with 3 rows the
            // selections go 1, 2, 0, 1 until the text is laid out.
            list.setSelection(top[0] = (top[0] + 1) % Math.max(1, list.getCount()));
            return false;
        });
        // Returns null when idleUntil gives up; callers assert on the result.
        return found ? rowOf(list, text) : null;
    }
}
