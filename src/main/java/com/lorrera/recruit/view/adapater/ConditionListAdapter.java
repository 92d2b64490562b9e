/*
 * One adapter serves two pickers: the type given at construction picks a key prefix, and every
 * name read and every extra returned is built from it. Rows reuse the chat job layout with its
 * second text line hidden. A tap sets RESULT_OK with the row's id and name on the activity and
 * finishes it.
 */
package com.lorrera.recruit.view.adapater;

import android.app.Activity;
import android.content.Intent;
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
 * Filter choices for downloaded resumes: job tags when type is "1", download accounts otherwise.
 * Tapping a row returns tag_id/tag_name or account_id/account_name and closes the screen.
 */
public class ConditionListAdapter extends BaseAdapter {
    private Activity activity;
    private List<JSONObject> items = new ArrayList<>();
    private LayoutInflater inflater;
    private String prefix;

    public ConditionListAdapter(Activity activity, String type) {
        this.activity = activity;
        // Example: type "1" reads tag_name and returns tag_id and tag_name; any other type, null
        // included, uses account_name, account_id and account_name.
        prefix = "1".equals(type) ? "tag" : "account";
        inflater = LayoutInflater.from(activity);
    }

    /**
     * Keeps the list and refreshes the rows itself.
     */
    public void setData(List<JSONObject> items) {
        this.items = items;
        notifyDataSetChanged();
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
            convertView = inflater.inflate(R.layout.enp_item_chat_screen_position, null);
            // Hidden only when a row is inflated, so recycled rows keep it hidden.
            convertView.findViewById(R.id.tv_unRead).setVisibility(View.GONE);
        }
        final JSONObject item = items.get(position);
        final String name = item.optString(prefix + "_name");
        ((TextView) convertView.findViewById(R.id.tv_positionName)).setText(name);
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent data = new Intent();
                // optString gives "" for a missing id, so the result always carries both extras.
                data.putExtra(prefix + "_id", item.optString(prefix + "_id"));
                data.putExtra(prefix + "_name", name);
                activity.setResult(Activity.RESULT_OK, data);
                activity.finish();
            }
        });
        return convertView;
    }
}
