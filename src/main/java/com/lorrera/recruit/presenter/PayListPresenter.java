/*
 * Loads paged recharge records and account balance figures and hands them to a RechargeRecordView.
 * attach must come before loadList. loadList reads the page number and update flag from the view
 * and sends them to the "pay_list" endpoint. Its callback merges the returned page into the shared
 * items list, then reports balances, paging and state.
 */
package com.lorrera.recruit.presenter;

import android.app.Activity;

import com.lorrera.recruit.utils.NetWorkRequestUtils;
import com.lorrera.recruit.view.interfaces.RechargeRecordView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PayListPresenter {
    private List<JSONObject> items;
    private RechargeRecordView view;

    private Activity activity;

    /**
     * Reused across calls; each loadList overwrites the same three keys before sending, and the
     * page size is fixed at 15.
     */
    private HashMap<String, String> requestParams;

    public PayListPresenter() {
        items = new ArrayList<>();
        requestParams=new HashMap<>();
    }

    public void attach(Activity activity, RechargeRecordView view) {

        this.activity = activity;
        this.view = view;
    }

    public void loadList() {
        requestParams.put("page_pageno", view.getPage()+ "");
        requestParams.put("page_pagesize", "15");
        requestParams.put("updateflag", view.getUpdateFlag());
        NetWorkRequestUtils.request(activity, "pay_list",requestParams, new NetWorkRequestUtils.ResponseCallback() {
            @Override
            public void onResult(String s) {
                try {
                    // A page of 1 or less starts a fresh list, and higher pages append, so page
                    // 2's records follow page 1's. The view's page is read again here, so it must
                    // not change while a request is pending.
                    if(view.getPage()<=1)
                        items.clear();
                    JSONObject result = new JSONObject(s);
                    if(result.getBoolean("success")){
                        boolean isNextPage = result.optJSONObject("page").optBoolean("page_isnextpage");
                        // The time is taken only from page 1, so a page of 0 clears the list
                        // without updating the time.
                        if(view.getPage()==1)
                            view.setTime(result.optString("time"));
                        JSONObject data = result.optJSONObject("data");
                        JSONArray ja = data.optJSONArray("list");
                        JSONObject resource = data.optJSONObject("resource");
                        for(int i=0;i<ja.length();i++){
                            items.add(ja.getJSONObject(i));
                        }
                        // If the resource object is missing, this line throws after the page's
                        // records were already added. The catch then sets state 3 with an empty
                        // message, and finally still passes those records to the view.
                        String balance = resource.optString("account_overage");//账户余额
                        String giftMoney = resource.optString("spread_overage");//赠送金额
                        String couponCount = resource.optString("coupon_count");//优惠券数量
                        view.setResource(balance,giftMoney,couponCount);
                        view.setPageResult(ja.length(),isNextPage);
                        view.setState(items.size()>0?2:3, "暂无信息");
                    }else view.setState(3, result.optString("msg"));
                } catch (Exception e) {
                    view.setState(3, "");
                    e.getLocalizedMessage();
                }finally {
                    view.setItems(items);
                }
            }
        });
    }


    /**
     * True once any page has contributed at least one record; stays true until a first-page load
     * clears the list.
     */
    public boolean hasItems() {
        return items.size() > 0;
    }
}
