/*
 * Lists campus talks page by page from the "get_school_xuanjianglist" request. Swipe-down reloads
 * page one, pull-up appends the next page, and both, like retry, call loadList. The callback
 * clears the rows only on a successful first page and keeps the reply's "time" as the updateflag
 * for later pages. In its finally block it passes the list to the adapter whatever happened.
 */
package com.app.lorrera.activity;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

import com.app.lorrera.NetWorkRequest;
import com.app.lorrera.R;
import com.app.lorrera.activity.adapter.CampusTalkAdapter;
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

public class CampusTalkActivity extends BaseActivity {

    private SwipeRefreshLayout swipeRefreshLayout;
    private SListView listView;
    private CampusTalkAdapter adapter = null;
    /**
     * Accumulates rows across pages; a failed reply leaves the current rows in place.
     */
    private List<JSONObject> items = new ArrayList<>();
    /**
     * Shared by all requests; the three keys are overwritten on each call.
     */
    private HashMap<String, String> params = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_campus_talk);
        init();
        setup();
    }

    public void init() {
        initTitleBar();
        initLoadingViews();
        initLoadingFailViews();
        initViews();
    }

    private void setup(){
        setTitle("校园宣讲会");
        // State 1 is shown before the first request, and the callback moves to 2 or 3.
        showLoadingStateOnly(1);
        loadList();
    }

    private void initViews() {
        listView = (SListView) findViewById(R.id.listView);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        listView.setSwipeRefreshLayout(swipeRefreshLayout);
        adapter = new CampusTalkAdapter(this);
        listView.setAdapter(adapter);

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                swipeRefreshLayout.setRefreshing(true);
                // Resetting the page and clearing updateflag makes the next reply be handled as a
                // new first page that replaces the list.
                pageIndex = 1;
                pageTitle = "";
                loadList();
            }
        });

        listView.setUpPullRefreshListener(new SListView.OnPullUpRefreshListener() {
            @Override
            public void onPullUpRefresh() {
                // Incremented before the request and left advanced even if that page fails,
                // because this callback never steps it back.
                pageIndex++;
                loadList();
            }
        });

    }

    private void loadList(){
        params.put("page_pageno", pageIndex + "");
        params.put("page_pagesize", pageSize + "");
        params.put("updateflag", pageTitle);

        NetWorkRequest.request(this, "get_school_xuanjianglist", params, new StringCallback() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jobj = new JSONObject(response);
                    boolean success = jobj.optBoolean("success");
                    int dataSize = 0;

                    if (success) {
                        // On page 1 the list is cleared and the server's time marker is saved for
                        // the following page requests.
                        if (pageIndex <= 1) {
                            pageIndex = 1;
                            pageTitle = jobj.optString("time");
                            items.clear();
                        }
                        JSONArray jsonArray = jobj.optJSONArray("data");
                        dataSize = jsonArray.length();
                        for (int i = 0; i < dataSize; i++) {
                            items.add(jsonArray.optJSONObject(i));
                        }
                    }

                    // With a failed or empty reply, dataSize stays 0, so the list view is told
                    // there are no more pages.
                    boolean hasNextPage = dataSize > 0;
                    listView.onLoadFinished(success, hasNextPage);
                    // Existing rows stay visible on failure with a toast; with no rows, state 3
                    // shows a fixed empty text on success or the server's msg otherwise.
                    if (items.size() > 0) {
                        showLoadingStateOnly(2);
                        if (!success) {
                            ToastUtils.showToast("加载数据失败!");
                        }
                    } else {
                        String msg = success ? "暂无信息！" : jobj.optString("msg");
                        showLoadingState(3, msg);
                    }
                } catch (JSONException e) {
                    showLoadingState(3, "对不起，没找到您要的信息！");
                    LogUtils.logError(e.getLocalizedMessage());
                } finally {
                    // Reached on success and on parse errors, so the adapter always receives the
                    // current list and the spinner stops.
                    adapter.setItems(items);
                    swipeRefreshLayout.setRefreshing(false);
                }
            }
        });
    }

    @Override
    public void onLoadingFailClick() {
        super.onLoadingFailClick();
        // Retry resends with the current page and updateflag.
        showLoadingStateOnly(1);
        loadList();
    }

    @Override
    public void onBackClick() {
        super.onBackClick();
        finish();
    }

    @Override
    public void showLoadingState(int page, String msg) {
        super.showLoadingState(page, msg);
        // Only state 2 shows the swipe layout; every other state hides it.
        swipeRefreshLayout.setVisibility(page == 2 ? View.VISIBLE : View.GONE);
    }

}
