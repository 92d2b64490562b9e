/*
 * Shows applicants, each a JSON object, as swipeable ListView rows for NotMatchFragment. getView
 * reuses or inflates a row and fills in the avatar, sex icon, age, work years, degree, last job,
 * apply time and position. It wires two actions through RefuseApplyPresenter. A swipe-revealed
 * delete button closes the menu and calls deleteResume with the item's id and position. The
 * content area opens ResumeDetailSlideActivity from the fragment with the presenter's resume list.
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
import com.lorrera.recruit.presenter.RefuseApplyPresenter;
import com.lorrera.recruit.utils.CommonUtils;
import com.app.lorrera.utils.ImageLoader;
import com.lorrera.recruit.view.NotMatchFragment;
import com.lorrera.recruit.view.ResumeDetailSlideActivity;
import com.makeramen.roundedimageview.RoundedImageView;
import com.mcxtzhang.swipemenulib.SwipeMenuLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class NotMatchAdapter extends BaseAdapter {

    private Activity activity;
    /**
     * Empty until setItems, so the list starts with no rows.
     */
    private List<JSONObject> items = new ArrayList<>();
    private RefuseApplyPresenter actionListener;
    private NotMatchFragment fragment;
    private LayoutInflater inflater;

    private boolean editable;

    public NotMatchAdapter(Activity activity, RefuseApplyPresenter presenter, NotMatchFragment fragment) {
        this.activity = activity;
        this.actionListener = presenter;
        this.fragment = fragment;
        inflater = LayoutInflater.from(this.activity);
    }

    public void setEditable(boolean isEditable){
        this.editable = isEditable;
    }

    /**
     * Stores the caller's list by reference. The ListView only redraws after notifyDataSetChanged.
     */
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
        // Uses the row index as the id, so ids shift when items are removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView,  ViewGroup parent) {

        NotMatchViewHolder holder;
        // A new row caches its child views in a holder stored as its tag. A recycled row reads
        // them back from the tag.
        if (convertView == null) {
            holder = new NotMatchViewHolder();
            convertView = inflater.inflate(R.layout.enp_fragment_recive_fragment_not_match_list_view_item, null);

            holder.avatarView = (RoundedImageView) convertView.findViewById(R.id.iv_header);
            holder.positionView = (TextView) convertView.findViewById(R.id.tv_hope_position);
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
            holder.sexView = (ImageView) convertView.findViewById(R.id.iv_sex);
            holder.ageView = (TextView) convertView.findViewById(R.id.tv_age);
            holder.workYearsView = (TextView) convertView.findViewById(R.id.tv_work_years);
            holder.eduView = (TextView) convertView.findViewById(R.id.tv_edu);
            holder.lastJobView = (TextView) convertView.findViewById(R.id.tv_last_job_and_years);
            holder.expiredNoticeView = (TextView) convertView.findViewById(R.id.tv_resume_expired_notice);
            holder.interviewTimeView = (TextView) convertView.findViewById(R.id.tv_interview_time);
            holder.refreshTimeView = (TextView) convertView.findViewById(R.id.tv_resume_refresh_time);
            holder.deleteView = (TextView) convertView.findViewById(R.id.tv_not_match_del);
            holder.swipeMenuLayout = (SwipeMenuLayout) convertView.findViewById(R.id.swipeMenuLayout);
            holder.contentLayout = (RelativeLayout) convertView.findViewById(R.id.rl_content);

            convertView.setTag(holder);
        } else {
            holder = (NotMatchViewHolder) convertView.getTag();
        }
        final JSONObject notMatchItem = items.get(position);

        // Both views are hidden on every bind, so no row shows them even if a recycled view had
        // them visible.
        holder.expiredNoticeView.setVisibility(View.GONE);
        holder.interviewTimeView.setVisibility(View.GONE);

        //先设置默认图
        boolean isMan = notMatchItem.optString("sex").equals("男");
        // Only the exact value "男" counts as male. An empty or other sex value picks the female
        // avatar and sex icons.
        int defaultIcon = isMan ? R.mipmap.enp_head_male_icon : R.mipmap.enp_head_female_icon;
        holder.avatarView.setImageResource(defaultIcon);

        //在加载头像
        String imageUrl = notMatchItem.optString("photo");
        if (!TextUtils.isEmpty(imageUrl)) {
            // The tag is replaced with this item's URL, or with "" when there is none, so it never
            // keeps the previous item's URL.
            holder.avatarView.setTag(imageUrl);

            ImageLoader.getInstance().loadImageCached(activity, imageUrl, holder.avatarView,
                    defaultIcon, true);
        } else {
            holder.avatarView.setTag("");
        }

        holder.nameView.setText(notMatchItem.optString("user_name"));
        holder.sexView.setImageResource(isMan ? R.mipmap.enp_find_male_icon : R.mipmap.enp_find_female_icon);
        holder.ageView.setText(notMatchItem.optString("age"));
        holder.workYearsView.setText(notMatchItem.optString("work_year"));
        holder.eduView.setText(notMatchItem.optString("degree"));
        holder.refreshTimeView.setText(notMatchItem.optString("apply_time"));
        // Missing fields become "", so a record without last-job data shows the label followed by
        // "()".
        holder.lastJobView.setText("最近职位：" + notMatchItem.optString("last_work_station")
                + "(" + notMatchItem.optString("last_work_time") + ")");
        holder.positionView.setText(notMatchItem.optString("station"));

        final String id = notMatchItem.optString("id");
        final String applyId = notMatchItem.optString("apply_id");
        final String resumeId = notMatchItem.optString("resume_id");
        boolean isViewed = CommonUtils.isResumeViewed(resumeId);
        // One colour is resolved per bind and applied to five fields. It is the after-look colour
        // when CommonUtils reports the resume as viewed.
        int fontcolor = ContextCompat.getColor(activity, isViewed ? R.color.enp_color_base_font_after_look : R.color.enp_color_base_font);
        holder.positionView.setTextColor(fontcolor);
        holder.nameView.setTextColor(fontcolor);
        holder.ageView.setTextColor(fontcolor);
        holder.workYearsView.setTextColor(fontcolor);
        holder.eduView.setTextColor(fontcolor);

        final NotMatchViewHolder viewHolder = holder;
        // Rebound on every bind so the click uses this row's id and position rather than those of
        // the item the reused view showed before.
        holder.deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the swipe menu before deleting, so the view, which may be reused for
                // another item, is not left open.
                viewHolder.swipeMenuLayout.smoothClose();
                actionListener.deleteResume(id, position);
            }
        });

        holder.contentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the presenter's full resume list plus this row's resume_id and apply_id
                // to the detail screen.
                Intent intent = new Intent(activity, ResumeDetailSlideActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("resumeSlideDataList", actionListener.getResumeMaps());
                bundle.putString("resume_id",resumeId);
                bundle.putString("apply_id",applyId);
                intent.putExtras(bundle);
                // Started from the fragment, so the fragment's onActivityResult receives request
                // code 340.
                fragment.startActivityForResult(intent,340);
            }
        });
        return convertView;
    }

    /**
     * Caches a row's child views, found once when the row is inflated.
     */
    class NotMatchViewHolder {
        private RoundedImageView avatarView;
        private TextView positionView;
        private TextView nameView;
        private TextView ageView;
        private TextView workYearsView;
        private TextView eduView;
        private TextView lastJobView;
        private TextView refreshTimeView;
        private TextView expiredNoticeView;
        private TextView interviewTimeView;
        private ImageView sexView;
        private TextView deleteView;
        private SwipeMenuLayout swipeMenuLayout;
        private RelativeLayout contentLayout;
    }
}
