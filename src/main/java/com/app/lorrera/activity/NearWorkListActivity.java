/*
 * Shows a paged list of jobs near the user's position, reached from a location fix or an address
 * picked on a map screen. On create, saved filter settings are read into the shared params map,
 * LocationHelper is asked for a fix, and requestJobs then posts params with the page and
 * coordinates to "map_search". Each response groups jobs by company; these are flattened into one
 * JSONObject per job in jobs, with matching navigation entries in jobItems, and handed to the
 * adapter. Pull-down resets paging, pull-up moves to the next page, and results from the address
 * picker or filter screen clear both lists and reload page 1, all through the inherited pageIndex,
 * pageSize and pageTitle.
 */
package com.app.lorrera.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.lorrera.NetWorkRequest;
import com.app.lorrera.R;
import com.app.lorrera.activity.adapter.JobListAdapter;
import com.app.lorrera.callback.StringCallback;
import com.app.lorrera.utils.ActivityHelper;
import com.app.lorrera.utils.AppPaths;
import com.app.lorrera.utils.CommonUtils;
import com.app.lorrera.utils.FileUtils;
import com.app.lorrera.utils.JobUtils;
import com.app.lorrera.utils.LocationHelper;
import com.app.lorrera.utils.LogUtils;
import com.app.lorrera.utils.ToastUtils;
import com.app.lorrera.widget.SListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/***
 * 附近工作
 */

public class NearWorkListActivity extends BaseActivity implements ActivityHelper.ActivityCallback {

    /**
     * mapX and mapY come from the location cache or the address picker; onLoadingFailClick needs
     * both to be non-empty to skip relocating, and conditionJson keeps the raw filter text for the
     * filter screen.
     */
    private String address, mapX, mapY, conditionJson;
    private SwipeRefreshLayout refreshLayout;
    private SListView listView;
    private JobListAdapter adapter;
    /**
     * jobs holds one object per displayed job; jobItems can be longer, because an extra entry
     * follows the third job of any company with more than three.
     */
    private List<JSONObject> jobs = new ArrayList<>();
    public ArrayList<HashMap<String, String>> jobItems = new ArrayList<>();
    /**
     * One map is reused for every request, so filter keys persist across pages, and the same
     * instance is embedded in the jobItems entries built for "more" rows.
     */
    public HashMap<String, String> params = new HashMap<>();
    private final int addressRequestCode = 0x0101, conditionRequestCode = 0x102;
    private RelativeLayout addressLayout;
    private TextView addressText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_near_work_list);
        initViews();
        // initViews must run first, because the location callback and requestJobs use addressText,
        // listView and adapter.
        initData();
    }

    private void initViews() {
        initTitleBar();
        initLoadingViews();
        initLoadingFailViews();
        initListeners();
        addressLayout = (RelativeLayout) findView(R.id.rl_address);
        addressText = (TextView) findView(R.id.tv_addressAndSize);
        findViewAndBindClick(R.id.btn_addressChange, true);
    }

    private void initData() {
        showLoadingStateOnly(1);
        setTitle("附近的工作");
        setTitleRightText("筛选");
        // Filters are loaded before locating so that the first request already carries them.
        loadFilterParams();
        locateAndLoad();
        // The key stays in params for every later request and for the job entries that embed
        // params.
        params.put("comeFromThatActivity", NearWorkListActivity.class.getSimpleName());
    }

    private void initListeners() {
        listView = (SListView) findViewById(R.id.listView);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        listView.setSwipeRefreshLayout(refreshLayout);
        adapter = new JobListAdapter(this);
        listView.setAdapter(adapter);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-down resets to page 1 and clears updateflag; the lists are only cleared
                // when the page-1 response arrives, so old rows stay visible until then.
                refreshLayout.setRefreshing(true);
                pageIndex = 1;
                pageTitle = "";
                requestJobs();
            }
        });
        listView.setUpPullRefreshListener(new SListView.OnPullUpRefreshListener() {
            @Override
            public void onPullUpRefresh() {
                // The page number is advanced before the request, so requestJobs always sends the
                // page being asked for.
                pageIndex++;
                requestJobs();
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_addressChange:
                HashMap<String, String> item = new HashMap<>();
                // The picker is launched with the current address and coordinates so it can start
                // from the present position.
                item.put("address", address);
                // mapX holds the latitude here; the map reads map_x as the longitude.
                item.put("map_x", mapY);
                item.put("map_y", mapX);
                item.put(BaiDuNavigationActivity.EXTRA_NAVIGATION_FLAG, "2");
                CommonUtils.startActivity(NearWorkListActivity.this, BaiDuNavigationActivity.class, item, addressRequestCode);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == addressRequestCode && resultCode == RESULT_OK) {
            // The extras are read crosswise, undoing the swap made at launch, so mapX and mapY
            // keep the same roles as the values from the location cache.
            address = data.getStringExtra("address");
            mapX = data.getStringExtra("mapY");
            mapY = data.getStringExtra("mapX");
            addressText.setText("你的位置：" + address);
            pageIndex = 1;
            pageTitle = "";
            // Both lists are emptied at once here, and loading state 1 hides the list until the
            // new first page arrives.
            jobs.clear();
            jobItems.clear();
            showLoadingStateOnly(1);
            requestJobs();
        } else if (requestCode == conditionRequestCode && resultCode == RESULT_OK) {
            loadFilterParams();
            pageIndex = 1;
            pageTitle = "";
            jobs.clear();
            jobItems.clear();
            showLoadingStateOnly(1);
            requestJobs();
        } else if (requestCode == 260 && resultCode == RESULT_OK) {
            adapter.notifyDataSetChanged();
        }
    }

    private void requestJobs() {
        params.put("page_pageno", "" + pageIndex);
        params.put("page_pagesize", "" + pageSize);
        // updateflag is empty for a fresh first page and afterwards holds the "time" value from
        // that first page, so later pages are sent with it.
        params.put("updateflag", pageTitle);
        // map_x and map_y are sent swapped for this request
        params.put("map_x", mapY);
        params.put("map_y", mapX);
        NetWorkRequest.request(NearWorkListActivity.this, "map_search", params, new StringCallback() {
            @Override
            public void onResponse(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    boolean success = jsonObject.optBoolean("success");
                    int size = 0;
                    if (success) {
                        // Only a first-page response stores "time" and clears the lists, so a
                        // refresh replaces data only once new data has come in.
                        if (pageIndex <= 1) {
                            pageIndex = 1;
                            pageTitle = jsonObject.optString("time");
                            jobItems.clear();
                            jobs.clear();
                        }
                        JSONArray array = jsonObject.optJSONArray("data");
                        size = array.length();
                        for (int i = 0; i < size; i++) {
                            JSONObject collect = array.optJSONObject(i);
                            JSONArray subArray = collect.optJSONArray("data");
                            // total_count is the company's full job count, which may exceed the
                            // jobs in its "data" array.
                            int totalJob = collect.optInt("total_count");
                            String cId = collect.optString("company_id");
                            for (int j = 0; j < subArray.length(); j++) {
                                JSONObject object = subArray.optJSONObject(j);
                                String jobId = object.optString("job_flag");
                                // Example: a company with total_count 5 and three returned jobs
                                // gives rows 1, 2 and 4, the last flagged withMore; with
                                // total_count 3 the third job gets row 3 and no extra entry.
                                boolean withMore = j == 2 && totalJob > 3;
                                // Company fields are copied into each job object so the adapter
                                // can draw every row from that object alone.
                                object.put("totalJob", totalJob);
                                object.put("rowNumber", withMore ? 4 : j + 1);
                                object.put("recruit_type", collect.optString("recruit_type"));
                                object.put("company_name", collect.optString("company_name"));
                                object.put("is_famous", collect.optString("is_famous"));
                                object.put("map_x", collect.optString("map_x"));
                                object.put("map_y", collect.optString("map_y"));
                                object.put("company_id", collect.optString("company_id"));
                                object.put("company_bright_spot", collect.optString("company_bright_spot"));
                                object.put("logo_path", collect.optString("logo_path"));
                                // A job entry carries params only when withMore is set, and then
                                // an extra entry tagged with JobListActivity's name follows it,
                                // also carrying params.
                                jobItems.add(JobDetailSlideActivity.buildJobParams(NearWorkListActivity.class.getSimpleName(), jobId, "", "", withMore ? params : null));
                                if (withMore) {
                                    jobItems.add(JobDetailSlideActivity.buildJobParams(JobListActivity.class.getSimpleName(), "", "", "", params));
                                }
                                jobs.add(object);
                            }
                        }
                    }
                    // size counts companies in this page, not jobs, and tells the list whether
                    // further pages may exist.
                    listView.onLoadFinished(success, size > 0);
                    // Rows already loaded stay visible after a failed page with only a toast; with
                    // no rows, a failure shows the server's msg and hides the address bar and
                    // filter button, while an empty success shows them again.
                    if (jobs.size() > 0){
                        showLoadingStateOnly(2);
                        if (!success)
                            ToastUtils.showToast("加载数据失败!");
                    }else {
                        String msg = success ? "暂无信息！" : jsonObject.optString("msg");
                        showLoadingState(3,msg);
                        addressLayout.setVisibility(success ? View.VISIBLE : View.GONE);
                        setTitleRightVisible(success);
                    }
                } catch (JSONException e) {
                    showLoadingState(3, "对不起，没找到您要的信息！");
                    LogUtils.logError(e.getLocalizedMessage());
                } finally {
                    refreshLayout.setRefreshing(false);
                    // Runs even after a parse error: the spinner stops and the adapter gets the
                    // current jobs and coordinates.
                    adapter.setData(jobs, mapX, mapY);
                }
            }
        });
    }

    @Override
    public void showLoadingState(int loadingState, String msg) {
        super.showLoadingState(loadingState, msg);
        refreshLayout.setVisibility(loadingState == 2 ? View.VISIBLE : View.GONE);
        addressLayout.setVisibility(loadingState == 2 ? View.VISIBLE : View.GONE);
        setTitleRightVisible(loadingState == 2);
    }

    @Override
    public void onLoadingFailClick() {
        super.onLoadingFailClick();
        showLoadingStateOnly(1);
        // If either coordinate is missing the location is requested again; otherwise the last
        // request is repeated with the current pageIndex.
        if (TextUtils.isEmpty(mapX) || TextUtils.isEmpty(this.mapY))
            locateAndLoad();
        else
            requestJobs();
    }

    @Override
    public void onBackClick() {
        super.onBackClick();
        finish();
    }

    @Override
    public void onTitleRightClick() {
        super.onTitleRightClick();
        // The current filter JSON is passed so the filter screen starts from the saved settings; a
        // RESULT_OK reply reloads them from the file.
        CommonUtils.startActivity(NearWorkListActivity.this, NearWorkConditionActivity.class, "nearWorkCondition", conditionJson, conditionRequestCode);
    }

    private void locateAndLoad() {
        // On success the address and coordinates are read from JobUtils's cache and the first page
        // is requested; on failure an error state is shown.
        LocationHelper.getInstance().requestLocation(NearWorkListActivity.this, new LocationHelper.LocationCallback() {
            @Override
            public void onResult(boolean successFlag) {
                if (successFlag) {
                    address = JobUtils.getCache("3");
                    addressText.setText("你的位置：" + address);
                    mapX = JobUtils.getCache("1");
                    mapY = JobUtils.getCache("2");
                    requestJobs();
                } else
                    showLoadingState(3, "对不起，无法获取您的位置信息，\n请检查是否开启定位权限！");
            }
        });
    }

    private void loadFilterParams() {
        try {
            // A missing or empty file yields an empty object, so distance falls back to "4" and
            // the other keys are set to empty strings by optString.
            conditionJson = FileUtils.readTextFile(AppPaths.nearbyJobSearchFile);
            JSONObject object;
            if (!TextUtils.isEmpty(conditionJson))
                object = new JSONObject(conditionJson);
            else
                object = new JSONObject();
            String distance = object.optString("distanceCode");
            this.params.put("distance", TextUtils.isEmpty(distance) ? "4" : distance);
            this.params.put("issuetime", object.optString("refreshTimeCode"));
            this.params.put("calling_ids", object.optString("callingsCode"));
            this.params.put("min_salary", object.optString("salary"));
            this.params.put("keyword", object.optString("job"));
        } catch (Exception e) {
            LogUtils.logError(e.getLocalizedMessage());
        }
    }

    @Override
    public void onDataChanged() {
        // Called through ActivityHelper.ActivityCallback to redraw rows after data shown by the
        // adapter changes.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void showLoading(String content) {
        super.showLoadingDialog(content);
    }

    @Override
    public void hideLoading() {
        super.dismissLoadingDialog();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // jobItems is cleared when the screen is destroyed.
        this.jobItems.clear();
    }

}
