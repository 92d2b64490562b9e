/*
 * Shows a paged list of campus recruitment entries from the "get_school_zhaopinlist" request.
 * Swipe-down reloads from page one, pull-up appends the next page, and both, like the retry
 * button, go through loadList. loadList's callback rebuilds or extends the rows and hands them to
 * the adapter. The first successful page also stores the reply's "time" value, which later
 * requests send back as "updateflag". init must run before setup, because the callback uses the
 * list view, adapter and refresh layout.
 */
package com.app.lorrera.activity;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

import com.app.lorrera.NetWorkRequest;
import com.app.lorrera.R;
import com.app.lorrera.activity.adapter.CampusRecruitmentAdapter;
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

public class CampusRecruitmentActivity extends BaseActivity {

    private SwipeRefreshLayout swipeRefreshLayout;
    private SListView listView;
    private CampusRecruitmentAdapter adapter = null;
    /**
     * Rows gathered across pages. They are cleared only when a successful first page arrives, so a
     * failed refresh keeps the old rows on screen.
     */
    private List<JSONObject> items = new ArrayList<>();
    /**
     * Reused for every request, and each call overwrites the same three keys before sending.
     */
    private HashMap<String, String> params = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_campus_recruitment);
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
        setTitle("校园双选会");
        // State 1 is set before the first request; the callback later switches to 2 when there are
        // rows, or to 3 with a message.
        showLoadingStateOnly(1);
        loadList();
    }

    private void initViews() {
        listView = (SListView) findViewById(R.id.listView);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        listView.setSwipeRefreshLayout(swipeRefreshLayout);
        adapter = new CampusRecruitmentAdapter(this);
        listView.setAdapter(adapter);

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                swipeRefreshLayout.setRefreshing(true);
                // Page 1 and an empty updateflag make the callback treat the reply as a fresh
                // first page.
                pageIndex = 1;
                pageTitle = "";
                loadList();
            }
        });

        listView.setUpPullRefreshListener(new SListView.OnPullUpRefreshListener() {
            @Override
            public void onPullUpRefresh() {
                // Advanced before the request; the callback steps it back if that page fails, so
                // the next pull-up asks for the same page again. Example: on page 2, a pull-up
                // sends 3, and a failed reply resets it to 2.
                pageIndex++;
                loadList();
            }
        });

    }

    private void loadList(){
        params.put("page_pageno", pageIndex + "");
        params.put("page_pagesize", pageSize + "");
        params.put("updateflag", pageTitle);

        NetWorkRequest.request(this, "get_school_zhaopinlist", params, new StringCallback() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jobj = new JSONObject(response);
                    boolean success = jobj.optBoolean("success");
                    int dataSize = 0;

                    if (success) {
                        // Only the first page replaces the list and records the server's time
                        // marker for the pages that follow.
                        if (pageIndex <= 1) {
                            pageIndex = 1;
                            pageTitle = jobj.optString("time");
                            items.clear();
                        }
                        JSONArray jsonArray = jobj.optJSONArray("data");
                        dataSize = jsonArray == null ? 0 : jsonArray.length();
                        for (int i = 0; i < dataSize; i++) {
                            items.add(jsonArray.optJSONObject(i));
                        }
                    } else if (pageIndex > 1) {
                        pageIndex--;
                    }

                    // A failed or empty page leaves dataSize at 0, which tells the list view there
                    // is nothing more to pull up.
                    boolean hasNextPage = dataSize > 0;
                    listView.onLoadFinished(success, hasNextPage);
                    // If rows are already shown, a failure only raises a toast; if there are none,
                    // state 3 shows a fixed empty text on success or the server's msg on failure.
                    if (items.size() > 0) {
                        showLoadingStateOnly(2);
                        if (!success) {
                            ToastUtils.showToast("加载数据失败!");
                        }
                    } else {
                        String msg = success ? "暂时没有新的双选" : jobj.optString("msg");
                        showLoadingState(3, msg);
                    }
                } catch (JSONException e) {
                    if (pageIndex > 1) {
                        pageIndex--;
                    }
                    showLoadingState(3, "对不起，没找到您要的信息！");
                    LogUtils.logError(e.getLocalizedMessage());
                } finally {
                    // Runs after success and after a parse error alike, so the adapter always gets
                    // the current list and the refresh spinner stops.
                    adapter.setData(items);
                    swipeRefreshLayout.setRefreshing(false);
                }
            }
        });
    }

    @Override
    public void onBackClick() {
        super.onBackClick();
        finish();
    }

    @Override
    public void showLoadingState(int page, String msg) {
        super.showLoadingState(page, msg);
        // The swipe layout is visible only for state 2 and hidden for every other state passed
        // here.
        swipeRefreshLayout.setVisibility(page == 2 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onLoadingFailClick() {
        super.onLoadingFailClick();
        // Retry resends with the current pageIndex and updateflag instead of resetting them.
        showLoadingStateOnly(1);
        loadList();
    }

}
