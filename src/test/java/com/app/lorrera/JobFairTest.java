/*
 * Opens the job-fair schedule from the main screen, then walks from a fair to its companies and
 * from a company to its positions, checking row counts and header texts. The package-level helpers
 * rows, tapRow and schedule are shared with JobFairSearchTest. schedule resets the app and must
 * come first, and each tapRow returns the started screen that the next step reads from.
 */
package com.app.lorrera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.app.lorrera.activity.JobFairActivity;
import com.app.lorrera.activity.JobFairCompanyListActivity;
import com.app.lorrera.activity.JobFairCompanyPositionListActivity;
import com.app.lorrera.activity.MainActivity;
import com.app.lorrera.utils.UserPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The job-fair schedule, a fair's companies, a company's positions. */
@RunWith(RobolectricTestRunner.class)
public class JobFairTest extends AppTest {

    /**
     * Counts data rows only, because the adapter's count includes header and footer views: one
     * header, two items and no footer give 3 - 1 - 0 = 2.
     */
    static int rows(Activity activity) {
        ListView list = activity.findViewById(R.id.listView);
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** Taps the row's own view, as the adapters bind the tap on it. */
    static Activity tapRow(Activity activity, int row, Class<?> expected) {
        ListView list = activity.findViewById(R.id.listView);
        // Adapter positions start after the headers, so row 0 below one header is position 1.
        int position = list.getHeaderViewsCount() + row;
        // getChildAt indexes only the attached children, so the first visible position is
        // subtracted: position 1 with first visible 0 taps child 1. A row scrolled off screen
        // gives null here.
        tap(list.getChildAt(position - list.getFirstVisiblePosition()));
        Intent next = nextScreen();
        // Comparing the component before following makes a tap that opened the wrong screen fail
        // here rather than later.
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return follow(next);
    }

    /** The fair schedule, opened from the home's 招聘会 entry, which shows in the cities that hold fairs (Chongqing here). */
    static Activity schedule() {
        app();
        // The city code is stored after app() and before MainActivity launches, so the home screen
        // starts with it set.
        UserPrefs.setHistoryLocationCityCode("0300");
        MainActivity main = launch(MainActivity.class);
        click(main, R.id.tv_jobFair);
        Activity fairs = follow(nextScreen());
        assertTrue(fairs instanceof JobFairActivity);
        // The fair list loads asynchronously, so callers get the screen only once it holds at
        // least one fair.
        assertTrue(idleUntil(() -> rows(fairs) > 0));
        return fairs;
    }

    @Test
    public void scheduleListsTheFairs() {
        Activity fairs = schedule();
        // rows leaves out headers and footers, so 2 is exactly the number of fairs.
        assertEquals(2, rows(fairs));
        assertEquals("每周五 8:30-12:00", text(fairs, R.id.tv_recruitTime));
    }

    @Test
    public void aFairListsItsOwnCompanies() {
        Activity companies = tapRow(schedule(), 1, JobFairCompanyListActivity.class);
        // tapRow returns once the screen starts; this wait covers the company list's load before
        // the exact count is checked.
        assertTrue(idleUntil(() -> rows(companies) > 0));
        assertEquals(1, rows(companies));
        assertEquals("泉州人才市场三楼A区", text(companies, R.id.tv_recruitAddress));
    }

    @Test
    public void aCompanyShowsItsPositions() {
        Activity companies = tapRow(schedule(), 0, JobFairCompanyListActivity.class);
        // Waiting for exactly two companies, not just any, means the list is complete before its
        // first row is tapped.
        assertTrue(idleUntil(() -> rows(companies) == 2));
        Activity positions = tapRow(companies, 0, JobFairCompanyPositionListActivity.class);
        assertTrue(idleUntil(() -> rows(positions) > 0));
        assertEquals(2, rows(positions));
        assertEquals("所属行业：互联网", text(positions, R.id.tv_companyCalling));
        assertEquals("星程科技有限公司", text(positions, R.id.tv_titleBarName));
    }
}
