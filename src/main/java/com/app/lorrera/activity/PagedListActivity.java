/*
 * Base for screens that list server records page by page. A subclass sets its layout, calls
 * initPagedList with an adapter, an API name and an empty-list text, and implements showItems to
 * refresh that adapter. Each request sends the subclass's putParams plus page number, page size
 * and the updateflag stamp. onPage merges the answer's records into the shared items list that the
 * adapter reads. Pull-down calls reload, which restarts at page 1 and replaces the list; pull-up
 * advances pageIndex and appends the next page.
 */
package com.app.lorrera.activity;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListAdapter;

import com.app.lorrera.NetWorkRequest;
import com.app.lorrera.R;
import com.app.lorrera.callback.StringCallback;
import com.app.lorrera.utils.LogUtils;
import com.app.lorrera.utils.ToastUtils;
import com.app.lorrera.widget.SListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A paged list screen (listView in swipeRefreshLayout): pages of apiName's "data" array, pull down
 * reloads, pull up asks for the next page; an empty list shows emptyText.
 */
public abstract class PagedListActivity extends BaseActivity {
    protected SwipeRefreshLayout refreshLayout;
    protected SListView listView;
    protected List<JSONObject> items = new ArrayList<>();
    private String apiName, emptyText;

    /** Binds the list views to adapter and loads the first page. */
    protected void initPagedList(ListAdapter adapter, String apiName, String emptyText) {
        this.apiName = apiName;
        this.emptyText = emptyText;
        listView = findView(R.id.listView);
        refreshLayout = findView(R.id.swipeRefreshLayout);
        listView.setSwipeRefreshLayout(refreshLayout);
        listView.setAdapter(adapter);
        // Pull-down turns the spinner on itself and restarts from page 1; onPage always turns it
        // off again.
        refreshLayout.setOnRefreshListener(() -> {
            refreshLayout.setRefreshing(true);
            reload();
        });
        listView.setUpPullRefreshListener(() -> {
            // The page is advanced before the request is sent; onPage steps it back if that
            // request fails, so a retry asks for the same page.
            pageIndex++;
            load();
        });
        showLoadingStateOnly(1);
        reload();
    }

    /** The adapter shows items. */
    protected abstract void showItems();

    /** The screen's own request parameters besides the paging ones. */
    protected void putParams(HashMap<String, String> params) {
    }

    /** The records of one answer. */
    protected JSONArray pageItems(JSONObject json) {
        return json.optJSONArray("data");
    }

    protected void reload() {
        pageIndex = 1;
        // Clearing pageTitle sends the first request with an empty updateflag; onPage stores the
        // page-1 answer's "time", and later pages send it.
        pageTitle = "";
        load();
    }

    protected void load() {
        load(this::onPage);
    }

    protected void load(StringCallback callback) {
        HashMap<String, String> params = new HashMap<>();
        putParams(params);
        params.put("page_pageno", pageIndex + "");
        params.put("page_pagesize", pageSize + "");
        params.put("updateflag", pageTitle);
        NetWorkRequest.request(this, apiName, params, callback);
    }

    protected void onPage(String response) {
        boolean success = false;
        int size = 0;
        try {
            JSONObject json = new JSONObject(response);
            success = json.optBoolean("success");
            if (success) {
                // Only a page-1 answer clears the list and stores the time stamp; later pages
                // append to it.
                if (pageIndex <= 1) {
                    pageIndex = 1;
                    pageTitle = json.optString("time");
                    items.clear();
                }
                JSONArray array = pageItems(json);
                size = array == null ? 0 : array.length();
                for (int i = 0; i < size; i++) {
                    items.add(array.optJSONObject(i));
                }
            }
            listView.onLoadFinished(success, size > 0);
            // With records already on hand the list stays visible even if this request failed, and
            // only a toast reports the failure. With none, the empty text or the server's msg
            // replaces the list.
            if (items.size() > 0) {
                showLoadingStateOnly(2);
                if (!success) ToastUtils.showToast("加载数据失败!");
            } else {
                showLoadingState(3, success ? emptyText : json.optString("msg"));
            }
        } catch (Exception e) {
            showLoadingState(3, "对不起，没找到您要的信息！");
            LogUtils.logError(e.getLocalizedMessage());
        } finally {
            // Runs on every path, parse errors included: it undoes the pull-up increment of a
            // failed page, stops the spinner and lets the subclass redraw.
            if (!success && pageIndex > 1) pageIndex--;
            refreshLayout.setRefreshing(false);
            showItems();
        }
    }

    @Override
    public void showLoadingState(int state, String msg) {
        super.showLoadingState(state, msg);
        // Only state 2 keeps the list visible; every other state hides refreshLayout.
        refreshLayout.setVisibility(state == 2 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onLoadingFailClick() {
        showLoadingStateOnly(1);
        reload();
    }

    @Override
    public void onBackClick() {
        finish();
    }
}
