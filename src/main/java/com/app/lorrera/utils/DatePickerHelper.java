/*
 * Builds single-choice dialogs for resume fields and writes the pick straight into a TextView.
 * Code-list pickers map a code to a fixed table of {code, name} rows. Value pickers build a list
 * of years, year-months or heights from the current date. Both routes end in show, which opens the
 * dialog and runs a Choice that sets the text and tag before calling onSelected; cancelling calls
 * onCancel instead. The short showPicker overloads only fill in defaults of "" or null.
 */
package com.app.lorrera.utils;

import android.app.Activity;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * 简历选择器. A choice is written into the TextView: the text shows it and the tag holds its code
 * (for code lists) or its value (for dates and numbers; "" for the extra first option such as
 * "至今").
 *
 * Code lists: "12" 学历, "14" 到岗时间, "15" 求职状态, "16" 工作类型, "17" 学历类型, "24" 掌握程度,
 * "25" 期望薪资. Value lists by mode: "1" 出生年份, "2"/"5" 年-月, "3" 身高(cm), "4" 年份.
 */
public class DatePickerHelper {

    private static final DatePickerHelper INSTANCE = new DatePickerHelper();

    /**
     * Each row is {code, name}. The code is matched against the selected value or the tag, and the
     * name against the view's text.
     */
    private static final String[][] EDUCATION = {{"01", "初中及以下"}, {"02", "高中"}, {"03", "中专/中技"}, {"04", "大专"}, {"05", "本科"}, {"06", "硕士"}, {"07", "博士"}};
    private static final String[][] ARRIVAL = {{"1", "随时到岗"}, {"2", "一周内到岗"}, {"3", "一个月内到岗"}, {"4", "到岗时间另议"}};
    private static final String[][] JOB_STATE = {{"1", "离职-随时到岗"}, {"2", "在职-月内到岗"}, {"3", "在职-考虑机会"}, {"4", "不考虑换工作"}};
    private static final String[][] WORK_TYPE = {{"1", "全职"}, {"2", "兼职"}, {"3", "实习"}};
    private static final String[][] EDU_TYPE = {{"1", "统招"}, {"2", "非统招"}};
    private static final String[][] LEVEL = {{"01", "一般"}, {"02", "良好"}, {"03", "熟练"}, {"04", "精通"}};
    private static final String[][] SALARY = {{"1", "面议"}, {"2", "2000以下"}, {"3", "2000-3000"}, {"4", "3000-5000"}, {"5", "5000-8000"}, {"6", "8000-12000"}, {"7", "12000以上"}};

    public static DatePickerHelper getInstance() {
        return INSTANCE;
    }

    private static String[][] codeList(String code) {
        switch (code) {
            case "12":
                return EDUCATION;
            case "14":
                return ARRIVAL;
            case "15":
                return JOB_STATE;
            case "16":
                return WORK_TYPE;
            case "17":
                return EDU_TYPE;
            case "24":
                return LEVEL;
            default:
                // Any code not listed above, "25" included, gets the salary table.
                return SALARY;
        }
    }

    // ---------------------------------------------------------------- code lists

    /** Picks from the code list; the current choice is the one whose code is selected or whose name is shown. */
    public void showPicker(Activity activity, TextView view, String code, String selected, String title,
                           JobStateCallback onSelected, JobStateCallback onCancel) {
        String[][] list = codeList(code);
        String[] names = new String[list.length];
        int checked = -1;
        // A non-empty selected value wins. Otherwise the code stored in the tag by an earlier pick
        // is used.
        String current = TextUtils.isEmpty(selected) ? CommonUtils.getViewTag(view) : selected;
        for (int i = 0; i < list.length; i++) {
            names[i] = list[i][1];
            // A row matches by code or by shown name. If several rows match, the last one is
            // checked; -1 leaves no row checked.
            if (list[i][0].equals(current) || list[i][1].equals(view.getText().toString())) checked = i;
        }
        show(activity, title, names, checked, which -> {
            view.setText(list[which][1]);
            view.setTag(list[which][0]);
        }, onSelected, onCancel);
    }

    public void showPicker(Activity activity, TextView view, String code, String selected) {
        showPicker(activity, view, code, selected, "", null, null);
    }

    public void showPicker(Activity activity, TextView view, String code, String selected, JobStateCallback onSelected) {
        showPicker(activity, view, code, selected, "", onSelected, null);
    }

    // ---------------------------------------------------------------- dates and numbers

    /**
     * Picks a value of the mode's list; extra, when given, is offered first. columns (the
     * number of wheels the value has) follows from the mode.
     */
    public void showPicker(Activity activity, TextView view, String defaultValue, int columns, String mode, String extra,
                           String title, JobStateCallback onSelected, JobStateCallback onCancel) {
        List<String> values = new ArrayList<>();
        // The extra option comes before the generated values, so it sits at index 0.
        if (!TextUtils.isEmpty(extra)) values.add(extra);
        int year = Calendar.getInstance().get(Calendar.YEAR);
        int month = Calendar.getInstance().get(Calendar.MONTH) + 1;
        switch (mode) {
            case "1":
                // Birth years from 16 to 65 years before the current year, newest first: 50
                // entries.
                for (int y = year - 16; y >= year - 65; y--) values.add(String.valueOf(y));
                break;
            case "3":
                // Heights from 140 to 220 cm inclusive: 81 entries.
                for (int h = 140; h <= 220; h++) values.add(String.valueOf(h));
                break;
            case "4":
                // The current year and the 50 years before it: 51 entries.
                for (int y = year; y >= year - 50; y--) values.add(String.valueOf(y));
                break;
            default:
                // Every mode not listed above, "2" and "5" included, lists year-months newest
                // first: the current year up to this month, then 12 months for each earlier year.
                // In March that is 3 + 50 × 12 = 603 entries, starting with the current year's
                // "-03".
                for (int y = year; y >= year - 50; y--) {
                    for (int m = (y == year ? month : 12); m >= 1; m--) {
                        values.add(String.format(Locale.getDefault(), "%d-%02d", y, m));
                    }
                }
        }
        // The view's text wins over defaultValue. indexOf gives -1 when the value is not in the
        // list, so nothing is checked.
        String current = TextUtils.isEmpty(view.getText()) ? defaultValue : view.getText().toString();
        int checked = values.indexOf(current);
        show(activity, title, values.toArray(new String[0]), checked, which -> {
            String value = values.get(which);
            view.setText(value);
            // Picking the extra option leaves its text on screen but sets an empty tag, so callers
            // reading the tag see no value.
            view.setTag(value.equals(extra) ? "" : value);
        }, onSelected, onCancel);
    }

    public void showPicker(Activity activity, TextView view, int columns, String mode, String title) {
        showPicker(activity, view, "", columns, mode, "", title, null, null);
    }

    public void showPicker(Activity activity, TextView view, String defaultValue, int columns, String mode, String extra) {
        showPicker(activity, view, defaultValue, columns, mode, extra, "", null, null);
    }

    public void showPicker(Activity activity, TextView view, String defaultValue, int columns, String mode, String extra, String title) {
        showPicker(activity, view, defaultValue, columns, mode, extra, title, null, null);
    }

    public void showPicker(Activity activity, TextView view, String defaultValue, int columns, String mode, String extra,
                           String title, JobStateCallback onSelected) {
        showPicker(activity, view, defaultValue, columns, mode, extra, title, onSelected, null);
    }

    // ---------------------------------------------------------------- dialog

    private void show(Activity activity, String title, String[] items, int checked, Choice choice,
                      JobStateCallback onSelected, JobStateCallback onCancel) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setSingleChoiceItems(items, checked, (dialog, which) -> {
                    // The text and tag are set before the dialog is dismissed, so onSelected
                    // already sees the new value.
                    choice.apply(which);
                    dialog.dismiss();
                    if (onSelected != null) onSelected.onSelected();
                })
                .setOnCancelListener(dialog -> {
                    // Only a cancel, by the back key or a touch outside, reaches here. Dismissing
                    // after a choice does not trigger the cancel listener, so a choice does not
                    // also run onCancel.
                    if (onCancel != null) onCancel.onSelected();
                });
        // With an empty title the dialog shows no title bar.
        if (!TextUtils.isEmpty(title)) builder.setTitle(title);
        builder.show();
    }

    /**
     * Writes the text and tag of the chosen index into the target view.
     */
    private interface Choice {
        void apply(int which);
    }

    /** Called after a choice is made (or, as the cancel callback, when the picker is dismissed). */
    public interface JobStateCallback {
        void onSelected();
    }
}
