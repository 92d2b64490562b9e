/*
 * Tests that add and delete the skill, language, certificate and award-style rows of
 * ResumeEditActivity, save the self-appraisal, switch automatic delivery and email the resume from
 * its preview. The @Before method stores the seeker's login through UserPrefs, so every test
 * starts logged in and the "my" tab opens the full editor. Section results are delivered with a
 * null data intent, so the editor's lists are expected to change from the result code alone.
 * deleteEntry and row are the shared steps for removing an entry and reading a row's text.
 */
package com.app.lorrera;

import static org.junit.Assert.assertEquals;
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

import com.app.lorrera.activity.ResumeEditActivity;
import com.app.lorrera.activity.ResumeEditAppraiseActivity;
import com.app.lorrera.activity.ResumeSubstituteDeliveryActivity;
import com.app.lorrera.utils.UserPrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

/** Resume items added and deleted from the resume edit screen; automatic delivery from the "my" tab. */
@RunWith(RobolectricTestRunner.class)
public class ResumeItemsTest extends AppTest {

    @Before
    public void loggedInSeeker() throws Exception {
        app();
        // The login is written straight into UserPrefs, without setChange(true), so
        // MyCenterTest.fromMyTab reaches the full ResumeEditActivity.
        UserPrefs.saveLoginInfo("seek-token-1", true, true, "13800000001", "zhangsan@example.com", "p_1001", "sig_p_1001");
    }

    @Test
    public void addedSkillIsListedAndDeletedAgain() throws Exception {
        ResumeEditActivity edit = (ResumeEditActivity) MyCenterTest.fromMyTab(R.id.rl_userInfo);
        ViewGroup skills = edit.findViewById(R.id.ll_skillData);
        // The seeded resume has exactly one skill; waiting for that count also marks that the
        // resume has loaded.
        assertTrue(idleUntil(() -> skills.getChildCount() == 1));

        click(edit, R.id.tv_addResumeSkill);
        Intent request = nextScreen();
        Activity skill = follow(request);
        type(skill, R.id.et_skillName, "Kotlin");
        click(skill, R.id.tv_save);
        assertTrue(idleUntil(skill::isFinishing));
        // Only the result code is delivered; the data intent is null, so the editor must update
        // its list without any entry data.
        shadowOf(edit).receiveResult(request, shadowOf(skill).getResultCode(), null);
        idle();
        assertEquals(2, skills.getChildCount());
        // A skill row's text starts with the name followed by "·" and further detail.
        assertTrue(row(skills, 1).startsWith("Kotlin·"));

        tap(skills.getChildAt(1));
        request = nextScreen();
        Activity again = follow(request);
        assertEquals("Kotlin", text(again, R.id.et_skillName));
        click(again, R.id.tv_cancel);
        // The delete button only asks for confirmation; the entry is removed when the dialog's
        // tv_ok is tapped.
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok));
        assertTrue(idleUntil(again::isFinishing));
        shadowOf(edit).receiveResult(request, shadowOf(again).getResultCode(), null);
        idle();
        // Deleting the added skill leaves the single seeded skill.
        assertEquals(1, skills.getChildCount());
    }

    @Test
    public void addedLanguageIsListedAndDeletedAgain() throws Exception {
        ResumeEditActivity edit = (ResumeEditActivity) MyCenterTest.fromMyTab(R.id.rl_userInfo);
        ViewGroup languages = edit.findViewById(R.id.ll_languageData);
        // The language list may start empty, so loading is detected through the skill list
        // instead.
        assertTrue(idleUntil(() -> ((ViewGroup) edit.findViewById(R.id.ll_skillData)).getChildCount() > 0));
        // Counting existing rows first lets the assertions hold however many languages the resume
        // already has.
        int before = languages.getChildCount();

        click(edit, R.id.tv_addResumeLanguage);
        Intent request = nextScreen();
        Activity language = follow(request);
        click(language, R.id.rl_languageName);
        Intent pickRequest = nextScreen();
        Activity pick = follow(pickRequest);
        // withText finds the label, and its parent row is the view that takes the tap.
        tap(((View) withText(pick.findViewById(R.id.ll_addDataLayout), "日语").getParent()));
        idle();
        // The language screen gets the picker's data intent, since the picked name travels in it.
        shadowOf(language).receiveResult(pickRequest, shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());
        assertEquals("日语", text(language, R.id.tv_languageName));
        click(language, R.id.tv_save);
        assertTrue(idleUntil(language::isFinishing));
        shadowOf(edit).receiveResult(request, shadowOf(language).getResultCode(), null);
        idle();
        assertEquals(before + 1, languages.getChildCount());
        // The new row sits at index before, so it is appended after the existing languages.
        assertTrue(row(languages, before).startsWith("日语"));

        deleteEntry(edit, languages, before);
    }

    @Test
    public void addedCertificateIsListedWithItsYear() throws Exception {
        ResumeEditActivity edit = (ResumeEditActivity) MyCenterTest.fromMyTab(R.id.rl_userInfo);
        ViewGroup certificates = edit.findViewById(R.id.ll_certificateData);
        assertTrue(idleUntil(() -> ((ViewGroup) edit.findViewById(R.id.ll_skillData)).getChildCount() > 0));
        int before = certificates.getChildCount();

        click(edit, R.id.tv_addResumeCertificate);
        Intent request = nextScreen();
        Activity certificate = follow(request);
        type(certificate, R.id.et_certificateName, "电工证");
        click(certificate, R.id.rl_certificateGetTime);
        ListView years = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Children of a ListView are only the rows on screen, so the first visible position is
        // subtracted to reach adapter position 2, which is two years before the current one.
        tap(years.getChildAt(2 - years.getFirstVisiblePosition()));
        String year = String.valueOf(Calendar.getInstance().get(Calendar.YEAR) - 2);
        assertEquals(year, text(certificate, R.id.tv_certificateGetTime));
        click(certificate, R.id.tv_save);
        assertTrue(idleUntil(certificate::isFinishing));
        shadowOf(edit).receiveResult(request, shadowOf(certificate).getResultCode(), null);
        idle();
        assertEquals(before + 1, certificates.getChildCount());
        assertEquals(year + "年\u3000\u3000电工证", row(certificates, before));

        deleteEntry(edit, certificates, before);
    }

    /** Self-appraisal. */
    @Test
    public void appraisalIsSavedAndShown() throws Exception {
        ResumeEditActivity edit = (ResumeEditActivity) MyCenterTest.fromMyTab(R.id.rl_userInfo);
        assertTrue(idleUntil(() -> ((ViewGroup) edit.findViewById(R.id.ll_skillData)).getChildCount() > 0));
        click(edit, R.id.tv_addWorkAppraise);
        Intent request = nextScreen();
        ResumeEditAppraiseActivity appraise = (ResumeEditAppraiseActivity) follow(request);
        type(appraise, R.id.et_content, "五年安卓开发经验，熟悉Kotlin与Java。");
        // The appraisal screen saves from its title bar's right action, so that handler is called
        // directly.
        appraise.onTitleRightClick();
        assertTrue(idleUntil(appraise::isFinishing));
        shadowOf(edit).receiveResult(request, shadowOf(appraise).getResultCode(), null);
        idle();
        assertEquals("五年安卓开发经验，熟悉Kotlin与Java。", text(edit, R.id.tv_appriseText));
    }

    @Test
    public void automaticDeliveryIsSwitchedOnAndOff() throws Exception {
        // The switch starts off, so the first tap must turn it on and the second off again.
        UserPrefs.setResumeSubstituteDelivery(false);
        click(MyCenterTest.myTab(), R.id.tv_resumeSubstituteDelivery);
        Activity delivery = follow(nextScreen());
        assertTrue(delivery instanceof ResumeSubstituteDeliveryActivity);
        click(delivery, R.id.iv_switch);
        // The preference changes only after the switch's save completes, so it is waited for
        // rather than read at once.
        assertTrue(idleUntil(UserPrefs::getResumeSubstituteDelivery));
        click(delivery, R.id.iv_switch);
        assertTrue(idleUntil(() -> !UserPrefs.getResumeSubstituteDelivery()));
    }

    @Test
    public void previewSendsTheResumeToTheTypedEmail() throws Exception {
        ResumeEditActivity edit = (ResumeEditActivity) MyCenterTest.fromMyTab(R.id.rl_userInfo);
        assertTrue(idleUntil(() -> ((ViewGroup) edit.findViewById(R.id.ll_skillData)).getChildCount() > 0));
        // The title bar's right button of the editor opens the resume preview.
        click(edit, R.id.tv_titleBarRight);
        Activity preview = follow(nextScreen());
        assertTrue(idleUntil(() -> "张三".equals(text(preview, R.id.tv_userName))));
        click(preview, R.id.tv_resumeSendEmail);
        Dialog email = ShadowDialog.getLatestDialog();
        ((TextView) email.findViewById(R.id.et_addExampleWord)).setText("lisi@example.com");
        tap(email.findViewById(R.id.tv_sure));
        // The confirmation is a new dialog, not the email dialog, and its hint message must
        // contain the typed address.
        assertTrue(idleUntil(() -> ShadowDialog.getLatestDialog() != email && ((TextView) ShadowDialog.getLatestDialog()
                .findViewById(R.id.tv_hintMessage)).getText().toString().contains("你的邮箱lisi@example.com")));
    }

    /** Opens the entry at the row and deletes it there, back on the edit screen the row is gone. */
    private static void deleteEntry(ResumeEditActivity edit, ViewGroup list, int i) {
        // The count is taken at the start, so the helper works on a list of any length and only
        // checks that exactly one row went away.
        int before = list.getChildCount();
        tap(list.getChildAt(i));
        Intent request = nextScreen();
        Activity entry = follow(request);
        click(entry, R.id.tv_cancel);
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok));
        assertTrue(idleUntil(entry::isFinishing));
        shadowOf(edit).receiveResult(request, shadowOf(entry).getResultCode(), null);
        idle();
        assertEquals(before - 1, list.getChildCount());
    }

    private static String row(ViewGroup list, int i) {
        // Row text is read from the row's tv_contentSort view, the label tested by the language
        // and certificate tests.
        return ((TextView) list.getChildAt(i).findViewById(R.id.tv_contentSort)).getText().toString();
    }
}
