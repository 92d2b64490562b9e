package com.lorrera.recruit.utils;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;

import com.lorrera.recruit.model.JobInfo;
import com.netease.nimlib.sdk.msg.model.RecentContact;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Filters the manager's conversations by category, mark status, type and keyword on a worker
 * thread, then posts the result to the main thread. It also counts mark-status-1 matches and
 * unread type-8 matches.
 */
public class ChatContactFilter implements ChatContactManager.OnContactChangeListener {

    private ChatContactManager contactManager;
    private Handler workerHandler;
    private Handler mainHandler;

    private String keyword = "";
    private String category = "";
    private List<Integer> selectedTypes;
    private int typeFilter = -1;

    private OnFilterResultListener filterListener;
    private List<RecentContact> filteredContacts = new ArrayList<>();
    /** The copy last handed to the main thread. */
    private List<RecentContact> shownContacts = new ArrayList<>();
    private List<RecentContact> mentionContacts;
    private List<RecentContact> allContacts;

    private int primaryCount = 0;
    private int mentionCount = 0;

    public ChatContactFilter(ChatContactManager contactManager) {
        // A single worker thread runs every filter pass and incremental change in posting order,
        // so they never overlap.
        HandlerThread thread = new HandlerThread("ChatContactFilterThread");
        thread.start();
        workerHandler = new Handler(thread.getLooper());
        mainHandler = new Handler(Looper.getMainLooper());

        selectedTypes = new ArrayList<>();
        mentionContacts = new ArrayList<>();
        allContacts = new ArrayList<>();
        this.contactManager = contactManager;
        contactManager.addListener(this);
    }

    /**
     * 设置关键词过滤
     *
     * @param keyword 关键词
     */
    public void setKeyword(String keyword) {
        // An unchanged value skips the filter pass.
        if (TextUtils.equals(this.keyword, keyword)) {
            return;
        }
        this.keyword = keyword;
        // Keyword and category changes rebuild the category list from the full contact list. Type
        // and mark changes (keepCategory true) reuse the already category-filtered allContacts.
        applyFilter(contactManager.getContacts(), false);
    }

    /**
     * 设置分类过滤
     *
     * @param category 分类
     */
    public void setCategory(String category) {
        if (TextUtils.equals(this.category, category)) {
            return;
        }
        this.category = category;
        applyFilter(contactManager.getContacts(), false);
    }

    public void setSelectedTypes(List<Integer> types) {
        if (selectedTypes.equals(types)) return;

        selectedTypes.clear();
        selectedTypes.addAll(types);
        applyFilter(contactManager.getContacts(), true);
    }

    /**
     * 设置类型过滤
     *
     * @param type 类型
     */
    public void setTypeFilter(int type) {
        if (typeFilter == type) {
            return;
        }
        typeFilter = type;
        applyFilter(contactManager.getContacts(), true);
    }

    /**
     * 检查分类是否匹配
     *
     * @param contactInfo 联系人信息
     * @return 是否匹配
     */
    private boolean matchesCategory(JobInfo contactInfo) {
        if (contactInfo == null) {
            return false;
        }
        // An empty category matches every contact that has cached info. A contact with no cached
        // info never matches.
        boolean categoryMatch = TextUtils.isEmpty(category);
        return (!TextUtils.isEmpty(category) && TextUtils.equals(contactInfo.getCategory(), category)) || categoryMatch;
    }

    /**
     * 检查联系人信息是否匹配状态、类型和关键词过滤
     *
     * @param contactInfo 联系人信息
     * @return 是否匹配
     */
    private boolean matchesFilter(JobInfo contactInfo) {
        if (contactInfo == null) {
            return false;
        }

        // -1 disables the mark filter and 1 keeps only mark status 1. Any other value rejects
        // every contact.
        boolean unreadMatch = typeFilter == -1;
        if (this.typeFilter == 1) {
            unreadMatch = contactInfo.getMarkStatus() == 1;
        }

        if (!unreadMatch) { // 状态过滤
            return false;
        }

        boolean typeMatch = !hasTypeFilter();
        if (!typeMatch) {
            typeMatch = matchesTypes(contactInfo);
        }
        if (!typeMatch) { // 类型过滤
            return false;
        }

        // Case-sensitive substring match on name, job name or company name.
        boolean keyMatch = TextUtils.isEmpty(keyword);
        if (!TextUtils.isEmpty(keyword)) {
            keyMatch = matchesKeyword(contactInfo);
        }
        if (!keyMatch) { // 关键词过滤
            return false;
        }

        return true;
    }

    /**
     * 检查联系人信息是否匹配关键词
     *
     * @param contactInfo 联系人信息
     * @return 是否匹配
     */
    private boolean matchesKeyword(JobInfo contactInfo) {
        if (containsText(contactInfo.getName(), keyword)) {
            return true;
        }
        if (containsText(contactInfo.getJobName(), keyword)) {
            return true;
        }
        if (containsText(contactInfo.getCompanyName(), keyword) ){
            return true;
        }
        return false;
    }

    private boolean matchesTypes(JobInfo contactInfo) {
        for (int type : selectedTypes) {
            if (contactInfo.getType() == type) {
                return true;
            }
        }

        return false;
    }

    /**
     * 应用过滤器
     *
     * @param recentContacts 会话列表
     * @param keepCategory 是否沿用已按分类过滤的列表
     */
    private void applyFilter(List<RecentContact> recentContacts, boolean keepCategory) {
        // The snapshot is taken on the caller's thread, so later changes to the manager's list do
        // not disturb the worker loop.
        List<RecentContact> contactsCopy = new ArrayList<>(recentContacts);
        workerHandler.post(() -> {
            List<RecentContact> filterList;
            if (keepCategory) {
                filterList = allContacts;
            } else {
                allContacts.clear();
                filterList = contactsCopy;
            }
            // A full pass resets every list and count before recounting.
            filteredContacts.clear();

            primaryCount = 0;
            mentionCount = 0;
            mentionContacts.clear();

            for (RecentContact recentContact : filterList) {
                JobInfo contactInfo = contactManager.getContactInfo(recentContact.getContactId());

                boolean match = keepCategory;
                if (!keepCategory) {
                    match = matchesCategory(contactInfo);
                    if (match) {
                        allContacts.add(recentContact);
                    }
                }

                if (match && matchesFilter(contactInfo)) {
                    filteredContacts.add(recentContact);
                    // contactInfo is non-null here because matchesFilter returned true.
                    if (contactInfo.getMarkStatus() == 1) {
                        primaryCount++;
                    }

                    // Contacts of type 8 with unread messages are also collected separately.
                    if (contactInfo.getType() == 8 && recentContact.getUnreadCount() > 0) {
                        mentionCount++;
                        mentionContacts.add(recentContact);
                    }
                }
            }

            notifyFilterResult();
        });
    }

    @Override
    public void onContactsUpdated(List<RecentContact> recentContacts) {
        applyFilter(recentContacts, false);
    }

    @Override
    public void onContactChanged(int type, RecentContact recentContact, JobInfo contactInfo) {
        workerHandler.post(() -> {
            boolean exists = false;
            Iterator<RecentContact> iterator = allContacts.iterator();
            while (iterator.hasNext()) {
                RecentContact contact = iterator.next();
                if (TextUtils.equals(contact.getContactId(), recentContact.getContactId())) {
                    iterator.remove();
                    filteredContacts.remove(contact);
                    exists = true;
                    break;
                }
            }

            if (type != 3) {
                boolean match = matchesCategory(contactInfo);
                if (match) {
                    allContacts.add(recentContact);
                }
                if (match && matchesFilter(contactInfo)) {
                    filteredContacts.add(0, recentContact);
                    exists = true;
                }
            }

            // Counts change only for adds and removes, and never drop below zero. A move (type 2)
            // leaves them unchanged.
            if (contactInfo != null) {
                if (contactInfo.getMarkStatus() == 1) {
                    if (type == 1) {
                        primaryCount++;
                    } else {
                        if (type == 3) {
                            if (primaryCount > 0) {
                                primaryCount--;
                            }
                        }
                    }
                }

                if (contactInfo.getType() == 8 && recentContact.getUnreadCount() > 0) {
                    if (type == 1) {
                        mentionCount++;
                        mentionContacts.add(recentContact);
                    } else {
                        if (type == 3) {
                            if (mentionCount > 0) {
                                mentionCount--;
                                mentionContacts.remove(recentContact);
                            }
                        }
                    }
                }
            }

            // Listeners are notified only if the contact was already in the category list or now
            // enters the filtered list.
            if (exists) {
                notifyFilterResult();
            }
        });
    }

    private void notifyFilterResult() {
        final List<RecentContact> snapshot = new ArrayList<>(filteredContacts);
        mainHandler.post(() -> {
            shownContacts = snapshot;
            if (filterListener != null) {
                filterListener.onFilterResult(snapshot);
            }
        });
    }

    public boolean hasActiveFilter() {
        return !TextUtils.isEmpty(keyword) || hasTypeFilter() || typeFilter != -1 || !TextUtils.isEmpty(category);
    }

    public boolean hasTypeFilter() {
        // A single -1 entry means all types and counts as no type filter.
        return !selectedTypes.isEmpty() && (selectedTypes.size() != 1 || selectedTypes.get(0) != -1);
    }

    public List<RecentContact> getFilteredContacts() {
        return shownContacts;
    }

    public void setFilterListener(OnFilterResultListener listener) {
        this.filterListener = listener;
    }

    public int getPrimaryCount() {
        return primaryCount;
    }

    public int getMentionCount() {
        return mentionCount;
    }

    public List<RecentContact> getMentionContacts() {
        return mentionContacts;
    }

    /**
     * Counts contacts with unread messages per category, using the manager's list on the calling
     * thread. Contacts without cached info are skipped.
     */
    public Map<String, Integer> getCategoryCounts() {
        HashMap<String, Integer> categoryMap = new HashMap<>();
        List<RecentContact> contacts = contactManager.getContacts();

        int unreadCount = 0;
        for (RecentContact contact : contacts) {
            JobInfo info = contactManager.getContactInfo(contact.getContactId());
            if (info == null || contact.getUnreadCount() <= 0) continue;

            unreadCount++;

            Integer count = categoryMap.get(info.getCategory());
            if (count == null) {
                count = 0;
            }
            categoryMap.put(info.getCategory(), count + 1);
        }

        // Written last, so the empty-string key always holds the total and replaces any count for
        // an empty category name.
        categoryMap.put("", unreadCount);

        return categoryMap;
    }

    /**
     * 检查字符串是否包含子字符串
     */
    private boolean containsText(String text, String key) {
        return !TextUtils.isEmpty(text) && text.contains(key);
    }

    /** Leaves the contact manager and ends the worker thread, once the screen is done with this filter. */
    public void release() {
        contactManager.removeListener(this);
        workerHandler.getLooper().quit();
    }

    public interface OnFilterResultListener {
        void onFilterResult(List<RecentContact> recentContactList);
    }
}
