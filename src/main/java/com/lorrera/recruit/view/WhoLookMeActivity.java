/*
 * Shows the job seekers who viewed the current account's posted jobs, as a paged list with
 * pull-to-refresh. onCreate builds the views, reads the optional jobFlag extra, then registers
 * with DataObserver, whose callback runs requestResumeList. That request reads pageNo, updateTime
 * and jobFlag, and its response fills the parallel resumes and resumeItems lists that
 * HomeResumeAdapter shows. When the response reports no posted job, an empty state and a publish
 * button appear; the button either asks the user to bind a company account or opens the posting
 * page in X5WebViewActivity.
 */
package com.lorrera.recruit.view;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorrera.recruit.R;
import com.lorrera.recruit.utils.AppConfig;
import com.lorrera.recruit.utils.CoordinateUtils;
import com.lorrera.recruit.utils.DataObserver;
import com.lorrera.recruit.utils.NetWorkRequestUtils;
import com.lorrera.recruit.utils.UserPrefs;
import com.lorrera.recruit.view.adapater.HomeResumeAdapter;
import com.lorrera.recruit.widget.BindCompanyAccountDialog;
import com.lorrera.recruit.widget.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Function:谁看过我列表
 * Desc: 职位求职者-谁看过我
 *
 */
public class WhoLookMeActivity extends BaseActivity {

    /**
     * 页面内容layout
     */
    private LinearLayout contentLayout;
    /**
     * 请求跳转页面code
     */
    private int requestCode = 514;
    /**
     * 页码
     */
    private int pageNo = 1;
    /**
     * 时间戳
     */
    private String updateTime = "";
    /**
     * 筛选求职者
     */
    private String jobFlag = "";
    /**
     * 求职者简历信息列表
     */
    private List<JSONObject> resumes = new ArrayList<>();
    /**
     * 列表
     */
    private XListView listView;
    /**
     * 列表适配置器
     */
    private HomeResumeAdapter adapter;
    /**
     * 列表item模型
     */
    private ArrayList<HashMap<String, String>> resumeItems = new ArrayList<>();
    /**
     * 立即发布职位
     */
    private TextView publishButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.enp_activity_who_look_me);
        // initViews must run first, because startLoading passes contentLayout and later responses
        // use listView and adapter.
        initViews();
        initData();
    }

    /**
     * 初始化页面控件
     */
    private void initViews() {
        contentLayout = (LinearLayout) findView(R.id.ll_content);
        // The button's id is what onClick matches on; only showNoJobState makes it visible.
        publishButton = (TextView) findViewClickable(R.id.tv_generalizeOrIssuePosition, true);
        setTitleBar("谁看过我", "", true, true, "#ffffff");
        initLoadingViews();
        initList();
    }

    /**
     * 初始化列表数据
     */
    private void initList(){
        listView = (XListView) findView(R.id.mListView);
        // The adapter is built over resumeItems, the same list object that requestResumeList
        // clears and appends to, so changes show after notifyDataSetChanged; the raw JSON rows are
        // handed over separately through setItems.
        adapter = new HomeResumeAdapter(this,resumeItems);
        listView.setAdapter(adapter);
        listView.setOnRefreshListener(()->{
            // Refresh restarts at page 1 with an empty updateflag, so both lists are cleared and a
            // fresh time is stored; stopRefresh runs right after the request call returns, not
            // from the response.
            pageNo = 1;
            updateTime = "";
            requestResumeList();
            listView.stopRefresh();
        });

        listView.setOnLoadListener(()->{
            // Load-more advances pageNo before asking, so the next call sends page_pageno 2 while
            // keeping the updateTime stored from page 1.
            pageNo++;
            requestResumeList();
            listView.stopLoadMore();
        });
    }

    /**
     * 初始化页面数据
     */
    private void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            String flag = intent.getStringExtra("jobFlag");
            // A missing intent, a missing extra or an empty extra leaves jobFlag as the empty
            // string, which is still sent as job_flag.
            if (!TextUtils.isEmpty(flag)) {
                jobFlag = flag;
            }
        }
        // 加载请求数据
        startLoading();
    }

    /**
     * 监听控件点击事件
     *
     * @param view view
     */
    @Override
    public void onClick(View view) {
        super.onClick(view);
        if (view.getId() == R.id.tv_generalizeOrIssuePosition) {
            // Accounts without a bound company account get the binding dialog instead of the
            // posting page.
            if (!UserPrefs.getBindAccount()) {
                // 未绑定账号
                showPublishDialog();
            } else {
                Intent url = new Intent(this, X5WebViewActivity.class);
                // The posting page is the mobile site address plus "pub_job", opened with the
                // field requestCode of 514.
                url.putExtra("url", AppConfig.getMobileUrl() + "pub_job");
                startActivityForResult(url,requestCode);
            }
        }
    }

    /**
     * 页面返回结果
     *
     * @param requestCode 请求码
     * @param resultCode 结果码
     * @param data 意图
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 354 with RESULT_OK is acted on, and then only by redrawing the current
        // rows; no new request is made.
        if (requestCode == 354) {
            if (resultCode == RESULT_OK) {
                adapter.notifyDataSetChanged();
                return;
            }
        }
    }


    /**
     * 开始请求数据
     */
    private void startLoading(){
        setLoadingState(1, contentLayout, "");
        // Rows are requested from the observer callback, so each DataObserver notification fetches
        // the page in pageNo again with the current filter.
        DataObserver.getInstance().observe(this, received -> requestResumeList());
    }

    /**
     * 请求简历简要列表数据
     */
    private void requestResumeList(){
        HashMap<String, String> requestParams = new HashMap<>();
        // Pages hold 15 rows, and sort_field plus both CoordinateUtils values go with every page.
        requestParams.put("page_pageno", pageNo + "");
        requestParams.put("page_pagesize", "15");
        requestParams.put("updateflag", updateTime);
        requestParams.put("job_flag", jobFlag);
        requestParams.put("sort_field", "3");
        requestParams.put("map_x", CoordinateUtils.getCoordinate("1"));
        requestParams.put("map_y", CoordinateUtils.getCoordinate("2"));
        NetWorkRequestUtils.request(this, "get_read_job_resume", requestParams, response -> {
            try {
                JSONObject json = new JSONObject(response);
                if (json.optBoolean("success")) {
                    // Only the first page clears old rows and stores the server's time, which
                    // later pages send back as updateflag.
                    if (pageNo <= 1) {
                        resumes.clear();
                        resumeItems.clear();
                        updateTime = json.optString("time");
                    }
                    JSONObject jsonPage = json.optJSONObject("page");
                    // Rows are parsed only when neither has_pub_job nor pub_job_count is "0"; a
                    // missing "page" object or "data" array throws into the catch, which shows the
                    // empty state.
                    if (!"0".equals(jsonPage.optString("has_pub_job")) && !"0".equals(jsonPage.optString("pub_job_count"))) {
                        // 已发布职位，解析简历列表
                        JSONArray resumeArray = json.optJSONArray("data");
                        for (int i = 0; i < resumeArray.length(); i++) {
                            resumes.add(resumeArray.getJSONObject(i));
                            HashMap<String, String> resumeItem = new HashMap<>();
                            // Each adapter item records "search" and the resume_id of the matching
                            // JSON row, keeping both lists index-aligned.
                            resumeItem.put("resume_src", "search");
                            resumeItem.put("resume_id", resumeArray.getJSONObject(i).optString("resume_id"));
                            resumeItems.add(resumeItem);
                        }
                        boolean isNextPage = jsonPage.optBoolean("page_isnextpage");
                        // A lone first page with no next page reports 14, one below the page size
                        // of 15, instead of its real row count; every other page reports the rows
                        // received.
                        if (pageNo == 1 && !isNextPage) {
                            listView.setLoadResult(pageNo, 15, 14);
                        } else {
                            listView.setLoadResult(pageNo, 15, resumeArray.length());
                        }
                        setLoadingState(resumes.size() > 0 ? 2 : 3, contentLayout, "您的职位还没有求职者浏览哦");
                    } else {
                        showNoJobState();
                        // The release-position flag is true only when pub_job_count parses above
                        // zero; a non-numeric count throws into the catch after the empty state is
                        // already shown.
                        UserPrefs.setReleasePosition(Integer.valueOf(jsonPage.optString("pub_job_count")) > 0);
                    }
                } else {
                    setLoadingState(3, contentLayout, json.optString("msg"));
                }
            } catch (Exception e) {
                setLoadingState(3, contentLayout, "");
                e.getLocalizedMessage();
            } finally {
                // finally runs on success and failure alike, so the adapter is always refreshed
                // from resumes; for page 1 the selection moves to position 1 after layout, via
                // post.
                if (pageNo == 1) {
                    listView.post(()->{
                        listView.requestFocusFromTouch();
                        listView.setSelection(1);
                    });
                }
                adapter.setItems(resumes);
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * 显示账号绑定弹窗
     * 绑定企业账号
     */
    private void showPublishDialog(){
        BindCompanyAccountDialog accountDialog = new BindCompanyAccountDialog(this);
        accountDialog.setBindActionListener(new PublishPromptListener(this));
        accountDialog.show();
    }

    /**
     * 显示无职位状态
     */
    private void showNoJobState(){
        setLoadingState(3, contentLayout, "您现在没有招聘中的职位哦");
        publishButton.setText("立即发布");
        publishButton.setVisibility(View.VISIBLE);
    }

    /**
     * 重写状态视图显示方法
     *
     * @param state 状态（加载状态：1；有数据状态：2；无数据状态：3）
     * @param container 视图容器
     * @param errorMsg 数据错误提示信息
     */
    @Override
    public void setLoadingState(int state, View container, String errorMsg) {
        // contentLayout is shown only for state 2, and hidden while loading (1) or empty (3),
        // after the base class draws its own state view.
        super.setLoadingState(state, container, errorMsg);
        // 加载中、无数据时，设置内容gone
        contentLayout.setVisibility(2 == state ? View.VISIBLE : View.GONE);
    }

    /**
     * 返回事件
     */
    @Override
    public void onBackClick() {
        finish();
    }
}
