/*
 * Shows a paged list of blocked industries fetched from the "blench_calling_list" endpoint and
 * lets the user unblock one after confirming in a dialog. onCreateView builds or reuses the root
 * view and wires the list and adapter. It then calls refresh, which resets paging and calls
 * fetchList; fetchList appends each page to the shared items list and hands that list to the
 * adapter. The list's refresh listener advances pageIndex and fetches again, sending the "time"
 * value captured from page 1 as "updateflag". Unblocking removes the row at the adapter's position
 * from items and rebinds the adapter.
 */
package com.app.lorrera.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.app.lorrera.NetWorkRequest;
import com.app.lorrera.R;
import com.app.lorrera.activity.adapter.ShieldIndustryAdapter;
import com.app.lorrera.callback.StringCallback;
import com.app.lorrera.utils.LogUtils;
import com.app.lorrera.utils.ToastUtils;
import com.app.lorrera.widget.XRecyclerView;
import com.app.lorrera.widget.CommonHintDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShieldIndustryFragment extends BaseFragment {
    private View rootView;
    private XRecyclerView recyclerView;
    private ShieldIndustryAdapter adapter;
    /**
     * Backing rows for the adapter: page 1 replaces them, later pages append to them, and a
     * successful unblock removes one.
     */
    private List<JSONObject> items = new ArrayList<>();
    /**
     * The same map is reused for every request, so each fetch overwrites its three keys instead of
     * building a fresh map.
     */
    private HashMap<String, String> requestParams = new HashMap<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_shield_insdutry, container, false);
            initViews();
        }

        // A cached rootView may still be attached to its previous container; detaching it avoids
        // the "child already has a parent" error when it is returned again.
        ViewGroup viewGroup = (ViewGroup) rootView.getParent();
        if (viewGroup != null) {
            viewGroup.removeView(rootView);
        }

        initViews();
        refresh();

        return rootView;
    }

    private void initViews() {
        initLoadingFailViews(rootView);
        initLoadingViews(rootView);

        recyclerView = (XRecyclerView) findChildView(rootView, R.id.listView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        adapter = new ShieldIndustryAdapter(getActivity());
        recyclerView.setAdapter(adapter);

        adapter.setListener((id, position, industry) -> unshieldIndustry(id, position, industry));

        // Advances the page before fetching, so page 2 is requested after the first load, then
        // page 3, and fetchList appends their rows.
        recyclerView.setUpPullRefreshListener(() -> {
            pageIndex++;
            fetchList();
        });
    }

    private void refresh() {
        showLoadingStateOnly(1);

        // Resetting pageTitle makes the first request send an empty updateflag; the response's
        // "time" then fills it in for later pages.
        pageIndex = 1;
        pageSize = 50;
        pageTitle = "";
        fetchList();
    }

    private void fetchList() {
        requestParams.put("page_pageno", pageIndex + "");
        requestParams.put("page_pagesize", pageSize + "");
        requestParams.put("updateflag", pageTitle);
        NetWorkRequest.request(getActivity(), "blench_calling_list", requestParams, response -> {
            // n counts only the rows in this response, so loadComplete reports whether this page
            // added anything even when earlier pages already exist.
            int n = 0;
            try {
                JSONObject jsonObject = new JSONObject(response);
                boolean success = jsonObject.optBoolean("success");
                if (success) {
                    // Only page 1 clears the list, so a later page with 0 rows keeps the 100 rows
                    // already loaded from pages 1 and 2.
                    if (pageIndex == 1) {
                        pageTitle = jsonObject.optString("time");
                        items.clear();
                    }

                    JSONArray jsonArray = jsonObject.optJSONArray("data");
                    n = jsonArray.length();
                    for (int i = 0; i < n; i++) {
                        items.add(jsonArray.optJSONObject(i));
                    }
                }

                recyclerView.loadComplete(success, n > 0);

                // Existing rows take priority over the failure screen: a failed page 2 after a
                // good page 1 keeps the list and only shows a toast. With no rows, the message is
                // "暂无信息！" on success or the server's msg otherwise.
                if (items.size() > 0) {
                    showLoadingStateOnly(2);
                    if (!success) {
                        ToastUtils.showToast("加载数据失败!");
                    }
                } else {
                    showLoadingState(3, success ? "暂无信息！" : jsonObject.optString("msg"));
                }

            } catch (JSONException e) {
                showLoadingState(3, "对不起，没找到您要的信息！");
                LogUtils.logError(e.getLocalizedMessage());
            } finally {
                // Runs after success and after a parse failure alike, so the adapter always sees
                // the current items.
                adapter.setItems(items);
            }
        });
    }

    private void unshieldIndustry(String industryId, final int position, String industryName) {
        CommonHintDialog dialog = new CommonHintDialog(getActivity(), "解除“" + industryName + "”的屏蔽吗?");
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        dialog.setListener(new CommonHintDialog.HintDialogListener() {
            @Override
            public void onConfirm() {
                showLoadingDialog("正在解除屏蔽");
                NetWorkRequest.request(getActivity(), "unset_blench_calling&id=" + industryId, null, new StringCallback() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            boolean success = jsonObject.optBoolean("success");
                            if (success) {
                                ToastUtils.showToast("解除屏蔽成功");

                                // position comes from the adapter listener, so it indexes the same
                                // items list the adapter was last given.
                                items.remove(position);
                                if (items.size() <= 0) {
                                    showLoadingStateOnly(2);
                                }

                                adapter.setItems(items);


                            } else {
                                ToastUtils.showToast("解除屏蔽失败");
                            }
                        } catch (JSONException e) {
                            ToastUtils.showToast("解除屏蔽失败");
                            e.printStackTrace();
                        } finally {
                            dismissLoadingDialog();
                        }
                    }
                });
            }

            @Override
            public void onCancel() {

            }
        });
    }

    @Override
    public void onLoadingFailClick() {
        super.onLoadingFailClick();
        showLoadingStateOnly(1);
        fetchList();
    }

    @Override
    public void showLoadingState(int state, String message) {
        super.showLoadingState(state, message);

        boolean b = (state == 2);
        // The list is shown only in state 2 with at least one row, so states 1 and 3 leave it
        // hidden behind the loading and failure views.
        recyclerView.setVisibility(b && items.size() > 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();
        initStatusBar(R.color.white);
    }
}
