package com.app.lorrera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.ListView;

import com.app.lorrera.activity.RentalHouseActivity;
import com.app.lorrera.activity.RentalHouseDetailActivity;
import com.app.lorrera.utils.CommonUtils;
import com.app.lorrera.utils.UserPrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;

/** B59–B61: rental houses: list, detail, report. */
@RunWith(RobolectricTestRunner.class)
public class RentalHouseTest extends AppTest {

    @Before
    public void loggedInSeeker() {
        app();
        UserPrefs.setToken("seek-token-1");
    }

    @Test
    public void listShowsTheListingsAndOpensTheTappedOne() {
        RentalHouseActivity rentals = launch(RentalHouseActivity.class);
        ListView list = rentals.findViewById(R.id.listView);
        assertTrue(idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() >= 2));

        list.setSelection(1); // scrolled to the second listing, below the filters
        tap(rowOf(list, "晋江单间出租"));
        RentalHouseDetailActivity detail = (RentalHouseDetailActivity) follow(nextScreen());
        assertTrue(idleUntil(() -> "晋江单间出租".equals(text(detail, R.id.tv_houseTitleName))));
        assertEquals("600元/月押一付一\u00a0", text(detail, R.id.tv_priceAndDeposit));
    }

    @Test
    public void detailOfAListingCanBeFavoured() {
        RentalHouseDetailActivity detail = launch(RentalHouseDetailActivity.class,
                new Intent(app(), RentalHouseDetailActivity.class).putExtra(CommonUtils.PARAM_MAP, listing("h2001")));
        assertTrue(idleUntil(() -> "丰泽区两房出租".equals(text(detail, R.id.tv_houseTitleName))));

        click(detail, R.id.iv_collectionHouse);
        assertTrue(idleUntil(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void listingIsReportedWithTypeAndPhone() {
        RentalHouseDetailActivity detail = launch(RentalHouseDetailActivity.class,
                new Intent(app(), RentalHouseDetailActivity.class).putExtra(CommonUtils.PARAM_MAP, listing("h2002")));
        assertTrue(idleUntil(() -> "晋江单间出租".equals(text(detail, R.id.tv_houseTitleName))));
        click(detail, R.id.iv_report);
        Activity report = follow(nextScreen());
        GridView types = report.findViewById(R.id.gridView);
        tap(types.getChildAt(3));
        type(report, R.id.et_phone, "13800000001");
        click(report, R.id.submit);
        assertTrue(idleUntil(report::isFinishing));
        assertEquals("举报成功", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_hintMessage)).getText().toString());
    }

    private static HashMap<String, String> listing(String outFlag) {
        HashMap<String, String> params = new HashMap<>();
        params.put("rent_type", "2");
        params.put("out_flag", outFlag);
        params.put("person_id", "1009");
        return params;
    }
}
