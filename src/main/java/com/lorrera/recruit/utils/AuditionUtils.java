/*
 * Turns IM messages into chat-list items and, along the way, remembers the highest invite step
 * seen for each inviteId in an in-memory map. createItem is the only method that reads steps out
 * of message extensions. updateResult overwrites a step after a result is set, and init clears the
 * map when a chat page opens. The singleton's map is shared by every caller and is emptied only by
 * init.
 */
package com.lorrera.recruit.utils;

import android.text.TextUtils;

import com.lorrera.recruit.message.MultiItem;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 聊天消息类型转换，并记录面试邀请的状态（inviteId -> inviteStep）
 */
public class AuditionUtils {

    private static final AuditionUtils INSTANCE = new AuditionUtils();

    /**
     * Keyed by inviteId; the values use the step codes listed at getInviteStatus.
     */
    private final Map<String, Integer> inviteStatus = new HashMap<>();

    private AuditionUtils() {
    }

    public static AuditionUtils getInstance() {
        return INSTANCE;
    }

    /**
     * 进入聊天页时清空邀请状态
     */
    public void init() {
        inviteStatus.clear();
    }

    /**
     * Item types of ChatMessageAdapter: 1 received, 2 sent, 3 sent interview invite, 4 the job
     * seeker asks for the interview result, 5 the job seeker's greeting with resume card, 6 our
     * greeting (chatType "1"). Invite items carry the inviteId as their extra.
     */
    public MultiItem<IMMessage> createItem(IMMessage message) {
        boolean isOut = message.getDirect() == MsgDirectionEnum.Out;
        Map<String, Object> extension = message.getRemoteExtension();
        // When chatType is missing, String.valueOf turns it into the text "null", which matches
        // neither greeting type below.
        String chatType = extension == null ? "" : String.valueOf(extension.get("chatType"));
        if (isOut && "1".equals(chatType)) {
            return new MultiItem<>(6, message);
        }
        if (!isOut && "2".equals(chatType)) {
            return new MultiItem<>(5, message);
        }

        int step = 0;
        String inviteId = "";
        Object inviteInfo = extension == null ? null : extension.get("inviteInfo");
        if (inviteInfo instanceof Map) {
            // Wrapping the map in a JSONObject gives optString and optInt, which return "" and 0
            // when a key is missing or cannot be converted.
            JSONObject info = new JSONObject((Map<?, ?>) inviteInfo);
            inviteId = info.optString("inviteId");
            step = info.optInt("inviteStep");
            // Only a later step replaces the recorded one.
            if (step > 0 && !TextUtils.isEmpty(inviteId) && step > getInviteStatus(inviteId)) {
                inviteStatus.put(inviteId, step);
            }
        }

        if (isOut) {
            // Outgoing messages become invite cards only at step 1; e.g. a sent message at step 2
            // falls back to a plain sent item.
            return step == 1 ? new MultiItem<>(3, message, inviteId) : new MultiItem<>(2, message);
        }
        // Incoming steps 4 and up (asking for the result, passed, failed) show the result item;
        // steps 0 to 3 show as plain received messages.
        return step >= 4 ? new MultiItem<>(4, message, inviteId) : new MultiItem<>(1, message);
    }

    /**
     * 邀请状态：0 未知，1 已邀请，2 已接受，3 已拒绝，4 询问结果，5 已通过，6 未通过
     */
    public int getInviteStatus(String inviteId) {
        Integer status = TextUtils.isEmpty(inviteId) ? null : inviteStatus.get(inviteId);
        return status == null ? 0 : status;
    }

    /**
     * 设置面试结果后更新状态
     */
    public void updateResult(String inviteId, int status) {
        // Unlike createItem, this stores the status even when it is lower than the recorded step,
        // and the inviteId is not checked for emptiness.
        inviteStatus.put(inviteId, status);
    }
}
