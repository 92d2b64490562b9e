/*
 * Opens seeded job j1002, whose detail has more than one contact number, and taps call. It then
 * checks that a chooser dialog lists the numbers and that picking the second one dials it.
 * JobDetailTest's callPhoneDialsTheJobsNumber covers the single-number case, which dials with no
 * dialog.
 */
package com.app.lorrera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.app.lorrera.widget.PhoneCallDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** A job with several numbers lets the seeker choose which to dial. */
@RunWith(RobolectricTestRunner.class)
public class JobCallTest extends AppTest {

    @Test
    public void callPhoneOffersTheJobsNumbersAndDialsTheChosenOne() {
        JobDetailTest.loggedInSeeker();
        Activity detail = JobDetailTest.openJob("j1002");
        click(detail, R.id.tv_callPhone);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof PhoneCallDialog);
        // The first entry is the job's landline.
        assertEquals("0595-22001002", ((TextView) dialog.findViewById(R.id.tv_phone1)).getText().toString());
        // Tapping the second entry's layout chooses the mobile number.
        tap(dialog.findViewById(R.id.tel_div_2));
        Intent dial = nextScreen();
        // ACTION_DIAL only fills in the dialler; nothing is called without the user.
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13900001002", dial.getDataString());
    }
}
