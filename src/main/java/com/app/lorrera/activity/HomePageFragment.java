/*
 * Home tab of the app: it fetches typed home blocks and a paged list of recommended jobs, and
 * shows dialogs, an advert strip, up to two interview check-in cards and a filter bar.
 * onCreateView calls loadHomeData, and requestHomeData's type-1 block builds the category tabs
 * through setupJobSortTabs. Picking a tab goes through selectJobSortTab, updateSortType,
 * refreshFilterState, refreshJobs and loadRecommendJobs, all writing into the one shared
 * requestParams map that is posted to job_recommend. Filter screens opened with
 * startActivityForResult return their picks in onActivityResult, which updates the four filter
 * holders and reruns refreshFilterState. Swipe, pull-up, item actions and the retry button
 * re-enter the same chain.
 */
package com.app.lorrera.activity;

import android.app.Activity;
import android.app.Dialog;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.lorrera.NetWorkRequest;
import com.app.lorrera.R;
import com.app.lorrera.activity.adapter.HomePageRecommendAdapter;
import com.app.lorrera.callback.StringCallback;
import com.app.lorrera.utils.ViewModelStateUtils;
import com.app.lorrera.utils.JsonUtils;
import com.app.lorrera.utils.CommonUtils;
import com.app.lorrera.utils.LogUtils;
import com.app.lorrera.utils.PermissionHelper;
import com.app.lorrera.utils.LocationHelper;
import com.app.lorrera.utils.UserPrefs;
import com.app.lorrera.utils.LinkSpan;
import com.app.lorrera.utils.ToastUtils;
import com.app.lorrera.utils.JobUtils;
import com.app.lorrera.utils.cache.HomeAddressCache;
import com.app.lorrera.widget.AdvertGallery;
import com.app.lorrera.widget.TabIndicator;
import com.app.lorrera.widget.XRecyclerView;
import com.app.lorrera.widget.JobStateDialog;
import com.app.lorrera.widget.InterviewNoteDialog;
import com.app.lorrera.widget.InterviewNoteMoreDialog;
import com.app.lorrera.widget.CommonHintDialog;
import com.app.lorrera.widget.AppGradeDialog;
import com.app.lorrera.widget.StationDialog;
import com.app.lorrera.widget.InviteAskDialog;
import com.app.lorrera.widget.NoInterestDialog;
import com.app.lorrera.widget.RecommendCategoryPopup;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.bumptech.glide.Glide;
import com.makeramen.roundedimageview.RoundedImageView;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Permission;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the adapter's item callbacks (open a job, hide a company, close a job) and the
 * permission callback that the video-interview entry waits on. The three public static flags live
 * as long as the process, not the fragment, so values set here survive view recreation.
 */
public class HomePageFragment extends BaseFragment implements HomePageRecommendAdapter.OnItemActionListener, PermissionHelper.PermissionCallback {
    /**
     * Set to true only when the user confirms the dialog that setOpenResume shows after a
     * successful open with job_state_id "4", just before MainActivity is switched to tab index 4.
     * Cancelling that dialog sets it back to false.
     */
    public static boolean jobStatusChanged = false;   // 是否选择去更换求职状态
    /**
     * Cleared by the tv_goneHideResume button. While false, updateResumeTip hides the prompt row
     * at once, whatever the resume state.
     */
    public static boolean showHideResumePrompt = true; //是否显示未设置可见简历提示
    /**
     * While true, loadHomeData adds block type 8 to the home_data request. The type-8 handler sets
     * it to false as soon as it shows a feedback dialog, so that dialog is asked for at most once
     * per process.
     */
    public static boolean feedbackEnabled = true;//是否可以请求求职反馈数据
    private TextView tvSelectLocation;                          //选择城市
    private TextView tvHideResumePrompt;                        //隐藏简历提示
    private RelativeLayout rlHideResumePrompt;                  //隐藏简历提示布局
    private RelativeLayout rlAdvertGallery;                     //广告布局
    private AdvertGallery advertGallery;                        //广告条
    private LinearLayout llAdvertGalleryOvalPoint;              //圆点容器
    private RelativeLayout rlSearch;                            //搜索
    private TextView tvJobClassification;                       //职位分类
    private TextView tvAllJob;                                  //所有职位
    private TextView tvJobFair;                                 //招聘会
    private TextView tvVideoInterView;                          //远程视频面试
    private TextView tvGraduation;                              //毕业生招聘
    private LinearLayout llQuickEntry;                          //快捷入口布局
    private TextView tvInterviewSignInCompanyName;              //面试邀约公司
    private TextView tvInterviewSignInCompanyNameTwo;           //面试邀约公司2
    private TextView tvInterviewSignInSalary;                   //面试邀约薪资工作地
    private TextView tvInterviewSignInSalaryTwo;                //面试邀约薪资工作地2
    private TextView tvSignInTimeDate;                          //日期
    private TextView tvSignInTimeDateTwo;                       //日期2
    private TextView tvSignInTime;                              //时间
    private TextView tvSignInTimeTwo;                           //时间2
    private TextView tvShowMoreInterview;                       //更多面试
    private RelativeLayout rlInterviewSign;                     //面试签到
    private RelativeLayout rlInterviewSignTwo;                  //面试签到2
    private LinearLayout llHomeSignIn;                          //面试签到布局
    private RoundedImageView ivInterviewSignInCompanyLogo;      //公司logo
    private RoundedImageView ivInterviewSignInCompanyLogoTwo;   //公司logo2
    private Button btnSignIn;                                   //签到
    private Button btnSignInTwo;                                //签到2
    private TextView tvSignInTitle;                             //签到标识
    private TextView tvSignInTitleTwo;                          //签到标识2
    private RelativeLayout rlRecommendSelectAddress;            //推荐筛选地址
    private RelativeLayout rlRecommendSelectOther;              //推荐筛选其他
    private RelativeLayout rlRecommendKeyword;                  //推荐筛选关键词
    private TextView tvRecommendSelectAddress;                  //推荐地址
    private TextView tvRecommendSelectOther;                    //推荐其他
    private TextView tvRecommendKeyword;                        //推荐关键词
    private ImageView ivRecommendSelectOtherIcon;               //筛选图标
    private ImageView ivRecommendSelectAddressIcon;             //地址/地铁图标
    private LinearLayout llRecommendTitle;                      //推荐标题容器
    private TextView tvRecommendJobIntentPosition;              //职位意向
    private TextView tvRecommendNearPosition;                   //附近职位
    private TextView tvRecommendNewPosition;                    //最新职位
    private ImageView ivRecommendKeywordIcon;                   //关键词图标
    private TabIndicator tiCategory;                            //分类
    private AppBarLayout appBarLayout;
    private SwipeRefreshLayout swipeRefreshLayout;
    private XRecyclerView listView;
    private View rootView;
    /**
     * One map per recommended job, appended in the same order as jobList. onItemClick hands the
     * whole list to JobDetailSlideActivity, so the order must stay in step with the adapter's
     * rows.
     */
    private ArrayList<HashMap<String, String>> jobDataList = new ArrayList<>();
    private HomePageRecommendAdapter adapter = null;
    /**
     * Raw job objects of every page loaded so far. It is cleared only when a page-1 response
     * succeeds, so a list already on screen stays visible until its replacement arrives.
     */
    private List<JSONObject> jobList = new ArrayList<>();
    /**
     * Read from the response's page object on page 1 only, then reused for later pages, because
     * each adapter.setData call passes it again.
     */
    private JSONObject spreadBrand;                             //推广品牌
    private JSONObject blueAdvert;                              //蓝领广告
    /**
     * The single parameter map posted to job_recommend. selectJobSortTab clears it, updateSortType
     * sets sort_type, refreshFilterState rewrites every filter key, and loadRecommendJobs sets the
     * paging keys and jobsort_ids. buildJobSortCode and onHideCompany read values back out of it,
     * so a key removed here also changes what they see.
     */
    private HashMap<String, String> requestParams = new HashMap<>();
    /**
     * Positional list returned by HomePageOtherSelectActivity and read by index in
     * refreshFilterState: 0 is "min,max" salary, 1 and 2 are joined into fast_reply, and 3 to 7
     * fill workyear, degree_id, com_size, property and calling_ids. onHideCompany can also append
     * "06" to index 1.
     */
    private ArrayList<String> industryOtherData = new ArrayList<>();    //行业其他
    /**
     * Used only while the address tag is "2" (nearby sort). When it is null, refreshFilterState
     * falls back to cached coordinates and address text.
     */
    private PoiInfo selectedPoi;                                        //地图选中的地址
    /**
     * Positional list from HomePageSelectAddressActivity. Index 3 holds the value that is sent,
     * and index 4 equal to "1" sends it as area, otherwise as metro.
     */
    private ArrayList<String> addressMetroData = new ArrayList<>();     //地址地铁
    /**
     * Maps a category code to the JSON-array text of its chosen keywords. onActivityResult keeps
     * it only when at least one code has a non-empty value; otherwise it is cleared.
     */
    HashMap<String, String> positionKeywordData = new HashMap<>();      //缓存选中数据
    /**
     * Filled from home block type 15. While it is null, the video-interview quick entry ignores
     * taps, and onPermissionResult does not open the page.
     */
    private JSONObject videoInterviewData = null;                       //远程视频面试数据
    /**
     * Request codes for startActivityForResult. onActivityResult tells results apart only by these
     * values, so they must stay distinct from each other.
     */
    private final int requestJobDetail = 260;
    private final int requestCity = 273;
    private final int requestOtherSelect = 275;
    private final int requestAddressSelect = 276;
    private final int requestMapSelect = 277;
    private final int requestKeywordSelect = 278;
    private final int requestJobSort = 279;
    /**
     * onPermissionResult branches on this value. It is set back to 0 only after a branch finishes,
     * so a pending video request survives the chained camera and microphone prompts.
     */
    private int pendingAction = 0;       //用于控制权限通过后跳转的页面  1扫描二维码 2、3远程视频面试
    /**
     * Lets only one home_data request run at a time. It is set back to false in that request's
     * finally block, even when the JSON fails to parse.
     */
    private boolean loading = false;     //首页数据加载中
    /**
     * Set by refreshJobs and cleared in loadRecommendJobs' finally block.
     */
    private boolean isLoadingMore = false;  //推荐职位加载中
    /**
     * Category tabs as shown, with a "推荐" object at index 0 when the server asks for it. It stays
     * null until the first type-1 block, and the retry path and the ViewModel observer use null to
     * mean home data has never loaded.
     */
    private JSONArray jobSortArray = null;
    /**
     * Current tab position. buildJobSortCode and isRecommendSort read it; setupJobSortTabs resets
     * it to 0 when the titles change.
     */
    private int selectedTabIndex = 0;
    private String selectedJobSortCode = "";
    private String selectedJobSortName = "";
    /**
     * Kept so onResume can close it when the user comes back to this tab.
     */
    private CommonHintDialog resumeCreateDialog;
    /**
     * Category list from page 1's has_station_category_tag. It decides whether the keyword filter
     * is shown, and which categories that screen receives.
     */
    private JSONArray positionCategoryArray = null;
    /**
     * Set to false before each home_data request and to true only after a type-1 block with user
     * data is handled. If it is still false for a logged-in user, the finally block shows the
     * empty state.
     */
    private boolean hasRecommendData = false;
    /**
     * Invite ids behind the two check-in cards, used by their taps and sign-in buttons. An id is
     * overwritten only when its card is filled again.
     */
    private String signInInviteIdOne = "", signInInviteIdTwo = "";
    /**
     * Prompt text from page 1 of the recommend response. While it is empty, updateResumeTip never
     * shows the create-resume link.
     */
    private String createResumeTip = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is cached and reused when the view is recreated, so initViews and its
        // listeners run only once per fragment instance.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_home_page, null);
            initViews();
        }
        // A reused rootView may still be attached to its old container, and Android throws when a
        // view that has a parent is added again, so it is detached first.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        // Runs on every view creation, not only the first; the loading flag drops the call if a
        // request is already in flight.
        loadHomeData();
        return rootView;
    }

    /**
     * Binds every view and sets the default visibility. initRecyclerView must come before the
     * AppBarLayout listener, which uses swipeRefreshLayout. tvSelectLocation and tvJobFair must be
     * bound before updateLocation(true) touches them.
     */
    private void initViews() {
        initLoadingFailViews(rootView);
        initLoadingViews(rootView);
        initRecyclerView();
        tvSelectLocation = findChildViewAndBindClick(rootView, R.id.tv_selectLocation, true);
        tvHideResumePrompt = findChildViewAndBindClick(rootView, R.id.tv_hideResumePrompt, true);
        tvRecommendJobIntentPosition = findChildViewAndBindClick(rootView, R.id.tv_recommendJobIntentPosition, true);
        tvRecommendNewPosition = findChildViewAndBindClick(rootView, R.id.tv_recommendNewPosition, true);
        tvRecommendNearPosition = findChildViewAndBindClick(rootView, R.id.tv_recommendNearPosition, true);
        tvJobClassification = findChildViewAndBindClick(rootView, R.id.tv_jobClassification, true);
        tvAllJob = findChildViewAndBindClick(rootView, R.id.tv_allJob, true);
        tvJobFair = findChildViewAndBindClick(rootView, R.id.tv_jobFair, true);
        tvVideoInterView = findChildViewAndBindClick(rootView, R.id.tv_videoInterView, true);
        tvGraduation = findChildViewAndBindClick(rootView, R.id.tv_graduation, true);
        findChildViewAndBindClick(rootView, R.id.tv_nearWork, true);
        findChildViewAndBindClick(rootView, R.id.tv_jobIntentionGuest, true);
        tvInterviewSignInCompanyName = findChildView(rootView, R.id.tv_interviewSignInCompanyName);
        tvInterviewSignInCompanyNameTwo = findChildView(rootView, R.id.tv_interviewSignInCompanyNameTwo);
        tvInterviewSignInSalary = findChildView(rootView, R.id.tv_interviewSignInSalary);
        tvInterviewSignInSalaryTwo = findChildView(rootView, R.id.tv_interviewSignInSalaryTwo);
        tvSignInTimeDate = findChildView(rootView, R.id.tv_signInTimeDate);
        tvSignInTimeDateTwo = findChildView(rootView, R.id.tv_signInTimeDateTwo);
        tvSignInTime = findChildView(rootView, R.id.tv_signInTime);
        tvSignInTimeTwo = findChildView(rootView, R.id.tv_signInTimeTwo);
        tvShowMoreInterview = findChildViewAndBindClick(rootView, R.id.tv_showMoreInterview, true);
        tvRecommendSelectAddress = findChildView(rootView, R.id.tv_recommendSelectAddress);
        tvRecommendSelectOther = findChildView(rootView, R.id.tv_recommendSelectOther);
        tvRecommendKeyword = findChildView(rootView, R.id.tv_recommendKeyword);
        tvSignInTitle = findChildView(rootView, R.id.tv_signInTitle);
        tvSignInTitleTwo = findChildView(rootView, R.id.tv_signInTitleTwo);
        ivRecommendSelectOtherIcon = findChildView(rootView, R.id.iv_recommendSelectOtherIcon);
        ivRecommendSelectAddressIcon = findChildView(rootView, R.id.iv_recommendSelectAddressIcon);
        ivInterviewSignInCompanyLogo = findChildView(rootView, R.id.iv_interviewSignInCompanyLogo);
        ivInterviewSignInCompanyLogoTwo = findChildView(rootView, R.id.iv_interviewSignInCompanyLogoTwo);
        ivRecommendKeywordIcon = findChildView(rootView, R.id.iv_recommendKeywordIcon);
        rlSearch = findChildViewAndBindClick(rootView, R.id.rl_search, true);
        rlHideResumePrompt = findChildView(rootView, R.id.rl_hideResumePrompt);
        rlAdvertGallery = findChildView(rootView, R.id.rl_advertGallery);
        rlInterviewSignTwo = findChildViewAndBindClick(rootView, R.id.rl_interviewSignTwo, true);
        rlInterviewSign = findChildViewAndBindClick(rootView, R.id.rl_interviewSign, true);
        rlRecommendSelectAddress = findChildViewAndBindClick(rootView, R.id.rl_recommendSelectAddress, true);
        rlRecommendSelectOther = findChildViewAndBindClick(rootView, R.id.rl_recommendSelectOther, true);
        rlRecommendKeyword = findChildViewAndBindClick(rootView, R.id.rl_recommendKeyword, true);
        llRecommendTitle = findChildView(rootView, R.id.ll_recommendTitle);
        llAdvertGalleryOvalPoint = findChildView(rootView, R.id.ll_advertGalleryOvalPoint);
        llQuickEntry = findChildView(rootView, R.id.ll_quickEntry);
        llHomeSignIn = findChildView(rootView, R.id.ll_homeSignIn);
        advertGallery = findChildView(rootView, R.id.advertGallery);
        appBarLayout = findChildView(rootView, R.id.appBarLayout);
        tiCategory = findChildView(rootView, R.id.ti_category);
        findChildViewAndBindClick(rootView, R.id.tv_goneHideResume, true);
        // Not bound through findChildViewAndBindClick; its click is still routed to this
        // fragment's onClick.
        findChildView(rootView, R.id.iv_editRecommendCategory).setOnClickListener(this);
        btnSignIn = findChildViewAndBindClick(rootView, R.id.btn_signIn, true);
        btnSignInTwo = findChildViewAndBindClick(rootView, R.id.btn_signInTwo, true);

        appBarLayout.addOnOffsetChangedListener((AppBarLayout.OnOffsetChangedListener) (layout, verticalOffset) -> {
            // verticalOffset取值：0 - -appBarLayout.getTotalScrollRange()
            // 只有appBarLayout滑到头的时候才可以刷新，否则可能导致拖动中途触发刷新
            if (verticalOffset == 0)
                swipeRefreshLayout.setEnabled(true);
            else if (!swipeRefreshLayout.isRefreshing())
                swipeRefreshLayout.setEnabled(false);
        });

        // Each tab tap goes to selectJobSortTab, which drops all filters and reloads page 1 for
        // that category.
        tiCategory.setOnTabSelectedListener(position -> {
            selectJobSortTab(position);
        });
        // The title bar, check-in block, adverts, keyword filter and quick entries start hidden;
        // requestHomeData, setupJobSortTabs and loadRecommendJobs reveal them once data arrives.
        llRecommendTitle.setVisibility(View.GONE); //默认是隐藏
        // With isInit true, updateLocation only records the city code tag, sets the city text and
        // sets job-fair visibility, without reloading anything.
        updateLocation(true);
        observeViewModelState();
        // Starts a location request with no callback here; confirmInviteSign makes its own request
        // with a callback.
        LocationHelper.getInstance().requestLocation(getActivity(), null, false, false);
        llHomeSignIn.setVisibility(View.GONE); //默认隐藏面试签到
        rlAdvertGallery.setVisibility(View.GONE);//广告默认隐藏
        rlRecommendKeyword.setVisibility(View.GONE);
        positionKeywordData.clear();
        llQuickEntry.setVisibility(View.GONE);//快捷入口默认隐藏
    }

    /**
     * Swipe refresh reloads both the home blocks and page 1 of the recommendations. Pull-up loads
     * the next page.
     */
    private void initRecyclerView() {
        swipeRefreshLayout = findChildView(rootView, R.id.swipeRefreshLayout);
        listView = findChildView(rootView, R.id.listView);
        listView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new HomePageRecommendAdapter(getActivity(), this);
        listView.setAdapter(adapter);
        listView.setSwipeRefreshLayout(swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(() -> {
            swipeRefreshLayout.setRefreshing(true);
            loadHomeData();
            // pageIndex must be 1 before loadRecommendJobs writes it into requestParams. pageTitle
            // is not reset here, so the current updateflag is sent, and it is replaced by the
            // page-1 response's time.
            pageIndex = 1;
            loadRecommendJobs();
        });
        listView.setUpPullRefreshListener(() -> {
            // Incremented before the request; loadRecommendJobs' finally block steps it back when
            // this page fails.
            pageIndex++;
            loadRecommendJobs(); //上拉直接加载数据
        });
    }

    /**
     * 加载首页数据
     */
    private void loadHomeData() {
        // Drops the call while a home_data request is pending, instead of queueing it.
        if (loading) return;
        loading = true;

        // Comma list of block types to fetch; requestHomeData's switch handles each type. For
        // example, with no guide data stored and feedbackEnabled true, it becomes
        // "1,5,11,13,14,15,9,8".
        String types = "1,5,11,13,14,15";
        if (TextUtils.isEmpty(UserPrefs.getGuideRecommendData()))
            types = types + ",9";
        if (feedbackEnabled)
            types = types + ",8";
        // These two requests run alongside home_data, and their dialogs appear in whatever order
        // the responses arrive.
        checkInviteNotice();
        confirmInviteSign();
        requestHomeData(types);
    }

    /**
     * 刷新推荐职位
     *
     * @param refreshData true 清空已有数据
     * @param delay       是否立即请求数据
     */
    private void refreshJobs(boolean refreshData, boolean delay) {
        // While a recommend request is in flight this returns at once, so a second refresh is
        // dropped, not queued. Params the caller already changed in requestParams are still used
        // by the next request. Pull-up paging, swipe refresh and onItemAction call
        // loadRecommendJobs directly and skip this check.
        if (isLoadingMore) return; //正在加载时不重复请求
        // With delay false, no request is sent and the flag stays false, so the refreshJobs call
        // that follows is not blocked. selectJobSortTab depends on this: its refreshJobs(true,
        // false) only clears the list, and updateSortType's refreshJobs(true, true) sends the one
        // request.
        isLoadingMore = delay;

        // Clears only the detail list and pageTitle and shows loading state 1; jobList itself is
        // emptied later, when the page-1 response succeeds.
        if (jobList.size() == 0 || refreshData) {
            pageTitle = "";
            jobDataList.clear();
            showLoadingStateOnly(1);
        }
        pageIndex = 1;
        if (delay) {
            loadRecommendJobs();
        }
    }

    @Override
    public void onClick(View v) {
        // The base class sees the click first, then the view id picks the action.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_selectLocation://选择城市
                Intent intent = new Intent(getActivity(), CityLocationActivity.class);
                startActivityForResult(intent, requestCity);
                break;
            case R.id.tv_goneHideResume://关闭简历提示
                showHideResumePrompt = false;
                rlHideResumePrompt.setVisibility(View.GONE);
                break;
            case R.id.tv_recommendJobIntentPosition://综合筛选
                // Passing false keeps the rows on screen until the new page 1 arrives, unless no
                // rows are loaded yet.
                updateSortType(1, false);
                break;
            case R.id.tv_recommendNearPosition://附近职位筛选
                updateSortType(2, false);
                break;
            case R.id.tv_recommendNewPosition://最新职位筛选
                updateSortType(3, false);
                break;
            case R.id.btn_signIn://签到
                //判断面试是否是今天可以签到
                if (!TextUtils.equals(CommonUtils.getViewTag(rlInterviewSign), "1")) {
                    ToastUtils.showToast("未到面试当天");
                    return;
                }
                signInInvite(signInInviteIdOne, 1);
                break;
            case R.id.btn_signInTwo://签到
                //判断面试是否是今天可以签到
                if (!TextUtils.equals(CommonUtils.getViewTag(rlInterviewSignTwo), "1")) {
                    ToastUtils.showToast("未到面试当天");
                    return;
                }
                signInInvite(signInInviteIdTwo, 2);
                break;
            case R.id.rl_recommendSelectAddress://点击地址
                // Index 1 is the address filter, 2 is industry and other filters, and 3 is
                // keywords; openFilterPage chooses the screen and request code.
                openFilterPage(1);
                break;
            case R.id.rl_recommendSelectOther:   //行业其他筛选
                openFilterPage(2);
                break;
            case R.id.rl_recommendKeyword:      //关键词
                openFilterPage(3);
                break;
            case R.id.rl_interviewSign://签到布局
                // The id is empty until showInterviewSignIn fills that card, so a tap before then
                // does nothing.
                if (TextUtils.isEmpty(signInInviteIdOne)) return;
                CommonUtils.startActivity(getActivity(), InterviewNoteDetailActivity.class, "invite_id", signInInviteIdOne);
                break;
            case R.id.rl_interviewSignTwo://签到布局
                if (TextUtils.isEmpty(signInInviteIdTwo)) return;
                CommonUtils.startActivity(getActivity(), InterviewNoteDetailActivity.class, "invite_id", signInInviteIdTwo);
                break;
            case R.id.rl_search://搜索布局
                CommonUtils.startActivity(getActivity(), HomePageSearchActivity.class);
                break;
            case R.id.tv_jobClassification://职位类别
                // The chosen category comes back under requestJobSort, and onActivityResult opens
                // a job list with it instead of changing this page's filters.
                Intent jobCategoryIntent = CategorySelectWidgetActivity.createJobCategoryIntent(getContext(), "");
                startActivityForResult(jobCategoryIntent, requestJobSort);
                break;
            case R.id.tv_allJob://全部职位
                HashMap<String, String> map = new HashMap<>();
                map.put("searchtype", "job");
                CommonUtils.startActivity(getActivity(), JobListActivity.class, map);
                break;
            case R.id.tv_jobFair://招聘会
                CommonUtils.startActivity(getActivity(), JobFairActivity.class);
                break;
            case R.id.tv_videoInterView://远程视频面试
                // Ignored until home block type 15 has supplied data. Logged-out users are sent to
                // login first.
                if (videoInterviewData == null) return;
                if (TextUtils.isEmpty(UserPrefs.getToken())) {
                    LoginActivity.startLogin(getActivity());
                    return;
                }
                // The actual page opens in onPermissionResult once the camera and microphone
                // checks pass.
                pendingAction = 2;
                PermissionHelper.getInstance().setCallback(this);
                // The result is delivered to onPermissionResult through the callback registered on
                // the line before.
                PermissionHelper.getInstance().requestPermission(getActivity(), 2306);
                break;
            case R.id.tv_graduation://毕业生招聘
                if (TextUtils.isEmpty(UserPrefs.getToken())) {
                    LoginActivity.startLogin(getActivity());
                    return;
                }
                CommonUtils.startActivity(getActivity(), SchoolRecruitActivity.class);
                break;
            case R.id.tv_nearWork://附近的工作
                CommonUtils.startActivity(getActivity(), NearWorkListActivity.class);
                break;
            case R.id.tv_jobIntentionGuest://填写求职意向
                CommonUtils.startActivity(getActivity(), TempPersonResumeInfoActivity.class);
                break;
            case R.id.tv_showMoreInterview://跳转面试签到列表
                CommonUtils.startActivity(getActivity(), InterviewNoteActivity.class);
                break;
            case R.id.iv_editRecommendCategory:
                //编辑意向：先登录，再完善基本信息，再进入求职意向页
                if (TextUtils.isEmpty(UserPrefs.getToken())) {
                    LoginActivity.startLogin(getActivity());
                } else if (!UserPrefs.getResumeFlag()) {
                    CommonUtils.startActivity(getActivity(), ResumeBaseInfoActivity.class);
                } else {
                    Intent intentIntent = new Intent(getActivity(), ResumeJobIntentionActivity.class);
                    intentIntent.putExtra("comeFromThatActivity", HomePageFragment.class.getSimpleName());
                    startActivity(intentIntent);
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each branch acts only on RESULT_OK, and the request codes are distinct, so at most one
        // branch runs for a given result.
        if (requestCode == requestCity && resultCode == Activity.RESULT_OK) {
            updateLocation(false);
        } else if (requestCode == requestJobDetail && resultCode == Activity.RESULT_OK) {
            adapter.notifyDataSetChanged();
        } else if (requestCode == requestMapSelect && resultCode == Activity.RESULT_OK) {
            // A missing extra or null POI leaves the previous selection in place, and no reload
            // happens.
            if (data != null) {
                PoiInfo poiInfo = data.getParcelableExtra("key_result_map_selected_address");
                if (poiInfo != null) {
                    selectedPoi = poiInfo;
                    refreshFilterState(false);
                }
            }
        } else if (requestCode == requestAddressSelect && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                ArrayList<String> selectedAddressData = data.getStringArrayListExtra("selectedAddressAndMetroData");
                if (selectedAddressData != null) {
                    // An empty result clears the current list object; a non-empty one replaces the
                    // reference. Either way refreshFilterState(false) reloads with the new address
                    // params.
                    if (selectedAddressData.size() == 0)
                        addressMetroData.clear();
                    else addressMetroData = selectedAddressData;
                    refreshFilterState(false);
                }
            }
        } else if (requestCode == requestOtherSelect && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                // This local shadows the field, so the field is reached through this in the next
                // lines.
                ArrayList<String> industryOtherData = data.getStringArrayListExtra("selectedIndustryAndOtherData");
                if (industryOtherData != null) {
                    if (industryOtherData.size() == 0)
                        this.industryOtherData.clear();
                    else this.industryOtherData = industryOtherData;
                    refreshFilterState(false);
                }
            }
        }
        // Separate if rather than else-if; because the request codes differ, this still runs only
        // for keyword results.
        if (requestCode == requestKeywordSelect && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                HashMap<String, String> data1 = (HashMap<String, String>) data.getSerializableExtra("selectedPositionCategoryKeywordData");
                if (data1 != null) {
                    // Keeps the map only if some category has a non-empty keyword string. For
                    // example, {"a":"", "b":"[\"x\"]"} is stored whole, empty entry included,
                    // while {"a":""} clears the selection.
                    boolean hasSelected = false;
                    Iterator<String> iterator = data1.keySet().iterator();
                    while (iterator.hasNext()) {
                        String code = iterator.next();
                        String keywords = data1.get(code);
                        if (!TextUtils.isEmpty(keywords)) {
                            hasSelected = true;
                            break;
                        }
                    }
                    if (hasSelected) {
                        positionKeywordData = data1;
                    } else positionKeywordData.clear();
                    refreshFilterState(false);
                }
            }
        }
        if (requestCode == requestJobSort && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                try {
                    // selectData is JSON-array text, and only the first object's code is passed as
                    // jobsort; the full text is also passed along. A parse failure is caught and
                    // printed, and nothing opens.
                    String selectData = data.getStringExtra("selectData");
                    JSONArray jsonArray = new JSONArray(selectData);
                    if (jsonArray.length() > 0) {
                        JSONObject object = jsonArray.optJSONObject(0);
                        HashMap<String, String> map = new HashMap<>();
                        map.put("jobSortObject", selectData);
                        map.put("jobsort", object.optString("code"));
                        CommonUtils.startActivity(this, JobListActivity.class, map);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Requests the home blocks and dispatches each element of data by its type field. Blocks are
     * handled in the order the server lists them, so screen parts touched by more than one block
     * (adverts against check-in cards) settle on whichever runs last.
     */
    private void requestHomeData(String type) {
        hasRecommendData = false;
        // Endpoint name and type list are sent in one string with no parameter map.
        String url = "home_data&type=" + type;
        NetWorkRequest.request(getActivity(), url, null, s -> {
            try {
                JSONObject json = new JSONObject(s);
                if (json.optBoolean("success")) {
                    JSONArray jsonArray = json.optJSONArray("data");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject object = jsonArray.optJSONObject(i);
                        int data_type = object.optInt("type");
                        switch (data_type) {
                            case 1:  //个人信息
                                JSONObject userInfo = object.optJSONObject("data");
                                // Handled only for a logged-in user when the block carries data;
                                // otherwise hasRecommendData stays false and the finally block may
                                // show the empty state.
                                if (!TextUtils.isEmpty(UserPrefs.getToken()) && userInfo != null) {
                                    boolean userOldNoResume = userInfo.optBoolean("has_resume");
                                    // The resume switch and resume flag are stored before
                                    // showResumeCreateDialog and updateResumeTip run, because
                                    // updateResumeTip reads them back from UserPrefs.
                                    UserPrefs.setResumeSwitch(userInfo.optString("is_open").equals("1"));
                                    UserPrefs.setResumeFlag(userOldNoResume);

                                    showResumeCreateDialog(userInfo.optBoolean("no_resume_tip"));
                                    updateResumeTip();

                                    //跳转补充工作信息页
                                    if (userInfo.optBoolean("is_year_login")) {
                                        HashMap<String, String> params = new HashMap<>();
                                        params.put("work_title_hint", userInfo.optString("work_title"));
                                        params.put("work_statistics_show", userInfo.optString("work_year_1"));
                                        params.put("work_statistics_save", userInfo.optString("work_year_2"));
                                        params.put("work_statistics_skip", userInfo.optString("work_year_3"));
                                        CommonUtils.startActivity(getActivity(), ResumeWorkOtherActivity.class, params);
                                    }

                                    // Quick entries, tabs, pop-ups, check-in cards and the saved
                                    // address are all driven by this same user block.
                                    updateQuickEntries(userInfo.optString("navigation"));
                                    JSONArray jobSort = userInfo.optJSONArray("jobsort_data");
                                    // Adds a "推荐" tab at index 0 when recommend_show is true.
                                    setupJobSortTabs(jobSort, userInfo.optBoolean("recommend_show"), userOldNoResume);

                                    //面试邀请询问
                                    JSONArray inviteAsk = userInfo.optJSONArray("invite_ask");
                                    if (inviteAsk != null && inviteAsk.length() > 0) {
                                        new InviteAskDialog(getActivity(), inviteAsk).show();
                                    }

                                    //提示添加职位类别
                                    JSONArray tipAddJobSort = userInfo.optJSONArray("tip_add_jobsort");
                                    // The pop-up gets both the current category list and the
                                    // suggested categories, plus the user's name.
                                    if (tipAddJobSort != null && tipAddJobSort.length() > 0) {

                                        RecommendCategoryPopup popup = new RecommendCategoryPopup(getActivity(),
                                                jobSort,
                                                tipAddJobSort,
                                                userInfo.optString("user_name"));
                                        popup.show();
                                    }

                                    // Hides the advert strip whenever at least one card is shown.
                                    showInterviewSignIn(userInfo.optJSONArray("invite_schedule")); //首页签到
                                    saveLocation(userInfo.optString("person_building_name"),
                                            userInfo.optString("person_curaddress"),
                                            userInfo.optString("person_city"),
                                            userInfo.optString("person_map_x"),
                                            userInfo.optString("person_map_y"));
                                    hasRecommendData = true;
                                }
                                break;
                            case 5://广告
                                showAdvert(object.optJSONObject("data"));
                                break;
                            case 8: //反馈弹窗
                                JSONObject jobFeedBackDialogData = object.optJSONObject("data");
                                if (jobFeedBackDialogData != null) {
                                    if (jobFeedBackDialogData.optString("is_show_feedback").equals("1")) {
                                        // Cleared before the dialog opens, so the next
                                        // loadHomeData drops type 8 from its request.
                                        feedbackEnabled = false;
                                        new JobStateDialog(getActivity(), jobFeedBackDialogData).show();
                                    }
                                }
                                break;
                            case 9: //引导求职意向数据
                                JSONObject jobIntentionGuideData = object.optJSONObject("data");
                                if (jobIntentionGuideData != null) {
                                    // Stored only when start_work is non-empty. Once stored,
                                    // loadHomeData stops asking for type 9.
                                    if (!TextUtils.isEmpty(jobIntentionGuideData.optString("start_work")))
                                        UserPrefs.setGuideRecommendData(jobIntentionGuideData.toString());
                                }
                                break;
                            case 11: //APP应用市场
                                // Reads app_market_tip from the top-level response, not from this
                                // block's data.
                                if (TextUtils.equals(json.optString("app_market_tip"), "1"))
                                    new AppGradeDialog(getContext()).show();
                                break;
                            case 13: //岗位提示
                                JSONObject stationData = object.optJSONObject("data");
                                if (stationData != null) {
                                    if (!TextUtils.isEmpty(stationData.optString("station"))) {
                                        new StationDialog(getActivity(), stationData).show();
                                    }
                                }
                                break;
                            case 14: //重新申请面试提示
                                JSONObject appealTipData = object.optJSONObject("data");
                                if (appealTipData != null) {
                                    if (appealTipData.optString("show_tip").equals("1")) {
                                        CommonHintDialog hintDialog = new CommonHintDialog(getActivity(),
                                                appealTipData.optString("tip"),
                                                "重新申请申请面试");
                                        hintDialog.setListener(new CommonHintDialog.HintDialogListener() {
                                            @Override
                                            public void onConfirm() {
                                                CommonUtils.startActivity(getActivity(), VideoInterviewResultListActivity.class);
                                            }

                                            @Override
                                            public void onCancel() {
                                            }
                                        });
                                        hintDialog.show();
                                    }
                                }
                                break;
                            case 15://远程视频面试
                                // Stored as given, and may be null; the video-interview entry then
                                // ignores taps.
                                videoInterviewData = object.optJSONObject("data");
                                break;
                            default:
                                break;
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } finally {
                // Runs even when parsing fails, so the loading flag can never stay set and block
                // later loads.
                loading = false;
                if (!TextUtils.isEmpty(UserPrefs.getToken()) && !hasRecommendData)
                    showLoadingState(3, "暂无信息！");
            }
        });
    }

    /**
     * 显示广告
     */
    public void showAdvert(JSONObject object) {
        try {
            // A null or empty block hides the strip and clears the gallery, so adverts from an
            // earlier load do not stay visible.
            if (object == null) {
                rlAdvertGallery.setVisibility(View.GONE);
                advertGallery.clearAdverts();
                return;
            }

            JSONArray adverts = object.optJSONArray("data");
            if (adverts == null || adverts.length() <= 0) {
                rlAdvertGallery.setVisibility(View.GONE);
                advertGallery.clearAdverts();
                return;
            }

            //显示面试签到时不显示广告
            rlAdvertGallery.setVisibility(llHomeSignIn.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            advertGallery.showAdverts(getActivity(), llAdvertGalleryOvalPoint, adverts);
        } catch (Exception e) {
            rlAdvertGallery.setVisibility(View.GONE);
            advertGallery.clearAdverts();
            e.getLocalizedMessage();
        }
    }

    /**
     * Called from the type-1 home block, from page 1 of the recommend response, and after opening
     * the resume succeeds. Only one prompt is shown: the create-resume link when there is no
     * resume and createResumeTip is set, else the open-resume link when the resume is hidden, else
     * nothing.
     */
    private void updateResumeTip() {
        try {
            if (!showHideResumePrompt) {
                rlHideResumePrompt.setVisibility(View.GONE);
                return;
            }

            //用户未创建简历时显示
            if (!UserPrefs.getResumeFlag() && !TextUtils.isEmpty(createResumeTip)){
                SpannableString spannableString = new SpannableString(createResumeTip);
                LinkSpan linkSpan = new LinkSpan(ContextCompat.getColor(requireContext(), R.color.color_ffc018),false);
                // The click listener is set on the whole TextView, so a tap anywhere on the prompt
                // opens the resume page, not just the highlighted words.
                tvHideResumePrompt.setOnClickListener(v -> CommonUtils.startActivity(this, ResumeBaseInfoActivity.class));

                int startIndex = createResumeTip.indexOf("创建简历");
                // The highlight is applied only when "创建简历" is found after the first character. If
                // the phrase is missing (-1) or starts at 0, the text shows with no span.
                if (startIndex > 0){
                    spannableString.setSpan(linkSpan, startIndex, startIndex + "创建简历".length(),Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                }

                tvHideResumePrompt.setText(spannableString);
                tvHideResumePrompt.setMovementMethod(LinkMovementMethod.getInstance());
                rlHideResumePrompt.setVisibility(View.VISIBLE);
            } else if (!UserPrefs.getResumeSwitch()){
                String tip = "你已对hr隐藏简历，hr将无法主动联系你。 公开简历";
                SpannableString spannableString = new SpannableString(tip);
                LinkSpan linkSpan = new LinkSpan(ContextCompat.getColor(requireContext(), R.color.color_ffc018),false);
                tvHideResumePrompt.setOnClickListener(v -> setOpenResume());
                // Styles the last four characters, which are the words "公开简历" at the end of this
                // fixed text.
                spannableString.setSpan(linkSpan, tip.length() - 4, tip.length(),Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                UnderlineSpan underlineSpan = new UnderlineSpan();
                spannableString.setSpan(underlineSpan, tip.length() - 4, tip.length(),Spanned.SPAN_INCLUSIVE_EXCLUSIVE); // 设置下划线
                tvHideResumePrompt.setText(spannableString);
                tvHideResumePrompt.setMovementMethod(LinkMovementMethod.getInstance());
                rlHideResumePrompt.setVisibility(View.VISIBLE);
            } else {
                rlHideResumePrompt.setVisibility(View.GONE);
            }

        } catch (Exception e) {
            rlHideResumePrompt.setVisibility(View.GONE);
            e.getLocalizedMessage();
        }
    }

    /**
     * Switching tabs drops every filter, rebuilds requestParams from scratch and reloads page 1.
     * Only a negative position or a missing or empty tab array stops it.
     */
    private void selectJobSortTab(int position) {
        if (position < 0 || jobSortArray == null || jobSortArray.length() == 0)
            return;

        JSONObject object = jobSortArray.optJSONObject(position);
        selectedJobSortName = object.optString("name");
        selectedJobSortCode = object.optString("code");
        tiCategory.setSelectedTab(position);
        selectedTabIndex = position;

        industryOtherData.clear();
        addressMetroData.clear();
        positionKeywordData.clear();
        selectedPoi = null;

        // The whole map is cleared, so sort_type and every filter key are written again by
        // updateSortType and refreshFilterState before the request goes out.
        requestParams.clear();
        pageIndex = 1;
        pageTitle = "";
        requestParams.put("page_pageno", String.valueOf(pageIndex));
        requestParams.put("page_pagesize", pageSize + "");
        requestParams.put("updateflag", pageTitle);

        //顶部选中的sort
        requestParams.put("select_jobsort_code", selectedJobSortCode);
        requestParams.put("select_jobsort_name", selectedJobSortName);
        //选中推荐时不传类别名称
        if (position == 0 && TextUtils.isEmpty(selectedJobSortCode) && TextUtils.equals(selectedJobSortName, "推荐")) {
            tvRecommendJobIntentPosition.setText("综合");
            tvRecommendNewPosition.setVisibility(View.GONE);
            requestParams.put("select_jobsort_name", "");
        } else {
            tvRecommendJobIntentPosition.setText("推荐");
            tvRecommendNewPosition.setVisibility(View.VISIBLE); //最新显示
        }

        // Clears the list without sending a request; updateSortType below then sends the one
        // page-1 request with the new params.
        refreshJobs(true, false);
        updateSortType(1, true);
    }

    /**
     * @param sortType    1综合/推荐 2附近 3最新
     * @param refreshData 是否清空已有数据
     */
    private void updateSortType(int sortType, boolean refreshData) {
        // Starts a location request with no callback each time the sort changes.
        LocationHelper.getInstance().requestLocation(getActivity(), null, false, false);
        int unSelectedTextColor = ContextCompat.getColor(getActivity(), R.color.color_aaaaaa);
        int selectedTextColor = ContextCompat.getColor(getActivity(), R.color.color_333333);
        tvRecommendJobIntentPosition.setTextColor(sortType == 1 ? selectedTextColor : unSelectedTextColor);
        tvRecommendNearPosition.setTextColor(sortType == 2 ? selectedTextColor : unSelectedTextColor);
        tvRecommendNewPosition.setTextColor(sortType == 3 ? selectedTextColor : unSelectedTextColor);
        tvRecommendJobIntentPosition.getPaint().setFakeBoldText(sortType == 1);
        tvRecommendNearPosition.getPaint().setFakeBoldText(sortType == 2);
        tvRecommendNewPosition.getPaint().setFakeBoldText(sortType == 3);
        // Maps the UI choice to the server code: 1 sends "0", 2 sends "2" and 3 sends "1". Any
        // other value leaves sort_type as it was.
        if (sortType == 1) {
            requestParams.put("sort_type", "0");             //按服务端传递的排序方式
        } else if (sortType == 2) {
            requestParams.put("sort_type", "2");          // 附近职位
        } else if (sortType == 3) {
            requestParams.put("sort_type", "1");            //最新职位
        }
        rlRecommendSelectAddress.setTag(String.valueOf(sortType));
        rlRecommendSelectOther.setTag(String.valueOf(sortType));
        refreshFilterState(refreshData);
    }

    /**
     * 刷新地址/行业其他筛选条件
     *
     * @param refreshData 是否清空已有数据
     */
    private void refreshFilterState(boolean refreshData) {
        boolean isSelectedOther;
        isSelectedOther = industryOtherData.size() > 0 ? true : false;
        rlRecommendSelectOther.setBackgroundResource(isSelectedOther ? R.drawable.common_position_address_selected_background : R.drawable.common_position_address_background);
        tvRecommendSelectOther.setTextColor(ContextCompat.getColor(getActivity(), isSelectedOther ? R.color.base_color : R.color.color_666666));
        ivRecommendSelectOtherIcon.setImageResource(isSelectedOther ? R.mipmap.home_arrow_blue_icon : R.mipmap.home_recommend_select_address_arrow);
        tvRecommendSelectOther.setText("筛选");

        //地区默认显示
        boolean isSelectedAddress;
        // Tag "2" means the nearby sort is active, so the address filter shows a map point instead
        // of area or metro choices.
        boolean isWorkAddressSelect = TextUtils.equals(CommonUtils.getViewTag(rlRecommendSelectAddress), "2");
        tvRecommendSelectAddress.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        if (isWorkAddressSelect) {
            String address = "";
            if (selectedPoi != null) {
                address = selectedPoi.name;
            } else {
                // With no POI picked, the label comes from the cache under key "17", then key "3"
                // if that is empty.
                address = JobUtils.getCache("17");
                if (TextUtils.isEmpty(address)) {
                    address = JobUtils.getCache("3");
                }
            }
            isSelectedAddress = !TextUtils.isEmpty(address);
            if (isSelectedAddress) {
                tvRecommendSelectAddress.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.address_location_blue_icon, 0, 0, 0);
                // Names longer than four characters are cut to the first three plus an ellipsis
                // plus the last one. For example, "ABCDEFG" becomes "ABC...G"; names of four
                // characters or fewer are shown whole.
                if (address.length() > 4) {
                    String start = address.substring(0, 3);
                    String end = address.substring(address.length() - 1, address.length());
                    tvRecommendSelectAddress.setText(start + "..." + end);
                } else tvRecommendSelectAddress.setText(address);
            } else tvRecommendSelectAddress.setText("地区");
        } else {
            tvRecommendSelectAddress.setText("地区");
            // In area and metro mode the label always reads "地区"; only the highlight reflects a
            // selection.
            isSelectedAddress = (addressMetroData.size() > 0) ? true : false;
        }
        rlRecommendSelectAddress.setBackgroundResource(isSelectedAddress ? R.drawable.common_position_address_selected_background : R.drawable.common_position_address_background);
        tvRecommendSelectAddress.setTextColor(ContextCompat.getColor(getActivity(), isSelectedAddress ? R.color.base_color : R.color.color_666666));
        ivRecommendSelectAddressIcon.setImageResource(isSelectedAddress ? R.mipmap.home_arrow_blue_icon : R.mipmap.home_recommend_select_address_arrow);


        //关键词
        if (rlRecommendKeyword.getVisibility() == View.VISIBLE) {
            boolean isCategorySelect = (positionKeywordData.size() > 0) ? true : false;
            rlRecommendKeyword.setBackgroundResource(isCategorySelect ? R.drawable.common_position_address_selected_background : R.drawable.common_position_address_background);
            tvRecommendKeyword.setTextColor(ContextCompat.getColor(getActivity(), isCategorySelect ? R.color.base_color : R.color.color_666666));
            ivRecommendKeywordIcon.setImageResource(isCategorySelect ? R.mipmap.home_arrow_blue_icon : R.mipmap.home_recommend_select_address_arrow);
            tvRecommendKeyword.setText("关键词");
        }

        // Both salary keys are reset to empty first, so no salary filter is sent when index 0 is
        // blank.
        requestParams.put("salary_min", "");
        requestParams.put("salary_max", "");
        String salaryText = CommonUtils.getListItem(industryOtherData, 0);
        if (!TextUtils.isEmpty(salaryText)) {
            // Index 0 is "min,max". For example, "3000,5000" sends salary_min 3000 and salary_max
            // 5000, and "3000" alone sends an empty salary_max.
            String salaryTags[] = salaryText.split(",");
            requestParams.put("salary_min", salaryTags.length > 0 ? (salaryTags[0]) : "");
            requestParams.put("salary_max", salaryTags.length > 1 ? (salaryTags[1]) : "");
        }
        // fast_reply joins index 2 and then index 1 with a comma between them. When index 1
        // is empty only index 2 is sent.
        String fastRely = CommonUtils.getListItem(industryOtherData, 1);
        String fastRelyMore = CommonUtils.getListItem(industryOtherData, 2);
        String fastRelyText = TextUtils.isEmpty(fastRelyMore) ? "" : fastRelyMore;
        // For example, index 1 "06" and index 2 "01" send "01,06"; index 1 "06" with an empty
        // index 2 sends "06".
        requestParams.put("fast_reply", TextUtils.isEmpty(fastRely) ? fastRelyText
                : (TextUtils.isEmpty(fastRelyText) ? fastRely : (fastRelyText + "," + fastRely)));
        requestParams.put("workyear", CommonUtils.getListItem(industryOtherData, 3));
        requestParams.put("degree_id", CommonUtils.getListItem(industryOtherData, 4));
        requestParams.put("com_size", CommonUtils.getListItem(industryOtherData, 5));
        requestParams.put("property", CommonUtils.getListItem(industryOtherData, 6));
        requestParams.put("calling_ids", CommonUtils.getListItem(industryOtherData, 7));
        // All four location keys are blanked before one source is chosen, so switching between
        // nearby and area modes leaves no stale key behind.
        requestParams.put("map_x", "");
        requestParams.put("map_y", "");
        requestParams.put("metro", "");
        requestParams.put("area", "");
        if (isWorkAddressSelect) {
            if (selectedPoi == null) {
                //默认获取系统配置地址
                requestParams.put("map_x", JobUtils.getCache("2"));
                requestParams.put("map_y", JobUtils.getCache("1"));
            } else {
                LatLng latLng = selectedPoi.location;
                // A POI without a location sends empty coordinates; longitude goes to map_x and
                // latitude to map_y.
                requestParams.put("map_x", latLng == null ? "" : ("" + latLng.longitude));
                requestParams.put("map_y", latLng == null ? "" : ("" + latLng.latitude));
            }
        } else {
            // Only one of area and metro is filled, with index 3 of the list; the other stays
            // empty from the reset above.
            boolean isAreaSelected = TextUtils.equals(CommonUtils.getListItem(addressMetroData, 4), "1");
            String cacheKey = isAreaSelected ? "area" : "metro";
            requestParams.put(cacheKey, CommonUtils.getListItem(addressMetroData, 3));
        }

        //关键词
        try {
            // Builds one object per category. For example, {"12":"[\"a\"]"} becomes
            // [{"code":"12","station_category_tag":["a"]}], and an empty value becomes an empty
            // tag array. If a value is not valid JSON, the catch skips the put, so the previous
            // jobsort_tag_json stays in requestParams.
            JSONArray stationCategory = new JSONArray();
            Iterator<String> iterator = positionKeywordData.keySet().iterator();
            while (iterator.hasNext()) {
                String code = iterator.next();
                JSONObject object1 = new JSONObject();
                object1.put("code", code);
                String keywords = positionKeywordData.get(code);
                if (TextUtils.isEmpty(keywords))
                    object1.put("station_category_tag", new JSONArray());
                else
                    object1.put("station_category_tag", new JSONArray(keywords));

                stationCategory.put(object1);
            }
            requestParams.put("jobsort_tag_json", stationCategory.toString());
        } catch (Exception e) {
            LogUtils.logError(e.getLocalizedMessage());
        }
        // Always requests page 1 right away; refreshData only decides whether the current rows are
        // cleared first.
        refreshJobs(refreshData, true);
    }

    //行业其他、地址、关键词
    private void openFilterPage(int index) {
        if (index == 1) {
            //地址&地铁
            boolean isWorkAddressSelect = TextUtils.equals(CommonUtils.getViewTag(rlRecommendSelectAddress), "2");
            Intent intent = new Intent(getActivity(), isWorkAddressSelect ? MapSelectAddressActivity.class : HomePageSelectAddressActivity.class);
            if (isWorkAddressSelect) {
                intent.putExtra("key_location_address", selectedPoi);
                startActivityForResult(intent, requestMapSelect);
            } else {
                intent.putExtra("selectedAddressAndMetroData", addressMetroData);
                startActivityForResult(intent, requestAddressSelect);
            }
        } else if (index == 2) {
            //行业&其他
            Intent intent = new Intent(getActivity(), HomePageOtherSelectActivity.class);
            intent.putExtra("selectedIndustryAndOtherData", industryOtherData);
            startActivityForResult(intent, requestOtherSelect);
        } else if (index == 3) {
            //关键词
            Intent intent = new Intent(getActivity(), HomePageCategoryKeywordActivity.class);
            intent.putExtra("selectedPositionCategoryKeywordData", positionKeywordData);

            //非推荐tab只传当前tab的职位类别
            JSONArray array = new JSONArray();
            // On a category tab, the keyword screen gets only the first entry whose code or name
            // matches that tab, or an empty array if none matches. On the recommend tab it gets
            // the whole list, and a null list is passed as an empty string.
            if (!isRecommendSort()) {
                for (int i = 0; i < positionCategoryArray.length(); i++) {
                    JSONObject object = positionCategoryArray.optJSONObject(i);
                    if (TextUtils.equals(object.optString("code"), selectedJobSortCode)
                            || TextUtils.equals(object.optString("name"), selectedJobSortName)) {
                        array.put(object);
                        break;
                    }
                }
            } else {
                array = positionCategoryArray;
            }
            intent.putExtra("selectedPositionCategoryData", array == null ? "" : array.toString());
            startActivityForResult(intent, requestKeywordSelect);
        }
    }

    /**
     * Rebuilds the tab list from the user block, adding a "推荐" tab at index 0 when
     * needRecommendData is true. Tab titles are replaced only when they differ from the current
     * ones, which keeps the user's tab across reloads that return the same list.
     */
    private void setupJobSortTabs(JSONArray jobSortData, boolean needRecommendData, boolean userNoResume) {
        if (jobSortData == null) {
            // A null list becomes an empty array, so jobSortArray is no longer null after any
            // type-1 block.
            jobSortArray = new JSONArray();
        } else jobSortArray = jobSortData;

        if (needRecommendData) {
            try {
                JSONObject object1 = new JSONObject();
                object1.put("name", "推荐");
                object1.put("code", "");
                // The injected tab has an empty code, which is what selectJobSortTab and
                // isRecommendSort test for.
                jobSortArray = JsonUtils.insertJsonObject(0, jobSortArray, object1);
            } catch (Exception e) {
                LogUtils.logError(e.getLocalizedMessage());
            }
        }
        if (jobSortArray != null) {
            List<String> titles = new ArrayList<>();
            for (int i = 0; i < jobSortArray.length(); i++) {
                titles.add(jobSortArray.optJSONObject(i).optString("name"));
            }
            // When the titles differ, the selection goes back to index 0 before the titles are
            // set. When they are the same and no list is showing, only the empty state is shown.
            if (!titles.equals(tiCategory.getTabTitles())) {
                selectedTabIndex = 0;
                tiCategory.setTabTitles(titles);
                tiCategory.setSelectedTab(selectedTabIndex);
            } else if (listView.getVisibility() == View.GONE) {
                showLoadingState(3, "暂无推荐职位");
            }
            llRecommendTitle.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 提示创建简历，每天最多一次
     *
     * @param show true 显示弹框
     */
    private void showResumeCreateDialog(boolean show) {
        if (show) {
            long saveTime = UserPrefs.getHomePageOldUserNoResumeHintTime();
            long nowTime = System.currentTimeMillis();
            if (!CommonUtils.isSameDay(saveTime, nowTime)) { // 不是同一天才弹
                UserPrefs.setHomePageOldUserNoResumeHintTime(nowTime);
                resumeCreateDialog = new CommonHintDialog(getActivity(), "一份优秀的简历能让各大名企hr主动找上门，获得更多面试邀请", "立即创建", "取消");
                resumeCreateDialog.setListener(new CommonHintDialog.HintDialogListener() {
                    @Override
                    public void onConfirm() {
                        CommonUtils.startActivity(getActivity(),
                                UserPrefs.getChange() ? BlueCreateAndEditResumeActivity.class : ResumeBaseInfoActivity.class);
                    }

                    @Override
                    public void onCancel() {

                    }
                });
                resumeCreateDialog.show();
            }
        }
    }

    /**
     * 快捷入口显示与隐藏
     */
    private void updateQuickEntries(String value) {
        if (TextUtils.isEmpty(UserPrefs.getToken())) {
            return;
        } else {
            if (TextUtils.isEmpty(value)) {
                llQuickEntry.setVisibility(View.GONE);
                return;
            }
            boolean isShowOne = value.contains("1");
            boolean isShowTwo = value.contains("2");
            boolean isShowThree = value.contains("3");
            boolean isShowFour = value.contains("4");
            boolean isShowFive = value.contains("5");
            tvJobClassification.setVisibility(isShowOne ? View.VISIBLE : View.GONE);
            tvAllJob.setVisibility(isShowTwo ? View.VISIBLE : View.GONE);
            // This overwrites the city-based job-fair visibility that updateLocation sets, and
            // updateLocation can overwrite it in turn; the later call wins.
            tvJobFair.setVisibility(isShowThree ? View.VISIBLE : View.GONE);
            tvVideoInterView.setVisibility(isShowFour ? View.VISIBLE : View.GONE);
            tvGraduation.setVisibility(isShowFive ? View.VISIBLE : View.GONE);
            // The row hides when no known digit is present, even though the string itself is
            // non-empty.
            if (!isShowOne && !isShowTwo && !isShowThree && !isShowFour && !isShowFive) {
                llQuickEntry.setVisibility(View.GONE);
                return;
            }
            llQuickEntry.setVisibility(View.VISIBLE);
        }
    }

    private void observeViewModelState() {
        if (getActivity() == null) return;
        // The ViewModel comes from MainActivity.sInstance, and this fragment is the lifecycle
        // owner, so posts are received only while the fragment is active. Codes 257 and 258 both
        // reload the home blocks; other values are ignored.
        ViewModelProviders.of(MainActivity.sInstance)
                .get(ViewModelStateUtils.class)
                .getStateData()
                .observe(this, requestCode -> {
                    if (requestCode != null) {
                        if (requestCode == 257) {
                            // The loading view is shown only when nothing has loaded yet (no tabs
                            // and no list); otherwise the current content stays while home data
                            // reloads.
                            if (jobSortArray == null && listView.getVisibility() == View.GONE) {
                                showLoadingStateOnly(1);
                            }
                            loadHomeData();
                        } else if (requestCode == 258) {
                            if (jobSortArray == null && listView.getVisibility() == View.GONE) {
                                showLoadingStateOnly(1);
                            }
                            loadHomeData();
                        }
                    }
                });
    }

    /**
     * On a non-initial call, a change of city code clears the area and metro list, reapplies the
     * current sort (from the address tag, with 1 if the tag is missing or not a number) and
     * reloads the home blocks. The new code is saved as the tag only after the comparison, so the
     * comparison sees the previous city.
     */
    private void updateLocation(boolean isInit) {
        String cityName = UserPrefs.getHistoryLocationCityName();
        String cityCode = UserPrefs.getHistoryLocationCityCode();
        if (!isInit && !TextUtils.equals(CommonUtils.getViewTag(tvSelectLocation), cityCode)) {
            addressMetroData.clear();
            String selectType = CommonUtils.getViewTag(rlRecommendSelectAddress);
            int sortType = 1;
            try {
                sortType = TextUtils.isEmpty(selectType) ? 1 : Integer.valueOf(selectType);
            } catch (Exception e) {
                LogUtils.logError(e.getLocalizedMessage());
            }
            updateSortType(sortType, false);
            loadHomeData();
        }
        tvSelectLocation.setTag(cityCode);
        //城市编码以03开头时显示招聘会入口
        boolean showJobFair = !TextUtils.isEmpty(cityCode) && cityCode.startsWith("03");
        tvJobFair.setVisibility(showJobFair ? View.VISIBLE : View.GONE);
        tvSelectLocation.setText(cityName);
    }

    /**
     * 面试签到，最多显示两条
     */
    private void showInterviewSignIn(JSONArray inviteSignArray) {
        if (inviteSignArray == null || inviteSignArray.length() == 0) {
            llHomeSignIn.setVisibility(View.GONE);
            return;
        }
        try {
            int size = inviteSignArray.length();
            tvShowMoreInterview.setVisibility(size >= 3 ? View.VISIBLE : View.GONE);
            rlInterviewSignTwo.setVisibility(size > 1 ? View.VISIBLE : View.GONE);
            int count = size > 2 ? 2 : size;
            for (int i = 0; i < count; i++) {
                JSONObject object = inviteSignArray.optJSONObject(i);
                String logo_path = object.optString("logo_path");
                String company_shortname = object.optString("company_shortname");
                String station = object.optString("station");
                String salary_text = object.optString("salary_text");
                String auditionTimeDay = object.optString("audition_time_day");
                String auditionTimeHour = object.optString("audition_time_hour");

                if (i == 0) signInInviteIdOne = object.optString("invite_id");
                else signInInviteIdTwo = object.optString("invite_id");

                boolean isSign = TextUtils.equals(object.optString("is_sign"), "1");
                // Any day text other than "今天" gets the "明天的面试" title and no "1" tag, so its
                // sign-in button only shows the not-today toast.
                boolean isTodayInterview = TextUtils.equals("今天", auditionTimeDay);
                (i == 0 ? tvSignInTitle : tvSignInTitleTwo).setText(isTodayInterview ? "今天的面试" : "明天的面试");
                (i == 0 ? btnSignIn : btnSignInTwo).setBackgroundResource(!isSign && isTodayInterview ? R.drawable.common_submit_btn_style : R.drawable.common_position_address_background);
                (i == 0 ? btnSignIn : btnSignInTwo).setTextColor(ContextCompat.getColor(getActivity(), (!isSign && isTodayInterview) ? R.color.white : R.color.color_aaaaaa));
                (i == 0 ? btnSignIn : btnSignInTwo).setText(isSign ? "已签到" : "打卡签到");
                //设置公司logo
                Glide.with(getActivity()).load(logo_path).placeholder(R.mipmap.company_default_img).into(i == 0 ? ivInterviewSignInCompanyLogo : ivInterviewSignInCompanyLogoTwo);
                (i == 0 ? tvInterviewSignInCompanyName : tvInterviewSignInCompanyNameTwo).setText(company_shortname);
                (i == 0 ? tvInterviewSignInSalary : tvInterviewSignInSalaryTwo).setText(station + " · " + salary_text);
                (i == 0 ? tvSignInTimeDate : tvSignInTimeDateTwo).setText(auditionTimeDay);
                (i == 0 ? tvSignInTime : tvSignInTimeTwo).setText(auditionTimeHour);
                (i == 0 ? rlInterviewSign : rlInterviewSignTwo).setTag(isTodayInterview ? "1" : "");
                (i == 0 ? btnSignIn : btnSignInTwo).setEnabled(isSign ? false : true);
            }
            // Showing cards hides the advert strip, the same rule showAdvert applies from its
            // side.
            llHomeSignIn.setVisibility(View.VISIBLE);
            rlAdvertGallery.setVisibility(View.GONE); //隐藏广告
        } catch (Exception e) {
            llHomeSignIn.setVisibility(View.GONE);
            LogUtils.logError(e.getLocalizedMessage());
        }
    }

    /**
     * 保存用户位置
     */
    private void saveLocation(String buildingName, String address, String city, String mapx, String mapy) {
        // Nothing is saved unless the building name and both coordinates are present. The stored
        // point uses mapy as latitude and mapx as longitude.
        if (TextUtils.isEmpty(buildingName) || TextUtils.isEmpty(mapx) || TextUtils.isEmpty(mapy))
            return;
        PoiInfo poi = new PoiInfo();
        poi.address = address;
        poi.name = buildingName;
        poi.city = city;
        poi.location = new LatLng(Double.valueOf(mapy), Double.valueOf(mapx));
        HomeAddressCache.saveAddress(poi);
    }

    /**
     * Runs only on page 1 of the recommend response. An empty list hides the keyword filter and
     * drops any chosen keywords; otherwise the filter shows only when hasPositionCategory finds a
     * category for the current tab.
     */
    private void updateCategoryFilter(JSONArray jsonArray) {
        if (jsonArray == null || jsonArray.length() == 0) {
            rlRecommendKeyword.setVisibility(View.GONE);
            positionKeywordData.clear();
            positionCategoryArray = null;
            return;
        }

        positionCategoryArray = jsonArray;
        rlRecommendKeyword.setVisibility(hasPositionCategory() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onItemClick(String job_flag, String spread_id) {
        Intent intent = new Intent(getActivity(), JobDetailSlideActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("data", jobDataList);
        bundle.putString("job_flag", job_flag);
        bundle.putString("spread_id", spread_id);
        bundle.putString("is_recommend", "1");
        intent.putExtras(bundle);
        startActivityForResult(intent, requestJobDetail);
    }

    @Override
    public void onHideCompany(String job_name, String job_flag, String company_id, int company_state, boolean hasSurplusPosition) {
        //假如fast_reply里面不含06：中介不隐藏
        String oldFastReply = CommonUtils.getMapValue(requestParams, "fast_reply");
        // True only when the current fast_reply already contains "06". The dialog is told this,
        // and a submit then adds nothing.
        boolean hasMediaHide = TextUtils.isEmpty(oldFastReply) || !oldFastReply.contains("06") ? false : true;
        boolean oldFlag = hasMediaHide;
        NoInterestDialog dialog = new NoInterestDialog(getActivity(), job_name, company_id, job_flag,
                isSubmit -> {
                    if (isSubmit) {
                        if (!oldFlag) {//假如fast_reply里面不含06：中介不隐藏
                            // Gives an empty list slots 0 and 1 so that index 1 can be set.
                            if (industryOtherData.size() == 0) {  //初始参数
                                industryOtherData.add(0, "");
                                industryOtherData.add(1, "");
                            }
                            // Appends "06" to index 1; for example, "" becomes "06" and "03"
                            // becomes "03,06". refreshFilterState then sends it inside fast_reply.
                            String fastRelyMore = CommonUtils.getListItem(industryOtherData, 1);
                            if (TextUtils.isEmpty(fastRelyMore)) {
                                industryOtherData.set(1, "06");
                            } else {
                                industryOtherData.set(1, fastRelyMore + "," + "06");
                            }
                        }
                    }
                    // Runs on every dialog callback, submitted or not, so page 1 reloads and the
                    // toast shows in both cases.
                    refreshFilterState(false);
                    ToastUtils.showToast("屏蔽成功");
                });
        dialog.setHideIntermediary(hasMediaHide);
        dialog.setIntermediaryEnabled(hasSurplusPosition);
        dialog.show();
    }

    @Override
    public void onItemAction(String job_flag, int position) {
        showLoadingDialog("关闭中...");
        // Tells the server to close this job, then reloads page 1 directly, bypassing the
        // isLoadingMore check in refreshJobs.
        NetWorkRequest.request(getActivity(), "set_jobvisit_history_close&job_flag=" + job_flag, null, (String s) -> {
            try {
                JSONObject object = new JSONObject(s);
                if (object.getBoolean("success")) {
                    // pageTitle is cleared so page 1 is requested with an empty updateflag.
                    pageTitle = "";
                    pageIndex = 1;
                    loadRecommendJobs();//刷新推荐列表
                    ToastUtils.showToast("关闭成功...");
                } else {
                    ToastUtils.showToast(object.getString("msg"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                dismissLoadingDialog();
            }
        });
    }

    @Override
    public void onPermissionResult(Object object, List<String> granted, boolean isComplete) {
        if (getActivity() == null) return;
        if (!isComplete) return;
        boolean isCameraAccess = AndPermission.hasPermission(getActivity(), Permission.CAMERA);
        if (pendingAction == 1 && isCameraAccess) {
            pendingAction = 0;
            CommonUtils.startActivity(getActivity(), ErWeiMaScanActivity.class);
        } else if (pendingAction == 2 || pendingAction == 3) {
            boolean isTelAccess = AndPermission.hasPermission(getActivity(), Permission.MICROPHONE);

            if (!isCameraAccess) {
                PermissionHelper.getInstance().setCallback(this);
                PermissionHelper.getInstance().requestPermission(getActivity(), 2306);
                return;
            } else if (!isTelAccess) {
                PermissionHelper.getInstance().setCallback(this);
                PermissionHelper.getInstance().requestPermission(getActivity(), 2307);
                return;
            } else {
                // With both permissions granted, disabled notifications show a prompt and the
                // video page is not opened on this pass; otherwise the page opens with the stored
                // link and show_top values.
                if (!CommonUtils.isNotificationEnabled()) {
                    CommonHintDialog dialog = new CommonHintDialog(getActivity(), "您未开启消息通知权限，无法收到HR给你的远程视频通知", "打开通知栏", "跳过");
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setListener(new CommonHintDialog.HintDialogListener() {
                        @Override
                        public void onConfirm() {
                            UserPrefs.setShowNotificationTime(System.currentTimeMillis());
                            CommonUtils.openNotificationSettings();
                        }

                        @Override
                        public void onCancel() {
                        }
                    });
                    dialog.show();
                } else if (videoInterviewData != null) {
                    CommonUtils.openWebPage(getActivity(),
                            videoInterviewData.optString("link"),
                            videoInterviewData.optString("show_top"));
                }
            }
            // Reached only after the notification prompt or the page open, so an incomplete chain
            // keeps the action pending.
            pendingAction = 0;
        }
    }

    /**
     * 公开简历
     */
    private void setOpenResume() {
        showLoadingDialog("公开中...");
        NetWorkRequest.request(getActivity(), "set_open&open_mode=1", null, new StringCallback() {
            @Override
            public void onResponse(String s) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    if (jsonObject.getBoolean("success")) {
                        UserPrefs.setResumeSwitch(true);
                        updateResumeTip();
                        if (jsonObject.optJSONObject("data").optString("job_state_id").equals("4")) {
                            CommonHintDialog jobStatusDialog = new CommonHintDialog(getActivity(),
                                    "简历已公开，你的简历求职状态为“不考虑换工作”，HR不会主动联系你，是否更换求职状态");
                            jobStatusDialog.setListener(new CommonHintDialog.HintDialogListener() {
                                @Override
                                public void onConfirm() {
                                    jobStatusChanged = true;
                                    // Switches MainActivity to tab index 4 after the static flag
                                    // is set.
                                    MainActivity.sInstance.switchTab(4);
                                }

                                @Override
                                public void onCancel() {
                                    jobStatusChanged = false;
                                }
                            });
                            jobStatusDialog.show();
                        } else ToastUtils.showToast("公开简历成功");
                    } else ToastUtils.showToast("公开简历失败");
                } catch (JSONException e) {
                    e.getLocalizedMessage();
                } finally {
                    dismissLoadingDialog();
                }
            }
        });
    }

    /**
     * 加载推荐职位
     */
    private void loadRecommendJobs() {
        requestParams.put("page_pageno", pageIndex + "");
        requestParams.put("page_pagesize", pageSize + "");
        requestParams.put("updateflag", pageTitle);
        requestParams.put("jobsort_ids", buildJobSortCode());
        // The keyword filter is hidden for every page-1 load; updateCategoryFilter shows it again
        // from the response.
        if (pageIndex == 1)
            rlRecommendKeyword.setVisibility(View.GONE); //默认隐藏在请求后再显示
        NetWorkRequest.request(getActivity(), "job_recommend", requestParams, new StringCallback() {
            @Override
            public void onResponse(String s) {
                boolean success = false;
                try {
                    JSONObject object = new JSONObject(s);
                    success = object.optBoolean("success");
                    int size = 0;
                    if (success) {
                        // Old rows are dropped only after page 1 succeeds, so a failed refresh
                        // leaves the previous list in place.
                        if (pageIndex == 1) {
                            pageTitle = object.optString("time");
                            jobList.clear();
                            jobDataList.clear();
                        }

                        JSONArray array = object.optJSONArray("data");
                        size = array.length();
                        JSONObject page = object.optJSONObject("page");
                        if (pageIndex == 1 && page != null) {
                            // getJSONObject throws when a key is absent, so a page-1 response
                            // without either object goes to the JSONException branch.
                            spreadBrand = page.getJSONObject("spread_brand");
                            blueAdvert = page.getJSONObject("blue_advert");
                            updateCategoryFilter(page.optJSONArray("has_station_category_tag"));
                            createResumeTip = page.optString("create_resume_tip");
                            updateResumeTip();
                        }

                        // jobDataList gets one entry per job in the same order as jobList, since
                        // onItemClick passes it whole.
                        for (int i = 0; i < size; i++) {
                            JSONObject object1 = array.optJSONObject(i);
                            jobList.add(object1);
                            HashMap<String, String> data = new HashMap<>();
                            data.put("company_id", "");
                            data.put("surplus_position_count", "0");
                            data.put("normal_show", "1");
                            data.put("job_flag", object1.optString("job_flag"));
                            data.put("searchtype", "");
                            data.put("spread_id", object1.optString("spread_id"));
                            jobDataList.add(data);
                        }
                    }
                    // The recycler's load-more state is told whether the call succeeded and
                    // whether any rows came back.
                    listView.loadComplete(success, size > 0);

                    // With rows loaded, the list stays visible even when this request failed, and
                    // only a toast reports the failure. With no rows, the empty state shows the
                    // server's message on failure.
                    if (jobList.size() > 0) {
                        showLoadingStateOnly(2);
                        if (!success) {
                            ToastUtils.showToast("加载数据失败!");
                        }
                    } else {
                        String msg = success ? "暂无推荐职位" : object.optString("msg");
                        showLoadingState(3, msg);
                    }
                } catch (JSONException e) {
                    showLoadingState(3, "对不起，没找到您要的信息！");
                    LogUtils.logError(e.getLocalizedMessage());
                } finally {
                    isLoadingMore = false;
                    swipeRefreshLayout.setRefreshing(false);
                    // The adapter gets the full list, the page number and the current sort_type
                    // every time, including after failures.
                    adapter.setData(jobList, spreadBrand, blueAdvert, pageIndex, CommonUtils.getMapValue(requestParams, "sort_type"));
                    // A failed next page is asked for again on the next pull-up.
                    if (!success && pageIndex > 1) {
                        pageIndex--;
                    }
                }
            }
        });
    }

    /**
     * 检查面试邀请通知
     */
    private void checkInviteNotice() {
        NetWorkRequest.request(getActivity(), "invite_notice", null, new StringCallback() {
            @Override
            public void onResponse(String s) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    if (jsonObject.optBoolean("success")) {
                        JSONObject data = jsonObject.optJSONObject("data");
                        int total_num = data.optInt("total_num");
                        JSONArray invites = data.optJSONArray("invites");
                        if (invites != null) {
                            int count = invites.length();
                            Dialog dialog = null;
                            if (count == 1) {
                                JSONObject invite = invites.optJSONObject(0);
                                dialog = new InterviewNoteDialog(getActivity(), invite, false);
                                dialog.show();
                            } else if (count > 1) {
                                dialog = new InterviewNoteMoreDialog(getActivity(), invites, total_num);
                                dialog.show();
                            }

                            if (dialog != null) {
                                dialog.setOnDismissListener(dialogInterface -> {
                                    if (data.optBoolean("is_app_grade")) {
                                        new AppGradeDialog(getContext()).show();
                                    }
                                });
                            }
                        }

                    }
                } catch (Exception e) {
                    LogUtils.logError(e.getLocalizedMessage());
                }
            }
        });
    }

    /**
     * 确认面试签到 - 首页调用
     */
    private void confirmInviteSign() {
        LocationHelper.getInstance().requestLocation(getActivity(), new LocationHelper.LocationCallback() {
            @Override
            public void onResult(boolean success) {
                if (!success) return;
                HashMap<String, String> params = new HashMap<>();
                params.put("map_x", "" + JobUtils.getCache("2"));
                params.put("map_y", "" + JobUtils.getCache("1"));
                params.put("is_need_step", "0"); //首页调用传0
                NetWorkRequest.request(getActivity(), "invite_sign_confirm", params, new StringCallback() {
                    @Override
                    public void onResponse(String s) {
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            if (jsonObject.optBoolean("success")) {
                                JSONArray invites = jsonObject.optJSONArray("data");
                                if (invites != null) {
                                    int count = invites.length();
                                    for (int i = 0; i < count; i++) {
                                        JSONObject data = invites.optJSONObject(i);
                                        new InterviewNoteDialog(getActivity(), data, true).show();
                                    }
                                }
                            }
                        } catch (Exception e) {
                            LogUtils.logError(e.getLocalizedMessage());
                        }
                    }
                });
            }
        }, false);
    }

    /**
     * 打卡签到
     */
    private void signInInvite(String inviteID, int type) {
        if (TextUtils.isEmpty(inviteID)) return;
        HashMap<String, String> params = new HashMap<>();
        params.put("map_x", "" + JobUtils.getCache("2"));
        params.put("map_y", "" + JobUtils.getCache("1"));
        params.put("invite_id", inviteID);
        showLoadingDialog("签到中...");
        NetWorkRequest.request(getActivity(), "invite_signed", params, new StringCallback() {
            @Override
            public void onResponse(String s) {
                try {
                    JSONObject json = new JSONObject(s);
                    if (json.optBoolean("success")) {
                        ToastUtils.showToast("签到成功");
                        //签到成功后设置
                        (type == 1 ? btnSignIn : btnSignInTwo).setBackgroundResource(R.drawable.common_position_address_background);
                        (type == 1 ? btnSignIn : btnSignInTwo).setTextColor(ContextCompat.getColor(getActivity(), R.color.color_aaaaaa));
                        (type == 1 ? btnSignIn : btnSignInTwo).setText("已签到");
                        (type == 1 ? btnSignIn : btnSignInTwo).setEnabled(false);
                        CommonUtils.startActivity(getActivity(), InterviewNoteDetailActivity.class, "invite_id", inviteID);
                    } else {
                        ToastUtils.showToast(json.optString("msg"));
                    }
                } catch (Exception e) {
                    LogUtils.logError(e.getLocalizedMessage());
                } finally {
                    dismissLoadingDialog();
                }
            }
        });
    }

    /**
     * On the recommend tab, joins every tab after index 0, using the code or the name when the
     * code is empty, each followed by a comma. For example, tabs [推荐, {code "A1"}, {name "X", code
     * ""}] give "A1,X,". On any other tab it returns the selected code, or the selected name when
     * the code is empty.
     */
    public String buildJobSortCode() {
        if (selectedTabIndex < 0 || jobSortArray == null || jobSortArray.length() == 0)
            return "";

        String code = "";
        if (isRecommendSort()) {
            for (int i = 1; i < jobSortArray.length(); i++) {
                String jobSortCode = jobSortArray.optJSONObject(i).optString("code");
                String jobSortName = jobSortArray.optJSONObject(i).optString("name");
                code += (TextUtils.isEmpty(jobSortCode) ? jobSortName : jobSortCode) + ",";
            }
        } else {
            code = CommonUtils.getMapValue(requestParams, "select_jobsort_code");
            String name = CommonUtils.getMapValue(requestParams, "select_jobsort_name");
            code = TextUtils.isEmpty(code) ? name : code;
        }
        return code;
    }

    /**
     * On the recommend tab any non-empty category list is enough; otherwise a category must match
     * the current tab by code or by name.
     */
    public boolean hasPositionCategory() {
        if (positionCategoryArray == null || positionCategoryArray.length() <= 0)
            return false;
        if (isRecommendSort()) {
            return true;
        }

        for (int i = 0; i < positionCategoryArray.length(); i++) {
            JSONObject object = positionCategoryArray.optJSONObject(i);
            if (TextUtils.equals(object.optString("code"), selectedJobSortCode)
                    || TextUtils.equals(object.optString("name"), selectedJobSortName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * True only while tab 0 is selected and tab 0 is named "推荐", as inserted by setupJobSortTabs.
     */
    private boolean isRecommendSort() {
        if (jobSortArray == null || jobSortArray.length() == 0) return false;
        String firstSortName = jobSortArray.optJSONObject(0).optString("name");
        return selectedTabIndex == 0 && TextUtils.equals(firstSortName, "推荐");
    }

    @Override
    protected void onLoadingFailClick() {
        super.onLoadingFailClick();
        if (jobSortArray == null) {
            loadHomeData();
            if (listView.getVisibility() == View.GONE) {
                showLoadingStateOnly(1);
            }
        } else refreshJobs(false, true);
    }

    @Override
    protected void showLoadingState(int state, String msg) {
        super.showLoadingState(state, msg);
        listView.setVisibility(2 == state ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showLoadingDialog(String text) {
        super.showLoadingDialog(text);
    }

    @Override
    public void dismissLoadingDialog() {
        super.dismissLoadingDialog();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
        initStatusBar(R.color.white);
        if (resumeCreateDialog != null) {
            resumeCreateDialog.dismiss();
            resumeCreateDialog = null;
        }
    }
}
