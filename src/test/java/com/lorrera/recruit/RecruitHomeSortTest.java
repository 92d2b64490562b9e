/*
 * Follows the home list's distance sort through two nested result screens. The sort tab reveals
 * the chosen-address bar, which opens HomePageAddressActivity, and that screen's add button starts
 * PoiSearchActivity for a place search. The found place goes back to the address screen and then,
 * by a second manual hand-off, to main. Main must show the new address, store its coordinates on
 * the first job and relabel the first row with a distance.
 */
package com.lorrera.recruit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorrera.recruit.view.HomePageAddressActivity;
import com.lorrera.recruit.view.HomePageFragment;
import com.lorrera.recruit.view.MainActivity;
import com.lorrera.recruit.view.PoiSearchActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The home's distance sort, from an address picked in HomePageAddressActivity; a new address found by place search. */
@RunWith(RobolectricTestRunner.class)
public class RecruitHomeSortTest extends HrLoggedInTest {

    @Test
    public void distanceSortUsesThePickedAddress() {
        MainActivity main = launch(MainActivity.class);
        RecyclerView list = main.findViewById(R.id.rv_resumeList);
        assertTrue(idleUntil(() -> list.getChildCount() > 0));

        click(main, R.id.tv_distanceTop);
        assertEquals(View.VISIBLE, main.findViewById(R.id.rl_selectedAddress).getVisibility());
        click(main, R.id.tv_selectedAddress);
        Intent open = nextScreen();
        assertEquals(HomePageAddressActivity.class.getName(), open.getComponent().getClassName());

        HomePageAddressActivity pick = (HomePageAddressActivity) follow(open);
        assertTrue(texts(pick.findViewById(R.id.ll_addressArea)).contains("丰泽区"));
        // A new address, found by the place search (the device is in Beijing).
        click(pick, R.id.tv_addAddress);
        // The search is started for a result, so its intent is taken from the for-result record,
        // which lets the same request be answered below.
        Intent find = shadowOf(pick).getNextStartedActivityForResult().intent;
        PoiSearchActivity search = (PoiSearchActivity) follow(find);
        type(search, R.id.et_address, "国贸");
        ViewGroup rows = search.findViewById(R.id.ll_addressArea);
        // Search rows arrive asynchronously, and the wait also needs a detail line containing a
        // dash, so a row drawn before its detail is filled does not pass.
        assertTrue(idleUntil(() -> rows.getChildCount() == 1
                && ((TextView) rows.getChildAt(0).findViewById(R.id.tv_detail)).getText().toString().contains("-")));
        assertEquals("国贸大厦", ((TextView) rows.getChildAt(0).findViewById(R.id.tv_address)).getText().toString());
        tap(rows.getChildAt(0));
        Intent found = shadowOf(search).getResultIntent();
        assertEquals("北京市-朝阳区-建国门外大街", found.getStringExtra("address"));
        assertEquals(39.91538, Double.parseDouble(found.getStringExtra("latitude")), 1e-6);
        // Results go back innermost first: the search result reaches the address screen, and only
        // then can that screen's own result reach main.
        shadowOf(pick).receiveResult(find, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
        shadowOf(main).receiveResult(open, shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());

        assertEquals("朝阳区-建国门外大街", text(main, R.id.tv_selectedAddress));
        assertEquals("116.46737", HomePageFragment.jobList.get(0).getMapX());
        assertTrue(idleUntil(() -> list.getChildCount() > 0
                && "2.1km".equals(((TextView) list.getChildAt(0).findViewById(R.id.tv_resume_refresh_time)).getText().toString())));
    }
}
