/*
 * Fills the recommended-job rows of the campus recruiting page from job JSON objects: name,
 * salary, company, area, degree, major and issue time. Viewed jobs have both name and salary
 * greyed. A tap records the job as viewed, refreshes the list and opens the job detail with the
 * campus page as the source and the job's spread id.
 */
package com.app.lorrera.activity.adapter;

import android.app.Activity;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.app.lorrera.R;
import com.app.lorrera.activity.JobDetailSlideActivity;
import com.app.lorrera.activity.SchoolRecruitActivity;
import com.app.lorrera.utils.JobUtils;
import com.app.lorrera.widget.CustomTextImageMix;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 校园招聘首页的推荐职位
 */
public class PositionAdapter extends BaseAdapter {

    private Activity activity;
    private List<JSONObject> jobs = new ArrayList<>();

    public PositionAdapter(Activity activity) {
        this.activity = activity;
    }

    public void setData(List<JSONObject> jobs) {
        // A null list becomes empty, so getCount never sees null; the given list is kept by
        // reference.
        this.jobs = jobs == null ? new ArrayList<>() : jobs;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return jobs.size();
    }

    @Override
    public Object getItem(int position) {
        return jobs.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Rows are reused; every text, colour and listener is set again below for each
            // position.
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_school_recruit_recommend_job, parent, false);
        }
        JSONObject job = jobs.get(position);
        String jobFlag = job.optString("job_flag");
        // Here the name view is set with plain setText rather than updateContent.
        CustomTextImageMix nameView = convertView.findViewById(R.id.tv_position);
        TextView salaryView = convertView.findViewById(R.id.tv_salary);
        nameView.setText(job.optString("station"));
        salaryView.setText(job.optString("salary_text"));
        ((TextView) convertView.findViewById(R.id.tv_companyName)).setText(job.optString("company_name"));
        ((TextView) convertView.findViewById(R.id.tv_jobAddress)).setText(job.optString("area_name"));
        ((TextView) convertView.findViewById(R.id.tv_jobEdu)).setText(job.optString("degree"));
        ((TextView) convertView.findViewById(R.id.tv_jobMajor)).setText(job.optString("profession_text"));
        ((TextView) convertView.findViewById(R.id.tv_time)).setText(job.optString("issue_time"));
        // Jobs already opened are greyed out.
        boolean read = JobUtils.isViewed(jobFlag);
        nameView.setTextColor(ContextCompat.getColor(activity, read ? R.color.color_999999 : R.color.color_222222));
        // Unviewed jobs use one colour for the name and another for the salary; viewed ones use
        // grey for both.
        salaryView.setTextColor(ContextCompat.getColor(activity, read ? R.color.color_999999 : R.color.color_ff6642));
        // The list is refreshed right after marking, so the row is already grey when the user
        // comes back.
        convertView.setOnClickListener(v -> {
            JobUtils.addViewed(jobFlag);
            notifyDataSetChanged();
            // Passes the SchoolRecruitActivity name as the source, the spread id, "1", an empty
            // string and 0.
            JobDetailSlideActivity.startWithSpread(activity, SchoolRecruitActivity.class.getSimpleName(), jobFlag,
                    job.optString("spread_id"), "1", "", 0);
        });
        return convertView;
    }
}
