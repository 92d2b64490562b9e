/*
 * Covers a login with no bound enterprise account: it is sent to a bind web page, and each entry
 * point reacts once the page reports success. UserPrefs is reset to an empty account id and an
 * unbound flag before MainActivity launches, so the screen starts from that state. The bind page
 * is an X5WebViewActivity. The tests call bindCompanySuccess on the bridge registered as
 * AndroidLocalInstance, then pass the page's result back to MainActivity by hand, because
 * Robolectric does not deliver results between activities itself. The last test logs in as hr002
 * and walks the incomplete-company prompts.
 */
package com.lorrera.recruit;

import static com.lorrera.recruit.RecruitViews.clickInDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.lorrera.recruit.utils.JsBridge;
import com.lorrera.recruit.utils.UserPrefs;
import com.lorrera.recruit.view.LoginActivity;
import com.lorrera.recruit.view.MainActivity;
import com.lorrera.recruit.view.X5WebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Binding a personal login to an enterprise account, the recruiter home's notices. */
@RunWith(RobolectricTestRunner.class)
public class RecruitNoticesTest extends HrLoggedInTest {

    @Test
    public void anUnboundLoginIsAskedToBindAndIsBoundAfterThePage() {
        // A personal login: no enterprise account id came with it.
        UserPrefs.setAccountId("");
        UserPrefs.setBindAccount(false);
        MainActivity main = launch(MainActivity.class);
        click(main, R.id.rl_positionManagementTop);
        assertTrue(dialogTexts().contains("您当前登录的账号还未绑定企业账号，绑定后即可使用此功能"));
        clickInDialog("去绑定");

        Intent bind = nextScreen();
        assertEquals(X5WebViewActivity.class.getName(), bind.getComponent().getClassName());
        // The url's last parameter selects the page, bind_company here. The assertion message
        // prints the whole url if the suffix differs.
        assertTrue(bind.getStringExtra("url"), bind.getStringExtra("url").endsWith("&apiname=bind_company"));
        // The page ends itself once the account is bound.
        X5WebViewActivity page = (X5WebViewActivity) follow(bind);
        // Setting the calling activity lets the page's setResult be read back through its shadow,
        // as if MainActivity had started it for a result.
        shadowOf(page).setCallingActivity(main.getComponentName());
        JsBridge bridge = (JsBridge) shadowOf((WebView) page.findViewById(R.id.mWebView)).getJavascriptInterface("AndroidLocalInstance");
        bridge.bindCompanySuccess("3001");
        // bindCompanySuccess with id 3001 must finish the page by itself. The bound flag is
        // checked only after the result is handed back.
        assertTrue(page.isFinishing());
        // The page's own result code and intent are replayed into MainActivity's onActivityResult,
        // after which the bind flag must read true.
        shadowOf(main).receiveResult(bind, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        assertTrue(UserPrefs.getBindAccount());
    }

    @Test
    public void aBindFromMyCentreTakes() {
        UserPrefs.setAccountId("");
        UserPrefs.setBindAccount(false);
        MainActivity main = launch(MainActivity.class);
        click(main, R.id.tv_tabMine);
        // With no bound account, tapping the header info block in my centre shows the same bind
        // dialog instead of opening an account page.
        click(main, R.id.cl_topInfo);
        clickInDialog("去绑定");
        Intent bind = nextScreen();
        X5WebViewActivity page = (X5WebViewActivity) follow(bind);
        shadowOf(page).setCallingActivity(main.getComponentName());
        ((JsBridge) shadowOf((WebView) page.findViewById(R.id.mWebView)).getJavascriptInterface("AndroidLocalInstance")).bindCompanySuccess("3001");
        shadowOf(main).receiveResult(bind, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());

        // The header shows the bound company, and the login opens the company's account page in place of the bind prompt.
        assertTrue(idleUntil(() -> "星程科技有限公司".equals(((TextView) main.findViewById(R.id.tv_companyName)).getText().toString())));
        // Once bound, the not-bound label is hidden, and a second tap on the same block starts the
        // company_account page.
        assertEquals(View.GONE, main.findViewById(R.id.tv_noBindCompanyAccount).getVisibility());
        click(main, R.id.cl_topInfo);
        Intent company = nextScreen();
        assertTrue(company.getStringExtra("url"), company.getStringExtra("url").endsWith("&apiname=company_account"));
    }

    @Test
    public void aBindFromAResumeRowEndsOnTheLoginToLogInAgain() {
        // Only the bind flag is cleared here, and the account id is left as it was. A tap on a
        // home resume row still asks for the bind.
        UserPrefs.setBindAccount(false);
        MainActivity main = launch(MainActivity.class);
        RecyclerView list = main.findViewById(R.id.rv_resumeList);
        assertTrue(idleUntil(() -> list.getChildCount() > 0));
        // Tapping the first resume row of an unbound login raises the bind dialog.
        tap(list.getChildAt(0));
        clickInDialog("去绑定");

        // The row's page awaits no result, so the bound account logs in again.
        X5WebViewActivity page = (X5WebViewActivity) follow(nextScreen());
        ((JsBridge) shadowOf((WebView) page.findViewById(R.id.mWebView)).getJavascriptInterface("AndroidLocalInstance")).bindCompanySuccess("3001");
        // No calling activity was set for this page. After the bind, the next started screen is
        // LoginActivity, which shows the re-login notice.
        assertTrue(follow(nextScreen()) instanceof LoginActivity);
        assertTrue(dialogTexts().toString(), dialogTexts().contains("绑定成功，请重新登录验证身份"));
    }

    @Test
    public void anIncompleteCompanyIsAskedForItsProfileThenItsLicence() {
        LoginActivity login = launch(LoginActivity.class);
        type(login, R.id.et_userName, "hr002");
        type(login, R.id.et_userPwd, "123456");
        click(login, R.id.btn_login);
        // Logging in as hr002 replaces the recruiter used elsewhere. The main screen is followed
        // from the intent that the login starts.
        MainActivity main = (MainActivity) follow(nextScreen());

        // The prompt shows up only after MainActivity has loaded the company's state, so the test
        // waits for its button text before reading the message.
        assertTrue(idleUntil(() -> dialogTexts().contains("去完善")));
        assertTrue(dialogTexts().toString(), dialogTexts().contains("未完善企业资料\n发布职位无法对外展示"));
        clickInDialog("去完善");
        Intent profile = nextScreen();
        assertTrue(profile.getStringExtra("url"), profile.getStringExtra("url").endsWith("&apiname=modify_company"));

        // Handing RESULT_OK with no data back for the profile intent moves MainActivity on to the
        // licence prompt. That prompt's 去上传 button starts the company_audit page.
        shadowOf(main).receiveResult(profile, Activity.RESULT_OK, null);
        assertTrue(dialogTexts().toString(), dialogTexts().contains("去上传"));
        clickInDialog("去上传");
        assertTrue(nextScreen().getStringExtra("url").endsWith("&apiname=company_audit"));
    }
}
