/*
 * Loads pages of the spread list and also reads account figures that arrive with each page. The
 * paging request and list handling match the other list presenters: page 1 clears the list,
 * entries are appended, and showList always receives the whole list. The "resource" object
 * supplies four strings. The callback passes the customer phone and three balance values to the
 * view before reporting the page and the state code.
 */
package com.lorrera.recruit.presenter;

import android.app.Activity;

import com.lorrera.recruit.utils.NetWorkRequestUtils;
import com.lorrera.recruit.view.contract.SpreadListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SpreadListPresenter {

    private Activity activity;
    private SpreadListView view;
    private List<JSONObject> items = new ArrayList<>();
    private HashMap<String, String> params = new HashMap<>();

    public void init(Activity activity, SpreadListView view) {
        this.activity = activity;
        this.view = view;
    }

    /**
     * Uses the same reused params map and the fixed page size of 15 on every call.
     */
    public void loadSpreads() {
        params.put("page_pageno", view.getPageNo() + "");
        params.put("page_pagesize", "15");
        params.put("updateflag", view.getUpdateFlag());

        NetWorkRequestUtils.request(activity, "spread_list", params,
                new NetWorkRequestUtils.ResponseCallback() {
                    @Override
                    public void onResult(String response) {
                        try {
                            // Page 1 or lower empties the list before parsing.
                            if (view.getPageNo() <= 1) items.clear();
                            JSONObject object = new JSONObject(response);

                            if (object.getBoolean("success")) {
                                JSONObject jsonObject = object.optJSONObject("page");
                                boolean isNext = jsonObject.optBoolean("page_isnextpage");
                                // The first page alone forwards the server "time" value.
                                if (view.getPageNo() == 1) view.setTime(object.optString("time"));
                                JSONObject resultObject = object.optJSONObject("data");
                                JSONArray jsonArray = resultObject.optJSONArray("list");
                                // If "resource" is missing, the reads below throw after this
                                // page's entries are already appended. The catch then shows state
                                // 3, while finally still shows the new entries.
                                JSONObject resourceObject = resultObject.optJSONObject("resource");

                                for (int i = 0; i < jsonArray.length(); i++) {
                                    items.add(jsonArray.getJSONObject(i));
                                }

                                // optString turns each missing field into an empty string.
                                String account_overage = resourceObject.optString("account_overage");
                                String spread_overage = resourceObject.optString("spread_overage");
                                String coupon_count = resourceObject.optString("coupon_count");
                                String customer_tel = resourceObject.optString("customer_tel");

                                // The phone and balances are refreshed on every successful page,
                                // not just the first.
                                view.setCustomerTel(customer_tel);
                                view.setOverages(account_overage, spread_overage, coupon_count);
                                // This page's entry count and the next-page flag go to the view
                                // after the balances are set.
                                view.showItems(jsonArray.length(), isNext);
                                // Sends state 2 once any entry is held, otherwise 3 with the
                                // placeholder text.
                                view.showState(items.size() > 0 ? 2 : 3, "暂无信息");
                            }else{
                                view.showState(3, object.optString("msg"));
                            }


                        } catch (Exception e) {
                            // Any exception gives state 3 with an empty message.
                            view.showState(3, "");
                            e.getLocalizedMessage();
                        } finally {
                            // The view always receives the current list.
                            view.showList(items);
                        }
                    }
                });
    }

    /**
     * Tells whether the held list has any entry.
     */
    public boolean hasItems() {
        return items.size() > 0;
    }
}
