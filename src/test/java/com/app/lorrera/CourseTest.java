package com.app.lorrera;

import static com.app.lorrera.ResumeEditTest.texts;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** B58: the online course list (course_agency), the discover tab's second page. */
@RunWith(RobolectricTestRunner.class)
public class CourseTest extends AppTest {

    @Test
    public void b58_onlineCoursesAreListed() throws Exception {
        Activity main = DiscoverTest.discoverTab();
        ViewPager pages = main.findViewById(R.id.viewpager);
        pages.setCurrentItem(1); // the user swipes to the next page
        idle();
        RecyclerView list = main.findViewById(R.id.rv_onlineCourse);
        assertTrue(idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() >= 2));
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        assertTrue(texts(list).contains("电工上岗证培训") && texts(list).contains("叉车驾驶培训"));
    }
}
