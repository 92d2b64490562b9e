// Stands in for the NetEase IM SDK (NIM): small in-process replacement, one store shared by all accounts of this process.
package com.netease.nimlib.sdk.msg;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.MessageReceipt;
import com.netease.nimlib.sdk.msg.model.RecentContact;

import java.util.ArrayList;
import java.util.List;

/**
 * An observer belongs to the account logged in when it was registered (or, if none was, to
 * whoever is logged in when an event comes), and hears only that account's events, on the main
 * thread.
 */
public class MsgServiceObserve {
    final List<Entry> receive = new ArrayList<>();
    final List<Entry> receipts = new ArrayList<>();
    final List<Entry> recents = new ArrayList<>();

    /**
     * This stub is a concrete class; in the NIM SDK, MsgServiceObserve is an interface that
     * callers obtain through NIMClient.getService.
     */
    public void observeReceiveMessage(Observer<List<IMMessage>> observer, boolean register) {
        observe(receive, observer, register);
    }

    public void observeMessageReceipt(Observer<List<MessageReceipt>> observer, boolean register) {
        observe(receipts, observer, register);
    }

    public void observeRecentContact(Observer<List<RecentContact>> observer, boolean register) {
        observe(recents, observer, register);
    }

    private synchronized void observe(List<Entry> list, Observer<?> observer, boolean register) {
        for (int i = list.size() - 1; i >= 0; i--) {
            if (list.get(i).observer == observer) {
                list.remove(i);
            }
        }
        if (register && observer != null) {
            list.add(new Entry(NIMClient.getCurrentAccount(), observer));
        }
    }

    /** Hands event to the observers in list that belong to account. */
    @SuppressWarnings("unchecked")
    void dispatch(List<Entry> list, String account, Object event) {
        NIMClient.runOnMain(() -> {
            List<Entry> targets;
            synchronized (this) {
                targets = new ArrayList<>(list);
            }
            for (Entry entry : targets) {
                String owner = entry.account != null ? entry.account : NIMClient.getCurrentAccount();
                if (account.equals(owner)) {
                    ((Observer<Object>) entry.observer).onEvent(event);
                }
            }
        });
    }

    static class Entry {
        final String account;
        final Observer<?> observer;

        Entry(String account, Observer<?> observer) {
            this.account = account;
            this.observer = observer;
        }
    }
}
