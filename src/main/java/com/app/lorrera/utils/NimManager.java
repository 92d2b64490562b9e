/*
 * Wraps the IM SDK client. init starts the client and logs in with the account stored in
 * UserPrefs; the other methods forward queries and observer registrations to the SDK's services.
 * Results come back through small callbacks. The Done base drops failures, so most callers simply
 * hear nothing when a query fails. Recent-contact changes fan out through one observer to every
 * added listener, and recent-contact query results also go to every added ResultCallback. A mute
 * set is cached locally and refreshed on each login.
 */
package com.app.lorrera.utils;

import android.content.Context;
import android.text.TextUtils;

import com.app.lorrera.callback.AppContext;
import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.SDKOptions;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.friend.FriendService;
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

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

/**
 * 求职端网易云信: login with the saved IM account, queries and observers used by the chat screens.
 */
public class NimManager {

    private static final NimManager INSTANCE = new NimManager();
    /**
     * Messages per history page.
     */
    private static final int PAGE_SIZE = 20;

    /** 聊天消息通知开关 (UserPrefs.setChatNotify keeps it in step). */
    public boolean notifyEnabled = true;

    private final List<RecentContactListener> recentContactListeners = new ArrayList<>();
    private final List<ResultCallback> resultCallbacks = new ArrayList<>();
    /**
     * Filled by refreshMuteList and handed out as is by getMuteList. Callers therefore see later
     * refreshes and their own changes alike.
     */
    private final Collection<String> muteList = new HashSet<>();

    /**
     * Kept as one field so the very same instance is passed when registering and when
     * unregistering. The listener list is copied before the loop, so the list may change while
     * listeners are being notified.
     */
    private final Observer<List<RecentContact>> recentContactObserver = contacts -> {
        for (RecentContactListener listener : new ArrayList<>(recentContactListeners)) {
            listener.onRecentContactsChanged(contacts);
        }
    };

    public static NimManager getInstance() {
        return INSTANCE;
    }

    /** Starts the IM client; in the main process the saved IM account logs in at once. */
    public void init(Context context) {
        NIMClient.init(context, null, new SDKOptions());
        // Only when the app context is set does init read the notify switch and log in; otherwise
        // the client is only initialised.
        if (AppContext.getContext() != null) {
            notifyEnabled = UserPrefs.getChatNotify();
            login();
        }
    }

    /** Logs in with the saved IM account unless already logged in. */
    public void login() {
        String account = UserPrefs.getNeteaseIMUserId();
        String token = UserPrefs.getNeteaseIMUserSig();
        // Skips when no account is saved, or when the client is already logged in as that same
        // account (&& binds before ||). Repeated calls therefore do not log in again.
        if (TextUtils.isEmpty(account) || NIMClient.getStatus() == StatusCode.LOGINED
                && account.equals(NIMClient.getCurrentAccount())) {
            return;
        }
        NIMClient.getService(AuthService.class).login(new LoginInfo(account, token));
        // The mute list is read from the friend service right after the login request is made.
        refreshMuteList();
    }

    // ---------------------------------------------------------------- listeners

    public void addRecentContactListener(RecentContactListener listener) {
        // Adding the same listener twice has no effect. removeListeners is the only way to drop
        // listeners, and it drops all of them.
        if (!recentContactListeners.contains(listener)) recentContactListeners.add(listener);
    }

    public void addResultCallback(ResultCallback callback) {
        if (!resultCallbacks.contains(callback)) resultCallbacks.add(callback);
    }

    public void removeListeners() {
        recentContactListeners.clear();
        resultCallbacks.clear();
    }

    /** Receipts go to the observer; recent-contact changes go to the added listeners. */
    @SuppressWarnings("unchecked")
    public void registerObservers(Observer receiptObserver, boolean register) {
        MsgServiceObserve observe = NIMClient.getService(MsgServiceObserve.class);
        // register true adds both observers and false removes them. Pass the same receipt observer
        // both times.
        observe.observeMessageReceipt(receiptObserver, register);
        observe.observeRecentContact(recentContactObserver, register);
    }

    public void observeMessageReceipt(Observer<List<MessageReceipt>> observer, boolean register) {
        NIMClient.getService(MsgServiceObserve.class).observeMessageReceipt(observer, register);
    }

    // ---------------------------------------------------------------- messages

    /** The recent contacts, to the callback and to every added ResultCallback. */
    @SuppressWarnings("unchecked")
    public void queryRecentContacts(ResultCallback<List<RecentContact>> callback) {
        NIMClient.getService(MsgService.class).queryRecentContacts().setCallback(new Done<List<RecentContact>>() {
            @Override
            public void onSuccess(List<RecentContact> contacts) {
                // callback must not be null. It runs before the added ResultCallbacks, and none of
                // them run if the query fails.
                callback.onResult(contacts);
                for (ResultCallback cb : new ArrayList<>(resultCallbacks)) {
                    cb.onResult(contacts);
                }
            }
        });
    }

    public void queryMessagesByUuids(List<String> uuids, ResultCallback<List<IMMessage>> callback) {
        NIMClient.getService(MsgService.class).queryMessageListByUuid(uuids).setCallback(new Done<List<IMMessage>>() {
            @Override
            public void onSuccess(List<IMMessage> messages) {
                callback.onResult(messages);
            }
        });
    }

    /** The message with that uuid, or null. */
    public void queryMessageByUuid(String uuid, ResultCallback<IMMessage> callback) {
        queryMessagesByUuids(Collections.singletonList(uuid),
                messages -> callback.onResult(messages == null || messages.isEmpty() ? null : messages.get(0)));
    }

    /** Loads the users' info; the callback gets the List of NimUserInfo. */
    @SuppressWarnings("unchecked")
    public void fetchUserInfo(String account, RequestCallback callback) {
        NIMClient.getService(UserService.class).fetchUserInfo(Collections.singletonList(account)).setCallback(callback);
    }

    public void fetchUserInfo(String account) {
        // Starts the fetch only; the result is not delivered here.
        NIMClient.getService(UserService.class).fetchUserInfo(Collections.singletonList(account));
    }

    /** The account's user info, or null. */
    public void loadUserInfo(String account, ResultCallback<NimUserInfo> callback) {
        NIMClient.getService(UserService.class).fetchUserInfo(Collections.singletonList(account)).setCallback(new Done<List<NimUserInfo>>() {
            @Override
            public void onSuccess(List<NimUserInfo> users) {
                callback.onResult(users == null || users.isEmpty() ? null : users.get(0));
            }

            @Override
            public void onFailed(int code) {
                callback.onResult(null);
            }
        });
    }

    /** Loads the newest page of the chat with that account. */
    @SuppressWarnings("unchecked")
    public void loadHistory(String account, RequestCallback callback) {
        queryOlder(createEmptyMessage(account), callback);
    }

    public IMMessage createEmptyMessage(String account) {
        // An empty P2P message with time 0, used only as the query anchor.
        return MessageBuilder.createEmptyMessage(account, SessionTypeEnum.P2P, 0);
    }

    /** One page of older messages before the anchor. */
    public void queryHistoryMessages(IMMessage anchor, RequestCallback<List<IMMessage>> callback) {
        queryOlder(anchor, callback);
    }

    /** Newest first, so callers inserting each at the top end with the oldest on top. */
    @SuppressWarnings("unchecked")
    private void queryOlder(IMMessage anchor, RequestCallback callback) {
        InvocationFuture<List<IMMessage>> future = NIMClient.getService(MsgService.class)
                .queryMessageListEx(anchor, QueryDirectionEnum.QUERY_OLD, PAGE_SIZE, false);
        if (callback != null) future.setCallback(callback);
    }

    public void sendReadReceipt(String account, IMMessage message) {
        NIMClient.getService(MsgService.class).sendMessageReceipt(account, message);
    }

    public void clearUnread(String account) {
        // Resets the unread count of the P2P session with that account.
        NIMClient.getService(MsgService.class).clearUnreadCount(account, SessionTypeEnum.P2P);
    }

    // ---------------------------------------------------------------- mute list

    /** Accounts whose messages do not notify. */
    public Collection<String> getMuteList() {
        return muteList;
    }

    public void refreshMuteList() {
        // Cleared and refilled in place rather than replaced, so references obtained from
        // getMuteList stay current.
        muteList.clear();
        muteList.addAll(NIMClient.getService(FriendService.class).getMuteList());
    }

    /** RequestCallback that ignores failures unless told otherwise. */
    private abstract static class Done<T> implements RequestCallback<T> {
        @Override
        public void onFailed(int code) {
        }

        @Override
        public void onException(Throwable exception) {
        }
    }

    public interface RecentContactListener {
        void onRecentContactsChanged(List<RecentContact> recentContactList);
    }

    public interface ResultCallback<T> {
        void onResult(T result);
    }
}
