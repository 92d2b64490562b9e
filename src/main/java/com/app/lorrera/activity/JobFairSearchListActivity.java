package com.app.lorrera.activity;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

import com.app.lorrera.NetWorkRequest;
import com.app.lorrera.R;
import com.app.lorrera.activity.adapter.JobFairSearchAdapter;
import com.app.lorrera.utils.CommonUtils;
import com.app.lorrera.utils.LogUtils;
import com.app.lorrera.utils.ToastUtils;
import com.app.lorrera.widget.SListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 招聘会职位搜索结果: the positions of the fair on "date_url" that match "keyword" (extras map).
 */
public class JobFairSearchListActivity extends BaseActivity {
    private SwipeRefreshLayout refreshLayout;
    private SListView listView;
    private JobFairSearchAdapter adapter;
    private List<JSONObject> positions = new ArrayList<>();
    private String keyword, dateUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_job_fair_search_list);
        initTitleBar();
        initLoadingViews();
        initLoadingFailViews();
        HashMap<String, String> extras = CommonUtils.getExtras(this);
        keyword = CommonUtils.getParam(extras, "keyword");
        dateUrl = CommonUtils.getParam(extras, "date_url");
        setTitle(keyword);

        listView = findView(R.id.listView);
        refreshLayout = findView(R.id.swipeRefreshLayout);
        listView.setSwipeRefreshLayout(refreshLayout);
        adapter = new JobFairSearchAdapter(this);
        adapter.setDateUrl(dateUrl);
        listView.setAdapter(adapter);
        refreshLayout.setOnRefreshListener(() -> {
            refreshLayout.setRefreshing(true);
            pageIndex = 1;
            pageTitle = "";
            loadPositions();
        });
        listView.setUpPullRefreshListener(() -> {
            pageIndex++;
            loadPositions();
        });
        showLoadingStateOnly(1);
        loadPositions();
    }

    private void loadPositions() {
        HashMap<String, String> params = new HashMap<>();
        params.put("date", dateUrl);
        params.put("keyword", keyword);
        params.put("page_pageno", pageIndex + "");
        params.put("page_pagesize", pageSize + "");
        params.put("updateflag", pageTitle);
        NetWorkRequest.request(this, "searchJobs", params, response -> {
            boolean success = false;
            int size = 0;
            try {
                JSONObject json = new JSONObject(response);
                success = json.optBoolean("success");
                if (success) {
                    if (pageIndex <= 1) {
                        pageIndex = 1;
                        pageTitle = json.optString("time");
                        positions.clear();
                    }
                    JSONArray array = json.optJSONArray("data");
                    size = array == null ? 0 : array.length();
                    for (int i = 0; i < size; i++) {
                        positions.add(array.optJSONObject(i));
                    }
                }
                listView.onLoadFinished(success, size > 0);
                if (positions.size() > 0) {
                    showLoadingStateOnly(2);
                    if (!success) ToastUtils.showToast("加载数据失败!");
                } else {
                    showLoadingState(3, success ? "没有找到相关职位！" : json.optString("msg"));
                }
            } catch (Exception e) {
                showLoadingState(3, "对不起，没找到您要的信息！");
                LogUtils.logError(e.getLocalizedMessage());
            } finally {
                refreshLayout.setRefreshing(false);
                adapter.setItems(positions);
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
        loadPositions();
    }

    @Override
    public void onBackClick() {
        super.onBackClick();
        finish();
    }
}
