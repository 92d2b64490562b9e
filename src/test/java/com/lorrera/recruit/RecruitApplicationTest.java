package com.lorrera.recruit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.lorrera.recruit.message.App;
import com.lorrera.recruit.utils.UpLoadLogService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** C5: the recruiter module's own start runs every setup step. */
@RunWith(RobolectricTestRunner.class)
@Config(application = RecruitApplication.class)
public class RecruitApplicationTest {

    @Test
    public void startRunsEverySetupStep() {
        Application app = RuntimeEnvironment.getApplication();
        assertSame(app, App.getContext());
        // The log upload service is the last step of initSdks: it starts only if nothing before it threw.
        assertEquals(UpLoadLogService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }
}
