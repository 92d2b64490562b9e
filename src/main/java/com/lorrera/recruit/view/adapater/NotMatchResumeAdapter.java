/*
 * Shows a list of candidate resumes, each row with a swipe menu whose delete action closes the
 * menu and asks the presenter to delete that resume by id and position. Tapping a row's content
 * opens ResumeDetailSlideActivity with the presenter's full resume list and the tapped resume's
 * id. That screen is started from the FilterResume instance with request code 340, so its result
 * goes back to that screen. setItems does not refresh the list, so the caller must call
 * notifyDataSetChanged.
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
import com.lorrera.recruit.presenter.AutoApplyPresenter;
import com.lorrera.recruit.utils.CommonUtils;
import com.app.lorrera.utils.ImageLoader;
import com.lorrera.recruit.view.FilterResume;
import com.lorrera.recruit.view.ResumeDetailSlideActivity;
import com.makeramen.roundedimageview.RoundedImageView;
import com.mcxtzhang.swipemenulib.SwipeMenuLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class NotMatchResumeAdapter extends BaseAdapter {
    private Activity activity;
    private LayoutInflater inflater;
    private List<JSONObject> items = new ArrayList<>();
    /**
     * Supplies the delete action and the resume list handed to the detail screen.
     */
    private AutoApplyPresenter presenter;
    /**
     * Starts the detail screen, so the result for request code 340 arrives there.
     */
    private FilterResume filterActivity;

    public NotMatchResumeAdapter(Activity activity, AutoApplyPresenter presenter, FilterResume activity1) {
        this.activity = activity;
        this.presenter = presenter;
        this.filterActivity = activity1;
        inflater = LayoutInflater.from(activity);
    }

    /**
     * Stores the reference only; the list is not redrawn here.
     */
    public void setItems(List<JSONObject> items) {
        this.items = items;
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
        ViewHolder viewHolder = null;
        if (view == null) {
            viewHolder = new ViewHolder();
            // A row is inflated only when there is no recycled view, and its child lookups are
            // cached in the tag.
            view = inflater.inflate(R.layout.enp_fragment_recive_fragment_not_match_list_view_item, null);
            viewHolder.avatar = view.findViewById(R.id.iv_header);
            viewHolder.hopePositionText = view.findViewById(R.id.tv_hope_position);
            viewHolder.nameText = view.findViewById(R.id.tv_name);
            viewHolder.sexIcon = view.findViewById(R.id.iv_sex);
            viewHolder.ageText = view.findViewById(R.id.tv_age);
            viewHolder.workYearsText = view.findViewById(R.id.tv_work_years);
            viewHolder.educationText = view.findViewById(R.id.tv_edu);
            viewHolder.lastJobText = view.findViewById(R.id.tv_last_job_and_years);
            viewHolder.expiredNoticeText = view.findViewById(R.id.tv_resume_expired_notice);
            viewHolder.interviewTimeText = view.findViewById(R.id.tv_interview_time);
            viewHolder.refreshTimeText = view.findViewById(R.id.tv_resume_refresh_time);
            viewHolder.notMatchDeleteText = view.findViewById(R.id.tv_not_match_del);
            viewHolder.swipeMenuLayout = view.findViewById(R.id.swipeMenuLayout);
            viewHolder.contentLayout = view.findViewById(R.id.rl_content);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        JSONObject item = items.get(i);
        String sex = item.optString("sex");
        // Compares against the text "男"; any other value picks the female avatar and sex icon.
        boolean isMam = sex.equals("男");

        int defaultHeadResId;
        if (isMam) {
            defaultHeadResId = R.mipmap.enp_head_male_icon;
        } else {
            defaultHeadResId = R.mipmap.enp_head_female_icon;
        }
        // The default avatar is set first so a recycled row does not show the previous candidate's
        // photo while the new one loads.
        viewHolder.avatar.setImageResource(defaultHeadResId);
        // These two notices are hidden on every row.
        viewHolder.expiredNoticeText.setVisibility(View.GONE);
        viewHolder.interviewTimeText.setVisibility(View.GONE);

        String photoUrl = item.optString("photo");
        if (!TextUtils.isEmpty(photoUrl)) {
            // The tag records which URL this avatar was asked to show; rows without a photo get an
            // empty tag and keep the default image.
            viewHolder.avatar.setTag(photoUrl);
            ImageLoader.getInstance().loadImageCached(activity, photoUrl, viewHolder.avatar, defaultHeadResId, true);
        } else {
            viewHolder.avatar.setTag("");
        }

        if (viewHolder.avatar.getTag() == null) {
            viewHolder.avatar.setImageResource(defaultHeadResId);
        } else if (!viewHolder.avatar.getTag().toString().equals(photoUrl)) {
            viewHolder.avatar.setImageResource(defaultHeadResId);
        }
        viewHolder.nameText.setText(item.optString("user_name"));
        int sexResId;
        if (isMam) {
            sexResId = R.mipmap.enp_find_male_icon;
        } else {
            sexResId = R.mipmap.enp_find_female_icon;
        }
        viewHolder.sexIcon.setImageResource(sexResId);

        viewHolder.ageText.setText(item.optString("age"));
        viewHolder.workYearsText.setText(item.optString("work_year"));
        viewHolder.educationText.setText(item.optString("degree"));
        viewHolder.refreshTimeText.setText(item.optString("apply_time"));
        // Example: last_work_station "会计" and last_work_time "2年" give "最近职位：会计(2年)".
        viewHolder.lastJobText.setText("最近职位：" + item.optString("last_work_station")
                + "(" + item.optString("last_work_time") + ")");
        viewHolder.hopePositionText.setText(item.optString("station"));

        final String id = item.optString("id");
        final String applyId = item.optString("apply_id");
        final String favId = item.optString("fav_id");
        final String resumeId = item.optString("resume_id");

        // Resumes already viewed get a dimmed text color. It is set on every bind so recycled rows
        // do not keep another row's color.
        boolean isViewed = CommonUtils.isResumeViewed(resumeId);
        int textColor = ContextCompat.getColor(activity, isViewed ? R.color.enp_color_base_font_after_look : R.color.enp_color_base_font);
        viewHolder.hopePositionText.setTextColor(textColor);
        viewHolder.nameText.setTextColor(textColor);
        viewHolder.ageText.setTextColor(textColor);
        viewHolder.workYearsText.setTextColor(textColor);
        viewHolder.educationText.setTextColor(textColor);

        // Copied into a variable that is never reassigned so the anonymous listener can capture
        // it.
        ViewHolder holder = viewHolder;
        viewHolder.notMatchDeleteText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                holder.swipeMenuLayout.smoothClose();
                // The swipe menu is closed before the presenter is told to delete this id at this
                // row's position.
                presenter.deleteResume(id, i);
            }
        });
        viewHolder.contentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //跳转简历
                Intent intent = new Intent(activity, ResumeDetailSlideActivity.class);
                Bundle b = new Bundle();
                // The whole presenter list is passed so the detail screen can slide between
                // resumes, starting at resume_id.
                b.putSerializable("resumeSlideDataList", presenter.getResumes());
                b.putString("resume_id", resumeId);
                b.putString("apply_id", item.optString("apply_id"));
                intent.putExtras(b);
                filterActivity.startActivityForResult(intent, 340);
            }
        });
        return view;
    }

    class ViewHolder {
        private RoundedImageView avatar;
        private ImageView sexIcon;
        private TextView hopePositionText;
        private TextView nameText;
        private TextView ageText;
        private TextView workYearsText;
        private TextView educationText;
        private TextView lastJobText;
        private TextView expiredNoticeText;
        private TextView interviewTimeText;
        private TextView refreshTimeText;
        private RelativeLayout contentLayout;
        private SwipeMenuLayout swipeMenuLayout;
        private TextView notMatchDeleteText;

    }
}
