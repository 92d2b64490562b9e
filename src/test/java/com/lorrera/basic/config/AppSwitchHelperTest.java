package com.lorrera.basic.config;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The side (seeker or recruiter) that the app last ran survives a restart of the process. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AppSwitchHelperTest {

    @Test
    public void remembersTheRecruiterSideAcrossInit() {
        Context context = RuntimeEnvironment.getApplication();
        AppSwitchHelper helper = AppSwitchHelper.getInstance();
        helper.init(context, null, null);
        assertFalse(helper.getRunFlag());

        helper.setRunFlag(true);
        helper.init(context, null, null);
        assertTrue(helper.getRunFlag());

        helper.setRunFlag(false);
        helper.init(context, null, null);
        assertFalse(helper.getRunFlag());
    }
}
