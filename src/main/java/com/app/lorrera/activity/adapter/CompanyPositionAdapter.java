/*
 * Shows a company's or HR's open positions in a recycler list and builds a row of category labels
 * in a layout owned by the page. setLabels creates one clickable text view per label and keeps
 * exactly one selected; a click recolours the labels and reports the label code to the listener,
 * while the page supplies the filtered jobs through setItems. Each job row greys its name once the
 * job flag is recorded as viewed, and a tap records it and opens the job detail.
 */
package com.app.lorrera.activity.adapter;

import android.app.Activity;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.lorrera.R;
import com.app.lorrera.activity.JobDetailSlideActivity;
import com.app.lorrera.utils.CommonUtils;
import com.app.lorrera.utils.JobUtils;
import com.app.lorrera.widget.CustomTextImageMix;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 公司（或HR）在招职位列表。职位类别标签画在页面给的 labelLayout 里，点标签按类别筛选。
 */
public class CompanyPositionAdapter extends BaseRecyclerViewAdapter {

    private Activity activity;
    private LinearLayout labelLayout;
    private List<JSONObject> items = new ArrayList<>();
    /**
     * Optional; label clicks still change the selection when no listener is set.
     */
    private OnLabelClickListener labelClickListener;
    /**
     * The label currently shown in the selected colour, or null when there are no labels.
     */
    private TextView selectedLabel;

    public CompanyPositionAdapter(Activity activity, LinearLayout labelLayout) {
        this.activity = activity;
        this.labelLayout = labelLayout;
    }

    public void setOnLabelClickListener(OnLabelClickListener listener) {
        this.labelClickListener = listener;
    }

    /**
     * One label per entry ("code", "name"); the first starts selected.
     */
    public void setLabels(JSONArray labels) {
        // Old labels and the old selection are dropped first, so calling this again rebuilds the
        // row from scratch; null leaves the row empty.
        labelLayout.removeAllViews();
        selectedLabel = null;
        if (labels == null) return;
        // 8 dp horizontal and 4 dp vertical padding around each label.
        int padding = CommonUtils.dip2px(8);
        for (int i = 0; i < labels.length(); i++) {
            JSONObject label = labels.optJSONObject(i);
            TextView labelView = new TextView(activity);
            labelView.setText(label.optString("name"));
            labelView.setPadding(padding, padding / 2, padding, padding / 2);
            // The click first moves the selection, then reports the code; the items themselves
            // change only when the page calls setItems.
            labelView.setOnClickListener(v -> {
                selectLabel(labelView);
                if (labelClickListener != null) {
                    labelClickListener.onLabelClick(label.optString("code"));
                }
            });
            labelLayout.addView(labelView);
            // The first label is selected without calling the listener, so setting labels does not
            // trigger a reload.
            if (i == 0) selectLabel(labelView);
            else markLabel(labelView, false);
        }
    }

    /**
     * Keeps a single selection: the previous label goes back to the normal colour before the new
     * one gets the base colour.
     */
    private void selectLabel(TextView labelView) {
        if (selectedLabel != null) markLabel(selectedLabel, false);
        selectedLabel = labelView;
        markLabel(labelView, true);
    }

    private void markLabel(TextView labelView, boolean selected) {
        labelView.setTextColor(ContextCompat.getColor(activity, selected ? R.color.base_color : R.color.color_333333));
    }

    public void setItems(List<JSONObject> items) {
        // A null list becomes empty; the given list is kept as is.
        this.items = items == null ? new ArrayList<>() : items;
        notifyDataSetChanged();
    }

    @Override
    public int getDataCount() {
        return items.size();
    }

    @Override
    protected DefaultViewHolder createDefaultViewHolder(ViewGroup parent) {
        return new DefaultViewHolder(LayoutInflater.from(activity).inflate(R.layout.common_layout_position_item, parent, false));
    }

    @Override
    public void bindDefaultViewHolder(DefaultViewHolder holder, int position, int dataPos) {
        JSONObject job = items.get(dataPos);
        String jobFlag = job.optString("job_flag");
        View itemView = holder.itemView;
        CustomTextImageMix nameView = itemView.findViewById(R.id.customTextImageMix_positionName);
        nameView.updateContent(new ArrayList<>(), job.optString("station"));
        ((TextView) itemView.findViewById(R.id.tv_salary)).setText(job.optString("salary_text"));
        ((TextView) itemView.findViewById(R.id.tv_addressEduInfo)).setText(job.optString("area_name")
                + " | " + job.optString("degree_text") + " | " + job.optString("workyear_text"));
        boolean read = JobUtils.isViewed(jobFlag);
        nameView.setTextColor(ContextCompat.getColor(activity, read ? R.color.color_999999 : R.color.color_333333));
        // Marks the job viewed and refreshes the list so its row is greyed, then opens the detail
        // with the hosting activity's class name as the source.
        itemView.setOnClickListener(v -> {
            JobUtils.addViewed(jobFlag);
            notifyDataSetChanged();
            JobDetailSlideActivity.start(activity, activity.getClass().getSimpleName(), jobFlag);
        });
    }

    public interface OnLabelClickListener {
        void onLabelClick(String code);
    }
}
