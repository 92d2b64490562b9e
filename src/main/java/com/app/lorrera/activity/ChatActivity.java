/*
 * Runs a one-to-one chat screen with a single target account over the NIM SDK. initViews builds
 * the views and input bar, then initData reads the target from the intent, builds the
 * remote-extension map `extraParams`, loads the first history page and registers the shared
 * listeners; loadChatInfo runs after onCreate returns. Incoming messages arrive through
 * onNewMessages, and outgoing text, image and voice messages go through sendMessage, which adds
 * them to the list at once and updates their status when the SDK answers. The header exchange,
 * resume and not-interested buttons follow state from `get_person_chat_info` and from message item
 * types. `timeTips`, `jobCompany` and `extraParams` are shared with the adapter or outgoing
 * messages, and onDestroy undoes what initData registered.
 */
package com.app.lorrera.activity;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.app.lorrera.NetWorkRequest;
import com.app.lorrera.R;
import com.app.lorrera.activity.adapter.ChatMessageAdapter;
import com.app.lorrera.callback.KeyValueItem;
import com.app.lorrera.callback.MultiTypeItem;
import com.app.lorrera.callback.StringCallback;
import com.app.lorrera.model.ChatJobCompany;
import com.app.lorrera.model.ResultCallback;
import com.app.lorrera.service.NetworkBroadcastReceiver;
import com.app.lorrera.service.VideoInterviewNotifier;
import com.app.lorrera.user.PersonAccountApi;
import com.app.lorrera.utils.ChatMessageHelper;
import com.app.lorrera.utils.CommonUtils;
import com.app.lorrera.utils.DrawableTouchUtils;
import com.app.lorrera.utils.JsonUtils;
import com.app.lorrera.utils.KeyboardAdjuster;
import com.app.lorrera.utils.LinkSpan;
import com.app.lorrera.utils.LogUtils;
import com.app.lorrera.utils.NimManager;
import com.app.lorrera.utils.PermissionHelper;
import com.app.lorrera.utils.PhotoPicker;
import com.app.lorrera.utils.TextViewHelper;
import com.app.lorrera.utils.ToastUtils;
import com.app.lorrera.utils.UserPrefs;
import com.app.lorrera.utils.VoicePlayerRecorder;
import com.app.lorrera.widget.CommonHintDialog;
import com.app.lorrera.widget.EnjoyViewPager;
import com.app.lorrera.widget.LorreRaRippleBackground;
import com.app.lorrera.widget.InputEditText;
import com.app.lorrera.widget.TextHighlighter;
import com.app.lorrera.widget.XRecyclerView;
import com.example.librarydemo.GetPhotoAlbumPath;
import com.lorrera.basic.thirdpart.lifecycle.ActivityTracker;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.friend.FriendService;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.MessageReceipt;
import com.netease.nimlib.sdk.uinfo.UserService;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;
import com.yanzhenjie.permission.Permission;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 聊天页面
 */
public class ChatActivity extends BaseActivity implements TextWatcher, View.OnTouchListener,
        NetworkBroadcastReceiver.NetworkListener, VideoInterviewNotifier.NewMessageListener,
        PermissionHelper.PermissionCallback, KeyboardAdjuster.PanelStateListener,
        VoicePlayerRecorder.RecordLimitListener, VoicePlayerRecorder.PlayErrorListener,
        InputEditText.OnHeightChangeListener, Observer<List<MessageReceipt>> {

    public static boolean IM_CHAT_IS_SHOWED = false;
    // The chat screen that last set the shared listeners; only it clears them at destroy.
    private static ChatActivity listenerOwner = null;

    private LinearLayout pictureLayout;
    private RelativeLayout commonWordLayout;
    private LinearLayout addCommonWordLayout;
    private LinearLayout loadCommonWordLayout;
    private ProgressBar loadCommonWordProgress;
    private TextView loadCommonWordText;
    private LorreRaRippleBackground voiceRippleBackground;
    private RelativeLayout voiceRecordLayout;
    private TextView voiceTipsText;
    private ImageView voiceIcon;
    private TextView voiceCancelText;
    private ImageView softKeyboardIcon;

    /**
     * Created and registered once in initData, and unregistered and nulled in onDestroy.
     */
    private NetworkBroadcastReceiver networkReceiver;
    private KeyboardAdjuster inputBarController;
    /**
     * Read from chat info. A value of 1 lets both exchange buttons reach state "1". A value of 2
     * is switched to 1 by onNewMessages when chatStatus is 2, or by sendMessage when chatStatus is
     * 1.
     */
    private int communicateState;

    private PersonAccountApi chatRepository;

    private XRecyclerView chatRecycler;
    private ChatMessageAdapter chatAdapter;

    private TextView titleNameText;
    private TextView titleCompanyText;
    private TextView exchangePhoneText;
    private TextView exchangeWeChatText;
    private TextView sendResumeText;
    private TextView loseInterestText;
    private TextView falseAlertText;
    private ImageView settingIcon;

    private LinearLayout headButtonLayout;
    private LinearLayout uninterestedLayout;
    private LinearLayout chatMainLayout;

    private InputEditText inputEditText;
    private RelativeLayout chatBottomEntryLayout;
    private RelativeLayout editLayout;

    private ImageView moreIcon;
    private ImageView emojiIcon;
    private TextView sendText;
    private TextView commonWordText;

    /**
     * Request code for ChatExampleWordActivity. onActivityResult rebuilds the common-word list and
     * takes a chosen phrase from this result.
     */
    final private int chatRequestCode = 0x101;
    /**
     * Horizontal slide distance in pixels, from 15dp. In onTouch, an x below minus this value
     * (left of the voice icon's own coordinates) switches the recording into cancel mode.
     */
    final private int dragThreshold = CommonUtils.dip2px(15);
    /**
     * Zero until the first onHeightChanged records originInputBarHeight, then -1, so that baseline
     * is measured only once.
     */
    int key = 0;
    /**
     * Height of the edit layout minus the first reported text height, that is, the padding around
     * the text. lastInputBarHeight holds the previous text height, so equal heights post nothing.
     */
    private int originInputBarHeight = 0;
    private int lastInputBarHeight = 0;

    private EnjoyViewPager viewPager;
    private List<View> viewPagerViews = new ArrayList<View>();
    /**
     * Remote extension attached to outgoing messages. It holds "userInfoFirst" (self),
     * "userInfoSecond" (target) and "cardInfo". sendText, sendImage and sendAudio pass this map
     * itself, while sendTypedText passes a copy.
     */
    private Map<String, Object> extraParams = new HashMap<String, Object>();
    /**
     * Maps a message uuid to its time label, or to "" for no label. setTimeTip writes the entries,
     * and the map is given to the adapter in initRecycler.
     */
    private HashMap<String, String> timeTips = new HashMap<String, String>();

    private Vibrator vibrator = null;

    /**
     * Set by onMaxDuration after it has already sent the clip, so the ACTION_UP that follows does
     * not send it a second time.
     */
    private boolean voiceCancelled = false;
    /**
     * True while the finger is slid left past dragThreshold. Releasing in this state drops the
     * recording.
     */
    private boolean voiceCancelPending = false;
    private boolean isLoadingHistory = false;
    /**
     * Zero means no recording was started because the microphone permission was missing, so
     * ACTION_UP neither sends nor warns.
     */
    private long recordStartTime = 0;
    /**
     * Anchor for the next history query. It starts as an empty message for the target, and after
     * each page it becomes the adapter's first message.
     */
    private IMMessage oldestMessage = null;
    /**
     * Highest receipt time seen for this session. It only grows, and the adapter uses it to mark
     * outgoing messages as read.
     */
    private long lastReceiptTime = 0;

    /**
     * Set by checkBlackList when check_type is "1" or "3", and changed by setBlacklist and by the
     * 1602 result.
     */
    private boolean isBlacklisted = false;
    /**
     * Set when check_type is "2" or "3". It makes showBlockedTip warn on the first send.
     */
    private boolean isBlockedByPeer = false;

    private String targetAccountId = "";
    private String targetUserName = "";
    private String targetUserHead = "";
    private String selfUserHead = "";
    private String selfUserName = "";
    private String selfAccountId = "";
    private boolean blockTipShown = false;

    /**
     * Greeting text from the intent. Handler message 513 sends it one second after initData.
     */
    private String templateContent = "";
    private JSONObject cardInfoJson = null;
    /**
     * Most recent incoming message for this chat. onResume sends a read receipt for it.
     */
    private IMMessage lastMessage = null;

    private int chatStatus = 0;
    private String weChatAccount = "";
    private String mobilePhone = "";
    private String peerWeChatAccount = "";
    private String peerMobilePhone = "";
    /**
     * Job and company data. It is passed to the adapter, to the setting screen and to the report
     * screen, and it supplies job_id and job_flag to the requests.
     */
    private ChatJobCompany jobCompany = new ChatJobCompany();

    /**
     * Receipt observer callback, registered in initData by observeMessageReceipt(this, true) and
     * removed in onDestroy.
     */
    @Override
    public void onEvent(List<MessageReceipt> receipts) {
        updateReadReceipt(receipts);
    }

    /**
     * Asks NimManager to log in as soon as the activity object is constructed, before onCreate
     * runs.
     */
    public ChatActivity() {
        NimManager.getInstance().login();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);

        initViews();
        initData();
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initViews() {
        initStatusBarWithDarkFont(R.color.white, true);

        viewPager = (EnjoyViewPager) findView(R.id.viewpager);
        chatMainLayout = (LinearLayout) findView(R.id.ll_chatMainContainer);

        titleNameText = (TextView) findView(R.id.tv_titleName);
        titleCompanyText = (TextView) findView(R.id.tv_titleCompanyName);
        headButtonLayout = findViewById(R.id.ll_headButton);

        chatBottomEntryLayout = (RelativeLayout) findView(R.id.rl_chatBottomEntry);
        editLayout = (RelativeLayout) findView(R.id.rl_edit);
        // Each view fetched with findViewAndBindClick has an id that onClick handles in its
        // switch.
        inputEditText = (InputEditText) findViewAndBindClick(R.id.et_inputTextToChat, true);
        moreIcon = (ImageView) findViewAndBindClick(R.id.iv_more, true);
        emojiIcon = (ImageView) findViewAndBindClick(R.id.iv_biaoqin, true);
        sendText = (TextView) findViewAndBindClick(R.id.tv_send, true);
        commonWordText = (TextView) findView(R.id.tv_commonWord);

        findViewAndBindClick(R.id.rl_commonWordLeft, true);
        pictureLayout = (LinearLayout) findViewAndBindClick(R.id.ll_tupian, true);
        findViewAndBindClick(R.id.tv_chatPicture, true);
        findViewAndBindClick(R.id.tv_chatCamera, true);
        findViewAndBindClick(R.id.tv_chatVoice, true);
        findViewAndBindClick(R.id.tv_autoChatSetting, true);

        commonWordLayout = (RelativeLayout) findView(R.id.rl_commonWord);
        addCommonWordLayout = (LinearLayout) findView(R.id.ll_addCommonWord);
        loadCommonWordLayout = (LinearLayout) findView(R.id.ll_loadCommonWord);
        loadCommonWordProgress = (ProgressBar) findView(R.id.pb_loadCommonWordAnim);
        loadCommonWordText = (TextView) findView(R.id.tv_loadCommonWordMessage);

        voiceRippleBackground = (LorreRaRippleBackground) findView(R.id.rb_startRecordVoice);
        voiceRecordLayout = (RelativeLayout) findView(R.id.rl_startRecordVoice);
        voiceTipsText = (TextView) findView(R.id.tv_voiceTips);
        voiceIcon = (ImageView) findView(R.id.iv_startRecordVoice);
        voiceCancelText = (TextView) findView(R.id.tv_voiceCancel);
        softKeyboardIcon = (ImageView) findView(R.id.iv_commonWordSoftKeyboard);

        findViewAndBindClick(R.id.tv_addCommonWord, true);
        findViewAndBindClick(R.id.tv_editCommonWord, true);
        findViewAndBindClick(R.id.iv_back, true);

        exchangePhoneText = (TextView) findViewAndBindClick(R.id.tv_headExchangePhone, true);
        exchangeWeChatText = (TextView) findViewAndBindClick(R.id.tv_headExchangeWeChat, true);
        sendResumeText = (TextView) findViewAndBindClick(R.id.tv_headSendResume, true);
        loseInterestText = (TextView) findViewAndBindClick(R.id.tv_headLoseInterest, true);

        settingIcon = (ImageView) findViewAndBindClick(R.id.iv_setting, true);
        falseAlertText = (TextView) findView(R.id.tv_falseAlert);
        uninterestedLayout = (LinearLayout) findView(R.id.ll_headUninterested);
        findViewAndBindClick(R.id.tv_uninterestedCancel, true);

        // Binds drawable index 2 of the report banner. Its callback hides the banner for the rest
        // of the screen's life, or until applyChatInfo shows it again.
        DrawableTouchUtils.bindTextViewDrawable(falseAlertText, 2, (view, drawable, state) -> falseAlertText.setVisibility(View.GONE));

        // updateCommonWordState inflates phrase rows only when this container has no children, so
        // it must start empty for the first load to fill it.
        addCommonWordLayout.removeAllViews();
        // Routes the press, slide and release gestures on the voice icon to onTouch.
        voiceIcon.setOnTouchListener(this);

        // The bottom panel starts hidden. KeyboardAdjuster receives it below and changes its
        // visibility through step changes.
        chatBottomEntryLayout.setVisibility(View.GONE);

        inputEditText.setInputEditTextListener(this);
        inputEditText.addTextChangedListener(this);
        inputEditText.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                ((EditText) v).setCursorVisible(true);
            }
        });

        initRecycler();

        // Hands the bottom panel, input and edit layout to KeyboardAdjuster. Its state changes
        // come back through onStateChanged.
        inputBarController = new KeyboardAdjuster(this, chatBottomEntryLayout, inputEditText, editLayout);
        inputBarController.setListener(this);
    }

    private LinearLayoutManager layoutManager;

    @SuppressLint("ClickableViewAccessibility")
    private void initRecycler() {
        chatRecycler = (XRecyclerView) findViewById(R.id.rv_chatMessage);
        chatAdapter = new ChatMessageAdapter(this, new ArrayList<>(), timeTips);
        layoutManager = new LinearLayoutManager(this);

        chatRecycler.setLayoutManager(layoutManager);
        chatRecycler.setAdapter(chatAdapter);
        chatAdapter.setUpFetchEnable(true);
        // Runs when the user scrolls to the top. With fewer than 20 messages loaded, for example
        // 12, it only clears the loading indicator and loads nothing more. Otherwise it calls
        // loadHistory unless a query is already running.
        chatAdapter.setUpFetchListener(() -> {
            if (chatAdapter.getMessageCount() < 20) {
                chatAdapter.setUpFetching(false);
            } else if (!isLoadingHistory) {
                loadHistory();
            }
        });

        // The adapter reports accept or reject on an invite card. replyInvite sends the answer
        // using the item's tag as the invite id.
        chatAdapter.setInterviewResultListener((accept, item) -> replyInvite(accept, item));
        // Left-side avatars open the resume preview. The other side opens the job detail screen
        // with jobCompany.jobFlag, the target id and 769.
        chatAdapter.setHeadClickListener((left, position) -> {
            if (left) {
                CommonUtils.startActivity(ChatActivity.this, ResumePreviewActivity.class);
            } else {
                JobDetailSlideActivity.startChatJob(ChatActivity.this, jobCompany.jobFlag, targetAccountId, 769);
            }
        });

        chatRecycler.setOnTouchListener((v, event) -> {
            // A touch-down on the list while a panel or the keyboard is open sends step 5 to
            // KeyboardAdjuster. Returning false lets the list still scroll.
            if (event.getAction() == MotionEvent.ACTION_DOWN
                    && (inputBarController.isPanelVisible() || inputBarController.isKeyboardOpen())) {
                inputBarController.onStepChanged(5);
            }
            return false;
        });

        chatRecycler.addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom)
                -> {
            // When the list shrinks, it scrolls by the loss so the same bottom content stays
            // visible. For example, a bottom going from 1800 to 1200 scrolls 600 down.
            if (bottom < oldBottom) {
                chatRecycler.scrollBy(0, oldBottom - bottom);
            } else if (layoutManager.findLastCompletelyVisibleItemPosition() != chatAdapter.getItemCount() - 1) {
                chatRecycler.scrollBy(0, oldBottom - bottom);
            }
        });
    }

    private void initData() {
        // The order matters here. initIntentParams sets targetAccountId, which every later call
        // uses, and it must run before initUserInfo and loadHistory, which read that id and the
        // maps it fills.
        chatRepository = new PersonAccountApi(this);

        // Clears the invite answers kept in ChatMessageHelper. replyInvite writes step 2 or 3 per
        // invite id, and the adapter reads those entries.
        ChatMessageHelper.getInstance().clearInviteSteps();

        initIntentParams();
        initUserInfo();
        loadHistory();

        NimManager.getInstance().fetchUserInfo(targetAccountId);
        NimManager.getInstance().observeMessageReceipt(this, true);

        checkBlackList();
        // The avatars and the target id given to the adapter come from initIntentParams, possibly
        // filled in from the SDK's local user info.
        chatAdapter.setAvatarUrls(targetUserHead, selfUserHead);
        chatAdapter.setRongId(targetAccountId);
        chatAdapter.setJobCompany(jobCompany);

        titleNameText.setText(targetUserName);

        // onClick receives taps on the emoji pages through the views tagged "custom_enjoy". The
        // pager adapter is set only when there is at least one page.
        viewPagerViews = TextHighlighter.getInstance().createEmojiViews(this, this, viewPager);
        if (!viewPagerViews.isEmpty()) {
            viewPager.setAdapter(new ViewPagerAdapter());
        }

        listenerOwner = this;
        // These four singletons hold one listener each, so the screen that ran initData last
        // receives their callbacks.
        VideoInterviewNotifier.getInstance().setListener(this);
        VoicePlayerRecorder.getInstance().setRecordLimitListener(this);
        VoicePlayerRecorder.getInstance().setPlayErrorListener(this);

        PermissionHelper.getInstance().setCallback(this);

        // The null check keeps the receiver from being registered twice. onDestroy unregisters it
        // and sets it back to null.
        if (networkReceiver == null) {
            networkReceiver = new NetworkBroadcastReceiver();
            networkReceiver.setListener(this);

            IntentFilter filter = new IntentFilter();
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            registerReceiver(networkReceiver, filter);
        }

        loadCommonWords();
        // Marks this chat as read on the server. onStop sends the same request again.
        NetWorkRequest.request(this, "set_rong_char_read&rong_id=" + targetAccountId, null, null);
        // Message 513 fires after 1000 ms and sends templateContent as a greeting when it is
        // non-empty.
        handler.sendEmptyMessageDelayed(513, 1000);

        // Posting defers loadChatInfo until after onCreate returns, so all views and jobCompany
        // fields from the intent are already set.
        handler.post(() -> loadChatInfo());
    }

    /**
     * Created during construction, so it runs on the thread that builds the activity. Message 513
     * sends the greeting, and message 265 applies an edit-layout height in arg1 that
     * onHeightChanged posted.
     */
    public Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            switch (message.what) {
                case 513:
                    if (!TextUtils.isEmpty(templateContent)) {
                        sendHelloTip(templateContent);
                    }
                    break;
                case 265:
                    setInputHeight(message.arg1);
                    break;
            }
            return true;
        }
    });

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The album result goes through path resolution and an image-type check. Valid images open
        // IMUploadImageActivity, whose REQUEST_UPLOAD result is handled below.
        if (requestCode == PhotoPicker.REQUEST_ALBUM) {
            // A cancelled picker returns null data, so nothing is sent.
            if (data == null) return;

            try {
                String path = GetPhotoAlbumPath.getPath(this, data.getData());
                if (TextUtils.isEmpty(path)) {
                    return;
                }

                if (CommonUtils.isImageFile(path)) {
                    CommonUtils.startActivity(this, IMUploadImageActivity.class,
                            "choosePhoto", path, PhotoPicker.REQUEST_UPLOAD);
                } else {
                    Toast.makeText(this, "选择图片文件不正确", Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else if (requestCode == PhotoPicker.REQUEST_CAMERA && resultCode == RESULT_OK) {
            // The camera writes to the fixed PhotoPicker.tempCameraPath, so only RESULT_OK is
            // checked.
            CommonUtils.startActivity(this, IMUploadImageActivity.class,
                    "choosePhoto", PhotoPicker.tempCameraPath, PhotoPicker.REQUEST_UPLOAD);

        } else if (requestCode == PhotoPicker.REQUEST_UPLOAD && resultCode == RESULT_OK) {
            if (data != null) {
                String imagePath = data.getStringExtra("imagePath");
                if (!TextUtils.isEmpty(imagePath)) {
                    sendImage(imagePath);
                }
            }

        } else if (requestCode == chatRequestCode) {
            // Clearing the phrase rows makes updateCommonWordState(2) rebuild them from the list
            // that may have been edited on that screen.
            addCommonWordLayout.removeAllViews();

            if (ChatExampleWordActivity.exampleWords != null && ChatExampleWordActivity.exampleWords.size() > 0) {
                updateCommonWordState(2);
            }

            // A phrase chosen there replaces the input text, and the input gets focus.
            if (resultCode == RESULT_OK && data != null) {
                String selectedMsg = data.getStringExtra("message");
                if (!TextUtils.isEmpty(selectedMsg)) {
                    inputEditText.setText(selectedMsg);
                    inputEditText.requestFocus();
                }
            }

        } else if (requestCode == 0x301 && resultCode == RESULT_OK) {
            loadChatInfo();

        } else if (requestCode == 1602) {
            if (resultCode == RESULT_OK && data.getBooleanExtra("result_need_finish", false)) {
                finish();
            } else {
                isBlacklisted = NIMClient.getService(FriendService.class).isInBlackList(targetAccountId);
                loadChatInfo();
            }
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // On press, the ripple and slide hint are shown even when the permission is
                // missing.
                updateVoiceUi(false, false);
                if (com.yanzhenjie.permission.AndPermission.hasPermission(this, Permission.MICROPHONE)) {
                    recordStartTime = System.currentTimeMillis();
                    vibrate();
                    VoicePlayerRecorder.getInstance().startRecord(voiceIcon, 3);
                } else {
                    recordStartTime = 0;
                    PermissionHelper.getInstance().requestPermission(this, 0x903);
                }
                break;

            case MotionEvent.ACTION_MOVE:
                // Uses the x relative to the icon, so sliding left past the threshold gives a
                // negative x below -dragThreshold. The vibration runs only on the change into
                // cancel mode, not on every move event.
                boolean slideAway = event.getX() < -dragThreshold;
                if (slideAway && !voiceCancelPending) {
                    vibrate();
                }
                voiceCancelPending = slideAway;
                updateVoiceUi(voiceCancelPending, false);
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                updateVoiceUi(false, true);
                VoicePlayerRecorder.getInstance().stopRecord();

                // A recording is sent only when it started, was not slid away, lasted at least 500
                // ms and was not already sent by onMaxDuration. For example, a press at 1000 and a
                // release at 1300 gives 300 ms and the too-short toast.
                if (recordStartTime > 0 && !voiceCancelPending) {
                    if (System.currentTimeMillis() - recordStartTime < 500) {
                        showRecordTooShort();
                    } else if (!voiceCancelled && VoicePlayerRecorder.getInstance().getRecordFile() != null) {
                        sendAudio();
                    }
                }
                // Both flags are reset after each release or cancel, so the next press starts
                // clean.
                voiceCancelled = false;
                voiceCancelPending = false;
                break;
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        // Emoji cells are tagged "custom_enjoy" and carry a KeyValueItem under chat_enjoy_id. The
        // span is sized to the input's text size and appended at the end of the text.
        if (CommonUtils.getViewTag(v).equals("custom_enjoy")) {
            KeyValueItem item = (KeyValueItem) v.getTag(R.id.chat_enjoy_id);
            SpannableString span = TextHighlighter.getInstance().createEmojiSpan(this,
                    item.getType(), item.getName(), (int) inputEditText.getTextSize());
            inputEditText.append(span);

        } else {
            switch (v.getId()) {
                case R.id.et_inputTextToChat:
                    // The numbers passed to onStepChanged are interpreted by KeyboardAdjuster,
                    // which reports the result through onStateChanged.
                    inputBarController.onStepChanged(2);
                    break;

                case R.id.iv_back:
                    onBackPressed();
                    break;

                case R.id.iv_biaoqin:
                    inputBarController.onStepChanged(3);
                    break;

                case R.id.iv_more:
                    inputBarController.onStepChanged(4);
                    break;

                case R.id.iv_setting:
                    Intent settingIntent = new Intent(ChatActivity.this, ChatBlackSettingActivity.class);
                    settingIntent.putExtra("key_target_hr_info", jobCompany);
                    // jobCompany goes to the setting screen, and its result comes back under 1602.
                    startActivityForResult(settingIntent, 1602);
                    break;

                case R.id.rl_commonWordLeft:
                    inputBarController.onStepChanged(1);
                    // Opening the phrase panel also reuses the cached phrases or fetches them.
                    loadCommonWords();
                    break;

                case R.id.tv_addCommonWord:
                case R.id.tv_editCommonWord:
                    CommonUtils.startActivity(this, ChatExampleWordActivity.class, chatRequestCode);
                    break;

                case R.id.tv_autoChatSetting:
                    CommonUtils.startActivity(this, ChatCommonPhrasesActivity.class);
                    break;

                case R.id.tv_chatCamera:
                    PhotoPicker.getInstance().openCamera(this);
                    break;

                case R.id.tv_chatPicture:
                    PhotoPicker.getInstance().openAlbum(this);
                    break;

                case R.id.tv_chatVoice:
                    // Replaces the picture panel with the voice-recording panel. onStateChanged
                    // hides it again on the next step change.
                    pictureLayout.setVisibility(View.GONE);
                    voiceRecordLayout.setVisibility(View.VISIBLE);
                    break;

                case R.id.tv_headExchangePhone:
                    exchangePhone();
                    break;

                case R.id.tv_headExchangeWeChat:
                    exchangeWeChat();
                    break;

                case R.id.tv_headLoseInterest:
                    // Passing true shows the not-interested banner on success. See
                    // setNotInterested.
                    setNotInterested(true, null);
                    break;

                case R.id.tv_headSendResume:
                    deliverResume();
                    break;

                case R.id.tv_send:
                    if (!TextUtils.isEmpty(inputEditText.getText().toString())) {
                        // sendText clears the input itself, and afterTextChanged then toggles the
                        // icons again.
                        sendText(inputEditText.getText().toString());
                        inputEditText.setText("");
                        sendText.setVisibility(View.GONE);
                        moreIcon.setVisibility(View.VISIBLE);
                    }
                    break;

                case R.id.tv_uninterestedCancel:
                    setNotInterested(false, null);
                    break;
            }
        }
    }

    /**
     * Acts on the state string stored in the button's tag by updatePhoneButton. In state "1", the
     * user's own phone must be set; confirming sends exchange type "6" and moves the button to "2"
     * on success. State "2" only reports that the request is pending, state "3" dials
     * peerMobilePhone, and "0" or any other tag only shows a toast.
     */
    private void exchangePhone() {
        switch (CommonUtils.getViewTag(exchangePhoneText)) {
            case "1":
                if (TextUtils.isEmpty(mobilePhone)) {
                    ToastUtils.showToast("电话号码为空，请到简历页面填写");
                } else {
                    CommonDialog.builder(this).setTitleText("是否与对方交换电话？")
                            .setPositiveListener(dlg -> {
                                exchangeInfo("6", res -> {
                                    if (res) {
                                        updatePhoneButton("2");
                                    }
                                });
                                dlg.dismiss();
                            }).initWindow().show();
                }
                break;

            case "0":
            default:
                ToastUtils.showToast("对方回复后才能使用");
                break;

            case "2":
                ToastUtils.showToast("已发起交换，等待对方回复");
                break;

            case "3":
                if (!TextUtils.isEmpty(peerMobilePhone)) {
                    CommonUtils.callPhone(this, peerMobilePhone);
                }
                break;
        }
    }

    /**
     * Uses the same tag states as exchangePhone, with exchange type "8". In state "1" with no own
     * weixin account, it first asks for one and saves it through sendWeChatAccount. In state "3"
     * it copies the peer's account to the clipboard and launches the app for package
     * "com.tencent.mm" when it is installed, catching ActivityNotFoundException.
     */
    private void exchangeWeChat() {
        switch (CommonUtils.getViewTag(exchangeWeChatText)) {
            case "1":
                if (TextUtils.isEmpty(weChatAccount)) {
                    CommonDialog.builder(this).setMode(2)
                            .setContent("请输入你的微信号")
                            .setInputListener((dlg, txt) -> {
                                if (TextUtils.isEmpty(txt)) {
                                    ToastUtils.showToast("输入内容不能为空");
                                } else {
                                    sendWeChatAccount(txt);
                                    dlg.dismiss();
                                }
                            }).initWindow().show();

                } else {
                    CommonDialog.builder(this).setTitleText("是否与对方交换微信？")
                            .setPositiveListener(dlg -> {
                                exchangeInfo("8", res -> {
                                    if (res) {
                                        updateWeChatButton("2");
                                    }
                                });
                                dlg.dismiss();
                            }).initWindow().show();
                }
                break;

            case "0":
            default:
                ToastUtils.showToast("对方回复后才能使用");
                break;

            case "2":
                ToastUtils.showToast("已发起交换，等待对方回复");
                break;

            case "3":
                if (!TextUtils.isEmpty(peerWeChatAccount)) {
                    try {
                        CommonUtils.copyToClipboard(peerWeChatAccount);
                        ToastUtils.showToast("成功复制微信号");

                        if (CommonUtils.isAppInstalled("com.tencent.mm")) {
                            startActivity(getPackageManager().getLaunchIntentForPackage("com.tencent.mm"));
                        } else {
                            ToastUtils.showToast("未安装微信");
                        }
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                        ToastUtils.showToast("未安装微信");
                    }
                }
                break;
        }
    }

    /**
     * Saves the entered account on the server. Only on success does it store the account locally
     * and send the exchange request. The loading dialog closes in finally, even when the reply is
     * not JSON.
     */
    private void sendWeChatAccount(String wxNo) {
        HashMap<String, String> params = new HashMap<>();
        params.put("weixin_account", wxNo);

        showLoadingDialog("正在发送...");
        NetWorkRequest.request(this, "save_person_weixin", params, res -> {
            try {
                JSONObject json = new JSONObject(res);
                if (json.optBoolean("success")) {
                    weChatAccount = wxNo;
                    exchangeInfo("8", success -> {
                        if (success) {
                            updateWeChatButton("2");
                        }
                    });
                } else {
                    ToastUtils.showToast(json.optString("msg"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } finally {
                dismissLoadingDialog();
            }
        });
    }

    /**
     * Confirms blocking the job's company. The job id comes from the "cardInfo" map in the clicked
     * message's remote extension. When the extension, card or job_id is missing, confirming does
     * nothing and no request is sent.
     */
    public void showBlockDialog(final MultiTypeItem<IMMessage> item) {
        CommonHintDialog dialog = new CommonHintDialog(this, "您确定要屏蔽“" + jobCompany.companyName + "” ？");
        dialog.setListener(new CommonHintDialog.HintDialogListener() {
            @Override
            public void onConfirm() {
                String jobId = "";
                Map<String, Object> cardInfo = item.getData().getRemoteExtension();
                if (cardInfo != null) {
                    Map<String, String> card = (Map<String, String>) cardInfo.get("cardInfo");
                    if (card != null) {
                        jobId = card.get("job_id");
                    }
                }
                if (!TextUtils.isEmpty(jobId)) {
                    showLoadingDialog("正在屏蔽");
                    HashMap<String, String> params = new HashMap<>();
                    // Sends set_unlike with code "4" and the card's job id. The toast shows the
                    // server's msg on failure, and a fixed failure text when the reply cannot be
                    // parsed.
                    params.put("code", "4");
                    params.put("job_id", jobId);
                    NetWorkRequest.request(ChatActivity.this, "set_unlike", params, res -> {
                        try {
                            JSONObject json = new JSONObject(res);
                            ToastUtils.showToast(json.optBoolean("success") ? "屏蔽成功" : json.optString("msg"));
                        } catch (Exception e) {
                            e.printStackTrace();
                            ToastUtils.showToast("屏蔽失败");
                        } finally {
                            dismissLoadingDialog();
                        }
                    });
                }
            }

            @Override
            public void onCancel() {

            }
        });
        dialog.show();
    }

    /**
     * With true, a successful request shows the not-interested banner and hides the header
     * buttons; with false, the reverse. On failure the layout is kept and a toast is shown. The
     * optional callback gets the success flag in both cases.
     */
    public void setNotInterested(final boolean interested, final ResultCallback<Boolean> callback) {
        showLoadingDialog("正在设置不感兴趣");
        chatRepository.setNotInterested(targetAccountId, interested, success -> {
            dismissLoadingDialog();
            if (success) {
                if (interested) {
                    uninterestedLayout.setVisibility(View.VISIBLE);
                    headButtonLayout.setVisibility(View.GONE);
                } else {
                    uninterestedLayout.setVisibility(View.GONE);
                    headButtonLayout.setVisibility(View.VISIBLE);
                }
            } else {
                ToastUtils.showToast("设置不感兴趣失败");
            }
            if (callback != null) {
                callback.onResult(success);
            }
        });
    }

    /**
     * Fetches the header state for the target account and current job. On an unsuccessful reply
     * both header rows are hidden; on a parse error nothing changes.
     */
    private void loadChatInfo() {
        HashMap<String, String> params = new HashMap<>();
        params.put("account_id", targetAccountId);
        params.put("job_id", jobCompany.jobId);

        NetWorkRequest.request(this, "get_person_chat_info", params, res -> {
            try {
                JSONObject json = new JSONObject(res);
                if (json.optBoolean("success")) {
                    applyChatInfo(json.optJSONObject("data"));
                } else {
                    headButtonLayout.setVisibility(View.GONE);
                    uninterestedLayout.setVisibility(View.GONE);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Copies the server's chat info into jobCompany and the header. jobId and jobFlag are filled
     * only when empty, so values taken from the intent's card win.
     */
    private void applyChatInfo(JSONObject data) {
        if (TextUtils.isEmpty(jobCompany.jobId)) {
            jobCompany.jobId = data.optString("job_id");
        }
        if (TextUtils.isEmpty(jobCompany.jobFlag)) {
            jobCompany.jobFlag = data.optString("job_flag");
        }

        jobCompany.companyName = data.optString("company_name");
        jobCompany.companyId = data.optString("company_id");
        jobCompany.accountStation = data.optString("account_station");

        TextViewHelper.setTextOrHide(titleCompanyText, jobCompany.companyName);

        communicateState = data.optInt("communicate_state");
        chatStatus = data.optInt("chat_status");
        weChatAccount = data.optString("weixin_account");
        mobilePhone = data.optString("mobile_phone");
        peerWeChatAccount = data.optString("account_weixin");
        peerMobilePhone = data.optString("account_mobile_phone");

        // A known peer phone gives state "3". Otherwise communicate_state 1 gives "1" and anything
        // else gives "0". For example, communicate_state 2 with no peer phone gives "0", and
        // tapping then only shows a toast.
        if (!TextUtils.isEmpty(peerMobilePhone)) {
            updatePhoneButton("3");
        } else {
            updatePhoneButton((communicateState == 1) ? "1" : "0");
        }

        if (!TextUtils.isEmpty(peerWeChatAccount)) {
            updateWeChatButton("3");
        } else {
            updateWeChatButton((communicateState == 1) ? "1" : "0");
        }

        // The header buttons and the setting icon are shown only when a job id is known.
        // is_not_interested "1" swaps the buttons for the banner.
        if (!TextUtils.isEmpty(jobCompany.jobId)) {
            boolean notInterested = TextUtils.equals("1", data.optString("is_not_interested"));
            if (notInterested) {
                uninterestedLayout.setVisibility(View.VISIBLE);
                headButtonLayout.setVisibility(View.GONE);
            } else {
                uninterestedLayout.setVisibility(View.GONE);
                headButtonLayout.setVisibility(View.VISIBLE);
            }
            settingIcon.setVisibility(View.VISIBLE);

        } else {
            uninterestedLayout.setVisibility(View.GONE);
            headButtonLayout.setVisibility(View.GONE);
            settingIcon.setVisibility(View.GONE);
            falseAlertText.setVisibility(View.GONE);
        }

        boolean applied = TextUtils.equals("1", data.optString("is_applied"));
        updateResumeButton(applied);

        // is_recruit "1" shows the report banner with a link. The link opens the report screen
        // with the company id, company name, accountStation as job_name, and the job flag.
        boolean recruiting = TextUtils.equals("1", data.optString("is_recruit"));
        if (recruiting) {
            falseAlertText.setVisibility(View.VISIBLE);
            LinkSpan.setTextWithLink(falseAlertText,
                    "该HR招聘过程中有任何收费或虚假行为，请", "举报", "",
                    url -> {
                        HashMap<String, String> params = new HashMap<>();
                        params.put("company_id", jobCompany.companyId);
                        params.put("company_name", jobCompany.companyName);
                        params.put("job_name", jobCompany.accountStation);
                        params.put("job_flag", jobCompany.jobFlag);
                        CommonUtils.startActivity(ChatActivity.this, JobAndCompanyReportActivity.class, params);
                    });
        } else {
            falseAlertText.setVisibility(View.GONE);
        }

        // Hands the updated company data back to the adapter.
        chatAdapter.setJobCompany(jobCompany);
    }

    /**
     * States "1" and "3" get the dark icon and text, while "0" and "2" get gray. The tag stores
     * the state for exchangePhone, and states "2" and "3" switch to the call label.
     */
    private void updatePhoneButton(String state) {
        boolean active = TextUtils.equals("1", state)
                || TextUtils.equals("3", state);

        exchangePhoneText.setCompoundDrawablesRelativeWithIntrinsicBounds(0,
                active ? R.mipmap.chat_phone_icon : R.mipmap.chat_phone_gray_icon, 0, 0);
        exchangePhoneText.setTextColor(ContextCompat.getColor(this,
                active ? R.color.color_333333 : R.color.color_aaaaaa));
        exchangePhoneText.setTag(state);
        exchangePhoneText.setText((TextUtils.equals("2", state)
                || TextUtils.equals("3", state)) ? "打电话" : "换手机");
    }

    /**
     * Mirrors updatePhoneButton for the weixin button. The tag is read by exchangeWeChat.
     */
    private void updateWeChatButton(String state) {
        boolean active = TextUtils.equals("1", state)
                || TextUtils.equals("3", state);

        exchangeWeChatText.setCompoundDrawablesRelativeWithIntrinsicBounds(0,
                active ? R.mipmap.chat_wechat_icon : R.mipmap.chat_wechat_gray_icon, 0, 0);
        exchangeWeChatText.setTextColor(ContextCompat.getColor(this,
                active ? R.color.color_333333 : R.color.color_aaaaaa));
        exchangeWeChatText.setTag(state);
        exchangeWeChatText.setText((TextUtils.equals("2", state)
                || TextUtils.equals("3", state)) ? "看微信" : "换微信");
    }

    /**
     * Set by updateResumeButton. While true, deliverResume returns at once.
     */
    private boolean resumeDelivered;

    /**
     * A delivered resume gets the gray icon, gray text and delivered label, and the button stops
     * sending requests.
     */
    private void updateResumeButton(boolean applied) {
        resumeDelivered = applied;

        sendResumeText.setCompoundDrawablesRelativeWithIntrinsicBounds(0,
                applied ? R.mipmap.chat_resume_gray_icon : R.mipmap.chat_resume_icon, 0, 0);
        sendResumeText.setTextColor(ContextCompat.getColor(this,
                applied ? R.color.color_aaaaaa : R.color.color_333333));
        sendResumeText.setText(applied ? "已投递" : "发简历");
    }

    /**
     * Sets the edit layout height in pixels. It is reached through handler message 265 posted by
     * onHeightChanged.
     */
    private void setInputHeight(int pixels) {
        if (editLayout != null) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) editLayout.getLayoutParams();
            params.height = pixels;
            editLayout.setLayoutParams(params);
        }
    }

    @Override
    public void onHeightChanged(int height) {
        if (key == 0 && editLayout != null) {
            originInputBarHeight = editLayout.getHeight() - height;
            key = -1;
        }

        if (lastInputBarHeight != height) {
            int h = originInputBarHeight + height;

            Message msg = new Message();
            msg.what = 265;
            msg.arg1 = h;
            handler.sendMessage(msg);

            lastInputBarHeight = height;
        }
    }

    private void vibrate() {
        // The vibrator service is looked up on first use and kept. The pattern {0, 30} vibrates 30
        // ms at once, and -1 means no repeat.
        if (vibrator == null) {
            vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        }
        if (vibrator != null) {
            long[] pattern = {0, 30};
            vibrator.vibrate(pattern, -1);
        }
    }

    private void showRecordTooShort() {
        ToastUtils.showToast("录制时间太短！");
    }

    /**
     * releaseMode restores the idle hint and stops the ripple. Otherwise cancelMode chooses
     * between the release-to-cancel and slide-to-cancel hint, icon and text color.
     */
    private void updateVoiceUi(boolean cancelMode, boolean releaseMode) {
        if (releaseMode) {
            voiceTipsText.setText("按住开始说话");
            voiceCancelText.setVisibility(View.GONE);
            voiceRippleBackground.stopRipple();
        } else {
            voiceRippleBackground.startRipple();
            voiceTipsText.setText(cancelMode ? "松开手指，取消发送" : "手指左滑，取消发送");
            voiceCancelText.setCompoundDrawablesRelativeWithIntrinsicBounds(0,
                    cancelMode ? R.mipmap.chat_record_voice_cancel_red : R.mipmap.chat_record_voice_cancel, 0, 0);
            voiceCancelText.setTextColor(ContextCompat.getColor(this,
                    cancelMode ? R.color.color_333333 : R.color.color_888888));
            voiceCancelText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onError() {
        showTipDialog("语音出现异常，请检查您是否关闭了录音权限，如果关闭请您到设置页面手动授权，否则功能无法正常使用！");
        handler.removeMessages(0x107);
        VoicePlayerRecorder.getInstance().stopRecord();
        voiceCancelled = false;
        voiceCancelPending = false;
    }

    @Override
    public void onMaxDuration() {
        voiceCancelled = true;
        voiceCancelPending = false;
        ToastUtils.showToast("最多输入60s语音,超过内容不保存");
        if (VoicePlayerRecorder.getInstance().getRecordFile() != null) {
            sendAudio();
        }
    }

    @Override
    public void onNetworkChanged(boolean connected) {
        NimManager.getInstance().login();
    }

    @Override
    public void onNewMessages(List<IMMessage> messageList, boolean fromTray) {
        for (int i = 0; i < messageList.size(); i++) {
            IMMessage message = messageList.get(i);

            if (message.getSessionType() == SessionTypeEnum.P2P
                    && (message.getFromAccount().equals(targetAccountId) || message.getFromAccount().equals(selfAccountId))) {

                lastMessage = message;

                MultiTypeItem<IMMessage> item = ChatMessageHelper.getInstance().wrapMessage(message);
                updateButtonsByItem(item);

                chatAdapter.addData(item);
                setTimeTip(false, message);
                // messageCount + headerCount - 1 is the adapter position of the last message. For
                // example, 1 header and 10 messages gives 10.
                chatRecycler.scrollToPosition(chatAdapter.getMessageCount() + chatAdapter.getHeaderLayoutCount() - 1);

                // Read receipts go out only while the app is in the foreground. onResume covers
                // the rest by sending one for lastMessage.
                if (!ActivityTracker.getInstance().inBackground) {
                    NimManager.getInstance().sendReadReceipt(targetAccountId, message);
                }
            }
        }

        // Runs after every batch, even one where no message matched. Communicate state 2 with chat
        // status 2 becomes 1 and enables both exchange buttons.
        if (communicateState == 2 && chatStatus == 2) {
            communicateState = 1;
            updatePhoneButton("1");
            updateWeChatButton("1");
        }
    }

    private void updateButtonsByItem(MultiTypeItem<IMMessage> item) {
        // Item types 7 and 8 carry the peer's phone or weixin account in their extras and set the
        // button to "3". Types 11 and 12 set the matching button to "1".
        if (item.getItemType() == 7) {
            peerMobilePhone = String.valueOf(item.getExtras().get("accountPhone"));
            updatePhoneButton("3");

        } else if (item.getItemType() == 8) {
            peerWeChatAccount = String.valueOf(item.getExtras().get("accountWeixin"));
            updateWeChatButton("3");

        } else if (item.getItemType() == 11) {
            updatePhoneButton("1");

        } else if (item.getItemType() == 12) {
            updateWeChatButton("1");
        }
    }

    public void updateReadReceipt(List<MessageReceipt> receipts) {
        // Ignores receipts for other sessions and keeps the highest time. For example, target
        // receipts at 1000 and 1500 plus one for another session at 2000 leave 1500. The list is
        // redrawn even when the time did not change.
        for (int i = 0; i < receipts.size(); i++) {
            MessageReceipt receipt = receipts.get(i);
            if (!TextUtils.equals(receipt.getSessionId(), targetAccountId)) {
                continue;
            }
            long receiptTime = receipt.getTime();
            if (receiptTime > lastReceiptTime) {
                lastReceiptTime = receiptTime;
            }
        }

        chatAdapter.setLastReadTime(lastReceiptTime);
        chatAdapter.notifyDataSetChanged();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        if (s.length() > 0) {
            moreIcon.setVisibility(View.GONE);
            sendText.setVisibility(View.VISIBLE);
        } else {
            moreIcon.setVisibility(View.VISIBLE);
            sendText.setVisibility(View.GONE);
        }
    }

    private void replyInvite(final boolean accept, final MultiTypeItem<IMMessage> item) {
        // The item's tag is the invite id. Accepting sends result "1" and stores step 2, while
        // rejecting asks for confirmation and sends result "2" with step 3. The list is redrawn so
        // the card reads the new step.
        final String inviteId = item.getTag();

        if (accept) {
            HashMap<String, String> params = new HashMap<>();
            params.put("invite_id", inviteId);
            params.put("result", "1");

            showLoadingDialog("接收中...");
            NetWorkRequest.request(this, "reply_invite", params, new StringCallback() {
                @Override
                public void onResponse(String res) {
                    try {
                        JSONObject json = new JSONObject(res);
                        if (!json.optBoolean("success")) {
                            ToastUtils.showToast(json.optString("msg"));
                        } else {
                            ToastUtils.showToast("已接受面试邀请");
                            ChatMessageHelper.getInstance().putInviteStep(inviteId, 2);
                            chatAdapter.notifyDataSetChanged();
                        }
                    } catch (JSONException e) {
                        LogUtils.logError(e.getLocalizedMessage());
                    } finally {
                        dismissLoadingDialog();
                    }
                }
            });

        } else {
            CommonHintDialog dialog = new CommonHintDialog(this, "你确定要拒绝这次面试机会吗");
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
            dialog.setListener(new CommonHintDialog.HintDialogListener() {
                @Override
                public void onConfirm() {
                    HashMap<String, String> params = new HashMap<>();
                    params.put("invite_id", inviteId);
                    params.put("result", "2");

                    showLoadingDialog("拒绝中...");
                    NetWorkRequest.request(ChatActivity.this, "reply_invite", params, new StringCallback() {
                        @Override
                        public void onResponse(String res) {
                            try {
                                JSONObject json = new JSONObject(res);
                                if (!json.optBoolean("success")) {
                                    ToastUtils.showToast(json.optString("msg"));
                                } else {
                                    ToastUtils.showToast("已拒绝面试邀请");
                                    ChatMessageHelper.getInstance().putInviteStep(inviteId, 3);
                                    chatAdapter.notifyDataSetChanged();
                                }
                            } catch (JSONException e) {
                                LogUtils.logError(e.getLocalizedMessage());
                            } finally {
                                dismissLoadingDialog();
                            }
                        }
                    });
                }

                @Override
                public void onCancel() {

                }
            });
        }
    }

    private void sendHelloTip(String content) {
        // Sends the greeting as a typed message with chatType "2", then reports it with
        // add_hello_tip_resume. The reply is ignored.
        if (TextUtils.isEmpty(content)) return;

        sendTypedText(content, "2");
        Map<String, String> params = new HashMap<>();
        params.put("job_id", jobCompany.jobId);
        params.put("account_id", targetAccountId);
        NetWorkRequest.request(this, "add_hello_tip_resume", params, null);
    }

    public void sendTypedText(String text, String type) {
        IMMessage message = MessageBuilder.createTextMessage(targetAccountId, SessionTypeEnum.P2P, text);
        // Copies extraParams so that "chatType" is added only to this message and not to the
        // shared map used by later sends.
        Map<String, Object> ext = new HashMap<>(extraParams);
        ext.put("chatType", type);
        message.setRemoteExtension(ext);
        sendMessage(message);
    }

    /**
     * Sends the exchange request with the chat_type given by the caller, "6" from the phone flow
     * and "8" from the weixin flow. A reply that cannot be parsed counts as failure, and the
     * callback, if any, gets the result.
     */
    public void exchangeInfo(String type, final ResultCallback<Boolean> callback) {
        showLoadingDialog("正在发送...");
        Map<String, String> params = new HashMap<>();
        params.put("job_id", jobCompany.jobId);
        params.put("account_id", targetAccountId);
        params.put("chat_type", type);

        NetWorkRequest.request(this, "exchange_rong_info", params, res -> {
            dismissLoadingDialog();
            boolean success = false;
            try {
                success = new JSONObject(res).optBoolean("success");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            ToastUtils.showToast(success ? "发送成功" : "发送失败");
            if (callback != null) {
                callback.onResult(success);
            }
        });
    }

    public void sendText(String text) {
        if (TextUtils.isEmpty(text)) return;

        IMMessage message = MessageBuilder.createTextMessage(targetAccountId, SessionTypeEnum.P2P, text);
        // Attaches extraParams itself, without copying it.
        message.setRemoteExtension(extraParams);
        inputEditText.setText("");
        sendMessage(message);
    }

    private void sendImage(String path) {
        if (TextUtils.isEmpty(path)) return;

        File imageFile = new File(path);
        // The file name is used as the image's display name.
        IMMessage message = MessageBuilder.createImageMessage(targetAccountId, SessionTypeEnum.P2P,
                imageFile, imageFile.getName());
        message.setRemoteExtension(extraParams);
        sendMessage(message);
    }

    private void sendAudio() {
        File recordFile = VoicePlayerRecorder.getInstance().getRecordFile();
        if (recordFile == null) return;

        // The duration comes from the recorder together with the file returned by getRecordFile.
        long duration = VoicePlayerRecorder.getInstance().getRecordDuration();
        IMMessage message = MessageBuilder.createAudioMessage(targetAccountId, SessionTypeEnum.P2P, recordFile, duration);
        message.setRemoteExtension(extraParams);
        sendMessage(message);
    }

    private void sendMessage(final IMMessage message) {
        // The first send after a peer block shows the blocked notice once. The message is still
        // sent.
        showBlockedTip();

        Map<String, Object> pushExtras = new HashMap<>();
        pushExtras.put("vivoField", "{\"classification\":1}");
        message.setPushPayload(pushExtras);

        // The message is added and shown before the SDK answers. The status callbacks then mark it
        // success or fail on the same object and redraw the list.
        chatAdapter.addMessage(message);
        setTimeTip(false, message);
        chatAdapter.notifyDataSetChanged();
        chatRecycler.scrollToPosition(chatAdapter.getMessageCount() + chatAdapter.getHeaderLayoutCount() - 1);

        message.setStatus(MsgStatusEnum.sending);
        NIMClient.getService(MsgService.class).sendMessage(message, false)
                .setCallback(new RequestCallback<Void>() {
                    @Override
                    public void onSuccess(Void unused) {
                        message.setStatus(MsgStatusEnum.success);
                        chatAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onFailed(int code) {
                        message.setStatus(MsgStatusEnum.fail);
                        chatAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onException(Throwable throwable) {
                        message.setStatus(MsgStatusEnum.fail);
                        chatAdapter.notifyDataSetChanged();
                    }
                });

        // Communicate state 2 with chat status 1 becomes 1 after the user's first send, enabling
        // both exchange buttons.
        if (communicateState == 2 && chatStatus == 1) {
            communicateState = 1;
            updatePhoneButton("1");
            updateWeChatButton("1");
        }
    }

    private void loadHistory() {
        // The first call anchors the query on an empty message for the target. Later pages anchor
        // on the oldest loaded message.
        if (oldestMessage == null) {
            oldestMessage = NimManager.getInstance().createEmptyMessage(targetAccountId);
        }

        // Captured before the query so the success path can tell whether this was the first page.
        final int beforeCount = chatAdapter.getMessageCount();

        // The guard allows only one query at a time. Each callback clears the flag, including on
        // failure.
        if (!isLoadingHistory) {
            isLoadingHistory = true;
            chatAdapter.setUpFetching(true);

            NimManager.getInstance().queryHistoryMessages(oldestMessage, new RequestCallback<List<IMMessage>>() {
                @Override
                public void onSuccess(List<IMMessage> result) {
                    isLoadingHistory = false;
                    // An empty result turns up-fetch off, so no further history loads are
                    // triggered.
                    if (result == null || result.size() == 0) {
                        chatAdapter.setUpFetchEnable(false);
                        return;
                    }
                    chatAdapter.setUpFetching(false);

                    for (int i = 0; i < result.size(); i++) {
                        IMMessage m = result.get(i);
                        // Each message is inserted at index 0, which reverses the returned order.
                        // A result [m3, m2, m1] ends as m1, m2, m3 ahead of the existing messages.
                        chatAdapter.insertMessage(0, m);
                        setTimeTip(true, m);
                    }

                    int afterCount = chatAdapter.getMessageCount();
                    // The new first message becomes the anchor for the next page.
                    oldestMessage = chatAdapter.getMessage(0);
                    chatAdapter.notifyDataSetChanged();

                    // Only for the first page: when the latest message is outgoing and there are
                    // at least two, a receipt is sent for the message before it. handleCardInfo
                    // then handles the latest message.
                    if (beforeCount == 0 && afterCount == result.size()) {
                        IMMessage latest = chatAdapter.getMessage(afterCount - 1);

                        boolean shouldRead = (latest.getDirect() == MsgDirectionEnum.Out);
                        if (shouldRead && afterCount >= 2) {
                            NimManager.getInstance().sendReadReceipt(targetAccountId, chatAdapter.getMessage(afterCount - 2));
                        }
                        handleCardInfo(latest);
                    }
                    // Scrolls to the last message of this page. On the first load that is the
                    // bottom; on later pages it is just above the messages that were already
                    // shown.
                    chatRecycler.scrollToPosition(result.size() + chatAdapter.getHeaderLayoutCount() - 1);
                }

                @Override
                public void onFailed(int i) {
                    isLoadingHistory = false;
                    chatAdapter.showLoadFailed();
                }

                @Override
                public void onException(Throwable throwable) {
                    isLoadingHistory = false;
                    chatAdapter.showLoadFailed();
                }
            });
        }
    }

    private void initIntentParams() {
        // A "param_map" extra supplies id, name, avatar, greeting and card JSON. Without it, only
        // the "im_targetUserId" extra is read. With no target id the screen finishes.
        if (getIntent() == null) {
            finish();
            return;
        }

        HashMap<String, Object> map = (HashMap<String, Object>) getIntent().getSerializableExtra("param_map");
        if (map != null) {
            targetAccountId = CommonUtils.getMapValue(map, "im_targetUserId");
            targetUserName = CommonUtils.getMapValue(map, "im_targetUserName");
            targetUserHead = CommonUtils.getMapValue(map, "im_targetUserHead");
            templateContent = CommonUtils.getMapValue(map, "msg_template_content");
            try {
                String cardJson = CommonUtils.getMapValue(map, "cardInfo");
                if (!TextUtils.isEmpty(cardJson)) {
                    cardInfoJson = new JSONObject(cardJson);
                }
            } catch (Exception e) {
                e.getLocalizedMessage();
            }
        } else {
            targetAccountId = getIntent().getStringExtra("im_targetUserId");
        }

        if (TextUtils.isEmpty(targetAccountId)) {
            finish();
            return;
        }

        // A missing name or avatar is filled from the SDK's locally cached user info, when that
        // info exists.
        if (TextUtils.isEmpty(targetUserName) || TextUtils.isEmpty(targetUserHead)) {
            NimUserInfo userInfo = NIMClient.getService(UserService.class).getUserInfo(targetAccountId);
            if (userInfo != null) {
                targetUserName = userInfo.getName();
                targetUserHead = userInfo.getAvatar();
            }
        }

        // Clears the unread count for this session on open. onPause clears it again.
        NimManager.getInstance().clearUnread(targetAccountId);

        try {
            JSONObject userJson = new JSONObject();
            userJson.put("name", targetUserName);
            userJson.put("url", targetUserHead);
            userJson.put("id", targetAccountId);
            // Stores the target under "userInfoSecond" and the card, which may be null, under
            // "cardInfo". The card's job id, job flag and is_apply state seed jobCompany and the
            // resume button.
            extraParams.put("userInfoSecond", userJson);
            extraParams.put("cardInfo", cardInfoJson);

            jobCompany.accountId = targetAccountId;
            jobCompany.name = targetUserName;
            jobCompany.headPhoto = targetUserHead;

            if (cardInfoJson != null) {
                jobCompany.jobId = cardInfoJson.optString("job_id");
                jobCompany.jobFlag = cardInfoJson.optString("job_flag");
                updateResumeButton(TextUtils.equals("1", cardInfoJson.optString("is_apply")));
            }
        } catch (Exception e) {
            e.getLocalizedMessage();
        }
    }

    private void initUserInfo() {
        // Uses the resume name for the self name, or the stored phone when the name is empty, or
        // the stored email when the phone is empty too. The result goes into extraParams as
        // "userInfoFirst".
        try {
            selfUserName = UserPrefs.getResumeUserName();
            selfUserHead = UserPrefs.getUserHead();
            selfAccountId = UserPrefs.getNeteaseIMUserId();

            if (TextUtils.isEmpty(selfUserName)) {
                String email = UserPrefs.getEmail();
                String phone = UserPrefs.getPhone();
                if (TextUtils.isEmpty(phone)) {
                    if (!TextUtils.isEmpty(email)) {
                        selfUserName = email;
                    }
                } else {
                    selfUserName = phone;
                }
            }

            JSONObject userJson = new JSONObject();
            userJson.put("name", selfUserName);
            userJson.put("url", selfUserHead);
            userJson.put("id", UserPrefs.getNeteaseIMUserId());
            extraParams.put("userInfoFirst", userJson);

        } catch (Exception e) {
            e.getLocalizedMessage();
        }
    }

    private void handleCardInfo(IMMessage message) {
        // Only when no card came from the intent, it takes the "cardInfo" map from the latest
        // history message and fills any empty job id or flag from it. Any exception in this block,
        // such as a message without an extension, is swallowed, and the steps below still run.
        if (message == null) return;

        try {
            if (cardInfoJson == null) {
                HashMap<String, Object> card = (HashMap<String, Object>) message.getRemoteExtension().get("cardInfo");
                JSONObject converted = JsonUtils.mapToJson(card);
                if (converted != null) {
                    cardInfoJson = converted;
                }
                if (TextUtils.isEmpty(jobCompany.jobId)) {
                    jobCompany.jobId = cardInfoJson.optString("job_id");
                }
                if (TextUtils.isEmpty(jobCompany.jobFlag)) {
                    jobCompany.jobFlag = cardInfoJson.optString("job_flag");
                }
            }
        } catch (Exception e) {
            e.getLocalizedMessage();
        }

        // The card, possibly still null, is written back so that later messages carry it. A read
        // receipt is sent for this latest message.
        extraParams.put("cardInfo", cardInfoJson);
        NimManager.getInstance().sendReadReceipt(targetAccountId, message);
    }

    private String formatTime(long current, long next, boolean flag) {
        // With no following time (next == 0), it returns the current time formatted. Otherwise it
        // labels only gaps over 300000 ms, using next when flag is false and current when true.
        // For example, 1000000 and 1400000 give a 400000 gap and a label; a 200000 gap gives "".
        // Both times at zero give "".
        if (next == 0 && current != 0) {
            return CommonUtils.formatDate("yyyy-MM-dd HH:mm", current);
        }

        long offset = next - current;
        if (offset > 300000) {
            return CommonUtils.formatDate("yyyy-MM-dd HH:mm", !flag ? next : current);
        }
        return "";
    }

    private void setTimeTip(boolean before, IMMessage message) {
        // For history inserts, the new message is at index 0 and is compared with index 1. A gap
        // over five minutes labels it with its own time, and a lone message always gets its own
        // time.
        if (before) {
            if (chatAdapter.getMessageCount() >= 2) {
                IMMessage next = chatAdapter.getMessage(1);
                timeTips.put(message.getUuid(), formatTime(message.getTime(), next.getTime(), true));
            } else {
                IMMessage first = chatAdapter.getMessage(0);
                timeTips.put(message.getUuid(), formatTime(first.getTime(), 0, true));
            }
        } else {
            if (chatAdapter.getMessageCount() >= 2) {
                IMMessage prev = chatAdapter.getMessage(chatAdapter.getMessageCount() - 2);
                timeTips.put(message.getUuid(), formatTime(prev.getTime(), message.getTime(), false));
            } else {
                IMMessage first = chatAdapter.getMessage(0);
                timeTips.put(message.getUuid(), formatTime(first.getTime(), 0, false));
            }
        }
    }

    private void showBlockedTip() {
        // Shown once per screen, and only when checkBlackList has set isBlockedByPeer.
        if (isBlockedByPeer && !blockTipShown) {
            blockTipShown = true;
            CommonHintDialog dialog = new CommonHintDialog(this,
                    "你已被" + targetUserName + "屏蔽，对方将收不到你发的消息", true);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }
    }

    @Override
    public void onStateChanged(String commonWordState, String emojiState, String moreState, int step) {
        voiceRecordLayout.setVisibility(View.GONE);
        pictureLayout.setVisibility((step == 4) ? View.VISIBLE : View.GONE);
        commonWordLayout.setVisibility((step == 1) ? View.VISIBLE : View.GONE);

        viewPager.setVisibility((step == 3) ? View.VISIBLE : View.GONE);

        if (TextUtils.equals(commonWordState, "1")) {
            commonWordText.setVisibility(View.VISIBLE);
            softKeyboardIcon.setVisibility(View.GONE);
        } else if (TextUtils.equals(commonWordState, "1-1")) {
            commonWordText.setVisibility(View.GONE);
            softKeyboardIcon.setVisibility(View.VISIBLE);
            softKeyboardIcon.setImageResource(R.mipmap.keyboard);
        } else if (TextUtils.equals(commonWordState, "1-2")) {
            commonWordText.setVisibility(View.GONE);
            softKeyboardIcon.setVisibility(View.VISIBLE);
            softKeyboardIcon.setImageResource(R.mipmap.news);
        }

        if (TextUtils.equals(emojiState, "2")) {
            emojiIcon.setVisibility(View.VISIBLE);
            moreIcon.setImageResource(R.mipmap.jia);
            emojiIcon.setImageResource(R.mipmap.xiaolian);
        } else if (TextUtils.equals(emojiState, "2-1")) {
            emojiIcon.setVisibility(View.VISIBLE);
            emojiIcon.setImageResource(R.mipmap.jianpan);
        }

        if (TextUtils.equals(moreState, "3")) {
            moreIcon.setVisibility(View.VISIBLE);
            sendText.setVisibility(View.GONE);
            moreIcon.setImageResource(R.mipmap.jia);
        } else if (TextUtils.equals(moreState, "3-1")) {
            sendText.setVisibility(View.GONE);
            moreIcon.setImageResource(R.mipmap.chat_close_shut_down);
        }

        // This last block overrides the send and more visibility set above. For example, with text
        // "hi" and moreState "3", the send button ends up visible and the more icon hidden.
        if (TextUtils.isEmpty(inputEditText.getText().toString())) {
            sendText.setVisibility(View.GONE);
            moreIcon.setVisibility(View.VISIBLE);
        } else {
            sendText.setVisibility(View.VISIBLE);
            moreIcon.setVisibility(View.GONE);
        }
    }

    private void loadCommonWords() {
        // A non-empty static phrase list is shown without a request. Otherwise the loading state
        // is shown and the phrases are fetched.
        List<JSONObject> words = ChatExampleWordActivity.exampleWords;
        if (words != null && words.size() > 0) {
            updateCommonWordState(2);
            return;
        }

        updateCommonWordState(1);
        NetWorkRequest.request(this, "get_qroud_template_msg", null, new StringCallback() {
            @Override
            public void onResponse(String res) {
                try {
                    JSONObject json = new JSONObject(res);
                    if (json.optBoolean("success")) {
                        JSONArray array = json.optJSONArray("data");
                        // The cached list is replaced only by a non-empty reply. State 2 is
                        // applied in finally, so a failed or empty fetch shows the empty text.
                        if (array != null && array.length() > 0) {
                            ChatExampleWordActivity.exampleWords.clear();
                            for (int i = 0; i < array.length(); i++) {
                                ChatExampleWordActivity.exampleWords.add(array.optJSONObject(i));
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    updateCommonWordState(2);
                }
            }
        });
    }

    private void updateCommonWordState(int state) {
        // State 1 shows the loading row. State 2 hides it when phrases exist, or shows the empty
        // text when there are none.
        if (state == 1) {
            loadCommonWordLayout.setVisibility(View.VISIBLE);
            loadCommonWordProgress.setVisibility(View.VISIBLE);
            loadCommonWordText.setText("加载中...");

        } else {
            List<JSONObject> words = ChatExampleWordActivity.exampleWords;
            if (state == 2) {
                boolean hasWords = (words != null && words.size() > 0);

                loadCommonWordLayout.setVisibility(hasWords ? View.GONE : View.VISIBLE);
                loadCommonWordProgress.setVisibility(View.GONE);
                loadCommonWordText.setText("暂无常用语...");

                // Rows are built only into an empty container, so calling this again does not
                // duplicate them. onActivityResult clears the container first to force a rebuild.
                if (hasWords && addCommonWordLayout.getChildCount() <= 0) {
                    addCommonWordLayout.removeAllViews();

                    for (int i = 0; i < words.size(); i++) {
                        View item = LayoutInflater.from(this)
                                .inflate(R.layout.layout_personal_chat_bottom_common_word_item, null);

                        TextView text = (TextView) item.findViewById(R.id.tv_commonWord);
                        text.setText(words.get(i).optString("content"));

                        // Tapping a phrase copies it into the input, moves the cursor to the end
                        // and sends step 2 to KeyboardAdjuster.
                        item.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                inputEditText.setText(text.getText().toString());
                                inputEditText.setSelection(text.getText().length());
                                inputBarController.onStepChanged(2);
                            }
                        });

                        addCommonWordLayout.addView(item);
                    }
                }
            }
        }
    }

    private void checkBlackList() {
        // check_type "1" sets isBlacklisted, "2" sets isBlockedByPeer and "3" sets both. With
        // isBlacklisted set, a dialog offers to lift it through setBlacklist(false). Any error in
        // the reply is swallowed.
        NetWorkRequest.request(this, "check_black_list&to_identifier=" + targetAccountId, null, new StringCallback() {
            @Override
            public void onResponse(String res) {
                try {
                    JSONObject json = new JSONObject(res);
                    if (json.optBoolean("success")) {
                        String checkType = json.optJSONObject("data").optString("check_type");

                        if (checkType.equals("1")) {
                            isBlacklisted = true;
                        } else if (checkType.equals("2")) {
                            isBlockedByPeer = true;
                        } else if (checkType.equals("3")) {
                            isBlacklisted = true;
                            isBlockedByPeer = true;
                        }

                        if (isBlacklisted) {
                            CommonHintDialog dialog = new CommonHintDialog(
                                    ChatActivity.this, targetUserName + "已被你屏蔽", "解除", "取消");
                            dialog.setCanceledOnTouchOutside(false);
                            dialog.show();
                            dialog.setListener(new CommonHintDialog.HintDialogListener() {
                                @Override
                                public void onConfirm() {
                                    setBlacklist(false);
                                }

                                @Override
                                public void onCancel() {

                                }
                            });
                        }
                    }
                } catch (Exception e) {
                    e.getLocalizedMessage();
                }
            }
        });
    }

    /**
     * Adds the target to the SDK blacklist or removes it. isBlacklisted changes only on success,
     * and failures and exceptions show a toast.
     */
    public void setBlacklist(boolean add) {
        if (add) {
            NIMClient.getService(FriendService.class).addToBlackList(targetAccountId)
                    .setCallback(new RequestCallback<Void>() {
                        @Override
                        public void onSuccess(Void unused) {
                            isBlacklisted = true;
                            ToastUtils.showToast(targetUserName + "加入黑名单成功");
                        }

                        @Override
                        public void onFailed(int code) {
                            ToastUtils.showToast(targetUserName + "加入黑名单失败");
                        }

                        @Override
                        public void onException(Throwable throwable) {
                            ToastUtils.showToast(targetUserName + "加入黑名单失败");
                        }
                    });
        } else {
            NIMClient.getService(FriendService.class).removeFromBlackList(targetAccountId)
                    .setCallback(new RequestCallback<Void>() {
                        @Override
                        public void onSuccess(Void unused) {
                            isBlacklisted = false;
                            ToastUtils.showToast(targetUserName + "解除黑名单成功");
                        }

                        @Override
                        public void onFailed(int code) {
                            ToastUtils.showToast(targetUserName + "解除黑名单失败");
                        }

                        @Override
                        public void onException(Throwable throwable) {
                            ToastUtils.showToast(targetUserName + "解除黑名单失败");
                        }
                    });
        }
    }

    public void deliverResume() {
        // Sends job_flag, and jobId under "code". On success, the server's first_apply or the
        // locally stored first-apply flag shows a hint dialog and clears the local flag; otherwise
        // the server message is shown. Either way the button becomes delivered.
        if (resumeDelivered) return;

        HashMap<String, String> params = new HashMap<>();
        params.put("job_flag", jobCompany.jobFlag);
        params.put("code", jobCompany.jobId);

        showLoadingDialog("投递中");
        NetWorkRequest.request(this, "deliver_resume", params, new StringCallback() {
            @Override
            public void onResponse(String res) {
                try {
                    JSONObject json = new JSONObject(res);
                    if (json.optBoolean("success")) {
                        boolean likelyToInterview = json.optJSONObject("data").optBoolean("first_apply");
                        if (likelyToInterview || UserPrefs.getFirstApply()) {
                            new CommonHintDialog(ChatActivity.this,
                                    "据统计,平均投递15次能获得一次面试邀请,继续投递简历吧", true).show();
                            UserPrefs.setFirstApply(false);
                        } else {
                            ToastUtils.showToast(json.optString("msg"));
                        }
                        updateResumeButton(true);

                    } else if (json.optInt("code") == 3) {
                        CommonHintDialog dialog = new CommonHintDialog(ChatActivity.this,
                                "没有可投递的简历，您可以：\n1、先将该职位收藏起来\n2、立即创建简历进行投递",
                                "收藏职位", "创建简历");
                        dialog.setListener(new CommonHintDialog.HintDialogListener() {
                            @Override
                            public void onConfirm() {
                                favouriteJob();
                            }

                            @Override
                            public void onCancel() {
                                CommonUtils.startActivity(ChatActivity.this, ResumeBaseInfoActivity.class);
                            }
                        });
                        dialog.show();
                    } else {
                        ToastUtils.showToast(json.optString("msg"));
                    }
                } catch (Exception e) {
                    e.getLocalizedMessage();
                } finally {
                    dismissLoadingDialog();
                }
            }
        });
    }

    private void favouriteJob() {
        // Saves the job by its flag and shows the server's message when that fails.
        NetWorkRequest.request(this, "do_job_favour&job_flag=" + jobCompany.jobFlag, null, new StringCallback() {
            @Override
            public void onResponse(String res) {
                try {
                    JSONObject json = new JSONObject(res);
                    if (json.optBoolean("success")) {
                        ToastUtils.showToast("收藏成功");
                    } else {
                        ToastUtils.showToast(json.optString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        if (inputBarController.isPanelVisible() || inputBarController.isKeyboardOpen()) {
            inputBarController.onStepChanged(5);
            return;
        }

        Intent intent = new Intent();
        intent.putExtra("im_targetUserId", targetAccountId);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Does nothing. After the microphone permission is granted, recording needs a new press on the
     * voice icon.
     */
    @Override
    public void onPermissionResult(Object type, List<String> perms, boolean granted) {

    }

    @Override
    protected void onDestroy() {
        // Undoes the receiver, receipt observer and listeners set up in initData.
        if (networkReceiver != null) {
            unregisterReceiver(networkReceiver);
            networkReceiver = null;
        }
        // The receipt observer is removed for this instance whether or not it still owns the
        // singleton listeners.
        NimManager.getInstance().observeMessageReceipt(this, false);
        if (listenerOwner == this) {
            listenerOwner = null;
            VideoInterviewNotifier.getInstance().setListener(null);
            VoicePlayerRecorder.getInstance().setRecordLimitListener(null);
            VoicePlayerRecorder.getInstance().setPlayErrorListener(null);
            PermissionHelper.getInstance().setCallback(null);
        }
        super.onDestroy();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Passes the main container's current visible bounds and the focus flag to
        // KeyboardAdjuster.
        super.onWindowFocusChanged(hasFocus);
        Rect rect = new Rect();
        chatMainLayout.getGlobalVisibleRect(rect);
        inputBarController.onLayoutChanged(hasFocus, rect);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops voice playback and its animation when leaving, and clears the unread count for
        // messages received while the screen was open.
        VoicePlayerRecorder.getInstance().stopAnimation();
        VoicePlayerRecorder.getInstance().stopPlay();
        NimManager.getInstance().clearUnread(targetAccountId);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Logs in again, then sends a read receipt for the most recent incoming message, if any.
        NimManager.getInstance().login();
        if (lastMessage != null && !TextUtils.isEmpty(targetAccountId)) {
            NimManager.getInstance().sendReadReceipt(targetAccountId, lastMessage);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Marks the chat read on the server again, passing a null context.
        NetWorkRequest.request(null, "set_rong_char_read&rong_id=" + targetAccountId, null, null);
    }

    /**
     * Shows the prebuilt emoji page views. Each view is its own page key, so isViewFromObject only
     * compares identity.
     */
    public class ViewPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return viewPagerViews.size();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(viewPagerViews.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(viewPagerViews.get(position));
            return viewPagerViews.get(position);
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }
    }

}
