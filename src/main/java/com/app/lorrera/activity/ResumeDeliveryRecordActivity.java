/*
 * Lists the user's job applications from the get_apply_list API, using PagedListActivity's paging.
 * Each row shows a record's station, salary text, company, status text and apply time. Tapping a
 * row opens JobDetailSlideActivity with that record's job_flag.
 */
package com.app.lorrera.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.app.lorrera.R;

import org.json.JSONObject;

/**
 * 投递记录: the jobs the user applied for, with the application's state; a row opens the job.
 */
public class ResumeDeliveryRecordActivity extends PagedListActivity {
    /**
     * Reads the inherited items list directly, so showItems only has to notify it after each page.
     */
    private RecordAdapter adapter = new RecordAdapter();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_resume_delivery_record);
        initTitleBar();
        initLoadingViews();
        initLoadingFailViews();
        setTitle("投递记录");
        // Called last: it binds the list, shows the loading state and sends the page-1 request
        // straight away.
        initPagedList(adapter, "get_apply_list", "没有投递记录显示,去找找自己心仪的职位投递吧！");
    }

    @Override
    protected void showItems() {
        adapter.notifyDataSetChanged();
    }

    /** One row per application: station, salary, company, state and time. */
    private class RecordAdapter extends BaseAdapter {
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
            // Reuses convertView when one is given, so every field and the click listener are set
            // again for the new position.
            View view = convertView != null ? convertView
                    : getLayoutInflater().inflate(R.layout.item_resume_delivery_record, parent, false);
            final JSONObject record = items.get(position);
            ((TextView) view.findViewById(R.id.tv_stationName)).setText(record.optString("station"));
            ((TextView) view.findViewById(R.id.tv_salary)).setText(record.optString("salary_text"));
            ((TextView) view.findViewById(R.id.tv_companyName)).setText(record.optString("company_name"));
            ((TextView) view.findViewById(R.id.tv_status)).setText(record.optString("status_text"));
            ((TextView) view.findViewById(R.id.tv_time)).setText(record.optString("apply_time"));
            // The listener captures this row's record, so a reused view opens the job it is now
            // bound to; this screen's class name is passed as the caller.
            view.setOnClickListener(v -> JobDetailSlideActivity.start(ResumeDeliveryRecordActivity.this,
                    ResumeDeliveryRecordActivity.class.getSimpleName(), record.optString("job_flag")));
            return view;
        }
    }
}
