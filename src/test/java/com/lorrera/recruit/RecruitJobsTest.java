/*
 * Walks through the recruiter's job management screen: refreshing and delaying a recruiting job,
 * deleting an ended one, reopening a rejected one through its web edit page, picking a job, and
 * buying urgent placement. row and hasRows are shared with the other job tests. Both read the
 * adapter directly and leave out header and footer views. Several tests reopen the screen after an
 * action, so a change is checked on a later load and not only on the row that was just changed.
 */
package com.lorrera.recruit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.lorrera.recruit.view.PositionManagementActivity;
import com.lorrera.recruit.view.PositionSelectionActivity;
import com.lorrera.recruit.view.SalesPromotionActivity;
import com.lorrera.recruit.view.X5WebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;
import java.util.List;

/** The recruiter's own jobs. */
@RunWith(RobolectricTestRunner.class)
public class RecruitJobsTest extends HrLoggedInTest {

    /** The texts of one row of a job list, as the list draws it. */
    static List<String> row(ListView list, int index) {
        // The index counts data rows only: the header count is added to it. getView with a null
        // convert view builds a fresh row from the adapter's current data.
        return texts(list.getAdapter().getView(list.getHeaderViewsCount() + index, null, list));
    }

    static boolean hasRows(PositionManagementActivity screen) {
        ListView list = screen.findViewById(R.id.mListView);
        // There are rows only when the adapter holds more entries than its header and footer
        // views. A null list or adapter, seen before the screen has loaded, also counts as having
        // no rows.
        return list != null && list.getAdapter() != null && list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount();
    }

    @Test
    public void recruitingJobsAreListedAndOneIsRefreshed() {
        PositionManagementActivity screen = (PositionManagementActivity) fromCentre(R.id.tv_positionManagement);
        assertTrue(idleUntil(() -> hasRows(screen)));
        ListView list = screen.findViewById(R.id.mListView);
        List<String> first = row(list, 0);
        assertTrue(first.toString(), first.contains("Android开发工程师"));
        assertTrue(first.toString(), first.contains("刷新"));

        // After the refresh, the first row is drawn again from the adapter rather than reusing
        // rowView, so the refreshed labels come from the updated data.
        View rowView = RecruitViews.firstRow(list);
        RecruitViews.clickText(rowView, "刷新");
        assertTrue(idleUntil(() -> "刷新成功".equals(ShadowToast.getTextOfLatestToast())));
        List<String> after = row(list, 0);
        assertTrue(after.toString(), after.contains("已刷新"));
        assertTrue(after.toString(), after.contains("刷新：刚刚"));

        // Delayed by 15 days: the next list shows the job's new closing date.
        RecruitViews.clickText(RecruitViews.firstRow(list), "延期");
        // The 15 option in the delay dialog picks the number of days.
        RecruitViews.clickInDialog("15");
        assertTrue(idleUntil(() -> "设置职位延期成功".equals(ShadowToast.getTextOfLatestToast())));
        PositionManagementActivity again = (PositionManagementActivity) fromCentre(R.id.tv_positionManagement);
        assertTrue(idleUntil(() -> hasRows(again)));
        List<String> kept = row(again.findViewById(R.id.mListView), 0);
        assertTrue(kept.toString(), kept.contains("刷新：刚刚刷新  2024-01-16"));
    }

    @Test
    public void anEndedJobIsDeleted() {
        PositionManagementActivity screen = (PositionManagementActivity) fromCentre(R.id.tv_positionManagement);
        // The ended tab is selected before waiting, so hasRows waits for that tab's load.
        click(screen, R.id.tv_end_recruit);
        assertTrue(idleUntil(() -> hasRows(screen)));
        ListView list = screen.findViewById(R.id.mListView);
        assertTrue(row(list, 0).toString(), row(list, 0).contains("测试工程师"));

        RecruitViews.clickText(RecruitViews.firstRow(list), "删除");
        RecruitViews.clickInDialog("删除");
        assertTrue(idleUntil(() -> "删除职位成功".equals(ShadowToast.getTextOfLatestToast())));
        // This is checked right after the toast, with no wait: the deleted job must already be
        // gone, leaving no data rows.
        assertFalse(hasRows(screen));
    }

    @Test
    public void aFailedJobShowsItsReasonAndOpensForEditing() throws Exception {
        PositionManagementActivity screen = (PositionManagementActivity) fromCentre(R.id.tv_positionManagement);
        // The not-passed tab lists rejected jobs, with the rejection reason shown in each row.
        click(screen, R.id.tv_recurit_no_pass);
        assertTrue(idleUntil(() -> hasRows(screen)));
        ListView list = screen.findViewById(R.id.mListView);
        List<String> first = row(list, 0);
        assertTrue(first.toString(), first.contains("销售代表"));
        assertTrue(first.toString(), first.contains("未通过原因：职位描述含联系方式"));

        RecruitViews.clickText(RecruitViews.firstRow(list), "修改");
        Intent next = nextScreen();
        assertEquals(X5WebViewActivity.class.getName(), next.getComponent().getClassName());
        // Editing opens the web view screen. Its url ends with the modify_job action and job id
        // 1005, the job in this row.
        assertTrue(next.getStringExtra("url"), next.getStringExtra("url").endsWith("&apiname=modify_job&job_id=1005"));

        // The edit page sends the changed job: it is recruited for again, under its new name.
        pagePosts(next.getStringExtra("url"), "station=" + URLEncoder.encode("销售经理", "UTF-8"));
        PositionManagementActivity again = (PositionManagementActivity) fromCentre(R.id.tv_positionManagement);
        assertTrue(idleUntil(() -> hasRows(again)));
        // The renamed job need not be the first row, so the list is scrolled until a row with the
        // new name is found.
        assertTrue(scrollToRow(again.findViewById(R.id.mListView), "销售经理") != null);
    }

    @Test
    public void oneOfMyJobsIsPicked() {
        PositionSelectionActivity screen = (PositionSelectionActivity) fromHome(R.id.iv_spreadAdvertisingJobTop);
        ListView list = screen.findViewById(R.id.mListView);
        // The second row is picked, so at least two data rows must exist beyond the headers.
        assertTrue(idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > list.getHeaderViewsCount() + 1));
        View second = RecruitViews.row(list, 1);
        assertTrue(texts(second).contains("UI设计师"));

        tap(second);
        // Tapping the row sets a result intent with the job's name, its job flag and its list
        // position, which is 1 for the second row.
        Intent picked = shadowOf(screen).getResultIntent();
        assertEquals("UI设计师", picked.getStringExtra("positionName"));
        assertEquals("1002", picked.getStringExtra("jobFlag"));
        assertEquals(1, picked.getIntExtra("position", -1));
    }

    @Test
    public void urgentPromotionIsBoughtForAJob() {
        PositionManagementActivity screen = (PositionManagementActivity) fromCentre(R.id.tv_positionManagement);
        assertTrue(idleUntil(() -> hasRows(screen)));
        ListView list = screen.findViewById(R.id.mListView);
        RecruitViews.clickText(RecruitViews.firstRow(list), "急聘");
        Intent next = nextScreen();
        // The urgent screen is started for the job of the first row.
        assertEquals("1001", next.getStringExtra("job_id"));

        SalesPromotionActivity urgent = (SalesPromotionActivity) follow(next);
        // The 14-day option's text starts with its price. The end date that follows is left out of
        // this check and is asserted later from the result intent.
        assertTrue(text(urgent, R.id.tv_sales_promotion_fourteen), text(urgent, R.id.tv_sales_promotion_fourteen).startsWith("14天(花费20元,到期时间"));
        click(urgent, R.id.tv_sales_promotion_fourteen);
        click(urgent, R.id.btn_ok);
        assertTrue(dialogTexts().contains("职位急聘14天应付20元"));
        RecruitViews.clickInDialog("确定");
        assertTrue(idleUntil(() -> "设置急聘推广成功".equals(ShadowToast.getTextOfLatestToast())));
        // The result intent carries the new urgent end date.
        assertEquals("2024-01-15", shadowOf(urgent).getResultIntent().getStringExtra("urgent_end_time"));

        // Paid with the 10 of promotion money and 10 of the balance: the next quote shows what is left.
        click(screen, R.id.btn_refresh_position);
        assertTrue(idleUntil(() -> dialogTexts().toString().contains("当前推广金：0元，当前账户余额：40元")));
    }
}
