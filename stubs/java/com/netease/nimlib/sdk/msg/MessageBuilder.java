// Stands in for the NetEase IM SDK (NIM): small in-process replacement, one store shared by all accounts of this process.
package com.netease.nimlib.sdk.msg;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.attachment.AudioAttachment;
import com.netease.nimlib.sdk.msg.attachment.ImageAttachment;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.io.File;
import java.util.UUID;

/** New messages are outgoing from the logged-in account; sending gives them their final time. */
public class MessageBuilder {
    public static IMMessage createTextMessage(String sessionId, SessionTypeEnum sessionType, String text) {
        return create(sessionId, sessionType, MsgTypeEnum.text, text, null, System.currentTimeMillis());
    }

    /**
     * displayName, which the SDK keeps as the attachment's shown name, is ignored here.
     */
    public static IMMessage createImageMessage(String sessionId, SessionTypeEnum sessionType, File file, String displayName) {
        return create(sessionId, sessionType, MsgTypeEnum.image, "[图片]", new ImageAttachment(file.getPath()), System.currentTimeMillis());
    }

    public static IMMessage createAudioMessage(String sessionId, SessionTypeEnum sessionType, File file, long duration) {
        return create(sessionId, sessionType, MsgTypeEnum.audio, "[语音]", new AudioAttachment(file.getPath(), duration), System.currentTimeMillis());
    }

    /** An anchor for MsgService.queryMessageListEx; time 0 means "now". */
    public static IMMessage createEmptyMessage(String sessionId, SessionTypeEnum sessionType, long time) {
        return create(sessionId, sessionType, MsgTypeEnum.text, "", null, time);
    }

    private static IMMessage create(String sessionId, SessionTypeEnum sessionType, MsgTypeEnum msgType, String content,
                                    MsgAttachment attachment, long time) {
        IMMessage message = new IMMessage(UUID.randomUUID().toString().replace("-", ""), sessionId, sessionType, msgType,
                content, attachment, time);
        message.setFromAccount(NIMClient.getCurrentAccount());
        return message;
    }
}
