/*
 * Backs a job list in which each row is a JSONObject showing the station name with status icons,
 * salary, area, degree and work-year text, and a new-release label. getView reuses or inflates a
 * row and greys the name and salary when JobUtils.isViewed reports the job flag. It then binds the
 * fields through bindItem. A row click calls openJobDetail on the hosting MorePositionsActivity
 * with the job flag and spread id. setItems replaces the list and redraws.
 */
package com.app.lorrera.activity.adapter;

import android.app.Activity;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.lorrera.R;
import com.app.lorrera.activity.MorePositionsActivity;
import com.app.lorrera.utils.JobUtils;
import com.app.lorrera.utils.LogUtils;
import com.app.lorrera.widget.CustomTextImageMix;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class PositionListAdapter extends BaseAdapter {

    private List<JSONObject> items;
    private Activity activity;
    /**
     * One scratch list shared by every row: bindItem clears and refills it before passing it to
     * updateContent.
     */
    private List<Integer> iconResIds;

    public PositionListAdapter(Activity activity) {
        this.items = new ArrayList<>();
        this.iconResIds = new ArrayList<>();
        this.activity = activity;
    }

    /**
     * A null argument keeps the current list; the list is redrawn either way.
     */
    public void setItems(List<JSONObject> items) {
        if (items != null) {
            this.items = items;
        }
        notifyDataSetChanged();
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
    public View getView(int position, View convertView, ViewGroup parent) {
        final PositionViewHolder holder;
        // The click background and the hidden selected icon are set once at inflate, since no bind
        // step changes them.
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.common_layout_position_item, null);
            holder = new PositionViewHolder();
            holder.layout = (RelativeLayout) convertView.findViewById(R.id.rl_positionLayout);
            holder.positionName = (CustomTextImageMix) convertView.findViewById(R.id.customTextImageMix_positionName);
            holder.newReleaseLabel = (ImageView) convertView.findViewById(R.id.iv_newReleasePositionLabel);
            holder.selectedIcon = (ImageView) convertView.findViewById(R.id.iv_selectedPosition);
            holder.salary = (TextView) convertView.findViewById(R.id.tv_salary);
            holder.address = (TextView) convertView.findViewById(R.id.tv_address);
            holder.education = (TextView) convertView.findViewById(R.id.tv_edu);
            holder.workYears = (TextView) convertView.findViewById(R.id.tv_workYears);
            holder.layout.setBackgroundResource(R.drawable.common_list_item_click_effect);
            holder.selectedIcon.setVisibility(View.GONE);
            convertView.setTag(holder);
        } else {
            holder = (PositionViewHolder) convertView.getTag();
        }

        final JSONObject data = items.get(position);
        final String jobFlag = data.optString("job_flag");
        final String spreadId = data.optString("spread_id");
        // A viewed job gets color_999999 for both name and salary; otherwise the name uses
        // color_333333 and the salary color_ff5a00.
        boolean isSelected = JobUtils.isViewed(jobFlag);
        holder.positionName.setTextColor(ContextCompat.getColor(activity, isSelected ? R.color.color_999999 : R.color.color_333333));
        holder.salary.setTextColor(ContextCompat.getColor(activity, isSelected ? R.color.color_999999 : R.color.color_ff5a00));
        bindItem(data, holder);//绑定数据
        // The listener is reset on each bind so a recycled row opens its current job.
        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MorePositionsActivity) activity).openJobDetail(jobFlag, spreadId);
            }
        });
        return convertView;
    }

    /**
     * Does nothing for null data or holder; any exception while binding is logged and leaves the
     * row bound as far as it got.
     */
    private void bindItem(JSONObject data, PositionViewHolder holder) {
        if (data == null || holder == null) {
            return;
        }
        try {
            final boolean isApplied = data.optInt("is_applied") == 1;
            boolean isNew = "1".equals(data.optString("is_new"));

            holder.newReleaseLabel.setVisibility(isNew ? View.VISIBLE : View.GONE);
            holder.salary.setText(data.optString("salary_text"));
            holder.address.setText(data.optString("area_name"));
            holder.education.setText(data.optString("degree_text"));
            holder.workYears.setText(data.optString("workyear_text"));

            // Builds the icon list in display order. When not applied, it adds an urgent icon for
            // is_urgent "1" and one reply-time icon for re_apply_type "2" or "5"; when applied, it
            // adds only the applied icon. A chat icon follows for allow_online_talk "1". Example:
            // not applied, is_urgent "1", re_apply_type "5", allow_online_talk "1" gives jipinx1,
            // wurihuifu, position_chat_icon.
            iconResIds.clear();
            if (!isApplied) {
                if (data.optString("is_urgent").equals("1")) {
                    iconResIds.add(R.mipmap.jipinx1);
                }
                String re_apply_type = data.optString("re_apply_type");
                if (re_apply_type.equals("2")) {
                    iconResIds.add(R.mipmap.liangrihuifu);
                } else if (re_apply_type.equals("5")) {
                    iconResIds.add(R.mipmap.wurihuifu);
                }
            } else {
                iconResIds.add(R.mipmap.have_cast_img);
            }
            if (data.optString("allow_online_talk").equals("1")) {
                iconResIds.add(R.mipmap.position_chat_icon);
            }
            holder.positionName.updateContent(iconResIds, data.optString("station"));
        } catch (Exception ex) {
            LogUtils.logError(ex.getLocalizedMessage());
        }
    }

    /**
     * Caches a row's views in its tag for reuse on recycled rows.
     */
    class PositionViewHolder {

        private RelativeLayout layout;
        private CustomTextImageMix positionName;
        private ImageView newReleaseLabel;
        private ImageView selectedIcon;

        private TextView salary;
        private TextView address;
        private TextView education;
        private TextView workYears;
    }
}
