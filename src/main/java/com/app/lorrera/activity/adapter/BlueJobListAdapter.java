/*
 * Adapts a list of blue-collar job JSON objects to rows of the shared position-item layout. Each
 * row shows the station name, salary text and "company | area", and greys the name once the job
 * flag is recorded as viewed. A tap records the job as viewed and opens the job detail, passing
 * this list's activity name as the source and the job's spread id.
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
import com.app.lorrera.activity.BlueJobListActivity;
import com.app.lorrera.activity.JobDetailSlideActivity;
import com.app.lorrera.utils.JobUtils;
import com.app.lorrera.widget.CustomTextImageMix;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 蓝领职位列表：每行一个职位，公司信息已由列表页拷到职位上
 */
public class BlueJobListAdapter extends BaseAdapter {

    private Activity activity;
    /**
     * Holds the list given to setData as is, never null, so getCount can always call size.
     */
    private List<JSONObject> jobs = new ArrayList<>();

    public BlueJobListAdapter(Activity activity) {
        this.activity = activity;
    }

    public void setData(List<JSONObject> jobs) {
        // A null list becomes an empty one and the view is refreshed, so clearing the data is done
        // by passing null.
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
            // Rows are reused; every field and the click listener are set again for each position,
            // so nothing from the previous job can remain.
            convertView = LayoutInflater.from(activity).inflate(R.layout.common_layout_position_item, parent, false);
        }
        JSONObject job = jobs.get(position);
        String jobFlag = job.optString("job_flag");
        CustomTextImageMix nameView = convertView.findViewById(R.id.customTextImageMix_positionName);
        TextView salaryView = convertView.findViewById(R.id.tv_salary);
        TextView infoView = convertView.findViewById(R.id.tv_addressEduInfo);
        // An empty list is passed with the station, so only the name is set on the mixed text
        // view.
        nameView.updateContent(new ArrayList<>(), job.optString("station"));
        salaryView.setText(job.optString("salary_text"));
        // For example "某公司 | 北京" from company_name and area_name.
        infoView.setText(job.optString("company_name") + " | " + job.optString("area_name"));
        // Jobs already opened are greyed out.
        boolean read = JobUtils.isViewed(jobFlag);
        nameView.setTextColor(ContextCompat.getColor(activity, read ? R.color.color_999999 : R.color.color_333333));
        // The job is marked viewed before the detail opens; this adapter does not notify here, so
        // the grey colour appears the next time the row is bound.
        convertView.setOnClickListener(v -> {
            JobUtils.addViewed(jobFlag);
            JobDetailSlideActivity.startWithSpread(activity, BlueJobListActivity.class.getSimpleName(), jobFlag,
                    job.optString("spread_id"), "", "", 0x104);
        });
        return convertView;
    }
}
