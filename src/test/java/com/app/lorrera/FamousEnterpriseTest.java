/*
 * Logs in as a seeker, switches the main screen to the company tab and waits for
 * FamousEnterpriseFragment's list to hold two items. It then taps the first row and checks that a
 * web page opens with that company's video url.
 */
package com.app.lorrera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.app.lorrera.activity.FamousEnterpriseFragment;
import com.app.lorrera.activity.MainActivity;
import com.app.lorrera.activity.X5WebView;
import com.app.lorrera.activity.adapter.BaseRecyclerViewAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The company tab's famous-enterprise videos, each opening its page. */
@RunWith(RobolectricTestRunner.class)
public class FamousEnterpriseTest extends AppTest {

    @Test
    public void companyTabListsVideoCompaniesAndOpensOne() {
        JobDetailTest.loggedInSeeker();
        MainActivity main = launch(MainActivity.class);
        click(main, R.id.tv_tabCompany);
        RecyclerView list = fragment(main, FamousEnterpriseFragment.class).getView().findViewById(R.id.listView);
        assertTrue(idleUntil(() -> ((BaseRecyclerViewAdapter) list.getAdapter()).getDataCount() == 2));

        // One more idle lets the RecyclerView lay out, so the view holder for position 0 exists.
        idle();
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(0);
        while (shadowOf(app()).getNextStartedActivity() != null) ; // screens the home tab opened
        tap(row.itemView);
        Intent page = nextScreen();
        assertEquals(X5WebView.class.getName(), page.getComponent().getClassName());
        assertEquals("http://m.xingcheng.example/video/company/501", page.getStringExtra("url"));
    }
}
