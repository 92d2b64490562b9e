/*
 * Covers three place pickers: the map picker reached from the home feed, the home-address search
 * opened from the map, and the POI search a rental listing uses for its compound. Every test
 * starts from the @Before login and cached city. Each picker hands back its choice through its
 * activity result, which is read with Robolectric's shadowOf. The home-address test changes shared
 * backend state and saves the earlier address back before it ends.
 */
package com.app.lorrera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;

import com.app.lorrera.activity.FaBuFangYuanActivity;
import com.app.lorrera.activity.MainActivity;
import com.app.lorrera.activity.MapSelectAddressActivity;
import com.app.lorrera.activity.ModifyHomeAddressActivity;
import com.app.lorrera.activity.PoiSearchActivity;
import com.app.lorrera.activity.RentalHouseActivity;
import com.app.lorrera.activity.adapter.ModifyAddressAdapter;
import com.app.lorrera.utils.JobUtils;
import com.app.lorrera.utils.UserPrefs;
import com.app.lorrera.utils.cache.HomeAddressCache;
import com.baidu.mapapi.search.core.PoiInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Picking places by map, location and POI search (Baidu stand-ins, places.json). */
@RunWith(RobolectricTestRunner.class)
public class LocationSearchTest extends AppTest {

    @Before
    public void loggedInSeekerInBeijing() {
        app();
        // The login and the cached city are stored before any screen launches, so every screen a
        // test opens starts with them.
        UserPrefs.saveLoginInfo("seek-token-1", true, true, "13800000001", "zhangsan@example.com", "p_1001", "sig_p_1001");
        JobUtils.saveCache("15", "北京市");
    }

    /** The map picker: the home feed's address filter opens it once the feed sorts by nearby jobs. */
    private static MapSelectAddressActivity map() {
        MainActivity main = launch(MainActivity.class);
        click(main, R.id.tv_recommendNearPosition);
        click(main, R.id.rl_recommendSelectAddress);
        Intent next = nextScreen();
        assertEquals(MapSelectAddressActivity.class.getName(), next.getComponent().getClassName());
        return (MapSelectAddressActivity) follow(next);
    }

    @Test
    public void mapShowsPlacesAroundTheFixAndSavesASearchedPlace() {
        MapSelectAddressActivity map = map();
        // The stand-in fix is at 天安门: the nearest place heads the list.
        assertTrue(idleUntil(() -> "天安门".equals(text(map, R.id.tv_markAddress))));

        type(map, R.id.et_searchAddress, "王府井");
        RecyclerView found = map.findViewById(R.id.rl_searchAddress);
        // Typing starts an asynchronous search; waiting for exactly one result means the list
        // holds only the match before its row is tapped.
        assertTrue(idleUntil(() -> found.getAdapter().getItemCount() == 1));
        tap(scrollToRow(found, "王府井百货大楼"));
        // idle runs the tap's pending work, so the marker label has changed before it is read.
        idle();
        assertEquals("王府井百货大楼", text(map, R.id.tv_markAddress));

        RecyclerView near = map.findViewById(R.id.rl_waitSelectAddress);
        // The nearby list must have rows before the same place can be picked from it.
        assertTrue(idleUntil(() -> near.getAdapter().getItemCount() > 0));
        tap(scrollToRow(near, "王府井百货大楼"));
        idle();
        // The title bar's right action sets the result that is read next, with the chosen PoiInfo
        // under key_result_map_selected_address.
        map.onTitleRightClick();
        PoiInfo chosen = shadowOf(map).getResultIntent().getParcelableExtra("key_result_map_selected_address");
        assertEquals(Activity.RESULT_OK, shadowOf(map).getResultCode());
        assertEquals("王府井百货大楼", chosen.name);
    }

    @Test
    public void homeAddressFromKeywordIsSavedAndReturned() {
        // The map shows the saved home address, whose 修改 opens the address search.
        MapSelectAddressActivity map = map();
        click(map, R.id.iv_home);
        // Clicking iv_home switches the list to the saved home address, whose row carries the 修改
        // text tapped here.
        tap(withText(map.findViewById(R.id.rl_waitSelectAddress), "修改"));
        ModifyHomeAddressActivity modify = (ModifyHomeAddressActivity) follow(nextScreen());
        RecyclerView rows = modify.findViewById(R.id.rl_addressMatch);
        // The saved address shows first, then the search replaces it.
        assertTrue(idleUntil(() -> rows.getAdapter().getItemCount() == 1));
        // The seeded address is kept so that the end of the test can save it back.
        PoiInfo seeded = ((ModifyAddressAdapter) rows.getAdapter()).getItem(0);
        type(modify, R.id.et_addressKeywords, "国贸");
        // The list already holds one row, the seeded address, so the wait is on the first item's
        // name turning into the searched place rather than on the count.
        assertTrue(idleUntil(() -> "国贸大厦".equals(((PoiInfo) ((ModifyAddressAdapter) rows.getAdapter()).getItem(0)).name)));
        tap(scrollToRow(rows, "国贸大厦"));

        // The save after the tap finishes the screen asynchronously, so the result intent is read
        // only once isFinishing is true.
        assertTrue(idleUntil(modify::isFinishing));
        PoiInfo home = shadowOf(modify).getResultIntent().getParcelableExtra("key_modify_address_result");
        assertEquals("朝阳区建国门外大街1号", home.address);
        // Checking HomeAddressCache as well as the returned result shows that the save reached the
        // cache and not just the result intent.
        assertEquals("国贸大厦", HomeAddressCache.getAddress().name);

        // The backend stand-in lives as long as the JVM: put the seeded address back for other tests.
        boolean[] restored = new boolean[1];
        // A lambda cannot assign a local variable, so the callback's ok flag goes into a
        // one-element array that the wait then polls.
        HomeAddressCache.saveCurrentAddress(modify, seeded, (ok, address) -> restored[0] = ok);
        assertTrue(idleUntil(() -> restored[0]));
    }

    @Test
    public void listingIsPublishedAtACompoundFoundByPoiSearch() {
        // Starts from the rental screen that RentalHouseTest opens, then follows its release
        // button to the publish screen.
        RentalHouseActivity rentals = RentalHouseTest.rentals();
        click(rentals, R.id.iv_releaseRental);
        Activity publish = follow(nextScreen());
        click(publish, R.id.tv_court);
        // The request intent is kept because receiveResult needs it to route the search's answer
        // back to the publish screen.
        Intent request = nextScreen();
        PoiSearchActivity search = (PoiSearchActivity) follow(request);
        type(search, R.id.et_address, "国贸");
        ViewGroup rows = search.findViewById(R.id.ll_addressArea);
        // The row is tapped only once it is the single match and its address line shows the
        // hyphenated form that the area extra carries.
        assertTrue(idleUntil(() -> rows.getChildCount() == 1
                && ((TextView) rows.getChildAt(0).findViewById(R.id.tv_houseAddress)).getText().toString().contains("-")));
        tap(rows.getChildAt(0));
        Intent result = shadowOf(search).getResultIntent();
        assertEquals("朝阳区-国贸", result.getStringExtra("area"));
        assertEquals("国贸,CBD", result.getStringExtra("businessCircle"));

        // The search's result code and intent are handed to the publish screen with receiveResult,
        // matched to the original request; this fills its compound field.
        shadowOf(publish).receiveResult(request, shadowOf(search).getResultCode(), result);
        assertEquals("国贸大厦", text(publish, R.id.tv_court));
        type(publish, R.id.et_title, "国贸一室出租");
        type(publish, R.id.et_fee, "5000元/月");
        type(publish, R.id.et_phone, "13800000001");
        ((FaBuFangYuanActivity) publish).onTitleRightClick();
        // Publishing completes asynchronously, so RESULT_OK is checked only after the screen is
        // finishing.
        assertTrue(idleUntil(publish::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(publish).getResultCode());
    }
}
