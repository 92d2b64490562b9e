/*
 * Fills home-page resume rows through BaseQuickAdapter, which calls convert for each visible item
 * with that row's view holder. setResumeData replaces the data list and addResumeData extends it.
 * Both record the sort type that convert reads to choose between distance and refresh time.
 * Badges, the resume block and the sex icon are shown or hidden from the has_resume, is_open,
 * is_new and visit_station fields.
 */
package com.lorrera.recruit.view.adapater;

import android.app.Activity;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.lorrera.utils.ImageLoader;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lorrera.recruit.R;
import com.lorrera.recruit.utils.CommonUtils;
import com.lorrera.recruit.view.HomePageFragment;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Recommended resumes on the home page. Row clicks and paging are handled by HomePageFragment.
 * With sort type "1" (by distance) the time line shows the candidate's distance instead.
 */
public class HomePageResumeAdapter extends BaseQuickAdapter<JSONObject, BaseViewHolder> {
    private Activity activity;
    /**
     * Empty until the first data call, so rows show refresh_time until sort type "1" arrives.
     */
    private String sortType = "";

    public HomePageResumeAdapter(Activity activity, HomePageFragment fragment) {
        // Starts with an empty mutable list, so getData() can be appended to before any
        // setResumeData.
        super(R.layout.enp_item_home_page, new ArrayList<JSONObject>());
        this.activity = activity;
    }

    /**
     * Shows a copy of the list.
     */
    public void setResumeData(List<JSONObject> resumes, String sortType) {
        this.sortType = sortType;
        // Because the list is copied, the appends in addResumeData change only the adapter's list,
        // never the presenter's.
        setNewData(new ArrayList<>(resumes));
    }

    /**
     * The presenter hands over the whole list so far; only the rows not yet shown are added.
     */
    public void addResumeData(List<JSONObject> resumes, String sortType) {
        this.sortType = sortType;
        // Rows already shown mark where to start. Example: 20 shown and 40 handed over adds
        // entries 20 to 39. A list of 20 or fewer adds nothing, but the view is still redrawn with
        // the new sort type.
        int start = getData().size();
        if (resumes.size() > start) {
            getData().addAll(resumes.subList(start, resumes.size()));
        }
        notifyDataSetChanged();
    }

    @Override
    protected void convert(BaseViewHolder helper, JSONObject item) {
        boolean male = item.optString("sex_name").equals("男");
        int headIcon = male ? R.mipmap.enp_head_male_icon : R.mipmap.enp_head_female_icon;
        ImageView header = helper.getView(R.id.iv_header);
        header.setImageResource(headIcon);
        String photo = item.optString("photo");
        header.setTag(photo);
        if (!TextUtils.isEmpty(photo)) {
            ImageLoader.getInstance().loadImageCached(activity, photo, header, headIcon, true);
        }
        // Only an explicit "0" counts. A missing has_resume or is_open reads as "", so the row is
        // treated as having an open resume.
        boolean noResume = "0".equals(item.optString("has_resume"));
        boolean closed = "0".equals(item.optString("is_open"));
        String station = item.optString("station");
        String distance = item.optString("distance");
        String visitStation = item.optString("visit_station");
        // Each setGone flag shows its view when true and removes it when false. tv_resumeHide
        // appears only for a closed resume that exists, because noResume takes priority. With sort
        // "1" and an empty distance, the time line falls back to refresh_time.
        helper.setImageResource(R.id.iv_sex, male ? R.mipmap.enp_find_male_icon : R.mipmap.enp_find_female_icon)
                .setText(R.id.tv_name, item.optString("user_name"))
                .setText(R.id.tv_work_years, item.optString("work_year"))
                .setText(R.id.tv_edu, item.optString("degree_name"))
                .setText(R.id.tv_salary, item.optString("salary"))
                .setText(R.id.tv_age, item.optString("age"))
                .setText(R.id.tv_resume_refresh_time, "1".equals(sortType) && !TextUtils.isEmpty(distance) ? distance : item.optString("refresh_time"))
                .setText(R.id.tv_last_job_and_years, item.optString("last_work_string"))
                .setText(R.id.tv_hope_position, TextUtils.isEmpty(station) ? "" : "希望从事：" + station)
                .setText(R.id.tv_lastSeeJob, MessageFormat.format("查看职位：{0}", visitStation))
                .setGone(R.id.tv_lastSeeJob, !TextUtils.isEmpty(visitStation))
                .setGone(R.id.tv_noResume, noResume)
                .setGone(R.id.tv_resumeHide, !noResume && closed)
                .setGone(R.id.iv_newResume, "1".equals(item.optString("is_new")));
        // INVISIBLE keeps the row height the same when there is no resume.
        helper.getView(R.id.rl_haveResumeInfo).setVisibility(noResume ? View.INVISIBLE : View.VISIBLE);
        // The sex icon follows the same rule as the resume block, so rows without a resume keep
        // the same width and alignment.
        helper.getView(R.id.iv_sex).setVisibility(noResume ? View.INVISIBLE : View.VISIBLE);

        // Viewed resumes are dimmed.
        int color = ContextCompat.getColor(activity, CommonUtils.isResumeViewed(item.optString("resume_id"))
                ? R.color.enp_color_base_font_after_look : R.color.enp_color_base_font);
        // Only these fields are dimmed. The hoped-for position and the visited-job line keep their
        // layout colours.
        int[] ids = {R.id.tv_name, R.id.tv_age, R.id.tv_work_years, R.id.tv_edu, R.id.tv_salary, R.id.tv_last_job_and_years};
        for (int id : ids) {
            helper.<TextView>getView(id).setTextColor(color);
        }
    }
}
