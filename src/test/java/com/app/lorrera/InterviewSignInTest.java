/*
 * Logs in a seeker whose seeded interview today is near the current location, then launches the
 * main screen. It then follows the interview prompt through to sign-in, checking the prompt's
 * text, the sign-in result dialog and that the prompt closes afterwards.
 */
package com.app.lorrera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import com.app.lorrera.activity.MainActivity;
import com.app.lorrera.utils.UserPrefs;
import com.app.lorrera.widget.InterviewNoteDialog;
import com.app.lorrera.widget.InterviewSignInDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The home page offers the interview the seeker is near for sign-in, and signing in shows the result. */
@RunWith(RobolectricTestRunner.class)
public class InterviewSignInTest extends AppTest {

    @Test
    public void interviewNearbyIsSignedInFromTheHomePage() {
        app();
        // A seeker whose interview today is near the current location (seed invite_signs).
        UserPrefs.saveLoginInfo("seek-token-signin", true, true, "13800000006", "", "p_6001", "sig_p_6001");
        // The prompt is not opened directly; it comes from MainActivity's own start-up work.
        launch(MainActivity.class);
        Dialog[] note = new Dialog[1];
        // getShownDialogs keeps every dialog shown so far, so the filter keeps the note dialog
        // only while it is still showing, and the one-element array lets the lambda hand the
        // dialog out.
        assertTrue(idleUntil(() -> (note[0] = ShadowDialog.getShownDialogs().stream()
                .filter(d -> d instanceof InterviewNoteDialog && d.isShowing()).findFirst().orElse(null)) != null));
        assertEquals("星程科技有限公司 邀您面试", ((TextView) note[0].findViewById(R.id.tv_companyName)).getText().toString());
        TextView action = note[0].findViewById(R.id.tv_showInterviewDetail);
        // The action reads as sign-in rather than a detail link, because the seeker is near the
        // interview.
        assertEquals("面试签到", action.getText().toString());
        tap(action);
        Dialog[] result = new Dialog[1];
        // The result dialog is matched by type alone, since it only has to have been shown.
        assertTrue(idleUntil(() -> (result[0] = ShadowDialog.getShownDialogs().stream()
                .filter(d -> d instanceof InterviewSignInDialog).findFirst().orElse(null)) != null));
        assertEquals("签到成功", ((TextView) result[0].findViewById(R.id.tv_signInState)).getText().toString());
        // Signing in closes the note dialog.
        assertTrue(!note[0].isShowing());
    }
}
