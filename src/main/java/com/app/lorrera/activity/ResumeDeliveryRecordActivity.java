package com.app.lorrera.activity;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.app.lorrera.NetWorkRequest;
import com.app.lorrera.R;
import com.app.lorrera.utils.LogUtils;
import com.app.lorrera.utils.ToastUtils;
import com.app.lorrera.widget.SListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 投递记录: the jobs the user applied for, with the application's state; a row opens the job.
 */
public class ResumeDeliveryRecordActivity extends BaseActivity {
    private SwipeRefreshLayout refreshLayout;
    private SListView listView;
    private RecordAdapter adapter = new RecordAdapter();
    private List<JSONObject> records = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_resume_delivery_record);
        initTitleBar();
        initLoadingViews();
        initLoadingFailViews();
        setTitle("投递记录");
        listView = findView(R.id.listView);
        refreshLayout = findView(R.id.swipeRefreshLayout);
        listView.setSwipeRefreshLayout(refreshLayout);
        listView.setAdapter(adapter);
        refreshLayout.setOnRefreshListener(() -> {
            refreshLayout.setRefreshing(true);
            pageIndex = 1;
            pageTitle = "";
            loadRecords();
        });
        listView.setUpPullRefreshListener(() -> {
            pageIndex++;
            loadRecords();
        });
        showLoadingStateOnly(1);
        loadRecords();
    }

    private void loadRecords() {
        HashMap<String, String> params = new HashMap<>();
        params.put("page_pageno", pageIndex + "");
        params.put("page_pagesize", pageSize + "");
        params.put("updateflag", pageTitle);
        NetWorkRequest.request(this, "get_apply_list", params, response -> {
            boolean success = false;
            int size = 0;
            try {
                JSONObject json = new JSONObject(response);
                success = json.optBoolean("success");
                if (success) {
                    if (pageIndex <= 1) {
                        pageIndex = 1;
                        pageTitle = json.optString("time");
                        records.clear();
                    }
                    JSONArray array = json.optJSONArray("data");
                    size = array == null ? 0 : array.length();
                    for (int i = 0; i < size; i++) {
                        records.add(array.optJSONObject(i));
                    }
                }
                listView.onLoadFinished(success, size > 0);
                if (records.size() > 0) {
                    showLoadingStateOnly(2);
                    if (!success) ToastUtils.showToast("加载数据失败!");
                } else {
                    showLoadingState(3, success ? "没有投递记录显示,去找找自己心仪的职位投递吧！" : json.optString("msg"));
                }
            } catch (Exception e) {
                showLoadingState(3, "对不起，没找到您要的信息！");
                LogUtils.logError(e.getLocalizedMessage());
            } finally {
                refreshLayout.setRefreshing(false);
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void showLoadingState(int state, String msg) {
        super.showLoadingState(state, msg);
        refreshLayout.setVisibility(state == 2 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onLoadingFailClick() {
        super.onLoadingFailClick();
        showLoadingStateOnly(1);
        pageIndex = 1;
        pageTitle = "";
        loadRecords();
    }

    @Override
    public void onBackClick() {
        super.onBackClick();
        finish();
    }

    /** One row per application: station, salary, company, state and time. */
    private class RecordAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return records.size();
        }

        @Override
        public Object getItem(int position) {
            return records.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView != null ? convertView
                    : getLayoutInflater().inflate(R.layout.item_resume_delivery_record, parent, false);
            final JSONObject record = records.get(position);
            ((TextView) view.findViewById(R.id.tv_stationName)).setText(record.optString("station"));
            ((TextView) view.findViewById(R.id.tv_salary)).setText(record.optString("salary_text"));
            ((TextView) view.findViewById(R.id.tv_companyName)).setText(record.optString("company_name"));
            ((TextView) view.findViewById(R.id.tv_status)).setText(record.optString("status_text"));
            ((TextView) view.findViewById(R.id.tv_time)).setText(record.optString("apply_time"));
            view.setOnClickListener(v -> JobDetailSlideActivity.start(ResumeDeliveryRecordActivity.this,
                    ResumeDeliveryRecordActivity.class.getSimpleName(), record.optString("job_flag")));
            return view;
        }
    }
}
