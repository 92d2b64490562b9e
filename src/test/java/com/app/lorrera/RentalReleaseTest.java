/*
 * Covers three flows around listings the user posted, each run with the seeker logged in by
 * @Before. From the rental list's menu, the posted-listings screen opens a listing's detail, whose
 * landlord line leads to a list holding only that landlord's listings. The identification screen's
 * example link shows a tip dialog, and its OK button closes it. An audit notice in the message tab
 * opens the posted-listings screen on its not-passed page, where a rejected listing shows its
 * reason and opens the posting screen for a result.
 */
package com.app.lorrera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.app.lorrera.activity.FaBuFangYuanActivity;
import com.app.lorrera.activity.LoginActivity;
import com.app.lorrera.activity.MainActivity;
import com.app.lorrera.activity.MessageFragment;
import com.app.lorrera.activity.MyAlreadyReleasedHouseActivity;
import com.app.lorrera.activity.RentalHouseActivity;
import com.app.lorrera.activity.RentalHouseDetailActivity;
import com.app.lorrera.activity.RentalHouseRecentlyReleaseActivity;
import com.app.lorrera.utils.UserPrefs;
import com.app.lorrera.widget.VerifyTipDialog;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** An audit notice opens my rejected listings; my posted listings → detail → the landlord's other listings; the ID-photo example dialog. */
@RunWith(RobolectricTestRunner.class)
public class RentalReleaseTest extends AppTest {

    @Before
    public void loggedInSeeker() {
        app();
        UserPrefs.saveLoginInfo("seek-token-1", true, true, "13800000001", "zhangsan@example.com", "p_1001", "sig_p_1001");
    }

    @Test
    public void postedListingLeadsToTheLandlordsOtherListings() {
        RentalHouseActivity rentals = RentalHouseTest.rentals();
        click(rentals, R.id.iv_moreAboutRental);
        tap(withText(shadowOf(app()).getLatestPopupWindow().getContentView(), "我的发布"));
        Activity mine = follow(nextScreen());
        assertTrue(mine instanceof MyAlreadyReleasedHouseActivity);
        View list = mine.findViewById(R.id.listView);
        // The list loads from the server, so the test waits for the row's text before tapping it.
        assertTrue(idleUntil(() -> withText(list, "丰泽区两房出租") != null));

        tap(rowOf(list, "丰泽区两房出租"));
        Activity detail = follow(nextScreen());
        assertTrue(detail instanceof RentalHouseDetailActivity);
        assertTrue(idleUntil(() -> "丰泽区两房出租".equals(text(detail, R.id.tv_houseTitleName))));
        // This line on the detail screen leads to the landlord's other listings. The later check
        // that the seeker's other listing is absent shows that the list is limited to this
        // landlord.
        click(detail, R.id.tv_rentHouseNumberInfo);
        Activity others = follow(nextScreen());
        assertTrue(others instanceof RentalHouseRecentlyReleaseActivity);
        assertTrue(idleUntil(() -> withText(others.findViewById(R.id.listView), "丰泽区两房出租") != null));
        // withText returns null when no view under the list shows that text.
        assertTrue(withText(others.findViewById(R.id.listView), "晋江单间出租") == null);
    }

    @Test
    public void idPhotoExampleOpensAndCloses() {
        RentalHouseActivity rentals = RentalHouseTest.rentals();
        click(rentals, R.id.tv_identification);
        Activity broker = follow(nextScreen());
        assertTrue(idleUntil(() -> broker.findViewById(R.id.scrollview).isShown()));
        click(broker, R.id.tv_identityExample);
        Dialog tip = ShadowDialog.getLatestDialog();
        // The dialog must be the example tip and must be showing; its OK button dismisses it and
        // leaves the identification screen open.
        assertTrue(tip instanceof VerifyTipDialog && tip.isShowing());
        tap(tip.findViewById(R.id.btn_ok));
        assertFalse(tip.isShowing());
    }

    @Test
    public void auditNoticeOpensMyRejectedListingForEditing() throws Exception {
        // Replaces the @Before login with a different account by passing a login response straight
        // to the save routine, so the message tab loads this account's notices.
        LoginActivity.saveLoginResult(new JSONObject("{\"token\":\"seek-token-signin\",\"has_resume\":false,\"is_open\":\"0\","
                + "\"mobile_phone\":\"13800000006\",\"email\":\"\",\"qcloud_identifier\":\"p_6001\",\"qcloud_usersig\":\"sig_p_6001\","
                + "\"rend_data\":{\"person_id\":\"6001\",\"user_name\":\"赵六\"}}"));
        MainActivity main = launch(MainActivity.class);
        click(main, R.id.tv_tabMessage);
        View tab = fragment(main, MessageFragment.class).getView();
        // The message tab lives in a fragment, so the search runs over the fragment's view; the
        // notice text appears once the messages have loaded.
        assertTrue(idleUntil(() -> withText(tab, "您发布的房源未通过审核，请修改后重新提交。") != null));
        // Tapping the tab's item opens the notice list, where the same text appears as a row.
        tap(tab.findViewById(R.id.rl_item));
        Activity notices = follow(nextScreen());
        View list = notices.findViewById(R.id.listView);
        assertTrue(idleUntil(() -> withText(list, "您发布的房源未通过审核，请修改后重新提交。") != null));
        tap(rowOf(list, "您发布的房源未通过审核，请修改后重新提交。"));

        Activity mine = follow(nextScreen());
        assertTrue(mine instanceof MyAlreadyReleasedHouseActivity);
        // The notice opens the posted-listings screen with its not-passed page already selected.
        assertTrue(mine.findViewById(R.id.tv_pageNotPassed).isSelected());
        View listings = mine.findViewById(R.id.listView);
        assertTrue(idleUntil(() -> withText(listings, "鲤城区单间出租") != null));
        // A rejected row also shows the reason it failed the audit.
        assertTrue(withText(listings, "图片不清晰，请重新上传") != null);
        tap(rowOf(listings, "鲤城区单间出租"));
        // A rejected listing opens the posting screen for a result, not as a plain start, so the
        // edit can report back to this list.
        Intent edit = shadowOf(mine).getNextStartedActivityForResult().intent;
        assertEquals(FaBuFangYuanActivity.class.getName(), edit.getComponent().getClassName());
    }
}
