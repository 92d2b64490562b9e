package com.app.lorrera.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.TextView;

import com.app.lorrera.NetWorkRequest;
import com.app.lorrera.R;
import com.app.lorrera.activity.adapter.ReleasedHouseAdapter;
import com.app.lorrera.utils.LogUtils;
import com.app.lorrera.utils.ToastUtils;
import com.app.lorrera.widget.SListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 已发布房源管理: the user's rental listings on three pages, 1 已发布, 2 未通过 (editable), 3 已下架
 * (with the reason). The "currentPage" extra picks the first page shown.
 */
public class MyAlreadyReleasedHouseActivity extends BaseActivity {
    private SwipeRefreshLayout refreshLayout;
    private SListView listView;
    private ReleasedHouseAdapter adapter;
    private List<JSONObject> houses = new ArrayList<>();
    private TextView[] pageTabs;
    private int currentPage = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_already_released_house);
        initTitleBar();
        initLoadingViews();
        initLoadingFailViews();
        setTitle("我的房源");
        pageTabs = new TextView[]{findViewAndBindClick(R.id.tv_pageReleased, true),
                findViewAndBindClick(R.id.tv_pageNotPassed, true), findViewAndBindClick(R.id.tv_pageOffShelf, true)};
        listView = findView(R.id.listView);
        refreshLayout = findView(R.id.swipeRefreshLayout);
        listView.setSwipeRefreshLayout(refreshLayout);
        adapter = new ReleasedHouseAdapter(this);
        listView.setAdapter(adapter);
        refreshLayout.setOnRefreshListener(() -> {
            refreshLayout.setRefreshing(true);
            reload();
        });
        listView.setUpPullRefreshListener(() -> {
            pageIndex++;
            loadHouses();
        });
        String page = getIntent().getStringExtra("currentPage");
        switchPage("2".equals(page) ? 2 : "3".equals(page) ? 3 : 1);
    }

    private void switchPage(int page) {
        currentPage = page;
        for (int i = 0; i < pageTabs.length; i++) {
            pageTabs[i].setSelected(i == page - 1);
        }
        houses.clear();
        adapter.setData(houses, currentPage);
        showLoadingStateOnly(1);
        reload();
    }

    private void reload() {
        pageIndex = 1;
        pageTitle = "";
        loadHouses();
    }

    private void loadHouses() {
        final int page = currentPage;
        HashMap<String, String> params = new HashMap<>();
        params.put("type", String.valueOf(page));
        params.put("page_pageno", pageIndex + "");
        params.put("page_pagesize", pageSize + "");
        params.put("updateflag", pageTitle);
        NetWorkRequest.request(this, "get_myrent_list", params, response -> {
            // A page switched away from while loading drops its answer.
            if (page != currentPage) return;
            boolean success = false;
            int size = 0;
            try {
                JSONObject json = new JSONObject(response);
                success = json.optBoolean("success");
                if (success) {
                    if (pageIndex <= 1) {
                        pageIndex = 1;
                        pageTitle = json.optString("time");
                        houses.clear();
                    }
                    JSONObject data = json.optJSONObject("data");
                    JSONArray array = data == null ? null : data.optJSONArray("list");
                    size = array == null ? 0 : array.length();
                    for (int i = 0; i < size; i++) {
                        houses.add(array.optJSONObject(i));
                    }
                }
                listView.onLoadFinished(success, size > 0);
                if (houses.size() > 0) {
                    showLoadingStateOnly(2);
                    if (!success) ToastUtils.showToast("加载数据失败!");
                } else {
                    showLoadingState(3, success ? "暂无信息！" : json.optString("msg"));
                }
            } catch (Exception e) {
                showLoadingState(3, "对不起，没找到您要的信息！");
                LogUtils.logError(e.getLocalizedMessage());
            } finally {
                refreshLayout.setRefreshing(false);
                adapter.setData(houses, currentPage);
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_pageReleased:
                switchPage(1);
                break;
            case R.id.tv_pageNotPassed:
                switchPage(2);
                break;
            case R.id.tv_pageOffShelf:
                switchPage(3);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 257 edit button, 258 row of page 2: a saved listing reloads the page.
        if ((requestCode == 257 || requestCode == 258) && resultCode == RESULT_OK) {
            reload();
        }
    }

    /** Called by ReleasedHouseAdapter when the last listing was deleted. */
    public void showPageState(int state, String msg) {
        showLoadingState(state, msg);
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
        reload();
    }

    @Override
    public void onBackClick() {
        super.onBackClick();
        finish();
    }
}
