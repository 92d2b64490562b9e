/*
 * Binds applications awaiting a reply to swipeable rows, each with a content area and two
 * swipe-menu actions. getView fills the text from the JSON item and colours it by
 * CommonUtils.isResumeViewed. It also uses readIds to turn a status of 2 into 4 inside the item
 * itself. The invite action opens ResumeDetailInviteInterview. The not-match action calls
 * NotReplyPresenter.markUnsuitable. Tapping the content opens ResumeDetailSlideActivity with the
 * presenter's getItemMaps list. Both activities are started through the fragment, so their results
 * reach the fragment's onActivityResult.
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

import com.daimajia.swipe.SwipeLayout;
import com.lorrera.recruit.R;
import com.lorrera.recruit.presenter.NotReplyPresenter;
import com.lorrera.recruit.utils.CommonUtils;
import com.app.lorrera.utils.ImageLoader;
import com.lorrera.recruit.view.ResumeDetailInviteInterview;
import com.lorrera.recruit.view.ResumeDetailSlideActivity;
import com.lorrera.recruit.view.WaitReplyFragment;
import com.makeramen.roundedimageview.RoundedImageView;
import com.mcxtzhang.swipemenulib.SwipeMenuLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class WaitReplyAdapter extends BaseAdapter {
    private Activity activity;
    private List<JSONObject> items = new ArrayList<>();
    private SwipeLayout currentSwipeLayout = null;
    private LayoutInflater inflater;
    private NotReplyPresenter listener;
    /**
     * Resume ids whose status-2 items are switched to status 4 at their next bind. Each id is
     * removed once it has been used.
     */
    private List<String> readIds = new ArrayList<>();
    private WaitReplyFragment fragment;

    public WaitReplyAdapter(Activity activity, NotReplyPresenter listener, WaitReplyFragment fragment) {
        this.activity = activity;
        this.listener = listener;
        this.fragment = fragment;
        inflater = LayoutInflater.from(activity);
    }

    /**
     * 绑定适配器数据源
     */
    public void setItems(List<JSONObject> items) {
        // Keeps the caller's list reference and does not notify the ListView. The caller refreshes
        // the list after setting data.
        this.items = items;
    }

    /**
     * 绑定已读数据Id列表
     */
    public void setReadIds(List<String> readIds) {
        // A null argument keeps the current list, so getView can always call contains on it.
        if(readIds!=null){
            this.readIds = readIds;
        }
    }

    /**
     * 获取数量
     */
    @Override
    public int getCount() {
        return items.size();
    }

    /**
     * 获取某一位置数据项
     */
    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    /**
     * 获取ID
     */
    @Override
    public long getItemId(int position) {
        // The row position doubles as the id, so ids shift whenever items are added or removed.
        return position;
    }

    /**
     * 获取View
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        WaitReplyItemHolder itemHolder;
        final View view;
        // itemHolder is assigned exactly once on each path. That keeps it effectively final, so
        // the click listeners below can capture it.
        if (convertView==null) {
            itemHolder = new WaitReplyItemHolder();
            view = LayoutInflater.from(activity).inflate(R.layout.enp_fragment_recive_fragment_wait_reply_list_view_item, null);
            itemHolder.headerImage = (RoundedImageView)view.findViewById(R.id.iv_header);
            itemHolder.sexIcon = (ImageView) view.findViewById(R.id.iv_sex);
            itemHolder.positionView = (TextView)view.findViewById(R.id.tv_hope_position);
            itemHolder.nameView = (TextView)view.findViewById(R.id.tv_name);
            itemHolder.ageView = (TextView)view.findViewById(R.id.tv_age);
            itemHolder.workYearsView = (TextView)view.findViewById(R.id.tv_work_years);
            itemHolder.eduView = (TextView)view.findViewById(R.id.tv_edu);
            itemHolder.lastJobView = (TextView)view.findViewById(R.id.tv_last_job_and_years);
            itemHolder.expiredNoticeView = (TextView)view.findViewById(R.id.tv_resume_expired_notice);
            itemHolder.interviewTimeView = (TextView)view.findViewById(R.id.tv_interview_time);
            itemHolder.refreshTimeView = (TextView)view.findViewById(R.id.tv_resume_refresh_time);
            itemHolder.contentLayout = (RelativeLayout)view.findViewById(R.id.rl_content);
            itemHolder.swipeLayout = (SwipeMenuLayout)view.findViewById(R.id.swipeMenuLayout);
            itemHolder.alreadyInviteView = (TextView)view.findViewById(R.id.tv_wait_reply_alreay_invitation);
            itemHolder.notMatchView = (TextView)view.findViewById(R.id.tv_wait_reply_not_match);
            itemHolder.statusView = (TextView)view.findViewById(R.id.tv_resumeStatus);
            view.setTag(itemHolder);

        }else {
            view = convertView;
            itemHolder = (WaitReplyItemHolder)view.getTag();
        }

        final JSONObject item = items.get(position);
        final String resumeId = item.optString("resume_id");

        // Viewed resumes get the after-look colour on five text fields. Every bind sets it again,
        // so recycled rows never keep the colour of an earlier item.
        boolean isRead = CommonUtils.isResumeViewed(resumeId);
        int resColor = ContextCompat.getColor(activity,isRead?R.color.enp_color_base_font_after_look:R.color.enp_color_base_font);
        itemHolder.positionView.setTextColor(resColor);
        itemHolder.nameView.setTextColor(resColor);
        itemHolder.ageView.setTextColor(resColor);
        itemHolder.workYearsView.setTextColor(resColor);
        itemHolder.eduView.setTextColor(resColor);

        // This list reads the key "sex". Only "男" selects the male icons; any other value,
        // including a missing one, selects the female icons.
        boolean sex = item.optString("sex").equals("男");
        int headIcon=sex?R.mipmap.enp_head_male_icon:R.mipmap.enp_head_female_icon;
        itemHolder.headerImage.setImageResource(headIcon);
        String headUrl = item.optString("photo");
        if(!TextUtils.isEmpty(headUrl)){
            itemHolder.headerImage.setTag(headUrl);
            ImageLoader.getInstance().loadImageCached(activity,headUrl,itemHolder.headerImage,headIcon,true);

        }else {
            itemHolder.headerImage.setTag("");
        }
        itemHolder.sexIcon.setImageResource(sex?R.mipmap.enp_find_male_icon:R.mipmap.enp_find_female_icon);
        itemHolder.nameView.setText(item.optString("user_name"));
        itemHolder.ageView.setText(item.optString("age"));
        itemHolder.workYearsView.setText(item.optString("work_year"));
        itemHolder.eduView.setText(item.optString("degree"));
        itemHolder.refreshTimeView.setText(item.optString("apply_time"));
        itemHolder.lastJobView.setText("最近职位："+item.optString("last_work_station") + "(" + item.optString("last_work_time") + ")");
        itemHolder.positionView.setText(item.optString("station"));

        // The interview-time view is hidden for every row in this list.
        itemHolder.interviewTimeView.setVisibility(View.GONE);

        String expiredNotice = item.optString("promise_name");
        itemHolder.expiredNoticeView.setText(expiredNotice);
        // The notice row appears only when promise_name is non-empty.
        itemHolder.expiredNoticeView.setVisibility(TextUtils.isEmpty(expiredNotice)?View.GONE:View.VISIBLE);

        // optInt returns 0 for a missing or non-numeric status. Example: status 2 with resume_id
        // "r1" in readIds writes 4 into the JSON item, sets the local status to 4 and removes
        // "r1". Later binds then read 4 straight from the item, so the change persists without the
        // id.
        int status = item.optInt("status");
        if(status==2){
            if(readIds.contains(resumeId)){
                try {
                    item.put("status",4);
                    status = 4;
                    readIds.remove(resumeId);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        // The displayed status_name is not changed by the 2-to-4 switch. Only the colour is chosen
        // from the numeric status.
        itemHolder.statusView.setText(item.optString("status_name"));
        // Status 2 and 4 turn the status text red, and 10 gives the secondary colour. Any other
        // value leaves statusView's colour as it was and clears the compound drawables on
        // positionView.
        if(status==2){
            itemHolder.statusView.setTextColor(ContextCompat.getColor(activity,R.color.enp_color_base_red));
        }else if(status==4){
            itemHolder.statusView.setTextColor(ContextCompat.getColor(activity,R.color.enp_color_base_red));
        }else if(status==10){
            itemHolder.statusView.setTextColor(ContextCompat.getColor(activity,R.color.enp_color_base_font_secondary));
        }else {
            itemHolder.positionView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0,0, 0);
        }

        final String id = item.optString("id");
        final String applyId = item.optString("apply_id");
        final String inviteId = item.optString("invite_id");
        // Listeners are reattached on every bind, so each captures the ids and position of the
        // item the recycled row now shows.
        itemHolder.alreadyInviteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The swipe menu is closed before leaving, so the row does not stay open when the
                // user returns.
                itemHolder.swipeLayout.smoothClose();
                //邀请面试
                Intent intent = new Intent(activity, ResumeDetailInviteInterview.class);
                intent.putExtra("resume_id",resumeId);
                intent.putExtra("apply_id",applyId);
                intent.putExtra("invite_id",inviteId);
                intent.putExtra("job_id",item.optString("job_id"));
                // Started from the fragment, so the result arrives in the fragment's
                // onActivityResult under request code 1380.
                fragment.startActivityForResult(intent,1380);
            }
        });
        itemHolder.notMatchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemHolder.swipeLayout.smoothClose();
                //不合适
                listener.markUnsuitable(id,position);
            }
        });
        itemHolder.contentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openResumeDetail(resumeId,applyId);
            }
        });
        return view;
    }

    /**
     * Reads getItemMaps from the presenter at tap time, so the slider receives the presenter's
     * current list. whichPage names this fragment for the detail page. Request code 514 returns
     * the result to the fragment.
     */
    private void openResumeDetail(String resumeId,String applyId){

        Intent intent = new Intent(activity, ResumeDetailSlideActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("resumeSlideDataList",listener.getItemMaps());
        bundle.putString("resume_id",resumeId);
        bundle.putString("apply_id",applyId);
        bundle.putString("whichPage","WaitReplyFragment");
        intent.putExtras(bundle);
        fragment.startActivityForResult(intent,514);
    }

    /**
     * 等待回复ListView item子项
     */
    class WaitReplyItemHolder {
        private RoundedImageView headerImage;
        private ImageView sexIcon;
        private TextView positionView;
        private TextView nameView;
        private TextView ageView;
        private TextView workYearsView;
        private TextView eduView;
        private TextView lastJobView;
        private TextView expiredNoticeView;
        private TextView interviewTimeView;
        private TextView refreshTimeView;
        private RelativeLayout contentLayout;
        /**
         * Closed by both swipe actions before they start their work.
         */
        private SwipeMenuLayout swipeLayout;
        private TextView alreadyInviteView;
        private TextView notMatchView;
        private TextView statusView;
    }
}
