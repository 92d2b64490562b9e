/*
 * PopupWindow built in code: a bar with cancel, title and confirm above a NumberPicker wheel, full
 * width and as tall as its content. Callers fill the wheel through the public wheelView.setItems,
 * which maps list indices to wheel values. Confirm dismisses and passes that index, while cancel
 * or a tap outside only dismisses.
 */
package com.lorrera.recruit.widget.date;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.List;

/**
 * Bottom picker with one wheel of texts. "确定" reports the wheel position as the first value
 * (the other two are 0) and closes.
 */
public class TimePickerDialog extends PopupWindow {

    public final WheelView wheelView;
    private OnTimeSelectedListener listener;

    public interface OnTimeSelectedListener {
        void onTimeSelected(int first, int second, int third);
    }

    /** Wheel over a list of texts. */
    public static class WheelView extends NumberPicker {
        public WheelView(Context context) {
            super(context);
        }

        public void setItems(List<String> items, int selected) {
            // The old texts are cleared before the range changes, so an old text array is never
            // paired with the new range.
            setDisplayedValues(null);
            setMinValue(0);
            // An empty list still gives a range of 0..0, shown as the number 0.
            setMaxValue(Math.max(items.size() - 1, 0));
            setDisplayedValues(items.isEmpty() ? null : items.toArray(new String[0]));
            setWrapSelectorWheel(false);
            // Clamps the start position: selected 7 with 5 items gives 4, and -1 gives 0.
            setValue(Math.min(Math.max(selected, 0), getMaxValue()));
        }
    }

    public TimePickerDialog(Activity activity, int selected, String title) {
        super(activity);
        int rowHeight = (int) (44 * activity.getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        LinearLayout bar = new LinearLayout(activity);
        TextView cancel = text(activity, "取消");
        TextView titleView = text(activity, title);
        TextView confirm = text(activity, "确定");
        bar.addView(cancel, new LinearLayout.LayoutParams(0, rowHeight, 1));
        // Weights 1:2:1 give the title half the bar, such as 270 of 540 px.
        bar.addView(titleView, new LinearLayout.LayoutParams(0, rowHeight, 2));
        bar.addView(confirm, new LinearLayout.LayoutParams(0, rowHeight, 1));
        root.addView(bar);
        wheelView = new WheelView(activity);
        wheelView.setValue(selected);
        root.addView(wheelView, new LinearLayout.LayoutParams(-1, -2));
        cancel.setOnClickListener(v -> dismiss());
        confirm.setOnClickListener(v -> {
            dismiss();
            // Only the first value carries data; the second and third are always 0.
            if (listener != null) listener.onTimeSelected(wheelView.getValue(), 0, 0);
        });
        setContentView(root);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable and outside-touchable with a non-null background, so the popup takes key input
        // and closes on a tap outside it.
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    private static TextView text(Activity activity, String value) {
        TextView view = new TextView(activity);
        view.setText(value);
        view.setGravity(Gravity.CENTER);
        return view;
    }

    public void setOnTimeSelectedListener(OnTimeSelectedListener listener) {
        this.listener = listener;
    }
}
