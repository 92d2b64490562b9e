/*
 * Lists a company's open interview positions with an optional first row of category labels. When
 * labels are present, position 0 is a horizontal label row and every job shifts down by one. The
 * selected category lives in the fragment's request params under "code": a label click writes its
 * code there and asks the fragment to refresh, and the highlighted label is read back from those
 * params on bind. A job tap opens the position detail with the job's netfair flag and the sid set
 * on the adapter.
 */
package com.app.lorrera.activity.adapter;

import android.app.Activity;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.lorrera.R;
import com.app.lorrera.activity.VideoInterviewCompanyDetailPositionListFragment;
import com.app.lorrera.activity.VideoInterviewPositionDetailActivity;
import com.app.lorrera.utils.CommonUtils;
import com.app.lorrera.widget.CustomTextImageMix;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 视频面试公司详情-招聘中的职位：首行是职位类别标签（点选后按类别重新加载），其后是职位。
 */
public class VideoInterviewCompanyDetailPositionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type of the label row, used only at position 0 and only when labels exist.
     */
    private static final int TYPE_LABELS = 0;
    private static final int TYPE_JOB = 1;

    private Activity activity;
    private VideoInterviewCompanyDetailPositionListFragment fragment;
    /**
     * Passed unchanged to every opened job detail; empty until setSid is called.
     */
    private String sid = "";
    private List<JSONObject> jobs = new ArrayList<>();
    /**
     * May be null or empty, which removes the label row entirely.
     */
    private JSONArray labels;

    public VideoInterviewCompanyDetailPositionAdapter(Activity activity, VideoInterviewCompanyDetailPositionListFragment fragment) {
        this.activity = activity;
        this.fragment = fragment;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    /**
     * Jobs and labels are replaced together, so the label row and the job offset always match the
     * same data.
     */
    public void setData(List<JSONObject> jobs, JSONArray labels) {
        this.jobs = jobs == null ? new ArrayList<>() : jobs;
        this.labels = labels;
        notifyDataSetChanged();
    }

    private boolean hasLabels() {
        return labels != null && labels.length() > 0;
    }

    @Override
    public int getItemViewType(int position) {
        // With labels, position 0 is the label row; without them every position is a job.
        return hasLabels() && position == 0 ? TYPE_LABELS : TYPE_JOB;
    }

    @Override
    public int getItemCount() {
        // For example, 5 jobs and 3 labels give 6 rows; 5 jobs and no labels give 5.
        return jobs.size() + (hasLabels() ? 1 : 0);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        if (viewType == TYPE_LABELS) {
            // The label row is built in code: a scroll view whose only child is the LinearLayout
            // that bindLabels fills.
            HorizontalScrollView scroll = new HorizontalScrollView(activity);
            scroll.addView(new LinearLayout(activity));
            view = scroll;
        } else {
            view = LayoutInflater.from(activity).inflate(R.layout.common_layout_position_item, parent, false);
        }
        // An empty anonymous subclass is used because RecyclerView.ViewHolder is abstract and no
        // extra fields are needed.
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == TYPE_LABELS) {
            bindLabels((LinearLayout) ((HorizontalScrollView) holder.itemView).getChildAt(0));
            return;
        }
        // Removes the label-row offset: with labels, position 1 maps to jobs[0].
        JSONObject job = jobs.get(position - (hasLabels() ? 1 : 0));
        View itemView = holder.itemView;
        ((CustomTextImageMix) itemView.findViewById(R.id.customTextImageMix_positionName)).updateContent(new ArrayList<>(), job.optString("station"));
        ((TextView) itemView.findViewById(R.id.tv_salary)).setText(job.optString("salary_text"));
        ((TextView) itemView.findViewById(R.id.tv_addressEduInfo)).setText(job.optString("area_name")
                + " | " + job.optString("degree_text") + " | " + job.optString("workyear_text"));
        itemView.setOnClickListener(v -> {
            // The detail screen receives netfair_job_flag rather than job_flag, plus the sid.
            HashMap<String, String> map = new HashMap<>();
            map.put("netfair_job_flag", job.optString("netfair_job_flag"));
            map.put("sid", sid);
            CommonUtils.startActivity(activity, VideoInterviewPositionDetailActivity.class, map);
        });
    }

    /** The chosen label's code goes into the fragment's request params, then the list reloads. */
    private void bindLabels(LinearLayout container) {
        // Rebuilds the labels on every bind. The highlighted one is the label whose code equals
        // the fragment's current "code" param; if none matches, no label is highlighted.
        container.removeAllViews();
        String selectedCode = CommonUtils.getMapValue(fragment.getParams(), "code");
        int padding = CommonUtils.dip2px(8);
        for (int i = 0; i < labels.length(); i++) {
            JSONObject label = labels.optJSONObject(i);
            String code = label.optString("code");
            TextView labelView = new TextView(activity);
            labelView.setText(label.optString("name"));
            labelView.setPadding(padding, padding, padding, padding);
            boolean selected = code.equals(selectedCode);
            labelView.setTextColor(ContextCompat.getColor(activity, selected ? R.color.base_color : R.color.color_333333));
            // Only the fragment's params change here; the new highlight appears when the refreshed
            // data rebinds this row.
            labelView.setOnClickListener(v -> {
                fragment.getParams().put("code", code);
                fragment.refresh();
            });
            container.addView(labelView);
        }
    }
}
