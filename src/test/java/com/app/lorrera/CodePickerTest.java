/*
 * Drives the home screen's job category control into the category picker, types a keyword into its
 * search box, and checks that exactly one match is listed. Tapping that match finishes the picker
 * with a result. The result is read back from the picker's result intent, where the selectData
 * extra holds a JSON array whose first object carries the chosen code and its parent sub_jobsort.
 */
package com.app.lorrera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;

import com.app.lorrera.activity.CategorySelectWidgetActivity;
import com.app.lorrera.activity.MainActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The job category picker. */
@RunWith(RobolectricTestRunner.class)
public class CodePickerTest extends AppTest {

    /** A job category found by keyword is returned with its parents. */
    @Test
    public void categoryFoundByKeywordIsReturned() throws Exception {
        // The home's 职位类别 opens the picker.
        MainActivity main = launch(MainActivity.class);
        click(main, R.id.tv_jobClassification);
        Activity picker = follow(nextScreen());
        assertTrue(picker instanceof CategorySelectWidgetActivity);
        type(picker, R.id.et_searchKey, "Android");
        RecyclerView found = picker.findViewById(R.id.recyclerView_categoryMatching);
        // The matching list fills asynchronously, so the test waits until at least one row is laid
        // out before it counts the adapter's items.
        assertTrue(idleUntil(() -> found.getChildCount() > 0));
        assertEquals(1, found.getAdapter().getItemCount());
        assertEquals("Android工程师(安卓)", text(picker, R.id.tv_matchingName));
        tap(found.getChildAt(0));
        assertTrue(picker.isFinishing());
        JSONObject chosen = new org.json.JSONArray(shadowOf(picker).getResultIntent().getStringExtra("selectData")).getJSONObject(0);
        assertEquals("010102", chosen.getString("code"));
        assertEquals("0101", chosen.getString("sub_jobsort"));
    }
}
