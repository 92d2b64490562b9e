/*
 * Works through each control of the rental list's filter bar on one list: the price popup, the
 * landlord-type popup with its confirm button, the two-level area popup and the more menu. Each
 * list filter is checked by the rows it removes. After the 1500-2000 price, one listing disappears
 * while another stays, and choosing the agency type then removes that one too. The area choice is
 * checked through the colour of its label, and the menu through the screen it starts.
 */
package com.app.lorrera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.content.ContextCompat;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.app.lorrera.activity.CollectionHouseActivity;
import com.app.lorrera.activity.RentalHouseActivity;
import com.app.lorrera.utils.UserPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rental list's filter bar: price, landlord type and area popups reload the list; the menu opens my favourites. */
@RunWith(RobolectricTestRunner.class)
public class RentalFiltersTest extends AppTest {

    @Test
    public void filterPopupsReloadTheListAndTheMenuOpensFavourites() {
        app();
        UserPrefs.saveLoginInfo("seek-token-1", true, true, "13800000001", "zhangsan@example.com", "p_1001", "sig_p_1001");
        RentalHouseActivity rentals = RentalHouseTest.rentals();
        assertTrue(idleUntil(() -> JobDetailTest.listed(rentals, "晋江单间出租")));

        click(rentals, R.id.ll_price);
        PopupWindow prices = shadowOf(app()).getLatestPopupWindow();
        tap(withText(prices.getContentView(), "1500-2000元"));
        // Picking a price closes its popup at once, with no confirm step, unlike the landlord-type
        // popup.
        assertFalse(prices.isShowing());
        assertTrue(idleUntil(() -> !JobDetailTest.listed(rentals, "晋江单间出租")));
        assertTrue(JobDetailTest.listed(rentals, "丰泽区两房出租"));

        click(rentals, R.id.ll_source);
        PopupWindow filters = shadowOf(app()).getLatestPopupWindow();
        tap(withText(filters.getContentView(), "中介"));
        tap(withText(filters.getContentView(), "确定"));
        // The listing that survived the price filter drops out once the type filter is confirmed.
        assertTrue(idleUntil(() -> !JobDetailTest.listed(rentals, "丰泽区两房出租")));

        click(rentals, R.id.ll_selectAddress);
        PopupWindow areas = shadowOf(app()).getLatestPopupWindow();
        // The popup's second child holds the two lists: districts at index 0 and the areas within
        // a district at index 1.
        ViewGroup lists = (ViewGroup) ((ViewGroup) areas.getContentView()).getChildAt(1);
        SeekerWidgetsTest.clickRow((ListView) lists.getChildAt(0), "江北区");
        SeekerWidgetsTest.clickRow((ListView) lists.getChildAt(1), "观音桥");
        assertFalse(areas.isShowing());
        // Choosing an area closes the popup and tints the area label with the base colour, which
        // marks that filter as set.
        assertEquals(ContextCompat.getColor(rentals, R.color.base_color), ((TextView) rentals.findViewById(R.id.tv_addressAndSize)).getCurrentTextColor());

        click(rentals, R.id.iv_moreAboutRental);
        PopupWindow menu = shadowOf(app()).getLatestPopupWindow();
        tap(withText(menu.getContentView(), "我的收藏"));
        assertEquals(CollectionHouseActivity.class.getName(), nextScreen().getComponent().getClassName());
        assertFalse(menu.isShowing());
    }
}
