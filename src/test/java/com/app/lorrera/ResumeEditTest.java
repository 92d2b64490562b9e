/*
 * Tests that a section edited on its own screen shows up in the resume editor's lists. They also
 * hold the helpers the other resume tests import. A test opens the editor and follows the Intent
 * of the section screen. It fills the fields, with pick choosing from picker dialogs, saves and
 * waits for the section to finish. returnTo then hands the section's result to the editor, and
 * texts collects what the editor shows so it can be checked. loggedIn and simplifiedMyTab set up
 * the seeker and the main screen that the tests start from.
 */
package com.app.lorrera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.app.lorrera.activity.LoginActivity;
import com.app.lorrera.activity.ResumeEditActivity;
import com.app.lorrera.activity.MainActivity;
import com.app.lorrera.activity.ResumeBaseInfoActivity;
import com.app.lorrera.activity.ResumeJobIntentionActivity;
import com.app.lorrera.activity.ResumeEduActivity;
import com.app.lorrera.activity.ResumeWorkActivity;
import com.app.lorrera.utils.UserPrefs;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The resume editor and its section screens; a saved section shows in the editor's list. */
@RunWith(RobolectricTestRunner.class)
public class ResumeEditTest extends AppTest {

    /** The seeker as LoginActivity stores the loginnew answer. */
    static void loggedIn() throws Exception {
        app();
        // The JSON has the shape of the login answer: a token, a has_resume flag, contact fields,
        // the IM identifier and signature, and rend_data with the person id and user name.
        LoginActivity.saveLoginResult(new JSONObject("{\"token\":\"seek-token-1\",\"has_resume\":true,\"is_open\":\"1\","
                + "\"mobile_phone\":\"13800000001\",\"email\":\"zhangsan@example.com\",\"qcloud_identifier\":\"p_1001\","
                + "\"qcloud_usersig\":\"sig_p_1001\",\"rend_data\":{\"person_id\":\"1001\",\"user_name\":\"张三\"}}"));
    }

    /** The main screen on the "my" tab of the seeker whose resume opens in the simplified form. */
    static MainActivity simplifiedMyTab() throws Exception {
        loggedIn();
        UserPrefs.setChange(true);
        MainActivity main = launch(MainActivity.class);
        click(main, R.id.tv_tabMine);
        return main;
    }

    /** Every text shown under the view. */
    static String texts(View view) {
        // A TextView (including EditText and Button) adds its text plus a newline. A ViewGroup
        // adds its children's texts depth-first in child order, and any other view adds nothing.
        // For example, a layout holding TextViews "a" and "b" yields "a\nb\n".
        if (view instanceof TextView) return ((TextView) view).getText() + "\n";
        StringBuilder all = new StringBuilder();
        // The instanceof test in the loop condition ends the loop at once for a view that is not a
        // group.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            all.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return all.toString();
    }

    /** Picks the named entry of the picker dialog open now. */
    static void pick(String name) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The cast throws if the latest dialog is not an AlertDialog, so this only works on list
        // pickers.
        ListView list = ((AlertDialog) dialog).getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Items are compared through String.valueOf, so entries that are not strings match on
            // their toString text.
            if (name.equals(String.valueOf(list.getAdapter().getItem(i)))) {
                // The click goes through the ListView's item-click listener, as a tap would. idle
                // then lets the work it posts run before the test goes on.
                list.performItemClick(list.getChildAt(i), i, list.getAdapter().getItemId(i));
                idle();
                return;
            }
        }
        // When no entry matches, the test fails with a message naming the missing entry.
        throw new AssertionError("no " + name + " in the picker");
    }

    /** The editor gets its section screen's result, as the system returns it. */
    static void returnTo(Activity caller, Activity section, Intent started) {
        // The section must have called finish, or its result code and data are not final yet.
        assertTrue(section.isFinishing());
        // Robolectric does not route results between activities. receiveResult calls the caller's
        // onActivityResult with the started Intent and the section's result code and data.
        shadowOf(caller).receiveResult(started, shadowOf(section).getResultCode(), shadowOf(section).getResultIntent());
        idle();
    }

    @Test
    public void addedEducationShowsInTheEditor() throws Exception {
        ResumeEditActivity edit = (ResumeEditActivity) MyCenterTest.fromMyTab(R.id.rl_userInfo);
        ViewGroup schools = edit.findViewById(R.id.ll_educationData);
        idleUntil(() -> texts(schools).contains("泉州师范学院"));

        click(edit, R.id.tv_addEducationContent);
        Intent started = nextScreen();
        ResumeEduActivity edu = (ResumeEduActivity) follow(started);
        type(edu, R.id.et_eduSchool, "华侨大学厦门校区");
        type(edu, R.id.et_eduMajor, "计算机科学");
        click(edu, R.id.rl_educationArea);
        pick("硕士");
        click(edu, R.id.rl_eduStartTime);
        pick("2019-09");
        click(edu, R.id.rl_eduEndTime);
        pick("2022-06");
        click(edu, R.id.tv_save);
        idleUntil(edu::isFinishing);
        returnTo(edit, edu, started);

        String shown = texts(schools);
        // The whole shown text is the failure message. A school row joins degree, school and major
        // with "|".
        assertTrue(shown, shown.contains("硕士|华侨大学厦门校区|计算机科学"));
        assertTrue(shown, shown.contains("泉州师范学院"));
        // The added school stands under the first, as wide as the list, and opens to be edited.
        View second = scrolledTo(schools.getChildAt(1));
        // The row is compared with its container's width, so it fills the list and is not laid out
        // at its content width.
        assertEquals(schools.getWidth(), second.getWidth());
        tap(second);
        ResumeEduActivity opened = (ResumeEduActivity) follow(nextScreen());
        assertTrue(idleUntil(() -> "华侨大学厦门校区".equals(text(opened, R.id.et_eduSchool))));
        // The server kept it: the editor opened anew reads it back.
        ResumeEditActivity again = (ResumeEditActivity) MyCenterTest.fromMyTab(R.id.rl_userInfo);
        assertTrue(idleUntil(() -> texts(again.findViewById(R.id.ll_educationData)).contains("2019-09 至 2022-06")));
    }

    @Test
    public void editedWorkShowsInTheEditor() throws Exception {
        ResumeEditActivity edit = (ResumeEditActivity) MyCenterTest.fromMyTab(R.id.rl_userInfo);
        ViewGroup works = edit.findViewById(R.id.ll_workData);
        assertTrue(idleUntil(() -> texts(works).contains("闽南软件有限公司")));

        tap(works.getChildAt(0));
        Intent started = nextScreen();
        // The first work row carries its id as work_id (801), which tells the work screen to edit
        // that entry.
        assertEquals("801", started.getStringExtra("work_id"));
        ResumeWorkActivity work = (ResumeWorkActivity) follow(started);
        type(work, R.id.et_companyName, "厦门云帆网络有限公司");
        type(work, R.id.et_positionName, "移动端组长");
        click(work, R.id.tv_save);
        assertTrue(idleUntil(work::isFinishing));
        returnTo(edit, work, started);

        String shown = texts(works);
        assertTrue(shown, shown.contains("厦门云帆网络有限公司") && shown.contains("移动端组长"));
        // The old company name is gone, so saving replaced the entry instead of adding one.
        assertTrue(shown, !shown.contains("闽南软件有限公司"));
    }

    @Test
    public void addedWorkShowsInTheEditor() throws Exception {
        ResumeEditActivity edit = (ResumeEditActivity) MyCenterTest.fromMyTab(R.id.rl_userInfo);
        ViewGroup works = edit.findViewById(R.id.ll_workData);
        assertTrue(idleUntil(() -> texts(works).contains("闽南软件有限公司")));

        tap(scrolledTo(edit.findViewById(R.id.tv_addWorkExperience)));
        Intent started = nextScreen();
        ResumeWorkActivity work = (ResumeWorkActivity) follow(started);
        type(work, R.id.et_companyName, "厦门云帆网络有限公司");
        type(work, R.id.et_positionName, "移动端组长");
        ResumeWizardTest.pickCategory(work, R.id.tv_jobSort, "保安");
        tap(scrolledTo(work.findViewById(R.id.rl_startTime)));
        pick("2022-03");
        tap(scrolledTo(work.findViewById(R.id.rl_endTime)));
        pick("至今");
        ResumeWizardTest.writeWorkContent(work, "负责安卓客户端的架构与发布，带三人小组。");
        click(work, R.id.tv_save);
        assertTrue(idleUntil(work::isFinishing));
        returnTo(edit, work, started);

        String shown = texts(works);
        assertTrue(shown, shown.contains("厦门云帆网络有限公司") && shown.contains("闽南软件有限公司"));
        // A second entry leaves the resume's completeness as it was.
        assertFalse(String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("简历完善度"));
    }

    @Test
    public void editedBasicInfoShowsInTheEditor() throws Exception {
        ResumeEditActivity edit = (ResumeEditActivity) MyCenterTest.fromMyTab(R.id.rl_userInfo);
        assertTrue(idleUntil(() -> !text(edit, R.id.tv_userName).isEmpty()));

        click(edit, R.id.cl_baseInfoDetail);
        Intent started = nextScreen();
        ResumeBaseInfoActivity basic = (ResumeBaseInfoActivity) follow(started);
        type(basic, R.id.et_baseName, "张小三");
        click(basic, R.id.rl_jobState);
        pick("在职-考虑机会");
        click(basic, R.id.tv_save);
        assertTrue(idleUntil(basic::isFinishing));
        returnTo(edit, basic, started);

        assertEquals("张小三", text(edit, R.id.tv_userName));
        // The status line joins the picked job state and the arrival time with " / ".
        assertEquals("在职-考虑机会 / 随时到岗", text(edit, R.id.tv_jobStatus));
    }

    @Test
    public void changedSalaryWishShowsInTheEditor() throws Exception {
        // setChange is not set here, so the full resume editor opens rather than the simplified
        // form.
        loggedIn();
        MainActivity main = launch(MainActivity.class);
        click(main, R.id.tv_tabMine);
        click(main, R.id.rl_userInfo);
        Intent opened = nextScreen();
        ResumeEditActivity edit = (ResumeEditActivity) follow(opened);
        assertTrue(idleUntil(() -> !text(edit, R.id.tv_hopeSalary).isEmpty()));

        click(edit, R.id.cl_jobIntentDetail);
        Intent started = nextScreen();
        ResumeJobIntentionActivity intention = (ResumeJobIntentionActivity) follow(started);
        // The save button only becomes visible once the intention page has loaded its data, so no
        // click happens before then.
        assertTrue(idleUntil(() -> intention.findViewById(R.id.tv_save).getVisibility() == View.VISIBLE));
        click(intention, R.id.tv_salary);
        Intent choose = nextScreen();
        Activity salaries = follow(choose);
        ViewGroup rows = salaries.findViewById(R.id.ll_addDataLayout);
        for (int i = 0; i < rows.getChildCount(); i++) {
            // Every row whose text contains the salary is tapped; the loop does not stop at the
            // first match.
            if (texts(rows.getChildAt(i)).contains("8000及以上")) tap(rows.getChildAt(i));
        }
        // Two results are passed back by hand: first from the salary list to the intention page,
        // then, after saving, from the intention page to the editor.
        returnTo(intention, salaries, choose);
        assertEquals("8000及以上", text(intention, R.id.tv_salary));
        click(intention, R.id.tv_save);
        assertTrue(idleUntil(intention::isFinishing));
        returnTo(edit, intention, started);

        assertEquals("8000及以上", text(edit, R.id.tv_hopeSalary));
    }
}
