/*
 * Binds each ended job's JSON record to a row built in code by JobRowAdapter and reuses views
 * through a RowHolder kept as the row's tag. Row actions never change the list here. They pass the
 * job id and the row's index to OnlineJobPresenter, so the presenter owns any removal and the
 * refresh that follows.
 */
package com.lorrera.recruit.view.adapater;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorrera.recruit.R;
import com.lorrera.recruit.presenter.OnlineJobPresenter;

import org.json.JSONObject;

/**
 * Jobs no longer recruiting. Each row shows the job and its unhandled applicants, and offers
 * re-publishing (the edit page; the row goes once it is saved) and deleting.
 */
public class EndRecruitAdapter extends JobRowAdapter {
    /**
     * Receives every row action. The adapter itself keeps no state beyond the list inherited from
     * JobRowAdapter.
     */
    private OnlineJobPresenter presenter;

    public EndRecruitAdapter(Activity activity, OnlineJobPresenter presenter) {
        super(activity);
        this.presenter = presenter;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        RowHolder holder;
        // The row and its holder are built only on first inflation. A recycled row already carries
        // its holder as the tag, so the build order here also fixes the on-screen order: title,
        // info, applicants, then actions.
        if (convertView == null) {
            holder = new RowHolder();
            LinearLayout row = newRow();
            holder.titleView = addText(row, 16, R.color.enp_color_base_font);
            holder.infoView = addText(row, 13, R.color.enp_color_base_font_secondary);
            holder.applyView = addText(row, 13, R.color.enp_base_color);
            // A new LinearLayout is horizontal by default, so the two action labels sit side by
            // side under the text lines.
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
        // The default "0" makes a job without the field show "待回复 0" rather than a blank count.
        final String notReply = job.optString("apply_not_reply", "0");
        holder.titleView.setText(station);
        holder.infoView.setText(job.optString("salary_text") + " | " + job.optString("area_name") + " | " + job.optString("refresh_time"));
        holder.applyView.setText("待回复 " + notReply);
        // Listeners are set again on every bind because a recycled row would otherwise keep the
        // previous job's id, station and position.
        holder.applyView.setOnClickListener(v -> presenter.openResumeList(notReply, jobId, station, 1));
        holder.republishView.setOnClickListener(v -> presenter.setPendingJob(jobId, position));
        // Unreplied applications make the delete a refuse-and-delete.
        holder.deleteView.setOnClickListener(v -> presenter.confirmDeleteJob(jobId, job.optInt("apply_not_reply") > 0, position, station));
        return convertView;
    }

    class RowHolder {
        private TextView titleView, infoView, applyView, republishView, deleteView;
    }
}
