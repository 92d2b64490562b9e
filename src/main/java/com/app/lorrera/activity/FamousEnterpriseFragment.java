/*
 * Shows a paged list of companies loaded by the get_video_company request, with pull-down refresh
 * and pull-up load-more. The root view is inflated once and reused: each onCreateView detaches it
 * from any old parent and reloads page 1. Page 1 replaces the list and stores the server's time
 * value in pageTitle, which later pages send as updateflag; later pages append, and a failed later
 * page rolls pageIndex back. The loading-state helpers from the base class switch between the
 * loading, list and empty or error views.
 */
package com.app.lorrera.activity;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.app.lorrera.NetWorkRequest;
import com.app.lorrera.R;
import com.app.lorrera.activity.adapter.FamousEnterpriseAdapter;
import com.app.lorrera.callback.StringCallback;
import com.app.lorrera.utils.ToastUtils;
import com.app.lorrera.widget.XRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 知名企业列表界面
 */
public class FamousEnterpriseFragment extends BaseFragment implements MainActivity.BackPressListener {
    private View rootView;
    private SwipeRefreshLayout refreshLayout;
    private XRecyclerView listView;
    private FamousEnterpriseAdapter adapter;
    private List<JSONObject> companies = new ArrayList<>();
    private HashMap<String, String> requestParams = new HashMap<String, String>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflation and view setup happen only on the first call; later calls reuse the cached
        // view and its adapter.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_famous_enterprise, container, false);
            initViews();
        }
        //缓存的rootView需要判断是否已经被加过parent，如果有parent需要从parent删除，要不然会发生这个rootview已经有parent的错误。
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        // Data reloads from page 1 each time the view is created, including when the cached view
        // is reused.
        loadData();
        return rootView;
    }

    private void initViews() {
        initLoadingFailViews(rootView);
        initLoadingViews(rootView);

        refreshLayout = (SwipeRefreshLayout) findChildView(rootView, R.id.swipeRefreshLayout);
        refreshLayout.setColorSchemeColors(ContextCompat.getColor(getActivity(), R.color.base_color));

        listView = (XRecyclerView) findChildView(rootView, R.id.listView);
        listView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new FamousEnterpriseAdapter(getActivity());
        listView.setAdapter(adapter);

        //下拉刷新
        refreshLayout.setOnRefreshListener(() -> {
            // A refresh starts again from page 1 with an empty updateflag, so the response's time
            // value is stored again.
            refreshLayout.setRefreshing(true);
            pageIndex = 1;
            pageTitle = "";
            requestCompanies();
        });

        //上拉加载更多
        listView.setUpPullRefreshListener(() -> {
            // Moves to the next page; the finally block in requestCompanies moves it back if the
            // request fails.
            pageIndex++;
            requestCompanies();
        });

    }

    /**
     * 打开界面时默认加载第1页数据。
     */
    private void loadData() {
        // The full-screen loading state is shown only when there is nothing to display yet;
        // otherwise the current list stays visible while it reloads.
        if (companies.size() <= 0) {
            showLoadingStateOnly(1);
        }
        pageIndex = 1;
        pageTitle = "";
        requestCompanies();
    }

    /**
     * 请求知名企业列表
     */
    private void requestCompanies() {
        // Page size comes from the base class; the values are sent as strings.
        requestParams.put("page_pageno", "" + pageIndex);
        requestParams.put("page_pagesize", "" + pageSize);
        requestParams.put("updateflag", pageTitle);
        NetWorkRequest.request(getActivity(), "get_video_company", requestParams, new StringCallback() {
            @Override
            public void onResponse(String result) {
                boolean success = false;
                try {
                    int companiesCount = 0;
                    JSONObject jsonObject = new JSONObject(result);
                    success = jsonObject.optBoolean("success");
                    if (success) {
                        JSONArray jsonArray = jsonObject.optJSONArray("data");
                        companiesCount = jsonArray.length();
                        // Page 1 clears the old items and records the time value before appending.
                        if (pageIndex == 1) {
                            pageTitle = jsonObject.optString("time");
                            companies.clear();
                        }
                        for (int i = 0; i < companiesCount; i++) {
                            companies.add(jsonArray.optJSONObject(i));
                        }
                    }
                    //列表加载更多的逻辑处理
                    listView.loadComplete(success, companiesCount > 0);
                    // Once any items exist, the list stays visible, and a failed load only shows a
                    // toast.
                    if (companies.size() > 0) {
                        showLoadingStateOnly(2);
                        if (!success) {
                            ToastUtils.showToast("\u52a0\u8f7d\u6570\u636e\u5931\u8d25!");
                        }
                    } else {
                        // An empty list shows state 3 with a "no data" text on success, or with
                        // the server's msg on failure.
                        String msg = success ? "\u6682\u65e0\u4fe1\u606f\uff01" : jsonObject.optString("msg");
                        showLoadingState(3, msg);
                    }
                } catch (Exception e) {
                    // A response that cannot be parsed counts as a failed load.
                    listView.loadComplete(false, false);
                    if (companies.size() > 0) {
                        showLoadingStateOnly(2);
                        ToastUtils.showToast("\u52a0\u8f7d\u6570\u636e\u5931\u8d25!");
                    } else {
                        showLoadingState(3, "\u5bf9\u4e0d\u8d77\uff0c\u6ca1\u627e\u5230\u60a8\u8981\u7684\u4fe1\u606f\uff01");
                    }
                    e.getLocalizedMessage();
                } finally {
                    // Runs on both paths, so the refresh spinner always stops and the adapter
                    // always gets the current list.
                    refreshLayout.setRefreshing(false);
                    adapter.setItems(companies);
                    // A failed next page is asked for again on the next pull-up.
                    if (!success && pageIndex > 1) {
                        pageIndex--;
                    }
                }
            }
        });
    }

    @Override
    public void onLoadingFailClick() {
        super.onLoadingFailClick();
        // Retries from page 1.
        loadData();
    }

    @Override
    public void showLoadingState(int loadState, String msg) {
        super.showLoadingState(loadState, msg);
        // The list is visible only in state 2 and only when it has items; every other state hides
        // it.
        boolean isSucess = loadState == 2;
        boolean showList = isSucess && companies.size() > 0;
        listView.setVisibility(showList ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The white status bar is set again each time the fragment resumes.
        initStatusBar(R.color.white);
    }

    @Override
    public void onReset() {
    }

}
