/*
 * Runs a chat screen with one target user: the view wires up widgets and passes user actions to a
 * ChatPresenter, which sends messages, loads history and holds the target's details. onCreate
 * builds the views first, then initData binds the list to the presenter, starts it and registers
 * this activity for incoming messages, permission results, recording limits, playback errors and
 * network changes. A SoftInputLayoutHelper moves the bottom area between keyboard, common words,
 * emoji, the more panel and closed, and calls onStateChanged so the icons and panels follow. Voice
 * records while the microphone icon is held, and pictures, addresses and phrases come back through
 * onActivityResult. onDestroy clears the page-active flag, message listener and network receiver
 * set in initData.
 */
package com.lorrera.recruit.view;

import com.app.lorrera.activity.VideoInterviewActivity;
import com.app.lorrera.activity.IMUploadImageActivity;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.librarydemo.GetPhotoAlbumPath;
import com.lorrera.basic.thirdpart.lifecycle.ActivityTracker;
import com.lorrera.recruit.R;
import com.app.lorrera.callback.KeyValueItem;
import com.lorrera.recruit.presenter.ChatPresenter;
import com.lorrera.recruit.service.MessageObserver;
import com.lorrera.recruit.service.NetworkBroadcastReceiver;
import com.lorrera.recruit.utils.AppConfig;
import com.lorrera.recruit.utils.AuditionUtils;
import com.lorrera.recruit.utils.ChatEventCenter;
import com.lorrera.recruit.utils.CommonUtils;
import com.app.lorrera.utils.LogUtils;
import com.lorrera.recruit.utils.ModelFactory;
import com.lorrera.recruit.utils.NetWorkRequestUtils;
import com.lorrera.recruit.utils.PermissionManager;
import com.lorrera.recruit.utils.PhotoPicker;
import com.app.lorrera.utils.VoicePlayerRecorder;
import com.lorrera.recruit.utils.SoftInputLayoutHelper;
import com.lorrera.recruit.utils.ToastUtils;
import com.lorrera.recruit.view.contract.ChatView;
import com.lorrera.recruit.view.adapater.ChatMessageAdapter;
import com.lorrera.recruit.widget.ConfirmDialog2;
import com.app.lorrera.widget.CustomTextImageMix;
import com.app.lorrera.widget.EnjoyViewPager;
import com.app.lorrera.widget.LorreRaRippleBackground;
import com.app.lorrera.widget.InputEditText;
import com.app.lorrera.widget.TextHighlighter;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.MessageReceipt;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 聊天界面
 */
public class ChatActivity extends BaseActivity implements
        View.OnTouchListener, NetworkBroadcastReceiver.NetworkChangeListener,
        MessageObserver.MessageListener, PermissionManager.PermissionResultListener,
        SoftInputLayoutHelper.OnPanelStateListener, VoicePlayerRecorder.RecordLimitListener,
        VoicePlayerRecorder.PlayErrorListener, ChatView, InputEditText.OnHeightChangeListener, Observer<List<MessageReceipt>> {
    /**
     * Created and registered in initData and unregistered in onDestroy; a null value means no
     * receiver is registered.
     */
    private NetworkBroadcastReceiver networkReceiver;
    /**
     * Holds the bottom input area state; onClick uses switchState 1 for common words, 2 for the
     * text box, 3 for emoji and 4 for the more panel, and 5 is used wherever an open panel or
     * keyboard should be put away.
     */
    private SoftInputLayoutHelper chatInputController;

    private EnjoyViewPager viewPager;
    private RelativeLayout editLayout, bottomEntryLayout, commonWordLayout;
    private LinearLayout pictureLayout, mainContainer;
    private InputEditText inputEditText;
    private ImageView ivMore, ivEmoji, ivCommonWordKeyboard;//更多按钮
    private TextView tvSend, tvTitleSearchMore, tvCommonWord, tvTitleJobName;//发送按钮
    private ImageView ivBlackList, ivReport;//黑名单按钮
    private RecyclerView messageList;
    private ChatMessageAdapter messageAdapter;
    private ChatPresenter chatPresenter;

    /**
     * Request codes for screens whose results onActivityResult handles in one else-if chain, so
     * they must not equal PhotoPicker's codes or the other branches' codes.
     */
    private final int requestCommonWord = 0x0101;
    private final int requestAddress = 0x0102;

    private TextView commonWordLoadText, releaseLoadText;
    private ProgressBar commonWordProgress, releaseProgress;
    private LinearLayout commonWordLoading, commonWordContainer, releaseLoadingLayout, releaseContainer;
    private RelativeLayout voiceLayout;
    private LinearLayout headButtonLayout;
    private LinearLayout releasePositionLayout;
    /**
     * Job list from the get_search_job reply, kept for the activity's life so loadJobList requests
     * it again only while it is null or empty.
     */
    private JSONArray jobArray;

    private LorreRaRippleBackground voiceRipple;
    private TextView tvVoiceTips;//长按录音提示
    private ImageView voiceIcon;
    private TextView tvVoiceCancel;

    /**
     * Distance in pixels (15dp) a finger must move left of the voice icon's left edge before the
     * recording counts as cancelled.
     */
    private final int cancelOffsetPx = com.app.lorrera.utils.CommonUtils.dip2px(15.0F);

    @Override
    public void onEvent(List<MessageReceipt> messageReceipts) {
        // Receipts delivered through this Observer interface take the same path as direct calls to
        // onMessageReceiptReceived.
        onMessageReceiptReceived(messageReceipts);
    }

    //主线程的handler
    public Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Message 513 sends the presenter's template message and is posted once, a second
            // after initData; 265 carries the input bar's new height in arg1 and is posted by
            // onHeightChanged.
            switch (msg.what) {
                case 513:
                    chatPresenter.sendTemplateMessage();
                    break;
                case 265:
                    setInputHeight(msg.arg1);
                    break;
            }
            return true;
        }
    });

    /**
     * Emoji pages shown in viewPager; replaced by createEmojiViews in initData and read by
     * ViewPagerAdapter.
     */
    private List<View> pageViews = new ArrayList<>();

    private Vibrator vibrator = null;
    /**
     * Set when the recorder reaches its maximum length, so the audio already sent in onMaxDuration
     * is not sent a second time on finger release; reset on every release and on error.
     */
    private boolean voiceTimeout = false;

    /**
     * Stays 0 until the first onHeightChanged call, which records baseHeight and sets this to -1
     * so the base is measured only once.
     */
    int keyboardHeightState = 0;
    /**
     * Input bar height minus the text box height at the first measurement; adding the current text
     * box height gives the bar's new height.
     */
    private int baseHeight = 0;
    private int lastKeyboardHeight = 0;

    /**
     * The event center is reloaded when the activity object is constructed, before onCreate runs.
     */
    public ChatActivity() {
        ChatEventCenter.getInstance().reload();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.enp_activity_chat);
        // The presenter must exist and be bound before initViews, because the message adapter
        // built there takes it as an argument.
        chatPresenter = ModelFactory.getInstance().createChatPresenter();
        chatPresenter.bindActivity(this, this);

        // The keyboard stays hidden when the screen opens and shows only once the input box is
        // used.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // initViews must run before initData, which uses messageList, the adapter, viewPager and
        // the title views it looks up.
        initViews();
        initData();
        setStatusBarColorAndMode(R.color.white, true);
    }

    private void initData() {
        // Both bottom panels are filled up front; each call shows cached data at once when there
        // is any, and otherwise shows a loading state and requests it.
        loadCommonWords();
        loadJobList();
        AuditionUtils.getInstance().init();
        // The list and adapter are handed to the presenter before start so loaded messages have
        // somewhere to go.
        chatPresenter.bindList(messageList, messageAdapter);
        chatPresenter.start();
        ChatEventCenter.getInstance().setChatPageActive(this, true);
        MessageObserver.getInstance().setListener(this);

        // This activity becomes the listener for permission results and recorder events; the video
        // interview tap sets the permission listener again before requesting.
        PermissionManager.getInstance().setPermissionListener(this);
        VoicePlayerRecorder.getInstance().setRecordLimitListener(this);
        VoicePlayerRecorder.getInstance().setPlayErrorListener(this);

        if (networkReceiver == null) {
            networkReceiver = new NetworkBroadcastReceiver();
            networkReceiver.setListener(this);

            IntentFilter filter = new IntentFilter();
            filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
            registerReceiver(networkReceiver, filter);
        }

        // 图文混排
        pageViews.clear();
        // The list is replaced with freshly created emoji pages; an adapter is set only when at
        // least one page exists, so otherwise the pager stays empty.
        pageViews = TextHighlighter.getInstance().createEmojiViews(this, this, viewPager);
        if (!pageViews.isEmpty()) {
            ViewPagerAdapter vpAdapter = new ViewPagerAdapter();
            viewPager.setAdapter(vpAdapter);

        }
        tvTitleSearchMore.setText(chatPresenter.getTargetUserName());
        chatPresenter.checkBlacklist(ivBlackList);

        // The job title is hidden when the presenter has no related job name, and shows that name
        // otherwise.
        tvTitleJobName.setVisibility(TextUtils.isEmpty(chatPresenter.getRelativeJobName()) ? View.GONE : View.VISIBLE);
        tvTitleJobName.setText(chatPresenter.getRelativeJobName());
        handler.sendEmptyMessageDelayed(513, 1000L);
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initRecyclerView() {
        messageList = findViewById(R.id.rv_chatMessage);
        // The adapter starts with an empty list and gets the presenter so its rows can call back
        // into it.
        messageAdapter = new ChatMessageAdapter(this, new ArrayList<>(), chatPresenter);

        final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        messageList.setLayoutManager(layoutManager);
        messageList.setAdapter(messageAdapter);
        // Pulling down at the top asks for older messages only when at least 20 are loaded; with
        // 12 loaded, the up-fetch indicator is cleared and nothing is requested.
        messageAdapter.setUpFetchEnable(true);
        messageAdapter.setUpFetchListener(() -> {
            if (messageAdapter.getMessageCount() >= 20) {
                chatPresenter.loadHistory();
            } else {
                messageAdapter.setUpFetching(false);
            }
        });
        // Replies on interview cards pass the pass flag and the item's extra data to the
        // presenter.
        messageAdapter.setReplyListener((pass, item) -> chatPresenter.setAuditionResult(pass, item.getExtra()));

        messageList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touching the message list puts away an open keyboard or panel; returning false
                // lets the list still scroll and handle the touch.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (chatInputController.isPanelShown() || chatInputController.isKeyboardShown()) {
                        chatInputController.switchState(5);
                    }
                }
                return false;
            }
        });
        messageList.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // When the list shrinks, for example because the keyboard or a panel opened, it
                // scrolls toward the end by the lost height so the bottom messages stay in view:
                // oldBottom 1800 and bottom 1200 scrolls 600 pixels.
                if (bottom < oldBottom) {
                    messageList.scrollBy(0, oldBottom - bottom);
                } else {
                    // When the list grows and the last item is not fully visible, oldBottom -
                    // bottom is negative, so the content scrolls back by the gained height; if the
                    // last item is already fully visible nothing moves.
                    if (layoutManager.findLastCompletelyVisibleItemPosition() != messageAdapter.getItemCount() - 1) {
                        messageList.scrollBy(0, oldBottom - bottom);
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Emoji cells are views tagged "custom_enjoy" with a KeyValueItem under chat_enjoy_id; the
        // emoji is appended as a span sized to the input text, and the id checks below still run
        // for the same view.
        if (view.getTag() != null && view.getTag().toString().equals("custom_enjoy")) {
            KeyValueItem enjoy = (KeyValueItem) view.getTag(R.id.chat_enjoy_id);
            SpannableString mImage = TextHighlighter.getInstance().createEmojiSpan(this, enjoy.getType(), enjoy.getName(),
                    (int) inputEditText.getTextSize());
            inputEditText.append(mImage);
        }

        int id = view.getId();
        if (id == R.id.rl_commonWordLeft) {
            //常用语
            chatInputController.switchState(1);
            loadCommonWords();
        } else if (id == R.id.et_inputTextToChat) {
            //输入框
            chatInputController.switchState(2);
        } else if (id == R.id.iv_biaoqin) {
            //表情
            chatInputController.switchState(3);
        } else if (id == R.id.iv_more) {
            //更多
            chatInputController.switchState(4);
        } else if (id == R.id.tv_send) {
            //发送
            if (!TextUtils.isEmpty(inputEditText.getText().toString())) {
                // Sending clears the box and swaps the send button back to the more button; an
                // empty box sends nothing.
                chatPresenter.sendText(inputEditText.getText().toString());
                inputEditText.setText("");
                tvSend.setVisibility(View.GONE);
                ivMore.setVisibility(View.VISIBLE);
            }
        } else if (id == R.id.tv_chatCamera) {
            //拍照
            PhotoPicker.getInstance().requestCameraPermission(this);
        } else if (id == R.id.tv_chatPicture) {
            //相册
            PhotoPicker.getInstance().openGallery(this);
        } else if (id == R.id.tv_chatAddress) {
            //地址
            com.app.lorrera.utils.CommonUtils.startActivity(this, ChatAddressActivity.class, requestAddress);
        } else if (id == R.id.tv_headCall) {
            chatPresenter.callPhone();
        } else if (id == R.id.tv_headInviteInterview) {
            chatPresenter.inviteToWebView();
        } else if (id == R.id.iv_back) {
            onBackPressed();
        } else if (id == R.id.iv_blackList) {
            chatPresenter.toggleBlacklist(ivBlackList);
        } else if (id == R.id.iv_report) {
            // A report button tag of "0" shows a notice that this resume was already reported; any
            // other tag opens the presenter's report dialog.
            if (TextUtils.equals("0", com.app.lorrera.utils.CommonUtils.getViewTag(ivReport))) {
                new ConfirmDialog2(ChatActivity.this, "您已举报过该简历了,我们会仔细核实", 1).show();
            } else {
                chatPresenter.showReportDialog();
            }
        } else if (id == R.id.tv_headLookResume) {
            chatPresenter.openResumeDetail();
        } else if (id == R.id.tv_headVideoInterview) {
            // Marks the permission results that follow as part of the video interview flow, which
            // onPermissionResult carries on; the listener is set again so the result reaches this
            // activity.
            waitingVideoPermission = true;
            PermissionManager.getInstance().setPermissionListener(this);
            PermissionManager.getInstance().requestPermission(this, 1792);
        } else if (id == R.id.tv_headInappropriate) {
            chatPresenter.sendUnsuitableFeedback();
        } else if (id == R.id.tv_closeReleasePositionLayout) {
            // Closing the release position panel brings the picture panel back in the same place
            // in the more area.
            pictureLayout.setVisibility(View.VISIBLE);
            releasePositionLayout.setVisibility(View.GONE);
        } else if (id == R.id.tv_quickReleasePositionEntry) {
            pictureLayout.setVisibility(View.GONE);
            releasePositionLayout.setVisibility(View.VISIBLE);
            loadJobList();
        } else if (id == R.id.tv_autoChatSetting) {
            CommonUtils.startActivity(this, ChatCommonPhrasesActivity.class);
        } else if (id == R.id.tv_addCommonWord || id == R.id.tv_editCommonWord) {
            com.app.lorrera.utils.CommonUtils.startActivity(this, ChatExampleWordActivity.class, requestCommonWord);
        } else if (id == R.id.tv_chatVoice) {
            // The voice recorder panel takes the picture panel's place in the more area.
            pictureLayout.setVisibility(View.GONE);
            voiceLayout.setVisibility(View.VISIBLE);
        }
        // The base class click handling runs last, after this screen's own branches.
        super.onClick(view);
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initViews() {
        editLayout = findViewById(R.id.rl_edit);
        inputEditText = findViewClickable(R.id.et_inputTextToChat, true);
        ivMore = findViewClickable(R.id.iv_more, true);
        bottomEntryLayout = findViewById(R.id.rl_chatBottomEntry);
        viewPager = findViewById(R.id.viewpager);
        pictureLayout = findViewById(R.id.ll_tupian);
        commonWordLayout = findViewById(R.id.rl_commonWord);
        ivCommonWordKeyboard = findView(R.id.iv_commonWordSoftKeyboard);
        ivEmoji = findViewClickable(R.id.iv_biaoqin, true);
        tvSend = findViewClickable(R.id.tv_send, true);
        findViewClickable(R.id.tv_chatCamera, true);
        findViewClickable(R.id.tv_chatPicture, true);
        tvTitleSearchMore = findView(R.id.tv_titleSearchMoreResume);
        tvTitleJobName = findView(R.id.tv_titleJobName);
        ivBlackList = findViewClickable(R.id.iv_blackList, true);
        ivReport = findViewClickable(R.id.iv_report, true);
        mainContainer = findViewById(R.id.rl_chatMainContainer);
        tvCommonWord = findView(R.id.tv_commonWord);
        tvVoiceCancel = findView(R.id.tv_voiceCancel);
        tvVoiceTips = findView(R.id.tv_voiceTips);

        findViewClickable(R.id.iv_back, true);
        findViewClickable(R.id.tv_chatAddress, true);
        findViewClickable(R.id.tv_headCall, true);
        findViewClickable(R.id.tv_headLookResume, true);
        findViewClickable(R.id.tv_headVideoInterview, true);
        findViewClickable(R.id.tv_headInviteInterview, true);
        findViewClickable(R.id.tv_headInappropriate, true);
        findViewClickable(R.id.rl_commonWordLeft, true);
        findViewClickable(R.id.tv_closeReleasePositionLayout, true);
        findViewClickable(R.id.tv_autoChatSetting, true);
        findViewClickable(R.id.tv_quickReleasePositionEntry, true);
        findViewClickable(R.id.tv_addCommonWord, true);
        findViewClickable(R.id.tv_editCommonWord, true);
        findViewClickable(R.id.tv_chatVoice, true);

        commonWordProgress = findView(R.id.pb_loadCommonWordAnim);
        commonWordLoadText = findView(R.id.tv_loadCommonWordMessage);
        commonWordLoading = findViewClickable(R.id.ll_loadCommonWord, true);
        commonWordContainer = findView(R.id.ll_addCommonWord);

        voiceLayout = findView(R.id.rl_startRecordVoice);
        headButtonLayout = findView(R.id.ll_headButton);
        voiceRipple = findView(R.id.rb_startRecordVoice);
        voiceIcon = findView(R.id.iv_startRecordVoice);

        releaseProgress = findView(R.id.pb_loadReleasePositionAnim);
        releaseLoadText = findView(R.id.tv_loadReleasePositionMessage);
        releasePositionLayout = findViewClickable(R.id.ll_releasePosition, true);
        //底部发布职位加载Layout
        releaseLoadingLayout = findView(R.id.ll_loadReleasePosition);
        //底部发布职位Container
        releaseContainer = findView(R.id.ll_addReleasePosition);
        // The release position panel starts hidden, and the more area shows the picture panel
        // until the quick release entry is tapped.
        releasePositionLayout.setVisibility(View.GONE);

        // Both lists start empty because the refresh methods build items only into an empty
        // container.
        commonWordContainer.removeAllViews();
        releaseContainer.removeAllViews();
        // Touches on the voice icon go to this activity's onTouch, which drives recording.
        voiceIcon.setOnTouchListener(this);
        inputEditText.setInputEditTextListener(this);
        inputEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Any text in the box shows the send button; an empty box shows the more button
                // instead.
                if (editable.length() > 0) {
                    ivMore.setVisibility(View.GONE);
                    tvSend.setVisibility(View.VISIBLE);
                } else {
                    ivMore.setVisibility(View.VISIBLE);
                    tvSend.setVisibility(View.GONE);
                }
            }
        });
        inputEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                // Gaining focus makes the cursor visible again.
                if (b) {
                    ((EditText) view).setCursorVisible(true);
                }
            }
        });
        bottomEntryLayout.setVisibility(View.GONE);

        initRecyclerView();
        // The controller is created after initRecyclerView; the list's touch listener reads it
        // only when a touch arrives, by which time it is set.
        chatInputController = new SoftInputLayoutHelper(this, bottomEntryLayout, inputEditText, editLayout);
        chatInputController.setPanelListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A gallery pick is turned into a file path and, if it is an image, opened in the upload
        // screen whose result returns as REQUEST_PHOTO_RESULT; an IllegalArgumentException from
        // the path lookup is printed and the pick is dropped.
        if (requestCode == PhotoPicker.REQUEST_CHOOSE_PHOTO) {
            if (data == null) return;

            try {
                String imagePath = GetPhotoAlbumPath.getPath(this, data.getData());
                if (TextUtils.isEmpty(imagePath)) return;

                if (CommonUtils.isImageFile(imagePath)) {
                    com.app.lorrera.utils.CommonUtils.startActivity(this, IMUploadImageActivity.class, "choosePhoto", imagePath,
                            PhotoPicker.REQUEST_PHOTO_RESULT);
                } else {
                    Toast.makeText(this, "选择图片文件不正确", Toast.LENGTH_LONG).show();
                }
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        } else if (requestCode == PhotoPicker.REQUEST_TAKE_PHOTO) {
            // A photo from the camera is read from PhotoPicker.tempPhotoPath and goes through the
            // same upload screen, but only when the camera returned RESULT_OK.
            if (resultCode == RESULT_OK) {
                com.app.lorrera.utils.CommonUtils.startActivity(this, IMUploadImageActivity.class, "choosePhoto", PhotoPicker.tempPhotoPath,
                        PhotoPicker.REQUEST_PHOTO_RESULT);
            }
        } else if (requestCode == PhotoPicker.REQUEST_PHOTO_RESULT) {
            // The upload screen returns imagePath, which is sent as an image message; a missing or
            // empty path sends nothing.
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    String imagePath = data.getStringExtra("imagePath");
                    if (!TextUtils.isEmpty(imagePath)) {
                        chatPresenter.sendImage(imagePath);
                    }
                }
            }
        } else if (requestCode == requestCommonWord) {
            // Back from the phrase editor, the list is cleared and rebuilt from the shared phrases
            // whatever the result, because refreshCommonWordList skips a non-empty container; a
            // phrase returned as "message" fills the input box.
            commonWordContainer.removeAllViews();
            if (ChatExampleWordActivity.phrases != null && ChatExampleWordActivity.phrases.size() > 0) {
                refreshCommonWordList(2);
            }
            if (resultCode == RESULT_OK && data != null) {
                String content = data.getStringExtra("message");
                if (!TextUtils.isEmpty(content)) {
                    inputEditText.setText(content);
                    inputEditText.requestFocus();
                }
            }
        } else if (requestCode == requestAddress && Activity.RESULT_OK == resultCode && data != null) {
            String address = data.getStringExtra("address");
            if (!TextUtils.isEmpty(address)) {
                chatPresenter.sendText(address);
                this.bottomEntryLayout.setVisibility(View.GONE);
                inputEditText.setText("");
                inputEditText.requestFocus();
            }
        }
        // 769 is the request code createRtcRoom uses to open the video interview screen; its
        // "result" extra is sent as a text. This check sits outside the chain above, so it is
        // tested after whichever branch matched.
        if (requestCode == 769 && resultCode == RESULT_OK && data != null) {
            String invite_id = data.getStringExtra("result");
            chatPresenter.sendText(invite_id);
        }
    }

    /**
     * Applies a height to the input bar; onHeightChanged reaches it through handler message 265.
     */
    private void setInputHeight(int height) {
        if (editLayout != null) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) editLayout.getLayoutParams();
            layoutParams.height = height;
            editLayout.setLayoutParams(layoutParams);
        }
    }

    @Override
    public void onHeightChanged(int height) {
        // The first call stores the bar's extra height around the text box: with editLayout 120
        // pixels high and a text box height of 60, baseHeight becomes 60.
        if ((keyboardHeightState == 0) && (editLayout != null)) {
            baseHeight = editLayout.getHeight() - height;
            keyboardHeightState = -1;
        }
        // Only a changed height posts a resize: with baseHeight 60 and a new text box height of
        // 90, message 265 sets the bar to 150; a repeated 90 posts nothing.
        if (lastKeyboardHeight != height) {
            int inputRealHeight = baseHeight + height;
            Message message = new Message();
            message.what = 265;
            message.arg1 = inputRealHeight;
            handler.sendMessage(message);
            lastKeyboardHeight = height;
        }
    }

    /**
     * Latest read-receipt time seen so far, passed to the adapter as its last read time.
     */
    private long lastMessageTime = 0;

    /**
     * 录音状态
     *
     * @param cancelState 是否为取消录音状态
     * @param normal      是否为正常状态
     */
    private void setVoiceState(boolean cancelState, boolean normal) {
        // Normal state resets the tip and stops the ripple; recording state starts the ripple and
        // shows the cancel hint, which turns to the red icon and main text colour once the finger
        // is in the cancel zone.
        if (normal) {// 正常状态
            tvVoiceTips.setText("按住开始说话");
            tvVoiceCancel.setVisibility(View.GONE);
            voiceRipple.stopRipple();
        } else {// 录音状态
            voiceRipple.startRipple();
            tvVoiceTips.setText(cancelState ? "松开手指，取消发送" : "手指左滑，取消发送");
            int drawableId1 = cancelState ? R.mipmap.enp_chat_record_voice_cancel_red : R.mipmap.enp_chat_record_voice_cancel;
            tvVoiceCancel.setCompoundDrawablesRelativeWithIntrinsicBounds(0, drawableId1, 0, 0);
            int textColorId = cancelState ? R.color.enp_color_base_font : R.color.enp_color_base_font_secondary;
            tvVoiceCancel.setTextColor(ContextCompat.getColor(ChatActivity.this, textColorId));
            tvVoiceCancel.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 录制时间过短
     */
    private void showRecordTooShort() {
        ToastUtils.showToast("录制时间太短！");
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open keyboard or panel; only a press with both closed leaves the
        // screen, returning the target user id as the result.
        if (chatInputController.isPanelShown() || chatInputController.isKeyboardShown()) {
            chatInputController.switchState(5);
        } else {
            Intent intent = new Intent();
            intent.putExtra("im_targetUserId", chatPresenter.getTargetUserId());
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }

    /**
     * True while the finger is left of the cancel line during recording; read on release to drop
     * the recording.
     */
    private boolean cancelRecording = false;
    /**
     * Start of recording in milliseconds, or 0 when the microphone permission was missing, which
     * stops any send on release.
     */
    private long recordStartTime = 0/*录音开始时间*/;

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            // On press, a missing microphone permission means no recording starts and the
            // permission is requested instead.
            case MotionEvent.ACTION_DOWN:
                setVoiceState(false, false);
                if (com.yanzhenjie.permission.AndPermission.hasPermission(this, com.yanzhenjie.permission.Permission.MICROPHONE)) {
                    recordStartTime = System.currentTimeMillis();
                    vibrate();
                    VoicePlayerRecorder.getInstance().startRecord(voiceIcon, 3);
                } else {
                    recordStartTime = 0;
                    PermissionManager.getInstance().requestPermission(this, 1794);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // x is relative to the icon, so with cancelOffsetPx 45 an x of -50 is in the
                // cancel zone and -30 is not; the phone vibrates only on entering the zone, not on
                // each move inside it.
                boolean cancelState = event.getX() < -cancelOffsetPx;
                if (cancelState && !cancelRecording) {
                    vibrate();
                }
                cancelRecording = cancelState;
                setVoiceState(cancelRecording, false);
                break;
            // On release or cancel, recording always stops; a press shorter than 500 ms shows a
            // too-short notice, and otherwise the file is sent unless it was cancelled, already
            // sent on timeout or absent. Both flags reset for the next press.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                setVoiceState(false, true);
                VoicePlayerRecorder.getInstance().stopRecord();// 结束录制
                if (recordStartTime > 0 && !cancelRecording) {
                    if (System.currentTimeMillis() - recordStartTime < 500) {
                        showRecordTooShort();
                    } else if (!voiceTimeout && VoicePlayerRecorder.getInstance().getRecordFile() != null) {
                        chatPresenter.sendAudio();
                    }
                }
                voiceTimeout = false;
                cancelRecording = false;
                break;
        }
        return true;
    }

    /**
     * A single 30 ms buzz with no repeat; the service is looked up on first use and skipped if
     * none is returned.
     */
    private void vibrate() {
        if (null == vibrator) {
            vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        }
        if (vibrator != null) {
            vibrator.vibrate(new long[]{0, 30}, -1);
        }
    }

    @Override
    public void onNetworkChanged(boolean isConnected) {
        // Any connectivity change, lost or regained, reloads the event center and the chat's base
        // info.
        ChatEventCenter.getInstance().reload();
        chatPresenter.loadChatBaseInfo();
    }

    /**
     * IM服务器消息广播
     *
     * @param messageList 消息列表
     */
    @Override
    public void onMessages(List<IMMessage> messageList, boolean history) {
        // Only one-to-one messages from the target user or from this account are shown; each is
        // appended and timestamped, and the list scrolls to the last row, position 10 for 10
        // messages and one header.
        for (int i = 0; i < messageList.size(); i++) {
            IMMessage item = messageList.get(i);
            if (item.getSessionType() == SessionTypeEnum.P2P &&
                    (item.getFromAccount().equals(chatPresenter.getTargetUserId()) ||
                            item.getFromAccount().equals(chatPresenter.getSelfId()))) {
                this.messageAdapter.addMessage(item);
                chatPresenter.updateMessageTime(false, item);
                messageAdapter.setLastReadTime(lastMessageTime);
                messageAdapter.notifyDataSetChanged();
                this.messageList.scrollToPosition(messageAdapter.getMessageCount() + messageAdapter.getHeaderLayoutCount() - 1);

                // The last shown message is kept so onResume can mark it read; it is marked now
                // only while the app is in the foreground.
                lastMessage = item;
                if (!ActivityTracker.getInstance().inBackground)
                    ChatEventCenter.getInstance().markMessageRead(chatPresenter.getTargetUserId(), item);
            }
        }
    }

    /**
     * 计算收到的消息回执（已读）
     *
     * @param messageReceipts 消息回执集合
     */
    public void onMessageReceiptReceived(List<MessageReceipt> messageReceipts) {
        // Keeps the largest receipt time: with lastMessageTime 200 and receipts 100, 250 and 180
        // it becomes 250, and older receipts never lower it.
        for (int i = 0; i < messageReceipts.size(); i++) {
            long time = messageReceipts.get(i).getTime();
            if (time > lastMessageTime) {
                lastMessageTime = time;
            }
        }
        messageAdapter.setLastReadTime(lastMessageTime);
        messageAdapter.notifyDataSetChanged();
    }

    @Override
    public void showLoading(String message) {
        showLoadingDialog(this, message);
    }

    @Override
    public void dismissLoading() {
        super.dismissLoadingDialog();
    }

    /**
     * 录音超时
     */
    @Override
    public void onMaxDuration() {
        // Reaching the maximum length sends what was recorded and sets voiceTimeout so the later
        // release does not send it again.
        cancelRecording = false;
        voiceTimeout = true;
        ToastUtils.showToast("最多输入60s语音,超过内容不保存");
        if (VoicePlayerRecorder.getInstance().getRecordFile() != null) {
            chatPresenter.sendAudio();
        }
    }

    /**
     * 录音异常
     */
    @Override
    public void onError() {
        ToastUtils.showToast("语音出现异常，请检查您是否关闭了录音权限，" +
                "如果关闭请您到设置页面手动授权，否则功能无法正常使用！");
        // Recording stops and both flags are cleared so the next press starts fresh.
        handler.removeMessages(263);
        VoicePlayerRecorder.getInstance().stopRecord();
        voiceTimeout = false;
        cancelRecording = false;
    }

    /**
     * True from the video interview tap until the flow ends by denial or by the audio step.
     */
    private boolean waitingVideoPermission;

    // 获得权限结果回调
    @Override
    public void onPermissionResult(Activity activity, List<String> permissions, boolean result) {
        // Any denial ends the video interview flow.
        if (!result) {
            waitingVideoPermission = false;
            return;
        }
        if (waitingVideoPermission) {
            // Once the camera is granted, the next request uses code 1794, the same code the voice
            // button uses; once a result lists RECORD_AUDIO and the microphone is granted, the
            // interview room is created.
            if (permissions.contains("android.permission.CAMERA") &&
                    com.yanzhenjie.permission.AndPermission.hasPermission(ChatActivity.this, com.yanzhenjie.permission.Permission.CAMERA)) {
                PermissionManager.getInstance().setPermissionListener(ChatActivity.this);
                PermissionManager.getInstance().requestPermission(ChatActivity.this, 1794);

            } else if (permissions.contains("android.permission.RECORD_AUDIO")) {
                waitingVideoPermission = false;
                if (com.yanzhenjie.permission.AndPermission.hasPermission(ChatActivity.this, com.yanzhenjie.permission.Permission.MICROPHONE)) {
                    createRtcRoom();
                }
            }
        }
    }

    @Override
    public void onStateChanged(String stateVoice, String stateEnjoy, String stateMore, int switchState) {
        // Each state change hides the voice and release position panels, then switchState picks
        // which of picture panel (4), common word panel (1) or emoji pager (3) shows.
        voiceLayout.setVisibility(View.GONE);
        releasePositionLayout.setVisibility(View.GONE);

        pictureLayout.setVisibility(switchState == 0x0004 ? View.VISIBLE : View.GONE);
        commonWordLayout.setVisibility(switchState == 0x0001 ? View.VISIBLE : View.GONE);
        // 表情状态
        viewPager.setVisibility(switchState == 0x003 ? View.VISIBLE : View.GONE);

        // stateVoice picks the left control: "1" shows the common word label, while "1-1" and
        // "1-2" show the icon with a keyboard or a message image.
        if (TextUtils.equals(stateVoice, "1")) {
            tvCommonWord.setVisibility(View.VISIBLE);
            ivCommonWordKeyboard.setVisibility(View.GONE);
        } else if (TextUtils.equals(stateVoice, "1-1")) {
            tvCommonWord.setVisibility(View.GONE);
            ivCommonWordKeyboard.setVisibility(View.VISIBLE);
            ivCommonWordKeyboard.setImageResource(R.mipmap.enp_keyboard);
        } else if (TextUtils.equals(stateVoice, "1-2")) {
            tvCommonWord.setVisibility(View.GONE);
            ivCommonWordKeyboard.setVisibility(View.VISIBLE);
            ivCommonWordKeyboard.setImageResource(R.mipmap.enp_news);
        }
        // stateEnjoy "2" restores the smiley and plus icons, while "2-1" turns the emoji button
        // into a keyboard icon.
        if (TextUtils.equals(stateEnjoy, "2")) {
            ivEmoji.setVisibility(View.VISIBLE);
            ivMore.setImageResource(R.mipmap.enp_jia);
            ivEmoji.setImageResource(R.mipmap.enp_xiaolian);
        } else if (TextUtils.equals(stateEnjoy, "2-1")) {
            ivEmoji.setVisibility(View.VISIBLE);
            ivEmoji.setImageResource(R.mipmap.enp_jianpan);
        }

        if (TextUtils.equals(stateMore, "3")) {
            ivMore.setVisibility(View.VISIBLE);
            tvSend.setVisibility(View.GONE);
            ivMore.setImageResource(R.mipmap.enp_jia);
        } else if (TextUtils.equals(stateMore, "3-1")) {
            tvSend.setVisibility(View.GONE);
            ivMore.setImageResource(R.mipmap.enp_shut_down);
        }

        // This last check overrides the send and more choices above, so send shows whenever the
        // box holds text.
        if (TextUtils.isEmpty(inputEditText.getText().toString())) {
            tvSend.setVisibility(View.GONE);
            ivMore.setVisibility(View.VISIBLE);
        } else {
            tvSend.setVisibility(View.VISIBLE);
            ivMore.setVisibility(View.GONE);
        }
    }

    private void createRtcRoom() {
        // Creates a room from the presenter's resume parameters and, on success, sends an invite
        // text and opens the video interview screen.
        NetWorkRequestUtils.request(ChatActivity.this, "create_rtc_room", chatPresenter.getResumeParams(), new NetWorkRequestUtils.ResponseCallback() {
            @Override
            public void onResult(String result) {
                try {
                    JSONObject obj = new JSONObject(result);
                    // A reply without a data object stops before anything is sent; otherwise the
                    // target's id, name and head are added to data, which is passed on as a JSON
                    // string. A reply without success shows its msg, and exceptions are only
                    // logged.
                    if (obj.optBoolean("success")) {
                        JSONObject data = obj.optJSONObject("data");
                        if (data == null) return;

                        String showMsg = chatPresenter.getSelfName() + "邀请你视频面试";
                        chatPresenter.sendText(showMsg);

                        Intent intent = new Intent();
                        intent.setClass(ChatActivity.this, VideoInterviewActivity.class);
                        data.put("im_targetUserId", chatPresenter.getTargetUserId());
                        data.put("im_targetUserName", chatPresenter.getTargetUserName());
                        data.put("im_targetUserHead", chatPresenter.getTargetUserHead());
                        intent.putExtra("data", data.toString());
                        startActivityForResult(intent, 769);
                    } else {
                        ToastUtils.showToast(obj.optString("msg"));
                    }
                } catch (Exception e) {
                    LogUtils.logError(e.getLocalizedMessage());
                }
            }
        });
    }

    /**
     * 加载发布职位
     */
    private void loadJobList() {
        // Cached jobs are shown without a request; otherwise a loading state shows until the
        // reply, and the list is refreshed in finally so loading ends even on a parse error.
        if (jobArray != null && jobArray.length() > 0) {
            refreshJobList(2);
            return;
        }
        refreshJobList(1);
        NetWorkRequestUtils.request(ChatActivity.this, "get_search_job", null, new NetWorkRequestUtils.ResponseCallback() {
            @Override
            public void onResult(String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    if (object.getBoolean("success")) {
                        // An unsuccessful reply leaves jobArray as it was, so a later call
                        // requests again while it is null.
                        jobArray = object.optJSONArray("data");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    refreshJobList(2);
                }
            }
        });
    }

    /**
     * 加载常用语
     */
    private void loadCommonWords() {
        // Phrases live in a static list on ChatExampleWordActivity that the editor screen also
        // reads; if it already has entries no request is made.
        if (ChatExampleWordActivity.phrases != null && ChatExampleWordActivity.phrases.size() > 0) {
            refreshCommonWordList(2);
            return;
        }
        refreshCommonWordList(1);
        NetWorkRequestUtils.request(ChatActivity.this, "get_template_list", null, new NetWorkRequestUtils.ResponseCallback() {
            @Override
            public void onResult(String result) {
                try {
                    JSONObject obj = new JSONObject(result);
                    if (obj.optBoolean("success")) {
                        JSONArray arr = obj.optJSONArray("data");
                        // An empty or missing data array leaves the old phrases untouched; a
                        // non-empty one replaces them.
                        if (arr != null && arr.length() > 0) {
                            ChatExampleWordActivity.phrases.clear();
                            for (int i = 0; i < arr.length(); i++) {
                                ChatExampleWordActivity.phrases.add(arr.optJSONObject(i));
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    refreshCommonWordList(2);
                }
            }
        });
    }

    @SuppressLint("SetTextI18n")
    private void refreshCommonWordList(int refreshState) {
        // State 1 shows loading; state 2 shows either the "no phrases" message or the phrase
        // items.
        if (refreshState == 1) {
            //加载中，显示Loading
            commonWordLoading.setVisibility(View.VISIBLE);
            commonWordProgress.setVisibility(View.VISIBLE);
            //显示加载中
            commonWordLoadText.setText("加载中...");
            return;
        }
        List<JSONObject> phrases = ChatExampleWordActivity.phrases;
        if (refreshState == 2) {
            boolean isNormal = ((phrases != null) && (phrases.size() > 0));
            commonWordLoading.setVisibility(isNormal ? View.GONE : View.VISIBLE);
            commonWordProgress.setVisibility(View.GONE);
            //显示加载信息
            commonWordLoadText.setText("暂无常用语...");

            if (!isNormal) {
                return;
            }
            // Items are built only into an empty container, so repeated calls don't duplicate
            // them; callers that need fresh items clear it first, as onActivityResult does.
            if (commonWordContainer.getChildCount() > 0) {
                return;
            }
            commonWordContainer.removeAllViews();
            for (int i = 0; i < phrases.size(); i++) {
                View item = LayoutInflater.from(ChatActivity.this).inflate(R.layout.enp_layout_chat_bottom_common_word_item, null);
                final TextView tvCommonWord = item.findViewById(R.id.tv_commonWord);
                tvCommonWord.setText(phrases.get(i).optString("content"));
                // Tapping a phrase fills the box, moves the cursor to the end and switches to the
                // keyboard.
                item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        inputEditText.setText(tvCommonWord.getText().toString());
                        inputEditText.setSelection(tvCommonWord.getText().length());
                        chatInputController.switchState(2);
                    }
                });
                commonWordContainer.addView(item);
            }
        }
    }

    @SuppressLint("SetTextI18n")
    private void refreshJobList(int refreshState) {
        if (refreshState == 1) {
            releaseLoadingLayout.setVisibility(View.VISIBLE);
            releaseProgress.setVisibility(View.VISIBLE);
            releaseLoadText.setText("加载中...");
            return;
        }
        if (refreshState == 2) {
            // Same two states as refreshCommonWordList, applied to the job list.
            boolean isNormal = ((jobArray != null) && (jobArray.length() > 0));
            releaseLoadingLayout.setVisibility(isNormal ? View.GONE : View.VISIBLE);
            releaseProgress.setVisibility(View.GONE);
            releaseLoadText.setText("暂无发布职位...");

            if (!isNormal) {
                return;
            }
            if (releaseContainer.getChildCount() > 0) {
                return;
            }
            releaseContainer.removeAllViews();
            for (int i = 0; i < jobArray.length(); i++) {
                final JSONObject job = jobArray.optJSONObject(i);
                View item = LayoutInflater.from(ChatActivity.this).inflate(R.layout.enp_popup_resume_detail_chat_item, null);
                final CustomTextImageMix tvName = item.findViewById(R.id.tv_position_name);
                TextView tvStatus = item.findViewById(R.id.tv_recommend);
                final String positionName = job.optString("station");
                tvName.setText(positionName);
                tvStatus.setText("聊一聊");
                // The chat button switches the conversation's job: the presenter updates the card,
                // a type "3" text announces the change, the title updates and the bottom area
                // closes.
                tvStatus.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ToastUtils.showToast("更换成功");
                        chatPresenter.updateCardInfo(job.optString("job_id"), "", positionName);
                        chatPresenter.sendTextWithType("我已将沟通职位切换成“" + tvName.getText() + "”", "3");
                        tvTitleJobName.setText(positionName);
                        chatInputController.switchState(5);
                    }
                });
                releaseContainer.addView(item);
            }
        }
    }

    @Override
    public ImageView getReportButton() {
        return ivReport;
    }

    @Override
    public void setResumeId(String message) {
        // The head buttons show only for a non-empty resume id other than "0".
        headButtonLayout.setVisibility(!TextUtils.isEmpty(message) && !TextUtils.equals("0", message) ?
                View.VISIBLE : View.GONE);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The main container's visible rect is passed to the controller on every window focus
        // change.
        Rect rect = new Rect();
        mainContainer.getGlobalVisibleRect(rect);
        chatInputController.recordWindowBottom(hasFocus, rect);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen tells the event center the target's session is no longer open.
        ChatEventCenter.getInstance().leaveSession(chatPresenter.getTargetUserId());
    }

    private IMMessage lastMessage = null;

    @Override
    protected void onResume() {
        super.onResume();
        // Messages that arrived while in the background are marked read on return, using the last
        // one shown.
        if (lastMessage != null && !TextUtils.isEmpty(chatPresenter.getTargetUserId())) {
            ChatEventCenter.getInstance().markMessageRead(chatPresenter.getTargetUserId(), lastMessage);
        }
    }

    @Override
    protected void onDestroy() {
        // Clears the page-active flag, message listener and receiver from initData, then stores
        // the unread count globally and refreshes the main screen's badges before the base
        // teardown.
        ChatEventCenter.getInstance().setChatPageActive(this, false);
        MessageObserver.getInstance().setListener(null);
        if (networkReceiver != null) {
            unregisterReceiver(networkReceiver);
            networkReceiver = null;
        }
        AppConfig.unreadMessageCount = ChatEventCenter.getInstance().getUnreadMessageCount();
        MainActivity.instance.refreshBadges(2);
        super.onDestroy();
    }

    /**
     * The pages are the prebuilt emoji views; instantiateItem returns the view itself, so
     * isViewFromObject only needs an identity check.
     */
    public class ViewPagerAdapter extends PagerAdapter {
        //获得size
        @Override
        public int getCount() {
            return pageViews.size();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(pageViews.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(pageViews.get(position));
            return pageViews.get(position);
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }
    }
}
