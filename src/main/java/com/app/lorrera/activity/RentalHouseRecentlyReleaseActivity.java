/*
 * Lists the rental listings published by one person, whose id arrives in the "getPersonId" extra.
 * It sends a "get_myrent_list" request with that id and hands the returned items to
 * RentalHouseSimpleAdapter. Pull-to-refresh and the retry view repeat the same request. The list
 * area is visible only in loading state 2.
 */
package com.app.lorrera.activity;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;

import com.app.lorrera.NetWorkRequest;
import com.app.lorrera.R;
import com.app.lorrera.activity.adapter.RentalHouseSimpleAdapter;
import com.app.lorrera.callback.StringCallback;
import com.app.lorrera.utils.LogUtils;
import com.app.lorrera.widget.SListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RentalHouseRecentlyReleaseActivity extends BaseActivity{

    /**
     * Reused across requests. It is cleared only when a response succeeds, so a failed refresh
     * keeps the previous items.
     */
    private List<JSONObject> houseList = new ArrayList<>();
    private RentalHouseSimpleAdapter houseAdapter;
    private SwipeRefreshLayout refreshLayout;
    private String personId = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rental_house_recently_release);

        initViews();
        loadIntentData();
    }

    private void initViews() {
        initTitleBar();
        initLoadingViews();
        initLoadingFailViews();
        initListView();
    }

    private void loadIntentData() {
        //获取从上个页面发送过来的参数
        personId = getIntent().getStringExtra("getPersonId");
        // A missing id shows the failure message and sends no request.
        if (TextUtils.isEmpty(personId)){
            showLoadingState(3,"对不起，没找到您要的信息！");
            return;
        }
        setTitle("在租房源");
        showLoadingStateOnly(1);
        requestList();
    }

    private void initListView() {
        SListView listView = (SListView) findViewById(R.id.listView);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);

        houseAdapter = new RentalHouseSimpleAdapter(this);
        listView.setAdapter(houseAdapter);

        listView.setSwipeRefreshLayout(refreshLayout);

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshLayout.setRefreshing(true);
                requestList();
            }
        });
    }

    private void requestList() {
        // The person id is appended to the action string and no parameter map is sent.
        String url = "get_myrent_list&person_id="+personId;
        NetWorkRequest.request(this, url, null, new StringCallback() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);

                    if (jsonObject.getBoolean("success")) {
                        // A missing "data" or "list" throws when used. The catch turns that into
                        // the generic not-found message.
                        JSONArray jsonArray = jsonObject.optJSONObject("data").optJSONArray("list");
                        houseList.clear();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            houseList.add(jsonArray.optJSONObject(i));
                        }

                        showLoadingStateOnly(2);
                    } else {
                        showLoadingState(3, jsonObject.optString("msg"));
                    }
                } catch (Exception e) {
                    showLoadingState(3, "对不起，没找到您要的信息！");
                    LogUtils.logError(e.getLocalizedMessage());
                } finally {
                    // Runs whatever the outcome, so the adapter always gets the current list and
                    // the refresh spinner always stops.
                    houseAdapter.setData(houseList);

                    refreshLayout.setRefreshing(false);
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
    public void onLoadingFailClick() {
        super.onLoadingFailClick();

        showLoadingStateOnly(1);
        requestList();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
    }

    @Override
    public void showLoadingState(int state, String failMsg) {
        super.showLoadingState(state, failMsg);
        // Only state 2 shows the refresh layout and list. Loading and failure hide them.
        refreshLayout.setVisibility(state == 2 ? View.VISIBLE : View.GONE);
    }
}
