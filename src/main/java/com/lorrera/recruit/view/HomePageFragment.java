/*
 * Builds an employer home screen that lists candidate resumes for the employer's current job
 * postings. The job postings appear as tabs, alongside sort tabs (distance, update, recommend), a
 * paged resume list with pull-to-refresh and load-more, shortcut entries and a chain of reminder
 * dialogs. onCreateView inflates the layout once, then creates a presenter and hands it this
 * fragment. The presenter reports back through the view callbacks (setSearchJobs, refreshList,
 * setState, onLoadResult, setRefreshInfo, setPageInfo). Every resume search is driven by the
 * shared fields jobFlag, sortType, mapX and mapY, with paging kept in pageIndex and pageCursor.
 * The static jobList is the one source for the tabs, job selection and the address picker result.
 */
package com.lorrera.recruit.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorrera.recruit.R;
import com.lorrera.recruit.message.UserInfo2;
import com.lorrera.recruit.presenter.RefreshJobPresenter;
import com.lorrera.recruit.presenter.ResumeSearchPresenter;
import com.lorrera.recruit.utils.AppConfig;
import com.lorrera.recruit.utils.CommonUtils;
import com.lorrera.recruit.utils.DataObserver;
import com.app.lorrera.utils.LogUtils;
import com.lorrera.recruit.utils.ModelFactory;
import com.lorrera.recruit.utils.NetWorkRequestUtils;
import com.lorrera.recruit.utils.PermissionManager;
import com.lorrera.recruit.utils.UserPrefs;
import com.lorrera.recruit.view.contract.HomePageView;
import com.lorrera.recruit.view.adapater.HomePageResumeAdapter;
import com.lorrera.recruit.widget.AgreementDialog;
import com.lorrera.recruit.widget.BindCompanyAccountDialog;
import com.lorrera.recruit.widget.ConfirmDialog2;
import com.lorrera.recruit.widget.ConfirmDialog3;
import com.lorrera.recruit.widget.PositionNoticeDialog;
import com.app.lorrera.widget.TabIndicator;
import com.lorrera.recruit.widget.VipDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// 首页
public class HomePageFragment extends BaseFragment implements RefreshJobPresenter.RefreshView,
        PermissionManager.PermissionResultListener, HomePageView, BindCompanyAccountDialog.BindActionListener {
    // 在职位
    public static List<UserInfo2> jobList = new ArrayList<>();

    /**
     * Inflated only on the first onCreateView and kept for later calls, so every view field below
     * is bound once and stays valid when the fragment's view is recreated.
     */
    private View rootView;          // 根视图
    private TextView recommendTab, distanceTab, refreshTab;                  // 推荐、距离、更新
    private TextView freeRefreshView;                                       // 刷新（免费或待刷新）
    private TextView interviewNewMsgView;                           // 面试管理的新消息
    private TextView selectedAddressView;                                    // 当前选中的地址
    private RelativeLayout selectedAddressLayout;                           // 当前地址区域
    private RelativeLayout uploadInfoAreaLayout;                            // 上传信息区域
    private TextView warnMsgView;                                           // 异常提示
    private TextView uploadInfoView;                                        // 上传信息
    private LinearLayout loadingPositionLayout;                             // 加载职位、简历区域
    private ImageView loadingProgressView;                                  // 加载进度图片
    private TextView loadingResumeTextView;                                 // 加载简历文字
    private LinearLayout positionGeneralizeNoticeLayout;            // 推广提醒文字
    private TextView generalizeOrIssueView;                                 // 推广或发布职位
    private TextView releaseJobView;                                     // 发布职位
    private ImageView spreadAdvertisingView;                             // 精准推广
    private View gradientView;                                           // 色差
    private TabIndicator positionTabIndicator;                          // 在职位列表
    private SwipeRefreshLayout refreshLayout;                           // 刷新控件
    private RecyclerView resumeRecyclerView;                                 // 简历列表
    private HomePageResumeAdapter resumeAdapter;                      // 简历列表适配器

    /**
     * Filled from "service_type" in setRefreshInfo. Until that arrives it is null, so
     * refreshPosition takes its non-"0" branch and opens position management.
     */
    private String serviceType;              // 服务类型
    private ResumeSearchPresenter homePagePresenter;

    /**
     * Page number for the resume search, exposed through getPageNo. Load-more raises it,
     * pull-to-refresh and sort or job changes reset it to 1, and a failed load-more steps it back.
     */
    private int pageIndex = 1;              // 分页索引
    /**
     * Besides the three tab values, selectSortTab("3") is used after the promote/publish page
     * returns; no tab matches "3", so all three tabs turn grey.
     */
    private String sortType = "2";          // 排序方式: 1距离， 2更新， 0推荐
    /**
     * Paging cursor handed in through setTime and read back through getUpdateFlag; cleared
     * together with pageIndex whenever the list restarts from page one.
     */
    private String pageCursor = "";
    /**
     * Flag of the selected job posting, passed to every resume search. It becomes empty when the
     * job list loads with no entries.
     */
    private String jobFlag = "";            // 当前选中职位的标识
    /**
     * Index into the static jobList used for tab selection, the resume detail extras and the
     * address picker result. setSearchJobs resets it to 0 when it falls outside a reloaded list.
     */
    private int selectedJobIndex = 0;       // 选中的职位索引
    /**
     * Replaced by the list handed to refreshList and cleared by setState(1). setState checks its
     * size to decide between the success and empty states.
     */
    private List<JSONObject> resumeList = new ArrayList<>();
    /**
     * Read in onClick to decide what the generalize/issue button opens. setState sets it to 0 for
     * "never_have_position" and to 1 for "no_people_look".
     */
    private int noticeType = 0;             // 提醒类型 0： 发布职位  1：推广提醒

    /**
     * Request codes for startActivityForResult. onActivityResult tells results apart by them and
     * by the literal codes 259 and 354, so every value here must stay distinct from the others.
     */
    private int requestCodePublishJob = 514;                                         // 发布职位的
    private int requestCodeSearchJob = 258;                                          // 获取在职位
    private int requestCodeModifyCompany = 770;                                      // 完善企业
    private int requestCodeQualification = 771;                                      // 上传营业执照
    private int requestCodeGeneralize = 515;                                         // 推广或发布职位
    /**
     * Stays true until the first deferred search in requestResumeList actually runs. The callback
     * checks it again so that only one search fires even if several observers were registered.
     */
    private boolean firstRequest = true;

    // 选中地址的坐标
    private String mapX = "";
    /**
     * Coordinates of the address used for distance sorting. They are copied from the selected job
     * in selectJob and overwritten by the address picker result.
     */
    private String mapY = "";
    private int requestCodeAddress = 1025;

    /**
     * 标识是否需要做弹窗提示，存储在职位热门信息，需要开通企业会员
     */
    private boolean isJobDisplay = false;

    /**
     * 职位热门信息的条数
     */
    private int jobDisplayCount = 0;

    /**
     * 职位热门信息
     */
    private String jobDisplayStation = "";

    public static boolean isFirstLoad = false;

    /**
     * Runs on every view creation. The first call inflates the layout, creates and initialises the
     * presenter, wires the views and starts the resume load. Every call, including the first, then
     * detaches the cached root from any old parent, refreshes the job tabs and fetches the home
     * notice.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.enp_fragment_home_page, container, false);
            // The presenter receives this fragment twice in init, and the resume search callbacks
            // below and the refresh callbacks both arrive on it.
            homePagePresenter = ModelFactory.getInstance().createResumeSearchPresenter();
            homePagePresenter.init(getActivity(), this, this);
            initViews();
            isFirstLoad = false;
            loadHomeData();
        }
        // A view can have only one parent. The cached root may still be attached to the container
        // of an earlier view, and returning it unchanged would make the framework's addView throw,
        // so it is detached first.
        ViewGroup viewGroup = (ViewGroup) rootView.getParent();
        if (viewGroup != null) {
            viewGroup.removeView(rootView);
        }
        // Runs on each view creation, so returning to the page reuses the cached static jobList
        // when it has entries, and otherwise refetches the jobs.
        loadJobTabs();
        requestHomeNotice();
        return rootView;
    }

    // 初始化视图
    private void initViews() {
        // Views fetched with findViewClickable are the ones whose ids onClick dispatches on. Those
        // fetched with findView are only updated from code.
        distanceTab = (TextView) findViewClickable(rootView, R.id.tv_distanceTop, true);
        refreshTab = (TextView) findViewClickable(rootView, R.id.tv_refreshTop, true);
        recommendTab = (TextView) findViewClickable(rootView, R.id.tv_recommendTop, true);
        freeRefreshView = (TextView) findView(rootView, R.id.tv_freeRefreshTop);
        selectedAddressView = (TextView) findViewClickable(rootView, R.id.tv_selectedAddress, true);
        interviewNewMsgView = (TextView) findView(rootView, R.id.tv_interviewManagementNewMsgTop);
        resumeRecyclerView = (RecyclerView) findView(rootView, R.id.rv_resumeList);
        refreshLayout = (SwipeRefreshLayout) findView(rootView, R.id.swipeRefreshLayout);
        spreadAdvertisingView = (ImageView) findViewClickable(rootView, R.id.iv_spreadAdvertisingJobTop, true);
        releaseJobView = (TextView) findViewClickable(rootView, R.id.tv_releaseJobTop, true);
        gradientView = findView(rootView, R.id.view_gradientTop);
        positionTabIndicator = (TabIndicator) findView(rootView, R.id.ti_advertisingJobTop);
        // A tab tap hands the tab's position to selectJob, which switches the job and reloads the
        // resumes.
        positionTabIndicator.setOnTabSelectedListener(this::selectJob);

        resumeRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // canScrollVertically(-1) is true while content lies above the visible top. Swipe
                // refresh is then turned off so that a downward drag scrolls the list back instead
                // of starting a refresh, and it is turned back on only at the very top.
                if (resumeRecyclerView.canScrollVertically(-1)) {
                    refreshLayout.setEnabled(false);
                } else {
                    refreshLayout.setEnabled(true);
                }
            }
        });

        TextView textView1 = (TextView) findView(rootView, R.id.tv_notice1);
        // Each notice is HTML converted to styled text, so only the label before the colon shows
        // in the accent colour.
        textView1.setText(CommonUtils.fromHtml("<font color=#4066f3>精准推广：</font>展示在首页及搜索列表顶端，点击付费"));
        TextView textView2 = (TextView) findView(rootView, R.id.tv_notice2);
        textView2.setText(CommonUtils.fromHtml("<font color=#4066f3>置顶：</font>展示在搜索列表精准推广之后，展示即付费"));
        TextView textView3 = (TextView) findView(rootView, R.id.tv_notice3);
        textView3.setText(CommonUtils.fromHtml("<font color=#4066f3>急聘：</font>急聘专区展示，特殊搜索条件，展示即付费"));
        findViewClickable(rootView, R.id.iv_scan, true);
        findViewClickable(rootView, R.id.tv_titleSearchMoreResume, true);         // 搜索更多简历
        findViewClickable(rootView, R.id.rl_refreshPositionTop, true);            // 刷新职位
        findViewClickable(rootView, R.id.rl_releasePositionTop, true);           // 发布职位
        findViewClickable(rootView, R.id.rl_positionManagementTop, true);         // 职位管理
        findViewClickable(rootView, R.id.rl_interviewManagementTop, true);        // 面试管理
        findViewClickable(rootView, R.id.rl_whoLookMeTop, true);                  // 谁看过我
        selectedAddressLayout = (RelativeLayout) findView(rootView, R.id.rl_selectedAddress);
        loadingPositionLayout = (LinearLayout) findView(rootView, R.id.ll_loadingRecommendPosition);
        loadingProgressView = (ImageView) findView(rootView, R.id.iv_loadingRecommendResumeProgress);
        loadingResumeTextView = (TextView) findViewClickable(rootView, R.id.tv_loadingRecommendResume, true);
        positionGeneralizeNoticeLayout = (LinearLayout) findView(rootView, R.id.ll_positionGeneralizeNotice);
        generalizeOrIssueView = (TextView) findViewClickable(rootView, R.id.tv_generalizeOrIssuePosition, true);
        uploadInfoAreaLayout = (RelativeLayout) findView(rootView, R.id.rl_uploadInfoArea);
        warnMsgView = (TextView) findView(rootView, R.id.tv_warnMsg);
        uploadInfoView = (TextView) findViewClickable(rootView, R.id.tv_uploadInfo, true);

        // The recommend tab and the address bar stay hidden until job postings exist;
        // setJobTabTitles and selectJob show the recommend tab, and the sort type decides the
        // address bar.
        recommendTab.setVisibility(View.GONE);
        selectedAddressLayout.setVisibility(View.GONE);

        initRecyclerView();
    }

    // 初始化简历列表
    @SuppressLint("ClickableViewAccessibility")
    private void initRecyclerView() {
        // When detached, the method returns before creating the adapter or any listener, which
        // leaves the list without data or handlers.
        if (getActivity() == null) return;
        resumeAdapter = new HomePageResumeAdapter(getActivity(), this);
        refreshLayout.setColorSchemeColors(ContextCompat.getColor(getActivity(), R.color.enp_base_color));
        resumeRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        resumeRecyclerView.setAdapter(resumeAdapter);
        // 刷新事件
        refreshLayout.setOnRefreshListener(() -> {
            // Pull-to-refresh restarts paging from page one, reloads the resumes and refetches the
            // job postings. The "0" loading banner is shown first only when no jobs are cached.
            pageIndex = 1;
            pageCursor = "";
            requestResumeList();
            if (jobList != null && jobList.size() > 0) {
                homePagePresenter.loadSearchJobs();
            } else {
                setJobListState("0");
                homePagePresenter.loadSearchJobs();
            }
        });

        // 加载更多
        resumeAdapter.setEnableLoadMore(true);
        // With a preload number of 1, load-more fires as the last item comes into view. It
        // advances pageIndex before requesting, and onLoadResult undoes the step if that page
        // fails.
        resumeAdapter.setPreLoadNumber(1);
        resumeAdapter.setOnLoadMoreListener(() -> {
            pageIndex++;
            requestResumeList();
        }, resumeRecyclerView);

        resumeAdapter.setOnItemClickListener((adapter, view, position) -> {
            // A tap opens a resume only for a bound account. A missing resume ("has_resume" of
            // "0") or a closed one ("is_open" of "0") shows a notice dialog instead.
            if (UserPrefs.getBindAccount()) {
                JSONObject object = resumeAdapter.getData().get(position);
                String resumeId = object.optString("resume_id");
                boolean isClose = "0".equals(object.optString("is_open"));
                if ("0".equals(object.optString("has_resume")) || isClose) {
                    new ConfirmDialog2(getActivity(), "您查看的简历不存在或未向您公开", 1).show();
                } else {
                    Intent intent = new Intent(getContext(), ResumeDetailSlideActivity.class);
                    Bundle bundle = new Bundle();
                    // The detail screen gets the presenter's full resume list for swiping, plus
                    // the tapped resume's id and apply id.
                    bundle.putSerializable("resumeSlideDataList", homePagePresenter.getResumeItems());
                    bundle.putString("resume_id", resumeId);
                    bundle.putString("apply_id", object.optString("apply_id"));
                    // Job extras are added only when postings exist, and they read jobList at
                    // selectedJobIndex, so that index must be inside the list.
                    if (jobList != null && jobList.size() > 0) {
                        bundle.putString("resumeSource", "1");
                        bundle.putString("releaseJobName", jobList.get(selectedJobIndex).getStation()); // 职位名
                        bundle.putString("releaseJobFlag", jobFlag);                        //标示符
                        bundle.putString("releaseJobId", jobList.get(selectedJobIndex).getJobId());      // 职位id
                    }
                    intent.putExtras(bundle);
                    // 查看简历详情
                    startActivityForResult(intent, 354);
                }
            } else {
                showLoginDialog();
            }
        });
    }

    // 加载职位（tabs）
    private void loadJobTabs() {
        // Tab titles are built here from the full station names, while setSearchJobs shortens
        // names longer than 8 characters. With no cached jobs, the method shows the loading banner
        // and asks the presenter for them.
        if (jobList != null && jobList.size() > 0) {
            List<String> positionNames = new ArrayList<>();
            for (UserInfo2 info : jobList) {
                positionNames.add(info.getStation());
            }
            setJobTabTitles(positionNames);
        } else {
            setJobListState("0");
            homePagePresenter.loadSearchJobs();
        }
    }

    // 加载首页数据
    private void loadHomeData() {
        // Chooses the loading state when the presenter has no resumes, and state 2 otherwise, then
        // requests the first page. If the presenter has resumes but resumeList is still empty,
        // setState turns 2 into 3 with "暂无信息".
        if (!homePagePresenter.hasResumes()) {
            setState(1, "");
        } else {
            setState(2, "");
        }
        requestResumeList();
    }

    // 请求简历列表
    private void requestResumeList() {
        // The first search waits until DataObserver reports, and later calls search at once. Each
        // early call before that report registers another observer, but the flag re-check inside
        // lets only one of them search.
        if (firstRequest) {
            DataObserver.getInstance().observe(getActivity(), isReady -> {
                if (firstRequest) {
                    firstRequest = false;
                    // The search is given the job flag, sort type and coordinates directly. Paging
                    // values are exposed separately through getPageNo and getUpdateFlag.
                    homePagePresenter.searchResumes(jobFlag, sortType, mapX, mapY);
                }
            });
        } else {
            homePagePresenter.searchResumes(jobFlag, sortType, mapX, mapY);
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id. Most entries need a bound account and show the bind
        // dialog when UserPrefs reports none.
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.tv_titleSearchMoreResume) {
            // 打开找人才页面
            CommonUtils.startActivity(getActivity(), SearchResumeActivity.class);
        } else if (id == R.id.iv_spreadAdvertisingJobTop) {
            if (UserPrefs.getBindAccount()) {
                Intent intent = new Intent(getActivity(), PositionSelectionActivity.class);
                intent.putExtra("apiName", "get_search_job");
                // The chosen job comes back under requestCodeSearchJob, where onActivityResult
                // applies its flag and position.
                startActivityForResult(intent, requestCodeSearchJob);
            } else {
                showLoginDialog();
            }
        } else if (id == R.id.iv_scan) {
            // 扫一扫
            PermissionManager.getInstance().setPermissionListener(this);
            // The outcome arrives in onPermissionResult, which opens the scanner only when the
            // camera permission is granted.
            PermissionManager.getInstance().requestPermission(getActivity(), 1792);
        } else if (id == R.id.tv_distanceTop) {
            selectSortTab("1");
        } else if (id == R.id.tv_refreshTop) {
            selectSortTab("2");
        } else if (id == R.id.tv_recommendTop) {
            selectSortTab("0");
        } else if (id == R.id.rl_refreshPositionTop) {
            refreshPosition();
        } else if (id == R.id.rl_releasePositionTop) {
            if (!UserPrefs.getBindAccount()) {
                showLoginDialog();
            } else {
                Intent intent = new Intent(getActivity(), X5WebViewActivity.class);
                intent.putExtra("url", AppConfig.getMobileUrl() + "pub_job");
                startActivityForResult(intent, requestCodePublishJob);
            }
        } else if (id == R.id.rl_positionManagementTop) {
            if (!UserPrefs.getBindAccount()) {
                showLoginDialog();
            } else {
                // The free-refresh flag passed on is derived from the badge text set in
                // setRefreshInfo: "免费" gives "1", anything else including empty gives "0".
                String state = "免费".equals(freeRefreshView.getText().toString().trim()) ? "1" : "0";
                CommonUtils.startActivity(getActivity(), PositionManagementActivity.class, "freeRefresh", state);
            }
        } else if (id == R.id.rl_interviewManagementTop) {
            if (!UserPrefs.getBindAccount()) {
                showLoginDialog();
            } else {
                CommonUtils.startActivity(getActivity(), InterviewManagerActivity.class);
                // Only the local badge is hidden. AppConfig.hasNewInterviewMsg keeps its value, so
                // onResume shows the badge again while that flag stays true.
                if (interviewNewMsgView.getVisibility() == View.VISIBLE) {
                    interviewNewMsgView.setVisibility(View.INVISIBLE);
                }
            }
        } else if (id == R.id.rl_whoLookMeTop) {
            if (!UserPrefs.getBindAccount()) {
                showLoginDialog();
            } else {
                CommonUtils.startActivity(getActivity(), WhoLookMeActivity.class, "jobFlag", jobFlag);
            }
        } else if (id == R.id.tv_loadingRecommendResume) {
            onLoadingRetry();
        } else if (id == R.id.tv_generalizeOrIssuePosition) {
            // Both targets use requestCodeGeneralize, and an OK result from either reloads the
            // list with sort type "3".
            if (noticeType == 0) {
                Intent intent = new Intent(getActivity(), X5WebViewActivity.class);
                intent.putExtra("url", AppConfig.getMobileUrl() + "pub_job");
                startActivityForResult(intent, requestCodeGeneralize);
            } else {
                Intent intent = new Intent(getActivity(), PositionManagementActivity.class);
                String state = "免费".equals(freeRefreshView.getText().toString().trim()) ? "1" : "0";
                intent.putExtra("freeRefresh", state);
                startActivityForResult(intent, requestCodeGeneralize);
            }
        } else if (id == R.id.tv_uploadInfo) {
            // The tag holds the "h5_apiname" from audit_data stored in setPageInfo, appended to
            // the mobile base URL. An empty tag makes the tap do nothing.
            if (!TextUtils.isEmpty(com.app.lorrera.utils.CommonUtils.getViewTag(uploadInfoView))) {
                CommonUtils.startActivity(getActivity(), X5WebViewActivity.class, "url", AppConfig.getMobileUrl() +
                        com.app.lorrera.utils.CommonUtils.getViewTag(uploadInfoView));
            }
        } else if (id == R.id.tv_releaseJobTop) {
            // The tag mirrors the state last passed to setJobListState: "1" (load failed) retries
            // loading the jobs, "2" (no jobs) opens publishing, and "0" and "3" are ignored.
            String state = com.app.lorrera.utils.CommonUtils.getViewTag(releaseJobView);
            if ("1".equals(state)) {
                loadJobTabs();
            } else if ("2".equals(state)) {
                if (!UserPrefs.getBindAccount()) {
                    showLoginDialog();
                } else {
                    Intent intent = new Intent(getActivity(), X5WebViewActivity.class);
                    intent.putExtra("url", AppConfig.getMobileUrl() + "pub_job");
                    startActivityForResult(intent, requestCodePublishJob);
                }
            }
        } else if (id == R.id.tv_selectedAddress) {
            Intent intent = new Intent(getActivity(), HomePageAddressActivity.class);
            intent.putExtra("selectedJobPosition", selectedJobIndex);
            startActivityForResult(intent, requestCodeAddress);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each handled result returns before reaching super. The address result and unmatched
        // codes fall through to super.onActivityResult.
        if (requestCode == requestCodeSearchJob && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                // jobFlag is set from the extra first. If the returned position is a valid index,
                // selectJob overwrites it with that job's own flag and reloads; an invalid
                // position keeps the extra's flag and nothing reloads.
                jobFlag = data.getStringExtra("jobFlag");
                selectJob(data.getIntExtra("position", 0));
            }
            return;
        } else if (requestCode == requestCodePublishJob && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                String result = data.getStringExtra("result");
                // A result of "1" marks a successful publish. The job tabs and resumes are then
                // reloaded before any share prompt is shown.
                if (!TextUtils.isEmpty(result) && result.equals("1")) {
                    // 发布成功
                    UserPrefs.setReleasePosition(true);
                    loadJobTabs();
                    loadHomeData();
                    String shareArray = data.getStringExtra("shareArray");
                    if (!TextUtils.isEmpty(shareArray)) {
                        try {
                            JSONArray jsonArray = new JSONArray(shareArray);
                            if (jsonArray.length() > 0) {
                                // The job names dialog is posted one second later, after the
                                // reloads have started. An empty array shows nothing.
                                new Handler().postDelayed(() -> {
                                    List<String> jobNames = new ArrayList<>();
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        String jobName = jsonArray.optString(i);
                                        jobNames.add(jobName);
                                    }
                                    new PositionNoticeDialog(getActivity(), jobNames).show();
                                }, 1000);
                            }
                        } catch (JSONException exception) {
                            // A malformed share array is only swallowed here, so the publish still
                            // counts but no dialog appears.
                            exception.getLocalizedMessage();
                        }
                    }
                }
            }
            return;
        } else if (requestCode == requestCodeModifyCompany && resultCode == Activity.RESULT_OK) {
            // 完善企业
            UserPrefs.setCompanyInfoFull(true);
            // After the company info or licence page returns OK, its flag is set before calling
            // the chain again, so the chain moves on to the next reminder that is due today.
            showCompletionDialogs();
            return;
        } else if (requestCode == requestCodeQualification && resultCode == Activity.RESULT_OK) {
            // 上传营业执照
            UserPrefs.setCompanyAudit(true);
            showCompletionDialogs();
            return;
        } else if (requestCode == 259 && resultCode == Activity.RESULT_OK) {
            // An OK result for code 259 marks the account as bound and clears the
            // released-position flag, then reloads the jobs and resumes for the new account.
            UserPrefs.setBindAccount(true);
            UserPrefs.setReleasePosition(false);
            loadJobTabs();
            loadHomeData();
            return;
        } else if (requestCode == requestCodeGeneralize && resultCode == Activity.RESULT_OK) {
            // 推广或发布职位
            selectSortTab("3");
            return;
        } else if (requestCode == 354 && resultCode == Activity.RESULT_OK) {
            // Only redraws the current rows; nothing is refetched.
            resumeAdapter.notifyDataSetChanged();
            return;
        } else if (requestCode == requestCodeAddress && resultCode == Activity.RESULT_OK) {
            // 地址选择
            if (data != null) {
                String address = data.getStringExtra("data");           // 完整地址
                String shortAddress = data.getStringExtra("shortAddress"); // 简洁地址
                String mapX = data.getStringExtra("mapX");              // 经度
                String mapY = data.getStringExtra("mapY");              // 维度
                // An empty short address leaves everything unchanged. Otherwise the fields and the
                // selected job entry are both updated, so switching away and back to this job
                // restores the new coordinates, and the list reloads with the current sort type.
                if (!TextUtils.isEmpty(shortAddress)) {
                    selectedAddressView.setText(shortAddress);
                    selectedAddressView.setTag(address);
                    HomePageFragment.this.mapX = mapX;
                    HomePageFragment.this.mapY = mapY;
                    // Writes to jobList at selectedJobIndex, which needs at least one job. The
                    // address bar that opens this picker is shown only when jobs exist.
                    jobList.get(selectedJobIndex).setMapX(HomePageFragment.this.mapX);
                    jobList.get(selectedJobIndex).setMapY(HomePageFragment.this.mapY);
                    jobList.get(selectedJobIndex).setAddressInfo(address);
                    jobList.get(selectedJobIndex).setShortAddress(shortAddress);
                    changeSortType(sortType);
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    // 显示登录弹窗
    private void showLoginDialog() {
        // Shows the bind/login dialog. Two listeners are set one after the other, the last being a
        // HomePageBindCallback wrapping this fragment.
        BindCompanyAccountDialog bindCompanyAccountDialog = new BindCompanyAccountDialog(getActivity());
        bindCompanyAccountDialog.setBindActionListener(this);
        bindCompanyAccountDialog.setBindActionListener(new HomePageBindCallback(this));
        bindCompanyAccountDialog.show();
    }

    // 刷新职位
    private void refreshPosition() {//刷新
        // An unbound account gets the bind dialog. For service type "0", the method either prompts
        // to publish when no position is released or asks the presenter to refresh with the free
        // flag taken from the badge text. Any other service type opens position management with
        // free refresh "0".
        if (!UserPrefs.getBindAccount()) {
            showLoginDialog();
        } else {
            if ("0".equals(serviceType)) {
                if (!UserPrefs.getReleasePosition()) {
                    ConfirmDialog2 confirmDialog = new ConfirmDialog2(getActivity(), "当前没有在招职位，请先发布职位", 2);
                    confirmDialog.setButtonText("去发布", "取消");
                    confirmDialog.show();
                    // The listener is attached after show(). Confirming opens the publish page
                    // with requestCodePublishJob, so a successful publish reloads the jobs and
                    // resumes.
                    confirmDialog.setConfirmListener(new ConfirmDialog2.ConfirmListener() {
                        @Override
                        public void onConfirm() {
                            Intent intent = new Intent(getActivity(), X5WebViewActivity.class);
                            intent.putExtra("url", AppConfig.getMobileUrl() + "pub_job");
                            startActivityForResult(intent, requestCodePublishJob);
                        }

                        @Override
                        public void onCancel() {
                        }
                    });
                } else {
                    homePagePresenter.bindSearchStatus("免费".equals(freeRefreshView.getText().toString().trim()) ? "1" : "0",
                            freeRefreshView, freeRefreshView);
                }
            } else {
                CommonUtils.startActivity(getActivity(), PositionManagementActivity.class, "freeRefresh", "0");
            }
        }
    }

    // 切换列表排序顺序（距离、更新、推荐）
    private void selectSortTab(String type) {
        // Highlights the matching tab in dark grey and greys the others, then reloads through
        // changeSortType. The address bar is visible only for distance sorting ("1") and only when
        // job postings exist.
        if (getActivity() == null) return;
        int color999 = ContextCompat.getColor(getActivity(), R.color.color_999999);
        int color222 = ContextCompat.getColor(getActivity(), R.color.color_222222);
        distanceTab.setTextColor("1".equals(type) ? color222 : color999);
        refreshTab.setTextColor("2".equals(type) ? color222 : color999);
        recommendTab.setTextColor("0".equals(type) ? color222 : color999);
        if (TextUtils.equals(type, "1")) {
            if (jobList != null && jobList.size() > 0) {
                selectedAddressLayout.setVisibility(View.VISIBLE);
            } else {
                selectedAddressLayout.setVisibility(View.GONE);
            }
        } else {
            selectedAddressLayout.setVisibility(View.GONE);
        }
        changeSortType(type);
    }

    // 改变排序类型
    private void changeSortType(String type) {
            // setState(1) clears resumeList and the adapter, so a sort change always restarts
            // from an empty first page.
            sortType = type;
        setState(1, "");
        // Paging is reset after setState so that the request made just below asks for page one
        // with an empty cursor.
        pageIndex = 1;
        pageCursor = "";
        requestResumeList();
    }

    // 选择职位
    private void selectJob(int index) {
        // Out-of-range indexes and an empty or null jobList are ignored, so onActivityResult and
        // the tab listener can pass any value.
        if (index < 0 || (jobList == null || jobList.size() == 0) || index >= jobList.size()) return;
        UserInfo2 info = jobList.get(index);
        if (info != null) {
            jobFlag = info.getJobFlag();
            selectedJobIndex = index;
            mapX = info.getMapX();
            mapY = info.getMapY();
            // jobFlag, selectedJobIndex and the coordinates are updated before the reload so the
            // search uses the new job.
            changeSortType(sortType);
            // Runs after the reload has started. When the call came from the indicator's own
            // listener, this re-selects the tab that was just tapped.
            positionTabIndicator.setSelectedTab(index);
            recommendTab.setVisibility(View.VISIBLE);
            selectedAddressView.setText(info.getShortAddress());
            selectedAddressView.setTag(info.getAddressInfo());
            if (TextUtils.equals(sortType, "1")) {
                selectedAddressLayout.setVisibility(View.VISIBLE);
            } else {
                selectedAddressLayout.setVisibility(View.GONE);
            }
        }
    }

    // 设置在职职位的状态
    // 1加载失败，0正在加载， 2无在招职位， 3加载成功
    private void setJobListState(String state) {
        // The state string is stored as the view's tag so onClick can act on it. States "0", "1"
        // and "2" show the text banner and hide the tabs, promote icon and gradient; any other
        // value, as used with "3", does the reverse.
        releaseJobView.setTag(state);
        if ("1".equals(state)) {
            releaseJobView.setVisibility(View.VISIBLE);
            releaseJobView.setText("在招职位加载失败，=_=");
            positionTabIndicator.setVisibility(View.GONE);
            spreadAdvertisingView.setVisibility(View.GONE);
            gradientView.setVisibility(View.GONE);
        } else if ("0".equals(state)) {
            releaseJobView.setVisibility(View.VISIBLE);
            releaseJobView.setText("正在加载...");
            positionTabIndicator.setVisibility(View.GONE);
            spreadAdvertisingView.setVisibility(View.GONE);
            gradientView.setVisibility(View.GONE);
        } else if ("2".equals(state)) {
            releaseJobView.setVisibility(View.VISIBLE);
            // The HTML makes only the "发布职位" words blue, and a tap on the banner in this state
            // opens publishing.
            releaseJobView.setText(CommonUtils.fromHtml("当前无在招职位，<font color=#4066F3>发布职位</font>精准高效匹配求职者"));
            positionTabIndicator.setVisibility(View.GONE);
            spreadAdvertisingView.setVisibility(View.GONE);
            gradientView.setVisibility(View.GONE);
        } else {
            releaseJobView.setVisibility(View.GONE);
            positionTabIndicator.setVisibility(View.VISIBLE);
            spreadAdvertisingView.setVisibility(View.VISIBLE);
            gradientView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A missing account id shows the bind dialog with no listener attached. Otherwise the loading
     * state clears the list and the resumes are requested again; pageIndex and pageCursor keep
     * their current values.
     */
    @Override
    public void onLoadingRetry() {
        super.onLoadingRetry();
        if (TextUtils.isEmpty(UserPrefs.getAccountId())) {
            BindCompanyAccountDialog bindCompanyAccountDialog = new BindCompanyAccountDialog(getActivity());
            bindCompanyAccountDialog.show();
        } else {
            setState(1, "");
            requestResumeList();
        }
    }

    // 状态：1加载中，2加载成功，3加载失败或无数据
    @Override
    public void setState(int status, String msg) {
        // Both prompt views are hidden up front, so only the two matching status-3 messages below
        // show them again. Status 2 with an empty resumeList is redirected to status 3 with
        // "暂无信息", which falls into the default branch.
        positionGeneralizeNoticeLayout.setVisibility(View.GONE);
        generalizeOrIssueView.setVisibility(View.GONE);

        if (status == 2) {
            if (resumeList.size() <= 0) {
                setState(3, "暂无信息");
            } else {
                loadingPositionLayout.setVisibility(View.GONE);
                setLoadingAnimation(false);
            }
            refreshLayout.setRefreshing(false);
        } else if (status == 3) {
            // Status 3 changes the placeholder only when no resumes are held, so a failure while
            // rows are shown just stops the refresh spinner and keeps the rows.
            if (resumeList.size() <= 0) {
                setLoadingAnimation(false);
                loadingPositionLayout.setVisibility(View.VISIBLE);
                loadingResumeTextView.setText(msg);
                // Any message containing the network phrase is replaced by the string resource and
                // shown with the no-network image.
                if (msg.contains("网络不给力") || msg.contains("网络不给力，请稍后再试")) {
                    loadingResumeTextView.setText(getResources().getString(R.string.enp_loading_failed_network_error02));
                    loadingResumeTextView.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.enp_img_no_network, 0, 0);
                } else if (msg.equals("NODATA")) {
                    loadingResumeTextView.setText("暂无信息");
                    loadingResumeTextView.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.enp_img_no_information, 0, 0);
                } else if ("never_have_position".equals(msg)) {
                    // 显示发布职位提示
                    loadingResumeTextView.setText("您现在没有招聘中的职位哦");
                    loadingResumeTextView.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.enp_img_no_information, 0, 0);
                    generalizeOrIssueView.setText("立即发布");
                    // noticeType 0 makes the button under the placeholder open the publish page in
                    // onClick.
                    noticeType = 0;
                    generalizeOrIssueView.setVisibility(View.VISIBLE);
                } else if ("no_people_look".equals(msg)) {
                    // 显示推广提醒
                    noticeType = 1;
                    loadingResumeTextView.setText("还没有浏览记录哦:-(");
                    positionGeneralizeNoticeLayout.setVisibility(View.VISIBLE);
                    generalizeOrIssueView.setVisibility(View.VISIBLE);
                    generalizeOrIssueView.setText("我要推广");
                    loadingResumeTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    if (getActivity() != null) {
                        loadingResumeTextView.setTextColor(ContextCompat.getColor(getActivity(), R.color.enp_color_base_font));
                    }
                } else {
                    // An empty message becomes the default "not found" text. Messages not matched
                    // above are shown as given with the no-information image.
                    msg = TextUtils.isEmpty(msg) ? "对不起没找到你想要的信息" : msg;
                    loadingResumeTextView.setText(msg);
                    loadingResumeTextView.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.enp_img_no_information, 0, 0);
                }
                loadingProgressView.setVisibility(View.GONE);
            }
            refreshLayout.setRefreshing(false);
        } else if (status == 1) {
            loadingPositionLayout.setVisibility(View.VISIBLE);
            loadingResumeTextView.setText("努力加载中...");
            loadingResumeTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            loadingProgressView.setVisibility(View.VISIBLE);
            // Clearing the list and handing it to the adapter empties the visible rows before the
            // new page arrives; the null check covers a missing adapter when initRecyclerView
            // returned early.
            resumeList.clear();
            if (resumeAdapter != null) resumeAdapter.setResumeData(resumeList, sortType);
            setLoadingAnimation(true);
        }
    }

    // 设置加载动画
    private void setLoadingAnimation(boolean isLoading) {
        // The progress image's background must be an AnimationDrawable, otherwise this cast throws
        // a ClassCastException.
        AnimationDrawable animationDrawable = (AnimationDrawable) loadingProgressView.getBackground();
        if (isLoading) {
            animationDrawable.start();
        } else {
            animationDrawable.stop();
        }
    }


    /**
     * Exposes the flag of the currently selected job posting.
     */
    public String getJobFlag() {
        return jobFlag;
    }

    /**
     * Exposes pageIndex through the view interface as the page number to search.
     */
    @Override
    public int getPageNo() {
        return pageIndex;
    }

    /**
     * Stores the paging cursor received through the view interface, and getUpdateFlag hands it
     * back unchanged.
     */
    @Override
    public void setTime(String pageCursor) {
        this.pageCursor = pageCursor;
    }

    @Override
    public String getUpdateFlag() {
        return pageCursor;
    }

    /**
     * Settles the load-more footer. A page with rows lets loading continue, and an empty
     * successful page ends it. A failure steps pageIndex back, so for example a failed page 3
     * leaves 2, and the next load-more raises it to 3 again.
     */
    @Override
    public void onLoadResult(boolean isSuccess, int dataCount) {
        if (isSuccess) {
            if (dataCount > 0) {
                resumeAdapter.loadMoreComplete();
            } else {
                resumeAdapter.loadMoreEnd();
            }
        } else {
            if (pageIndex > 1) pageIndex--;
            resumeAdapter.loadMoreFail();
        }
    }

    @Override
    public void setRefreshInfo(JSONObject result) {
        // The badge reads "免费" when refresh_type is "1", otherwise "待刷新" when show_wait_refresh is
        // "1", otherwise it is empty. It is hidden only when both fields are exactly "0", so two
        // missing fields give a visible empty badge.
        String refreshType = result.optString("refresh_type");
        String showWaitRefresh = result.optString("show_wait_refresh");
        freeRefreshView.setText("1".equals(refreshType) ? "免费" : ("1".equals(showWaitRefresh) ? "待刷新" : ""));

        freeRefreshView.setVisibility("0".equals(refreshType) && "0".equals(showWaitRefresh) ? View.INVISIBLE : View.VISIBLE);
        serviceType = result.optString("service_type");
    }

    @Override
    public void setPageInfo(JSONObject result) {
        // The distance tab is shown only when "is_cq_city" is "1"; otherwise it stays hidden
        // whatever the sort type.
        boolean isCq = "1".equals(result.optString("is_cq_city"));
        if (isCq) {
            distanceTab.setVisibility(View.VISIBLE);
        } else {
            distanceTab.setVisibility(View.GONE);
        }
        // 面试新消息
        AppConfig.hasNewInterviewMsg = result.optInt("new_interview_msg_num") != 0;
        AppConfig.freeRefreshFlag = "1".equals(result.optString("refresh_type"));// 是否免费刷新
        interviewNewMsgView.setVisibility(AppConfig.hasNewInterviewMsg ? View.VISIBLE : View.INVISIBLE);

        // 检查是否需要弹出协议
        SettingActivity.userProtocolUrl = result.optString("agreement_word");
        // The agreement dialog needs "need_agreement" of "1", a bound account and a non-empty
        // agreement URL, which is also stored for SettingActivity.
        if ("1".equals(result.optString("need_agreement")) && UserPrefs.getBindAccount()) {
            if (!TextUtils.isEmpty(SettingActivity.userProtocolUrl)) {
                AgreementDialog agreementDialog = new AgreementDialog(getActivity(), SettingActivity.userProtocolUrl);
                agreementDialog.show();
            }
        }
        // 上传信息区域
        JSONObject auditObject = result.optJSONObject("audit_data");
        // The upload area is shown only for code "1". The button's tag keeps "h5_apiname" for
        // onClick, and an empty title hides the button.
        uploadInfoAreaLayout.setVisibility("1".equals(auditObject.optString("code")) ? View.VISIBLE : View.GONE);
        warnMsgView.setText(auditObject.optString("content"));
        String title = auditObject.optString("title");
        uploadInfoView.setText(title);
        uploadInfoView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        uploadInfoView.setTag(auditObject.optString("h5_apiname"));
        // When "is_show_grade" is "1", a rating dialog appears whose confirm opens the grade web
        // page.
        if ("1".equals(result.optString("is_show_grade"))) {
            ConfirmDialog2 confirmDialog = new ConfirmDialog2(getActivity(), CommonUtils.fromHtml("为了提升优才服务品质，花<font color=#ff0000>10秒</font>给我们打个分吧"), 2);
            confirmDialog.setTitle("满意度评价");
            confirmDialog.setConfirmListener(new ConfirmDialog2.ConfirmListener() {
                @Override
                public void onConfirm() {
                    CommonUtils.startActivity(getActivity(), X5WebViewActivity.class, "url", AppConfig.getMobileUrl() + "showGrade");
                }

                @Override
                public void onCancel() {
                }
            });
            confirmDialog.show();
        }
    }

    @Override
    public void refreshList(List<JSONObject> resumeList, boolean hasMoreData) {
        // The incoming list becomes resumeList. A true flag replaces the adapter's rows with it,
        // and false appends it to the existing rows.
        this.resumeList = resumeList;
        if (hasMoreData) {
            resumeAdapter.setResumeData(this.resumeList, sortType);
        } else {
            resumeAdapter.addResumeData(this.resumeList, sortType);
        }
    }

    @Override
    public void setSearchJobs(int status, JSONArray jobArray) {
        // Only status 1 or 2 counts as a successful load; any other value shows the failed banner
        // and hides the recommend tab.
        if (status != 1 && status != 2) {    // 加载失败
            setJobListState("1");
            recommendTab.setVisibility(View.GONE);
        } else {
            // The static list is cleared before rebuilding, so jobList always mirrors the latest
            // successful response. An empty response also resets the selection and job flag.
            jobList.clear();
            if (jobArray == null || jobArray.length() == 0) {
                setJobListState("2");
                selectedJobIndex = 0;
                jobFlag = "";
                recommendTab.setVisibility(View.GONE);
            } else {
                List<String> positionNames = new ArrayList<>(jobArray.length());
                for (int i = 0; i < jobArray.length(); i++) {
                    JSONObject object = jobArray.optJSONObject(i);
                    String jobName = object.optString("station");
                    UserInfo2 info = new UserInfo2();
                    info.setJobId(object.optString("job_id"));
                    info.setAddressInfo(object.optString("address_info"));
                    info.setShortAddress(object.optString("short_address"));
                    info.setStation(jobName);
                    info.setJobFlag(object.optString("job_flag"));
                    info.setMapX(object.optString("map_x"));
                    info.setMapY(object.optString("map_y"));
                    info.setTabIndex(i);
                    jobList.add(info);
                    // 显示到tab
                    if (jobName.length() > 8) {
                        jobName = jobName.substring(0, 8) + "..";
                    }
                    positionNames.add(jobName);
                }
                // Keeps the previous selection when the new list is long enough. Otherwise it
                // falls back to the first job; jobFlag is not changed here.
                if (selectedJobIndex >= jobList.size()) selectedJobIndex = 0;
                setJobTabTitles(positionNames);
            }
        }
    }

    // 设置在职职位tab标题
    private void setJobTabTitles(List<String> positionNames) {
        // Always switches to the tabs state. Titles and selection are reset only when the names
        // differ from the indicator's current titles, so an identical list keeps the user's tab.
        setJobListState("3");
        if (!positionNames.equals(positionTabIndicator.getTabTitles())) {
            positionTabIndicator.setTabTitles(positionNames);
            positionTabIndicator.setSelectedTab(selectedJobIndex);
        }
        recommendTab.setVisibility(View.VISIBLE);
        selectedAddressLayout.setVisibility(TextUtils.equals(sortType, "1") ? View.VISIBLE : View.GONE);
    }

    // 显示完善资料提示弹窗
    private void showCompletionDialogs() {
        // Shows at most one reminder per call, for a bound account, in this order: company info,
        // business licence, non-member without position, non-member with position, then the member
        // prompt. Each one is limited to once a day through a stored timestamp, which is written
        // right after showing, so dismissing it still counts.
        if (!UserPrefs.getBindAccount()) return;
        if (!UserPrefs.getCompanyInfoFull() && !CommonUtils.isSameDay(UserPrefs.getCompanyInfoFullFlagShowTime())) {
            // 显示完善企业
            ConfirmDialog3 confirmDialog = new ConfirmDialog3(getContext());
            confirmDialog.show();
            confirmDialog.setImage(R.mipmap.enp_complete_company_info);
            confirmDialog.setContent(CommonUtils.fromHtml("未完善<font color=#FC5C0E>企业资料</font><br>发布职位无法对外展示"));
            confirmDialog.setNegativeButton("下次吧", null);
            // The positive action opens the company page with requestCodeModifyCompany. Its OK
            // result marks the info complete and calls this chain again, which then reaches the
            // licence reminder.
            confirmDialog.setPositiveButton("去完善", dialog -> {
                Intent intent = new Intent(getActivity(), X5WebViewActivity.class);
                intent.putExtra("url", AppConfig.getMobileUrl() + "modify_company");
                startActivityForResult(intent, requestCodeModifyCompany);
            });
            UserPrefs.setCompanyInfoFullFlagShowTime(System.currentTimeMillis());
        } else if (!UserPrefs.getCompanyAudit() && !CommonUtils.isSameDay(UserPrefs.getCompanyAuditShowTime())) {
            // 显示完善营业执照
            ConfirmDialog3 confirmDialog = new ConfirmDialog3(getContext());
            confirmDialog.show();
            confirmDialog.setImage(R.mipmap.enp_upload_company_qulification);
            confirmDialog.setContent(CommonUtils.fromHtml("未上传<font color=#FC5C0E>营业执照</font><br>发布职位无法对外展示"));
            confirmDialog.setNegativeButton("下次再传", null);
            confirmDialog.setPositiveButton("去上传", dialog -> {
                Intent intent = new Intent(getActivity(), X5WebViewActivity.class);
                intent.putExtra("url", AppConfig.getMobileUrl() + "company_audit");
                startActivityForResult(intent, requestCodeQualification);
            });
            UserPrefs.setCompanyAuditShowTime(System.currentTimeMillis());
        } else if (UserPrefs.getNotMemberTypeAreaNoPosition() &&
                !CommonUtils.isSameDay(UserPrefs.getNotMemberTypeAreaNoPositionShowTime())) {
            // 非会员，区域没职位展示
            Spanned content = Html.fromHtml("您还不是付费会员，您发布的职位将展示在付费会员之后，<font color=#ff5105>开通付费会员</font>立即优先展示");
            ConfirmDialog2 confirmDialog = new ConfirmDialog2(getActivity(), content, 2);
            confirmDialog.setButtonText("开通付费会员", "取消");
            confirmDialog.show();
            confirmDialog.setConfirmListener(new ConfirmDialog2.ConfirmListener() {
                @Override
                public void onConfirm() {
                    // Confirming clears the stored flag before opening the membership page, so
                    // this reminder stays off until requestHomeNotice sets it again.
                    UserPrefs.setNotMemberTypeAreaNoPosition(false);
                    CommonUtils.startActivity(getActivity(), X5WebViewActivity.class, "url", AppConfig.getMobileUrl() + "vip_level");
                }

                @Override
                public void onCancel() {

                }
            });
            UserPrefs.setNotMemberTypeAreaNoPositionShowTime(System.currentTimeMillis());
        } else if (UserPrefs.getNotMemberTypeAreaHavePosition() &&
                !CommonUtils.isSameDay(UserPrefs.getNotMemberTypeAreaHavePositionShowTime())) {
            Spanned content = Html.fromHtml("您已发布职位，您的职位排列在付费会员职位之后，<font color=#ff5105>开通付费会员</font>立即优先展示");
            ConfirmDialog2 confirmDialog = new ConfirmDialog2(getActivity(), content, 2);
            confirmDialog.setButtonText("开通付费会员", "取消");
            confirmDialog.show();
            confirmDialog.setConfirmListener(new ConfirmDialog2.ConfirmListener() {
                @Override
                public void onConfirm() {
                    UserPrefs.setNotMemberTypeAreaHavePosition(false);
                    CommonUtils.startActivity(getActivity(), X5WebViewActivity.class, "url", AppConfig.getMobileUrl() + "vip_level");
                }

                @Override
                public void onCancel() {

                }
            });
            UserPrefs.setNotMemberTypeAreaHavePositionShowTime(System.currentTimeMillis());
        } else if (isJobDisplay && !CommonUtils.isSameDay(UserPrefs.getNeedEnterpriseMemberShowPositionTime())) {
            // The timestamp is saved and isJobDisplay cleared before showing, so this prompt
            // appears at most once per notice response and once a day.
            UserPrefs.setNeedEnterpriseMemberShowPositionTime(System.currentTimeMillis());
            isJobDisplay = false;
            VipDialog vipDialog = new VipDialog(getActivity(), jobDisplayCount, jobDisplayStation);
            vipDialog.show();
            vipDialog.setConfirmListener(new VipDialog.VipDialogListener() {
                @Override
                public void onConfirm() {
                    CommonUtils.startActivity(getActivity(), X5WebViewActivity.class, "url", AppConfig.getMobileUrl() + "vip_level");
                }

                @Override
                public void onCancel() {

                }
            });
        }
    }

    // 请求首页的提示
    private void requestHomeNotice() {
        // Reads the home notice and stores membership and company flags in UserPrefs, then runs
        // the reminder chain. The non-member flags are only ever set to true here. Failed
        // responses and parse errors skip the chain, and errors are logged.
        NetWorkRequestUtils.request(getActivity(), "get_home_notice", null, result -> {
            try {
                JSONObject resultObject = new JSONObject(result);
                if (resultObject.optBoolean("success")) {
                    JSONObject dataObject = resultObject.optJSONObject("data");
                    boolean isMember = dataObject.optString("is_member").equals("1");                   // 是否是会员
                    String accountType = dataObject.optString("account_type");              // 会员区域规则类型
                    // Any value other than exactly "0" counts as having positions. A missing
                    // "pub_job_count" gives "", which counts as having positions.
                    boolean isHavePosition = !dataObject.optString("pub_job_count").equals("0");     // 有无发布职位
                    if (!isMember) {
                        if (accountType.equals("NotMemberTypeArea") || accountType.equals("NotMemberTypeCalling")) {
                            if (isHavePosition) {
                                UserPrefs.setNotMemberTypeAreaHavePosition(true);
                            } else {
                                UserPrefs.setNotMemberTypeAreaNoPosition(true);
                            }
                        } else if (accountType.equals("NotMember")) {
                            if (isHavePosition) {
                                UserPrefs.setNotMemberHavePosition(true);
                            } else {
                                UserPrefs.setNotMemberNoPosition(true);
                            }
                        }
                    }
                    // The display count and station are updated only when the flag is "1";
                    // otherwise they keep their previous values.
                    isJobDisplay = TextUtils.equals(dataObject.optString("is_job_display"), "1");
                    if (isJobDisplay) {
                        jobDisplayCount = dataObject.optInt("job_display_count");
                        jobDisplayStation = dataObject.optString("job_display_station");
                    }
                    // 是否完善企业信息 0=>未完善，1=>已完善,
                    UserPrefs.setCompanyInfoFull(!dataObject.optString("is_info_full").equals("0"));
                    // 是否上传营业执照 0=>未上传，1=>已上传,
                    UserPrefs.setCompanyAudit(!dataObject.optString("is_audit").equals("0"));
                    showCompletionDialogs();
                }
            } catch (Exception e) {
                LogUtils.logError(e.getLocalizedMessage());
            }
        });
    }


    @Override
    public void onPermissionResult(Activity activity, List<String> permissions, boolean isSuccess) {
        // Acts only while attached and when the permissions are actually granted. The scanner
        // opens for each CAMERA entry in the granted list.
        if (getActivity() == null) return;
        if (!com.yanzhenjie.permission.AndPermission.hasPermission(getActivity(), permissions)) return;
        if (isSuccess) {
            for (String permission : permissions) {
                if (permission.equals("android.permission.CAMERA")) {
                    CommonUtils.startActivity(getActivity(), ErWeiMaScanActivity.class);
                }
            }
        }
    }

    @Override
    public void hideLoading() {
        // Dismisses the loading dialog shown by showLoading.
        dismissLoadingDialog();
    }

    @Override
    public void showLoading() {
        // Shows a blocking loading dialog with the refreshing text.
        showLoadingDialog(getActivity(), "刷新中...");
    }

    @Override
    public void onResume() {
        // Each return to the page reloads the refresh badge for a bound account. The interview
        // badge is restored from the shared flag, which an earlier tap in onClick only hid
        // locally.
        super.onResume();
        if (UserPrefs.getBindAccount()) {
            homePagePresenter.loadRefreshInfo();
        }
        interviewNewMsgView.setVisibility(AppConfig.hasNewInterviewMsg ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onPause() {
        // Only defers to the base class.
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // The presenter reference is dropped before the base teardown.
        homePagePresenter = null;
        super.onDestroy();
    }
}
