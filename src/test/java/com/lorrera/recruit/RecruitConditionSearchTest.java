/*
 * Checks the combined resume search. From the search screen the condition editor is opened, women
 * and a minimum education are picked, and the search must start FindSearchResumeActivity with
 * those choices coded in its parameter map. The results screen then titles itself with the chosen
 * labels joined by a plus sign. Once loaded, it must list exactly one matching row.
 */
package com.lorrera.recruit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListView;

import com.lorrera.recruit.view.FindSearchResumeActivity;
import com.lorrera.recruit.view.FindSearchResumeEditConditionActivity;
import com.lorrera.recruit.view.SearchResumeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;

/** Resumes searched by combined conditions. */
@RunWith(RobolectricTestRunner.class)
public class RecruitConditionSearchTest extends HrLoggedInTest {

    @Test
    public void combinedConditionsAreSentAndTheMatchesListed() {
        SearchResumeActivity search = (SearchResumeActivity) fromHome(R.id.tv_titleSearchMoreResume);
        click(search, R.id.ll_combinationSearch);
        FindSearchResumeEditConditionActivity conditions = (FindSearchResumeEditConditionActivity) follow(nextScreen());
        tap(conditions.findViewById(R.id.cb_sexWomen));
        click(conditions, R.id.rl_minEdu);
        ListView options = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals("大专", options.getAdapter().getItem(4));
        // performItemClick needs the row's view, and getChildAt counts from the first visible row,
        // so adapter position 4 is shifted by getFirstVisiblePosition: with the list scrolled to 0
        // it is child 4.
        options.performItemClick(shown(options.getChildAt(4 - options.getFirstVisiblePosition())), 4, 4);
        click(conditions, R.id.btn_search);

        Intent next = nextScreen();
        assertEquals(FindSearchResumeActivity.class.getName(), next.getComponent().getClassName());
        HashMap<?, ?> params = (HashMap<?, ?>) next.getSerializableExtra("param_map");
        assertEquals("2", params.get("sex"));
        // The entry at index 4 goes out as the two-digit code "04", not as its label.
        assertEquals("04", params.get("degree_min"));
        FindSearchResumeActivity results = (FindSearchResumeActivity) follow(next);
        assertEquals("女+大专", text(results, R.id.tv_titleSearchMoreResume));
        ListView list = results.findViewById(R.id.mListView);
        // Header and footer rows are not results, so the wait needs more adapter items than both
        // together and reads the first real row at index getHeaderViewsCount().
        assertTrue(idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount()
                && texts(list.getAdapter().getView(list.getHeaderViewsCount(), null, list)).contains("林小梅")));
        assertEquals(1, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
    }
}
