package com.chuanglan.shanyan_sdk;

// Stands in for the ShanYan carrier one-key-login SDK: a sign-in service that cannot be had here, so it
// always answers "not available" (no code 1000), and the app takes its normal login path.

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.chuanglan.shanyan_sdk.listener.InitListener;
import com.chuanglan.shanyan_sdk.listener.OneKeyLoginListener;
import com.chuanglan.shanyan_sdk.listener.OpenLoginAuthListener;
import com.chuanglan.shanyan_sdk.tool.ShanYanUIConfig;

public class OneKeyLoginManager {
    private static final int NOT_AVAILABLE = 1023;
    private static final String MESSAGE = "one-key login is not available";
    private static final OneKeyLoginManager INSTANCE = new OneKeyLoginManager();
    private final Handler main = new Handler(Looper.getMainLooper());

    public static OneKeyLoginManager getInstance() {
        return INSTANCE;
    }

    /**
     * This always reports 1023 here, while the SDK reports 1022 when init succeeds.
     */
    public void init(Context context, String appId, final InitListener listener) {
        if (listener != null) main.post(() -> listener.getInitStatus(NOT_AVAILABLE, MESSAGE));
    }

    public void setAuthThemeConfig(ShanYanUIConfig config) {
    }

    /**
     * The loginListener never fires here, while the SDK reports login results through it.
     */
    public void openLoginAuth(boolean finishOnLogin, final OpenLoginAuthListener openListener, OneKeyLoginListener loginListener) {
        if (openListener != null) main.post(() -> openListener.getOpenLoginAuthStatus(NOT_AVAILABLE, MESSAGE));
    }

    public void finishAuthActivity() {
    }

    public void setLoadingVisibility(boolean visible) {
    }
}
