/*
 * Checks that starting the application under Robolectric completes every setup step. The running
 * application must be the app's own Application class, the global API and image request queues
 * must exist, and the image directory must have been created. The two log services must also have
 * started, in order, with the upload-log service first.
 */
package com.app.lorrera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.app.lorrera.callback.GlobalHolder;
import com.app.lorrera.service.LogService;
import com.app.lorrera.service.UpLoadLogService;
import com.app.lorrera.utils.AppPaths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** The app's start runs every step of its setup, none skipped by an exception. */
@RunWith(RobolectricTestRunner.class)
public class QuanZhiApplicationTest extends AppTest {

    @Test
    public void startMakesQueuesAndDirectoriesAndStartsTheLogServices() {
        Application app = app();
        assertTrue(app instanceof QuanZhiApplication);
        assertNotNull(GlobalHolder.getApiQueue());
        assertNotNull(GlobalHolder.getImageQueue());
        assertTrue(new File(AppPaths.imageDir).isDirectory());
        // The log services are the last steps of initSdks: they start only if nothing before them threw.
        assertEquals(UpLoadLogService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // getNextStartedService returns started services in order and removes each one it returns,
        // so this second call sees the service started after the upload-log one.
        assertEquals(LogService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }
}
