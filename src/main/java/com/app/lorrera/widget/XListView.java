/*
 * A ListView that adds only the two standard constructors, so it behaves as a plain ListView and
 * can be inflated from XML.
 */
package com.app.lorrera.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * Plain list for message pages; its caller only sets an adapter.
 */
public class XListView extends ListView {

    public XListView(Context context) {
        super(context);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
