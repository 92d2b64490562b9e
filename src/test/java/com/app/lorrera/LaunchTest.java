/*
 * Launches the welcome screen from two starting states and checks which screen it sends the user
 * to next. On a fresh app, confirming the privacy dialog records consent and the first-open flag
 * and queues the guide. A returning seeker, logged in and with every first-run flag preset, goes
 * straight to the main screen and keeps its token.
 */
package com.app.lorrera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.app.lorrera.activity.GuideActivity;
import com.app.lorrera.activity.MainActivity;
import com.app.lorrera.activity.WelcomeActivity;
import com.app.lorrera.utils.UserPrefs;
import com.app.lorrera.widget.PrivacyDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The app's start screen, on a first start and for a returning seeker. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest extends AppTest {

    @Test
    public void firstStartAsksForConsentThenShowsTheGuide() {
        app();
        launch(WelcomeActivity.class);
        assertTrue(ShadowDialog.getLatestDialog() instanceof PrivacyDialog);
        // Confirming the dialog both queues the next screen and writes the two flags checked
        // below.
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok));

        Intent next = nextScreen();
        assertEquals(GuideActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(UserPrefs.getPrivacyPolicy());
        assertTrue(UserPrefs.getInstallOpenedApp());
    }

    @Test
    public void returningSeekerGoesToTheMainScreen() throws Exception {
        // loggedIn stores the seeker's login, whose token is checked after launch. The flags set
        // next skip each first-run step, so the main screen is the only expected outcome.
        ResumeEditTest.loggedIn();
        UserPrefs.setPrivacyPolicy(true);
        UserPrefs.setGuideFlag(true);
        UserPrefs.setFlag442Clear(true);
        UserPrefs.setHistoryLocationCityCode("0300");
        launch(WelcomeActivity.class);

        Intent next = nextScreen();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("seek-token-1", UserPrefs.getToken());
    }
}
