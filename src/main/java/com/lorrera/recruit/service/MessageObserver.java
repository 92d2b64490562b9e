/*
 * Singleton that receives batches of incoming IM messages from the NIM SDK and passes each batch
 * to one optional listener and, if it is open, to the video interview screen. The constructor
 * registers the instance with MsgServiceObserve, so the eager static field subscribes as soon as
 * the class loads. Dispatch does nothing while the AppSwitchHelper run flag is off.
 */
package com.lorrera.recruit.service;

import com.lorrera.basic.config.AppSwitchHelper;
import com.lorrera.basic.thirdpart.lifecycle.ActivityTracker;
import com.app.lorrera.activity.VideoInterviewActivity;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.List;

/**
 * 会话消息接收观察者类
 */

public class MessageObserver implements Observer<List<IMMessage>> {

    private static MessageObserver INSTANCE = new MessageObserver();

    private MessageObserver() {
        //注册消息接收的观察者
        NIMClient.getService(MsgServiceObserve.class).observeReceiveMessage(this, true);
    }

    public static MessageObserver getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new MessageObserver();
        }
        return INSTANCE;
    }

    @Override
    public void onEvent(List<IMMessage> imMessages) {
        dispatchMessages(imMessages);
    }

    /**
     * 将消息分发出去
     */
    public void dispatchMessages(List<IMMessage> messages) {
        if(AppSwitchHelper.getInstance().getRunFlag()){
            if (listener != null) {
                // The listener also learns whether ActivityTracker reports the app as being in the
                // background.
                listener.onMessages(messages, ActivityTracker.getInstance().inBackground);
            }

            // Only the last message of the batch goes to the open interview screen. A null or
            // empty list, or a finishing activity, is skipped. For example, a batch of three
            // delivers messages.get(2).
            if (messages != null &&
                    VideoInterviewActivity.instance != null &&
                    !VideoInterviewActivity.instance.isFinishing() &&
                    messages.size() > 0) {
                VideoInterviewActivity.instance.onMessageReceived(messages.get(messages.size() - 1));
            }
        }
    }

    /**
     * This is a single slot: setting a listener replaces the previous one, and setting null stops
     * forwarding.
     */
    private MessageListener listener;

    public void setListener(MessageListener listener) {
        this.listener = listener;
    }

    public interface MessageListener {
        void onMessages(List<IMMessage> messages, boolean background);
    }
}
