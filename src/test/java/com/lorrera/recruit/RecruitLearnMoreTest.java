/*
 * Opens a lecturer's profile through RecruitLearnTest.openLecturer and then follows its activities
 * and courses entries. For each entry, the started intent must name the expected screen, and
 * firstRowShows waits for that screen's first data row to carry a known title.
 */
package com.lorrera.recruit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.lorrera.recruit.view.TeacherActActivity;
import com.lorrera.recruit.view.TeacherClassActivity;
import com.lorrera.recruit.view.TeacherHomePage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Lecturer profile: the lecturer's activities and courses. */
@RunWith(RobolectricTestRunner.class)
public class RecruitLearnMoreTest extends HrLoggedInTest {

    @Test
    public void lecturerActivitiesAndCoursesAreListed() {
        TeacherHomePage page = RecruitLearnTest.openLecturer();
        click(page, R.id.rl_act);
        Intent acts = nextScreen();
        assertEquals(TeacherActActivity.class.getName(), acts.getComponent().getClassName());
        assertTrue(firstRowShows(follow(acts), "HR招聘技巧沙龙"));

        click(page, R.id.rl_class);
        Intent courses = nextScreen();
        assertEquals(TeacherClassActivity.class.getName(), courses.getComponent().getClassName());
        assertTrue(firstRowShows(follow(courses), "结构化面试实务"));
    }

    /**
     * Draws the row at the header count, which is the first data row, straight from the adapter.
     * It returns idleUntil's result, so the caller's assertTrue reports a miss.
     */
    private static boolean firstRowShows(Activity screen, String text) {
        ListView list = screen.findViewById(R.id.mListView);
        return idleUntil(() -> list.getAdapter().getCount() > list.getHeaderViewsCount()
                && texts(list.getAdapter().getView(list.getHeaderViewsCount(), null, list)).contains(text));
    }
}
