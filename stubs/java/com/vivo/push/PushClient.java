package com.vivo.push;

// Stands in for the vivo push SDK's client: supported on vivo devices only; without the vivo push
// service there is no reg id.

import android.content.Context;
import android.os.Build;

public class PushClient {
    private static final PushClient INSTANCE = new PushClient();
    public static PushClient getInstance(Context context) {
        return INSTANCE;
    }

    public boolean isSupport() {
        return "vivo".equalsIgnoreCase(Build.BRAND);
    }

    public String getRegId() {
        return null;
    }
}
