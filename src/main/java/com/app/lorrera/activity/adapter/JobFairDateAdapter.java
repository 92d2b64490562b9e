/*
 * Lists job fair dates, each row showing weekday, date and a description. Dates whose
 * is_send_emphasis equals "1" get a highlighted style. Rows are recycled through a holder tag, and
 * each bind resets every colour, the arrow icon and the background, so a recycled row never keeps
 * the other style. Tapping a row opens the company list screen with the date and weekday joined as
 * day_week, plus the row's date_url.
 */
package com.app.lorrera.activity.adapter;

import android.app.Activity;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.app.lorrera.R;
import com.app.lorrera.activity.JobFairCompanyListActivity;
import com.app.lorrera.utils.CommonUtils;
import com.app.lorrera.utils.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 招聘会日期数据适配器
 */
public class JobFairDateAdapter extends BaseAdapter {
    private List<JSONObject> items = new ArrayList<>();
    private Activity activity;

    public JobFairDateAdapter(Activity activity) {
        this.activity = activity;
    }

    public void setItems(List<JSONObject> items) {
        // A null list is ignored and the previous data stays displayed.
        if (items != null) {
            this.items = items;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        DateViewHolder holder;
        if (view == null) {
            // Passing the parent with attachToRoot false lets the item layout keep its layout
            // params without being attached here.
            view = LayoutInflater.from(activity).inflate(R.layout.item_job_fair, parent, false);
            holder = new DateViewHolder();
            holder.weekView = (TextView) view.findViewById(R.id.tv_week);
            holder.dateView = (TextView) view.findViewById(R.id.tv_date);
            holder.contentView = (TextView) view.findViewById(R.id.tv_content);
            holder.divisionLine = view.findViewById(R.id.view_divisionLine);
            view.setTag(holder);
        } else {
            holder = (DateViewHolder) view.getTag();
        }

        try {
            final JSONObject obj = items.get(position);
            final String week = obj.optString("week");
            final String date = obj.optString("date");
            holder.weekView.setText(week);
            holder.dateView.setText(date);
            holder.contentView.setText(obj.optString("describe"));

            // Emphasized rows use white text on a color_ff0000 background. Other rows use
            // base_color for the week, color_737f80 for the date and color_2b3133 for the
            // description.
            int emphasize = ContextCompat.getColor(activity, R.color.white);
            int normal = ContextCompat.getColor(activity, R.color.base_color);
            int dateNormalColor = ContextCompat.getColor(activity, R.color.color_737f80);
            int warn = ContextCompat.getColor(activity, R.color.color_2b3133);

            // optString returns "" for a missing flag, so such rows fall back to the normal style.
            boolean emphasizeDate = obj.optString("is_send_emphasis").equals("1");
            holder.divisionLine.setBackgroundColor(ContextCompat.getColor(activity, emphasizeDate ? R.color.white : R.color.color_f6f7f9));
            holder.weekView.setTextColor(emphasizeDate ? emphasize : normal);
            holder.dateView.setTextColor(emphasizeDate ? emphasize : dateNormalColor);
            holder.contentView.setTextColor(emphasizeDate ? emphasize : warn);
            // The arrow sits at the end side, with a white variant on emphasized rows.
            holder.contentView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, emphasizeDate ? R.mipmap.list_row_arrow_white : R.mipmap.list_row_arrow, 0);
            view.setBackgroundResource(emphasizeDate ? R.color.color_ff0000 : R.drawable.common_list_item_click_effect);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HashMap<String, String> map = new HashMap<>();
                    // The date and week are joined by one space, so a date value followed by its
                    // weekday value becomes a single day_week string.
                    map.put("day_week", date + " " + week);
                    map.put("date_url", obj.optString("date_url"));
                    CommonUtils.startActivity(activity, JobFairCompanyListActivity.class, map);
                }
            });
        } catch (Exception e) {
            // A binding failure is only logged; the view is still returned to the list.
            LogUtils.logError(e.getLocalizedMessage());
        }
        return view;
    }

    class DateViewHolder {
        TextView weekView;
        TextView dateView;
        TextView contentView;
        View divisionLine;
    }
}
