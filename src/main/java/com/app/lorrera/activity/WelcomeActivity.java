/*
 * Splash screen that decides where each launch goes. onCreate first routes IM notification taps,
 * then saves deep-link job data, reports a first install, and makes startup wait on the privacy
 * dialog. Agreeing starts permission requests through PermissionHelper, and the permission
 * callback can start the ad sequence: it reads a cached ad list, shows one image with a countdown,
 * and falls back to the network. The timer, skip, ad-return and failure paths all end in
 * gotoNextPage, which clears some stored state and opens the guide, login, city or main screen
 * depending on stored preferences.
 */
package com.app.lorrera.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.lorrera.NetWorkRequest;
import com.app.lorrera.R;
import com.app.lorrera.callback.StringCallback;
import com.app.lorrera.service.VideoInterviewNotifier;
import com.app.lorrera.utils.AppPaths;
import com.app.lorrera.utils.CommonUtils;
import com.app.lorrera.utils.FileUtils;
import com.app.lorrera.utils.ImageLoader;
import com.app.lorrera.utils.JobUtils;
import com.app.lorrera.utils.PermissionHelper;
import com.app.lorrera.utils.UserPrefs;
import com.app.lorrera.utils.codetable.CodeTableManager;
import com.app.lorrera.widget.PrivacyDialog;
import com.gyf.barlibrary.ImmersionBar;
import com.lorrera.basic.config.AppSwitchHelper;
import com.lorrera.basic.thirdpart.lifecycle.ActivityTracker;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WelcomeActivity extends Activity implements PermissionHelper.PermissionCallback {

    private ImageView adImageView;
    private TextView skipTextView;

    /**
     * Background timer that drives the skip countdown; stopCountdown cancels it and nulls it, so a
     * new countdown never runs alongside an old one.
     */
    private Timer countdownTimer;
    /**
     * Request code passed to startActivityForResult when an ad's click URL is opened in the web
     * page.
     */
    private final int requestCode = 257;
    /**
     * Position in the cached ad list, loaded from and saved back to UserPrefs so each launch can
     * show a different ad.
     */
    private int adIndex = 0;
    /**
     * Ticks left before the countdown moves on; startCountdown resets it and it is only changed on
     * the UI thread.
     */
    private int countdownSeconds = 3;
    /**
     * Set once the ad page is opened, so onResume goes on to the next screen when the user comes
     * back.
     */
    private boolean adClicked = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // An IM notification tap may already have opened a chat or finished this activity before
        // the layout is set.
        if (handleNotification())
            return;

        setContentView(R.layout.activity_welcome);

        initViews();
        handleDeepLink();
        checkAgreement();
        reportInstallLog();

        ImmersionBar.with(this).init();
        CodeTableManager.getInstance().update(false);
    }

    private void initViews() {

        adImageView = (ImageView) findViewById(R.id.iv_advertisement);
        skipTextView = (TextView) findViewById(R.id.tv_time);
        // Both views stay hidden until an ad bitmap actually loads.
        skipTextView.setVisibility(View.GONE);
        adImageView.setVisibility(View.GONE);

        adIndex = UserPrefs.getAdvertisementIndex();

        skipTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopCountdown();
                // Skipping moves on at once, with no one-second delay.
                jumpAfterDelay(false);
            }
        });

        UserPrefs.setChange(false);
    }

    private void handleDeepLink() {

        Intent intent = getIntent();
        if (intent != null) {
            Uri data = intent.getData();
            if (data == null) {
                return;
            }
            String key = data.getQueryParameter("key");
            String job_flag = data.getQueryParameter("job_flag");
            String sid = data.getQueryParameter("sid");
            // All three query parameters must be present; the job flag and sid are stored joined,
            // e.g. key=a, job_flag=1, sid=9 saves "1&9" under "a".
            if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(job_flag) && !TextUtils.isEmpty(sid)) {
                JobUtils.saveCache(key, job_flag + "&" + sid);
            }
        }
    }

    private void checkAgreement() {

        if (!UserPrefs.getPrivacyPolicy()) {
            PrivacyDialog privacyDialog = new PrivacyDialog(this);
            // Agreeing stores the choice and continues startup; refusing stores false and closes
            // this screen, so the dialog shows again on the next launch.
            privacyDialog.setOnAgreeListener((isAgree) -> {
                UserPrefs.setPrivacyPolicy(isAgree);
                if (isAgree) {
                    privacyDialog.dismiss();
                    initServices();
                } else {
                    finish();
                }
            });
            privacyDialog.show();
        } else {
            initServices();
        }
    }

    private void reportInstallLog() {

        // The flag is set only when the server answers success, so the log is sent again on each
        // launch until one request succeeds.
        if (!UserPrefs.getInstallOpenedApp()) {
            NetWorkRequest.request(this, "add_install_log", null, (response) -> {
                try {
                    JSONObject jo = new JSONObject(response);
                    boolean success = jo.optBoolean("success");
                    if (success) {
                        UserPrefs.setInstallOpenedApp(true);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            });
        }
    }

    private void initServices() {

        PermissionHelper.getInstance().setCallback(this);
        // The result arrives in onPermissionResult, which is where the ad flow can start.
        PermissionHelper.getInstance().requestPermission(this, 2308, true);
        ArrayList<String> list = FileUtils.readObjectList(AppPaths.historyPath);
        if (list != null) {
            // The old list object is emptied before the field is replaced, so any holder of the
            // previous reference sees an empty list.
            JobUtils.historyList.clear();
            JobUtils.historyList = list;
        }
    }

    private boolean isReopenedFromTask() {

        // && binds tighter than ||, so this is true when the brought-to-front flag is set and the
        // flags are not exactly FLAG_ACTIVITY_CLEAR_TOP, or whenever a video interview screen
        // exists.
        return (getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0 && getIntent().getFlags() != Intent.FLAG_ACTIVITY_CLEAR_TOP
                || VideoInterviewActivity.instance != null;
    }

    private boolean handleNotification() {

        // Cleared on every entry; below it is set again only for an interview invite that arrives
        // while no interview screen is open.
        VideoInterviewNotifier.getInstance().setRetryPending(false);

        boolean isReopened = isReopenedFromTask();
        String custom_content = "";
        String fromAccount = "";
        // The IM library puts the tapped notification's messages in this extra; only the first
        // message's sender and content are used.
        ArrayList list = (ArrayList) this.getIntent()
                .getSerializableExtra("com.netease.nim.EXTRA.NOTIFY_CONTENT");
        if (list != null) {
            IMMessage message = (IMMessage) list.get(0);
            fromAccount = message.getFromAccount();
            custom_content = message.getContent();
        }

        // When the app is running or reopened, the tap is handled here: an invite only sets the
        // retry flag, any other message opens the chat with that sender, and this screen closes.
        // When the app is in the background, the sender is instead saved with JobUtils.saveCache
        // under "16".
        if (isReopened || !ActivityTracker.getInstance().inBackground) {
            if (!TextUtils.isEmpty(fromAccount)) {
                boolean isInterviewInvite = VideoInterviewNotifier.getInstance().isInterviewInvite(custom_content);
                if (VideoInterviewActivity.instance == null) {
                    VideoInterviewNotifier.getInstance().setRetryPending(isInterviewInvite);

                    if (!isInterviewInvite) {
                        Intent intent = new Intent(this, ChatActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("im_targetUserId", fromAccount);
                        startActivity(intent);
                    }
                }

                // Finishes whenever a sender is known, even when an interview screen is already
                // showing.
                finish();
            }
        } else if (!TextUtils.isEmpty(fromAccount)) {
            JobUtils.saveCache("16", fromAccount);
        }
        return false;
    }

    private void jumpAfterDelay(boolean removeAdvertisement) {

        // Failure and no-network paths pass true and wait one second before moving on; the
        // countdown, skip and ad-return paths pass false.
        if (removeAdvertisement) {
            new Handler().postDelayed(new Runnable() {
                public void run() {

                    gotoNextPage();
                }
            }, 1000);
        } else {
            gotoNextPage();
        }
    }

    private void gotoNextPage() {

        // Runs before the finishing check, so push tokens are cleared and cache files migrated
        // even if this screen is closing.
        resetAppState();

        // A delayed jump can fire after the user has left; no screen is started then.
        if (isFinishing() || isDestroyed())
            return;

        // Stays true except when the login screen is started with startLogin, which keeps this
        // activity alive.
        boolean finishFlag = true;
        if (!UserPrefs.getGuideFlag()) {
            CommonUtils.startActivity(this, GuideActivity.class);
        } else if (AppSwitchHelper.getInstance().getRunFlag()) {
            if (TextUtils.isEmpty(com.lorrera.recruit.utils.UserPrefs.getAccountToken())) {
                CommonUtils.startActivity(this, com.lorrera.recruit.view.LoginActivity.class);
            } else if (System.currentTimeMillis() - com.lorrera.recruit.utils.UserPrefs.getLastLoginTime() > 1296000000L) {
                // login older than 15 days: drop the token and log in again
                com.lorrera.recruit.utils.UserPrefs.setAccountToken("");
                CommonUtils.startActivity(this, com.lorrera.recruit.view.LoginActivity.class);
            } else {
                // Extra parameters from the launching intent, if any, are forwarded to the main
                // screen.
                HashMap<String, String> map = CommonUtils.getIntentParams(this);
                if (map != null) {
                    CommonUtils.startActivity(this, com.lorrera.recruit.view.MainActivity.class, map);
                } else {
                    CommonUtils.startActivity(this, com.lorrera.recruit.view.MainActivity.class);
                }
            }
        } else {
            String cityCode = UserPrefs.getHistoryLocationCityCode();
            if (TextUtils.isEmpty(cityCode)) {
                // The city picker is told that this screen opened it.
                CommonUtils.startActivity(this, CityLocationActivity.class, "comeFromThatActivity", WelcomeActivity.class.getSimpleName());
            } else {
                if (TextUtils.isEmpty(UserPrefs.getToken())) {
                    finishFlag = false;
                    LoginActivity.startLogin(this, true);
                } else {
                    CommonUtils.startActivity(this, MainActivity.class);
                }
            }
        }

        if (finishFlag) {
            finish();
        }
    }

    private void showAdvertisement() {

        try {
            if (isFinishing() || isDestroyed())
                return;

            // The ad list is a JSON array cached in a file; an empty or missing file triggers a
            // network fetch and starts the longer countdown in the meantime.
            String result = FileUtils.readTextFile(AppPaths.advertisementPath);
            if (TextUtils.isEmpty(result)) {
                loadAdvertisement();
                startCountdown(true);
                return;
            }

            final JSONArray dataArr = new JSONArray(result);
            if (dataArr.length() > 0) {
                // rotate through the cached ads on each launch
                int index = adIndex % dataArr.length();
                // For example, adIndex 7 with 3 cached ads picks item 1.
                final JSONObject item = dataArr.optJSONObject(index);
                long currentTime = System.currentTimeMillis() / 1000;
                // end_time is compared in seconds; a non-numeric value throws, and the catch below
                // moves on after one second.
                if (currentTime < Integer.valueOf(item.optString("end_time"))) {
                    ImageLoader.getInstance().loadBitmap(this, item.optString("imgurl"), new ImageLoader.BitmapCallback() {
                        @Override
                        public void onLoaded(Bitmap bitmap) {

                            // The bitmap can arrive after the screen has closed.
                            if (isFinishing() || isDestroyed())
                                return;

                            if (bitmap != null) {
                                adImageView.setVisibility(View.VISIBLE);
                                skipTextView.setVisibility(View.VISIBLE);
                                adImageView.setImageBitmap(bitmap);
                                // The index advances and is saved only when an image is shown, so
                                // a failed load tries the same ad on the next launch.
                                adIndex++;
                                UserPrefs.setAdvertisementIndex(adIndex);
                            }
                            // Without a bitmap the image is not clickable, but the countdown still
                            // runs so the screen moves on.
                            adImageView.setEnabled(bitmap != null);
                            startCountdown(false);
                            final String clickUrl = item.optString("click_url");
                            adImageView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (!TextUtils.isEmpty(clickUrl)) {
                                        stopCountdown();
                                        Intent intent = new Intent(WelcomeActivity.this, X5WebView.class);
                                        intent.putExtra("url", clickUrl);
                                        intent.putExtra("comeFromThatActivity", LoginActivity.class.getSimpleName());
                                        intent.putExtra("show_top", item.optString("show_top"));
                                        // The countdown is stopped first so the splash does not
                                        // jump while the page is open; disabling the image
                                        // prevents opening it twice.
                                        startActivityForResult(intent, requestCode);
                                        adClicked = true;
                                        adImageView.setEnabled(false);
                                    }
                                }
                            });
                        }
                    });

                } else {
                    // expired ad: drop it from the cache and try the next one
                    dataArr.remove(index);
                    adIndex--;
                    // The shortened list is written back before the recursive call, so each pass
                    // has one item fewer and an emptied list ends in loadAdvertisement.
                    FileUtils.writeTextFile(AppPaths.advertisementPath, dataArr.toString());
                    showAdvertisement();
                }
            } else {
                loadAdvertisement();
            }

        } catch (Exception e) {
            // A read or parse failure gives up on the ad and continues after one second.
            stopCountdown();
            jumpAfterDelay(true);
            e.getLocalizedMessage();
        }
    }

    private void startCountdown(final boolean hasAd) {
        // The count starts at 5 when called with true (no ad shown yet) and at 3 after an ad image
        // callback. Ticks start after one second and repeat every second, and the jump happens on
        // the tick after the count reaches 0, so 3 gives about four seconds and 5 about six.
        countdownSeconds = hasAd ? 5 : 3;
        // Cancels any running timer so two countdowns never decrement the same counter.
        stopCountdown();
        countdownTimer = new Timer();

        countdownTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                final Runnable runnable = new Runnable() {
                    @Override
                    public void run() {

                        if (!hasAd) {
                            // The label is updated only for the shorter, ad-showing countdown and
                            // shows the value before the decrement: "3 跳过", "2 跳过", "1 跳过", "0
                            // 跳过".
                            skipTextView.setText(countdownSeconds + " 跳过");
                        }
                        if (countdownSeconds > 0) {
                            countdownSeconds--;
                        } else {
                            stopCountdown();
                            jumpAfterDelay(false);
                        }
                    }
                };
                // TimerTask runs on a background thread, so the views and the counter are touched
                // only on the UI thread.
                runOnUiThread(runnable);
            }
        }, 1000, 1000);
    }

    private void loadAdvertisement() {

        // With no network the ad is skipped and the next screen follows after one second.
        if (!CommonUtils.isNetworkAvailable()) {
            stopCountdown();
            jumpAfterDelay(true);
            return;
        }

        NetWorkRequest.request(this, "get_open_advise", null, new StringCallback() {
            @Override
            public void onResponse(String response) {

                try {
                    JSONObject jo = new JSONObject(response);
                    boolean success = jo.optBoolean("success");
                    if (success) {
                        JSONArray dataArr = jo.optJSONArray("data");
                        if (dataArr != null && dataArr.length() > 0) {
                            // A non-empty list replaces the cache, and showAdvertisement reads it
                            // back from the file.
                            FileUtils.writeTextFile(AppPaths.advertisementPath, dataArr.toString());

                            showAdvertisement();
                        } else {
                            stopCountdown();
                            jumpAfterDelay(true);
                        }
                    } else {
                        stopCountdown();
                        jumpAfterDelay(true);
                    }
                } catch (Exception e) {
                    stopCountdown();
                    jumpAfterDelay(true);
                    e.getLocalizedMessage();
                }
            }
        });
    }

    private void resetAppState() {

        // Push tokens are cleared every time startup moves on.
        UserPrefs.setPushToken("");
        UserPrefs.setPushOriginalToken("");

        AppPaths.migrateCacheFiles();

        // The token is cleared only once; after that the stored flag keeps the saved token.
        if (!UserPrefs.getFlag442Clear()) {
            UserPrefs.setToken("");
            UserPrefs.setFlag442Clear(true);
        }
    }

    private void stopCountdown() {

        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
        }
    }

    @Override
    public void onPermissionResult(Object object, List<String> deniedList, boolean isRejected) {
        // If storage is granted overall but write-storage is in the denied list with isRejected
        // set, the first time (show time -1) this marks 0 and requests code 2306; later calls
        // request 2312.
        if (com.yanzhenjie.permission.AndPermission.hasPermission(this, com.yanzhenjie.permission.Permission.STORAGE) && deniedList.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE) && isRejected) {
            if (UserPrefs.getMessageCameraAndMicShowTime() == -1) {
                UserPrefs.setMessageCameraAndMicShowTime(0);
                PermissionHelper.getInstance().setCallback(this);
                PermissionHelper.getInstance().requestPermission(this, 2306);
            }else {
                PermissionHelper.getInstance().setCallback(this);
                PermissionHelper.getInstance().requestPermission(this, 2312);
            }
        }

        // Each denied permission triggers a follow-up request, and this activity is registered
        // again as the callback each time.
        if (deniedList.contains(Manifest.permission.CAMERA)) {
            PermissionHelper.getInstance().setCallback(this);
            PermissionHelper.getInstance().requestPermission(this, 2307);
        }

        if (deniedList.contains(Manifest.permission.RECORD_AUDIO)) {
            PermissionHelper.getInstance().setCallback(this);
            PermissionHelper.getInstance().requestPermission(this, 2312);
        }

        // The ad sequence starts from here, when READ_PHONE_STATE is among the denied permissions.
        if (deniedList.contains(Manifest.permission.READ_PHONE_STATE)) {
            showAdvertisement();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // When the screen returns after being stopped and the policy is accepted, storage is
        // checked again: without it the settings dialog is shown, otherwise the same -1/0
        // camera-and-mic request choice as in onPermissionResult is made.
        if (UserPrefs.getPrivacyPolicy()) {
            if (!com.yanzhenjie.permission.AndPermission.hasPermission(this, com.yanzhenjie.permission.Permission.STORAGE)) {
                PermissionHelper.getInstance().showSettingsDialog(this, getResources().getString(R.string.request_storage_setting), 2308);
            } else {
                if (UserPrefs.getMessageCameraAndMicShowTime() == -1) {
                    UserPrefs.setMessageCameraAndMicShowTime(0);
                    PermissionHelper.getInstance().setCallback(this);
                    PermissionHelper.getInstance().requestPermission(this, 2306);
                }else {
                    PermissionHelper.getInstance().setCallback(this);
                    PermissionHelper.getInstance().requestPermission(this, 2312);
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Returning from the ad page continues straight to the next screen.
        if (adClicked && UserPrefs.getPrivacyPolicy()) {
            jumpAfterDelay(false);
        }
    }

    /**
     * Back is ignored on this screen.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // stopCountdown cancels the timer so no tick runs on a destroyed screen.
        adImageView = null;
        stopCountdown();
    }

    @Override
    public void finish() {
        super.finish();
    }
}
