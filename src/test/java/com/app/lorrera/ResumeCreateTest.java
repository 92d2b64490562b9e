/*
 * Covers the education step of the resume wizard and the job-tag picker of a work entry. Each
 * wizard test first runs createUpToTheIntention with the same education level, then follows into
 * the education screen. Saving there twice leads on to the work step: the first save adds the
 * entry, and the second finishes the step. pick, texts and returnTo are shared helpers from
 * ResumeEditTest for picker choices, for gathering a layout's text and for handing a result back
 * to the screen that asked for it.
 */
package com.app.lorrera;

import static com.app.lorrera.ResumeEditTest.pick;
import static com.app.lorrera.ResumeEditTest.returnTo;
import static com.app.lorrera.ResumeEditTest.texts;
import static com.app.lorrera.ResumeWizardTest.createUpToTheIntention;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.app.lorrera.activity.MainActivity;
import com.app.lorrera.activity.ResumeCreateEduActivity;
import com.app.lorrera.activity.ResumeCreateWorkActivity;
import com.app.lorrera.activity.ResumeEditActivity;
import com.app.lorrera.activity.ResumeSelectJobTagActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The education step of the resume wizard, and the job tags of a work entry. */
@RunWith(RobolectricTestRunner.class)
public class ResumeCreateTest extends AppTest {

    @Test
    public void graduateAddsEducationInTheWizard() throws Exception {
        createUpToTheIntention("本科");

        Activity edu = follow(nextScreen());
        assertTrue(edu instanceof ResumeCreateEduActivity);
        click(edu, R.id.rl_eduStartTime);
        // pick chooses a value in the picker that the preceding click opened.
        pick("2017-09");
        type(edu, R.id.et_eduSchool, "泉州师范学院");
        click(edu, R.id.rl_educationArea);
        pick("本科");
        // The end date is already filled as 2021-07 after only the start date and degree were
        // picked; the user never sets it.
        assertEquals("2021-07", text(edu, R.id.tv_eduEndTime));
        type(edu, R.id.et_eduMajor, "计算机科学");
        // The first save adds the entry to the list on the screen, shown as degree/school/major;
        // the second save, made once the form is done, completes the step.
        click(edu, R.id.tv_save);
        String shown = texts(edu.findViewById(R.id.ll_create_edu_ok_area));
        assertTrue(shown, shown.contains("本科/泉州师范学院/计算机科学"));

        click(edu, R.id.tv_save);
        // On success the screen finishes itself and starts the work step.
        assertTrue(idleUntil(edu::isFinishing));
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        assertEquals(ResumeCreateWorkActivity.class.getName(), nextScreen().getComponent().getClassName());
        // The server kept the new resume's sections: the resume screen reads them back.
        MainActivity main = launch(MainActivity.class);
        click(main, R.id.tv_tabMine);
        // Reaches the resume screen through the user row on the my tab, the same route a user
        // takes.
        click(main, R.id.rl_userInfo);
        Activity resume = follow(nextScreen());
        assertTrue(resume instanceof ResumeEditActivity);
        assertTrue(idleUntil(() -> texts(resume.findViewById(R.id.ll_educationData)).contains("泉州师范学院")));
    }

    @Test
    public void aGradePointOfOnlyADotAsksForAProperOne() throws Exception {
        createUpToTheIntention("本科");

        Activity edu = follow(nextScreen());
        click(edu, R.id.rl_eduStartTime);
        pick("2017-09");
        type(edu, R.id.et_eduSchool, "泉州师范学院");
        click(edu, R.id.rl_educationArea);
        pick("本科");
        type(edu, R.id.et_eduMajor, "计算机科学");
        // The grade-point fields must be on screen before anything is typed into them, which they
        // are once a degree has been chosen.
        assertTrue(edu.findViewById(R.id.et_getPoint).isShown());
        // A lone dot is not a number, so with a full score of 4 the save shows the error dialog
        // and the screen stays open.
        type(edu, R.id.et_getPoint, ".");
        type(edu, R.id.et_fullPoint, "4");
        click(edu, R.id.tv_save);
        assertTrue(withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "请输入正确的绩点") != null);
        assertFalse(edu.isFinishing());
    }

    @Test
    public void chosenJobTagsShowOnTheWorkEntry() throws Exception {
        // Opens the existing resume from the my tab; its first work entry is the one being edited.
        ResumeEditActivity edit = (ResumeEditActivity) MyCenterTest.fromMyTab(R.id.rl_userInfo);
        ViewGroup works = edit.findViewById(R.id.ll_workData);
        assertTrue(idleUntil(() -> texts(works).contains("闽南软件有限公司")));
        tap(works.getChildAt(0));
        Activity work = follow(nextScreen());
        click(work, R.id.tv_jobTag);
        Intent started = nextScreen();
        Activity tags = follow(started);
        assertTrue(tags instanceof ResumeSelectJobTagActivity);
        assertTrue(idleUntil(() -> withText(tags.findViewById(R.id.al_abilityLayout), "沟通能力") != null));
        // A tag is selected by tapping the parent of its label, which is the tag view itself.
        tap(((View) withText(tags.findViewById(R.id.al_skillLayout), "Kotlin").getParent()));
        tap(((View) withText(tags.findViewById(R.id.al_abilityLayout), "沟通能力").getParent()));
        // The button counts the chosen tags against a limit of three.
        assertEquals("确定（已设置2/3 ）", text(tags, R.id.bt_selectTagOk));
        click(tags, R.id.bt_selectTagOk);
        // returnTo hands the tags screen's result back under the intent that started it, which is
        // how the work entry receives the chosen tags.
        returnTo(work, tags, started);
        String shown = text(work, R.id.tv_jobTag);
        // Java, a tag not chosen here, must not show on the entry.
        assertTrue(shown, shown.contains("Kotlin") && shown.contains("沟通能力") && !shown.contains("Java"));
    }
}
