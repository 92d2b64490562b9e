/*
 * Filters the recent-contact list from a RecentContactManager by account, session type, status set
 * and keyword, and pushes each result to one listener. Source callbacks and the setters post work
 * to a private HandlerThread, where every list and counter is changed; notifyListener then copies
 * filteredContacts and hands the copy to the main thread. Full refreshes rebuild allContacts, the
 * account-matched cache, while single-session changes patch it in place. release ends the thread
 * and the source registration that the constructor sets up.
 */
package com.app.lorrera.utils;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;

import com.app.lorrera.model.ChatContactRelative;
import com.netease.nimlib.sdk.msg.model.RecentContact;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ChatContactFilter implements RecentContactManager.RecentContactListener {

    public interface FilterListener {

        void onFilteredListChanged(List<RecentContact> filteredContacts);
    }

    /**
     * Called on the main thread; while null, results are only kept in shownContacts.
     */
    private FilterListener listener;

    /**
     * An empty keyword, an empty accountFilter and a sessionTypeFilter of -1 each mean no
     * filtering at their stage.
     */
    private String keyword = "";
    private String accountFilter = "";
    private int sessionTypeFilter = -1;

    private RecentContactManager source;

    /**
     * The listener receives a copy of this list, and the worker thread keeps changing it.
     */
    private List<RecentContact> filteredContacts = new ArrayList<RecentContact>();
    /** The copy last handed to the main thread. */
    private List<RecentContact> shownContacts = new ArrayList<RecentContact>();
    /**
     * Contacts that passed the account check in the last full refresh, reused when only the
     * session type changes.
     */
    private List<RecentContact> allContacts;
    private List<RecentContact> unreadContacts;
    private Handler workerHandler;
    private Handler mainHandler;

    /**
     * topCount counts matching contacts whose communicate value is 1; unreadChatCount and
     * unreadContacts track matches with status 1 and unread messages. Only work posted to the
     * worker thread changes them.
     */
    private int topCount = 0;
    private int unreadChatCount = 0;
    /**
     * Status values accepted by matchesTypes; a list holding only -1 counts as no status filter.
     */
    private List<Integer> typeFilters;

    /**
     * No refresh runs here, so the filtered list stays empty until a setter, reset or a source
     * callback triggers one.
     */
    public ChatContactFilter(RecentContactManager source) {
        HandlerThread thread = new HandlerThread("ChatContactFilterThread");
        thread.start();
        workerHandler = new Handler(thread.getLooper());
        mainHandler = new Handler(Looper.getMainLooper());
        typeFilters = new ArrayList<>();
        unreadContacts = new ArrayList<>();
        allContacts = new ArrayList<>();

        this.source = source;
        this.source.addListener(this);
    }

    public void setKeyword(String keyword) {
        // TextUtils.equals treats two nulls as equal, so setting the same keyword again does no
        // work.
        if (!TextUtils.equals(this.keyword, keyword)) {
            this.keyword = keyword;
            refreshContacts(source.getContacts(), false);
        }
    }

    /**
     * With isRefresh false the new type is only stored and applies at the next refresh; with true
     * the refresh reuses allContacts instead of recomputing account matches.
     */
    public void setSessionType(int type, boolean isRefresh) {
        if (this.sessionTypeFilter != type) {
            this.sessionTypeFilter = type;
            if (isRefresh) {
                refreshContacts(source.getContacts(), true);
            }
        }
    }

    public void reset() {
        keyword = "";
        accountFilter = "";
        typeFilters.clear();
        sessionTypeFilter = -1;
        refreshContacts(source.getContacts(), false);
    }

    private boolean matchesAccount(ChatContactRelative contact) {
        if (contact == null) {
            return false;
        }
        // With no account filter every non-null contact passes; otherwise the contact's getAvatar
        // value must equal accountFilter exactly.
        boolean hasAccountFilter = TextUtils.isEmpty(accountFilter);
        if (!TextUtils.isEmpty(accountFilter) && TextUtils.equals(contact.getAvatar(), accountFilter)) {
            hasAccountFilter = true;
        }
        return hasAccountFilter;
    }

    private boolean matchesFilter(ChatContactRelative contact) {
        if (contact == null) {
            return false;
        }
        // Stages run in the order session type, status, keyword, and the first failing stage ends
        // the check.
        boolean showAllType = TextUtils.isEmpty(keyword);
        boolean showAllStatus = !hasTypeFilter();
        boolean isIncludeUnknown = sessionTypeFilter == -1;

        /* 会话类型过滤 */
        boolean hasSessionTypeFilter = isIncludeUnknown;
        if (sessionTypeFilter != -1) {
            hasSessionTypeFilter = contact.getCommunicate() == sessionTypeFilter;
        }
        if (!hasSessionTypeFilter) {
            return false;
        }

        /* 状态过滤 */
        boolean hasTypeFilter = showAllStatus;
        if (!showAllStatus) {
            hasTypeFilter = matchesTypes(contact);
        }

        if (!hasTypeFilter) {
            return false;
        }

        /* 关键字过滤 */
        boolean hasKeyword = showAllType;
        if (!TextUtils.isEmpty(keyword)) {
            hasKeyword = matchesKeyword(contact);
        }

        if (!hasKeyword) {
            return false;
        }
        return true;
    }


    private boolean matchesKeyword(ChatContactRelative contact) {
        if (containsText(contact.getContactName(), keyword)) {
            return true;
        }
        if (containsText(contact.getJobId(), keyword)) {
            return true;
        }
        if (containsText(contact.getCompanyNames(), keyword)) {
            return true;
        }
        return false;
    }

    private boolean matchesTypes(ChatContactRelative contact) {
        for (Integer status : typeFilters) {
            if (contact.getStatus() == status) {
                return true;
            }
        }
        return false;
    }

    private void refreshContacts(List<RecentContact> contacts, boolean onlyTypeChanged) {
        // The list is copied on the caller's thread so later changes to the source list don't
        // affect the posted work.
        final List<RecentContact> list = new ArrayList<>(contacts);
        workerHandler.post(() -> {
            List<RecentContact> dataSource = list;
            // When the cache is empty the fresh copy is used instead, and since account matching
            // is skipped in this mode every contact in it passes that stage.
            if (onlyTypeChanged) {
                if (allContacts.size() > 0) {
                    dataSource = allContacts;
                }
            } else {
                // A full refresh rebuilds the cache from scratch while filtering.
                allContacts.clear();
            }
            filteredContacts.clear();
            topCount = 0;
            unreadChatCount = 0;
            unreadContacts.clear();
            for (RecentContact contact : dataSource) {
                // getSession may give null; matchesAccount and matchesFilter both return false for
                // null, so such a contact is never added to the filtered list.
                ChatContactRelative sessionContact = source.getSession(contact.getContactId());
                boolean hasAccountMatched = false;
                if (onlyTypeChanged) {
                    hasAccountMatched = true;
                } else {
                    hasAccountMatched = matchesAccount(sessionContact);
                    if (hasAccountMatched) {
                        allContacts.add(contact);
                    }
                }
                if (!hasAccountMatched) {
                    continue;
                }
                if (matchesFilter(sessionContact)) {
                    filteredContacts.add(contact);
                    // Counters are rebuilt only from contacts that pass every filter.
                    if (sessionContact.getCommunicate() == 1) {
                        topCount++;
                    }
                    if (sessionContact.getStatus() == 1 && contact.getUnreadCount() > 0) {
                        unreadChatCount++;
                        unreadContacts.add(contact);
                    }
                }
            }
            notifyListener();
        });
    }

    private boolean containsText(String text, String keyword) {
        // A case-sensitive substring search; empty or null text never matches.
        return !TextUtils.isEmpty(text) && text.contains(keyword);
    }

    @Override
    public void onContactsChanged(List<RecentContact> contacts) {
        refreshContacts(contacts, false);
    }

    @Override
    public void onSessionChanged(int changeType, final RecentContact recentContact, ChatContactRelative sessionContact) {
        // Patches the lists for one session without a full refresh; changeType 3 is handled as a
        // removal, and changeType 1 adds to the counters.
        workerHandler.post(() -> {
            boolean dataChanged = false;
            Iterator<RecentContact> iterator = allContacts.iterator();
            while (iterator.hasNext()) {
                RecentContact contact = iterator.next();
                /* 从原本列表中移除 */
                if (TextUtils.equals(contact.getContactId(), recentContact.getContactId())) {
                    iterator.remove();
                    filteredContacts.remove(contact);
                    dataChanged = true;
                    break;
                }
            }
            /* 如果当前不是删除操作，再添加到列表头部 */
            if (changeType != 3) {
                boolean hasAccountMatched = matchesAccount(sessionContact);
                if (hasAccountMatched) {
                    // Re-added entries go to the end of allContacts but to the front of the
                    // filtered list.
                    allContacts.add(recentContact);
                }
                if (hasAccountMatched && matchesFilter(sessionContact)) {
                    filteredContacts.add(0, recentContact);
                    dataChanged = true;
                }
            }

            // Counter updates use the session's values whether or not it passed the filters; a
            // changeType other than 1 or 3 leaves them unchanged.
            if (sessionContact != null) {
                if (sessionContact.getCommunicate() == 1) {
                    if (changeType == 1) {
                        topCount++;
                    } else if (changeType == 3) {
                        // Counts never drop below zero.
                        if (topCount > 0) {
                            topCount--;
                        }
                    }
                }
                if (sessionContact.getStatus() == 1 && recentContact.getUnreadCount() > 0) {
                    if (changeType == 1) {
                        unreadChatCount++;
                        unreadContacts.add(recentContact);
                    } else if (changeType == 3) {
                        if (unreadChatCount > 0) {
                            unreadChatCount--;
                            unreadContacts.remove(recentContact);
                        }
                    }
                }
            }
            // Counter-only changes don't notify, so the listener sees them at the next change that
            // alters the list.
            if (dataChanged) {
                notifyListener();
            }
        });
    }

    private void notifyListener() {
        // The copy is taken on the worker thread, so the main thread never reads the list the
        // worker keeps changing.
        final List<RecentContact> snapshot = new ArrayList<>(filteredContacts);
        mainHandler.post(() -> {
            shownContacts = snapshot;
            if (listener != null) {
                listener.onFilteredListChanged(snapshot);
            }
        });
    }

    public boolean hasTypeFilter() {
        // An empty list, or one holding only -1, lets every status pass: [-1] gives false, [-1, 2]
        // gives true.
        return !typeFilters.isEmpty() && (typeFilters.size() != 1 || typeFilters.get(0) != -1);
    }

    public List<RecentContact> getFilteredContacts() {
        return shownContacts;
    }

    public void setListener(FilterListener listener) {
        this.listener = listener;
    }

    /** Leaves the source and ends the worker thread, once the screen is done with this filter. */
    public void release() {
        source.removeListener(this);
        // Posts made after this are not run, since the worker looper has quit.
        workerHandler.getLooper().quit();
    }
}
