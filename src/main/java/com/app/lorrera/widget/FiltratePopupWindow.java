/*
 * Builds, in code, a full-width popup of three single-choice option groups above a reset and a
 * confirm button. The chosen code of each group lives in selected, indexed like GROUPS, TITLES and
 * rows. Tapping a chip stores its code and rebuilds only that group's row, so the highlight
 * follows. Reset rewrites all three codes and rebuilds every row, and confirm hands the three
 * codes to the listener when one is set.
 */
package com.app.lorrera.widget;

import android.app.Activity;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.app.lorrera.R;
import com.app.lorrera.utils.CommonUtils;

/**
 * Rental filters: sex requirement, landlord type and other requirements, one choice each
 * ("" is 不限); "确定" reports all three.
 */
public class FiltratePopupWindow extends PopupWindow {

    /**
     * Each option is a {code, label} pair: the chip shows the label, while the code is what gets
     * stored and reported.
     */
    private static final String[][][] GROUPS = {
            {{"", "不限"}, {"1", "限男生"}, {"2", "限女生"}},
            {{"", "不限"}, {"1", "个人"}, {"2", "中介"}},
            {{"", "不限"}, {"1", "可短租"}, {"2", "拎包入住"}, {"3", "可做饭"}}};
    /**
     * Must keep GROUPS' length and order, since the constructor reads TITLES[i] for each group i.
     */
    private static final String[] TITLES = {"性别要求", "房源类型", "其他要求"};

    private final Activity activity;
    /**
     * A chip is highlighted when its code equals this entry, so a code matching no option
     * highlights none.
     */
    private final String[] selected = {"", "", ""};
    private final LinearLayout[] rows = new LinearLayout[GROUPS.length];
    private OnFiltrateSelectedListener listener;

    public FiltratePopupWindow(Activity activity) {
        super(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        this.activity = activity;
        int padding = CommonUtils.dip2px(12);
        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setBackgroundColor(Color.WHITE);
        content.setPadding(padding, 0, padding, padding);
        for (int i = 0; i < GROUPS.length; i++) {
            TextView title = new TextView(activity);
            title.setText(TITLES[i]);
            title.setPadding(0, padding, 0, padding / 2);
            content.addView(title);
            rows[i] = new LinearLayout(activity);
            content.addView(rows[i]);
        }
        LinearLayout buttons = new LinearLayout(activity);
        buttons.setPadding(0, padding, 0, 0);
        addButton(buttons, "重置", () -> setSelection("", "", ""));
        addButton(buttons, "确定", () -> {
            if (listener != null) listener.onFiltrateSelected(selected[0], selected[1], selected[2]);
        });
        content.addView(buttons);
        setContentView(content);
        // Fills the rows for the first time; without it they stay empty until reset is tapped.
        setSelection("", "", "");
    }

    public void setOnFiltrateSelectedListener(OnFiltrateSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * A null or unknown code raises nothing here: it highlights no chip and reaches the listener
     * unchanged on confirm.
     */
    public void setSelection(String sex, String housingType, String requirement) {
        selected[0] = sex;
        selected[1] = housingType;
        selected[2] = requirement;
        for (int i = 0; i < GROUPS.length; i++) {
            bindGroup(i);
        }
    }

    private void bindGroup(int group) {
        rows[group].removeAllViews();
        int padding = CommonUtils.dip2px(8);
        for (String[] option : GROUPS[group]) {
            TextView chip = new TextView(activity);
            chip.setText(option[1]);
            chip.setPadding(padding, padding, padding, padding);
            chip.setTextColor(ContextCompat.getColor(activity, option[0].equals(selected[group]) ? R.color.base_color : R.color.color_333333));
            // Each tap rebuilds the row and so replaces every chip view, the tapped one included.
            chip.setOnClickListener(v -> {
                selected[group] = option[0];
                bindGroup(group);
            });
            rows[group].addView(chip);
        }
    }

    private void addButton(LinearLayout buttons, String text, Runnable action) {
        TextView button = new TextView(activity);
        button.setText(text);
        button.setGravity(Gravity.CENTER);
        button.setOnClickListener(v -> action.run());
        // Zero width with weight 1 gives each button an equal share of the bar.
        buttons.addView(button, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
    }

    public interface OnFiltrateSelectedListener {
        void onFiltrateSelected(String sex, String housingType, String requirement);
    }
}
