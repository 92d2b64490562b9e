/*
 * Shows messages through one shared Toast, created on first use with the application context. A
 * new call replaces the visible text instead of queueing another toast, and null or empty text is
 * ignored.
 */
package com.lorrera.recruit.utils;

import android.text.TextUtils;
import android.widget.Toast;

import com.lorrera.recruit.message.App;

public class ToastUtils {
    private static Toast toast;
    private static String lastText = "";

    /**
     * 显示Toast
     *
     * @param text 消息
     */
    public static void showToast(String text) {
        if (!TextUtils.isEmpty(text)) {
            if (toast == null) {
                toast = Toast.makeText(App.getContext(), "", Toast.LENGTH_SHORT);
            }
            toast.setText(text);
            toast.show();
            lastText = "";
        }
    }

    /**
     * 在指定位置显示Toast
     *
     * @param gravity 位置：Gravity.TOP; Gravity.CENTER; Gravity.BOTTOM
     * @param text    消息
     */
    public static void showToastWithGravity(String text, int gravity) {
        if (!TextUtils.isEmpty(text)) {
            if (toast == null) {
                toast = Toast.makeText(App.getContext(), null, Toast.LENGTH_LONG);
            }
            // Duration and gravity set here stay on the shared toast, so later showToast calls
            // keep them.
            toast.setDuration(Toast.LENGTH_LONG);
            toast.setGravity(gravity, 0, 0);
            toast.setText(text);
            toast.show();
            lastText = "";
        }
    }

}
