/*
 * ViewPager whose interception step swallows IllegalArgumentException, so a multi-touch gesture
 * that makes the base class throw does not crash the app.
 */
package com.app.lorrera.activity;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * Pager of zoomable pictures: a pinch inside a page can make ViewPager's touch handling throw
 * IllegalArgumentException, which is swallowed here.
 */
public class HackyViewPager extends ViewPager {

    public HackyViewPager(Context context) {
        super(context);
    }

    public HackyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            // Returning false leaves the event with the child page, as if the pager had not
            // claimed the gesture.
            return false;
        }
    }
}
