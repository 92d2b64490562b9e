/*
 * Shows resume summaries in a ListView and opens the resume detail slider when a row is tapped.
 * getView reads resume_id, is_open and has_resume, hands field binding to bindItem, and installs a
 * click listener. That listener first checks UserPrefs.getBindAccount(). Without a bound account
 * it shows BindCompanyAccountDialog; with one it either shows a ConfirmDialog2 notice or starts
 * ResumeDetailSlideActivity. The resumeDataList from the constructor is kept as given and put into
 * the bundle at each tap, so its contents at tap time are what gets sent. Text colour reflects
 * CommonUtils.isResumeViewed.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorrera.recruit.R;
import com.lorrera.recruit.utils.CommonUtils;
import com.app.lorrera.utils.ImageLoader;
import com.lorrera.recruit.utils.UserPrefs;
import com.lorrera.recruit.view.ResumeDetailSlideActivity;
import com.lorrera.recruit.widget.BindCompanyAccountDialog;
import com.lorrera.recruit.widget.ConfirmDialog2;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class HomeResumeAdapter extends BaseAdapter {
    private Activity activity;

    private List<JSONObject> items = new ArrayList<>();
    // 传给简历详情滑动页的数据列表
    private ArrayList<HashMap<String, String>> resumeDataList;

    private LayoutInflater inflater;

    public HomeResumeAdapter(Activity activity, ArrayList<HashMap<String, String>> resumeDataList) {
        this.activity = activity;
        this.resumeDataList = resumeDataList;
        inflater = LayoutInflater.from(activity);

    }

    /**
     * A null argument keeps the previous list instead of replacing it. notifyDataSetChanged runs
     * in both cases, so the ListView redraws every time this is called.
     */
    public void setItems(List<JSONObject> items) {
        if(items!=null){
            this.items = items;
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }
    @Override
    public long getItemId(int i) {
        return i;
    }
    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        HomeResumeItemHolder itemHolder;
        if (view==null) {
            itemHolder = new HomeResumeItemHolder();
            view = inflater.inflate(R.layout.enp_item_home_page, null);
            itemHolder.headerImage = view.findViewById(R.id.iv_header);
            itemHolder.nameView = view.findViewById(R.id.tv_name);
            itemHolder.workYearsView = view.findViewById(R.id.tv_work_years);
            itemHolder.refreshTimeView = view.findViewById(R.id.tv_resume_refresh_time);
            itemHolder.lastJobView = view.findViewById(R.id.tv_last_job_and_years);
            itemHolder.positionView = view.findViewById(R.id.tv_hope_position);
            itemHolder.salaryView = view.findViewById(R.id.tv_salary);
            itemHolder.eduView = view.findViewById(R.id.tv_edu);
            itemHolder.sexIcon = view.findViewById(R.id.iv_sex);
            itemHolder.lastSeeJobView = view.findViewById(R.id.tv_lastSeeJob);
            itemHolder.hideView = view.findViewById(R.id.tv_resumeHide);
            itemHolder.noResumeView = view.findViewById(R.id.tv_noResume);
            itemHolder.ageView = view.findViewById(R.id.tv_age);
            itemHolder.haveResumeLayout = view.findViewById(R.id.rl_haveResumeInfo);
            view.setTag(itemHolder);
        }else {
            itemHolder = (HomeResumeItemHolder) view.getTag();
        }
        final JSONObject item = items.get(i);
        final String resumeId = item.optString("resume_id");
        // is_open is true only when the JSON "is_open" value is the string "0", and no_resume is
        // true only when "has_resume" is "0". A missing key yields "", which makes both false.
        final boolean is_open = "0".equals(item.optString("is_open"));
        final boolean no_resume = "0".equals(item.optString("has_resume"));

        bindItem(item, itemHolder, resumeId, is_open, no_resume);
        // The listener is rebuilt per bind, so the lambda captures this row's item, resumeId and
        // flags, not those of an earlier item shown in the recycled view.
        view.setOnClickListener((arg0) -> {
            if (UserPrefs.getBindAccount()) {
                // Either flag blocks opening. For example, has_resume "1" with is_open "0" makes
                // is_open true, so the dialog is shown instead of the detail page.
                if (no_resume||is_open) {
                    new ConfirmDialog2(activity, "您查看的简历不存在或未向您公开", 1).show();
                } else {
                    final Intent intent = new Intent(activity, ResumeDetailSlideActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("resumeSlideDataList", resumeDataList);
                    bundle.putString("resume_id", resumeId);
                    bundle.putString("apply_id", item.optString("apply_id"));
                    intent.putExtras(bundle);
                    // The result comes back to this activity's onActivityResult under request code
                    // 354.
                    activity.startActivityForResult(intent, 354);
                }

            } else {
                new BindCompanyAccountDialog(activity).show();
            }
        });
        return view;
    }

    private void bindItem(JSONObject item, HomeResumeItemHolder itemHolder, String resumeId, boolean is_open, boolean no_resume) {
        String headImgUrl = item.optString("photo");
        // Only the exact value "男" selects the male icons. Any other value, including a missing
        // sex_name, selects the female ones.
        boolean sex = item.optString("sex_name").equals("男");
        int headIcon = sex ? R.mipmap.enp_head_male_icon : R.mipmap.enp_head_female_icon;
        // The default head icon is shown immediately and is also passed to the loader as its
        // fallback image.
        itemHolder.headerImage.setImageResource(headIcon);

        // The URL goes into the view tag when there is a photo, and the tag is reset to an empty
        // string otherwise, so a recycled view never keeps another row's URL.
        if (!TextUtils.isEmpty(headImgUrl)) {
            itemHolder.headerImage.setTag(headImgUrl);
            ImageLoader.getInstance().loadImageCached(activity, headImgUrl, itemHolder.headerImage, headIcon, true);
        } else {
            itemHolder.headerImage.setTag("");
        }
        String station = item.optString("station");
        itemHolder.sexIcon.setImageResource(sex ? R.mipmap.enp_find_male_icon : R.mipmap.enp_find_female_icon);
        itemHolder.nameView.setText(item.optString("user_name"));
        itemHolder.workYearsView.setText(item.optString("work_year"));
        itemHolder.eduView.setText(item.optString("degree_name"));
        itemHolder.salaryView.setText(item.optString("salary"));
        itemHolder.ageView.setText(item.optString("age"));
        String distance = item.optString("distance");
        TextUtils.isEmpty(distance);
        // Clears any compound drawables on the refresh-time view on every bind, so no icon lingers
        // on a recycled view.
        itemHolder.refreshTimeView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
        itemHolder.refreshTimeView.setText(item.optString("refresh_time"));
        itemHolder.lastJobView.setText(item.optString("last_work_string"));
        // An empty station leaves the line blank instead of showing the label with nothing after
        // it.
        itemHolder.positionView.setText(TextUtils.isEmpty(station) ? "" : "希望从事：" + station);
        String lastSeeStr = item.optString("visit_station");
        if (!TextUtils.isEmpty(lastSeeStr)) {
            itemHolder.lastSeeJobView.setVisibility(View.VISIBLE);
            // MessageFormat puts the visited station into the {0} slot. The line is shown only
            // when visit_station is non-empty.
            itemHolder.lastSeeJobView.setText(MessageFormat.format("查看职位：{0}", lastSeeStr));

        } else {
            itemHolder.lastSeeJobView.setVisibility(View.GONE);
        }
        // When there is no resume, the info layout becomes INVISIBLE so it still holds its space,
        // the no-resume text shows, the sex icon is hidden, and the hide label is gone. When a
        // resume exists, the hide label shows only when is_open is true.
        itemHolder.haveResumeLayout.setVisibility(no_resume ? View.INVISIBLE : View.VISIBLE);
        itemHolder.noResumeView.setVisibility(no_resume ? View.VISIBLE : View.GONE);
        itemHolder.sexIcon.setVisibility(no_resume ? View.INVISIBLE : View.VISIBLE);
        itemHolder.hideView.setVisibility(no_resume ? View.GONE : is_open ? View.VISIBLE : View.GONE);


        // Resumes that CommonUtils reports as viewed get the after-look colour on six text fields.
        // Every bind sets the colour again, so recycled rows never keep a stale colour.
        boolean isRead = CommonUtils.isResumeViewed(resumeId);
        int color = ContextCompat.getColor(activity, isRead ? R.color.enp_color_base_font_after_look : R.color.enp_color_base_font);
        itemHolder.nameView.setTextColor(color);
        itemHolder.ageView.setTextColor(color);
        itemHolder.workYearsView.setTextColor(color);
        itemHolder.eduView.setTextColor(color);
        itemHolder.salaryView.setTextColor(color);
        itemHolder.lastJobView.setTextColor(color);
    }
    public class HomeResumeItemHolder{
        private ImageView headerImage;
        private ImageView sexIcon;
        private TextView nameView;
        private TextView workYearsView;
        private TextView eduView;
        private TextView refreshTimeView;
        private TextView lastJobView;
        private TextView positionView;
        private TextView salaryView;
        private TextView hideView;
        private TextView lastSeeJobView;
        private TextView noResumeView;
        private TextView ageView;
        private RelativeLayout haveResumeLayout;
    }
}
