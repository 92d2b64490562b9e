/*
 * Opens job management from the centre and switches to the jobs that failed review. It then drives
 * the appeal dialog of the first row. Sending with no type picked must only raise a prompt toast.
 * After a type and a reason are filled in, sending must show the success toast and close the
 * dialog.
 */
package com.lorrera.recruit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lorrera.recruit.view.PositionManagementActivity;
import com.lorrera.recruit.widget.AppealDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** A job that failed review is appealed from its row. */
@RunWith(RobolectricTestRunner.class)
public class RecruitAppealTest extends HrLoggedInTest {

    @Test
    public void aFailedJobIsAppealedWithATypeAndAReason() {
        PositionManagementActivity screen = (PositionManagementActivity) fromCentre(R.id.tv_positionManagement);
        click(screen, R.id.tv_recurit_no_pass);
        // The failed list loads asynchronously, so its first row is clicked only once
        // RecruitJobsTest.hasRows reports data.
        assertTrue(idleUntil(() -> RecruitJobsTest.hasRows(screen)));
        ListView list = screen.findViewById(R.id.mListView);
        RecruitViews.clickText(RecruitViews.firstRow(list), "申诉");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof AppealDialog);

        // Sending before a type is chosen must leave the dialog open and show the prompt toast.
        tap(dialog.findViewById(R.id.btn_ok));
        assertEquals("请选择申诉类型", ShadowToast.getTextOfLatestToast());
        tap(dialog.findViewById(R.id.tv_appeal));
        tap(dialog.findViewById(R.id.tv_appealType2));
        assertEquals("不清楚审核规则", ((TextView) dialog.findViewById(R.id.tv_appeal)).getText().toString());
        ((EditText) dialog.findViewById(R.id.et_appealContent)).setText("  职位描述未含联系方式  ");
        tap(dialog.findViewById(R.id.btn_ok));
        assertTrue(idleUntil(() -> "申诉成功".equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(dialog.isShowing());
    }
}
