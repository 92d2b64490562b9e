/*
 * Provides shared entry points for the rental tests, plus one report test. rentals sets a location
 * city code, opens the rental entry on the find tab and follows it. listing waits for the list to
 * load, scrolls to the row with the given title and opens its detail. Other test classes call
 * these static helpers after saving their own login; here the @Before method saves it.
 */
package com.app.lorrera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.ListView;

import com.app.lorrera.activity.MainActivity;
import com.app.lorrera.activity.RentalHouseActivity;
import com.app.lorrera.activity.RentalHouseDetailActivity;
import com.app.lorrera.utils.UserPrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Rental houses: list, detail, report. */
@RunWith(RobolectricTestRunner.class)
public class RentalHouseTest extends AppTest {

    @Before
    public void loggedInSeeker() {
        app();
        UserPrefs.saveLoginInfo("seek-token-1", true, true, "13800000001", "zhangsan@example.com", "p_1001", "sig_p_1001");
    }

    /** The rental list, opened from the find tab's 租房 entry, which shows in the cities it serves (Chongqing here). */
    static RentalHouseActivity rentals() {
        // The rental entry on the find tab shows only for cities it serves, so the city code is
        // set before MainActivity launches and reads it.
        UserPrefs.setHistoryLocationCityCode("0300");
        MainActivity main = launch(MainActivity.class);
        click(main, R.id.tv_tabFind);
        click(main, R.id.tv_rentalHouse);
        Intent next = nextScreen();
        assertEquals(RentalHouseActivity.class.getName(), next.getComponent().getClassName());
        return (RentalHouseActivity) follow(next);
    }

    /** The listing's detail, opened from its row of the rental list. */
    static RentalHouseDetailActivity listing(RentalHouseActivity rentals, String title) {
        ListView list = rentals.findViewById(R.id.listView);
        // Waits for at least two adapter items before searching; scrollToRow is used because the
        // wanted row may be off screen.
        assertTrue(idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() >= 2));
        tap(scrollToRow(list, title));
        RentalHouseDetailActivity detail = (RentalHouseDetailActivity) follow(nextScreen());
        // The detail screen fills its title after its own request, so the test waits for the title
        // instead of reading it at once.
        assertTrue(idleUntil(() -> title.equals(text(detail, R.id.tv_houseTitleName))));
        return detail;
    }

    /** A listing opened from the list (B59, B60) is reported (B61). */
    @Test
    public void listingIsReportedWithTypeAndPhone() {
        RentalHouseDetailActivity detail = listing(rentals(), "晋江单间出租");
        // The price line ends with a non-breaking space, and the expected text must include it.
        assertEquals("600元/月押一付一\u00a0", text(detail, R.id.tv_priceAndDeposit));
        click(detail, R.id.iv_report);
        Activity report = follow(nextScreen());
        GridView types = report.findViewById(R.id.gridView);
        // Chooses the report type at grid position 3 before the phone number is typed and the
        // report is submitted.
        tap(types.getChildAt(3));
        type(report, R.id.et_phone, "13800000001");
        click(report, R.id.submit);
        assertTrue(idleUntil(report::isFinishing));
        // Success is shown in a dialog rather than a toast, so the text is read from the dialog's
        // message view.
        assertEquals("举报成功", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_hintMessage)).getText().toString());
    }
}
