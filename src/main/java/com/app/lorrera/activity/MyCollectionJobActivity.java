package com.app.lorrera.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

import com.app.lorrera.NetWorkRequest;
import com.app.lorrera.R;
import com.app.lorrera.activity.adapter.MyCollectionAdapter;
import com.app.lorrera.utils.ActivityHelper;
import com.app.lorrera.utils.LogUtils;
import com.app.lorrera.utils.ToastUtils;
import com.app.lorrera.widget.SListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 收藏的职位: the user's collected jobs; a row opens the job, swiping deletes it (MyCollectionAdapter).
 */
public class MyCollectionJobActivity extends BaseActivity implements ActivityHelper.ActivityCallback {
    private SwipeRefreshLayout refreshLayout;
    private SListView listView;
    private MyCollectionAdapter adapter;
    private List<JSONObject> jobs = new ArrayList<>();
    private ArrayList<HashMap<String, String>> slideParams = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_collection_job);
        initTitleBar();
        initLoadingViews();
        initLoadingFailViews();
        setTitle("收藏的职位");
        listView = findView(R.id.listView);
        refreshLayout = findView(R.id.swipeRefreshLayout);
        listView.setSwipeRefreshLayout(refreshLayout);
        adapter = new MyCollectionAdapter(this, new ActivityHelper(this));
        listView.setAdapter(adapter);
        refreshLayout.setOnRefreshListener(() -> {
            refreshLayout.setRefreshing(true);
            pageIndex = 1;
            pageTitle = "";
            loadJobs();
        });
        listView.setUpPullRefreshListener(() -> {
            pageIndex++;
            loadJobs();
        });
        showLoadingStateOnly(1);
        loadJobs();
    }

    private void loadJobs() {
        HashMap<String, String> params = new HashMap<>();
        params.put("page_pageno", pageIndex + "");
        params.put("page_pagesize", pageSize + "");
        params.put("updateflag", pageTitle);
        NetWorkRequest.request(this, "get_job_favourite", params, response -> {
            boolean success = false;
            int size = 0;
            try {
                JSONObject json = new JSONObject(response);
                success = json.optBoolean("success");
                if (success) {
                    if (pageIndex <= 1) {
                        pageIndex = 1;
                        pageTitle = json.optString("time");
                        jobs.clear();
                        slideParams.clear();
                    }
                    JSONArray array = json.optJSONArray("data");
                    size = array == null ? 0 : array.length();
                    for (int i = 0; i < size; i++) {
                        JSONObject job = array.optJSONObject(i);
                        jobs.add(job);
                        slideParams.add(JobDetailSlideActivity.buildJobParams(MyCollectionJobActivity.class.getSimpleName(), job.optString("job_flag"), "", "", null));
                    }
                }
                listView.onLoadFinished(success, size > 0);
                if (jobs.size() > 0) {
                    showLoadingStateOnly(2);
                    if (!success) ToastUtils.showToast("加载数据失败!");
                } else {
                    showLoadingState(3, success ? "没有收藏的职位，去找找自己心仪的职位吧！" : json.optString("msg"));
                }
            } catch (Exception e) {
                showLoadingState(3, "对不起，没找到您要的信息！");
                LogUtils.logError(e.getLocalizedMessage());
            } finally {
                refreshLayout.setRefreshing(false);
                adapter.setData(jobs, slideParams);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 260: back from the job detail, where the job may have been un-collected or applied for.
        if (requestCode == 260) {
            pageIndex = 1;
            pageTitle = "";
            loadJobs();
        }
    }

    /** Called by MyCollectionAdapter when the last row was deleted. */
    public void showPageState(int state, String msg) {
        showLoadingState(state, msg);
    }

    @Override
    public void showLoadingState(int state, String msg) {
        super.showLoadingState(state, msg);
        refreshLayout.setVisibility(state == 2 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onDataChanged() {
        adapter.notifyDataSetChanged();
    }

    @Override
    public void showLoading(String message) {
        showLoadingDialog(message);
    }

    @Override
    public void hideLoading() {
        dismissLoadingDialog();
    }

    @Override
    public void onLoadingFailClick() {
        super.onLoadingFailClick();
        showLoadingStateOnly(1);
        pageIndex = 1;
        pageTitle = "";
        loadJobs();
    }

    @Override
    public void onBackClick() {
        super.onBackClick();
        finish();
    }
}
