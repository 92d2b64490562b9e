/*
 * Lists the user's video interview applications from the "get_rtcinvite_list" endpoint, one page
 * at a time. Pull-up loads the next page and appends it to resultList. Pull-down and the failure
 * view reset to page 1 with an empty updateflag, so the next response clears the list and stores a
 * new server time. Every response, good or bad, ends by stopping the refresh spinner and passing
 * resultList to the adapter. A failed later page rolls pageIndex back so that the same page is
 * retried.
 */
package com.app.lorrera.activity;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

import com.app.lorrera.NetWorkRequest;
import com.app.lorrera.R;
import com.app.lorrera.activity.adapter.VideoInterviewResultAdapter;
import com.app.lorrera.callback.StringCallback;
import com.app.lorrera.utils.LogUtils;
import com.app.lorrera.utils.ToastUtils;
import com.app.lorrera.widget.SListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

//视频面试申请
public class VideoInterviewResultListActivity extends BaseActivity {

    private SwipeRefreshLayout refreshLayout;
    private SListView listView;
    private VideoInterviewResultAdapter adapter;

    /**
     * Holds rows from all loaded pages; only a successful page-1 response clears it.
     */
    private List<JSONObject> resultList=new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_interview_result_list);

        initViews();
        initPlaceholder();
    }

    private void initViews(){
        initTitleBar();
        initLoadingFailViews();
        initLoadingViews();
        setTitle("视频面试申请列表");
        // Must run before loadData and before any showLoadingState call, because the response
        // handler and the showLoadingState override both use refreshLayout.
        initListAndRefresh();
        
        showLoadingStateOnly(1);
        loadData();
    }

    private void initListAndRefresh(){
        listView=(SListView) findView(R.id.listView);
        refreshLayout=(SwipeRefreshLayout) findView(R.id.swipeRefreshLayout);
        listView.setSwipeRefreshLayout(refreshLayout);

        adapter=new VideoInterviewResultAdapter(this);
        listView.setAdapter(adapter);

        listView.setUpPullRefreshListener(new SListView.OnPullUpRefreshListener() {
            @Override
            public void onPullUpRefresh() {
                // Advanced before loading, and moved back by loadData's failure paths. Example: on
                // page 2 a pull-up asks for page 3; if that fails, pageIndex returns to 2 and the
                // next pull-up asks for 3 again.
                pageIndex++;
                loadData();
            }
        });

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshLayout.setRefreshing(true);

                pageIndex=1;
                pageTitle="";
                loadData();
            }
        });
    }

    private void loadData(){
        // A new map is built on each call, so only the three paging keys are sent.
        HashMap<String,String> params=new HashMap<>();
        params.put("page_pageno",""+pageIndex);
        params.put("page_pagesize",""+pageSize);
        params.put("updateflag",pageTitle);
        NetWorkRequest.request(this, "get_rtcinvite_list",params, new StringCallback() {
            @Override
            public void onResponse(String response) {
                try{
                    JSONObject json=new JSONObject(response);

                    boolean success=json.optBoolean("success");
                    // Counts the rows on this page only and stays 0 on failure, so the list is
                    // told that no new rows came.
                    int length=0;
                    if(success){
                        // On page 1 the old rows are dropped and the server "time" becomes the
                        // updateflag for the following pages.
                        if(pageIndex<=1){
                            resultList.clear();
                            pageTitle=json.optString("time");
                        }

                        JSONArray list=json.optJSONArray("data");
                        length=list.length();

                        for(int i=0;i<list.length();i++){
                            JSONObject jsonObject=list.optJSONObject(i);

                            resultList.add(jsonObject);
                        }
                    }else if(pageIndex>1){
                        // A failed page is requested again on the next pull-up.
                        pageIndex--;
                    }

                    // Reports to the list whether this load succeeded and whether it added any
                    // rows.
                    listView.onLoadFinished(success,length>0);

                    // If rows are already shown, a failure only shows a toast; with none, status 3
                    // shows the empty tip on success or the server "msg" on failure.
                    if(resultList.size()>0){
                        showLoadingStateOnly(2);
                        if(!success){
                            ToastUtils.showToast("加载数据失败!");
                        }
                    }else{
                        String tip=(success ? "没有视频申请记录，去找找自己心仪的职位申请吧！" : json.optString("msg"));
                        showLoadingState(3,tip);
                    }
                }catch (Exception e){
                    if(pageIndex>1){
                        pageIndex--;
                    }
                    showLoadingState(3,"对不起，没找到您要的信息");
                    LogUtils.logError(e.getLocalizedMessage());
                }finally {
                    // Whichever path ran, the pull-down spinner stops and the adapter is synced.
                    refreshLayout.setRefreshing(false);
                    adapter.setData(resultList);
                }
            }
        });
    }

    @Override
    public void onLoadingFailClick() {
        super.onLoadingFailClick();

        // The same reset as pull-down, but the loading state is shown first.
        pageIndex=1;
        pageTitle="";
        showLoadingStateOnly(1);
        loadData();
    }

    @Override
    public void onBackClick() {
        super.onBackClick();
        finish();
    }

    @Override
    public void dismissLoadingDialog() {
        super.dismissLoadingDialog();
    }

    @Override
    public void hideLoadingDialog(String msg, boolean isLoadSuccess, boolean isExitActivity) {
        super.hideLoadingDialog(msg, isLoadSuccess, isExitActivity);
    }

    @Override
    public void showLoadingState(int status, String msg) {
        super.showLoadingState(status, msg);

        // The whole swipe container, with its list, is visible only in status 2.
        refreshLayout.setVisibility(status==2 ? View.VISIBLE : View.GONE);
    }

    private void initPlaceholder(){
    }
}
