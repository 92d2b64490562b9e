/*
 * Checks the centre tab of the recruiter home. Once the completeness percentage has loaded, the
 * percentage, the recruiter's name and the company name shown must match the stored login and the
 * server's data. The job-fair sign-in entry must open a list whose first data row shows the fair
 * and its sign-in time.
 */
package com.lorrera.recruit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.lorrera.recruit.view.MainActivity;
import com.lorrera.recruit.view.RecruitSignListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** My centre, job-fair sign-in records. */
@RunWith(RobolectricTestRunner.class)
public class RecruitCenterTest extends HrLoggedInTest {

    @Test
    public void myCentreShowsTheCompanyResource() {
        MainActivity main = launch(MainActivity.class);
        click(main, R.id.tv_tabMine);

        // The percentage text is empty until the server replies, so its length is polled before
        // the exact texts are compared.
        assertTrue(idleUntil(() -> text(main, R.id.tv_companyInfoPercent).length() > 0));
        assertEquals("完善度：65%", text(main, R.id.tv_companyInfoPercent));
        assertEquals("李经理", text(main, R.id.tv_hrUserName));
        assertEquals("星程科技有限公司", text(main, R.id.tv_companyName));
    }

    @Test
    public void fairSignListComesFromMyCentre() {
        RecruitSignListActivity signs = (RecruitSignListActivity) fromCentre(R.id.tv_jobFairSign);
        ListView list = signs.findViewById(R.id.listView);
        // Waits for more entries than headers and footers. Then it builds the first data row from
        // the adapter to read its texts.
        assertTrue(idleUntil(() -> list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount()));
        java.util.List<String> row = texts(list.getAdapter().getView(list.getHeaderViewsCount(), null, list));
        assertTrue(row.toString(), row.contains("泉州人才市场新春招聘会"));
        assertTrue(row.toString(), row.contains("签到时间：2024-01-08 09:05"));
    }
}
