/*
 * Shows resume search results, binding each JSON item to a row with an avatar, basic details,
 * desired position, a new-resume badge and a text color that depends on whether the resume was
 * viewed. setKeyword stores the search term, which goes to the detail screen with the presenter's
 * resume list when a row is tapped. A tap opens the detail screen only if the user has a bound
 * company account; otherwise it shows a dialog for binding one. The detail screen is started from
 * FindSearchResumeActivity with request code 354, so the result goes there. setItems does not
 * refresh the list, so the caller must call notifyDataSetChanged.
 */
package com.lorrera.recruit.view.adapater;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorrera.recruit.R;
import com.lorrera.recruit.presenter.SearchResumePresenter;
import com.lorrera.recruit.utils.CommonUtils;
import com.app.lorrera.utils.ImageLoader;
import com.lorrera.recruit.utils.UserPrefs;
import com.lorrera.recruit.view.FindSearchResumeActivity;
import com.lorrera.recruit.view.ResumeDetailSlideActivity;
import com.lorrera.recruit.widget.BindCompanyAccountDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class SearchResumeAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private Activity activity;
    private List<JSONObject> items = new ArrayList<>();
    /**
     * Stays null until setKeyword is called and is sent as searchResumeKeyword when a row is
     * opened.
     */
    private String searchKeyword;
    private SearchResumePresenter presenter;
    private FindSearchResumeActivity searchActivity;

    public SearchResumeAdapter(Activity activity, SearchResumePresenter presenter, FindSearchResumeActivity searchResumeActivity) {
        this.activity = activity;
        this.presenter = presenter;
        this.searchActivity = searchResumeActivity;
        inflater = LayoutInflater.from(activity);
    }

    public void setKeyword(String keyword) {
        this.searchKeyword = keyword;
    }

    /**
     * Stores the reference only; the list is not redrawn here.
     */
    public void setItems(List<JSONObject> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        // A row is inflated only when there is no recycled view, and its child lookups are cached
        // in the tag.
        if (view == null) {
            viewHolder = new ViewHolder();
            view = inflater.inflate(R.layout.enp_item_home_page, null);
            viewHolder.avatar = view.findViewById(R.id.iv_header);
            viewHolder.nameText = view.findViewById(R.id.tv_name);
            viewHolder.workYearsText = view.findViewById(R.id.tv_work_years);
            viewHolder.refreshTimeText = view.findViewById(R.id.tv_resume_refresh_time);
            viewHolder.lastJobText = view.findViewById(R.id.tv_last_job_and_years);
            viewHolder.hopePositionText = view.findViewById(R.id.tv_hope_position);
            viewHolder.salaryText = view.findViewById(R.id.tv_salary);
            viewHolder.ageText = view.findViewById(R.id.tv_age);
            viewHolder.educationText = view.findViewById(R.id.tv_edu);
            viewHolder.sexIcon = view.findViewById(R.id.iv_sex);
            viewHolder.lastSeeJobText = view.findViewById(R.id.tv_lastSeeJob);
            viewHolder.newResumeIcon = view.findViewById(R.id.iv_newResume);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        JSONObject item = items.get(i);
        String photo = item.optString("photo");
        String sexName = item.optString("sex_name");
        // Sex comes from sex_name; only "男" counts as male, and any other value picks the female
        // avatar and icon.
        boolean isMan = sexName.equals("男");

        int defaultHeadResId;
        if (isMan) {
            defaultHeadResId = R.mipmap.enp_head_male_icon;
        } else {
            defaultHeadResId = R.mipmap.enp_head_female_icon;
        }

        // The default avatar is set before loading so a recycled row does not keep the previous
        // photo.
        viewHolder.avatar.setImageResource(defaultHeadResId);
        if (!TextUtils.isEmpty(photo)) {
            // The tag records the requested URL; rows without a photo get an empty tag and keep
            // the default image.
            viewHolder.avatar.setTag(photo);
            ImageLoader.getInstance().loadImageCached(activity, photo,
                    viewHolder.avatar, defaultHeadResId, true);
        } else {
            viewHolder.avatar.setTag("");
        }
        viewHolder.workYearsText.setText(item.optString("work_year"));
        viewHolder.nameText.setText(item.optString("user_name"));
        viewHolder.ageText.setText(item.optString("age"));
        viewHolder.educationText.setText(item.optString("degree_name"));

        viewHolder.refreshTimeText.setText(item.optString("refresh_time"));
        // Clears any drawables on the refresh time text so it shows text only.
        viewHolder.refreshTimeText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        viewHolder.lastJobText.setText(item.optString("last_work_string"));

        String station = item.optString("station");
        // Example: station "司机" gives "希望从事：司机"; an empty station leaves the text blank instead of
        // showing the bare prefix.
        viewHolder.hopePositionText.setText(TextUtils.isEmpty(station) ? "" : "希望从事：" + station);
        viewHolder.salaryText.setText(item.optString("salary"));
        // The badge shows only when is_new is exactly "1"; a missing value hides it.
        boolean isNewResume = "1".equals(item.optString("is_new"));

        viewHolder.newResumeIcon.setVisibility(isNewResume ? View.VISIBLE : View.GONE);
        int sexResId;
        if (isMan) {
            sexResId = R.mipmap.enp_find_male_icon;
        } else {
            sexResId = R.mipmap.enp_find_female_icon;
        }
        viewHolder.sexIcon.setImageResource(sexResId);
        // The last-seen-job text is hidden on every row.
        viewHolder.lastSeeJobText.setVisibility(View.GONE);
        final String resumeId = item.optString("resume_id");
        // Viewed resumes get a dimmed color. It is applied on every bind so recycled rows do not
        // keep another row's color.
        boolean isViewed = CommonUtils.isResumeViewed(resumeId);
        int textColor = ContextCompat.getColor(activity, isViewed ? R.color.enp_color_base_font_after_look : R.color.enp_color_base_font);
        viewHolder.nameText.setTextColor(textColor);
        viewHolder.ageText.setTextColor(textColor);
        viewHolder.workYearsText.setTextColor(textColor);
        viewHolder.educationText.setTextColor(textColor);
        viewHolder.lastJobText.setTextColor(textColor);
        viewHolder.salaryText.setTextColor(textColor);

        view.setOnClickListener(v -> {
            // The binding check runs at tap time, so a user who binds an account later can open
            // resumes without the list being rebuilt.
            if (UserPrefs.getBindAccount()) {
                Intent intent = new Intent(activity, ResumeDetailSlideActivity.class);
                Bundle b = new Bundle();
                b.putSerializable("resumeSlideDataList", presenter.getResumes());
                b.putString("resume_id", resumeId);
                b.putString("apply_id", item.optString("apply_id"));
                // Along with the resume list and ids, the bundle carries resumeSource "2" and the
                // current keyword; the result returns to the search screen with request code 354.
                b.putString("resumeSource", "2");
                b.putString("searchResumeKeyword",searchKeyword);
                intent.putExtras(b);
                searchActivity.startActivityForResult(intent, 354);
            } else {
                new BindCompanyAccountDialog(activity).show();
            }
        });
        return view;
    }

    public class ViewHolder {
        private ImageView avatar;
        private ImageView sexIcon;
        private TextView nameText;
        private TextView workYearsText;
        private TextView educationText;
        private TextView salaryText;
        private TextView refreshTimeText;
        private TextView lastJobText;
        private TextView hopePositionText;
        private TextView lastSeeJobText;
        private TextView ageText;
        private ImageView newResumeIcon;
    }
}
