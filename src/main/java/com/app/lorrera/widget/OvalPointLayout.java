/*
 * Horizontal LinearLayout of page dots. setTotalPointNumber rebuilds the dots with the first one
 * selected, and setSelectPoint restyles the existing dots. Both delegate to two static helpers
 * that accept any LinearLayout. selectPoint has nothing to mark until fillPoints has added dots.
 */
package com.app.lorrera.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.app.lorrera.R;

/**
 * Row of dots marking the current page; the selected dot is drawn wider and in the theme colour.
 */
public class OvalPointLayout extends LinearLayout {

    public OvalPointLayout(Context context) {
        this(context, null);
    }

    public OvalPointLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setTotalPointNumber(int total) {
        fillPoints(this, total, 0);
    }

    public void setSelectPoint(int index) {
        selectPoint(this, index);
    }

    /** Fills container with total dots and marks the one at selected. */
    static void fillPoints(LinearLayout container, int total, int selected) {
        container.removeAllViews();
        float density = container.getResources().getDisplayMetrics().density;
        for (int i = 0; i < total; i++) {
            View point = new View(container.getContext());
            // Example at density 3: each dot is 18px square with 9px margins on both sides.
            LayoutParams params = new LayoutParams((int) (6 * density), (int) (6 * density));
            params.leftMargin = params.rightMargin = (int) (3 * density);
            container.addView(point, params);
        }
        // Dots get their colour and shape only here, through selectPoint.
        selectPoint(container, selected);
    }

    static void selectPoint(LinearLayout container, int index) {
        float density = container.getResources().getDisplayMetrics().density;
        for (int i = 0; i < container.getChildCount(); i++) {
            View point = container.getChildAt(i);
            // An index outside 0..count-1, such as -1, leaves every dot unselected.
            boolean selected = i == index;
            GradientDrawable shape = new GradientDrawable();
            // A 3dp radius on a 6dp-high dot rounds it into a circle, and rounds the 12dp-wide
            // selected dot into a pill.
            shape.setCornerRadius(3 * density);
            shape.setColor(selected ? ContextCompat.getColor(container.getContext(), R.color.base_color) : Color.parseColor("#DDDDDD"));
            point.setBackground(shape);
            // The width is changed on the existing LayoutParams, so requestLayout is needed for it
            // to take effect.
            point.getLayoutParams().width = (int) ((selected ? 12 : 6) * density);
            point.requestLayout();
        }
    }
}
