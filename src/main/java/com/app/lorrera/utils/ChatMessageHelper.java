/*
 * Maps each IM message to a numbered list item type for the chat view, and tracks the highest
 * invite step seen for each invite id. wrapMessage first checks the remote extension's chatType
 * for special card types, copying chosen fields from its chatTypeData map as extras. Any other
 * message is typed by its direction and by the invite info that parseInviteInfo reads. Because
 * wrapMessage calls parseInviteInfo, wrapping messages fills the step cache that getInviteStep
 * reads, and clearInviteSteps empties it. The helper is one eagerly built instance.
 */
package com.app.lorrera.utils;

import android.text.TextUtils;

import com.app.lorrera.callback.MultiTypeItem;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 消息类型转换
 */
public class ChatMessageHelper {

    // 单例实例
    private static final ChatMessageHelper INSTANCE = new ChatMessageHelper();

    /**
     * Maps an invite id to the highest positive step parseInviteInfo has seen for it, or to
     * whatever putInviteStep last wrote.
     */
    private Map<String, Integer> inviteStepCache;

    // 私有构造，防止外部实例化
    private ChatMessageHelper() {
        inviteStepCache = new HashMap<>();
    }

    public static ChatMessageHelper getInstance() {
        return INSTANCE;
    }

    /**
     * Copies each listed key from the extension's chatTypeData map into the item's extras. A
     * listed key that is absent from that map is copied with a null value. A missing extension or
     * data map leaves the item with no extras.
     */
    private MultiTypeItem<IMMessage> createMessageWithExtras(int type, IMMessage message, List<String> extraKeys) {
        MultiTypeItem<IMMessage> item = new MultiTypeItem<>(type, message);
        Map<String, Object> attachment = message.getRemoteExtension();
        if (attachment != null) {
            Map<String, Object> data = (Map<String, Object>) attachment.get("chatTypeData");
            if (data != null) {
                for (String key : extraKeys) {
                    item.putExtra(key, data.get(key));
                }
            }
        }
        return item;
    }

    private MultiTypeItem<IMMessage> createMessage(int type, IMMessage message) {
        return new MultiTypeItem<>(type, message);
    }

    public MultiTypeItem<IMMessage> wrapMessage(IMMessage message) {
        Map<String, Object> remoteExtension = message.getRemoteExtension();
        // With no extension the value is the text "null", which is not empty and matches no case,
        // so such messages go on to the invite logic below.
        String chatType = String.valueOf(remoteExtension != null ? remoteExtension.get("chatType") : null);

        if (!TextUtils.isEmpty(chatType)) {
            switch (chatType) {
                case "1":
                    return createMessageWithExtras(10, message,
                            Collections.singletonList("todo"));

                case "2":
                    return new MultiTypeItem<>(9, message);

                case "4":
                    return createMessageWithExtras(5, message,
                            Collections.singletonList("completeResumeTip"));

                case "5":
                    return createMessageWithExtras(6, message,
                            Collections.singletonList("completeResumeTip"));

                case "10":
                    if (message.getDirect() == MsgDirectionEnum.In) {
                        return createMessage(11, message);
                    }
                    // fall-through 对于非 incoming，继续处理邀请

                case "11":
                    // A chatType "10" message that is not incoming falls through into this check,
                    // fails it again and breaks, so it is typed by the invite logic below.
                    if (message.getDirect() == MsgDirectionEnum.In) {
                        return createMessage(12, message);
                    }
                    break;

                case "7":
                    if (message.getDirect() == MsgDirectionEnum.In) {
                        return createMessageWithExtras(7, message,
                                Collections.singletonList("accountPhone"));
                    }
                    break;

                case "9":
                    if (message.getDirect() == MsgDirectionEnum.In) {
                        return createMessageWithExtras(8, message,
                                Collections.singletonList("accountWeixin"));
                    }
                    break;
            }
        }

        // 根据邀请信息和消息方向区分类型
        JSONObject inviteInfo = parseInviteInfo(message);
        int inviteStep = 0;
        String inviteId = "";
        if (inviteInfo != null) {
            inviteStep = inviteInfo.optInt("inviteStep");
            inviteId = inviteInfo.optString("inviteId");
        }

        // Outgoing messages with a step below 4, including a missing step of 0, become plain type
        // 2. A step of 4 or more gives type 4, which carries the invite id.
        if (message.getDirect() == MsgDirectionEnum.Out) {
            if (inviteStep != 4 && inviteStep < 4) {
                return new MultiTypeItem<>(2, message);
            } else {
                return new MultiTypeItem<>(4, message, inviteId);
            }
        } else if (message.getDirect() == MsgDirectionEnum.In) {
            // An incoming message becomes the invite card type 3 only at step 1; every other
            // incoming step gives plain type 1.
            if (1 == inviteStep) {
                return new MultiTypeItem<>(3, message, inviteId);
            } else {
                return new MultiTypeItem<>(1, message);
            }
        } else {
            return new MultiTypeItem<>(2, message);
        }
    }

    /**
     * 获取已记录的 inviteStep
     */
    public int getInviteStep(String inviteId) {
        if (!TextUtils.isEmpty(inviteId) && inviteStepCache.containsKey(inviteId)) {
            return inviteStepCache.get(inviteId);
        }
        return 0;
    }

    /**
     * Returns the invite info as JSON only when the extension holds a non-empty HashMap under
     * inviteInfo; otherwise it returns null. As a side effect it records the step for a non-empty
     * invite id when the step is positive, keeping the larger value: stored 2 and new 3 gives 3,
     * while stored 3 and new 2 keeps 3.
     */
    public JSONObject parseInviteInfo(IMMessage message) {
        Map<String, Object> extention = message.getRemoteExtension();

        if (extention != null) {
            Object inviteInfo = extention.get("inviteInfo");

            if (inviteInfo instanceof HashMap) {
                JSONObject jsonObject = new JSONObject((HashMap) inviteInfo);
                if (((HashMap) inviteInfo).size() > 0) {
                    JSONObject inviteInfoObj = jsonObject;

                    int currentInviteStep = jsonObject.optInt("inviteStep", 0);

                    String inviteId = inviteInfoObj.optString("inviteId");
                    // 如果解析到了 inviteStep，记录到缓存
                    if (currentInviteStep > 0 && !TextUtils.isEmpty(inviteId)) {
                        if (inviteStepCache.containsKey(inviteId)) {
                            int recordInviteStep = inviteStepCache.get(inviteId);
                            //更新状态
                            if (recordInviteStep < currentInviteStep) {
                                inviteStepCache.put(inviteId, currentInviteStep);
                            }
                        } else {
                            inviteStepCache.put(inviteId, currentInviteStep);
                        }
                    }
                    return inviteInfoObj;
                }
            }
        }
        return null;
    }

    /**
     * 清空邀请步骤缓存
     */
    public void clearInviteSteps() {
        if (null != inviteStepCache) {
            inviteStepCache.clear();
        }
    }

    /**
     * 放置邀请步骤缓存
     *
     * @param inviteId   邀请id
     * @param inviteStep 步骤
     */
    public void putInviteStep(String inviteId, int inviteStep) {
        // Overwrites without comparing, so unlike parseInviteInfo this can lower a stored step.
        inviteStepCache.put(inviteId, inviteStep);
    }
}
