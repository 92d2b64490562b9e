package com.gyf.barlibrary;

// Stands in for ImmersionBar 2.x (com.gyf.barlibrary): applies the status bar settings the code asks for to the activity's window.

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import java.util.Map;
import java.util.WeakHashMap;

public class ImmersionBar {
    /** Original top padding and height of each title bar, so a repeated init does not add twice. */
    private static final Map<View, int[]> titleBars = new WeakHashMap<>();

    private final Activity activity;
    private int statusBarColor;
    private boolean fitsSystemWindows, keyboardEnable, darkFont, fullScreen;
    private View titleBar;

    private ImmersionBar(Activity activity) {
        this.activity = activity;
    }

    public static ImmersionBar with(Activity activity) {
        return new ImmersionBar(activity);
    }

    public static ImmersionBar with(Fragment fragment) {
        return new ImmersionBar(fragment.getActivity());
    }

    public ImmersionBar statusBarColor(int colorRes) {
        statusBarColor = ContextCompat.getColor(activity, colorRes);
        return this;
    }

    public ImmersionBar statusBarDarkFont(boolean darkFont) {
        this.darkFont = darkFont;
        return this;
    }

    public ImmersionBar fitsSystemWindows(boolean fits) {
        fitsSystemWindows = fits;
        return this;
    }

    public ImmersionBar keyboardEnable(boolean enable) {
        keyboardEnable = enable;
        return this;
    }

    public ImmersionBar fullScreen(boolean fullScreen) {
        this.fullScreen = fullScreen;
        return this;
    }

    public ImmersionBar titleBar(int viewId) {
        return titleBar(activity.findViewById(viewId));
    }

    public ImmersionBar titleBar(View view) {
        titleBar = view;
        return this;
    }

    public void init() {
        Window window = activity.getWindow();
        // ImmersionBar 2.x chooses its window calls by Android version, using a translucent status
        // bar on older systems. This stub applies the newer status bar colour calls on every
        // device.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(statusBarColor);
        int flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        if (!fitsSystemWindows) flags |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        if (fullScreen) flags |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
        if (darkFont) flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        window.getDecorView().setSystemUiVisibility(flags);
        ViewGroup content = activity.findViewById(android.R.id.content);
        if (content != null && content.getChildCount() > 0) {
            content.getChildAt(0).setFitsSystemWindows(fitsSystemWindows);
        }
        if (keyboardEnable) {
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
        if (titleBar != null) {
            // The title bar moves down by the status bar's height.
            int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
            int barHeight = id > 0 ? activity.getResources().getDimensionPixelSize(id) : 0;
            ViewGroup.LayoutParams lp = titleBar.getLayoutParams();
            int[] original = titleBars.get(titleBar);
            if (original == null) {
                original = new int[]{titleBar.getPaddingTop(), lp == null ? 0 : lp.height};
                titleBars.put(titleBar, original);
            }
            if (lp != null && original[1] > 0) {
                lp.height = original[1] + barHeight;
                titleBar.setLayoutParams(lp);
            }
            titleBar.setPadding(titleBar.getPaddingLeft(), original[0] + barHeight, titleBar.getPaddingRight(), titleBar.getPaddingBottom());
        }
    }

    /** Nothing is held between calls, so there is nothing to release. */
    public void destroy() {
    }
}
