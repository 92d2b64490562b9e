package com.alipay.sdk.context;

// Stands in for the Alipay SDK internal that SdkConfig reads (not in the served alipaysdk-android 15.8.40).

import android.content.Context;

public class GlobalContext {
    private static final GlobalContext INSTANCE = new GlobalContext();

    public Context context;

    public static GlobalContext getInstance() {
        return INSTANCE;
    }
}
