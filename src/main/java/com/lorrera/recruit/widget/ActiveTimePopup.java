/*
 * Builds a non-interactive popup that shows an active-time text in a rounded, translucent dark
 * bubble; the caller positions and shows it.
 */
package com.lorrera.recruit.widget;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * Small bubble over the chat button telling when the candidate was last active.
 */
public class ActiveTimePopup extends PopupWindow {

    public ActiveTimePopup(Activity activity, String activeTime) {
        super(activity);
        // Padding and corner radius are given in dp and scaled here: at density 3, the 10 by 4 dp
        // padding becomes 30 by 12 px.
        float density = activity.getResources().getDisplayMetrics().density;
        TextView text = new TextView(activity);
        text.setText(activeTime);
        text.setTextColor(Color.WHITE);
        text.setTextSize(12);
        text.setPadding((int) (10 * density), (int) (4 * density), (int) (10 * density), (int) (4 * density));
        GradientDrawable bubble = new GradientDrawable();
        bubble.setColor(Color.parseColor("#CC333333"));
        bubble.setCornerRadius(12 * density);
        text.setBackground(bubble);
        setContentView(text);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(null);
        // Not touchable, so taps on the bubble pass through to the window beneath it.
        setTouchable(false);
    }
}
