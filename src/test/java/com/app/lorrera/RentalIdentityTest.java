/*
 * Submits the landlord's real-name check. The test opens the identification screen from the rental
 * list, picks and crops an ID-card photo, fills in the name and ID number, and submits through the
 * title bar. The identification screen's result is then handed back to the rental list under the
 * request that opened it. The list's notice then says the check is under review.
 */
package com.app.lorrera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.app.lorrera.activity.EditPicturesActivity;
import com.app.lorrera.activity.RentalHouseActivity;
import com.app.lorrera.utils.UserPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The landlord's real-name check (name, ID number, photo holding the ID card) from the rental list. */
@RunWith(RobolectricTestRunner.class)
public class RentalIdentityTest extends AppTest {

    @Test
    public void b62_submittedIdentityPutsTheCheckUnderReview() throws Exception {
        app();
        UserPrefs.saveLoginInfo("seek-token-1", true, true, "13800000001", "zhangsan@example.com", "p_1001", "sig_p_1001");
        RentalHouseActivity rentals = RentalHouseTest.rentals();
        click(rentals, R.id.tv_identification);
        Intent open = nextScreen();
        Activity broker = follow(open);
        // The form's scroll view shows only once the screen has loaded, so taps made before that
        // point would miss.
        assertTrue(idleUntil(() -> broker.findViewById(R.id.scrollview).isShown()));

        click(broker, R.id.iv_identityCard);
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.imgbook_btn));
        Intent pick = shadowOf(broker).getNextStartedActivityForResult().intent;
        shadowOf(broker).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(FeedBackTest.albumPhoto("idcard.png", 300, 300))));
        // The picked photo goes through the crop screen first; the identification screen keeps
        // that screen's result, not the raw pick.
        Intent editIntent = shadowOf(broker).getNextStartedActivityForResult().intent;
        assertEquals(EditPicturesActivity.class.getName(), editIntent.getComponent().getClassName());
        Activity edit = follow(editIntent);
        click(edit, R.id.btn_send);
        assertTrue(idleUntil(edit::isFinishing));
        // Both the result code and the intent set by the edit screen are handed back, so the
        // caller sees exactly what that screen returned.
        shadowOf(broker).receiveResult(editIntent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());

        type(broker, R.id.et_baseName, "张三");
        type(broker, R.id.et_identityNumber, "350502199001011234");
        click(broker, R.id.tv_titleBarRight);
        assertTrue(idleUntil(broker::isFinishing));
        assertEquals("上传成功", ShadowToast.getTextOfLatestToast());
        // The rental list learns of the submission only through this result; its notice text
        // changes only after the result is handed back.
        shadowOf(rentals).receiveResult(open, shadowOf(broker).getResultCode(), shadowOf(broker).getResultIntent());
        assertEquals("实名认证中，请耐心等候", text(rentals, R.id.tv_identificationNotice));
    }
}
