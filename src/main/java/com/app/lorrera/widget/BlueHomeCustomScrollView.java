/*
 * ScrollView that passes each scroll position change, with the new and old offsets, to one
 * optional listener before the parent's own handling runs.
 */
package com.app.lorrera.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * 功能：首页自定义滚动监听控件
 */

public class BlueHomeCustomScrollView extends ScrollView {


    private OnScrollChangedListener scrollListener;

    public BlueHomeCustomScrollView(Context context) {
        super(context);
    }

    public BlueHomeCustomScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BlueHomeCustomScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // The listener gets the same four values that super receives afterwards.
        if (scrollListener != null) {
            scrollListener.onScrolled(l, t, oldl, oldt);
        }
        super.onScrollChanged(l, t, oldl, oldt);
    }

    /**
     * Replaces any earlier listener; passing null stops the callbacks, because onScrollChanged
     * checks for null.
     */
    public void setScrollListener(OnScrollChangedListener listener) {
        this.scrollListener = listener;
    }

    public interface OnScrollChangedListener {
        /**
         * l,t,oldl,oldt同系统
         */
        void onScrolled(int l, int t, int oldl, int oldt);
    }
}
