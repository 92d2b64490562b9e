/*
 * Checks that filters chosen on the home's area and keyword pages come back to the full feed. Also
 * checks that the job list's more-conditions and salary-welfare popups change both the search and
 * its rows. The home tests open a page started for a result, pick an item and read the result
 * intent. They then pass it back to MainActivity by hand and expect the filter label to turn
 * base_color. The list tests start from SearchTest.allJobs and check both the search parameter
 * sent and which salaries remain listed.
 */
package com.app.lorrera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.app.lorrera.activity.HomePageCategoryKeywordActivity;
import com.app.lorrera.activity.HomePageSelectAddressActivity;
import com.app.lorrera.activity.JobListActivity;
import com.app.lorrera.activity.MainActivity;
import com.app.lorrera.utils.UserPrefs;

import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The home's area page and category keywords, and the results' "more conditions" filter. */
@RunWith(RobolectricTestRunner.class)
public class HomeFiltersTest extends AppTest {

    /** The home feed of a logged-in seeker in 重庆 (whose area files the area page reads). */
    private static MainActivity homeFeed() {
        // This is the same seeker and city as in HomeFeedTest. City code 0300 selects the area
        // data the area page shows, and the final wait ensures the feed has loaded before any
        // filter is touched.
        app();
        UserPrefs.setToken("seek-token-1");
        UserPrefs.setResumeFlag(true);
        UserPrefs.setHistoryLocationCityName("重庆");
        UserPrefs.setHistoryLocationCityCode("0300");
        MainActivity main = launch(MainActivity.class);
        assertTrue(idleUntil(() -> withText(main.getWindow().getDecorView(), "8000-12000元") != null));
        return main;
    }

    /**
     * Finds a view by its text, climbs to the nearest ancestor with a click listener, scrolls it
     * into view and taps it. The call fails with an exception when the text is not found or when
     * no ancestor listens.
     */
    private static void tap(View root, String text) {
        View view = withText(root, text);
        while (!view.hasOnClickListeners()) view = (View) view.getParent();
        AppTest.tap(scrolledTo(view));
    }

    /**
     * Returns the colour a label is drawn in, which tells a set filter (base_color) from an unset
     * one.
     */
    private static int color(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getCurrentTextColor();
    }

    /** A district picked on the area page comes back as the feed's area filter. */
    @Test
    public void areaPickedOnTheAreaPageFiltersTheFeed() {
        MainActivity main = homeFeed();
        click(main, R.id.rl_recommendSelectAddress);
        Intent pageIntent = nextScreen();
        assertEquals(HomePageSelectAddressActivity.class.getName(), pageIntent.getComponent().getClassName());
        Activity page = follow(pageIntent);
        ListView districts = page.findViewById(R.id.lv_right);
        // Tapping 大坪 in the second district row counts one pick, which the submit button shows as
        // 确定(1).
        tap(districts.getChildAt(1), "大坪");
        assertEquals("确定(1)", text(page, R.id.btn_submit));
        click(page, R.id.btn_submit);
        Intent result = shadowOf(page).getResultIntent();
        // Slot 3 of the result list carries the picked district codes, each followed by a comma,
        // so a single pick ends in one comma.
        assertEquals("030102,", result.getStringArrayListExtra("selectedAddressAndMetroData").get(3));

        shadowOf(main).receiveResult(pageIntent, shadowOf(page).getResultCode(), result);
        idle();
        assertEquals(ContextCompat.getColor(main, R.color.base_color), color(main, R.id.tv_recommendSelectAddress));
    }

    /** A keyword picked under the feed's category comes back as the feed's keyword filter. */
    @Test
    public void categoryKeywordFiltersTheFeed() {
        MainActivity main = homeFeed();
        // rl_recommendKeyword turns visible only after the feed has loaded its category, so the
        // test waits before clicking it.
        assertTrue(idleUntil(() -> main.findViewById(R.id.rl_recommendKeyword).getVisibility() == View.VISIBLE));
        click(main, R.id.rl_recommendKeyword);
        Intent pageIntent = nextScreen();
        assertEquals(HomePageCategoryKeywordActivity.class.getName(), pageIntent.getComponent().getClassName());
        Activity page = follow(pageIntent);
        assertTrue(idleUntil(() -> withText(page.findViewById(R.id.ll_items), "Kotlin") != null));
        tap(page.findViewById(R.id.ll_items), "Kotlin");
        click(page, R.id.btn_ok);
        Intent result = shadowOf(page).getResultIntent();
        // Keywords come back keyed by category code as a JSON array string; 0101 is the feed's
        // category here.
        assertEquals("[\"Kotlin\"]", ((HashMap<?, ?>) result.getSerializableExtra("selectedPositionCategoryKeywordData")).get("0101"));

        shadowOf(main).receiveResult(pageIntent, shadowOf(page).getResultCode(), result);
        idle();
        assertEquals(ContextCompat.getColor(main, R.color.base_color), color(main, R.id.tv_recommendKeyword));
    }

    /** A degree picked under "more conditions" is sent with the results' next search, which keeps only its jobs. */
    @Test
    public void moreConditionsFilterTheResults() {
        app();
        JobListActivity list = SearchTest.allJobs();
        View rows = list.findViewById(R.id.listView);
        assertTrue(idleUntil(() -> scrollToRow(rows, "4500-6000元") != null));
        click(list, R.id.tv_moreCondition);
        // The conditions open in a PopupWindow, which is taken from the application's shadow as
        // the latest one.
        PopupWindow popup = shadowOf(app()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        tap(popup.getContentView(), "本科");
        tap(popup.getContentView().findViewById(R.id.btn_ok));
        idle();
        // The degree reaches getSearchParams under degree_id. 本科 is sent as 06, the same code the
        // home conditions page returns.
        assertEquals("06", list.getSearchParams().get("degree_id"));
        // Only the job asking for 本科 is left.
        assertTrue(idleUntil(() -> scrollToRow(rows, "4500-6000元") == null && scrollToRow(rows, "8000-12000元") != null));
        assertTrue(scrollToRow(rows, "6000-9000元") == null);
    }

    /** A welfare picked in the salary and welfare filter is sent with the results' next search, which keeps only the companies offering it. */
    @Test
    public void welfareFilterKeepsTheCompaniesOfferingIt() {
        app();
        JobListActivity list = SearchTest.allJobs();
        View rows = list.findViewById(R.id.listView);
        assertTrue(idleUntil(() -> scrollToRow(rows, "8000-12000元") != null));
        // The salary and welfare entry is scrolled into view before it is tapped, and its popup is
        // taken from the latest popup window.
        AppTest.tap(scrolledTo(list.findViewById(R.id.ll_salaryAndWelfare)));
        View popup = shadowOf(app()).getLatestPopupWindow().getContentView();
        tap(popup, "包吃");
        AppTest.tap(popup.findViewById(R.id.btn_ok));
        // 包吃 is sent as com_rewards 03. The check runs with no idle first, so the parameter is set
        // while the OK tap is handled.
        assertEquals("03", list.getSearchParams().get("com_rewards"));
        assertTrue(idleUntil(() -> scrollToRow(rows, "8000-12000元") == null && scrollToRow(rows, "4500-6000元") != null));
    }
}
