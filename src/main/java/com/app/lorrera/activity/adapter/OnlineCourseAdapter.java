/*
 * Binds a list of JSON course objects into rows showing a cover image and course details.
 * setCourses swaps in the new list or clears the current one, then redraws every row. Each bind
 * reads its course from the list by data position, fills the views cached by CourseViewHolder, and
 * loads the cover through ImageLoader or shows a placeholder.
 */
package com.app.lorrera.activity.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.lorrera.R;
import com.app.lorrera.utils.CommonUtils;
import com.app.lorrera.utils.ImageLoader;
import com.app.lorrera.utils.TextViewHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class OnlineCourseAdapter extends BaseRecyclerViewAdapter {
    /**
     * Starts as an empty list, so getDataCount is 0 before any data arrives.
     */
    private List<JSONObject> courses = new ArrayList<>();
    private Activity activity;

    public OnlineCourseAdapter(Activity activity) {
        this.activity = activity;
    }

    /**
     * A non-empty list replaces the reference without a copy. A null or empty list clears the
     * current list in place, which empties whatever list was passed in earlier.
     */
    public void setCourses(List<JSONObject> items) {
        if (items != null && items.size() > 0) {
            courses = items;
        } else {
            courses.clear();
        }
        notifyDataSetChanged();
    }

    @Override
    public int getDataCount() {
        // Counts zero rows when the list is null.
        return (courses == null ? 0 : courses.size());
    }

    @Override
    protected BaseRecyclerViewAdapter.DefaultViewHolder createDefaultViewHolder(ViewGroup parent) {
        return new CourseViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_online_course, parent, false));
    }

    @Override
    public void bindDefaultViewHolder(BaseRecyclerViewAdapter.DefaultViewHolder viewHolder, int position, int dataPosition) {
        CourseViewHolder holder = (CourseViewHolder) viewHolder;
        JSONObject course = courses.get(dataPosition);

        // Without a cover URL, the tag is cleared and the placeholder shown. Otherwise the tag
        // records the URL and the image loads with the same placeholder on error, with 5 dp
        // converted to pixels passed along.
        String coverUrl = course.optString("picture_url");
        if (TextUtils.isEmpty(coverUrl)) {
            holder.coverImage.setTag("");
            holder.coverImage.setImageResource(R.mipmap.find_loading);
        } else {
            holder.coverImage.setTag(coverUrl);
            ImageLoader.getInstance().displayWithError(activity, coverUrl, holder.coverImage, R.mipmap.find_loading, CommonUtils.dip2px(5.0F));
        }
        holder.nameView.setText(course.optString("course_name"));
        holder.teacherView.setText(course.optString(""));
        holder.priceView.setText(course.optString(""));
        holder.studiedView.setText(course.optString(""));
        TextViewHelper.setTextOrHide(holder.gradeView, course.optString(""));
    }

    /**
     * Looks up the six row views once per inflated row so that binds only set their content.
     */
    private class CourseViewHolder extends BaseRecyclerViewAdapter.DefaultViewHolder {
        private ImageView coverImage;
        private TextView nameView;
        private TextView teacherView;
        private TextView priceView;
        private TextView studiedView;
        private TextView gradeView;

        public CourseViewHolder(final View view) {
            super(view);
            coverImage = view.findViewById(R.id.riv_leftAdvImg);
            nameView = view.findViewById(R.id.tv_leftAdvName);
            teacherView = view.findViewById(R.id.tv_classTeacher);
            priceView = view.findViewById(R.id.tv_classPrice);
            studiedView = view.findViewById(R.id.tv_studied);
            gradeView = view.findViewById(R.id.tv_teacherGrade);
        }
    }
}
