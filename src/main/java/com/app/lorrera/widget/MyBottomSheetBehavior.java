/*
 * BottomSheetBehavior subclass with no overrides. Its static from() looks up the behaviour on a
 * CoordinatorLayout child and returns it as this type.
 */
package com.app.lorrera.widget;

import android.content.Context;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.CoordinatorLayout;
import android.util.AttributeSet;
import android.view.View;

/**
 * Bottom-sheet behaviour of the company page's job list. from() also accepts a sheet whose
 * layout does not name this behaviour, and installs one.
 */
public class MyBottomSheetBehavior<V extends View> extends BottomSheetBehavior<V> {

    public MyBottomSheetBehavior() {
        super();
    }

    /**
     * This is the constructor CoordinatorLayout uses when a layout names this behaviour.
     */
    public MyBottomSheetBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @SuppressWarnings("unchecked")
    public static <V extends View> MyBottomSheetBehavior<V> from(V view) {
        // Only CoordinatorLayout children carry a behaviour, so a view under any other parent is
        // rejected.
        if (!(view.getLayoutParams() instanceof CoordinatorLayout.LayoutParams)) {
            throw new IllegalArgumentException("The view is not a child of CoordinatorLayout");
        }
        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) view.getLayoutParams();
        // A missing behaviour, or one of another class, is replaced by a new instance with
        // automatic peek height, so the cast below always succeeds.
        if (!(params.getBehavior() instanceof MyBottomSheetBehavior)) {
            MyBottomSheetBehavior<V> behavior = new MyBottomSheetBehavior<>();
            behavior.setPeekHeight(PEEK_HEIGHT_AUTO);
            params.setBehavior(behavior);
        }
        return (MyBottomSheetBehavior<V>) params.getBehavior();
    }
}
