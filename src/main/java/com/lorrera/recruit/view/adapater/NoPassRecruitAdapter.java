/*
 * Binds each job that failed review to a code-built row, reusing views through a RowHolder kept as
 * the row's tag. Edit and delete go to OfflineJobPresenter with the job id and row index. The
 * appeal opens its own dialog for that job, and the adapter never changes the list itself.
 */
package com.lorrera.recruit.view.adapater;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorrera.recruit.R;
import com.lorrera.recruit.presenter.OfflineJobPresenter;
import com.lorrera.recruit.widget.AppealDialog;

import org.json.JSONObject;

/**
 * Jobs that failed review. Each row shows the job and the review's reason, and offers editing
 * (the row goes once it is saved), an appeal and deleting.
 */
public class NoPassRecruitAdapter extends JobRowAdapter {
    /**
     * Receives the edit and delete actions. The appeal does not use it.
     */
    private OfflineJobPresenter presenter;

    public NoPassRecruitAdapter(Activity activity, OfflineJobPresenter presenter) {
        super(activity);
        this.presenter = presenter;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        RowHolder holder;
        if (convertView == null) {
            holder = new RowHolder();
            LinearLayout row = newRow();
            holder.titleView = addText(row, 16, R.color.enp_color_base_font);
            holder.infoView = addText(row, 13, R.color.enp_color_base_font_secondary);
            // The reason line sits between the info line and the actions, and is hidden per row
            // when there is no reason.
            holder.reasonView = addText(row, 13, R.color.enp_color_base_font_secondary);
            // A horizontal container, the LinearLayout default, so the three actions share one
            // line.
            LinearLayout actions = new LinearLayout(activity);
            row.addView(actions);
            holder.editView = addText(actions, 14, R.color.enp_base_color);
            holder.appealView = addText(actions, 14, R.color.enp_base_color);
            holder.deleteView = addText(actions, 14, R.color.enp_base_color);
            holder.editView.setText("修改");
            holder.appealView.setText("申诉");
            holder.deleteView.setText("删除");
            convertView = row;
            convertView.setTag(holder);
        } else {
            holder = (RowHolder) convertView.getTag();
        }
        JSONObject job = items.get(position);
        final String jobId = job.optString("job_id");
        final String station = job.optString("station");
        String reason = job.optString("not_pass_reason");
        holder.titleView.setText(station);
        holder.infoView.setText(job.optString("salary_text") + " | " + job.optString("area_name") + " | " + job.optString("refresh_time"));
        holder.reasonView.setText("未通过原因：" + reason);
        // Visibility is set on every bind, so a recycled row that showed a reason hides it again
        // when this job has none.
        holder.reasonView.setVisibility(TextUtils.isEmpty(reason) ? View.GONE : View.VISIBLE);
        // Editing hands the job id and row index to the presenter, the same call the re-publish
        // action uses in the ended-jobs list.
        holder.editView.setOnClickListener(v -> presenter.setPendingJob(jobId, position));
        // A new dialog is built on each tap and bound to this row's job id.
        holder.appealView.setOnClickListener(v -> new AppealDialog(activity, jobId).show());
        // Unlike the ended-jobs list, no unreplied flag is passed here.
        holder.deleteView.setOnClickListener(v -> presenter.confirmDeleteJob(jobId, position, station));
        return convertView;
    }

    class RowHolder {
        private TextView titleView, infoView, reasonView, editView, appealView, deleteView;
    }
}
