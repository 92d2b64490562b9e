/*
 * Tests process-wide pieces under Robolectric. These are ActivityTracker's foreground tracking,
 * Glide's OkHttp loader, the chat's network and voice handling, and photo picking and cropping for
 * feedback. The permission-refused path, WeChat sharing and the store rating prompt are covered
 * too. Several tests set private or static state by reflection or direct assignment to get a clean
 * process. Static state such as PushHelper.pushType is reset after each test, so results do not
 * depend on test order. Chat tests start from ChatTest.seekerDevice and ChatTest.openJobChat, and
 * feedback tests from FeedBackTest.feedback.
 */
package com.app.lorrera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.app.lorrera.activity.ChatActivity;
import com.app.lorrera.activity.EditPicturesActivity;
import com.app.lorrera.activity.FeedBackActivity;
import com.app.lorrera.activity.MainActivity;
import com.app.lorrera.activity.adapter.ChatMessageAdapter;
import com.app.lorrera.utils.ApiUrlBuilder;
import com.app.lorrera.utils.AppPaths;
import com.app.lorrera.utils.UserPrefs;
import com.app.lorrera.utils.VoicePlayerRecorder;
import com.app.lorrera.widget.AppGradeDialog;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.model.GlideUrl;
import com.lorrera.basic.thirdpart.glide.OkHttpUrlLoader;
import com.lorrera.basic.thirdpart.lifecycle.ActivityTracker;
import com.lorrera.basic.thirdpart.push.PushHelper;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.msg.attachment.AudioAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.yanzhenjie.permission.PermissionActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;

/** Process-wide trackers, image loading and the chat and photo helpers. */
@RunWith(RobolectricTestRunner.class)
public class InfrastructureMoreTest extends AppTest {

    /** The tracker counts started screens: the last one stopped means background; the resumed one is current. */
    @Test
    public void trackerFollowsForegroundAndTheCurrentScreen() throws Exception {
        app();
        // A new process has no started screens (earlier tests may leave some of theirs open).
        Field count = ActivityTracker.class.getDeclaredField("startedCount");
        count.setAccessible(true);
        count.set(ActivityTracker.getInstance(), 0);
        // setup runs create, start and resume, so the screen is both counted as started and
        // current.
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        assertSame(screen.get(), ActivityTracker.getInstance().getCurrentActivity().get());
        assertFalse(ActivityTracker.getInstance().inBackground);
        // Stopping the only started screen brings the count to zero, which sets inBackground.
        screen.pause().stop();
        assertTrue(ActivityTracker.getInstance().inBackground);
        screen.start().resume();
        assertFalse(ActivityTracker.getInstance().inBackground);
        screen.pause().stop().destroy();
        // After destroy, the tracker returns no current screen at all.
        assertNull(ActivityTracker.getInstance().getCurrentActivity());
    }

    /** The company logo is loaded by Glide through the app's OkHttp loader. */
    @Test
    public void companyLogoLoadsThroughOkHttp() {
        Activity company = CompanyTest.openCompanyOfJob("j1001");
        ImageView logo = company.findViewById(R.id.iv_companyLogo);
        // The logo counts as loaded once the ImageView holds a BitmapDrawable.
        assertTrue(idleUntil(() -> logo.getDrawable() instanceof BitmapDrawable));
        // The first model loader Glide's registry offers for a GlideUrl must be the app's
        // OkHttpUrlLoader.
        assertTrue(Glide.get(app()).getRegistry().getModelLoaders(new GlideUrl("http://img.xingcheng.example/a.png")).get(0)
                instanceof OkHttpUrlLoader);
    }

    /** A connectivity change in an open chat records the state and logs the seeker back into IM. */
    @Test
    public void connectivityChangeLogsChatBackIn() throws Exception {
        ChatTest.seekerDevice();
        ChatTest.openJobChat("j1001");
        // Logging out of IM and marking the network down sets up the state that the connectivity
        // receiver must repair.
        NIMClient.getService(AuthService.class).logout();
        ApiUrlBuilder.networkConnected = false;
        app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // The receiver logs back in with the seeker's IM account p_1001 and sets networkConnected
        // again. The wait covers the asynchronous login.
        assertTrue(idleUntil(() -> "p_1001".equals(NIMClient.getCurrentAccount())));
        assertTrue(ApiUrlBuilder.networkConnected);
    }

    /** A feedback photo is cropped, uploaded with upload_img&type=report, and the server's address shown. */
    @Test
    public void feedbackPhotoIsUploadedAndShown() throws Exception {
        FeedBackActivity feedback = FeedBackTest.feedback();
        click(feedback, R.id.iv_imageOne);
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.imgbook_btn));
        // The gallery button starts a pick for result. That request is taken here and answered
        // with a file URI.
        ShadowActivity.IntentForResult pick = shadowOf(feedback).getNextStartedActivityForResult();
        File photo = new File(app().getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // A 64 by 64 PNG gives the crop screen a real image to decode.
            Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(feedback).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // Receiving the picked image makes the feedback screen start the crop screen for result,
        // which is then driven directly.
        ShadowActivity.IntentForResult crop = shadowOf(feedback).getNextStartedActivityForResult();
        EditPicturesActivity edit = (EditPicturesActivity) follow(crop.intent);
        click(edit, R.id.btn_send);
        assertTrue(idleUntil(edit::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        // The crop result is handed back by hand. The feedback screen then uploads the image and
        // stores the address the server returns in the image view's tag.
        shadowOf(feedback).receiveResult(crop.intent, Activity.RESULT_OK, shadowOf(edit).getResultIntent());
        assertEquals("http://img.xingcheng.example/upload/resumeheadimage_temp.jpg", feedback.findViewById(R.id.iv_imageOne).getTag());
    }

    /** A refused camera asks to go to the settings, and "去设置" opens this app's settings page. */
    @Test
    public void refusedCameraLeadsToAppSettings() throws Exception {
        FeedBackActivity feedback = FeedBackTest.feedback();
        // The camera permission is denied before the photo button is tapped.
        shadowOf(app()).denyPermissions(Manifest.permission.CAMERA);
        click(feedback, R.id.iv_imageOne);
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.photo_btn));
        // AndPermission's screen first checks whether to explain, then asks; the user refuses.
        follow(nextScreen());
        Intent ask = nextScreen();
        assertEquals(PermissionActivity.class.getName(), ask.getComponent().getClassName());
        Activity asking = follow(ask);
        asking.onRequestPermissionsResult(shadowOf(asking).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.CAMERA}, new int[]{-1});
        assertTrue(idleUntil(() -> withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "去设置") != null));
        tap(withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "去设置"));
        Intent settings = nextScreen();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The settings intent targets this app through a package: URI.
        assertEquals("package:" + app().getPackageName(), settings.getDataString());
    }

    /** A voice message held for over half a second is recorded to an .mp3 in the voice folder and sent. */
    @Test
    public void heldVoiceIsRecordedAndSent() throws Exception {
        ChatTest.seekerDevice();
        ChatActivity chat = ChatTest.openJobChat("j1001");
        View mic = chat.findViewById(R.id.iv_startRecordVoice);
        long now = SystemClock.uptimeMillis();
        // Recording starts on the down event, so the recorder's path is set before the reflection
        // below reads it.
        mic.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // The microphone speaks for 0.6 s (Robolectric's recorder writes nothing, so the sound is put in its file here).
        Field path = VoicePlayerRecorder.class.getDeclaredField("recordPath");
        path.setAccessible(true);
        File recording = new File((String) path.get(VoicePlayerRecorder.getInstance()));
        // Canonical paths are compared so that relative segments or links do not make equal
        // folders look different.
        assertEquals(new File(AppPaths.voiceDir).getCanonicalPath(), recording.getParentFile().getCanonicalPath());
        assertTrue(recording.getName().endsWith(".mp3"));
        // 2048 zero bytes give the recording file some content.
        Files.write(recording.toPath(), new byte[2048]);
        // Both the real clock and the main looper's clock move 600 ms, past half a second, so the
        // press counts as long whichever clock is read.
        Thread.sleep(600);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        // The up event is stamped 600 ms after the down, so the event times show the same hold.
        mic.dispatchTouchEvent(MotionEvent.obtain(now, now + 600, MotionEvent.ACTION_UP, 10, 10, 0));
        assertTrue(idleUntil(() -> ChatTest.messages(chat).contains("[语音]")));
        ChatMessageAdapter adapter = (ChatMessageAdapter) ((RecyclerView) chat.findViewById(R.id.rv_chatMessage)).getAdapter();
        // The last message in the adapter is the one just sent.
        IMMessage sent = adapter.getMessage(adapter.getMessageCount() - 1);
        assertEquals(MsgTypeEnum.audio, sent.getMsgType());
        assertEquals(recording.getPath(), ((AudioAttachment) sent.getAttachment()).getPath());
    }

    /** "more" opens the picture panel in the keyboard's place; Back closes the panel before the chat. */
    @Test
    public void morePanelOpensAndBackClosesItFirst() throws Exception {
        ChatTest.seekerDevice();
        ChatActivity chat = ChatTest.openJobChat("j1001");
        click(chat, R.id.iv_more);
        // After more, both rl_chatBottomEntry and the ll_tupian picture panel within it are
        // visible.
        assertEquals(View.VISIBLE, chat.findViewById(R.id.rl_chatBottomEntry).getVisibility());
        assertEquals(View.VISIBLE, chat.findViewById(R.id.ll_tupian).getVisibility());
        // The first Back only hides the panel and leaves the chat open; the second Back finishes
        // it.
        chat.onBackPressed();
        assertEquals(View.GONE, chat.findViewById(R.id.rl_chatBottomEntry).getVisibility());
        assertFalse(chat.isFinishing());
        chat.onBackPressed();
        assertTrue(chat.isFinishing());
    }

    /** The "my" tab shares the app to a WeChat chat with the server's title and link. */
    @Test
    public void appIsSharedToWeChat() throws Exception {
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        weChat.applicationInfo = new ApplicationInfo();
        weChat.applicationInfo.packageName = "com.tencent.mm";
        // WeChat as installed from its maker: signed with the certificate the SDK checks for.
        Field certificate = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        certificate.setAccessible(true);
        weChat.signatures = new Signature[]{new Signature((String) certificate.get(null))};
        // Installing the package in the shadow package manager makes WeChat appear present to the
        // SDK.
        shadowOf(app().getPackageManager()).installPackage(weChat);
        ResumeEditTest.loggedIn();
        MainActivity main = launch(MainActivity.class);
        click(main, R.id.tv_tabMine);
        // Waiting for the user info line ensures the mine tab has loaded before sharing.
        assertTrue(idleUntil(() -> text(main, R.id.tv_otherUserInfo).equals("男/28/本科")));
        click(main, R.id.tv_shareApp);
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.iv_weChat));
        Intent share = nextScreen();
        // The share intent goes to the WeChat package. The extras below are the fields the SDK
        // packs the web page message into.
        assertEquals("com.tencent.mm", share.getComponent().getPackageName());
        assertEquals("星程招聘", share.getStringExtra("_wxobject_title"));
        assertEquals("找工作上星程", share.getStringExtra("_wxobject_description"));
        assertEquals("http://m.xingcheng.example/", share.getStringExtra("_wxwebpageobject_webpageUrl"));
        // Scene 0 is a chat session, matching a share to a WeChat chat.
        assertEquals(0, share.getIntExtra("_wxapi_sendmessagetowx_req_scene", -1));
        // A non-empty thumbnail shows that the share carries an icon.
        assertTrue(share.getByteArrayExtra("_wxobject_thumbdata").length > 0);
    }

    /** The home's rating prompt opens this app's page in the push vendor's own store. */
    @Test
    public void ratingPromptOpensTheVendorStore() {
        app();
        // The manufacturer is set before detectPushType so that the push vendor resolves to that
        // maker. forgetPushVendor clears it afterwards.
        ShadowBuild.setManufacturer("HUAWEI");
        PushHelper.detectPushType();
        ComponentName store = new ComponentName("com.huawei.appmarket", "com.huawei.appmarket.DetailsActivity");
        // The store's details activity is registered with a market: view filter, so that the
        // rating prompt's intent can resolve to it.
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(store);
        IntentFilter details = new IntentFilter(Intent.ACTION_VIEW);
        details.addCategory(Intent.CATEGORY_DEFAULT);
        details.addDataScheme("market");
        shadowOf(app().getPackageManager()).addIntentFilterForActivity(store, details);
        // A seeker whose home data carries the app-market tip.
        UserPrefs.saveLoginInfo("seek-token-3", false, false, "13800000003", "", "p_3001", "sig_p_3001");
        launch(MainActivity.class);
        Dialog[] rating = new Dialog[1];
        assertTrue(idleUntil(() -> (rating[0] = ShadowDialog.getShownDialogs().stream()
                .filter(d -> d instanceof AppGradeDialog).findFirst().orElse(null)) != null));
        tap(rating[0].findViewById(R.id.tv_ok));
        Intent open = nextScreen();
        // The prompt opens a market details URI for this package, pinned to the store's package.
        assertEquals("market://details?id=" + app().getPackageName(), open.getDataString());
        assertEquals("com.huawei.appmarket", open.getPackage());
    }

    /** The push vendor is detected once per process. */
    @After
    public void forgetPushVendor() {
        // Clearing pushType lets the next test detect the vendor again, since detection happens
        // once per process.
        PushHelper.pushType = "";
    }
}
