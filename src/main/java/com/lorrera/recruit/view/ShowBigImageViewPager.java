/*
 * A ViewPager that catches IllegalArgumentException from the base onInterceptTouchEvent and
 * reports the event as not intercepted; everything else is plain ViewPager behaviour.
 */
package com.lorrera.recruit.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 查看大图的 ViewPager。Pinch-zooming a PhotoView page can make ViewPager's touch handling throw
 * IllegalArgumentException (pointer index out of range); such an event is not intercepted.
 */
public class ShowBigImageViewPager extends ViewPager {

    public ShowBigImageViewPager(Context context) {
        super(context);
    }

    public ShowBigImageViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            // false leaves this event with the child page instead of letting the pager take over
            // the gesture.
            return false;
        }
    }
}
