/*
 * Resume sections edited from the screens that open them, using the pick, returnTo and texts
 * helpers of ResumeEditTest. One test adds a project and an award in the editor and deletes the
 * award again. One follows the work prompt that the main screen starts at launch through to the
 * editor's work list. One loads the simplified resume form, goes through its preview and saves a
 * changed name. Each checks what the editor, form or UserPrefs shows afterwards, and the section
 * results are handed back with returnTo as in ResumeEditTest.
 */
package com.app.lorrera;

import static com.app.lorrera.ResumeEditTest.pick;
import static com.app.lorrera.ResumeEditTest.returnTo;
import static com.app.lorrera.ResumeEditTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;

import com.app.lorrera.activity.BaseActivity;
import com.app.lorrera.activity.BlueCreateAndEditResumeActivity;
import com.app.lorrera.activity.MainActivity;
import com.app.lorrera.activity.ResumeEditActivity;
import com.app.lorrera.activity.ResumeWorkOtherActivity;
import com.app.lorrera.utils.UserPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Resume sections edited from the screens that open them. */
@RunWith(RobolectricTestRunner.class)
public class ResumeSectionsTest extends AppTest {

    /** A project and an award added from the editor are listed; the award is deleted again. */
    @Test
    public void projectAndAwardAreAddedAndTheAwardDeleted() throws Exception {
        ResumeEditActivity edit = (ResumeEditActivity) MyCenterTest.fromMyTab(R.id.rl_userInfo);
        assertTrue(idleUntil(() -> texts(edit.findViewById(R.id.ll_workData)).contains("闽南软件有限公司")));

        click(edit, R.id.tv_addProjectExperience);
        Intent started = nextScreen();
        Activity project = follow(started);
        type(project, R.id.et_projectName, "招聘App改版");
        type(project, R.id.et_projectDuty, "安卓负责人");
        click(project, R.id.rl_projectStartTime);
        pick("2021-03");
        click(project, R.id.rl_projectEndTime);
        pick("2021-09");
        click(project, R.id.tv_save);
        assertTrue(idleUntil(project::isFinishing));
        returnTo(edit, project, started);
        String projects = texts(edit.findViewById(R.id.ll_projectExperienceData));
        // A project row shows its dates as "start 至 end" and joins the name and the duty with "|".
        assertTrue(projects, projects.contains("2021-03 至 2021-09") && projects.contains("招聘App改版|安卓负责人"));
        // The first project of an empty section raises the resume's completeness.
        assertEquals("简历完善度：+14竞争力又上升啦~", ShadowToast.getTextOfLatestToast());

        click(edit, R.id.tv_addResumeWinning);
        started = nextScreen();
        Activity award = follow(started);
        type(award, R.id.et_winningName, "全国技能大赛二等奖");
        click(award, R.id.rl_winningTime);
        pick("2020-05");
        click(award, R.id.tv_save);
        assertTrue(idleUntil(award::isFinishing));
        returnTo(edit, award, started);
        ViewGroup awards = edit.findViewById(R.id.ll_winningData);
        // The whole award list is a single text. The picked "2020-05" is shown as "2020.05",
        // followed by two ideographic spaces, the name and a trailing space; texts adds the final
        // newline.
        assertEquals("2020.05\u3000\u3000全国技能大赛二等奖 \n", texts(awards));

        tap(awards.getChildAt(0));
        started = nextScreen();
        Activity again = follow(started);
        assertEquals("全国技能大赛二等奖", text(again, R.id.et_winningName));
        // The edit screen shows the date in the picker's "2020-05" form, not the list's dotted
        // form.
        assertEquals("2020-05", text(again, R.id.tv_winningTime));
        click(again, R.id.tv_cancel);
        // Cancel on an existing award asks for confirmation, and the dialog's ok button deletes
        // it.
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok));
        assertTrue(idleUntil(again::isFinishing));
        returnTo(edit, again, started);
        // With the only award deleted, the list has no rows left.
        assertEquals(0, awards.getChildCount());
    }

    /** On a first login this year the home prompts for the year's work; the entry is saved, and the resume editor lists it. */
    @Test
    public void promptedWorkEntryIsSavedToTheResume() throws Exception {
        app();
        // Logs in through saveLoginInfo with a different seeker than the other tests, and does not
        // go through saveLoginResult.
        UserPrefs.saveLoginInfo("seek-token-7", true, true, "13800000007", "", "p_7001", "sig_p_7001");
        MainActivity main = launch(MainActivity.class);
        // The first screen the main screen starts is the work prompt, which is checked before
        // anything is tapped.
        Intent prompt = nextScreen();
        assertEquals(ResumeWorkOtherActivity.class.getName(), prompt.getComponent().getClassName());
        Activity work = follow(prompt);
        assertEquals("补充您近一年的工作经历", text(work, R.id.tv_workTitleHint));
        type(work, R.id.et_companyName, "海通物流有限公司");
        type(work, R.id.et_positionName, "仓库主管");
        click(work, R.id.tv_startTime);
        pick("2022-03");
        click(work, R.id.tv_endTime);
        pick("至今");

        ResumeWizardTest.pickCategory(work, R.id.tv_jobSort, "保安");
        click(work, R.id.tv_workContent);
        Intent started = nextScreen();
        Activity content = follow(started);
        type(content, R.id.et_workJobContent, "负责仓库出入库与盘点，管理六名员工。");
        ((BaseActivity) content).onTitleRightClick();
        returnTo(work, content, started);

        click(work, R.id.tv_save);
        assertTrue(idleUntil(work::isFinishing));
        // Once the prompt has finished, the test goes back to the main screen that launched it to
        // reach the editor.
        click(main, R.id.tv_tabMine);
        click(main, R.id.rl_userInfo);
        Activity edit = follow(nextScreen());
        assertTrue(idleUntil(() -> texts(edit.findViewById(R.id.ll_workData)).contains("海通物流有限公司")));
        assertTrue(texts(edit.findViewById(R.id.ll_workData)).contains("仓库主管"));
    }

    /** The simplified resume is loaded, previewed, and saved with a changed name. */
    @Test
    public void simplifiedResumeIsPreviewedAndEdited() throws Exception {
        MainActivity main = ResumeEditTest.simplifiedMyTab();
        click(main, R.id.rl_userInfo);
        BlueCreateAndEditResumeActivity form = (BlueCreateAndEditResumeActivity) follow(nextScreen());
        assertTrue(idleUntil(() -> "张三".equals(text(form, R.id.et_userName))));
        assertEquals("175cm", text(form, R.id.tv_height));
        assertEquals("泉州", text(form, R.id.tv_hopeWorkAddress));

        form.onTitleRightClick();
        Activity preview = follow(nextScreen());
        // The preview's first line runs the name straight into gender, age and degree, joined by
        // "/".
        assertTrue(idleUntil(() -> text(preview, R.id.tv_allBasicInfo).startsWith("张三男/28/本科")));
        ((BaseActivity) preview).onTitleRightClick();
        BlueCreateAndEditResumeActivity again = (BlueCreateAndEditResumeActivity) follow(nextScreen());
        assertTrue(idleUntil(() -> "张三".equals(text(again, R.id.et_userName))));
        type(again, R.id.et_userName, "张小三");
        click(again, R.id.tv_save);
        assertTrue(idleUntil(again::isFinishing));
        assertEquals("修改简历成功", ShadowToast.getTextOfLatestToast());
        // Saving also stores the new name in UserPrefs.
        assertEquals("张小三", UserPrefs.getResumeUserName());
        // The server kept the edit: the form opened anew reads it back, with the phone of the contact section.
        BlueCreateAndEditResumeActivity reopened = launch(BlueCreateAndEditResumeActivity.class);
        assertTrue(idleUntil(() -> "张小三".equals(text(reopened, R.id.et_userName))));
        assertEquals("13800000001", text(reopened, R.id.tv_phone));
    }
}
