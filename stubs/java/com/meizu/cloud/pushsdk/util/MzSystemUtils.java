package com.meizu.cloud.pushsdk.util;

// Stands in for the Meizu push SDK's device checks (by the device's brand).

import android.content.Context;
import android.os.Build;

public class MzSystemUtils {

    public static boolean isBrandMeizu(Context context) {
        return "meizu".equalsIgnoreCase(Build.BRAND);
    }

    public static boolean isHuaWei() {
        return "huawei".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static boolean isXiaoMi() {
        return "xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
    }
}
