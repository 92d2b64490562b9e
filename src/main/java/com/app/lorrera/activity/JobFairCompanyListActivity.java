/*
 * Shows the companies taking part in one job fair date in a paged list, with a header describing
 * the fair and controls to search and to add the fair to the calendar. The date comes from the
 * intent extras in initData. loadCompanies sends it with the inherited pageIndex, pageSize and
 * pageTitle, then merges each response into the shared companies list. Swipe-down resets the
 * paging and reloads from page 1, and pull-up requests the next page. Search starts
 * JobFairSearchListActivity with the same date and the keyword. The calendar button either adds
 * the event or asks for the calendar permission, and the permission and activity results then
 * update the button's text and state.
 */
package com.app.lorrera.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.lorrera.NetWorkRequest;
import com.app.lorrera.R;
import com.app.lorrera.activity.adapter.JobFairCompanyAdapter;
import com.app.lorrera.callback.StringCallback;
import com.app.lorrera.utils.ApiUrlBuilder;
import com.app.lorrera.utils.CalendarHelper;
import com.app.lorrera.utils.CommonUtils;
import com.app.lorrera.utils.LogUtils;
import com.app.lorrera.utils.PermissionHelper;
import com.app.lorrera.utils.ToastUtils;
import com.app.lorrera.widget.SListView;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Permission;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 招聘会企业列表
 */
public class JobFairCompanyListActivity extends BaseActivity implements TextWatcher, PermissionHelper.PermissionCallback {

    private SListView listView;
    private ImageView clearButton;
    private EditText searchEdit;
    private TextView recruitTimeView, recruitBusLineView, recruitAddressView, addCalendarText, contactView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private JobFairCompanyAdapter adapter;
    /**
     * Holds every loaded page in order; it is cleared only when a successful response for page 1
     * arrives.
     */
    private List<JSONObject> companies = new ArrayList<>();
    /**
     * Shared by the search click and loadCompanies; each of them clears it before filling it, so
     * neither leaves keys behind for the other.
     */
    private HashMap<String, String> requestParams = new HashMap<>();
    /**
     * dayWeek is only passed on to the search screen; dateUrl is the fair date sent with every
     * company request.
     */
    private String dayWeek, dateUrl;
    private RelativeLayout jobFairInfoLayout, searchBox, addCalendarLayout;
    private CalendarHelper calendarHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_job_fair_company_list);
        initViews();
        initData();
    }

    public void initViews() {
        initTitleBar();
        initLoadingFailViews();
        initLoadingViews();
        listView = findView(R.id.listView);
        searchEdit = findView(R.id.et_search);
        // Clicks on the bound views reach onClick below.
        clearButton = findViewAndBindClick(R.id.iv_searchInputDel, true);
        addCalendarText = findView(R.id.tv_addCalendarAction);
        searchBox = findView(R.id.rl_searchBox);
        addCalendarLayout = findViewAndBindClick(R.id.rl_addCalendarAction, true);
        searchEdit.addTextChangedListener(this);
        findViewAndBindClick(R.id.tv_search, true);
        // Must come after listView is found, because initHeader attaches the header to it.
        initHeader();
        // Creates the adapter, so initViews has to run before initData, which calls
        // adapter.setDateUrl.
        initListeners();
        showLoadingStateOnly(1);
    }

    private void initHeader() {
        View view = LayoutInflater.from(this).inflate(R.layout.layout_job_fair_company_list_header, null);
        jobFairInfoLayout = (RelativeLayout) view.findViewById(R.id.rl_jobFairInfo);
        recruitTimeView = (TextView) view.findViewById(R.id.tv_recruitTime);
        recruitAddressView = (TextView) view.findViewById(R.id.tv_recruitAddress);
        recruitBusLineView = (TextView) view.findViewById(R.id.tv_recruitBusLine);
        contactView = (TextView) view.findViewById(R.id.tv_recruitContact);
        // The fair info stays hidden until a response carries a non-empty send_area.
        jobFairInfoLayout.setVisibility(View.GONE);
        listView.addHeaderView(view);
    }

    private void initData() {
        HashMap<String, String> extras = CommonUtils.getIntentParams(this);
        dayWeek = extras.get("day_week");
        dateUrl = extras.get("date_url");
        setTitle("");
        adapter.setDateUrl(dateUrl);
        calendarHelper = new CalendarHelper(this);
        loadCompanies();
    }

    private void initListeners() {
        swipeRefreshLayout = findView(R.id.swipeRefreshLayout);
        listView.setSwipeRefreshLayout(swipeRefreshLayout);
        adapter = new JobFairCompanyAdapter(this);
        listView.setAdapter(adapter);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                swipeRefreshLayout.setRefreshing(true);
                // Resetting pageIndex to 1 and pageTitle to empty makes the response branch for
                // page 1 clear the old rows and store a new time flag.
                pageIndex = 1;
                pageTitle = "";
                loadCompanies();
            }
        });
        listView.setUpPullRefreshListener(new SListView.OnPullUpRefreshListener() {
            @Override
            public void onPullUpRefresh() {
                // Each pull-up asks for the next page; the response appends to companies instead
                // of replacing them.
                pageIndex++;
                loadCompanies();
            }
        });
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.iv_searchInputDel:
                searchEdit.setText("");
                break;
            case R.id.tv_search:
                // Only a non-blank, trimmed keyword opens the search screen; otherwise a toast
                // asks for input.
                String keyword = searchEdit.getText().toString().trim();
                if (!TextUtils.isEmpty(keyword)) {
                    requestParams.clear();
                    requestParams.put("day_week", dayWeek);
                    requestParams.put("date_url", dateUrl);
                    requestParams.put("keyword", keyword);
                    CommonUtils.startActivity(this, JobFairSearchListActivity.class, requestParams);
                } else
                    ToastUtils.showToast("请输入职位名称!");
                break;
            case R.id.rl_addCalendarAction:
                // With the calendar permission the event is added at once; without it, a
                // permission request is made and onPermissionResult handles the outcome.
                if (AndPermission.hasPermission(this, Permission.CALENDAR))
                    calendarHelper.addEvent();
                else {
                    PermissionHelper.getInstance().requestPermission(this, 2311);
                    PermissionHelper.getInstance().setCallback(this);
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the request code is checked, not resultCode, so any return from that request marks
        // the button as added and disables it.
        if (requestCode == ApiUrlBuilder.calendarSettingsRequestCode) {
            addCalendarText.setText("已添加到日历");
            addCalendarLayout.setEnabled(false);
            addCalendarLayout.setSelected(true);
        }
    }

    private void loadCompanies() {
        requestParams.clear();
        requestParams.put("date", dateUrl);
        // Page numbers are sent as decimal strings, for example "2" for the second page.
        requestParams.put("page_pageno", pageIndex + "");
        requestParams.put("page_pagesize", pageSize + "");
        // The updateflag is empty on a fresh load and afterwards holds the time string from the
        // page-1 response, so later pages are requested against that snapshot.
        requestParams.put("updateflag", pageTitle);
        NetWorkRequest.request(this, "companyList", requestParams, new StringCallback() {
            @Override
            public void onResponse(String response) {
                boolean success = false;
                int size = 0;
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    success = jsonObject.optBoolean("success");
                    if (success) {
                        // A page index of 1 or less counts as a fresh load and is normalised to 1,
                        // so the list restarts from the returned rows.
                        if (pageIndex <= 1) {
                            pageIndex = 1;
                            pageTitle = jsonObject.optString("time");
                            companies.clear();
                        }
                        JSONArray jsonArray = jsonObject.optJSONArray("data");
                        // optJSONArray returns null if data is missing; the element count here
                        // drives both the append loop and the has-more flag.
                        int length = jsonArray.length();
                        size = length;
                        for (int i = 0; i < length; i++)
                            companies.add(jsonArray.optJSONObject(i));
                        // Title, calendar and fair info come from the optional page object; if it
                        // is absent, those views keep their previous contents.
                        JSONObject jsonPage = jsonObject.optJSONObject("page");
                        if (jsonPage != null) {
                            setTitle(jsonPage.optString("title"));
                            showCalendarInfo(jsonPage.optJSONObject("calendar"));
                            showJobFairInfo(jsonPage.optJSONObject("cur_fair_data"));
                        }
                    }
                    // Tells the list whether this load succeeded and whether it returned any rows,
                    // for example true, false when a later page comes back empty.
                    listView.onLoadFinished(success, size > 0);
                    // Rows already loaded stay visible in state 2 even when this request failed;
                    // in that case a toast reports the failure. For example, page 1 gives 10 rows
                    // and a failed page 2 still shows those 10 rows.
                    if (companies.size() > 0) {
                        showLoadingStateOnly(2);
                        if (!success)
                            ToastUtils.showToast("加载数据失败!");
                    } else {
                        // With no rows at all, a successful reply shows a fixed notice and a
                        // failed reply shows the server's msg.
                        String message = success ? "正在接受企业定展中,已参会企业、职位清单稍后开放..." : jsonObject.optString("msg");
                        showLoadingState(3, message);
                    }
                } catch (JSONException e) {
                    showLoadingState(3, "对不起，没找到您要的信息！");
                    LogUtils.logError(e.getLocalizedMessage());
                } finally {
                    // Always ends the refresh spinner and refreshes the adapter, whether parsing
                    // succeeded or threw.
                    swipeRefreshLayout.setRefreshing(false);
                    adapter.setItems(companies);
                }
            }
        });
    }

    // 显示招聘会信息
    private void showJobFairInfo(JSONObject cur_fair_data) {
        try {
            // The fair info block is shown only when send_area has text; the other fields are
            // filled as they come, and empty values are allowed.
            if (cur_fair_data != null && !TextUtils.isEmpty(cur_fair_data.optString("send_area"))) {
                jobFairInfoLayout.setVisibility(View.VISIBLE);
                recruitAddressView.setText(cur_fair_data.optString("send_area"));
                recruitBusLineView.setText(cur_fair_data.optString("send_traffic"));
                recruitTimeView.setText(cur_fair_data.optString("send_date"));
                contactView.setText(cur_fair_data.optString("send_phone"));
            } else
                jobFairInfoLayout.setVisibility(View.GONE);
        } catch (Exception e) {
            jobFairInfoLayout.setVisibility(View.GONE);
            e.getLocalizedMessage();
        }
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
        loadCompanies();
    }

    @Override
    public void showLoadingState(int loadingState, String message) {
        super.showLoadingState(loadingState, message);
        // The swipe container and the search box are visible only in state 2, so the search box is
        // hidden while loading and on failure.
        swipeRefreshLayout.setVisibility(loadingState == 2 ? View.VISIBLE : View.GONE);
        searchBox.setVisibility(loadingState == 2 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // The clear button is shown only while the search field holds text.
        clearButton.setVisibility(TextUtils.isEmpty(searchEdit.getText().toString()) ? View.GONE : View.VISIBLE);
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    private void showCalendarInfo(JSONObject jsonCalendar) {
        if (jsonCalendar != null) {
            long startTime = CommonUtils.parseTime("yyyy-MM-dd HH:mm:ss", jsonCalendar.optString("start_time"));
            // A start time of 0 is treated as unparsed. The button shows only for a future start,
            // for example a start_time two hours from now.
            boolean showAddCalendar = startTime != 0 && System.currentTimeMillis() < startTime;
            addCalendarLayout.setVisibility(showAddCalendar ? View.VISIBLE : View.GONE);
            // Hands the calendar JSON to the helper together with this activity as the permission
            // callback.
            calendarHelper.parseEventAndRequest(jsonCalendar, this);
        }
    }

    @Override
    public void onPermissionResult(Object source, List<String> permissions, boolean isGranted) {
        // The permission is re-checked on the activity instead of relying on isGranted. hasEvent
        // then decides whether the button reads as already added and is disabled.
        if (AndPermission.hasPermission(CommonUtils.getActivity(source), Permission.CALENDAR)) {
            boolean hasEvent = calendarHelper.hasEvent();
            addCalendarText.setText(hasEvent ? "已添加到日历" : "添加到日历");
            addCalendarLayout.setSelected(hasEvent);
            addCalendarLayout.setEnabled(!hasEvent);
        }
    }
}
