package com.coloros.mcssdk;

// Stands in for the OPPO push SDK's manager: push is supported on OPPO devices only.

import android.content.Context;
import android.os.Build;

public class PushManager {

    public static boolean isSupportPush(Context context) {
        return "oppo".equalsIgnoreCase(Build.BRAND);
    }
}
