/*
 * Binds candidate rows from JSON objects into swipe-menu rows showing an avatar, a name, sex, age,
 * work years, education, last job, refresh time and desired position. Text colors are dimmed for
 * resumes that CommonUtils reports as viewed. A label icon appears next to the desired position
 * when the status is "1". The delete, remarks and row-body taps are passed to FavoritePresenter
 * with the row's ids and position captured at bind time. Views are cached in an
 * InvitationViewHolder, and setItems only replaces the list without notifying.
 */
package com.lorrera.recruit.view.adapater;

import android.app.Activity;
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
import com.lorrera.recruit.presenter.FavoritePresenter;
import com.lorrera.recruit.utils.CommonUtils;
import com.app.lorrera.utils.ImageLoader;
import com.makeramen.roundedimageview.RoundedImageView;
import com.mcxtzhang.swipemenulib.SwipeMenuLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class InvitationAdapter extends BaseAdapter {
    private Activity activity;
    private FavoritePresenter presenter;
    private List<JSONObject> items = new ArrayList<>();
    /**
     * Created once in the constructor and reused for every inflated row.
     */
    private LayoutInflater inflater;

    public InvitationAdapter(Activity activity, FavoritePresenter presenter) {
        this.activity = activity;
        this.presenter = presenter;
        this.inflater = LayoutInflater.from(activity);
    }

    public void setItems(List<JSONObject> items) {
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
    public View getView(final int position, View view, ViewGroup viewGroup) {
        final InvitationViewHolder holder;
        if (view == null) {
            holder = new InvitationViewHolder();
            // Inflated with a null parent, so the layout params on the row layout's root are not
            // resolved against the list.
            view = inflater.inflate(R.layout.enp_fragment_recive_fragment_already_invitation_list_view_item, null);
            holder.avatarView = (RoundedImageView) view.findViewById(R.id.iv_header);
            holder.hopePositionView = (TextView) view.findViewById(R.id.tv_hope_position);
            holder.nameView = (TextView) view.findViewById(R.id.tv_name);
            holder.sexIcon = (ImageView) view.findViewById(R.id.iv_sex);
            holder.ageView = (TextView) view.findViewById(R.id.tv_age);
            holder.workYearsView = (TextView) view.findViewById(R.id.tv_work_years);
            holder.eduView = (TextView) view.findViewById(R.id.tv_edu);
            holder.lastJobView = (TextView) view.findViewById(R.id.tv_last_job_and_years);
            holder.expiredNoticeView = (TextView) view.findViewById(R.id.tv_resume_expired_notice);
            holder.interviewTimeView = (TextView) view.findViewById(R.id.tv_interview_time);
            holder.refreshTimeView = (TextView) view.findViewById(R.id.tv_resume_refresh_time);
            holder.deleteView = (TextView) view.findViewById(R.id.tv_already_invitation_del);
            holder.remarksView = (TextView) view.findViewById(R.id.tv_already_invitation_remarks);
            holder.swipeMenuLayout = (SwipeMenuLayout) view.findViewById(R.id.swipeMenuLayout);
            holder.contentLayout = (RelativeLayout) view.findViewById(R.id.rl_content);
            view.setTag(holder);
        }else {
            holder = (InvitationViewHolder) view.getTag();
        }
        JSONObject obj = items.get(position);

        // Both notices are hidden on every bind and are not made visible anywhere in this adapter.
        holder.expiredNoticeView.setVisibility(View.GONE);
        holder.interviewTimeView.setVisibility(View.GONE);

        String url = obj.optString("photo");
        //设置头像
        boolean isMale = obj.optString("sex_name").equals("男");
        int res = isMale ? R.mipmap.enp_head_male_icon : R.mipmap.enp_head_female_icon;
        // The default image is set first, so a recycled view does not keep the previous
        // candidate's photo while a new one loads.
        holder.avatarView.setImageResource(res);
        if(!TextUtils.isEmpty(url) ){
            holder.avatarView.setTag(url);
            ImageLoader.getInstance().loadImageCached(activity, url, holder.avatarView,res,true);
        }else {
            // With no photo the tag becomes an empty string, which equals url, so the check below
            // keeps the default image.
            holder.avatarView.setTag("");
        }
        // The tag was just set from url, so for a non-empty url the cached loader's image is left
        // in place.
        if (holder.avatarView.getTag() == null) {
            holder.avatarView.setImageResource(res);
        } else if (!holder.avatarView.getTag().toString().equals(url)) {
            holder.avatarView.setImageResource(res);
        }

        holder.nameView.setText(obj.optString("user_name"));
        holder.sexIcon.setImageResource(isMale? R.mipmap.enp_find_male_icon:R.mipmap.enp_find_female_icon);
        holder.ageView.setText(obj.optString("age"));
        holder.workYearsView.setText(obj.optString("work_year"));
        holder.eduView.setText(obj.optString("degree_name"));
        holder.refreshTimeView.setText(obj.optString("short_time"));
        // Example: last_work_station "Cashier" and last_work_time "2年" give "最近职位：Cashier(2年)".
        holder.lastJobView.setText("最近职位：" + obj.optString("last_work_station") + "(" + obj.optString("last_work_time") + ")");
        holder.hopePositionView.setText(obj.optString("station"));
        final String status = obj.optString("status");
        // Any status other than "1" clears the end drawable, so a recycled row does not keep the
        // label icon.
        if (status.equals("1")) {
            holder.hopePositionView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.mipmap.enp_label_undisclosed_icon, 0);
        } else {
            holder.hopePositionView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
        }
        final String id = obj.optString("id");
        final String resumeId = obj.optString("resume_id");
        final String favId = obj.optString("fav_id");
        // The viewed state is looked up by resume_id. It colors five of the views, while last job
        // and refresh time keep their layout colors.
        boolean isLooked = CommonUtils.isResumeViewed(resumeId);
        int color = isLooked? R.color.enp_color_base_font_after_look:R.color.enp_color_base_font;
        int textColor = ContextCompat.getColor(activity, color);
        holder.hopePositionView.setTextColor(textColor);
        holder.nameView.setTextColor(textColor);
        holder.ageView.setTextColor(textColor);
        holder.workYearsView.setTextColor(textColor);
        holder.eduView.setTextColor(textColor);
        holder.deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The menu is closed before the presenter is asked to delete the favorite by id
                // and position.
                holder.swipeMenuLayout.smoothClose();
                presenter.deleteFavorite(id,position);
            }
        });
        holder.remarksView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                holder.swipeMenuLayout.smoothClose();
                // A leading 1 marks the remarks action and a leading 2 marks a tap on the row
                // body. Otherwise both calls pass the same status, ids and position.
                presenter.openResumeDetail(1,status,id,position,resumeId,favId);
            }
        });
        holder.contentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.openResumeDetail(2,status,id,position,resumeId,favId);
            }
        });
        return view;
    }

    /**
     * Filled once per inflated row and kept as the view's tag, so recycled rows skip the lookups
     * by id.
     */
    class InvitationViewHolder{
        private RelativeLayout contentLayout;
        private RoundedImageView avatarView;
        private TextView hopePositionView;
        private ImageView sexIcon;
        private TextView nameView;
        private TextView ageView;
        private TextView workYearsView;
        private TextView eduView;
        private TextView lastJobView;
        private TextView expiredNoticeView;
        private TextView interviewTimeView;
        private TextView refreshTimeView;
        private TextView deleteView;
        private TextView remarksView;
        private SwipeMenuLayout swipeMenuLayout;
    }
}
