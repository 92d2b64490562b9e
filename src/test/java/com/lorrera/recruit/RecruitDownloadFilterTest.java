/*
 * Covers the two filters on the downloaded-resume list in MainActivity's resume tab. The job-tag
 * test waits for the list, opens GetResumeConditionActivity and picks a tag, then hands that
 * screen's result intent back to main by hand, because Robolectric does not pass results between
 * activities. The date test first submits with no dates to get the warning, then picks both ends
 * from date dialogs. Both tests poll their lists through the shows helper.
 */
package com.lorrera.recruit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.lorrera.recruit.view.GetResumeConditionActivity;
import com.lorrera.recruit.view.GetResumeFragment;
import com.lorrera.recruit.view.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Downloaded resumes are filtered by a job tag picked on the condition screen, or by a date range. */
@RunWith(RobolectricTestRunner.class)
public class RecruitDownloadFilterTest extends HrLoggedInTest {

    /** Whether one of the list's rows shows the text. */
    static boolean shows(ListView list, String label) {
        // Renders each adapter position through getView, so rows count even when they are not laid
        // out; a null adapter, as before loading, gives false instead of throwing.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++)
            if (texts(list.getAdapter().getView(i, null, list)).contains(label)) return true;
        return false;
    }

    @Test
    public void pickingAJobTagReloadsTheDownloadedResumes() {
        MainActivity main = launch(MainActivity.class);
        click(main, R.id.tv_tabResume);
        click(main, R.id.tv_downloadedResume);
        ListView list = RecruitLearnTest.list(main, GetResumeFragment.class);
        assertTrue(idleUntil(() -> shows(list, "张三")));

        click(main, R.id.ll_allPosition);
        Intent next = nextScreen();
        assertEquals("1", next.getStringExtra("getResumeCondition"));
        GetResumeConditionActivity tags = (GetResumeConditionActivity) follow(next);
        ListView tagList = tags.findViewById(R.id.mListView);
        assertTrue(idleUntil(() -> shows(tagList, "仓库管理员")));
        // Tapping a tag row finishes the screen at once, with the tag's id as its result.
        tap(RecruitViews.row(tagList, 1));
        assertTrue(tags.isFinishing());
        assertEquals("1003", shadowOf(tags).getResultIntent().getStringExtra("tag_id"));

        // Passes the tag screen's result to main under the original request; main then sets the
        // job label and reloads the list.
        shadowOf(main).receiveResult(next, Activity.RESULT_OK, shadowOf(tags).getResultIntent());
        assertEquals("仓库管理员", text(main, R.id.tv_allPosition));
        // no resume for that job: the count label is hidden once the list is back
        assertTrue(idleUntil(() -> main.findViewById(R.id.tv_get_resume_number).getVisibility() == View.GONE));
        assertTrue(!shows(list, "张三"));
    }

    /** The date filter wants both ends; the picked range then names it. */
    @Test
    public void pickedDateRangeNamesTheDateFilter() {
        MainActivity main = launch(MainActivity.class);
        click(main, R.id.tv_tabResume);
        click(main, R.id.tv_downloadedResume);
        click(main, R.id.ll_allDate);
        click(main, R.id.btn_submit);
        assertTrue(dialogTexts().contains("请选择开始时间或结束时间"));
        RecruitViews.clickInDialog("确定");

        click(main, R.id.ll_startDate);
        // Accepting each date dialog unchanged keeps its default date, which is why both ends then
        // read the same day.
        tap(((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        click(main, R.id.ll_endDate);
        tap(((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        String today = text(main, R.id.tv_startDate);
        assertEquals(today, text(main, R.id.tv_endDate));
        click(main, R.id.btn_submit);
        assertEquals(today + "-" + today, text(main, R.id.tv_allDate));
        // Once a full range is submitted, the date panel is no longer shown.
        assertFalse(main.findViewById(R.id.ll_dateCondition).isShown());
    }
}
