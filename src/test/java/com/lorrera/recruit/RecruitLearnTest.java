/*
 * Exercises the study tab of the main screen and the lecturer profile. The tab's activities and
 * classes fragments each hold a ListView, which list looks up by fragment type. openLecturer
 * repeats the path to the boutique courses, taps the lecturer on the course's row and follows to
 * TeacherHomePage. RecruitLearnMoreTest reuses it.
 */
package com.lorrera.recruit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.ListView;

import com.lorrera.recruit.view.MainActivity;
import com.lorrera.recruit.view.StudyActFragment;
import com.lorrera.recruit.view.StudyClassFragment;
import com.lorrera.recruit.view.TeacherHomePage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** HR learning tab: activities and courses; lecturer profile. */
@RunWith(RobolectricTestRunner.class)
public class RecruitLearnTest extends HrLoggedInTest {

    @Test
    public void learningTabListsActivitiesAndBoutiqueCourses() {
        MainActivity main = launch(MainActivity.class);
        click(main, R.id.tv_tabStudy);

        ListView activities = list(main, StudyActFragment.class);
        // The activities list counts as loaded once it has more entries than its header and footer
        // views.
        assertTrue(idleUntil(() -> activities.getAdapter().getCount() > activities.getHeaderViewsCount() + activities.getFooterViewsCount()));
        assertTrue(texts(activities.getAdapter().getView(activities.getHeaderViewsCount(), null, activities)).contains("HR招聘技巧沙龙"));

        click(main, R.id.tv_studyClass);
        Fragment classes = fragment(main, StudyClassFragment.class);
        // The boutique filter is tapped first, because the count label and the rows below are read
        // from the filtered list.
        tap(classes.getView().findViewById(R.id.tv_class_good));
        ListView courses = list(main, StudyClassFragment.class);
        assertTrue(idleUntil(() -> texts(classes.getView()).contains("共1节相关课程")));
        // With headers and footers taken off, exactly one data row is left, matching the count
        // label.
        assertEquals(1, courses.getAdapter().getCount() - courses.getHeaderViewsCount() - courses.getFooterViewsCount());
        assertTrue(texts(courses.getAdapter().getView(courses.getHeaderViewsCount(), null, courses)).contains("结构化面试实务"));
    }

    @Test
    public void lecturerProfileShowsTheLecturer() {
        TeacherHomePage page = openLecturer();
        assertTrue(idleUntil(() -> text(page, R.id.tv_teacher_name).length() > 0));
        assertEquals("陈老师", text(page, R.id.tv_teacher_name));
        assertEquals("十年企业人力资源管理经验。", text(page, R.id.tv_teacher_introduction));
    }

    /** The lecturer of the first boutique course, tapped on the course's row. */
    static TeacherHomePage openLecturer() {
        MainActivity main = launch(MainActivity.class);
        click(main, R.id.tv_tabStudy);
        click(main, R.id.tv_studyClass);
        Fragment classes = fragment(main, StudyClassFragment.class);
        tap(classes.getView().findViewById(R.id.tv_class_good));
        ListView courses = list(main, StudyClassFragment.class);
        // The course row is found by title, not by position, and then its lecturer label is
        // tapped.
        assertTrue(idleUntil(() -> withText(courses, "结构化面试实务") != null));
        tap(rowOf(courses, "结构化面试实务").findViewById(R.id.tv_class_teacher));
        Intent next = nextScreen();
        // The lecturer id is checked on the intent before the profile is followed.
        assertEquals("9101", next.getStringExtra("teacherId"));
        return (TeacherHomePage) follow(next);
    }

    static ListView list(MainActivity main, Class<? extends Fragment> type) {
        // Both study fragments use the same mListView id, so the fragment type alone decides which
        // list is returned.
        return fragment(main, type).getView().findViewById(R.id.mListView);
    }
}
