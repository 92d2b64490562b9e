/*
 * Pages through "resumeintersted" results into an XRecyclerView, with swipe-to-refresh reloading
 * page 1 and a pull listener fetching the next page. pageIndex, pageSize and pageTitle drive each
 * request. pageTitle is taken from the first page's "time" field and sent back as "updateflag" on
 * later pages. Rows accumulate in positions, which is cleared only when a first-page request
 * succeeds, and the adapter receives the whole list and the current page after every response.
 */
package com.app.lorrera.activity;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.app.lorrera.NetWorkRequest;
import com.app.lorrera.R;
import com.app.lorrera.activity.adapter.ChatInterestedPositionAdapter;
import com.app.lorrera.utils.LogUtils;
import com.app.lorrera.utils.ToastUtils;
import com.app.lorrera.widget.XRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatInterestedPositionActivity extends BaseActivity {

    private XRecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;
    private ChatInterestedPositionAdapter adapter = null;
    private List<JSONObject> positions = new ArrayList<>();
    private Button goHomeButton;
    /**
     * showLoadingState compares the message with this exact string to decide whether to show the
     * go-home button, so the hint text and that check are tied together.
     */
    private final String emptyHint = "还没有HR对你感兴趣，快去主动联系她们吧~";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_interested_position);
        initViews();
        initData();
    }

    public void initViews() {
        initTitleBar();
        setTitle("对我感兴趣");
        initStatusBar(R.color.white);
        initLoadingFailViews();
        initLoadingViews();

        initRecyclerView();
        this.goHomeButton = (Button) findViewAndBindClick(R.id.btn_goHomePage, true);
    }

    private void initData() {
        showLoadingStateOnly(1);
        requestPositions();
    }

    private void initRecyclerView() {
        refreshLayout = (SwipeRefreshLayout) findView(R.id.swipeRefreshLayout);
        recyclerView = (XRecyclerView) findView(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new ChatInterestedPositionAdapter(this);
        recyclerView.setAdapter(adapter);
        recyclerView.setSwipeRefreshLayout(refreshLayout);
        // Refresh resets only pageIndex. The page-1 branch of the response then clears the old
        // rows and replaces pageTitle.
        refreshLayout.setOnRefreshListener(() -> {
            refreshLayout.setRefreshing(true);
            pageIndex = 1;
            requestPositions();
        });
        // The page is advanced before the request, and a failed response steps it back.
        recyclerView.setUpPullRefreshListener(() -> {
            pageIndex += 1;
            requestPositions();
        });
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        int id = view.getId();
        if (id == R.id.btn_goHomePage) {
            // 切换到首页
            MainActivity.sInstance.switchTab(0);
            setResult(RESULT_OK);
            finish();
        }
    }

    private void requestPositions(){
        HashMap<String, String> params = new HashMap();
        params.put("page_pageno", pageIndex + "");
        params.put("page_pagesize", pageSize + "");
        params.put("updateflag", pageTitle);

        NetWorkRequest.request(ChatInterestedPositionActivity.this, "resumeintersted", params, result -> {
            try {
                JSONObject data;
                JSONArray lists;
                JSONObject json = new JSONObject(result);
                boolean success = json.optBoolean("success");
                int loadCount = 0;

                if (success) {
                    // Any page index of 1 or less is treated as the first page: it is clamped to
                    // 1, the new "time" is stored and earlier rows are dropped before the new ones
                    // are appended.
                    if (pageIndex <= 1) {
                        pageIndex = 1;
                        pageTitle = json.optString("time");
                        positions.clear();
                    }

                    lists = json.optJSONArray("data");
                    // A missing "data" array counts as zero rows.
                    loadCount = lists == null ? 0 : lists.length();

                    for (int i = 0; i < loadCount; i++) {
                        data = lists.optJSONObject(i);
                        positions.add(data);
                    }
                } else if (pageIndex > 1) {
                    pageIndex -= 1;
                }

                // The list is told whether the request succeeded and whether any rows arrived.
                recyclerView.loadComplete(success, loadCount > 0);

                // If earlier rows exist, a failure only shows a toast and the list stays visible.
                if (positions.size() > 0) {
                    showLoadingStateOnly(2);
                    if (!success) {
                        ToastUtils.showToast("加载数据失败!");
                    }
                } else {
                    showLoadingState(3, success ? emptyHint : json.optString("msg"));
                }
            } catch (JSONException e) {
                if (pageIndex > 1) {
                    pageIndex -= 1;
                }
                showLoadingState(3, "对不起，没找到您要的信息！");
                LogUtils.logError(e.getLocalizedMessage());
            } finally {
                // The adapter and the refresh spinner are updated on every outcome, including
                // parse errors.
                adapter.setData(positions, pageIndex);
                refreshLayout.setRefreshing(false);
            }
        });
    }

    @Override
    public void onLoadingFailClick() {
        super.onLoadingFailClick();

        // Clearing pageTitle and pageIndex makes the retry fetch a fresh first page.
        pageTitle = "";
        pageIndex = 1;

        showLoadingStateOnly(1);
        requestPositions();
    }

    @Override
    public void onBackClick() {
        super.onBackClick();

        finish();
    }

    @Override
    public void showLoadingState(int type, String msg) {
        super.showLoadingState(type, msg);
        // The refresh layout is visible only for type 2.
        refreshLayout.setVisibility(type == 2 ? View.VISIBLE : View.GONE);
        // The button appears only for type 3 with the empty hint, which is the
        // successful-but-empty case; server error messages hide it.
        if(TextUtils.equals(msg,  emptyHint) && type == 3) {
            goHomeButton.setVisibility(View.VISIBLE);
        } else {
            goHomeButton.setVisibility(View.GONE);
        }
    }
}
