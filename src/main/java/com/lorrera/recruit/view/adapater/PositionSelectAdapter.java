/*
 * Lists the user's jobs for picking one. Each row shows the station, and a tap puts the choice in
 * the activity's result and finishes it. The list comes from the caller through setData. No other
 * state is kept, so a tap is the only way this adapter ends the screen.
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
 * My jobs to pick from. Tapping one returns positionName (station), jobFlag (job_id) and position
 * and closes the screen.
 */
public class PositionSelectAdapter extends BaseAdapter {
    private Activity activity;
    private List<JSONObject> items = new ArrayList<>();
    private LayoutInflater inflater;

    /**
     * Every source list (apiName) gives rows with station and job_id, so the rows look the same.
     */
    public PositionSelectAdapter(Activity activity, String apiName) {
        this.activity = activity;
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.enp_item_chat_screen_position, null);
            // The unread badge in this shared layout is never used here. It is hidden once at
            // inflation and stays hidden on recycled rows.
            convertView.findViewById(R.id.tv_unRead).setVisibility(View.GONE);
        }
        final JSONObject item = items.get(position);
        ((TextView) convertView.findViewById(R.id.tv_positionName)).setText(item.optString("station"));
        // The listener is replaced on every bind so a recycled row returns its current item and
        // index, not the one it was first built for.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent data = new Intent();
                data.putExtra("positionName", item.optString("station"));
                data.putExtra("jobFlag", item.optString("job_id"));
                // The index within this adapter's list, not a job field, lets the caller find the
                // same entry in its own copy.
                data.putExtra("position", position);
                // The result is set before finish so the previous screen receives it as RESULT_OK.
                activity.setResult(Activity.RESULT_OK, data);
                activity.finish();
            }
        });
        return convertView;
    }
}
