/*
 * Switches the area below an input field between the soft keyboard and a custom panel whose height
 * follows the measured keyboard height. onStepChanged maps steps 1 to 5 to show or hide actions
 * and records them in three state strings. A pre-draw listener on the input view completes pending
 * switches once the keyboard has closed and reports step 5 when both have been closed. Keyboard
 * height is the screenHeight recorded by onLayoutChanged minus the root view's visible bottom, so
 * it reads as 0 or below until that method has run with keyboardOpen true.
 */
package com.app.lorrera.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;


public class KeyboardAdjuster {

    /**
     * levelOneState is 1, 1-1 after step 1 showed the panel, or 1-2 when the keyboard is meant to
     * show; the other two toggle between their base value and 2-1 or 3-1.
     */
    public String levelOneState = "1";
    public String levelTwoState = "2";
    public String levelThreeState = "3";
    /**
     * Pixel margin: a difference at or below 180 is not taken as an open keyboard.
     */
    private static final int threshold = 180;//键盘高度的阈值
    private boolean keyboardOpen = false;
    private EditText inputView;
    private RelativeLayout rootView;
    private RelativeLayout panel;
    private Activity activity;
    private int panelHeight = 0;
    /**
     * Static, so the last computed or stored height is shared by every instance.
     */
    public static int defaultPanelHeight = 400;
    private int screenHeight;

    private Rect visibleRect = new Rect();
    private boolean awaitingLayout;
    private PanelStateListener listener;

    /**
     * Set once the panel or keyboard has been seen open, so the step 5 report fires only when both
     * go from open to closed.
     */
    private boolean panelPending = false;

    private String logTag = KeyboardAdjuster.class.getSimpleName();

    public KeyboardAdjuster(Activity activity, RelativeLayout panel, EditText imputView, RelativeLayout rootView) {
        this.activity = activity;
        // A previously saved keyboard height, 0 if none, which applyPanelHeight turns into the
        // panel height.
        panelHeight = UserPrefs.getSoftKeyboardHeight();
        this.panel = panel;
        inputView = imputView;
        this.rootView = rootView;
        // The default is two fifths of the activity's width, with integer division:
        // width 1080 gives 1080 / 5 * 2 = 432.
        defaultPanelHeight = CommonUtils.getScreenWidth(activity) / 5 * 2;
        setup();
    }

    private void setup() {
        applyPanelHeight();
        registerLayoutListener();
    }

    private void applyPanelHeight() {
        ViewGroup.LayoutParams layoutParams = panel.getLayoutParams();
        // Example: nothing saved and width 1080 sets the panel to 432; a saved 700 sets 700 and
        // makes it the new default.
        if (panelHeight == 0) {
            panelHeight = defaultPanelHeight;
        } else {
            defaultPanelHeight = panelHeight;
        }
        layoutParams.height = panelHeight;
        panel.setLayoutParams(layoutParams);
    }

    private void registerLayoutListener() {
        inputView.getViewTreeObserver().addOnPreDrawListener(() -> {
            // Set when a step hid the keyboard to show the panel: the panel waits until the
            // keyboard has closed, and returning false cancels each frame meanwhile so both are
            // not drawn together.
            if (awaitingLayout) {
                /* 监听键盘的高度变化 */
                if (isKeyboardOpen()) {
                    ViewGroup.LayoutParams layoutParams = panel.getLayoutParams();
                    int keyboardHeight = getKeyboardHeight();
                    // A measured height above the threshold that differs from the panel's resizes
                    // the panel and is saved, so the next instance starts with that height.
                    if (keyboardHeight > threshold && keyboardHeight != layoutParams.height) {
                        layoutParams.height = keyboardHeight;
                        panel.setLayoutParams(layoutParams);
                        UserPrefs.setSoftKeyboardHeight(keyboardHeight);
                    }
                } else {
                    showPanel();
                    awaitingLayout = false;
                }
                return false;
            } else {
                // The keyboard opening over a visible panel hides the panel and cancels this
                // frame.
                if (isPanelVisible()) {
                    if(isKeyboardOpen()) {
                        hidePanel();
                        return false;
                    }
                }
                boolean panelVisible = isPanelVisible();
                boolean keyboardOpen = isKeyboardOpen();
                if (panelVisible || keyboardOpen) {
                    panelPending = true;
                }
                if(panelPending && !panelVisible && !keyboardOpen && listener != null) {
                    panelPending = false;
                    levelOneState = "1";
                    levelTwoState = "2";
                    levelThreeState = "3";
                    listener.onStateChanged(levelOneState, levelTwoState, levelThreeState, 5);
                }
            }
            return true;
        });
    }

    /**
     * Step 1 toggles panel and keyboard, 2 shows the keyboard, 3 shows the panel and on a second
     * press the keyboard, 4 shows the panel and on a second press closes both, 5 closes both;
     * other values change nothing but still reach the listener.
     */
    public void onStepChanged(int step) {
        isPanelVisible();
        boolean keyboardOpen = isKeyboardOpen();
        switch (step) {
            case 1:
                if (TextUtils.equals(levelOneState, "1-1")) {
                    showKeyboard(inputView);
                    levelOneState = "1-2";
                } else if (TextUtils.equals(levelOneState, "1-2")) {
                    // With the keyboard open the panel isn't shown here; the pre-draw listener
                    // shows it once the keyboard has closed.
                    if (keyboardOpen) {
                        awaitingLayout = true;
                        hideKeyboard(inputView);
                    } else {
                        showPanel();
                    }
                    levelOneState = "1-1";
                } else if (TextUtils.equals(levelOneState, "1")) {
                    if (keyboardOpen) {
                        awaitingLayout = true;
                        hideKeyboard(inputView);
                    } else {
                        showPanel();
                    }
                    levelOneState = "1-1";
                }
                levelThreeState = "3";
                levelTwoState = "2";
                break;
            case 2:
                if (!keyboardOpen) {
                    showKeyboard(inputView);
                }
                levelOneState = "1-2";
                levelTwoState = "2";
                levelThreeState = "3";
                break;
            case 3:
                if (TextUtils.equals(levelTwoState, "2")) {
                    if (keyboardOpen) {
                        awaitingLayout = true;
                        hideKeyboard(inputView);
                    } else {
                        showPanel();
                    }
                    levelTwoState = "2-1";
                } else if (TextUtils.equals(levelTwoState, "2-1")) {
                    levelTwoState = "2";
                    showKeyboard(inputView);
                }
                levelOneState = "1-2";
                levelThreeState = "3";
                break;
            case 4:
                if (TextUtils.equals(levelThreeState, "3")) {
                    if (keyboardOpen) {
                        awaitingLayout = true;
                        hideKeyboard(inputView);
                    } else {
                        showPanel();
                    }
                    levelOneState = "1-2";
                    levelThreeState = "3-1";
                } else if (TextUtils.equals(levelThreeState, "3-1")) {
                    // The second press of step 4 closes both and resets levelOneState to its base.
                    hideKeyboard(inputView);
                    hidePanel();
                    levelThreeState = "3";
                    levelOneState = "1";
                }
                levelTwoState = "2";
                break;
            case 5:
                hideKeyboard(inputView);
                hidePanel();
                levelOneState = "1";
                levelTwoState = "2";
                levelThreeState = "3";
                break;
        }
        if (listener != null) {
            listener.onStateChanged(levelOneState, levelTwoState, levelThreeState, step);
        }
    }

    private void showPanel() {
        if (panel.getVisibility() != View.VISIBLE) {
            panel.setVisibility(View.VISIBLE);
        }
    }

    private void hidePanel() {
        if (panel.getVisibility() != View.GONE) {
            panel.setVisibility(View.GONE);
        }
    }

    public void showKeyboard(View view) {
        view.requestFocus();
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Focus is requested first so the input manager has a focused view to attach the keyboard
        // to.
        inputMethodManager.showSoftInput(view, 0);
    }

    public void hideKeyboard(View view) {
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public boolean isPanelVisible() {
        return panel.getVisibility() == View.VISIBLE;
    }

    /**
     * Example with threshold 180: with the panel hidden a keyboard height of 700 counts as open;
     * with a 432-pixel panel visible the height must exceed 612.
     */
    public boolean isKeyboardOpen() {
        /* 键盘显示状态下，高度大于面板高度 */
        return (getKeyboardHeight() > threshold && !isPanelVisible()
                || (getKeyboardHeight() > panel.getHeight() + threshold && isPanelVisible()));
    }

    public void onLayoutChanged(boolean keyboardOpen, Rect rect) {
        // Only the first report with an open keyboard sets screenHeight; later calls are ignored
        // once it is positive.
        if (keyboardOpen && screenHeight <= 0) {
            visibleRect = rect;
            screenHeight = rect.bottom;
        }
    }

    private int getKeyboardHeight() {
        // screenHeight 2000 and a visible bottom of 1300 give 700; before screenHeight is set the
        // result is 0 or negative.
        return screenHeight - getVisibleBottom();
    }

    private int getVisibleBottom() {
        // getGlobalVisibleRect writes into visibleRect, which is reused across calls.
        rootView.getGlobalVisibleRect(visibleRect);
        return visibleRect.bottom;
    }

    public interface PanelStateListener {
        void onStateChanged(String levelOneState, String levelTwoState, String levelThreeState, int step);
    }

    public void setListener(PanelStateListener listener) {
        this.listener = listener;
    }
}
