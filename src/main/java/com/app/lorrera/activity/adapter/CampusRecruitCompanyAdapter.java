/*
 * Lists the companies taking part in a campus recruitment event, showing each company's name and a
 * summary of its positions. Clicking a row opens CampusRecruitPositionListActivity with the
 * company name and sc_id, or shows a toast when the company has no positions.
 */
package com.app.lorrera.activity.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.app.lorrera.R;
import com.app.lorrera.activity.CampusRecruitPositionListActivity;
import com.app.lorrera.utils.CommonUtils;
import com.app.lorrera.utils.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 校园招聘-企业列表
 */

public class CampusRecruitCompanyAdapter extends BaseAdapter {
    private Activity activity;
    private List<JSONObject> jobList = new ArrayList<>();

    public CampusRecruitCompanyAdapter(Activity activity) {
        this.activity = activity;
    }


    /**
     * A null argument is ignored and sends no notification, so the old rows stay.
     */
    public void setData(List<JSONObject> data) {
        if (data != null) {
            jobList = data;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return jobList.size();
    }

    @Override
    public Object getItem(int position) {
        return jobList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_campus_recruit_company_list, null);
            holder = new ViewHolder();
            holder.companyName = convertView.findViewById(R.id.tv_companyName);
            holder.jobName = convertView.findViewById(R.id.tv_jobName);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }


        try {
            final JSONObject company = jobList.get(position);
            final String companyName = company.optString("company_name");//企业名称
            final int stationsCount = company.optInt("stations_count");//职位数量

            final String companyStations = company.optString("company_stations");//职位名称

            // The cut-off compares stations_count, not the text length. With a count of 25,
            // "....." is added to company_stations, and with 0 a fixed placeholder is shown
            // instead.
            if (stationsCount == 0) {
                holder.jobName.setText("暂未发布职位");
            } else if (stationsCount > 20) {
                String str = companyStations + ".....";
                holder.jobName.setText(str);
            } else {
                holder.jobName.setText(companyStations);
            }
            holder.companyName.setText(companyName);

            // The lambda captures this row's values, so a recycled view opens the company it
            // currently shows.
            convertView.setOnClickListener(v -> {
                if (stationsCount == 0) {
                    ToastUtils.showToast("抱歉，该企业暂无招聘职位!");
                    return;
                }
                HashMap<String, String> data = new HashMap<>();
                data.put("company_name", companyName);
                // A missing sc_id is passed as an empty string because optString is used.
                data.put("sc_id", String.valueOf(company.optString("sc_id")));

                CommonUtils.startActivity(activity, CampusRecruitPositionListActivity.class, data);
                notifyDataSetChanged();
            });

        } catch (Exception e) {
            // Only the stack trace is printed, and the row is still returned.
            e.printStackTrace();
        }

        return convertView;
    }

    public class ViewHolder {
        TextView companyName;
        TextView jobName;
    }
}
