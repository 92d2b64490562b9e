/*
 * Shows who has viewed the user's resume, loaded page by page from the "resumevisit_new" request
 * into an adapter, with pull-down refresh and pull-up paging. Without a saved resume it loads
 * nothing and shows a prompt whose button opens resume creation. Each response also reports
 * whether the resume is hidden and whether a refresh is still allowed today. Those flags drive a
 * tip link to openResume and the empty-state button that calls refreshResume. showLoadingState is
 * overridden so that the empty message and the button follow the same flags.
 */
package com.app.lorrera.activity;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.app.lorrera.NetWorkRequest;
import com.app.lorrera.R;
import com.app.lorrera.activity.adapter.WhoLookMyResumeAdapter;
import com.app.lorrera.callback.StringCallback;
import com.app.lorrera.utils.CommonUtils;
import com.app.lorrera.utils.LinkSpan;
import com.app.lorrera.utils.LogUtils;
import com.app.lorrera.utils.ToastUtils;
import com.app.lorrera.utils.UserPrefs;
import com.app.lorrera.widget.SListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WhoLookMyResumeActivity extends BaseActivity {

    private SListView listView;
    private WhoLookMyResumeAdapter adapter = null;
    private Button noDataButton;
    /**
     * Read once, when the activity object is created.
     */
    private boolean hasResume = UserPrefs.getResumeFlag();
    /**
     * Visitor rows gathered across pages; cleared when the first page loads again.
     */
    private List<JSONObject> visitors = new ArrayList<JSONObject>();
    public HashMap<String, String> extraParams = new HashMap<String, String>();
    private TextView openResumeTipsView;

    /**
     * True when the server reports open_mode "0"; it makes the tip with the link that makes the
     * resume public visible.
     */
    private boolean resumeOpen = false;
    /**
     * True when is_today_refresh is "0"; it enables the refresh button and changes the empty
     * message.
     */
    private boolean canRefresh = false;

    private SwipeRefreshLayout swipeRefreshLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_who_look_my_resume);

        initViews();

        loadInitialState();

    }

    public void initViews() {

        initStatusBar(R.color.white);
        initTitleBar();
        initLoadingFailViews();
        initLoadingViews();

        initListView();
        noDataButton = (Button) findViewAndBindClick(R.id.btn_noDataSearch, true);

        openResumeTipsView = (TextView) findView(R.id.tv_openResumeTips);
    }

    private void loadInitialState() {

        setTitle("谁看过我");

        if (hasResume) {   //已经填写了简历
            showLoadingStateOnly(1);
            loadVisitors();
        } else {
            showLoadingState(3, "您还没有简历呢，企业无法主动发现您！");
            // Replaces the "创建简历" label that showLoadingState has just set.
            noDataButton.setText("立即创建");
        }
    }

    private void initListView() {

        listView = (SListView) findViewById(R.id.listView);

        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);

        listView.setSwipeRefreshLayout(swipeRefreshLayout);

        adapter = new WhoLookMyResumeAdapter(this);
        listView.setAdapter(adapter);

        swipeRefreshLayout.setOnRefreshListener(() -> {
            // Pull-down restarts at page 1 with an empty update flag.
            swipeRefreshLayout.setRefreshing(true);
            pageIndex = 1;
            pageTitle = "";
            loadVisitors();
        });

        listView.setUpPullRefreshListener(() -> {
            // Pull-up asks for the next page, which is appended to the same list.
            pageIndex++;
            loadVisitors();
        });
    }

    @Override
    public void onClick(View v) {

        super.onClick(v);
        if (v.getId() == R.id.btn_noDataSearch) {
            // Without a resume the button opens resume creation and closes this screen; with one
            // it refreshes only while today's refresh is still allowed.
            if (!hasResume) {
                CommonUtils.startActivity(this, ResumeBaseInfoActivity.class);
                finish();
            } else {
                if (canRefresh) {
                    refreshResume();
                }
            }
        }
    }

    private void loadVisitors() {

        HashMap<String, String> extraParams = new HashMap<>();
        extraParams.put("page_pageno", pageIndex + "");
        extraParams.put("page_pagesize", pageSize + "");
        // Empty on the first request; afterwards the "time" value from the first page is sent back
        // on every later page.
        extraParams.put("updateflag", pageTitle);

        NetWorkRequest.request(this, "resumevisit_new", extraParams, response -> {

            int dataCount = 0;
            try {
                JSONObject jo = new JSONObject(response);
                boolean success = jo.optBoolean("success");

                if (success) {
                    // A first-page answer resets paging, stores the time marker and drops old rows
                    // before appending.
                    if (pageIndex <= 1) {    //从第一页载入数据
                        pageIndex = 1;
                        pageTitle = jo.optString("time");
                        visitors.clear();
                    }
                    JSONArray dataArr = jo.optJSONArray("data");
                    dataCount = dataArr != null ? dataArr.length() : 0;
                    for (int i = 0; i < dataCount; i++) {
                        JSONObject item = dataArr.optJSONObject(i);
                        visitors.add(item);
                    }

                    JSONObject page = jo.optJSONObject("page");
                    if (page != null) {
                        resumeOpen = TextUtils.equals(page.optString("open_mode"), "0");
                        canRefresh = TextUtils.equals(page.optString("is_today_refresh"), "0");
                    }
                }

                // Tells the list whether loading worked and whether rows came back, e.g. an empty
                // later page reports no data.
                listView.onLoadFinished(success, dataCount > 0);

                // On failure, rows already shown stay visible with a toast. With no rows, the
                // empty state shows the server's msg on failure or a waiting text on success,
                // unless canRefresh swaps it in showLoadingState.
                if (visitors.size() > 0) {
                    showLoadingStateOnly(2);
                    if (!success) {
                        ToastUtils.showToast("加载数据失败!");
                    }
                } else {
                    showLoadingState(3, success ? "HR正在赶来的路上，请耐心等待下~" : jo.optString("msg"));
                }

            } catch (JSONException e) {
                showLoadingState(3, "对不起，没找到您要的信息！");
                LogUtils.logError(e.getLocalizedMessage());
            } finally {
                adapter.setData(visitors);
                swipeRefreshLayout.setRefreshing(false);
                if (resumeOpen) {
                    LinkSpan.setTextWithLink(openResumeTipsView, "您未公开简历，HR不能发现您，", "公开简历", "", linkText -> openResume());
                    openResumeTipsView.setVisibility(View.VISIBLE);
                } else {
                    openResumeTipsView.setVisibility(View.GONE);
                }
            }
        });
    }

    private void openResume() {
        showLoadingDialog("公开中...");

        // The open mode is passed inside the action string.
        NetWorkRequest.request(this, "set_open&open_mode=1", null, response -> {
            try {
                JSONObject jo = new JSONObject(response);
                boolean success = jo.optBoolean("success");

                if (success) {
                    UserPrefs.setResumeSwitch(true);
                    ToastUtils.showToast("简历已公开");
                    openResumeTipsView.setVisibility(View.GONE);
                } else {
                    // getString throws if msg is missing; the catch swallows it, and the dialog
                    // still closes in finally.
                    ToastUtils.showToast(jo.getString("msg"));
                }
            } catch (JSONException e) {
                e.getLocalizedMessage();
            } finally {
                dismissLoadingDialog();
            }
        });
    }

    private void refreshResume() {
        showLoadingDialog("刷新中...");

        NetWorkRequest.request(this, "refresh_resume", null, new com.app.lorrera.callback.StringCallback() {
            @Override
            public void onResponse(String response) {

                try {
                    JSONObject jo = new JSONObject(response);
                    boolean success = jo.optBoolean("success");
                    if (success) {
                        // Cleared before showLoadingState so the refresh button is hidden and the
                        // waiting text is kept.
                        canRefresh = false;
                        showLoadingState(3, "HR正在赶来的路上，请耐心等待下~");
                    } else {
                        ToastUtils.showToast(jo.optString("msg"));
                    }
                } catch (Exception e) {
                    ToastUtils.showToast("刷新失败...");
                    LogUtils.logError(e.getLocalizedMessage());
                } finally {
                    dismissLoadingDialog();
                }
            }
        });
    }

    @Override
    public void onLoadingFailClick() {
        super.onLoadingFailClick();

        // Retry restarts from page 1 with no time marker.
        pageTitle = "";
        pageIndex = 1;
        showLoadingStateOnly(1);
        loadVisitors();
    }

    @Override
    public void onBackClick() {
        super.onBackClick();
        finish();
    }

    @Override
    public void showLoadingState(final int state, String noDataTip) {
        // While a refresh is allowed, the passed tip is ignored in favour of the refresh prompt.
        super.showLoadingState(state, canRefresh ? "还没有HR看过你哦，快去刷新简历增加曝光吧！" : noDataTip);
        // The list is visible only in state 2.
        swipeRefreshLayout.setVisibility(state == 2 ? View.VISIBLE : View.GONE);
        // In state 3 the button shows when the user can refresh or has no resume, labelled for
        // creating or refreshing accordingly.
        if (state == 3 && (canRefresh || !hasResume)) {
            noDataButton.setVisibility(View.VISIBLE);
            noDataButton.setText(!hasResume ? "创建简历" : "刷新简历");
        } else {
            noDataButton.setVisibility(View.GONE);
        }
    }
}
