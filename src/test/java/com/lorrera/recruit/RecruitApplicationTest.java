/*
 * Runs the standalone recruiter Application and checks its start: App.getContext is that
 * application, and the upload service is the service started. The second test moves the guide
 * pager to the page with the go button and presses it. It expects the stored token to be cleared
 * and the login screen to come next. It then logs in with the test account and expects the main
 * screen.
 */
package com.lorrera.recruit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.app.lorrera.AppTest;
import com.lorrera.recruit.message.App;
import com.lorrera.recruit.utils.UpLoadLogService;
import com.lorrera.recruit.utils.UserPrefs;
import com.lorrera.recruit.view.GuideActivity;
import com.lorrera.recruit.view.LoginActivity;
import com.lorrera.recruit.view.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The recruiter module's own start (the standalone recruiter app): its setup, then the guide to the login. */
@RunWith(RobolectricTestRunner.class)
@Config(application = RecruitApplication.class)
public class RecruitApplicationTest extends AppTest {

    @Test
    public void startRunsEverySetupStep() {
        Application app = RuntimeEnvironment.getApplication();
        // assertSame requires the very object Robolectric created, not another context.
        assertSame(app, App.getContext());
        // The log upload service is the last step of initSdks: it starts only if nothing before it threw.
        assertEquals(UpLoadLogService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void theGuideLeadsToTheRecruiterLogin() {
        // A token is stored first, so the empty-string check after the guide shows that the guide
        // cleared it.
        UserPrefs.setAccountToken("hr-token-1");
        GuideActivity guide = launch(GuideActivity.class);
        ViewPager pager = guide.findViewById(R.id.viewPager);
        // The pager is moved straight to index 3 and then idled, so that page is laid out before
        // its button is clicked.
        pager.setCurrentItem(3);
        idle();
        click(guide, R.id.btn_goMainActivity);
        Intent next = nextScreen();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("", UserPrefs.getAccountToken());

        LoginActivity login = (LoginActivity) follow(next);
        type(login, R.id.et_userName, "hr001");
        type(login, R.id.et_userPwd, "123456");
        // The login must lead straight to MainActivity; nextScreen is read right after the click.
        click(login, R.id.btn_login);
        assertEquals(MainActivity.class.getName(), nextScreen().getComponent().getClassName());
    }
}
