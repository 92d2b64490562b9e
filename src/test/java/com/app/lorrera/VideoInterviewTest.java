/*
 * Tests the video-interview flows from the seeker's side; every test starts logged in as account
 * p_1001. invitedByTheRecruiter sends an IM text from c_2001 to p_1001 through NIMClient and
 * returns the screen that VideoInterviewNotifier starts; VideoCallTest reuses it. resultList
 * reaches the applications list through the job-fair page's JS bridge. The position and company
 * tests call that bridge directly, as the page's script would. rows counts data rows without the
 * paging footer.
 */
package com.app.lorrera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.app.lorrera.activity.BaiDuNavigationActivity;
import com.app.lorrera.activity.MainActivity;
import com.app.lorrera.activity.VideoInterviewResultListActivity;
import com.app.lorrera.activity.X5WebView;
import com.app.lorrera.service.VideoInterviewNotifier;
import com.app.lorrera.utils.CommonUtils;
import com.app.lorrera.utils.UserPrefs;
import com.app.lorrera.utils.WebJsBridge;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/** The video-interview call, job-fair companies and positions, my video-interview applications. */
@RunWith(RobolectricTestRunner.class)
public class VideoInterviewTest extends AppTest {

    @Before
    public void loggedInSeeker() {
        // app() runs first, before the login is saved with UserPrefs.
        app();
        UserPrefs.saveLoginInfo("seek-token-1", true, true, "13800000001", "zhangsan@example.com", "p_1001", "sig_p_1001");
    }

    /** The seeker has the app open; the recruiter c_2001 sends a video-interview invitation; the screen it opens. */
    static Intent invitedByTheRecruiter() {
        // MainActivity is launched first, so the app is running when the message arrives.
        launch(MainActivity.class);
        // The observer is registered while no account is current. The account switches to c_2001
        // to send and back to p_1001, so the message goes from the recruiter's account to the
        // seeker's and reaches the notifier.
        NIMClient.setCurrentAccount(null);
        NIMClient.getService(MsgServiceObserve.class).observeReceiveMessage(VideoInterviewNotifier.getInstance(), true);
        NIMClient.setCurrentAccount("c_2001");
        NIMClient.getService(MsgService.class).sendMessage(
                MessageBuilder.createTextMessage("p_1001", SessionTypeEnum.P2P, "李经理邀请你视频面试"), false);
        NIMClient.setCurrentAccount("p_1001");
        // The started intent is returned without being followed, so callers can check its extras
        // before opening it.
        return nextScreen();
    }

    /** The video-interview applications, opened from the job-fair page's link. */
    private static VideoInterviewResultListActivity resultList() {
        X5WebView page = WebPageTest.netFairPage();
        ((WebJsBridge) shadowOf((WebView) page.findViewById(R.id.webView)).getJavascriptInterface("androidShare")).goVideoInterviewResultList();
        return (VideoInterviewResultListActivity) follow(nextScreen());
    }

    @Test
    public void cancelledApplicationLeavesTheList() {
        VideoInterviewResultListActivity results = resultList();
        ListView list = results.findViewById(R.id.listView);
        assertTrue(idleUntil(() -> rows(list) == 2));
        // The header count moves past any header rows, and the first visible position turns that
        // into a visible child index.
        View first = list.getChildAt(list.getHeaderViewsCount() - list.getFirstVisiblePosition());
        assertEquals("泉州星程科技", ((TextView) first.findViewById(R.id.tv_companyName)).getText().toString());

        tap(first.findViewById(R.id.tv_cancel));
        // The row leaves the list right away, before any reload.
        assertTrue(idleUntil(() -> rows(list) == 1));
        // Loading again shows what the server kept.
        results.onLoadingFailClick();
        assertTrue(idleUntil(() -> rows(list) == 1 && "晋江鞋业集团".equals(
                ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tv_companyName)).getText().toString())));
    }

    /** A reminder sent and a missed interview applied for again are kept: the reloaded rows show them. */
    @Test
    public void reminderAndNewApplicationAreKept() {
        VideoInterviewResultListActivity results = resultList();
        ListView list = results.findViewById(R.id.listView);
        assertTrue(idleUntil(() -> rows(list) == 2));
        tap(withText(list, "短信提醒"));
        // Each action is confirmed by the text of the latest toast.
        assertTrue(idleUntil(() -> "提醒成功".equals(ShadowToast.getTextOfLatestToast())));
        // Applying again reloads the list.
        tap(withText(list, "重新申请"));
        assertTrue(idleUntil(() -> "申请成功".equals(ShadowToast.getTextOfLatestToast())));
        // After the reload the list keeps two rows, but none shows 已过号, and neither action button
        // is left.
        assertTrue(idleUntil(() -> rows(list) == 2 && withText(list, "已过号") == null));
        assertTrue(withText(list, "短信提醒") == null && withText(list, "重新申请") == null);
    }

    /** A job-fair page opens a position, the resume is delivered to it, and its address row opens the map of its place. */
    @Test
    public void fairPositionOpensFromThePageAndTakesTheResume() {
        X5WebView page = WebPageTest.netFairPage();
        WebView web = page.findViewById(R.id.webView);
        ((WebJsBridge) shadowOf(web).getJavascriptInterface("androidShare")).goVideoInterviewJobDetailActivity("nj2", "s1");
        Activity position = follow(nextScreen());
        assertTrue(idleUntil(() -> "UI设计师".equals(text(position, R.id.tv_station))));

        // scrolledTo brings the row into view first, since the page scrolls.
        tap(scrolledTo(position.findViewById(R.id.rl_deliverResume)));
        assertTrue(idleUntil(() -> "投递成功".equals(ShadowToast.getTextOfLatestToast())));

        tap(scrolledTo(position.findViewById(R.id.rl_address)));
        Intent map = nextScreen();
        assertEquals(BaiDuNavigationActivity.class.getName(), map.getComponent().getClassName());
        // The map screen receives the position's place in the HashMap extra stored under
        // CommonUtils.PARAM_MAP.
        assertEquals("重庆·渝中区", ((HashMap<?, ?>) map.getSerializableExtra(CommonUtils.PARAM_MAP)).get("address"));
    }

    /** A job-fair company page lists its positions, and a position opens. */
    @Test
    public void fairCompanyListsItsPositions() {
        X5WebView page = WebPageTest.netFairPage();
        WebView web = page.findViewById(R.id.webView);
        ((WebJsBridge) shadowOf(web).getJavascriptInterface("androidShare")).goVideoInterviewCompanyDetailActivity("nc501", "s1");
        Activity company = follow(nextScreen());
        assertTrue(idleUntil(() -> "星程科技有限公司".equals(text(company, R.id.tv_companyName))));

        click(company, R.id.rl_positionListTitle);
        View pager = company.findViewById(R.id.viewpager);
        // The pager slides to the positions as the display draws its frames: the tap waits for the row to be on the screen.
        assertTrue(idleUntil(() -> withText(pager, "6000-9000元") != null));
        // The salary text's parent is the position's clickable row.
        tap((View) withText(pager, "6000-9000元").getParent());
        Intent position = nextScreen();
        // The row tapped is position nj2, the same position the test above opens directly from the
        // page.
        assertEquals("nj2", ((HashMap<?, ?>) position.getSerializableExtra(CommonUtils.PARAM_MAP)).get("netfair_job_flag"));
    }

    /** A recruiter's IM invite ("邀请你视频面试") rings, is accepted into the call, and is hung up. */
    @Test
    public void invitedInterviewIsAcceptedAndHungUp() {
        // The device plays the app's own waiting tune (the raw resource the call names by number).
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app(), Uri.parse("android.resource://com.app.lorrera/" + R.raw.video_interview_waiting)),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
        // Every MediaPlayer shadow created from here on is collected, so the wait can find the one
        // that starts; the MediaInfo above gives the tune a duration of 1000 ms and no preparation
        // delay.
        List<ShadowMediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        Intent interview = invitedByTheRecruiter();
        // The call screen receives the inviting account as im_targetUserId.
        assertEquals("c_2001", interview.getStringExtra("im_targetUserId"));
        Activity call = follow(interview);
        assertEquals(View.VISIBLE, call.findViewById(R.id.rl_videoInterViewCome).getVisibility());
        // Ringing means some player reached STARTED, so any player in the list is accepted.
        assertTrue(idleUntil(() -> players.stream().anyMatch(p -> p.getState() == ShadowMediaPlayer.State.STARTED)));

        click(call, R.id.iv_receive);
        assertTrue(idleUntil(() -> call.findViewById(R.id.rl_videoInterViewCome).getVisibility() == View.GONE));
        click(call, R.id.tv_hangUp);
        assertTrue(idleUntil(call::isFinishing));
    }

    /** An invitation that arrives in one batch with a later message still opens the call screen. */
    @Test
    public void invitationFollowedInItsBatchByAnotherMessageStillRings() {
        launch(MainActivity.class);
        // onEvent receives one batch, the invitation first and an ordinary message after it; a
        // call screen must still be started for c_2001.
        VideoInterviewNotifier.getInstance().onEvent(Arrays.asList(
                MessageBuilder.createTextMessage("c_2001", SessionTypeEnum.P2P, "李经理邀请你视频面试"),
                MessageBuilder.createTextMessage("c_2001", SessionTypeEnum.P2P, "请准时参加")));
        Intent interview = nextScreen();
        assertEquals("c_2001", interview.getStringExtra("im_targetUserId"));
    }

    /** The list's own rows, without the paging footer. */
    private static int rows(ListView list) {
        ListAdapter adapter = list.getAdapter();
        // The paging footer wraps the adapter in a HeaderViewListAdapter, which is unwrapped so
        // the footer is not counted; for example, two rows and a footer give 2, not 3.
        if (adapter instanceof HeaderViewListAdapter) adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        return adapter == null ? -1 : adapter.getCount();
    }
}
