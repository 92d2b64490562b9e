/*
 * Lists jobs as rows showing the station and "salary | area", and hands the tapped job's job_id to
 * ChatJobPresenter.startChat. Unlike the other adapters here, setData does not notify, so the
 * caller must call notifyDataSetChanged after it.
 */
package com.lorrera.recruit.view.adapater;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorrera.recruit.R;
import com.lorrera.recruit.presenter.ChatJobPresenter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Jobs that suit a candidate. Tapping one starts the chat about it.
 */
public class ChatJobAdapter extends BaseAdapter {
    private ChatJobPresenter presenter;
    private List<JSONObject> items = new ArrayList<>();
    private LayoutInflater inflater;

    public ChatJobAdapter(Activity activity, ChatJobPresenter presenter) {
        this.presenter = presenter;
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
            convertView = inflater.inflate(R.layout.enp_item_chat_screen_position, null);
        }
        final JSONObject job = items.get(position);
        ((TextView) convertView.findViewById(R.id.tv_positionName)).setText(job.optString("station"));
        ((TextView) convertView.findViewById(R.id.tv_unRead)).setText(job.optString("salary_text") + " | " + job.optString("area_name"));
        // Rebound on every bind, so a recycled row starts the chat for the job it now shows.
        convertView.setOnClickListener(v -> presenter.startChat(job.optString("job_id")));
        return convertView;
    }
}
