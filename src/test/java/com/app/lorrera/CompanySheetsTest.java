/*
 * Opens a company page, taps one entry in a section, and checks the bottom sheet that appears: its
 * pager must stand at the tapped index, and its dot row must mark that index. openSheetAt holds
 * these shared checks and returns the pager, so each test can then find its page content by text.
 */
package com.app.lorrera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.app.lorrera.widget.ViewPagerBottomSheetDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The company page's product cards and managers open a paged bottom sheet at the tapped entry. */
@RunWith(RobolectricTestRunner.class)
public class CompanySheetsTest extends AppTest {

    /** Opens the sheet from the index-th child of the section and returns its pager, checked to stand at that entry. */
    private static View openSheetAt(Activity company, int sectionId, int index) {
        ViewGroup section = company.findViewById(sectionId);
        // Entries arrive asynchronously, so the test waits until the section has more children
        // than the index it will tap.
        assertTrue(idleUntil(() -> section.getChildCount() > index));
        tap(section.getChildAt(index));
        // idle lets the work posted by the tap run, so the dialog exists before it is read.
        idle();
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet instanceof ViewPagerBottomSheetDialog);
        ViewPager pager = sheet.findViewById(R.id.vp_manager);
        assertEquals(index, pager.getCurrentItem());
        ViewGroup dots = sheet.findViewById(R.id.opl_point);
        // The check expects exactly two entries, so 1 - index names the other dot. For index 1 it
        // compares dot 1 against dot 0, and the current dot must be the wider one.
        assertEquals(2, dots.getChildCount());
        assertTrue(dots.getChildAt(index).getLayoutParams().width > dots.getChildAt(1 - index).getLayoutParams().width);
        return pager;
    }

    @Test
    public void productCardOpensTheProductPagerAtThatProduct() {
        Activity company = CompanyTest.openCompanyOfJob("j1001");
        assertEquals(View.VISIBLE, company.findViewById(R.id.hsv_productAbstract).getVisibility());
        View pager = openSheetAt(company, R.id.ll_productAbstract, 0);
        // The pager's page is the parent of the view that holds the product name, so the page's
        // other views are looked up from there.
        View first = (View) withText(pager, "星程招聘App").getParent();
        assertEquals("1/2", ((TextView) first.findViewById(R.id.tv_productImageNumber)).getText().toString());
        assertEquals("面向求职者和企业的招聘应用。", ((TextView) first.findViewById(R.id.tv_productDetail)).getText().toString());
    }

    @Test
    public void managerOpensTheManagerPagerAtThatManager() {
        Activity company = CompanyTest.openCompanyOfJob("j1001");
        View pager = openSheetAt(company, R.id.ll_companyTeam, 1);
        View second = (View) withText(pager, "吴总").getParent();
        assertEquals("技术总监", ((TextView) second.findViewById(R.id.tv_managerPosition)).getText().toString());
        assertEquals("负责星程全部产品研发。", ((TextView) second.findViewById(R.id.tv_managerDetail)).getText().toString());
    }
}
