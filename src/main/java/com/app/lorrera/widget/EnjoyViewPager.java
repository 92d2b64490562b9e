/*
 * ViewPager subclass that adds no behaviour: both constructors pass straight through, so it acts
 * as a plain ViewPager.
 */
package com.app.lorrera.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * Pager of the chat emoji pages.
 */
public class EnjoyViewPager extends ViewPager {

    public EnjoyViewPager(Context context) {
        super(context);
    }

    public EnjoyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
