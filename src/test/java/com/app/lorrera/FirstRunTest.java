/*
 * Walks a fresh install from the start screen through the privacy dialog, the guide's job-seeker
 * choice and the city screen to login. firstRunCity carries the shared steps and returns the city
 * screen. One test then picks a district from the list, and the other takes the located district
 * offered on the relocate button. The location comes from the baidu.location.address system
 * property, which forgetLocation clears after each test.
 */
package com.app.lorrera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.app.lorrera.activity.CityLocationActivity;
import com.app.lorrera.activity.GuideActivity;
import com.app.lorrera.activity.LoginActivity;
import com.app.lorrera.activity.WelcomeActivity;
import com.app.lorrera.utils.UserPrefs;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The first run from the app's start to the login screen. */
@RunWith(RobolectricTestRunner.class)
public class FirstRunTest extends AppTest {

    @After
    public void forgetLocation() {
        // System properties last for the whole JVM, so without clearing, an address set by one
        // test would leak into later tests.
        System.clearProperty("baidu.location.address");
    }

    /** A first run up to the city: privacy agreement, guide, "job seeker". */
    private static Activity firstRunCity() {
        app();
        launch(WelcomeActivity.class);
        // Tapping OK on the privacy dialog saves the acceptance checked below and moves on to the
        // guide.
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok));
        Intent guide = nextScreen();
        assertEquals(GuideActivity.class.getName(), guide.getComponent().getClassName());
        assertTrue(UserPrefs.getPrivacyPolicy());

        Activity guideScreen = follow(guide);
        click(guideScreen, R.id.btn_jobSeeker);
        Intent city = nextScreen();
        assertEquals(CityLocationActivity.class.getName(), city.getComponent().getClassName());
        return follow(city);
    }

    /** Privacy agreement, guide, "job seeker", then a city picked from the list, then login. */
    @Test
    public void firstRunAsJobSeekerPicksCityAndReachesLogin() {
        Activity cityScreen = firstRunCity();
        // The district is found by its text anywhere in the city screen's views, and tapping it
        // leads straight to login.
        tap(withText(cityScreen.getWindow().getDecorView(), "江北区"));
        assertEquals(LoginActivity.class.getName(), nextScreen().getComponent().getClassName());
        assertEquals("0302", UserPrefs.getHistoryLocationCityCode());
        assertEquals("江北区", UserPrefs.getHistoryLocationCityName());
    }

    /** The located district is offered and, when taken, saved as the city. */
    @Test
    public void locatedCityIsOfferedAndSaved() {
        System.setProperty("baidu.location.address", "重庆市渝中区解放碑");
        Activity city = firstRunCity();
        // The button text changes to the district once location finishes, so the test waits for it
        // before tapping.
        assertTrue(idleUntil(() -> "渝中区".equals(text(city, R.id.btn_reLocation))));
        click(city, R.id.btn_reLocation);
        assertEquals(LoginActivity.class.getName(), nextScreen().getComponent().getClassName());
        assertEquals("0301", UserPrefs.getHistoryLocationCityCode());
    }
}
