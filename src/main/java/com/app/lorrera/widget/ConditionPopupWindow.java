/*
 * Full-width popup whose content is one vertical list of text rows, built in code from a static
 * id/name table. The constructor builds the list once through updateCondition, which can be called
 * again to switch tables or move the highlight. A row tap only reports its id and name to the
 * listener; closing the popup and re-highlighting are left to the caller.
 */
package com.app.lorrera.widget;

import android.app.Activity;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.app.lorrera.R;
import com.app.lorrera.utils.CommonUtils;

/**
 * Rental filter list shared by the price ("clickPriceCondition") and the rent mode
 * ("clickModeCondition") conditions; picking a row reports its id ("" for 不限) and name.
 */
public class ConditionPopupWindow extends PopupWindow {

    /**
     * Each entry is {id, name}; the id is what gets reported and what is compared against the
     * selected id.
     */
    private static final String[][] PRICES = {{"", "不限"}, {"1", "500元以下"}, {"2", "500-1000元"},
            {"3", "1000-1500元"}, {"4", "1500-2000元"}, {"5", "2000-3000元"}, {"6", "3000元以上"}};
    private static final String[][] MODES = {{"", "不限"}, {"1", "整租"}, {"2", "合租"}};

    private final Activity activity;
    private final LinearLayout list;
    private OnConditionSelectedListener listener;

    public ConditionPopupWindow(Activity activity, String conditionType, String selectedId) {
        super(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        this.activity = activity;
        list = new LinearLayout(activity);
        list.setOrientation(LinearLayout.VERTICAL);
        list.setBackgroundColor(Color.WHITE);
        setContentView(list);
        updateCondition(conditionType, selectedId);
    }

    public void setOnConditionSelectedListener(OnConditionSelectedListener listener) {
        this.listener = listener;
    }

    /** Shows the rows of conditionType with selectedId marked. */
    public void updateCondition(String conditionType, String selectedId) {
        list.removeAllViews();
        int padding = CommonUtils.dip2px(12);
        // Any type other than clickModeCondition, including null, shows the price table.
        for (String[] item : "clickModeCondition".equals(conditionType) ? MODES : PRICES) {
            TextView row = new TextView(activity);
            row.setText(item[1]);
            row.setPadding(padding, padding, padding, padding);
            // A null or unmatched selectedId highlights no row; for example, selectedId "3" in the
            // price table highlights 1000-1500元.
            row.setTextColor(ContextCompat.getColor(activity, item[0].equals(selectedId) ? R.color.base_color : R.color.color_333333));
            row.setOnClickListener(v -> {
                // The lambda captures this row's own entry, so each row reports its own id and
                // name.
                if (listener != null) listener.onConditionSelected(item[0], item[1]);
            });
            list.addView(row);
        }
    }

    public interface OnConditionSelectedListener {
        void onConditionSelected(String itemId, String itemName);
    }
}
