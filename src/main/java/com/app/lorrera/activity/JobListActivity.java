/*
 * Shows a paged list of job search results grouped by company, with an optional fair banner and a
 * company card as list headers. initSearchState takes the launching Intent's parameters into
 * searchParams, and requestJobs posts them with the paging keys to "query_position". The response
 * flattens each company's jobs into jobItems and builds the parallel resultList for the detail
 * pager; recommendation and keyword blocks are inserted into the adapter between companies.
 * Pull-down refresh, the retry button and a regained network reset pageIndex and pageTitle before
 * requesting again, while pull-up only advances pageIndex, so later pages append. JobFilterBar
 * shares searchParams through getSearchParams and takes every click, the back key and the pause.
 */
package com.app.lorrera.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.lorrera.NetWorkRequest;
import com.app.lorrera.R;
import com.app.lorrera.activity.adapter.JobListActivityAdapter;
import com.app.lorrera.callback.StringCallback;
import com.app.lorrera.utils.CommonUtils;
import com.app.lorrera.utils.ImageLoader;
import com.app.lorrera.utils.JobFilterBar;
import com.app.lorrera.utils.JobUtils;
import com.app.lorrera.utils.LocationHelper;
import com.app.lorrera.utils.LogUtils;
import com.app.lorrera.utils.SearchHistory;
import com.app.lorrera.utils.ToastUtils;
import com.app.lorrera.widget.AutoLineFeedWidget;
import com.app.lorrera.widget.XRecyclerView;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class JobListActivity extends BaseActivity {

    private SwipeRefreshLayout refreshLayout;
    private XRecyclerView recyclerView;
    private JobListActivityAdapter jobAdapter;
    // 传给职位详情滑动页的参数列表
    private ArrayList<HashMap<String, String>> resultList = new ArrayList<>();
    //搜索条件
    private HashMap<String, String> searchParams = new HashMap<>();
    // 列表中的职位数据
    private List<JSONObject> jobItems = new ArrayList<>();

    private final int requestCode = 260;
    private TextView keywordView;
    // 筛选组件类
    private JobFilterBar listController;

    /**
     * Cleared after the first successful response, so search history is saved once per screen
     * instance.
     */
    private boolean firstLoad = true;

    /**
     * Name of the launching screen, read from the Intent's "comeFromThatActivity" before that key
     * is overwritten with this class's name.
     */
    private String fromActivity = "";

    /**
     * Taken from the response's page object and passed to the adapter after every response.
     */
    public String miaDianLink = "";

    private TextView adTitleView;
    private TextView adContentView;
    private TextView adTimeView;
    private TextView adSiteView;
    private TextView companyNameView;
    private TextView companyIntroView;
    private TextView evaluateView;

    private TextView positionView;
    private TextView positionCountView;
    private AutoLineFeedWidget labelLayout;
    private RoundedImageView companyLogoView;
    private RelativeLayout positionLayout;
    private RelativeLayout companyLayout;
    private RelativeLayout fairLayout;
    private View companyLineView;
    private View companyBottomLineView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_job_list);
        initViews();
        initSearchState();
        initStatusBar(R.color.color_ffffff);
    }

    private void initViews() {
        initLoadingViews();
        initLoadingFailViews();
        initTitleBar();
        recyclerView = (XRecyclerView) findViewById(R.id.listView);
        keywordView = (TextView) findViewAndBindClick(R.id.tv_searchKeyword, true);
        findViewAndBindClick(R.id.iv_back, true);
        // The adapter is created here and must exist before initHeaderViews, which adds both
        // header views to it.
        initRecyclerView();
        initHeaderViews();
        listController = new JobFilterBar(this, this);
        // 初始显示加载状态
        showLoadingStateOnly(1);
    }

    /**
     * Inflates two header views and adds them to the adapter in order: the fair banner, then the
     * company card. Both start hidden, and bindFairView and bindCompanyView show them only when
     * page 1 of a response carries the matching data.
     */
    private void initHeaderViews() {
        LayoutInflater inflater = LayoutInflater.from(this);
        View emptyView = new View(this);
        View adView = inflater.inflate(R.layout.item_job_list_advertisement, null);
        adTitleView = (TextView) adView.findViewById(R.id.tv_advertisementName);
        adContentView = (TextView) adView.findViewById(R.id.tv_advertisementContent);
        adTimeView = (TextView) adView.findViewById(R.id.tv_advertisementTime);
        adSiteView = (TextView) adView.findViewById(R.id.tv_advertisementSite);
        fairLayout = (RelativeLayout) adView.findViewById(R.id.rl_fairLayout);
        fairLayout.setVisibility(View.GONE);

        jobAdapter.addHeaderView(adView);

        View compView = inflater.inflate(R.layout.item_job_list_company_header, null);
        companyNameView = (TextView) compView.findViewById(R.id.tv_companyName);
        companyIntroView = (TextView) compView.findViewById(R.id.tv_companyIntroduce);
        evaluateView = (TextView) compView.findViewById(R.id.tv_interviewEvaluate);
        companyLogoView = (RoundedImageView) compView.findViewById(R.id.riv_companyLogo);
        positionView = (TextView) compView.findViewById(R.id.tv_position);
        positionCountView = (TextView) compView.findViewById(R.id.tv_companyPositionCount);
        companyLayout = (RelativeLayout) compView.findViewById(R.id.rl_searchCompanyItem);
        positionLayout = (RelativeLayout) compView.findViewById(R.id.rl_position);
        labelLayout = (AutoLineFeedWidget) compView.findViewById(R.id.al_sizeAndCalling);
        companyLineView = compView.findViewById(R.id.view_companyLine);
        companyBottomLineView = compView.findViewById(R.id.view_companyBottomLine);
        companyLayout.setVisibility(View.GONE);

        jobAdapter.addHeaderView(compView);
    }

    /**
     * A null Intent map keeps the empty default map, so the "comeFromThatActivity" and
     * "fast_reply" keys are still set on it.
     */
    private void initSearchState() {
        LocationHelper.getInstance().requestLocation(this, null);
        HashMap<String, String> preParams = CommonUtils.getIntentParams(this);
        if (preParams != null) {
            fromActivity = preParams.get("comeFromThatActivity");
            searchParams = preParams;
        }
        // Overwritten after fromActivity is read, so screens launched with copies of searchParams
        // see this screen as their source.
        searchParams.put("comeFromThatActivity", JobListActivity.class.getSimpleName());
        keywordView.setText(CommonUtils.getMapValue(searchParams, "keyword"));
        // With no keyword the request gets the fast_reply filter "05,06", which also switches on
        // the quick filter in the adapter (see the finally block of requestJobs).
        if (TextUtils.isEmpty(keywordView.getText().toString())) {
            searchParams.put("fast_reply", "05,06");
        }
        // The filter bar is given the parameters before the first request is sent.
        listController.applyFilterParams(searchParams);
        requestJobs();
    }

    private void initRecyclerView() {
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        recyclerView.setSwipeRefreshLayout(refreshLayout);
        jobAdapter = new JobListActivityAdapter(this, true, recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(jobAdapter);

        // A keyword tapped in a row opens a new instance of this screen. It gets a copy of
        // searchParams, so this screen's own filters stay unchanged.
        jobAdapter.setKeywordListener(searchKeyword -> {
            HashMap<String, String> params = new HashMap<>(searchParams);
            params.put("keyword", searchKeyword);
            CommonUtils.startActivity(this, JobListActivity.class, params);
        });
        // 下拉刷新
        refreshLayout.setOnRefreshListener(() -> {
            refreshLayout.setRefreshing(true);
            // Resetting pageTitle sends an empty updateflag, so the response's new "time" value
            // becomes the marker for the following pages.
            pageIndex = 1;
            pageTitle = "";
            requestJobs();
        });
        // 上拉加载
        recyclerView.setUpPullRefreshListener(() -> {
            // Failed pages above 1 are stepped back in the response handler, so this increment
            // does not skip a page.
            pageIndex++;
            requestJobs();
        });
    }

    @Override
    public void onClick(View view) {
        // Every click goes to the filter bar first, so its own views need no case here; the switch
        // only handles back and the keyword box.
        super.onClick(view);
        int viewId = view.getId();
        listController.onFilterClick(viewId);
        switch (viewId) {
            case R.id.iv_back:
                listController.handleBack();
                break;
            case R.id.tv_searchKeyword:
                // Opens the search screen with the current keyword and finishes this one, so the
                // new search replaces the list instead of stacking on it.
                CommonUtils.startActivity(this, HomePageSearchActivity.class, "keywords", keywordView.getText().toString());
                finish();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 260 is the value of requestCode that openJobDetail passes to the detail pager. On
        // RESULT_OK the rows are only redrawn, with no new request.
        if (requestCode == 260 && resultCode == RESULT_OK) {
            jobAdapter.notifyDataSetChanged();
        }
    }

    public void requestJobs() {
        // pageIndex, pageSize and pageTitle are inherited fields. pageTitle is the "time" value
        // from the last page-1 response, sent as updateflag with later pages.
        searchParams.put("page_pageno", pageIndex + "");
        searchParams.put("page_pagesize", pageSize + "");
        searchParams.put("updateflag", pageTitle);
        // Cached values under the keys "2" and "1" fill map_x and map_y. String concatenation
        // turns a null into the text "null".
        searchParams.put("map_x", JobUtils.getCache("2") + "");
        searchParams.put("map_y", JobUtils.getCache("1") + "");
        NetWorkRequest.request(this, "query_position", searchParams, new StringCallback() {
            @Override
            public void onResponse(String response) {
                boolean success = false;
                try {
                    JSONObject object = new JSONObject(response);
                    success = object.optBoolean("success");
                    int totalItemCount = 0;
                    if (success) {
                        JSONObject miscObject = object.optJSONObject("page");
                        JSONArray dataArray = object.optJSONArray("data");
                        // Counts company groups, not jobs. A page with 3 companies of 3 jobs each
                        // gives 3 here and 9 new entries in jobItems.
                        totalItemCount = dataArray.length();
                        if (miscObject != null) {
                            miaDianLink = miscObject.optString("searchRecommendMiaDianLink");
                        }
                        // Old rows are cleared only when a page-1 response succeeds, so a failed
                        // refresh keeps the previous list on screen.
                        if (pageIndex <= 1) {
                            pageIndex = 1;
                            pageTitle = object.optString("time");
                            resultList.clear();
                            jobItems.clear();
                            jobAdapter.clearCustomViewTypes();
                        }

                        if (firstLoad) {
                            //首次请求保存职位搜索历史
                            SearchHistory.saveJobSearchHistory(searchParams);
                            // Results opened from GroupSearchActivity are also saved to the
                            // combined history, with the server's total count from page_totalnum.
                            if (!TextUtils.isEmpty(fromActivity) && fromActivity.equals(GroupSearchActivity.class.getSimpleName())) {
                                //需要再保存一次综合搜索历史
                                SearchHistory.saveCombinedSearchHistory(searchParams, miscObject.optString("page_totalnum"));
                            }
                            firstLoad = false;
                        }
                        onPageChanged(totalItemCount);
                        // 公司相关职位分组
                        for (int i = 0; i < totalItemCount; i++) {
                            JSONObject currObject = dataArray.optJSONObject(i);
                            JSONArray jobItemArray = currObject.optJSONArray("data");
                            int totalJobItemCount = currObject.optInt("total_count");
                            String companyFlag = currObject.optString("company_id");
                            boolean showWords = "1".equals(currObject.optString("is_word_show"));
                            for (int j = 0; j < jobItemArray.length(); j++) {
                                JSONObject jobObject = jobItemArray.optJSONObject(j);
                                String jobFlag = jobObject.optString("job_flag");
                                String spreadId = jobObject.optString("spread_id");
                                // Marks the third row of a company that has more than three jobs.
                                // For total_count 5 the rows get rowNumber 1, 2 and 4, and the
                                // third one gets the "more" entry.
                                boolean showMore = j == 2 && totalJobItemCount > 3;
                                jobObject.put("totalJob", totalJobItemCount);
                                jobObject.put("companyPosition", i);
                                jobObject.put("rowNumber", showMore ? 4 : j + 1);
                                jobObject.put("recruit_type", currObject.optString("recruit_type"));
                                jobObject.put("company_name", currObject.optString("company_name"));
                                jobObject.put("is_famous", currObject.optString("is_famous"));
                                jobObject.put("is_top", currObject.optString("is_top"));
                                jobObject.put("issue_time", currObject.optString("issue_time"));
                                jobObject.put("company_id", companyFlag);
                                jobObject.put("company_bright_spot", currObject.optString("company_bright_spot"));
                                jobObject.put("logo_path", currObject.optString("logo_path"));
                                // searchParams is attached to the detail parameters only for the
                                // "more" row.
                                resultList.add(JobDetailSlideActivity.buildJobParams(JobListActivity.class.getSimpleName(), jobFlag, spreadId, "", showMore ? searchParams : null));
                                if (showMore) {
                                    // The extra entry has an empty job flag and carries the search
                                    // parameters. It keeps the detail pager's list one step ahead
                                    // of jobItems after each "more" row.
                                    resultList.add(JobDetailSlideActivity.buildJobParams(JobListActivity.class.getSimpleName(), "", spreadId, "", searchParams));
                                }
                                jobItems.add(jobObject);
                            }
                            // Runs after the company's jobs are added, so the jobItems count it
                            // uses as insert position points just past this company.
                            addRecommendItems(miscObject, i, totalItemCount, showWords);
                        }
                        if (miscObject != null) {
                            // Header views, the no-result keyword block and the category tabs are
                            // rebuilt only from page 1. Later pages leave them as they are.
                            if (pageIndex <= 1) {
                                // 展会广告
                                bindFairView(miscObject.optJSONObject("fair_data"));
                                // 公司
                                bindCompanyView(miscObject.optJSONObject("company_data"));
                                // 搜索无结果时展示推荐词列表
                                final boolean showLitWords = "1".equals(miscObject.optString("is_word_show_null"));
                                if (showLitWords) {
                                    JSONArray mKeywordArray = miscObject.optJSONArray("search_words");
                                    if (mKeywordArray != null && mKeywordArray.length() > 0) {
                                        JSONObject mWrapperObject = new JSONObject();
                                        mWrapperObject.put("keyword", searchParams.get("keyword"));
                                        mWrapperObject.put("search_words", mKeywordArray);
                                        // Inserted at position 0 with view type 1003, wrapping the
                                        // current keyword with the server's word list.
                                        jobAdapter.insertItem(0, 1003, mWrapperObject);
                                    }
                                }
                                // 职位类别标签
                                listController.buildCategoryTabs(miscObject.optJSONArray("jobsort_tags"));
                            }
                        }
                    }
                    // Tells the list whether the request succeeded and whether this page had any
                    // company groups.
                    recyclerView.loadComplete(success, totalItemCount > 0);
                    // Checks the whole list, not this page, so a failed later page keeps the
                    // loaded rows and only shows a toast.
                    if (jobItems.size() > 0) {
                        showLoadingStateOnly(2);
                        if (!success) {
                            ToastUtils.showToast("加载数据失败!");
                        }
                    } else {
                        // On success with no rows a fixed hint is shown; on failure the server's
                        // "msg" is shown.
                        String emptyInfo = success ? "哎呀，没有搜到职位，修改关键字或筛选条件重新试试！" : object.optString("msg");
                        showLoadingState(3, emptyInfo);
                    }
                } catch (Exception ex) {
                    showLoadingState(3, "对不起，没找到您要的信息！");
                    LogUtils.logError(ex.getLocalizedMessage());
                } finally {
                    // Runs after success, failure and parse errors alike, so the refresh spinner
                    // always stops and the adapter always gets the current jobItems.
                    refreshLayout.setRefreshing(false);
                    // fast_reply 含 06 时传 true
                    String fastReply = CommonUtils.getMapValue(searchParams, "fast_reply");
                    // The "6" check also matches any value containing "06".
                    boolean showQuickFilter = !TextUtils.isEmpty(fastReply) && (fastReply.contains("06") || fastReply.contains("6"));
                    jobAdapter.setItems(jobItems, pageIndex, showQuickFilter);
                    jobAdapter.setMiaDianLink(miaDianLink);
                    // A failed next page is asked for again on the next pull-up.
                    if (!success && pageIndex > 1) {
                        pageIndex--;
                    }
                }
            }
        });
    }
    /**
     * 向recyclerview中添加自定义视图
     * @param object 根对象
     * @param currPagePostion 当前公司在本页中的位置
     * @param itemCount 当前页中的条目
     */
    private void addRecommendItems(JSONObject object, int currPagePostion, int itemCount, boolean showWords) {
        if (object == null) {
            return;
        }
        JSONArray rmmJobItemArray;
        // 第一页：快米导流、推荐职位
        if (pageIndex <= 1) {
            // 快米导流数据添加到第一页首位
            if (currPagePostion == 0) {
                JSONObject mKuaiMiObject = object.optJSONObject("kuaimi_drainage");
                jobAdapter.insertItem(jobItems.size(), 1000, mKuaiMiObject);
            } else if (itemCount > 8 && currPagePostion == 8 || itemCount <= 8 && currPagePostion == itemCount - 1) {
                rmmJobItemArray = object.optJSONArray("searchRecommend");
                if (rmmJobItemArray != null && rmmJobItemArray.length() > 0) {
                    jobAdapter.insertItem(jobItems.size(), 1001, rmmJobItemArray);
                }
            }
        }
        // Runs on every page and depends on the company's is_word_show flag, but the word list
        // itself is read from the page object.
        if (showWords) {
            // 推荐词
            JSONArray keywordArray = object.optJSONArray("search_words");
            if (keywordArray != null && keywordArray.length() > 0) {
                jobAdapter.insertItem(jobItems.size(), 1002, object.optJSONArray("search_words"));
            }
        }
    }
    /**
     * Records the job as viewed before the pager opens. Its result returns through
     * onActivityResult.
     */
    public void openJobDetail(String jobId, String companyId) {
        JobUtils.addViewed(jobId);
        JobDetailSlideActivity.startWithList(this, jobId, companyId, "", requestCode, resultList);
    }

    /**
     * Same reset as pull-down refresh, but it shows the full loading state instead of the swipe
     * spinner.
     */
    public void refreshData() {
        showLoadingStateOnly(1);
        pageIndex = 1;
        pageTitle = "";
        requestJobs();
    }

    @Override
    public void showLoadingState(int state, String networkHint) {
        // If the fair banner or the company card is visible, an empty or failed result still shows
        // the list (state 2), so those headers stay visible.
        if (3 == state && (fairLayout.getVisibility() == View.VISIBLE || companyLayout.getVisibility() == View.VISIBLE)) {
            refreshLayout.setVisibility(View.VISIBLE);
            super.showLoadingState(2, networkHint);
            return;
        }
        super.showLoadingState(state, networkHint);
        // The swipe layout is shown only with state 2, the state requestJobs uses when there are
        // rows.
        refreshLayout.setVisibility(2 == state ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onLoadingFailClick() {
        super.onLoadingFailClick();
        refreshData();
    }

    private void onPageChanged(int totalCnt) {
    }

    private void bindFairView(JSONObject fairData) {
        try {
            // A missing fair object or empty content hides the banner, so a stale banner from a
            // previous page-1 response does not stay.
            if (fairData == null || TextUtils.isEmpty(fairData.optString("content"))) {
                fairLayout.setVisibility(View.GONE);
                return;
            }
            // The listener reads fairData when tapped, so it always uses the latest page-1 fair
            // data.
            fairLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HashMap<String, String> params = new HashMap<>();
                    params.put("keyword", fairData.optString("keyword"));
                    params.put("day_week", fairData.optString("day_week"));
                    params.put("date_url", fairData.optString("search_date"));

                    CommonUtils.startActivity(JobListActivity.this, JobFairSearchListActivity.class, params);
                }
            });
            adContentView.setText(fairData.optString("content"));
            adTitleView.setText(fairData.optString("title"));
            adTimeView.setText("时间: " + fairData.optString("date"));
            adSiteView.setText("地点: " + fairData.optString("address"));
            fairLayout.setVisibility(View.VISIBLE);
        } catch (Exception ex) {
            fairLayout.setVisibility(View.GONE);
            LogUtils.logError(ex.getLocalizedMessage());
        }
    }

    private void bindCompanyView(JSONObject companyData) {
        try {
            // Runs after bindFairView in requestJobs, so the divider check below sees the banner's
            // current state.
            if (companyData == null || TextUtils.isEmpty(companyData.optString("company_flag"))) {
                companyLayout.setVisibility(View.GONE);
                return;
            }
            // The top divider shows only when the fair banner is above the card.
            companyLineView.setVisibility(fairLayout.getVisibility() == View.GONE ? View.GONE : View.VISIBLE);
            // The bottom divider shows only when there are no job rows under the card.
            companyBottomLineView.setVisibility(jobItems.size() == 0 ? View.VISIBLE : View.GONE);
            List<String> labelDatas = new ArrayList<>();
            companyLayout.setVisibility(View.VISIBLE);
            labelLayout.setSpacing(10, 10);
            final String companyFlag = companyData.optString("company_flag");
            final String companyName = companyData.optString("company_shortname");
            final String keyword = companyData.optString("keyword");
            evaluateView.setText(companyData.optString("appraise_text"));
            String logoPath = companyData.optString("company_logo_path");
            // The default logo is set before the loader runs, so it shows in place of any previous
            // company's image.
            companyLogoView.setImageResource(R.mipmap.company_default_img);
            ImageLoader.getInstance().loadImageCached(this, logoPath, companyLogoView, R.mipmap.company_default_img, true);
            String totalCnt = companyData.optString("total");
            // The keyword is placed inside an HTML font tag without escaping and shown through
            // fromHtml.
            positionView.setText(CommonUtils.fromHtml("查看<font color=#0ddfce>\"" + keyword + "\"</font>相关公司"));
            positionCountView.setVisibility(TextUtils.isEmpty(totalCnt) ? View.GONE : View.VISIBLE);
            positionCountView.setText(totalCnt);
            companyIntroView.setText("\"" + companyData.optString("company_bright_spot") + "\"");
            String companySize = companyData.optString("company_size");
            String natureName = companyData.optString("company_property");
            String callingName = companyData.optString("calling_name");
            labelDatas.clear();
            if (!TextUtils.isEmpty(companySize)) {
                labelDatas.add(companySize);
            }
            if (!TextUtils.isEmpty(natureName)) {
                labelDatas.add(natureName);
            }
            if (!TextUtils.isEmpty(callingName)) {
                labelDatas.add(callingName);
            }
            // Old labels are removed first, so binding again on refresh does not duplicate them.
            // Empty size, property or industry values get no label.
            labelLayout.removeAllViews();
            for (int j = 0; j < labelDatas.size(); j++) {
                View labelView = LayoutInflater.from(this).inflate(R.layout.item_search_company_label, null);
                TextView t_label = (TextView) labelView.findViewById(R.id.tv_companyLabel);
                t_label.setText(labelDatas.get(j));
                labelLayout.addView(labelView);
            }
            String recruitType = companyData.optString("recruit_type");
            String isFamous = companyData.optString("is_famous");
            // recruit_type is checked before is_famous, so a company with recruit_type "2" and
            // is_famous "1" gets the recruit_type "2" icon.
            if ("-1".equals(recruitType)) {
                companyNameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.home_generation_img, 0);
            } else if ("2".equals(recruitType)) {
                companyNameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.home_intermediary_img, 0);
            } else if ("3".equals(recruitType)) {
                companyNameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.home_false_img, 0);
            } else if ("4".equals(recruitType)) {
                companyNameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.enterprise_generation_icon, 0);
            } else if ("2".equals(isFamous)) {
                companyNameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.enterprise_famous_icon, 0);
            } else if ("3".equals(isFamous)) {
                companyNameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.enterprise_star_icon, 0);
            } else if ("1".equals(isFamous)) {
                companyNameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.home_excellent_img, 0);
            } else {
                // With no match every compound drawable is cleared, so no earlier icon remains.
                companyNameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }
            companyNameView.setText(companyName);
            companyLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    JobUtils.addViewed(companyFlag);
                    HashMap<String, String> params = new HashMap<>();
                    params.put("company_flag", companyFlag);
                    CommonUtils.startActivity(JobListActivity.this, CompanyDetailActivity.class, params);
                }
            });
            positionLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HashMap<String, String> params = new HashMap<>();
                    params.put("keyword", keyword);
                    params.put("search_type", "2");
                    params.put("searchtype", "company");
                    params.put("code", "");

                    CommonUtils.startActivity(JobListActivity.this, SearchCompanyActivity.class, params);
                }
            });
        } catch (Exception ex) {
            companyLayout.setVisibility(View.GONE);
            ex.getLocalizedMessage();
        }
    }

    /**
     * With the network back, results reload from page 1. Otherwise the filter bar is told to
     * select its fast-reply option.
     */
    public void handleNetworkState(boolean networkAvailable) {
        if (networkAvailable) {
            pageIndex = 1;
            pageTitle = "";
            requestJobs();
        } else {
            listController.selectFastReplyOption();
        }
    }

    /**
     * Returns the live map, so changes made by callers go into the next request.
     */
    public HashMap<String, String> getSearchParams() {
        return searchParams;
    }

    @Override
    public void onBackPressed() {
        listController.handleBack();
    }
    @Override
    protected void onStop() {
        super.onStop();

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        // Resets the filter bar's tabs with 0 each time the screen leaves the foreground.
        super.onPause();
        listController.updateFilterTabs(0);
    }

    @Override
    protected void onDestroy() {
        // Drops the filter bar and clears the detail-pager parameter list.
        super.onDestroy();
        listController = null;
        resultList.clear();
    }
}
