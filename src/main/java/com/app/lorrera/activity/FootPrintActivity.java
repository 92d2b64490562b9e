/*
 * Shows a paged list of jobs the user has visited, with pull-down refresh and pull-up loading.
 * requestHistory sends the inherited pageIndex, pageSize and pageTitle. On page 1 the response's
 * "time" becomes pageTitle for later pages and both lists are reset. jobs feeds the adapter, while
 * jobItems keeps an index-aligned parameter map per job that is passed along when a job detail
 * opens. Returning from the detail screen with RESULT_OK only redraws the adapter.
 */
package com.app.lorrera.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

import com.app.lorrera.NetWorkRequest;
import com.app.lorrera.R;
import com.app.lorrera.activity.adapter.FootPrintAdapter;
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

public class FootPrintActivity extends BaseActivity{

    private SwipeRefreshLayout swipeRefreshLayout;
    private SListView listView;
    private FootPrintAdapter adapter;
    private List<JSONObject> jobs = new ArrayList<>();
    private HashMap<String, String> requestParams = new HashMap<>();
    /**
     * Request code for the job-detail screen; onActivityResult acts only on this code.
     */
    private final int requestCode = 260;
    /**
     * One map per entry in jobs, in the same order, built from each item's "job_flag".
     */
    private ArrayList<HashMap<String,String>> jobItems = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_foot_print);
        initViews();
        loadData();
    }

    private void initViews() {
        initTitleBar();
        initLoadingFailViews();
        initLoadingViews();

        setTitleRightVisible(false);
        setTitle("足迹");
        bindListeners();
    }

    private void loadData(){
        showLoadingStateOnly(1);
        requestHistory();
    }

    private void bindListeners(){
        listView = (SListView) findViewById(R.id.listView);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);

        listView.setSwipeRefreshLayout(swipeRefreshLayout);
        adapter = new FootPrintAdapter(this);
        listView.setAdapter(adapter);
        // 下拉刷新
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                swipeRefreshLayout.setRefreshing(true);
                // Pull-down goes back to page 1 and clears pageTitle, so the first-page branch of
                // the response handler resets the lists and stores a new "time" marker.
                pageIndex = 1;
                pageTitle = "";
                requestHistory();
            }
        });
        // 上拉加载
        listView.setUpPullRefreshListener(new SListView.OnPullUpRefreshListener() {
            @Override
            public void onPullUpRefresh() {
                // Pull-up advances the page before requesting, and the new items are appended to
                // jobs.
                pageIndex++;
                requestHistory();
            }
        });
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == this.requestCode && resultCode == RESULT_OK){
            // 刷新adapter数据
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 请求
     */
    private void requestHistory(){
        requestParams.put("page_pageno", pageIndex+"");
        requestParams.put("page_pagesize", pageSize+"");
        // On later pages this sends the "time" marker stored from page 1.
        requestParams.put("updateflag", pageTitle);

        NetWorkRequest.request(this, "get_jobvisit_history", requestParams,
                new StringCallback() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            boolean isSuccess = jsonObject.optBoolean("success");
                            int count = 0;

                            if (isSuccess){
                                // 第一页
                                if (pageIndex == 1){
                                    pageTitle = jsonObject.optString("time");
                                    jobs.clear();
                                    jobItems.clear();
                                }
                                // 解析数据
                                JSONArray array = jsonObject.optJSONArray("data");
                                count = array.length();
                                for (int i = 0; i < count; i++){
                                    JSONObject item = array.optJSONObject(i);
                                    jobs.add(item);

                                    HashMap<String, String> jobParam = JobDetailSlideActivity.buildJobParams("", item.optString("job_flag"), "","", null);
                                    jobItems.add(jobParam);
                                }
                            }
                            // 回调上拉刷新
                            listView.onLoadFinished(isSuccess, count > 0);
                            // When items are already listed, a failed page keeps them and shows a
                            // toast. When nothing is listed, "暂无信息！" is shown on success, or the
                            // server's "msg" otherwise.
                            if (jobs.size() > 0){
                                showLoadingStateOnly(2);
                                if (!isSuccess){
                                    ToastUtils.showToast("加载数据失败!");
                                }
                            }else{
                                String msg = isSuccess ? "暂无信息！" : jsonObject.optString("msg");
                                showLoadingState(3, msg);
                            }

                        } catch (JSONException e) {
                            showLoadingStateOnly(3);
                            LogUtils.logError(e.getLocalizedMessage());
                        }finally {
                            swipeRefreshLayout.setRefreshing(false);
                            // The adapter receives the whole jobs list and the current page on
                            // every response, including failed ones.
                            adapter.setItems(jobs, pageIndex);
                        }
                    }
                });
    }

    @Override
    public void onLoadingFailClick() {
        super.onLoadingFailClick();
        showLoadingStateOnly(1);
        // Retrying after a failure restarts from page 1 with no marker, just like pull-down.
        pageIndex = 1;
        pageTitle = "";
        requestHistory();
    }

    @Override
    public void onBackClick() {
        super.onBackClick();
        finish();
    }

    @Override
    public void showLoadingState(int loadingState, String msg) {
        super.showLoadingState(loadingState, msg);
        // Only state 2 shows the list container; every other state hides it.
        swipeRefreshLayout.setVisibility(loadingState == 2 ? View.VISIBLE : View.GONE);
    }

    /**
     * 跳转到职位详情
     */
    public void openJobDetail(String jobId, String jobFlag){
        // Passes the whole jobItems list together with requestCode, so a RESULT_OK return redraws
        // the list through onActivityResult.
        JobDetailSlideActivity.startWithList(this, jobId, jobFlag, "", requestCode, jobItems);
    }
}
