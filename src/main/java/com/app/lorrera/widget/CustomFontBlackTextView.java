/*
 * AppCompatTextView subclass whose three constructors only forward to the parent, so it behaves as
 * a plain text view under its own type.
 */
package com.app.lorrera.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

public class CustomFontBlackTextView extends AppCompatTextView {
    public CustomFontBlackTextView(Context context) {
        super(context);
    }

    public CustomFontBlackTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomFontBlackTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
