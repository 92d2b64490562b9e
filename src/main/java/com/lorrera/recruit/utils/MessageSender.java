/*
 * Sends a point-to-point text message through the NIM message service and reports the outcome
 * through SendCallback. Empty or null text returns at once without any callback. Otherwise the
 * message status moves from sending to success or fail as the SDK answers, and the same message
 * object is handed to the callback on success.
 */
package com.lorrera.recruit.utils;

import android.text.TextUtils;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.Map;

public class MessageSender {

    /**
     * 发送文本消息
     *
     * @param uuid      会话ID
     * @param text     文本消息
     * @param extension 附加数据
     * @param callback  发送回调
     */
    public static void sendTextMessage(String uuid, String text, Map<String, Object> extension, SendCallback callback) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        IMMessage message = MessageBuilder.createTextMessage(uuid, SessionTypeEnum.P2P, text);
        message.setRemoteExtension(extension);
        message.setStatus(MsgStatusEnum.sending);

        NIMClient.getService(MsgService.class).sendMessage(message, false).setCallback(new RequestCallback<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                message.setStatus(MsgStatusEnum.success);
                // The callback is optional; the status change happens either way.
                if (callback != null) {
                    callback.onSendSuccess(message);
                }
            }

            @Override
            public void onFailed(int i) {
                message.setStatus(MsgStatusEnum.fail);
                if (callback != null) {
                    // The SDK's failure code is passed on with a generic exception, while an
                    // exception raised by the SDK is reported with code -1.
                    callback.onSendFailed(i, new Exception("failed"));
                }
            }

            @Override
            public void onException(Throwable throwable) {
                message.setStatus(MsgStatusEnum.fail);
                if (callback != null) {
                    callback.onSendFailed(-1, throwable);
                }
            }
        });
    }

    public interface SendCallback {
        void onSendSuccess(IMMessage message);

        void onSendFailed(int code, Throwable error);
    }
}
