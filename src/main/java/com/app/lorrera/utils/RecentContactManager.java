package com.app.lorrera.utils;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.app.lorrera.NetWorkRequest;
import com.app.lorrera.model.ChatContactCache;
import com.app.lorrera.model.ChatContactRelative;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.MessageReceipt;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.netease.nimlib.sdk.uinfo.UserService;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Keeps the recent P2P sessions in display order, a per-contact cache (chatStore) and an unread
 * counter, and pushes every change to the registered listeners.
 */
public class RecentContactManager {
    private static final String LOG_TAG = "q";

    private Activity activity;
    private String myAccount;

    private ChatContactCache chatStore;
    private List<RecentContact> contacts = new ArrayList<>();
    private JSONArray communicateInfo;
    private List<RecentContactListener> listeners;

    private int unreadTotal = 0;

    public RecentContactManager(Activity activity) {
        this.activity = activity;
        chatStore = new ChatContactCache();
        listeners = new ArrayList<>();

        myAccount = UserPrefs.getNeteaseIMUserId();
    }

    /**
     * Replaces the whole list. On null or empty input it only clears the list and notifies, so the
     * cache, the unread counter and ApiUrlBuilder.unreadImCount keep their old values.
     */
    public void setContacts(List<RecentContact> contacts) {
        if ((this.contacts != null) && (this.contacts.size() > 0))
            this.contacts.clear();

        if ((contacts == null) || (contacts.size() == 0)) {
            notifyContacts(this.contacts);
            return;
        }

        chatStore.clear();
        ApiUrlBuilder.unreadImCount = 0;
        unreadTotal = 0;

        List<String> lastMessageIds = new ArrayList<>();
        for (int i = 0; i < contacts.size(); i++) {
            RecentContact contact = contacts.get(i);

            // Counts contacts, not messages, over every session type. For example, P2P sessions
            // with 3 and 2 unread plus a team session with 1 unread give unreadTotal 3 and pageNo
            // 5.
            if (contact.getUnreadCount() > 0)
                unreadTotal++;

            if (contact.getSessionType() == SessionTypeEnum.P2P) {
                this.contacts.add(contact);
                loadUserInfo(contact.getContactId());

                if (TextUtils.equals(contact.getFromAccount(), myAccount))
                    lastMessageIds.add(contact.getRecentMessageId());

                if (contact.getUnreadCount() > 0)
                    ApiUrlBuilder.unreadImCount += contact.getUnreadCount();
            }
        }

        // Runs after chatStore.clear(), so the last loaded communicateInfo is written back into
        // the fresh cache.
        applyCommunicateInfo();

        if (lastMessageIds.size() > 0) {
            // Listeners hear about the new list only after this query answers. The loop walks the
            // input list, and only the first message with a matching uuid is stored per contact.
            NimManager.getInstance().queryMessagesByUuids(lastMessageIds, messages -> {
                if (messages != null) {
                    for (RecentContact c : contacts) {
                        for (IMMessage m : messages) {
                            if (TextUtils.equals(c.getRecentMessageId(), m.getUuid())) {
                                chatStore.updateLastMessage(c.getContactId(), m);
                                break;
                            }
                        }
                    }
                }

                notifyContacts(this.contacts);
            });
        } else {
            notifyContacts(this.contacts);
        }
    }

    public void updateContact(RecentContact contact) {
        RecentContact item = null;

        for (int i = 0; i < contacts.size(); i++) {
            item = contacts.get(i);

            if (TextUtils.equals(item.getContactId(), contact.getContactId()))
                break;
            else
                item = null;
        }

        // 2 means the contact was already listed and 1 means it is new. Listeners also receive 3
        // from removeContact.
        int actionType = 2;

        if (item != null) {
            contacts.remove(item);
            chatStore.updateLastMessage(item.getContactId(), null);
        } else {
            actionType = 1;
        }

        contacts.add(0, contact);

        Collection<String> muteList = NimManager.getInstance().getMuteList();
        // unreadTotal rises only when a non-muted contact goes from no unread to some unread. More
        // messages in a session that is already unread do not count again.
        if (actionType == 1) {
            if ((contact.getUnreadCount() > 0) && !muteList.contains(contact.getContactId()))
                unreadTotal++;
        } else {
            if ((item.getUnreadCount() <= 0) && (contact.getUnreadCount() > 0) && !muteList.contains(contact.getContactId()))
                unreadTotal++;
        }

        if (actionType == 1) {
            loadUserInfo(contact.getContactId());

            Map<String, String> params = new HashMap<>();
            params.put("person_id", contact.getContactId());

            // actionType is reassigned above, so the lambdas need this effectively final copy.
            int type = actionType;
            NetWorkRequest.request(activity, "chat_person_status", params, result -> {
                try {
                    JSONObject root = new JSONObject(result);
                    if (root.optBoolean("success")) {
                        JSONArray data = root.optJSONArray("data");
                        if ((data != null) && (data.length() > 0)) {
                            JSONObject obj = data.optJSONObject(0);

                            if (obj != null) {
                                // "person_account" holds the name of the field that carries the
                                // account, not the account itself.
                                String key = obj.optString("person_account");
                                String wyAccount = obj.optString(key);
                                chatStore.updateRelativeInfo(wyAccount, obj);
                                notifyListeners(type, contact, chatStore.getContact(wyAccount));
                            }
                        }
                    }
                } catch (Exception e) {
                    LogUtils.logError(e.getLocalizedMessage());
                }
            });
        }

        // A new contact can reach listeners twice: once from the status request and once from this
        // branch. When the fetched message is null, this branch notifies nobody.
        if (TextUtils.equals(contact.getFromAccount(), myAccount)) {
            int type = actionType;
            NimManager.getInstance().queryMessageByUuid(contact.getRecentMessageId(), message -> {
                if (message != null) {
                    chatStore.updateLastMessage(contact.getContactId(), message);
                    notifyListeners(type, contact, chatStore.getContact(contact.getContactId()));
                }
            });
        } else {
            notifyListeners(actionType, contact, chatStore.getContact(contact.getContactId()));
        }
    }

    /**
     * Each receipt marks at most one contact as read: the first in list order whose cached last
     * message is not newer than the receipt. Listeners get the whole list once, and only if
     * something changed.
     */
    public void handleReceipts(List<MessageReceipt> receipts) {
        boolean isChanged = false;
        for (int i = 0; i < receipts.size(); i++) {
            MessageReceipt receipt = receipts.get(i);
            for (RecentContact contact : contacts) {
                ChatContactRelative chat = chatStore.getContact(contact.getContactId());
                if (chat == null)
                    continue;

                IMMessage last = chat.getLastMessage();
                if (last != null) {
                    if (receipt.getTime() >= last.getTime()) {
                        chat.setHasRead(true);
                        isChanged = true;
                        break;
                    }
                }
            }
        }

        if (isChanged)
            notifyContacts(this.contacts);
    }

    public void loadCommunicateInfo(List<String> accounts) {
        Map<String, String> params = new HashMap<>();
        if ((accounts != null) && (accounts.size() > 0))
            params.put("ids", TextUtils.join(",", accounts));

        // The finally block reloads recent contacts even when the request fails or the reply
        // cannot be parsed. In that case communicateInfo keeps its previous value.
        NetWorkRequest.request(this.activity, "get_rong_communicate_info", params, result -> {
            try {
                JSONObject root = new JSONObject(result);
                if (root.optBoolean("success")) {
                    communicateInfo = root.getJSONArray("data");
                }
            } catch (Exception e) {
                LogUtils.logError(e.getLocalizedMessage());
            } finally {
                NimManager.getInstance().queryRecentContacts(this::setContacts);
            }
        });
    }

    /**
     * Entries are keyed by their "wangyi_account" field, and null entries are skipped.
     */
    private void applyCommunicateInfo() {
        if ((this.communicateInfo != null) && (this.communicateInfo.length() > 0)) {
            for (int i = 0; i < this.communicateInfo.length(); i++) {
                JSONObject obj = this.communicateInfo.optJSONObject(i);

                if (obj != null) {
                    String key = obj.optString("wangyi_account");
                    chatStore.updateRelativeInfo(key, obj);
                }
            }
        }
    }

    /**
     * Uses the SDK's local copy when present and otherwise loads asynchronously. A failed load is
     * only logged, leaving the contact without user info.
     */
    private void loadUserInfo(String contactId) {
        NimUserInfo userInfo = NIMClient.getService(UserService.class).getUserInfo(contactId);

        if (userInfo != null) {
            chatStore.updateUserInfo(contactId, userInfo);
        } else {
            NimManager.getInstance().loadUserInfo(contactId, info -> {
                if (info != null) {
                    chatStore.updateUserInfo(contactId, info);
                } else {
                    Log.e(LOG_TAG, "联系人加载失败: " + contactId);
                }
            });
        }
    }

    public void removeContact(String contactId) {
        RecentContact deleteItem = null;
        ChatContactRelative session = null;

        for (int i = 0; i < contacts.size(); i++) {
            RecentContact c = contacts.get(i);

            if (c.getContactId().equals(contactId)) {
                NIMClient.getService(MsgService.class).deleteRecentContact(c);
                // Read before removeContact so listeners still receive the session being deleted.
                session = chatStore.getContact(contactId);

                contacts.remove(i);
                chatStore.removeContact(contactId);
                deleteItem = c;
            }
        }

        if (deleteItem != null) {
            // Only one unit comes off the counter, matching how it was counted per contact.
            if (deleteItem.getUnreadCount() > 0)
                unreadTotal--;

            notifyListeners(3, deleteItem, session);
        }
    }

    /**
     * Returns the live list this class keeps changing, not a copy.
     */
    public List<RecentContact> getContacts() {
        return this.contacts;
    }

    public ChatContactRelative getSession(String contentId) {
        return chatStore.getContact(contentId);
    }

    public int getUnreadCount() {
        return unreadTotal;
    }

    public void addListener(RecentContactListener listener) {
        listeners.add(listener);
    }

    public void removeListener(RecentContactListener listener) {
        listeners.remove(listener);
    }

    private void notifyContacts(List<RecentContact> contacts) {
        for (RecentContactListener listener : listeners)
            listener.onContactsChanged(contacts);
    }

    private void notifyListeners(int actionType, RecentContact recentContact, ChatContactRelative session) {
        for (RecentContactListener listener : listeners)
            listener.onSessionChanged(actionType, recentContact, session);
    }

    /**
     * actionType is 1 for a new contact, 2 for a known contact moved to the top, and 3 for a
     * removed one.
     */
    public interface RecentContactListener {
        void onSessionChanged(int actionType, RecentContact recentContact, ChatContactRelative session);
        void onContactsChanged(List<RecentContact> contacts);
    }
}
