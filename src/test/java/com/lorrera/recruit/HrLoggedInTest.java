package com.lorrera.recruit;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.app.lorrera.AppTest;
import com.lorrera.basic.config.AppSwitchHelper;
import com.lorrera.recruit.utils.AppConfig;
import com.lorrera.recruit.utils.ChatEventCenter;
import com.lorrera.recruit.utils.UserPrefs;

import org.junit.Before;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** Recruiter jobs start logged in as hr001, stored as LoginPresenter stores a login. */
public abstract class HrLoggedInTest extends AppTest {

    @Before
    public void logIn() {
        app();
        // A new process opens the recruiter home on its first tab; the field is static.
        AppConfig.tabIndex = 0;
        AppSwitchHelper.getInstance().setRunFlag(true);
        UserPrefs.setPersonId("2001");
        UserPrefs.setAccountId("3001");
        UserPrefs.saveLoginInfo("hr-token-1", true, true, "星程科技有限公司", "星程科技",
                "http://img.xingcheng.example/logo/501.png", "李经理", "http://img.xingcheng.example/hr/3001.png",
                "李经理", "http://img.xingcheng.example/hr/3001.png", "c_2001", "sig_c_2001", "e3b0c44298fc1c14",
                true, true, "管理员帐号");
        ChatEventCenter.getInstance().connect();
    }

    /** The screen an entry of the recruiter home opens. */
    public static android.app.Activity fromHome(int entry) {
        click(launch(com.lorrera.recruit.view.MainActivity.class), entry);
        return follow(nextScreen());
    }

    /** The screen an entry of "my centre" opens, reached from the recruiter home. */
    public static android.app.Activity fromCentre(int entry) {
        com.lorrera.recruit.view.MainActivity main = launch(com.lorrera.recruit.view.MainActivity.class);
        click(main, R.id.tv_tabMine);
        click(main, entry);
        return follow(nextScreen());
    }

    /** The texts the latest dialog shows. */
    public static List<String> dialogTexts() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        List<String> texts = new ArrayList<>();
        if (dialog != null && dialog.isShowing()) collect(dialog.getWindow().getDecorView(), texts);
        return texts;
    }

    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
    }
}
