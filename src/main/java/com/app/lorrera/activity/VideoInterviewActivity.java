/*
 * Runs the receiving side of a video interview: it shows an incoming-call panel filled from a JSON
 * extra and plays a waiting sound; on accept it joins an RTC channel and lists remote users in a
 * horizontal RecyclerView. Accepting goes through a permission check in onPermissionResult, then a
 * server request in acceptInterview, then engine creation, local preview and channel join in that
 * order. Rejecting or hanging up reports a type code to the server, sends an IM text to the other
 * party and tears the engine down. Engine callbacks are moved onto the UI thread before they touch
 * views or the user adapter. A one-second Timer counts call time and passes each tick to a
 * main-thread Handler that rewrites the hang-up label, whose text later becomes the reported
 * duration.
 */
package com.app.lorrera.activity;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alivc.rtc.AliRtcAuthInfo;
import com.alivc.rtc.AliRtcEngine;
import com.alivc.rtc.AliRtcEngineEventListener;
import com.alivc.rtc.AliRtcEngineNotify;
import com.alivc.rtc.AliRtcRemoteUserInfo;
import com.app.lorrera.NetWorkRequest;
import com.app.lorrera.R;
import com.app.lorrera.activity.adapter.VideoInterviewUserAdapter;
import com.app.lorrera.callback.StringCallback;
import com.app.lorrera.callback.VideoCallState;
import com.app.lorrera.utils.AudioPlayer;
import com.app.lorrera.utils.CommonUtils;
import com.app.lorrera.utils.PermissionHelper;
import com.app.lorrera.utils.StreamStatKeys;
import com.app.lorrera.utils.ToastUtils;
import com.app.lorrera.utils.UserPrefs;
import com.app.lorrera.widget.CommonHintDialog;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.gyf.barlibrary.ImmersionBar;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Permission;

import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;
import org.webrtc.alirtcInterface.ALI_RTC_INTERFACE;
import org.webrtc.alirtcInterface.AliParticipantInfo;
import org.webrtc.alirtcInterface.AliStatusInfo;
import org.webrtc.alirtcInterface.AliSubscriberInfo;
import org.webrtc.sdk.SophonSurfaceView;

public class VideoInterviewActivity extends BaseActivity implements PermissionHelper.PermissionCallback {
    private final static String CLASS_NAME = "com.app.lorrera.activity.VideoInterviewActivity";

    /**
     * Lets code outside the activity reach it while it is live; set in onCreate and reset to null
     * both in leaveChannelAndFinish and in onDestroy.
     */
    @SuppressLint("StaticFieldLeak")
    public static VideoInterviewActivity instance = null;

    private SophonSurfaceView selfSurfaceView;
    private TextView companyNameView, companyInterviewPersonView, companyInterviewPositionView;
    private TextView hangUpView, interviewTimeView;
    private ImageView companyLogoView, receiveButton;
    private RelativeLayout videoInterviewComeLayout;
    private LinearLayout answerTopLayout;
    /**
     * Created only in initEngine after the server accepts the call, and set back to null on
     * teardown, which is why the methods that touch the engine check it first.
     */
    private AliRtcEngine rtcEngine;
    private VideoInterviewUserAdapter userAdapter;
    private AudioPlayer mediaPlayer;

    private JSONObject interviewInfo;
    /**
     * An android.resource URI for a raw resource in the app package, played as the waiting sound
     * until the call is accepted or the activity pauses.
     */
    private String defaultVideoUri = "android.resource://com.app.lorrera/" + R.raw.video_interview_waiting;
    /**
     * IM account of the other party: used as rong_id in every server request, as the target of
     * text messages and to filter incoming messages in onMessageReceived.
     */
    private String imTargetUserId;
    /**
     * Attached as the remote extension of every text message sent from this screen.
     */
    private Map<String, Object> customElemData;
    private Timer timer = null;
    /**
     * Written on the Timer thread and read on the main thread by updateTimerText; it is never
     * reset, so it counts from the first join.
     */
    private int elapsedSeconds = 0;

    /**
     * Of these engine callbacks only errors, subscribe results and unsubscribe results do any
     * work; the rest are empty.
     */
    private AliRtcEngineEventListener engineEventListener = new AliRtcEngineEventListener() {

        @Override
        public void onOccurError(int i) {
            onEngineError(i);
        }

        @Override
        public void onOccurWarning(int i) {

        }

        @Override
        public void onPublishResult(int i, String s) {

        }

        @Override
        public void onUnpublishResult(int i) {

        }

        @Override
        public void onSubscribeResult(String s, int i, AliRtcEngine.AliRtcVideoTrack aliRtcVideoTrack, AliRtcEngine.AliRtcAudioTrack aliRtcAudioTrack) {
            // Only a zero result counts as success; any other code leaves the user's list item
            // unchanged.
            if (i == 0) {
                updateRemoteTracks(s, aliRtcAudioTrack, aliRtcVideoTrack);
            }
        }

        @Override
        public void onUnsubscribeResult(int i, String s) {
            // An unsubscribe is treated as losing both tracks, so the user's item ends up with no
            // views.
            updateRemoteTracks(s, AliRtcEngine.AliRtcAudioTrack.AliRtcAudioTrackNo, AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackNo);
        }

        @Override
        public void onJoinChannelResult(int i) {

        }

        @Override
        public void onLeaveChannelResult(int i) {
        }

        @Override
        public void onConnectionLost() {
        }

        @Override
        public void onTryToReconnect() {

        }

        @Override
        public void onConnectionRecovery() {

        }

        @Override
        public void onNetworkQualityChanged(String s, AliRtcEngine.AliRtcNetworkQuality aliRtcNetworkQuality, AliRtcEngine.AliRtcNetworkQuality aliRtcNetworkQuality1) {

        }

        @Override
        public void onPerformanceLow() {

        }

        @Override
        public void onPermormanceRecovery() {

        }

        @Override
        public void onUpdateRoleNotify(ALI_RTC_INTERFACE.AliRTCSDK_Client_Role aliRTCSDK_client_role, ALI_RTC_INTERFACE.AliRTCSDK_Client_Role aliRTCSDK_client_role1) {

        }
    };

    /**
     * Notifications drive the remote list: a user coming online adds an item, track availability
     * and unpublish update its views, and any user going offline ends the call.
     */
    private AliRtcEngineNotify engineNotify = new AliRtcEngineNotify() {
        @Override
        public void onBye(int i) {
        }

        @Override
        public void onRemoteUserUnPublish(AliRtcEngine aliRtcEngine, String s) {
            updateRemoteTracks(s, AliRtcEngine.AliRtcAudioTrack.AliRtcAudioTrackNo, AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackNo);
        }

        @Override
        public void onRemoteUserOnLineNotify(String s) {
            addRemoteUser(s);
        }

        @Override
        public void onRemoteUserOffLineNotify(String s) {
            // Any remote user going offline ends the interview on this side as well.
            handleRemoteUserOffline(s);
        }

        @Override
        public void onRemoteTrackAvailableNotify(String s, AliRtcEngine.AliRtcAudioTrack aliRtcAudioTrack, AliRtcEngine.AliRtcVideoTrack aliRtcVideoTrack) {
            updateRemoteTracks(s, aliRtcAudioTrack, aliRtcVideoTrack);
        }

        @Override
        public void onSubscribeChangedNotify(String s, AliRtcEngine.AliRtcAudioTrack aliRtcAudioTrack, AliRtcEngine.AliRtcVideoTrack aliRtcVideoTrack) {

        }

        @Override
        public void onParticipantStatusNotify(AliStatusInfo[] aliStatusInfos, int i) {

        }

        @Override
        public void onParticipantSubscribeNotify(AliSubscriberInfo[] aliSubscriberInfos, int i) {

        }

        @Override
        public void onParticipantUnsubscribeNotify(AliParticipantInfo[] aliParticipantInfos, int i) {

        }

        @Override
        public void onFirstPacketSent(String s, String s1, String s2, int i) {

        }

        @Override
        public void onFirstPacketReceived(String s, String s1, String s2, int i) {

        }

        @Override
        public void onFirstFramereceived(String s, String s1, String s2, int i) {

        }

        @Override
        public void onAliRtcStats(ALI_RTC_INTERFACE.AliRtcStats aliRtcStats) {

        }

    };

    /**
     * Handles button taps from rows in the remote-user list; the room id passed in is used as the
     * engine user id for lookups.
     */
    private VideoInterviewUserAdapter.UserActionListener userActionListener = new VideoInterviewUserAdapter.UserActionListener() {
        @Override
        public void onMirrorChanged(String roomId, int buttonId, boolean enabled) {
            AliRtcRemoteUserInfo userInfo = rtcEngine.getUserInfo(roomId);
            switch (buttonId) {
                // Button id 1001 acts on the camera canvas. A missing user or canvas turns the tap
                // into a no-op.
                case 1001: {
                    if (userInfo == null) {
                        break;
                    }

                    AliRtcEngine.AliVideoCanvas aliVideoCanvas = userInfo.getCameraCanvas();
                    if (aliVideoCanvas == null) {
                        break;
                    }

                    boolean isMirrorMode = enabled;
                    // The existing canvas is changed in place and re-applied, so the remote view
                    // keeps its surface and only the mirror setting changes.
                    aliVideoCanvas.mirrorMode = isMirrorMode ? AliRtcEngine.AliRtcRenderMirrorMode.AliRtcRenderMirrorModeAllEnabled : AliRtcEngine.AliRtcRenderMirrorMode.AliRtcRenderMirrorModeAllDisable;
                    rtcEngine.setRemoteViewConfig(aliVideoCanvas, roomId, AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackCamera);
                    break;
                }
                // Button id 1002 acts on the same way as 1001, but on the screen-share canvas.
                case 1002: {
                    if (userInfo == null) {
                        break;
                    }

                    AliRtcEngine.AliVideoCanvas aliVideoCanvas = userInfo.getScreenCanvas();
                    if (aliVideoCanvas == null) {
                        break;
                    }

                    boolean isMirrorMode = enabled;
                    aliVideoCanvas.mirrorMode = isMirrorMode ? AliRtcEngine.AliRtcRenderMirrorMode.AliRtcRenderMirrorModeAllEnabled : AliRtcEngine.AliRtcRenderMirrorMode.AliRtcRenderMirrorModeAllDisable;
                    rtcEngine.setRemoteViewConfig(aliVideoCanvas, roomId, AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackScreen);
                    break;
                }
            }
        }

        @Override
        public void onShowMediaInfo(String roomId, int buttonId) {
            // Any button id other than 1001 or 1002 keeps AliRtcVideoTrackNo, so stats are
            // requested for no video track.
            AliRtcEngine.AliRtcVideoTrack track = AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackNo;
            switch (buttonId) {
                case 1001: {
                    track = AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackCamera;
                    break;
                }
                case 1002: {
                    track = AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackScreen;
                    break;
                }
            }

            // Shows the engine's stats for the keys in StreamStatKeys.STAT_NAMES as a toast; after
            // teardown the tap does nothing.
            if (rtcEngine != null)
                ToastUtils.showToast(rtcEngine.getMediaInfoWithUserId(roomId, track, StreamStatKeys.STAT_NAMES));
        }
    };

    /**
     * Created during field initialisation on the main thread, so it runs there; the Timer thread
     * posts what 0x0101 to it once per second. Returning false lets the Handler's own
     * handleMessage run too.
     */
    private Handler timerHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            if (message.what == 0x0101)
                updateTimerText();
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.v("Video---cx", "oncreate");
        instance = this;
        setContentView(R.layout.activity_video_interview);
        ImmersionBar.with(this).fitsSystemWindows(false).statusBarColor(R.color.color_00000000).init();
        mediaPlayer = new AudioPlayer();
        // Must come before loadInterviewData, which writes into the views and the padded layouts
        // found here.
        initViews();
        loadInterviewData();
        ChatActivity.IM_CHAT_IS_SHOWED = true;
    }

    // 初始化UI控件
    private void initViews() {
        // 画面
        selfSurfaceView = (SophonSurfaceView) findViewById(R.id.surfaceView_self);

        companyNameView = (TextView) findViewById(R.id.tv_companyName);
        companyInterviewPersonView = (TextView) findViewById(R.id.tv_companyInterviewPerson);
        companyInterviewPositionView = (TextView) findViewById(R.id.tv_companyInterviewPosition);
        // These three views are the ones onClick handles: hang up, reject and accept.
        hangUpView = (TextView) findViewAndBindClick(R.id.tv_hangUp, true);
        // Its text is replaced by the elapsed call time once the timer runs.
        interviewTimeView = (TextView) findView(R.id.tv_interviewTime);
        companyLogoView = (ImageView) findViewById(R.id.iv_companyLogo);
        videoInterviewComeLayout = (RelativeLayout) findView(R.id.rl_videoInterViewCome);
        findViewAndBindClick(R.id.iv_cancel, true);
        receiveButton = (ImageView) findViewAndBindClick(R.id.iv_receive, true);

        userAdapter = new VideoInterviewUserAdapter();

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.chart_content_userlist);
        // Horizontal with reverseLayout set, so the first adapter item is placed at the end of the
        // row rather than the start.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, true);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(userAdapter);
        userAdapter.setUserActionListener(userActionListener);
        recyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View view) {
            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {
            }
        });

        // The incoming panel starts visible; joinChannel hides it, and onMessageReceived uses that
        // visibility to tell whether the call is still ringing.
        videoInterviewComeLayout.setVisibility(View.VISIBLE);
        // With a 24 px status bar, the top bar gets 24 px of top padding, and the incoming panel
        // and self preview get 36 px (24 × 1.5, truncated to an int).
        int top = CommonUtils.getStatusBarHeight(this);
        answerTopLayout = (LinearLayout) findViewById(R.id.ll_answerTop);
        answerTopLayout.setPadding(0, top, 0, 0);
        videoInterviewComeLayout.setPadding(0, (int) (top * 1.5), 0, 0);
        selfSurfaceView.setPadding(0, (int) (top * 1.5), 0, 0);
    }

    private void loadInterviewData() {
        try {
            // The whole interview description comes in as a JSON string in the "data" extra.
            String content = getIntent().getStringExtra("data");
            if (!TextUtils.isEmpty(content))
                interviewInfo = new JSONObject(content);
        } catch (Exception e) {
            e.getLocalizedMessage();
        }

        // A missing, empty or unparsable extra leaves interviewInfo null and closes the screen.
        // Otherwise the panel is filled in; for example, channel_time 1830 seconds is shown as 30
        // minutes by integer division.
        if (interviewInfo == null) {
            finish();
            return;
        }

        // 设置面试时间
        interviewTimeView.setText(String.format("预计面试时间%1$d分钟", interviewInfo.optInt("channel_time") / 60));
        // rtc_source "0" hides the top answer bar; any other value, including a missing key, shows
        // it.
        answerTopLayout.setVisibility(interviewInfo.optString("rtc_source").equals("0") ? View.GONE : View.VISIBLE);
        imTargetUserId = getIntent().getStringExtra("im_targetUserId");
        customElemData = (Map<String, Object>) getIntent().getSerializableExtra("timCustomElemData");

        // The placeholder image is shown until the company logo loads.
        RequestBuilder income = (RequestBuilder) Glide.with(this).load(interviewInfo.optString("company_logo")).placeholder(R.mipmap.details_icon_head);
        income.into(companyLogoView);

        // 公司名称，面试官，招聘职位
        companyNameView.setText(interviewInfo.optString("company_name"));
        // The invite_word field is shown in the interviewer text view.
        companyInterviewPersonView.setText(interviewInfo.optString("invite_word"));
        companyInterviewPositionView.setText("沟通职位：" + interviewInfo.optString("station"));

        // 播放等待的音乐
        mediaPlayer.play(VideoInterviewActivity.this,Uri.parse(defaultVideoUri),true);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_cancel:
                // Type "0" is sent when the user rejects the call before answering.
                sendHangUpAndExit("已拒绝", "0");
                break;
            case R.id.tv_hangUp:
                // Type "2" is sent on hang-up, and the current label becomes the duration text,
                // e.g. "面试时长：02:05".
                sendHangUpAndExit("面试时长：" + hangUpView.getText().toString(), "2");
                break;
            case R.id.iv_receive:
                // Starts with request code 2306; onPermissionResult decides whether to ask again
                // or go on to acceptInterview.
                PermissionHelper.getInstance().setCallback(this);
                PermissionHelper.getInstance().requestPermission(this, 2306);
                break;
        }
    }

    // 发送挂断消息，退出房间
    private void sendHangUpAndExit(String content, String type) {
        // No context and no callback are passed, so the result is ignored and the message send and
        // teardown below do not wait for it.
        NetWorkRequest.request(null, "get_rtc_channel&rong_id=" + imTargetUserId + "&type=" + type, null, null);
        sendTextMessage(content);
        leaveChannelAndFinish();
    }

    // 接收面试
    private void acceptInterview() {
        // Blocks repeated taps while the accept request is pending; the finally block turns the
        // button back on.
        receiveButton.setEnabled(false);

        // The waiting sound is stopped before the request is sent, whatever its result.
        showLoadingDialog("接收视频中...");

        // 停止等待的音乐
        mediaPlayer.stop();

        StringCallback callback = new StringCallback() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    // Only a true "success" field starts the call; any other reply, or one that
                    // fails to parse, leaves the incoming panel up.
                    if (json.optBoolean("success")) {
                        // 视频连接成功，开始连接阿里云视频
                        initEngine();
                        // 开始视频通话前要暂停音频播放
                        stopAudio();
                        // 加入一个频道
                        joinChannel();
                    } else {
                        // The server's msg is shown. Confirm leaves the screen; cancel keeps the
                        // incoming panel so the user can tap accept again.
                        CommonHintDialog dialog=new CommonHintDialog(VideoInterviewActivity.this, json.optString("msg"), true);
                        dialog.setListener(new CommonHintDialog.HintDialogListener() {
                            @Override
                            public void onConfirm() {
                                leaveChannelAndFinish();
                            }

                            @Override
                            public void onCancel() {

                            }
                        });
                        dialog.show();
                    }
                } catch (Exception e) {
                    e.getLocalizedMessage();
                } finally {
                    dismissLoadingDialog();
                    receiveButton.setEnabled(true);
                }
            }
        };

        // Type "1" marks acceptance for this rong_id; the engine is started only inside the
        // callback.
        NetWorkRequest.request(this, "get_rtc_channel&rong_id=" + imTargetUserId + "&type=1", null, callback);
    }

    // 初始化阿里云rtc
    private void initEngine() {
        // Builds the engine only once, so a second successful accept reuses the existing one.
        if (rtcEngine == null) {
            AliRtcEngine.setH5CompatibleMode(1);
            rtcEngine = AliRtcEngine.getInstance(getApplicationContext());

            // 设置监听
            rtcEngine.setRtcEngineEventListener(engineEventListener);
            rtcEngine.setRtcEngineNotify(engineNotify);

            AliRtcEngine.setH5CompatibleMode(1);
            rtcEngine.enableSpeakerphone(true);

            // 设置本地预览界面
            setupLocalView();
            startPreview();
        }
    }

    /**
     * Called right after initEngine and before joinChannel; it stops the engine's audio capture
     * and audio playback.
     */
    private void stopAudio() {
        rtcEngine.stopAudioCapture();
        rtcEngine.stopAudioPlayer();
    }

    // 开始视频预览
    private void startPreview() {
        if (rtcEngine == null)
            return;

        // A preview failure is printed and swallowed, so acceptInterview still goes on to join the
        // channel.
        try {
            rtcEngine.startPreview();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 本地预览画面设定
    private void setupLocalView() {
        // 设置SurfaceView
        selfSurfaceView.setZOrderMediaOverlay(true);
        // The self preview is drawn on top; prepareRemoteCanvas creates remote surfaces without
        // the overlay flag, so this one stays above them.
        selfSurfaceView.setZOrderOnTop(true);
        // 设置本地预览界面
        AliRtcEngine.AliVideoCanvas canvas = new AliRtcEngine.AliVideoCanvas();
        canvas.view = selfSurfaceView;
        canvas.renderMode = AliRtcEngine.AliRtcRenderMode.AliRtcRenderModeAuto;
        // Always true when called from initEngine, because the engine is assigned before
        // setupLocalView runs.
        if (rtcEngine != null)
            rtcEngine.setLocalViewConfig(canvas, AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackCamera);
    }

    // 加入视频频道
    private void joinChannel() {
        if (rtcEngine == null)
            return;

        if (interviewInfo == null) {
            finish();
            return;
        }

        // Copies the gslb server list into a String array in the same order, as the auth info
        // expects.
        JSONArray array = interviewInfo.optJSONArray("gslb");
        String[] gslb = new String[array.length()];
        for (int i = 0; i < array.length(); i++) {
            gslb[i] = array.optString(i);
        }

        // Every auth field is read from the interview JSON as-is; a missing key yields the opt
        // default, an empty string or 0.
        AliRtcAuthInfo authInfo = new AliRtcAuthInfo();
        authInfo.setAppid(interviewInfo.optString("appid"));
        authInfo.setNonce(interviewInfo.optString("nonce"));
        authInfo.setTimestamp(interviewInfo.optLong("timestamp"));
        authInfo.setUserId(interviewInfo.optString("userid"));
        authInfo.setGslb(gslb);
        authInfo.setToken(interviewInfo.optString("token"));
        authInfo.setConferenceId(interviewInfo.optString("channel_id"));

        // Both auto-publish flags are set before the join so they apply to this session; the
        // stored username goes with the auth info.
        rtcEngine.setAutoPublish(true, true);
        rtcEngine.joinChannel(authInfo, UserPrefs.getUsername());

        // Hiding the panel switches the screen to the call view, and from here on
        // onMessageReceived ignores messages.
        videoInterviewComeLayout.setVisibility(View.GONE);
        // The call clock starts when the join is issued, not when the remote side appears.
        startTimer();
    }

    // 添加用户,成功连接到对方设备可以在这里加入画面
    private void addRemoteUser(final String userId) {
        // Posted to the UI thread because the adapter and its views are changed here.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (rtcEngine == null) {
                    return;
                }

                AliRtcRemoteUserInfo userInfo = rtcEngine.getUserInfo(userId);
                // A user the engine no longer knows is skipped. The new item starts with both
                // flags false and no views set.
                if (userInfo != null)
                    userAdapter.updateUserItem(toUserItem(userInfo), true);
            }
        });
    }

    // 对方离线，挂断
    private void handleRemoteUserOffline(String s) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Ends the interview from the UI thread; the id of the user who left is not used.
                leaveChannelAndFinish();
            }
        });
    }

    // 更新远端画面
    private void updateRemoteTracks(final String userId, final AliRtcEngine.AliRtcAudioTrack aliRtcAudioTrack, final AliRtcEngine.AliRtcVideoTrack aliRtcVideoTrack) {
        // Posted to the UI thread because it may create SurfaceViews and update the adapter.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (rtcEngine == null) {
                    return;
                }

                AliRtcRemoteUserInfo userInfo = rtcEngine.getUserInfo(userId);
                if (userInfo == null) {
                    return;
                }

                AliRtcEngine.AliVideoCanvas cameraCanvas = userInfo.getCameraCanvas();
                AliRtcEngine.AliVideoCanvas screenCanvas = userInfo.getScreenCanvas();
                AliRtcEngine.AliVideoCanvas canvas1 = null;
                AliRtcEngine.AliVideoCanvas canvas2 = null;

                // With no video, both canvases stay null, so the item is rebuilt with no views;
                // camera or screen sets up only its own canvas, and both sets up the two.
                if (aliRtcVideoTrack == AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackNo) {
                    // 无视频轨道，两个画面都置空
                } else if (aliRtcVideoTrack == AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackCamera) {
                    canvas1 = prepareRemoteCanvas(cameraCanvas);
                    rtcEngine.setRemoteViewConfig(canvas1, userId, AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackCamera);
                } else if (aliRtcVideoTrack == AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackScreen) {
                    canvas2 = prepareRemoteCanvas(screenCanvas);
                    rtcEngine.setRemoteViewConfig(canvas2, userId, AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackScreen);
                } else if (aliRtcVideoTrack == AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackBoth) {
                    canvas1 = prepareRemoteCanvas(cameraCanvas);
                    rtcEngine.setRemoteViewConfig(canvas1, userId, AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackCamera);
                    canvas2 = prepareRemoteCanvas(screenCanvas);
                    rtcEngine.setRemoteViewConfig(canvas2, userId, AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackScreen);
                } else {
                    // An unrecognised track value changes nothing in the list.
                    return;
                }

                VideoCallState state = buildUserItem(userInfo, canvas1, canvas2);
                userAdapter.updateUserItem(state, true);
            }
        });
    }


    /**
     * Reuses the adapter's item for this user id, refreshes its ids and clears both flags, leaving
     * any views it already holds.
     */
    private VideoCallState toUserItem(AliRtcRemoteUserInfo info) {
        String userId = info.getUserID();
        VideoCallState model = userAdapter.getUserItem(userId);
        model.sessionId = userId;
        model.roomId = info.getDisplayName();
        model.audioEnabled = false;
        model.videoEnabled = false;
        return model;
    }

    /**
     * Reuses a canvas that already has a view. Otherwise it builds a fill-mode canvas on a new
     * non-overlay SophonSurfaceView, so each remote track gets its own surface the first time.
     */
    private AliRtcEngine.AliVideoCanvas prepareRemoteCanvas(AliRtcEngine.AliVideoCanvas canvas) {
        if (canvas == null || canvas.view == null) {
            canvas = new AliRtcEngine.AliVideoCanvas();
            SophonSurfaceView view = new SophonSurfaceView(this);
            view.setZOrderMediaOverlay(false);
            canvas.view = view;
            canvas.renderMode = AliRtcEngine.AliRtcRenderMode.AliRtcRenderModeFill;
        }
        return canvas;
    }

    /**
     * Rebuilds the adapter's item for this user: the camera canvas view goes to localView and the
     * screen canvas view to remoteView, and a null canvas clears that slot.
     */
    private VideoCallState buildUserItem(AliRtcRemoteUserInfo info, AliRtcEngine.AliVideoCanvas cameraCanvas, AliRtcEngine.AliVideoCanvas screenCanvas) {
        String sessionId = info.getUserID();
        VideoCallState userItem = userAdapter.getUserItem(sessionId);
        userItem.sessionId = info.getUserID();
        userItem.roomId = info.getDisplayName();

        userItem.localView = (cameraCanvas == null) ? null : cameraCanvas.view;
        userItem.audioEnabled = (cameraCanvas != null && cameraCanvas.mirrorMode == AliRtcEngine.AliRtcRenderMirrorMode.AliRtcRenderMirrorModeAllEnabled);
        userItem.remoteView = (screenCanvas != null) ? screenCanvas.view : null;
        userItem.videoEnabled = (screenCanvas != null && screenCanvas.mirrorMode == AliRtcEngine.AliRtcRenderMirrorMode.AliRtcRenderMirrorModeAllEnabled);
        return userItem;
    }

    // 连接引擎异常处理
    private void onEngineError(int errorCode) {
        // Only these two error codes lead to a dialog; every other engine error is ignored here.
        if (errorCode == 16908812 || errorCode == 33620229) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Confirm leaves the channel and closes the screen; cancel keeps the call
                    // running.
                    CommonHintDialog dialog = new CommonHintDialog(VideoInterviewActivity.this, "网络超时，请退出房间", "确定", "取消");
                    dialog.setListener(new CommonHintDialog.HintDialogListener() {
                        @Override
                        public void onConfirm() {
                            leaveChannelAndFinish();
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
                    dialog.show();
                }
            });
        }
    }

    // 离开视频频道，结束当前activity
    private void leaveChannelAndFinish() {
        // Cleared first, so outside code stops reaching this activity even while teardown is still
        // running.
        instance = null;

        // When no engine exists, for example on reject before answering, only finish runs.
        if (rtcEngine != null) {
            // 释放播放器资源
            mediaPlayer.release();
            // 释放计时器
            cancelTimer();

            // Listeners are removed before leaving, so no further engine callback reaches this
            // activity while the engine is torn down.
            rtcEngine.setRtcEngineNotify(null);
            rtcEngine.setRtcEngineEventListener(null);
            rtcEngine.stopPreview();
            rtcEngine.leaveChannel();
            rtcEngine.destroy();
            // Nulling the engine makes onDestroy and the UI-thread runnables skip their engine
            // work after this point.
            rtcEngine = null;
        }

        finish();
    }

    @Override
    public void onPermissionResult(Object callingClass, List<String> permissions, boolean allGranted) {
        // If anything was denied, nothing happens; the user has to tap accept again to retry.
        if (!allGranted)
            return;

        // Camera is checked before microphone. Each missing permission triggers its own request
        // code and this callback runs again, so acceptInterview is reached only when both are
        // held.
        boolean hasCamera = AndPermission.hasPermission(this, Permission.CAMERA);
        boolean hasMicrophone = AndPermission.hasPermission(this, Permission.MICROPHONE);

        if (!hasCamera) {
            PermissionHelper.getInstance().setCallback(this);
            PermissionHelper.getInstance().requestPermission(this, 2306);
            return;
        }

        if (!hasMicrophone) {
            PermissionHelper.getInstance().setCallback(this);
            PermissionHelper.getInstance().requestPermission(this, 2307);
            return;
        }

        acceptInterview();
    }

    // 发送文本消息
    private void sendTextMessage(String content) {
        // Empty content sends nothing; both callers always pass non-empty text.
        if (TextUtils.isEmpty(content)) {
            return;
        }

        // A one-to-one text message to the other party.
        IMMessage message = MessageBuilder.createTextMessage(imTargetUserId, SessionTypeEnum.P2P, content);
        // 设置自定义的扩展消息
        message.setRemoteExtension(customElemData);
        // The send result is not observed (null callback), so a failed send never holds up the
        // hang-up that follows.
        message.setStatus(MsgStatusEnum.sending);

        // send message to server
        NIMClient.getService(MsgService.class).sendMessage(message, false).setCallback(null);
    }

    /**
     * Reuses the existing Timer if there is one; cancelTimer nulls it, so a fresh one is created
     * after teardown.
     */
    private void startTimer() {
        if (timer == null)
            timer = new Timer();

        // Zero delay means the first tick fires at once, so the label reads 00:01 right after
        // joining and then goes up by one each second.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                elapsedSeconds += 1;
                timerHandler.sendEmptyMessage(0x0101);
            }
        }, 0, 1000);
    }

    /**
     * 125 seconds gives minute 2, second 5 and the text "02:05". Zero shows nothing, and minutes
     * do not roll over, so 3725 seconds shows "62:05".
     */
    private void updateTimerText() {
        if (elapsedSeconds > 0) {
            int minute = elapsedSeconds / 60;
            int second = elapsedSeconds - minute * 60;

            String timeText = "";
            timeText += (minute < 10) ? "0" + minute : String.valueOf(minute);
            timeText += ":";
            timeText += (second < 10) ? "0" + second : String.valueOf(second);

            hangUpView.setText(timeText);
        }
    }

    /**
     * Lets the ringing screen close itself when the other party cancels or the call times out.
     */
    public void onMessageReceived(IMMessage msg) {
        if (msg == null) {
            return;
        }

        // Ignored once the call has been joined, because joinChannel hides this panel.
        if (videoInterviewComeLayout.getVisibility() == View.GONE)
            return;

        // Only messages from the interview's own session count.
        if (!TextUtils.equals(imTargetUserId, msg.getSessionId()))
            return;

        String content = msg.getContent();
        // Content containing the cancel or no-answer phrase closes the screen.
        if (!TextUtils.isEmpty(content) && (content.contains("已取消") || content.contains("无应答")))
            leaveChannelAndFinish();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the waiting sound whenever the activity leaves the foreground.
        mediaPlayer.stop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Repeats the teardown of leaveChannelAndFinish; the null check means it runs only if the
        // engine is still alive, for example when the system destroys the activity.
        instance = null;

        if (rtcEngine != null) {
            cancelTimer();
            mediaPlayer.release();
            rtcEngine.setRtcEngineNotify(null);
            rtcEngine.setRtcEngineEventListener(null);
            rtcEngine.stopPreview();
            rtcEngine.leaveChannel();
            rtcEngine.destroy();
            rtcEngine = null;
        }
    }

    /**
     * Cancels and purges the Timer, then nulls it so startTimer builds a new one; calling it twice
     * is harmless.
     */
    private void cancelTimer() {
        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }
    }

    @Override
    public void onBackPressed() {
        // 屏蔽返回键
    }
}
