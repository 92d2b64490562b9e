/*
 * Shows cached secretary notices from the caller's list, one row per message with its text and
 * creation time, with no click handling. Views are inflated once per row and then overwritten on
 * every bind.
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
 * Read-only list of cached secretary notices: the text and when it was sent.
 */
public class RecruitSecretaryAdapter extends BaseAdapter {
    /**
     * Starts empty so the list shows nothing until setData.
     */
    private List<JSONObject> items = new ArrayList<>();
    private LayoutInflater inflater;

    /**
     * which ("2" recruiting, "3" learning) only picks the cache file the screen reads; both
     * lists hold the same message records.
     */
    public RecruitSecretaryAdapter(Activity activity, String which) {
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
        if (convertView == null) {
            // The row reuses an address-item layout: tv_address carries the message text and
            // tv_detail carries the time.
            convertView = inflater.inflate(R.layout.enp_item_poi_address, null);
        }
        // Both fields are read with optString, so a record missing one shows that line blank.
        JSONObject item = items.get(position);
        ((TextView) convertView.findViewById(R.id.tv_address)).setText(item.optString("msg"));
        ((TextView) convertView.findViewById(R.id.tv_detail)).setText(item.optString("create_time"));
        return convertView;
    }
}
