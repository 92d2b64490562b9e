package com.lorrera.recruit.view.adapater;

import android.app.Activity;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorrera.recruit.R;
import com.lorrera.recruit.presenter.OnlineJobPresenter;
import com.lorrera.recruit.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Jobs no longer recruiting. Each row shows the job and its unhandled applicants, and offers
 * re-publishing (the edit page; the row goes once it is saved) and deleting.
 */
public class EndRecruitAdapter extends BaseAdapter {
    private Activity activity;
    private OnlineJobPresenter presenter;
    private List<JSONObject> items = new ArrayList<>();

    public EndRecruitAdapter(Activity activity, OnlineJobPresenter presenter) {
        this.activity = activity;
        this.presenter = presenter;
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
        RowHolder holder;
        if (convertView == null) {
            holder = new RowHolder();
            LinearLayout row = new LinearLayout(activity);
            row.setOrientation(LinearLayout.VERTICAL);
            int padding = CommonUtils.dp2px(15);
            row.setPadding(padding, padding, padding, padding);
            holder.titleView = addText(row, 16, R.color.enp_color_base_font);
            holder.infoView = addText(row, 13, R.color.enp_color_base_font_secondary);
            holder.applyView = addText(row, 13, R.color.enp_base_color);
            LinearLayout actions = new LinearLayout(activity);
            row.addView(actions);
            holder.republishView = addText(actions, 14, R.color.enp_base_color);
            holder.deleteView = addText(actions, 14, R.color.enp_base_color);
            holder.republishView.setText("重新发布");
            holder.deleteView.setText("删除");
            convertView = row;
            convertView.setTag(holder);
        } else {
            holder = (RowHolder) convertView.getTag();
        }
        JSONObject job = items.get(position);
        final String jobId = job.optString("job_id");
        final String station = job.optString("station");
        final String notReply = job.optString("apply_not_reply", "0");
        holder.titleView.setText(station);
        holder.infoView.setText(job.optString("salary_text") + " | " + job.optString("area_name") + " | " + job.optString("refresh_time"));
        holder.applyView.setText("待回复 " + notReply);
        holder.applyView.setOnClickListener(v -> presenter.openResumeList(notReply, jobId, station, 1));
        holder.republishView.setOnClickListener(v -> presenter.setPendingJob(jobId, position));
        // Unreplied applications make the delete a refuse-and-delete.
        holder.deleteView.setOnClickListener(v -> presenter.confirmDeleteJob(jobId, job.optInt("apply_not_reply") > 0, position, station));
        return convertView;
    }

    private TextView addText(LinearLayout parent, int sizeSp, int colorRes) {
        TextView text = new TextView(activity);
        text.setTextSize(sizeSp);
        text.setTextColor(ContextCompat.getColor(activity, colorRes));
        text.setPadding(0, CommonUtils.dp2px(3), CommonUtils.dp2px(12), CommonUtils.dp2px(3));
        parent.addView(text);
        return text;
    }

    class RowHolder {
        private TextView titleView, infoView, applyView, republishView, deleteView;
    }
}
