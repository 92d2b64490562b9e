/*
 * Wraps android.util.Log: verbose messages print only when DebugFlag reports debug mode; exception
 * messages always log at error level, and null exceptions are skipped.
 */
package com.lorrera.basic.device;

import android.util.Log;

import com.lorrera.basic.app.DebugFlag;

public class LogUtils {
    public static void verbose(String tag, String msg) {
        if (DebugFlag.getDebug()) {
            Log.v(tag, msg);
        }
    }

    public static void error(String tag, Exception e) {
        if (e != null) {
            // Log.e不接受null消息
            Log.e(tag, String.valueOf(e.getLocalizedMessage()));
        }
    }
}
