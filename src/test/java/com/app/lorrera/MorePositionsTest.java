/*
 * Opens the simplified home of a seeker whose token, resume flag, history city and change flag are
 * stored beforehand, and waits for its more-positions entry to show. It then follows that entry
 * into BlueMorePositionsActivity and checks which salary rows the list holds. Finally it taps the
 * row of one listed job and checks that the detail intent carries that job's flag.
 */
package com.app.lorrera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.app.lorrera.activity.BlueMorePositionsActivity;
import com.app.lorrera.activity.JobDetailSlideActivity;
import com.app.lorrera.activity.MainActivity;
import com.app.lorrera.utils.UserPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The simplified home's "more positions" list goes on after the home's first ten jobs. */
@RunWith(RobolectricTestRunner.class)
public class MorePositionsTest extends AppTest {

    @Test
    public void morePositionsListsTheJobsAfterTheHomesTen() {
        // Every preference is written before the launch, so the MainActivity created next starts
        // with this stored state.
        app();
        UserPrefs.setToken("seek-token-1");
        UserPrefs.setResumeFlag(true);
        UserPrefs.setHistoryLocationCityName("重庆");
        UserPrefs.setHistoryLocationCityCode("0300");
        UserPrefs.setChange(true);
        MainActivity main = launch(MainActivity.class);
        // The entry is only tapped once it is visible, and scrolledTo brings it on screen first.
        assertTrue(idleUntil(() -> main.findViewById(R.id.rl_moreRecommendPosition).getVisibility() == View.VISIBLE));
        tap(scrolledTo(main.findViewById(R.id.rl_moreRecommendPosition)));
        Intent next = nextScreen();
        assertEquals(BlueMorePositionsActivity.class.getName(), next.getComponent().getClassName());

        Activity more = follow(next);
        // One salary is awaited as proof that the continuation loaded; the other is then checked
        // as absent at once, with no wait.
        assertTrue(idleUntil(() -> withText(more.getWindow().getDecorView(), "6000-8000元") != null));
        assertNull(withText(more.getWindow().getDecorView(), "5000-7000元"));
        View row = withText(more.getWindow().getDecorView(), "6000-8000元");
        while (row.findViewById(R.id.rl_positionLayout) == null) row = (View) row.getParent();
        tap(row.findViewById(R.id.rl_positionLayout));
        Intent detail = nextScreen();
        assertEquals(JobDetailSlideActivity.class.getName(), detail.getComponent().getClassName());
        // The job_flag extra names the tapped job, which ties the row to the detail screen.
        assertEquals("j1108", detail.getStringExtra("job_flag"));
    }
}
