/*
 * Shows a list loaded from one of two endpoints, chosen by the "getResumeCondition" extra. "1"
 * loads get_download_tags under the title 招聘的职位; any other non-empty value loads
 * get_download_account under the title 下载人. An empty extra finishes the screen at once and no
 * request is made. Each response appends its data items to jobList, passes the list to
 * ConditionListAdapter, and switches the loading view through setLoadingState.
 */
package com.lorrera.recruit.view;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.lorrera.recruit.R;
import com.lorrera.recruit.utils.NetWorkRequestUtils;
import com.lorrera.recruit.view.adapater.ConditionListAdapter;
import com.lorrera.recruit.widget.XListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 描述:招聘的职位
 */
public class GetResumeConditionActivity extends BaseActivity {

    private XListView listView;
    private List<JSONObject> jobList = new ArrayList<>();
    private ConditionListAdapter adapter;

    /**
     * Set once in initViews. It picks the endpoint and the title, and is also passed to the
     * adapter.
     */
    private String downloadType = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.enp_activity_get_resume_condition);
        initViews();
        // initViews has already called finish for an empty extra; returning here keeps that case
        // from starting a request.
        if (TextUtils.isEmpty(downloadType)) {
            return;
        }
        initData();
    }

    private void initViews() {
        downloadType = getIntent().getStringExtra("getResumeCondition");
        if (TextUtils.isEmpty(downloadType)) {
            finish();
            return;
        }
        listView = findView(R.id.mListView);
        initLoadingViews();
        setTitleBar(downloadType.equals("1") ? "招聘的职位" : "下载人", "", true, true, "#ffffff");


        adapter = new ConditionListAdapter(this, downloadType);
        listView.setAdapter(adapter);

    }

    private void initData() {

        // State 1 shows loading. Results switch to 2 when there are items, or to 3 with a message
        // when there are none or an error occurs.
        setLoadingState(1, listView, "");
        requestList();
    }

    /**
     * 开始请求
     */
    public void requestList() {
        NetWorkRequestUtils.request(this, downloadType.equals("1") ? "get_download_tags" : "get_download_account",
                null,
                new NetWorkRequestUtils.ResponseCallback() {
                    @Override
                    public void onResult(String result) {
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            // A missing "success" key throws, which lands in the catch and shows
                            // the generic not-found message.
                            if (jsonObject.getBoolean("success")) {
                                JSONArray jsonArray = jsonObject.optJSONArray("data");
                                // Items are appended to jobList, which is not cleared between
                                // requests, so a retry adds to whatever is already there.
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    jobList.add(jsonArray.optJSONObject(i));
                                }
                                showState(jobList.size() > 0 ? 2 : 3, "暂无信息");
                            } else {
                                showState(3, jsonObject.optString("msg"));
                            }
                        } catch (Exception e) {
                            showState(3, "对不起,没找到你要的信息");
                            e.getLocalizedMessage();
                        } finally {
                            // Runs on every outcome, so the adapter always receives the current
                            // list, even after a failure.
                            adapter.setData(jobList);
                        }
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onLoadingRetry() {
        super.onLoadingRetry();
        // Goes back to the loading state and repeats the same request.
        setLoadingState(1, listView, "");
        requestList();
    }

    @Override
    public void onBackClick() {
        finish();
        super.onBackClick();
    }

    /**
     * 切换加载控件显示
     */
    public void showState(int state, String msg) {
        setLoadingState(state, listView, msg);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
