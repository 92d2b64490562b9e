package com.app.lorrera;

import static com.app.lorrera.ResumeEditTest.texts;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.app.lorrera.activity.OnlineCourseFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** B58: the online course list (course_agency). No screen of the app hosts OnlineCourseFragment, so a bare one does. */
@RunWith(RobolectricTestRunner.class)
public class CourseTest extends AppTest {

    @Test
    public void b58_onlineCoursesAreListed() {
        app();
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        OnlineCourseFragment courses = new OnlineCourseFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, courses).commitNow();
        View list = courses.getView().findViewById(R.id.rv_onlineCourse);
        assertTrue(idleUntil(() -> texts(list).contains("电工上岗证培训") && texts(list).contains("叉车驾驶培训")));
    }
}
