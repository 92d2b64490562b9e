package com.app.lorrera.activity;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

import com.app.lorrera.NetWorkRequest;
import com.app.lorrera.R;
import com.app.lorrera.activity.adapter.AttentionEnterpriseAdapter;
import com.app.lorrera.utils.LogUtils;
import com.app.lorrera.utils.ToastUtils;
import com.app.lorrera.widget.SListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Paged list of the companies I follow; the adapter opens a company or unfollows it.
 */
public class AttentionEnterpriseActivity extends BaseActivity {

    private SwipeRefreshLayout swipeRefreshLayout;
    private SListView listView;
    private AttentionEnterpriseAdapter adapter;
    private List<JSONObject> companies = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attention_enterprise);
        initTitleBar();
        initLoadingFailViews();
        initLoadingViews();
        setTitle("关注的企业");
        listView = findView(R.id.listView);
        swipeRefreshLayout = findView(R.id.swipeRefreshLayout);
        listView.setSwipeRefreshLayout(swipeRefreshLayout);
        adapter = new AttentionEnterpriseAdapter(this);
        listView.setAdapter(adapter);
        swipeRefreshLayout.setOnRefreshListener(() -> {
            pageIndex = 1;
            pageTitle = "";
            requestCompanies();
        });
        listView.setUpPullRefreshListener(() -> {
            pageIndex++;
            requestCompanies();
        });
        showLoadingStateOnly(1);
        requestCompanies();
    }

    private void requestCompanies() {
        HashMap<String, String> params = new HashMap<>();
        params.put("page_pageno", pageIndex + "");
        params.put("page_pagesize", pageSize + "");
        params.put("updateflag", pageTitle);
        NetWorkRequest.request(this, "get_attention_company", params, response -> {
            try {
                JSONObject json = new JSONObject(response);
                boolean success = json.optBoolean("success");
                int count = 0;
                if (success) {
                    if (pageIndex == 1) {
                        pageTitle = json.optString("time");
                        companies.clear();
                    }
                    JSONArray array = json.optJSONArray("data");
                    count = array.length();
                    for (int i = 0; i < count; i++) {
                        companies.add(array.optJSONObject(i));
                    }
                }
                listView.onLoadFinished(success, count > 0);
                if (companies.size() > 0) {
                    showLoadingStateOnly(2);
                    if (!success) ToastUtils.showToast("加载数据失败!");
                } else {
                    showLoadingState(3, success ? "您还没有关注的企业" : json.optString("msg"));
                }
            } catch (Exception e) {
                showLoadingStateOnly(3);
                LogUtils.logError(e.getLocalizedMessage());
            } finally {
                swipeRefreshLayout.setRefreshing(false);
                adapter.setItems(companies);
            }
        });
    }

    @Override
    public void onLoadingFailClick() {
        showLoadingStateOnly(1);
        pageIndex = 1;
        pageTitle = "";
        requestCompanies();
    }

    @Override
    public void onBackClick() {
        finish();
    }

    @Override
    public void showLoadingState(int state, String msg) {
        super.showLoadingState(state, msg);
        swipeRefreshLayout.setVisibility(state == 2 ? View.VISIBLE : View.GONE);
    }
}
