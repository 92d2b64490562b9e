/*
 * Shows the user's history of viewed job postings, grouped under visit-date headers. getView
 * reuses rows through a ViewHolder and shows a date header only on the first row of each run of
 * equal job_visit_date values. It then hands the job fields to bindItem, which fills in the text
 * and logo and builds the icon list shown before the job title. Tapping a row passes job_flag and
 * spread_id to openJobDetail, so the host activity must be a FootPrintActivity.
 */
package com.app.lorrera.activity.adapter;

import android.app.Activity;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.lorrera.R;
import com.app.lorrera.activity.FootPrintActivity;
import com.app.lorrera.utils.ImageLoader;
import com.app.lorrera.utils.UserPrefs;
import com.app.lorrera.widget.CustomTextImageMix;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 足迹
 */
public class FootPrintAdapter extends BaseAdapter {
    private Activity activity;
    private LayoutInflater inflater;
    private List<JSONObject> items = new ArrayList<>();
    /**
     * Shared scratch list for the title icons. bindItem clears and refills it on every call before
     * passing it to updateContent, so its contents only belong to the row currently being bound.
     */
    private List<Integer> iconResIds = new ArrayList<>();

    /**
     * Read once from UserPrefs when the adapter is constructed.
     */
    private boolean flagEnabled = UserPrefs.getChange();

    public FootPrintAdapter(Activity activity) {
        this.activity = activity;
        inflater = LayoutInflater.from(this.activity);
    }

    /**
     * @param items 列表数据
     * @param state 为 1 时使列表失效重建，否则仅通知数据变化
     */
    public void setItems(List<JSONObject> items, int state) {
        if (items != null) {
            this.items = items;
        }
        if (state == 1) {
            notifyDataSetInvalidated();
        } else {
            notifyDataSetChanged();
        }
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
        View view = convertView;
        ViewHolder holder;
        try {
            if (view != null) {
                holder = (ViewHolder) view.getTag();
            } else {
                holder = new ViewHolder();
                view = inflater.inflate(R.layout.item_foot_print, null);
                holder.llAllLayout = (LinearLayout) view.findViewById(R.id.ll_allLayout);
                holder.positionNameView = (CustomTextImageMix) view.findViewById(R.id.customTextImageMix_positionName);
                holder.companyNameView = (CustomTextImageMix) view.findViewById(R.id.customTextImageMix_companyName);
                holder.newReleaseLabel = (ImageView) view.findViewById(R.id.iv_newReleasePositionLabel);
                holder.selectedPositionIcon = (ImageView) view.findViewById(R.id.iv_selectedPosition);
                holder.companyLogo = (ImageView) view.findViewById(R.id.iv_companyLogo);
                holder.dateText = (TextView) view.findViewById(R.id.tv_date);
                holder.salaryText = (TextView) view.findViewById(R.id.tv_salary);
                holder.addressText = (TextView) view.findViewById(R.id.tv_address);
                holder.eduText = (TextView) view.findViewById(R.id.tv_edu);
                holder.workYearsText = (TextView) view.findViewById(R.id.tv_workYears);
                holder.recommendFlagText = (TextView) view.findViewById(R.id.tv_footPrintRecommendFlag);
                holder.companyCallingText = (TextView) view.findViewById(R.id.tv_companyCalling);
                holder.timeText = (TextView) view.findViewById(R.id.tv_time);
                holder.topDivisionLine = view.findViewById(R.id.view_topDivisionLine);
                holder.positionBottomLine = view.findViewById(R.id.view_positionBottomLine);
                holder.companyBottomLine = view.findViewById(R.id.view_companyBottomLine);
                // The selection icon and the two bottom lines are hidden, and the click background
                // is set, only at inflation. Nothing later changes them, so every recycled row
                // keeps this state.
                holder.selectedPositionIcon.setVisibility(View.GONE);
                holder.positionBottomLine.setVisibility(View.INVISIBLE);
                holder.companyBottomLine.setVisibility(View.GONE);
                holder.llAllLayout.setBackgroundResource(R.drawable.common_list_item_click_effect);
                view.setTag(holder);
            }
            // The top divider is hidden only on the first row, so the list does not start with a
            // line.
            if (position == 0) {
                holder.topDivisionLine.setVisibility(View.GONE);
            } else {
                holder.topDivisionLine.setVisibility(View.VISIBLE);
            }
            JSONObject jsonObject = items.get(position);
            final String jobFlag = jsonObject.optString("job_flag");
            final String visitDate = jsonObject.optString("job_visit_date");
            // A header shows when this row's visit date differs from the previous row's date. For
            // example, dates A, A, B give headers on rows 0 and 2 and none on row 1.
            if (position == 0) {
                holder.dateText.setVisibility(View.VISIBLE);
            } else {
                JSONObject lastJsonObject = items.get(position - 1);
                String lastVisitDate = lastJsonObject.optString("job_visit_date");
                if (visitDate.equals(lastVisitDate)) {
                    holder.dateText.setVisibility(View.GONE);
                } else {
                    holder.dateText.setVisibility(View.VISIBLE);
                }
            }
            // The text is set even when the header is hidden, so a recycled row shows the correct
            // date whenever its header is visible.
            holder.dateText.setText(visitDate);
            bindItem(holder, jsonObject);
            // The spread_id is sent along with the job flag. bindItem treats an empty spread_id as
            // an ordinary posting and a non-empty one as a promoted posting.
            final String spreadId = jsonObject.optString("spread_id");
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((FootPrintActivity) activity).openJobDetail(jobFlag, spreadId);
                }
            });
        } catch (Exception e) {
            e.getLocalizedMessage();
        }
        return view;
    }

    private void bindItem(ViewHolder holder, JSONObject jobInfo) {
        boolean isApplied = jobInfo.optInt("is_applied") == 1;
        String spreadId = jobInfo.optString("spread_id");
        // Without a spread_id, the row shows issue_time in color_cccccc. With one, it shows the
        // 精准急招 label in color_7e84b8.
        holder.timeText.setText(TextUtils.isEmpty(spreadId) ? jobInfo.optString("issue_time") : "精准急招");
        holder.timeText.setTextColor(ContextCompat.getColor(activity, TextUtils.isEmpty(spreadId) ? R.color.color_cccccc : R.color.color_7e84b8));
        holder.salaryText.setText(jobInfo.optString("salary_text"));
        holder.companyCallingText.setText(jobInfo.optString("company_bright_spot"));
        holder.addressText.setText(jobInfo.optString("area_name"));
        holder.eduText.setText(jobInfo.optString("degree_text"));
        holder.workYearsText.setText(jobInfo.optString("workyear_text"));
        // The recommend tag is shown only when is_from_foot is exactly "1".
        holder.recommendFlagText.setVisibility(TextUtils.equals(jobInfo.optString("is_from_foot"), "1") ? View.VISIBLE : View.GONE);
        String company_photo = jobInfo.optString("company_photo");
        // The logo is reset to the default before any load, so a recycled row does not keep the
        // previous job's logo. The tag records the requested photo path, or "" when there is none.
        holder.companyLogo.setImageResource(R.mipmap.company_default_img);
        if (!TextUtils.isEmpty(company_photo)) {
            holder.companyLogo.setTag(company_photo);
            ImageLoader.getInstance().loadImageCached(activity, company_photo, holder.companyLogo,
                    R.mipmap.company_default_img, true);
        } else {
            holder.companyLogo.setTag("");
        }

        // Icon order: the chat icon comes first when allow_online_talk is "1". An applied job then
        // adds only the applied icon. Otherwise the urgent icon is added when is_urgent is "1",
        // followed by a reply-type icon. For example, chat allowed, not applied, urgent and
        // re_apply_type "5" give chat, urgent, wurihuifu.
        iconResIds.clear();

        // The new-release label is shown only when is_new is "1".
        holder.newReleaseLabel.setVisibility("1".equals(jobInfo.optString("is_new")) ? View.VISIBLE : View.GONE);
        // 在线聊天
        if (jobInfo.optString("allow_online_talk").equals("1")) iconResIds.add(R.mipmap.position_chat_icon);
        //急招
        String isUrgent = jobInfo.optString("is_urgent");
        // 聘/投
        if (isApplied) {
            // An applied job skips the urgent and reply-type icons, even if their fields are set.
            iconResIds.add(R.mipmap.have_cast_img);
        } else {
            if (!TextUtils.isEmpty(isUrgent) && isUrgent.equals("1"))
                iconResIds.add(R.mipmap.home_emergency_img);
            // Any re_apply_type other than "2" or "5", including a missing one, adds no icon.
            String reApplyType = jobInfo.optString("re_apply_type");
            if (reApplyType.equals("2")) {
                iconResIds.add(R.mipmap.liangrihuifu);
            } else if (reApplyType.equals("5")) {
                iconResIds.add(R.mipmap.wurihuifu);
            }
        }

        // The icon list and the station text are drawn together as the title.
        holder.positionNameView.updateContent(iconResIds, jobInfo.optString("station"));
        holder.companyNameView.setText(jobInfo.optString("company_name"));
    }

    /**
     * Holds the row's views so that recycled rows skip the lookups. The adapter reads its private
     * fields directly because the class is nested.
     */
    public class ViewHolder {
        private LinearLayout llAllLayout;//选中改变背景色
        private CustomTextImageMix positionNameView;
        private CustomTextImageMix companyNameView;
        private TextView timeText;
        private ImageView newReleaseLabel;
        private ImageView selectedPositionIcon;
        private ImageView companyLogo;
        private TextView addressText;
        private TextView eduText;
        private TextView workYearsText;
        private TextView salaryText;
        private TextView dateText;
        private TextView companyCallingText;
        private TextView recommendFlagText;
        private View topDivisionLine;
        private View positionBottomLine;
        private View companyBottomLine;
    }

}
