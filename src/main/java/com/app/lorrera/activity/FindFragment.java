/*
 * Builds the discovery tab. It holds a row of entry links with unread dots, a carousel of the
 * app's own courses and a one-page pager with the skill-training list, all under pull-to-refresh.
 * The inflated rootView is cached and reattached on each onCreateView, which also requests the
 * course list. onResume updates the login-dependent dots, polls for new-message counts, shows or
 * hides the rental entry by the stored city code, and reloads courses when the stored user id has
 * changed. Pull-to-refresh reloads the courses and calls refresh on every child fragment that
 * implements Refreshable.
 */
package com.app.lorrera.activity;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.lorrera.NetWorkRequest;
import com.app.lorrera.R;
import com.app.lorrera.activity.adapter.FragmentViewPagerAdapter;
import com.app.lorrera.callback.StringCallback;
import com.app.lorrera.utils.ApiUrlBuilder;
import com.app.lorrera.utils.CommonUtils;
import com.app.lorrera.utils.LogUtils;
import com.app.lorrera.utils.UserPrefs;
import com.app.lorrera.widget.AdvertGallery;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FindFragment extends BaseFragment {

    private static final String TAG = "FindFragment";

    private View rootView;
    /**
     * Unread dots for the entry links; checkNewMsg shows them from server counts and
     * refreshPointsVisibility hides them all when no user is logged in.
     */
    private ImageView ivGossipPoint, ivCivilServantPoint, ivPartTimeWorkPoint, ivRentalHousePoint;
    private TextView tvOurAdvTitle, tvRentalHouse, tvSkillTraining;
    private ImageView ivBottomStyle;
    // 课程分页相关
    private ViewPager viewPager;
    private FragmentPagerAdapter pagerAdapter;
    /**
     * The pager's pages; pull-to-refresh walks this same list to find Refreshable children.
     */
    private List<Fragment> fragments = new ArrayList<>();
    // 广告图轮播相关
    private FrameLayout flAdvertGallery;
    private LinearLayout llAdvertGalleryOvalPoint;
    private AdvertGallery advertGallery;
    // 下滑刷新
    private SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Guards checkNewMsg: it is false while a check_new_msg request is pending, so repeated
     * onResume calls don't stack requests. The response handler sets it back to true in its
     * finally block.
     */
    private boolean firstLoad = true;
    /**
     * Replaced in initView by the stored user id; onResume compares the current id against it to
     * detect a change of account.
     */
    private String lastUserId = "-1";
    /**
     * Last course list received from the server; null or empty hides the carousel.
     */
    private JSONArray ourAdvData = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated once and reused whenever onCreateView runs again. A view can have
        // only one parent, so the cached view is first detached from its old parent before it is
        // returned.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_find2, container, false);
            initView();
        }
        // 复用缓存的 rootView，先从原父布局中移除
        ViewGroup viewGroup = (ViewGroup) rootView.getParent();
        if (viewGroup != null) {
            viewGroup.removeView(rootView);
        }
        // Courses are requested on every onCreateView, not only on the first inflation.
        loadOwnCourses();
        return rootView;
    }

    private void initView() {
        // Records the starting user id so onResume reloads courses only after the id changes.
        lastUserId = UserPrefs.getNeteaseIMUserId();
        // 标题栏
        initTitleBar(rootView);
        setTitle("发现");
        setBackVisible(false);
        setTitleRightVisible(false);
        setTitleBarBackground(R.color.white);

        ivGossipPoint = (ImageView) findChildView(rootView, R.id.iv_gossipPoint);
        ivCivilServantPoint = (ImageView) findChildView(rootView, R.id.iv_civilServantPoint);
        ivPartTimeWorkPoint = (ImageView) findChildView(rootView, R.id.iv_partTimeWorkPoint);
        ivRentalHousePoint = (ImageView) findChildView(rootView, R.id.iv_rentalHousePoint);
        viewPager = (ViewPager) findChildView(rootView, R.id.viewpager);

        findChildViewAndBindClick(rootView, R.id.tv_gossip, true);
        findChildViewAndBindClick(rootView, R.id.tv_civilServant, true);
        findChildViewAndBindClick(rootView, R.id.tv_salarySearch, true);
        findChildViewAndBindClick(rootView, R.id.tv_partTimeWork, true);
        // 租房
        tvRentalHouse = (TextView) findChildViewAndBindClick(rootView, R.id.tv_rentalHouse, true);
        // 自有课程
        tvOurAdvTitle = (TextView) findChildView(rootView, R.id.tv_ourAdvTitle);
        flAdvertGallery = (FrameLayout) findChildView(rootView, R.id.fl_advertGallery);
        tvSkillTraining = (TextView) findChildViewAndBindClick(rootView, R.id.tv_skillTraining, true);
        // 设置 Gallery 控件间距
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) flAdvertGallery.getLayoutParams();
        layoutParams.leftMargin = CommonUtils.dip2px(20f);
        layoutParams.rightMargin = CommonUtils.dip2px(20f);
        flAdvertGallery.setLayoutParams(layoutParams);
        // 轮播
        llAdvertGalleryOvalPoint = (LinearLayout) findChildView(rootView, R.id.ll_advertGalleryOvalPoint);
        advertGallery = (AdvertGallery) findChildView(rootView, R.id.advertGallery);
        advertGallery.setCornerRadius(CommonUtils.dip2px(5f));
        // 页面下方条纹样式，默认隐藏
        ivBottomStyle = (ImageView) findChildView(rootView, R.id.iv_bottomStyle);
        ivBottomStyle.setVisibility(View.GONE);

        // 下滑刷新
        initSwipeRefresh();
        // AppBarLayout 布局状态监听
        AppBarLayout appBarLayout = (AppBarLayout) findChildView(rootView, R.id.appBarLayout);
        // Pull-to-refresh is enabled only while the app bar is fully expanded (offset 0). Once the
        // bar collapses the gesture is disabled, unless a refresh is already running, so that
        // refresh is not cut off.
        appBarLayout.addOnOffsetChangedListener((AppBarLayout.OnOffsetChangedListener) (appBarLayout2, verticalOffset) -> {
            if (verticalOffset >= 0) {
                swipeRefreshLayout.setEnabled(true);
            } else if (!swipeRefreshLayout.isRefreshing()) {
                swipeRefreshLayout.setEnabled(false);
            }
        });

        // 只显示技能培训
        {
            // The pager holds exactly one page. Clearing the list first keeps it at that single
            // fragment.
            fragments.clear();
            fragments.add(new SkillTrainingFragment());
        }
        pagerAdapter = new FragmentViewPagerAdapter(fragments, getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                onPageChanged(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * 初始化下滑刷新
     */
    private void initSwipeRefresh() {
        swipeRefreshLayout = (SwipeRefreshLayout) findChildView(rootView, R.id.swipeRefreshLayout);
        // Sets the colour of the refresh spinner.
        swipeRefreshLayout.setColorSchemeColors(Color.parseColor("#0ddfce"));
        swipeRefreshLayout.setOnRefreshListener(() -> {
            // 刷新自有课程，并通知实现了 Refreshable 接口的子 Fragment 刷新
            loadOwnCourses();
            // Children are refreshed alongside the courses; pages that don't implement Refreshable
            // are left alone.
            for (Fragment fragment : fragments) {
                if (fragment instanceof Refreshable) {
                    ((Refreshable) fragment).refresh();
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);

        // Entries that call checkLogin open the login screen instead when no user id is stored.
        // Salary search opens without login.
        switch (view.getId()) {
            // 八卦
            case R.id.tv_gossip:
                if (checkLogin()) {
                    CommonUtils.startActivity(getActivity(), GossipMyPostActivity.class,
                            "whichPage", "FindFragmentGossip");
                }
                break;
            // 公务员
            case R.id.tv_civilServant:
                if (checkLogin()) {
                    // Each web entry opens X5WebView with a URL built from the mobile base URL in
                    // ApiUrlBuilder plus a fixed path.
                    CommonUtils.startActivity(getActivity(), X5WebView.class,
                            "url", ApiUrlBuilder.buildMobileUrl() + "publci_recruit");
                }
                break;
            // 薪酬查询
            case R.id.tv_salarySearch:
                CommonUtils.startActivity(getActivity(), X5WebView.class,
                        "url", ApiUrlBuilder.buildMobileUrl() + "averagesalary");
                break;
            // 短期兼职
            case R.id.tv_partTimeWork:
                if (checkLogin()) {
                    CommonUtils.startActivity(getActivity(), X5WebView.class,
                            "url", ApiUrlBuilder.buildMobileUrl() + "part_list");
                }
                break;
            // 租房
            case R.id.tv_rentalHouse:
                if (checkLogin()) {
                    CommonUtils.startActivity(getActivity(), RentalHouseActivity.class);
                }
                break;
        }
    }

    /**
     * viewPager 页面改变回调
     *
     * @param position
     */
    private void onPageChanged(int position) {
        {
            // There is only one page, so any selection bolds the skill-training label and keeps
            // the pager on page 0.
            tvSkillTraining.setTypeface(Typeface.DEFAULT_BOLD);
            viewPager.setCurrentItem(0);
        }
    }

    private void checkNewMsg() {
        // Skips the request while a previous one has not yet answered.
        if (!firstLoad) return;
        firstLoad = false;

        NetWorkRequest.request(getActivity(), "check_new_msg", null,
                new StringCallback() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject object = new JSONObject(response);
                            if (object.optBoolean("success")) {
                                JSONObject data = object.optJSONObject("data");
                                // The gossip counts are stored in static fields of ApiUrlBuilder
                                // rather than in this fragment, so they outlive it and can be read
                                // elsewhere.
                                ApiUrlBuilder.gossipUnwatchCount = data.optInt("gossip_unwatchcount");
                                ApiUrlBuilder.newGossipCount = data.optInt("new_gossip_count");
                                // 兼职、租房、公务员红点
                                int countPartTime = data.optInt("new_part_job_count");
                                int countRent = data.optInt("new_rent_count");
                                int countGovernment = data.optInt("new_pubjob_count");

                                // The gossip dot shows if either count is positive; for example, 0
                                // new and 3 unwatched still shows it.
                                if (ApiUrlBuilder.newGossipCount > 0 || ApiUrlBuilder.gossipUnwatchCount > 0) {
                                    ivGossipPoint.setVisibility(View.VISIBLE);
                                } else {
                                    ivGossipPoint.setVisibility(View.GONE);
                                }

                                ivPartTimeWorkPoint.setVisibility(countPartTime > 0 ? View.VISIBLE : View.GONE);
                                // The rental dot also requires the rental entry to be visible,
                                // which onResume sets from the city code.
                                ivRentalHousePoint.setVisibility(countRent > 0 && tvRentalHouse.getVisibility() == View.VISIBLE ? View.VISIBLE : View.GONE);
                                ivCivilServantPoint.setVisibility(countGovernment > 0 ? View.VISIBLE : View.GONE);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            // Re-arms the guard whatever the outcome, and refreshes the bottom
                            // badge even when parsing failed.
                            firstLoad = true;
                            MainActivity.sInstance.refreshBadges(2);
                        }
                    }
                });
    }

    private void refreshPointsVisibility() {
        // With no stored user id, the gossip counts are zeroed and all dots hidden. When a user is
        // logged in nothing changes here, and checkNewMsg sets the dots.
        if (TextUtils.isEmpty(UserPrefs.getNeteaseIMUserId())) {
            // 未登录，不展示红点
            ApiUrlBuilder.gossipUnwatchCount = 0;
            ApiUrlBuilder.newGossipCount = 0;
            ivGossipPoint.setVisibility(View.GONE);
            ivPartTimeWorkPoint.setVisibility(View.GONE);
            ivRentalHousePoint.setVisibility(View.GONE);
            ivCivilServantPoint.setVisibility(View.GONE);
            // 刷新底部 BadgeView
            MainActivity.sInstance.refreshBadges(2);
        }
    }

    /**
     * 请求自有课程数据
     */
    private void loadOwnCourses() {
        NetWorkRequest.request(getActivity(), "course_own", null, new StringCallback() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    if (object.optBoolean("success")) {
                        // optJSONArray gives null when "data" is missing or is not an array;
                        // refreshAdvertGallery treats that as having no courses.
                        ourAdvData = object.optJSONArray("data");
                        refreshAdvertGallery();
                    }
                } catch (Exception ex) {
                    LogUtils.logError(ex.getLocalizedMessage());
                } finally {
                    // Runs even when parsing throws, so a pull-to-refresh spinner stops once any
                    // response arrives.
                    swipeRefreshLayout.setRefreshing(false);
                }
            }
        });
    }

    public void refreshAdvertGallery() {
        try {
            // 隐藏广告图
            if (ourAdvData == null || ourAdvData.length() == 0) {
                flAdvertGallery.setVisibility(View.GONE);
                tvOurAdvTitle.setVisibility(View.GONE);
                advertGallery.clearAdverts();
                return;
            }
            // 显示广告图
            if (ourAdvData != null && ourAdvData.length() > 0) {
                flAdvertGallery.setVisibility(View.VISIBLE);
                tvOurAdvTitle.setVisibility(View.VISIBLE);
                // The dot indicator layout is passed in so the gallery can draw its position
                // markers.
                advertGallery.showAdverts(getActivity(), llAdvertGalleryOvalPoint, ourAdvData);
            } else {
                flAdvertGallery.setVisibility(View.GONE);
                tvOurAdvTitle.setVisibility(View.GONE);
                advertGallery.clearAdverts();
            }
        } catch (Exception ex) {
            tvOurAdvTitle.setVisibility(View.GONE);
            flAdvertGallery.setVisibility(View.GONE);
            advertGallery.clearAdverts();
            ex.getLocalizedMessage();
        }
    }

    private boolean checkLogin() {
        // Returns true when a user id is stored. Otherwise it starts the login screen and returns
        // false, so the caller skips its navigation.
        if (TextUtils.isEmpty(UserPrefs.getNeteaseIMUserId())) {
            LoginActivity.startLogin(getActivity());
            return false;
        }
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();

        initStatusBar(R.color.white);
        // Called before checkNewMsg so that, after a logout, the dots are cleared straight away.
        refreshPointsVisibility();
        // 刷新底部 BadgeView
        checkNewMsg();
        // 设置租房图标显示/隐藏
        String cityCode = UserPrefs.getHistoryLocationCityCode();
        // The rental entry shows only when the stored city code is non-empty and either starts
        // with "03" or equals "1501". Its dot is hidden along with it.
        boolean canRental = !TextUtils.isEmpty(cityCode) && (cityCode.startsWith("03") || cityCode.equals("1501"));
        tvRentalHouse.setVisibility(canRental ? View.VISIBLE : View.GONE);
        if (!canRental) {
            ivRentalHousePoint.setVisibility(View.GONE);
        }
        // 判断用户是否 切换，如果切换需要刷新自有课程数据
        String userId = UserPrefs.getNeteaseIMUserId();
        // Courses reload only when the stored id differs from the last one seen, for example after
        // logging in or out.
        if (!userId.equals(lastUserId)) {
            loadOwnCourses();
        }
        lastUserId = userId;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * 刷新接口
     */
    public interface Refreshable {
        /**
         * Called on each child fragment that implements this interface when the user pulls to
         * refresh.
         */
        void refresh();
    }

}
