// Stands in for the NetEase IM SDK (NIM): small in-process replacement, one store shared by all accounts of this process.
package com.netease.nimlib.sdk.uinfo;

import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.uinfo.constant.UserInfoFieldEnum;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * getUserInfo reads the local cache only. fetchUserInfo fills it: with what an account set
 * through updateUserInfo, else with the account name; a delivered message fetches its sender's.
 */
public class UserService {
    private final Map<String, NimUserInfo> users = new HashMap<>();

    public synchronized NimUserInfo getUserInfo(String account) {
        return users.get(account);
    }

    public synchronized InvocationFuture<List<NimUserInfo>> fetchUserInfo(List<String> accounts) {
        List<NimUserInfo> list = new ArrayList<>();
        for (String account : accounts) {
            if (!users.containsKey(account)) {
                users.put(account, new NimUserInfo(account, account, null));
            }
            list.add(users.get(account));
        }
        // The future is complete with code 200 before it is returned, with no server round trip as
        // in the NIM SDK, so a callback set later sees the result at once.
        InvocationFuture<List<NimUserInfo>> future = new InvocationFuture<>();
        future.complete(200, list);
        return future;
    }

    /** Changes the logged-in account's own info. */
    public synchronized InvocationFuture<Void> updateUserInfo(Map<UserInfoFieldEnum, Object> fields) {
        InvocationFuture<Void> future = new InvocationFuture<>();
        String account = NIMClient.getCurrentAccount();
        if (account == null) {
            future.complete(1000, null);
            return future;
        }
        NimUserInfo old = users.get(account);
        String name = old != null ? old.getName() : account;
        String avatar = old != null ? old.getAvatar() : null;
        if (fields.containsKey(UserInfoFieldEnum.Name)) {
            name = String.valueOf(fields.get(UserInfoFieldEnum.Name));
        }
        if (fields.containsKey(UserInfoFieldEnum.AVATAR)) {
            avatar = String.valueOf(fields.get(UserInfoFieldEnum.AVATAR));
        }
        users.put(account, new NimUserInfo(account, name, avatar));
        future.complete(200, null);
        return future;
    }
}
