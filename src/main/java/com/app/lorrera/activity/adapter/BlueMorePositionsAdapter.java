/*
 * Shows a company's open positions as list rows, one JSONObject per job. The host hands over the
 * whole list through setData, which picks a full invalidate or a plain change notice based on the
 * host's page index. getView recycles rows through a ViewHolder kept in the view tag, then
 * bindView fills in text, tag icons and reward badges. The row colours show whether JobUtils
 * reports the job as viewed, and a row click passes the job flag and spread id to the host's
 * openJobDetail.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.lorrera.R;
import com.app.lorrera.activity.BlueMorePositionsActivity;
import com.app.lorrera.utils.JobUtils;
import com.app.lorrera.utils.LocationHelper;
import com.app.lorrera.utils.LogUtils;
import com.app.lorrera.widget.CustomTextImageMix;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 企业蓝标->更多在招职位
 */

public class BlueMorePositionsAdapter extends BaseAdapter {
    /**
     * The row click casts to BlueMorePositionsActivity; the simplified home binds its rows here and sets its own click.
     */
    private Activity activity;
    /**
     * The adapter keeps the caller's list itself, not a copy, so later changes to that list show
     * up here. It starts empty so getCount returns 0 before any data arrives.
     */
    private List<JSONObject> jobList = new ArrayList<>();
    /**
     * Scratch list shared by every row. bindView clears it and refills it for each job before
     * handing it to positionName.
     */
    private List<Integer> tagIcons = new ArrayList<>();

    public BlueMorePositionsAdapter(Activity activity) {
        this.activity = activity;
    }

    /**
     * A null argument keeps the current list but still sends a notification. For example, with
     * pageIndex 1 the list is invalidated, and with pageIndex 2 it is only marked changed.
     */
    public void setData(List<JSONObject> data) {
        if (data != null) {
            this.jobList = data;
        }
        // The instanceof test short-circuits, so a host that is not a BlueMorePositionsActivity
        // always takes the invalidate branch and pageIndex is never read.
        if (!(activity instanceof BlueMorePositionsActivity) || ((BlueMorePositionsActivity) activity).pageIndex == 1) {//第一页时整个列表重新刷新
            notifyDataSetInvalidated();
        } else {
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return jobList.size();
    }

    @Override
    public Object getItem(int position) {
        return jobList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it does not follow a job when the list is replaced.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Setup that no later bind changes is done only at inflation: the click-effect background,
        // and hiding selectedIcon.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(activity).inflate(R.layout.common_layout_position_item, null);

            holder.layout = convertView.findViewById(R.id.rl_positionLayout);
            holder.positionName = convertView.findViewById(R.id.customTextImageMix_positionName);
            holder.newReleaseLabel = convertView.findViewById(R.id.iv_newReleasePositionLabel);
            holder.selectedIcon = convertView.findViewById(R.id.iv_selectedPosition);
            holder.salary = convertView.findViewById(R.id.tv_salary);
            holder.doubleHoliday = convertView.findViewById(R.id.tv_doubleHoliday);
            holder.eatAndLiving = convertView.findViewById(R.id.tv_eatAndLiving);
            holder.insurance = convertView.findViewById(R.id.tv_insurance);
            holder.addressEduInfo = convertView.findViewById(R.id.tv_addressEduInfo);

            holder.layout.setBackgroundResource(R.drawable.common_list_item_click_effect);
            holder.selectedIcon.setVisibility(View.GONE);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final JSONObject job = jobList.get(position);
        // Both values are captured as finals so the click listener made below opens this row's
        // job, even after the view is recycled.
        final String spreadId = job.optString("spread_id");
        final String jobFlag = job.optString("job_flag");

        // 初始化数据
        bindView(job, holder);

        // 设置投递和浏览的颜色变化
        boolean isBrowseAfterApply = JobUtils.isViewed(jobFlag);
        // A viewed job greys both the name and the salary. Otherwise the name uses color_333333
        // and the salary color_ff8a00.
        holder.positionName.setTextColor(ContextCompat.getColor(activity, isBrowseAfterApply ? R.color.color_999999 : R.color.color_333333));
        holder.salary.setTextColor(ContextCompat.getColor(activity, !isBrowseAfterApply ? R.color.color_ff8a00 : R.color.color_999999));

        // 点击打开 职位详情
        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((BlueMorePositionsActivity) activity).openJobDetail(jobFlag, spreadId);
            }
        });
        return convertView;
    }

    /**
     * Every step runs inside one try. If a step throws, the fields it has already set keep their
     * new values and the later fields keep whatever the recycled row last showed.
     */
    private void bindView(JSONObject info, ViewHolder holder) {

        if (info == null || holder == null)
            return;

        try {
            // A missing is_applied reads as 0 through optInt, so the job counts as not applied.
            boolean isApplied = info.optInt("is_applied") == 1;

            LocationHelper helper = LocationHelper.getInstance();
            // Without map_y or map_x the distance is left empty, so the rest of the row is still
            // bound. Note that y is passed before x.
            String distance = info.has("map_y") && info.has("map_x")
                    ? helper.getDistanceText(info.getString("map_y"), info.getString("map_x")) : "";

            holder.salary.setText(info.optString("salary_text"));
            // With area "A", no coordinates, degree "D" and workyear "W", the text is "A  | D |
            // W", with two spaces because the distance is empty.
            holder.addressEduInfo.setText(info.optString("area_name") + " " + distance + " | " + info.optString("degree_text") + " | " + info.optString("workyear_text"));

            // Only the exact string "1" shows the new-release label. Any other value, or a missing
            // key, hides it.
            holder.newReleaseLabel.setVisibility("1".equals(info.optString("is_new")) ? View.VISIBLE : View.GONE);

            // 设置职位名称后的标签图标
            tagIcons.clear();
            // Icons appear in the order they are added. An applied job gets only have_cast_img
            // here, while any other job may get jipinx1 and then one reply tag.
            if (!isApplied) { // 没有投递才显示 是否紧急 回复频率
                if (info.optString("is_urgent").equals("1")) {
                    tagIcons.add(R.mipmap.jipinx1);
                }

                // 回复频率的标签
                String reApplyType = info.optString("re_apply_type");

                // Only "2" and "5" map to a reply icon. Any other re_apply_type adds nothing.
                if (reApplyType.equals("2")) {
                    tagIcons.add(R.mipmap.liangrihuifu);
                } else if (reApplyType.equals("5")) {
                    tagIcons.add(R.mipmap.wurihuifu);
                }
            } else {
                tagIcons.add(R.mipmap.have_cast_img);
            }

            // 在线沟通的标签
            if (info.optString("allow_online_talk").equals("1"))
                tagIcons.add(R.mipmap.position_chat_icon);

            // Receives the shared tagIcons list, which holds the icons for this job only.
            holder.positionName.updateContent(tagIcons, info.optString("station"));

            // 设置福利和奖励信息
            JSONArray rewards = info.optJSONArray("rewards");

            // All three badges are hidden first so a recycled row does not keep the previous job's
            // badges. The loop then shows only those found in rewards.
            holder.doubleHoliday.setVisibility(View.GONE);
            holder.eatAndLiving.setVisibility(View.GONE);
            holder.insurance.setVisibility(View.GONE);

            // Codes 3, 2 and 1 fill the matching badge, and any other code is ignored. A reward
            // with an empty name leaves its badge hidden. If a code appears twice, the later name
            // wins.
            for (int i = 0; i < rewards.length(); i++) {
                JSONObject reward = rewards.optJSONObject(i);
                int code = reward.optInt("code");
                String name = reward.optString("name");

                if (code == 3) {
                    if (!TextUtils.isEmpty(name)) {
                        holder.doubleHoliday.setVisibility(View.VISIBLE);
                        holder.doubleHoliday.setText(name);
                    }
                } else if (code == 2) {
                    if (!TextUtils.isEmpty(name)) {
                        holder.eatAndLiving.setVisibility(View.VISIBLE);
                        holder.eatAndLiving.setText(name);
                    }
                } else if (code == 1) {
                    if (!TextUtils.isEmpty(name)) {
                        holder.insurance.setVisibility(View.VISIBLE);
                        holder.insurance.setText(name);
                    }
                }
            }
        } catch (Exception e) {
            // The error is logged and not rethrown, so getView still returns the row.
            LogUtils.logError(e.getLocalizedMessage());
        }

    }

    /**
     * Stored with setTag on first inflation so later binds skip findViewById.
     */
    class ViewHolder {
        private CustomTextImageMix positionName; // 职位名称
        private TextView salary; // 薪资
        private TextView doubleHoliday; // 双休
        private TextView eatAndLiving; // 包吃包住
        private TextView insurance; // 五险一金
        private TextView addressEduInfo; // 地址 距离 学历 工作年限
        private RelativeLayout layout;
        private ImageView newReleaseLabel; // 新发布的职位 标签
        private ImageView selectedIcon;  // 选中的图标
    }
}
