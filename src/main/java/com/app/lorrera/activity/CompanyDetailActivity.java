/*
 * Shows one company's detail page, built from two independent server requests that both start in
 * initData. "query_company_info" fills the header, abstract, welfare, photos, products, video,
 * team, interview ratings, business record and transit route. "query_company_position" fills a
 * paged, label-filtered job list inside a bottom sheet. Both requests read the intent-derived
 * params map, which the position loader and the label filter also write to, so later company
 * reloads carry those extra keys. Taps on follow, report, share, screenshot and "want to see" send
 * a user without a token to login first.
 */
package com.app.lorrera.activity;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.Group;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.BottomSheetBehavior;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.lorrera.NetWorkRequest;
import com.app.lorrera.R;
import com.app.lorrera.activity.adapter.CompanyPositionAdapter;
import com.app.lorrera.activity.adapter.DialogJobAddressAdapter;
import com.app.lorrera.activity.adapter.ManagerPagerAdapter;
import com.app.lorrera.activity.adapter.ProductPagerAdapter;
import com.app.lorrera.activity.adapter.WelfareAdapter;
import com.app.lorrera.utils.ApiUrlBuilder;
import com.app.lorrera.utils.CommonUtils;
import com.app.lorrera.utils.DateUtils;
import com.app.lorrera.utils.ImageFileUtils;
import com.app.lorrera.utils.ImageLoader;
import com.app.lorrera.utils.LinkSpan;
import com.app.lorrera.utils.LocationHelper;
import com.app.lorrera.utils.LogUtils;
import com.app.lorrera.utils.PhotoPicker;
import com.app.lorrera.utils.ScreenshotHelper;
import com.app.lorrera.utils.ToastUtils;
import com.app.lorrera.utils.UserPrefs;
import com.app.lorrera.utils.cache.HomeAddressCache;
import com.app.lorrera.widget.AutoLineFeedWidget;
import com.app.lorrera.widget.CommonHintDialog;
import com.app.lorrera.widget.ListBottomSheetDialog;
import com.app.lorrera.widget.MyBottomSheetBehavior;
import com.app.lorrera.widget.ShareDialog;
import com.app.lorrera.widget.ViewPagerBottomSheetDialog;
import com.app.lorrera.widget.XRecyclerView;
import com.baidu.mapapi.search.core.PoiInfo;
import com.gyf.barlibrary.ImmersionBar;
import com.makeramen.roundedimageview.RoundedImageView;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity that owns every view of the page and the paging state of the job list. The screenshot
 * watcher is created in onCreate, started in onResume and stopped in onPause.
 */
public class CompanyDetailActivity extends BaseActivity {
    private static final String TAG = "CompanyDetailActivity";

    private LinearLayoutCompat bottomContainer;
    private MyBottomSheetBehavior bottomSheet;
    private ImageView loadBackIcon;
    private TextView loadFailText;
    private ImageView collectIcon;
    private ImageView reportIcon;
    private ImageView shareIcon;
    private TextView shortNameText;
    private TextView sizeText;
    private TextView thirdPartyText;
    private ImageView logoImage;
    private TextView allAddressText;
    private TextView addressText;
    private TextView callingText;
    private TextView routeTimeText;
    private TextView abstractText;
    private LinearLayout welfareLayout;
    private LinearLayout photoLayout;
    private TextView photoTitleText;
    private LinearLayout productLayout;
    private TextView productTitleText;
    private LinearLayout teamLayout;
    private ConstraintLayout interviewLayout;
    private RatingBar jobRatingBar;
    private RatingBar welfareRatingBar;
    private LinearLayout jobScoreLayout;
    private LinearLayout welfareScoreLayout;
    private AutoLineFeedWidget evaluationWidget;
    private LinearLayout teamContentLayout;
    private TextView businessNameText;
    private TextView legalPersonText;
    private TextView registerTimeText;
    private TextView registerMoneyText;
    private TextView photoRemindText;
    private TextView wantPhotoText;
    private RelativeLayout noPhotoLayout;
    private TextView wantProjectText;
    private TextView projectRemindText;
    private RelativeLayout noProductLayout;
    private TextView jobScoreText;
    private TextView welfareScoreText;
    private RelativeLayout businessInfoLayout;
    private LinearLayout screenShotLayout;
    private ImageView screenshotImage;
    private ScreenshotHelper screenshotWatcher;
    private ImageView videoIcon;
    private Group videoGroup;
    private TextView videoNumText;
    private ImageView playIcon;
    /**
     * Built from the launching intent in initData. loadPositions adds page_pageno, page_pagesize
     * and updateflag, and a label tap adds "code". The same map is sent by loadCompanyInfo, so a
     * retry from the failure screen sends those keys as well.
     */
    private HashMap<String, String> params;
    private HorizontalScrollView photoScroll;
    private HorizontalScrollView productScroll;
    private TextView positionTitleText;
    private JSONObject shareData;
    private String companyId;
    /**
     * When non-empty, toggleAttention only shows this text as a toast and sends no follow or
     * unfollow request.
     */
    private String attentionMsg = "";
    /**
     * Each instance of this activity keeps its own value. fillCompanyInfo and each
     * successful follow or unfollow overwrite it.
     */
    private boolean isFollowing;
    /**
     * Source for the all-addresses dialog; when null or empty, tapping the all-addresses title
     * does nothing.
     */
    private JSONArray jobAddresses;
    private TextView moreInfoText;
    private LinearLayout jobLabelLayout;
    private TextView trainNoticeText;
    private XRecyclerView jobList;
    /**
     * Accumulates every loaded page in order; it is cleared only when a first-page request
     * succeeds, and the whole list is handed to the adapter after every response.
     */
    private List<JSONObject> positions = new ArrayList<>();
    private String companyName;
    /**
     * Stays null until a successful response carries "jobsort_list"; until then each successful
     * page calls setLabels again, and after that the labels are never replaced.
     */
    private JSONArray jobSortList;
    private CompanyPositionAdapter positionAdapter;
    /**
     * Filled asynchronously by locateCompany, so it may still be null when the route screen or
     * address dialog is opened.
     */
    private PoiInfo poiInfo;
    /**
     * Company coordinates, as strings, from the info response; showRoute and the route screen both
     * read them, so they must be set before showRoute runs.
     */
    private String mapY;
    private String mapX;
    private TextView interviewTitleText;
    private CompanyDataListener dataListener;
    /**
     * Sent as page_pagesize on every position request.
     */
    private int jobPageSize = 30;

    /**
     * initViews must run before initData, because initData sets the sheet state on bottomSheet and
     * loadPositions hands results to positionAdapter, both of which initViews creates.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_company_detail2);
        initViews();
        initData();
        startScreenshotWatch();
    }

    private void initViews() {
        // Configures the status bar colour and window fitting before any view is looked up.
        ImmersionBar.with(this)
                .fitsSystemWindows(true)
                .keyboardEnable(false)
                .statusBarColor(R.color.company_detail_bg_color)
                .init();
        initTitleBar();
        initLoadingViews();
        initLoadingFailViews();
        loadFailText = findViewById(R.id.tv_LoadingFail);
        // The sheet container itself is clickable; onClick toggles it between expanded and
        // collapsed.
        bottomContainer = (LinearLayoutCompat) findViewAndBindClick(R.id.ll_bottomContainer, true);
        bottomSheet = MyBottomSheetBehavior.from(bottomContainer);
        bottomSheet.setBottomSheetCallback(new SheetStateCallback());
        findViewAndBindClick(R.id.iv_back, true);
        loadBackIcon = (ImageView) findViewAndBindClick(R.id.iv_loadBack, true);
        collectIcon = (ImageView) findViewAndBindClick(R.id.iv_companyCollection, true);
        reportIcon = (ImageView) findViewAndBindClick(R.id.iv_companyReport, true);
        shareIcon = (ImageView) findViewAndBindClick(R.id.iv_companyShare, true);
        shortNameText = (TextView) findView(R.id.tv_companyShortName);
        sizeText = (TextView) findView(R.id.tv_companySize);
        thirdPartyText = (TextView) findView(R.id.tv_thirdPartyRecruitment);
        trainNoticeText = (TextView) findView(R.id.tv_recruitTrainNotice);
        logoImage = (ImageView) findView(R.id.iv_companyLogo);
        allAddressText = (TextView) findViewAndBindClick(R.id.tv_allAddressTitle, true);
        addressText = (TextView) findView(R.id.tv_companyAddress);
        callingText = (TextView) findView(R.id.tv_companyCalling);
        routeTimeText = (TextView) findView(R.id.tv_addressRouteTime);
        findViewAndBindClick(R.id.tv_addressRoute, true);
        abstractText = (TextView) findView(R.id.tv_companyAbstract);
        abstractTitleText = (TextView) findView(R.id.tv_companyAbstractTitle);
        welfareLayout = (LinearLayout) findView(R.id.ll_welfare);
        photoLayout = (LinearLayout) findView(R.id.ll_companyPhoto);
        productLayout = (LinearLayout) findView(R.id.ll_productAbstract);
        teamLayout = (LinearLayout) findView(R.id.ll_companyTeam);
        teamContentLayout = (LinearLayout) findView(R.id.ll_companyTeamContent);
        photoTitleText = (TextView) findView(R.id.tv_companyPhotoTitle);
        interviewLayout = (ConstraintLayout) findView(R.id.cl_companyInterview);
        findViewAndBindClick(R.id.tv_interviewAll, true);
        jobRatingBar = (RatingBar) findView(R.id.ratingBarJob);
        welfareRatingBar = (RatingBar) findView(R.id.ratingBarWelfare);
        interviewTitleText = (TextView) findView(R.id.tv_interviewTitle);
        jobScoreLayout = (LinearLayout) findView(R.id.ll_jobScore);
        welfareScoreLayout = (LinearLayout) findView(R.id.ll_welfareScore);
        evaluationWidget = (AutoLineFeedWidget) findView(R.id.al_companyEvaluation);
        evaluationArea = (RelativeLayout) findView(R.id.rl_companyEvaluationArea);
        businessNameText = (TextView) findView(R.id.tv_businessFullName);
        legalPersonText = (TextView) findView(R.id.tv_legalPerson);
        registerTimeText = (TextView) findView(R.id.tv_companyRegisterTime);
        registerMoneyText = (TextView) findView(R.id.tv_companyRegisterMoney);
        jobScoreText = (TextView) findView(R.id.tv_jobScore);
        welfareScoreText = (TextView) findView(R.id.tv_welfareScore);
        productTitleText = (TextView) findView(R.id.tv_productAbstractTitle);
        photoRemindText = (TextView) findView(R.id.tv_howMuchPersonWanToSeeCompanyPhoto);
        wantPhotoText = (TextView) findViewAndBindClick(R.id.tv_wantToSeeCompanyPhoto, true);
        noPhotoLayout = (RelativeLayout) findView(R.id.rl_noCompanyPhoto);
        wantProjectText = (TextView) findViewAndBindClick(R.id.tv_wantToSeeCompanyProject, true);
        projectRemindText = (TextView) findView(R.id.tv_howMuchPersonWanToSeeProject);
        noProductLayout = (RelativeLayout) findView(R.id.rl_noCompanyProduct);
        photoScroll = (HorizontalScrollView) findView(R.id.hsv_companyPhoto);
        productScroll = (HorizontalScrollView) findView(R.id.hsv_productAbstract);
        businessInfoLayout = (RelativeLayout) findView(R.id.rl_businessInfo);
        screenShotLayout = (LinearLayout) findViewAndBindClick(R.id.ll_screenShot, true);
        screenshotImage = (ImageView) findView(R.id.iv_screenShot);
        videoIcon = (ImageView) findViewAndBindClick(R.id.iv_companyVideo, true);
        videoGroup = (Group) findView(R.id.group_companyVideo);
        videoNumText = (TextView) findView(R.id.tv_videoNum);
        playIcon = (ImageView) findView(R.id.iv_playNumIcon);
        // The title bar name fades in as the app bar collapses. alpha = |verticalOffset| /
        // totalScrollRange, capped at 1. With a range of 300 px and an offset of -150, alpha is
        // 0.5; fully collapsed, it is 1.
        TextView titleBarName = findViewById(R.id.tv_titleBarName);
        AppBarLayout appBarLayout = findViewById(R.id.appBarLayout);
        appBarLayout.addOnOffsetChangedListener((AppBarLayout.OnOffsetChangedListener) (appBarLayout1, verticalOffset) -> {
            float alpha = Math.min(Math.abs(verticalOffset * 1f / appBarLayout.getTotalScrollRange()), 1);
            titleBarName.setAlpha(alpha);
        });
        positionTitleText = (TextView) findView(R.id.tv_positionListTitle);
        moreInfoText = (TextView) findViewAndBindClick(R.id.tv_moreBusinessInfo, true);
        jobLabelLayout = (LinearLayout) findView(R.id.ll_jobLabel);
        jobList = (XRecyclerView) findView(R.id.rv_jobList);
        jobList.setLayoutManager(new LinearLayoutManager(this));
        // The adapter receives jobLabelLayout so that it can render the label row from the labels
        // passed through setLabels.
        positionAdapter = new CompanyPositionAdapter(this, jobLabelLayout);
        jobList.setAdapter(positionAdapter);
        // A label tap filters by its code and restarts at page 1. The page-1 branch of
        // loadPositions then clears the old rows and stores a fresh "time" marker.
        positionAdapter.setOnLabelClickListener(code -> {
            showLoadingDialog("职位加载中...");
            params.put("code", code);
            pageIndex = 1;
            loadPositions();
        });
        // Despite the listener name, this loads the next page; if that request fails,
        // loadPositions moves pageIndex back.
        jobList.setUpPullRefreshListener(() -> {
            pageIndex++;
            loadPositions();
        });
    }

    /**
     * An intent value "showWhichPage" of "1" opens the job sheet expanded; any other value starts
     * it collapsed. The two requests below run concurrently, and their responses may arrive in
     * either order.
     */
    private void initData() {
        params = CommonUtils.getIntentParams(this);
        boolean bottomExpanded = CommonUtils.getMapValue(params, "showWhichPage").equals("1");
        bottomSheet.setState(bottomExpanded ? BottomSheetBehavior.STATE_EXPANDED : BottomSheetBehavior.STATE_COLLAPSED);
        // Starts a location request with no callback here; the route search in showRoute runs
        // later and on its own.
        LocationHelper.getInstance().requestLocation(this, null);
        loadCompanyInfo();
        loadPositions();
    }

    /**
     * Every branch that acts for the user (follow, report, share, screenshot, all reviews, "want
     * to see") checks the stored token first and opens login instead when it is empty.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.iv_back:
            case R.id.iv_loadBack:
                onBackPressed();
                break;
            case R.id.iv_companyCollection:
                if (TextUtils.isEmpty(UserPrefs.getToken())) {
                    LoginActivity.startLogin(this);
                    break;
                }
                toggleAttention();
                break;
            case R.id.iv_companyReport:
                if (TextUtils.isEmpty(UserPrefs.getToken())) {
                    LoginActivity.startLogin(this);
                    break;
                }
                HashMap<String, String> data = new HashMap<>();
                data.put("company_id", companyId);
                CommonUtils.startActivity(this, JobAndCompanyReportActivity.class, data);
                break;
            case R.id.iv_companyShare:
                if (TextUtils.isEmpty(UserPrefs.getToken())) {
                    LoginActivity.startLogin(this);
                    break;
                }
                share();
                break;
            case R.id.iv_companyVideo:
                // The tag holds the video URL that fillCompanyInfo stored; before company data
                // arrives it is empty and the tap does nothing.
                String videoUrl = CommonUtils.getViewTag(videoIcon);
                if (!TextUtils.isEmpty(videoUrl)) {
                    CommonUtils.openWebPage(this, CommonUtils.buildVideoPlayUrl(videoUrl), "1");
                }
                break;
            // Only the two settled states are swapped; a tap while the sheet is dragging or
            // settling does nothing.
            case R.id.ll_bottomContainer:
                if (bottomSheet.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                    bottomSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
                } else if (bottomSheet.getState() == BottomSheetBehavior.STATE_COLLAPSED) {
                    bottomSheet.setState(BottomSheetBehavior.STATE_EXPANDED);
                }
                break;
            case R.id.ll_screenShot:
                if (TextUtils.isEmpty(UserPrefs.getToken())) {
                    LoginActivity.startLogin(this);
                    break;
                }
                // This local map shadows the params field for the rest of the switch block, which
                // is why the review branch below reads this.params explicitly.
                HashMap<String, String> params = new HashMap<>();
                params.put("whichPage", "CompanyDetailActivity");
                // The image saved by the screenshot watcher is passed along as the post's picture.
                params.put("imagePath", PhotoPicker.screenshotPath);
                params.put("param_ids", companyId);
                params.put("gossip_type", "2");
                CommonUtils.startActivity(this, GossipReleaseActivity.class, params);
                break;
            case R.id.tv_addressRoute:
                // Uses the address text currently shown, not a fresh value; poiInfo may still be
                // null if location has not resolved.
                AddressRouteActivity.startWithCoordinates(this, addressText.getText().toString(), mapY, mapX, poiInfo);
                break;
            case R.id.tv_allAddressTitle:
                if (jobAddresses != null && jobAddresses.length() > 0) {
                    DialogJobAddressAdapter adapter = new DialogJobAddressAdapter(this, jobAddresses, poiInfo);
                    new ListBottomSheetDialog(this, "公司地址", adapter).show();
                }
                break;
            case R.id.tv_interviewAll:
                if (TextUtils.isEmpty(UserPrefs.getToken())) {
                    LoginActivity.startLogin(this);
                    break;
                }
                String mobileUrl = ApiUrlBuilder.buildMobileUrl();
                String companyFlag = this.params.get("company_flag");
                // company_flag comes from the intent params and is appended directly to the
                // review-list page address.
                CommonUtils.startActivity(this, X5WebView.class, "url", mobileUrl + "company_appraise_list&company_flag=" + companyFlag);
                break;
            case R.id.tv_moreBusinessInfo:
                String url = CommonUtils.getViewTag(moreInfoText);
                if (!TextUtils.isEmpty(url)) {
                    CommonUtils.openWebPage(this, url, "1");
                }
                break;
            case R.id.tv_wantToSeeCompanyPhoto:
                if (TextUtils.isEmpty(UserPrefs.getToken())) {
                    LoginActivity.startLogin(this);
                    break;
                }
                remindCompanyPicture(wantPhotoText, 1);
                break;
            case R.id.tv_wantToSeeCompanyProject:
                if (TextUtils.isEmpty(UserPrefs.getToken())) {
                    LoginActivity.startLogin(this);
                    break;
                }
                remindCompanyPicture(wantProjectText, 2);
                break;
            default:
                break;
        }
    }

    /**
     * Shows the loading state (1) and then either content (2) or failure (3) with a message. If
     * "success" is false and "msg" is missing, getString throws, and the catch shows the generic
     * not-found text instead.
     */
    private void loadCompanyInfo() {
        showLoadingStateOnly(1);
        // Starts resolving the user's current address in parallel with the company request.
        locateCompany();
        NetWorkRequest.request(this, "query_company_info", params, new com.app.lorrera.callback.StringCallback() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    if (json.optBoolean("success")) {
                        JSONObject data = json.optJSONObject("data");
                        fillCompanyInfo(data);
                        // When a listener is set, it receives the raw "data" object as a string
                        // after the page has been filled.
                        if (dataListener != null) {
                            dataListener.onResult(data.toString());
                        }
                        showLoadingStateOnly(2);
                    } else {
                        showLoadingState(3, json.getString("msg"));
                    }
                } catch (JSONException e) {
                    showLoadingState(3, "对不起，没找到您要的信息！");
                    LogUtils.logError(e.getLocalizedMessage());
                }
            }
        });
    }

    /**
     * Paging contract: the first successful page stores the server "time" as pageTitle, and every
     * later page sends it back as updateflag. For example, page 1 returns time T and clears
     * positions; a later pull sends page_pageno=2 with updateflag=T, and its rows are appended.
     */
    private void loadPositions() {
        params.put("page_pageno", String.valueOf(pageIndex));
        params.put("page_pagesize", String.valueOf(jobPageSize));
        params.put("updateflag", pageTitle);
        NetWorkRequest.request(this, "query_company_position", params, new com.app.lorrera.callback.StringCallback() {
            @Override
            public void onResponse(String response) {
                int pageSize = 0;
                try {
                    JSONObject json = new JSONObject(response);
                    boolean success = json.optBoolean("success");
                    if (success) {
                        // Clamps pageIndex back to 1 in case it dropped lower, and makes a
                        // successful first page replace the list rather than extend it.
                        if (pageIndex <= 1) {
                            pageIndex = 1;
                            pageTitle = json.optString("time");
                            positions.clear();
                        }
                        JSONObject data = json.optJSONObject("data");
                        JSONArray jobs = data.optJSONArray("data");
                        // pageSize stays 0 when the request fails, and loadComplete gets false for
                        // "has data".
                        pageSize = jobs.length();
                        for (int i = 0; i < pageSize; i++) {
                            positions.add(jobs.optJSONObject(i));
                        }
                        if (jobSortList == null) {
                            jobSortList = data.optJSONArray("jobsort_list");
                            positionAdapter.setLabels(jobSortList);
                        }
                    }
                    // The first flag reports whether the request succeeded; the second reports
                    // whether this page brought any rows, which the list uses to decide whether
                    // more can be loaded.
                    jobList.loadComplete(success, pageSize > 0);
                    // A failed later page moves pageIndex back, so the next pull retries that
                    // page. For example, if page 3 fails, pageIndex returns to 2 and the next pull
                    // asks for 3 again.
                    if (!success && pageIndex > 1) {
                        pageIndex--;
                    }
                    if (positions.size() > 0) {
                        if (!success) {
                            ToastUtils.showToast("加载数据失败!");
                        }
                    } else {
                        if (!success) {
                            json.optString("msg");
                        }
                    }
                } catch (JSONException e) {
                    // Unparsable responses roll the page back the same way as a failed request.
                    if (pageIndex > 1) {
                        pageIndex--;
                    }
                    LogUtils.logError(e.getLocalizedMessage());
                } finally {
                    // Runs after success, failure or a parse error. The job sheet is hidden while
                    // no positions are loaded, the adapter always gets the current list, and any
                    // label-filter loading dialog is closed.
                    bottomContainer.setVisibility(positions.size() > 0 ? View.VISIBLE : View.GONE);
                    positionAdapter.setItems(positions);
                    dismissLoadingDialog();
                }
            }
        });
    }

    /**
     * Only a successful lookup overwrites poiInfo; a failed one keeps whatever value was there
     * before.
     */
    private void locateCompany() {
        HomeAddressCache.loadCurrentAddress(this, (success, poi) -> {
            if (success) {
                poiInfo = poi;
            }
        });
    }

    /**
     * Fills every section from one "data" object. showRoute is called last because it reads the
     * mapY and mapX values set earlier in this method.
     */
    private void fillCompanyInfo(JSONObject data) {
        shareData = data.optJSONObject("share_data");
        companyId = data.optString("company_id");
        attentionMsg = data.optString("attention_msg");
        isFollowing = data.optInt("is_attention") == 1;
        jobAddresses = data.optJSONArray("job_address");
        String isAddressDiffer = data.optString("is_address_differ");
        // The all-addresses entry shows only when "is_address_differ" is exactly "1".
        allAddressText.setVisibility(TextUtils.equals("1", isAddressDiffer) ? View.VISIBLE : View.GONE);
        // 刷新收藏按钮
        collectIcon.setImageResource(isFollowing ? R.mipmap.enterprise_follow_on_icon : R.mipmap.enterprise_follow_icon);
        companyName = data.optString("company_name");
        // 填充顶部企业信息
        String shortName = data.optString("company_shortname");
        setTitle(shortName);
        List<Integer> drawables = new ArrayList<>();
        String famous = data.optString("is_famous");
        String recruitType = data.optString("recruit_type");
        sizeText.setText(data.optString("company_long_base"));
        callingText.setText(data.optString("calling"));
        showTrainNotice("3".equals(recruitType));
        // Badge choice: recruit_type "4" gives its own icon; "3" gives no badge and shows the
        // training notice; any other type picks an icon from is_famous values "1", "2" or "3" and
        // none for anything else. So the list holds at most one drawable.
        if ("4".equals(recruitType)) {
            drawables.add(R.mipmap.enterprise_generation_icon);
        } else if (!"3".equals(recruitType)) {
            if ("1".equals(famous)) {
                // 优
                drawables.add(R.mipmap.home_excellent_img);
            } else if ("2".equals(famous)) {
                // 名
                drawables.add(R.mipmap.enterprise_famous_icon);
            } else if ("3".equals(famous)) {
                // 星
                drawables.add(R.mipmap.enterprise_star_icon);
            }
        }
        // The name is followed by two full-width spaces (U+3000). For the badge, two ASCII spaces
        // and two more full-width spaces are appended, and the image span covers the single
        // character at shortName.length() + i. With the name "ABC" and one badge, the span covers
        // index 3, the first full-width space after the name.
        SpannableStringBuilder builder = new SpannableStringBuilder(shortName);
        builder.append("\u3000\u3000");
        for (int i = 0; i < drawables.size(); i++) {
            builder.append("  ");
            Drawable drawable = ContextCompat.getDrawable(this, drawables.get(i));
            if (drawable != null) {
                // Shifting both edges right by 5dp leaves a 5dp gap between the name and the badge
                // while keeping the badge's natural size.
                drawable.setBounds(CommonUtils.dip2px(5f), 0, drawable.getIntrinsicWidth() + CommonUtils.dip2px(5f), drawable.getIntrinsicHeight());
                builder.append("\u3000\u3000");
                builder.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE), shortName.length() + i, shortName.length() + i + 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            }
        }
        shortNameText.setText(builder);
        mapY = data.optString("map_y");
        mapX = data.optString("map_x");
        String address = data.optString("address");
        addressText.setText(address);
        // The title shows the server's job_count; it is not the number of rows loaded so far.
        positionTitleText.setText(MessageFormat.format("职位({0})", data.optString("job_count")));
        ImageLoader.getInstance().displayWithError(this, data.optString("logo_path"), logoImage, R.mipmap.company_default_img, CommonUtils.dip2px(8f));
        // For recruit_type "-1", the line naming the recruiting agent is built from HTML so that
        // the agent's name is drawn in a highlight colour.
        if (recruitType.equals("-1")) {
            thirdPartyText.setText(CommonUtils.fromHtml("(由<font color=#ff5959>" + data.optString("hr_company_name") + "</font>代为招聘)"));
            thirdPartyText.setVisibility(View.VISIBLE);
        } else {
            thirdPartyText.setVisibility(View.GONE);
        }
        String brightSpot = data.optString("company_bright_spot");
        String info = data.optString("info");
        // A non-empty bright spot is put before the description with a full stop and a line break.
        // For example, spot "S" and info "I" give "S。\nI"; an empty spot gives just "I".
        String allAbstractText = TextUtils.isEmpty(brightSpot) ? info : brightSpot + "。\n" + info;
        if (!TextUtils.isEmpty(allAbstractText)) {
            // Shows at most 4 lines with a "查看更多" link. Tapping the link replaces it with the full
            // text.
            // Posted so the text view has been laid out, as the job detail page does.
            abstractText.post(() -> LinkSpan.setEllipsizedText(abstractText, allAbstractText, 4, "  查看更多", R.color.color_0fd5c6, view -> abstractText.setText(allAbstractText)));
        } else {
            // The abstract's title is hidden together with its body when both source fields are
            // empty.
            abstractText.setVisibility(View.GONE);
            abstractTitleText.setVisibility(View.GONE);
        }
        // 福利待遇
        showWelfare(data.optJSONArray("reward_arr"));
        // 公司相册
        JSONArray companyPhotos = data.optJSONArray("photo");
        // 公司项目
        JSONArray productAbstracts = data.optJSONArray("introducel_list");
        // Order matters: showPhotos and showProducts hide their titles for empty lists, and the
        // blocks below may show the title again together with the "no photos or projects" prompt.
        showPhotos(companyPhotos);
        showProducts(productAbstracts);
        if (companyPhotos == null || companyPhotos.length() == 0) {
            photoScroll.setVisibility(View.GONE);
            // When there are no photos, the title and the empty-state prompt show only if
            // "show_no_company_photos" is "1"; the prompt text carries the server's count of
            // interested job seekers.
            photoTitleText.setVisibility(TextUtils.equals(data.optString("show_no_company_photos"), "1") ? View.VISIBLE : View.GONE);
            noPhotoLayout.setVisibility(TextUtils.equals(data.optString("show_no_company_photos"), "1") ? View.VISIBLE : View.GONE);
            photoRemindText.setText("有" + data.optString("company_photos_remind_num") + "位求职者想了解");
        } else {
            noPhotoLayout.setVisibility(View.GONE);
        }
        if (productAbstracts == null || productAbstracts.length() == 0) {
            productScroll.setVisibility(View.GONE);
            // Same rule for products, driven by "show_no_project" and "project_remind_num".
            productTitleText.setVisibility(TextUtils.equals(data.optString("show_no_project"), "1") ? View.VISIBLE : View.GONE);
            noProductLayout.setVisibility(TextUtils.equals(data.optString("show_no_project"), "1") ? View.VISIBLE : View.GONE);
            projectRemindText.setText("有" + data.optString("project_remind_num") + "位求职者想了解");
        } else {
            noProductLayout.setVisibility(View.GONE);
        }
        // 视频
        JSONObject companyVideo = data.optJSONObject("company_video");
        if (companyVideo != null) {
            videoGroup.setVisibility(View.VISIBLE);
            // The URL is kept in the view tag so that the video-icon click handler can read it
            // later.
            videoIcon.setTag(companyVideo.optString("url"));
            ImageLoader.getInstance().display(this, companyVideo.optString("video_pic_path"), videoIcon, R.mipmap.find_loading);
            videoNumText.setText(companyVideo.optString("play_num"));
            // 播放视频图标动画
            Drawable drawable = playIcon.getDrawable();
            if (drawable instanceof AnimationDrawable) {
                ((AnimationDrawable) drawable).start();
            }
        } else {
            videoGroup.setVisibility(View.GONE);
        }
        // 团队成员
        JSONArray managerList = data.optJSONArray("manager_list");
        JSONArray hrList = data.optJSONArray("account_list");
        showTeam(managerList, hrList);
        //面试评价
        JSONObject appraise = data.optJSONObject("appraise");
        showInterviewAppraise(appraise);
        JSONObject businessInfo = data.optJSONObject("tian_yan_data");
        showBusinessInfo(businessInfo);
        showRoute(address);
    }

    /**
     * Only recruit_type "3" shows the notice. Its link opens the in-app help page built from the
     * mobile base URL.
     */
    private void showTrainNotice(boolean train) {
        if (!train) {
            trainNoticeText.setVisibility(View.GONE);
            return;
        }
        trainNoticeText.setVisibility(View.VISIBLE);
        LinkSpan.setTextWithLinkColor(trainNoticeText,
                "该企业存在假借招聘名义进行培训招生的行为,面试时可能会要求付费培训，",
                "查看详情", "", R.color.color_0fd4c5, view -> {
                    String url = ApiUrlBuilder.buildMobileUrl();
                    CommonUtils.startActivity(CompanyDetailActivity.this, X5WebView.class, "url", url + "appjobhelp");
                });
    }

    /**
     * Rebuilds the row from scratch, so reloading does not duplicate items. Every item opens the
     * same two-column dialog with the whole list, whichever item was tapped.
     */
    private void showWelfare(JSONArray welfareList) {
        if (welfareList != null && welfareList.length() > 0) {
            welfareLayout.removeAllViews();
            welfareLayout.setVisibility(View.VISIBLE);
            for (int i = 0; i < welfareList.length(); i++) {
                JSONObject welfare = welfareList.optJSONObject(i);
                View item = LayoutInflater.from(this).inflate(R.layout.item_company_welfare, welfareLayout, false);
                ImageView icon = item.findViewById(R.id.iv_welfareImg);
                TextView welfareText = item.findViewById(R.id.tv_welfareText);
                ImageLoader.getInstance().display(this, welfare.optString("img_white"), icon, R.mipmap.details_icon_nothing);
                welfareText.setText(welfare.optString("reward_name"));
                item.setOnClickListener(view -> {
                    WelfareAdapter adapter = new WelfareAdapter(CompanyDetailActivity.this, welfareList);
                    GridLayoutManager layoutManager = new GridLayoutManager(CompanyDetailActivity.this, 2);
                    ListBottomSheetDialog dialog = new ListBottomSheetDialog(CompanyDetailActivity.this, "员工福利", adapter, layoutManager);
                    dialog.show();
                });
                welfareLayout.addView(item);
            }
            // The spacer has no content, so only its 20dp start margin adds space after the last
            // item. The cast works because addView without params gives it LinearLayout params.
            View space = new View(this);
            space.setBackgroundColor(Color.TRANSPARENT);
            welfareLayout.addView(space);
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) space.getLayoutParams();
            lp.setMarginStart(CommonUtils.dip2px(20f));
            space.setLayoutParams(lp);
        } else {
            welfareLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The two lists keep the same order, so index i refers to the same photo in both. Each item's
     * tag i becomes the start position in the full-screen viewer. The row itself displays the
     * full-size URL, not the thumbnail.
     */
    private void showPhotos(JSONArray companyPhotos) {
        if (companyPhotos != null && companyPhotos.length() > 0) {
            photoScroll.setVisibility(View.VISIBLE);
            photoLayout.removeAllViews();
            photoLayout.setVisibility(View.VISIBLE);
            photoTitleText.setVisibility(View.VISIBLE);
            ArrayList<String> bigPhotos = new ArrayList<>();
            ArrayList<String> smallPhotos = new ArrayList<>();
            for (int i = 0; i < companyPhotos.length(); i++) {
                JSONObject photo = companyPhotos.optJSONObject(i);
                View item = LayoutInflater.from(this).inflate(R.layout.item_company_photo, photoLayout, false);
                ImageView photoView = item.findViewById(R.id.iv_photo);
                String bigUrl = photo.optString("url");
                String smallUrl = photo.optString("thumbnail_url");
                bigPhotos.add(bigUrl);
                smallPhotos.add(smallUrl);
                ImageLoader.getInstance().displayWithError(this, bigUrl, photoView, R.mipmap.weijiazaizhaopianx1, CommonUtils.dip2px(5f));
                item.setTag(i);
                item.setOnClickListener(view -> LookAtTheBigPictureActivity.start(CompanyDetailActivity.this, (Integer) item.getTag(), smallPhotos, bigPhotos));
                photoLayout.addView(item);
            }
        } else {
            photoLayout.setVisibility(View.GONE);
            photoTitleText.setVisibility(View.GONE);
        }
    }

    /**
     * A product with images shows its first image; tapping that image opens only that product's
     * pictures from index 0, and because the image has its own listener that tap does not reach
     * the row. Tapping elsewhere opens a pager of all products at that product's position.
     */
    private void showProducts(JSONArray productAbstracts) {
        if (productAbstracts != null && productAbstracts.length() > 0) {
            productScroll.setVisibility(View.VISIBLE);
            productLayout.removeAllViews();
            productTitleText.setVisibility(View.VISIBLE);
            for (int i = 0; i < productAbstracts.length(); i++) {
                View item = LayoutInflater.from(this).inflate(R.layout.item_product_abstract, productLayout, false);
                ImageView product = item.findViewById(R.id.iv_productPhoto);
                TextView productName = item.findViewById(R.id.tv_productName);
                TextView productText = item.findViewById(R.id.tv_productAbstract);
                JSONObject productAbstract = productAbstracts.optJSONObject(i);
                productName.setText(productAbstract.optString("name"));
                productText.setText(productAbstract.optString("details"));
                JSONArray imgList = productAbstract.optJSONArray("imgs");
                if (imgList != null && imgList.length() > 0) {
                    ArrayList<String> photos = new ArrayList<>();
                    for (int j = 0; j < imgList.length(); j++) {
                        photos.add(imgList.optString(j));
                    }
                    ImageLoader.getInstance().displayWithError(this, imgList.optString(0), product, R.mipmap.weijiazaizhaopianx1, CommonUtils.dip2px(5f));
                    product.setOnClickListener(view -> LookAtTheBigPictureActivity.start(CompanyDetailActivity.this, 0, photos, null));
                }
                // The lambda needs an effectively final copy of the loop index.
                int finalI = i;
                item.setOnClickListener(view -> {
                    ProductPagerAdapter adapter = new ProductPagerAdapter(CompanyDetailActivity.this, productAbstracts);
                    ViewPagerBottomSheetDialog dialog = new ViewPagerBottomSheetDialog(CompanyDetailActivity.this, adapter);
                    dialog.setCurrentPage(finalI);
                    dialog.show();
                });
                productLayout.addView(item);
            }
        } else {
            productTitleText.setVisibility(View.GONE);
            productScroll.setVisibility(View.GONE);
        }
    }

    /**
     * Managers come first and then HR accounts, all in one container. Only managers show the
     * member label and open a pager of all managers; an HR row opens that account's page by
     * account_id. The section shows only when at least one row was added.
     */
    private void showTeam(JSONArray managerList, JSONArray hrList) {
        teamLayout.removeAllViews();
        if (managerList != null && managerList.length() > 0) {
            for (int i = 0; i < managerList.length(); i++) {
                JSONObject manager = managerList.optJSONObject(i);
                View item = LayoutInflater.from(this).inflate(R.layout.item_company_team, teamLayout, false);
                RoundedImageView head = item.findViewById(R.id.iv_companyManagerPhoto);
                TextView memberLabel = item.findViewById(R.id.tv_memberLabel);
                TextView managerName = item.findViewById(R.id.tv_companyManagerName);
                TextView managerPosition = item.findViewById(R.id.tv_companyManagerPosition);
                ImageLoader.getInstance().displayCircle(this, manager.optString("single_img"), head, R.mipmap.chat_user_default);
                memberLabel.setVisibility(View.VISIBLE);
                managerName.setText(manager.optString("name"));
                managerPosition.setText(manager.optString("position"));
                int finalI = i;
                item.setOnClickListener(view -> {
                    ManagerPagerAdapter adapter = new ManagerPagerAdapter(CompanyDetailActivity.this, managerList);
                    ViewPagerBottomSheetDialog dialog = new ViewPagerBottomSheetDialog(CompanyDetailActivity.this, adapter);
                    dialog.setCurrentPage(finalI);
                    dialog.show();
                });
                teamLayout.addView(item);
            }
        }
        if (hrList != null && hrList.length() > 0) {
            for (int i = 0; i < hrList.length(); i++) {
                JSONObject HR = hrList.optJSONObject(i);
                View item = LayoutInflater.from(this).inflate(R.layout.item_company_team, teamLayout, false);
                RoundedImageView head = item.findViewById(R.id.iv_companyManagerPhoto);
                TextView memberLabel = item.findViewById(R.id.tv_memberLabel);
                TextView managerName = item.findViewById(R.id.tv_companyManagerName);
                TextView managerPosition = item.findViewById(R.id.tv_companyManagerPosition);
                ImageLoader.getInstance().displayCircle(this, HR.optString("head_photo"), head, R.mipmap.chat_user_default);
                memberLabel.setVisibility(View.GONE);
                managerName.setText(HR.optString("user_name"));
                managerPosition.setText(HR.optString("station"));
                item.setOnClickListener(view -> CommonUtils.startActivity(CompanyDetailActivity.this, HRInfoPageActivity.class, "key_company_account_id", HR.optString("account_id")));
                teamLayout.addView(item);
            }
        }
        teamContentLayout.setVisibility(teamLayout.getChildCount() > 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * Visibility is decided from the four texts, not from whether businessInfo is null. With null
     * data the texts keep their earlier content, and the "more" link keeps its earlier visibility.
     */
    private void showBusinessInfo(JSONObject businessInfo) {
        if (businessInfo != null) {
            businessNameText.setText(businessInfo.optString("company_name"));
            legalPersonText.setText(businessInfo.optString("legal_person_name"));
            registerTimeText.setText(businessInfo.optString("estiblish_time"));
            registerMoneyText.setText(businessInfo.optString("reg_capital"));
            moreInfoText.setTag(businessInfo.optString("link"));
            moreInfoText.setVisibility(View.VISIBLE);
        }
        if (!TextUtils.isEmpty(businessNameText.getText().toString()) ||
                !TextUtils.isEmpty(legalPersonText.getText().toString()) ||
                !TextUtils.isEmpty(registerTimeText.getText().toString()) ||
                !TextUtils.isEmpty(registerMoneyText.getText().toString())
        ) {
            businessInfoLayout.setVisibility(View.VISIBLE);
        } else {
            businessInfoLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The section is hidden, in this order of checks, when the intent has a non-empty "sid", when
     * "from_school" is "1", when there is no appraise object, when reviews are not allowed, or
     * when the count is "0".
     */
    private void showInterviewAppraise(JSONObject appraise) {
        if (!TextUtils.isEmpty(CommonUtils.getMapValue(params, "sid"))) {
            interviewLayout.setVisibility(View.GONE);
            return;
        }
        if (CommonUtils.getMapValue(params, "from_school").equals("1")) {
            interviewLayout.setVisibility(View.GONE);
            return;
        }
        if (appraise == null) {
            interviewLayout.setVisibility(View.GONE);
            return;
        }
        boolean allowAppraise = appraise.optString("is_allow_appraise").equals("1");
        String appraiseNum = appraise.optString("job_appraise_num");
        if (!allowAppraise) {
            interviewLayout.setVisibility(View.GONE);
            return;
        }
        if ("0".equals(appraiseNum)) {
            // 没有评价
            interviewLayout.setVisibility(View.GONE);
            return;
        }
        interviewLayout.setVisibility(View.VISIBLE);
        interviewTitleText.setText(MessageFormat.format("面试评价（{0}）", appraiseNum));
        String avgMatchLevel = appraise.optString("avg_match_level");
        String avgSalaryLevel = appraise.optString("avg_salary_level");
        // Both averages are parsed from strings. "4.5" gives a rating of 4.5 and the text "4.5 分",
        // and each score row shows only when its parsed value is above 0.
        jobRatingBar.setRating(Float.valueOf(avgMatchLevel));
        welfareRatingBar.setRating(Float.valueOf(avgSalaryLevel));
        jobScoreText.setText(MessageFormat.format("{0} 分", avgMatchLevel));
        welfareScoreText.setText(MessageFormat.format("{0} 分", avgSalaryLevel));
        jobScoreLayout.setVisibility(Float.valueOf(avgMatchLevel) > 0 ? View.VISIBLE : View.GONE);
        welfareScoreLayout.setVisibility(Float.valueOf(avgSalaryLevel) > 0 ? View.VISIBLE : View.GONE);
        evaluationWidget.removeAllViews();
        // Clears the old tags first, so a reload replaces them rather than adding to them. Each
        // tag reads "name ( count )".
        evaluationWidget.setSpacing(10, 10);
        JSONArray tipList = appraise.optJSONArray("tip_list");
        if (tipList != null && tipList.length() > 0) {
            evaluationWidget.setVisibility(View.VISIBLE);
            for (int i = 0; i < tipList.length(); i++) {
                View item = LayoutInflater.from(this).inflate(R.layout.item_interview_evaluation, evaluationWidget, false);
                TextView welfareLabel = item.findViewById(R.id.tv_companyLabel);
                JSONObject tip = tipList.optJSONObject(i);
                welfareLabel.setText(MessageFormat.format("{0} ( {1} )", tip.optString("tip_name"), tip.optString("num")));
                evaluationWidget.addView(item);
            }
        } else {
            evaluationWidget.setVisibility(View.GONE);
        }
    }

    /**
     * Runs a transit search from the user's position to the company coordinates; a null result
     * hides the route line.
     */
    private void showRoute(String address) {
        LocationHelper.searchTransitRoute(address, mapY, mapX, line -> {
            if (line != null) {
                routeTimeText.setVisibility(View.VISIBLE);
                int distanceInt = line.getDistance();
                String distanceRemind;
                // Distances above 1000 m are shown in kilometres with one decimal; exactly 1000 or
                // less stays in metres. For example, 2500 gives "2.5千米" and 800 gives "800米". The
                // decimal separator follows the device locale.
                if (distanceInt > 1000) {
                    float distance = distanceInt / 1000f;
                    distanceRemind = String.format(Locale.getDefault(), "%.1f千米", distance);
                } else {
                    distanceRemind = String.format(Locale.getDefault(), "%d米", distanceInt);
                }
                int durationInt = line.getDuration();
                String durationRemind = DateUtils.formatDuration(durationInt);
                routeTimeText.setText(MessageFormat.format("距你当前{0}，公交地铁需要{1}", distanceRemind, durationRemind));
            } else {
                routeTimeText.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Does nothing until the company info has supplied "share_data".
     */
    private void share() {
        if (shareData != null) {
            new ShareDialog(this,
                    shareData.optString("share_title"),
                    shareData.optString("share_photo"),
                    shareData.optString("share_content"),
                    shareData.optString("share_link"),
                    "0").show();
        }
    }

    /**
     * Unfollowing asks for confirmation in a dialog that does not close on an outside tap.
     * Following uses a default dialog that explains the benefit. Cancel does nothing in both
     * cases, and only confirm sends the request.
     */
    private void toggleAttention() {
        if (!TextUtils.isEmpty(attentionMsg)) {
            ToastUtils.showToast(attentionMsg);
        } else if (isFollowing) {
            CommonHintDialog hintDialog = new CommonHintDialog(this, "确定要取消对公司的关注吗?");
            hintDialog.setCanceledOnTouchOutside(false);
            hintDialog.show();
            hintDialog.setListener(new CommonHintDialog.HintDialogListener() {
                @Override
                public void onConfirm() {
                    requestAttention();
                }

                @Override
                public void onCancel() {

                }
            });
        } else {
            CommonHintDialog hintDialog = new CommonHintDialog(this, "关注后,企业新发布职位会第一时间通知你");
            hintDialog.setListener(new CommonHintDialog.HintDialogListener() {
                @Override
                public void onConfirm() {
                    requestAttention();
                }

                @Override
                public void onCancel() {

                }
            });
            hintDialog.show();
        }
    }

    /**
     * "status" is the state being requested: "0" while following (unfollow) and "1" otherwise.
     * isFollowing flips only after the server reports success, so a failure leaves both the flag
     * and the icon unchanged.
     */
    private void requestAttention() {
        HashMap<String, String> params = new HashMap<>();
        // A separate map is built so the shared params field is not changed by this request; only
        // company_flag is copied from it.
        params.put("company_flag", CommonUtils.getMapValue(this.params, "company_flag"));
        params.put("status", isFollowing ? "0" : "1");
        showLoadingDialog(!isFollowing ? "正在关注..." : "正在取消...");
        NetWorkRequest.request(this, "set_attention_company", params, new com.app.lorrera.callback.StringCallback() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    if (json.optBoolean("success")) {
                        isFollowing = !isFollowing;
                        collectIcon.setImageResource(isFollowing ? R.mipmap.enterprise_follow_on_icon : R.mipmap.enterprise_follow_icon);
                        ToastUtils.showToast(isFollowing ? "关注成功" : "取消成功");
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
     * On each detected screenshot, waits 300 ms, decodes the image, and saves it to the shared
     * screenshot path with the argument 150. If saving succeeds, it shows a preview sized to the
     * thumbnail view for 3 seconds. Tapping the preview during that time posts it through the
     * gossip release screen.
     */
    private void startScreenshotWatch() {
        screenshotWatcher = new ScreenshotHelper(CompanyDetailActivity.this);
        screenshotWatcher.setListener(imagePath -> {
            new Handler().postDelayed(() -> {
                Bitmap bitmap = ImageFileUtils.decodeSampled(CompanyDetailActivity.this, imagePath, 0, 0, true);
                if (ImageFileUtils.saveBitmap(bitmap, PhotoPicker.screenshotPath, 150)) {
                    screenshotImage.setImageBitmap(ImageFileUtils.decodeSampled(CompanyDetailActivity.this, PhotoPicker.screenshotPath, screenshotImage.getWidth(), screenshotImage.getHeight(), true));
                    screenShotLayout.setVisibility(View.VISIBLE);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            screenShotLayout.setVisibility(View.GONE);
                        }
                    }, 3000);
                }
            }, 300);
        });
    }

    /**
     * Disables the tapped button while the request is in flight and re-enables it in finally,
     * whatever the outcome. Type 1 is photos and type 2 is products. On success, that section's
     * title, prompt and scroll row are hidden.
     */
    private void remindCompanyPicture(TextView whichWant, final int type) {
        whichWant.setEnabled(false);
        // Company id and type travel in the method string itself, so no params map is sent.
        NetWorkRequest.request(this, "company_picture_remind&company_id=" + companyId + "&type=" + type, null, response -> {
            try {
                JSONObject json = new JSONObject(response);
                if (json.optBoolean("success")) {
                    if (type == 1) {//提醒看公司图片
                        photoTitleText.setVisibility(View.GONE);
                        noPhotoLayout.setVisibility(View.GONE);
                        photoScroll.setVisibility(View.GONE);
                    } else if (type == 2) {
                        productTitleText.setVisibility(View.GONE);
                        noProductLayout.setVisibility(View.GONE);
                        productScroll.setVisibility(View.GONE);
                    }
                    ToastUtils.showToast("提醒成功");
                } else {
                    ToastUtils.showToast(json.optString("msg"));
                }
            } catch (Exception e) {
                LogUtils.logError(e.getLocalizedMessage());
            } finally {
                whichWant.setEnabled(true);
            }
        });
    }

    /**
     * Back first collapses an expanded job sheet; only a second back press leaves the page.
     */
    @Override
    public void onBackPressed() {
        if (bottomSheet.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            bottomSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Reset to page 1 so the retried position request takes the first-page branch, clearing old
     * rows and refreshing the time marker.
     */
    @Override
    public void onLoadingFailClick() {
        super.onLoadingFailClick();
        pageIndex = 1;
        loadCompanyInfo();
        loadPositions();
    }

    /**
     * In the failure state (3), the message view gets the company-specific failure icon. The extra
     * back icon is hidden only in state 2, when content is showing.
     */
    @Override
    public void showLoadingState(int state, String msg) {
        super.showLoadingState(state, msg);
        Log.d(TAG, "showCommonLoadingLayout: tv_LoadingFail: " + loadFailText + " state: " + state);
        if (loadFailText != null && state == 3) {
            loadFailText.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.mipmap.company_load_failed, 0, 0);
        }
        loadBackIcon.setVisibility(state == 2 ? View.GONE : View.VISIBLE);
    }

    /**
     * The watcher runs only while the page is in the foreground; start failures are logged rather
     * than thrown.
     */
    @Override
    protected void onResume() {
        super.onResume();
        try {
            if (screenshotWatcher != null) {
                screenshotWatcher.start();
            }
        } catch (Exception e) {
            e.getLocalizedMessage();
            LogUtils.logError(e.getLocalizedMessage());
        }
    }

    /**
     * Stops the screenshot watcher while the page is not in the foreground; a failure to stop is
     * caught, so onPause never throws from here.
     */
    @Override
    public void onPause() {
        super.onPause();
        try {
            if (screenshotWatcher != null) {
                screenshotWatcher.stop();
            }
        } catch (Exception e) {
            e.getLocalizedMessage();
        }
    }

    /**
     * Reacts only to the expanded state, turning off pull loading on the job list; no state
     * handled here turns it back on.
     */
    private class SheetStateCallback extends MyBottomSheetBehavior.BottomSheetCallback {
        private float slideOffset;

        @Override
        public void onStateChanged(View bottomSheet, int newState) {
            if (newState == BottomSheetBehavior.STATE_EXPANDED) {
                jobList.setPullRefreshEnabled(false);
            }
        }

        @Override
        public void onSlide(View bottomSheet, float slideOffset) {
            this.slideOffset = slideOffset;
        }
    }

    private RelativeLayout evaluationArea;
    /**
     * Hidden together with the abstract body when there is no abstract text.
     */
    private TextView abstractTitleText;

    /**
     * Callback that receives the company "data" JSON as a string after each successful info load.
     */
    public interface CompanyDataListener {
        void onResult(String data);
    }
}
