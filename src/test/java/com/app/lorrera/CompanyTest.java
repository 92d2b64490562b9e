/*
 * Reaches a company page the way a seeker does, from the company row of a job detail screen, and
 * checks the page's contents, following and the photo request. openCompanyOfJob is the shared
 * entry point that other tests use too. It logs in, opens the job, taps the company row and waits
 * until the position count title is filled.
 */
package com.app.lorrera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.app.lorrera.activity.CompanyDetailActivity;
import com.app.lorrera.activity.adapter.BaseRecyclerViewAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The company page reached from a job's company row. */
@RunWith(RobolectricTestRunner.class)
public class CompanyTest extends AppTest {

    static Activity openCompanyOfJob(String jobFlag) {
        JobDetailTest.loggedInSeeker();
        Activity detail = JobDetailTest.openJob(jobFlag);
        tap(scrolledTo(detail.findViewById(R.id.rl_companyInfo)));
        Intent next = nextScreen();
        assertEquals(CompanyDetailActivity.class.getName(), next.getComponent().getClassName());
        Activity company = follow(next);
        // The wait accepts either one or two positions, because the companies used here list
        // either count. Its result is not asserted, so callers check the title themselves when
        // they need to.
        idleUntil(() -> text(company, R.id.tv_positionListTitle).equals("职位(1)") || text(company, R.id.tv_positionListTitle).equals("职位(2)"));
        return company;
    }

    @Test
    public void companyPageShowsTheJobsCompany() {
        Activity company = openCompanyOfJob("j1003");
        assertTrue(text(company, R.id.tv_companyShortName).startsWith("海通物流"));
        assertEquals("泉州市晋江市物流园8号", text(company, R.id.tv_companyAddress));
        assertEquals("职位(1)", text(company, R.id.tv_positionListTitle));
        // The list is polled on its own, because a counted title does not mean the rows are
        // loaded; getDataCount counts only the adapter's data items.
        assertTrue(idleUntil(() -> ((BaseRecyclerViewAdapter) ((RecyclerView) company.findViewById(R.id.rv_jobList)).getAdapter()).getDataCount() == 1));
    }

    @Test
    public void followTheCompanyAfterConfirming() {
        Activity company = openCompanyOfJob("j1001");
        click(company, R.id.iv_companyCollection);
        // The company is followed only after the OK button on this confirm dialog is tapped.
        Dialog confirm = ShadowDialog.getLatestDialog();
        tap(confirm.findViewById(R.id.tv_ok));
        assertTrue(idleUntil(() -> "关注成功".equals(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void aCompanyFollowedOnALaterPageLeavesTheFirstPageUnfollowed() {
        Activity company = openCompanyOfJob("j1001");
        Activity other = openCompanyOfJob("j1003");
        click(other, R.id.iv_companyCollection);
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok));
        assertTrue(idleUntil(() -> "关注成功".equals(ShadowToast.getTextOfLatestToast())));
        // Clearing the toast record means the next wait sees only the toast from the first page,
        // not the one just shown.
        ShadowToast.reset();
        click(company, R.id.iv_companyCollection);
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok));
        assertTrue(idleUntil(() -> "关注成功".equals(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void wantToSeePhotosHidesThePrompt() {
        Activity company = openCompanyOfJob("j1003");
        assertEquals(View.VISIBLE, company.findViewById(R.id.rl_noCompanyPhoto).getVisibility());
        assertEquals("有3位求职者想了解", text(company, R.id.tv_howMuchPersonWanToSeeCompanyPhoto));
        click(company, R.id.tv_wantToSeeCompanyPhoto);
        // The prompt hides once the request is answered, so the test waits for that before it
        // checks the toast.
        assertTrue(idleUntil(() -> company.findViewById(R.id.rl_noCompanyPhoto).getVisibility() == View.GONE));
        assertEquals("提醒成功", ShadowToast.getTextOfLatestToast());
    }
}
