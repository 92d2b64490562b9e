/*
 * Shows job fair search hits, each a position with its company, booth number, description,
 * graduate marker and requirement labels. getView binds a recycled row through its holder, trims a
 * trailing line break from the content and builds labels with fillLabels, which works like the one
 * in JobFairPositionAdapter. Tapping the company area opens that company's position list with the
 * host's dateUrl, the company name and service_scene_id. Binding catches only JSONException, so
 * other runtime errors leave getView.
 */
package com.app.lorrera.activity.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.lorrera.R;
import com.app.lorrera.activity.JobFairCompanyPositionListActivity;
import com.app.lorrera.utils.CommonUtils;
import com.app.lorrera.utils.LogUtils;
import com.app.lorrera.widget.AutoLineFeedWidget;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 招聘会搜索结果适配器
 */
public class JobFairSearchAdapter extends BaseAdapter {
    private List<JSONObject> items = new ArrayList<>();
    /**
     * Read at click time; each click builds a new map rather than sharing one.
     */
    private String dateUrl;
    private Activity activity;

    public JobFairSearchAdapter(Activity activity) {
        this.activity = activity;
    }

    public void setItems(List<JSONObject> items) {
        // A null list is ignored and the previous data stays displayed.
        if (items != null) {
            this.items = items;
            notifyDataSetChanged();
        }
    }

    public void setDateUrl(String dateUrl) {
        this.dateUrl = dateUrl;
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
        SearchViewHolder holder;
        if (view == null) {
            view = LayoutInflater.from(activity).inflate(R.layout.item_job_fair_search_list, null);
            holder = new SearchViewHolder();
            holder.companyName = (TextView) view.findViewById(R.id.tv_companyName);
            holder.jobName = (TextView) view.findViewById(R.id.tv_jobName);
            holder.contentView = (TextView) view.findViewById(R.id.tv_content);
            holder.boothNumber = (TextView) view.findViewById(R.id.tv_boothNumber);
            holder.graduatingView = (TextView) view.findViewById(R.id.tv_acceptGraduatingStudent);
            holder.labelLayout = (AutoLineFeedWidget) view.findViewById(R.id.autoLineFeedWidget);
            holder.companyLayout = (RelativeLayout) view.findViewById(R.id.rl_company);
            view.setTag(holder);
        } else {
            holder = (SearchViewHolder) view.getTag();
        }

        try {
            JSONObject obj = items.get(position);
            // booth_ids, content and station use getString, so any of them missing throws
            // JSONException, stops binding this row and is logged by the catch.
            String boothIds = obj.getString("booth_ids");
            String content = obj.getString("content");
            // One trailing CRLF is cut, so "Sales\r\n" becomes "Sales".
            if (!TextUtils.isEmpty(content) && content.endsWith("\r\n")) {
                content = content.substring(0, content.lastIndexOf("\r\n"));
            }

            holder.contentView.setVisibility(TextUtils.isEmpty(content) ? View.GONE : View.VISIBLE);
            holder.contentView.setText(content);
            // The booth line is plain text here, and an empty booth_ids shows a pending
            // placeholder.
            holder.boothNumber.setText(TextUtils.isEmpty(boothIds) ? "展位号：待安排" : "展位号：" + boothIds);
            holder.graduatingView.setVisibility(obj.optString("is_grad").equals("1") ? View.VISIBLE : View.GONE);
            holder.companyName.setText(obj.optString("company_name"));
            holder.jobName.setText(obj.getString("station"));

            // Held in final locals so the click listener captures this row's values.
            final String companyName = obj.optString("company_name");
            final String serviceSceneId = obj.optString("service_scene_id");

            List<String> labels = new ArrayList<>();
            labels.add(obj.optString("degree_text"));
            labels.add(obj.optString("workyear_text"));
            labels.add(obj.optString("sex_text"));
            labels.add(obj.optString("age_text"));

            fillLabels(holder.labelLayout, labels);

            // Only the company area is clickable; the listener is reassigned on each bind.
            holder.companyLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HashMap<String, String> requestParams = new HashMap<>();
                    requestParams.put("date_url", dateUrl);
                    requestParams.put("company_name", companyName);
                    requestParams.put("service_scene_id", serviceSceneId);
                    CommonUtils.startActivity(activity, JobFairCompanyPositionListActivity.class, requestParams);
                }
            });
        } catch (JSONException e) {
            LogUtils.logError(e.getLocalizedMessage());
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
        // Clearing drops labels left by the item previously bound to this recycled row.
        autoLineFeedWidget.removeAllViews();
        for (int i = 0; i < list.size(); i++) {
            String text = list.get(i);
            // Empty texts get no label, so 0 to 4 labels are added per row.
            if (!TextUtils.isEmpty(text)) {
                View itemView = LayoutInflater.from(activity).inflate(R.layout.item_common_fair_job_recruit_label, null);
                TextView priorityView = (TextView) itemView.findViewById(R.id.tv_label);
                priorityView.setText(text);
                autoLineFeedWidget.addView(itemView);
            }
        }
        // The widget is hidden when no text produced a label, e.g. all four fields are empty.
        autoLineFeedWidget.setVisibility(autoLineFeedWidget.getChildCount() <= 0 ? View.GONE : View.VISIBLE);
    }

    /**
     * Caches one row's child views, including the clickable company area.
     */
    class SearchViewHolder {
        TextView companyName;
        TextView jobName;
        TextView contentView;
        TextView boothNumber;
        TextView graduatingView;
        AutoLineFeedWidget labelLayout;
        RelativeLayout companyLayout;
    }
}
