/*
 * Shows campus talk entries, each a JSONObject, as rows of an adapter view and opens a detail
 * screen when a row is tapped. setItems swaps in a new list and refreshes, and getView fills four
 * text views per row. Each row's click listener passes that entry's sid and title to
 * CampusTalkDetailActivity.
 */
package com.app.lorrera.activity.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.app.lorrera.R;
import com.app.lorrera.activity.CampusTalkDetailActivity;
import com.app.lorrera.utils.CommonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class CampusTalkAdapter extends BaseAdapter {

    private List<JSONObject> items = new ArrayList<>();

    private Activity activity;

    public CampusTalkAdapter(Activity activity) {
        this.activity = activity;
    }

    /**
     * A null list is ignored, so the adapter keeps showing its previous entries. A non-null list
     * is kept by reference.
     */
    public void setItems(List<JSONObject> items) {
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
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as its id, so ids shift whenever the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CampusTalkViewHolder viewHolder;
        // A fresh row is inflated and its four text views are cached in a holder stored as the
        // view tag. A recycled row takes the holder back from its tag and skips the lookups.
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_campus_talk, parent, false);
            viewHolder = new CampusTalkViewHolder();
            viewHolder.timeText = convertView.findViewById(R.id.tv_time);
            viewHolder.dateText = convertView.findViewById(R.id.tv_date);
            viewHolder.companyText = convertView.findViewById(R.id.tv_companyName);
            viewHolder.schoolText = convertView.findViewById(R.id.tv_schoolName);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (CampusTalkViewHolder) convertView.getTag();
        }
        JSONObject item = items.get(position);
        // optString gives an empty string for a missing key, so absent fields show as blank text.
        String title = item.optString("title");
        viewHolder.timeText.setText(item.optString("startweek"));
        viewHolder.dateText.setText(item.optString("startdate"));
        viewHolder.companyText.setText(title);
        viewHolder.schoolText.setText(item.optString("school_name"));
        final String sid = item.optString("sid");
        // The listener is bound again on every call, so a recycled row opens the entry it now
        // shows, not the one it showed before.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HashMap<String, String> params = new HashMap<>();
                params.put("sid", sid);
                params.put("title", title);
                CommonUtils.startActivity(activity, CampusTalkDetailActivity.class, params);
            }
        });
        return convertView;
    }

    public class CampusTalkViewHolder {
        private TextView timeText;
        private TextView dateText;
        private TextView companyText;
        private TextView schoolText;
    }

}
