/*
 * Bottom sheet whose view is built in code in onCreate: a centred title above a RecyclerView. That
 * RecyclerView receives the adapter and layout manager passed to the constructor. The adapter
 * comes from the caller, so its rows and any click handling are defined there.
 */
package com.app.lorrera.widget;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.lorrera.utils.CommonUtils;

/**
 * Bottom sheet with a title over a list (addresses, welfare, ...); a vertical list unless a
 * layout manager is given.
 */
public class ListBottomSheetDialog extends BaseBottomSheetDialog {

    private final String title;
    private final RecyclerView.Adapter adapter;
    private final RecyclerView.LayoutManager layoutManager;

    public ListBottomSheetDialog(Context context, String title, RecyclerView.Adapter adapter) {
        // LinearLayoutManager is vertical by default, which gives the plain list.
        this(context, title, adapter, new LinearLayoutManager(context));
    }

    public ListBottomSheetDialog(Context context, String title, RecyclerView.Adapter adapter, RecyclerView.LayoutManager layoutManager) {
        super(context);
        this.title = title;
        this.adapter = adapter;
        this.layoutManager = layoutManager;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(0xFFFFFFFF);
        int padding = CommonUtils.dip2px(15);
        TextView titleView = new TextView(getContext());
        titleView.setText(title);
        titleView.setTextSize(16);
        titleView.setGravity(Gravity.CENTER);
        titleView.setPadding(padding, padding, padding, padding);
        root.addView(titleView);
        RecyclerView list = new RecyclerView(getContext());
        // A RecyclerView lays out no items without a layout manager, so this has to be set for the
        // list to appear.
        list.setLayoutManager(layoutManager);
        list.setAdapter(adapter);
        root.addView(list);
        setContentView(root);
    }
}
