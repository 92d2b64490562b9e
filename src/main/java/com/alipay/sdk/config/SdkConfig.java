/*
 * Keeps one lazily created, synchronized config instance whose biz type starts as a fixed string.
 * It stores any non-empty key both in the default shared preferences and in a global constant, and
 * it supplies static helpers for request ids and for a client-info payload.
 */
package com.alipay.sdk.config;

import android.content.Context;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.alipay.sdk.constants.GlobalConstants;
import com.alipay.sdk.context.GlobalContext;
import com.alipay.security.client.ClientInfoBuilder;

import java.util.HashMap;
import java.util.Random;

public final class SdkConfig {

    private static SdkConfig instance;

    public String appKey;
    public String bizType;
    public String channelId;

    private SdkConfig() {
        this.bizType = "sdk-and-lite";
    }

    public static synchronized SdkConfig getInstance() {
        if (instance == null) {
            instance = new SdkConfig();
        }
        return instance;
    }

    public final synchronized void saveTriDesKey(String key) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        Context globalContext = GlobalContext.getInstance().context;
        PreferenceManager.getDefaultSharedPreferences(globalContext).edit().putString("trideskey", key).commit();
        GlobalConstants.triDesKey = key;
    }

    public static String newRequestId() {
        // The id is the current millisecond clock in hex followed by a number from 1000 to 9999,
        // so the suffix is always four digits.
        return Long.toHexString(System.currentTimeMillis()) + (new Random().nextInt(9000) + 1000);
    }

    public static String buildPayload(Context context, HashMap<String, String> map) {
        String result = "";
        try {
            // Any throwable from the builder is swallowed, so callers get the empty string instead
            // of an exception.
            result = ClientInfoBuilder.build(context, map);
        } catch (Throwable e) {
        }
        return result;
    }
}
