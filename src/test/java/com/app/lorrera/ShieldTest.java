/*
 * Tests the screen opened from the my tab's hide-company entry through AppTest's helpers. The
 * keyword test adds a row through the add screen and hands that screen's result back by hand. It
 * then deletes the row and reloads, to see what the server kept. The industry test works on the
 * pager's second page. count and keyword read rows through the adapter, and confirm taps OK on the
 * newest dialog between two idle passes.
 */
package com.app.lorrera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Blocked company keywords and industries. */
@RunWith(RobolectricTestRunner.class)
public class ShieldTest extends AppTest {

    @Test
    public void addedKeywordIsListedAndCanBeRemoved() throws Exception {
        // The list starts with one server row, so the later counts of 2 and 1 measure only the
        // added and removed keyword.
        Activity shield = MyCenterTest.fromMyTab(R.id.tv_hideCompany);
        ListView list = shield.findViewById(R.id.listView);
        assertTrue(idleUntil(() -> count(list) == 1));

        click(shield, R.id.ll_addShield);
        Intent request = nextScreen();
        Activity add = follow(request);
        type(add, R.id.et_companyKeyWord, "外包");
        click(add, R.id.tv_addKeyWord);
        assertTrue(idleUntil(add::isFinishing));
        // Robolectric does not deliver the finished add screen's result by itself, so its result
        // code and intent are passed to the shield activity, which then reloads its list.
        shadowOf(shield).receiveResult(request, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        assertTrue(idleUntil(() -> count(list) == 2));
        assertEquals("外包", keyword(list.getAdapter().getView(1, null, list)));

        // getChildAt counts visible children only, so the first visible position is subtracted to
        // reach adapter row 1; with first visible 0 this is child 1.
        tap(list.getChildAt(1 - list.getFirstVisiblePosition()).findViewById(R.id.iv_refuseCompany));
        confirm();
        assertTrue(idleUntil(() -> count(list) == 1));
        // The server list no longer holds it either.
        click(shield, R.id.ll_addShield);
        // Opening the add screen again and returning RESULT_OK with an empty intent only triggers
        // a reload, so the single 某某中介 row shows the delete reached the server.
        shadowOf(shield).receiveResult(nextScreen(), Activity.RESULT_OK, new Intent());
        assertTrue(idleUntil(() -> count(list) == 1 && "某某中介".equals(keyword(list.getAdapter().getView(0, null, list)))));
    }

    @Test
    public void unblockedIndustryLeavesTheList() throws Exception {
        Activity shield = MyCenterTest.fromMyTab(R.id.tv_hideCompany);
        ViewPager pager = shield.findViewById(R.id.viewpager);
        pager.setCurrentItem(1);
        idle();
        // The industry list is looked up inside the pager's second child, which the idle above has
        // let the pager create after the page switch.
        RecyclerView industries = (RecyclerView) pager.getChildAt(1).findViewById(R.id.listView);
        assertTrue(idleUntil(() -> industries.getAdapter().getItemCount() >= 2));
        // The count is taken before the tap, so the later wait expects exactly one row fewer.
        int rows = industries.getAdapter().getItemCount();
        tap(scrollToRow(industries, "房地产").findViewById(R.id.iv_refuseCompany));
        confirm();
        assertTrue(idleUntil(() -> industries.getAdapter().getItemCount() == rows - 1));
        assertNull(scrollToRow(industries, "房地产"));
        assertEquals("保险", keyword(scrollToRow(industries, "保险")));
    }

    private static int count(ListView list) {
        ListAdapter adapter = list.getAdapter();
        // Returns -1 while no adapter is set, so a wait on an exact count keeps waiting instead of
        // matching 0.
        return adapter == null ? -1 : adapter.getCount();
    }

    private static String keyword(View row) {
        return ((TextView) row.findViewById(R.id.tv_companyName)).getText().toString();
    }

    private static void confirm() {
        // The first idle lets the dialog show; the second lets the OK handler's request and the
        // list refresh run.
        idle();
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok));
        idle();
    }
}
