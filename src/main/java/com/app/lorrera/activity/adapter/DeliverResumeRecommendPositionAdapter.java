/*
 * Backs a recycler list of recommended positions in the resume-delivery flow, one JSONObject per
 * row, keyed by its "job_flag". Each row has a three-state check icon: delivered (flags from
 * setDeliveredFlags), selected (flags from setData and from taps), or off. The icon's tag stores
 * "2", "1" or "0" so the tap handler can read the state back. Tapping the row marks the job viewed
 * and opens its detail screen. The hide button either asks the user to log in or opens a dialog
 * that drops the row. Callers read the current picks through getSelectedJobs, which hands back the
 * live list the adapter mutates.
 */
package com.app.lorrera.activity.adapter;

import android.app.Activity;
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
import com.app.lorrera.activity.DeliverResumeRecommendPositionActivity;
import com.app.lorrera.activity.JobDetailSlideActivity;
import com.app.lorrera.activity.LoginActivity;
import com.app.lorrera.utils.CommonUtils;
import com.app.lorrera.utils.ImageLoader;
import com.app.lorrera.utils.JobUtils;
import com.app.lorrera.utils.ToastUtils;
import com.app.lorrera.utils.UserPrefs;
import com.app.lorrera.widget.CommonHintDialog;
import com.app.lorrera.widget.CustomTextImageMix;
import com.app.lorrera.widget.NoInterestDialog;
import com.mcxtzhang.swipemenulib.SwipeMenuLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 投递简历 推荐职位适配器
 */
public class DeliverResumeRecommendPositionAdapter extends BaseRecyclerViewAdapter {

    private Activity activity;
    /**
     * After setData this field holds the caller's own list rather than a copy, so removing a row
     * through the hide dialog also changes the caller's list.
     */
    private List<JSONObject> positions = new ArrayList<>(); //职位数据
    /**
     * Job flags ticked in this round; starts empty. The same reference is passed into setData,
     * returned by getSelectedJobs, and changed by taps and by setDeliveredFlags.
     */
    private List<String> selectedFlags = new ArrayList<>(); //本次选中的职位
    /**
     * Checked before selectedFlags when binding, so a flag present in both lists shows the
     * delivered icon and cannot be toggled.
     */
    private List<String> deliveredFlags = new ArrayList<>(); //已投递的职位
    /**
     * Scratch list shared by every bindExtraInfo call; it is cleared at the start of each build so
     * no icon carries over from the previous row.
     */
    private List<Integer> iconResIds = new ArrayList<>(); //小图标列表

    public DeliverResumeRecommendPositionAdapter(Activity activity) {
        this.activity = activity;
    }

    //设置职位数据、默认选中的职位
    public void setData(List<JSONObject> positions, List<String> selectedFlags) {
        // A null argument keeps the current list rather than clearing it, so setData(null, null)
        // only redraws.
        if (positions != null) {
            this.positions = positions;
        }
        if (selectedFlags != null) {
            this.selectedFlags = selectedFlags; //默认选中的列表
        }
        notifyDataSetChanged();
    }

    //设置已投递职位
    public void setDeliveredFlags(List<String> deliveredFlags) {
        // A null argument keeps the old delivered list, but the selection below is cleared either
        // way, so jobs just delivered show as delivered instead of still ticked.
        if (deliveredFlags != null) {
            this.deliveredFlags = deliveredFlags;
        }

        //清除选中项
        this.selectedFlags.clear();

        notifyDataSetChanged();
    }

    /**
     * Returns the live list, not a snapshot; later taps or a setDeliveredFlags call change what
     * the caller holds.
     */
    public List<String> getSelectedJobs() {
        return selectedFlags;
    }

    @Override
    public int getDataCount() {
        // Counts only the data rows; bindDefaultViewHolder receives both an adapter position and a
        // dataPosition, and only dataPosition indexes this list.
        return positions.size();
    }

    @Override
    protected BaseRecyclerViewAdapter.DefaultViewHolder createDefaultViewHolder(ViewGroup parent) {
        // Every data row uses the same layout and the ViewHolder below, whose constructor sets the
        // fixed visibility defaults.
        return new ViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_deliver_resume_recommend_position, parent, false));
    }

    @Override
    public void bindCustomViewHolder(CustomViewHolder holder, CustomViewType customItem, int position) {

    }

    @Override
    public void bindDefaultViewHolder(DefaultViewHolder holder, int position, int dataPosition) {
        final ViewHolder viewHolder = (ViewHolder) holder;
        // Uses the adapter position, not dataPosition, so only the very first row in the list
        // hides its top divider.
        viewHolder.topDivider.setVisibility(position == 0 ? View.GONE : View.VISIBLE);

        final JSONObject itemInfo = positions.get(dataPosition);
        final String jobFlag = itemInfo.optString("job_flag");

        // A viewed job greys out its name, salary and company name together (color_999999); an
        // unviewed one gets three different colours.
        final boolean visited = JobUtils.isViewed(jobFlag);
        viewHolder.positionNameView.setTextColor(ContextCompat.getColor(activity, visited ? R.color.color_999999 : R.color.color_333333));
        viewHolder.salaryView.setTextColor(ContextCompat.getColor(activity, visited ? R.color.color_999999 : R.color.color_ff5a00));
        viewHolder.companyNameView.setTextColor(ContextCompat.getColor(activity, visited ? R.color.color_999999 : R.color.color_222222));

        //初始化选中样式
        if (CommonUtils.listContains(deliveredFlags, jobFlag)) {
            // Each branch sets both the image and the tag, because a recycled holder would
            // otherwise keep the previous row's state, and the tap handler trusts the tag.
            viewHolder.selectedIcon.setImageResource(R.mipmap.home_box_selected);
            viewHolder.selectedIcon.setTag("2"); //已投递
        } else if (CommonUtils.listContains(selectedFlags, jobFlag)) {
            viewHolder.selectedIcon.setImageResource(R.mipmap.home_box_on);
            viewHolder.selectedIcon.setTag("1"); //已选中
        } else {
            viewHolder.selectedIcon.setImageResource(R.mipmap.home_box_off);
            viewHolder.selectedIcon.setTag("0");
        }

        //初始化职位扩展信息
        try {
            // An exception while filling the extra fields is caught here, so the click listeners
            // below are still attached to the row.
            bindExtraInfo(viewHolder, itemInfo);
        } catch (Exception e) {
            e.getLocalizedMessage();
        }

        // Empty when the key is missing. The value is passed on to the detail screen, and
        // bindExtraInfo uses the same key to choose the time label.
        final String spreadId = itemInfo.optString("spread_id");
        //整条item点击
        View.OnClickListener clickListener = v -> {
            // Recording the view before opening the detail means the row is greyed out the next
            // time it is bound.
            JobUtils.addViewed(jobFlag); //添加已浏览记录
            JobDetailSlideActivity.startWithSpread(activity, DeliverResumeRecommendPositionActivity.class.getSimpleName(), jobFlag, spreadId, "", "", 0);
        };
        viewHolder.allLayout.setOnClickListener(clickListener);
        // The whole row and the position block share one listener, so tapping either opens the
        // same detail screen.
        viewHolder.positionLayout.setOnClickListener(clickListener);

        //禁用侧滑菜单
        viewHolder.swipeMenuLayout.setIos(false).setEnabled(false);
        // Closes any open swipe menu first. Without a token it offers login; otherwise
        // NoInterestDialog receives the job flag, industry and company name, and its callback
        // drops the row.
        viewHolder.hideCompanyView.setOnClickListener(v -> {
            if (SwipeMenuLayout.getViewCache() != null) {
                SwipeMenuLayout.getViewCache().smoothClose();
            }
            if (TextUtils.isEmpty(UserPrefs.getToken())) {
                final CommonHintDialog hintDialog = new CommonHintDialog(activity, "对不起，登录之后才能屏蔽", "去登录", "不用了");
                hintDialog.setListener(new CommonHintDialog.HintDialogListener() {
                    @Override
                    public void onConfirm() {
                        //去登录
                        LoginActivity.startLogin(activity);
                    }

                    @Override
                    public void onCancel() {

                    }
                });
                hintDialog.show();
            } else {
                NoInterestDialog dialog = new NoInterestDialog(activity, jobFlag, itemInfo.optString("calling"), itemInfo.optString("company_name"), v1 -> {
                    // Removes the index captured when this row was bound. The whole list is then
                    // redrawn because every later row shifts up by one.
                    positions.remove(position);
                    //更新显示数据
                    notifyDataSetChanged();
                    ToastUtils.showToast("屏蔽成功");
                });
                dialog.show();
            }
        });

        //点击标志
        viewHolder.selectedIcon.setOnClickListener(v -> {
            //已投递的，点击没效果
            if (TextUtils.equals(CommonUtils.getViewTag(viewHolder.selectedIcon), "2")) {
                // A delivered row only shows a toast; neither list is changed.
                ToastUtils.showToast("该职位已经投递过!");
                return;
            }

            //选中切换为未选中
            if (TextUtils.equals(CommonUtils.getViewTag(viewHolder.selectedIcon), "1")) {
                // The icon and tag are flipped at once. The flag is then removed
                // (List.remove(Object) drops the first equal string), and the full rebind redraws
                // every row from the lists.
                viewHolder.selectedIcon.setTag("0");
                viewHolder.selectedIcon.setImageResource(R.mipmap.home_box_off);
                selectedFlags.remove(jobFlag);
                notifyDataSetChanged();
            } else if (TextUtils.equals(CommonUtils.getViewTag(viewHolder.selectedIcon), "0")) {
                viewHolder.selectedIcon.setTag("1");
                viewHolder.selectedIcon.setImageResource(R.mipmap.home_box_on);
                // Only reached when the bind found the flag in neither list, so the flag is
                // appended once; the rebind then shows it as selected.
                selectedFlags.add(jobFlag);
                notifyDataSetChanged();
            }
        });
    }

    /**
     * 绑定职位扩展信息：视频面试、时间、地址学历年限、薪资、公司亮点、公司Logo、职位图标
     */
    private void bindExtraInfo(ViewHolder viewHolder, JSONObject itemInfo) {
        // optInt gives 0 for a missing or non-numeric key, so such a row counts as not applied.
        boolean applied = itemInfo.optInt("is_applied") == 1;
        //视频面试
        final String videoInterview = itemInfo.optString("video_word");
        // An empty video_word hides the badge; both branches are needed because recycled views
        // keep their old visibility.
        viewHolder.videoFlagView.setVisibility(TextUtils.isEmpty(videoInterview) ? View.GONE : View.VISIBLE);
        viewHolder.videoFlagView.setText(videoInterview);

        //发布时间或者精准急招
        if (TextUtils.isEmpty(itemInfo.optString("spread_id"))) {
            // Without a spread_id the publish time is shown in light grey; any non-empty spread_id
            // replaces it with the fixed urgent-hire label in color_7e84b8.
            viewHolder.timeView.setText(itemInfo.optString("issue_time"));
            viewHolder.timeView.setTextColor(ContextCompat.getColor(activity, R.color.color_cccccc));
        } else {
            viewHolder.timeView.setText("精准急招");
            viewHolder.timeView.setTextColor(ContextCompat.getColor(activity, R.color.color_7e84b8));
        }

        //地址 学历 工作年限
        viewHolder.addressView.setText(itemInfo.optString("area_name"));
        // optString returns "" for a missing key, so absent fields show as blank rather than as
        // the text "null".
        viewHolder.eduView.setText(itemInfo.optString("degree_text"));
        viewHolder.workYearsView.setText(itemInfo.optString("workyear_text"));

        //足迹
        viewHolder.footPrintFlagView.setVisibility(TextUtils.equals(itemInfo.optString("is_from_foot"), "1") ? View.VISIBLE : View.GONE);

        //薪资
        viewHolder.salaryView.setText(itemInfo.optString("salary_text"));

        //公司亮点
        viewHolder.callingView.setText(itemInfo.optString("company_bright_spot"));

        //Logo
        final String logoUrl = itemInfo.optString("company_photo");
        // The default logo is set first, so a recycled view never shows the previous company's
        // logo while loading or when there is no URL. The tag records which URL this view now
        // expects.
        viewHolder.companyLogo.setImageResource(R.mipmap.company_default_img);
        if (!TextUtils.isEmpty(logoUrl)) {
            viewHolder.companyLogo.setTag(logoUrl);
            ImageLoader.getInstance().loadImageCached(activity, logoUrl, viewHolder.companyLogo, R.mipmap.company_default_img, true);
        } else {
            viewHolder.companyLogo.setTag("");
        }

        //职位名后的图标
        iconResIds.clear();
        // Only the exact string "1" shows the new-release label; any other value or a missing key
        // hides it.
        viewHolder.newReleaseLabel.setVisibility("1".equals(itemInfo.optString("is_new")) ? View.VISIBLE : View.GONE);

        // Icons are added in a fixed order. Example: allow_online_talk "1", is_applied 0,
        // is_urgent "1", re_apply_type "5" gives [position_chat_icon, home_emergency_img,
        // wurihuifu].
        if (itemInfo.optString("allow_online_talk").equals("1")) {
            iconResIds.add(R.mipmap.position_chat_icon);
        }

        //急招，已投递互斥
        final String isUrgent = itemInfo.optString("is_urgent");
        //判断是否申请过
        if (applied) {
            // An applied job gets only the applied icon; the urgent and reply-speed icons are
            // skipped.
            iconResIds.add(R.mipmap.have_cast_img);
        } else {
            if (!TextUtils.isEmpty(isUrgent) && isUrgent.equals("1")) {
                iconResIds.add(R.mipmap.home_emergency_img);
            }
            final String reApplyType = itemInfo.optString("re_apply_type");
            // Only re_apply_type values "2" and "5" map to an icon; any other value adds nothing.
            if (reApplyType.equals("2")) {
                iconResIds.add(R.mipmap.liangrihuifu);
            } else if (reApplyType.equals("5")) {
                iconResIds.add(R.mipmap.wurihuifu);
            }
        }

        // Passes the shared list by reference, so the name view gets the icons built for this row
        // together with the station title.
        viewHolder.positionNameView.updateContent(iconResIds, itemInfo.optString("station"));
        viewHolder.companyNameView.setText(itemInfo.optString("company_name"));
    }

    /**
     * Looks up every row view once per inflated layout, so binding does no lookups.
     */
    public class ViewHolder extends BaseRecyclerViewAdapter.DefaultViewHolder {
        private LinearLayout allLayout; //整条视图
        private RelativeLayout positionLayout; //职位视图
        private RelativeLayout companyLayout; //公司视图
        private CustomTextImageMix positionNameView; //职位名
        private CustomTextImageMix companyNameView; //公司名
        private ImageView newReleaseLabel; //最新发布标签
        private ImageView selectedIcon; //选中样式
        private ImageView companyLogo; //公司Logo
        private TextView salaryView; //薪资
        private TextView callingView; //公司亮点
        private TextView timeView; //发布时间/精准急招
        private TextView hideCompanyView; //屏蔽公司
        private TextView videoFlagView; //视频面试
        private TextView addressView; //地址
        private TextView eduView; //学历
        private TextView workYearsView; //工作年限
        private TextView footPrintFlagView; //足迹推荐
        private View topDivider; //顶部分割线
        private View positionBottomLine; //职位视图底部线
        private View companyBottomLine; //公司视图底部线
        private SwipeMenuLayout swipeMenuLayout; //侧滑菜单

        public ViewHolder(View itemView) {
            super(itemView);
            //布局
            positionLayout = itemView.findViewById(R.id.rl_positionLayout); //职位布局
            companyLayout = itemView.findViewById(R.id.rl_companyLayout); //公司布局
            allLayout = itemView.findViewById(R.id.ll_allLayout); //整个条目
            positionNameView = itemView.findViewById(R.id.customTextImageMix_positionName); //职位名
            companyNameView = itemView.findViewById(R.id.customTextImageMix_companyName); //公司名
            newReleaseLabel = itemView.findViewById(R.id.iv_newReleasePositionLabel); //最新发布
            selectedIcon = itemView.findViewById(R.id.iv_selectedPosition); //选中标签
            companyLogo = itemView.findViewById(R.id.iv_companyLogo); //公司Logo
            salaryView = itemView.findViewById(R.id.tv_salary); //薪资
            callingView = itemView.findViewById(R.id.tv_companyCalling); //公司亮点
            timeView = itemView.findViewById(R.id.tv_time); //发布时间/精准急招
            hideCompanyView = itemView.findViewById(R.id.tv_hideCompany); //屏蔽公司
            videoFlagView = itemView.findViewById(R.id.tv_videoInterviewFlag); //视频面试标识
            addressView = itemView.findViewById(R.id.tv_address); //地址
            eduView = itemView.findViewById(R.id.tv_edu); //学历
            workYearsView = itemView.findViewById(R.id.tv_workYears); //工作年限
            footPrintFlagView = itemView.findViewById(R.id.tv_footPrintRecommendFlag); //足迹推荐
            topDivider = itemView.findViewById(R.id.view_topDivisionLine); //顶部分割线
            positionBottomLine = itemView.findViewById(R.id.view_positionBottomLine); //职位底部分割线
            companyBottomLine = itemView.findViewById(R.id.view_companyBottomLine); //公司底部分割线
            swipeMenuLayout = itemView.findViewById(R.id.swipeMenuLayout);


            //默认显示选中标签，隐藏分割线、视频面试标识和最新发布标签，显示屏蔽按钮
            selectedIcon.setVisibility(View.VISIBLE);
            // These defaults are set once per holder. Binding later changes the check icon, top
            // divider, video badge and new label, but never touches the bottom lines, backgrounds
            // or hide-button text.
            positionBottomLine.setVisibility(View.INVISIBLE);
            companyBottomLine.setVisibility(View.GONE);
            videoFlagView.setVisibility(View.GONE);
            positionLayout.setBackgroundResource(R.drawable.common_list_item_click_effect_transparent);
            newReleaseLabel.setVisibility(View.GONE);
            allLayout.setBackgroundResource(R.drawable.common_list_item_click_effect);
            hideCompanyView.setVisibility(View.VISIBLE);
            hideCompanyView.setText("不想看");
        }
    }
}
