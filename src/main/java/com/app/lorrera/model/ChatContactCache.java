/*
 * Keeps one ChatContactRelative per IM account id and fills it from three sources: user profile
 * info, a JSON record of job and chat fields, and the latest message. Each update method goes
 * through getOrCreate, so updates can arrive in any order and the first one creates the entry.
 * getContact returns null for ids that were never updated or were removed.
 */
package com.app.lorrera.model;

import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 联系人缓存
 */
public class ChatContactCache {
    private HashMap<String, ChatContactRelative> contacts = new HashMap<>();

    /**
     * Returns the existing entry or inserts an empty one; the lookup and insert run together under
     * the instance lock.
     */
    private synchronized ChatContactRelative getOrCreate(String imId) {
        ChatContactRelative relative = contacts.get(imId);
        if (relative == null) {
            relative = new ChatContactRelative();
            contacts.put(imId, relative);
        }
        return relative;
    }
    public void updateUserInfo(String accountId, NimUserInfo info) {
        ChatContactRelative relative = getOrCreate(accountId);
        relative.setContactName(info.getName());
        relative.setAvatar(info.getAvatar());
    }
    /**
     * Missing JSON keys become empty strings for the text fields and 0 for chat_status and
     * is_communication, and these overwrite any earlier values.
     */
    public void updateRelativeInfo(String imId, JSONObject data) {
        ChatContactRelative relative = getOrCreate(imId);
        relative.setJobId(data.optString("job_flag"));
        relative.setJobName(data.optString("station"));
        relative.setStatus(data.optInt("chat_status", 0));
        relative.setCompanyNames(data.optString("company_name"));
        relative.setCommunicate(data.optInt("is_communication", 0));
        relative.setHrStation(data.optString("hr_station"));
    }

    public void updateLastMessage(String imId, IMMessage message) {
        ChatContactRelative relative = getOrCreate(imId);
        relative.setLastMessage(message);
        // Only outgoing messages take the read flag from the remote read receipt, so an unread
        // outgoing message gives hasRead false; incoming or null messages count as read.
        if (message != null && message.getDirect() == MsgDirectionEnum.Out) {
            relative.setHasRead(message.isRemoteRead());
        } else {
            relative.setHasRead(true);
        }
    }

    public ChatContactRelative getContact(String imId) {
        return contacts.get(imId);
    }

    public void removeContact(String imId) {
        contacts.remove(imId);
    }

    public void clear() {
        contacts.clear();
    }
}
