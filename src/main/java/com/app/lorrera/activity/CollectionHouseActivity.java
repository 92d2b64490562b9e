/*
 * Shows the user's saved rental listings in a paged list with pull-down refresh and pull-up
 * paging. Each request sends the page number, page size and an update flag to "get_rent_fav", and
 * the response's "list" items are appended to houseList, which the adapter displays. The first
 * page clears houseList and stores the server's "time" as the flag for later pages, and a failed
 * later page rolls pageIndex back. The loading overlay and the refresh layout switch together, so
 * the list is visible only in state 2.
 */
package com.app.lorrera.activity;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

import com.app.lorrera.NetWorkRequest;
import com.app.lorrera.R;
import com.app.lorrera.activity.adapter.RentalHouseSimpleAdapter;
import com.app.lorrera.callback.StringCallback;
import com.app.lorrera.utils.LogUtils;
import com.app.lorrera.utils.ToastUtils;
import com.app.lorrera.widget.SListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能：我的收藏-租房收藏
 */
public class CollectionHouseActivity extends BaseActivity {

    private SwipeRefreshLayout refreshLayout;
    private SListView listView;
    private RentalHouseSimpleAdapter adapter;
    /**
     * Accumulates items from all loaded pages and is handed to the adapter after every response.
     */
    private List<JSONObject> houseList = new ArrayList<>();
    /**
     * Reused for every request and cleared first, so no keys from an earlier call remain.
     */
    private HashMap<String, String> requestParams = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collection_house);

        initViews();
        initData();
    }

    //初始化视图
    private void initViews() {
        initTitleBar();
        initLoadingFailViews();
        initLoadingViews();
        setupListViews();
    }

    //设置ListView视图
    private void setupListViews() {
        listView = (SListView) findViewById(R.id.listView);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        listView.setSwipeRefreshLayout(refreshLayout);
        adapter = new RentalHouseSimpleAdapter(this);
        listView.setAdapter(adapter);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshLayout.setRefreshing(true);
                // A refresh restarts at page 1 with an empty flag, so the response supplies a new
                // time and replaces the list.
                pageIndex = 1;
                pageTitle = "";
                requestHouseList();
            }
        });
        listView.setUpPullRefreshListener(new SListView.OnPullUpRefreshListener() {
            @Override
            public void onPullUpRefresh() {
                // Advances the page before the request; the response handler rolls it back if the
                // request fails.
                pageIndex++;
                requestHouseList();
            }
        });
    }

    //初始化数据
    private void initData() {
        setTitle("租房收藏");
        showLoadingStateOnly(1);
        requestHouseList();
    }

    //查询收藏房间列表
    private void requestHouseList() {
        requestParams.clear();
        requestParams.put("page_pageno", pageIndex + "");
        requestParams.put("page_pagesize", pageSize + "");
        // Empty on the first request and after a refresh; later pages send the "time" saved from
        // page 1.
        requestParams.put("updateflag", pageTitle);
        NetWorkRequest.request(this, "get_rent_fav", requestParams, new StringCallback() {
            @Override
            public void onResponse(String result) {
                int sumRows = 0;
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    boolean isSuccess = jsonObject.optBoolean("success");
                    // Undoes the pull-up increment. For example, if page 2 fails, pageIndex
                    // returns to 1, so the next pull-up asks for page 2 again.
                    if (!isSuccess && pageIndex > 1) {
                        pageIndex--;
                    }
                    if (isSuccess) {
                        // Page 1 replaces the list instead of appending to it.
                        if (pageIndex <= 1) {
                            pageIndex = 1;
                            pageTitle = jsonObject.optString("time");
                            houseList.clear();
                        }
                        JSONObject data = jsonObject.optJSONObject("data");
                        JSONArray jsonArray = data == null ? null : data.optJSONArray("list");
                        sumRows = jsonArray == null ? 0 : jsonArray.length();
                        for (int i = 0; i < sumRows; i++) {
                            houseList.add(jsonArray.optJSONObject(i));
                        }
                    }

                    listView.onLoadFinished(isSuccess, sumRows > 0);
                    // On failure, items already loaded stay visible and a toast reports the error.
                    // With no items, the overlay shows "暂无信息！" on success or the server's msg on
                    // failure.
                    if (houseList.size() > 0) {
                        showLoadingStateOnly(2);
                        if (!isSuccess) {
                            ToastUtils.showToast("加载数据失败!");
                        }
                    } else {
                        String hintText = isSuccess ? "暂无信息！" : jsonObject.optString("msg");
                        showLoadingState(3, hintText);
                    }
                } catch (JSONException e) {
                    // A response that cannot be parsed also rolls the page back.
                    if (pageIndex > 1) {
                        pageIndex--;
                    }
                    showLoadingState(3, "对不起，没找到您要的信息！");
                    LogUtils.logError(e.getLocalizedMessage());
                } finally {
                    // Runs on every outcome, so the adapter and the refresh spinner always reflect
                    // houseList.
                    adapter.setData(houseList);
                    adapter.notifyDataSetChanged();
                    refreshLayout.setRefreshing(false);
                }
            }
        });
    }

    @Override
    public void onBackClick() {
        super.onBackClick();
        finish();
    }

    @Override
    public void onLoadingFailClick() {
        super.onLoadingFailClick();
        // Retries with the current pageIndex and pageTitle after showing state 1.
        showLoadingStateOnly(1);
        requestHouseList();
    }

    @Override
    public void showLoadingState(int loadingState, String contentText) {
        super.showLoadingState(loadingState, contentText);
        // Hides the list in every loading state other than 2.
        refreshLayout.setVisibility(loadingState == 2 ? View.VISIBLE : View.GONE);
    }
}
