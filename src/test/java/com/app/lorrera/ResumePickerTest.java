/*
 * Tests of the steps and pickers that the simplified resume form opens: binding a new phone with
 * an SMS code and then logging in with it, and choosing job categories from both the label picker
 * and the full category tree. find walks a view tree depth-first for a TextView with the given
 * text, and tapLabel climbs from that text to the view that takes the tap; ResumeWizardTest reuses
 * tapLabel. Both tests start from ResumeEditTest.simplifiedMyTab, so the resume row opens the
 * simplified form.
 */
package com.app.lorrera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.app.lorrera.activity.BlueCreateAndEditResumeActivity;
import com.app.lorrera.activity.BlueEditBindTelephoneActivity;
import com.app.lorrera.activity.LoginActivity;
import com.app.lorrera.activity.MainActivity;
import com.app.lorrera.utils.UserPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The pickers and steps the resume screens open. */
@RunWith(RobolectricTestRunner.class)
public class ResumePickerTest extends AppTest {

    /** The view showing text, or null. */
    static View find(View view, String text) {
        // contentEquals compares against the CharSequence itself, so styled text still matches;
        // the first match in child order wins, and null means no view under this one shows the
        // text.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Taps the category label with that name (the label's frame takes the tap). */
    static void tapLabel(Activity activity, String name) {
        View view = find(activity.getWindow().getDecorView(), name);
        while (!(view.getTag() instanceof Boolean)) view = (View) view.getParent();
        tap(view);
    }

    @Test
    public void r4_bindANewPhoneWithTheSmsCode() throws Exception {
        MainActivity main = ResumeEditTest.simplifiedMyTab();
        click(main, R.id.rl_userInfo);
        Activity form = follow(nextScreen());
        // The form shows the phone only after the resume loads, and the bind screen is opened from
        // that row.
        assertTrue(idleUntil(() -> "13800000001".equals(text(form, R.id.tv_phone))));
        click(form, R.id.rl_phone);
        Activity bind = follow(nextScreen());
        assertTrue(bind instanceof BlueEditBindTelephoneActivity);
        type(bind, R.id.phone_number, "13900000002");
        click(bind, R.id.code_btn);
        // Requesting the code must succeed before a code is typed.
        assertTrue(idleUntil(() -> "发送验证码成功！".equals(ShadowToast.getTextOfLatestToast())));
        type(bind, R.id.code_text, "654321");
        click(bind, R.id.tv_titleBarRight);
        assertTrue(idleUntil(() -> "验证码不正确".equals(ShadowToast.getTextOfLatestToast())));
        // A wrong code only shows a toast; the bind screen stays open.
        assertTrue(!bind.isFinishing());
        type(bind, R.id.code_text, "123456");
        click(bind, R.id.tv_titleBarRight);
        assertTrue(idleUntil(bind::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(bind).getResultCode());
        // On the right code the screen finishes with RESULT_OK and the new number in the "data"
        // extra.
        assertEquals("13900000002", shadowOf(bind).getResultIntent().getStringExtra("data"));

        // After a logout the account logs in with the new phone.
        bind.finish();
        // Both screens are finished so the main screen is on top for the settings and logout
        // steps.
        form.finish();
        click(main, R.id.tv_systemSetting);
        click(follow(nextScreen()), R.id.btn_exitLogin);
        LoginActivity login = (LoginActivity) follow(nextScreen());
        // tv_loginType switches the login screen's mode before the number and code are typed.
        click(login, R.id.tv_loginType);
        type(login, R.id.et_username, "13900000002");
        type(login, R.id.et_password, "123456");
        click(login, R.id.btn_login);
        assertEquals(MainActivity.class.getName(), nextScreen().getComponent().getClassName());
        // Logging in with the new phone returns the same token, so it is the same account.
        assertEquals("seek-token-1", UserPrefs.getToken());
    }

    /** A label and a category of the full tree ("其他类别") come back to the simplified resume. */
    @Test
    public void r5_aLabelAndATreeCategoryAreReturned() throws Exception {
        MainActivity main = ResumeEditTest.simplifiedMyTab();
        click(main, R.id.rl_userInfo);
        Activity form = follow(nextScreen());
        assertTrue(form instanceof BlueCreateAndEditResumeActivity);
        // The rows show once the resume has loaded.
        assertTrue(idleUntil(() -> "张三".equals(text(form, R.id.et_userName))));
        click(form, R.id.rl_hopeWork);
        Intent started = nextScreen();
        Activity picker = follow(started);
        tapLabel(picker, "保安");

        click(picker, R.id.rl_otherCategory);
        Intent treeStarted = nextScreen();
        Activity tree = follow(treeStarted);
        // The category tree opens a level per tap, and idling lets each group's children appear
        // before the next tap.
        tap(rowOf(tree.findViewById(R.id.expadnListView), "计算机/互联网"));
        idle();
        tap(rowOf(tree.findViewById(R.id.expadnListView), "软件开发"));
        idle();
        tap(((View) withText(tree.findViewById(R.id.expadnListView), "全部软件开发").getParent()));
        // The tree answers the label picker, not the form; the picker then answers the form after
        // its own save.
        ResumeEditTest.returnTo(picker, tree, treeStarted);
        assertTrue(withText(picker.findViewById(R.id.al_selectPosition), "全部软件开发") != null);

        click(picker, R.id.tv_titleBarRight);
        ResumeEditTest.returnTo(form, picker, started);
        // The form lists the label first and the tree category after it, joined by a comma.
        assertEquals("保安,全部软件开发", text(form, R.id.tv_hopeWork));
    }
}
