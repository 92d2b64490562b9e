/*
 * Shows a paged, pull-to-refresh list of companies from the "search_company" request, narrowed by
 * a keyword and by size, nature and industry drop-down filters. Every fresh load goes through
 * locateAndLoad, which asks for a location, reads the cached coordinates and then calls
 * fetchCompanyList. fetchCompanyList writes the keyword, filters, page and coordinates into the
 * shared params map and sends it. A generation counter, raised for each first-page request, lets
 * replies to older searches be dropped. Filter changes and new keywords reset paging and swap in a
 * new adapter before reloading, while updateFilterArrows keeps labels, arrows and the open popup
 * in step with the selections.
 */
package com.app.lorrera.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.lorrera.NetWorkRequest;
import com.app.lorrera.R;
import com.app.lorrera.activity.adapter.CompanySearchAdapter;
import com.app.lorrera.callback.StringCallback;
import com.app.lorrera.utils.CommonUtils;
import com.app.lorrera.utils.LocationHelper;
import com.app.lorrera.utils.UserPrefs;
import com.app.lorrera.utils.ToastUtils;
import com.app.lorrera.utils.JobUtils;
import com.app.lorrera.widget.SListView;
import com.app.lorrera.widget.ScaleFilterPopup;
import com.app.lorrera.widget.IndustryFilterPopup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 搜索公司列表，支持按规模、性质、行业筛选
 */
public class SearchCompanyFragment extends BaseFragment implements View.OnClickListener, MainActivity.BackPressListener {
    /**
     * Set by applyWhichPage: true unless the "whichPage" argument equals "SearchCompanyActivity".
     * It is handed to every new adapter through setEnabled.
     */
    private boolean hideBack;
    private LinearLayout sizeLayout;
    private LinearLayout natureLayout;
    private LinearLayout industryLayout;
    private EditText searchEdit;
    private SListView listView;
    View rootView;
    /**
     * Rows gathered across pages; cleared only when a first-page reply succeeds, and given to the
     * adapter after every reply.
     */
    private List<JSONObject> companies;
    /**
     * Starts empty, then is replaced in onCreate by the "data" argument map; fetchCompanyList
     * writes request fields into this same map, so it holds both the launch options and the last
     * query.
     */
    private HashMap<String, String> params;
    private CompanySearchAdapter adapter;
    private SwipeRefreshLayout refreshLayout;
    private ImageView backButton;
    private RelativeLayout titleBar;
    private RelativeLayout conditionTitle;
    /**
     * Sent as map_x and map_y; both stay 0.0 until locateAndLoad finds a non-empty cached value.
     */
    private double mapX;
    private double mapY;
    /**
     * Sent as "searchtype"; read from the arguments and forced to "company" by searchKeyword.
     */
    private String searchType;

    private TextView sizeText;
    private TextView natureText;
    private TextView industryText;
    private ImageView sizeArrow;
    private ImageView natureArrow;
    private ImageView industryArrow;

    private ScaleFilterPopup sizePopup;
    private ScaleFilterPopup naturePopup;
    private IndustryFilterPopup industryPopup;
    /**
     * Size and nature lists hold at most one code each, replaced on every popup selection, and
     * only element 0 is sent; the industry list can hold several codes.
     */
    private List<String> selectedSizes;
    private List<String> selectedNatures;
    private List<String> selectedIndustries;
    private View conditionLine;
    private String savedCity;
    /**
     * isFamous and searchMode are read from the "is_famous" and "search_type" arguments and sent
     * unchanged with every request.
     */
    private String isFamous;
    private String searchMode;
    /**
     * Raised for each page-1 request and captured by its callback; a reply whose captured value no
     * longer matches returns at once. Example: a refresh takes generation 3, a filter change then
     * takes 4, so the late reply for 3 is ignored and cannot overwrite the newer list.
     */
    private int requestGeneration;

    /**
     * The map is stored as the "data" argument only when non-null; otherwise params stays the
     * empty map made by the constructor.
     */
    public static SearchCompanyFragment newInstance(HashMap<String, String> hashMap) {
        SearchCompanyFragment fragment = new SearchCompanyFragment();
        if (hashMap != null) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("data", hashMap);
            fragment.setArguments(bundle);
        }
        return fragment;
    }

    /**
     * initViews hides the title bar when "showSearchTitle" is "0" and shows it for any other
     * value.
     */
    public static SearchCompanyFragment newInstanceWithTitle(boolean isShowTitle) {
        HashMap<String, String> map = new HashMap<>();
        map.put("showSearchTitle", isShowTitle ? "1" : "0");
        return newInstance(map);
    }

    /**
     * Every list and string starts non-null, so the filter and request code has values to work
     * with before the arguments are read.
     */
    public SearchCompanyFragment() {
        companies = new ArrayList<>();
        params = new HashMap<>();
        searchType = "";
        sizePopup = null;
        naturePopup = null;
        industryPopup = null;
        selectedSizes = new ArrayList<>();
        selectedNatures = new ArrayList<>();
        selectedIndustries = new ArrayList<>();
        savedCity = "";
        isFamous = "0";
        searchMode = "0";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The arguments are read before super.onCreate; the cast relies on "data" holding the
        // HashMap stored by newInstance.
        if (this.getArguments() != null) {
            params = (HashMap<String, String>) this.getArguments().getSerializable("data");
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated, wired and first loaded only once; later calls reuse rootView and
        // detach it from any earlier parent, because a view can have only one parent.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_search_company, null);
            initViews();
            reloadData();
        }
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        // Reloads on reuse when the stored city code has changed; on the first call reloadData has
        // just saved the code, so nothing extra happens.
        refreshIfCityChanged();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        this.initStatusBar(R.color.color_ffffff);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    private void initViews() {
        initLoadingViews(rootView);
        initLoadingFailViews(rootView);

        sizeText = findChildView(rootView, R.id.tv_companySize);
        natureText = findChildView(rootView, R.id.tv_companyNature);
        industryText = findChildView(rootView, R.id.tv_companyIndustry);
        sizeArrow = findChildView(rootView, R.id.iv_companySize);
        natureArrow = findChildView(rootView, R.id.iv_companyNature);
        industryArrow = findChildView(rootView, R.id.iv_companyIndustry);

        conditionTitle = findChildView(rootView, R.id.rl_conditionTitle);
        conditionLine = findChildView(rootView, R.id.view_conditionLine);

        backButton = findChildViewAndBindClick(rootView, R.id.iv_back, true);
        searchEdit = findChildViewAndBindClick(rootView, R.id.et_key, true);
        sizeLayout = findChildViewAndBindClick(rootView, R.id.ll_companySize, true);
        natureLayout = findChildViewAndBindClick(rootView, R.id.ll_companyNature, true);
        industryLayout = findChildViewAndBindClick(rootView, R.id.ll_companyIndustry, true);
        titleBar = findChildView(rootView, R.id.rl_titleBar);

        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).setBackListener(this);
        }

        // These launch options come from params, which onCreate has already filled from the
        // arguments.
        searchEdit.setText(CommonUtils.getMapValue(params, "keyword"));
        searchType = CommonUtils.getMapValue(params, "searchtype");
        isFamous = CommonUtils.getMapValue(params, "is_famous");
        searchMode = CommonUtils.getMapValue(params, "search_type");
        String showSearchTextTitle = CommonUtils.getMapValue(params, "showSearchTitle");
        titleBar.setVisibility(TextUtils.equals("0", showSearchTextTitle) ? View.GONE : View.VISIBLE);

        // Must run before initListView, which passes hideBack to the adapter.
        applyWhichPage();
        initListView();
    }

    private void initListView() {
        listView = findChildView(rootView, R.id.listView);
        refreshLayout = findChildView(rootView, R.id.swipeRefreshLayout);
        adapter = new CompanySearchAdapter(getActivity());
        listView.setSwipeRefreshLayout(refreshLayout);
        listView.setAdapter(adapter);
        adapter.setEnabled(hideBack);
        // Pull-down restarts at page 1 with an empty update flag and locates again before
        // fetching.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshLayout.setRefreshing(true);
                pageIndex = 1;
                pageTitle = "";
                locateAndLoad();
            }
        });
        // Pull-up asks for the next page with the last known coordinates, skipping location; a
        // failed reply steps pageIndex back.
        listView.setUpPullRefreshListener(new SListView.OnPullUpRefreshListener() {
            @Override
            public void onPullUpRefresh() {
                pageIndex++;
                fetchCompanyList();
            }
        });
    }

    /**
     * Saves the current city code for refreshIfCityChanged and shows the full-screen loader only
     * when no rows exist yet, then restarts from page 1.
     */
    private void reloadData() {
        savedCity = UserPrefs.getHistoryLocationCityCode();
        if (companies == null || companies.size() <= 0) {
            showLoadingState(1, "努力加载中...");
        }
        pageIndex = 1;
        pageTitle = "";
        locateAndLoad();
    }

    private void refreshIfCityChanged() {
        // Reloads only when a city was recorded, it differs from the stored history city, and the
        // filter bar is visible.
        if (!TextUtils.isEmpty(savedCity) && !savedCity.equals(UserPrefs.getHistoryLocationCityCode()) && conditionTitle.getVisibility() == View.VISIBLE) {
            reloadData();
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.iv_back: {
                Objects.requireNonNull(getActivity()).finish();
                break;
            }
            case R.id.et_key: {
                Intent intent = new Intent(getActivity(), HomePageSearchActivity.class);
                intent.putExtra("keywords", searchEdit.getText().toString());
                // With the filter bar shown, the search page opens for a result under code 257,
                // handled in onActivityResult; otherwise the search page is started and the host
                // activity finishes, replacing this screen.
                if (conditionTitle.getVisibility() == View.VISIBLE) {
                    // Closes any open filter popup before leaving.
                    updateFilterArrows(0);
                    intent.putExtra("comeFromThatActivity", SearchCompanyFragment.class.getSimpleName());
                    startActivityForResult(intent, 257);
                } else {
                    intent.putExtra("comeFromThatActivity", SearchCompanyActivity.class.getSimpleName());
                    startActivity(intent);
                    Objects.requireNonNull(getActivity()).finish();
                }
                break;
            }
            case R.id.ll_companySize: {
                // Each popup is built on first tap and then kept; a tap while it shows closes it
                // via updateFilterArrows(0), and a later tap reopens it with the current
                // selection.
                if (sizePopup == null) {
                    // The same popup class serves sizes with type "1" and natures with type "2".
                    sizePopup = new ScaleFilterPopup(getActivity(), "1", selectedSizes);
                    sizePopup.setBackgroundDrawable(null);
                    updateFilterArrows(1);
                    sizePopup.showAsDropDown(conditionLine);
                    sizePopup.setListener(new ScaleFilterPopup.ScaleFilterListener() {
                        @Override
                        public void onSelect(String nameCode, String nameText) {
                            // A pick replaces the single stored code, closes the popup and reloads
                            // from page 1.
                            selectedSizes.clear();
                            selectedSizes.add(nameCode);
                            updateFilterArrows(0);
                            rebuildList();
                        }

                        @Override
                        public void onDismiss() {
                            updateFilterArrows(0);
                        }
                    });
                } else if (sizePopup.isShowing()) {
                    updateFilterArrows(0);
                } else {
                    updateFilterArrows(1);
                    sizePopup.showAsDropDown(conditionLine);
                    sizePopup.updateSelection("1", selectedSizes);
                }
                break;
            }
            case R.id.ll_companyNature: {
                if (naturePopup == null) {
                    naturePopup = new ScaleFilterPopup(getActivity(), "2", selectedNatures);
                    updateFilterArrows(2);
                    naturePopup.showAsDropDown(conditionLine);
                    naturePopup.setListener(new ScaleFilterPopup.ScaleFilterListener() {
                        @Override
                        public void onSelect(String nameCode, String nameText) {
                            // Same flow as the size filter, using the nature list and arrow index
                            // 2.
                            selectedNatures.clear();
                            selectedNatures.add(nameCode);
                            updateFilterArrows(0);
                            rebuildList();
                        }

                        @Override
                        public void onDismiss() {
                            updateFilterArrows(0);
                        }
                    });
                } else if (naturePopup.isShowing()) {
                    updateFilterArrows(0);
                } else {
                    updateFilterArrows(2);
                    naturePopup.showAsDropDown(conditionLine);
                    naturePopup.updateSelection("2", selectedNatures);
                }
                break;
            }
            case R.id.ll_companyIndustry: {
                if (industryPopup == null) {
                    industryPopup = new IndustryFilterPopup(getActivity(), selectedIndustries);
                    updateFilterArrows(3);
                    industryPopup.showAsDropDown(conditionLine);
                    industryPopup.setListener(new IndustryFilterPopup.IndustryConfirmListener() {
                        @Override
                        public void onConfirm(List<String> selectedCodes) {
                            // The field now refers to the list the popup confirmed, which may hold
                            // several codes.
                            selectedIndustries = selectedCodes;
                            updateFilterArrows(0);
                            rebuildList();
                        }
                    });
                } else if (industryPopup.isShowing()) {
                    updateFilterArrows(0);
                } else {
                    updateFilterArrows(3);
                    industryPopup.updateSelection(selectedIndustries);
                    industryPopup.showAsDropDown(conditionLine);
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Starts a fresh company search: all three filters are cleared and their labels reset, then
     * the list reloads from page 1. onActivityResult calls it with the keyword returned by the
     * search page.
     */
    public void searchKeyword(String keyword) {
        searchType = "company";
        searchEdit.setText(keyword);
        selectedIndustries.clear();
        selectedSizes.clear();
        selectedNatures.clear();
        updateFilterArrows(0);
        rebuildList();
    }


    /**
     * Index 0 means no popup is open; 1, 2 and 3 mark size, nature and industry as open. A label
     * takes the base colour when its first code is non-empty or its popup is open. Its arrow
     * points up while open, is blue pointing down when set, and plain otherwise. Example: index 2
     * with sizes ["x"] gives a coloured size label with a blue down arrow and an up nature arrow.
     * The size and industry popups are then dismissed.
     */
    private void updateFilterArrows(int index) {
        // The static flag on MainActivity is true exactly while a popup index other than 0 is
        // given.
        MainActivity.sInterceptBack = index != 0;
        sizeText.setTextColor(selectedSizes.size() > 0 && !selectedSizes.get(0).equals("") || index == 1 ? ContextCompat.getColor(getActivity(), R.color.base_color) : Color.parseColor("#3d4b4d"));
        sizeArrow.setImageResource(index == 1 ? R.mipmap.arrow_up_icon : (selectedSizes.size() > 0 && !selectedSizes.get(0).equals("")) ? R.mipmap.arrow_down_blue_icon : R.mipmap.arrow_down_icon);

        natureText.setTextColor(selectedNatures.size() > 0 && !selectedNatures.get(0).equals("") || index == 2 ? ContextCompat.getColor(getActivity(), R.color.base_color) : Color.parseColor("#3d4b4d"));
        natureArrow.setImageResource(index == 2 ? R.mipmap.arrow_up_icon : (selectedNatures.size() > 0 && !selectedNatures.get(0).equals("")) ? R.mipmap.arrow_down_blue_icon : R.mipmap.arrow_down_icon);

        industryText.setTextColor(selectedIndustries.size() > 0 && !selectedIndustries.get(0).equals("") || index == 3 ? ContextCompat.getColor(getActivity(), R.color.base_color) : Color.parseColor("#3d4b4d"));
        industryArrow.setImageResource(index == 3 ? R.mipmap.arrow_up_icon : (selectedIndustries.size() > 0 && !selectedIndustries.get(0).equals("")) ? R.mipmap.arrow_down_blue_icon : R.mipmap.arrow_down_icon);

        // Every popup except the one named by index is dismissed, so at most the indexed popup
        // stays open.
        if (index != 1 && sizePopup != null && sizePopup.isShowing()) {
            sizePopup.dismiss();
        }
        if (index != 2 && naturePopup != null && naturePopup.isShowing()) {
            naturePopup.dismiss();
        }
        if (index != 3 && industryPopup != null && industryPopup.isShowing()) {
            industryPopup.dismiss();
        }
    }

    /**
     * A new adapter replaces the old one so the previous query's rows vanish at once; companies
     * itself is cleared only when the new first page succeeds.
     */
    private void rebuildList() {
        pageIndex = 1;
        pageTitle = "";
        showLoadingStateOnly(1);
        adapter = null;
        adapter = new CompanySearchAdapter(getActivity());
        listView.setAdapter(adapter);
        adapter.setEnabled(hideBack);
        locateAndLoad();
    }

    /**
     * Resets arrows and closes popups only when at least one popup is showing.
     */
    private void hideFilterPopups() {
        boolean h1 = false;
        if (industryPopup != null && industryPopup.isShowing()) {
            h1 = true;
        }
        boolean h2 = false;
        if (sizePopup != null && sizePopup.isShowing()) {
            h2 = true;
        }
        boolean h3 = false;
        if (naturePopup != null && naturePopup.isShowing()) {
            h3 = true;
        }
        if (h1 || h3 || h2) {
            updateFilterArrows(0);
        }
    }

    /**
     * All query fields are rewritten before each request, so it always reflects the current
     * keyword, filters and page.
     */
    private void fetchCompanyList() {
        params.put("page_pageno", "" + pageIndex);
        params.put("page_pagesize", "" + pageSize);
        // Empty for a first page; afterwards it holds the "time" returned with page 1, sent with
        // every later page.
        params.put("updateflag", pageTitle);
        params.put("searchtype", searchType);
        params.put("keyword", searchEdit.getText().toString());
        params.put("size_id", (String)(selectedSizes.size() > 0 ? selectedSizes.get(0) : ""));
        params.put("com_property", (String)(selectedNatures.size() > 0 ? selectedNatures.get(0) : ""));
        // Each industry code is followed by a comma, so ["a","b"] gives "a,b," and an empty list
        // gives "".
        String knowledgeCodes = "";
        for (int i = 0; i < selectedIndustries.size(); i++) {
            knowledgeCodes = knowledgeCodes + (String) selectedIndustries.get(i);
            knowledgeCodes = knowledgeCodes + ",";
        }
        params.put("calling_id", knowledgeCodes);
        params.put("is_famous", isFamous);
        params.put("search_type", searchMode);
        params.put("map_x", "" + this.mapX);
        params.put("map_y", "" + this.mapY);
        params.put("is_simple", UserPrefs.getChange() ? "1" : "0");
        // The page is captured now because pageIndex can change before the reply arrives.
        final int requestPage = pageIndex;
        if (requestPage == 1) {
            requestGeneration++;
        }
        final int generation = requestGeneration;
        NetWorkRequest.request(getActivity(), "search_company", params, new StringCallback() {
            @Override
            public void onResponse(String response) {
                if (generation != requestGeneration) {
                    return;
                }
                boolean success = false;
                int dataSizeFromServer = 0;
                try {
                    JSONObject obj = new JSONObject(response);
                    success = obj.optBoolean("success");
                    if (success) {
                        // A successful first page resets paging and replaces the rows, and its
                        // "time" becomes the update flag; later pages only append.
                        if (requestPage == 1) {
                            pageIndex = 1;
                            pageTitle = obj.optString("time");
                            companies.clear();
                        }
                        JSONArray arr = obj.optJSONArray("data");
                        int arrLength = arr.length();
                        for (int i = 0; i < arrLength; i++) {
                            companies.add(arr.optJSONObject(i));
                        }
                        dataSizeFromServer = arrLength;
                    } else if (requestPage > 1) {
                        pageIndex--;
                    }
                    // Reports success and whether this page brought any rows.
                    listView.onLoadFinished(success, dataSizeFromServer > 0);
                    // If rows are already shown, a failure only raises a toast; with no rows, the
                    // error state shows the server's "msg", or a no-data message on success.
                    if (companies.size() > 0) {
                        showLoadingStateOnly(2);
                        if (!success) {
                            ToastUtils.showToast("加载数据失败!");
                        }
                    } else {
                        String msg = success ? "暂无信息！" : obj.optString("msg");
                        showLoadingState(3, msg);
                    }
                } catch (Exception e) {
                    // Any parse or other exception switches to the not-found error state.
                    showLoadingState(3, "对不起，没找到您要的信息！");
                    e.getLocalizedMessage();
                } finally {
                    // Runs after every reply that passes the generation check, so refreshing stops
                    // and the adapter gets the rows even after an exception.
                    refreshLayout.setRefreshing(false);
                    adapter.setCompanies(companies);
                }
            }
        });
    }

    /**
     * Retry from the error view: shows the loader and restarts at page 1.
     */
    @Override
    public void onLoadingFailClick() {
        super.onLoadingFailClick();
        showLoadingState(1, "努力加载中...");
        pageIndex = 1;
        pageTitle = "";
        locateAndLoad();
    }

    @Override
    public void showLoadingState(int state, String message) {
        super.showLoadingState(state, message);
        // The swipe layout shows only in state 2, where rows are displayed; other states hide it
        // so the loader or error view shows instead.
        refreshLayout.setVisibility(2 == state? View.VISIBLE : View.GONE);
    }

    /**
     * 定位结束后读取经纬度，再请求公司列表
     */
    private void locateAndLoad() {
        // The fetch goes ahead whether or not locating succeeded, using whatever coordinates are
        // cached.
        LocationHelper.getInstance().requestLocation(getActivity(), new LocationHelper.LocationCallback() {
            @Override
            public void onResult(boolean result) {
                String x = JobUtils.getCache("1");
                String y = JobUtils.getCache("2");
                // An empty cache entry keeps the previous coordinate.
                if (!TextUtils.isEmpty(x)) {
                    mapY = Double.valueOf(x);
                }
                if (!TextUtils.isEmpty(y)) {
                    mapX = Double.valueOf(y);
                }
                fetchCompanyList();
            }
        });
    }

    @Override
    public void onReset() {
        // Closes any open filter popup.
        hideFilterPopups();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 257 is the request code used when opening the search page.
        if (requestCode == 257 && resultCode == Activity.RESULT_OK) {
            // The keyword extra from the returned intent starts a new company search.
            searchKeyword(data.getStringExtra("keyword"));
        }
    }

    /**
     * The filter bar is shown in both branches; only the back button and hideBack differ. With
     * null params nothing is changed.
     */
    private void applyWhichPage() {
        if (params != null) {
            String whichPage = CommonUtils.getMapValue(params, "whichPage");
            if (TextUtils.isEmpty(whichPage) || !whichPage.equals("SearchCompanyActivity")) {
                hideBack = true;
                conditionTitle.setVisibility(View.VISIBLE);
                backButton.setVisibility(View.GONE);
            } else {
                hideBack = false;
                conditionTitle.setVisibility(View.VISIBLE);
                backButton.setVisibility(View.VISIBLE);
            }
        }
    }
}
