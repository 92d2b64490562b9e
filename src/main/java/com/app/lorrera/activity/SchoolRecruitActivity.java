/*
 * Campus recruitment home screen: a list of recommended positions under a header that holds an
 * advert gallery, quick-entry tiles, famous-company tiles and a strip that scrolls exam titles two
 * at a time. loadData builds a comma-separated list of section type codes, and loadSchoolHome
 * requests them in one call and routes each returned element by its "type" to a show method.
 * Paging state (pageIndex, pageTitle) is shared by refresh, pull-up, retry and the return from the
 * job-intention screen. A Timer posts to scrollHandler every 3 seconds, and the timer is stopped
 * in onPause and started again in onResume.
 */
package com.app.lorrera.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.lorrera.NetWorkRequest;
import com.app.lorrera.R;
import com.app.lorrera.activity.adapter.PositionAdapter;
import com.app.lorrera.callback.StringCallback;
import com.app.lorrera.utils.ApiUrlBuilder;
import com.app.lorrera.utils.CommonUtils;
import com.app.lorrera.utils.ImageLoader;
import com.app.lorrera.utils.JobUtils;
import com.app.lorrera.utils.LogUtils;
import com.app.lorrera.utils.UserPrefs;
import com.app.lorrera.widget.AdvertGallery;
import com.app.lorrera.widget.SListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 校园招聘首页
 */
public class SchoolRecruitActivity extends BaseActivity{

    private PositionAdapter adapter;                                                              //推荐职位Adapter
    /**
     * Holds the rows of every page loaded so far. It is cleared when a page-1 response arrives and
     * when loading state 1 is set, and it is handed to the adapter after each recommendation
     * response.
     */
    private List<JSONObject> recommendList = new ArrayList<>();                                   //推荐职位List

    private SwipeRefreshLayout swipeRefreshLayout;                                                //页面刷新

    private RelativeLayout loadingRecommendLayout , civilGraduateLayout;                          //加载推荐职位、公务员考试Layout
    private TextView loadingRecommendText;                                                        //加载推荐职位Text
    private ImageView loadingRecommendProgress;                                                   //加载推荐职位进度Img
    private TextView civilGraduate1Text , civilGraduate2Text;                                      //公务员考试滚动数据

    private LinearLayout quickEntryLayout , addQuickEntryLayout;                                  //快捷通道Layout
    private LinearLayout famousCompanyLayout , addFamousCompanyLayout;                            //知名企业Layout

    private View headerView;                                                                      //头布局
    private FrameLayout advertGalleryContainer;                                                   //广告栏Layout
    private LinearLayout advertGalleryPointLayout;                                                //广告栏滚动点Layout
    private JSONObject advertData;                                                                //广告栏数据
    
    /**
     * One map reused by every request: each call overwrites the three paging keys before sending,
     * so they always carry the current paging state.
     */
    private HashMap<String,String> requestParams = new HashMap<>();                               //请求参数
    private final String defaultFlag = "0";
    
    /**
     * The what code the timer thread sends; scrollHandler ignores any other message.
     */
    private final int timerMessage = 257;                                                         //定时滚动message
    private Timer scrollTimer = null;                                                             //定时滚动定时器
    private int scrollIndex = 0;                                                                  //滚动计数器（从0开始 , 每次+2）
    /**
     * Filled from the cached exam data; while it is null or empty, timer ticks change nothing.
     */
    private JSONArray scrollList = null;                                                          //公务人员考试列表（滚动数据）
    /**
     * Opened in a web view when the exam strip is tapped; when empty, the tap does nothing.
     */
    private String civilGraduateUrl;                                                              //公务员考试链接

    private final int resumeRequestCode = 258;                                                    //编辑求职意向的请求码

    private AdvertGallery advertGallery;                                                          //广告栏
    private SListView listView;                                                                   //列表

    /**
     * 滚动数据的handler
     */
    private Handler scrollHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Each tick shows the next pair of titles. For a 3-item list: the first tick gives
            // index 2 and shows items 0 and 1; the next gives index 4, shows item 2, finds no item
            // 3 and resets to 0 while the second line keeps its old title; the third tick starts
            // again at items 0 and 1.
            if(msg.what == timerMessage && scrollList != null && scrollList.length()>0){
                scrollIndex += 2;
                JSONObject firstRecruit = scrollList.optJSONObject(scrollIndex - 2);
                JSONObject secondRecruit = scrollList.optJSONObject(scrollIndex - 1);
                civilGraduateLayout.setVisibility(View.VISIBLE);//有滚动数据时显示"公务员考试"的Layout
                if(firstRecruit != null){
                    civilGraduate1Text.setText(firstRecruit.optString("title"));
                }else{
                    scrollIndex = 0;
                }
                if(secondRecruit != null){
                    civilGraduate2Text.setText(secondRecruit.optString("title"));
                }else{
                    scrollIndex = 0;
                }
            }
            // Returning false lets the Handler's own handleMessage run too, and that is not
            // overridden here.
            return false;
        }
    });
    
    

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_school_recruit);
        initViews();                                                                              //初始化布局操作
        // Must run after initViews, because loadData and the show methods it reaches write to the
        // header views found there.
        loadData();                                                                               //加载数据的方法
        initStatusBar(R.color.color_ffffff);
    }

    /**
     * 初始化布局操作
     */
    public void initViews(){
        initLoadingViews();                                                                       //初始化加载页面
        initLoadingFailViews();                                                                   //初始化加载失败页面
        // Looked up before initHeaderView, which attaches the header to this list.
        listView = (SListView) findView(R.id.listView);
        initHeaderView();                                                                         //初始化ListHeaderView
        initListView();                                                                           //初始化ListView
        findViewAndBindClick(R.id.iv_back , true);
        findViewAndBindClick(R.id.tv_search , true);
        // The page starts in loading status 1. The content is switched in later by the
        // showLoadingStateOnly(2) calls made after quick entries or companies render.
        showLoadingStateOnly(1);
    }

    /**
     * 初始化ListHeaderView
     */
    private void initHeaderView() {
        // Inflation and the view lookups happen once; the header is still added to the list on
        // every call.
        if(headerView == null){
            headerView = LayoutInflater.from(this).inflate(R.layout.actvity_school_recruit_header , null);
            civilGraduate1Text = (TextView) findChildView(headerView , R.id.tv_civilGraduate01);
            civilGraduate2Text = (TextView) findChildView(headerView , R.id.tv_civilGraduate02);
            findChildViewAndBindClick(headerView , R.id.tv_moreFamousCompany , true);
            loadingRecommendText = (TextView) findChildView(headerView , R.id.tv_loadingRecommendPosition);
            findChildViewAndBindClick(headerView , R.id.tv_editRecommendCondition , true);
            loadingRecommendProgress = (ImageView) findChildView(headerView , R.id.iv_loadingRecommendPositionProgress);
            advertGalleryContainer = (FrameLayout) findChildView(headerView , R.id.fl_advertGallery);
            loadingRecommendLayout = (RelativeLayout) findChildViewAndBindClick(headerView , R.id.rl_loadingRecommendPosition , true);
            civilGraduateLayout = (RelativeLayout) findChildViewAndBindClick(headerView, R.id.rl_civilGraduate, true);
            advertGalleryPointLayout = (LinearLayout) findChildView(headerView , R.id.ll_advertGalleryOvalPoint);
            addQuickEntryLayout = (LinearLayout) findChildView(headerView , R.id.ll_addQuickEntry);
            addFamousCompanyLayout = (LinearLayout) findChildView(headerView , R.id.ll_addFamousCompany);
            quickEntryLayout = (LinearLayout) findChildView(headerView , R.id.ll_quickEntry);
            famousCompanyLayout = (LinearLayout) findChildView(headerView , R.id.ll_famousCompany);
            advertGallery = (AdvertGallery) findChildView(headerView , R.id.advertGallery);
        }
        listView.addHeaderView(headerView);
    }

    /**
     * 初始化ListView
     */
    private void initListView() {
        swipeRefreshLayout = (SwipeRefreshLayout) findView(R.id.swipeRefreshLayout);
        listView.setSwipeRefreshLayout(swipeRefreshLayout);
        adapter = new PositionAdapter(this);
        listView.setAdapter(adapter);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {//刷新职位信息
                swipeRefreshLayout.setRefreshing(true);
                // Clearing pageTitle and going back to page 1 sends an empty updateflag, and the
                // page-1 response then replaces the list instead of appending to it.
                pageTitle = "";
                pageIndex = 1;
                loadSchoolHome("5");
            }
        });
        listView.setUpPullRefreshListener(new SListView.OnPullUpRefreshListener() {
            @Override
            public void onPullUpRefresh() {
                // Asks for the next page; if the response reports failure, loadSchoolHome steps
                // pageIndex back so the same page is requested again.
                pageIndex += 1;
                loadSchoolHome("5");
            }
        });
    }

    /**
     * 加载广告栏 , 滚动 , 快捷通道 , 知名企业数据的方法
     */
    private void loadData(){
        // Sections 2 and 3 are always requested; the others are added only when nothing is held
        // for them. On a first launch with nothing cached this gives "2,3,5,1,4"; with
        // recommendations, advert data and cached exam data already held it is just "2,3".
        String type = "2,3";
        if(recommendList == null || recommendList.size() <=0){
            type += ",5";
            setLoadingState(1);
        }
        if(advertData == null){
            type += ",1";
        }else{
            showAdvertGallery();
        }
        // Cached exam data is shown at once, and type 4 is requested only when the cache entry
        // keyed "12" is empty.
        String centerTypeCriut = JobUtils.getCache("12");
        if(TextUtils.isEmpty(centerTypeCriut)){
            type += ",4";
        }else{
            loadCachedCriutAndTime();
        }
        loadSchoolHome(type);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        Intent intent;
        switch (view.getId()){
            case R.id.iv_back:
                finish();
                break;
            case R.id.rl_civilGraduate:
                if(!TextUtils.isEmpty(civilGraduateUrl)){
                    CommonUtils.startActivity(this, X5WebView.class, "url", civilGraduateUrl);
                }
                break;
            case R.id.rl_loadingRecommendPosition:
                // A retry from the recommendation placeholder shows the spinner only when no rows
                // are listed. Unlike swipe refresh, it keeps the current pageTitle.
                if(recommendList == null || recommendList.size()<=0){
                    setLoadingState(1);
                }
                pageIndex = 1;
                loadSchoolHome("5");
                break;
            case R.id.tv_editRecommendCondition:
                // An empty token sends the user to log in. Otherwise, a user without a resume goes
                // to create one, and a user with one edits job intentions for a result.
                if(TextUtils.isEmpty(UserPrefs.getToken())){
                    LoginActivity.startLogin(this);
                }else{
                    if(!UserPrefs.getResumeFlag()){//无简历
                        CommonUtils.startActivity(this , ResumeEditActivity.class);
                    }else{
                        intent = new Intent(this , ResumeJobIntentionActivity.class);
                        intent.putExtra("comeFromThatActivity" , SchoolRecruitActivity.class.getSimpleName());
                        startActivityForResult(intent , resumeRequestCode);
                    }
                }
                break;
            case R.id.tv_moreFamousCompany:                                    //校园知名企业-更多
                CommonUtils.openWebPage(this , ApiUrlBuilder.buildMobileUrl() + "school_famous_company&hddIsFamous=3" , "0");
                break;
            case R.id.tv_search:
                CommonUtils.openWebPage(this , ApiUrlBuilder.buildMobileUrl() + "school_famous_company" , "0");
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A saved job intention resets paging exactly as swipe refresh does, so the
        // recommendations reflect the new conditions.
        if(requestCode == resumeRequestCode && resultCode == RESULT_OK){//设置好搜索意向，可刷新推荐职位列表
            if(recommendList == null || recommendList.size() <=0){
                setLoadingState(1);
            }
            pageTitle = "";
            pageIndex = 1;
            loadSchoolHome("5");
        }
    }

    /**
     * 加载校园首页数据
     * @param type 加载类型 , 1:广告栏 , 2:快捷通道 , 3:知名企业 , 4:考编类 , 5:推荐职位
     */
    public void loadSchoolHome(final String type){
        // pageSize and pageTitle come from BaseActivity; pageTitle is sent as "updateflag" and is
        // empty until a page-1 recommendation response sets it.
        requestParams.put("page_pageno", ""+pageIndex);
        requestParams.put("page_pagesize", ""+pageSize);
        requestParams.put("updateflag", pageTitle);
        // The type list is appended to the endpoint name. A successful response carries a "data"
        // array whose elements each hold a "type" code and their own "data".
        NetWorkRequest.request(this , "school_home_data&type="+type , requestParams, new StringCallback() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if(jsonObject.optBoolean("success")){
                        JSONArray array = jsonObject.optJSONArray("data");
                        for (int i = 0; array != null && i < array.length(); i++) {
                            JSONObject object = array.optJSONObject(i);
                            // Elements with a type code other than 1 to 5 are skipped.
                            switch (object.optInt("type")){
                                case 1://广告栏
                                    advertData = object.optJSONObject("data");
                                    showAdvertGallery();
                                    break;
                                case 2://快捷通道
                                    JSONArray quickEntryArray = object.optJSONArray("data");
                                    if(quickEntryArray != null){
                                        showQuickEntries(quickEntryArray);
                                    }
                                    break;
                                case 3://名企推荐
                                    JSONArray companyArray = object.optJSONArray("data");
                                    if(companyArray != null){
                                        showFamousCompanies(companyArray);
                                    }
                                    break;
                                case 4://公务员考试(考编类)
                                    JSONObject civilData = object.optJSONObject("data");
                                    // The exam data is written to the cache, or an empty string if
                                    // absent, and then read back through the same path used at
                                    // startup. An empty string stops the timer.
                                    JobUtils.saveCache("12", civilData == null ? "" : civilData.toString());
                                    loadCachedCriutAndTime();
                                    break;
                                case 5://推荐职位
                                    // The timestamp comes from the top level of the response, not
                                    // from the element.
                                    showRecommendPositions(object.optJSONArray("data") , jsonObject.optString("time"));
                                    break;
                            }
                        }
                    }else{
                        // When the content is already visible, only a recommendation request ("5")
                        // reacts to failure: for example, a failed page 3 sets pageIndex back to 2
                        // so the next pull asks for 3 again. When content is not visible yet, the
                        // whole page shows failure status 3.
                        if(swipeRefreshLayout.getVisibility() == View.VISIBLE){
                            if(type.equals("5")){
                                if(pageIndex > 1){
                                    pageIndex--;
                                }
                                listView.onLoadFinished(false , false);
                            }
                        }else{
                            showLoadingStateOnly(3);
                        }
                    }
                }catch (JSONException e){
                    showLoadingStateOnly(3);
                    LogUtils.logError(e.getLocalizedMessage());
                }finally {
                    // Runs on success, failure and parse errors alike, so the swipe spinner always
                    // stops.
                    swipeRefreshLayout.setRefreshing(false);
                }
            }
        });
    }

    /**
     * 显示广告栏
     */
    public void showAdvertGallery() {
        try {
            // A missing object, a missing inner array, an empty array or any exception all hide
            // the gallery and clear its adverts.
            if(advertData == null){
                advertGalleryContainer.setVisibility(View.GONE);
                advertGallery.clearAdverts();
                return;
            }
            // The slides sit one level deeper, in advertData's own "data" array.
            JSONArray array = advertData.optJSONArray("data");
            if(array != null && array.length()>0){
                advertGalleryContainer.setVisibility(View.VISIBLE);
                advertGallery.showAdverts(this, advertGalleryPointLayout , array);
            }else{
                advertGalleryContainer.setVisibility(View.GONE);
                advertGallery.clearAdverts();
            }
        }catch (Exception e){
            advertGalleryContainer.setVisibility(View.GONE);
            advertGallery.clearAdverts();
            e.getLocalizedMessage();
        }
    }

    /**
     * 加载"公务员考试"或者"考编速递"
     */
    private void loadCachedCriutAndTime(){
        try {
            // The strip stays hidden until the next timer tick finds titles in scrollList and
            // shows it.
            civilGraduateLayout.setVisibility(View.GONE);
            String centerTypeCriut = JobUtils.getCache("12");
            if(!TextUtils.isEmpty(centerTypeCriut)){
                JSONObject civil = new JSONObject(centerTypeCriut);
                scrollList = civil.optJSONArray("list");
                civilGraduateUrl = civil.optString("criut_url");
                // Starts a timer only when none is running, so two timers never post ticks at the
                // same time.
                if(scrollTimer == null){
                    startScrollTimer();
                }
            }else{
                // No cached data, so the ticks are stopped; note that onResume starts a timer
                // again, and its ticks do nothing while scrollList is empty.
                if(scrollTimer != null){
                    scrollTimer.cancel();
                    scrollTimer = null;
                }
            }
        }catch (Exception e){
            e.getLocalizedMessage();
            LogUtils.logError(e.getLocalizedMessage());
        }
    }
    
    /**
     * 显示快捷通道
     */
    private void showQuickEntries(JSONArray array){
        try {
            // Hiding and emptying the container first means repeated responses rebuild the tiles
            // instead of adding duplicates. An empty array leaves the section hidden.
            quickEntryLayout.setVisibility(View.GONE);
            addQuickEntryLayout.removeAllViews();
            int screenWidth = CommonUtils.getDisplayMetrics(this).widthPixels;
            // Each tile takes a fifth of the screen width, for example 216 px on a 1080 px screen.
            int quickEntryLlWidth = screenWidth / 5;
            if(array != null && array.length()>0){
                for (int i = 0; i < array.length(); i++) {
                    final JSONObject entry = array.optJSONObject(i);
                    View quickEntryV = LayoutInflater.from(this).inflate(R.layout.item_graduate_quick_entry , null);
                    TextView quickEntryName = (TextView) quickEntryV.findViewById(R.id.tv_quickEntry);
                    ImageView quickEntryIcon = (ImageView) quickEntryV.findViewById(R.id.iv_quickEntryIcon);
                    LinearLayout llQuickEntry = (LinearLayout) quickEntryV.findViewById(R.id.ll_quickEntry);
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) llQuickEntry.getLayoutParams();
                    params.width = quickEntryLlWidth;
                    llQuickEntry.setLayoutParams(params);
                    quickEntryName.setText(entry.optString("title"));
                    String picurl = entry.optString("icon");
                    ImageLoader.getInstance().loadImage(SchoolRecruitActivity.this , picurl, quickEntryIcon, R.mipmap.campus_default_icon);
                    final String face = entry.optString("face");
                    quickEntryV.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // "face" selects the target: "0" opens the entry's url in a web view,
                            // "11" and "12" open native screens, and any other value, or an empty
                            // one, does nothing.
                            if(!TextUtils.isEmpty(face)){
                                if(face.equals("0")){
                                    Intent intent = new Intent(SchoolRecruitActivity.this , X5WebView.class);
                                    intent.putExtra("url" , entry.optString("url"));
                                    intent.putExtra("show_top" , entry.optString("show_top"));
                                    startActivity(intent);
                                }else if(face.equals("11")){//校园招聘会
                                    CommonUtils.startActivity(SchoolRecruitActivity.this , CampusRecruitmentActivity.class);
                                }else if(face.equals("12")){//校园宣讲会
                                    CommonUtils.startActivity(SchoolRecruitActivity.this , CampusTalkActivity.class);
                                }
                            }
                        }
                    });
                    addQuickEntryLayout.addView(quickEntryV);
                }
                quickEntryLayout.setVisibility(View.VISIBLE);
                // Rendering this section is one of the points where the page moves to content
                // status 2.
                showLoadingStateOnly(2);
            }
        }catch (Exception e){
            quickEntryLayout.setVisibility(View.GONE);
            LogUtils.logError(e.getLocalizedMessage());
        }
    }

    /**
     * 显示知名企业
     */
    private void showFamousCompanies(JSONArray array){
        try {
            famousCompanyLayout.setVisibility(View.GONE);
            addFamousCompanyLayout.removeAllViews();
            if(array != null && array.length() >0){
                // A single company leaves the section hidden and empty, since the container was
                // already cleared above.
                if(array.length() < 2){
                    return;
                }
                for (int i = 0; i < array.length(); i++) {
                    final JSONObject company = array.optJSONObject(i);
                    View companyView = LayoutInflater.from(SchoolRecruitActivity.this).inflate(R.layout.item_graduate_famous_company , null);
                    TextView famousCompanyName = (TextView) findChildView(companyView , R.id.tv_famousCompanyName);
                    TextView famousCompanyJobCount = (TextView) findChildView(companyView , R.id.tv_famousCompanyRecruitJob);
                    TextView famousCompanyRefreshTime = (TextView) findChildView(companyView , R.id.tv_famousCompanyUpdateDate);
                    ImageView famousCompanyLogo = (ImageView) findChildView(companyView , R.id.iv_famousCompanyLog);
                    famousCompanyName.setText(company.optString("company_shortname"));
                    String refreshTime = company.optString("refresh_time_text");
                    famousCompanyRefreshTime.setText(refreshTime + "更新");
                    String jobCount = company.optString("job_count");
                    famousCompanyJobCount.setText(jobCount + "个职位");
                    ImageLoader.getInstance().loadImage(SchoolRecruitActivity.this , company.optString("logo_path") , famousCompanyLogo , R.mipmap.company_default_img);
                    companyView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            HashMap<String , String> params = new HashMap<>();
                            params.put("company_flag" , company.optString("company_flag"));
                            params.put("showWhichPage" , "1");
                            params.put("from_school" , "1");
                            CommonUtils.startActivity(SchoolRecruitActivity.this , CompanyDetailActivity.class , params);
                        }
                    });
                    addFamousCompanyLayout.addView(companyView);
                }
                // The "more" tile is added only for three or more companies; exactly two shows
                // just the two tiles.
                if(array.length() > 2){
                    View moreFamousCompanyV = LayoutInflater.from(this).inflate(R.layout.item_gradurate_famous_company_more , null);
                    moreFamousCompanyV.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            CommonUtils.openWebPage(SchoolRecruitActivity.this , ApiUrlBuilder.buildMobileUrl() + "school_famous_company&hddIsFamous=3" , "0");
                        }
                    });
                    addFamousCompanyLayout.addView(moreFamousCompanyV);
                }
                famousCompanyLayout.setVisibility(View.VISIBLE);
                showLoadingStateOnly(2);
            }
        }catch (Exception e){
            famousCompanyLayout.setVisibility(View.GONE);
            LogUtils.logError(e.getLocalizedMessage());
        }
    }

    /**
     * 推荐职位
     * @param array 数据数组
     * @param time 数据时间戳
     */
    private void showRecommendPositions(JSONArray array , String time){
        try {
            if(array != null){
                // A page-1 response stores its timestamp as pageTitle, which is sent as updateflag
                // on later page requests, and replaces the previous rows.
                if (pageIndex == 1) {//第一页清空
                    pageTitle = time;
                    recommendList.clear();
                }
                for (int i = 0; i < array.length(); i++) {
                    recommendList.add(array.optJSONObject(i));
                }
                // The second argument reports whether this page returned any rows.
                listView.onLoadFinished(true , array.length() > 0);
                if(recommendList.size() > 0){
                    setLoadingState(2);
                }else{
                    setLoadingState(3);
                }
                return;
            }
            // With no array in the response, the placeholder state depends only on what is already
            // listed.
            if(recommendList == null || recommendList.size() == 0){
                setLoadingState(3);
            }else{
                setLoadingState(2);
            }
        }catch (Exception e){
            setLoadingState(3);
            LogUtils.logError(e.getLocalizedMessage());
        }finally {
            // Runs on every path, so the adapter always shows the current list, including after a
            // clear.
            adapter.setData(recommendList);
        }
    }

    /**
     * 设置推荐职位的加载显示状态
     * @param state 加载状态，1=loading中，2=loading结束隐藏，3=loading失败，
     */
    private void setLoadingState(int state){
        // While the list itself is gone, the placeholder is left as it is.
        if(listView.getVisibility() == View.GONE){
            return;
        }
        if(1 == state){//加载中
            // State 1 drops the existing rows so the placeholder spinner stands alone.
            recommendList.clear();
            loadingRecommendLayout.setVisibility(View.VISIBLE);
            loadingRecommendText.setCompoundDrawablesWithIntrinsicBounds(null , null , null , null);
            loadingRecommendProgress.setVisibility(View.VISIBLE);
            loadingRecommendText.setText("努力加载中...");
            setAnimationRunning(loadingRecommendProgress, true);
        }else if(3 == state){//加载失败
            // A failure with rows already listed leaves them visible and shows no message.
            if(recommendList == null || recommendList.size() <=0){
                setAnimationRunning(loadingRecommendProgress , false);
                loadingRecommendLayout.setVisibility(View.VISIBLE);
                loadingRecommendProgress.setVisibility(View.GONE);
                loadingRecommendText.setText(CommonUtils.isNetworkAvailable() ? "暂无推荐职位" : "网络不给力，请稍后再试");
                loadingRecommendText.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.mipmap.wuwangluox1), null, null, null);
            }
        }else if(2 == state){//加载结束，隐藏
            if(recommendList != null && recommendList.size()>0){
                setAnimationRunning(loadingRecommendProgress, false);
                loadingRecommendLayout.setVisibility(View.GONE);
            }else{
                // "Finished" with nothing to show is treated as failure, which shows the empty or
                // offline message.
                setLoadingState(3);
            }
        }
    }

    /**
     * 启动滚动定时器，每3秒滚动一次
     */
    private void startScrollTimer(){
        scrollTimer = new Timer();
        // Delay 0 and period 3000 ms: the first tick fires at once, and every following tick comes
        // 3 seconds later.
        scrollTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                scrollHandler.sendEmptyMessage(timerMessage);
            }
        },0,3000);
    }

    @Override
    public void onLoadingFailClick() {
        super.onLoadingFailClick();
        // Reruns the full startup request, which again asks only for the sections not yet held.
        loadData();
    }

    @Override
    public void showLoadingState(int status, String message) {
        super.showLoadingState(status, message);
        // Only status 2 shows the list. loadSchoolHome reads this visibility to decide between a
        // paging rollback and a full-page failure.
        swipeRefreshLayout.setVisibility(status == 2 ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // A cancelled Timer cannot be scheduled again, so the field is cleared and onResume builds
        // a new one.
        if(scrollTimer != null){
            scrollTimer.cancel();
            scrollTimer = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(scrollTimer == null){
            // Restarts ticking after a pause; the handler ignores ticks while there is no exam
            // data.
            startScrollTimer();
        }
    }
}
