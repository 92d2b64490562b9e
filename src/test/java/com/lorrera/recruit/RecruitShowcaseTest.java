/*
 * Covers the company showcase screen opened from the personal centre, whose manager and project
 * rows each carry an edit icon that starts an editor for a result. Robolectric does not pass a
 * result between the two activities by itself. Each test therefore follows the started intent into
 * the editor, acts there, and hands the editor's result code and intent back to the showcase with
 * receiveResult before checking its rows. Rows are found through their container layouts and
 * counted as child views.
 */
package com.lorrera.recruit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.lorrera.recruit.view.EditEnterpriseManagerActivity;
import com.lorrera.recruit.view.EditEnterpriseProjectActivity;
import com.lorrera.recruit.view.EnterpriseFeaturesActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Company showcase: the management-team and project editors. */
@RunWith(RobolectricTestRunner.class)
public class RecruitShowcaseTest extends HrLoggedInTest {

    @Test
    public void editedManagerIsSavedAndShownInTheShowcase() {
        Activity features = fromCentre(R.id.rl_companyIntroduce);
        ViewGroup managers = features.findViewById(R.id.ll_addManagerItem);
        // Exactly one manager row must be present before tapping, so getChildAt(0) is the seeded
        // manager.
        assertTrue(idleUntil(() -> managers.getChildCount() == 1));
        tap(managers.getChildAt(0).findViewById(R.id.iv_edit));

        Intent edit = shadowOf(features).getNextStartedActivityForResult().intent;
        assertEquals(EditEnterpriseManagerActivity.class.getName(), edit.getComponent().getClassName());
        Activity editor = follow(edit);
        assertEquals("陈总", text(editor, R.id.et_name));
        type(editor, R.id.et_position, "副总经理");
        click(editor, R.id.btn_saveButton);
        assertTrue(idleUntil(editor::isFinishing));

        shadowOf(features).receiveResult(edit, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        View row = managers.getChildAt(0);
        // The row's texts must include the new position after a slash. The row is read only after
        // the result has been delivered.
        assertTrue(texts(row).contains("/副总经理"));
    }

    @Test
    public void deletedProjectLeavesTheShowcase() {
        Activity features = fromCentre(R.id.rl_companyIntroduce);
        ViewGroup projects = features.findViewById(R.id.ll_addProjectItem);
        assertTrue(idleUntil(() -> projects.getChildCount() == 1));
        tap(projects.getChildAt(0).findViewById(R.id.iv_edit));

        Intent edit = shadowOf(features).getNextStartedActivityForResult().intent;
        assertEquals(EditEnterpriseProjectActivity.class.getName(), edit.getComponent().getClassName());
        Activity editor = follow(edit);
        click(editor, R.id.btn_deleteButton);
        assertTrue(idleUntil(editor::isFinishing));
        shadowOf(features).receiveResult(edit, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        assertEquals(0, projects.getChildCount());

        // A second showcase screen checks that the deletion outlived the first screen's rows. The
        // image title, one image of twenty, shows that this screen's data has loaded before its
        // project count is read.
        Activity reopened = fromCentre(R.id.rl_companyIntroduce);
        assertTrue(idleUntil(() -> "企业图片(1/20)".equals(text(reopened, R.id.tv_enterpriseImageTitle))));
        assertEquals(0, ((ViewGroup) reopened.findViewById(R.id.ll_addProjectItem)).getChildCount());
    }

    /** Beside the listed project and member, 添加项目 and 添加团队成员 open the editors for a new one. */
    @Test
    public void addEntriesOpenEditorsForANewItem() {
        Activity features = fromCentre(R.id.rl_companyIntroduce);
        ViewGroup projects = features.findViewById(R.id.ll_addProjectItem);
        assertTrue(idleUntil(() -> projects.getChildCount() == 1));
        click(features, R.id.tv_addProject);
        Intent project = shadowOf(features).getNextStartedActivityForResult().intent;
        assertEquals(EditEnterpriseProjectActivity.class.getName(), project.getComponent().getClassName());
        // For a new item each editor receives an empty-string extra, not a missing one.
        assertEquals("", project.getStringExtra(EditEnterpriseProjectActivity.projectDataExtraKey));
        click(features, R.id.tv_addTeam);
        Intent member = shadowOf(features).getNextStartedActivityForResult().intent;
        assertEquals(EditEnterpriseManagerActivity.class.getName(), member.getComponent().getClassName());
        assertEquals("", member.getStringExtra(EditEnterpriseManagerActivity.teamDataExtraKey));
    }
}
