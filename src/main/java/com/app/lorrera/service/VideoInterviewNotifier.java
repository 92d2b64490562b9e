/*
 * Singleton that observes incoming IM messages and turns video interview invites into an open
 * VideoInterviewActivity. For each batch it clears unread counts for muted senders, passes the
 * batch to the listener, and then checks each message. An invite becomes pendingCall and triggers
 * a fetch of RTC data, first at once and again after 8 s if it is still pending. A successful
 * fetch for the pending session clears it and starts the screen, either directly or through
 * tryStartInterview when the app is in the background. Failure reasons are collected on
 * pendingCall and reported to set_error_log after the second attempt.
 */
package com.app.lorrera.service;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.app.lorrera.NetWorkRequest;
import com.app.lorrera.activity.MainActivity;
import com.app.lorrera.activity.VideoInterviewActivity;
import com.app.lorrera.callback.AppContext;
import com.app.lorrera.callback.ImMessageItem;
import com.app.lorrera.callback.StringCallback;
import com.app.lorrera.utils.NimManager;
import com.lorrera.basic.config.AppSwitchHelper;
import com.lorrera.basic.thirdpart.lifecycle.ActivityTracker;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.io.Serializable;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoInterviewNotifier implements Observer {
    /**
     * Created eagerly when the class loads, so the constructor registers the observer once, the
     * first time the class is used.
     */
    private static VideoInterviewNotifier instance = new VideoInterviewNotifier();
    private NewMessageListener listener;
    /**
     * Set from outside through setRetryPending; while it is true, tryStartInterview waits 300 ms
     * and clears it before trying again.
     */
    private boolean retryPending = false;
    /**
     * Created on the first invite and bound to the looper of the thread that handles it;
     * tryStartInterview posts its retries to it.
     */
    private Handler handler = null;
    /**
     * The invite being handled, or null when none is pending. It is cleared on a successful fetch,
     * when the interview screen already exists, or when a newer invite arrives more than 30 s
     * later.
     */
    private ImMessageItem pendingCall = null;
    public static final String TAG="a";
    /**
     * Counts bring-to-front attempts across tryStartInterview calls; only a successful fetch
     * resets it to 0.
     */
    private int retryCount = 0;
    /**
     * Built once with the device brand and OS version; each later report overwrites only its
     * result key.
     */
    private JSONObject errorLogJson;

    private VideoInterviewNotifier() {
        // Registers this object as the receive-message observer; no method in this class
        // unregisters it.
        NIMClient.getService(MsgServiceObserve.class).observeReceiveMessage(this, true);
    }

    public static VideoInterviewNotifier getInstance() {
        if (instance == null) {
            instance = new VideoInterviewNotifier();
        }

        return instance;
    }


    @Override
    public void onEvent(Object message) {
        // The cast assumes that the receive-message stream delivers a List of IMMessage.
        onMessagesReceived((List<IMMessage>) message);
    }


    public void onMessagesReceived(List<IMMessage> messages) {
        // While the run flag is set, the whole batch is ignored: no unread clearing, no listener
        // call and no invite handling.
        if (AppSwitchHelper.getInstance().getRunFlag()) {
            return;
        }
        if (messages != null && messages.size() > 0) {
            // The unread count of any sender on the mute list is cleared as its messages arrive.
            Collection<String> muteStrings = NimManager.getInstance().getMuteList();
            for (IMMessage message : messages) {
                if (muteStrings.contains(message.getFromAccount())) {
                    NimManager.getInstance().clearUnread(message.getFromAccount());
                }
            }
        }
        if (listener != null) {
            // The listener gets the full batch, including messages from muted senders, plus the
            // current background state. It can be called with null or an empty list.
            listener.onNewMessages(messages,ActivityTracker.getInstance().inBackground);
        }
        if (messages != null && messages.size() > 0) {
            // Every message of a batch is checked for an invite, in order.
            for (IMMessage message : messages) {
                handleInterviewMessage(message);
            }
        }
    }

    public void setListener(NewMessageListener listener) {
        this.listener = listener;
    }


    /*处理视频面试邀请消息*/
    private void handleInterviewMessage(IMMessage message) {

        // Null messages are skipped, so a null entry in a batch does not stop the messages after
        // it.
        if(message==null){
            return;
        }
        //视频面的回调
        if (VideoInterviewActivity.instance != null && !VideoInterviewActivity.instance.isFinishing()) {
            // Every message, invite or not, is passed to an open, non-finishing interview screen
            // before the invite check.
            VideoInterviewActivity.instance.onMessageReceived(message);
        }

        if (!isInterviewInvite(message.getContent())) {
            return;
        }
        //视频面试进行中，不再处理新邀请
        if (VideoInterviewActivity.instance != null) {
            // Dropping the pending invite also means that a scheduled 8 s check will find no
            // current session and do nothing.
            pendingCall = null;
            reportErrorLog("当前用户正在进行视频面试");
            return;
        }
        if (pendingCall != null) {
            // Age of the pending invite in milliseconds. For example, a new invite 31000 ms after
            // the pending one replaces it, while one 20000 ms after it is ignored.
            long offset = System.currentTimeMillis() - pendingCall.getCreateTime();
            //超过30s，最新的一条的就是有效的
            if (offset > 30 * 1000) {
                pendingCall = null;
            }
        }
        //没有其他的视频邀请
        if (pendingCall == null) {
            // The handler is created here, before any fetch, so the background retry path always
            // has it.
            if (handler == null) {
                handler = new Handler();
            }
            pendingCall = new ImMessageItem();
            pendingCall.setImMessage(message);
            pendingCall.setCreateTime(System.currentTimeMillis());
            // This is attempt number 1; only attempt 2 can trigger an error report.
            fetchInterviewData(message.getSessionId(), 1);
            //8s后若仍未进入视频面试页面，再取一次视频面试数据
            scheduleTimeoutCheck(message.getSessionId());
        }

    }

    /**
     * Requests RTC data for the session. The reply acts only while that same session's invite is
     * still pending, so a late reply after a newer invite, or after the screen has opened, is
     * dropped.
     */
    private void fetchInterviewData(final String targetId, final int number) {
        if (pendingCall == null) {
            return;
        }
        IMMessage message = pendingCall.getImMessage();
        if (message == null) {
            pendingCall = null;
            return;
        }

        NetWorkRequest.request(MainActivity.sInstance, "get_rtc_data&rong_id=" + targetId, null, new StringCallback() {
            @Override
            public void onResponse(String resultStr) {
                try {
                    JSONObject json = new JSONObject(resultStr);
                    if (json.optBoolean("success")) {
                        JSONObject data = json.optJSONObject("data");
                        if (data != null) {
                            // Clearing pendingCall and retryCount before starting means a second
                            // reply for the same session finds nothing pending.
                            if (isCurrentSession(targetId)) {
                                retryCount = 0;
                                pendingCall = null;
                                if (!ActivityTracker.getInstance().inBackground) {
                                    // The invite's remote extension is passed to the screen as a
                                    // Serializable extra.
                                    startVideoInterviewActivity(data.toString(), targetId, (Serializable) message.getRemoteExtension());

                                } else {
                                    tryStartInterview(data.toString(), targetId, (Serializable) message.getRemoteExtension());
                                }
                            }
                        } else {
                            appendErrorReason("获取数据成功,解析面试数据失败", targetId, number);
                        }
                    } else {
                        appendErrorReason("失败：" + json.optString("msg"), targetId, number);
                    }
                } catch (Exception e) {
                    appendErrorReason("异常：" + e.getLocalizedMessage(), targetId, number);
                    e.getLocalizedMessage();
                } finally {
                    // Runs after every reply, but only attempt 2 with a non-empty collected reason
                    // sends a report. After a success pendingCall is null and the reason passed
                    // here is empty, so nothing is sent.
                    reportFailedInterview("", number);
                }
            }

        });
    }

    /**
     * Uses a new Handler on the calling thread. After 8 s, a second fetch runs only if the same
     * session is still pending, that is, the first fetch did not succeed.
     */
    private void scheduleTimeoutCheck(final String targetId) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Checked again when the delay ends, because a success, a newer invite or an open
                // screen may have cleared the session in the meantime.
                if (isCurrentSession(targetId)) {
                    fetchInterviewData(targetId, 2);
                }
            }
        }, 8 * 1000);
    }

    //是否仍是当前等待处理的视频邀请会话
    private boolean isCurrentSession(String targetId) {
        // An existing interview screen clears the pending invite as a side effect of this check.
        if (VideoInterviewActivity.instance != null) {
            pendingCall = null;
            return false;
        }
        if (pendingCall == null) {
            return false;
        }
        IMMessage message = pendingCall.getImMessage();
        if (message == null) {
            return false;
        }
        // A null or empty target never matches.
        return !TextUtils.isEmpty(targetId)
                && targetId.equals(message.getSessionId());
    }

    /**
     * While the app is in the background, this brings it to the front and checks again after 1.5
     * s, up to 5 attempts counted by retryCount. For example, five failed checks take about 7.5 s
     * before the error is reported. When retryPending is set, it first waits 300 ms without
     * counting an attempt.
     */
    private void tryStartInterview(final String data, final String targetId, final Serializable timCustomElemData) {

        if (retryPending) {
            handler.postDelayed(() -> {
                retryPending = false;
                if (!ActivityTracker.getInstance().inBackground) {
                    startVideoInterviewActivity(data, targetId, timCustomElemData);

                } else {
                    tryStartInterview(data, targetId, timCustomElemData);
                }
            }, 300);
            return;
        }

        // Once retryCount reaches 5, no further attempt is made until a later successful fetch
        // resets it.
        if (retryCount < 5) {
            retryCount++;
            bringAppToFront();
            handler.postDelayed(() -> {
                if (ActivityTracker.getInstance().inBackground) {
                    tryStartInterview(data, targetId, timCustomElemData);

                } else {
                    startVideoInterviewActivity(data, targetId, timCustomElemData);
                }

            }, 1500);
        } else {
            reportErrorLog("正常获取视频数据，重复5次未能启动视频界面到前台");

        }
    }

    private void startVideoInterviewActivity(final String data, final String targetId, final Serializable timCustomElemData) {
        Log.v("Video---cx", "startVideoInterviewActivity");
        //防止多次跳转视频面试页面
        if (VideoInterviewActivity.instance == null) {
            // The screen is started only when no instance exists, so repeated success paths do not
            // open it twice.
            Intent intent = new Intent();
            intent.setClass(AppContext.getContext(), VideoInterviewActivity.class);
            // NEW_TASK is needed because the application context, not an activity, starts the
            // screen; SINGLE_TOP avoids stacking a second copy on top.
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("data", data);
            intent.putExtra("im_targetUserId", targetId);
            intent.putExtra("timCustomElemData", timCustomElemData);
            AppContext.getContext().startActivity(intent);
        }

    }

    /**
     * Does nothing while the app is in the foreground.
     */
    public void bringAppToFront() {
        if (ActivityTracker.getInstance().inBackground) {
            ActivityManager localActivityManager = (ActivityManager) AppContext.getContext().getSystemService(Context.ACTIVITY_SERVICE);
            if (localActivityManager == null) {
                return;
            }
            // Scans up to 100 tasks for the first one whose top activity belongs to package
            // "com.app.lorrera".
            List<ActivityManager.RunningTaskInfo> tasks = localActivityManager.getRunningTasks(100);
            Iterator<ActivityManager.RunningTaskInfo> iterator = tasks.iterator();
            while (iterator.hasNext()) {
                ActivityManager.RunningTaskInfo task = iterator.next();
                if (task.topActivity.getPackageName().equals("com.app.lorrera")) {
                    // MOVE_TASK_WITH_HOME places the home screen behind the moved task; only the
                    // first matching task is moved.
                    localActivityManager.moveTaskToFront(task.id, ActivityManager.MOVE_TASK_WITH_HOME);
                    return;
                }
            }

        }
    }

    /**
     * Appends to the pending invite's fail reason and does nothing when no invite is pending. For
     * example, target u1 on attempt 2 adds targetId=u1number=2reason=<reason>, with no separator
     * between the fields.
     */
    private void appendErrorReason(String reason, String targetId, int number) {
        if (TextUtils.isEmpty(reason)) {
            return;
        }

        if (pendingCall != null) {
            String failReason = pendingCall.getCheckFailReason();
            failReason += "targetId=" + targetId
                    + "number=" + number
                    + "reason=" + reason
                    + ",";
            pendingCall.setCheckFailReason(failReason);
        }
    }

    /**
     * The reason argument is used only when no invite is pending; otherwise the reason collected
     * on pendingCall replaces it.
     */
    private void reportFailedInterview(String reason, int number) {
        String failReason = reason;
        if (pendingCall != null) {
            failReason = pendingCall.getCheckFailReason();
        }
        if (number == 2 && !TextUtils.isEmpty(failReason)) {
            reportErrorLog(failReason);
        }
    }

    /*获取失败日志上报*/
    private void reportErrorLog(String result) {
        if (TextUtils.isEmpty(result)) {
            return;
        }
        try {
            if (errorLogJson == null) {
                errorLogJson = new JSONObject();
                errorLogJson.put("phone_brand", android.os.Build.BRAND);
                errorLogJson.put("system_version", android.os.Build.VERSION.RELEASE);
            }
            errorLogJson.put("result", result);

            Map<String, String> dataMap = new HashMap<>();
            dataMap.put("error_data", errorLogJson.toString());
            // Sent with no callback, so the outcome of the report is not observed.
            NetWorkRequest.request(MainActivity.sInstance, "set_error_log", dataMap, null);


        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Invite detection is a plain substring match on the message content; null or empty content
     * never counts as an invite.
     */
    public boolean isInterviewInvite(String content) {
        return !TextUtils.isEmpty(content) && content.contains("邀请你视频面试");
    }


    public interface NewMessageListener {
        void onNewMessages(List<IMMessage> imMessages,boolean inBackground);
    }

    /**
     * Set from outside to make the next tryStartInterview call wait 300 ms before it tries again.
     */
    public void setRetryPending(boolean retryPending) {
        this.retryPending = retryPending;
    }


}
