/*
 * Checks the campus-recruitment screens reached from the school-recruit sections. The fair list
 * leads to a fair's companies, and a company leads to its positions and then to one position's
 * duties. The talk list leads to a talk's detail and its reminder toggle. Navigation uses the row
 * helpers from JobFairTest and the section opener from SchoolRecruitTest, and every list is
 * awaited before a row is tapped because rows arrive asynchronously.
 */
package com.app.lorrera;

import static com.app.lorrera.JobFairTest.rows;
import static com.app.lorrera.JobFairTest.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.app.lorrera.activity.CampusRecruitCompanyListActivity;
import com.app.lorrera.activity.CampusRecruitPositionDetailActivity;
import com.app.lorrera.activity.CampusRecruitPositionListActivity;
import com.app.lorrera.activity.CampusRecruitmentActivity;
import com.app.lorrera.activity.CampusTalkActivity;
import com.app.lorrera.activity.CampusTalkDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Campus fairs, their companies and positions, campus talks. */
@RunWith(RobolectricTestRunner.class)
public class CampusTest extends AppTest {

    /**
     * Opens the first fair and returns its company list once it has rows. Both company tests start
     * here, so a change to the path to the fair screen affects them together.
     */
    static Activity fairCompanies() {
        Activity fairs = SchoolRecruitTest.section("校园招聘会");
        assertTrue(fairs instanceof CampusRecruitmentActivity);
        assertTrue(idleUntil(() -> rows(fairs) > 0));
        Activity companies = tapRow(fairs, 0, CampusRecruitCompanyListActivity.class);
        assertTrue(idleUntil(() -> rows(companies) > 0));
        return companies;
    }

    @Test
    public void aCampusFairListsItsCompanies() {
        Activity companies = fairCompanies();
        assertEquals(2, rows(companies));
        assertEquals("2025届秋季双选会", text(companies, R.id.tv_recruitTitle));
        assertEquals("泉州师范学院", text(companies, R.id.tv_titleBarName));
    }

    @Test
    public void aCampusCompanyShowsItsPositionsAndDuties() {
        // Index 1 picks the second company, and the expected single position belongs to that
        // company.
        Activity positions = tapRow(fairCompanies(), 1, CampusRecruitPositionListActivity.class);
        assertTrue(idleUntil(() -> rows(positions) > 0));
        assertEquals(1, rows(positions));
        Activity duty = tapRow(positions, 0, CampusRecruitPositionDetailActivity.class);
        assertEquals("负责货物出入库登记。", text(duty, R.id.tv_postDuties));
    }

    @Test
    public void aCampusTalkShowsDetailAndTakesAReminder() {
        Activity talks = SchoolRecruitTest.section("校园宣讲会");
        assertTrue(talks instanceof CampusTalkActivity);
        assertTrue(idleUntil(() -> rows(talks) > 0));
        Activity talk = tapRow(talks, 0, CampusTalkDetailActivity.class);
        assertTrue(idleUntil(() -> text(talk, R.id.tv_schoolName).equals("泉州师范学院")));
        assertEquals("介绍公司与校招岗位。", text(talk, R.id.tv_campusTalkContent));
        // The reminder label is awaited rather than read at once, since the click's effect can
        // arrive asynchronously.
        click(talk, R.id.rl_notice);
        assertTrue(idleUntil(() -> text(talk, R.id.tv_notice).equals("已添加提醒")));
    }
}
