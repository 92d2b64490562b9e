/*
 * Lists the companies taking part in one campus recruiting session and offers to add the session
 * to the device calendar. The header texts and the school id come from intent parameters.
 * loadCompanies then sends the school id, page number, page size and an update flag. Each response
 * either resets or extends the shared companies list, and the list is passed to the adapter after
 * every response. Pulling up on the list advances pageIndex and loads the next page. The calendar
 * button is shown only while the session's start time lies in the future, and its label and
 * enabled state follow the permission and activity results.
 */
package com.app.lorrera.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.lorrera.NetWorkRequest;
import com.app.lorrera.R;
import com.app.lorrera.activity.adapter.CampusRecruitCompanyAdapter;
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
import org.json.JSONObject;

/**
 * 校园宣讲会公司列表
 */
public class CampusRecruitCompanyListActivity extends BaseActivity implements PermissionHelper.PermissionCallback {

    /**
     * 公司列表adapter
     */
    private CampusRecruitCompanyAdapter companyAdapter;
    /**
     * 公司列表listView
     */
    private SListView listView;

    /**
     * 添加日历布局
     */
    private RelativeLayout addCalendarLayout;
    /**
     * Label inside the calendar button, switched between "添加到日历" and "已添加到日历".
     */
    private TextView addCalendarText;

    /**
     * 公司列表
     */
    private List<JSONObject> companies = new ArrayList<>();

    /**
     * 日历辅助类
     */
    private CalendarHelper calendarHelper;

    /**
     * 请求参数
     */
    private HashMap<String, String> requestParams = new HashMap<>();

    /**
     * Filled from the "sid" intent parameter in bindHeader and sent as "sid" on every page
     * request.
     */
    private String schoolId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_campus_recruit_company_list);
        initViews();
        // initCalendar both creates calendarHelper and starts the first load, so the helper
        // already exists when a response reaches bindCalendar.
        initCalendar();
    }

    private void initViews() {
        HashMap<String, String> params = CommonUtils.getIntentParams(this);
        initTitleBar();
        initLoadingViews();
        initLoadingFailViews();
        // The calendar button is registered so its taps reach onClick.
        addCalendarLayout = (RelativeLayout) findViewAndBindClick(R.id.rl_addCalendarAction, true);
        addCalendarText = (TextView) findView(R.id.tv_addCalendarAction);
        listView = (SListView) findViewById(R.id.listView);
        // The header is added here, before initAdapter sets the adapter.
        bindHeader(params);
        initAdapter();
        // State 1 stays on screen until the first response arrives.
        showLoadingStateOnly(1);
    }

    private void bindHeader(HashMap<String, String> params) {
        View headerView = LayoutInflater.from(this).inflate(R.layout.item_campus_recruit_company_list_header, null);
        TextView titleText = (TextView) findChildView(headerView, R.id.tv_recruitTitle);
        TextView timeText = (TextView) findChildView(headerView, R.id.tv_recruitTime);
        TextView addressText = (TextView) findChildView(headerView, R.id.tv_recruitAddress);
        listView.addHeaderView(headerView);
        titleText.setText(params.get("title"));
        String time = params.get("show_time");
        timeText.setText(time);
        // The time row is hidden when show_time is empty.
        timeText.setVisibility(TextUtils.isEmpty(time) ? View.GONE : View.VISIBLE);
        addressText.setText(params.get("address"));
        setTitle(params.get("school_name"));
        schoolId = params.get("sid");
    }

    private void initCalendar() {
        calendarHelper = new CalendarHelper(this);
        loadCompanies();
    }

    private void initAdapter() {
        companyAdapter = new CampusRecruitCompanyAdapter(this);
        listView.setAdapter(companyAdapter);
        listView.setUpPullRefreshListener(new SListView.OnPullUpRefreshListener() {
            @Override
            public void onPullUpRefresh() {
                // pageIndex is advanced before the request because loadCompanies reads it to build
                // the page number.
                pageIndex++;
                loadCompanies();
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        switch (id) {
            case R.id.rl_addCalendarAction:
                // With calendar permission an event is added straight away. Without it, a
                // permission request is made with this activity as the callback, and
                // onPermissionResult receives the result.
                if (AndPermission.hasPermission(this, Permission.CALENDAR)) {
                    calendarHelper.addEvent();
                } else {
                    PermissionHelper.getInstance().setCallback(this);
                    PermissionHelper.getInstance().requestPermission(this, 2311);
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only this request code updates the button, and resultCode is not checked. The button is
        // then marked added, disabled and selected.
        if (requestCode == ApiUrlBuilder.calendarSettingsRequestCode) {
            addCalendarText.setText("已添加到日历");
            addCalendarLayout.setEnabled(false);
            addCalendarLayout.setSelected(true);
        }
    }

    private void loadCompanies() {
        // The same map is reused for every page; each put overwrites the previous value for that
        // key.
        requestParams.put("sid", schoolId);
        requestParams.put("page_pageno", pageIndex + "");
        requestParams.put("page_pagesize", pageSize + "");
        // updateflag carries pageTitle, which holds the "time" value the first page returned.
        requestParams.put("updateflag", pageTitle);
        NetWorkRequest.request(this, "get_school_zhaopindetail", requestParams, new StringCallback() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    boolean success = jsonObject.optBoolean("success");
                    int len = 0;
                    if (success) {
                        // A page index of 1 or less is treated as a fresh first load: the index is
                        // normalised to 1, the server time is stored, and the list is cleared.
                        // Later pages only append. For example, page 2 returning 10 items grows
                        // the list by 10.
                        if (pageIndex <= 1) {
                            pageIndex = 1;
                            pageTitle = jsonObject.optString("time");
                            companies.clear();
                        }
                        JSONArray dataArray = jsonObject.optJSONArray("data");
                        // A missing "data" array makes optJSONArray return null, so length()
                        // throws and the generic catch shows the error state.
                        len = dataArray.length();
                        for (int i = 0; i < len; i++) {
                            companies.add(dataArray.optJSONObject(i));
                        }
                        // A missing "page" object throws the same way. A missing "calendar" inside
                        // it passes null, which bindCalendar ignores.
                        JSONObject calendarObject = jsonObject.optJSONObject("page").optJSONObject("calendar");
                        bindCalendar(calendarObject);
                    }
                    // The list is told whether the load succeeded and whether this page brought
                    // any items.
                    listView.onLoadFinished(success, len > 0);
                    // With companies already listed, a failed page keeps them visible and only
                    // shows a toast. An empty list shows state 3 with "暂无信息！" after a successful
                    // response, or with the server's msg otherwise.
                    if (companies.size() > 0) {
                        showLoadingStateOnly(2);
                        if (!success)
                            ToastUtils.showToast("加载数据失败!");
                    } else {
                        String message = success ? "暂无信息！" : jsonObject.optString("msg");
                        showLoadingState(3, message);
                    }
                } catch (Exception e) {
                    showLoadingState(3, "对不起，没找到您要的信息！");
                    LogUtils.logError(e.getLocalizedMessage());
                } finally {
                    // The adapter receives the list in every case, including after an exception.
                    companyAdapter.setData(companies);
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
    public void showLoadingState(int loadingState, String loadingText) {
        super.showLoadingState(loadingState, loadingText);
        // The list is visible only in state 2.
        listView.setVisibility(loadingState == 2 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onLoadingFailClick() {
        super.onLoadingFailClick();
        // Retrying shows the loading state and reloads with the current pageIndex.
        showLoadingStateOnly(1);
        loadCompanies();
    }

    /**
     * 绑定日历事件处理
     *
     * @param calendarObject 日历json对象
     */
    private void bindCalendar(JSONObject calendarObject) {
        if (calendarObject != null) {
            String startTime = calendarObject.optString("start_time");
            long stamp = CommonUtils.parseTime("yyyy-MM-dd HH:mm:ss", startTime);
            // The button appears only when start_time parsed to a non-zero stamp that is still
            // ahead of the current clock.
            addCalendarLayout.setVisibility(stamp != 0 && System.currentTimeMillis() < stamp ? View.VISIBLE : View.GONE);
            // calendarHelper receives the calendar data along with this activity as the permission
            // callback.
            calendarHelper.parseEventAndRequest(calendarObject, this);
        }
    }


    @Override
    public void onPermissionResult(Object context, List<String> permissions, boolean isSuccess) {
        // Permission is checked again here instead of relying on isSuccess.
        boolean hasPermission = AndPermission.hasPermission(CommonUtils.getContext(context), Permission.CALENDAR);
        if (hasPermission) {
            // When an event already exists, the button reads "已添加到日历" and is selected and
            // disabled; otherwise it reads "添加到日历" and stays enabled.
            boolean hasEvent = calendarHelper.hasEvent();
            addCalendarText.setText(hasEvent ? "已添加到日历" : "添加到日历");
            addCalendarLayout.setSelected(hasEvent);
            addCalendarLayout.setEnabled(!hasEvent);
        }
    }
}
