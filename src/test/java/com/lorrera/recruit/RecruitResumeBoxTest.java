/*
 * Checks the resume tab of MainActivity: applications awaiting reply with the reply rate, refusing
 * all that remain, a stopped job's summary above them, and the downloaded sub-tab. Lists are found
 * inside their fragments after the tab click. Each wait needs more adapter rows than header and
 * footer views together, because those count in getCount. The stopped-job test first stops a job
 * in position management, then launches MainActivity so the tab loads the new state.
 */
package com.lorrera.recruit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lorrera.recruit.view.GetResumeFragment;
import com.lorrera.recruit.view.MainActivity;
import com.lorrera.recruit.view.PositionManagementActivity;
import com.lorrera.recruit.view.WaitReplyFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Applications awaiting reply, downloaded resumes. */
@RunWith(RobolectricTestRunner.class)
public class RecruitResumeBoxTest extends HrLoggedInTest {

    @Test
    public void resumeTabListsApplicationsAwaitingReply() {
        MainActivity main = launch(MainActivity.class);
        click(main, R.id.tv_tabResume);

        Fragment waiting = fragment(main, WaitReplyFragment.class);
        ListView list = waiting.getView().findViewById(R.id.mListView);
        // The adapter may still be null right after the tab opens, so the null check comes before
        // getCount.
        assertTrue(idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount()));
        assertTrue(texts(list.getAdapter().getView(list.getHeaderViewsCount(), null, list)).contains("张三"));
        assertEquals("回复率：80%", text(main, R.id.tv_replyRate));
    }

    /** 回绝剩余 refuses every application still awaiting a reply. */
    @Test
    public void rejectRemainingRefusesTheWaitingApplications() {
        MainActivity main = launch(MainActivity.class);
        click(main, R.id.tv_tabResume);
        View waiting = fragment(main, WaitReplyFragment.class).getView();
        ListView list = waiting.findViewById(R.id.mListView);
        // Waiting for the candidate row makes sure there is something to refuse before 回绝剩余 is
        // tapped.
        assertTrue(idleUntil(() -> withText(list, "张三") != null));
        click(main, R.id.tv_rejectRemaining);
        // Nothing is left to show: the page says so in place of the list.
        TextView notice = waiting.findViewById(R.id.tv_loading_first);
        // isShown also requires every parent to be visible, so the notice counts only when it is
        // actually on screen. contentEquals compares the CharSequence without turning it into a
        // String.
        assertTrue(idleUntil(() -> notice.isShown() && "暂无信息".contentEquals(notice.getText())));
        assertTrue(!list.isShown());
    }

    /** A stopped job whose applications still await a reply is listed above them. */
    @Test
    public void aStoppedJobWithApplicationsAwaitingReplyIsListedAboveThem() {
        PositionManagementActivity jobs = (PositionManagementActivity) fromCentre(R.id.tv_positionManagement);
        assertTrue(idleUntil(() -> RecruitJobsTest.hasRows(jobs)));
        // Stops the first listed job and confirms. The summary then counts one stopped job with
        // one waiting resume.
        RecruitViews.clickText(RecruitViews.firstRow(jobs.findViewById(R.id.mListView)), "停招");
        RecruitViews.clickInDialog("确定");
        assertTrue(idleUntil(() -> "职位停招成功".equals(ShadowToast.getTextOfLatestToast())));

        MainActivity main = launch(MainActivity.class);
        click(main, R.id.tv_tabResume);
        assertTrue(idleUntil(() -> "您有1个停招职位1份简历待回复".equals(text(main, R.id.tv_stopJobTitle))));
        assertTrue(texts(main.findViewById(R.id.ll_stopJobArea)).contains("Android开发工程师(待回复简历1份)"));
    }

    @Test
    public void downloadedTabListsDownloadedResumes() {
        MainActivity main = launch(MainActivity.class);
        click(main, R.id.tv_tabResume);
        click(main, R.id.tv_downloadedResume);

        Fragment downloaded = fragment(main, GetResumeFragment.class);
        ListView list = downloaded.getView().findViewById(R.id.mListView);
        assertTrue(idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount()));
        List<String> row = texts(list.getAdapter().getView(list.getHeaderViewsCount(), null, list));
        assertTrue(row.toString(), row.contains("张三"));
        // The count line reads 1, matching the single downloaded row found above.
        assertEquals("简历共1份", text(main, R.id.tv_get_resume_number));
    }
}
