/*
 * Singleton front for the NetEase IM SDK on the recruiter side. init hands the SDK any saved
 * account. connect logs in explicitly and subscribes one shared recent-contact observer. The
 * remaining methods wrap message, unread, receipt, history and user-info calls. Recent-contact
 * changes flow from the SDK through recentContactObserver to the single MessageListener, while
 * reload sends the full contact list to the single ContactListener. Asynchronous SDK results are
 * adapted to the small Callback interface, with failures delivered as null, and removeObservers
 * unsubscribes and drops both listeners.
 */
package com.lorrera.recruit.utils;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.SDKOptions;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.MessageReceipt;
import com.netease.nimlib.sdk.msg.model.QueryDirectionEnum;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.netease.nimlib.sdk.uinfo.UserService;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

import java.util.Collections;
import java.util.List;

/**
 * The recruiter side's glue over NetEase IM: login, the open chat, unread/receipts, history,
 * and the listeners of the message tab.
 */
public class ChatEventCenter {

    /** Changed recent contacts (observeRecentContact). */
    public interface MessageListener {
        void addP2PContacts(List<RecentContact> contacts);
    }

    /** The whole recent-contact list after a (re)load. */
    public interface ContactListener {
        void onContactsUpdated(Object contacts);
    }

    public interface SendMsgCallback {
        void onSent(IMMessage message);
    }

    public interface Callback<T> {
        void onResult(T result);
    }

    private static final ChatEventCenter instance = new ChatEventCenter();

    public static ChatEventCenter getInstance() {
        return instance;
    }

    /**
     * Only one listener of each kind is kept; adding another replaces the previous one.
     */
    private MessageListener messageListener;
    private ContactListener contactListener;
    /**
     * Set and cleared only by setChatPageActive.
     */
    private Activity chatPage;

    private final Observer<List<RecentContact>> recentContactObserver = new Observer<List<RecentContact>>() {
        @Override
        public void onEvent(List<RecentContact> contacts) {
            // The listener is read when each event arrives, so changes that come while none is set
            // are dropped.
            if (messageListener != null) messageListener.addP2PContacts(contacts);
        }
    };

    public void init(Context context) {
        String account = UserPrefs.getNeteaseIMUserId();
        // With no saved account the SDK is given no login info, so it starts logged out until
        // connect runs.
        NIMClient.init(context, TextUtils.isEmpty(account) ? null
                : new LoginInfo(account, UserPrefs.getNeteaseIMUserSig()), new SDKOptions());
    }

    /** Logs in with the saved IM account and listens for contact changes. */
    public void connect() {
        String account = UserPrefs.getNeteaseIMUserId();
        if (!TextUtils.isEmpty(account)) {
            NIMClient.getService(AuthService.class).login(new LoginInfo(account, UserPrefs.getNeteaseIMUserSig()));
        }
        // Runs even when no account is saved, so contact changes are observed either way.
        NIMClient.getService(MsgServiceObserve.class).observeRecentContact(recentContactObserver, true);
    }

    /** Reconnects when logged out and hands the recent contacts to the contact listener again. */
    public void reload() {
        // Logs in again only when the SDK status is not LOGINED, so repeated reloads do not
        // restart a live session.
        if (NIMClient.getStatus() != StatusCode.LOGINED) connect();
        queryRecentContacts(contacts -> {
            // A failed query arrives as null from ResultAdapter and is skipped, so the listener
            // keeps its last list.
            if (contactListener != null && contacts != null) contactListener.onContactsUpdated(contacts);
        });
    }

    public void addMessageListener(MessageListener listener) {
        messageListener = listener;
        // Registering here as well lets a listener added before connect still receive changes.
        NIMClient.getService(MsgServiceObserve.class).observeRecentContact(recentContactObserver, true);
    }

    public void addContactListener(ContactListener listener) {
        contactListener = listener;
    }

    public void removeObservers() {
        NIMClient.getService(MsgServiceObserve.class).observeRecentContact(recentContactObserver, false);
        messageListener = null;
        contactListener = null;
    }

    public void observeReceipts(Observer<List<MessageReceipt>> observer, boolean register) {
        NIMClient.getService(MsgServiceObserve.class).observeMessageReceipt(observer, register);
    }

    public void setChatPageActive(Activity activity, boolean active) {
        if (active) {
            // A later page replaces an earlier one. Deactivating clears the field only if that
            // same activity is still stored, so an old page closing after a new one opened leaves
            // the new one in place.
            chatPage = activity;
        } else if (chatPage == activity) {
            chatPage = null;
        }
    }

    public void setCurrentChat(String account) {
        NIMClient.getService(MsgService.class).setChattingAccount(account, SessionTypeEnum.P2P);
    }

    public void leaveSession(String account) {
        NIMClient.getService(MsgService.class).setChattingAccount(MsgService.MSG_CHATTING_ACCOUNT_NONE, SessionTypeEnum.P2P);
    }

    public void markRead(String account) {
        NIMClient.getService(MsgService.class).clearUnreadCount(account, SessionTypeEnum.P2P);
    }

    public void markMessageRead(String account, IMMessage message) {
        if (message != null) NIMClient.getService(MsgService.class).sendMessageReceipt(account, message);
    }

    public int getUnreadMessageCount() {
        return NIMClient.getService(MsgService.class).getTotalUnreadCount();
    }

    // ---- messages

    public void sendMessage(IMMessage message, SendMsgCallback callback) {
        // false marks this as a first send, not a resend.
        NIMClient.getService(MsgService.class).sendMessage(message, false).setCallback(new RequestCallback<Void>() {
            @Override
            public void onSuccess(Void result) {
                // Success passes the same message object back, while failure and exception both
                // pass null, so callers tell the outcome by checking for null.
                callback.onSent(message);
            }

            @Override
            public void onFailed(int code) {
                callback.onSent(null);
            }

            @Override
            public void onException(Throwable exception) {
                callback.onSent(null);
            }
        });
    }

    /** Saves the message's current state (extensions) in the store. */
    public void addMessage(String account, IMMessage message) {
        NIMClient.getService(MsgService.class).updateIMMessage(message);
    }

    /** Anchor for the first history page: an empty message of time 0 (the latest messages). */
    public IMMessage getOldestMessage(String account) {
        // Time 0 as the anchor asks QUERY_OLD for the newest page; loadHistory then pages
        // backwards from whichever message is passed as the anchor.
        return MessageBuilder.createEmptyMessage(account, SessionTypeEnum.P2P, 0);
    }

    /** 20 messages older than the anchor, newest first. */
    public void loadHistory(IMMessage anchor, RequestCallback callback) {
        NIMClient.getService(MsgService.class).queryMessageListEx(anchor, QueryDirectionEnum.QUERY_OLD, 20, false)
                .setCallback(callback);
    }

    /** Hands this account's recent contact to the message listener. */
    public void refreshContact(String account) {
        RecentContact contact = NIMClient.getService(MsgService.class).queryRecentContact(account, SessionTypeEnum.P2P);
        if (contact != null && messageListener != null) {
            messageListener.addP2PContacts(Collections.singletonList(contact));
        }
    }

    public void queryRecentContacts(Callback<List<RecentContact>> callback) {
        NIMClient.getService(MsgService.class).queryRecentContacts().setCallback(new ResultAdapter<>(callback));
    }

    public void queryMessagesByUuids(List<String> uuids, Callback<List<IMMessage>> callback) {
        NIMClient.getService(MsgService.class).queryMessageListByUuid(uuids).setCallback(new ResultAdapter<>(callback));
    }

    public void queryMessageByUuid(String uuid, Callback<IMMessage> callback) {
        // An empty or failed result becomes null, so the caller gets exactly one message or null.
        queryMessagesByUuids(Collections.singletonList(uuid),
                list -> callback.onResult(list == null || list.isEmpty() ? null : list.get(0)));
    }

    public void fetchUserInfo(String account, RequestCallback callback) {
        NIMClient.getService(UserService.class).fetchUserInfo(Collections.singletonList(account)).setCallback(callback);
    }

    /**
     * Unlike the raw RequestCallback overload above, this one delivers failures as null and
     * unwraps the single-element list.
     */
    public void fetchUserInfo(String account, Callback<NimUserInfo> callback) {
        NIMClient.getService(UserService.class).fetchUserInfo(Collections.singletonList(account))
                .setCallback(new ResultAdapter<List<NimUserInfo>>(
                        list -> callback.onResult(list == null || list.isEmpty() ? null : list.get(0))));
    }

    /** A RequestCallback that hands the result (null on failure) to a Callback. */
    private static class ResultAdapter<T> implements RequestCallback<T> {
        private final Callback<T> callback;

        ResultAdapter(Callback<T> callback) {
            this.callback = callback;
        }

        @Override
        public void onSuccess(T result) {
            callback.onResult(result);
        }

        @Override
        public void onFailed(int code) {
            // The error code is dropped; callers only see null.
            callback.onResult(null);
        }

        @Override
        public void onException(Throwable exception) {
            callback.onResult(null);
        }
    }
}
