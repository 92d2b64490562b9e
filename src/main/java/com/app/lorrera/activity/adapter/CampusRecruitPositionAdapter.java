/*
 * Lists campus recruitment positions for a single company as rows built from JSONObjects. setData
 * replaces the list and uses the host CampusRecruitPositionListActivity's pageIndex to choose
 * between invalidating and refreshing. getView reuses rows through a ViewHolder and colours the
 * name and salary based on JobUtils.isViewed. Clicking a row opens
 * CampusRecruitPositionDetailActivity, records the job as viewed and refreshes the list so the row
 * turns grey.
 */
package com.app.lorrera.activity.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.app.lorrera.R;
import com.app.lorrera.activity.CampusRecruitPositionDetailActivity;
import com.app.lorrera.activity.CampusRecruitPositionListActivity;
import com.app.lorrera.utils.JobUtils;
import com.app.lorrera.utils.LogUtils;
import com.app.lorrera.widget.CustomTextImageMix;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 校园招募-职位列表
 */

public class CampusRecruitPositionAdapter extends BaseAdapter {
    private Activity activity;
    private List<JSONObject> jobList = new ArrayList<>();
    /**
     * Scratch list, cleared and refilled for each row before it goes to updateContent.
     */
    private List<Integer> tagIcons = new ArrayList<>();

    public CampusRecruitPositionAdapter(Activity activity) {
        this.activity = activity;
    }


    /**
     * The host must be a CampusRecruitPositionListActivity, because the cast below is
     * unconditional. A null argument keeps the current list but still notifies.
     */
    public void setData(List<JSONObject> data) {
        if (data != null) {
            jobList = data;
        }
        if (((CampusRecruitPositionListActivity) activity).pageIndex == 1) {
            notifyDataSetInvalidated();
        } else {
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
        // View creation and binding share one try, so any exception is logged and convertView is
        // returned as it stands.
        try {
            if (convertView != null) {
                holder = (ViewHolder) convertView.getTag();
            } else {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(activity).inflate(R.layout.item_school_recruit_recommend_job, null);
                holder.positionName = convertView.findViewById(R.id.tv_position);
                holder.companyName = convertView.findViewById(R.id.tv_companyName);
                holder.jobAddress = convertView.findViewById(R.id.tv_jobAddress);
                holder.salary = convertView.findViewById(R.id.tv_salary);
                holder.jobEducation = convertView.findViewById(R.id.tv_jobEdu);
                holder.time = convertView.findViewById(R.id.tv_time);
                holder.jobMajor = convertView.findViewById(R.id.tv_jobMajor);
                convertView.setTag(holder);
            }

            final JSONObject job = jobList.get(position);
            // These two views are hidden on every bind, so this list never shows them.
            holder.time.setVisibility(View.GONE);
            holder.companyName.setVisibility(View.GONE);
            final String jobFlag = job.optString("job_flag");

            // A viewed job greys the name and salary. Otherwise they use color_222222 and
            // color_ff6642.
            boolean isBrowseAfterApply = JobUtils.isViewed(jobFlag);
            holder.positionName.setTextColor(ContextCompat.getColor(activity, isBrowseAfterApply ? R.color.color_999999 : R.color.color_222222));
            holder.salary.setTextColor(ContextCompat.getColor(activity, !isBrowseAfterApply ? R.color.color_ff6642 : R.color.color_999999));
            // An empty or missing area_name shows the fixed "未知区域" text.
            holder.jobAddress.setText(TextUtils.isEmpty(job.optString("area_name")) ? "未知区域" : job.optString("area_name"));
            holder.jobEducation.setText(job.optString("degree"));
            holder.jobMajor.setText(job.optString("profession_text"));
            // The major line is hidden when profession_text is empty, so an empty text view never
            // takes up space.
            holder.jobMajor.setVisibility(TextUtils.isEmpty(job.optString("profession_text")) ? View.GONE : View.VISIBLE);

            final String re_apply_type = job.optString("re_apply_type");
            final String is_urgent = job.optString("is_urgent");
            final int is_applied = job.optInt("is_applied");

            // An applied job shows only yitoudix1. Any other job may get a reply tag, then
            // jipinx1, then the chat icon, in that order.
            tagIcons.clear();
            if (is_applied == 1) {
                tagIcons.add(R.mipmap.yitoudix1);
            } else {
                if (re_apply_type.equals("2")) {
                    tagIcons.add(R.mipmap.liangrihuifu);
                } else if (re_apply_type.equals("5")) {
                    tagIcons.add(R.mipmap.wurihuifu);
                }
                if (!TextUtils.isEmpty(is_urgent) && is_urgent.equals("1")) {
                    tagIcons.add(R.mipmap.jipinx1);
                }
                if (job.optString("allow_online_talk").equals("1")) {
                    tagIcons.add(R.mipmap.position_chat_icon);
                }
            }
            holder.salary.setText(job.optString("salary_text"));
            holder.positionName.updateContent(tagIcons, job.optString("station"));

            // holder is assigned in both branches, so it is not effectively final. This copy lets
            // the anonymous listener read it.
            ViewHolder finalHolder = holder;
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(activity, CampusRecruitPositionDetailActivity.class);
                    intent.putExtra("content", job.optString("content"));
                    // The extra carries whatever positionName.getText() returns, not the raw
                    // station field.
                    intent.putExtra("station", finalHolder.positionName.getText());
                    activity.startActivity(intent);
                    // The job is marked viewed after the detail screen starts.
                    // notifyDataSetChanged then rebinds the rows so this one is redrawn in grey.
                    JobUtils.addViewed(jobFlag);
                    notifyDataSetChanged();
                }
            });
        } catch (Exception e) {
            LogUtils.logError(e.getLocalizedMessage());
        }
        return convertView;
    }

    class ViewHolder {
        CustomTextImageMix positionName;
        TextView time;
        TextView companyName;
        TextView jobAddress;
        TextView jobEducation;
        TextView jobMajor;
        TextView salary;
    }
}
