package com.lorrera.recruit.utils;

import com.app.lorrera.utils.LogUtils;
import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.lorrera.recruit.model.ContactRepository;
import com.lorrera.recruit.model.JobInfo;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.MessageReceipt;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.netease.nimlib.sdk.uinfo.UserService;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds the P2P conversation list and a per-contact cache of user info, status and last sent
 * message. Pushes whole-list and single-contact changes to listeners.
 */
public class ChatContactManager {
    private static final String logTag = "p";

    private Activity activity;
    private List<RecentContact> contacts;
    private ContactRepository contactCache;
    private List<OnContactChangeListener> listeners;
    private JSONArray statusArray;

    private String currentAccount;

    public ChatContactManager(Activity activity) {
        this.activity = activity;
        contactCache = new ContactRepository();
        contacts = new ArrayList<>();
        listeners = new ArrayList<>();
        currentAccount = UserPrefs.getNeteaseIMUserId();
    }

    /**
     * 加载会话列表
     */
    public void loadContacts(List<RecentContact> recentContacts) {
        // Cleared before the null check, so null or empty input gives listeners an empty list.
        contacts.clear();
        if (recentContacts == null || recentContacts.size() == 0) {
            notifyContactsUpdated(contacts);
            return;
        }

        // The cache and the global unread total are rebuilt only when contacts arrive. On empty
        // input they keep their previous values.
        contactCache.clear();
        AppConfig.unreadMessageCount = 0;

        List<String> contactIds = new ArrayList<>();
        for (int i = 0; i < recentContacts.size(); i++) {
            RecentContact recentContact = recentContacts.get(i);
            // Only P2P sessions are kept, and only they add to the unread total.
            if (recentContact.getSessionType() == SessionTypeEnum.P2P) {
                contacts.add(recentContact);
                loadUserInfo(recentContact.getContactId()); // 缓存联系人信息
                // Conversations whose last message was sent by the current account have that
                // message fetched by UUID in one batch query.
                if (TextUtils.equals(recentContact.getFromAccount(), currentAccount)) {
                    contactIds.add(recentContact.getRecentMessageId());
                }
                if (recentContact.getUnreadCount() > 0) {
                    AppConfig.unreadMessageCount += recentContact.getUnreadCount(); // 累计未读数
                }
            }
        }

        // Applied after the cache is cleared so the statuses from the last fetchStatuses survive
        // the reload.
        applyStatuses();

        if (contactIds.size() > 0) {
            ChatEventCenter.getInstance().queryMessagesByUuids(contactIds, messages -> {
                // If the query returns null, listeners are not notified for this load.
                if (messages != null) {
                    for (RecentContact recentContact : recentContacts) {
                        for (IMMessage message : messages) {
                            if (TextUtils.equals(recentContact.getRecentMessageId(), message.getUuid())) {
                                contactCache.putRecentMessage(recentContact.getContactId(), message);
                                break;
                            }
                        }
                    }
                    notifyContactsUpdated(contacts);
                }
            });
        } else {
            notifyContactsUpdated(contacts);
        }
    }

    public void addContact(RecentContact recentContact) {
        RecentContact removeContact = null;
        for (int i = 0; i < contacts.size(); i++) {
            RecentContact contact = contacts.get(i);
            if (TextUtils.equals(contact.getContactId(), recentContact.getContactId())) {
                removeContact = contact;
                break;
            }
        }

        // 1 means a new contact and 2 means it was already listed. An existing entry is moved to
        // the front and its cached recent message dropped.
        int changeType = 1;
        if (removeContact != null) {
            contacts.remove(removeContact);
            contactCache.putRecentMessage(removeContact.getContactId(), null);
            changeType = 2;
        }

        contacts.add(0, recentContact);

        // Only new contacts fetch user info and status. The status reply notifies listeners again
        // with type 1.
        if (changeType == 1) {
            loadUserInfo(recentContact.getContactId());
            int finalType = changeType;
            Map<String, String> status = new HashMap<>();
            status.put("person_id", recentContact.getContactId());
            NetWorkRequestUtils.request(activity, "chat_person_status", status, response -> {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.optBoolean("success")) {
                        JSONArray jsonArray = jsonObject.optJSONArray("data");
                        if (jsonArray != null && jsonArray.length() > 0) {
                            JSONObject data = jsonArray.optJSONObject(0);
                            if (data != null) {
                                String accid = data.optString("person_account");
                                contactCache.putStatus(accid, data);
                                notifyContactChanged(finalType, recentContact, contactCache.get(accid));
                            }
                        }
                    }
                } catch (Exception e) {
                    LogUtils.logError(e.getLocalizedMessage());
                }
            });
        }

        // A new contact can therefore reach listeners more than once: here or after its message
        // query, and again when its status arrives.
        if (TextUtils.equals(recentContact.getFromAccount(), currentAccount)) {
            int finalType = changeType;
            ChatEventCenter.getInstance().queryMessageByUuid(recentContact.getRecentMessageId(), message -> {
                if (message != null) {
                    contactCache.putRecentMessage(recentContact.getContactId(), message);
                    notifyContactChanged(finalType, recentContact, contactCache.get(recentContact.getContactId()));
                }
            });
        } else {
            notifyContactChanged(changeType, recentContact, contactCache.get(recentContact.getContactId()));
        }
    }

    public void onReceiptsReceived(List<MessageReceipt> messageReceipts) {
        boolean notify = false;
        for (int j = 0; j < messageReceipts.size(); j++) {
            MessageReceipt receipt = messageReceipts.get(j);
            for (RecentContact recentContact : contacts) {
                JobInfo contactInfo = contactCache.get(recentContact.getContactId());
                if (contactInfo == null) {
                    continue;
                }
                IMMessage message = contactInfo.getLastMessage();
                if (message == null) {
                    continue;
                }
                // Each receipt marks at most one conversation read: the first in list order whose
                // cached last message is not newer than the receipt.
                if (receipt.getTime() >= message.getTime()) {
                    contactInfo.setRead(true);
                    notify = true;
                    break;
                }
            }
        }
        if (notify) {
            notifyContactsUpdated(contacts);
        }
    }

    /**
     * Null or empty ids send the request without "ids". The list is reloaded in finally, so a
     * failed request reloads with the previous statuses.
     */
    public void fetchStatuses(List<String> ids) {
        Map<String, String> status = new HashMap<>();
        if (ids != null && ids.size() > 0) {
            status.put("ids", TextUtils.join(",", ids));
        }
        NetWorkRequestUtils.request(activity, "chat_person_status", status, response -> {
            try {
                JSONObject jsonObject = new JSONObject(response);
                if (jsonObject.optBoolean("success")) {
                    statusArray = jsonObject.getJSONArray("data");
                }
            } catch (Exception e) {
                LogUtils.logError(e.getLocalizedMessage());
            } finally {
                ChatEventCenter.getInstance().queryRecentContacts(this::loadContacts);
            }
        });
    }

    /**
     * 应用会话状态信息
     */
    private void applyStatuses() {
        if (statusArray == null || statusArray.length() == 0) {
            return;
        }

        for (int i = 0; i < statusArray.length(); i++) {
            JSONObject status = statusArray.optJSONObject(i);
            if (status != null) {
                String account = status.optString("person_account");
                contactCache.putStatus(account, status);
            }
        }
    }

    /**
     * 加载联系人信息
     *
     * @param contactId 联系人ID
     */
    private void loadUserInfo(String contactId) {
        // Local info is cached immediately. Otherwise it is fetched remotely and cached when it
        // arrives, possibly after listeners were already notified.
        UserService userService = NIMClient.getService(UserService.class);
        NimUserInfo userInfo = userService.getUserInfo(contactId);
        if (userInfo != null) {
            contactCache.putUserInfo(contactId, userInfo);
        } else {
            // 联系人信息未加载，远程获取
            ChatEventCenter.getInstance().fetchUserInfo(contactId, user -> {
                if (user != null) {
                    contactCache.putUserInfo(contactId, user);
                } else {
                    Log.e(logTag, "联系人加载失败: " + contactId);
                }
            });
        }
    }

    /**
     * 删除联系人
     *
     * @param contactId 联系人ID
     */
    public void removeContact(String contactId) {
        RecentContact removeContact = null;
        JobInfo jobInfo = null;
        for (int i = 0; i < contacts.size(); i++) {
            RecentContact contact = contacts.get(i);
            if (contact.getContactId().equals(contactId)) {
                NIMClient.getService(MsgService.class).deleteRecentContact(contact);
                // Read before the cache entry is removed so listeners still receive it with the
                // type 3 change.
                jobInfo = contactCache.get(contactId);
                contacts.remove(i);
                contactCache.remove(contactId);
                removeContact = contact;
            }
        }
        if (removeContact != null) {
            notifyContactChanged(3, removeContact, jobInfo);
        }
    }

    /**
     * 获取预加载的会话进行展示
     *
     * @return 联系人列表
     */
    public List<RecentContact> getContacts() {
        // Returns the live list. loadContacts clears and refills it in place.
        return contacts;
    }

    /**
     * 获取缓存的联系人信息
     *
     * @param contactId 联系人ID
     * @return 联系人信息
     */
    public JobInfo getContactInfo(String contactId) {
        return contactCache.get(contactId);
    }

    public void addListener(OnContactChangeListener listener) {
        listeners.add(listener);
    }

    public void removeListener(OnContactChangeListener listener) {
        listeners.remove(listener);
    }

    /**
     * 通知会话完成更新
     *
     * @param recentContacts 预加载的会话列表
     */
    private void notifyContactsUpdated(List<RecentContact> recentContacts) {
        for (OnContactChangeListener listener : listeners) {
            listener.onContactsUpdated(recentContacts);
        }
    }

    /**
     * 通知会话完成变化
     *
     * @param type      变化类型 1:新增 2:移动 3:删除
     * @param contact  会话
     * @param jobInfo 联系人信息
     */
    private void notifyContactChanged(int type, RecentContact contact, JobInfo jobInfo) {
        for (OnContactChangeListener listener : listeners) {
            listener.onContactChanged(type, contact, jobInfo);
        }
    }

    public interface OnContactChangeListener {
        void onContactsUpdated(List<RecentContact> recentContactList);

        void onContactChanged(int type, RecentContact contact, JobInfo jobInfo);
    }
}
