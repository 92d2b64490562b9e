/*
 * Opens the nearby-jobs list from the home tab through nearbyJobs and finds its rows by salary
 * text with scrollToRow. The filter and map screens it starts are followed by hand, and their
 * results are handed back with receiveResult, because Robolectric does not deliver them to the
 * list on its own. The more-positions screen is reached twice: from a list row's more button, and
 * from the job detail pager past a company's third job. Both routes expect the same further
 * positions.
 */
package com.app.lorrera;

import static com.app.lorrera.ResumeEditTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.app.lorrera.activity.JobDetailSlideActivity;
import com.app.lorrera.activity.MainActivity;
import com.app.lorrera.activity.NearWorkListActivity;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Jobs near the current location (map_search), opened from the home tab, and one company's further positions. */
@RunWith(RobolectricTestRunner.class)
public class NearbyJobsTest extends AppTest {

    /** The home tab's "附近的工作" entry. */
    static NearWorkListActivity nearbyJobs() {
        // No login state is prepared here, unlike the "my" tab helpers.
        app();
        MainActivity main = launch(MainActivity.class);
        click(main, R.id.tv_nearWork);
        return (NearWorkListActivity) follow(nextScreen());
    }

    @Test
    public void b51_theFilterKeepsOnlyTheNearbyJobsOfTheTypedKind() {
        NearWorkListActivity near = nearbyJobs();
        View list = near.findViewById(R.id.listView);
        // Both salaries must be found before filtering, so the later loss of one of them can only
        // come from the filter.
        assertTrue(idleUntil(() -> scrollToRow(list, "8000-12000元") != null && scrollToRow(list, "4500-5200元") != null));
        assertTrue(text(near, R.id.tv_addressAndSize), text(near, R.id.tv_addressAndSize).startsWith("你的位置："));

        click(near, R.id.tv_titleBarRight);
        Intent open = nextScreen();
        Activity filter = follow(open);
        type(filter, R.id.et_job, "质检");
        click(filter, R.id.tv_titleBarRight);
        assertTrue(filter.isFinishing());
        // The filter's result code is handed back with no data intent, and the list reloads after
        // that.
        shadowOf(near).receiveResult(open, shadowOf(filter).getResultCode(), null);
        // The non-matching row is awaited until it is gone, and the matching one is then checked
        // as still present.
        assertTrue(idleUntil(() -> scrollToRow(list, "8000-12000元") == null));
        assertTrue(scrollToRow(list, "4500-5200元") != null);
    }

    @Test
    public void b51_addressChangeOpensTheMapAtTheLocatedPlaceAndTakesThePickBack() {
        NearWorkListActivity near = nearbyJobs();
        assertTrue(idleUntil(() -> text(near, R.id.tv_addressAndSize).startsWith("你的位置：")));
        // The second opening shows the place picked (unmoved) in the first.
        for (int opening = 0; opening < 2; opening++) {
            click(near, R.id.btn_addressChange);
            Intent open = nextScreen();
            Activity map = follow(open);
            LatLng target = ((MapView) map.findViewById(R.id.mv_map)).getMap().getMapStatus().target;
            // Latitude and longitude are compared within a millionth of a degree.
            assertEquals(39.915119, target.latitude, 1e-6);
            assertEquals(116.403963, target.longitude, 1e-6);
            click(map, R.id.tv_navigation);
            // The map screen's result code and intent go back to the list, as they would when the
            // map finishes.
            shadowOf(near).receiveResult(open, shadowOf(map).getResultCode(), shadowOf(map).getResultIntent());
        }
    }

    @Test
    public void b52_aCompanysMoreRowListsItsFurtherPositions() {
        NearWorkListActivity near = nearbyJobs();
        View list = near.findViewById(R.id.listView);
        assertTrue(idleUntil(() -> scrollToRow(list, "4200-5000元") != null));

        // The more button is looked up inside the row holding that salary, so it belongs to that
        // company.
        tap(scrollToRow(list, "4200-5000元").findViewById(R.id.rl_morePosition));
        Activity more = follow(nextScreen());
        View positions = more.findViewById(R.id.listView);
        assertTrue(idleUntil(() -> texts(positions).contains("5000-6500元")));
        // One salary must be among the further positions and the other must be absent.
        assertFalse(texts(positions).contains("4000-5500元"));

        tap(rowOf(positions, "5000-6500元").findViewById(R.id.rl_positionLayout));
        Intent job = nextScreen();
        assertEquals(JobDetailSlideActivity.class.getName(), job.getComponent().getClassName());
        // Tapping a further position opens the detail for job j1034.
        assertEquals("j1034", job.getStringExtra("job_flag"));
    }

    @Test
    public void b52_pastACompanysThirdJobTheJobPagesOfferItsFurtherPositions() {
        NearWorkListActivity near = nearbyJobs();
        View list = near.findViewById(R.id.listView);
        assertTrue(idleUntil(() -> scrollToRow(list, "4200-5000元") != null));
        tap(scrollToRow(list, "4200-5000元").findViewById(R.id.rl_positionLayout));
        Activity detail = follow(nextScreen());
        ViewPager pages = detail.findViewById(R.id.viewPager);
        // The page is changed without animation, so the next lookup already sees the new page.
        pages.setCurrentItem(pages.getCurrentItem() + 1, false); // the seeker swipes on past the company's third job

        // The more-positions label is found by its text anywhere inside the pager.
        tap(withText(pages, "更多职位"));
        Activity more = follow(nextScreen());
        View positions = more.findViewById(R.id.listView);
        assertTrue(idleUntil(() -> texts(positions).contains("5000-6500元")));
        assertFalse(texts(positions).contains("4000-5500元"));
    }
}
