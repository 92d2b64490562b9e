/*
 * Shows a flat, paged list of jobs that opens from a home-screen recommendation or from a company
 * row of search results, with pull-down refresh and pull-up paging. The intent parameters become
 * searchParams. requestJobList chooses the endpoint and offset from the source screen, then
 * appends each returned job to jobList and one matching entry to slideParamsList. openJobDetail
 * passes that list to the detail screen under requestCode so the user can swipe between jobs, and
 * a RESULT_OK reply refreshes the adapter.
 */
package com.app.lorrera.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

import com.app.lorrera.NetWorkRequest;
import com.app.lorrera.R;
import com.app.lorrera.activity.adapter.BlueMorePositionsAdapter;
import com.app.lorrera.callback.StringCallback;
import com.app.lorrera.utils.ActivityHelper;
import com.app.lorrera.utils.CommonUtils;
import com.app.lorrera.utils.JobUtils;
import com.app.lorrera.utils.LogUtils;
import com.app.lorrera.utils.ToastUtils;
import com.app.lorrera.widget.SListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 蓝领招聘首页的职位列表页面
 *
 */
public class BlueMorePositionsActivity extends BaseActivity implements ActivityHelper.ActivityCallback {

    private SwipeRefreshLayout refreshLayout; //下来刷新
    private SListView listView; //招聘列表
    private BlueMorePositionsAdapter adapter = null; //招聘列表适配器
    private List<JSONObject> jobList = new ArrayList<>(); //职位列表
    private HashMap<String, String> searchParams = new HashMap<>(); //搜索条件
    /**
     * Holds one detail-swipe entry per job, at the same index as jobList, because both are cleared
     * and appended together.
     */
    private ArrayList<HashMap<String, String>> slideParamsList = new ArrayList<>();

    /**
     * Sent with every job detail launch from openJobDetail and checked in onActivityResult.
     */
    private final int requestCode = 0x102; //请求职位的请求码

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blue_job_more_list);
        initContent();
        loadDataAndTitle();
    }

    public void initContent() {
        initTitleBar();
        initLoadingViews();
        initLoadingFailViews();
        initViewsAndListeners();
    }

    private void loadDataAndTitle() {
        showLoadingStateOnly(1);
        // Intent parameters are read before the first request; this screen requests at once, with
        // no location step.
        searchParams = CommonUtils.getIntentParams(this);
        setTitle("更多职位");
        requestJobList();
    }

    private void initViewsAndListeners() {
        listView = (SListView) findViewById(R.id.listView);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        listView.setSwipeRefreshLayout(refreshLayout);
        adapter = new BlueMorePositionsAdapter(this);
        listView.setAdapter(adapter);

        //下拉刷新监听
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshLayout.setRefreshing(true);
                pageIndex = 1;
                pageTitle = "";
                requestJobList();
            }
        });
        //上拉加载监听
        listView.setUpPullRefreshListener(new SListView.OnPullUpRefreshListener() {
            @Override
            public void onPullUpRefresh() {
                pageIndex += 1;
                requestJobList();
            }
        });
    }

    public void requestJobList() {

        String methodName;
        //根据来源页面选择接口和偏移量
        if (CommonUtils.getMapValue(searchParams, "comeFromThatActivity").equals(BlueHomePageFragment.class.getSimpleName())){
            methodName = "simple_job_recommend_offset";
            searchParams.put("offset","10");
        }else {
            methodName = "query_position_offset";
            searchParams.put("offset","3");
        }
        searchParams.put("updateflag", pageTitle);
        searchParams.put("is_simple", "1");//0为普通样式，1为简洁式
        searchParams.put("page_pagesize", "" + pageSize);
        searchParams.put("page_pageno", "" + pageIndex);

        NetWorkRequest.request(this, methodName, searchParams, new StringCallback() {
            @Override
            public void onResponse(String response) {

                try {
                    JSONObject rootObject = new JSONObject(response);
                    boolean requestSuccess = rootObject.optBoolean("success");
                    int dataLength = 0;
                    if (requestSuccess) {
                        // A successful first page stores the server's "time" for later pages'
                        // updateflag and clears both lists before adding new ones.
                        if (pageIndex <= 1) {
                            pageIndex = 1;
                            pageTitle = rootObject.optString("time");
                            slideParamsList.clear();
                            jobList.clear();
                        }
                        // getJSONArray throws when "data" is missing, so that case ends in the
                        // catch block's error state.
                        JSONArray dataArray = rootObject.getJSONArray("data");
                        dataLength = dataArray.length();
                        for (int i = 0; i < dataLength; i++) {
                            JSONObject baseJob = dataArray.optJSONObject(i);
                            String jobFlag = baseJob.optString("job_flag");
                            String spreadId = baseJob.optString("spread_id");
                            slideParamsList.add(JobDetailSlideActivity.buildJobParams("", jobFlag, spreadId, "", null));
                            jobList.add(baseJob);
                        }
                    }
                    listView.onLoadFinished(requestSuccess, dataLength > 0);
                    if (jobList.size() > 0) {
                        showLoadingStateOnly(2);
                        if (!requestSuccess) {
                            ToastUtils.showToast("加载数据失败!");
                        }
                    } else {
                        // With nothing loaded, a successful but empty response shows "no more
                        // data", and a failure shows the server's "msg".
                        String message = requestSuccess ? "没有更多数据!" : rootObject.optString("msg");
                        showLoadingState(3, message);
                    }
                } catch (Exception e) {
                    showLoadingState(3, "对不起，没找到您要的信息！");
                    LogUtils.logError(e.getLocalizedMessage());
                } finally {
                    // Runs on every path, so the spinner always stops and the adapter always gets
                    // the current jobList.
                    refreshLayout.setRefreshing(false);
                    adapter.setData(jobList);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 0x102:
                if (resultCode == RESULT_OK) {
                    adapter.notifyDataSetChanged();
                }
                break;
        }
    }

    public void openJobDetail(String jobFlag, String spreadId) {
        // Marks the job as viewed before opening the detail screen, which gets the full
        // slideParamsList for swiping.
        JobUtils.addViewed(jobFlag);
        JobDetailSlideActivity.startWithList(this, jobFlag, spreadId, "", requestCode, slideParamsList);
    }

    @Override
    public void onLoadingFailClick() {
        super.onLoadingFailClick();
        showLoadingStateOnly(1);
        // Retrying after a failure resets paging, so the response replaces the lists.
        pageIndex = 1;
        pageTitle = "";
        requestJobList();
    }

    @Override
    public void onBackClick() {
        super.onBackClick();
        finish();
    }

    @Override
    public void onDataChanged() {
        adapter.notifyDataSetChanged();
    }

    @Override
    public void showLoading(String message) {
        super.showLoadingDialog(message);
    }

    @Override
    public void hideLoading() {
        super.dismissLoadingDialog();
    }

    @Override
    public void showLoadingState(int type, String message) {
        super.showLoadingState(type, message);
        // The list is visible only in state 2; every other state hides it.
        refreshLayout.setVisibility(type == 2 ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
