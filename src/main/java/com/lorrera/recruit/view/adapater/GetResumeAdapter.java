/*
 * Binds downloaded-resume JSON records into rows inflated from a shared list-item layout that
 * holds a swipe menu with the delete action. The caller owns the list through setData. Deleting
 * goes through DownloadListPresenter with the row's index. Opening a row hands the presenter's
 * full resume list and the tapped ids to ResumeDetailSlideActivity, started from the fragment so
 * the fragment receives the result.
 */
package com.lorrera.recruit.view.adapater;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.lorrera.utils.ImageLoader;
import com.lorrera.recruit.R;
import com.lorrera.recruit.presenter.DownloadListPresenter;
import com.lorrera.recruit.utils.CommonUtils;
import com.lorrera.recruit.view.GetResumeFragment;
import com.lorrera.recruit.view.ResumeDetailSlideActivity;
import com.mcxtzhang.swipemenulib.SwipeMenuLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Downloaded resumes. A row opens the resume (result 354 goes to the fragment); its swipe menu
 * deletes it.
 */
public class GetResumeAdapter extends BaseAdapter {
    private Activity activity;
    private DownloadListPresenter presenter;
    private GetResumeFragment fragment;
    /**
     * Starts empty so getCount returns 0 before the first setData.
     */
    private List<JSONObject> items = new ArrayList<>();
    private LayoutInflater inflater;

    public GetResumeAdapter(Activity activity, DownloadListPresenter presenter, GetResumeFragment fragment) {
        this.activity = activity;
        this.presenter = presenter;
        this.fragment = fragment;
        inflater = LayoutInflater.from(activity);
    }

    /**
     * Keeps the list without notifying; the caller refreshes. The page number is not needed here:
     * the list already holds every loaded page.
     */
    public void setData(List<JSONObject> items, int pageNo) {
        // The list is kept by reference, so rows the caller adds later show after its own notify.
        this.items = items;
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.enp_fragment_recive_fragment_not_match_list_view_item, null);
            // The layout is shared with another list. These two views are never used here, and
            // nothing below makes them visible again, so hiding them once at inflation also holds
            // for recycled rows.
            convertView.findViewById(R.id.tv_resume_expired_notice).setVisibility(View.GONE);
            convertView.findViewById(R.id.tv_interview_time).setVisibility(View.GONE);
        }
        final JSONObject item = items.get(position);
        // Only the exact value "男" counts as male. Any other value, including a missing field read
        // as "", gives the female icons.
        boolean male = item.optString("sex_name").equals("男");
        int headIcon = male ? R.mipmap.enp_head_male_icon : R.mipmap.enp_head_female_icon;
        ImageView header = convertView.findViewById(R.id.iv_header);
        // The placeholder is set before any load, so a recycled row never keeps the previous
        // candidate's photo, even when this record has no photo and no load starts.
        header.setImageResource(headIcon);
        String photo = item.optString("photo");
        header.setTag(photo);
        if (!TextUtils.isEmpty(photo)) {
            ImageLoader.getInstance().loadImageCached(activity, photo, header, headIcon, true);
        }
        ((ImageView) convertView.findViewById(R.id.iv_sex)).setImageResource(male ? R.mipmap.enp_find_male_icon : R.mipmap.enp_find_female_icon);
        TextView nameView = convertView.findViewById(R.id.tv_name);
        TextView ageView = convertView.findViewById(R.id.tv_age);
        TextView workYearsView = convertView.findViewById(R.id.tv_work_years);
        TextView eduView = convertView.findViewById(R.id.tv_edu);
        TextView positionView = convertView.findViewById(R.id.tv_hope_position);
        nameView.setText(item.optString("user_name"));
        ageView.setText(item.optString("age"));
        workYearsView.setText(item.optString("work_year"));
        eduView.setText(item.optString("degree_name"));
        positionView.setText(item.optString("station"));
        ((TextView) convertView.findViewById(R.id.tv_last_job_and_years)).setText("最近职位：" + item.optString("last_work_station") + "(" + item.optString("last_work_time") + ")");
        ((TextView) convertView.findViewById(R.id.tv_resume_refresh_time)).setText(item.optString("download_time"));

        final String resumeId = item.optString("resume_id");
        // Viewed resumes are drawn in the dimmer colour, checked by resume_id on every bind so a
        // resume opened since the last draw picks up the change.
        int color = ContextCompat.getColor(activity, CommonUtils.isResumeViewed(resumeId) ? R.color.enp_color_base_font_after_look : R.color.enp_color_base_font);
        for (TextView text : new TextView[]{nameView, ageView, workYearsView, eduView, positionView}) {
            text.setTextColor(color);
        }

        final SwipeMenuLayout swipeMenuLayout = convertView.findViewById(R.id.swipeMenuLayout);
        convertView.findViewById(R.id.tv_not_match_del).setOnClickListener(v -> {
            // The menu is closed first because this row view will be reused for another record
            // once the item is removed.
            swipeMenuLayout.smoothClose();
            // Deletion uses the record's "id" field, not resume_id, together with the row index so
            // the presenter can drop that entry.
            presenter.deleteResume(item.optString("id"), position);
        });
        convertView.findViewById(R.id.rl_content).setOnClickListener(v -> {
            Intent intent = new Intent(activity, ResumeDetailSlideActivity.class);
            Bundle bundle = new Bundle();
            // The presenter's whole list goes along so the detail screen can slide between
            // resumes, starting at resume_id.
            bundle.putSerializable("resumeSlideDataList", presenter.getResumes());
            bundle.putString("resume_id", resumeId);
            bundle.putString("apply_id", item.optString("apply_id"));
            intent.putExtras(bundle);
            fragment.startActivityForResult(intent, 354);
        });
        return convertView;
    }
}
