/*
 * Loads recommended positions page by page. Pull-to-refresh resets to page 1 and the list's
 * load-more moves to the next page, both through requestPositions. Each reply appends jobs and, in
 * step with them, the parameter maps later used to open job details. The finally block always
 * pushes both lists and the page number into the adapter. The inherited pageIndex and pageTitle
 * hold the paging state, and pageTitle carries the time stamp of the last page-1 reply into later
 * requests as updateflag.
 */
package com.app.lorrera.activity;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import com.app.lorrera.NetWorkRequest;
import com.app.lorrera.R;
import com.app.lorrera.activity.adapter.ChatRecommendNewPositionAdapter;
import com.app.lorrera.utils.LogUtils;
import com.app.lorrera.utils.ToastUtils;
import com.app.lorrera.widget.XRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Paged list of newly recommended positions (the message tab's "新职位"), from job_recommend.
 */
public class ChatRecommendNewPositionActivity extends BaseActivity {

    private XRecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;
    private ChatRecommendNewPositionAdapter adapter;
    /**
     * jobs and jobParams always grow and clear together, so index i of one belongs to index i of
     * the other.
     */
    private List<JSONObject> jobs = new ArrayList<>();
    private ArrayList<HashMap<String, String>> jobParams = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_recommend_new_position);
        initTitleBar();
        setTitle("新职位");
        initStatusBar(R.color.white);
        initLoadingFailViews();
        initLoadingViews();
        refreshLayout = findView(R.id.swipeRefreshLayout);
        recyclerView = findView(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new ChatRecommendNewPositionAdapter(this);
        recyclerView.setAdapter(adapter);
        recyclerView.setSwipeRefreshLayout(refreshLayout);
        refreshLayout.setOnRefreshListener(() -> {
            pageIndex = 1;
            requestPositions();
        });
        // pageIndex is raised before the request is sent.
        recyclerView.setUpPullRefreshListener(() -> {
            pageIndex += 1;
            requestPositions();
        });
        // State 1 shows before the first request. The reply switches to state 2 when any jobs are
        // loaded, otherwise to state 3 with a message.
        showLoadingStateOnly(1);
        requestPositions();
    }

    private void requestPositions() {
        HashMap<String, String> params = new HashMap<>();
        params.put("page_pageno", pageIndex + "");
        params.put("page_pagesize", pageSize + "");
        // This is empty on the first request and on a retry. Otherwise it is the time taken from
        // the last page-1 reply, so every later page is requested with the same stamp.
        params.put("updateflag", pageTitle);
        NetWorkRequest.request(this, "job_recommend", params, result -> {
            try {
                JSONObject json = new JSONObject(result);
                boolean success = json.optBoolean("success");
                int count = 0;
                if (success) {
                    // A page-1 reply clears both lists and records its time, so a refresh replaces
                    // the list instead of appending to it.
                    if (pageIndex <= 1) {
                        pageIndex = 1;
                        pageTitle = json.optString("time");
                        jobs.clear();
                        jobParams.clear();
                    }
                    JSONArray array = json.optJSONArray("data");
                    // A successful reply without a data array throws here, and the catch shows the
                    // not-found state.
                    count = array.length();
                    for (int i = 0; i < count; i++) {
                        JSONObject job = array.optJSONObject(i);
                        jobs.add(job);
                        jobParams.add(JobDetailSlideActivity.buildJobParams("", job.optString("job_flag"), job.optString("spread_id"), "", null));
                    }
                }
                recyclerView.loadComplete(success, count > 0);
                // Jobs that are already loaded stay visible after a failed page, with a toast.
                // Only an empty list switches to the message state.
                if (jobs.size() > 0) {
                    showLoadingStateOnly(2);
                    if (!success) ToastUtils.showToast("加载数据失败!");
                } else {
                    showLoadingState(3, success ? "暂无新职位" : json.optString("msg"));
                }
            } catch (Exception e) {
                showLoadingState(3, "对不起，没找到您要的信息！");
                LogUtils.logError(e.getLocalizedMessage());
            } finally {
                // This runs on every path, so the adapter always gets the current lists and page
                // number and the refresh spinner stops.
                adapter.setData(jobs, jobParams, pageIndex, "0");
                refreshLayout.setRefreshing(false);
            }
        });
    }

    @Override
    public void onLoadingFailClick() {
        pageTitle = "";
        pageIndex = 1;
        showLoadingStateOnly(1);
        requestPositions();
    }

    @Override
    public void onBackClick() {
        finish();
    }

    @Override
    public void showLoadingState(int type, String msg) {
        // The refresh layout, with the list inside it, is visible only in state 2, when there is
        // content.
        super.showLoadingState(type, msg);
        refreshLayout.setVisibility(type == 2 ? View.VISIBLE : View.GONE);
    }
}
