/*
 * Covers two prompts the full home shows from its data, and the simplified home's hot categories.
 * The job-status question is guarded by the static HomePageFragment.feedbackEnabled, and answering
 * it turns the flag off. Because the flag outlives a test, it is set to true inside the test and
 * again after every test. Once the status is answered, a popup proposes a category, and saving it
 * reloads the home's category tabs.
 */
package com.app.lorrera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.app.lorrera.activity.BlueJobListActivity;
import com.app.lorrera.activity.HomePageFragment;
import com.app.lorrera.activity.MainActivity;
import com.app.lorrera.utils.CommonUtils;
import com.app.lorrera.utils.UserPrefs;
import com.app.lorrera.widget.JobStateDialog;
import com.app.lorrera.widget.TabIndicator;

import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Job-status feedback and recommended categories, and the simplified home's hot categories. */
@RunWith(RobolectricTestRunner.class)
public class HomePromptsTest extends AppTest {

    /** A process starts asking for the job-status feedback. */
    @After
    public void askFeedbackAgain() {
        // Without this reset, a test that answered the question would leave feedbackEnabled false
        // for every later test in the same process.
        HomePageFragment.feedbackEnabled = true;
    }

    /** The seeker answers the job-status question and adds the proposed category to the home recommendations. */
    @Test
    public void homePromptsTakeJobStatusAndRecommendedCategories() {
        app();
        HomePageFragment.feedbackEnabled = true;
        // A seeker whose home data carries the feedback question and a category proposal.
        UserPrefs.saveLoginInfo("seek-token-3", true, true, "13800000003", "", "p_3001", "sig_p_3001");
        MainActivity main = launch(MainActivity.class);
        // A one-element array lets the lambda store the dialog it found, since a local variable
        // captured by a lambda must be effectively final.
        Dialog[] state = new Dialog[1];
        assertTrue(idleUntil(() -> (state[0] = ShadowDialog.getShownDialogs().stream()
                .filter(d -> d instanceof JobStateDialog).findFirst().orElse(null)) != null));
        assertEquals("你现在的求职状态是？", ((TextView) state[0].findViewById(R.id.tv_title)).getText().toString());
        // tv_optionTwo picks the second status and tv_ok sends it. The wait for the 设置成功 toast
        // covers the server round trip.
        tap(state[0].findViewById(R.id.tv_optionTwo));
        tap(state[0].findViewById(R.id.tv_ok));
        assertTrue(idleUntil(() -> "设置成功".equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(state[0].isShowing());
        assertFalse(HomePageFragment.feedbackEnabled);

        // The category proposal is a PopupWindow, not a dialog, and is already showing once the
        // status has been set.
        PopupWindow popup = shadowOf(app()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        View content = popup.getContentView();
        assertTrue(((TextView) content.findViewById(R.id.tv_hintMessage)).getText().toString().contains("产品/运营"));
        tap(content.findViewById(R.id.tv_submit));
        // The match is exact, so the toast text must include its trailing dots.
        assertTrue(idleUntil(() -> "保存成功...".equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(popup.isShowing());
        // The home reloads with the category now in the job intention.
        TabIndicator tabs = main.findViewById(R.id.ti_category);
        assertTrue(idleUntil(() -> tabs.getTabTitles().contains("产品/运营")));
    }

    /** The hot categories tab lists the local categories, and one opens the job list for that category. */
    @Test
    public void hotCategoryOpensItsJobList() {
        app();
        UserPrefs.setToken("seek-token-1");
        UserPrefs.setResumeFlag(true);
        UserPrefs.setChange(true);
        MainActivity main = launch(MainActivity.class);
        // The hot categories appear under ll_hotJob only after the tv_hotJobTitle tab is tapped.
        tap(scrolledTo(main.findViewById(R.id.tv_hotJobTitle)));
        View hotJobs = main.findViewById(R.id.ll_hotJob);
        assertTrue(withText(hotJobs, "餐饮类") != null);
        tap(scrolledTo(withText(hotJobs, "仓库管理员")));
        Intent list = nextScreen();
        assertEquals(BlueJobListActivity.class.getName(), list.getComponent().getClassName());
        // The list intent carries its search parameters as a map under CommonUtils.PARAM_MAP; code
        // holds 仓库管理员's category code.
        assertEquals("040202", ((Map<?, ?>) list.getSerializableExtra(CommonUtils.PARAM_MAP)).get("code"));
    }
}
