package com.app.lorrera.utils;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.app.lorrera.callback.AppContext;

public class ToastUtils {

    private static Toast toast;

    private static String lastMessage = "";


    /**
     * 通用显示toast方法
     */
    public static void showToast(String msg) {

        Context context = AppContext.getContext();
        if (null == context) return;

        if (TextUtils.isEmpty(msg)) return;

        if (toast == null) {
            toast = Toast.makeText(context, "", Toast.LENGTH_SHORT);
        }
        toast.setText(msg);
        toast.show();
        lastMessage = "";
    }

    public static void showToastOnce(String msg) {
        if (!TextUtils.isEmpty(msg) && !lastMessage.equals(msg)) {
            showToast(msg);
            // Set after showToast, which clears it, so the same message is not shown again.
            lastMessage = msg;
        }
    }

}
