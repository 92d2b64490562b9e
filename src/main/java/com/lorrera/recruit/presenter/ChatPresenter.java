/*
 * Drives a one-to-one chat screen for resume and job conversations, built on the NetEase IM SDK.
 * It reads the chat partner from the launching Intent, loads history pages into a
 * ChatMessageAdapter, and sends text, image and audio messages that carry a shared extension map.
 * Beside the IM calls it asks the app's HTTP API for base chat data, blacklist state, phone
 * numbers, resume downloads, interview results and unsuitable feedback, and reports back through
 * ChatView, dialogs and toasts. The ids, cardInfo and extras are shared state: the Intent or the
 * first history page fills them, updateCardInfo and downloads change them, and sends and requests
 * read them. bindActivity and bindList must run before start, because start uses the activity,
 * view, adapter and list right away.
 */
package com.lorrera.recruit.presenter;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.lorrera.recruit.R;
import com.lorrera.recruit.utils.AppConfig;
import com.lorrera.recruit.utils.AuditionUtils;
import com.lorrera.recruit.utils.ChatEventCenter;
import com.lorrera.recruit.utils.CommonUtils;
import com.app.lorrera.utils.JsonUtils;
import com.app.lorrera.utils.LogUtils;
import com.lorrera.recruit.utils.NetWorkRequestUtils;
import com.app.lorrera.utils.VoicePlayerRecorder;
import com.lorrera.recruit.utils.ToastUtils;
import com.lorrera.recruit.utils.UserPrefs;
import com.lorrera.recruit.view.RechargeActivity;
import com.lorrera.recruit.view.ResumeDetailSlideActivity;
import com.lorrera.recruit.view.X5WebViewActivity;
import com.lorrera.recruit.view.contract.ChatView;
import com.lorrera.recruit.view.adapater.ChatMessageAdapter;
import com.lorrera.recruit.widget.ConfirmDialog2;
import com.lorrera.recruit.widget.ReportDialog;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.friend.FriendService;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.uinfo.UserService;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One presenter per chat screen: call bindActivity, then bindList, then start; every later public
 * call relies on the fields these three set.
 */
public class ChatPresenter {

    /**
     * Host screen: its Intent names the partner, and it is the context for dialogs, HTTP requests
     * and any screen this class starts.
     */
    private Activity activity;
    /**
     * Receives the resume id, loading indicator calls and the report button this class shows,
     * hides and retags.
     */
    private ChatView view;
    /**
     * The list and adapter: history is inserted at the top and sent messages at the bottom, and
     * scroll positions add the adapter's header rows.
     */
    private RecyclerView recyclerView;
    private ChatMessageAdapter adapter;

    // 简历/投递/职位相关
    private String resumeId = "";      // 简历ID
    private String applyId = "";       // 投递ID
    private String jobId = "";         // 职位ID
    private String activityId = "";    // 活动ID
    /**
     * Stays null until a card, updateCardInfo or a download sets it; TextUtils.equals against "1"
     * treats null as not downloaded.
     */
    private String downloadFlag;       // 简历是否已下载（"1"=已下载）

    // 消息时间记录（uuid → 时间文本）
    private Map<String, String> messageTimes = new HashMap<>();
    // 聊天详情缓存
    private HashMap<String, JSONObject> chatDetails = new HashMap<>();

    // 黑名单状态
    private boolean blacklisted = false;        // 当前用户是否已拉黑对方
    /**
     * Set only from the check_type in checkBlacklist; showBlockedTip reads it before each send.
     */
    private boolean blockedByOther = false;  // 是否被对方拉黑
    /**
     * Every callback path in loadHistory clears it, so the next page can be requested after
     * success or failure.
     */
    private boolean fetching = false;          // 聊天记录拉取中（防止重复请求）
    /**
     * Anchor handed to ChatEventCenter.loadHistory; after each non-empty page it becomes the
     * adapter's first message.
     */
    private IMMessage oldestMessage = null;  // 最旧一条本地消息（分页拉取用）
    /**
     * checkBlacklist sets it back to false when the partner blocks, so showBlockedTip fires on the
     * next send and then sets it to true again.
     */
    private boolean blackCheckDone = false;  // "你已被对方屏蔽"提示是否已展示过

    // 聊天对象信息
    private String targetUserId = "";    // 聊天对象IM账号
    /**
     * Taken from the Intent map, or from the IM SDK's cached user info when the name or head is
     * empty.
     */
    private String targetUserName = "";  // 聊天对象昵称
    private String targetUserHead = "";  // 聊天对象头像
    private String whichPage = "";        // 跳转来源页

    // 自己的信息
    private String selfHead = "";
    /**
     * selfName, selfHead and selfId are read from UserPrefs in loadSelfInfo.
     */
    private String selfName = "";
    private String selfId = "";

    // 职位关联
    private String relativeJobName = "";   // 关联职位名
    /**
     * When non-empty, sendTemplateMessage sends it as text with chatType "1".
     */
    private String msgTemplateContent = "";  // 消息模板

    // 卡片信息（简历/职位/投递）
    private JSONObject cardInfo = null;

    // 载荷：每条消息附带的扩展信息（自己+对方头像、卡片信息等），发送时合入消息体
    private Map<String, Object> extras = new HashMap<>();

    // 电话
    private String mobilePhone = "";       // 下载简历后获得的对方号码（缓存）
    // 举报
    private JSONArray reportList = null;   // 举报原因（来自接口 report_list）

    /**
     * Must be called before start, because readIntentExtras reads this activity's Intent and may
     * finish it.
     */
    public void bindActivity(Activity activity, ChatView view) {
        this.activity = activity;
        this.view = view;
    }

    /**
     * Must also precede start: loadSelfInfo and loadHistory use the adapter directly, and
     * loadHistory scrolls the list.
     */
    public void bindList(RecyclerView recyclerView, ChatMessageAdapter adapter) {
        this.recyclerView = recyclerView;
        this.adapter = adapter;
    }

    public void start() {
        // Runs first: loadSelfInfo needs targetUserHead and loadHistory needs targetUserId, both
        // set here.
        readIntentExtras();
        loadSelfInfo();
        loadHistory();
        ChatEventCenter.getInstance().setCurrentChat(targetUserId);
    }

    /**
     * Resolves the partner from one of two entry paths, fills the missing name and head, builds
     * the partner half of extras, copies card ids into fields, then starts the base-info request.
     * The steps run in this order because each one depends on the fields the earlier steps set.
     */
    private void readIntentExtras() {
        Intent intent = activity.getIntent();
        // Without an Intent there is no partner to chat with, so the screen is closed.
        if (intent == null) {
            activity.finish();
            return;
        }

        // 根据入口不同取对方账号：
        //   - 参数Map 入口：取 im_targetUserId
        //   - 无参数Map 时：取通知消息的 fromAccount，没有则直接取 im_targetUserId
        HashMap<String, String> param_map = (HashMap<String, String>) intent.getSerializableExtra("param_map");
        // The unchecked cast assumes the extra was stored as a HashMap of strings; a value of
        // another type throws ClassCastException here.
        if (param_map != null) {
            this.targetUserId = CommonUtils.getMapValue(param_map, "im_targetUserId");
            this.targetUserName = CommonUtils.getMapValue(param_map, "im_targetUserName");
            this.targetUserHead = CommonUtils.getMapValue(param_map, "im_targetUserHead");
            this.msgTemplateContent = CommonUtils.getMapValue(param_map, "msg_template_content");
            this.relativeJobName = CommonUtils.getMapValue(param_map, "RELATIVE_JOB_NAME");
            this.whichPage = CommonUtils.getMapValue(param_map, "whichPage");
            try {
                // cardInfo arrives as JSON text; malformed text leaves cardInfo null and the
                // exception is swallowed.
                String cardInfoString = CommonUtils.getMapValue(param_map, "cardInfo");
                if (!TextUtils.isEmpty(cardInfoString)) {
                    cardInfo = new JSONObject(cardInfoString);
                }
            } catch (Exception e) {
                e.getLocalizedMessage();
            }
        } else {
            // The notification extra holds a list of IM messages, and the sender of the first one
            // becomes the partner.
            ArrayList<IMMessage> imMessages = (ArrayList<IMMessage>) intent.getSerializableExtra("com.netease.nim.EXTRA.NOTIFY_CONTENT");
            if (imMessages != null) {
                this.targetUserId = imMessages.get(0).getFromAccount();
            } else {
                this.targetUserId = intent.getStringExtra("im_targetUserId");
            }
        }

        // Both entry paths end here: an empty partner id closes the screen before any IM or HTTP
        // work below.
        if (TextUtils.isEmpty(targetUserId)) {
            activity.finish();
            return;
        }

        // 记录当前聊天对象
        ChatEventCenter.getInstance().setCurrentChat(targetUserId);

        // 昵称/头像：目标信息不完整时向IM拉取一次
        if ((TextUtils.isEmpty(targetUserName) || TextUtils.isEmpty(targetUserHead))) {
            // Reads the SDK's cached user info; when it returns null, the name and head keep their
            // earlier values, which may be empty.
            NimUserInfo imUser = NIMClient.getService(UserService.class).getUserInfo(targetUserId);
            if (imUser != null) {
                this.targetUserName = imUser.getName();
                this.targetUserHead = imUser.getAvatar();
            }
        }

        // Marks this partner's conversation as read through ChatEventCenter as soon as the chat
        // opens.
        ChatEventCenter.getInstance().markRead(targetUserId);

        // 组装 extras：对方头像昵称 + 卡片信息（随每条消息发送）
        try {
            // userInfoSecond describes the partner, and userInfoFirst, added in loadSelfInfo,
            // describes the user; both go out in the remote extension of every message. cardInfo
            // is stored even when null.
            JSONObject userInfoSecond = new JSONObject();
            userInfoSecond.put("name", this.targetUserName);
            userInfoSecond.put("url", this.targetUserHead);
            userInfoSecond.put("id", targetUserId);
            extras.put("userInfoSecond", userInfoSecond);
            extras.put("cardInfo", cardInfo);
        } catch (Exception e) {
            e.getLocalizedMessage();
        }

        // applyCardInfo runs before loadChatBaseInfo so that the base-info request carries the
        // card's job_id, not an empty one.
        applyCardInfo();
        loadChatBaseInfo();
    }

    /**
     * Builds the user's own half of extras from UserPrefs and gives the adapter both avatar URLs
     * so it can draw incoming and outgoing rows.
     */
    private void loadSelfInfo() {
        try {
            selfName = UserPrefs.getAccountUserName();
            selfHead = UserPrefs.getAccountPhoto();
            selfId = UserPrefs.getNeteaseIMUserId();
            JSONObject userInfoFrist = new JSONObject();
            userInfoFrist.put("name", selfName);
            userInfoFrist.put("url", selfHead);
            userInfoFrist.put("id", UserPrefs.getNeteaseIMUserId());
            extras.put("userInfoFirst", userInfoFrist);
            // Uses targetUserHead, so this must run after readIntentExtras.
            adapter.setHeadUrls(targetUserHead, selfHead);
        } catch (Exception e) {
            e.getLocalizedMessage();
        }
    }

    /**
     * 从消息的 remoteExtension 中刷新卡片信息：
     * 若尚未拿到 cardInfo，从本条消息中读取并回填 resumeId/jobId 等。
     * 最后把消息交给 {@link ChatEventCenter#addMessage}。
     */
    private void attachCardInfo(IMMessage imMessage) {
        if (imMessage == null) return;
        try {
            if (cardInfo == null) {
                // Any exception while reading the extension leaves cardInfo as it was; the message
                // is still forwarded below.
                JSONObject jsonObject = JsonUtils.mapToJson((HashMap) imMessage.getRemoteExtension().get("cardInfo"));
                if (jsonObject != null) {
                    cardInfo = jsonObject;
                    // Ids are copied from the card only while no job id is known, so a job id set
                    // earlier, e.g. by updateCardInfo, is not overwritten.
                    if (TextUtils.isEmpty(jobId)) applyCardInfo();
                }
            }
        } catch (Exception e) {
            e.getLocalizedMessage();
        }
        // Re-synced so that the next outgoing message carries any card found here.
        extras.put("cardInfo", cardInfo);
        ChatEventCenter.getInstance().addMessage(targetUserId, imMessage);
    }

    /**
     * Copies the ids from cardInfo into fields and passes resumeId to the view; optString turns
     * missing keys into empty strings. With no card, the view gets an empty resume id and the
     * fields keep their earlier values.
     */
    private void applyCardInfo() {
        if (cardInfo == null) {
            view.setResumeId("");
            return;
        }
        resumeId = cardInfo.optString("resume_id");
        jobId = cardInfo.optString("job_id");
        applyId = cardInfo.optString("apply_id");
        activityId = cardInfo.optString("activity_id");
        downloadFlag = cardInfo.optString("isDownResume");
        view.setResumeId(resumeId);
    }

    /**
     * Loads one older page before oldestMessage and inserts it above the current rows. The first
     * page into an empty list also supplies the card info, and the list is scrolled so the rows
     * shown before the load stay in place.
     */
    public void loadHistory() {
        // On the first call the anchor comes from ChatEventCenter's local store for this partner.
        if (oldestMessage == null) {
            oldestMessage = ChatEventCenter.getInstance().getOldestMessage(targetUserId);
        }
        // Captured before the request so the callback can tell whether this page went into an
        // empty list.
        final int lastMsgCount = adapter.getMessageCount();

        // Calls that arrive while a page is in flight, such as repeated pull-to-load, are dropped.
        if (!fetching) {
            fetching = true;
            adapter.setUpFetching(true);
            ChatEventCenter.getInstance().loadHistory(oldestMessage, new RequestCallback() {
                @Override
                public void onSuccess(Object o) {
                    handleMessages((List<IMMessage>) o);
                }

                public void handleMessages(List<IMMessage> messages) {
                    fetching = false;
                    // A null or empty page turns off further up-fetching on the adapter.
                    if (messages == null || messages.size() == 0) {
                        adapter.setUpFetchEnable(false);
                        return;
                    }
                    adapter.setUpFetching(false);
                    // 逐条插入到列表头部
                    for (int i = 0; i < messages.size(); i++) {
                        IMMessage msg = messages.get(i);
                        adapter.addMessageAt(0, msg);
                        updateMessageTime(true, msg);
                    }
                    oldestMessage = adapter.getMessage(0);
                    adapter.notifyDataSetChanged();
                    // True only for the first page into an empty list: lastMsgCount 0 and 20
                    // messages loaded leaves 20 rows, so the card info is read from row 19, the
                    // last one.
                    if (lastMsgCount == 0 && adapter.getMessageCount() == messages.size()) {
                        attachCardInfo(adapter.getMessage(adapter.getMessageCount() - 1));
                    }
                    // 滚动到新加载消息的最后一条
                    recyclerView.scrollToPosition(adapter.getHeaderLayoutCount() + messages.size() - 1);
                }

                @Override
                public void onFailed(int i) {
                    // Failure clears the guard and lets the adapter show its failed state;
                    // oldestMessage is unchanged, so a retry asks for the same page.
                    fetching = false;
                    adapter.showLoadFailed();
                }

                @Override
                public void onException(Throwable throwable) {
                    fetching = false;
                    adapter.showLoadFailed();
                }
            });
        }
    }

    /**
     * Does nothing when no template came in through the Intent map.
     */
    public void sendTemplateMessage() {
        if (!TextUtils.isEmpty(msgTemplateContent)) {
            sendTextWithType(msgTemplateContent, "1");
        }
    }

    /**
     * Copies extras before adding chatType, so the type stays on this message only and does not
     * reach later messages built from the shared map.
     */
    public void sendTextWithType(String content, String chatType) {
        IMMessage textMessage = MessageBuilder.createTextMessage(targetUserId, SessionTypeEnum.P2P, content);
        Map<String, Object> map = new HashMap<>(extras);
        map.put("chatType", chatType);
        textMessage.setRemoteExtension(map);
        sendMessage(textMessage);
    }

    /**
     * Empty text is ignored; the shared extras map is set as the extension, with no chatType.
     */
    public void sendText(String content) {
        if (TextUtils.isEmpty(content)) return;
        IMMessage textMessage = MessageBuilder.createTextMessage(targetUserId, SessionTypeEnum.P2P, content);
        textMessage.setRemoteExtension(extras);
        sendMessage(textMessage);
    }

    /**
     * The file's name is passed as the display name to the SDK builder; this method does not check
     * that the path exists.
     */
    public void sendImage(String imagePath) {
        if (TextUtils.isEmpty(imagePath)) return;
        File imageFile = new File(imagePath);
        IMMessage imageMessage = MessageBuilder.createImageMessage(targetUserId, SessionTypeEnum.P2P, imageFile, imageFile.getName());
        imageMessage.setRemoteExtension(extras);
        sendMessage(imageMessage);
    }

    /**
     * Sends whatever file and duration the recorder last produced, and does nothing when it has no
     * file.
     */
    public void sendAudio() {
        File audioFile = VoicePlayerRecorder.getInstance().getRecordFile();
        if (audioFile == null) return;
        IMMessage audioMessage = MessageBuilder.createAudioMessage(targetUserId, SessionTypeEnum.P2P, audioFile, VoicePlayerRecorder.getInstance().getRecordDuration());
        audioMessage.setRemoteExtension(extras);
        sendMessage(audioMessage);
    }

    /**
     * Shows the message at once with status sending, then lets the SDK callback set success or
     * fail and redraw the row. Every send path funnels through here, so the blocked tip and the
     * push payload apply to all message types.
     */
    private void sendMessage(IMMessage message) {
        // Runs before the send: a blocked user sees the tip, but the message is still sent.
        showBlockedTip();
        Map<String, Object> payload = new HashMap<>();
        // Every message gets the same push payload, whose value is passed as a JSON string.
        payload.put("vivoField", "{\"classification\":1}");
        message.setPushPayload(payload);
        adapter.addMessage(message);
        updateMessageTime(false, message);
        adapter.notifyDataSetChanged();
        // Last row: e.g. 1 header row and 10 messages give position 10.
        recyclerView.scrollToPosition(adapter.getMessageCount() + adapter.getHeaderLayoutCount() - 1);

        // Status is set before the SDK call, so the row is drawn as sending until a callback below
        // changes it.
        message.setStatus(MsgStatusEnum.sending);
        NIMClient.getService(MsgService.class).sendMessage(message, false).setCallback(new RequestCallback() {
            @Override
            public void onSuccess(Object o) {
                onSendSuccess((Void) o);
            }

            public void onSendSuccess(Void aVoid) {
                message.setStatus(MsgStatusEnum.success);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailed(int i) {
                message.setStatus(MsgStatusEnum.fail);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onException(Throwable throwable) {
                message.setStatus(MsgStatusEnum.fail);
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Asks for confirmation and then inverts the blacklist state that the button's tag records.
     * The dialog text depends on the current tag, so the tag must match the real state, which
     * setBlacklist and checkBlacklist keep up to date.
     */
    public void toggleBlacklist(ImageView removeBlacklist) {
        if (TextUtils.isEmpty(targetUserId)) return;
        // Tag "1" means the partner is blacklisted; any other tag, or none, counts as not
        // blacklisted.
        final boolean currentTag = TextUtils.equals("1", com.app.lorrera.utils.CommonUtils.getViewTag(removeBlacklist));
        Spanned src = Html.fromHtml("你确定要将<font color=#ff5105> " + targetUserName + " </font>解除黑名单\n解除黑名单后，您可以继续与他沟通");
        Spanned sec = Html.fromHtml("你确定要将<font color=#ff5105> " + targetUserName + " </font>加入黑名单\n加入黑名单后，他将无法与你沟通");
        ConfirmDialog2 dialog2 = new ConfirmDialog2(activity, currentTag ? src : sec, 2);
        dialog2.show();
        dialog2.setConfirmListener(new ConfirmDialog2.ConfirmListener() {
            @Override
            public void onConfirm() {
                // A blacklisted partner is removed and any other partner is added.
                setBlacklist(!currentTag, removeBlacklist);
            }

            @Override
            public void onCancel() {
            }
        });
    }

    /**
     * Adds the partner to, or removes them from, the IM SDK blacklist. The tag, icon and
     * blacklisted field change only after the SDK reports success; on failure only a toast is
     * shown, so the button keeps its state.
     */
    public void setBlacklist(boolean flag, ImageView addBlacklist) {
        if (flag) {
            NIMClient.getService(FriendService.class).addToBlackList(targetUserId).setCallback(new RequestCallback() {
                @Override
                public void onSuccess(Object o) {
                    onBlacklistAdded((Void) o);
                }

                public void onBlacklistAdded(Void aVoid) {
                    blacklisted = true;
                    // Tag "1" pairs with the remove icon, the same convention toggleBlacklist and
                    // checkBlacklist use.
                    addBlacklist.setTag("1");
                    addBlacklist.setImageResource(R.mipmap.enp_chat_remove_blacklist_icon);
                    ToastUtils.showToast(targetUserName + "加入黑名单成功");
                }

                @Override
                public void onFailed(int i) {
                    ToastUtils.showToast(targetUserName + "加入黑名单失败");
                }

                @Override
                public void onException(Throwable throwable) {
                    ToastUtils.showToast(targetUserName + "加入黑名单失败");
                }
            });
        } else {
            NIMClient.getService(FriendService.class).removeFromBlackList(targetUserId).setCallback(new RequestCallback() {
                @Override
                public void onSuccess(Object o) {
                    onBlacklistRemoved((Void) o);
                }

                public void onBlacklistRemoved(Void aVoid) {
                    addBlacklist.setTag("0");
                    blacklisted = false;
                    addBlacklist.setImageResource(R.mipmap.enp_chat_add_blacklist_icon);
                    ToastUtils.showToast(targetUserName + "解除黑名单成功");
                }

                @Override
                public void onFailed(int i) {
                    ToastUtils.showToast(targetUserName + "解除黑名单失败");
                }

                @Override
                public void onException(Throwable throwable) {
                    ToastUtils.showToast(targetUserName + "解除黑名单失败");
                }
            });
        }
    }

    /**
     * Returns a time label only when two messages are more than five minutes apart, otherwise an
     * empty string. isHead picks which time is shown: prToTime for rows inserted at the top,
     * toTime for rows appended. Example: 10:00 and 10:06 are 360000 ms apart, so an appended row
     * gets "yyyy-MM-dd 10:06".
     */
    public String formatTimeGap(long prToTime, long toTime, boolean isHead) {
        // When there is no following time, the label is prToTime's own date; when both times are 0
        // the gap is 0 and the result is empty.
        if (toTime == 0 && prToTime != 0)
            return CommonUtils.formatTime("yyyy-MM-dd HH:mm", prToTime);
        long gap = toTime - prToTime;
        // 5 * 60 * 1000 = 300000 ms; a gap of exactly five minutes, or a negative gap, gives no
        // label.
        if (gap > 5 * 60 * 1000) {
            long msgTime = isHead ? prToTime : toTime;
            return CommonUtils.formatTime("yyyy-MM-dd HH:mm", msgTime);
        }
        return "";
    }

    /**
     * Stores the time label of msg in messageTimes under its uuid, for the adapter to read. The
     * message must already be in the adapter: at index 0 for head inserts, or last for appends.
     */
    public void updateMessageTime(boolean isHead, IMMessage msg) {
        if (isHead) {
            if (adapter.getMessageCount() >= 2) {
                // msg is at index 0, so index 1 is the message shown below it, and the label shows
                // msg's own time when the gap is over five minutes.
                messageTimes.put(msg.getUuid(), formatTimeGap(msg.getTime(), adapter.getMessage(1).getTime(), true));
            } else {
                // With one message only, toTime 0 makes formatTimeGap return that message's date
                // unconditionally.
                messageTimes.put(msg.getUuid(), formatTimeGap(adapter.getMessage(0).getTime(), 0, true));
            }
        } else {
            if (adapter.getMessageCount() >= 2) {
                // The new message is already appended, so index count-2 is the one before it.
                messageTimes.put(msg.getUuid(), formatTimeGap(adapter.getMessage(adapter.getMessageCount() - 2).getTime(), msg.getTime(), false));
            } else {
                messageTimes.put(msg.getUuid(), formatTimeGap(adapter.getMessage(0).getTime(), 0, false));
            }
        }
    }

    /**
     * Asks the server for the blacklist state between the two users. check_type "1" means this
     * user blocked the partner, "2" means the partner blocked this user, and "3" means both; the
     * icon and tag are then set to match.
     */
    public void checkBlacklist(ImageView imageView) {
        NetWorkRequestUtils.request(activity, "check_black_list&to_identifier=" + targetUserId, null, new NetWorkRequestUtils.ResponseCallback() {
            @Override
            public void onResult(String s) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    if (jsonObject.optBoolean("success")) {
                        JSONObject object = jsonObject.optJSONObject("data");
                        String type = object.optString("check_type");
                        // Set first and then cleared again for types "2" and "3", so that
                        // showBlockedTip shows its tip on the next send.
                        blackCheckDone = true;
                        // Type "3" sets both flags: the blacklist dialog shows here, and the
                        // blocked tip comes on the next send.
                        if (type.equals("1") || type.equals("3")) {
                            blacklisted = true;
                            ConfirmDialog2 dialog2 = new ConfirmDialog2(activity, "您已将对方加入黑名单,无法收到对方信息,如欲正常沟通,请点击右上角解除黑名单", 1);
                            dialog2.show();
                        }
                        if (type.equals("2") || type.equals("3")) {
                            blockedByOther = true;
                            blackCheckDone = false;
                        }
                        // The icon follows the blacklisted field, which this method sets only to
                        // true, so it never clears a flag set earlier.
                        if (blacklisted) {
                            imageView.setTag("1");
                            imageView.setImageResource(R.mipmap.enp_chat_remove_blacklist_icon);
                        } else {
                            imageView.setTag("0");
                            imageView.setImageResource(R.mipmap.enp_chat_add_blacklist_icon);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Fetches base chat data for the partner and job: it fills the resume id and job name when the
     * Intent or card did not, and sets up the report button. It needs jobId already set, which is
     * why readIntentExtras calls applyCardInfo first.
     */
    public void loadChatBaseInfo() {
        Map<String, String> params = new HashMap<>();
        params.put("person_account_id", targetUserId);
        params.put("job_id", jobId);
        NetWorkRequestUtils.request(this.activity, "chat_base_info", params, new NetWorkRequestUtils.ResponseCallback() {
            @Override
            public void onResult(String s) {
                try {
                    JSONObject json = new JSONObject(s);
                    if (json.optBoolean("success")) {
                        JSONObject data = json.optJSONObject("data");
                        if (data != null) {
                            // A resume id that is empty or "0" counts as missing and is replaced
                            // by the server's value.
                            if (TextUtils.isEmpty(resumeId) || TextUtils.equals("0", resumeId)) {
                                resumeId = data.getString("resume_id");
                                view.setResumeId(resumeId);
                            }
                            if (TextUtils.isEmpty(relativeJobName)) {
                                relativeJobName = data.optString("station");
                            }
                            reportList = data.optJSONArray("report_list");
                            boolean isReported = TextUtils.equals(data.optString("is_report"), "1");

                            // The button is shown only when there are report reasons to offer; tag
                            // "1" means a report is possible and tag "0" means the user has
                            // already reported.
                            if (reportList != null && reportList.length() > 0) {
                                view.getReportButton().setVisibility(View.VISIBLE);
                                view.getReportButton().setImageResource(
                                        isReported ? R.mipmap.enp_chat_report_disable : R.mipmap.enp_chat_report_enable
                                );
                                view.getReportButton().setTag(isReported ? "0" : "1");
                            } else {
                                view.getReportButton().setVisibility(View.GONE);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * Opens the report dialog with the reasons cached by loadChatBaseInfo; reportList is null if
     * that request has not succeeded.
     */
    public void showReportDialog() {
        ReportDialog reportDialog = new ReportDialog(activity, reportList, resumeId);
        reportDialog.show();
        // After a click, the button is switched to its disabled icon with tag "0", which matches
        // the already-reported state in loadChatBaseInfo.
        reportDialog.setOnReportClick(() -> {
            view.getReportButton().setImageResource(R.mipmap.enp_chat_report_disable);
            view.getReportButton().setTag("0");
            reportDialog.dismiss();
        });
    }


    /**
     * Shows the blocked tip at most once per checkBlacklist result; the dialog cannot be closed by
     * tapping outside it.
     */
    private void showBlockedTip() {
        if (blockedByOther && !blackCheckDone) {
            blackCheckDone = true;
            ConfirmDialog2 dialog2 = new ConfirmDialog2(activity, "你已被" + targetUserName + "屏蔽，对方将收不到你发的消息", 1);
            dialog2.setCanceledOnTouchOutside(false);
            dialog2.show();
        }
    }


    // 打开简历详情
    public void openResumeDetail() {
        HashMap<String, String> paramMap = new HashMap<>();
        paramMap.put("resume_id", resumeId);
        paramMap.put("apply_id", applyId);
        paramMap.put("invite_id", "");
        // resume_src is "apply" only when an apply id is known.
        paramMap.put("resume_src", !TextUtils.isEmpty(applyId) ? "apply" : "");
        paramMap.put("isShowChart", "1");
        ResumeDetailSlideActivity.start(activity, paramMap, resumeId, applyId, "3", jobId, relativeJobName);
    }

    /**
     * 打开简历详情
     */
    public void openResumeDetailById(String id, String apply_id) {
        // Works like openResumeDetail but with the resume and apply ids the caller passes in; the
        // job id and job name still come from this chat.
        HashMap<String, String> paramMap = new HashMap<>();
        paramMap.put("resume_id", id);
        paramMap.put("apply_id", apply_id);
        paramMap.put("invite_id", "");
        paramMap.put("resume_src", !TextUtils.isEmpty(apply_id) ? "apply" : "");
        paramMap.put("isShowChart", "1");
        ResumeDetailSlideActivity.start(activity, paramMap, id, apply_id, "3", jobId, relativeJobName);
    }

    /**
     * 设置不合适
     */
    public void sendUnsuitableFeedback() {
        // The request is sent only after the user confirms; the partner is identified only by
        // targetUserId.
        ConfirmDialog2 dialog2 = new ConfirmDialog2(activity, "是否向求职者反馈不合适？", 2);
        dialog2.setButtonText("不合适", "取消");
        dialog2.setConfirmListener(new ConfirmDialog2.ConfirmListener() {
            @Override
            public void onConfirm() {
                Map<String, String> params = new HashMap<>();
                params.put("person_account_id", targetUserId);
                view.showLoading("正在设置...");
                // The loading indicator is dismissed in finally, whether or not the response
                // parses.
                NetWorkRequestUtils.request(activity, "chat_set_unsuitable", params, s -> {
                    try {
                        JSONObject jsonObject = new JSONObject(s);
                        if (jsonObject.optBoolean("success")) {
                            ToastUtils.showToast("已设置为不合适");
                        } else {
                            ToastUtils.showToast(jsonObject.optString("msg"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } finally {
                        view.dismissLoading();
                    }
                });
            }

            @Override
            public void onCancel() {
            }
        });
        dialog2.show();
    }


    /**
     * Opens the invite web page directly once the resume is downloaded; otherwise it starts the
     * download check with origin "invite", whose success path opens the same page.
     */
    public void inviteToWebView() {
        if (TextUtils.equals(downloadFlag, "1")) {
            // An open web page instance is finished first, so the new invite page replaces it and
            // does not stack on top of it.
            if (X5WebViewActivity.instance != null && !X5WebViewActivity.instance.isFinishing()) {
                X5WebViewActivity.instance.finish();
            }
            com.app.lorrera.utils.CommonUtils.startActivity(activity, X5WebViewActivity.class,
                    "url",
                    AppConfig.getMobileUrl()
                            + "invite"
                            + "&resume_id="
                            + resumeId
                            + "&apply_id="
                            + applyId
                            + "&job_id="
                            + jobId,
                    256 | 6);
        } else {
            downloadResume(resumeId, "check", "invite");
        }
    }


    /**
     * Calls the partner's number, asking the server for it once. mobile_type 1 returns the number,
     * which is cached; 2 sends the flow into downloadResume with origin "phone"; any other value
     * shows a no-contact toast.
     */
    public void callPhone() {
        // A number cached by an earlier lookup or by a download skips the request.
        if (!TextUtils.isEmpty(mobilePhone)) {
            com.app.lorrera.utils.CommonUtils.callPhone(activity, mobilePhone);
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("rong_id", targetUserId);
        params.put("resume_id", resumeId);
        view.showLoading("正在获取电话...");
        NetWorkRequestUtils.request(activity, "get_mobilephone", params, s -> {
            try {
                JSONObject jsonObject = new JSONObject(s);
                if (jsonObject.optBoolean("success")) {
                    JSONObject data = jsonObject.optJSONObject("data");
                    if (data != null) {
                        String mobile = data.optString("mobile_phone");
                        int mobile_type = data.optInt("mobile_type", 0);
                        if (mobile_type == 1) {
                            if (!TextUtils.isEmpty(mobile)) {
                                mobilePhone = mobile;
                                com.app.lorrera.utils.CommonUtils.callPhone(activity, mobile);
                            }
                        } else if (mobile_type == 2) {
                            // 需要下载简历，走下载流程
                            downloadResume(resumeId, "check", "phone");
                        } else {
                            ToastUtils.showToast("暂无联系方式");
                        }
                    }
                } else {
                    ToastUtils.showToast(jsonObject.optString("msg"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } finally {
                view.dismissLoading();
            }
        });
    }

    /**
     * Two-step download. type "check" only asks the server and shows a dialog built from
     * button_info; confirming calls this method again with type "download" and the same origin. A
     * successful download caches the phone number, marks the resume downloaded, and then opens the
     * invite page or dials, depending on from.
     */
    public void downloadResume(String resumeId, String type, String from) {
        view.showLoading("下载中...");
        NetWorkRequestUtils.request(activity, "download_resume&resume_id=" + resumeId +
                "&download_type=" + type, null, new NetWorkRequestUtils.ResponseCallback() {
            @Override
            public void onResult(String s) {
                try {
                    JSONObject json = new JSONObject(s);
                    if (json.optBoolean("success")) {
                        JSONObject data = json.optJSONObject("data");
                        if (type.equals("check")) {
                            // Code "113" sends the confirm button to the recharge screen instead
                            // of starting the download.
                            boolean isVip = data.optString("code").equals("113");
                            String message = data.optString("button_msg");
                            JSONArray button_info = data.optJSONArray("button_info");
                            if (!TextUtils.isEmpty(message)) {
                                // The dialog gets as many buttons as button_info has entries, and
                                // their labels come from its first two entries.
                                ConfirmDialog2 dialog2 = new ConfirmDialog2(activity, message, button_info.length());
                                dialog2.setButtonText(button_info.length() > 0 ? button_info.optJSONObject(0).optString("button_name") : "", button_info.length() > 1 ? button_info.optJSONObject(1).optString("button_name") : "");
                                dialog2.show();
                                dialog2.setConfirmListener(new ConfirmDialog2.ConfirmListener() {
                                    @Override
                                    public void onConfirm() {
                                        // With no buttons, confirming only closes the dialog.
                                        if (button_info.length() == 0) {
                                            dialog2.dismiss();
                                            return;
                                        }
                                        if (isVip) {
                                            CommonUtils.startActivity(activity, RechargeActivity.class);
                                        } else {
                                            downloadResume(resumeId, "download", from);
                                        }
                                    }

                                    @Override
                                    public void onCancel() {
                                    }
                                });
                            }
                        } else {
                            ToastUtils.showToast("简历下载成功");
                            // Cached here, so a later callPhone dials without another request.
                            mobilePhone = data.optString("mobile_phone");
                            downloadFlag = "1";

                            if ("invite".equals(from)) {
                                // 约面入口
                                Intent intent = new Intent(activity, X5WebViewActivity.class);
                                intent.putExtra("url", AppConfig.getMobileUrl() + "invite" +
                                        "&resume_id=" + resumeId + "&apply_id=" + applyId + "&job_id=" + jobId);
                                activity.startActivity(intent);
                            } else if ("phone".equals(from)) {
                                // 从打电话发起的下载
                                com.app.lorrera.utils.CommonUtils.callPhone(activity, mobilePhone);
                            }
                            // from 为其他值时不做额外操作
                        }
                    } else if ("-7".equals(json.optString("code"))) {
                        // This code offers a button that opens the contact page from AppConfig's
                        // H5 URL.
                        ConfirmDialog2 dialog2 = new ConfirmDialog2(activity, json.optString("msg"), 2);
                        dialog2.setButtonText("立即联系", "取消");
                        dialog2.setConfirmListener(new ConfirmDialog2.ConfirmListener() {
                            @Override
                            public void onConfirm() {
                                CommonUtils.startActivity(activity, X5WebViewActivity.class,
                                        "url",
                                        AppConfig.getH5Url()
                                                + "callus");
                            }

                            @Override
                            public void onCancel() {
                            }
                        });
                        dialog2.show();
                    } else if ("-22".equals(json.optString("code"))) {
                        // This code marks the resume as downloaded without a new number and opens
                        // the invite page only for the invite origin.
                        downloadFlag = "1";
                        if ("invite".equals(from)) {
                            Intent intent = new Intent(activity, X5WebViewActivity.class);
                            intent.putExtra("url", AppConfig.getMobileUrl() + "invite" +
                                    "&resume_id=" + resumeId + "&apply_id=" + applyId + "&job_id=" + jobId);
                            activity.startActivity(intent);
                        }
                    } else {
                        ToastUtils.showToast(json.optString("msg"));
                    }
                } catch (Exception e) {
                    // Any parse or runtime error in the handling above ends in this toast, and
                    // finally still dismisses the loading indicator.
                    ToastUtils.showToast("下载简历失败");
                    e.getLocalizedMessage();
                } finally {
                    view.dismissLoading();
                }
            }
        });
    }

    /***
     * 设置面试结果
     */
    public void setAuditionResult(boolean isEmployed, String id) {
        // Sends "1" for employed and "2" otherwise; an empty id does nothing.
        if (TextUtils.isEmpty(id)) return;
        Map<String, String> params = new HashMap<>();
        params.put("id", id);
        params.put("value", isEmployed ? "1" : "2");
        view.showLoading("设置中...");
        NetWorkRequestUtils.request(activity, "set_audition_result", params, s -> {
            try {
                JSONObject json = new JSONObject(s);
                if (json.optBoolean("success")) {
                    ToastUtils.showToast("设置面试结果成功");
                    // Employed maps to local status 5 and not employed to 6; the adapter is
                    // redrawn so that rows read the new value from AuditionUtils.
                    int status = isEmployed ? 5 : 6;
                    AuditionUtils.getInstance().updateResult(id, status);
                    adapter.notifyDataSetChanged();
                } else {
                    ToastUtils.showToast(json.optString("msg"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                view.dismissLoading();
            }
        });
    }


    /**
     * Fetches chat detail for this job and partner and caches it under id for the adapter to read.
     * id is used only as the cache key and is not sent to the server.
     */
    public void loadChatDetail(String id, ChatMessageAdapter adapter) {
        Map<String, String> paramMap = new HashMap<>();
        paramMap.put("job_id", jobId);
        paramMap.put("rong_id", targetUserId);
        paramMap.put("type", "1");
        NetWorkRequestUtils.request(activity, "get_chat_detail", paramMap, new NetWorkRequestUtils.ResponseCallback() {
            @Override
            public void onResult(String result) {
                try {
                    JSONObject json = new JSONObject(result);
                    if (json.optBoolean("success")) {
                        JSONObject dataObject = json.optJSONObject("data");
                        // A successful response without data stores null under id.
                        chatDetails.put(id, dataObject);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    // Redraws even on failure or bad JSON, so rows waiting on this detail are
                    // drawn again.
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Points the chat at another job or application, and keeps cardInfo and extras in step so that
     * later messages carry the new ids.
     */
    public void updateCardInfo(String jobid, String applyId, String jobName) {
        // An empty job id leaves jobId and the job name as they were, but applyId is always
        // replaced.
        if (!TextUtils.isEmpty(jobid)) {
            this.jobId = jobid;
            this.relativeJobName = jobName;
        }
        this.applyId = applyId;
        try {
            if (cardInfo != null) {
                // An existing card is changed in place, and the empty job id is written as well.
                cardInfo.put("job_id", jobid);
                cardInfo.put("apply_id", applyId);
            } else {
                cardInfo = new JSONObject();
                cardInfo.put("chatCardType", "1");
                cardInfo.put("job_id", jobid);
                cardInfo.put("resume_id", resumeId);
                cardInfo.put("apply_id", applyId);
                // With org.json, putting a null value removes the key, so a card built before any
                // download has no isDownResume entry.
                cardInfo.put("isDownResume", downloadFlag);
            }
            extras.put("cardInfo", cardInfo);
        } catch (Exception e) {
            LogUtils.logError(e.getLocalizedMessage());
        }
    }

    /**
     * Builds a fresh map of the resume, job and partner ids on each call.
     */
    public HashMap<String, String> getResumeParams() {
        HashMap<String, String> params = new HashMap<>();
        params.put("resume_id", resumeId);
        params.put("job_id", jobId);
        params.put("rong_id", targetUserId);
        return params;
    }

    /**
     * Returns the cache map itself, not a copy, so the adapter also sees entries added later by
     * loadChatDetail.
     */
    public HashMap<String, JSONObject> getChatDetails() {
        return chatDetails;
    }

    /**
     * Returns the live label map that updateMessageTime fills in, keyed by message uuid.
     */
    public Map<String, String> getMessageTimes() {
        return messageTimes;
    }

    public String getTargetUserId() {
        return targetUserId;
    }

    public String getSelfName() {
        return selfName;
    }

    public String getSelfId() {
        return selfId;
    }

    public String getTargetUserName() {
        return targetUserName;
    }

    public String getTargetUserHead() {
        return targetUserHead;
    }

    public String getRelativeJobName() {
        return relativeJobName;
    }
}
