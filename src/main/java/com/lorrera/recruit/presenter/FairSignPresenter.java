/*
 * Loads a paged list of fair sign records from the "fair_sign_list" endpoint and hands them to the
 * attached view. attach must be called before loadSigns, because the request and its callback use
 * the stored activity and view. Rows build up across pages in one shared list. The list is emptied
 * when the view reports page 1 or lower, and it is passed to setData after every response, whether
 * that response succeeded, failed or could not be parsed.
 */
package com.lorrera.recruit.presenter;

import android.app.Activity;

import com.lorrera.recruit.utils.NetWorkRequestUtils;
import com.lorrera.recruit.view.contract.FairSignView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FairSignPresenter {

    private Activity activity;
    private FairSignView view;
    private List<JSONObject> signs = new ArrayList<>();
    /**
     * One map is reused for every load, so each call overwrites the same two keys rather than
     * adding new ones.
     */
    private HashMap<String, String> requestParams = new HashMap<>();

    public void attach(Activity activity, FairSignView fairSignView) {
        this.activity = activity;
        this.view = fairSignView;
    }

    public void loadSigns() {
        requestParams.put("page_pageno", "" + view.getPageNo());
        requestParams.put("page_pagesize", "15");

        NetWorkRequestUtils.request(activity, "fair_sign_list", requestParams, new NetWorkRequestUtils.ResponseCallback() {
            @Override
            public void onResult(String responseText) {
                try {
                    // The list is cleared before parsing, so on a refresh a failed or unparseable
                    // response still leaves setData in the finally block with an empty list.
                    if (view.getPageNo() <= 1) {
                        signs.clear();
                    }
                    JSONObject response = new JSONObject(responseText);
                    if (response.optBoolean("success")) {
                        JSONObject page = response.optJSONObject("page");
                        boolean isNextPage = page.optBoolean("page_isnextpage");

                        if (view.getPageNo() == 1) {
                            view.setRefreshTime(page.optString("time"));
                        }

                        JSONArray dataArr = response.optJSONArray("data");
                        for (int i = 0; i < dataArr.length(); i++) {
                            JSONObject data = dataArr.optJSONObject(i);
                            signs.add(data);
                        }
                        // This passes the number of rows in this page, not the running total. For
                        // example, if page 3 returns 7 rows, the view gets 7 even though signs may
                        // hold 37.
                        view.onPageLoaded(dataArr.length(), isNextPage);
                        if (signs.size() > 0) {
                            view.showStatus(2, "");
                        } else {
                            view.showStatus(3, "暂无信息");
                        }
                    } else {
                        view.showStatus(3, response.optString("msg"));
                    }
                } catch (Exception e) {
                    // Any parse failure ends up here, including a missing "page" or "data" value,
                    // and is shown as status 3 with an empty message.
                    view.showStatus(3, "");
                } finally {
                    view.setData(signs);
                }
            }
        });
    }
}
