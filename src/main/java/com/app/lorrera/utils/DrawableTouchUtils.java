/*
 * Attaches a touch listener that turns a finger lifting inside a compound drawable's edge strip
 * into a callback. The strip is measured from the view's padding and the drawable's bounds.
 */
package com.app.lorrera.utils;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * Taps on a TextView's compound drawable (index 0 left, 1 top, 2 right, 3 bottom).
 */
public class DrawableTouchUtils {

    public static void bindTextViewDrawable(TextView textView, int index, OnDrawableClickListener listener) {
        bindTextViewDrawable(textView, index, listener, 0);
    }

    /** extraPx widens the tap area around the drawable. */
    @SuppressLint("ClickableViewAccessibility")
    public static void bindTextViewDrawable(TextView textView, int index, OnDrawableClickListener listener, int extraPx) {
        // Replaces any touch listener already set on the view. index must be 0 to 3, matching the
        // length of the getCompoundDrawables array.
        textView.setOnTouchListener((v, event) -> {
            // The drawable is read at each touch, so a drawable set or removed later is honoured.
            Drawable drawable = textView.getCompoundDrawables()[index];
            if (drawable == null || event.getAction() != MotionEvent.ACTION_UP) {
                return false;
            }
            // Uses the width for a side drawable and the height for a top or bottom one. Example:
            // in a view 300 wide with right padding 10, a 24-wide right drawable is hit at x ≥
            // 266.
            int size = (index == 0 || index == 2 ? drawable.getBounds().width() : drawable.getBounds().height()) + extraPx;
            boolean hit;
            switch (index) {
                case 0:
                    hit = event.getX() <= textView.getPaddingLeft() + size;
                    break;
                case 1:
                    hit = event.getY() <= textView.getPaddingTop() + size;
                    break;
                case 2:
                    hit = event.getX() >= textView.getWidth() - textView.getPaddingRight() - size;
                    break;
                default:
                    hit = event.getY() >= textView.getHeight() - textView.getPaddingBottom() - size;
            }
            if (hit) {
                listener.onDrawableClick(v, drawable, index);
                return true;
            }
            return false;
        });
    }

    public interface OnDrawableClickListener {
        void onDrawableClick(View view, Drawable drawable, int index);
    }
}
