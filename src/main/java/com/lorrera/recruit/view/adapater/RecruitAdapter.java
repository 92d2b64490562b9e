/*
 * Binds each recruiting job's JSON record to a code-built row, reusing views through RowHolder,
 * and wires its actions to JobManagePresenter, RecruitFragment or the promotion screens. Selection
 * lives in two places that are kept in step: the is_select field written into each job object,
 * which draws the tick, and the presenter's selected-id collection. setRefreshMode decides whether
 * ticks show at all. Until updateItem runs, the promotion screens receive empty prices.
 */
package com.lorrera.recruit.view.adapater;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorrera.recruit.R;
import com.lorrera.recruit.presenter.JobManagePresenter;
import com.lorrera.recruit.utils.ToastUtils;
import com.lorrera.recruit.view.RecruitFragment;
import com.lorrera.recruit.view.SalesPromotionActivity;
import com.lorrera.recruit.view.TopPromotionActivity;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Jobs being recruited for. Each row shows the job, its applicants and actions: refresh, delay,
 * stop, quality, top placement (result 258) and urgent promotion (result 257). With batch refresh
 * on, refreshable rows can be ticked into the presenter's selected ids.
 */
public class RecruitAdapter extends JobRowAdapter {
    private JobManagePresenter presenter;
    private RecruitFragment fragment;
    /**
     * Set only by setRefreshMode. While false, no row shows a tick, whatever its is_select value.
     */
    private boolean batchRefresh;
    /**
     * Start empty and are passed as they stand to the promotion screens until updateItem replaces
     * them.
     */
    private String topPrice = "", urgentPrice = "", urgentDays = "";

    public RecruitAdapter(Activity activity, JobManagePresenter presenter, RecruitFragment fragment) {
        super(activity);
        this.presenter = presenter;
        this.fragment = fragment;
    }

    /**
     * serviceType is the account's service level; canRefreshAll "1" turns on the row ticks.
     */
    public void setRefreshMode(String serviceType, String canRefreshAll) {
        // Only the exact value "1" turns ticks on. The whole list is redrawn so every visible row
        // shows or hides its tick.
        batchRefresh = "1".equals(canRefreshAll);
        notifyDataSetChanged();
    }

    /**
     * allSelected true clears every tick; false ticks every refreshable job.
     */
    public void toggleSelectAll(boolean allSelected) {
        // Clearing first means a repeated toggle never stacks ids from an earlier selection.
        presenter.getSelectedJobIds().clear();
        if (!allSelected) {
            // Only ids the presenter reports as refreshable are added, although every row's
            // is_select is written below. The tick itself shows only on refreshable rows.
            presenter.getSelectedJobIds().addAll(presenter.getRefreshableJobIds());
        }
        for (JSONObject job : items) {
            // Writing into the shared job objects makes the next bind draw the new tick state.
            putValue(job, "is_select", allSelected ? "0" : "1");
        }
        notifyDataSetChanged();
    }

    /**
     * The promotion prices from the job list (RecruitFragment.setPromotionInfo): the top and urgent
     * screens are opened with them. top_day is not needed here.
     */
    public void updateItem(String topPrice, String topDay, String urgentPrice, String urgentDays) {
        this.topPrice = topPrice;
        this.urgentPrice = urgentPrice;
        this.urgentDays = urgentDays;
    }

    /**
     * Writes a string into the job object. Any exception from put is caught here, so callers
     * continue and the job keeps its old value.
     */
    private static void putValue(JSONObject object, String key, String value) {
        try {
            object.put(key, value);
        } catch (Exception e) {
            e.getLocalizedMessage();
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        RowHolder holder;
        if (convertView == null) {
            holder = new RowHolder();
            LinearLayout row = newRow();
            // The tick row is added first, above the title, and is shown or hidden per bind.
            holder.selectView = addText(row, 14, R.color.enp_color_base_font);
            holder.titleView = addText(row, 16, R.color.enp_color_base_font);
            holder.infoView = addText(row, 13, R.color.enp_color_base_font_secondary);
            holder.stateView = addText(row, 13, R.color.enp_color_base_font_secondary);
            LinearLayout counts = new LinearLayout(activity);
            row.addView(counts);
            holder.notReplyView = addText(counts, 13, R.color.enp_base_color);
            holder.notReadView = addText(counts, 13, R.color.enp_base_color);
            LinearLayout actions = new LinearLayout(activity);
            row.addView(actions);
            holder.refreshView = addText(actions, 14, R.color.enp_base_color);
            holder.delayView = addText(actions, 14, R.color.enp_base_color);
            holder.stopView = addText(actions, 14, R.color.enp_base_color);
            holder.topView = addText(actions, 14, R.color.enp_base_color);
            holder.urgentView = addText(actions, 14, R.color.enp_base_color);
            holder.qualityView = addText(actions, 14, R.color.enp_base_color);
            // These two labels never depend on the job, so they are set once at build time. The
            // other action labels change per job and are set on every bind.
            holder.delayView.setText("延期");
            holder.stopView.setText("停招");
            convertView = row;
            convertView.setTag(holder);
        } else {
            holder = (RowHolder) convertView.getTag();
        }
        final JSONObject job = items.get(position);
        final String jobId = job.optString("job_id");
        final String station = job.optString("station");
        // Both flags are read when the row is bound. The click handlers below use these captured
        // values until the row is bound again.
        final boolean canRefresh = "1".equals(job.optString("can_refresh"));
        final boolean selected = "1".equals(job.optString("is_select"));

        // A tick needs both the batch mode and a job that can refresh now.
        holder.selectView.setVisibility(batchRefresh && canRefresh ? View.VISIBLE : View.GONE);
        holder.selectView.setCompoundDrawablesRelativeWithIntrinsicBounds(selected ? R.mipmap.enp_choiced_on_icon : R.mipmap.enp_choice_off_icon, 0, 0, 0);
        // Toggles from the state captured at bind: the field flips, the id is removed and then
        // added back only if the row was unticked, so it is present at most once. The fragment
        // then updates its selection display.
        holder.selectView.setOnClickListener(v -> {
            putValue(job, "is_select", selected ? "0" : "1");
            presenter.getSelectedJobIds().remove(jobId);
            if (!selected) presenter.getSelectedJobIds().add(jobId);
            fragment.refreshSelectionState();
        });

        holder.titleView.setText(station);
        holder.infoView.setText(job.optString("salary_text") + " | " + job.optString("area_name") + " | "
                + job.optString("degree_text") + " | " + job.optString("workyear_text"));
        // Refresh time first (it becomes "刚刚" after a refresh), then the closing date after a delay.
        String refreshTime = job.optString("refresh_time_text", job.optString("refresh_time"));
        String endTime = job.optString("end_time_name");
        holder.stateView.setText("刷新：" + refreshTime + (TextUtils.isEmpty(endTime) ? "" : "  " + endTime)
                + ("1".equals(job.optString("is_ugent")) ? "  急聘至" + job.optString("ugent_end_time") : "")
                + ("1".equals(job.optString("is_top")) ? "  置顶中" : ""));

        // Defaults of "0" keep the counts readable when the fields are missing.
        final String notReply = job.optString("apply_not_reply", "0");
        final String notRead = job.optString("apply_not_read", "0");
        holder.notReplyView.setText("待回复 " + notReply + "   ");
        holder.notReadView.setText("未读 " + notRead);
        // The last argument tells the presenter which count was tapped: 1 for unreplied and 2 for
        // unread. The shown count goes along with it.
        holder.notReplyView.setOnClickListener(v -> presenter.openApplicants(notReply, jobId, station, 1));
        holder.notReadView.setOnClickListener(v -> presenter.openApplicants(notRead, jobId, station, 2));

        // A job that cannot refresh yet still shows the label. A tap then shows the server's
        // notice, or the one-hour message when that field is missing.
        holder.refreshView.setText(canRefresh ? "刷新" : "已刷新");
        holder.refreshView.setOnClickListener(v -> {
            if (canRefresh) {
                fragment.refreshJobs(jobId, "0", position);
            } else {
                ToastUtils.showToast(job.optString("not_refresh_notice", "一小时内不能重复刷新"));
            }
        });
        holder.delayView.setOnClickListener(v -> presenter.showDelayPicker(jobId, v));
        holder.stopView.setOnClickListener(v -> {
            // A reply requirement exists only when reply_days is neither empty nor "0". The
            // unreplied count goes through optInt, so a missing or non-numeric value is sent as
            // "0".
            String replyDays = job.optString("reply_days");
            boolean hasReplyRequirement = !TextUtils.isEmpty(replyDays) && !"0".equals(replyDays);
            presenter.confirmStop(jobId, hasReplyRequirement, replyDays, job.optInt("apply_not_reply") + "", position);
        });

        // is_top "1" turns the label into the renewal form. The same flag adds "置顶中" to the state
        // line.
        holder.topView.setText("1".equals(job.optString("is_top")) ? "续置顶" : "置顶");
        holder.topView.setOnClickListener(v -> {
            JSONArray topList = job.optJSONArray("top_list");
            Intent intent = new Intent(activity, TopPromotionActivity.class);
            intent.putExtra("topPromotionPrice", topPrice);
            intent.putExtra("job_id", jobId);
            // A job without top_list sends an empty string, never the text "null".
            intent.putExtra("top_list", topList == null ? "" : topList.toString());
            intent.putExtra("station", station);
            fragment.startActivityForResult(intent, 258);
        });
        holder.urgentView.setText("1".equals(job.optString("is_ugent")) ? "续急聘" : "急聘");
        holder.urgentView.setOnClickListener(v -> {
            Intent intent = new Intent(activity, SalesPromotionActivity.class);
            intent.putExtra("job_id", jobId);
            intent.putExtra("salesPromotionDay", urgentDays);
            intent.putExtra("salesPromotionPrice", urgentPrice);
            // The current end time is sent only while the job is urgent, so a first-time urgent
            // promotion receives an empty end time.
            intent.putExtra("salesPromotionEndTime", "1".equals(job.optString("is_ugent")) ? job.optString("ugent_end_time") : "");
            intent.putExtra("station", station);
            fragment.startActivityForResult(intent, 257);
        });

        // Captured at bind, so both the label and the request sent to the presenter reflect the
        // state when the row was drawn.
        final boolean quality = "1".equals(job.optString("is_quality"));
        holder.qualityView.setText(quality ? "取消优质" : "设为优质");
        // The "0" argument is passed as it stands. The callback changes only this job object and
        // redraws the list, without reloading from the presenter.
        holder.qualityView.setOnClickListener(v -> presenter.setQuality(jobId, quality, "0", buttonCode -> {
            // "-1" reports the change as done.
            if ("-1".equals(buttonCode)) {
                putValue(job, "is_quality", quality ? "0" : "1");
                notifyDataSetChanged();
            }
        }));
        return convertView;
    }

    class RowHolder {
        private TextView selectView, titleView, infoView, stateView, notReplyView, notReadView;
        private TextView refreshView, delayView, stopView, topView, urgentView, qualityView;
    }
}
