/*
 * Keeps one JobInfo per chat account. The first write by any put method creates it, and each put
 * fills its own group of fields: profile, job status, or last message with its read flag. get
 * returns null for an account never written. After remove or clear, the next put starts a fresh
 * JobInfo.
 */
package com.lorrera.recruit.model;

import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 会话联系人信息缓存，按云信账号保存
 */
public class ContactRepository {
    private final Map<String, JobInfo> contacts = new HashMap<>();

    /** An entry is made by the first put of any kind for the account. */
    private synchronized JobInfo getOrCreate(String account) {
        JobInfo info = contacts.get(account);
        if (info == null) {
            info = new JobInfo();
            contacts.put(account, info);
        }
        return info;
    }

    public void putUserInfo(String account, NimUserInfo userInfo) {
        getOrCreate(account).setUserInfo(userInfo.getName(), userInfo.getAvatar());
    }

    public void putStatus(String account, JSONObject status) {
        getOrCreate(account).setStatus(status);
    }

    /**
     * A sent message counts as read once the peer's receipt says so; null or received messages are
     * read.
     */
    public void putRecentMessage(String account, IMMessage message) {
        JobInfo info = getOrCreate(account);
        info.setLastMessage(message);
        // Example: an outgoing message the peer has not read yet gives read false. An incoming
        // message, or a null one, gives true.
        info.setRead(message == null || message.getDirect() != MsgDirectionEnum.Out || message.isRemoteRead());
    }

    public synchronized JobInfo get(String account) {
        return contacts.get(account);
    }

    public synchronized void remove(String account) {
        contacts.remove(account);
    }

    public synchronized void clear() {
        contacts.clear();
    }
}
