/*
 * Builds the home-page hot-job section from a JSON array of categories. Each category has a "name"
 * and a "children" array. Each category becomes an inflated item with a title, an icon matched on
 * its name, and rows of four job labels. Each label carries the child's code as a tag and uses the
 * shared click listener. The container is cleared and rebuilt on every call.
 */
package com.app.lorrera.widget;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.lorrera.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 热门职位-首页fragment
 * */

public class HotJobViews {

    /**
     * Does nothing if the jobs, activity or container is null; a null listener just leaves the
     * labels without click handling.
     */
    public static void populateHotJobs(LinearLayout container, Activity activity, JSONArray jobs,
                                       View.OnClickListener listener)
    {
        if (jobs == null || activity == null || container == null) {
            return;
        }
        try {
            // Clearing first means calling again with new data replaces the section instead of
            // appending to it.
            container.removeAllViews();
            for (int i = 0; i < jobs.length(); i++) {
                JSONObject job = jobs.getJSONObject(i);
                LinearLayout view = (LinearLayout) LayoutInflater.from(activity).
                        inflate(R.layout.fragment_blue_home_page_hot_job_item, null);
                // The spacer is hidden for the first category only, so gaps appear between
                // categories but not above the first.
                view.findViewById(R.id.viewpadding).setVisibility((i == 0) ? View.GONE: View.VISIBLE);

                TextView hotJobTitle = (TextView) view.findViewById(R.id.tv_blue_hot_job_title);
                ImageView hotJobIcon = (ImageView) view.findViewById(R.id.iv_blue_hot_job_icon);
                LinearLayout jobListDiv = (LinearLayout) view.findViewById(R.id.ll_renmezhiwei_div);
                bindHotJobItem(job, hotJobTitle, hotJobIcon, jobListDiv, listener, activity);
                container.addView(view);
            }
        } catch (Exception e) {
            e.getLocalizedMessage();
        }
    }

    private static void bindHotJobItem(JSONObject hotJob, TextView title, ImageView icon,
                                       LinearLayout jobListDiv, View.OnClickListener listener, Activity activity)
            throws JSONException
    {
        jobListDiv.removeAllViews();

        // A missing "children" yields null, so no rows are built. A missing "name" yields "",
        // which gives an empty title and no icon.
        JSONArray hotJobs = hotJob.optJSONArray("children");
        title.setText(hotJob.optString("name"));
        icon.setImageDrawable(iconFor(hotJob.optString("name"), activity));

        if (hotJobs != null && hotJobs.length() > 0) {
            int hotJobsLength = hotJobs.length();
            // Ceiling division by four: 6 children give 6/4+1 = 2 rows, and 8 give exactly 2.
            int column = hotJobsLength % 4 ==0 ? hotJobsLength / 4: hotJobsLength / 4 + 1;
            int[] jobNameViewIds = new int[]{
                    R.id.tv_blue_hot_job_1,
                    R.id.tv_blue_hot_job_2,
                    R.id.tv_blue_hot_job_3,
                    R.id.tv_blue_hot_job_4
            };
            int[] lineIds = new int[]{
                    R.id.tv_blue_hot_job_line_1,
                    R.id.tv_blue_hot_job_line_2,
                    R.id.tv_blue_hot_job_line_3
            };
            // Shared across all rows, so rows continue the child list rather than restarting at
            // zero.
            int currentIndex = 0;
            for (int i = 0; i < column; i++) {
                LinearLayout hotJobLayout = (LinearLayout) LayoutInflater.from(activity).
                        inflate(R.layout.fragment_blue_home_page_hot_job_div, null);
                for (int j = 0; j < jobNameViewIds.length; j++) {
                    TextView textView = (TextView) hotJobLayout.findViewById(jobNameViewIds[j]);
                    // Unused slots become INVISIBLE so they keep their width. The divider before
                    // each unused slot is hidden too. Row i starts at index 4*i, which is below
                    // the child count, so j is at least 1 here and lineIds[j - 1] stays in range.
                    // With 6 children, row 2 hides slots 3 and 4 and dividers 2 and 3.
                    if (currentIndex == hotJobsLength) {
                        textView.setVisibility(View.INVISIBLE);
                        hotJobLayout.findViewById(lineIds[j - 1]).setVisibility(View.INVISIBLE);
                    } else {
                        JSONObject job = hotJobs.getJSONObject(currentIndex);
                        textView.setText(job.optString("name"));
                        // The plain tag and the keyed tag are separate slots. A click listener can
                        // tell these labels apart by "blue_hot" and read the job code under
                        // R.id.blue_hot_job_code.
                        textView.setTag("blue_hot");
                        textView.setTag(R.id.blue_hot_job_code, job.optString("code"));
                        textView.setOnClickListener(listener);
                        currentIndex++;
                    }
                }
                jobListDiv.addView(hotJobLayout);
            }
        }
    }


    /**
     * Matches exact category names only; any other name returns null, so setImageDrawable leaves
     * the icon empty.
     */
    private static Drawable iconFor(String name, Activity activity)
    {
        if (name.equals("通用职位"))
        {
            return activity.getResources().getDrawable(R.mipmap.jianhua_tongyong_icon);
        }
        else if (name.equals("餐饮类"))
        {
            return activity.getResources().getDrawable(R.mipmap.jianhua_canyin_icon);
        }
        else if (name.equals("服务类"))
        {
            return activity.getResources().getDrawable(R.mipmap.jianhua_fuwu_icon);
        }
        else if (name.equals("技工类"))
        {
            return activity.getResources().getDrawable(R.mipmap.jianhua_jigong_icon);
        }
        else if (name.equals("销售"))
        {
            return activity.getResources().getDrawable(R.mipmap.jianhua_xiaoshou_icon);
        }
        else if (name.equals("司机"))
        {
            return activity.getResources().getDrawable(R.mipmap.jianhua_siji_icon);
        }
        else if (name.equals("汽车类"))
        {
            return activity.getResources().getDrawable(R.mipmap.jianhua_qiche_icon);
        }
        return null;
    }
}
