/*
 * Wrap-content popup listing two text items built in code. Each item, wired through addItem,
 * dismisses the popup and then starts its activity with CommonUtils.startActivity.
 */
package com.app.lorrera.widget;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.app.lorrera.R;
import com.app.lorrera.activity.CollectionHouseActivity;
import com.app.lorrera.activity.MyAlreadyReleasedHouseActivity;
import com.app.lorrera.utils.CommonUtils;

/**
 * Rental menu: my favourite houses and the houses I have posted.
 */
public class MoreMenuPopupWindow extends PopupWindow {

    public MoreMenuPopupWindow(Activity activity) {
        super(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable and outside-touchable, so the menu is set up to close on a tap outside it.
        setFocusable(true);
        LinearLayout menu = new LinearLayout(activity);
        menu.setOrientation(LinearLayout.VERTICAL);
        menu.setBackgroundResource(R.drawable.chat_common_dialog_background);
        addItem(menu, "我的收藏", () -> CommonUtils.startActivity(activity, CollectionHouseActivity.class));
        addItem(menu, "我的发布", () -> CommonUtils.startActivity(activity, MyAlreadyReleasedHouseActivity.class));
        setContentView(menu);
        setOutsideTouchable(true);
    }

    private void addItem(LinearLayout menu, String text, Runnable action) {
        TextView item = new TextView(menu.getContext());
        int padding = CommonUtils.dip2px(12);
        // Horizontal padding is twice the vertical: 24dp against 12dp.
        item.setPadding(padding * 2, padding, padding * 2, padding);
        item.setText(text);
        item.setOnClickListener(v -> {
            // Dismissing first means the menu is already gone when the new activity appears.
            dismiss();
            action.run();
        });
        menu.addView(item);
    }
}
