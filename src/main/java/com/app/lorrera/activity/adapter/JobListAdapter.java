/*
 * Binds a paged list of job JSON objects into rows grouped under their company, and uses each
 * job's rowNumber and totalJob to decide which dividers, company header and more-positions footer
 * show. The host must be a NearWorkListActivity: setData reads its pageIndex, and the click
 * handlers read its jobItems and params. getView reuses rows through ViewHolder. It then calls
 * updateDividers for the grouping lines and bindJobInfo for text, logo and icon rows. The two icon
 * lists are fields shared by all rows and rebuilt on every bind.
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
import com.app.lorrera.activity.JobDetailSlideActivity;
import com.app.lorrera.activity.MorePositionsActivity;
import com.app.lorrera.activity.NearWorkListActivity;
import com.app.lorrera.utils.CommonUtils;
import com.app.lorrera.utils.ImageLoader;
import com.app.lorrera.utils.JobUtils;
import com.app.lorrera.utils.LocationHelper;
import com.app.lorrera.utils.LogUtils;
import com.app.lorrera.widget.CustomTextImageMix;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class JobListAdapter extends BaseAdapter
{
    private List<JSONObject> jobs = new ArrayList<>(); //职位列表
    private Activity activity;

    /**
     * Scratch lists reused on each bind: tagIcons goes to the company name and rightIcons to the
     * job title through updateContent, and both are cleared at the start of bindJobInfo.
     */
    private List<Integer> tagIcons = new ArrayList<>(); //企业标签
    private List<Integer> rightIcons = new ArrayList<>(); //职位标签

    /**
     * Kept from the latest setData call and passed to LocationHelper in bindJobInfo.
     */
    private String searchKeyword;
    private String cityCode;

    public JobListAdapter(Activity activity)
    {
        this.activity = activity;
    }

    /**
     * Stores the list by reference, and a null list keeps the previous rows but still notifies.
     * pageIndex 1 triggers notifyDataSetInvalidated, and any other page triggers
     * notifyDataSetChanged.
     */
    public void setData(List<JSONObject> jobs, String searchKeyword, String cityCode)
    {
        this.searchKeyword = searchKeyword;
        this.cityCode = cityCode;

        if (jobs != null)
        {
            this.jobs = jobs;
        }

        if (((NearWorkListActivity) activity).pageIndex == 1)
        {
            notifyDataSetInvalidated();
        } else
        {
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount()
    {
        return this.jobs.size();
    }

    @Override
    public Object getItem(int position)
    {
        return this.jobs.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // The row id is the list index, so ids shift whenever the list is replaced.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {

        // Any exception while binding is logged, and the row is returned as far as it was bound.
        try
        {
            ViewHolder viewHolder;

            if (convertView != null)
            {
                viewHolder = (ViewHolder) convertView.getTag();
            } else
            {
                // Done only when a row is inflated: lookups are cached in the holder, and the
                // selected icon and both backgrounds are set once, since no later bind changes
                // them.
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(this.activity).inflate(R.layout.common_item_position_list, null);
                viewHolder.positionLayout = (RelativeLayout) convertView.findViewById(R.id.rl_positionLayout);
                viewHolder.morePositionLayout = (RelativeLayout) convertView.findViewById(R.id.rl_morePosition);
                viewHolder.companyLayout = (RelativeLayout) convertView.findViewById(R.id.rl_companyLayout);
                viewHolder.positionName = (CustomTextImageMix) convertView.findViewById(R.id.customTextImageMix_positionName);
                viewHolder.companyName = (CustomTextImageMix) convertView.findViewById(R.id.customTextImageMix_companyName);
                viewHolder.newReleaseLabel = (ImageView) convertView.findViewById(R.id.iv_newReleasePositionLabel);
                viewHolder.selectedIcon = (ImageView) convertView.findViewById(R.id.iv_selectedPosition);
                viewHolder.companyLogo = (ImageView) convertView.findViewById(R.id.iv_companyLogo);
                viewHolder.salaryText = (TextView) convertView.findViewById(R.id.tv_salary);
                viewHolder.addressText = (TextView) convertView.findViewById(R.id.tv_address);
                viewHolder.eduText = (TextView) convertView.findViewById(R.id.tv_edu);
                viewHolder.workYearsText = (TextView) convertView.findViewById(R.id.tv_workYears);
                viewHolder.footPrintFlag = (TextView) convertView.findViewById(R.id.tv_footPrintRecommendFlag);
                viewHolder.companyCalling = (TextView) convertView.findViewById(R.id.tv_companyCalling);
                viewHolder.timeText = (TextView) convertView.findViewById(R.id.tv_time);
                viewHolder.topDivisionLine = convertView.findViewById(R.id.view_topDivisionLine);
                viewHolder.positionBottomLine = convertView.findViewById(R.id.view_positionBottomLine);
                viewHolder.companyBottomLine = convertView.findViewById(R.id.view_companyBottomLine);
                viewHolder.selectedIcon.setVisibility(View.GONE);
                viewHolder.positionLayout.setBackgroundResource(R.drawable.common_list_item_click_effect);
                viewHolder.companyLayout.setBackgroundColor(this.activity.getResources().getColor(R.color.white));
                convertView.setTag(viewHolder);
            }

            // optInt yields 0 and optString yields an empty string when a key is missing.
            JSONObject job = this.jobs.get(position);
            int positionNumber = job.optInt("rowNumber");
            int positionCount = job.optInt("totalJob");
            final String companyId = job.optString("company_id");
            updateDividers(position, positionNumber, positionCount, viewHolder);

            bindJobInfo(job, viewHolder);

            // job_flag keys both the viewed check and the detail screen. Viewed jobs show title
            // and salary in color_999999.
            final String jobFlag = job.optString("job_flag");
            boolean viewed = JobUtils.isViewed(jobFlag);
            viewHolder.positionName.setTextColor(ContextCompat.getColor(this.activity,
                    viewed ? R.color.color_999999 : R.color.color_333333));
            viewHolder.salaryText.setTextColor(ContextCompat.getColor(this.activity,
                    viewed ? R.color.color_999999 : R.color.color_ff8a00));
            // Tapping marks the job viewed and then opens the detail screen with the activity's
            // whole jobItems list. Nothing is refreshed here, so the new color appears on the next
            // bind.
            viewHolder.positionLayout.setOnClickListener(new View.OnClickListener()
            {

                @Override
                public void onClick(View v)
                {
                    JobUtils.addViewed(jobFlag);
                    JobDetailSlideActivity.startWithList(activity, jobFlag, "", "", 260, ((NearWorkListActivity) activity).jobItems);
                }
            });

            // Writes company_id into the activity's own params map rather than a copy, so the key
            // stays in that map after this call.
            viewHolder.morePositionLayout.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    HashMap<String, String> params = ((NearWorkListActivity) activity).params;
                    params.put("company_id", companyId);
                    CommonUtils.startActivity(activity, MorePositionsActivity.class, params);
                }
            });

            return convertView;
        } catch (Exception e)
        {
            LogUtils.logError(e.getLocalizedMessage());
            return convertView;
        }
    }

    /**
     * A null job or holder is ignored. spread_id picks the time slot: if empty, issue_time is
     * shown in color_cccccc, otherwise a fixed label in color_7e84b8.
     */
    private void bindJobInfo(JSONObject job, ViewHolder viewHolder)
    {
        if (job == null || viewHolder == null)
        {
            return;
        }

        try
        {
            boolean hasApplied = job.optInt("is_applied") == 1;
            String spreadID = job.optString("spread_id");
            LocationHelper.getInstance().getDistanceText(searchKeyword, cityCode, job.optString("map_y"), job.optString("map_x"));
            viewHolder.timeText.setText(TextUtils.isEmpty(spreadID) ? job.optString("issue_time") : "精准急招");
            viewHolder.timeText.setTextColor(ContextCompat.getColor(activity,
                    TextUtils.isEmpty(spreadID) ? R.color.color_cccccc : R.color.color_7e84b8));
            viewHolder.salaryText.setText(job.optString("salary_text"));
            viewHolder.addressText.setText(job.optString("area_name"));
            viewHolder.eduText.setText(job.optString("degree_text"));
            viewHolder.workYearsText.setText(job.optString("workyear_text"));
            viewHolder.footPrintFlag.setVisibility(TextUtils.equals(job.optString("is_from_foot"), "1") ? View.VISIBLE : View.GONE);
            viewHolder.companyCalling.setText(job.optString("company_bright_spot"));
            viewHolder.newReleaseLabel.setVisibility("1".equals(job.optString("is_new")) ? View.VISIBLE : View.GONE);
            String logoPath = job.optString("logo_path");
            // The default logo is set first so a recycled row never keeps the previous company's
            // logo. The tag records the path this view was last bound to, or is empty when there
            // is none.
            viewHolder.companyLogo.setImageResource(R.mipmap.company_default_img);

            if (!TextUtils.isEmpty(logoPath))
            {
                viewHolder.companyLogo.setTag(logoPath);
                ImageLoader.getInstance().loadImageCached(activity, logoPath, viewHolder.companyLogo, R.mipmap.company_default_img, true);
            } else
            {
                viewHolder.companyLogo.setTag("");
            }

            // At most one company tag is added. recruit_type -1, 2 and 3 each have their own icon
            // and take precedence over the famous icon. The famous icon shows for any is_famous
            // other than "0", including a missing key, which reads as an empty string.
            String recruitType = job.optString("recruit_type");

            tagIcons.clear();
            rightIcons.clear();

            if (recruitType.equals("-1"))
            {
                tagIcons.add(R.mipmap.home_generation_img);
            } else if (recruitType.equals("2"))
            {
                tagIcons.add(R.mipmap.home_intermediary_img);
            } else if (recruitType.equals("3"))
            {
                tagIcons.add(R.mipmap.home_false_img);
            } else if (!job.optString("is_famous").equals("0"))
            {
                tagIcons.add(R.mipmap.enterprise_famous_icon);
            }

            // An applied job shows only the applied icon; otherwise the urgent icon and a reply
            // icon for re_apply_type 2 or 5 may appear. The chat icon is appended last in both
            // cases. For example, not applied with is_urgent 1, re_apply_type 5 and
            // allow_online_talk 1 gives urgent, reply, chat in that order.
            if (!hasApplied)
            {
                if (job.optString("is_urgent").equals("1"))
                {
                    rightIcons.add(R.mipmap.jipinx1);
                }

                String replyType = job.optString("re_apply_type");
                if (replyType.equals("2"))
                {
                    rightIcons.add(R.mipmap.liangrihuifu);
                } else if (replyType.equals("5"))
                {
                    rightIcons.add(R.mipmap.wurihuifu);
                }
            } else
            {
                rightIcons.add(R.mipmap.have_cast_img);
            }

            if (job.optString("allow_online_talk").equals("1"))
            {
                rightIcons.add(R.mipmap.position_chat_icon);
            }

            viewHolder.companyName.updateContent(tagIcons, job.optString("company_name"));
            viewHolder.positionName.updateContent(rightIcons, job.optString("station"));
        } catch (Exception ex)
        {
            LogUtils.logError(ex.getLocalizedMessage());
        }
    }

    /**
     * With totalJob 3: rowNumber 1 shows the top divider and a position line, 2 shows only the
     * position line, and 3 shows the company layout and hides the position line. Any rowNumber 4
     * shows the company layout, the more-positions footer and the company bottom line, whatever
     * totalJob is.
     */
    private void updateDividers(int index, int positionNumber, int positionCount, ViewHolder viewHolder)
    {
        //分割线
        viewHolder.topDivisionLine.setVisibility(positionNumber == 1 ? View.VISIBLE : View.GONE);
        viewHolder.companyLayout.setVisibility(positionNumber == positionCount || positionNumber == 4 ? View.VISIBLE : View.GONE);
        viewHolder.morePositionLayout.setVisibility(positionNumber == 4 ? View.VISIBLE : View.GONE);
        viewHolder.companyBottomLine.setVisibility(positionNumber == 4 ? View.VISIBLE : View.GONE);
        // INVISIBLE rather than GONE keeps the line's space reserved in the row.
        viewHolder.positionBottomLine.setVisibility(positionCount > 1 && positionNumber != 4 && positionNumber < positionCount ? View.VISIBLE : View.INVISIBLE);

        // The last loaded row always gets a company bottom line, overriding the GONE set above; a
        // rowNumber 4 row already shows it.
        if (index + 1 == this.jobs.size() && positionNumber != 4)
        {
            viewHolder.companyBottomLine.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Stored as the row's tag so that recycled rows skip findViewById.
     */
    class ViewHolder
    {
        private RelativeLayout positionLayout, morePositionLayout, companyLayout;
        private CustomTextImageMix positionName, companyName;
        private ImageView newReleaseLabel, selectedIcon, companyLogo;
        private TextView salaryText, timeText, addressText, eduText, workYearsText, footPrintFlag, companyCalling;
        private View topDivisionLine, positionBottomLine, companyBottomLine;
    }
}
