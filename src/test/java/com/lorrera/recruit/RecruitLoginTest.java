/*
 * Checks the recruiter side's ways in and out. It extends AppTest instead of HrLoggedInTest, so no
 * recruiter is logged in when a test starts. Each test calls app() before setting preferences or
 * launching screens, then asserts on the next started intent. The cases are the run flag routing
 * the welcome screen to recruiter login, account and SMS-code logins storing the token, an ended
 * token being cleared, switching to the job-seeker side, the registration link, and dialling
 * customer service.
 */
package com.lorrera.recruit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.app.lorrera.AppTest;
import com.app.lorrera.activity.WelcomeActivity;
import com.lorrera.basic.config.AppSwitchHelper;
import com.lorrera.recruit.utils.UserPrefs;
import com.lorrera.recruit.view.LoginActivity;
import com.lorrera.recruit.view.MainActivity;
import com.lorrera.recruit.view.X5WebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The recruiter side's way in, from the app's start to the recruiter home, and out. */
@RunWith(RobolectricTestRunner.class)
public class RecruitLoginTest extends AppTest {

    @Test
    public void runFlagSendsTheStartToRecruiterLogin() {
        app();
        // These flags belong to the seeker side's own UserPrefs class. With the guide and privacy
        // flags already set, the run flag alone must route the start to recruiter login.
        com.app.lorrera.utils.UserPrefs.setGuideFlag(true);
        com.app.lorrera.utils.UserPrefs.setPrivacyPolicy(true);
        AppSwitchHelper.getInstance().setRunFlag(true);
        launch(WelcomeActivity.class);

        Intent next = nextScreen();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void enterpriseAccountLogsInAndOpensTheRecruiterHome() {
        app();
        LoginActivity login = launch(LoginActivity.class);
        type(login, R.id.et_userName, "hr001");
        type(login, R.id.et_userPwd, "123456");
        click(login, R.id.btn_login);

        Intent next = nextScreen();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The login stores the token and company name in UserPrefs by the time the home screen is
        // started.
        assertEquals("hr-token-1", UserPrefs.getAccountToken());
        assertEquals("星程科技有限公司", UserPrefs.getCompanyName());
        follow(next);

        // The enterprise login is remembered for the next visit (15 days)
        LoginActivity again = launch(LoginActivity.class);
        // A fresh login screen comes up with both the account and the password prefilled.
        assertEquals("hr001", text(again, R.id.et_userName));
        assertEquals("123456", text(again, R.id.et_userPwd));
    }

    @Test
    public void phoneAndSmsCodeLogIn() {
        app();
        LoginActivity login = launch(LoginActivity.class);
        // Tapping the login type switches to SMS-code mode, which the title shows.
        click(login, R.id.tv_loginType);
        assertEquals("验证码登录", text(login, R.id.tv_titleName));
        type(login, R.id.et_userName, "13900000001");
        click(login, R.id.tv_getCode);
        assertTrue(idleUntil(() -> "获取验证码成功".equals(ShadowToast.getTextOfLatestToast())));
        // After a successful send, the get-code button becomes a countdown label. Only its first
        // text, 60 seconds, is checked.
        assertTrue(idleUntil(() -> text(login, R.id.tv_getCode).equals("60秒后可重新获取")));

        // In this mode the password field takes the SMS code.
        type(login, R.id.et_userPwd, "123456");
        click(login, R.id.btn_login);
        Intent next = nextScreen();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("hr-token-1", UserPrefs.getAccountToken());
    }

    @Test
    public void anExpiredLoginClearsTheTokenAndOpensLogin() {
        app();
        // The stored token is one the server reports as ended. The bind flag is set as well before
        // interview management is opened with it.
        UserPrefs.setAccountToken("hr-token-the-server-ended");
        UserPrefs.setBindAccount(true);
        HrLoggedInTest.fromCentre(R.id.rl_interviewManagement);

        Intent next = nextScreen();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // Expiry leaves an empty string as the token, not null.
        assertEquals("", UserPrefs.getAccountToken());
    }

    @Test
    public void jobSeekingSwitchesToTheSeekerSide() {
        app();
        // The seeker token goes into the seeker side's UserPrefs, a different class from the
        // recruiter one used elsewhere in this file.
        com.app.lorrera.utils.UserPrefs.setToken("seek-token-1");
        LoginActivity login = launch(LoginActivity.class);
        click(login, R.id.tv_title_right);

        Intent next = nextScreen();
        assertEquals(com.app.lorrera.activity.MainActivity.class.getName(), next.getComponent().getClassName());
        // Switching sides also finishes the login screen.
        assertTrue(login.isFinishing());
    }

    @Test
    public void registerLinkOpensTheEnterpriseRegistrationPage() {
        app();
        LoginActivity login = launch(LoginActivity.class);
        TextView notice = login.findViewById(R.id.tv_notice);
        Spanned text = (Spanned) notice.getText();
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        // The first clickable span must cover exactly the 注册企业 words. Its onClick is then called
        // directly, with the notice view as the clicked view.
        assertEquals("注册企业", text.subSequence(text.getSpanStart(links[0]), text.getSpanEnd(links[0])).toString());
        links[0].onClick(shown(notice));

        Intent next = nextScreen();
        assertEquals(X5WebViewActivity.class.getName(), next.getComponent().getClassName());
        // The registration url must end with a p_phone parameter that has no value.
        assertTrue(next.getStringExtra("url"), next.getStringExtra("url").endsWith("&apiname=register&p_phone="));
    }

    @Test
    public void customerServiceIsDialled() {
        app();
        LoginActivity login = launch(LoginActivity.class);
        click(login, R.id.tv_call);

        Intent dial = nextScreen();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // ACTION_DIAL opens the dialer with the number filled in rather than placing the call, so
        // no call permission is involved.
        assertEquals("tel:4000000000", dial.getDataString());
    }
}
