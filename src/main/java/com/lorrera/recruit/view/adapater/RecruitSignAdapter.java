/*
 * Backs a list of job-fair sign-ins. setData swaps in the JSON rows, and getView fills a reused
 * row layout with each row's fair name and sign-in time.
 */
package com.lorrera.recruit.view.adapater;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorrera.recruit.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Read-only list of my job-fair sign-ins: the fair and the sign-in time.
 */
public class RecruitSignAdapter extends BaseAdapter {
    /**
     * Starts empty, so getCount returns 0 before setData. setData replaces this reference, and
     * getCount calls size on it, so a list must always be given.
     */
    private List<JSONObject> items = new ArrayList<>();
    private LayoutInflater inflater;

    public RecruitSignAdapter(Activity activity) {
        inflater = LayoutInflater.from(activity);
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

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only new rows are inflated, because a recycled row already holds the layout. Both text
        // views are rewritten on every call, so no text from an earlier row survives.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.enp_item_poi_address, null);
        }
        // optString throws no exception for a missing key, so a row lacking sign_time still shows
        // the label prefix.
        JSONObject item = items.get(position);
        ((TextView) convertView.findViewById(R.id.tv_address)).setText(item.optString("fair_name"));
        ((TextView) convertView.findViewById(R.id.tv_detail)).setText("签到时间：" + item.optString("sign_time"));
        return convertView;
    }
}
