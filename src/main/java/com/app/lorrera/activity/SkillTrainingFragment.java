/*
 * Shows a paged list of course entries from the "course_agency" request in a RecyclerView, with
 * load-more paging. onCreateView inflates the layout once and reuses it, then refresh resets to
 * page 1 and calls loadCourseList. The adapter's load-more callback raises pageIndex and calls
 * loadCourseList again. requestParams is kept across calls, so the sort_code and updateflag taken
 * from the first page's response are also sent with later pages. pageIndex, pageSize and pageTitle
 * are not declared here, so they come from BaseFragment.
 */
package com.app.lorrera.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.app.lorrera.NetWorkRequest;
import com.app.lorrera.R;
import com.app.lorrera.activity.adapter.FindFragmentAdapter;
import com.app.lorrera.utils.CommonUtils;
import com.app.lorrera.utils.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SkillTrainingFragment extends BaseFragment implements FindFragment.Refreshable {

    private View rootView;
    private RecyclerView recyclerView;

    /**
     * Shared by every loadCourseList call; entries written after page 1 stay in the map for later
     * pages.
     */
    private HashMap<String, String> requestParams = new HashMap<>();
    private FindFragmentAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root view is built only on the first call; later calls reuse it with its list and
        // adapter intact.
        if (null == rootView) {
            rootView = inflater.inflate(R.layout.fragment_skill_traning, container, false);
            initViews();
        }
        // A reused view may still be attached to the old container, and a View can have only one
        // parent, so it is detached before being returned.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (null != parent) {
            parent.removeView(rootView);
        }
        // Runs on every onCreateView, so each new view creation reloads from page 1.
        loadFirstPage();
        return rootView;
    }

    private void initViews() {
        initLoadingViews(rootView);
        initLoadingFailViews(rootView);

        recyclerView = findChildView(rootView, R.id.rv_skillTraining);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        ArrayList<JSONObject> dataList = new ArrayList<>();
        adapter = new FindFragmentAdapter(getActivity(), dataList);
        recyclerView.setAdapter(adapter);

        // Without a network the page counter is left unchanged and the adapter is told the load
        // failed, so a retry asks for the same page.
        adapter.setOnLoadMoreListener(() -> {
            if (CommonUtils.isNetworkAvailable()) {
                pageIndex++;
                loadCourseList();
            } else {
                adapter.loadMoreFail();
            }
        }, recyclerView);
    }

    private void loadFirstPage() {
        refresh();
    }

    private void loadCourseList() {
        // On page 1 after refresh, updateflag is empty; the first response then sets pageTitle to
        // its "time" value for later pages.
        requestParams.put("page_pageno", pageIndex + "");
        requestParams.put("page_pagesize", pageSize + "");
        requestParams.put("updateflag", pageTitle);

        NetWorkRequest.request(getActivity(), "course_agency", requestParams, response -> {
            try {
                JSONObject jsonObject = new JSONObject(response);
                boolean success = jsonObject.optBoolean("success");
                int count = 0;
                if (success) {
                    JSONObject pageObj = jsonObject.optJSONObject("page");
                    // The first page stores sort_code, pins pageIndex to 1 and clears old rows, so
                    // a refresh replaces the list instead of appending to it.
                    if (pageIndex <= 1) {
                        requestParams.put("sort_code", pageObj.optString("sort_code"));
                        pageIndex = 1;
                        pageTitle = jsonObject.optString("time");
                        adapter.getData().clear();
                    }
                    JSONArray dataArr = jsonObject.optJSONArray("data");
                    count = dataArr.length();
                    for (int i = 0; i < dataArr.length(); i++) {
                        adapter.getData().add(dataArr.optJSONObject(i));
                    }
                    // A short page is the last one: with page_pagesize 10 and 7 rows, load-more is
                    // ended; with exactly 10 rows another page can be requested.
                    if (dataArr.length() < pageObj.optInt("page_pagesize")) {
                        adapter.loadMoreEnd(true);
                    } else {
                        adapter.loadMoreComplete();
                    }
                }
                adapter.setLoadMoreResult(success, count > 0);
                // Existing rows stay visible on a failed request, and only a toast reports the
                // failure.
                if (adapter.getData().size() > 0) {
                    showLoadingStateOnly(2);
                    if (!success) {
                        ToastUtils.showToast("加载数据失败!");
                    }
                } else {
                    // An empty list shows state 3, with a no-results tip on success or the
                    // server's "msg" on failure.
                    String tip = success ? "哎呀，没有搜到职位，修改关键字或筛选条件重新试试！" : jsonObject.optString("msg");
                    showLoadingState(3, tip);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                showLoadingState(3, "对不起，没找到您要的信息！");
            } finally {
                // Runs even after a parse error, so a clear or partial add is always redrawn.
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    protected void showLoadingState(int state, String msg) {
        super.showLoadingState(state, msg);
        // The list is visible only in state 2; loading, failure and empty states hide it.
        recyclerView.setVisibility(state == 2 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void refresh() {
        pageIndex = 1;
        pageTitle = "";
        // The full loading state is shown only when there is nothing to display, so a refresh
        // keeps showing the current rows.
        if (adapter.getData().size() <= 0) {
            showLoadingStateOnly(1);
        }
        // Re-enables load-more, which may have been ended by a short last page.
        adapter.setEnableLoadMore(true);
        loadCourseList();
    }

    @Override
    public void onResume() {
        super.onResume();
        initStatusBar(R.color.white);
    }
}
