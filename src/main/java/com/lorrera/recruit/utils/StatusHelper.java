/*
 * Shows the dialogs a screen uses to choose a value, and writes the choice back into a TextView or
 * passes it to a callback. Filters and option pickers also set the view's tag, and the range
 * picker chains two list dialogs. The only state kept between calls is the activity the dialogs
 * are built on; showRangePicker and showDatePicker use the activity passed to them instead.
 */
package com.lorrera.recruit.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.view.View;
import android.widget.TextView;

import java.util.Locale;

/**
 * List pickers of one screen: filters (name shown, code kept as the view's tag), option and
 * range pickers that fill a text view, and a date picker.
 */
public class StatusHelper {

    /**
     * Called after showFilter has already set the chosen name and code, so the listener can read
     * both back from the text view.
     */
    public interface FilterCallback {
        void onSelected();
    }

    public interface ItemPickCallback {
        void onItemPick(String item, int index);
    }

    private final Activity activity;

    public StatusHelper(Activity activity) {
        this.activity = activity;
    }

    /** items hold {name, code}: the name goes to textView, the code to its tag. */
    public void showFilter(String title, final String[][] items, final TextView textView, final FilterCallback callback) {
        // Only the name column is listed; the clicked index goes back into items for the code, so
        // both columns must come from the same row.
        String[] names = new String[items.length];
        for (int i = 0; i < items.length; i++) names[i] = items[i][0];
        new AlertDialog.Builder(activity).setTitle(title).setItems(names, (dialog, which) -> {
            textView.setText(items[which][0]);
            textView.setTag(items[which][1]);
            // The callback is optional; with null, the text and tag are still set.
            if (callback != null) callback.onSelected();
        }).show();
    }

    public void showPicker(String title, final String[] items, View anchor, final ItemPickCallback callback) {
        // The callback is called without a null check, so a caller must always pass one.
        new AlertDialog.Builder(activity).setTitle(title)
                .setItems(items, (dialog, which) -> callback.onItemPick(items[which], which)).show();
    }

    /** The text becomes the pick; the tag its index, which the search sends as the code. */
    public void showOptionPicker(String title, final String[] items, final TextView textView) {
        new AlertDialog.Builder(activity).setTitle(title).setItems(items, (dialog, which) -> {
            textView.setText(items[which]);
            // The tag is the row index as a string, so the third row gives the tag "2" whatever
            // its text says.
            textView.setTag(String.valueOf(which));
        }).show();
    }

    /** Picks the low end, then the high end; the text becomes "low-high" (or "不限"). */
    public void showRangePicker(Activity activity, String title, final String[] from, final String[] to, final TextView textView) {
        new AlertDialog.Builder(activity).setTitle(title).setItems(from, (d1, low) -> {
            // Picking row 0 of the low list ends the pick at once with that row's text, and no
            // second dialog opens.
            if (low == 0) {
                textView.setText(from[0]);
                return;
            }
            // The high index is compared with the low index, so from and to must be aligned by
            // position. For example, from {"不限","1","3"} and to {"不限","2","5"}: low 1 then high 2
            // gives "1-5", while high 0 or high 1 gives just "1".
            new AlertDialog.Builder(activity).setTitle(title).setItems(to, (d2, high) ->
                    textView.setText(high == 0 || high == low ? from[low] : from[low] + "-" + to[high])).show();
        }).show();
    }

    /** date is yyyy-MM-dd; the pick is written to textView the same way. */
    public void showDatePicker(Activity activity, final TextView textView, String date, int startYear, int endYear, String title) {
        // The date needs three dash-separated numbers, or the split or the parse throws before any
        // dialog shows; the month is made zero-based for the dialog.
        String[] parts = date.split("-");
        int year = Integer.parseInt(parts[0]);
        int month = Integer.parseInt(parts[1]) - 1;
        int day = Integer.parseInt(parts[2]);
        DatePickerDialog dialog = new DatePickerDialog(activity, (view, y, m, d) ->
                textView.setText(String.format(Locale.CHINA, "%04d-%02d-%02d", y, m + 1, d)), year, month, day);
        java.util.Calendar calendar = java.util.Calendar.getInstance();
        // set leaves the current time of day in the calendar, so the range runs from 1 January of
        // startYear to 31 December of endYear at that hour.
        calendar.set(startYear, 0, 1);
        dialog.getDatePicker().setMinDate(calendar.getTimeInMillis());
        calendar.set(endYear, 11, 31);
        dialog.getDatePicker().setMaxDate(calendar.getTimeInMillis());
        dialog.setTitle(title);
        dialog.show();
    }
}
