// Stands in for the NetEase IM SDK (NIM): small in-process replacement, one store shared by all accounts of this process.
package com.netease.nimlib.sdk.msg;

import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.friend.FriendService;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.MessageReceipt;
import com.netease.nimlib.sdk.msg.model.QueryDirectionEnum;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.netease.nimlib.sdk.uinfo.UserService;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The message store: each account's history (its own copies, in time order), recent contacts
 * with unread counts, and the account it is chatting with. Queries answer for the logged-in
 * account.
 */
public class MsgService {
    public static final String MSG_CHATTING_ACCOUNT_ALL = "all";
    public static final String MSG_CHATTING_ACCOUNT_NONE = null;

    private final Map<String, List<IMMessage>> histories = new HashMap<>();
    private final Map<String, Map<String, RecentContact>> recents = new HashMap<>();
    private final Map<String, String> chatting = new HashMap<>();
    private long lastTime;

    /**
     * Sends from the logged-in account: on the main thread the message goes from sending to
     * success (or fail), and the receiver gets its own copy in history, recent contacts and its
     * receive observers.
     */
    public synchronized InvocationFuture<Void> sendMessage(IMMessage message, boolean resend) {
        InvocationFuture<Void> future = new InvocationFuture<>();
        String from = NIMClient.getCurrentAccount();
        if (from == null) {
            message.setStatus(MsgStatusEnum.fail);
            future.complete(1000, null);
            return future;
        }
        message.setFromAccount(from);
        message.setFromNick(nick(from));
        message.setStatus(MsgStatusEnum.sending);
        // resend is not read here, unlike the SDK; a message whose uuid is already in the sender's
        // history counts as a resend and keeps its time and extension.
        if (find(history(from), message.getUuid()) < 0) {
            message.setTime(nextTime());
            message.setRemoteExtension(roundTrip(message.getRemoteExtension()));
        }
        NIMClient.runOnMain(() -> deliver(message, future));
        return future;
    }

    private synchronized void deliver(IMMessage message, InvocationFuture<Void> future) {
        String from = message.getFromAccount();
        // The session id is taken as the receiving account whatever the session type, so a team
        // session's message goes to one account of that id, where the SDK delivers it to every
        // member.
        String to = message.getSessionId();
        MsgServiceObserve observe = NIMClient.getService(MsgServiceObserve.class);
        List<IMMessage> own = history(from);
        if (find(own, message.getUuid()) < 0) {
            own.add(message);
        }
        boolean blocked = NIMClient.getService(FriendService.class).isBlocked(to, from);
        message.setStatus(blocked ? MsgStatusEnum.fail : MsgStatusEnum.success);
        message.setInBlackList(blocked);
        observe.dispatch(observe.recents, from, Collections.singletonList(putRecent(from, message, 0)));
        if (blocked) {
            future.complete(7101, null);
            return;
        }
        if (!from.equals(to) && find(history(to), message.getUuid()) < 0) {
            // As the SDK does, the receiver holds the sender's user info before it hears of the message.
            NIMClient.getService(UserService.class).fetchUserInfo(Collections.singletonList(from));
            IMMessage copy = new IMMessage(message.getUuid(), from, message.getSessionType(), message.getMsgType(),
                    message.getContent(), message.getAttachment(), message.getTime());
            copy.setFromAccount(from);
            copy.setFromNick(message.getFromNick());
            copy.setDirect(MsgDirectionEnum.In);
            copy.setStatus(MsgStatusEnum.success);
            copy.setRemoteExtension(roundTrip(message.getRemoteExtension()));
            copy.setPushPayload(message.getPushPayload());
            history(to).add(copy);
            String peer = chatting.get(to);
            boolean read = from.equals(peer) || MSG_CHATTING_ACCOUNT_ALL.equals(peer);
            observe.dispatch(observe.recents, to, Collections.singletonList(putRecent(to, copy, read ? 0 : 1)));
            observe.dispatch(observe.receive, to, new ArrayList<>(Collections.singletonList(copy)));
        }
        future.complete(200, null);
    }

    /** Saves changes the app made to its copy (e.g. the local extension). */
    public synchronized void updateIMMessage(IMMessage message) {
        List<IMMessage> list = history(NIMClient.getCurrentAccount());
        int i = find(list, message.getUuid());
        if (i >= 0) {
            list.set(i, message);
        }
    }

    public synchronized InvocationFuture<List<RecentContact>> queryRecentContacts() {
        InvocationFuture<List<RecentContact>> future = new InvocationFuture<>();
        future.complete(200, queryRecentContactsBlock());
        return future;
    }

    /** Newest first. */
    public synchronized List<RecentContact> queryRecentContactsBlock() {
        List<RecentContact> list = new ArrayList<>(recents(NIMClient.getCurrentAccount()).values());
        Collections.sort(list, (a, b) -> Long.compare(b.getTime(), a.getTime()));
        return list;
    }

    /**
     * sessionType is not read: contacts are keyed by contact id alone, whereas the SDK keeps P2P
     * and team sessions apart.
     */
    public synchronized RecentContact queryRecentContact(String account, SessionTypeEnum sessionType) {
        return recents(NIMClient.getCurrentAccount()).get(account);
    }

    /** Removes the conversation from the list; its history stays. */
    public synchronized void deleteRecentContact(RecentContact contact) {
        if (contact != null) {
            recents(NIMClient.getCurrentAccount()).remove(contact.getContactId());
        }
    }

    public synchronized InvocationFuture<List<IMMessage>> queryMessageListByUuid(List<String> uuids) {
        InvocationFuture<List<IMMessage>> future = new InvocationFuture<>();
        future.complete(200, queryMessageListByUuidBlock(uuids));
        return future;
    }

    public synchronized List<IMMessage> queryMessageListByUuidBlock(List<String> uuids) {
        List<IMMessage> list = new ArrayList<>();
        for (IMMessage m : history(NIMClient.getCurrentAccount())) {
            if (uuids.contains(m.getUuid())) {
                list.add(m);
            }
        }
        return list;
    }

    /**
     * Up to limit messages of the anchor's session, older (QUERY_OLD) or newer than the anchor;
     * an anchor time of 0 means now. asc gives them oldest first, else newest first.
     */
    public synchronized InvocationFuture<List<IMMessage>> queryMessageListEx(IMMessage anchor, QueryDirectionEnum direction,
                                                                             int limit, boolean asc) {
        List<IMMessage> session = new ArrayList<>();
        for (IMMessage m : history(NIMClient.getCurrentAccount())) {
            if (m.getSessionId().equals(anchor.getSessionId())) {
                session.add(m);
            }
        }
        long time = anchor.getTime();
        boolean old = direction == QueryDirectionEnum.QUERY_OLD;
        List<IMMessage> page = new ArrayList<>();
        for (int i = 0; i < session.size() && page.size() < limit; i++) {
            IMMessage m = session.get(old ? session.size() - 1 - i : i);
            if (old ? (time == 0 || m.getTime() < time) : m.getTime() > time) {
                page.add(m);
            }
        }
        if (old == asc) {
            Collections.reverse(page);
        }
        InvocationFuture<List<IMMessage>> future = new InvocationFuture<>();
        future.complete(200, page);
        return future;
    }

    public synchronized void clearUnreadCount(String account, SessionTypeEnum sessionType) {
        String owner = NIMClient.getCurrentAccount();
        RecentContact contact = recents(owner).get(account);
        if (contact != null && contact.getUnreadCount() > 0) {
            List<IMMessage> list = history(owner);
            int i = find(list, contact.getRecentMessageId());
            if (i >= 0) {
                MsgServiceObserve observe = NIMClient.getService(MsgServiceObserve.class);
                observe.dispatch(observe.recents, owner, Collections.singletonList(putRecent(owner, list.get(i), -contact.getUnreadCount())));
            }
        }
    }

    public synchronized int getTotalUnreadCount() {
        int total = 0;
        for (RecentContact contact : recents(NIMClient.getCurrentAccount()).values()) {
            total += contact.getUnreadCount();
        }
        return total;
    }

    /** Messages from the account being chatted with ("all": any) add no unread count. */
    public synchronized void setChattingAccount(String account, SessionTypeEnum sessionType) {
        String owner = NIMClient.getCurrentAccount();
        chatting.put(owner, account);
        if (account != null && !MSG_CHATTING_ACCOUNT_ALL.equals(account)) {
            clearUnreadCount(account, sessionType);
        }
    }

    /** The logged-in account has read sessionId's messages up to message; the sender hears it. */
    public synchronized InvocationFuture<Void> sendMessageReceipt(String sessionId, IMMessage message) {
        InvocationFuture<Void> future = new InvocationFuture<>();
        String owner = NIMClient.getCurrentAccount();
        if (owner == null) {
            future.complete(1000, null);
            return future;
        }
        long time = message.getTime();
        for (IMMessage m : history(sessionId)) {
            if (owner.equals(m.getSessionId()) && m.getDirect() == MsgDirectionEnum.Out && m.getTime() <= time) {
                m.setRemoteRead(true);
            }
        }
        MsgServiceObserve observe = NIMClient.getService(MsgServiceObserve.class);
        observe.dispatch(observe.receipts, sessionId, Collections.singletonList(new MessageReceipt(owner, time)));
        future.complete(200, null);
        return future;
    }

    private RecentContact putRecent(String owner, IMMessage last, int unreadDelta) {
        RecentContact old = recents(owner).get(last.getSessionId());
        RecentContact contact = new RecentContact(last, (old != null ? old.getUnreadCount() : 0) + unreadDelta);
        recents(owner).put(last.getSessionId(), contact);
        return contact;
    }

    private List<IMMessage> history(String owner) {
        List<IMMessage> list = histories.get(owner);
        if (list == null) {
            list = new ArrayList<>();
            histories.put(owner, list);
        }
        return list;
    }

    private Map<String, RecentContact> recents(String owner) {
        Map<String, RecentContact> map = recents.get(owner);
        if (map == null) {
            map = new LinkedHashMap<>();
            recents.put(owner, map);
        }
        return map;
    }

    private static int find(List<IMMessage> list, String uuid) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getUuid().equals(uuid)) {
                return i;
            }
        }
        return -1;
    }

    /** Times are unique and rising, so paging by time never skips or repeats a message. */
    private long nextTime() {
        lastTime = Math.max(System.currentTimeMillis(), lastTime + 1);
        return lastTime;
    }

    private static String nick(String account) {
        NimUserInfo info = NIMClient.getService(UserService.class).getUserInfo(account);
        return info != null && info.getName() != null ? info.getName() : account;
    }

    /** As the SDK sends the map as JSON: nested objects come back as HashMap, arrays as ArrayList. */
    @SuppressWarnings("unchecked")
    private static Map<String, Object> roundTrip(Map<String, Object> map) {
        if (map == null) {
            return null;
        }
        try {
            return (Map<String, Object>) fromJson(new JSONObject(new JSONObject(map).toString()));
        } catch (JSONException e) {
            return null;
        }
    }

    private static Object fromJson(Object value) throws JSONException {
        if (value instanceof JSONObject) {
            JSONObject object = (JSONObject) value;
            HashMap<String, Object> map = new HashMap<>();
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                map.put(key, fromJson(object.get(key)));
            }
            return map;
        }
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                list.add(fromJson(array.get(i)));
            }
            return list;
        }
        return value == JSONObject.NULL ? null : value;
    }
}
