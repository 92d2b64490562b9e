// Stands in for the NetEase IM SDK (NIM): small in-process replacement, one store shared by all accounts of this process.
package com.netease.nimlib.sdk.msg.model;

import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

import java.io.Serializable;

/** A snapshot of one conversation of the owner: each change gives a new object. */
public class RecentContact implements Serializable {
    private final String contactId;
    private final String fromAccount;
    private final String fromNick;
    private final String content;
    private final long time;
    private final String recentMessageId;
    private final SessionTypeEnum sessionType;
    private final int unreadCount;

    /** last is the owner's copy of the newest message, so its session id is the contact. */
    public RecentContact(IMMessage last, int unreadCount) {
        contactId = last.getSessionId();
        fromAccount = last.getFromAccount();
        fromNick = last.getFromNick();
        content = last.getContent();
        time = last.getTime();
        recentMessageId = last.getUuid();
        sessionType = last.getSessionType();
        this.unreadCount = unreadCount;
    }

    public String getContactId() {
        return contactId;
    }

    public String getFromAccount() {
        return fromAccount;
    }

    public String getFromNick() {
        return fromNick;
    }

    public String getContent() {
        return content;
    }

    public long getTime() {
        return time;
    }

    public String getRecentMessageId() {
        return recentMessageId;
    }

    public SessionTypeEnum getSessionType() {
        return sessionType;
    }

    public int getUnreadCount() {
        return unreadCount;
    }
}
