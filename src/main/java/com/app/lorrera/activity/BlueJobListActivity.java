/*
 * Shows a paged list of job postings grouped by company, with two list headers: a job fair banner
 * and a matched-company card. loadSearchParams turns the intent extras into searchParams and hands
 * them to the filter bar. Once the location request returns, requestJobList posts the map to
 * "query_position". It flattens each company row's jobs into jobList and a parallel
 * slideParamsList, then binds both headers from the response's page object. Pull-down refresh and
 * reloadJobs reset pageIndex and pageTitle so the next successful response replaces the lists,
 * while pull-up increments pageIndex and appends.
 */
package com.app.lorrera.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.lorrera.NetWorkRequest;
import com.app.lorrera.R;
import com.app.lorrera.activity.adapter.BlueJobListAdapter;
import com.app.lorrera.callback.StringCallback;
import com.app.lorrera.utils.CommonUtils;
import com.app.lorrera.utils.JobFilterBar;
import com.app.lorrera.utils.ImageLoader;
import com.app.lorrera.utils.JobUtils;
import com.app.lorrera.utils.LocationHelper;
import com.app.lorrera.utils.LogUtils;
import com.app.lorrera.utils.SearchHistory;
import com.app.lorrera.utils.ToastUtils;
import com.app.lorrera.widget.AreaPopupWindow;
import com.app.lorrera.widget.AutoLineFeedWidget;
import com.app.lorrera.widget.SListView;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 蓝领招聘职位列表页面
 *
 */
public class BlueJobListActivity extends BaseActivity {

    private SListView listView; //招聘职位列表
    private SwipeRefreshLayout refreshLayout; //下拉刷新
    /**
     * Receives jobList again in the finally block of every response, so it always reflects the
     * accumulated list.
     */
    private BlueJobListAdapter adapter; //列表的适配器
    /**
     * Created in initViews before loadSearchParams runs, which needs it to apply the initial
     * filter parameters.
     */
    private JobFilterBar presenter; //筛选栏的处理类
    /**
     * Shared state for every request: loadSearchParams fills it from the intent, requestJobList
     * adds paging and location keys to it, and getSearchParams hands out this same map, so a
     * caller that changes it changes the next request.
     */
    private HashMap<String, String> searchParams = new HashMap<>(); //搜索条件
    /**
     * Flat list of job rows built from all pages loaded so far; it is cleared only when a
     * first-page response succeeds.
     */
    private List<JSONObject> jobList = new ArrayList<>(); //招聘職位列表
    private AreaPopupWindow filterPopup = null; //地区和筛选信息窗对象
    private List<String> keywordList = new ArrayList<>(); //搜索的关键字列表
    /**
     * Set from the intent's code whenever that code is not "s5"; it is only written here.
     */
    private String jobSort = ""; //职位类别

    private TextView searchKeywordView; //搜索关键词
    private TextView companyNameView; // 公司名称
    private TextView companyIntroduceView; //该公司介绍
    private TextView interviewEvaluateView; // 校招服务评价
    /**
     * Shows the response keyword in highlighted HTML, built in bindCompanyHeader.
     */
    private TextView positionView; // 看“”相关公司
    private TextView companyPositionCountView; // 对应职位的个数
    private TextView advertisementNameView; // 宣传名称
    private TextView advertisementContentView; // 宣传的内容
    private TextView advertisementTimeView; // 宣傳的时间
    private TextView advertisementSiteView; // 宣传的地点
    private AutoLineFeedWidget sizeAndCallingLayout; // 放公司的规模和性质以及行业的容器

    private RoundedImageView companyLogoView; //列表第二ItemLogo
    private RelativeLayout positionLayout; // 查看相关公司布局，原来的布局
    private RelativeLayout searchCompanyLayout; // 放招聘会和给公司的职位的布局
    private RelativeLayout titleLayout; //放标题栏的布局
    private RelativeLayout fairLayout; // 放招聘会的布局
    /**
     * Shown only when the fair header is visible, so the two headers are separated only when both
     * are present.
     */
    private View companyLine; // 放招聘会和给公司的职位布局之间的分割线
    /**
     * Shown only when the matched company card is visible and jobList is empty.
     */
    private View companyBottomLine; // 公司布局和列表直接的分割线

    /**
     * onActivityResult refreshes the adapter for this code only when the result is RESULT_OK.
     */
    private final int detailRequestCode = 0x104;
    /**
     * Parameters for swiping between job details, appended alongside jobList. A job that closes a
     * truncated company row adds a second entry, so this list can be longer than jobList.
     */
    private ArrayList<HashMap<String, String>> slideParamsList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The steps below depend on this order: initViews creates the views and the presenter that
        // loadSearchParams uses, and loading begins only when the location callback in
        // registerLoginListener fires.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blue_job_list);

        initViews();
        loadSearchParams();
        initStatusBar(R.color.color_ffffff); //设置状态栏颜色
        registerLoginListener();
    }

    private void initViews() {
        initTitleBar();
        initLoadingViews();
        initLoadingFailViews();
        // listView is looked up before initHeaderViews, which adds its headers, and before
        // initRefreshAndListeners, which sets the adapter.
        listView = (SListView) findViewById(R.id.listView);
        titleLayout = (RelativeLayout) findView(R.id.rl_title);
        searchKeywordView = (TextView) findViewAndBindClick(R.id.tv_searchKeyword, true);
        findViewAndBindClick(R.id.iv_back, true);
        initHeaderViews();
        initRefreshAndListeners();
        presenter = new JobFilterBar(this, this);
        showLoadingStateOnly(1);
    }

    private void initHeaderViews() {
        LayoutInflater inflater = LayoutInflater.from(this);
        // Inflated with a null parent; the view then becomes the first list header, so it sits
        // above the company card.
        View view = inflater.inflate(R.layout.item_job_list_advertisement, null);
        advertisementNameView = view.findViewById(R.id.tv_advertisementName);
        advertisementContentView = view.findViewById(R.id.tv_advertisementContent);
        advertisementTimeView = view.findViewById(R.id.tv_advertisementTime);
        advertisementSiteView = view.findViewById(R.id.tv_advertisementSite);
        fairLayout = view.findViewById(R.id.rl_fairLayout);
        listView.addHeaderView(view); //添加招聘会的头
        View companyView = inflater.inflate(R.layout.item_job_list_company_header, null);
        companyNameView = companyView.findViewById(R.id.tv_companyName);
        companyIntroduceView = companyView.findViewById(R.id.tv_companyIntroduce);
        interviewEvaluateView = companyView.findViewById(R.id.tv_interviewEvaluate);
        companyLogoView = companyView.findViewById(R.id.riv_companyLogo);
        positionView = companyView.findViewById(R.id.tv_position);
        companyPositionCountView = companyView.findViewById(R.id.tv_companyPositionCount);
        searchCompanyLayout = companyView.findViewById(R.id.rl_searchCompanyItem);
        positionLayout = companyView.findViewById(R.id.rl_position);
        sizeAndCallingLayout = companyView.findViewById(R.id.al_sizeAndCalling);
        companyLine = companyView.findViewById(R.id.view_companyLine);
        companyBottomLine = companyView.findViewById(R.id.view_companyBottomLine);
        // Added as a non-selectable header, so a tap on the card is handled by the card's own
        // click listeners, set in bindCompanyHeader, rather than by the list.
        listView.addHeaderView(companyView, null, false); //添加搜索的公司头
    }

    private void initRefreshAndListeners() {
        refreshLayout = findView(R.id.swipeRefreshLayout);
        adapter = new BlueJobListAdapter(this);
        listView.setSwipeRefreshLayout(refreshLayout);
        listView.setAdapter(adapter);
        // Turns off the divider drawn after the two header views.
        listView.setHeaderDividersEnabled(false);
        //下拉刷新
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Resetting pageIndex to 1 and pageTitle to empty makes the response take the
                // first-page branch, which clears jobList and slideParamsList before new rows are
                // added.
                refreshLayout.setRefreshing(true);
                pageIndex = 1;
                pageTitle = "";
                requestJobList();//再次请求显示列表
            }
        });

        //上拉加载
        listView.setUpPullRefreshListener(new SListView.OnPullUpRefreshListener() {
            @Override
            public void onPullUpRefresh() {
                // Incremented before the request; if the request fails, requestJobList moves
                // pageIndex back down so the next pull-up asks for the same page again.
                pageIndex++;
                requestJobList();//再次请求显示列表
            }
        });
    }

    //读取列表使用的搜索条件
    private void loadSearchParams() {
        searchParams = CommonUtils.getIntentParams(this);
        // The keyword text is set before the fast_reply check below, because that check reads the
        // keyword from this view rather than from the map.
        searchKeywordView.setText(CommonUtils.getMapValue(searchParams, "keyword"));
        searchParams.put("comeFromThatActivity",getClass().getSimpleName());
        // A code of "s5" goes into the search map as area; any other non-empty code becomes
        // jobsort and is also kept in jobSort.
        String code = CommonUtils.getMapValue(searchParams, "code");
        if (!TextUtils.isEmpty(code)) {
            //判断是不是属于一类
            if ("s5".equals(code)) {
                searchParams.put("area", "s5");
            } else {
                jobSort = code;
                searchParams.put("jobsort", code);
            }
        }
        //没有输入关键字时，默认附加fast_reply条件
        if (TextUtils.isEmpty(searchKeywordView.getText().toString())) {
            searchParams.put("fast_reply", "05,06");
        }
        presenter.applyFilterParams(searchParams);
    }

    @Override
    public void onClick(View v) {
        // Every click goes to the filter bar first, before the switch handles the back and search
        // views.
        super.onClick(v);
        int viewId = v.getId();
        presenter.onFilterClick(viewId); //操作筛选条件栏
        switch (viewId) {
            case R.id.iv_back:
                // A showing filter popup takes priority: back only closes it, and the presenter's
                // back handling runs only when no popup is showing.
                if (filterPopup != null && filterPopup.isShowing()) {
                    filterPopup.dismiss();
                } else {
                    presenter.handleBack();
                }
                break;
            case R.id.tv_searchKeyword:
                // Opens the search screen with the current keyword under "keywords", then finishes
                // this screen, so searching again replaces it.
                CommonUtils.startActivity(this, HomePageSearchActivity.class, "keywords", searchKeywordView.getText().toString());
                finish();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results with this code refresh the adapter whatever the result code; results with
        // detailRequestCode need RESULT_OK.
        if (requestCode == 258) {
            adapter.notifyDataSetChanged();
        } else if (requestCode == detailRequestCode && resultCode == RESULT_OK) {
            adapter.notifyDataSetChanged();
        }
    }

    //网络请求数据
    public void requestJobList() {
        // Paging and location values are written into the shared searchParams on every call. On
        // later pages, updateflag carries back the "time" value saved from the first page.
        searchParams.put("page_pageno", "" + pageIndex);
        searchParams.put("page_pagesize", "" + pageSize);
        searchParams.put("updateflag", pageTitle);
        searchParams.put("map_x", JobUtils.getCache("2")); //经度
        searchParams.put("map_y", JobUtils.getCache("1")); //纬度
        searchParams.put("is_simple", "1");//0为普通样式，1为简洁式
        NetWorkRequest.request(this, "query_position", searchParams, new StringCallback() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject rootObject = new JSONObject(response);
                    boolean requestSuccess = rootObject.optBoolean("success");
                    int dataLength = 0;
                    // A failed later page rolls pageIndex back. For example, a failed request for
                    // page 3 leaves pageIndex at 2, so the next pull-up asks for page 3 again.
                    if (!requestSuccess && pageIndex > 1) {
                        pageIndex--;
                    }
                    if (requestSuccess) {
                        // First page only: saves the search to history, stores the server's "time"
                        // for later pages' updateflag, and clears both lists. Because the lists
                        // are cleared only after success, a failed refresh keeps the rows already
                        // shown.
                        if (pageIndex <= 1) {
                            SearchHistory.saveJobSearchHistory(searchParams); //保存搜索记录
                            pageIndex = 1;
                            pageTitle = rootObject.optString("time");
                            slideParamsList.clear();
                            jobList.clear();
                        }
                        int moreJobNumber = 3;
                        JSONObject pageObject = rootObject.optJSONObject("page");
                        // If the response has no "data" array, this is null and length() throws;
                        // the catch block then shows the error state.
                        JSONArray dataArray = rootObject.optJSONArray("data");
                        // Counts company rows, not jobs; onLoadFinished below gets only whether any
                        // row came back.
                        dataLength = dataArray.length();
                        for (int i = 0, len = dataArray.length(); i < len; i++) {
                            JSONObject baseJob = dataArray.optJSONObject(i);
                            JSONArray jobArray = baseJob.optJSONArray("data");
                            int rowTotalNumber = baseJob.optInt("total_count"); //该行的总的数目
                            String companyId = baseJob.optString("company_id"); //该行的公司ID
                            // Each job object is changed in place: company-level fields from the
                            // row are copied onto it, so the adapter can draw a job without its
                            // parent row.
                            for (int j = 0; j < jobArray.length(); j++) {
                                JSONObject moreJob = jobArray.optJSONObject(j);
                                String jobFlag = moreJob.optString("job_flag");
                                String spreadId = moreJob.optString("spread_id");
                                String searchType = CommonUtils.getMapValue(searchParams, "searchtype");

                                // Marks the third job when the company has more than three. For
                                // example, total_count 5 with three jobs gives rowNumber 1 and 2
                                // for the first two and 4 for the third; with total_count 3 the
                                // third stays 3.
                                boolean isMoreJob = (j == moreJobNumber - 1 && rowTotalNumber > moreJobNumber);
                                moreJob.put("normal_show", "1");//1:显示，0:不显示
                                moreJob.put("searchtype", searchType); //列表类型：如公司，职位等
                                moreJob.put("skip_more_job_flag", "");
                                moreJob.put("jobsort", CommonUtils.getMapValue(searchParams, "jobsort")); //职位类别
                                moreJob.put("totalJob", rowTotalNumber); //总的数目
                                moreJob.put("rowNumber", (isMoreJob ? moreJobNumber + 1 : j + 1));//排序
                                moreJob.put("recruit_type", baseJob.optString("recruit_type"));
                                moreJob.put("company_name", baseJob.optString("company_name"));//公司名称
                                moreJob.put("is_famous", baseJob.optString("is_famous")); //（1神聘，2名企，3明星）
                                moreJob.put("is_top", baseJob.optString("is_top")); //1,顶1,0不顶
                                moreJob.put("issue_time", baseJob.optString("issue_time")); //职位发布时间
                                moreJob.put("company_id", companyId);
                                moreJob.put("company_bright_spot", baseJob.optString("company_bright_spot")); //公司亮点
                                moreJob.put("logo_path", baseJob.optString("logo_path")); //公司logo
                                // Only the entry for a marked job carries searchParams, and that
                                // is the same map object, not a copy.
                                slideParamsList.add(JobDetailSlideActivity.buildJobParams(JobListActivity.class.getSimpleName(),
                                        jobFlag, spreadId, "", isMoreJob ? searchParams : null));
                                // The marked job gets one more slide entry, with an empty job flag
                                // and the search map, which makes slideParamsList longer than
                                // jobList.
                                if (isMoreJob) {
                                    slideParamsList.add(JobDetailSlideActivity.buildJobParams(JobListActivity.class.getSimpleName(),
                                            "", spreadId, "", searchParams));
                                }
                                jobList.add(moreJob);
                            }
                        }
                        // The headers are rebound only when a page object is present; otherwise
                        // they keep the visibility from the last response. The fair header is
                        // bound first because the company card's divider reads its visibility.
                        if (pageObject != null) {
                            bindFairHeader(pageObject.optJSONObject("fair_data"));
                            bindCompanyHeader(pageObject.optJSONObject("company_data"));
                        }
                    }
                    // The second argument is true when at least one company row came back, even if
                    // those rows hold no jobs.
                    listView.onLoadFinished(requestSuccess, dataLength > 0); //显示加载更多页，只要有数据信息
                    // With rows already on screen, a failure only shows a toast. With none, the
                    // empty state shows either the no-results text or the server's "msg".
                    if (jobList.size() > 0) {
                        showLoadingStateOnly(2);
                        if (!requestSuccess) {
                            ToastUtils.showToast("加载数据失败!");
                        }
                    } else {
                        String message = requestSuccess ? "哎呀，没有搜到职位，修改关键字或筛选条件重新试试！" : rootObject.optString("msg");
                        showLoadingState(3, message);
                    }
                } catch (Exception e) {
                    // A parse error also rolls a later page back, so the next pull-up asks for the
                    // same page again.
                    if (pageIndex > 1) {
                        pageIndex--;
                    }
                    showLoadingState(3, "对不起，没找到您要的信息！");
                    LogUtils.logError(e.getLocalizedMessage());
                } finally {
                    // Runs on every path, including parse errors, so the refresh spinner always
                    // stops and the adapter always gets the current jobList.
                    refreshLayout.setRefreshing(false);
                    if (adapter != null) {
                        adapter.setData(jobList);
                    }
                }
            }
        });
    }

    private void bindCompanyHeader(JSONObject companyObject) {
        try {
            // The card is hidden when the response has no company or its company_flag is empty.
            if (companyObject == null || TextUtils.isEmpty(companyObject.optString("company_flag"))) {
                searchCompanyLayout.setVisibility(View.GONE);
            } else {
                // Depends on the fair header's visibility, so bindFairHeader has to run first for
                // the same response.
                companyLine.setVisibility(fairLayout.getVisibility() == View.GONE ? View.GONE : View.VISIBLE); //设置布局之间的隔线
                companyBottomLine.setVisibility(jobList.size() == 0 ? View.VISIBLE : View.GONE);//和列表的隔线
                List<String> tagList = new ArrayList<>();
                searchCompanyLayout.setVisibility(View.VISIBLE);
                sizeAndCallingLayout.setSpacing(10, 10);
                final String companyFlag = companyObject.optString("company_flag");
                final String companyShortName = companyObject.optString("company_shortname");
                final String keyword = companyObject.optString("keyword");
                String evaluate = companyObject.optString("appraise_text");
                interviewEvaluateView.setText(evaluate);
                String logoPath = companyObject.optString("company_logo_path");
                // The default logo is set first, so a recycled or failed load never leaves the
                // previous company's logo showing.
                companyLogoView.setImageResource(R.mipmap.company_default_img);
                ImageLoader.getInstance().loadImageCached(this, logoPath, companyLogoView, R.mipmap.company_default_img, true);
                String total = companyObject.optString("total");
                positionView.setText(CommonUtils.fromHtml("查看<font color=#0ddfce>\"" + keyword + "\"</font>相关公司"));
                companyPositionCountView.setVisibility(TextUtils.isEmpty(total) ? View.GONE : View.VISIBLE);
                companyPositionCountView.setText(total);
                companyIntroduceView.setText("\"" + companyObject.optString("company_bright_spot") + "\"");

                String companySize = companyObject.optString("company_size");
                String companyProperty = companyObject.optString("company_property");
                String callingName = companyObject.optString("calling_name");
                // Only the non-empty values among size, property and industry become tags.
                // removeAllViews clears the old ones first, so binding again does not duplicate
                // them.
                tagList.clear();
                if (!TextUtils.isEmpty(companySize)) {
                    tagList.add(companySize);
                }
                if (!TextUtils.isEmpty(companyProperty)) {
                    tagList.add(companyProperty);
                }
                if (!TextUtils.isEmpty(callingName)) {
                    tagList.add(callingName);
                }
                sizeAndCallingLayout.removeAllViews();
                for (int i = 0; i < tagList.size(); i++) {
                    View tagView = LayoutInflater.from(this).inflate(R.layout.item_search_company_label, null);
                    TextView tagText = tagView.findViewById(R.id.tv_companyLabel);
                    tagText.setText(tagList.get(i));
                    sizeAndCallingLayout.addView(tagView);
                }
                final String recruitType = companyObject.optString("recruit_type");
                String isFamous = companyObject.optString("is_famous");
                // recruit_type values are checked before is_famous, and the first match picks the
                // badge. For example, recruit_type "2" with is_famous "2" shows the intermediary
                // icon; if nothing matches, the badge is cleared.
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
                    companyNameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                }
                companyNameView.setText(companyShortName);

                //打开公司详情
                searchCompanyLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        HashMap<String, String> paramsMap = new HashMap<>();
                        // Opens company details with the captured company_flag and records the
                        // company as viewed.
                        paramsMap.put("company_flag", companyFlag);
                        CommonUtils.startActivity(BlueJobListActivity.this, CompanyDetailActivity.class, paramsMap);
                        JobUtils.addViewed(companyFlag);
                    }
                });
                //打开公司和关键字相关的信息
                positionLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        HashMap<String, String> paramsMap = new HashMap<>();
                        // Opens the company search for the card's keyword with company search type
                        // values and an empty code.
                        paramsMap.put("keyword", keyword);
                        paramsMap.put("searchtype", "company");
                        paramsMap.put("search_type", "2");
                        paramsMap.put("code", "");
                        CommonUtils.startActivity(BlueJobListActivity.this, SearchCompanyActivity.class, paramsMap);
                    }
                });
            }
        } catch (Exception e) {
            // Any error while binding hides the card rather than showing it half filled.
            searchCompanyLayout.setVisibility(View.GONE);
            e.getLocalizedMessage();
        }
    }

    private void bindFairHeader(final JSONObject fairObject) {
        try {
            // The fair banner shows only when the fair object has non-empty content.
            if (fairObject == null || TextUtils.isEmpty(fairObject.optString("content"))) {
                fairLayout.setVisibility(View.GONE);
            } else {
                fairLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        HashMap<String, String> paramsMap = new HashMap<>();
                        paramsMap.put("keyword", fairObject.optString("keyword"));
                        paramsMap.put("day_week", fairObject.optString("day_week"));
                        // The fair's search_date is passed to the fair search screen under the key
                        // "date_url".
                        paramsMap.put("date_url", fairObject.optString("search_date"));
                        CommonUtils.startActivity(BlueJobListActivity.this, JobFairSearchListActivity.class, paramsMap);
                    }
                });
                advertisementContentView.setText(fairObject.optString("content"));
                advertisementNameView.setText(fairObject.optString("title"));
                advertisementTimeView.setText("时间: " + fairObject.optString("date"));
                advertisementSiteView.setText("地点: " + fairObject.optString("address"));
                // Made visible only after all texts and the click listener are set.
                fairLayout.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            fairLayout.setVisibility(View.GONE);
            LogUtils.logError(e.getLocalizedMessage());
        }
    }

    public void reloadJobs() {
        // Resets paging like a pull-down refresh. jobList is left alone here and is cleared only
        // when the first page comes back successfully.
        showLoadingStateOnly(1);
        pageIndex = 1;
        pageTitle = "";
        slideParamsList.clear();
        requestJobList();
    }

    /*
     *  用户注册登陆的监听
     * */
    private void registerLoginListener() {
        // Starts location lookup and loads the first page once it answers, whether or not the
        // lookup succeeded, so the request reads whatever location JobUtils has cached.
        LocationHelper.getInstance().requestLocation(this, new LocationHelper.LocationCallback() {
            @Override
            public void onResult(boolean success) {
                requestJobList();
            }
        });
    }

    public HashMap<String, String> getSearchParams() {
        // Returns the live map rather than a copy.
        return searchParams;
    }

    @Override
    public void onBackPressed() {
        // Back is left to presenter.handleBack and super is not called; a showing filter popup is
        // then dismissed.
        presenter.handleBack();
        if (filterPopup != null && filterPopup.isShowing()){
            filterPopup.dismiss();
        }
    }

    @Override
    public void onLoadingFailClick() {
        super.onLoadingFailClick();
        reloadJobs();
    }

    @Override
    public void showLoadingState(int type, String message) {
        super.showLoadingState(type, message);
        // When the empty or error state comes up while a header still has content, the list stays
        // visible and the base class is switched to state 2 with the message, so the headers stay
        // on screen above an empty list.
        if (type == 3 && (fairLayout.getVisibility() == View.VISIBLE || searchCompanyLayout.getVisibility() == View.VISIBLE)) {
            refreshLayout.setVisibility(View.VISIBLE);
            super.showLoadingState(2, message);
        } else {
            // For any other case, the list is visible only in state 2.
            refreshLayout.setVisibility(type == 2 ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Resets the filter bar's tabs and closes any open filter popup, so neither is still
        // showing when the user returns.
        presenter.updateFilterTabs(0);
        if (filterPopup != null && filterPopup.isShowing()){
            filterPopup.dismiss(); //离开页面时关闭筛选弹窗
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the presenter and clears the slide parameters once the screen is destroyed.
        presenter = null;
        slideParamsList.clear();
    }
}
