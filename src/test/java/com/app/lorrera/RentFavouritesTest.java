package com.app.lorrera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.app.lorrera.activity.CollectionHouseActivity;
import com.app.lorrera.activity.RentalHouseActivity;
import com.app.lorrera.activity.RentalHouseDetailActivity;
import com.app.lorrera.utils.UserPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** A P6: a favoured listing is in the rental-house favourites. */
@RunWith(RobolectricTestRunner.class)
public class RentFavouritesTest extends AppTest {

    @Test
    public void aFavouredListingIsInTheFavourites() {
        app();
        UserPrefs.setToken("seek-token-1");
        RentalHouseActivity rentals = launch(RentalHouseActivity.class);
        ListView list = rentals.findViewById(R.id.listView);
        assertTrue(idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() >= 2));
        list.setSelection(1); // scrolled to the second listing, below the filters
        tap(rowOf(list, "晋江单间出租"));
        RentalHouseDetailActivity detail = (RentalHouseDetailActivity) follow(nextScreen());
        assertTrue(idleUntil(() -> "晋江单间出租".equals(text(detail, R.id.tv_houseTitleName))));
        click(detail, R.id.iv_collectionHouse);
        assertTrue(idleUntil(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast())));

        CollectionHouseActivity favourites = launch(CollectionHouseActivity.class);
        ListView favs = favourites.findViewById(R.id.listView);
        assertTrue(idleUntil(() -> favs.getAdapter().getCount() > favs.getFooterViewsCount() + favs.getHeaderViewsCount()));
        assertEquals(1, favs.getAdapter().getCount() - favs.getFooterViewsCount() - favs.getHeaderViewsCount());
        assertTrue(withText(favs.getAdapter().getView(favs.getHeaderViewsCount(), null, favs), "晋江单间出租") != null);
    }
}
