/*
 * Shared base of the job-management adapters. It holds the activity and the JSON job list, answers
 * count and item queries from that list, and gives subclasses newRow and addText to build rows in
 * code, with no layout file.
 */
package com.lorrera.recruit.view.adapater;

import android.app.Activity;
import android.support.v4.content.ContextCompat;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.lorrera.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * The job lists of the job management tabs: the rows are built in code from text views.
 */
public abstract class JobRowAdapter extends BaseAdapter {
    protected Activity activity;
    /**
     * Subclasses index this list directly in getView. It starts empty so the count is 0 before
     * setData.
     */
    protected List<JSONObject> items = new ArrayList<>();

    protected JobRowAdapter(Activity activity) {
        this.activity = activity;
    }

    /**
     * Keeps the list without notifying; the caller refreshes.
     */
    public void setData(List<JSONObject> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    protected LinearLayout newRow() {
        LinearLayout row = new LinearLayout(activity);
        row.setOrientation(LinearLayout.VERTICAL);
        // A 15dp padding on all four sides, converted to pixels for the device.
        int padding = CommonUtils.dip2px(15);
        row.setPadding(padding, padding, padding, padding);
        return row;
    }

    /**
     * The size is in sp, because TextView.setTextSize treats a plain number that way. The view is
     * added to the parent at once, so the order of calls fixes the order in which texts appear.
     */
    protected TextView addText(LinearLayout parent, int sizeSp, int colorRes) {
        TextView text = new TextView(activity);
        text.setTextSize(sizeSp);
        text.setTextColor(ContextCompat.getColor(activity, colorRes));
        // The 12dp right padding separates labels that subclasses place side by side in horizontal
        // containers.
        text.setPadding(0, CommonUtils.dip2px(3), CommonUtils.dip2px(12), CommonUtils.dip2px(3));
        parent.addView(text);
        return text;
    }
}
