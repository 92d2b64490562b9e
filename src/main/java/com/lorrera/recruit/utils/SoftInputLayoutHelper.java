/*
 * Coordinates a bottom panel with the soft keyboard in an input screen so they do not show
 * together. Keyboard height is the difference between a window bottom recorded through
 * recordWindowBottom and rootView's current visible bottom. switchState flips three string states
 * for three controls and hides the keyboard first when the panel must appear. A pre-draw listener
 * on the input view then shows the panel once the keyboard is gone, stores the measured keyboard
 * height, and reports a full close to the listener.
 */
package com.lorrera.recruit.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;

public class SoftInputLayoutHelper {

    /**
     * Shared by all instances and overwritten by each constructor with two fifths of the screen
     * height.
     */
    public static int panelHeight = 400;
    /**
     * Pixel threshold above which the visible-area difference counts as a keyboard.
     */
    private final int minKeyboardHeight = 180;

    /**
     * "1-1" and "1-2" mean panel or keyboard opened by the first control; "2-1" and "3-1" mark the
     * panel opened by the second or third control.
     */
    public String primaryState = "1";
    public String secondaryState = "2";
    public String tertiaryState = "3";

    private EditText inputView;
    private RelativeLayout panelView;
    private RelativeLayout rootView;
    private int savedPanelHeight = 0;
    /**
     * Set while the keyboard is being hidden so the panel can follow; cleared by the pre-draw
     * listener once it is gone.
     */
    private boolean waitingForKeyboard;

    private Activity activity;
    private Rect visibleRect;
    private boolean pendingShow = false;
    private OnPanelStateListener panelListener;
    private int visibleBottom;
    private String tag = SoftInputLayoutHelper.class.getSimpleName();
    private boolean keyboardFlag = false;

    public SoftInputLayoutHelper(Activity activity, RelativeLayout panelView, EditText inputView, RelativeLayout rootView) {
        visibleRect = new Rect();
        this.activity = activity;
        savedPanelHeight = UserPrefs.getSoftKeyboardHeight();
        this.panelView = panelView;
        this.inputView = inputView;
        this.rootView = rootView;
        // Integer math: a 1920-pixel screen gives 1920/5*2 = 768.
        panelHeight = CommonUtils.getScreenHeight(activity) / 5 * 2;
        initPanel();
    }

    private void initPanel() {
        applyPanelHeight();
        registerPreDrawListener();
    }

    /**
     * 设置面板高度
     */
    private void applyPanelHeight() {
        ViewGroup.LayoutParams params = panelView.getLayoutParams();
        // With no stored keyboard height the computed default is used; once one is stored it
        // replaces panelHeight.
        if (savedPanelHeight == 0) {
            savedPanelHeight = panelHeight;
        } else {
            panelHeight = savedPanelHeight;
        }
        params.height = savedPanelHeight;
        panelView.setLayoutParams(params);
    }


    /**
     * 注册绘制前监听器
     */
    private void registerPreDrawListener() {
        inputView.getViewTreeObserver().addOnPreDrawListener(() -> {
            // 等待键盘收起后再显示面板
            if (waitingForKeyboard) {
                if (isKeyboardShown()) {
                    ViewGroup.LayoutParams params = panelView.getLayoutParams();
                    int keyboardHeight = getKeyboardHeight();
                    // Only a height above the threshold that differs from the panel's resizes it,
                    // and it is persisted so later instances start at that height.
                    if (keyboardHeight > minKeyboardHeight && keyboardHeight != params.height) {
                        params.height = keyboardHeight;
                        panelView.setLayoutParams(params);
                        UserPrefs.setSoftKeyboardHeight(keyboardHeight);
                    }
                    // Returning false cancels this frame while the keyboard is still closing.
                    return false;
                } else {
                    // The keyboard is gone, so the panel is shown and this frame is cancelled to
                    // redraw with it in place.
                    showPanel();
                    waitingForKeyboard = false;
                    return false;
                }
            } else if (isPanelShown() && isKeyboardShown()) {
                // Both up at once: the panel gives way to the keyboard.
                hidePanel();
                return false;
            }
            boolean panelHadBeOff = false;
            // pendingShow remembers that something was open; the first frame with both closed
            // resets all states and reports target 5 once.
            if (isPanelShown() || isKeyboardShown()) {
                pendingShow = true;
            } else {
                panelHadBeOff = true;
            }
            if (pendingShow && panelHadBeOff && panelListener != null) {
                pendingShow = false;
                primaryState = "1";
                secondaryState = "2";
                tertiaryState = "3";
                panelListener.onStateChanged(primaryState, secondaryState, tertiaryState, 5);
            }
            return true;
        });
    }

    /**
     * 切换面板与键盘的显示状态
     *
     * @param targetState 目标状态
     */
    public void switchState(int targetState) {
        boolean panelIsShowing = isPanelShown();
        boolean keyboardIsShowing = isKeyboardShown();
        // 1 toggles panel and keyboard from the first control, 2 opens the keyboard, 3 and 4
        // toggle the panel from the other controls, 5 closes both; other values change nothing but
        // still notify the listener.
        switch (targetState) {
            case 1:
                if (TextUtils.equals(primaryState, "1-1")) {
                    showSoftKeyboard(inputView);
                    primaryState = "1-2";
                } else if (TextUtils.equals(primaryState, "1-2")) {
                    if (keyboardIsShowing) {
                        // The panel is not shown here; the pre-draw listener shows it after the
                        // keyboard has hidden.
                        waitingForKeyboard = true;
                        hideSoftKeyboard(inputView);
                    } else {
                        showPanel();
                    }
                    primaryState = "1-1";
                } else if (TextUtils.equals(primaryState, "1")) {
                    if (keyboardIsShowing) {
                        waitingForKeyboard = true;
                        hideSoftKeyboard(inputView);
                    } else {
                        showPanel();
                    }
                    primaryState = "1-1";
                }
                secondaryState = "2";
                tertiaryState = "3";
                break;

            case 2:
                if (!keyboardIsShowing) {
                    showSoftKeyboard(inputView);
                }
                primaryState = "1-2";
                secondaryState = "2";
                tertiaryState = "3";
                break;

            case 3:
                if (TextUtils.equals(secondaryState, "2")) {
                    if (keyboardIsShowing) {
                        waitingForKeyboard = true;
                        hideSoftKeyboard(inputView);
                    } else {
                        showPanel();
                    }
                    secondaryState = "2-1";
                } else if (TextUtils.equals(secondaryState, "2-1")) {
                    secondaryState = "2";
                    showSoftKeyboard(inputView);
                }
                primaryState = "1-2";
                tertiaryState = "3";
                break;
            case 4:
                if (TextUtils.equals(tertiaryState, "3")) {
                    if (keyboardIsShowing) {
                        waitingForKeyboard = true;
                        hideSoftKeyboard(inputView);
                    } else {
                        showPanel();
                    }
                    primaryState = "1-2";
                    tertiaryState = "3-1";
                } else if (TextUtils.equals(tertiaryState, "3-1")) {
                    // A second press of the third control closes both and returns the first state
                    // to idle.
                    hideSoftKeyboard(inputView);
                    hidePanel();
                    tertiaryState = "3";
                    primaryState = "1";
                }
                secondaryState = "2";
                break;

            case 5:
                hideSoftKeyboard(inputView);
                hidePanel();
                tertiaryState = "3";
                primaryState = "1";
                secondaryState = "2";
                break;
        }
        if (panelListener != null) {
            panelListener.onStateChanged(primaryState, secondaryState, tertiaryState, targetState);
        }
    }

    private void showPanel() {
        if (panelView.getVisibility() != View.VISIBLE) {
            panelView.setVisibility(View.VISIBLE);
        }
    }

    private void hidePanel() {
        if (panelView.getVisibility() != View.GONE) {
            panelView.setVisibility(View.GONE);
        }
    }

    /**
     * 显示键盘
     */
    public void showSoftKeyboard(View view) {
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, 0);
    }

    /**
     * 隐藏键盘
     */
    public void hideSoftKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * 判断面板是否显示
     */
    public boolean isPanelShown() {
        return panelView.getVisibility() == View.VISIBLE;
    }

    /**
     * @return 判断键盘是否显示
     */
    public boolean isKeyboardShown() {
        // With the panel visible the difference must also exceed the panel's height: panel 768 and
        // difference 900 is below 948, so no keyboard.
        return (getKeyboardHeight() > minKeyboardHeight && !isPanelShown()) ||
                (getKeyboardHeight() > (panelView.getHeight() + minKeyboardHeight) && isPanelShown());
    }

    public void recordWindowBottom(boolean keyboardFlag, Rect r) {
        // Only the first call with keyboardFlag set records the reference bottom; until then
        // visibleBottom is 0, the height is negative and the keyboard never counts as shown.
        if (keyboardFlag && visibleBottom <= 0) {
            visibleRect = r;
            visibleBottom = r.bottom;
        }
    }

    /**
     * 获取键盘高度
     */
    private int getKeyboardHeight() {
        // Reference bottom minus current visible bottom; e.g. 1920 recorded and 1100 now gives
        // 820.
        return visibleBottom - getVisibleBottom();
    }

    /**
     * 获取底部可视区高度
     */
    private int getVisibleBottom() {
        // Reuses visibleRect, which recordWindowBottom may have replaced with the caller's Rect,
        // as the output buffer.
        rootView.getGlobalVisibleRect(visibleRect);
        return visibleRect.bottom;
    }

    public void setPanelListener(OnPanelStateListener panelListener) {
        this.panelListener = panelListener;
    }

    public interface OnPanelStateListener {
        void onStateChanged(String state1, String state2, String state3, int index);
    }
}
