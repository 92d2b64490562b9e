/*
 * Lists campus recruitment sessions, showing the weekday, date, place and school for each.
 * Clicking a row fills the shared params map and opens CampusRecruitCompanyListActivity with it.
 * setData replaces the backing list and notifies only when it gets a non-null list.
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
import com.app.lorrera.activity.CampusRecruitCompanyListActivity;
import com.app.lorrera.utils.CommonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 校园招聘列表 - adapter
 */
public class CampusRecruitmentAdapter extends BaseAdapter {
    private Activity activity;
    private List<JSONObject> jobList = new ArrayList<>();
    /**
     * One map shared by every row's click. It is cleared and filled again on each click.
     */
    private HashMap<String, String> params = new HashMap<>(); //跳到企业列表页面的传参;

    public CampusRecruitmentAdapter(Activity activity) {
        this.activity = activity;
    }

    /**
     * A null argument is ignored and sends no notification.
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
        try {
            if (convertView != null) {
                holder = (ViewHolder) convertView.getTag();
            } else {
                holder = new ViewHolder();
                // Inflating against parent with attachToRoot false keeps the item's root layout
                // parameters.
                convertView = LayoutInflater.from(activity).inflate(R.layout.item_campus_recruitment, parent, false);

                holder.date = convertView.findViewById(R.id.tv_date);
                holder.time = convertView.findViewById(R.id.tv_time);
                holder.schoolName = convertView.findViewById(R.id.tv_schoolName);
                holder.recruitAddress = convertView.findViewById(R.id.tv_recruitAddress);
                convertView.setTag(holder);
            }

            final JSONObject job = jobList.get(position);
            final String title = job.optString("title");
            final String address = job.optString("address");
            final String sid = job.optString("sid");
            final String show_time = job.optString("show_time");
            final String start_time = job.optString("start_time");
            final String schoolLabel = job.optString("school_name");
            // When school_name is empty the title is used. For example, with school_name "" and
            // title "T", both the row and the click params show "T".
            final String schoolName = TextUtils.isEmpty(schoolLabel) ? title : schoolLabel;

            holder.time.setText(job.optString("startweek"));//星期
            holder.date.setText(job.optString("startdate"));//日期
            holder.recruitAddress.setText(address);
            holder.schoolName.setText(schoolName);

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // After the clear, the map holds only the five keys for the session that was
                    // clicked.
                    params.clear();
                    params.put("sid", sid);
                    params.put("school_name", schoolName);
                    params.put("title", title);
                    params.put("address", address);
                    // When show_time is empty, start_time is sent instead.
                    params.put("show_time", TextUtils.isEmpty(show_time) ? start_time : show_time);

                    //跳转到企业列表页面;
                    CommonUtils.startActivity(activity, CampusRecruitCompanyListActivity.class, params);
                }
            });
        } catch (Exception e) {
            // Only the stack trace is printed. The row is returned with whatever it had bound
            // before the failure.
            e.printStackTrace();
        }

        return convertView;
    }

    class ViewHolder {
        private TextView time;
        private TextView date;
        private TextView recruitAddress;
        private TextView schoolName;
    }

}
