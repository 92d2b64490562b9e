// Stands in for the NetEase IM SDK (NIM): small in-process replacement, one store shared by all accounts of this process.
package com.netease.nimlib.sdk.auth;

import android.text.TextUtils;

import com.netease.nimlib.sdk.AbortableFuture;
import com.netease.nimlib.sdk.NIMClient;

/** There is no server to check the token; any non-empty account logs in. */
public class AuthService {
    public AbortableFuture<LoginInfo> login(LoginInfo info) {
        AbortableFuture<LoginInfo> future = new AbortableFuture<>();
        if (info == null || TextUtils.isEmpty(info.getAccount())) {
            future.complete(302, null);
            return future;
        }
        NIMClient.setCurrentAccount(info.getAccount());
        future.complete(200, info);
        return future;
    }

    public void logout() {
        NIMClient.setCurrentAccount(null);
    }
}
