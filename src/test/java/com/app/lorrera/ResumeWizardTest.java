/*
 * Tests and helpers for the two resume-creation wizards: the full one (basic info, job intention,
 * work history, then the editor) and the simplified one (a one-page form, then its work step and
 * the photo album). createUpToTheIntention and createSimplifiedResume run the early steps and
 * leave the next started screen for the caller to read with nextScreen. pickCategory,
 * writeWorkContent, pickDown and tapRow drive the pickers and pages a step opens and hand their
 * results back, and ResumeEditTest, ResumeItemsTest-style callers and ResumeSectionsTest reuse
 * them. Each helper expects the caller screen to be on top when it is called.
 */
package com.app.lorrera;

import static com.app.lorrera.ResumeEditTest.pick;
import static com.app.lorrera.ResumeEditTest.returnTo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.app.lorrera.activity.BaseActivity;
import com.app.lorrera.activity.BlueCreateAndEditResumeActivity;
import com.app.lorrera.activity.BlueResumeCreateWorkActivity;
import com.app.lorrera.activity.LoginActivity;
import com.app.lorrera.activity.MainActivity;
import com.app.lorrera.activity.ResumeCreateWorkActivity;
import com.app.lorrera.activity.ResumeEditActivity;
import com.app.lorrera.activity.UploadAlbumActivity;
import com.app.lorrera.utils.UserPrefs;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The resume-creation wizards. */
@RunWith(RobolectricTestRunner.class)
public class ResumeWizardTest extends AppTest {

    /** The wizard's first two steps for the seeker without a resume: basic info (with the given degree), then the job intention, saved. */
    static void createUpToTheIntention(String degree) throws Exception {
        // The main screen is launched before the login without a resume (has_resume false) is
        // stored.
        MainActivity main = launch(MainActivity.class);
        LoginActivity.saveLoginResult(new JSONObject("{\"token\":\"seek-token-2\",\"has_resume\":false,\"is_open\":\"0\","
                + "\"mobile_phone\":\"13900000001\",\"email\":\"\",\"qcloud_identifier\":\"p_2001\",\"qcloud_usersig\":\"sig_p_2001\","
                + "\"rend_data\":{\"person_id\":\"2001\",\"user_name\":\"李经理\"}}"));
        click(main, R.id.tv_tabMine);
        // The tab's data has come once its daily WeChat prompt has shown; the pickers below open over it.
        assertTrue(idleUntil(() -> UserPrefs.getMyCenterBindWeChatHintTime() > 0));
        click(main, R.id.rl_userInfo);
        Activity basic = follow(nextScreen());
        type(basic, R.id.et_baseName, "李小梅");
        click(basic, R.id.tv_sexWoman);
        click(basic, R.id.rl_birthday);
        // One birthday click starts a chain of four pickers: birth year, height, work start and
        // degree, each opening the next after a pick.
        pick("1999");
        pick("160");
        pick("尚未参加工作");
        pick(degree);
        pickDown(basic, R.id.rl_address, "福建", "泉州");
        // A province and city picked one level apart show on the row as "福建-泉州".
        assertEquals("福建-泉州", text(basic, R.id.tv_address));
        click(basic, R.id.rl_jobState);
        pick("离职-随时到岗");
        click(basic, R.id.rl_arrivalTime);
        pick("随时到岗");
        click(basic, R.id.tv_save);

        // Saving basic info starts the job intention screen, which is followed directly.
        Activity intention = follow(nextScreen());
        // The intention screen's form shows only once its data has loaded.
        assertTrue(idleUntil(() -> intention.findViewById(R.id.scrollView).getVisibility() == View.VISIBLE));
        pickCategory(intention, R.id.tv_jobCategory, "保安");
        click(intention, R.id.tv_salary);
        Intent started = nextScreen();
        Activity salaries = follow(started);
        tapRow(salaries, "3000及以上");
        returnTo(intention, salaries, started);
        pickDown(intention, R.id.tv_address, "福建", "泉州");
        // The intention is saved but its next screen is not read here; callers read it with
        // nextScreen.
        click(intention, R.id.tv_save);
    }

    /** Taps the row of a code picker that shows the name. */
    static void tapRow(Activity picker, String name) {
        // The label is found by its text and its parent row is tapped; the name must be shown, or
        // withText's result cannot be dereferenced.
        tap((View) withText(picker.findViewById(R.id.ll_addDataLayout), name).getParent());
    }

    /** Opens the category picker from the caller's row and picks the first category found by the keyword. */
    static void pickCategory(Activity caller, int rowId, String keyword) {
        // The row is scrolled into view first, since the caller's form may extend below the
        // screen.
        tap(scrolledTo(caller.findViewById(rowId)));
        Intent started = nextScreen();
        Activity sorts = follow(started);
        type(sorts, R.id.et_searchKey, keyword);
        RecyclerView found = sorts.findViewById(R.id.recyclerView_categoryMatching);
        // Search results arrive asynchronously, so the first matching category is tapped only once
        // one is listed.
        assertTrue(idleUntil(() -> found.getChildCount() > 0));
        tap(found.getChildAt(0));
        // A multi-select picker returns on save.
        if (!sorts.isFinishing()) ((BaseActivity) sorts).onTitleRightClick();
        returnTo(caller, sorts, started);
    }

    /** Writes the work entry's content on its own page, reached from the entry's content row. */
    static void writeWorkContent(Activity work, String text) {
        tap(scrolledTo(work.findViewById(R.id.tv_workContentInput)));
        Intent started = nextScreen();
        Activity content = follow(started);
        type(content, R.id.et_workJobContent, text);
        ((BaseActivity) content).onTitleRightClick();
        returnTo(work, content, started);
    }

    /** Opens a code picker from the caller's row, goes one level down and picks the names there. */
    static void pickDown(Activity caller, int rowId, String parent, String... names) {
        while (shadowOf(caller).getNextStartedActivityForResult() != null) ;
        // Pending started-for-result intents were drained just before, so the one read next is the
        // one this click starts.
        click(caller, rowId);
        // The request code is kept for answering the caller once the first level has finished.
        int request = shadowOf(caller).getNextStartedActivityForResult().requestCode;
        Activity top = follow(nextScreen());
        // The top level's rows load asynchronously, so the parent name is waited for before it is
        // tapped.
        assertTrue(idleUntil(() -> withText(top.findViewById(R.id.ll_addDataLayout), parent) != null));
        tapRow(top, parent);
        Intent down = nextScreen();
        Activity level = follow(down);
        assertTrue(idleUntil(() -> withText(level.findViewById(R.id.ll_addDataLayout), names[0]) != null));
        // Every name is tapped; with several names, as "厦门" and "泉州" in createSimplifiedResume,
        // the row shows them joined by "+" ("厦门+泉州").
        for (String name : names) tapRow(level, name);
        // A single pick may finish the level at once, so its title bar's save is clicked only if
        // it is still open.
        if (!level.isFinishing()) click(level, R.id.tv_titleBarRight);
        returnTo(top, level, down);
        // The level's result makes the top picker finish too, passing its own result on to the
        // caller.
        assertTrue(top.isFinishing());
        // The picker opened itself for the next level, so Robolectric no longer knows which request the first answers.
        shadowOf(caller).callOnActivityResult(request, shadowOf(top).getResultCode(), shadowOf(top).getResultIntent());
    }

    /** The simplified resume's form, as the "my" tab opens it for the seeker without a resume, filled and sent: the wizard's next step. */
    static Intent createSimplifiedResume() {
        app();
        UserPrefs.saveLoginInfo("seek-token-2", false, true, "13900000001", "", "p_2001", "sig_p_2001");
        // With no resume and setChange(true), the resume row opens the simplified form in its
        // create mode.
        UserPrefs.setChange(true);
        MainActivity main = launch(MainActivity.class);
        click(main, R.id.tv_tabMine);
        assertTrue(idleUntil(() -> UserPrefs.getMyCenterBindWeChatHintTime() > 0));
        click(main, R.id.rl_userInfo);
        BlueCreateAndEditResumeActivity form = (BlueCreateAndEditResumeActivity) follow(nextScreen());
        // btn_createResume is clicked before any field of the form is filled.
        click(form, R.id.btn_createResume);
        click(form, R.id.tv_sexWoman);
        type(form, R.id.et_userName, "李小红");
        click(form, R.id.rl_birthday);
        pick("1998");
        click(form, R.id.rl_height);
        pick("162");
        click(form, R.id.rl_edu);
        pick("高中");
        click(form, R.id.rl_startWorkTime);
        // A separate click opens each of these pickers, unlike the chained birthday pickers of the
        // full wizard.
        pick("2018-07");

        click(form, R.id.rl_hopeWork);
        Intent started = nextScreen();
        Activity jobs = follow(started);
        ResumePickerTest.tapLabel(jobs, "客服专员");
        click(jobs, R.id.tv_titleBarRight);
        // The job picker answers the form only after its title bar save, since labels can be
        // multi-selected.
        returnTo(form, jobs, started);

        click(form, R.id.rl_hopeSalary);
        started = nextScreen();
        Activity salaries = follow(started);
        tapRow(salaries, "4000及以上");
        returnTo(form, salaries, started);

        pickDown(form, R.id.rl_hopeWorkAddress, "福建", "厦门", "泉州");
        assertEquals("客服专员", text(form, R.id.tv_hopeWork));
        assertEquals("4000及以上", text(form, R.id.tv_hopeSalary));
        assertEquals("厦门+泉州", text(form, R.id.tv_hopeWorkAddress));

        click(form, R.id.btn_createResumeNext);
        // The next step's intent is returned without following it, so a caller can check it or
        // follow it.
        return nextScreen();
    }

    /** With a multi-level pick, a filled simplified resume is created and the wizard goes on to work history. */
    @Test
    public void simplifiedResumeIsCreatedAndTheWizardGoesOn() {
        Intent next = createSimplifiedResume();
        assertEquals(BlueResumeCreateWorkActivity.class.getName(), next.getComponent().getClassName());
        // The work start picked on the form is passed on to the next step as the startWorkTime
        // extra.
        assertEquals("2018-07", next.getStringExtra("startWorkTime"));
        assertEquals("创建简历成功", ShadowToast.getTextOfLatestToast());
        assertEquals("李小红", UserPrefs.getResumeUserName());
        // Creating the simplified resume sets the stored resume flag and name in UserPrefs.
        assertTrue(UserPrefs.getResumeFlag());
    }

    /** The simplified resume wizard's work step, back from adding one work entry (2018-07 to now, 仓管员). */
    private static BlueResumeCreateWorkActivity wizardWithAWorkEntry() {
        // The returned intent is followed to reach the work step of the simplified wizard.
        BlueResumeCreateWorkActivity works = (BlueResumeCreateWorkActivity) follow(createSimplifiedResume());
        click(works, R.id.rl_addWork);
        Intent started = nextScreen();
        Activity work = follow(started);
        click(work, R.id.rl_startTime);
        pick("2018-07");
        click(work, R.id.rl_endTime);
        pick("至今");
        type(work, R.id.et_positionName, "仓管员");
        type(work, R.id.et_companyName, "海通物流有限公司");
        click(work, R.id.tv_save);
        // The work editor's result is handed back so the wizard lists the new entry.
        returnTo(works, work, started);
        return works;
    }

    /** A work entry added in the wizard is listed, saved, and the wizard goes on to the photo album. */
    @Test
    public void workAddedInTheWizardIsSavedBeforeTheAlbum() {
        BlueResumeCreateWorkActivity works = wizardWithAWorkEntry();
        String shown = ResumeEditTest.texts(works.findViewById(R.id.ll_addWokeDate));
        // A wizard work row shows "start - end" on one line and "position | company" on the next.
        assertTrue(shown, shown.contains("2018-07 - 至今\n仓管员 | 海通物流有限公司"));

        click(works, R.id.tv_saveWorkAndNext);
        Intent next = nextScreen();
        assertEquals(UploadAlbumActivity.class.getName(), next.getComponent().getClassName());
        // Saving the work step starts UploadAlbumActivity and shows the "保存成功..." toast.
        assertEquals("保存成功...", ShadowToast.getTextOfLatestToast());
    }

    /** A work entry opened twice (a double tap) and deleted in both editors leaves the wizard's work list empty. */
    @Test
    public void workDeletedInBothOfItsEditorsLeavesTheListEmpty() {
        BlueResumeCreateWorkActivity works = wizardWithAWorkEntry();

        View row = rowOf(works.findViewById(R.id.ll_addWokeDate), "2018-07 - 至今");
        // The same row is tapped twice, so two editors for the one entry are started before either
        // is followed.
        tap(row);
        Intent first = nextScreen();
        tap(row);
        Intent second = nextScreen();
        // The editors are handled in reverse order, newest first; both delete and return their
        // results to the wizard.
        for (Intent opened : new Intent[]{second, first}) {
            Activity editor = follow(opened);
            click(editor, R.id.tv_cancel);
            tap(ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok));
            returnTo(works, editor, opened);
        }
        assertEquals(View.VISIBLE, works.findViewById(R.id.rl_workNoData).getVisibility());
        // An empty list swaps the work list out for the no-data view.
        assertEquals(View.GONE, works.findViewById(R.id.ll_workHaveData).getVisibility());
    }

    /** A seeker without a resume creates one step by step (basic info, job intention, a work entry listed, then sent with 创建完成) and the editor shows it. */
    @Test
    public void fullResumeIsCreatedStepByStep() throws Exception {
        // "高中" is the degree picked in the chained birthday pickers.
        createUpToTheIntention("高中");

        Intent next = nextScreen();
        assertEquals(ResumeCreateWorkActivity.class.getName(), next.getComponent().getClassName());
        Activity work = follow(next);
        type(work, R.id.et_companyName, "海通物流有限公司");
        type(work, R.id.et_positionName, "仓库主管");
        pickCategory(work, R.id.tv_jobSort, "保安");
        tap(scrolledTo(work.findViewById(R.id.rl_startTime)));
        pick("2022-03");
        tap(scrolledTo(work.findViewById(R.id.rl_endTime)));
        pick("至今");
        writeWorkContent(work, "负责仓库出入库与盘点，管理六名员工。");
        // Before any entry has been added the save button reads "保存", and this first click lists
        // the entry on the same screen.
        assertEquals("保存", text(work, R.id.tv_save));
        click(work, R.id.tv_save);
        assertTrue(ResumeEditTest.texts(work.findViewById(R.id.ll_create_work_ok_area)).contains("海通物流有限公司"));

        // A second click on the same button sends the wizard and opens the full editor.
        click(work, R.id.tv_save);
        ResumeEditActivity edit = (ResumeEditActivity) follow(nextScreen());
        assertTrue(idleUntil(() -> "李小梅".equals(text(edit, R.id.tv_userName))));
        assertEquals("3000及以上", text(edit, R.id.tv_hopeSalary));
        // The editor shows the name from basic info, the salary from the intention, and the work
        // entry once loaded.
        assertTrue(idleUntil(() -> ResumeEditTest.texts(edit.findViewById(R.id.ll_workData)).contains("海通物流有限公司")));
    }
}
