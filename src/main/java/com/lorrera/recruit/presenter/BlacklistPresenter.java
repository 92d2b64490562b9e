/*
 * Loads the user's blacklist from the get_rong_blacklist endpoint in pages of 15 and removes
 * entries through the NIM FriendService. attach must be called before either method, because both
 * read the view and activity it stores. loadBlacklist takes the page number and update flag from
 * the view, merges or replaces rows in items, and always hands the same items list back through
 * refreshList. removeFromBlacklist deletes by list position, so the position passed in must index
 * the same items list the view is showing.
 */
package com.lorrera.recruit.presenter;

import android.app.Activity;

import com.lorrera.recruit.utils.NetWorkRequestUtils;
import com.lorrera.recruit.utils.ToastUtils;
import com.lorrera.recruit.view.contract.BlackListView;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.friend.FriendService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class BlacklistPresenter {
    private BlackListView view;
    /**
     * Rows shared by loading and removal; the same list instance is passed to view.refreshList
     * every time, so the view sees later clears and removals.
     */
    private List<JSONObject> items = new ArrayList<>();
    private Activity activity;
    /**
     * Reused across calls; each load overwrites the same three keys rather than building a new
     * map.
     */
    private Map<String, String> requestParams = new HashMap<>();
    /**
     * Page number of the last successful load, starting at 0. A first load of page 1 appends to
     * the empty list; loading page 1 again (1 <= 1) clears the rows first.
     */
    private int loadedPageNo;

    // 挂载
    public void attach(Activity activity, BlackListView view) {
        this.view = view;
        this.activity = activity;
    }

    // 获取黑名单
    public void loadBlacklist() {
        // Captured before the request so the callback compares the page that was actually
        // requested, even if the view's page number changes while the request is pending.
        final int pageNo = view.getPageNo();
        requestParams.put("page_pageno", "" + pageNo);
        requestParams.put("page_pagesize", "15");
        requestParams.put("updateflag", view.getUpdateFlag());
        NetWorkRequestUtils.request(activity, "get_rong_blacklist", requestParams, new NetWorkRequestUtils.ResponseCallback() {
            @Override
            public void onResult(String result) {
                try {
                    JSONObject jsonObj = new JSONObject(result);
                    if (jsonObj.getBoolean("success")) {
                        JSONObject object = jsonObj.optJSONObject("page");
                        boolean isnextpage = object.optBoolean("page_isnextpage");
                        String time = jsonObj.optString("time");
                        // Every page overwrites the update flag. A later page is appended to the rows
                        // already held; loading a page not after the last one starts the list again.
                        view.setUpdateFlag(time);
                        if (pageNo <= loadedPageNo) items.clear();
                        loadedPageNo = pageNo;
                        JSONArray array = jsonObj.optJSONArray("data");
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject obj = array.optJSONObject(i);
                            items.add(obj);
                        }
                        view.onPageLoaded(array.length(), isnextpage);//如果有下一页，则显示加载更多按钮，否则显示没有更多数据
                        // 没有数据显示缺省页
                        view.showPageState(items.size() > 0 ? 2 : 3, "暂无信息");
                    } else view.showPageState(3, jsonObj.optString("msg"));
                } catch (Exception ex) {
                    view.showPageState(3, "");
                    ex.getLocalizedMessage();
                } finally {
                    // Runs on success, on a failed response and on a parse exception alike, so the
                    // view always receives the current rows, unchanged ones included.
                    view.refreshList(items);
                }
            }
        });
    }

    // 从黑名单中移除
    public void removeFromBlacklist(final String friendAccid, final int position) {
        view.showLoading("");
        //移除拉黑名单
        try {
            // Only the NIM account is sent; the local row is removed by position once the SDK
            // reports success.
            NIMClient.getService(FriendService.class).removeFromBlackList(friendAccid).setCallback(new RequestCallback<Void>() {
                @Override
                public void onSuccess(Void aVoid) {
                    // Removes by int index, so position must still match the row's place in items
                    // when the callback runs.
                    items.remove(position);
                    view.refreshList(items);
                    ToastUtils.showToast("解除黑名单成功");
                    // 没有数据显示缺省页
                    if (items.size() == 0)
                        view.showPageState(3, "暂无信息");
                }

                @Override
                public void onFailed(int code) {
                    ToastUtils.showToast("解除黑名单失败");
                }

                @Override
                public void onException(Throwable exception) {
                    ToastUtils.showToast("解除黑名单失败");
                }
            });
        } catch (Exception ex) {
            ex.getLocalizedMessage();
        } finally {
            view.hideLoading();
        }
    }
}
