/*
 * Small guards that log a failed precondition under one tag and report it, so callers can bail out
 * in one line.
 */
package com.app.lorrera.utils;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

/**
 * Checks of required values, logged under one tag.
 */
public class ErrorUtils {

    private static final String TAG = "ErrorUtils";

    /** Logs and returns true when the object is null. */
    public static boolean checkNullAndLog(Object object, String message) {
        if (object == null) {
            Log.e(TAG, message);
            return true;
        }
        return false;
    }

    /** Logs and returns true when the condition holds. */
    public static boolean checkAndLog(boolean condition, String message) {
        if (condition) {
            Log.e(TAG, message);
        }
        return condition;
    }

    /** A required value is missing: log and close the screen. */
    public static void finishOnEmpty(Activity activity, String value, String message) {
        // Null and "" both count as empty. finish only asks the activity to close, so the caller's
        // code keeps running and should return afterwards.
        if (TextUtils.isEmpty(value)) {
            Log.e(TAG, activity.getClass().getSimpleName() + ": " + message);
            activity.finish();
        }
    }
}
