/*
 * Exercises the recruiter home in MainActivity through three flows. The first opens a recommended
 * resume and checks that its new mark is gone on a fresh launch. The second pays for a refresh
 * past the free quota, and the third publishes a job as another company before opening job
 * management. Each flow waits on asynchronous loads with idleUntil before it reads views, and
 * reads started screens in the order the taps produce them.
 */
package com.lorrera.recruit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lorrera.recruit.view.MainActivity;
import com.lorrera.recruit.view.PositionManagementActivity;
import com.lorrera.recruit.view.ResumeDetailSlideActivity;
import com.lorrera.recruit.view.X5WebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;

/** The recruiter home: recommended resumes, opened from the list; refreshing, publishing and managing my jobs. */
@RunWith(RobolectricTestRunner.class)
public class RecruitHomeTest extends HrLoggedInTest {

    @Test
    public void homeListsResumesAndOpensOne() {
        MainActivity main = launch(MainActivity.class);
        RecyclerView list = main.findViewById(R.id.rv_resumeList);

        // The list fills after its request returns, so children are read only once at least one
        // exists.
        assertTrue(idleUntil(() -> list.getChildCount() > 0));
        assertEquals("张三", ((TextView) list.getChildAt(0).findViewById(R.id.tv_name)).getText().toString());
        assertEquals("希望从事：Android开发", ((TextView) list.getChildAt(0).findViewById(R.id.tv_hope_position)).getText().toString());
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.iv_newResume).getVisibility());

        tap(list.getChildAt(0));
        Intent next = nextScreen();
        assertEquals(ResumeDetailSlideActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("r1001", next.getStringExtra("resume_id"));

        // Read once opened: the next list no longer marks the resume new.
        ResumeDetailSlideActivity detail = (ResumeDetailSlideActivity) follow(next);
        assertTrue(idleUntil(() -> detail.getReadResumeList().contains("r1001")));
        // A second launch builds a new list, so the missing mark shows that the read state
        // outlives the detail screen's own list.
        RecyclerView again = launch(MainActivity.class).findViewById(R.id.rv_resumeList);
        assertTrue(idleUntil(() -> again.getChildCount() > 0 && again.getChildAt(0).findViewById(R.id.iv_newResume).getVisibility() == View.GONE));
    }

    @Test
    public void refreshBeyondTheFreeQuotaIsPaidAfterConfirming() {
        MainActivity main = launch(MainActivity.class);
        RecyclerView list = main.findViewById(R.id.rv_resumeList);
        assertTrue(idleUntil(() -> list.getChildCount() > 0));

        click(main, R.id.rl_refreshPositionTop);
        assertTrue(idleUntil(() -> dialogTexts().contains("今日免费刷新次数(1次)已经用完，继续刷新将花费2元，当前推广金：10元，当前账户余额：50元，优先使用推广金进行支付，如果推广金不足将在余额中扣掉差价")));
        // Confirming the paid refresh sends the request whose success is awaited here as a toast.
        RecruitViews.clickInDialog("继续刷新");
        assertTrue(idleUntil(() -> "刷新成功".equals(ShadowToast.getTextOfLatestToast())));

        // The price came out of the promotion money: the next quote shows what is left.
        click(main, R.id.rl_refreshPositionTop);
        // Worked numbers: the 2-yuan price is taken from the 10-yuan promotion money first, which
        // leaves 8, while the 50-yuan balance stays whole.
        assertTrue(idleUntil(() -> dialogTexts().toString().contains("当前推广金：8元，当前账户余额：50元")));
    }

    /** Another company publishes a job: its job list holds that job only, none of hr001's. */
    @Test
    public void aPublishedJobJoinsTheCompanysOwnJobs() throws Exception {
        logInAsHr002();
        MainActivity main = launch(MainActivity.class);
        click(main, R.id.rl_releasePositionTop);

        Intent next = nextScreen();
        assertEquals(X5WebViewActivity.class.getName(), next.getComponent().getClassName());
        String page = next.getStringExtra("url");
        // The publish page's address must end with the second company's token, which shows that
        // the switch to hr002 reached the web page.
        assertTrue(page, page.endsWith("&token=hr-token-2&apiname=pub_job"));
        // Submits the job form as the page would, with the station name URL-encoded because it is
        // not ASCII.
        pagePosts(page, "station=" + URLEncoder.encode("叉车司机", "UTF-8") + "&salary_text=5000-7000");

        click(main, R.id.rl_positionManagementTop);
        PositionManagementActivity jobs = (PositionManagementActivity) follow(nextScreen());
        assertTrue(idleUntil(() -> RecruitJobsTest.hasRows(jobs)));
        ListView list = jobs.findViewById(R.id.mListView);
        // Counts only data rows by taking header and footer views away from the adapter count.
        assertEquals(1, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
        assertTrue(RecruitJobsTest.row(list, 0).contains("叉车司机"));
    }
}
