package com.app.lorrera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.app.lorrera.activity.BlueHomePageFragment;
import com.app.lorrera.activity.BlueJobListActivity;
import com.app.lorrera.activity.HomePageFragment;
import com.app.lorrera.activity.HomePageOtherSelectActivity;
import com.app.lorrera.activity.InterviewNoteActivity;
import com.app.lorrera.activity.InterviewNoteDetailActivity;
import com.app.lorrera.activity.JobDetailSlideActivity;
import com.app.lorrera.activity.JobFairActivity;
import com.app.lorrera.activity.MainActivity;
import com.app.lorrera.activity.ResumeEditActivity;
import com.app.lorrera.activity.ResumeJobIntentionActivity;
import com.app.lorrera.activity.X5WebView;
import com.app.lorrera.utils.UserPrefs;
import com.app.lorrera.widget.InviteAskDialog;
import com.app.lorrera.widget.NoInterestDialog;
import com.app.lorrera.widget.StationDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** The home tab, full and simplified. */
@RunWith(RobolectricTestRunner.class)
public class HomeFeedTest extends AppTest {

    /** The state a seeker login leaves (LoginActivity.saveLoginResult) with a city chosen. */
    private static void loggedIn() {
        // The token, resume flag, and city name and code that a logged-in seeker has. The tests
        // that call this expect the recommended feed to load.
        UserPrefs.setToken("seek-token-1");
        UserPrefs.setResumeFlag(true);
        UserPrefs.setHistoryLocationCityName("重庆");
        UserPrefs.setHistoryLocationCityCode("0300");
    }

    /** The recommended feed lists the jobs and a row opens that job's detail. */
    @Test
    public void recommendedFeedShowsJobsAndOpensOne() {
        app();
        loggedIn();
        MainActivity main = launch(MainActivity.class);
        // The feed fills in asynchronously. The result of idleUntil is asserted so that a feed
        // that never appears fails here and not at a later lookup.
        assertTrue(idleUntil(() -> withText(main.getWindow().getDecorView(), "8000-12000元") != null));
        click(main, R.id.ll_allLayout);
        Intent detail = nextScreen();
        assertEquals(JobDetailSlideActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("j1001", detail.getStringExtra("job_flag"));
        // The detail screen receives the whole feed list as "data" (three jobs here) plus the id
        // of the tapped job in job_flag.
        assertEquals(3, ((List<?>) detail.getSerializableExtra("data")).size());
    }

    /** Dragging on at the feed's last job says once that no more jobs follow. */
    @Test
    public void draggingPastTheLastJobSaysSoOnce() {
        app();
        loggedIn();
        MainActivity main = launch(MainActivity.class);
        assertTrue(idleUntil(() -> withText(main.getWindow().getDecorView(), "4500-6000元") != null));
        View row = withText(main.getWindow().getDecorView(), "4500-6000元");
        while (!row.hasOnClickListeners()) row = (View) row.getParent();
        tap(scrolledTo(row));
        Activity detail = follow(nextScreen());
        ViewPager pages = detail.findViewById(R.id.viewPager);
        // This salary belongs to the third of the three jobs, so the pager opens on index 2, which
        // is its last page.
        assertEquals(2, pages.getCurrentItem());
        int toasts = ShadowToast.shownToastCount();
        // Each negative fake drag pulls a quarter of the width toward a next page that does not
        // exist. All three drags happen at the end, yet the count before the loop allows only one
        // new toast.
        for (int drag = 0; drag < 3; drag++) {
            pages.beginFakeDrag();
            pages.fakeDragBy(-pages.getWidth() / 4f);
            pages.endFakeDrag();
            idle();
        }
        assertEquals("左滑没有更多职位了", ShadowToast.getTextOfLatestToast());
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
    }

    /** A degree picked on the conditions page comes back to the feed, whose filter then shows as set. */
    @Test
    public void otherConditionsFilterTheFeed() {
        app();
        loggedIn();
        MainActivity main = launch(MainActivity.class);
        assertTrue(idleUntil(() -> withText(main.getWindow().getDecorView(), "8000-12000元") != null));
        // The conditions page is started for a result. Its result only reaches the feed through
        // the receiveResult call below.
        tap(scrolledTo(main.findViewById(R.id.rl_recommendSelectOther)));
        Intent pageIntent = nextScreen();
        assertEquals(HomePageOtherSelectActivity.class.getName(), pageIntent.getComponent().getClassName());
        Activity page = follow(pageIntent);
        View label = withText(page.getWindow().getDecorView(), "本科");
        while (!label.hasOnClickListeners()) label = (View) label.getParent();
        tap(scrolledTo(label));
        tap(scrolledTo(page.findViewById(R.id.btn_ok)));
        Intent result = shadowOf(page).getResultIntent();
        // The fifth entry (index 4) of the returned list holds the degree code, which is "06" for
        // the picked degree label.
        assertEquals("06", result.getStringArrayListExtra("selectedIndustryAndOtherData").get(4));

        shadowOf(main).receiveResult(pageIntent, shadowOf(page).getResultCode(), result);
        idle();
        // The filter label turns to base_color once any condition is set, which shows the result
        // was applied.
        assertEquals(ContextCompat.getColor(main, R.color.base_color), ((TextView) main.findViewById(R.id.tv_recommendSelectOther)).getCurrentTextColor());
    }

    /** Hiding a feed job needs a chosen reason, then the server takes it and the feed reloads. */
    @Test
    public void notInterestedHidesAJobForAChosenReason() {
        app();
        loggedIn();
        MainActivity main = launch(MainActivity.class);
        assertTrue(idleUntil(() -> withText(main.getWindow().getDecorView(), "8000-12000元") != null));
        click(main, R.id.tv_hideCompany);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof NoInterestDialog);
        // Confirming with no reason chosen shows a toast and leaves the dialog open.
        tap(dialog.findViewById(R.id.tv_ok));
        assertEquals("至少选择一项", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());

        // This id is looked up inside the dialog, so it is the reason option there and not the
        // feed's hide button.
        tap(dialog.findViewById(R.id.tv_hideCompany));
        tap(dialog.findViewById(R.id.tv_ok));
        assertTrue(idleUntil(() -> "屏蔽成功".equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(dialog.isShowing());
        // The reloaded feed leaves the hidden job out, and so does the next start.
        assertTrue(idleUntil(() -> withText(main.getWindow().getDecorView(), "8000-12000元") == null
                && withText(main.getWindow().getDecorView(), "6000-9000元") != null));
        // A fresh launch shows that the hidden job stays out after reload from the server, not
        // just in the old screen's list.
        main.finish();
        MainActivity again = launch(MainActivity.class);
        assertTrue(idleUntil(() -> withText(again.getWindow().getDecorView(), "6000-9000元") != null));
        assertTrue(withText(again.getWindow().getDecorView(), "8000-12000元") == null);
    }

    /** The home data's prompts: the position tip leads to the resume, the invitations to the interview list. */
    @Test
    public void homePromptsLeadToResumeAndInvitations() {
        app();
        loggedIn();
        launch(MainActivity.class);
        // The position tip is shown as a dialog once the home data has arrived.
        assertTrue(idleUntil(() -> ShadowDialog.getLatestDialog() instanceof StationDialog));
        Dialog station = ShadowDialog.getLatestDialog();
        assertEquals("你的职位是“Android开发”，完善工作经历可以获得更多合适的职位推荐。",
                ((TextView) station.findViewById(R.id.tv_hintMessage)).getText().toString());
        tap(station.findViewById(R.id.tv_ok));
        assertEquals(ResumeEditActivity.class.getName(), nextScreen().getComponent().getClassName());

        Dialog invites = null;
        // Several dialogs are shown after launch. This keeps the last invitation dialog among
        // them, because the latest dialog need not be that one.
        for (Dialog shown : ShadowDialog.getShownDialogs()) if (shown instanceof InviteAskDialog) invites = shown;
        // Only the last line is checked; it joins the company and the position with " · ".
        assertTrue(((TextView) invites.findViewById(R.id.tv_hintMessage)).getText().toString().endsWith("\n星程科技有限公司 · Android开发工程师"));
        tap(invites.findViewById(R.id.tv_ok));
        assertEquals(InterviewNoteActivity.class.getName(), nextScreen().getComponent().getClassName());
    }

    /** Today's interview card signs in, marks itself signed and opens the interview. */
    @Test
    public void todaysInterviewSignsInFromHome() {
        app();
        loggedIn();
        MainActivity main = launch(MainActivity.class);
        assertTrue(idleUntil(() -> "打卡签到".equals(text(main, R.id.btn_signIn))));
        assertEquals("今天的面试", text(main, R.id.tv_signInTitle));
        click(main, R.id.btn_signIn);
        Intent detail = nextScreen();
        assertEquals(InterviewNoteDetailActivity.class.getName(), detail.getComponent().getClassName());
        // After sign-in the same button changes its text and is disabled, so it cannot be signed
        // twice.
        assertEquals("已签到", text(main, R.id.btn_signIn));
        assertFalse(main.findViewById(R.id.btn_signIn).isEnabled());
    }

    /** Once the home data offers remote video interviews, the entry opens its page (permissions granted). */
    @Test
    public void videoInterviewEntryOpensItsPage() {
        app();
        loggedIn();
        MainActivity main = launch(MainActivity.class);
        assertTrue(idleUntil(() -> withText(main.getWindow().getDecorView(), "8000-12000元") != null));
        click(main, R.id.tv_videoInterView);
        Intent page = nextScreen();
        assertEquals(X5WebView.class.getName(), page.getComponent().getClassName());
        // The entry opens X5WebView with the video interview address as its "url" extra.
        assertEquals("http://m.xingcheng.example/video_interview/entry", page.getStringExtra("url"));
    }

    /** Editing the intention opens the intention page for a seeker with a resume. */
    @Test
    public void editIntentionOpensTheIntentionPage() {
        app();
        loggedIn();
        MainActivity main = launch(MainActivity.class);
        click(main, R.id.iv_editRecommendCategory);
        Intent next = nextScreen();
        assertEquals(ResumeJobIntentionActivity.class.getName(), next.getComponent().getClassName());
        // The intention page is told its caller by the simple class name of HomePageFragment in
        // the comeFromThatActivity extra.
        assertEquals(HomePageFragment.class.getSimpleName(), next.getStringExtra("comeFromThatActivity"));
        follow(next);
    }

    /** The simplified home runs the recruitment ticker from the home data, and the ticker opens the fairs. */
    @Test
    public void simplifiedHomeShowsTheRecruitmentTicker() {
        app();
        loggedIn();
        // With this preference set, the launch below shows the simplified home.
        UserPrefs.setChange(true);
        MainActivity main = launch(MainActivity.class);
        assertTrue(idleUntil(() -> withText(main.getWindow().getDecorView(), "泉州人才市场新春招聘会") != null));
        // The date of the recruitment ticker item comes from the same home data as its title.
        assertEquals("01-08", text(main, R.id.tv_recruitTime));
        click(main, R.id.ll_recruit);
        assertEquals(JobFairActivity.class.getName(), nextScreen().getComponent().getClassName());
    }

    /** The "room and board" shortcut lists only the jobs of companies offering it. */
    @Test
    public void roomAndBoardShortcutListsMatchingJobs() {
        app();
        loggedIn();
        UserPrefs.setChange(true);
        MainActivity main = launch(MainActivity.class);
        tap(scrolledTo(main.findViewById(R.id.tv_roomAndBoard)));
        Intent listIntent = nextScreen();
        assertEquals(BlueJobListActivity.class.getName(), listIntent.getComponent().getClassName());
        Activity list = follow(listIntent);
        assertTrue(idleUntil(() -> withText(list.getWindow().getDecorView(), "4500-6000元") != null));
        // The list keeps the 4500-6000元 job and drops the 8000-12000元 one, which shows it is
        // filtered.
        assertNull(withText(list.getWindow().getDecorView(), "8000-12000元"));
    }

    /** The simplified home lists a row per recommended job, ten in all, and the tenth row opens its job. */
    @Test
    public void simplifiedHomeListsRecommendedJobsAndOpensOne() {
        app();
        loggedIn();
        UserPrefs.setChange(true);
        MainActivity main = launch(MainActivity.class);
        ViewGroup rows = main.findViewById(R.id.ll_addRecommendPositionItemLayout);
        assertTrue(idleUntil(() -> withText(rows, "6000-9000元") != null));
        assertNotNull(withText(rows, "8000-12000元"));
        // One row per recommended job. Index 9 is the tenth row, whose job id is j1107.
        assertEquals(10, rows.getChildCount());

        tap(scrolledTo(rows.getChildAt(9).findViewById(R.id.rl_positionLayout)));
        Intent job = nextScreen();
        assertEquals(JobDetailSlideActivity.class.getName(), job.getComponent().getClassName());
        assertEquals("j1107", job.getStringExtra("job_flag"));
    }

    /** The simplified home switches to the full home, and stays switched. */
    @Test
    public void simplifiedHomeSwitchesToFullVersion() {
        app();
        loggedIn();
        UserPrefs.setChange(true);
        MainActivity main = launch(MainActivity.class);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fl_content) instanceof BlueHomePageFragment);
        // The first simplified home points at the switch in a notice, which hides it until the notice is closed.
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.tv_submit));
        tap(scrolledTo(main.findViewById(R.id.iv_switchToFullVersion)));
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fl_content) instanceof HomePageFragment);
        // The preference is now false, so the next launch also opens the full home.
        assertFalse(UserPrefs.getChange());
    }

    /** A guest's job intention, filled from the home tab's entry, is saved; the home tab is told through the main screen. */
    @Test
    public void guestJobIntentionIsSavedFromTheHomeTab() {
        // No login state is stored here, so the home tab shows the guest intention entry.
        app();
        MainActivity main = launch(MainActivity.class);
        click(main, R.id.tv_jobIntentionGuest);
        Activity guest = follow(nextScreen());
        click(guest, R.id.tv_jobSort);
        Intent started = nextScreen();
        Activity sorts = follow(started);
        type(sorts, R.id.et_searchKey, "Android");
        RecyclerView found = sorts.findViewById(R.id.recyclerView_categoryMatching);
        assertTrue(idleUntil(() -> found.getChildCount() > 0));
        tap(found.getChildAt(0));
        click(sorts, R.id.tv_titleBarRight);
        // The category page's result is delivered to the guest page by hand, as the other section
        // screens' results are.
        ResumeEditTest.returnTo(guest, sorts, started);
        click(guest, R.id.tv_hopeSalary);
        ResumeEditTest.pick("5000-8000");
        click(guest, R.id.tv_maxEdu);
        ResumeEditTest.pick("本科");
        click(guest, R.id.tv_workStartTime);
        // The picked month is stored as a full date: "2018-07" becomes "2018-07-01" in the saved
        // guide data checked below.
        ResumeEditTest.pick("2018-07");
        click(guest, R.id.tv_next);
        assertTrue(idleUntil(guest::isFinishing));
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        assertTrue(UserPrefs.getGuideRecommendData().contains("\"start_work\":\"2018-07-01\""));
    }
}
