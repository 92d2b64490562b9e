package com.app.lorrera.utils;

import android.text.TextUtils;
import android.util.Log;

/**
 * Simple log helper used to centralize error logging.
 */
public class LogUtils {

    /**
     * Log an error message into logcat with a consistent tag.
     */
    public static void logError(String exception) {
        // Null or empty messages are dropped; callers pass getLocalizedMessage(), which can return
        // null.
        if (!TextUtils.isEmpty(exception))
            Log.e("HUIBOEXPECTION:", exception);
    }
}
