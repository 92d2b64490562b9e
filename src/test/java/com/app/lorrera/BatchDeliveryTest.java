/*
 * Drives a logged-in seeker through a batch application and checks which jobs are refused. From
 * job j1002's detail, the apply button raises the count dialog, and confirming it leads to the
 * recommended-positions screen. All listed jobs there are applied to at once, and the failure
 * screen that follows is checked row by row. Each step reads the next started intent, asserts its
 * target activity and follows it, so the screens must be reached in this order.
 */
package com.app.lorrera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;

import com.app.lorrera.activity.BatchDeliveryFailActivity;
import com.app.lorrera.activity.DeliverResumeRecommendPositionActivity;
import com.app.lorrera.activity.adapter.BaseRecyclerViewAdapter;
import com.app.lorrera.widget.ApplyCountDialog;
import com.app.lorrera.widget.CustomTextImageMix;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The batch application's refused jobs are listed with the reason. */
@RunWith(RobolectricTestRunner.class)
public class BatchDeliveryTest extends AppTest {

    @Test
    public void refusedJobsOfABatchApplicationAreListedWithTheReason() {
        JobDetailTest.loggedInSeeker();
        Activity detail = JobDetailTest.openJob("j1002");
        click(detail, R.id.tv_deliverResume);
        // The dialog can appear after asynchronous work, so the test waits on the latest dialog's
        // type before tapping its confirm button.
        assertTrue(idleUntil(() -> ShadowDialog.getLatestDialog() instanceof ApplyCountDialog));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok));
        Intent next = nextScreen();
        assertEquals(DeliverResumeRecommendPositionActivity.class.getName(), next.getComponent().getClassName());
        Activity recommend = follow(next);
        RecyclerView jobs = recommend.findViewById(R.id.recyclerView);
        // Waiting for exactly 3 rows makes sure the batch holds the whole list before the apply
        // button is clicked.
        assertTrue(idleUntil(() -> ((BaseRecyclerViewAdapter) jobs.getAdapter()).getDataCount() == 3));
        click(recommend, R.id.btn_deliverResume);

        Intent failed = nextScreen();
        assertEquals(BatchDeliveryFailActivity.class.getName(), failed.getComponent().getClassName());
        Activity page = follow(failed);
        ListView list = page.findViewById(R.id.listView);
        // Only one of the three jobs is refused, so the failure list has a single row. Calling
        // getView with a null convertView builds row 0 straight from the adapter, with no
        // scrolling needed.
        assertEquals(1, list.getAdapter().getCount());
        android.view.View row = list.getAdapter().getView(0, null, list);
        assertEquals("该职位已暂停招聘", ((android.widget.TextView) row.findViewById(R.id.tv_whyDeliveryFail)).getText().toString());
        assertEquals("仓库管理员", ((CustomTextImageMix) row.findViewById(R.id.customTextImageMix_positionName)).getText());
    }
}
