/*
 * Provides the shell for full-width drop-down filter popups; each subclass supplies a layout and
 * three data hooks. Both show methods call build first, which creates the view tree on the first
 * show and only rebinds the held data on later shows. The reset button drives resetData, and the
 * confirm button drives collectData. Confirm closes the popup before handing the result to the
 * listener.
 */
package com.lorrera.recruit.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * Drop-down filter popup: the subclass's layout above a "重置 / 确定" row. Opening shows the data
 * given last; confirm hands the collected data to the listener and closes.
 */
public abstract class BasePopupWindow<T> extends PopupWindow {

    protected Activity activity;
    /**
     * Holds the filter state across shows; confirm replaces it with whatever collectData returns.
     */
    private T data;
    private OnConfirmListener<T> confirmListener;

    public interface OnConfirmListener<T> {
        void onConfirm(BasePopupWindow<T> popup, T data);
    }

    public BasePopupWindow(Activity activity, T data) {
        super(activity);
        this.activity = activity;
        this.data = data;
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable and outside-touchable with a non-null background, so a tap outside or the back
        // key dismisses the popup.
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /** Views are built on first show, once the subclass's own fields are set up. */
    private void build() {
        // On later shows the content already exists, so only bindData runs to refresh the views
        // from the held data.
        if (getContentView() != null) {
            if (data != null) bindData(data);
            return;
        }
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        // Inflated with root as parent but not attached, so the layout keeps its own layout
        // params; it is then added explicitly.
        View content = LayoutInflater.from(activity).inflate(getLayoutId(), root, false);
        root.addView(content);
        // initViews runs before the first bindData, so subclasses can look up their views there
        // and rely on them in bindData.
        initViews(activity, content);

        // Both buttons are 44 dp high and share the width equally by weight 1; at density 2 that
        // is 88 px.
        int height = (int) (44 * activity.getResources().getDisplayMetrics().density);
        LinearLayout buttons = new LinearLayout(activity);
        TextView reset = button(activity, "重置", Color.parseColor("#333333"), Color.parseColor("#F5F5F5"));
        TextView confirm = button(activity, "确定", Color.WHITE, Color.parseColor("#3F8CFF"));
        buttons.addView(reset, new LinearLayout.LayoutParams(0, height, 1));
        buttons.addView(confirm, new LinearLayout.LayoutParams(0, height, 1));
        root.addView(buttons);
        // Reset acts on the held data directly; it neither closes the popup nor notifies the
        // listener.
        reset.setOnClickListener(v -> resetData(this.data));
        confirm.setOnClickListener(v -> {
            // The data is collected and the popup dismissed before the listener runs, so the
            // listener gets the new data with the popup already closed.
            this.data = collectData(this.data);
            dismiss();
            if (confirmListener != null) confirmListener.onConfirm(this, this.data);
        });

        setContentView(root);
        // Null data skips binding and leaves the views as inflated.
        if (data != null) bindData(data);
    }

    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff, int gravity) {
        // Builds first, so the content view exists before the window is shown.
        build();
        super.showAsDropDown(anchor, xoff, yoff, gravity);
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        build();
        super.showAtLocation(parent, gravity, x, y);
    }

    private static TextView button(Context context, String text, int textColor, int background) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setGravity(Gravity.CENTER);
        view.setTextColor(textColor);
        view.setBackgroundColor(background);
        return view;
    }

    public void setOnConfirmListener(OnConfirmListener<T> listener) {
        this.confirmListener = listener;
    }

    /**
     * Layout resource inflated once, above the button row.
     */
    protected abstract int getLayoutId();

    /**
     * Called once, on the first show, with the inflated layout and before any bindData.
     */
    protected abstract void initViews(Context context, View contentView);

    /** Shows data in the views. */
    protected abstract void bindData(T data);

    /** Writes the views' state into data (or a new object) and returns it. */
    protected abstract T collectData(T data);

    /** Clears the views and data back to "no limit". */
    protected abstract void resetData(T data);
}
