/*
 * Loads paged consumption records from one of two actions, chosen by consume type, into a list of
 * JSON rows. It also reports the balance values that come in the same reply to the view. attach
 * must run first. A single params map field is reused by every call, so the paging keys are
 * overwritten on each request.
 */
package com.lorrera.recruit.presenter;

import android.app.Activity;

import com.lorrera.recruit.utils.NetWorkRequestUtils;
import com.lorrera.recruit.view.contract.ConsumeListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ConsumeListPresenter {

    private Activity activity;
    private ConsumeListView view;
    private List<JSONObject> items = new ArrayList<>();
    private HashMap<String,String> params = new HashMap<>();

    public void attach(Activity activity,ConsumeListView view) {
        this.activity = activity;
        this.view = view;
    }

    /**
     * 1-推广显示记录;2-现金显示记录
     * @param  consume_type
     */
    public void loadConsumeList(int consume_type){
        // Type 1 selects "spread_consume_list"; any other value, such as 2, selects
        // "cash_consume_list".
        String action = consume_type == 1 ? "spread_consume_list" : "cash_consume_list";

        params.put("page_pageno", "" + view.getPageNo());
        params.put("page_pagesize", "15");
        params.put("updateflag", view.getUpdateFlag());
        // For page 1 the list is emptied and load state 1 is set before the request; the callback
        // clears again for page 1 or lower.
        if(view.getPageNo() == 1){
            items.clear();
            view.setLoadState(1,"");
        }


        NetWorkRequestUtils.request(activity, action, params, new NetWorkRequestUtils.ResponseCallback() {
            @Override
            public void onResult(String result) {

                try {
                    if (view.getPageNo() <= 1) {
                        items.clear();
                    }

                    JSONObject obj = new JSONObject(result);
                    if (obj.getBoolean("success")) {
                        //页面信息
                        JSONObject pageObject = obj.optJSONObject("page");
                        boolean pageIsNextPage = pageObject.optBoolean("page_isnextpage");
                        if (view.getPageNo() == 1) {
                            view.setRefreshTime(obj.optString("time"));
                        }

                        JSONObject dataObject = obj.optJSONObject("data");
                        JSONArray array = dataObject.optJSONArray("list");


                        // A missing "resource" object leaves this null, so reading the balances
                        // throws after the rows were already added; the catch sets state 3 while
                        // finally still passes those rows to the view.
                        JSONObject resource= dataObject.optJSONObject("resource");

                         for(int i = 0; i < array.length(); i++){
                             items.add(array.getJSONObject(i));
                         }

                        //推广余额
                         String balance_radio = resource.optString("account_overage");
                        //佣金余额
                         String balance_reward = resource.optString("spread_overage");
                        //代金券
                         String account_coupon = resource.optString("coupon_count");
                        // Passed in the order account_overage, spread_overage, coupon_count, all
                        // as strings.
                        view.setBalance(balance_radio,balance_reward,account_coupon);

                        view.onPageLoaded(array.length(),pageIsNextPage);

                        // State 2 when any rows are held; otherwise state 3 with "暂无信息".
                        view.setLoadState(items.size() > 0 ? 2 : 3, "暂无信息");

                    } else {
                        view.setLoadState(3, obj.optString("msg"));
                    }



                } catch (Exception e) {
                    view.setLoadState(3, "");
                    e.getLocalizedMessage();
                } finally {
                    // Always runs, so the view receives the list even after an error reply or an
                    // exception.
                    view.setData(items);
                }
            }


        });

    }

    public boolean hasItems() {
        return items.size() > 0;
    }




}
