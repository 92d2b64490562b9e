/*
 * Drives the simplified blue home screen: it builds its view once, then on each view creation or
 * city change asks the server for a comma-separated list of home data types and spreads the answer
 * over the resume flags, ad slideshow, recruit ticker, resume prompt, feedback dialog and guide
 * data. Below the header, two tabs share one area: recommended jobs are fetched after a location
 * request, while hot job categories come from a bundled raw JSON file and are built on first view.
 * A Timer thread posts a message every five seconds to the handler, which rotates the recruit
 * items in place; the timer runs only between resume and pause. Clicks from tiles, tabs and
 * hot-job views arrive at one onClick, which builds search parameters or opens other screens,
 * several of them only after login.
 */
package com.app.lorrera.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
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
import com.app.lorrera.activity.adapter.BlueMorePositionsAdapter;
import com.app.lorrera.callback.StringCallback;
import com.app.lorrera.utils.ApiUrlBuilder;
import com.app.lorrera.utils.FileUtils;
import com.app.lorrera.utils.CommonUtils;
import com.app.lorrera.utils.PermissionHelper;
import com.app.lorrera.utils.LocationHelper;
import com.app.lorrera.utils.UserPrefs;
import com.app.lorrera.utils.LinkSpan;
import com.app.lorrera.utils.ToastUtils;
import com.app.lorrera.utils.JobUtils;
import com.app.lorrera.widget.AdvertGallery;
import com.app.lorrera.widget.BlueHomeCustomScrollView;
import com.app.lorrera.widget.HomePageNoticeDialog;
import com.app.lorrera.widget.CommonHintDialog;
import com.app.lorrera.widget.HotJobViews;
import com.app.lorrera.widget.JobStateDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 蓝色风格首页
 */
public class BlueHomePageFragment extends BaseFragment implements PermissionHelper.PermissionCallback, BlueHomeCustomScrollView.OnScrollChangedListener {


    /**
     * Inflated once and kept across view recreation; onCreateView detaches it from any old parent
     * before returning it.
     */
    private View rootView;
    private AdvertGallery advertGallery; //幻灯片
    private ImageView ivLoadingProgress; //载入推荐职位时的动画背景
    private Button btnCivilServant; //公务员专区按钮
    private Button btnRentalHouse; //安居专区按钮
    private Button btnPartTimeWork; //兼职专区按钮
    private TextView tvHideResumePrompt; //其它提示
    private TextView tvRecruitTime; //招聘日期
    private TextView tvRecruitContent; //招聘标题
    private TextView tvSelectLocation; //选择定位区域
    private TextView tvRecommendPositionTitle; //推荐职位标题
    private TextView tvHotJobTitle; //热门职业标题
    private TextView tvLoadingRecommendPosition; //载入推荐职位时动画中的文字
    private TextView tvRecommendPositionTitleB; //推荐职位标题(悬浮条)
    private TextView tvHotJobTitleB; //热门职业标题(悬浮条)
    private LinearLayout llAdvertGalleryOvalPoint; //幻灯片上的椭圆点容器
    private LinearLayout llHotJob; //热门职业容器
    private LinearLayout llRecruit; //招聘列表外包容器
    private LinearLayout llAllHotJobLayout;//显示热门职业的容器
    private LinearLayout llRecommendPositionLayout; //显示推荐职位的容器
    private LinearLayout llRecommendPosition; //推荐职位内容容器
    private LinearLayout llAddRecommendPositionItemLayout;  //推荐职位的内容容器
    private LinearLayout llChangeLayoutTitleB; //悬浮条外包
    private LinearLayout llChangeLayoutTitleA; //推荐职位和热门行业区域的顶部
    private RelativeLayout rlAdvertGallery; //幻灯片区域
    private RelativeLayout rlHideResumePrompt; //隐藏简历提示信息区域
    private RelativeLayout rlLoadingRecommendPosition; //载入推荐职位时的提示
    private RelativeLayout rlMoreRecommendPosition;//查看更多推荐职位外包
    private ImageView ivSwitchToFullVersion; //切换为完整版

    /**
     * Shared by the click branches and cleared at the start of each onClick, so one tap's filters
     * never carry into the next; makeResumePublic also sends it as its request parameters.
     */
    private HashMap<String, String> searchParams = new HashMap<>();  //搜索参数
    /**
     * Request parameters for the recommended-job call; reset to page 1 with size 10 on first
     * build, then updateflag is added from page-one answers and the more-link adds its own keys,
     * which stay in the map for later calls.
     */
    private HashMap<String, String> recommendParams = new HashMap<>(); //分页推荐职位参数

    /**
     * Set before a home data request and cleared in the response's finally block; while it is set,
     * any further loadHomeData call is dropped, including ones made from inside the response
     * itself.
     */
    private boolean isLoadingHomeData = false;  //防重复请求标识(首页数据)
    private boolean isOpeningResume = false; //防重复请求标识(隐藏简历点击公开)
    /**
     * Recomputed by updateRecruitVisibility from the stored city code; it gates the recruit ticker
     * and the three area buttons.
     */
    private boolean isRecruitArea = false; //当前城市代码是否以03开头

    /**
     * Code of the city the shown data belongs to; refreshData compares it to the stored city
     * before reusing advertData, then updates it.
     */
    private String locationCode = "";  //当前的位置代码

    /**
     * Non-null only while a rotation is running; onPause cancels and nulls it, and its null state
     * is what startRecruitTicker and onResume use to decide whether to create a new one.
     */
    private Timer recruitTimer = null; //定时器(实现招聘信息轮播 )
    /**
     * 1-based position of the next recruit item to show; the handler wraps it back to 1 once it
     * passes the array length.
     */
    private int recruitIndex = 1;  //当前显示的招聘信息

    /**
     * Last slideshow answer, kept so refreshData can redraw without asking again while the city is
     * unchanged.
     */
    private JSONObject advertData = null; //广告items
    private JSONArray recruitArray = null;  //招聘信息items

    //定义消息处理对象
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Only message code 257, sent by the recruit timer, is handled. Trace with 3 items:
            // index 1 shows item 0 and becomes 2, then 2 shows item 1, 3 shows item 2 and becomes
            // 4; the next tick finds 4 > 3, resets to 1 and shows item 0 again. The update runs on
            // the thread that created the handler, not on the timer thread.
            if (msg.what == 257 && recruitArray != null) {
                recruitIndex = recruitIndex > recruitArray.length() ? 1 : recruitIndex; //判断显示的位置是否超出了范围
                JSONObject temp = recruitArray.optJSONObject(recruitIndex - 1);  //获取到当前需要显示的招聘信息对应的json对象
                tvRecruitTime.setText(temp.optString("date")); //设置招聘日期
                tvRecruitContent.setText(temp.optString("describe"));  //设置招聘标题
                recruitIndex++; //递增
            }
            // Returning false lets the handler's own handleMessage run as well; with no subclass
            // that default does nothing.
            return false;
        }
    });

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // First creation builds and wires the whole view; later calls reuse the cached rootView
        // and skip this block, so listeners and tab state are set once.
        if (null == rootView) {
            rootView = inflater.inflate(R.layout.fragment_blue_home_page, null);
            initViews(); //初始化view
            showGuideIfNeeded(); //根据情况显示引导弹窗
            resetRecommendParams(); //初始化推荐职位参数
            // Starts on the recommended tab; switchTab(true) also colors both title bars and hides
            // the hot-job area.
            switchTab(true); //初始化tab标题显示
            // Both lists start empty so the child-count checks in switchTab, refreshCurrentTab and
            // loadRecommendPositionsWithLocation treat them as not yet filled.
            llHotJob.removeAllViews(); //清除热门职业
            llAddRecommendPositionItemLayout.removeAllViews(); // 清除推荐职位
        }
        //防止父view有Fragment对应的布局
        ViewGroup parent = (ViewGroup) rootView.getParent();
        // A reused rootView may still be attached to the container from the previous view; a view
        // that already has a parent cannot be added again, so it is detached here.
        if (parent != null) {
            parent.removeView(rootView);
        }
        // Runs on every view creation, not just the first, so coming back to the page reloads the
        // home data and the current tab.
        refreshData();
        return rootView;
    }

    /**
     * 初始化view
     */
    @SuppressLint("ClickableViewAccessibility")
    private void initViews() {
        // Seeds the city code that refreshData later compares against when deciding whether the
        // cached slideshow is still valid.
        locationCode = UserPrefs.getHistoryLocationCityCode();
        advertGallery = findChildView(rootView, R.id.advertGallery);
        ivLoadingProgress = findChildView(rootView, R.id.iv_loadingRecommendPositionProgress);
        llRecruit = findChildView(rootView, R.id.ll_recruit);
        llAdvertGalleryOvalPoint = findChildView(rootView, R.id.ll_advertGalleryOvalPoint);
        llHotJob = findChildView(rootView, R.id.ll_hotJob);
        llAllHotJobLayout = findChildView(rootView, R.id.ll_allHotJobLayout);
        llRecommendPositionLayout = findChildView(rootView, R.id.ll_recommendPositionLayout);
        llRecommendPosition = findChildView(rootView, R.id.ll_recommendPosition);
        llAddRecommendPositionItemLayout = findChildView(rootView, R.id.ll_addRecommendPositionItemLayout);
        rlHideResumePrompt = findChildView(rootView, R.id.rl_hideResumePrompt);
        rlAdvertGallery = findChildView(rootView, R.id.rl_advertGallery);
        rlLoadingRecommendPosition = findChildView(rootView, R.id.rl_loadingRecommendPosition);
        tvSelectLocation = findChildViewAndBindClick(rootView, R.id.tv_selectLocation, true);
        tvHideResumePrompt = findChildView(rootView, R.id.tv_hideResumePrompt);
        tvRecruitTime = findChildView(rootView, R.id.tv_recruitTime);
        tvRecruitContent = findChildView(rootView, R.id.tv_recruitContent);
        ivSwitchToFullVersion = findChildViewAndBindClick(rootView, R.id.iv_switchToFullVersion, true);
        tvRecommendPositionTitle = findChildViewAndBindClick(rootView, R.id.tv_recommendPositionTitle, true);
        tvHotJobTitle = findChildViewAndBindClick(rootView, R.id.tv_hotJobTitle, true);
        tvRecommendPositionTitleB = findChildViewAndBindClick(rootView, R.id.tv_recommendPositionTitleB, true);
        tvHotJobTitleB = findChildViewAndBindClick(rootView, R.id.tv_hotJobTitleB, true);
        tvLoadingRecommendPosition = findChildView(rootView, R.id.tv_loadingRecommendPosition);
        btnCivilServant = findChildViewAndBindClick(rootView, R.id.btn_civilServant, true);
        btnRentalHouse = findChildViewAndBindClick(rootView, R.id.btn_rentalHouse, true);
        btnPartTimeWork = findChildView(rootView, R.id.btn_partTimeWork);
        // This fragment is the click listener for these views; all of them are told apart by id in
        // onClick.
        llRecruit.setOnClickListener(this);
        llChangeLayoutTitleB = findChildView(rootView,R.id.ll_changeLayoutTitleB);
        llChangeLayoutTitleA = findChildView(rootView,R.id.ll_changeLayoutTitleA);
        BlueHomeCustomScrollView scrollView = findChildView(rootView,R.id.scrollView);
        // onScrolled uses the scroll offset to show or hide the floating tab bar.
        scrollView.setScrollListener(this); //设置滚动监听
        findChildViewAndBindClick(rootView, R.id.tv_nearWork, true);
        findChildViewAndBindClick(rootView, R.id.tv_welfare, true);
        findChildViewAndBindClick(rootView, R.id.tv_weekend, true);
        findChildViewAndBindClick(rootView, R.id.tv_roomAndBoard, true);
        findChildViewAndBindClick(rootView, R.id.btn_gossip, true);
        findChildViewAndBindClick(rootView, R.id.iv_scan, true);
        findChildViewAndBindClick(rootView, R.id.rl_search, true);
        rlMoreRecommendPosition = findChildView(rootView,R.id.rl_moreRecommendPosition);
        rlMoreRecommendPosition.setOnClickListener(this);
        btnPartTimeWork.setOnClickListener(this);
        rlLoadingRecommendPosition.setOnClickListener(this);
        // The floating copy of the tab titles starts hidden; onScrolled shows it only once the
        // page is scrolled past the in-page titles.
        llChangeLayoutTitleB.setVisibility(View.GONE);
    }

    /**
     * 刷新数据
     */
    private void refreshData() {
        // Must run first: it sets isRecruitArea, which the recruit branch below reads.
        updateRecruitVisibility(); //根据当前位置选择是否显示招聘相关的列表
        // Builds the comma-separated type list for loadHomeData; type 1 (resume state) is always
        // asked for. Example: no guide data, feedback off, no cached slideshow, a recruit city
        // with no items yet and the prompt enabled give "1,9,2,3,4".
        String s = "1";
        //请求推荐专区参数
        if (TextUtils.isEmpty(UserPrefs.getGuideRecommendData())) {
            // Guide data is requested only until a type-9 answer with start_work stores it.
            s += ",9";
        }
        //反馈提示
        if (HomePageFragment.feedbackEnabled) {
            s += ",8";
        }
        //幻灯片
        if (null != advertData && locationCode.equals(UserPrefs.getHistoryLocationCityCode())) {
            // The cached slideshow is reused only when it exists and the city has not changed
            // since it was fetched.
            refreshAdvert();
        } else {
            // Otherwise the cache is dropped and the slideshow hidden until the type-2 answer
            // arrives.
            advertData = null;
            s += ",2";
            rlAdvertGallery.setVisibility(View.GONE);
        }
        if (isRecruitArea) {
            // With no recruit items yet the strip stays hidden until type 3 comes back; with items
            // the ticker simply resumes.
            if (null == recruitArray || recruitArray.length() == 0) {
                llRecruit.setVisibility(View.GONE);
                s += ",3";  //请求招聘信息
            } else {
                startRecruitTicker();  //开始轮播招聘信息
            }
        }

        //隐藏简历提示
        if (HomePageFragment.showHideResumePrompt) {
            s += ",4";
            //判断简历是否公开
            if (!UserPrefs.getResumeSwitch() && rlHideResumePrompt.getVisibility() == View.VISIBLE) {
                // Tag "1" marks the resume-hidden form of the prompt; it is hidden here and
                // rebuilt by showResumeHint when the type-4 answer arrives.
                if ("1".equals(CommonUtils.getViewTag(tvHideResumePrompt))) {
                    rlHideResumePrompt.setVisibility(View.GONE);
                }
            }
        } else {
            // With the prompt turned off it stays hidden and type 4 is not requested.
            rlHideResumePrompt.setVisibility(View.GONE);
        }

        tvSelectLocation.setText(UserPrefs.getHistoryLocationCityName());  //设置定位城市名称
        // Updated only after the slideshow check above, which needed the previous code.
        locationCode = UserPrefs.getHistoryLocationCityCode();   //记录当前位置代码
        refreshCurrentTab();  //刷新当前显示的tab(推荐职位和热门职业的切换)
        loadHomeData(s);  //请求首页数据(s为数据类型列表)
    }

    @Override
    public void onClick(View v) {
        // Cleared first so each branch starts from an empty filter map.
        searchParams.clear();
        // Views tagged "blue_hot" are handled before the id switch; their category code comes from
        // the tag stored under blue_hot_job_code.
        if (null != v.getTag() && v.getTag().toString().equals("blue_hot")) {
            searchParams.put("keyword", "");
            searchParams.put("searchtype", "job");
            searchParams.put("code", (String) v.getTag(R.id.blue_hot_job_code));
            CommonUtils.startActivity(getActivity(), BlueJobListActivity.class, searchParams);
        } else {
            switch (v.getId()) {
                case R.id.iv_goneHideResume: //关闭隐藏简历提示
                    HomePageFragment.showHideResumePrompt = false;
                    rlHideResumePrompt.setVisibility(View.GONE);
                    break;
                case R.id.tv_selectLocation: //选择地理位置
                    Intent intent = new Intent(getActivity(), CityLocationActivity.class);
                    intent.putExtra("page", "HomePageFragment");
                    // Request code 273 is matched in onActivityResult, which refreshes only on
                    // RESULT_OK.
                    startActivityForResult(intent, 273);
                    break;
                case R.id.iv_switchToFullVersion:
                    // Acts only when the main activity's static instance exists; the stored flag
                    // is set to false before switching to tab 0.
                    if (null != MainActivity.sInstance) {
                        UserPrefs.setChange(false);
                        MainActivity.sInstance.switchTab(0);  //切换为完整版
                    }
                    break;
                case R.id.ll_recruit: //招聘信息
                    CommonUtils.startActivity(getActivity(), JobFairActivity.class);
                    break;
                case R.id.tv_recommendPositionTitle:
                case R.id.tv_recommendPositionTitleB: //推荐职位
                case R.id.tv_hotJobTitle:
                case R.id.tv_hotJobTitleB: //热门行业
                    // Either title, in-page or floating, switches the tab; only the two hot-job
                    // ids give false, so the other two show recommendations.
                    switchTab(v.getId() != R.id.tv_hotJobTitle && v.getId() != R.id.tv_hotJobTitleB);
                    break;
                case R.id.btn_partTimeWork://兼职工作
                    // Each login-gated tile below sends a logged-out user to login instead of its
                    // page.
                    if (TextUtils.isEmpty(UserPrefs.getToken())){ //判断用户是否登录
                        LoginActivity.startLogin(getActivity());
                    }else {
                        CommonUtils.startActivity(getActivity(), X5WebView.class, "url", ApiUrlBuilder.buildMobileUrl() + "part_list");
                    }
                    break;
                case R.id.btn_civilServant://公务员专区
                    if (TextUtils.isEmpty(UserPrefs.getToken())){  //判断用户是否登录
                        LoginActivity.startLogin(getActivity());
                    }else {
                        Intent civilServantIntent = new Intent(getActivity(), X5WebView.class);
                        civilServantIntent.putExtra("url", "http://m.recruit.example/index/publicRecruitList/?from=app");
                        // Code 1110 makes onActivityResult restart the recruit ticker when this
                        // page returns.
                        startActivityForResult(civilServantIntent, 1110);
                    }
                    break;
                case R.id.btn_rentalHouse://安居专区
                    if (TextUtils.isEmpty(UserPrefs.getToken())){ //判断用户是否登录
                        LoginActivity.startLogin(getActivity());
                    }else {
                        CommonUtils.startActivity(getActivity(),RentalHouseActivity.class);
                    }
                    break;
                case R.id.btn_gossip: //爆料专区
                    if (TextUtils.isEmpty(UserPrefs.getToken())){ //判断用户是否登录
                        LoginActivity.startLogin(getActivity());
                    }else {
                        CommonUtils.startActivity(getActivity(),GossipMyPostActivity.class,"whichPage","FindFragmentGossip");
                    }
                    break;
                case R.id.tv_nearWork: //附近的工作
                    searchParams.put("keyword", "");
                    searchParams.put("searchtype", "job");
                    searchParams.put("code", "s5");
                    CommonUtils.startActivity(getActivity(),BlueJobListActivity.class, searchParams);
                    break;
                case R.id.tv_welfare://福利
                    searchParams.put("keyword", "");
                    searchParams.put("com_rewards", "01");
                    CommonUtils.startActivity(getActivity(), BlueJobListActivity.class, searchParams);
                    break;
                case R.id.tv_weekend://周末双休
                    searchParams.put("keyword", "");
                    searchParams.put("com_rewards", "05");
                    CommonUtils.startActivity(getActivity(), BlueJobListActivity.class, searchParams);
                    break;
                case R.id.tv_roomAndBoard://包吃和包住
                    searchParams.put("keyword","");
                    searchParams.put("com_rewards","03,04");
                    CommonUtils.startActivity(getActivity(),BlueJobListActivity.class,searchParams);
                    break;
                case R.id.iv_scan: //扫描二维码
                    PermissionHelper.getInstance().setCallback(this);
                    // The outcome comes back in onPermissionResult, since this fragment is set as
                    // the helper's callback just before.
                    PermissionHelper.getInstance().requestPermission(getActivity(), 2306);
                    break;
                case R.id.rl_search: //搜索
                    CommonUtils.startActivity(getActivity(), HomePageSearchActivity.class);
                    break;
                case R.id.rl_moreRecommendPosition: //推荐职位更多
                    // These keys are added to the shared recommendParams map and stay in it, so
                    // later recommendation requests carry them too; the two map values come from
                    // the JobUtils cache.
                    recommendParams.put("comeFromThatActivity", BlueHomePageFragment.class.getSimpleName());
                    recommendParams.put("map_x", JobUtils.getCache("2"));
                    recommendParams.put("map_y", JobUtils.getCache("1"));
                    CommonUtils.startActivity(getActivity(), BlueMorePositionsActivity.class, recommendParams);
                    break;
                default:
                    break;
            }
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Returning from the page opened with 1110 restarts the ticker: if onPause stopped the
        // timer it is rebuilt, otherwise a fresh type-3 request goes out.
        if (requestCode == 1110){ //公务员界面
            startRecruitTicker();
        } else if (requestCode == 273){
            // A cancelled city picker leaves the page as it was.
            if (resultCode == Activity.RESULT_OK) {
                refreshData(); //如果通过城市选择页返回结果,则需要重新刷新数据
            }
        }
    }

    /**
     * 读取本地的热门行业并展示到界面
     */
    private void loadJobCategories() {
        // Reads the bundled raw JSON file; its "data" array holds the categories passed to
        // HotJobViews along with this fragment as click listener.
        String temp = FileUtils.readStream(Objects.requireNonNull(getActivity()).getResources().openRawResource(R.raw.blue_job_category));
        // An empty read or bad JSON leaves the hot-job list empty, so the next tab switch or
        // refresh tries again.
        if (!TextUtils.isEmpty(temp)) {
            try {
                JSONArray array = new JSONObject(temp).getJSONArray("data");
                HotJobViews.populateHotJobs(llHotJob, getActivity(), array, this);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    //加载首页数据(简历状态,幻灯片,招聘信息,隐藏简历提示等)
    private void loadHomeData(String type) {
        // Skips while a request is pending or when no types were given.
        if (!isLoadingHomeData && !TextUtils.isEmpty(type)) {
            isLoadingHomeData = true;
            // The type list goes straight into the query, for example
            // "home_data&type=1,2,4&is_simple=1".
            String url = "home_data&type=" + type + "&is_simple=1";
            NetWorkRequest.request(getActivity(), url, null, new StringCallback() {
                @Override
                public void onResponse(String response) {
                    try {
                        JSONObject object = new JSONObject(response);
                        // A failed answer still resets the busy flag, since the return passes
                        // through finally.
                        if (!object.optBoolean("success")) return;
                        JSONArray products = object.optJSONArray("data");
                        // Each entry carries its own type and data; entries are handled in the
                        // order received and unknown types are ignored.
                        for (int i = 0; i < products.length(); i++) {
                            object = products.optJSONObject(i);
                            switch (object.optInt("type")) {
                                case 1: //简历公开状态
                                    object = object.optJSONObject("data");
                                    // Resume flags are stored only for a logged-in user; any
                                    // is_open other than "0" counts as open.
                                    if (!TextUtils.isEmpty(UserPrefs.getToken()) && object != null) {
                                        UserPrefs.setResumeSwitch(!object.optString("is_open").equals("0"));
                                        UserPrefs.setResumeFlag(object.optBoolean("has_resume"));
                                    }
                                    break;
                                case 2: //幻灯片
                                    advertData = object.optJSONObject("data");
                                    refreshAdvert();
                                    break;
                                case 3: //招聘信息
                                    recruitArray = object.optJSONArray("data");
                                    // The busy flag is still set here, so if the timer already
                                    // runs, the loadHomeData("3") that startRecruitTicker makes is
                                    // dropped.
                                    startRecruitTicker();
                                    break;
                                case 4: //隐藏简历提示
                                    showResumeHint(object.optJSONObject("data"));
                                    break;
                                case 8: //反馈提示
                                    object = object.optJSONObject("data");
                                    if (null != object && object.optString("is_show_feedback").equals("1")) {
                                        // Clearing the shared flag keeps type 8 out of later type
                                        // lists, so later refreshes stop asking for the feedback
                                        // dialog.
                                        HomePageFragment.feedbackEnabled = false;
                                        JobStateDialog dialog = new JobStateDialog(getActivity(), object);
                                        dialog.show();
                                    }
                                    break;
                                case 9: //推荐专区数据
                                    object = object.optJSONObject("data");
                                    // Stored only when start_work is non-empty; once stored,
                                    // refreshData stops requesting type 9.
                                    if (null != object && !TextUtils.isEmpty(object.optString("start_work"))) {
                                        UserPrefs.setGuideRecommendData(object.toString());
                                    }
                                    break;
                                default:
                                    break;
                            }
                        }
                    } catch (Exception e) {
                        // Any parse error ends the loop early; entries already handled keep their
                        // effect.
                        e.getLocalizedMessage();
                    } finally {
                        isLoadingHomeData = false;
                    }
                }
            });
        }
    }

    //显示幻灯片广告
    public void refreshAdvert() {
        try {
            // No cached data: the area is hidden and the gallery cleared so stale slides do not
            // remain.
            if (null == advertData) {
                rlAdvertGallery.setVisibility(View.GONE);
                advertGallery.clearAdverts();
                return;
            }
            JSONArray advert = advertData.optJSONArray("data"); //获取幻灯片信息
            // The slides sit in the nested "data" array; an empty or missing array hides the area
            // the same as no data.
            if (null != advert && advert.length() > 0) {  //有幻灯片信息才显示
                rlAdvertGallery.setVisibility(View.VISIBLE);
                advertGallery.showAdverts(getActivity(), llAdvertGalleryOvalPoint, advert);
            } else {
                rlAdvertGallery.setVisibility(View.GONE);
                advertGallery.clearAdverts();
            }
        } catch (Exception e) {
            // Any failure while showing falls back to the hidden, cleared state.
            rlAdvertGallery.setVisibility(View.GONE);
            advertGallery.clearAdverts();
            e.getLocalizedMessage();
        }
    }

    //开始轮播招聘信息
    private void startRecruitTicker() {
        try {
            //每隔5秒显示一条招聘信息
            if (null != recruitArray && recruitArray.length() > 0) {
                llRecruit.setVisibility(View.VISIBLE);
                // A new Timer is made only when none is running, so one rotation is active at a
                // time; the first tick is immediate, then one every 5000 ms.
                if (null == recruitTimer) {
                    recruitTimer = new Timer();
                    recruitTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            Message msg = new Message();
                            msg.what = 257;
                            // The index put in obj is not read by the handler, which uses the
                            // field directly.
                            msg.obj = recruitIndex;
                            handler.sendMessage(msg);
                        }
                    }, 0, 5 * 1000);//延迟0秒执行，每隔5秒执行一次。
                } else {
                    // Already rotating: instead of a second timer, fresh recruit items are
                    // requested; the call is dropped if a home data request is in flight.
                    loadHomeData("3"); //重新请求招聘信息
                }
            }
        } catch (Exception e) {
            e.getLocalizedMessage();
        }
    }

    //显示隐藏简历提示
    private void showResumeHint(JSONObject hint) {
        try {
            // Hidden when the prompt is switched off, the hint is missing or it has no text.
            if (!HomePageFragment.showHideResumePrompt || null == hint || TextUtils.isEmpty(hint.optString("text"))) {
                rlHideResumePrompt.setVisibility(View.GONE);
            } else {
                // Type 1 shows the fixed resume-hidden text with a tappable tail, but only while
                // the stored resume switch says hidden; other types show the server's text as is.
                if (hint.optInt("type") == 1) {  //处理简历公开的逻辑
                    if (!UserPrefs.getResumeSwitch()) {
                        rlHideResumePrompt.setVisibility(View.VISIBLE);
                        final String target = "公开简历";
                        String tag = "你的简历已经隐藏, HR不能搜索到你的简历哦! " + target;
                        SpannableString ss = new SpannableString(tag);
                        LinkSpan span = new LinkSpan(ContextCompat.getColor(getActivity(), R.color.color_ffc018));
                        span.setClickListener(new LinkSpan.SpanClickListener() {
                            @Override
                            public void onTap() {
                                makeResumePublic();
                            }
                        });
                        // Both spans cover the last target.length() characters; with the
                        // 4-character target the range is from tag.length()-4 to tag.length().
                        ss.setSpan(span, tag.length() - target.length(), tag.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE); //将目标文字设置为超链接
                        ss.setSpan(new UnderlineSpan(), tag.length() - target.length(), tag.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE); //添加下划线
                        tvHideResumePrompt.setText(ss);
                        tvHideResumePrompt.setMovementMethod(LinkMovementMethod.getInstance()); //高亮点击事件的文字
                        // Tag "1" tells refreshData this is the resume-hidden form of the prompt.
                        tvHideResumePrompt.setTag("1");
                    } else {
                        rlHideResumePrompt.setVisibility(View.GONE);
                    }
                } else { //处理其他的
                    rlHideResumePrompt.setVisibility(View.VISIBLE);
                    tvHideResumePrompt.setText(hint.optString("text"));
                }
            }
        } catch (Exception e) {
            rlHideResumePrompt.setVisibility(View.GONE);
            e.getLocalizedMessage();
        }
    }

    //公开简历
    private void makeResumePublic() {
        // The busy flag blocks repeat taps until the answer arrives; the success, failure and JSON
        // error branches each clear it.
        if (!isOpeningResume) {
            isOpeningResume = true;
            ToastUtils.showToast("简历公开中");
            NetWorkRequest.request(getActivity(), "set_open&open_mode=1", searchParams, new StringCallback() {
                @Override
                public void onResponse(String s) {
                    try {
                        JSONObject object = new JSONObject(s);
                        if (object.optBoolean("success")) {
                            // On success the local switch is flipped so later refreshes and
                            // showResumeHint treat the resume as open.
                            UserPrefs.setResumeSwitch(true);
                            rlHideResumePrompt.setVisibility(View.GONE);
                            isOpeningResume = false;
                            // Job state "4" is the one the dialog text names as not looking for
                            // work. Confirming jumps to main tab 4 with jobStatusChanged set, so
                            // the user can change it.
                            if (object.optJSONObject("data").optString("job_state_id").equals("4")) {
                                final CommonHintDialog dialog = new CommonHintDialog(getActivity(),
                                        "简历已公开，你的简历求职状态为“不考虑换工作”，HR不会主动联系你，是否更换求职状态");
                                dialog.setListener(new CommonHintDialog.HintDialogListener() {
                                    @Override
                                    public void onConfirm() {
                                        HomePageFragment.jobStatusChanged = true;
                                        MainActivity.sInstance.switchTab(4);
                                    }

                                    @Override
                                    public void onCancel() {
                                        HomePageFragment.jobStatusChanged = false;
                                    }
                                });
                                dialog.show();
                            } else {
                                ToastUtils.showToast("公开简历成功");
                            }
                        } else {
                            // Failure leaves the prompt visible so the user can tap the link
                            // again.
                            isOpeningResume = false;
                            ToastUtils.showToast("公开简历失败");
                        }
                    } catch (JSONException e) {
                        isOpeningResume = false;
                        e.getLocalizedMessage();
                    }
                }
            });
        }
    }

    //首页显示切换为完整版时如果是第一次使用弹出提示信息
    private void showGuideIfNeeded() {
        // Shown only while the stored first-use flag is set; the dialog is given the
        // switch-to-full-version icon and cannot be dismissed by tapping outside.
        if (UserPrefs.getFirstInBlueFlag()) {
            HomePageNoticeDialog dialog = new HomePageNoticeDialog(getActivity(), ivSwitchToFullVersion);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }
    }

    //更新招聘相关控件的显示
    private void updateRecruitVisibility() {
        String code = UserPrefs.getHistoryLocationCityCode();
        // A city counts as a recruit area only when its code is non-empty and starts with "03".
        isRecruitArea = !TextUtils.isEmpty(code) && code.startsWith("03");
        llRecruit.setVisibility(isRecruitArea ? View.VISIBLE : View.GONE);  //招聘栏目
        // INVISIBLE rather than GONE keeps the three area buttons' space, so the row layout does
        // not shift between cities.
        btnRentalHouse.setVisibility(isRecruitArea ? View.VISIBLE : View.INVISIBLE);  //安居专区
        btnCivilServant.setVisibility(isRecruitArea ? View.VISIBLE : View.INVISIBLE); //公务员专区
        btnPartTimeWork.setVisibility(isRecruitArea ? View.VISIBLE : View.INVISIBLE); //兼职专区
    }

    //切换推荐职位和热门职业的tab(isRecommend为true代表展示推荐职位tab,为false展示的时热门职业)
    private void switchTab(boolean isRecommend) {
        // Both the in-page and floating title pairs are recolored so the two bars always agree;
        // the chosen tab gets base_color.
        tvRecommendPositionTitle.setTextColor(ContextCompat.getColor(getActivity(), isRecommend ? R.color.base_color : R.color.color_333333));
        tvHotJobTitle.setTextColor(ContextCompat.getColor(getActivity(), isRecommend ? R.color.color_333333 : R.color.base_color));
        tvRecommendPositionTitleB.setTextColor(ContextCompat.getColor(getActivity(), isRecommend ? R.color.base_color : R.color.color_333333));
        tvHotJobTitleB.setTextColor(ContextCompat.getColor(getActivity(), isRecommend ? R.color.color_333333 : R.color.base_color));
        llRecommendPositionLayout.setVisibility(isRecommend ? View.VISIBLE : View.GONE);  //设置推荐职位的显示
        llAllHotJobLayout.setVisibility(isRecommend ? View.GONE : View.VISIBLE); //设置热门行业的显示
        //将热门职业列表填充为本地数据
        if (!isRecommend && llHotJob.getChildCount() < 1) {
            // Hot jobs are read from the raw file only when the tab is shown while its list is
            // still empty.
            loadJobCategories();
        }
    }

    //推荐职位状态(1加载中,2加载完成,3没数据)
    private void showPositionState(int state) {
        // State 3 shows the empty message only if no list is on screen, so a failed refresh keeps
        // earlier rows; the text depends on whether the network is available.
        if (state == 3) {
            if (llRecommendPosition.getVisibility() == View.GONE) {
                rlLoadingRecommendPosition.setVisibility(View.VISIBLE);
                ivLoadingProgress.setVisibility(View.GONE);
                tvLoadingRecommendPosition.setText(CommonUtils.isNetworkAvailable() ? "暂无推荐职位" : "网络不给力，请稍后再试");
                tvLoadingRecommendPosition.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.mipmap.wuwangluox1), null, null, null);
            }
        } else {
            if (state == 1) {
                tvLoadingRecommendPosition.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                ivLoadingProgress.setVisibility(View.VISIBLE);
                tvLoadingRecommendPosition.setText("努力加载中...");
            }
            // States 1 and 2 toggle the loading panel and the list as opposites: 1 runs the
            // animation and shows the panel, 2 stops it and shows the list.
            setLoadingAnimation(state == 1); //控制动画
            rlLoadingRecommendPosition.setVisibility(state == 1 ? View.VISIBLE : View.GONE);
            llRecommendPosition.setVisibility(state == 2 ? View.VISIBLE : View.GONE);
        }
    }

    //设置加载动画
    private void setLoadingAnimation(boolean state) {
        // The progress image's background must be an AnimationDrawable for this cast to succeed.
        AnimationDrawable drawable = (AnimationDrawable) ivLoadingProgress.getBackground();
        if (state) {
            drawable.start();
        } else {
            drawable.stop();
        }
    }

    //加载推荐职位
    private void loadRecommendPositions() {
        // Sends recommendParams as they stand; the answer fills the list through
        // addRecommendPositionItems or sets state 3.
        NetWorkRequest.request(getActivity(), "simple_job_recommend", recommendParams, new StringCallback() {
            @Override
            public void onResponse(String s) {
                try {
                    JSONObject object = new JSONObject(s);
                    if (object.getBoolean("success")) {
                        JSONObject pageInfo = object.optJSONObject("page");
                        String totalnum= pageInfo.optString("page_totalnum");
                        // page_totalnum decides the more-link: 25 shows it, 7 hides it, and 0
                        // leaves it as it was.
                        if (Integer.valueOf(totalnum)>10){
                            rlMoreRecommendPosition.setVisibility(View.VISIBLE);
                        }else if(Integer.valueOf(totalnum)==0){
                            //不处理
                        }else {
                            rlMoreRecommendPosition.setVisibility(View.GONE);
                        }
                        JSONArray jobs = object.optJSONArray("data"); //获取推荐职位列表
                        if (jobs != null && jobs.length() > 0) {
                            // Only the first page records the server time as updateflag in
                            // recommendParams for later requests.
                            if (pageIndex == 1) {
                                recommendParams.put("updateflag", object.optString("time")); //记录更新标识
                                pageInfo.optJSONObject("spread_brand");
                            }
                            addRecommendPositionItems(jobs);
                            showPositionState(2);
                        } else {
                            showPositionState(3);
                        }
                    } else {
                        showPositionState(3);
                    }
                } catch (JSONException e) {
                    showPositionState(3);
                    e.printStackTrace();
                }
            }
        });
    }

    // One row per recommended job, bound as the "more" list binds them; a row opens its job.
    private void addRecommendPositionItems(JSONArray jobs) {
        // Copies the JSON array into a list the adapter can hold; a non-object entry becomes null.
        List<JSONObject> jobList = new ArrayList<>();
        for (int i = 0; i < jobs.length(); i++) jobList.add(jobs.optJSONObject(i));
        // The answer may come after the page left its screen: the rows bind with the list's own activity.
        BlueMorePositionsAdapter rows = new BlueMorePositionsAdapter(CommonUtils.getActivity(llAddRecommendPositionItemLayout));
        rows.setData(jobList);
        // Old rows are removed so each answer replaces the list rather than appending to it.
        llAddRecommendPositionItemLayout.removeAllViews();
        for (int i = 0; i < jobList.size(); i++) {
            // Each row is asked from the adapter with no view to reuse and added straight into the
            // layout instead of a list view.
            View row = rows.getView(i, null, llAddRecommendPositionItemLayout);
            // Flag and spread id are read per row so each click handler opens its own job.
            String jobFlag = jobList.get(i).optString("job_flag");
            String spreadId = jobList.get(i).optString("spread_id");
            row.findViewById(R.id.rl_positionLayout).setOnClickListener(v -> {
                // The job is marked as viewed before its detail page opens.
                JobUtils.addViewed(jobFlag);
                JobDetailSlideActivity.startWithExtras(getActivity(), "BlueHomePageFragment", jobFlag, spreadId, "", "", "", 0);
            });
            llAddRecommendPositionItemLayout.addView(row);
        }
    }

    //重置参数(分页加载的时候会修改这些参数)
    private void resetRecommendParams() {
        try {
            // Back to page 1, size 10, offset 0, dropping any keys added by updateflag or the
            // more-link.
            recommendParams.clear();
            recommendParams.put("page_pagesize", "10");
            recommendParams.put("page_pageno", "1");
            recommendParams.put("offset", "0");
        } catch (Exception e) {
            e.getLocalizedMessage();
        }
    }

    //定位完成再加载推荐职位
    private void loadRecommendPositionsWithLocation() {
        // The loading state shows only when no rows exist, so refreshing over a filled list keeps
        // it visible.
        if (llAddRecommendPositionItemLayout.getChildCount() < 1) showPositionState(1);
        LocationHelper.getInstance().requestLocation(getActivity(), new LocationHelper.LocationCallback() {
            @Override
            public void onResult(boolean s) {
                // Loads whatever the location outcome is; the result flag is not read.
                loadRecommendPositions();
            }
        });
    }

    //刷新当前显示的tab
    private void refreshCurrentTab() {
        // Picks the load by which tab's area is visible: recommendations are refetched each time,
        // hot jobs only when still empty.
        if (llRecommendPositionLayout.getVisibility() == View.VISIBLE) { //显示的是推荐职位
            loadRecommendPositionsWithLocation();
        } else {
            if (llAllHotJobLayout.getVisibility() == View.VISIBLE && llHotJob.getChildCount() < 1 ) { //当前显示的是热门行业
                loadJobCategories();
            }
        }
    }

    /**
     * 扫描二维码权限请求的回调
     */
    @Override
    public void onPermissionResult(Object requestCode, List<String> deniedPermissions, boolean never) {
        // The scanner page is opened only when the camera is among the permissions reported as
        // granted.
        if (never && deniedPermissions.contains(Manifest.permission.CAMERA)) {
            CommonUtils.startActivity(getActivity(), ErWeiMaScanActivity.class);
        }
    }

    //滚动监听
    @Override
    public void onScrolled(int l, int t, int oldl, int oldt) {
        // 在这里处理滚动变化事件
        if (t > llChangeLayoutTitleA.getTop()) {
            //ll_changeLayoutTitleB
            llChangeLayoutTitleB.setVisibility(View.VISIBLE);
        } else {
            // Scrolled back above the in-page titles, the floating copy hides again.
            llChangeLayoutTitleB.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        initStatusBar(R.color.color_ffffff);  //设置状态栏和颜色
        // A logged-out user never sees the resume prompt.
        if (TextUtils.isEmpty(UserPrefs.getToken())) rlHideResumePrompt.setVisibility(View.GONE);
        // Restarts the rotation stopped by onPause, but only for a recruit area and only if
        // onActivityResult has not already restarted it.
        if (null == recruitTimer && isRecruitArea) startRecruitTicker();  //恢复轮播招聘信息
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancel and purge stop the timer and drop its task; nulling the field lets the next
        // startRecruitTicker build a new one.
        if (null != recruitTimer) {  //关闭轮播招聘的定时器
            recruitTimer.cancel();
            recruitTimer.purge();
            recruitTimer = null;
        }
    }

    /**
     * This and the lifecycle overrides below only call through to the superclass.
     */
    @Override
    public void onStart() {
        super.onStart();
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }


    @Override
    public void onDetach() {
        super.onDetach();
    }
}
