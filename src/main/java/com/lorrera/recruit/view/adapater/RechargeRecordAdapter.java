/*
 * Shows recharge records from the caller's list: pay type, amount and creation time, with no click
 * handling. Views are inflated once per row and then filled again on each bind.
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
 * Read-only list of recharge records.
 */
public class RechargeRecordAdapter extends BaseAdapter {
    private List<JSONObject> items = new ArrayList<>();
    private LayoutInflater inflater;

    public RechargeRecordAdapter(Activity activity) {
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
            // Inflated only when no view is recycled. The three texts below are overwritten on
            // every bind, so nothing carries over from a recycled row.
            convertView = inflater.inflate(R.layout.enp_fragment_consume_record_listview_item, null);
        }
        // optString returns "" for a missing field, so a record missing one shows that text blank
        // rather than failing.
        JSONObject item = items.get(position);
        ((TextView) convertView.findViewById(R.id.tv_name)).setText(item.optString("pay_type"));
        ((TextView) convertView.findViewById(R.id.tv_money)).setText("￥" + item.optString("pay_money") + "元");
        ((TextView) convertView.findViewById(R.id.tv_time)).setText(item.optString("create_time"));
        return convertView;
    }
}
