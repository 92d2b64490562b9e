/*
 * Checks the dialogs and popups that seeker screens open. Each test reaches a trigger through
 * other test classes' helpers (LoginTest, WebPageTest, CompanyTest, JobDetailTest, SearchTest). It
 * then waits until ShadowDialog's latest dialog, or the app's latest popup, is the expected
 * widget. It checks the widget's texts, taps a button, and asserts the effect on prefs, the next
 * screen or the widget's visibility. clickRow serves the popup lists by finding a row by its text.
 */
package com.app.lorrera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.app.lorrera.activity.AddressRouteActivity;
import com.app.lorrera.activity.GroupSearchActivity;
import com.app.lorrera.activity.JobListActivity;
import com.app.lorrera.activity.LoginActivity;
import com.app.lorrera.activity.MainActivity;
import com.app.lorrera.activity.OtherLoginBindAccountActivity;
import com.app.lorrera.activity.RegisterActivity;
import com.app.lorrera.activity.X5WebView;
import com.app.lorrera.utils.CommonUtils;
import com.app.lorrera.utils.UserPrefs;
import com.app.lorrera.utils.WebJsBridge;
import com.app.lorrera.widget.CheckUserNameDialog;
import com.app.lorrera.widget.ExistingUserDialog;
import com.app.lorrera.widget.InterviewRemindDialog;
import com.app.lorrera.widget.ListBottomSheetDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.HashMap;

/** The dialogs and popups the seeker screens open: each from its trigger, its buttons doing what the screen expects. */
@RunWith(RobolectricTestRunner.class)
public class SeekerWidgetsTest extends AppTest {

    /** Login: the phone's account must be confirmed by its full user name, then that account is logged in. */
    @Test
    public void loginConfirmsThePhonesAccountByItsFullName() {
        app();
        LoginActivity login = LoginTest.login();
        type(login, R.id.et_username, "13800000004");
        type(login, R.id.et_password, "123456");
        click(login, R.id.btn_login);
        // This phone is linked to an account, so login stops at the name check instead of logging
        // in at once.
        assertTrue(idleUntil(() -> ShadowDialog.getLatestDialog() instanceof CheckUserNameDialog));
        Dialog check = ShadowDialog.getLatestDialog();
        assertEquals("该手机号已关联账号*晓明，请输入完整用户名", ((TextView) check.findViewById(R.id.et_addExampleWord)).getHint().toString());
        // No token is saved while the name check is still open.
        assertEquals("", UserPrefs.getToken());

        ((TextView) check.findViewById(R.id.et_addExampleWord)).setText("陈晓明");
        // The check passes only once the full name is typed into the same field whose hint showed
        // the masked name.
        tap(check.findViewById(R.id.tv_sure));
        assertEquals(MainActivity.class.getName(), nextScreen().getComponent().getClassName());
        // After the check, the token is that of the phone's linked account.
        assertEquals("seek-token-4", UserPrefs.getToken());
    }

    /** QQ bind: "not my account" gets this phone a new account instead of the one it is linked to. */
    @Test
    public void bindingSaysNotMyAccountAndGetsANewOne() {
        app();
        HashMap<String, String> params = new HashMap<>();
        params.put("thirdtype", "3");
        params.put("openid", "qq-openid-4");
        // The bind screen reads its third-party type and openid from the map passed under
        // PARAM_MAP.
        OtherLoginBindAccountActivity bind = launch(OtherLoginBindAccountActivity.class,
                new Intent(app(), OtherLoginBindAccountActivity.class).putExtra(CommonUtils.PARAM_MAP, params));
        type(bind, R.id.et_username, "13800000004");
        type(bind, R.id.et_verificationCode, "123456");
        click(bind, R.id.btn_login);
        assertTrue(idleUntil(() -> ShadowDialog.getLatestDialog() instanceof CheckUserNameDialog));
        Dialog check = ShadowDialog.getLatestDialog();
        assertEquals("不是我的账号", ((TextView) check.findViewById(R.id.tv_cancel)).getText().toString());

        // The cancel button here means "not my account" and still completes the login, with a
        // different account.
        tap(check.findViewById(R.id.tv_cancel));
        assertEquals(MainActivity.class.getName(), nextScreen().getComponent().getClassName());
        assertTrue(UserPrefs.getToken().startsWith("seek-token-"));
        // The token still has the seeker prefix but is not the linked account's token, so a new
        // account was made.
        assertNotEquals("seek-token-4", UserPrefs.getToken());
        assertTrue(bind.isFinishing());
    }

    /** Register: a phone that already has an account asks first; going on sends the code anyway. */
    @Test
    public void registeringAKnownPhoneAsksBeforeSendingTheCode() {
        app();
        LoginActivity login = LoginTest.login();
        click(login, R.id.tv_loginType);
        click(login, R.id.tv_register);
        RegisterActivity register = (RegisterActivity) follow(nextScreen());
        type(register, R.id.et_phoneNumber, "13800000003");
        click(register, R.id.tv_getVerificationCode);
        assertTrue(idleUntil(() -> ShadowDialog.getLatestDialog() instanceof ExistingUserDialog));
        Dialog existing = ShadowDialog.getLatestDialog();
        assertEquals("该手机号已注册账号“王五”，是否继续使用该手机号获取验证码？",
                ((TextView) existing.findViewById(R.id.tv_hintMessage)).getText().toString());
        // The code button stays enabled while the dialog is open, so no countdown has started yet.
        assertTrue(register.findViewById(R.id.tv_getVerificationCode).isEnabled());

        assertEquals("继续", ((TextView) existing.findViewById(R.id.tv_ok)).getText().toString());
        tap(existing.findViewById(R.id.tv_ok));
        // Only after "continue" is tapped is the code sent and the 60-second countdown text shown.
        assertTrue(idleUntil(() -> text(register, R.id.tv_getVerificationCode).equals("60秒后可重新获取")));
        assertFalse(existing.isShowing());
    }

    /** Net-fair position: applying for a video interview shows the queue number and marks the button applied. */
    @Test
    public void videoInterviewApplicationShowsTheQueue() {
        X5WebView page = WebPageTest.netFairPage();
        WebView web = page.findViewById(R.id.webView);
        ((WebJsBridge) shadowOf(web).getJavascriptInterface("androidShare")).goVideoInterviewJobDetailActivity("nj2", "s1");
        Activity position = follow(nextScreen());
        assertTrue(idleUntil(() -> "UI设计师".equals(text(position, R.id.tv_station))));

        // scrolledTo brings the apply button into view before it is tapped.
        tap(scrolledTo(position.findViewById(R.id.rl_videoInterView)));
        assertTrue(idleUntil(() -> ShadowDialog.getLatestDialog() instanceof InterviewRemindDialog));
        Dialog remind = ShadowDialog.getLatestDialog();
        assertEquals("视频面试申请成功", ((TextView) remind.findViewById(R.id.tv_hintMessageTitle)).getText().toString());
        // The message lists the position, the queue number with how many are ahead (4 gives 3),
        // the interview time and a reminder, one per line.
        assertEquals("申请职位：UI设计师\n排队号：4，前面还有3人\n面试时间：2024-01-01 10:40\n请提前5分钟进入候场",
                ((TextView) remind.findViewById(R.id.tv_hintMessage)).getText().toString());
        // The apply button's text changes to show the application was made.
        assertEquals("已申请视频面试", text(position, R.id.tv_videoInterView));
        assertEquals("知道了", ((TextView) remind.findViewById(R.id.tv_ok)).getText().toString());
        tap(remind.findViewById(R.id.tv_ok));
        assertFalse(remind.isShowing());
    }

    /** Company page: the address list and the welfare grid open in bottom sheets; an address opens its route. */
    @Test
    public void companyAddressesAndWelfareOpenInSheets() {
        Activity company = CompanyTest.openCompanyOfJob("j1001");
        ViewGroup welfare = company.findViewById(R.id.ll_welfare);
        // The welfare grid is filled after the company loads, so the test waits for its first
        // child.
        assertTrue(idleUntil(() -> welfare.getChildCount() > 0));
        tap(welfare.getChildAt(0));
        idle();
        Dialog welfareSheet = ShadowDialog.getLatestDialog();
        assertTrue(welfareSheet instanceof ListBottomSheetDialog);
        View sheet = welfareSheet.getWindow().getDecorView();
        assertNotNull(withText(sheet, "员工福利"));
        assertTrue(idleUntil(() -> withText(sheet, "带薪年假") != null));
        // This sheet is dismissed so the next latest dialog is the address sheet.
        welfareSheet.dismiss();

        assertEquals(View.VISIBLE, company.findViewById(R.id.tv_allAddressTitle).getVisibility());
        click(company, R.id.tv_allAddressTitle);
        // The address sheet is opened by the click itself, with no waiting.
        View addresses = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertNotNull(withText(addresses, "公司地址"));
        View[] second = new View[1];
        // The addresses load into the sheet afterwards; the one-element array holds the row found
        // inside the lambda.
        assertTrue(idleUntil(() -> (second[0] = withText(addresses, "泉州市鲤城区中山路66号")) != null));
        tap(second[0]);
        Intent route = nextScreen();
        assertEquals(AddressRouteActivity.class.getName(), route.getComponent().getClassName());
        // The tapped address is passed to the route screen as its destination.
        assertEquals("泉州市鲤城区中山路66号", route.getStringExtra("key_destination_address"));
    }

    /** Job detail: a job that allows it shows the HR's online bubble over the chat button, gone after 3 s. */
    @Test
    public void onlineHrBubbleShowsOverTheChatButton() {
        JobDetailTest.loggedInSeeker();
        JobDetailTest.openJob("j1002");
        PopupWindow[] bubble = new PopupWindow[1];
        // The bubble is shown after the job loads, so the test waits until a popup exists and is
        // showing.
        assertTrue(idleUntil(() -> (bubble[0] = shadowOf(app()).getLatestPopupWindow()) != null && bubble[0].isShowing()));
        assertNotNull(withText(bubble[0].getContentView(), "HR刚刚活跃，可以直接沟通"));
        // The main looper's clock is moved 3 seconds forward so the bubble's delayed hide runs.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertFalse(bubble[0].isShowing());
    }

    /** Advanced search: a metro station picked in the address popup is shown and searched by its code. */
    @Test
    public void groupSearchPicksAMetroStationFromTheAddressPopup() {
        app();
        UserPrefs.setHistoryLocationCityName("重庆");
        UserPrefs.setHistoryLocationCityCode("0300");
        // A history city is saved before the advanced search is opened.
        click(SearchTest.searchFromHome(), R.id.rl_groupSearch);
        GroupSearchActivity search = (GroupSearchActivity) follow(nextScreen());
        click(search, R.id.rl_address);
        PopupWindow popup = shadowOf(app()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        tap(withText(popup.getContentView(), "地铁"));
        // The popup's second child holds two lists, lines in the first and stations in the second;
        // tapping the metro text switches them to metro.
        ViewGroup lists = (ViewGroup) ((ViewGroup) popup.getContentView()).getChildAt(1);
        clickRow((ListView) lists.getChildAt(0), "1号线");
        clickRow((ListView) lists.getChildAt(1), "较场口");
        // Picking a station closes the popup and puts the station name on the address field.
        assertFalse(popup.isShowing());
        assertEquals("较场口", text(search, R.id.tv_addressAndSize));

        click(search, R.id.btn_search);
        Intent results = nextScreen();
        assertEquals(JobListActivity.class.getName(), results.getComponent().getClassName());
        HashMap<?, ?> params = (HashMap<?, ?>) results.getSerializableExtra(CommonUtils.PARAM_MAP);
        // The search sends the station's code as metro and its name as areatext.
        assertEquals("100102", params.get("metro"));
        assertEquals("较场口", params.get("areatext"));
    }

    /** Taps the row of a popup's list that shows the text. */
    static void clickRow(ListView list, String text) {
        // Only the list's child views are searched, so only rows that have been laid out can be
        // found.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (withText(row, text) != null) {
                tap(row);
                return;
            }
        }
        // No row matched the text, so the test fails and the message names the missing row.
        throw new AssertionError("no row " + text);
    }
}
