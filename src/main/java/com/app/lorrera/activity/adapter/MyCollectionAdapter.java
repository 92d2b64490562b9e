/*
 * Backs a list of saved job postings. Each row shows a JSONObject's company, station, area,
 * requirement and salary text, a status badge and a swipe-revealed delete button. setData swaps in
 * the list and a list of string maps. getView reuses or inflates a row, binds it through bindViews
 * and updateStatus, and wires a row click that opens JobDetailSlideActivity with those maps and a
 * delete click that runs deleteFavourite. deleteFavourite sends a del_job_favourite request; on
 * success it removes the entry, tells ActivityHelper and redraws the list. The hosting Activity
 * must be a MyCollectionJobActivity, because the delete path casts to it to show loading and the
 * empty page.
 */
package com.app.lorrera.activity.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.lorrera.NetWorkRequest;
import com.app.lorrera.R;
import com.app.lorrera.activity.JobDetailSlideActivity;
import com.app.lorrera.activity.MyCollectionJobActivity;
import com.app.lorrera.callback.StringCallback;
import com.app.lorrera.utils.ActivityHelper;
import com.app.lorrera.utils.LogUtils;
import com.app.lorrera.utils.ToastUtils;
import com.mcxtzhang.swipemenulib.SwipeMenuLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MyCollectionAdapter extends BaseAdapter {

    /**
     * Starts empty, so getCount is 0 before setData; after setData this is the caller's own list
     * object, so removals here also change it.
     */
    private List<JSONObject> items;
    /**
     * String maps handed unchanged to JobDetailSlideActivity.startWithList on every row click and
     * not read anywhere else here.
     */
    private ArrayList<HashMap<String, String>> extras;
    private Activity activity;
    /**
     * Shared helper that draws each row's selected icon and is told when a saved job is removed.
     */
    private ActivityHelper helper;

    public MyCollectionAdapter(Activity activity, ActivityHelper helper) {
        items = new ArrayList<>();
        extras = new ArrayList<>();
        this.activity = activity;
        this.helper = helper;
    }

    /**
     * A null items argument keeps the current list, but extras is replaced as given, null
     * included; the list is redrawn either way.
     */
    public void setData(List<JSONObject> items, ArrayList<HashMap<String, String>> extras) {
        if (items != null) {
            this.items = items;
        }
        this.extras = extras;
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        final CollectionViewHolder holder;
        try {
            // Rows are recycled: a new row is inflated and its views looked up once, then cached
            // in the tag, and a recycled row reuses that cached holder.
            if (convertView == null) {
                holder = new CollectionViewHolder();
                convertView = LayoutInflater.from(activity).inflate(R.layout.item_my_collection_job, null);
                holder.companyName = (TextView) convertView.findViewById(R.id.tv_companyName);
                holder.stationName = (TextView) convertView.findViewById(R.id.tv_stationName);
                holder.salary = (TextView) convertView.findViewById(R.id.tv_salary);
                holder.addressAndSize = (TextView) convertView.findViewById(R.id.tv_addressAndSize);
                holder.eduAndExperience = (TextView) convertView.findViewById(R.id.tv_eduAndExperience);
                holder.statusText = (TextView) convertView.findViewById(R.id.tv_isApplied);
                holder.deleteButton = (TextView) convertView.findViewById(R.id.tv_delete);
                holder.itemLayout = (RelativeLayout) convertView.findViewById(R.id.rl_item);
                holder.selectedIcon = (ImageView) convertView.findViewById(R.id.iv_selectedPosition);
                convertView.setTag(holder);

            } else {
                holder = (CollectionViewHolder) convertView.getTag();
            }

            final JSONObject data = items.get(position);
            final String jobFlag = data.optString("job_flag");
            // is_applied of 1 marks the row selected, and recruit_type "3" is passed as the agent
            // flag; missing keys give 0 and "" through optInt and optString, so both become false.
            boolean isSelected = data.optInt("is_applied") == 1;
            boolean isAgent = data.optString("recruit_type").equals("3");

            helper.showSelectedIcon(holder.selectedIcon, jobFlag, isSelected, isAgent);
            // Listeners are set on every bind, not only at inflate, so a recycled row always acts
            // on its current jobFlag and position.
            holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    JobDetailSlideActivity.startWithList(activity, jobFlag, "", "", 260, extras);
                }
            });
            holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closes whichever swipe menu SwipeMenuLayout has cached before deleting, so
                    // no row is left open after the list changes.
                    if (SwipeMenuLayout.getViewCache() != null) {
                        SwipeMenuLayout.getViewCache().smoothClose();
                    }
                    deleteFavourite(jobFlag, position);
                }
            });
            bindViews(holder, data);
        } catch (Exception ex) {
            LogUtils.logError(ex.getLocalizedMessage());
        }
        return convertView;
    }

    /**
     * Fills the text views through optString, which yields an empty string for missing keys, then
     * hands is_applied and status to updateStatus.
     */
    private void bindViews(CollectionViewHolder holder, JSONObject data) {//绑定item内容数据
        try {
            int isApplied = data.optInt("is_applied");
            String status = data.optString("status");
            holder.companyName.setText(data.optString("company_name"));
            holder.stationName.setText(data.optString("station"));
            holder.addressAndSize.setText(data.optString("area_name"));
            holder.eduAndExperience.setText(data.optString("require_text"));
            holder.salary.setText(data.optString("salary_text"));
            updateStatus(holder, isApplied, status);
        } catch (Exception ex) {
            LogUtils.logError(ex.getLocalizedMessage());
        }
    }

    /**
     * Picks the badge in order: is_applied of 1 wins over status, then the two known status
     * strings, and any other status hides the badge. Example: is_applied 0 with status "已停招" gets
     * color_cccccc text and the cccccc stroke shape.
     */
    private void updateStatus(CollectionViewHolder holder, int isApplied, String status) {//绑定item状态
        try {
            // Resets colour and visibility first, because the row may be recycled from one whose
            // badge was hidden.
            holder.statusText.setTextColor(Color.parseColor("#B2b2b2"));
            holder.statusText.setVisibility(View.VISIBLE);
            if (isApplied == 1) {
                holder.statusText.setTextColor(activity.getResources().getColor(R.color.base_color));
                holder.statusText.setText("已投");
                holder.statusText.setBackground(activity.getResources().getDrawable(R.drawable.shape_stroke_00c78c_solid_ffffff_corners2));
            } else if (status.equals("招聘中")) {
                holder.statusText.setTextColor(activity.getResources().getColor(R.color.base_color));
                holder.statusText.setText("招聘中");
                holder.statusText.setBackground(activity.getResources().getDrawable(R.drawable.shape_stroke_00c0c7_solid_ffffff_corners2));
            } else if (status.equals("已停招")) {
                holder.statusText.setTextColor(activity.getResources().getColor(R.color.color_cccccc));
                holder.statusText.setText("已停招");
                holder.statusText.setBackground(activity.getResources().getDrawable(R.drawable.shape_stroke_cccccc_solid_ffffff_corners2));
            } else {
                holder.statusText.setVisibility(View.GONE);
            }
        } catch (Exception ex) {
            LogUtils.logError(ex.getLocalizedMessage());
        }
    }

    /**
     * Shows the loading overlay, then sends del_job_favourite with the job flag in the query; the
     * callback decides the outcome.
     */
    private void deleteFavourite(final String jobFlag, final int position) {
        // The object is captured now so the later removal finds this entry by identity, even if
        // the list changed while the request was pending.
        final JSONObject target = items.get(position);
        ((MyCollectionJobActivity) activity).showLoading("删除中...");
        NetWorkRequest.request(activity, "del_job_favourite&job_flag=" + jobFlag, null, new StringCallback() {
            @Override
            public void onResponse(String response) {
                JSONObject json;
                try {
                    json = new JSONObject(response);
                    if (json.optBoolean("success")) {
                        // Removes the entry captured when the delete was requested.
                        items.remove(target);
                        // When the last entry is gone, the activity switches to its empty page
                        // state with a no-saved-jobs message.
                        if (items.size() <= 0) {
                            ((MyCollectionJobActivity) activity).showPageState(3, "没有收藏的职位，去找找自己心仪的职位吧！");
                        }

                        helper.onJobRemoved(jobFlag);
                        ToastUtils.showToast("删除成功");
                    } else {
                        // A failure reply shows the server's msg; if msg is absent, getString
                        // throws and the JSONException branch logs it instead.
                        ToastUtils.showToast(json.getString("msg"));
                    }
                } catch (JSONException e) {
                    LogUtils.logError(e.getLocalizedMessage());
                } finally {
                    ((MyCollectionJobActivity) activity).hideLoading();
                    notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Caches a row's views in the row tag so getView does not search the layout on each rebind.
     */
    class CollectionViewHolder {

        private TextView companyName;
        private TextView stationName;
        private TextView addressAndSize;
        private TextView eduAndExperience;
        private TextView statusText;
        private TextView salary;
        private TextView deleteButton;

        private RelativeLayout itemLayout;
        private ImageView selectedIcon;

    }
}
