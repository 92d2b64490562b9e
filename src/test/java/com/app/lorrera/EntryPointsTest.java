package com.app.lorrera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.app.lorrera.activity.ChatActivity;
import com.app.lorrera.activity.JobDetailSlideActivity;
import com.app.lorrera.activity.MainActivity;
import com.app.lorrera.activity.OtherLoginBindAccountActivity;
import com.app.lorrera.activity.PushMessageActivity;
import com.app.lorrera.activity.WelcomeActivity;
import com.app.lorrera.activity.X5WebView;
import com.app.lorrera.utils.CommonUtils;
import com.app.lorrera.utils.UserPrefs;
import com.lorrera.basic.config.AppSwitchHelper;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;

/** Ways into the seeker side from outside its own screens (notifications, links, third-party login). */
@RunWith(RobolectricTestRunner.class)
public class EntryPointsTest extends AppTest {

    /** Tapping an IM notification while the app is in front opens the chat with the sender. */
    @Test
    public void imNotificationOpensTheChatWithTheSender() throws Exception {
        // The privacy agreement is marked as accepted, so the start screen does not stop at the
        // agreement dialog.
        UserPrefs.setPrivacyPolicy(true);
        // Opening settings from the my tab leaves an app screen in front, which is the foreground
        // case this test covers.
        MyCenterTest.fromMyTab(R.id.tv_systemSetting);
        IMMessage message = MessageBuilder.createTextMessage("p_1001", SessionTypeEnum.P2P, "您好，方便聊聊吗");
        // The sender account set here is the value the chat intent must carry as im_targetUserId.
        message.setFromAccount("c_2001");
        ArrayList<IMMessage> payload = new ArrayList<>();
        payload.add(message);
        // The notification payload travels in the NIM notify-content extra as a list of messages.
        WelcomeActivity welcome = launch(WelcomeActivity.class, new Intent(app(), WelcomeActivity.class)
                .putExtra("com.netease.nim.EXTRA.NOTIFY_CONTENT", payload));

        Intent chat = nextScreen();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("c_2001", chat.getStringExtra("im_targetUserId"));
        assertTrue(welcome.isFinishing());
        // The chat opens over the settings screen the app had in front.
        assertTrue(follow(chat) instanceof ChatActivity);
    }

    /** An IM notification tapped while the app is in the background opens the chat from the main screen. */
    @Test
    public void imNotificationInTheBackgroundOpensTheChatFromTheMainScreen() throws Exception {
        returningSeeker();
        // The main screen was open, and the home button sent the app to the background.
        ActivityController<MainActivity> open = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        open.pause().stop();
        IMMessage message = MessageBuilder.createTextMessage("p_1001", SessionTypeEnum.P2P, "您好，方便聊聊吗");
        message.setFromAccount("c_2001");
        ArrayList<IMMessage> payload = new ArrayList<>();
        payload.add(message);
        launch(WelcomeActivity.class, new Intent(app(), WelcomeActivity.class).putExtra("com.netease.nim.EXTRA.NOTIFY_CONTENT", payload));

        // Here the start screen goes to the main screen first, and following that intent is what
        // starts the chat intent read next.
        follow(nextScreen());
        Intent chat = nextScreen();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("c_2001", chat.getStringExtra("im_targetUserId"));
        // The controller built here is destroyed at the end, so its activity does not outlive the
        // test.
        open.destroy();
    }

    /** A seeker who has logged in before: the start screen goes on to the main screen. */
    private static void returningSeeker() throws Exception {
        // Privacy, guide and city are the steps a first run walks through. Saving all of them,
        // together with setFlag442Clear, is the state from which the start screen goes straight to
        // the main screen.
        ResumeEditTest.loggedIn();
        UserPrefs.setPrivacyPolicy(true);
        UserPrefs.setGuideFlag(true);
        UserPrefs.setFlag442Clear(true);
        UserPrefs.setHistoryLocationCityCode("0300");
    }

    /** A job link opens its job once the start screen has gone on to the main screen. */
    @Test
    public void jobLinkOpensItsJob() throws Exception {
        returningSeeker();
        // The link carries job_flag j1001. The start screen holds it until the main screen is up,
        // and the main screen then starts the job screen.
        launch(WelcomeActivity.class, new Intent(Intent.ACTION_VIEW,
                Uri.parse("lorrera://job?key=14&job_flag=j1001&sid=s300"), app(), WelcomeActivity.class));
        Intent main = nextScreen();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        follow(main);

        Intent job = nextScreen();
        assertEquals(JobDetailSlideActivity.class.getName(), job.getComponent().getClassName());
        assertEquals("j1001", job.getStringExtra("job_flag"));
        Activity detail = follow(job);
        // The job title loads asynchronously, so the decor view is searched until the title
        // appears.
        assertTrue(idleUntil(() -> withText(detail.getWindow().getDecorView(), "Android开发工程师") != null));
    }

    /** A seeker push, tapped by a logged-in seeker, opens the main screen with the push's own extras. */
    @Test
    public void seekerPushOpensTheMainScreenWithItsExtras() throws Exception {
        ResumeEditTest.loggedIn();
        AppSwitchHelper.getInstance().setRunFlag(false);
        // whichApp and whichPage choose the target app and tab, and url is opened once the main
        // screen shows.
        Intent push = new Intent(app(), PushMessageActivity.class)
                .putExtra("whichApp", "QIU_ZHI_APP").putExtra("whichPage", "MessageFragment")
                .putExtra("url", "http://m.xingcheng.example/notice/7").putExtra("key_message", "您有新的面试邀请")
                .putExtra("notice_id", "7");
        PushMessageActivity activity = launch(PushMessageActivity.class, push);

        Intent main = nextScreen();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        HashMap<?, ?> params = (HashMap<?, ?>) main.getSerializableExtra(CommonUtils.PARAM_MAP);
        assertEquals("7", params.get("notice_id"));
        // A size of one shows that notice_id is the only push extra passed on in the map.
        assertEquals(1, params.size());
        assertTrue(activity.isFinishing());

        // The main screen shows the pushed page's tab and opens its url.
        MainActivity shown = (MainActivity) follow(main);
        assertTrue(shown.findViewById(R.id.tv_tabMessage).isSelected());
        // The main screen starts the web page itself, so this intent appears only after the main
        // intent is followed.
        Intent page = nextScreen();
        assertEquals(X5WebView.class.getName(), page.getComponent().getClassName());
        assertEquals("http://m.xingcheng.example/notice/7", page.getStringExtra("url"));
    }

    /** After a QQ sign-in the account is bound by phone and SMS code, and the seeker is logged in. */
    @Test
    public void qqAccountIsBoundByPhoneAndCode() throws Exception {
        app();
        HashMap<String, String> params = new HashMap<>();
        // The bind screen reads thirdtype and openid from PARAM_MAP; with thirdtype 3, its hint
        // names QQ.
        params.put("thirdtype", "3");
        params.put("openid", "qq-openid-1");
        OtherLoginBindAccountActivity bind = launch(OtherLoginBindAccountActivity.class,
                new Intent(app(), OtherLoginBindAccountActivity.class).putExtra(CommonUtils.PARAM_MAP, params));
        assertEquals("绑定后，下次直接使用QQ登录", text(bind, R.id.tv_topHint));
        type(bind, R.id.et_username, "13800000001");
        click(bind, R.id.tv_getVerificationCode);
        // The code button turns disabled once the SMS request is accepted, which shows the request
        // went through before the code is typed.
        assertTrue(idleUntil(() -> !bind.findViewById(R.id.tv_getVerificationCode).isEnabled()));
        type(bind, R.id.et_verificationCode, "123456");
        click(bind, R.id.btn_login);

        Intent main = nextScreen();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // The token saved on binding is the test account's, so a successful bind leaves the seeker
        // logged in.
        assertEquals("seek-token-1", UserPrefs.getToken());
        assertEquals("绑定成功!", ShadowToast.getTextOfLatestToast());
        assertTrue(bind.isFinishing());
    }
}
