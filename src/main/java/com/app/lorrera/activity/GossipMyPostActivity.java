package com.app.lorrera.activity;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

import com.app.lorrera.NetWorkRequest;
import com.app.lorrera.R;
import com.app.lorrera.activity.adapter.GossipReplyAdapter;
import com.app.lorrera.utils.ApiUrlBuilder;
import com.app.lorrera.utils.LogUtils;
import com.app.lorrera.widget.SListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Replies and agrees on my gossip posts, paged; a row opens the post. Reading them clears the
 * discover tab's gossip dot.
 */
public class GossipMyPostActivity extends BaseActivity {

    private SwipeRefreshLayout swipeRefreshLayout;
    private SListView listView;
    private GossipReplyAdapter adapter;
    private List<JSONObject> replies = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gossip_my_post);
        initTitleBar();
        initLoadingFailViews();
        initLoadingViews();
        setTitle("我的八卦");
        listView = findView(R.id.listView);
        swipeRefreshLayout = findView(R.id.swipeRefreshLayout);
        listView.setSwipeRefreshLayout(swipeRefreshLayout);
        adapter = new GossipReplyAdapter(this);
        listView.setAdapter(adapter);
        swipeRefreshLayout.setOnRefreshListener(() -> {
            pageIndex = 1;
            pageTitle = "";
            requestReplies();
        });
        listView.setUpPullRefreshListener(() -> {
            pageIndex++;
            requestReplies();
        });
        showLoadingStateOnly(1);
        requestReplies();
    }

    private void requestReplies() {
        HashMap<String, String> params = new HashMap<>();
        params.put("page_pageno", pageIndex + "");
        params.put("page_pagesize", pageSize + "");
        params.put("updateflag", pageTitle);
        NetWorkRequest.request(this, "gossip_reply_list", params, response -> {
            try {
                JSONObject json = new JSONObject(response);
                boolean success = json.optBoolean("success");
                int count = 0;
                if (success) {
                    if (pageIndex == 1) {
                        pageTitle = json.optString("time");
                        replies.clear();
                        ApiUrlBuilder.gossipUnwatchCount = 0;
                    }
                    JSONArray array = json.optJSONArray("data");
                    count = array.length();
                    for (int i = 0; i < count; i++) {
                        replies.add(array.optJSONObject(i));
                    }
                }
                listView.onLoadFinished(success, count > 0);
                if (replies.size() > 0) {
                    showLoadingStateOnly(2);
                } else {
                    showLoadingState(3, success ? "还没有人回复你的八卦" : json.optString("msg"));
                }
            } catch (Exception e) {
                showLoadingStateOnly(3);
                LogUtils.logError(e.getLocalizedMessage());
            } finally {
                swipeRefreshLayout.setRefreshing(false);
                adapter.setItems(replies);
            }
        });
    }

    @Override
    public void onLoadingFailClick() {
        showLoadingStateOnly(1);
        pageIndex = 1;
        pageTitle = "";
        requestReplies();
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
