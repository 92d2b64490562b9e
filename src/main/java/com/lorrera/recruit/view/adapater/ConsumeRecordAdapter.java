/*
 * Lists consumption records from JSON objects, each row showing the consume type, the amount and
 * the creation time. getView inflates a row once, keeps its three TextViews in a
 * ConsumeRecordViewHolder stored as the view's tag, and reuses them when the list hands back a
 * recycled view. setItems only replaces the list reference. The rows change the next time the
 * adapter is notified or the list redraws.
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

public class ConsumeRecordAdapter extends BaseAdapter {
    private Activity activity;
    private List<JSONObject> items = new ArrayList<>();
    private LayoutInflater inflater;
    public ConsumeRecordAdapter(Activity activity) {
        this.activity = activity;
        // The inflater is created once and reused for every new row.
        inflater = LayoutInflater.from(activity);
    }

    public void setItems(List<JSONObject> items) {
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
        ConsumeRecordViewHolder holder;
        // convertView is null only when the list has no recycled row to offer. A fresh row is
        // inflated and its holder cached in the tag.
        if (convertView == null) {
            holder = new ConsumeRecordViewHolder();
            convertView = inflater.inflate(R.layout.enp_fragment_consume_record_listview_item, null);
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
            holder.moneyView = (TextView) convertView.findViewById(R.id.tv_money);
            holder.timeView = (TextView) convertView.findViewById(R.id.tv_time);
            convertView.setTag(holder);
        }else {
            holder = (ConsumeRecordViewHolder) convertView.getTag();
        }
        JSONObject obj = items.get(position);
        holder.nameView.setText(obj.optString("consume_type"));
        // Example: consume "30" shows as "￥30元". A missing key gives "￥元", because optString
        // returns an empty string.
        holder.moneyView.setText("￥" + obj.optString("consume") + "元");
        holder.timeView.setText(obj.optString("create_time"));
        return convertView;
    }
    public class ConsumeRecordViewHolder{
        private TextView nameView;
        private TextView moneyView;
        private TextView timeView;
    }
}
