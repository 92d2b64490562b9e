/*
 * Shows a paged list of interview notices fetched from the "invite_list" request, with pull-up to
 * load the next page and swipe-down to reload from page one. Every page request goes through
 * requestInterviewList, which uses the inherited pageIndex, pageSize and pageTitle values. Its
 * response either appends records to noteList or replaces them, and then always pushes the whole
 * list into the adapter. A reminder line about location is shown only when the location lookup
 * reports failure; its link asks for the permission. Leaving with at least one loaded notice
 * returns RESULT_OK to the caller.
 */
package com.app.lorrera.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.app.lorrera.NetWorkRequest;
import com.app.lorrera.R;
import com.app.lorrera.activity.adapter.InterviewNoteAdapter;
import com.app.lorrera.callback.StringCallback;
import com.app.lorrera.utils.CommonUtils;
import com.app.lorrera.utils.LinkSpan;
import com.app.lorrera.utils.LocationHelper;
import com.app.lorrera.utils.LogUtils;
import com.app.lorrera.utils.PermissionHelper;
import com.app.lorrera.utils.ToastUtils;
import com.app.lorrera.widget.SListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 面试通知
 */
public class InterviewNoteActivity extends BaseActivity {

    private InterviewNoteAdapter adapter = null;
    private SListView listView = null;

    /**
     * Holds every record loaded so far across pages; it is cleared only when a first-page response
     * succeeds.
     */
    private List<JSONObject> noteList = new ArrayList<>();

    /**
     * Reused for every request and cleared before each one, so no parameters carry over from an
     * earlier page.
     */
    private HashMap<String, String> requestParams = new HashMap<>();
    private SwipeRefreshLayout refreshLayout;
    private TextView remindText,locationRemindText;
    private Button searchButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_interview_note);
        initView();
        requestInterviewList();
        showLoadingStateOnly(1);
    }

    private void initView() {
        initTitleBar();
        initLoadingFailViews();
        initLoadingViews();
        initListView();

        remindText = (TextView) findView(R.id.tv_remind);
        locationRemindText = (TextView) findView(R.id.tv_locationRemind);
        searchButton = (Button) findViewAndBindClick(R.id.btn_noDataSearch,true);

        setTitle("面试通知");
        // Hidden until the location callback reports failure, so it does not flash while the
        // lookup is still running.
        locationRemindText.setVisibility(View.GONE);
        LocationHelper.getInstance().requestLocation(this, new LocationHelper.LocationCallback() {
            @Override
            public void onResult(boolean success) {
                locationRemindText.setVisibility(success?View.GONE:View.VISIBLE);
            }
        },false);
        LinkSpan.setTextWithLink(locationRemindText, "您当前未开启定位，无法面试签到，" , "去开启" , "", s -> {
            PermissionHelper.getInstance().requestPermission(this, 2305);
        });
    }

    private void initListView() {
        listView = (SListView) findView(R.id.listView);
        refreshLayout = (SwipeRefreshLayout) findView(R.id.swipeRefreshLayout);
        listView.setSwipeRefreshLayout(refreshLayout);
        adapter = new InterviewNoteAdapter(this);
        listView.setAdapter(adapter);

        listView.setUpPullRefreshListener(new SListView.OnPullUpRefreshListener() {
            @Override
            public void onPullUpRefresh() {
                // Moves to the next page; the response appends to noteList instead of clearing it,
                // because pageIndex is now above 1.
                pageIndex += 1;
                requestInterviewList();
            }
        });

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshLayout.setRefreshing(true);
                // Resetting both values makes the next response clear the list and store a fresh
                // "time" value.
                pageIndex = 1;
                pageTitle = "";
                requestInterviewList();
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.btn_noDataSearch:
                CommonUtils.startActivity(this, HomePageSearchActivity.class);
                finish();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 面试邀请列表
     */
    private void requestInterviewList() {
        requestParams.clear();
        requestParams.put("page_pageno", pageIndex + "");
        requestParams.put("page_pagesize", pageSize + "");
        requestParams.put("updateflag", pageTitle);
        NetWorkRequest.request(this, "invite_list", requestParams, new StringCallback() {
            @Override
            public void onResponse(String response) {
                int resultCount = 0;
                boolean success = false;
                try {
                    JSONObject json = new JSONObject(response);
                    success = json.getBoolean("success");
                    if (success) {
                        // Treats any index of 1 or below as a first page. It normalises the index
                        // to 1, saves the response's "time" as pageTitle (sent back as
                        // "updateflag" on later pages), and drops earlier records.
                        if (pageIndex <= 1) {
                            pageIndex = 1;
                            pageTitle = json.optString("time");
                            noteList.clear();
                        }
                        JSONArray array = json.getJSONArray("data");
                        resultCount = array.length();
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject object = array.getJSONObject(i);
                            noteList.add(object);
                        }
                    }
                    // The end of the list is detected only by an empty page. If 3 records come
                    // back while pageSize is larger, more pages are still assumed; the next pull
                    // that returns 0 records stops further loading.
                    boolean hasMore = resultCount > 0;
                    listView.onLoadFinished(success, hasMore);

                    //更新状态
                    if (noteList.size() > 0) { //有数据
                        showLoadingStateOnly(2);
                        if(!success) ToastUtils.showToast("加载数据失败!");
                    } else { //没有数据
                        // An empty list after a success gets a fixed hint; after a failure it
                        // shows the server's "msg" field.
                        String msg = success?"没有面试通知显示,去找找自己心仪的职位投递吧！":json.optString("msg");
                        showLoadingState(3, msg);
                    }
                } catch (Exception e) {
                    showLoadingState(3, "对不起，没找到您要的信息");
                    LogUtils.logError(e.getLocalizedMessage());
                }finally {
                    // Runs on every outcome so the refresh spinner always stops and the adapter
                    // matches noteList.
                    refreshLayout.setRefreshing(false);
                    adapter.setItems(noteList);
                }
            }
        });
    }

    @Override
    public void onBackClick() {
        super.onBackClick();
        if(noteList.size() > 0) setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onBackPressed() {
        if(noteList.size() > 0) setResult(RESULT_OK);
        finish();
        super.onBackPressed();
    }

    @Override
    public void showLoadingState(int state, String msg) {
        super.showLoadingState(state, msg);
        // The list area and reminder text appear only in state 2, which is chosen whenever
        // noteList has items. The search button appears only in state 3 and only for a logged-in
        // user.
        refreshLayout.setVisibility(state==2?View.VISIBLE:View.GONE);
        remindText.setVisibility(state==2?View.VISIBLE:View.GONE);
        searchButton.setVisibility(state==3 && CommonUtils.isLoggedIn()?View.VISIBLE:View.GONE);
    }

    @Override
    public void onLoadingFailClick() {
        super.onLoadingFailClick();
        // Resets paging so that the retried response is treated as a first page and replaces the
        // list.
        pageIndex = 1;
        pageTitle = "";
        showLoadingStateOnly(1);
        requestInterviewList();
    }
}
