/*
 * Favours a listing from its detail screen, then opens the favourites screen through the rental
 * list's menu popup. It checks that the favourites hold exactly that one listing, shown by its
 * title. The seeker's login is saved before the rental list opens, as in the other rental tests.
 */
package com.app.lorrera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import com.app.lorrera.activity.CollectionHouseActivity;
import com.app.lorrera.activity.RentalHouseActivity;
import com.app.lorrera.activity.RentalHouseDetailActivity;
import com.app.lorrera.utils.UserPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** A favoured listing is in the rental-house favourites. */
@RunWith(RobolectricTestRunner.class)
public class RentFavouritesTest extends AppTest {

    @Test
    public void aFavouredListingIsInTheFavourites() {
        app();
        UserPrefs.saveLoginInfo("seek-token-1", true, true, "13800000001", "zhangsan@example.com", "p_1001", "sig_p_1001");
        RentalHouseActivity rentals = RentalHouseTest.rentals();
        RentalHouseDetailActivity detail = RentalHouseTest.listing(rentals, "晋江单间出租");
        click(detail, R.id.iv_collectionHouse);
        assertTrue(idleUntil(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast())));
        // Finishing the detail screen leaves the rental list in front, and its menu icon opens the
        // popup.
        detail.finish();

        click(rentals, R.id.iv_moreAboutRental);
        tap(withText(shadowOf(app()).getLatestPopupWindow().getContentView(), "我的收藏"));
        CollectionHouseActivity favourites = (CollectionHouseActivity) follow(nextScreen());
        ListView favs = favourites.findViewById(R.id.listView);
        // The adapter's count includes header and footer views, so rows are counted after
        // subtracting them; waiting for more than those means the favourites request has answered.
        assertTrue(idleUntil(() -> favs.getAdapter().getCount() > favs.getFooterViewsCount() + favs.getHeaderViewsCount()));
        assertEquals(1, favs.getAdapter().getCount() - favs.getFooterViewsCount() - favs.getHeaderViewsCount());
        // The row view is built straight from the adapter, at the first position after the
        // headers, so the check does not depend on the list having been laid out.
        assertTrue(withText(favs.getAdapter().getView(favs.getHeaderViewsCount(), null, favs), "晋江单间出租") != null);
    }
}
