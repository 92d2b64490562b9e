// Stands in for the NetEase IM SDK (NIM): small in-process replacement, one store shared by all accounts of this process.
package com.netease.nimlib.sdk.friend;

import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.NIMClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Blacklist and mute list of the logged-in account. Messages from an account on the receiver's
 * blacklist are not delivered (the send fails with 7101). Nothing in the app mutes an account, so the mute list
 * stays empty.
 */
public class FriendService {
    private final Map<String, Set<String>> blackLists = new HashMap<>();
    private final Map<String, Set<String>> muteLists = new HashMap<>();

    public InvocationFuture<Void> addToBlackList(String account) {
        return change(blackLists, account, true);
    }

    public InvocationFuture<Void> removeFromBlackList(String account) {
        return change(blackLists, account, false);
    }

    public synchronized boolean isInBlackList(String account) {
        return isBlocked(NIMClient.getCurrentAccount(), account);
    }

    public synchronized List<String> getMuteList() {
        return new ArrayList<>(of(muteLists, NIMClient.getCurrentAccount()));
    }

    /** Stand-in: whether owner has account on its blacklist. */
    public synchronized boolean isBlocked(String owner, String account) {
        return of(blackLists, owner).contains(account);
    }

    private synchronized InvocationFuture<Void> change(Map<String, Set<String>> lists, String account, boolean add) {
        InvocationFuture<Void> future = new InvocationFuture<>();
        String owner = NIMClient.getCurrentAccount();
        if (owner == null) {
            future.complete(1000, null);
            return future;
        }
        if (add) {
            of(lists, owner).add(account);
        } else {
            of(lists, owner).remove(account);
        }
        future.complete(200, null);
        return future;
    }

    private static Set<String> of(Map<String, Set<String>> lists, String owner) {
        Set<String> set = lists.get(owner);
        if (set == null) {
            set = new HashSet<>();
            lists.put(owner, set);
        }
        return set;
    }
}
