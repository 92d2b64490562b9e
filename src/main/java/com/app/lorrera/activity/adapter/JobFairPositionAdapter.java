/*
 * Shows the positions a job fair company offers: title, description, an optional graduate marker
 * and requirement labels. getView binds a recycled row through its holder and trims a trailing
 * line break from the content. It then passes four requirement texts to fillLabels, which rebuilds
 * the flow layout with one label per non-empty text and hides the layout when none remain.
 */
package com.app.lorrera.activity.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.app.lorrera.R;
import com.app.lorrera.widget.AutoLineFeedWidget;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 招聘会职位列表适配器
 */
public class JobFairPositionAdapter extends BaseAdapter {
    private List<JSONObject> items = new ArrayList<>();
    private Activity activity;

    public JobFairPositionAdapter(Activity activity) {
        this.activity = activity;
    }

    public void setItems(List<JSONObject> items) {
        // A null list is ignored and the previous data stays displayed.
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        PositionViewHolder holder;
        if (view == null) {
            view = LayoutInflater.from(activity).inflate(R.layout.item_job_fair_company_position_list, null);
            holder = new PositionViewHolder();
            holder.jobName = (TextView) view.findViewById(R.id.tv_jobName);
            holder.content = (TextView) view.findViewById(R.id.tv_content);
            holder.graduatingView = (TextView) view.findViewById(R.id.tv_acceptGraduatingStudent);
            holder.labelLayout = (AutoLineFeedWidget) view.findViewById(R.id.autoLineFeedWidget);
            view.setTag(holder);
        } else {
            holder = (PositionViewHolder) view.getTag();
        }

        try {
            JSONObject obj = items.get(position);
            // getString throws JSONException for a missing content or station, which ends binding
            // for this row; the catch below prints it.
            String content = obj.getString("content");
            // lastIndexOf hits the final CRLF that endsWith found, so exactly one is cut:
            // "a\r\n\r\n" becomes "a\r\n".
            if (!TextUtils.isEmpty(content) && content.endsWith("\r\n")) {
                content = content.substring(0, content.lastIndexOf("\r\n"));
            }
            // Hidden when the trimmed text is empty, as when content is just "\r\n".
            holder.content.setVisibility(TextUtils.isEmpty(content) ? View.GONE : View.VISIBLE);
            holder.content.setText(content);
            holder.graduatingView.setVisibility(obj.optString("is_grad").equals("1") ? View.VISIBLE : View.GONE);
            holder.jobName.setText(obj.getString("station"));

            // Fixed label order: degree, work years, sex, age; empty entries are skipped in
            // fillLabels.
            List<String> labels = new ArrayList<>();
            labels.add(obj.optString("degree_text"));
            labels.add(obj.optString("workyear_text"));
            labels.add(obj.optString("sex_text"));
            labels.add(obj.optString("age_text"));

            fillLabels(holder.labelLayout, labels);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

    /**
     * 填充标签布局
     *
     * @param autoLineFeedWidget 流式布局控件
     * @param list               标签集合
     */
    private void fillLabels(AutoLineFeedWidget autoLineFeedWidget, List<String> list) {
        autoLineFeedWidget.setSpacing(10, 10);
        // Clearing is needed because the widget belongs to a recycled row and would otherwise keep
        // the previous item's labels.
        autoLineFeedWidget.removeAllViews();
        for (int i = 0; i < list.size(); i++) {
            String text = list.get(i);
            if (!TextUtils.isEmpty(text)) {
                View itemView = LayoutInflater.from(activity).inflate(R.layout.item_common_fair_job_recruit_label, null);
                TextView priorityView = (TextView) itemView.findViewById(R.id.tv_label);
                priorityView.setText(text);
                autoLineFeedWidget.addView(itemView);
            }
        }
        // Example: if only degree_text and age_text are non-empty, two labels are added and the
        // widget shows; if all four are empty, it is hidden.
        autoLineFeedWidget.setVisibility(autoLineFeedWidget.getChildCount() <= 0 ? View.GONE : View.VISIBLE);
    }

    class PositionViewHolder {
        TextView jobName;
        TextView content;
        TextView graduatingView;
        AutoLineFeedWidget labelLayout;
    }
}
