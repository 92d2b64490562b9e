/*
 * Sets up recruiter-side Robolectric tests. Before each test, logIn stores the first recruiter's
 * identity and connects the chat event center. Static helpers then open the screen that an entry
 * of the home or of the centre tab leads to. Others collect the visible texts of a view tree or of
 * the latest dialog. A test may call logInAsHr002 to overwrite the stored identity before it opens
 * screens. pagePosts does what a page's form submission would do: it posts the fields over HTTP
 * and fails the test unless the reply reports success.
 */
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

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

/** Recruiter jobs start logged in as hr001, stored as LoginPresenter stores a login. */
public abstract class HrLoggedInTest extends AppTest {

    @Before
    public void logIn() {
        app();
        // A new process opens the recruiter home on its first tab; the field is static.
        AppConfig.tabIndex = 0;
        AppSwitchHelper.getInstance().setRunFlag(true);
        // The person and account ids are set before saveLoginInfo, whose IM account c_2001 belongs
        // to this recruiter. logInAsHr002 repeats the same three calls with the second account's
        // values.
        UserPrefs.setPersonId("2001");
        UserPrefs.setAccountId("3001");
        UserPrefs.saveLoginInfo("hr-token-1", true, true, "星程科技有限公司", "星程科技",
                "http://img.xingcheng.example/logo/501.png", "李经理", "http://img.xingcheng.example/hr/3001.png",
                "李经理", "http://img.xingcheng.example/hr/3001.png", "c_2001", "sig_c_2001", "e3b0c44298fc1c14",
                true, true, "管理员帐号");
        // Connecting comes last, after the IM account and its signature are saved. Tests that log
        // the IM client in as a candidate call connect again afterwards before they open the
        // recruiter's screens.
        ChatEventCenter.getInstance().connect();
    }

    /** The screen an entry of the recruiter home opens. */
    public static android.app.Activity fromHome(int entry) {
        // Clicks the entry on a freshly launched home screen, then follows the screen that click
        // started. Callers cast the returned activity to the type they expect.
        click(launch(com.lorrera.recruit.view.MainActivity.class), entry);
        return follow(nextScreen());
    }

    /** Logs in as hr002 instead: a company with no jobs of its own and nothing to pay with. */
    public static void logInAsHr002() {
        // Only the stored identity changes here. The chat event center is not reconnected, so the
        // IM connection that logIn made stays as it was.
        UserPrefs.setPersonId("2002");
        UserPrefs.setAccountId("3002");
        UserPrefs.saveLoginInfo("hr-token-2", true, true, "海通物流有限公司", "海通物流",
                "http://img.xingcheng.example/logo/502.png", "王主管", "http://img.xingcheng.example/hr/3002.png",
                "王主管", "http://img.xingcheng.example/hr/3002.png", "c_2002", "sig_c_2002", "a1b2c3d4e5f60708",
                true, true, "管理员帐号");
    }

    /** What a page of the recruiter site (opened by the app at url) does when its form is sent: posts the fields to its own address. */
    public static void pagePosts(String url, String form) throws IOException {
        // Posts to the same url the app opened, with a body the caller has already url-encoded.
        // setDoOutput must come before getOutputStream.
        HttpURLConnection post = (HttpURLConnection) new URL(url).openConnection();
        post.setDoOutput(true);
        post.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
        try (OutputStream out = post.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        // The \A delimiter makes next() return the whole body as one token. A reply without a
        // literal success true field fails the test and carries the reply as its message. A
        // non-2xx status makes getInputStream throw an IOException instead.
        String answer = new Scanner(post.getInputStream(), "UTF-8").useDelimiter("\\A").next();
        if (!answer.contains("\"success\":true")) throw new AssertionError(answer);
    }

    /** The screen an entry of "my centre" opens, reached from the recruiter home. */
    public static android.app.Activity fromCentre(int entry) {
        // The mine tab is clicked on the same MainActivity before the entry, because the entry
        // belongs to that tab's view.
        com.lorrera.recruit.view.MainActivity main = launch(com.lorrera.recruit.view.MainActivity.class);
        click(main, R.id.tv_tabMine);
        click(main, entry);
        return follow(nextScreen());
    }

    /** The texts the latest dialog shows. */
    public static List<String> dialogTexts() {
        // Returns an empty list when no dialog was shown or the latest one is no longer showing,
        // so callers can poll this until a dialog appears.
        Dialog dialog = ShadowDialog.getLatestDialog();
        List<String> texts = new ArrayList<>();
        if (dialog != null && dialog.isShowing()) collect(dialog.getWindow().getDecorView(), texts);
        return texts;
    }

    /**
     * Returns the visible texts of the view and its descendants, in depth-first order.
     */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // A view that is not VISIBLE is skipped together with its whole subtree. Subclasses of
        // TextView, such as Button and EditText, are collected too.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
    }
}
