/*
 * Turns a JSONArray of jobs into rows for BaseQuickAdapter and binds each row's station name into
 * the tv_text chip of the gray single-text layout. Example:
 * [{"station":"Cook"},{"station":"Driver"}] gives two chips, Cook and Driver.
 */
package com.lorrera.recruit.view.adapater;

import android.view.ViewGroup;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lorrera.recruit.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * My recruiting jobs as a row of chips (station names) on the resume search screen.
 */
public class AdvertisingJobAdapter extends BaseQuickAdapter<JSONObject, BaseViewHolder> {

    public AdvertisingJobAdapter() {
        super(R.layout.enp_item_one_text_view_bg_gray, new ArrayList<JSONObject>());
    }

    /**
     * Replaces the rows with the jobs in the array; null gives an empty list.
     */
    public void setJobs(JSONArray jobs) {
        List<JSONObject> list = new ArrayList<>();
        // The null check sits in the loop condition, so a null array gives zero rows.
        for (int i = 0; jobs != null && i < jobs.length(); i++) {
            list.add(jobs.optJSONObject(i));
        }
        // setNewData replaces the adapter's list with the new one and redraws.
        setNewData(list);
    }

    @Override
    protected void convert(BaseViewHolder helper, JSONObject item) {
        // The chip layout is full width; in this horizontal row each chip takes its text's width.
        helper.itemView.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
        helper.setText(R.id.tv_text, item.optString("station"));
    }
}
