/*
 * Drives the seeker login screen through each way in: phone and code, account and password,
 * one-key, QQ and WeChat. It also covers the links to the agreement, password reset, registration
 * and recruiter login, and the rule that an ended token sends the user back to login. Each test
 * calls app() and then login(), which reaches the screen the way a logged-out user does. Outcomes
 * are read from the next-screen intent, dialogs, toasts and the token in UserPrefs, which stays
 * empty whenever a login did not complete.
 */
package com.app.lorrera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.TextView;

import com.app.lorrera.activity.ForgetPwdHtmlActivity;
import com.app.lorrera.activity.LoginActivity;
import com.app.lorrera.activity.MainActivity;
import com.app.lorrera.activity.OtherLoginBindAccountActivity;
import com.app.lorrera.activity.RegisterActivity;
import com.app.lorrera.activity.X5WebView;
import com.app.lorrera.utils.UserPrefs;
import com.app.lorrera.widget.CommonHintDialog;
import com.app.lorrera.widget.QqLoginDialog;
import com.app.lorrera.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The expired-login rule that every seeker request rests on. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest extends AppTest {

    /** The login screen as a logged-out user reaches it: the "my" tab asks for a login first. */
    static LoginActivity login() {
        // login() does not reset the app itself: callers run app() first, so no token is stored
        // and the tab click is redirected.
        MainActivity main = launch(MainActivity.class);
        click(main, R.id.tv_tabMine);
        Intent next = nextScreen();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        return (LoginActivity) follow(next);
    }

    /** A phone the server does not know gets a code, then logs in and is registered. */
    @Test
    public void phoneAndCodeLogInAndOpenTheMainScreen() {
        app();
        LoginActivity login = login();
        type(login, R.id.et_username, "13900000009");
        click(login, R.id.tv_getVerificationCode);
        // The button text turns into the countdown only after the code request succeeds, so the
        // code is entered after this wait.
        assertTrue(idleUntil(() -> text(login, R.id.tv_getVerificationCode).endsWith("秒后可重新获取")));
        type(login, R.id.et_password, "123456");
        click(login, R.id.btn_login);

        Intent next = nextScreen();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The prefix check together with the inequality shows that a new token was issued for this
        // phone, not the existing seeker's token.
        assertTrue(UserPrefs.getToken().startsWith("seek-token-"));
        assertNotEquals("seek-token-1", UserPrefs.getToken());
        assertEquals("13900000009", UserPrefs.getUsername());
    }

    /** A wrong password is refused with the server's message; the right one logs in. */
    @Test
    public void accountAndPasswordLogIn() {
        app();
        LoginActivity login = login();
        // tv_loginType switches the form from phone and code to account and password.
        click(login, R.id.tv_loginType);
        type(login, R.id.et_username, "张三");
        type(login, R.id.et_password, "654321");
        click(login, R.id.btn_login);
        // A refused login leaves the screen open and shows a CommonHintDialog with the server's
        // message, so no token is stored.
        assertTrue(idleUntil(() -> ShadowDialog.getLatestDialog() instanceof CommonHintDialog));
        assertEquals("用户名或密码错误", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_hintMessage)).getText().toString());
        assertEquals("", UserPrefs.getToken());

        // The same screen is reused with only the password retyped; the main screen intent is
        // expected straight after the click, with no wait.
        type(login, R.id.et_password, "123456");
        click(login, R.id.btn_login);
        assertEquals(MainActivity.class.getName(), nextScreen().getComponent().getClassName());
        assertEquals("seek-token-1", UserPrefs.getToken());
    }

    /** The one-key and QQ sign-in services answer "not available/cancelled" and the login screen says so. */
    @Test
    public void oneKeyAndQqSignInTellWhyTheyDidNotLogIn() {
        app();
        LoginActivity login = login();
        click(login, R.id.tv_oneKeyLogin);
        // The one-key check answers asynchronously, so the toast is waited for.
        assertTrue(idleUntil(() -> "未检测到手机号，暂时无法一键登录".equals(ShadowToast.getTextOfLatestToast())));

        click(login, R.id.tv_loginForQQ);
        // Without the QQ package the refusal comes at once, so the toast is read without waiting.
        assertEquals("未检测到QQ,请安装后登录", ShadowToast.getTextOfLatestToast());
        // Installing a PackageInfo with QQ's package name through the shadow package manager makes
        // the second tap find QQ installed.
        PackageInfo qq = new PackageInfo();
        qq.packageName = "com.tencent.mobileqq";
        shadowOf(login.getPackageManager()).installPackage(qq);
        click(login, R.id.tv_loginForQQ);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof QqLoginDialog);
        // The cancellation shows in the QqLoginDialog's own hint text, and the token stays empty.
        assertTrue(idleUntil(() -> "QQ登录已取消".equals(((TextView) dialog.findViewById(R.id.tv_hintMessage)).getText().toString())));
        assertEquals("", UserPrefs.getToken());
    }

    /** Without WeChat installed, confirming the hint opens WeChat's download page. */
    @Test
    public void weChatLoginWithoutWeChatOffersItsDownload() {
        app();
        LoginActivity login = login();
        click(login, R.id.tv_loginForWeiXin);
        // The hint dialog's tv_ok is what queues the ACTION_VIEW intent for the download page.
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok));
        Intent next = nextScreen();
        assertEquals(Intent.ACTION_VIEW, next.getAction());
        assertEquals("http://weixin.qq.com/m", next.getDataString());
    }

    /** WeChat answers the login request through its SDK channel; an account WeChat is not bound to goes on to binding. */
    @Test
    public void weChatAnswerGoesOnToBindingTheAccount() {
        app();
        LoginActivity login = login();
        // Builds the answer WeChat would send: a successful SendAuth response with a code and a
        // state, written into a Bundle by the SDK's toBundle.
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        resp.code = "wx-code-1";
        resp.state = "carjob_wx_login";
        Bundle answer = new Bundle();
        resp.toBundle(answer);
        // The token key entry is added next to the response, and MMessageActV2.send delivers the
        // bundle to this app's package the way WeChat's SDK channel does.
        answer.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = login.getPackageName();
        args.bundle = answer;
        MMessageActV2.send(login, args);

        // The SDK channel starts WXEntryActivity first; following it handles the answer and queues
        // the binding screen.
        Intent entry = nextScreen();
        assertEquals(WXEntryActivity.class.getName(), entry.getComponent().getClassName());
        Activity weChat = follow(entry);
        Intent bind = nextScreen();
        assertEquals(OtherLoginBindAccountActivity.class.getName(), bind.getComponent().getClassName());
        assertEquals("绑定后，下次直接使用微信登录", text(follow(bind), R.id.tv_topHint));
        // The entry screen finishes after passing the answer on, and no token is stored because
        // binding has to come first.
        assertTrue(weChat.isFinishing());
        assertEquals("", UserPrefs.getToken());
    }

    /** Agreement, forgotten password and registration open from the login screen. */
    @Test
    public void agreementForgetPasswordAndRegisterOpen() {
        app();
        LoginActivity login = login();
        click(login, R.id.tv_userProtocol);
        Intent protocol = nextScreen();
        assertEquals(X5WebView.class.getName(), protocol.getComponent().getClassName());
        // Only the apiname at the end of the url is checked; follow also creates the web screen.
        assertTrue(protocol.getStringExtra("url").endsWith("apiname=lorrera_protocol"));
        follow(protocol);

        // The forgotten-password link is reached on the password form, so the form is switched
        // first.
        click(login, R.id.tv_loginType);
        click(login, R.id.tv_forgetPassword);
        Intent forget = nextScreen();
        assertEquals(ForgetPwdHtmlActivity.class.getName(), forget.getComponent().getClassName());
        Activity page = follow(forget);
        // The web view must load exactly the url that the intent carried.
        assertEquals(forget.getStringExtra("url"), shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
        assertTrue(forget.getStringExtra("url").endsWith("apiname=forgetpassword"));
        // Clicks still go to the login screen, which stays alive behind the screens already
        // followed.
        click(login, R.id.tv_register);
        Intent register = nextScreen();
        assertEquals(RegisterActivity.class.getName(), register.getComponent().getClassName());
        follow(register);
    }

    /** "我要招人" without a recruiter login opens the recruiter login and leaves. */
    @Test
    public void switchToRecruiterOpensRecruiterLogin() {
        app();
        LoginActivity login = login();
        click(login, R.id.tv_titleBarRight);
        Intent next = nextScreen();
        assertEquals(com.lorrera.recruit.view.LoginActivity.class.getName(), next.getComponent().getClassName());
        // The seeker login finishes as it hands over to the recruiter login.
        assertTrue(login.isFinishing());
        follow(next);
    }

    @Test
    public void anExpiredLoginClearsTheTokenAndOpensLogin() {
        app();
        // The main screen's requests carry this token; the server's expired-login answer must
        // clear it and queue the login screen, and both are checked below.
        UserPrefs.setToken("token-the-server-ended");
        launch(MainActivity.class);

        Intent next = nextScreen();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("", UserPrefs.getToken());
    }
}
