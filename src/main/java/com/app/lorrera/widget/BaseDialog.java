/*
 * Dialog base that subclasses call from onCreate to stretch the window to the full display width
 * and dim what lies behind it, optionally also setting the window's gravity. Both helpers read the
 * window's current attributes, change them and write them back. The gravity variant repeats the
 * same steps and then positions the window; the plain one leaves the gravity that the theme gives.
 */
package com.app.lorrera.widget;

import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Window;
import android.view.WindowManager;

public class BaseDialog extends Dialog {
    public BaseDialog(Context context) {
        super(context);
    }

    public BaseDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected void applyWindowStyle(float dimAmount) {
        DisplayMetrics metrics = new DisplayMetrics();
        // Fills metrics with the default display's size in pixels; only widthPixels is used, so
        // the height stays whatever the layout or theme sets.
        getWindow().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        Window window = getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = metrics.widthPixels;
        //背景变暗程度
        layoutParams.dimAmount = dimAmount;
        // The changed attributes take effect only once they are set back on the window; dimAmount
        // runs from 0 (no dimming) to 1 (fully dark).
        window.setAttributes(layoutParams);
        //开启背景变暗
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

    protected void applyWindowStyleWithGravity(float dimAmount, int gravity) {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindow().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        Window window = getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = metrics.widthPixels;
        //背景变暗程度
        layoutParams.dimAmount = dimAmount;
        window.setAttributes(layoutParams);
        //开启背景变暗
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        //设置位置
        window.setGravity(gravity);
    }
}
