/*
 * Binds a list of job postings, each a JSONObject, into RecyclerView rows with a swipe menu.
 * setData replaces the backing list, the search parameters and the sort type, then asks the base
 * adapter to refresh, passing true only for page 1. bindDefaultViewHolder greys a row whose
 * job_flag has already been viewed, fills its fields through bindPosition, and wires two actions.
 * Tapping the row marks the job as viewed and opens JobDetailSlideActivity with the shared search
 * parameters. The "不想看" action closes any open swipe menu, then either asks the user to log in or
 * opens NoInterestDialog, whose success callback removes the row.
 */
package com.app.lorrera.activity.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.lorrera.R;
import com.app.lorrera.activity.JobDetailSlideActivity;
import com.app.lorrera.activity.LoginActivity;
import com.app.lorrera.utils.ImageLoader;
import com.app.lorrera.utils.JobUtils;
import com.app.lorrera.utils.ToastUtils;
import com.app.lorrera.utils.UserPrefs;
import com.app.lorrera.widget.CommonHintDialog;
import com.app.lorrera.widget.CustomTextImageMix;
import com.app.lorrera.widget.NoInterestDialog;
import com.mcxtzhang.swipemenulib.SwipeMenuLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class ChatRecommendNewPositionAdapter extends BaseRecyclerViewAdapter {
    private Activity activity;
    /**
     * Assigned by reference in setData, not copied, so the caller's list and this adapter share
     * one object, and removals made by the hide callback show up in the caller's list too.
     */
    private List<JSONObject> jobs = new ArrayList<>();
    /**
     * Sent whole, as the "data" extra, to every detail page opened from this list; ArrayList and
     * HashMap are both Serializable, which putSerializable needs.
     */
    private ArrayList<HashMap<String, String>> searchParams = new ArrayList<>();
    /**
     * Scratch list reused by every bindPosition call; it is cleared at the start of each bind and
     * then filled with that row's badge icons.
     */
    private List<Integer> iconIds = new ArrayList<>();
    /**
     * The value "2" makes the time column show the distance field instead of issue_time; any other
     * value, null included, shows issue_time.
     */
    private String sortType = "0"; ///< 排序类型

    public ChatRecommendNewPositionAdapter(Activity activity) {
        this.activity = activity;
    }

    /**
     * 设置数据
     *
     * @param js         岗位数据
     * @param mSearchMap 传给岗位详情页的参数列表
     */
    public void setData(List<JSONObject> js, ArrayList<HashMap<String, String>> mSearchMap,
                        int page, String sortType) {
        // A null argument keeps the current list instead of clearing it; the same holds for
        // mSearchMap below.
        if (null != js) {
            jobs = js;
        }
        if (null != mSearchMap) {
            searchParams = mSearchMap;
        }
        this.sortType = sortType;
        // The flag is true only on the first page, e.g. page 1 gives true and page 3 gives false.
        refreshData(page == 1);
    }

    @Override
    public int getDataCount() {
        // Only job rows are counted here; any custom rows are the base adapter's concern.
        return jobs.size();
    }

    @Override
    protected DefaultViewHolder createDefaultViewHolder(ViewGroup viewGroup) {
        return new ViewHolder(LayoutInflater.from(activity).inflate(
                R.layout.activity_chat_recommend_new_position_item, viewGroup, false));
    }

    @Override
    public void bindDefaultViewHolder(DefaultViewHolder defaultViewHolder, final int i, final int dataIndex) {
        ViewHolder viewHolder = (ViewHolder) defaultViewHolder;
        // The first row (position 0) hides its top divider, and every later row shows one.
        viewHolder.topDivider.setVisibility(i == 0 ? View.GONE : View.VISIBLE);
        final JSONObject job = jobs.get(dataIndex);
        final String jobFlag = job.optString("job_flag");
        // A job the user has already opened is drawn with all three texts in 999999 grey;
        // otherwise each text gets its own normal colour.
        boolean isClosed = JobUtils.isViewed(jobFlag);
        viewHolder.positionName.setTextColor(ContextCompat.getColor(
                activity, isClosed ? R.color.color_999999 : R.color.color_333333));
        viewHolder.salary.setTextColor(ContextCompat.getColor(
                activity, isClosed ? R.color.color_999999 : R.color.color_ff5a00));
        viewHolder.companyName.setTextColor(ContextCompat.getColor(
                activity, isClosed ? R.color.color_999999 : R.color.color_222222));
        // Any exception from bindPosition is caught, so one malformed item leaves its row partly
        // filled instead of stopping the binding.
        try {
            bindPosition(viewHolder, job);
        } catch (Exception ex) {
            ex.getLocalizedMessage();
        }
        final String spreadID = job.optString("spread_id");
        // One listener serves both the whole row and the position block, and it marks the job as
        // viewed before launching, so later binds of this row use the grey colours.
        View.OnClickListener onClickListener = view -> {
            JobUtils.addViewed(jobFlag);
            Intent intent = new Intent(activity, JobDetailSlideActivity.class);
            Bundle mBundle = new Bundle();
            mBundle.putSerializable("data", searchParams);
            mBundle.putString("job_flag", jobFlag);
            mBundle.putString("spread_id", spreadID);
            // Tells the detail page that it was opened from a recommendation list.
            mBundle.putString("is_recommend", "1");

            intent.putExtras(mBundle);
            activity.startActivity(intent);
        };
        viewHolder.allLayout.setOnClickListener(onClickListener);
        viewHolder.positionLayout.setOnClickListener(onClickListener);
        viewHolder.hideCompany.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closes whichever swipe menu is currently open, from the library's static cache,
                // before any dialog appears.
                if (SwipeMenuLayout.getViewCache() != null) {
                    SwipeMenuLayout.getViewCache().smoothClose();
                }
                // An empty NetEase IM user id is treated as not logged in, so hiding a job needs a
                // login first.
                if (TextUtils.isEmpty(UserPrefs.getNeteaseIMUserId())) {
                    CommonHintDialog hintDialog = new CommonHintDialog(activity, "对不起，登录之后才能屏蔽", "去登录", "不用了");
                    hintDialog.setListener(new CommonHintDialog.HintDialogListener() {
                        @Override
                        public void onConfirm() {
                            LoginActivity.startLogin(activity);
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
                    hintDialog.show();
                } else {
                    // The dialog gets the job_flag, the calling and the company name; its callback
                    // runs only on success.
                    new NoInterestDialog(activity, jobFlag,
                            job.optString("calling"),
                            job.optString("company_name"),
                            result -> {
                                // Removes the entry at the position captured when this row was
                                // bound, then rebinds every row, so dividers and captured
                                // positions are refreshed.
                                jobs.remove(i);
                                notifyDataSetChanged();
                                ToastUtils.showToast("屏蔽成功");
                            }).show();
                }
            }
        });
    }

    private void bindPosition(final ViewHolder holder, JSONObject object){
        // An is_applied of 1 selects the "applied" badge and suppresses the urgent and reply-time
        // badges below.
        boolean isSelected = object.optInt("is_applied") == 1;
        String videoInterview = object.optString("video_word");
        // The video interview tag is shown only when video_word has text.
        holder.videoInterviewFlag.setVisibility(TextUtils.isEmpty(videoInterview) ? View.GONE : View.VISIBLE);
        holder.videoInterviewFlag.setText(videoInterview);
        //设置标签背景或者更新时间
        if (TextUtils.isEmpty(object.optString("spread_id"))) {
            // Jobs with an empty spread_id show the distance or issue time in light grey; promoted
            // jobs instead show the fixed label "精准急招" in a blue-grey colour.
            holder.time.setText(object.optString(TextUtils.equals("2", sortType) ?
                    "distance" : "issue_time"));
            holder.time.setTextColor(ContextCompat.getColor(activity,R.color.color_cccccc));
        } else {
            holder.time.setText("精准急招");
            holder.time.setTextColor(ContextCompat.getColor(activity,R.color.color_7e84b8));
        }
        holder.address.setText(object.optString("area_name"));
        holder.education.setText(object.optString("degree_text"));
        holder.workYears.setText(object.optString("workyear_text"));
        //设置是否为足迹
        holder.footPrintFlag.setVisibility(
                TextUtils.equals(object.optString("is_from_foot"), "1") ?
                        View.VISIBLE : View.GONE);
        //设置岗位薪资
        holder.salary.setText(object.optString("salary_text"));
        //设置公司亮点
        holder.companyCalling.setText(object.optString("company_bright_spot"));
        //设置公司LOGO
        String companyPhoto = object.optString("company_photo");
        // The default logo is set first because holders are recycled, so the previous row's logo
        // never stays while the new one loads; the tag records the URL this view was last asked to
        // show, or "" if there is none.
        holder.companyLogo.setImageResource(R.mipmap.company_default_img);
        if (!TextUtils.isEmpty(companyPhoto)) {
            holder.companyLogo.setTag(companyPhoto);
            ImageLoader.getInstance().loadImageCached(
                    activity, companyPhoto, holder.companyLogo,
                    R.mipmap.company_default_img, true);
        }else {
            holder.companyLogo.setTag("");
        }
        // Cleared because the same list is reused for every row.
        iconIds.clear();
        holder.newReleaseLabel.setVisibility("1".equals(object.optString("is_new")) ? View.VISIBLE : View.GONE);
        // Badges are added in a fixed order. For example, allow_online_talk "1", is_applied 0,
        // is_urgent "1" and re_apply_type "5" give [chat, emergency, five-day reply], while
        // is_applied 1 gives [chat, applied].
        if (object.optString("allow_online_talk").equals("1")){
            //可以在线沟通
            iconIds.add(R.mipmap.position_chat_icon);
        }
        String isUrgent = object.optString("is_urgent");
        if (isSelected) {
            //设置已投递标签背景
            iconIds.add(R.mipmap.have_cast_img);
        } else {
            if (!TextUtils.isEmpty(isUrgent) && isUrgent.equals("1")){
                //急
                iconIds.add(R.mipmap.home_emergency_img);
            }
            String reApplyType = object.optString("re_apply_type");
            // Only "2" and "5" map to a reply-time badge; any other value adds nothing.
            if (reApplyType.equals("2")){
                  //两日回复
                iconIds.add(R.mipmap.liangrihuifu);
            }else if (reApplyType.equals("5")){
                //五日回复
                iconIds.add(R.mipmap.wurihuifu);
            }
        }
        // Draws the station text together with the collected badge icons.
        holder.positionName.updateContent(iconIds, object.optString("station"));
        holder.companyName.setText(object.optString("company_name"));
    }

    /**
     * No custom view types are bound by this adapter.
     */
    @Override
    public void bindCustomViewHolder(CustomViewHolder customViewHolder, CustomViewType customViewType, int position) {
    }


    /**
     * Looks up the row's views once and sets their fixed state. The selected icon, company bottom
     * line and bottom divider stay hidden, and the hide action always shows "不想看". The video tag
     * and new-release label start hidden here, but bindPosition sets them for each item.
     */
    public class ViewHolder extends DefaultViewHolder {
        private CustomTextImageMix positionName,companyName;
        private RelativeLayout positionLayout, companyLayout;
        private LinearLayout allLayout;
        private ImageView newReleaseLabel,selectedIcon,companyLogo;
        private TextView salary, companyCalling, time, hideCompany,videoInterviewFlag,
                address,education,workYears,footPrintFlag;
        private View positionBottomLine, companyBottomLine,topDivider;

        public ViewHolder(View view) {
            super(view);
            positionLayout = (RelativeLayout) view.findViewById(R.id.rl_positionLayout);
            companyLayout = (RelativeLayout) view.findViewById(R.id.rl_companyLayout);
            allLayout = (LinearLayout) view.findViewById(R.id.ll_allLayout);
            positionName = (CustomTextImageMix) view.findViewById(R.id.customTextImageMix_positionName);
            companyName = (CustomTextImageMix) view.findViewById(R.id.customTextImageMix_companyName);
            newReleaseLabel = (ImageView) view.findViewById(R.id.iv_newReleasePositionLabel);
            selectedIcon = (ImageView) view.findViewById(R.id.iv_selectedPosition);
            companyLogo = (ImageView) view.findViewById(R.id.iv_companyLogo);
            salary = (TextView) view.findViewById(R.id.tv_salary);
            companyCalling = (TextView) view.findViewById(R.id.tv_companyCalling);
            time = (TextView) view.findViewById(R.id.tv_time);
            hideCompany = (TextView) view.findViewById(R.id.tv_hideCompany);
            videoInterviewFlag = (TextView) view.findViewById(R.id.tv_videoInterviewFlag);
            address = (TextView) view.findViewById(R.id.tv_address);
            education = (TextView) view.findViewById(R.id.tv_edu);
            workYears = (TextView) view.findViewById(R.id.tv_workYears);
            footPrintFlag = (TextView) view.findViewById(R.id.tv_footPrintRecommendFlag);
            topDivider = view.findViewById(R.id.view_topDivisionLine);
            positionBottomLine = view.findViewById(R.id.view_positionBottomLine);
            companyBottomLine = view.findViewById(R.id.view_companyBottomLine);
            selectedIcon.setVisibility(View.GONE);
            positionBottomLine.setVisibility(View.INVISIBLE);
            companyBottomLine.setVisibility(View.GONE);
            videoInterviewFlag.setVisibility(View.GONE);

            positionLayout.setBackgroundResource(R.drawable.common_list_item_click_effect_transparent);
            newReleaseLabel.setVisibility(View.GONE);
            allLayout.setBackgroundResource(R.drawable.common_list_item_click_effect);
            hideCompany.setVisibility(View.VISIBLE);
            hideCompany.setText("不想看");
        }
    }
}
