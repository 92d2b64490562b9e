/*
 * Lists job fair companies with their job summary and booth number, and opens a company's position
 * list on tap. The host sets dateUrl with setDateUrl. Each click puts it into the shared
 * requestParams map together with the company name and service_scene_id, then passes that map to
 * startActivity. getView reuses rows through a holder tag and logs binding exceptions rather than
 * throwing.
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
import com.app.lorrera.activity.JobFairCompanyPositionListActivity;
import com.app.lorrera.utils.CommonUtils;
import com.app.lorrera.utils.LogUtils;
import com.app.lorrera.utils.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 招聘会企业列表数据适配器
 */
public class JobFairCompanyAdapter extends BaseAdapter {
    private List<JSONObject> items = new ArrayList<>();
    /**
     * One map reused by every click; it is cleared first so keys from a previous click do not
     * carry over.
     */
    private HashMap<String, String> requestParams = new HashMap<>();
    /**
     * Read only when a row is clicked, so a later setDateUrl call also applies to rows already
     * shown.
     */
    private String dateUrl;
    private Activity activity;

    public JobFairCompanyAdapter(Activity activity) {
        this.activity = activity;
    }

    public void setDateUrl(String dateUrl) {
        this.dateUrl = dateUrl;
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
        CompanyViewHolder holder;

        if (view == null) {
            view = LayoutInflater.from(activity).inflate(R.layout.item_job_fair_company_list, null);
            holder = new CompanyViewHolder();
            holder.companyName = (TextView) view.findViewById(R.id.tv_companyName);
            holder.jobName = (TextView) view.findViewById(R.id.tv_jobName);
            holder.boothNumber = (TextView) view.findViewById(R.id.tv_boothNumber);
            view.setTag(holder);
        } else {
            holder = (CompanyViewHolder) view.getTag();
        }

        try {
            JSONObject obj = items.get(position);
            final int jobCount = obj.optInt("job_count");
            final String companyName = obj.optString("company_name");
            final String jobs = obj.optString("jobs");
            String boothIds = obj.optString("booth_ids");

            // With job_count 0 a placeholder replaces the jobs text. Above 20, five dots are
            // appended, so a count of 21 shows the jobs string followed by ".....".
            if (jobCount == 0) {
                holder.jobName.setText("暂未发布职位");
            } else {
                holder.jobName.setText((jobCount > 20) ? jobs + "....." : jobs);
            }
            holder.companyName.setText(companyName);

            // Built as HTML so only the booth value is coloured #0ddfce; an empty booth_ids shows
            // a pending placeholder in that colour instead.
            StringBuilder sb = new StringBuilder();
            sb.append("展位号 : <font color='#0ddfce'>");
            if (TextUtils.isEmpty(boothIds)) {
                boothIds = "待安排";
            }
            sb.append(boothIds).append("</font>");
            holder.boothNumber.setText(CommonUtils.fromHtml(sb.toString()));

            final String serviceSceneId = obj.optString("service_scene_id");
            // Reassigned on each bind, capturing this row's job count, name and scene id.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A company with no jobs gets a toast instead of navigation.
                    if (jobCount == 0) {
                        ToastUtils.showToast("抱歉，该企业暂无招聘职位!");
                    } else {
                        requestParams.clear();
                        requestParams.put("date_url", dateUrl);
                        requestParams.put("company_name", companyName);
                        requestParams.put("service_scene_id", serviceSceneId);
                        CommonUtils.startActivity(activity, JobFairCompanyPositionListActivity.class, requestParams);
                    }
                }
            });
        } catch (Exception e) {
            LogUtils.logError(e.getLocalizedMessage());
        }
        return view;
    }

    class CompanyViewHolder {
        TextView companyName;
        TextView jobName;
        TextView boothNumber;
    }
}
