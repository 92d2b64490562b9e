/*
 * Shows a paged list of online courses fetched from "course_agency" into a RecyclerView. The root
 * view is inflated once and kept across onCreateView calls; each call detaches it from any old
 * parent and reloads page 1 through refresh. Pull-up advances pageIndex and requests the next
 * page, and the first-page response stores "sort_code" and "time" so later pages are sent with
 * them.
 */
package com.app.lorrera.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.app.lorrera.NetWorkRequest;
import com.app.lorrera.R;
import com.app.lorrera.activity.adapter.OnlineCourseAdapter;
import com.app.lorrera.callback.StringCallback;
import com.app.lorrera.utils.ToastUtils;
import com.app.lorrera.widget.XRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OnlineCourseFragment extends BaseFragment implements FindFragment.Refreshable {

    private View rootView;
    private XRecyclerView recyclerView;
    private OnlineCourseAdapter adapter;
    private HashMap<String, String> params = new HashMap<>();
    private ArrayList<JSONObject> items = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated and wired only once, so its adapter and listeners survive later
        // onCreateView calls.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_online_course, container, false);
            initViews();
        }

        // A view can have only one parent, so the kept view is removed from its old container
        // before it is returned again.
        ViewGroup group = (ViewGroup) rootView.getParent();
        if (group != null)
            group.removeView(rootView);
        // Every onCreateView starts again from page 1.
        loadData();
        return rootView;
    }

    private void initViews() {
        initLoadingViews(rootView);
        initLoadingFailViews(rootView);
        recyclerView = (XRecyclerView) findChildView(rootView, R.id.rv_onlineCourse);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new OnlineCourseAdapter(getActivity());
        recyclerView.setAdapter(adapter);
        recyclerView.setUpPullRefreshListener(() -> {
            pageIndex++;
            requestCourses();
        });
    }

    private void loadData() {
        refresh();
    }

    private void requestCourses() {
        params.put("page_pageno", "" + pageIndex);
        params.put("page_pagesize", "" + pageSize);
        params.put("updateflag", pageTitle);
        NetWorkRequest.request(getActivity(), "course_agency", params, new StringCallback() {
            @Override
            public void onResponse(String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    boolean success = object.optBoolean("success");
                    int size = 0;
                    if (success) {
                        JSONObject pageJson = object.optJSONObject("page");
                        if (pageIndex <= 1) {
                            // sort_code is only read from a first-page response and stays in
                            // params for later pages; refresh does not remove it, so a refresh
                            // still sends the previous value.
                            params.put("sort_code", pageJson.optString("sort_code"));
                            pageIndex = 1;
                            pageTitle = object.optString("time");
                            items.clear();
                        }
                        JSONArray dataArray = object.optJSONArray("data");
                        // size is this page's count and tells the list whether more may follow.
                        size = dataArray.length();
                        for (int i = 0; i < dataArray.length(); i++) {
                            items.add(dataArray.optJSONObject(i));
                        }
                    }
                    recyclerView.loadComplete(success, size > 0);
                    // Courses already shown stay visible after a failed page with only a toast;
                    // with none, the empty or error message replaces the list.
                    if (items.size() > 0) {
                        showLoadingStateOnly(2);
                        if (!success)
                            ToastUtils.showToast("加载数据失败!");
                    } else {
                        showLoadingState(3, success ? "暂无信息！" : object.optString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    showLoadingState(3, "对不起，没找到您要的信息！");
                } finally {
                    // The adapter is updated even after a parse error, so it always mirrors items.
                    adapter.setCourses(items);
                }
            }
        });
    }

    @Override
    protected void showLoadingState(int loadingState, String msg) {
        super.showLoadingState(loadingState, msg);
        // The list is visible only in state 2.
        recyclerView.setVisibility(loadingState == 2 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void refresh() {
        // Called from FindFragment through Refreshable and from loadData; the old items stay until
        // the first-page response clears them.
        pageIndex = 1;
        pageTitle = "";
        showLoadingStateOnly(1);
        requestCourses();
    }

    @Override
    public void onResume() {
        super.onResume();
        initStatusBar(R.color.white);
    }
}
