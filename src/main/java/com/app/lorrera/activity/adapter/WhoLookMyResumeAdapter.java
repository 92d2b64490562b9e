/*
 * Lists the employers who viewed the user's resume. Each row pairs the job they posted with the HR
 * contact's photo, name and activity line. getView recycles rows through a ViewHolder, rebuilds
 * the tag icons in the shared tagIcons list and sets two click targets. The HR block opens
 * HRInfoPageActivity by account_id, and the rest of the row opens JobDetailSlideActivity for the
 * job flag.
 */
package com.app.lorrera.activity.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.lorrera.R;
import com.app.lorrera.activity.HRInfoPageActivity;
import com.app.lorrera.activity.JobDetailSlideActivity;
import com.app.lorrera.activity.WhoLookMyResumeActivity;
import com.app.lorrera.utils.CommonUtils;
import com.app.lorrera.utils.ImageLoader;
import com.app.lorrera.widget.CustomTextImageMix;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 看过我简历的人 列表
 */
public class WhoLookMyResumeAdapter extends BaseAdapter {
    private Activity activity;
    private List<JSONObject> jobList = new ArrayList<>();
    /**
     * Scratch list reused for every row. It is cleared before each job's icons are added.
     */
    private List<Integer> tagIcons = new ArrayList<>();

    public WhoLookMyResumeAdapter(Activity activity) {
        this.activity = activity;
    }

    /**
     * A null argument is ignored and sends no notification.
     */
    public void setData(List<JSONObject> data) {
        if (data != null) {
            jobList = data;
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        try {
            if (convertView != null) {
                holder = (ViewHolder) convertView.getTag();
            } else {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(activity).inflate(R.layout.item_who_look_my_resume, null);

                holder.positionName = convertView.findViewById(R.id.customTextImageMix_positionName);
                holder.salary = convertView.findViewById(R.id.tv_salary);
                holder.address = convertView.findViewById(R.id.tv_address);
                holder.education = convertView.findViewById(R.id.tv_edu);
                holder.workYears = convertView.findViewById(R.id.tv_workYears);
                holder.hrName = convertView.findViewById(R.id.tv_hrName);
                holder.otherPositionCount = convertView.findViewById(R.id.tv_otherPositionCount);
                holder.handleResume = convertView.findViewById(R.id.tv_handleResume);
                holder.sizeAndNature = convertView.findViewById(R.id.tv_sizeAndNatural);
                holder.hrHead = convertView.findViewById(R.id.iv_hrHead);
                holder.newReleaseLabel = convertView.findViewById(R.id.iv_newReleasePositionLabel);
                holder.hrInfoLayout = convertView.findViewById(R.id.rl_hrInfo);
                holder.positionLayout = convertView.findViewById(R.id.rl_positionLayout);

                convertView.setTag(holder);
            }

            final JSONObject jobInfo = jobList.get(position);
            final String jobFlag = jobInfo.optString("job_flag");
            // Rows with an empty job_flag hide the whole position block, so only the HR part is
            // visible.
            holder.positionLayout.setVisibility(TextUtils.isEmpty(jobFlag) ? View.GONE : View.VISIBLE);

            // INVISIBLE, unlike GONE, keeps the label's space in the layout, so rows line up
            // whether or not the job is new.
            holder.newReleaseLabel.setVisibility("1".equals(jobInfo.optString("is_new")) ? View.VISIBLE : View.INVISIBLE);

            tagIcons.clear();

            // 标签设置
            String isUrgent = jobInfo.optString("is_urgent");
            int isApplied = jobInfo.optInt("is_applied");

            // An applied job shows only have_cast_img. Otherwise home_emergency_img comes first
            // when is_urgent is "1", then a reply tag for "2" or "5". This list never adds a chat
            // icon.
            if (isApplied == 1) {
                tagIcons.add(R.mipmap.have_cast_img);
            } else {
                if (!TextUtils.isEmpty(isUrgent) && isUrgent.equals("1")) {
                    tagIcons.add(R.mipmap.home_emergency_img);
                }
                String re_apply_type = jobInfo.optString("re_apply_type");
                if (re_apply_type.equals("2")) {
                    tagIcons.add(R.mipmap.liangrihuifu);
                } else if (re_apply_type.equals("5")) {
                    tagIcons.add(R.mipmap.wurihuifu);
                }
            }

            holder.positionName.updateContent(tagIcons, jobInfo.optString("station"));
            holder.salary.setText(jobInfo.optString("salary_text"));
            holder.sizeAndNature.setText(jobInfo.optString("company_long_base"));

            holder.address.setText(jobInfo.optString("area_name"));
            holder.education.setText(jobInfo.optString("degree_text"));
            holder.workYears.setText(jobInfo.optString("workyear_text"));

            // Loads head_photo into the HR avatar, passing R.mipmap.chat_user_default as the last
            // argument.
            ImageLoader.getInstance().display(activity, jobInfo.optString("head_photo"), holder.hrHead, R.mipmap.chat_user_default);

            String hr_station = jobInfo.optString("hr_station");
            // A user_name "A" with hr_station "B" shows "A · B". With an empty hr_station only "A"
            // is shown.
            holder.hrName.setText(jobInfo.optString("user_name") + (TextUtils.isEmpty(hr_station) ? "" : " · " + hr_station));

            holder.otherPositionCount.setText(jobInfo.optString("job_count_desc"));

            holder.handleResume.setText(jobInfo.optString("date_desc"));

            // The HR block has its own listener, so taps on it are handled here and do not reach
            // the row click set below.
            holder.hrInfoLayout.setOnClickListener(v -> CommonUtils.startActivity(activity, HRInfoPageActivity.class, "key_company_account_id", jobInfo.optString("account_id")));
            // The detail screen gets WhoLookMyResumeActivity's simple class name along with the
            // job flag.
            convertView.setOnClickListener(v -> JobDetailSlideActivity.start(activity, WhoLookMyResumeActivity.class.getSimpleName(), jobFlag));
        } catch (Exception e) {
            // Only the stack trace is printed, and the row is returned with whatever had been
            // bound so far.
            e.printStackTrace();
        }

        return convertView;
    }

    /**
     * Attached as the view tag at inflation so recycled rows skip findViewById.
     */
    class ViewHolder {
        private TextView handleResume;
        private TextView otherPositionCount;
        private TextView hrName;
        private CustomTextImageMix positionName; // 职位名称
        private TextView salary; // 薪资
        private TextView address; // 工作地点
        private TextView education; // 学历
        private TextView workYears; // 要求工作年限
        private TextView sizeAndNature; // x人 · x融资 · x行业
        private RoundedImageView hrHead;  //hr头像
        private ImageView newReleaseLabel; // 新发布的职位 标签
        private RelativeLayout hrInfoLayout; // 点击打开hr的信息
        private RelativeLayout positionLayout;
    }
}
