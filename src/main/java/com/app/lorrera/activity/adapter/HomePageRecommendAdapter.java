/*
 * Shows recommended job positions in a sectioned recycler list, with a banner image per section
 * and dialogs for hiding a company or closing footprint recommendations. setData stores the
 * position list and two banner objects. bindDefaultViewHolder then fills each row through bindItem
 * and bindAdImage and wires its clicks to the OnItemActionListener. Section 0 can carry a tall
 * banner from footPrintInfo and section 1 a short one from spreadInfo. The footprint banner's
 * async load result, kept in the shared footPrintShown flag, decides whether the stored section 1
 * top divider is hidden. Hiding a company or closing footprints first requires a login token.
 */
package com.app.lorrera.activity.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.lorrera.NetWorkRequest;
import com.app.lorrera.R;
import com.app.lorrera.activity.LoginActivity;
import com.app.lorrera.utils.CommonUtils;
import com.app.lorrera.utils.FaceRouter;
import com.app.lorrera.utils.ImageLoader;
import com.app.lorrera.utils.JobUtils;
import com.app.lorrera.utils.LogUtils;
import com.app.lorrera.utils.UserPrefs;
import com.app.lorrera.widget.CommonHintDialog;
import com.app.lorrera.widget.CustomTextImageMix;
import com.mcxtzhang.swipemenulib.SwipeMenuLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class HomePageRecommendAdapter extends BaseRecyclerViewAdapter {
    /**
     * Row data, read by index in bindDefaultViewHolder; setData replaces it only when given a
     * non-null list, so a null list keeps the old rows.
     */
    private List<JSONObject> positions = new ArrayList<>();
    /**
     * Banner data for section 1, shown 50 dp high; null means no banner there.
     */
    private JSONObject spreadInfo;
    /**
     * Banner data for section 0, shown 135 dp high; null means no banner there.
     */
    private JSONObject footPrintInfo;
    /**
     * Top divider of the most recently bound section 1 row, kept so the footprint banner callback
     * can hide it once that banner appears.
     */
    private View footPrintDivider;
    private OnItemActionListener listener;
    private Activity context;
    /**
     * Scratch list of tag icon resources, cleared and refilled for each row in bindItem.
     */
    private List<Integer> tagIcons = new ArrayList<>();
    /**
     * True once the section 0 banner image has loaded and is visible; setData resets it to false
     * for each new data set.
     */
    private boolean footPrintShown = false;
    /**
     * Compared with "2" in bindItem to show distance instead of issue time.
     */
    private String listType = "0";

    /**
     * Callbacks to the host for row taps, footprint closing and company hiding; every call passes
     * the row's job_flag.
     */
    public interface OnItemActionListener {
        void onItemClick(String jobFlag, String spreadId);

        void onItemAction(String jobFlag, int position);

        /**
         * isHeadHunter is true when the row's recruit_type is "-1" or "4".
         */
        void onHideCompany(String jobFlag, String companyName, String calling, int position, boolean isHeadHunter);
    }

    public HomePageRecommendAdapter(Activity context, OnItemActionListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * Stores the new data and resets footPrintShown so the divider shows until the new footprint
     * banner loads; page 1 is passed to refreshData as true, any other page as false.
     */
    public void setData(List<JSONObject> positions, JSONObject spreadInfo, JSONObject footPrintInfo, int page,
            String listType) {
        if (positions != null)
            this.positions = positions;
        this.spreadInfo = spreadInfo;
        this.footPrintInfo = footPrintInfo;
        this.listType = listType;
        this.footPrintShown = false;
        this.refreshData(page == 1);
    }

    @Override
    public int getDataCount() {
        return positions.size();
    }

    @Override
    protected DefaultViewHolder createDefaultViewHolder(ViewGroup parent) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.fragment_home_recommend_item, parent,
                false));
    }

    @Override
    public void bindDefaultViewHolder(DefaultViewHolder holder, int pSection, int position) {
        ViewHolder itemHolder = (ViewHolder) holder;
        // Remembers this section 1 row's divider so a later banner load can still reach it.
        if (pSection == 1)
            footPrintDivider = itemHolder.topDivider;

        // The first section has no top divider and other sections show it, though section 1's may
        // be hidden just below.
        itemHolder.topDivider.setVisibility(pSection == 0 ? View.GONE : View.VISIBLE);

        // If the footprint banner loaded before this row was bound, the divider is hidden here,
        // because the load callback has already run.
        if (footPrintDivider != null && pSection == 1) {
            footPrintDivider.setVisibility(footPrintShown ? View.GONE : View.VISIBLE);
        }

        JSONObject item = positions.get(position);
        String jobFlag = item.optString("job_flag");
        // Jobs that JobUtils reports as viewed draw name, salary and company in grey; the others
        // use their normal colors.
        boolean isGrey = JobUtils.isViewed(jobFlag);
        itemHolder.positionNameView.setTextColor(ContextCompat.getColor(this.context, isGrey ? R.color.color_999999 :
                R.color.color_333333));
        itemHolder.salaryText.setTextColor(ContextCompat.getColor(this.context,
                isGrey ? R.color.color_999999 : R.color.color_ff5a00));
        itemHolder.companyNameView.setTextColor(ContextCompat.getColor(this.context,
                !isGrey ? R.color.color_222222 : R.color.color_999999));

        // Binding errors are caught here so the click listeners below are still attached to the
        // row.
        try {
            bindItem(itemHolder, item);
            bindAdImage(pSection, itemHolder.adImage);
        } catch (Exception e) {
            String msg = e.getLocalizedMessage();
        }

        final String spreadId = item.optString("spread_id");
        // A tap marks the job as viewed before notifying the host, so the row turns grey on its
        // next bind.
        View.OnClickListener onClickListener = v -> {
            if (listener != null) {
                Log.d("dev_time", HomePageRecommendAdapter.class.getSimpleName() + " click: ");
                JobUtils.addViewed(jobFlag);
                listener.onItemClick(jobFlag, spreadId);
            }
        };

        itemHolder.allLayout.setOnClickListener(onClickListener);
        itemHolder.positionLayout.setOnClickListener(onClickListener);
        // The section number, not the row index, is passed on as the position argument of both
        // dialogs.
        itemHolder.hideCompanyText.setOnClickListener(v -> showHideCompanyDialog(item, pSection, jobFlag));
        itemHolder.closeFootPrintButton.setOnClickListener(v -> showCloseFootPrintDialog(pSection, jobFlag));
    }

    /**
     * Fills a row's texts, logo and tag icons from one position object; optString gives empty text
     * for missing keys.
     */
    private void bindItem(ViewHolder holder, final JSONObject data) {
        boolean isDelivered = data.optInt("is_applied") == 1;
        String videoInterviewText = data.optString("video_word");
        holder.videoInterviewFlag.setVisibility(TextUtils.isEmpty(videoInterviewText) ? View.GONE : View.VISIBLE);
        holder.videoInterviewFlag.setText(videoInterviewText);

        // Rows without a spread_id show the distance when listType is "2", else the issue time, in
        // light grey; promoted rows with a spread_id show a fixed label in another color.
        if (TextUtils.isEmpty(data.optString("spread_id"))) {
            holder.timeText.setText(data.optString(TextUtils.equals("2", this.listType) ? "distance" : "issue_time"));
            holder.timeText.setTextColor(ContextCompat.getColor(this.context, R.color.color_cccccc));
        } else {
            holder.timeText.setText("精准急招");
            holder.timeText.setTextColor(ContextCompat.getColor(this.context, R.color.color_7e84b8));
        }
        holder.addressText.setText(data.optString("area_name"));
        holder.eduText.setText(data.optString("degree_text"));
        holder.workYearsText.setText(data.optString("workyear_text"));
        holder.footPrintFlag.setVisibility(TextUtils.equals(data.optString("is_from_foot"), "1") ? View.VISIBLE
                : View.GONE);
        // The close button appears only on rows whose is_from_foot is "1", matching the footprint
        // flag.
        holder.closeFootPrintButton.setVisibility(holder.footPrintFlag.getVisibility() ==
                View.VISIBLE ? View.VISIBLE : View.GONE);
        holder.salaryText.setText(data.optString("salary_text"));
        holder.companyCallingText.setText(data.optString("company_bright_spot"));

        String logo = data.optString("company_photo");

        // The default logo is set first so a recycled row does not keep the previous row's logo
        // when the new one is empty or still loading.
        holder.companyLogo.setImageResource(R.mipmap.company_default_img);

        if (!TextUtils.isEmpty(logo)) {
            holder.companyLogo.setTag(logo);
            ImageLoader.getInstance().loadImageCached(context, logo, holder
                    .companyLogo, R.mipmap.company_default_img, true);
        } else {
            holder.companyLogo.setTag("");
        }

        // Example: allow_online_talk "1" with is_applied 1 gives [chat icon, applied icon]; the
        // urgent and reply-type icons are checked only for jobs not yet applied to.
        tagIcons.clear();
        if (data.optString("allow_online_talk").equals("1"))
            tagIcons.add(R.mipmap.position_chat_icon);

        String isEmergency = data.optString("is_urgent");
        if (isDelivered) {
            tagIcons.add(R.mipmap.have_cast_img);
        } else {
            if (!TextUtils.isEmpty(isEmergency) && isEmergency.equals("1"))
                tagIcons.add(R.mipmap.home_emergency_img);
            String yuanQu = data.optString("re_apply_type");
            // re_apply_type "2" and "5" each add one reply icon; other values add none.
            if (yuanQu.equals("2")) {
                tagIcons.add(R.mipmap.liangrihuifu);
            } else if (yuanQu.equals("5")) {
                tagIcons.add(R.mipmap.wurihuifu);
            }
        }
        holder.positionNameView.updateContent(tagIcons, data.optString("station"));

        holder.companyNameView.setText(data.optString("company_name"));
    }

    /**
     * Hides the banner and clears its tag, then shows one only for section 0 with footPrintInfo or
     * section 1 with spreadInfo; every other row keeps it hidden.
     */
    private void bindAdImage(int section, ImageView pImageView) {
        try {
            pImageView.setVisibility(View.GONE);
            pImageView.setTag("");
            if (footPrintInfo != null && section == 0) {
                setViewHeight(pImageView, 135);
                bindSpreadBanner(pImageView, footPrintInfo, section);
            } else if (spreadInfo != null && section == 1) {
                setViewHeight(pImageView, 50);
                bindSpreadBanner(pImageView, spreadInfo, section);
            }
        } catch (Exception e) {
            LogUtils.logError(e.getLocalizedMessage());
        }

    }

    /**
     * Loads the banner picture asynchronously and shows the view only once a bitmap arrives; an
     * empty picture URL returns early, leaving it hidden, before any click handler is set.
     */
    private void bindSpreadBanner(ImageView pImageView, JSONObject item, int section) {
        pImageView.setVisibility(View.GONE);
        String bannerUrl = item.optString("picture");
        if (TextUtils.isEmpty(bannerUrl)) {
            return;
        }
        String spreadId = item.optString("spread_id");
        pImageView.setTag(bannerUrl);
        ImageLoader.getInstance().loadImageWithCallbackFlags(this.context, bannerUrl, pImageView,
                new ImageLoader.BitmapCallback() {
                    @Override public void onLoaded(Bitmap bitmap) {
                        if (bitmap != null) {
                            pImageView.setVisibility(View.VISIBLE);
                        } else {
                            pImageView.setVisibility(View.GONE);
                        }
                        // Only the section 0 banner updates footPrintShown and the stored section
                        // 1 divider, hiding the divider while that banner is visible.
                        if (section == 0) {
                            footPrintShown = pImageView.getVisibility() == View.VISIBLE;
                            if (footPrintDivider != null) {
                                footPrintDivider.setVisibility(footPrintShown ? View.GONE : View.VISIBLE);
                            }
                        }
                    }
                }, true, false);
        // A tap routes the banner's JSON through FaceRouter and, when it has a spread_id, sends a
        // spread_brand_click request with that id.
        pImageView.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                FaceRouter.getInstance().handle(context, item);

                if (!TextUtils.isEmpty(spreadId))
                    NetWorkRequest.request(context, "spread_brand_click&spread_id=" + spreadId, null, null);
            }
        });
    }

    /**
     * Closes any open swipe menu first. A logged-out user is asked to log in, while a logged-in
     * user must confirm before onItemAction is called.
     */
    private void showCloseFootPrintDialog(int position, String jobFlag) {
        if (SwipeMenuLayout.getViewCache() != null) {
            SwipeMenuLayout.getViewCache().smoothClose();
        }
        // An empty token is treated as logged out.
        if (TextUtils.isEmpty(UserPrefs.getToken())) {
            CommonHintDialog loginDialog = new CommonHintDialog(this.context,
                    "对不起，登录之后才能关闭", "去登录", "不用了");
            loginDialog.setListener(new CommonHintDialog.HintDialogListener() {
                @Override
                public void onConfirm() {
                    LoginActivity.startLogin(HomePageRecommendAdapter.this.context);
                }

                @Override
                public void onCancel() {

                }
            });
            loginDialog.show();
        } else {
            CommonHintDialog hintDialog = new CommonHintDialog(this.context,
                    "是否关闭该职位类别的足迹推荐？", "确定", "取消");
            hintDialog.setListener(new CommonHintDialog.HintDialogListener() {
                @Override
                public void onConfirm() {
                    if (listener != null) {
                        listener.onItemAction(jobFlag, position);
                    }
                }

                @Override
                public void onCancel() {

                }
            });
            hintDialog.show();
        }
    }

    /**
     * Closes any open swipe menu first. Logged-out users get a login prompt, while logged-in users
     * reach onHideCompany directly with no confirmation dialog.
     */
    private void showHideCompanyDialog(JSONObject data, int position, String jobFlag) {
        if (SwipeMenuLayout.getViewCache() != null) {
            SwipeMenuLayout.getViewCache().smoothClose();
        }
        if (TextUtils.isEmpty(UserPrefs.getToken())) {
            CommonHintDialog loginDialog = new CommonHintDialog(context,
                    "对不起，登录之后才能屏蔽", "去登录", "不用了");
            loginDialog.setListener(new CommonHintDialog.HintDialogListener() {
                @Override
                public void onConfirm() {
                    LoginActivity.startLogin(context);
                }

                @Override
                public void onCancel() {

                }
            });
            loginDialog.show();
        } else {
            if (listener != null) {
                listener.onHideCompany(jobFlag, data.optString("company_name"),
                        data.optString("calling"), position, TextUtils.equals("-1", data.optString("recruit_type"))
                                || TextUtils.equals("4", data.optString("recruit_type")));
            }



        }
    }

    /**
     * Finds every row view once and sets the parts that bind code never changes, such as hidden
     * labels and the visible hide-company text.
     */
    public class ViewHolder extends DefaultViewHolder { // 职位列表
        private RelativeLayout
                morePositionLayout, // 多个职位时的布局
                positionLayout, // 职位布局
                companyLayout;// 公司布局
        private ImageView
                newReleaseLabel, // 新发布职位标签
                selectedIcon, // 精选标签
                companyLogo, // 公司logo
                adImage, // 广告banner
                closeFootPrintButton;
        private CustomTextImageMix
                positionNameView, // 职位名称
                companyNameView;// 公司名称

        private TextView
                salaryText, // 薪资
                companyCallingText, // 公司标签
                timeText, // 更新时间
                hideCompanyText, // 不想看
                videoInterviewFlag,
                addressText,
                eduText,
                workYearsText,
                footPrintFlag;

        private LinearLayout allLayout;
        private View
                topDivider,
                positionBottomLine,
                companyBottomLine; // 公司布局和底部区域之间的线

        public ViewHolder(View view) {
            super(view);
            morePositionLayout = (RelativeLayout) view.findViewById(R.id.rl_morePosition);
            positionLayout = (RelativeLayout) view.findViewById(R.id.rl_positionLayout);
            companyLayout = (RelativeLayout) view.findViewById(R.id.rl_companyLayout);
            allLayout = (LinearLayout) view.findViewById(R.id.ll_allLayout);
            positionNameView = (CustomTextImageMix) view.findViewById(R.id.customTextImageMix_positionName);
            companyNameView = (CustomTextImageMix) view.findViewById(R.id.customTextImageMix_companyName);
            newReleaseLabel = (ImageView) view.findViewById(R.id.iv_newReleasePositionLabel);
            selectedIcon = (ImageView) view.findViewById(R.id.iv_selectedPosition);
            companyLogo = (ImageView) view.findViewById(R.id.iv_companyLogo);
            adImage = (ImageView) view.findViewById(R.id.iv_advertisement);
            closeFootPrintButton = (ImageView) view.findViewById(R.id.iv_closeFootPrintRecommend);
            salaryText = (TextView) view.findViewById(R.id.tv_salary);
            companyCallingText = (TextView) view.findViewById(R.id.tv_companyCalling);
            timeText = (TextView) view.findViewById(R.id.tv_time);
            hideCompanyText = (TextView) view.findViewById(R.id.tv_hideCompany);
            videoInterviewFlag = (TextView) view.findViewById(R.id.tv_videoInterviewFlag);
            addressText = (TextView) view.findViewById(R.id.tv_address);
            eduText = (TextView) view.findViewById(R.id.tv_edu);
            workYearsText = (TextView) view.findViewById(R.id.tv_workYears);
            footPrintFlag = (TextView) view.findViewById(R.id.tv_footPrintRecommendFlag);

            topDivider = view.findViewById(R.id.view_topDivisionLine);
            positionBottomLine = view.findViewById(R.id.view_positionBottomLine);
            companyBottomLine = view.findViewById(R.id.view_companyBottomLine);
            selectedIcon.setVisibility(View.GONE); // 精选职位标签
            morePositionLayout.setVisibility(View.GONE); // 多个职位时的布局
            positionBottomLine.setVisibility(View.INVISIBLE);
            companyBottomLine.setVisibility(View.GONE); // 底部区域上面的线
            // bindItem shows it again when the row has video_word text.
            videoInterviewFlag.setVisibility(View.GONE);
            positionLayout.setBackgroundResource(R.drawable
                    .common_list_item_click_effect_transparent);
            newReleaseLabel.setVisibility(View.GONE);
            allLayout.setBackgroundResource(R.drawable.common_list_item_click_effect);

            hideCompanyText.setVisibility(View.VISIBLE);
            hideCompanyText.setText("不想看");
        }
    }

    @Override
    public void bindCustomViewHolder(CustomViewHolder customViewHolder, CustomViewType customViewType,
                                     int section) {

    }

    /**
     * Sets the height in dp, converted by CommonUtils.dip2px. The cast requires the view's layout
     * params to be LinearLayout.LayoutParams, and a failing cast is caught in bindAdImage.
     */
    private void setViewHeight(ImageView pImageView, int pDp) {
        LinearLayout.LayoutParams rlp = (LinearLayout.LayoutParams) pImageView.getLayoutParams();
        rlp.height = CommonUtils.dip2px(pDp);
        pImageView.setLayoutParams(rlp);
    }
}
