/*
 * Drives the seeker's "my" tab and the screens reached from it through a few shared helpers. myTab
 * logs in, opens the tab and waits for the profile line and the stored bind-WeChat hint time.
 * fromMyTab and opened go from a click to the started activity and check its class. items and
 * indexOf read the JSON rows behind a list. Each test acts through clicks, dialogs and typed
 * fields, then checks toasts, labels, UserPrefs values and fired intents. Several tests reopen a
 * screen or log in again to show that a change was kept.
 */
package com.app.lorrera;

import static com.app.lorrera.ResumeEditTest.loggedIn;
import static com.app.lorrera.ResumeEditTest.pick;
import static com.app.lorrera.ResumeEditTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.android.volley.RequestQueue;
import com.app.lorrera.activity.AboutOurActivity;
import com.app.lorrera.activity.CompanyRecruitmentDownActivity;
import com.app.lorrera.activity.CompanyRecruitmentRegisterActivity;
import com.app.lorrera.activity.FootPrintActivity;
import com.app.lorrera.activity.InterviewNoteActivity;
import com.app.lorrera.activity.JobDetailSlideActivity;
import com.app.lorrera.activity.LoginActivity;
import com.app.lorrera.activity.MainActivity;
import com.app.lorrera.activity.MessageFragment;
import com.app.lorrera.activity.ModifyPasswordActivity;
import com.app.lorrera.activity.MyCenterFragment;
import com.app.lorrera.activity.PushSettingActivity;
import com.app.lorrera.activity.ResumeRankActivity;
import com.app.lorrera.activity.SystemSettingActivity;
import com.app.lorrera.activity.X5WebView;
import com.app.lorrera.callback.GlobalHolder;
import com.app.lorrera.utils.AppPaths;
import com.app.lorrera.utils.UserPrefs;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The "my" tab, the system settings reached from it, and the seeker's side screens (footprints, interview notes, about us, …). */
@RunWith(RobolectricTestRunner.class)
public class MyCenterTest extends AppTest {

    /** The main screen on the "my" tab, once getuser has filled it and the daily WeChat prompt has shown. */
    static MainActivity myTab() throws Exception {
        // loggedIn from ResumeEditTest prepares the seeker's login state before MainActivity is
        // created.
        loggedIn();
        MainActivity main = launch(MainActivity.class);
        click(main, R.id.tv_tabMine);
        // Both conditions must hold before the method returns: the profile line shows that the
        // user data arrived, and a positive hint time shows that the daily WeChat prompt was
        // recorded.
        assertTrue(idleUntil(() -> text(main, R.id.tv_otherUserInfo).equals("男/28/本科") && UserPrefs.getMyCenterBindWeChatHintTime() > 0));
        return main;
    }

    /** The screen an entry of the "my" tab opens. */
    static Activity fromMyTab(int entry) throws Exception {
        // The entry is looked up in MyCenterFragment's own view rather than the activity's. The
        // screen that the tap starts is then followed and returned, as PrivacyPagesTest does for
        // the settings entry.
        tap(fragment(myTab(), MyCenterFragment.class).getView().findViewById(entry));
        return follow(nextScreen());
    }

    /** Opens the screen the last click started. */
    private static Activity opened(Class<? extends Activity> type) {
        Intent next = nextScreen();
        // The class is checked before following, so a wrong navigation fails here and not later on
        // a cast or a missing view.
        assertEquals(type.getName(), next.getComponent().getClassName());
        return follow(next);
    }

    @Test
    public void myTabShowsTheResumeSummary() throws Exception {
        MainActivity main = myTab();
        // All three labels are read right after myTab returns, so they come from the user data
        // loaded there.
        assertEquals("80%", text(main, R.id.tv_resumePerfectionDegree));
        assertEquals("已公开", text(main, R.id.tv_hideResume));
        assertEquals("编辑简历", text(main, R.id.tv_editResume));
    }

    @Test
    public void hidingTheResumeAsksThenHidesIt() throws Exception {
        MainActivity main = myTab();
        click(main, R.id.iv_hideResume);
        // The hide icon only opens a confirm dialog; the resume is hidden once its OK button is
        // tapped.
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok));
        assertTrue(idleUntil(() -> text(main, R.id.tv_hideResume).equals("已隐藏")));
        assertEquals("简历已隐藏", ShadowToast.getTextOfLatestToast());
        // The hidden state is also stored in UserPrefs as a false resume switch, and the next
        // check relies on it.
        assertTrue(!UserPrefs.getResumeSwitch());

        // Who viewed my resume reads the hidden state and offers to make the resume public again.
        click(main, R.id.tv_tabMessage);
        // The who-viewed screen is opened from the message tab, and its tip about making the
        // resume public is awaited.
        tap(fragment(main, MessageFragment.class).getView().findViewById(R.id.rl_whoLook));
        Activity visits = follow(nextScreen());
        assertTrue(idleUntil(() -> visits.findViewById(R.id.tv_openResumeTips).isShown()));
    }

    @Test
    public void jobStateIsChangedFromThePicker() throws Exception {
        MainActivity main = myTab();
        click(main, R.id.tv_workState);
        // pick from ResumeEditTest selects the given entry in the picker that the click opened.
        pick("在职-月内到岗");
        // The success toast is awaited first, and the label is then read directly, since it must
        // already hold the chosen state.
        assertTrue(idleUntil(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals("在职-月内到岗", text(main, R.id.tv_workState));
    }

    @Test
    public void refreshingTheResumeShowsTheServerTime() throws Exception {
        MainActivity main = myTab();
        click(main, R.id.tv_refreshResume);
        assertTrue(idleUntil(() -> text(main, R.id.tv_refreshResume).equals("刚刚刷新")));
    }

    @Test
    public void passwordIsChangedFromSettings() throws Exception {
        MainActivity main = myTab();
        click(main, R.id.tv_systemSetting);
        Activity settings = opened(SystemSettingActivity.class);
        click(settings, R.id.tv_modifyPassword);
        ModifyPasswordActivity modify = (ModifyPasswordActivity) opened(ModifyPasswordActivity.class);
        type(modify, R.id.et_oldPassword, "123456");
        type(modify, R.id.et_newPassword, "abc123");
        // The confirmation differs from the new password by one character, so the first submit is
        // refused with a mismatch dialog. That assertion needs no wait.
        type(modify, R.id.et_newPasswordConfirm, "abc124");
        modify.onTitleRightClick();
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("两次密码输入不一致"));
        ShadowDialog.getLatestDialog().dismiss();
        type(modify, R.id.et_newPasswordConfirm, "abc123");
        // With the confirmation now matching, a wrong old password is the only fault left. Its
        // dialog is awaited, since the refusal comes after a request.
        type(modify, R.id.et_oldPassword, "111111");
        modify.onTitleRightClick();
        assertTrue(idleUntil(() -> texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("原密码不正确")));
        ShadowDialog.getLatestDialog().dismiss();
        // The third submit has every field right, so the modify screen finishes and shows the
        // success toast.
        type(modify, R.id.et_oldPassword, "123456");
        modify.onTitleRightClick();
        assertTrue(idleUntil(modify::isFinishing));
        assertEquals("修改密码成功", ShadowToast.getTextOfLatestToast());

        // The next login takes the new password and refuses the old one.
        click(settings, R.id.btn_exitLogin);
        LoginActivity login = (LoginActivity) opened(LoginActivity.class);
        click(login, R.id.tv_loginType);
        type(login, R.id.et_username, "张三");
        type(login, R.id.et_password, "123456");
        click(login, R.id.btn_login);
        // The old password must now fail: the awaited dialog has to be showing and carry the
        // wrong-credentials message.
        assertTrue(idleUntil(() -> ShadowDialog.getLatestDialog().isShowing()
                && texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("用户名或密码错误")));
        ShadowDialog.getLatestDialog().dismiss();
        type(login, R.id.et_password, "abc123");
        click(login, R.id.btn_login);
        // The new password is accepted, so MainActivity is started and the token is stored again.
        assertEquals(MainActivity.class.getName(), nextScreen().getComponent().getClassName());
        assertEquals("seek-token-1", UserPrefs.getToken());
    }

    @Test
    public void weChatUnbindingIsKept() throws Exception {
        app();
        // This account is stored directly with saveLoginInfo instead of loggedIn, and its settings
        // first show the WeChat binding as removable.
        UserPrefs.saveLoginInfo("seek-token-4", false, false, "13800000004", "", "p_4001", "sig_p_4001");
        MainActivity main = launch(MainActivity.class);
        click(main, R.id.tv_tabMine);
        click(main, R.id.tv_systemSetting);
        Activity settings = opened(SystemSettingActivity.class);
        assertTrue(idleUntil(() -> text(settings, R.id.tv_bindWeChatStatus).equals("取消绑定")));
        click(settings, R.id.rl_setWeChatStatus);
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok));
        assertTrue(idleUntil(() -> "取消绑定成功".equals(ShadowToast.getTextOfLatestToast())));
        // Opened again, the settings read the unbinding from the server.
        settings.finish();
        click(main, R.id.tv_systemSetting);
        Activity again = opened(SystemSettingActivity.class);
        assertTrue(idleUntil(() -> text(again, R.id.tv_bindWeChatStatus).equals("去绑定")));
    }

    @Test
    public void logoutClearsTheLoginAndOpensLogin() throws Exception {
        MainActivity main = myTab();
        click(main, R.id.tv_systemSetting);
        Activity settings = opened(SystemSettingActivity.class);
        click(settings, R.id.btn_exitLogin);
        opened(LoginActivity.class);
        // After logout the stored token is empty and the main screen is finishing, so back cannot
        // return to the old session.
        assertEquals("", UserPrefs.getToken());
        assertTrue(main.isFinishing());
    }

    @Test
    public void pushSwitchTurnsOffWhatTheServerHasOn() throws Exception {
        MainActivity main = myTab();
        click(main, R.id.tv_systemSetting);
        Activity settings = opened(SystemSettingActivity.class);
        click(settings, R.id.tv_pushSetting);
        Activity push = opened(PushSettingActivity.class);
        ImageView system = push.findViewById(R.id.iv_systemNotificationSwitch);
        // The switch state is read from the drawable's resource id: kaix1 before the tap, guanx1
        // after it.
        assertTrue(idleUntil(() -> system.getDrawable() != null && shadowOf(system.getDrawable()).getCreatedFromResId() == R.mipmap.kaix1));
        click(push, R.id.iv_systemNotificationSwitch);
        assertTrue(idleUntil(() -> "关闭成功".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(R.mipmap.guanx1, shadowOf(system.getDrawable()).getCreatedFromResId());
        push.finish();
        click(settings, R.id.tv_pushSetting);
        // The reopened push screen must show the off image again, which shows that the change was
        // kept and not only drawn.
        Activity reopened = opened(PushSettingActivity.class);
        ImageView kept = reopened.findViewById(R.id.iv_systemNotificationSwitch);
        assertTrue(idleUntil(() -> kept.getDrawable() != null && shadowOf(kept.getDrawable()).getCreatedFromResId() == R.mipmap.guanx1));
        // The chat switch is compared before and after a plain click with no wait, so it flips the
        // stored preference at once.
        boolean chat = UserPrefs.getChatNotify();
        click(push, R.id.iv_chatNotificationSwitch);
        assertEquals(!chat, UserPrefs.getChatNotify());
    }

    @Test
    public void updateCheckFindsNothingNewer() throws Exception {
        MainActivity main = myTab();
        click(main, R.id.tv_systemSetting);
        Activity settings = opened(SystemSettingActivity.class);
        click(settings, R.id.rl_checkUpdate);
        assertTrue(idleUntil(() -> "未发现新版本,当前已是最新版本!".equals(ShadowToast.getTextOfLatestToast())));
        // Once the check has answered, the update row is enabled again, so it can be tapped a
        // second time.
        assertTrue(settings.findViewById(R.id.rl_checkUpdate).isEnabled());
    }

    @Test
    public void clearingTheCacheEmptiesTheImageFolder() throws Exception {
        // A 3072-byte file is written before settings open, so the cache size starts at about 3 KB
        // and its label ends in KB.
        File image = new File(AppPaths.imageDir, "cached.png");
        image.getParentFile().mkdirs();
        Files.write(image.toPath(), new byte[3072]);
        MainActivity main = myTab();
        click(main, R.id.tv_systemSetting);
        Activity settings = opened(SystemSettingActivity.class);
        assertTrue(text(settings, R.id.tv_cacheNumber).endsWith("KB"));
        click(settings, R.id.rl_clearCache);
        // Clearing is awaited until the label reads 0B; the toast and the deleted file are then
        // checked directly.
        assertTrue(idleUntil(() -> text(settings, R.id.tv_cacheNumber).equals("0B")));
        assertEquals("清除完成", ShadowToast.getTextOfLatestToast());
        assertTrue(!image.exists());
    }

    @Test
    public void helpAndFeedbackOpensTheHelpPage() throws Exception {
        MainActivity main = myTab();
        click(main, R.id.tv_helpAndFeedBack);
        Intent page = nextScreen();
        assertEquals(X5WebView.class.getName(), page.getComponent().getClassName());
        // The URL itself serves as the failure message, so a wrong address shows up in the report.
        assertTrue(page.getStringExtra("url"), page.getStringExtra("url").endsWith("apphelp"));
        follow(page);
    }

    @Test
    public void scoringOpensTheAppsStorePage() throws Exception {
        // An activity with a VIEW filter for the market scheme is registered, so the package
        // manager has a handler for the intent that scoring fires.
        ComponentName store = new ComponentName("com.example.market", "com.example.market.DetailsActivity");
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(store);
        IntentFilter details = new IntentFilter(Intent.ACTION_VIEW);
        details.addCategory(Intent.CATEGORY_DEFAULT);
        details.addDataScheme("market");
        shadowOf(app().getPackageManager()).addIntentFilterForActivity(store, details);
        MainActivity main = myTab();
        click(main, R.id.tv_scoring);
        // The fired intent points at this app's own package on the market details page.
        assertEquals("market://details?id=" + app().getPackageName(), nextScreen().getDataString());
    }

    @Test
    public void resumeRankShowsTheServerRank() throws Exception {
        MainActivity main = myTab();
        click(main, R.id.tv_resumeRank);
        Activity rank = opened(ResumeRankActivity.class);
        // The rank label is filled from the server's reply and is therefore awaited.
        assertTrue(idleUntil(() -> text(rank, R.id.tv_rank).equals("第 12 名")));
    }

    static ListAdapter items(Activity activity) {
        ListAdapter adapter = ((ListView) activity.findViewById(R.id.listView)).getAdapter();
        // A ListView with headers wraps its adapter in a HeaderViewListAdapter. Unwrapping it
        // keeps counts and positions free of header rows.
        return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
    }

    /**
     * Scans the adapter's JSONObject rows in order and returns the first position whose invite_id
     * matches, or -1 when no row does.
     */
    static int indexOf(ListAdapter adapter, String inviteId) {
        for (int i = 0; i < adapter.getCount(); i++) {
            if (((JSONObject) adapter.getItem(i)).optString("invite_id").equals(inviteId)) return i;
        }
        return -1;
    }

    @Test
    public void p2_interviewNotesListMineAndDeleteOne() throws Exception {
        click(myTab(), R.id.tv_interviewNotify);
        Activity notes = opened(InterviewNoteActivity.class);
        // 7001, 7002 and the home card's 7101
        assertTrue(idleUntil(() -> items(notes).getCount() == 3));
        ListView list = notes.findViewById(R.id.listView);
        // Adapter position plus header count minus first visible position gives the ListView
        // child. For example, position 1 with one header and nothing scrolled gives child 2.
        tap(list.getChildAt(indexOf(items(notes), "7002") + list.getHeaderViewsCount() - list.getFirstVisiblePosition()).findViewById(R.id.tv_interviewDelete));
        assertTrue(idleUntil(() -> items(notes).getCount() == 2));
        // With 7002 deleted, 7001 is still at adapter position 0.
        assertEquals(0, indexOf(items(notes), "7001"));
    }

    @Test
    public void p4_aboutUsShowsTheVersionAndDialsTheHotline() throws Exception {
        click(myTab(), R.id.tv_systemSetting);
        click(opened(SystemSettingActivity.class), R.id.tv_aboutOur);
        Activity about = opened(AboutOurActivity.class);
        assertEquals("软件版本：2.1.0", text(about, R.id.tv_appVersion));
        click(about, R.id.tv_customerPhone);
        // The hotline opens the dialer through ACTION_DIAL with a tel: URI, rather than placing a
        // call.
        Intent dial = nextScreen();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:4001234567", dial.getDataString());
    }

    @Test
    public void p1_aViewedJobIsInTheFootprintsAndReopens() throws Exception {
        // The request listener adds to a copy-on-write list, so the stream in the later check can
        // iterate it while new URLs arrive.
        List<String> done = new CopyOnWriteArrayList<>();
        GlobalHolder.getApiQueue().addRequestFinishedListener((RequestQueue.RequestFinishedListener<Object>) r -> done.add(r.getUrl()));
        MainActivity main = myTab();
        click(main, R.id.tv_tabHome);
        assertTrue(idleUntil(() -> withText(main.getWindow().getDecorView(), "8000-12000元") != null));
        click(main, R.id.ll_allLayout);
        Activity job = opened(JobDetailSlideActivity.class);
        // Requests carry the installed version and the manifest's channel.
        assertTrue(idleUntil(() -> done.stream().anyMatch(url -> url.contains("apiname=set_jobvisit_history&job_flag=j1001")
                && url.contains("ver=v2.1.0&") && url.contains("&channel=official&"))));
        // The job screen is closed before the footprints are opened.
        job.finish();

        click(main, R.id.tv_tabMine);
        click(main, R.id.tv_footPrint);
        Activity footprints = opened(FootPrintActivity.class);
        assertTrue(idleUntil(() -> items(footprints).getCount() == 1));
        ListView rows = footprints.findViewById(R.id.listView);
        // The first adapter row is tapped, found with the same header and scroll offset as in the
        // interview notes.
        tap(rows.getChildAt(rows.getHeaderViewsCount() - rows.getFirstVisiblePosition()));
        Activity reopened = opened(JobDetailSlideActivity.class);
        // The reopened detail shows the job that was visited, checked through its title.
        assertTrue(idleUntil(() -> text(reopened, R.id.tv_station).startsWith("Android开发工程师")));
    }

    @Test
    public void p7_aRegisteredCompanyGoesOnToTheRecruiterDownload() throws Exception {
        click(MyCenterTest.myTab(), R.id.tv_companyRegister);
        Activity form = follow(nextScreen());
        assertTrue(form instanceof CompanyRecruitmentRegisterActivity);
        // The hotline is the one getuser gave the "my" tab.
        assertTrue(text(form, R.id.tv_phoneNumber).endsWith("400-000-0000"));
        type(form, R.id.et_companyAccountName, "xingcheng01");
        type(form, R.id.et_companyAccountPassword, "abc12345");
        type(form, R.id.et_companyName, "泉州星程科技有限公司");
        type(form, R.id.et_companyContact, "李经理");
        click(form, R.id.tv_submit);
        // A successful submit starts the recruiter download screen, shows the success toast and
        // finishes the form.
        assertEquals(CompanyRecruitmentDownActivity.class.getName(), nextScreen().getComponent().getClassName());
        assertEquals("企业账号注册成功", ShadowToast.getTextOfLatestToast());
        assertTrue(form.isFinishing());

        // The new enterprise account logs in on the recruiter side.
        Activity login = launch(com.lorrera.recruit.view.LoginActivity.class);
        type(login, R.id.et_userName, "xingcheng01");
        type(login, R.id.et_userPwd, "abc12345");
        click(login, R.id.btn_login);
        assertEquals(com.lorrera.recruit.view.MainActivity.class.getName(), nextScreen().getComponent().getClassName());
        assertEquals("泉州星程科技有限公司", com.lorrera.recruit.utils.UserPrefs.getCompanyName());
    }
}
