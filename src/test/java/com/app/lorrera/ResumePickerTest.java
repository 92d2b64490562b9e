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
import com.app.lorrera.activity.BluePositionCategoryListActivity;
import com.app.lorrera.activity.LoginActivity;
import com.app.lorrera.activity.MainActivity;
import com.app.lorrera.utils.UserPrefs;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** A R1–R11: the pickers and steps the resume screens open. */
@RunWith(RobolectricTestRunner.class)
public class ResumePickerTest extends AppTest {

    /** The view showing text, or null. */
    static View find(View view, String text) {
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
        view.performClick();
    }

    @Test
    public void r4_bindANewPhoneWithTheSmsCode() throws Exception {
        ChatTest.seekerDevice();
        Activity bind = launch(BlueEditBindTelephoneActivity.class,
                new Intent(app(), BlueEditBindTelephoneActivity.class).putExtra("phone_number", "13800000001"));
        type(bind, R.id.phone_number, "13900000002");
        click(bind, R.id.code_btn);
        assertTrue(idleUntil(() -> "发送验证码成功！".equals(ShadowToast.getTextOfLatestToast())));
        type(bind, R.id.code_text, "654321");
        click(bind, R.id.tv_titleBarRight);
        assertTrue(idleUntil(() -> "验证码不正确".equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(!bind.isFinishing());
        type(bind, R.id.code_text, "123456");
        click(bind, R.id.tv_titleBarRight);
        assertTrue(idleUntil(bind::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(bind).getResultCode());
        assertEquals("13900000002", shadowOf(bind).getResultIntent().getStringExtra("data"));

        // The account now logs in with the new phone.
        LoginActivity login = launch(LoginActivity.class);
        click(login, R.id.tv_loginType);
        type(login, R.id.et_username, "13900000002");
        type(login, R.id.et_password, "123456");
        click(login, R.id.btn_login);
        assertEquals(MainActivity.class.getName(), nextScreen().getComponent().getClassName());
        assertEquals("seek-token-1", UserPrefs.getToken());
    }

    @Test
    public void r5_twoTappedCategoriesAreReturned() throws Exception {
        Activity picker = launch(BluePositionCategoryListActivity.class,
                new Intent(app(), BluePositionCategoryListActivity.class)
                        .putExtra("comeFromThatActivity", BlueCreateAndEditResumeActivity.class.getSimpleName()));
        tapLabel(picker, "保安");
        tapLabel(picker, "仓库管理员");
        click(picker, R.id.tv_titleBarRight);
        JSONArray chosen = new JSONArray(shadowOf(picker).getResultIntent().getStringExtra("setSelectPositionCategoryData"));
        assertEquals(2, chosen.length());
        assertEquals("030202", chosen.getJSONObject(0).getString("code"));
        assertEquals("040202", chosen.getJSONObject(1).getString("code"));
    }
}
