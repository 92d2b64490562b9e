/*
 * Binds a paged list of job JSON objects to a RecyclerView, mixing standard job rows with custom
 * rows (an ad banner, a similar-keyword grid and search-suggestion tips) registered through
 * insertItem. The base adapter supplies job rows to createDefaultViewHolder/bindDefaultViewHolder
 * with a data index, and custom rows to bindCustomViewHolder. Consecutive jobs of one company are
 * grouped by their rowNumber and totalJob fields, which decide where the company header, the
 * dividers and the "more positions" entry appear. The hide button records the job in the selected*
 * fields and opens NoInterestDialog, whose result is passed back to the host activity. The host
 * activity must be a JobListActivity, because the click handlers cast it to that type.
 */
package com.app.lorrera.activity.adapter;

import android.app.Activity;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.lorrera.NetWorkRequest;
import com.app.lorrera.R;
import com.app.lorrera.activity.JobListActivity;
import com.app.lorrera.activity.LoginActivity;
import com.app.lorrera.activity.MorePositionsActivity;
import com.app.lorrera.utils.CommonUtils;
import com.app.lorrera.utils.ImageLoader;
import com.app.lorrera.utils.JobUtils;
import com.app.lorrera.utils.JsonUtils;
import com.app.lorrera.utils.LinkSpan;
import com.app.lorrera.utils.LogUtils;
import com.app.lorrera.utils.ToastUtils;
import com.app.lorrera.utils.UserPrefs;
import com.app.lorrera.widget.CommonHintDialog;
import com.app.lorrera.widget.CustomTextImageMix;
import com.app.lorrera.widget.NoInterestDialog;
import com.app.lorrera.widget.XRecyclerView;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.mcxtzhang.swipemenulib.SwipeMenuLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class JobListActivityAdapter extends BaseRecyclerViewAdapter {
    private static final String TAG = "JobListActivityAdapter";

    /**
     * 点击职位关键字的监听者
     */
    public interface OnKeywordClickListener {
        /**
         * Called with the tapped text from a similar-keyword grid cell, or with a linked word in a
         * search tip.
         */
        void onKeywordClick(String keyword);
    }

    /**
     * 用于展示的职位列表信息
     */
    private List<JSONObject> items = new ArrayList<>();

    private Activity activity;
    /**
     * 是否使用蓝领模式
     */
    private boolean isBlue;
    /**
     * 职企角标列表
     */
    private List<Integer> tagIcons = new ArrayList<>();
    /**
     * 职位的图标列表（如急聘，可聊天）
     */
    private List<Integer> cornerIcons = new ArrayList<>();
    /**
     * 自定义的view item
     */
    private List<CustomViewType> customViewItems = new ArrayList<>();
    /**
     * 屏蔽功能中当前屏蔽的职位索引
     */
    private int selectedPosition = -1;
    /**
     * 屏蔽功能中当前屏蔽的职位所在行
     */
    private int selectedRowNumber;
    /**
     * 屏蔽功能中当前屏蔽的职位数据索引
     */
    private int selectedDataPosition;
    /**
     * 屏蔽功能中当前屏蔽的职位公司id
     */
    private String selectedCompanyId;
    /**
     * 屏蔽功能中当前屏蔽的职位名称
     */
    private String selectedCompanyPosition;
    /**
     * 屏蔽功能中当前屏蔽的职位公司名称
     */
    private String selectedCompanyName;
    /**
     * Updated on every setItems call, even when the items are null; it is passed to
     * NoInterestDialog and also picks the handleNetworkState argument after a hide.
     */
    private boolean hideIntermediary;
    /**
     * Set through setMiaDianLink and sent with NetWorkRequest.sendSilently whenever a
     * similar-keyword cell is tapped.
     */
    private String searchKeyword;
    private OnKeywordClickListener keywordListener;
    private XRecyclerView xRecyclerView;

    private LayoutInflater inflater;

    /**
     * Stores the keyword sent with each similar-keyword tap; the tapped word itself goes only to
     * the keyword listener.
     */
    public void setMiaDianLink(String keyword) {
        searchKeyword = keyword;
    }

    public JobListActivityAdapter(Activity activity, boolean isBlue, XRecyclerView xRecyclerView) {
        this.activity = activity;
        this.isBlue = isBlue;
        this.xRecyclerView = xRecyclerView;
        inflater = LayoutInflater.from(activity);
    }

    /**
     * Keeps a reference to the caller's list rather than a copy, and tells refreshData whether
     * this is the first page. A null list keeps the current items but still updates
     * hideIntermediary.
     */
    public void setItems(List<JSONObject> items, int page, boolean hideIntermediary) {
        if (items != null) {
            this.items = items;
            refreshData(page == 1);
        }
        this.hideIntermediary = hideIntermediary;
    }

    @Override
    public int getDataCount() {
        // Counts only job objects; custom rows added with insertItem are not part of this count.
        return items.size();
    }

    @Override
    protected DefaultViewHolder createDefaultViewHolder(ViewGroup parent) {
        // Every job row inflates the swipe-menu layout, which holds the hide button.
        return new JobViewHolder(inflater.inflate(R.layout.item_position_sideslip_list, parent, false));
    }

    @Override
    public void bindCustomViewHolder(CustomViewHolder viewHolder, CustomViewType customItem, int position) {
        // View type 1000 is an ad banner whose data must be a JSONObject. The image stays hidden
        // until the bitmap loads, and it stays hidden if the loader returns null.
        if (customItem.viewType == 1000) {
            ImageView iv_blueRecruitAdv = viewHolder.itemView.findViewById(R.id.iv_blueRecruitAdv);
            iv_blueRecruitAdv.setVisibility(View.GONE);
            final JSONObject advertObject = (JSONObject) customItem.data;
            ImageLoader.getInstance().loadBitmap(activity, advertObject.optString("banner"), result -> {
                if (result != null) {
                    iv_blueRecruitAdv.setImageBitmap(result);
                    iv_blueRecruitAdv.setVisibility(View.VISIBLE);
                }
            });
            // Opens the banner's link, passing its advert_id together with two fixed string
            // arguments.
            iv_blueRecruitAdv.setOnClickListener(v -> {
                // 广告点击事件
                CommonUtils.openWebPage(activity, advertObject.optString("link"), "1", advertObject.optString("advert_id"), "6");
            });
            viewHolder.itemView.findViewById(R.id.view_topDivisionLine).setVisibility(View.VISIBLE);
        } else if (customItem.viewType == 1001) {
            List<String> tags = JsonUtils.jsonToList((JSONArray) customItem.data);
            RecyclerView recyclerView = viewHolder.itemView.findViewById(R.id.rv_similarPosition);
            recyclerView.setLayoutManager(new GridLayoutManager(activity, 3));
            recyclerView.setAdapter(new BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_one_text_view_shadow, tags) {
                @Override
                protected void convert(BaseViewHolder viewHolder, String str) {
                    bindText(viewHolder, str);
                }

                protected void bindText(BaseViewHolder viewHolder, String title) {
                    TextView tv_text = viewHolder.getView(R.id.tv_text);
                    tv_text.setText(title);
                    tv_text.setOnClickListener(v -> {
                        // Sends searchKeyword, the value from setMiaDianLink, not the tapped
                        // title; the title goes only to the listener.
                        NetWorkRequest.sendSilently(searchKeyword);
                        if (keywordListener != null) {
                            keywordListener.onKeywordClick(title);
                        }
                    });
                }
            });
        } else if (customItem.viewType == 1002) {
            JSONArray resultArray = (JSONArray) customItem.data;
            TextView tv_text = viewHolder.itemView.findViewById(R.id.tv_text);
            setTipText(tv_text, "我们还为您找到了“", resultArray, "”的相关职位");
        } else if (customItem.viewType == 1003) {
            JSONObject resultObject = (JSONObject) customItem.data;
            // 关键字搜索无结果提示，展示相似关键字列表
            JSONArray searchWords = resultObject.optJSONArray("search_words");
            String searchMark = resultObject.optString("keyword");
            TextView tv_text = viewHolder.itemView.findViewById(R.id.tv_text);
            setTipText(tv_text, "对不起，没有找到“" + searchMark + "”的职位信息，我们找到了“", searchWords, "”相关的职位信息");
        }
    }

    /**
     * 设置提示文字
     */
    private void setTipText(TextView textView, String start, JSONArray suggestWords, String end) {
        // LinkSpan writes start, then the words as clickable links, then end. A link click does
        // nothing while no keyword listener is set.
        LinkSpan.setTextWithLinks(textView, start, JsonUtils.jsonToList(suggestWords), end
                , keyword -> {
                    if (keywordListener != null) {
                        keywordListener.onKeywordClick(keyword);
                    }
                });
    }

    @Override
    public void bindDefaultViewHolder(DefaultViewHolder viewHolder, int adapterPosition, int dataPosition) {
        JobViewHolder holder = (JobViewHolder) viewHolder;
        JSONObject object = items.get(dataPosition);
        // optInt gives 0 when rowNumber or totalJob is missing, so such a row matches none of the
        // row-1 or row-4 layout cases.
        final int rowNumber = object.optInt("rowNumber");
        final int totalJob = object.optInt("totalJob");
        final String companyId = object.optString("company_id");
        final String companyName = object.optString("company_name");
        final String spreadId = object.optString("spread_id");
        updateRowVisibility(dataPosition, rowNumber, totalJob, holder);
        bindItemData(object, holder);
        final String jobFlag = object.optString("job_flag");
        // 根据是否是已经读职位改变文字的颜色
        boolean isReadPosition = JobUtils.isViewed(jobFlag);
        holder.positionNameView.setTextColor(ContextCompat.getColor(activity,
                isReadPosition ? R.color.color_999999 : R.color.color_333333));
        holder.salaryView.setTextColor(ContextCompat.getColor(activity,
                isReadPosition ? R.color.color_999999 : R.color.color_ff5a00));
        holder.companyNameView.setTextColor(ContextCompat.getColor(activity,
                isReadPosition ? R.color.color_999999 : R.color.color_222222));
        holder.positionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((JobListActivity) activity).openJobDetail(jobFlag, spreadId);
            }
        });
        holder.morePositionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Adds company_id to the activity's current search parameters and opens
                // MorePositionsActivity with them.
                HashMap<String, String> params = ((JobListActivity) activity).getSearchParams();
                params.put("company_id", companyId);
                CommonUtils.startActivity(activity, MorePositionsActivity.class, params);
            }
        });
        holder.hideCompanyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes any open swipe menu before the hide action continues.
                if (SwipeMenuLayout.getViewCache() != null) {
                    SwipeMenuLayout.getViewCache().smoothClose();
                }
                // 判断登录状态
                String token = UserPrefs.getToken();
                // With no token the user only gets a login prompt, and no selection is recorded.
                if (TextUtils.isEmpty(token)) {
                    CommonHintDialog dialog = new CommonHintDialog(activity, "对不起，登录之后才能屏蔽", "去登录", "不用了");
                    dialog.setListener(new CommonHintDialog.HintDialogListener() {
                        @Override
                        public void onConfirm() {
                            LoginActivity.startLogin(activity);
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
                    dialog.show();
                } else {
                    // 屏蔽的职位记录
                    selectedRowNumber = rowNumber;
                    selectedPosition = adapterPosition;
                    selectedDataPosition = dataPosition;
                    selectedCompanyId = companyId;
                    selectedCompanyPosition = object.optString("companyPosition");
                    selectedCompanyName = companyName;
                    // 屏蔽操作
                    NoInterestDialog noInterestDialog = new NoInterestDialog(activity, jobFlag, object.optString("calling"),
                            companyName, result -> {
                        // A true result when intermediaries are not hidden calls
                        // handleNetworkState(false); every other case calls it with true. The
                        // toast is shown in both cases.
                        if (result && !hideIntermediary) {
                            ((JobListActivity) activity).handleNetworkState(false);
                        } else {
                            ((JobListActivity) activity).handleNetworkState(true);
                        }
                        ToastUtils.showToast("屏蔽成功");
                    });
                    noInterestDialog.setHideIntermediary(hideIntermediary);
                    // The intermediary option is enabled only for recruit_type "-1" or "4".
                    noInterestDialog.setIntermediaryEnabled(TextUtils.equals("-1", object.optString("recruit_type"))
                    || TextUtils.equals("4", object.optString("recruit_type")));
                    noInterestDialog.show();
                }
            }
        });
    }

    /**
     * 添加自定义的item
     */
    public <T> void insertItem(int position, int viewType, T data) {
        // A null payload is dropped, so no row is added.
        if (data == null) {
            return;
        }
        // A view type outside 1000–1003 keeps layoutId 0 and is still passed to addCustomViewType.
        int layoutId = 0;
        switch (viewType) {
            case 1000:
                layoutId = R.layout.common_blue_recruit_adv;
                break;
            case 1001:
                layoutId = R.layout.item_layout_similar_position;
                break;
            case 1002:
            case 1003:
                layoutId = R.layout.item_search_suggest;
                break;
        }
        addCustomViewType(layoutId, position, viewType, data);
    }

    /**
     * 绑定item数据
     */
    private void bindItemData(JSONObject object, JobViewHolder holder) {
        // Any exception while binding is logged and swallowed, which can leave the row partly
        // bound.
        try {
            if (object != null && holder != null) {
                String videoWord = object.optString("video_word");
                // 绑定视频面试字段
                holder.videoInterviewView.setVisibility(TextUtils.isEmpty(videoWord) ? View.GONE : View.VISIBLE);
                holder.videoInterviewView.setText(videoWord);

                // is_applied is read as an int, so a missing value counts as 0, meaning not
                // applied.
                String spreadId = object.optString("spread_id");
                int isHave = object.optInt("is_applied");
                holder.companyCallingView.setText(object.optString("company_bright_spot"));
                holder.salaryView.setText(object.optString("salary_text"));
                holder.addressView.setText(object.optString("area_name"));
                holder.eduView.setText(object.optString("degree_text"));
                holder.workYearsView.setText(object.optString("workyear_text"));
                holder.footPrintFlagView.setVisibility(TextUtils.equals(object.optString("is_from_foot"), "1") ? View.VISIBLE : View.GONE);
                holder.newReleaseLabelView.setVisibility("1".equals(object.optString("is_new")) ? View.VISIBLE : View.GONE);
                // The time label is chosen in order: a non-empty spread_id shows "精准急招", otherwise
                // is_top "1" shows "置顶", otherwise the issue_time appears in light grey.
                if (!TextUtils.isEmpty(spreadId)) {
                    holder.timeView.setText("精准急招");
                    holder.timeView.setTextColor(ContextCompat.getColor(activity, R.color.color_7e84b8));
                } else {
                    //置顶
                    if (object.optString("is_top").equals("1")) {
                        holder.timeView.setText("置顶");
                        holder.timeView.setTextColor(ContextCompat.getColor(activity, R.color.color_7e84b8));
                    } else {
                        holder.timeView.setText(object.optString("issue_time"));
                        holder.timeView.setTextColor(ContextCompat.getColor(activity, R.color.color_cccccc));
                    }
                }
                String logoPath = object.optString("logo_path");
                String recruitType = object.optString("recruit_type");
                // The default logo is set first so that a recycled holder never keeps the previous
                // company's logo. The tag is set to the path, or to an empty string when there is
                // none.
                holder.companyLogoView.setImageResource(R.mipmap.company_default_img);
                if (!TextUtils.isEmpty(logoPath)) {
                    holder.companyLogoView.setTag(logoPath);
                    ImageLoader.getInstance().loadImageCached(activity, logoPath, holder.companyLogoView, R.mipmap.company_default_img, true);
                } else {
                    holder.companyLogoView.setTag("");
                }
                // tagIcons and cornerIcons are shared adapter fields that every bind refills, so
                // they must be cleared before each row is built.
                tagIcons.clear();
                cornerIcons.clear();
                //企业名称相关
                if (recruitType.equals("-1")) {    //代招
                    tagIcons.add(R.mipmap.home_generation_img);
                } else if (recruitType.equals("2")) { //中介
                    tagIcons.add(R.mipmap.home_intermediary_img);
                } else if (recruitType.equals("3")) {                    //虚假
                    tagIcons.add(R.mipmap.home_false_img);
                } else if ("4".equals(recruitType)) {
                    tagIcons.add(R.mipmap.enterprise_generation_icon);
                }
                //添加热招、名企、认证
                String isHot = object.optString("is_famous");
                // The is_famous badge (1, 2 or 3) is added only when no recruit-type badge was
                // added, so a company name carries at most one icon.
                if (tagIcons.size() == 0) {
                    if (isHot.equals("1")) {
                        tagIcons.add(R.mipmap.home_excellent_img);
                    } else if (isHot.equals("2")) {
                        tagIcons.add(R.mipmap.enterprise_famous_icon);
                    } else if (isHot.equals("3")) {
                        tagIcons.add(R.mipmap.enterprise_star_icon);
                    }
                }
                //职位相关
                if (isHave != 1) {    //未投递
                    if (object.optString("is_urgent").equals("1")) {
                        cornerIcons.add(R.mipmap.jipinx1);
                    }

                    String reApplyType = object.optString("re_apply_type");
                    if (reApplyType.equals("2")) {    //两天

                        cornerIcons.add(R.mipmap.liangrihuifu);
                    } else if (reApplyType.equals("5")) {    //五日回复
                        cornerIcons.add(R.mipmap.wurihuifu);
                    }
                } else {
                    cornerIcons.add(R.mipmap.have_cast_img);
                }
                if (object.optString("allow_online_talk").equals("1")) {
                    cornerIcons.add(R.mipmap.position_chat_icon);
                }
                holder.positionNameView.updateContent(cornerIcons, object.optString("station"));
                holder.companyNameView.updateContent(tagIcons, object.optString("company_name"));
            }
        } catch (Exception e) {
            LogUtils.logError(e.getLocalizedMessage());
        }
    }

    /**
     * 更新RowNumber布局的显隐
     */
    private void updateRowVisibility(int index, int rowNumber, int totalJob, JobViewHolder holder) {
        // rowNumber is the job's place within its company group. For example, with totalJob 3, row
        // 1 shows the top lines; rows 1 and 2 show a bottom line; row 3 (equal to totalJob) shows
        // the company block, and its bottom line is INVISIBLE so it still takes space.
        holder.topDivisionLine.setVisibility(rowNumber == 1 ? View.VISIBLE : View.GONE);
        // Row 4 also shows the company block, plus the company bottom line and the "more
        // positions" entry, even if totalJob is larger.
        holder.companyLayout.setVisibility(rowNumber == 4 || rowNumber == totalJob ? View.VISIBLE : View.GONE);
        holder.companyBottomLine.setVisibility(rowNumber == 4 ? View.VISIBLE : View.GONE);
        holder.positionBottomLine.setVisibility(totalJob > 1 && rowNumber != 4 && rowNumber < totalJob ? View.VISIBLE : View.INVISIBLE);
        holder.morePositionLayout.setVisibility(rowNumber == 4 ? View.VISIBLE : View.GONE);
        // The last job in the list gets a company bottom line to close the list; row 4 already has
        // one.
        if (index + 1 == items.size() && rowNumber != 4) {
            holder.companyBottomLine.setVisibility(View.VISIBLE);
        }
        holder.positionTopLine.setVisibility(rowNumber == 1 ? View.VISIBLE : View.GONE);
    }

    public void setKeywordListener(OnKeywordClickListener listener) {
        keywordListener = listener;
    }

    /**
     * Holds the views of one job row, looked up once when the holder is created.
     */
    class JobViewHolder extends DefaultViewHolder {
        private RelativeLayout positionLayout;
        private RelativeLayout morePositionLayout;
        private RelativeLayout companyLayout;
        private CustomTextImageMix positionNameView;
        private CustomTextImageMix companyNameView;
        private ImageView newReleaseLabelView;
        private ImageView companyLogoView;
        private TextView salaryView;
        private TextView videoInterviewView;
        private TextView addressView;
        private TextView eduView;
        private TextView workYearsView;
        private TextView footPrintFlagView;
        private TextView companyCallingView;
        private TextView timeView;
        private TextView hideCompanyView;
        private View topDivisionLine;
        private View positionBottomLine;
        private View companyBottomLine;
        private View positionTopLine;

        public JobViewHolder(View itemView) {
            super(itemView);
            positionLayout = (RelativeLayout) itemView.findViewById(R.id.rl_positionLayout);
            morePositionLayout = (RelativeLayout) itemView.findViewById(R.id.rl_morePosition);
            companyLayout = (RelativeLayout) itemView.findViewById(R.id.rl_companyLayout);
            positionNameView = (CustomTextImageMix) itemView.findViewById(R.id.customTextImageMix_positionName);
            companyNameView = (CustomTextImageMix) itemView.findViewById(R.id.customTextImageMix_companyName);
            newReleaseLabelView = (ImageView) itemView.findViewById(R.id.iv_newReleasePositionLabel);
            companyLogoView = (ImageView) itemView.findViewById(R.id.iv_companyLogo);
            salaryView = (TextView) itemView.findViewById(R.id.tv_salary);
            videoInterviewView = (TextView) itemView.findViewById(R.id.tv_videoInterviewFlag);
            addressView = (TextView) itemView.findViewById(R.id.tv_address);
            eduView = (TextView) itemView.findViewById(R.id.tv_edu);
            workYearsView = (TextView) itemView.findViewById(R.id.tv_workYears);
            footPrintFlagView = (TextView) itemView.findViewById(R.id.tv_footPrintRecommendFlag);
            companyCallingView = (TextView) itemView.findViewById(R.id.tv_companyCalling);
            timeView = (TextView) itemView.findViewById(R.id.tv_time);
            hideCompanyView = (TextView) itemView.findViewById(R.id.tv_hideCompany);
            topDivisionLine = itemView.findViewById(R.id.view_topDivisionLine);
            positionBottomLine = itemView.findViewById(R.id.view_positionBottomLine);
            companyBottomLine = itemView.findViewById(R.id.view_companyBottomLine);
            positionTopLine = itemView.findViewById(R.id.view_positionTopLine);
            // The hide button is always made visible, and the position area gets the click-effect
            // background.
            hideCompanyView.setVisibility(View.VISIBLE);
            positionLayout.setBackgroundResource(R.drawable.common_list_item_click_effect);
            companyLayout.setBackgroundColor(activity.getResources().getColor(R.color.white));
        }
    }
}
