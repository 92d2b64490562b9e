/*
 * Shows job postings, each a JSONObject, with a position row, company and requirement details, and
 * the recruiter's name and avatar. setData replaces the list and refreshes, optionally scrolling
 * to the top. Each bind builds the icons beside the job title from the item's flags and fills the
 * text views with optString values. It also sets click handlers that open the job detail or the
 * recruiter's page.
 */
package com.app.lorrera.activity.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.lorrera.R;
import com.app.lorrera.activity.HRInfoPageActivity;
import com.app.lorrera.activity.JobDetailSlideActivity;
import com.app.lorrera.activity.WhoLookMyResumeActivity;
import com.app.lorrera.utils.CommonUtils;
import com.app.lorrera.utils.ImageLoader;
import com.app.lorrera.utils.LogUtils;
import com.app.lorrera.widget.CustomTextImageMix;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ChatInterestedPositionAdapter extends BaseRecyclerViewAdapter {
    private List<JSONObject> items;
    private Activity activity;
    /**
     * Scratch list reused across binds; it is cleared at the start of each bind and holds only
     * that row's icons.
     */
    private List<Integer> iconResIds;

    public ChatInterestedPositionAdapter(Activity activity) {
        items = new ArrayList<>();
        iconResIds = new ArrayList<>();
        this.activity = activity;
    }

    /**
     * A null list keeps the current items but still refreshes; flag 1 scrolls to the top first,
     * any other value keeps the scroll position.
     */
    public void setData(List<JSONObject> items, int flag) {
        if (items != null) {
            this.items = items;
        }
        refreshData(flag == 1);
    }

    @Override
    public int getDataCount() {
        return items.size();
    }

    @Override
    protected DefaultViewHolder createDefaultViewHolder(ViewGroup parent) {
        return new ViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_chat_interested_posiiton, parent, false));
    }

    @Override
    public void bindDefaultViewHolder(DefaultViewHolder holder, int position, int dataPos) {
        try {
            // dataPos comes from the base adapter with header and custom rows already subtracted.
            JSONObject item = items.get(dataPos);
            ViewHolder viewHolder = (ViewHolder) holder;
            // optString returns an empty string for a missing key, so the equals checks below
            // never meet null, and a missing job_flag hides the position row.
            String jobFlag = item.optString("job_flag");
            boolean visible = !TextUtils.isEmpty(jobFlag);
            viewHolder.positionLayout.setVisibility(visible ? View.VISIBLE : View.GONE);

            viewHolder.newReleaseLabel.setVisibility("1".equals(item.optString("is_new")) ? View.VISIBLE : View.GONE);

            iconResIds.clear();

            // Icons are added in a fixed order: online chat first, then either the applied mark or
            // the urgent and re_apply_type marks.
            if (item.optString("allow_online_talk").equals("1")) {
                iconResIds.add(R.mipmap.position_chat_icon);
            }
            String is_urgent = item.optString("is_urgent");
            // 是否已投递此岗位
            boolean is_applied = item.optInt("is_applied") == 1;
            // An applied job shows only the applied mark, skipping the urgent and re_apply_type
            // icons; re_apply_type 2 and 5 each pick their own icon, other values none.
            if (is_applied) {
                iconResIds.add(R.mipmap.have_cast_img);
            } else {
                if (!TextUtils.isEmpty(is_urgent) && is_urgent.equals("1")) {
                    iconResIds.add(R.mipmap.home_emergency_img);
                }
                String reApplyType = item.optString("re_apply_type");
                if (reApplyType.equals("2")) {
                    iconResIds.add(R.mipmap.liangrihuifu);
                } else if (reApplyType.equals("5")) {
                    iconResIds.add(R.mipmap.wurihuifu);
                }
            }

            viewHolder.positionName.updateContent(iconResIds, item.optString("station"));

            viewHolder.salary.setText(item.optString("salary_text"));
            viewHolder.companySize.setText(item.optString("company_long_base"));
            viewHolder.address.setText(item.optString("area_name"));
            viewHolder.education.setText(item.optString("degree_text"));
            viewHolder.workYears.setText(item.optString("workyear_text"));

            ImageLoader.getInstance().display(activity, item.optString("head_photo"), viewHolder.hrHead, R.mipmap.chat_user_default);
            String hrStation = item.optString("hr_station");
            // Joins name and station with a middle dot, giving "name·station"; an empty hr_station
            // leaves just the name.
            viewHolder.hrName.setText(item.optString("user_name") + (TextUtils.isEmpty(hrStation) ? "" : "·" + hrStation));

            viewHolder.otherPositionCount.setText(item.optString("job_count_desc"));
            viewHolder.handleResume.setText(item.optString("date_desc"));

            // Listeners are set again on every bind, so a recycled row opens the job and recruiter
            // of the item captured here.
            viewHolder.rootView.setOnClickListener((v) -> {
                JobDetailSlideActivity.start(activity, WhoLookMyResumeActivity.class.getSimpleName(), jobFlag);
            });
            viewHolder.hrInfoLayout.setOnClickListener((v) -> {
                CommonUtils.startActivity(activity, HRInfoPageActivity.class, "key_company_account_id", item.optString("account_id"));
            });
        } catch (Exception e) {
            LogUtils.logError(e.getLocalizedMessage());
        }
    }

    public class ViewHolder extends DefaultViewHolder {
        private View rootView;
        private CustomTextImageMix positionName;
        private TextView salary, address, education, workYears, hrName, otherPositionCount, handleResume;
        private TextView companySize;
        private ImageView newReleaseLabel;
        private RoundedImageView hrHead;
        private RelativeLayout positionLayout;
        private RelativeLayout hrInfoLayout;

        /**
         * Finds every view once per inflated row; bindDefaultViewHolder reads the fields
         * afterwards.
         */
        public ViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            positionName = (CustomTextImageMix) itemView.findViewById(R.id.customTextImageMix_positionName);
            salary = (TextView) itemView.findViewById(R.id.tv_salary);
            address = (TextView) itemView.findViewById(R.id.tv_address);
            education = (TextView) itemView.findViewById(R.id.tv_edu);
            workYears = (TextView) itemView.findViewById(R.id.tv_workYears);
            hrName = (TextView) itemView.findViewById(R.id.tv_hrName);
            otherPositionCount = (TextView) itemView.findViewById(R.id.tv_otherPositionCount);
            handleResume = (TextView) itemView.findViewById(R.id.tv_handleResume);
            companySize = (TextView) itemView.findViewById(R.id.tv_sizeAndNatural);

            hrHead = (RoundedImageView) itemView.findViewById(R.id.iv_hrHead);
            newReleaseLabel = (ImageView) itemView.findViewById(R.id.iv_newReleasePositionLabel);
            hrInfoLayout = (RelativeLayout) itemView.findViewById(R.id.rl_hrInfo);
            positionLayout = (RelativeLayout) itemView.findViewById(R.id.rl_positionLayout);
        }
    }
}
