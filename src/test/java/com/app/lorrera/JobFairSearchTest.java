/*
 * Walks from the fair schedule into the first fair's company list and searches that list by
 * keyword. It checks that the results come only from that fair, then opens a found row's company
 * and checks its positions screen. It reuses schedule and tapRow from JobFairTest and AppTest's
 * screen-following helpers, so each step acts on the screen the previous step's intent started.
 */
package com.app.lorrera;

import static com.app.lorrera.JobFairTest.schedule;
import static com.app.lorrera.JobFairTest.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.app.lorrera.activity.JobFairCompanyListActivity;
import com.app.lorrera.activity.JobFairCompanyPositionListActivity;
import com.app.lorrera.activity.JobFairSearchListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Searching positions within a fair and opening a found company. */
@RunWith(RobolectricTestRunner.class)
public class JobFairSearchTest extends AppTest {

    @Test
    public void searchWithinAFairFindsThePositionAndOpensItsCompany() {
        Activity companies = tapRow(schedule(), 0, JobFairCompanyListActivity.class);
        type(companies, R.id.et_search, "仓库");
        click(companies, R.id.tv_search);
        // The search click queues the results screen, and follow starts it so its list can be
        // read.
        Activity found = follow(nextScreen());
        assertTrue(found instanceof JobFairSearchListActivity);
        View list = found.findViewById(R.id.listView);
        assertTrue(idleUntil(() -> withText(list, "仓库管理员") != null));
        assertTrue(withText(list, "Android开发工程师") == null);
        assertTrue(withText(list, "展位号：待安排") != null);
        assertTrue(withText(list, "展位号：B03") == null); // the same job at the next fair

        // Only the row's rl_company view is tapped, found through the row whose title matched; the
        // next screen must be the company's position list.
        tap(rowOf(list, "仓库管理员").findViewById(R.id.rl_company));
        Activity positions = follow(nextScreen());
        assertTrue(positions instanceof JobFairCompanyPositionListActivity);
        // The industry line is waited for first, so the company data has loaded before the title
        // bar text is compared.
        assertTrue(idleUntil(() -> "所属行业：物流".equals(text(positions, R.id.tv_companyCalling))));
        assertEquals("海通物流有限公司", text(positions, R.id.tv_titleBarName));
    }
}
