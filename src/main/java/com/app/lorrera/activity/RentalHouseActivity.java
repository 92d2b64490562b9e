/*
 * Shows a paged, filterable list of rental listings with a real-name verification banner above it.
 * onCreate builds the views and starts the first load. Pull-down refresh goes back to page one,
 * pull-up asks for the next page, and every load goes through loadRentList, which sends the shared
 * requestParams map to "get_rent_list" and gives the whole houseList to the adapter. The area,
 * condition and filter popups save each choice either in requestParams or in a header view's tag,
 * then reload from page one through onLoadingFailClick. updateConditionHighlight recolors the four
 * condition headers, closes the popups that are not being opened and tracks currentCondition. The
 * banner is redrawn from stored user info after each page-one load, and after a RESULT_OK return
 * from the login or broker screens launched with request code 257.
 */
package com.app.lorrera.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.lorrera.NetWorkRequest;
import com.app.lorrera.R;
import com.app.lorrera.activity.adapter.RentalHouseAdapter;
import com.app.lorrera.callback.StringCallback;
import com.app.lorrera.utils.CommonUtils;
import com.app.lorrera.utils.LogUtils;
import com.app.lorrera.utils.UserPrefs;
import com.app.lorrera.utils.ToastUtils;
import com.app.lorrera.widget.SListView;
import com.app.lorrera.widget.AreaPopupWindow;
import com.app.lorrera.widget.MoreMenuPopupWindow;
import com.app.lorrera.widget.FiltratePopupWindow;
import com.app.lorrera.widget.ConditionPopupWindow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 租房列表页面
 */
public class RentalHouseActivity extends BaseActivity {
    /**
     * Paging list; after every response loadRentList calls onLoadFinished on it with the success
     * flag and whether the page held any rows.
     */
    private SListView listView;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Receives the full accumulated houseList after every response, not only the newly loaded
     * page.
     */
    private RentalHouseAdapter adapter;

    /**
     * The tag on this header holds the chosen area id; updateConditionHighlight reads it to decide
     * whether the address header stays highlighted.
     */
    private TextView addressText;
    /**
     * The tag on this header holds the chosen price id, which loadRentList sends as fee_id.
     */
    private TextView priceText;
    /**
     * The tag on this header holds the chosen mode id, which loadRentList sends as type_id.
     */
    private TextView modeText;
    private TextView sourceText;

    /**
     * Stays hidden until refreshIdentificationState runs after a page-one load or a return with
     * code 257.
     */
    private RelativeLayout identificationLayout;
    private TextView identificationNotice;
    /**
     * Header view currently served by the shared condition popup; its tag supplies the popup's
     * initial selection and receives the chosen item id.
     */
    private TextView conditionAnchorView;
    private TextView identificationButton;
    /**
     * Every condition popup drops down from this divider.
     */
    private View dividerView;

    // 选择区域弹窗
    private AreaPopupWindow areaPopup = null;
    // 选择租金、模式等条件弹窗
    private ConditionPopupWindow conditionPopup = null;
    // 筛选条件弹窗
    private FiltratePopupWindow filtratePopup = null;

    // 租房列表数据
    private List<JSONObject> houseList = new ArrayList<>();
    // 区域列表
    private List<String> areaList = new ArrayList<>();
    // 请求参数
    private HashMap<String, String> requestParams = new HashMap<>();

    // 当前设置的条件
    private String currentCondition = "";
    // 实名认证被拒绝的原因
    public static String rejectReason = "";

    /*============================== 生命周期及初始化相关 ==============================*/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout has to be set before initViews, and the views have to exist before
        // loadRentList, because the response callback touches listView, refreshLayout and the
        // banner.
        setContentView(R.layout.activity_rental_house);
        initViews();
        loadRentList();
    }

    /**
     * 初始化视图
     */
    private void initViews() {
        initLoadingViews();
        initTitleBar();
        initListView();
        addressText = findView(R.id.tv_addressAndSize);
        priceText = findView(R.id.tv_price);
        modeText = findView(R.id.tv_mode);
        sourceText = findView(R.id.tv_source);
        identificationLayout = findView(R.id.rl_identification);
        identificationNotice = findView(R.id.tv_identificationNotice);
        dividerView = findView(R.id.view_line);
        // Of the views bound to clicks, only the verification button is kept in a field, because
        // refreshIdentificationState changes its text and visibility.
        identificationButton = findViewAndBindClick(R.id.tv_identification, true);
        findViewAndBindClick(R.id.iv_moreAboutRental, true);
        findViewAndBindClick(R.id.iv_releaseRental, true);
        findViewAndBindClick(R.id.iv_back, true);
        findViewAndBindClick(R.id.ll_price, true);
        findViewAndBindClick(R.id.ll_mode, true);
        findViewAndBindClick(R.id.ll_source, true);
        findViewAndBindClick(R.id.ll_selectAddress, true);
        // The banner starts hidden and loading state 1 shows until the first response replaces it.
        identificationLayout.setVisibility(View.GONE);
        showLoadingStateOnly(1);
    }

    /**
     * 初始化 ListView
     */
    private void initListView() {
        listView = findViewById(R.id.listView);
        refreshLayout = findViewById(R.id.swipeRefreshLayout);
        listView.setSwipeRefreshLayout(refreshLayout);
        adapter = new RentalHouseAdapter(this);
        listView.setAdapter(adapter);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshLayout.setRefreshing(true);
                // Going back to page one with an empty pageTitle makes the callback clear
                // houseList and store the server's new "time" value.
                pageIndex = 1;
                pageTitle = "";
                loadRentList();
            }
        });
        listView.setUpPullRefreshListener(new SListView.OnPullUpRefreshListener() {
            @Override
            public void onPullUpRefresh() {
                // The page number goes up before the request; if the load fails the callback
                // lowers it again, so a failed page 3 leaves pageIndex at 2 and the next pull-up
                // retries page 3.
                pageIndex++;
                loadRentList();
            }
        });
    }

    /**
     * 点击事件处理
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.iv_moreAboutRental:
                // Closes any open popup and drops click highlights before the more-menu appears.
                updateConditionHighlight("");
                new MoreMenuPopupWindow(this).showAsDropDown(v);
                break;
            case R.id.iv_releaseRental:
                // Without a stored token the user goes to login with code 257, and a successful
                // return refreshes the banner.
                if (!TextUtils.isEmpty(UserPrefs.getToken())) {
                    CommonUtils.startActivity(this, FaBuFangYuanActivity.class);
                } else {
                    LoginActivity.startLogin(this, 257);
                }
                break;
            case R.id.ll_selectAddress:
                showAreaPopup("clickAddressCondition");
                break;
            case R.id.ll_price:
                showConditionPopup("clickPriceCondition");
                break;
            case R.id.ll_mode:
                showConditionPopup("clickModeCondition");
                break;
            case R.id.ll_source:
                showFiltratePopup("clickFiltrateCondition");
                break;
            case R.id.tv_identification:
                if (TextUtils.isEmpty(UserPrefs.getToken())) {
                    LoginActivity.startLogin(RentalHouseActivity.this, 257);
                    break;
                }
                // Opening the broker screen with code 257 lets onActivityResult refresh the
                // verification banner when it returns RESULT_OK.
                CommonUtils.startActivity(RentalHouseActivity.this, RentHouseBrokerActivity.class, 257);
                break;
            default:
                break;
        }
    }

    /**
     * 从登录或认证页面返回后刷新认证状态
     *
     * @param requestCode 请求码
     * @param resultCode  结果码
     * @param data        返回的数据
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // 登录或认证返回
            case 257:
                // Cancelled returns leave the banner as it was.
                if (resultCode == RESULT_OK) {
                    refreshIdentificationState();
                }
                break;
            default:
                break;
        }
    }

    /*============================== 网络请求及解析相关 ==============================*/

    /**
     * 加载租房列表
     */
    private void loadRentList() {
        // requestParams lives for the whole activity, so area_id and the filter keys chosen
        // earlier stay in every later request, including pull-up pages.
        requestParams.put("page_pageno", pageIndex + "");
        requestParams.put("page_pagesize", pageSize + "");
        // Sent as updateflag; it is empty on a fresh first page and then holds the "time" value
        // from that page's response for all later pages.
        requestParams.put("updateflag", pageTitle);
        requestParams.put("rent_type", "2");
        // Price and mode are not stored in the map by their popups; they are read here from the
        // header tags on each load.
        requestParams.put("fee_id", CommonUtils.getViewTag(priceText));
        requestParams.put("type_id", CommonUtils.getViewTag(modeText));
        NetWorkRequest.request(this, "get_rent_list", requestParams, new StringCallback() {
            @Override
            public void onResponse(String result) {
                try {
                    JSONObject resultJson = new JSONObject(result);
                    JSONArray resultArray;
                    boolean isSuccess = resultJson.optBoolean("success");
                    int resultNum = 0;
                    if (isSuccess) {
                        // First-page response: it clears earlier rows and records "time" so later
                        // pages go out with the same updateflag.
                        if (pageIndex <= 1) {
                            pageIndex = 1;
                            pageTitle = resultJson.optString("time");
                            houseList.clear();
                        }
                        resultArray = resultJson.optJSONArray("data");
                        // A missing "data" array counts as zero rows and is not an error.
                        resultNum = resultArray == null ? 0 : resultArray.length();
                        for (int i = 0; i < resultNum; i++) {
                            houseList.add(resultArray.optJSONObject(i));
                        }
                        // User info from "rend_data" is saved, and the banner redrawn, only on
                        // page one, so pull-up loads leave the verification state alone.
                        if (pageIndex == 1) {
                            UserPrefs.saveUserInfo(resultJson.optJSONObject("rend_data"));
                            refreshIdentificationState();
                        }
                    } else if (pageIndex > 1) {
                        pageIndex--;
                    }
                    listView.onLoadFinished(isSuccess, resultNum > 0);
                    // If any rows are held, the list stays visible even after a failure and only a
                    // toast appears. With no rows, state 3 shows the server's "msg" on failure, or
                    // the default empty text on success.
                    if (houseList.size() > 0) {
                        showLoadingStateOnly(2);
                        if (!isSuccess) {
                            ToastUtils.showToast("加载数据失败!");
                        }
                    } else {
                        String msg = "暂无信息！";
                        if (!isSuccess) {
                            msg = resultJson.optString("msg");
                        }
                        showLoadingState(3, msg);
                    }
                } catch (JSONException e) {
                    // Bad JSON gets the same page rollback as a server failure, but it always
                    // switches to state 3, even when earlier rows are held.
                    if (pageIndex > 1) {
                        pageIndex--;
                    }
                    showLoadingState(3, "对不起，没找到您要的信息！");
                    LogUtils.logError(e.getLocalizedMessage());
                } finally {
                    // Runs after success, failure or parse error alike, so the spinner always
                    // stops and the adapter always gets the current list.
                    refreshLayout.setRefreshing(false);
                    adapter.setData(houseList);
                }
            }
        });
    }

    /*============================== 实名认证相关 ==============================*/
    /**
     * 刷新实名认证状态
     */
    private void refreshIdentificationState() {
        String sourceStatus = UserPrefs.getRentalSourceStatus();
        identificationLayout.setVisibility(View.VISIBLE);
        identificationButton.setVisibility(View.VISIBLE);
        // Any status other than approved resets the show flag to "0". Trace: status "0" sets the
        // flag to "0"; a later status "1" finds "0", shows the dialog once and sets "1", so later
        // loads stay silent.
        if (!"1".equals(sourceStatus) && "1".equals(UserPrefs.getShowHouseSource())) {
            UserPrefs.setShowHouseSource("0");
        }
        switch (sourceStatus) {
            case "0": // 审核中
                identificationNotice.setText("实名认证中，请耐心等候");
                identificationButton.setVisibility(View.GONE);
                break;
            case "-1":// 未认证
                identificationNotice.setText("未进行实名认证，发布房源将不会对外展示");
                identificationButton.setText("去认证");
                break;
            case "1": // 审核通过
                // Once approved the whole banner is hidden. The texts are reset to the unverified
                // defaults so they are correct if the status changes later.
                identificationLayout.setVisibility(View.GONE);
                identificationNotice.setText("未进行实名认证，发布房源将不会对外展示");
                identificationButton.setText("去认证");
                if (UserPrefs.getShowHouseSource().equals("0")) {
                    showTipDialog("实名认证已通过，您的房源已对外展示");
                    UserPrefs.setShowHouseSource("1");
                }
                break;
            case "2": // 审核拒绝
                identificationButton.setText("重新认证");
                // Shows the static rejectReason as it stands; it is an empty string unless
                // something assigns it.
                identificationNotice.setText("实名认证已拒绝：" + rejectReason);
                break;
            default:
                identificationNotice.setText("未进行实名认证，发布房源将不会对外展示");
                identificationButton.setText("去认证");
                break;
        }
    }

    /*============================== 选择条件相关 ==============================*/
    /**
     * 展示选择区域弹窗
     *
     * @param clickSection 当前点击的区域
     */
    private void showAreaPopup(String clickSection) {
        // The popup is created and shown on the first click; later clicks toggle the same
        // instance.
        if (areaPopup == null) {
            // This area type is kept when the stored city code starts with neither "03" nor "15".
            String typeCode = "zufang_chongqing_area"; // 重庆
            if (UserPrefs.getHistoryLocationCityCode().startsWith("03")) { // 重庆
                typeCode = "zufang_chongqing_area";
            } else if (UserPrefs.getHistoryLocationCityCode().startsWith("15")) { // 成都
                typeCode = "zufang_chengdu_area";
            }
            areaPopup = new AreaPopupWindow(this, typeCode, areaList, "");
            areaPopup.showAsDropDown(dividerView);
            updateConditionHighlight(clickSection);
            areaPopup.setOnAreaSelectedListener(new AreaPopupWindow.OnAreaSelectedListener() {
                @Override
                public void onAreaSelected(List<String> areaIds) {
                    // A null list means the popup closed without a choice, so only the highlights
                    // are reset and nothing reloads.
                    if (areaIds != null) {
                        areaList = areaIds;
                        // The fourth entry is the area id, so the listener needs at least four
                        // entries; the same id goes into requestParams and onto the address header
                        // tag.
                        requestParams.put("area_id", areaList.get(3));
                        addressText.setTag(areaIds.get(3));
                        // Reloads from page one so the new area applies to a fresh list.
                        onLoadingFailClick();
                    }
                    updateConditionHighlight("");
                }
            });
        } else {
            // A second click while the popup is open closes it, because
            // updateConditionHighlight("") dismisses the area popup for any section other than
            // address.
            if (areaPopup.isShowing()) {
                updateConditionHighlight("");
            } else {
                updateConditionHighlight(clickSection);
                areaPopup.showAsDropDown(dividerView);
                // Restores the last confirmed area choice when the popup reopens.
                areaPopup.setSelection(areaList);
            }
        }
    }

    /**
     * 显示筛选弹窗
     *
     * @param clickSection 当前点击的区域
     */
    private void showFiltratePopup(String clickSection) {
        if (filtratePopup == null) {
            filtratePopup = new FiltratePopupWindow(this);
            filtratePopup.showAsDropDown(dividerView);
            updateConditionHighlight(clickSection);
            filtratePopup.setOnFiltrateSelectedListener(new FiltratePopupWindow.OnFiltrateSelectedListener() {
                @Override
                public void onFiltrateSelected(String sex, String housingType, String requirement) {
                    // Filter choices go straight into requestParams, so they are sent with every
                    // later load until changed.
                    requestParams.put("sex", sex);
                    requestParams.put("agent_type", housingType);
                    requestParams.put("other_require", requirement);
                    onLoadingFailClick();
                    updateConditionHighlight("");
                }
            });

        } else {
            if (filtratePopup.isShowing()) {
                updateConditionHighlight("");
            } else {
                updateConditionHighlight(clickSection);
                filtratePopup.showAsDropDown(dividerView);
                // Shows the popup with the values last stored in requestParams.
                filtratePopup.setSelection(CommonUtils.getMapValue(requestParams, "sex"), CommonUtils.getMapValue(requestParams, "agent_type"), CommonUtils.getMapValue(requestParams, "other_require"));
            }
        }
    }

    /**
     * 展示条件选择弹窗
     *
     * @param conditionType 条件类型
     */
    private void showConditionPopup(String conditionType) {
        // The anchor is set first so its tag can give the popup its initial or updated selection.
        setConditionAnchor(conditionType);
        // A single popup instance serves both price and mode; updateCondition swaps its content
        // when the other header is clicked.
        if (conditionPopup == null) {
            conditionPopup = new ConditionPopupWindow(this,
                    conditionType, CommonUtils.getViewTag(conditionAnchorView));
            conditionPopup.showAsDropDown(dividerView);
            updateConditionHighlight(conditionType);
            conditionPopup.setOnConditionSelectedListener(new ConditionPopupWindow.OnConditionSelectedListener() {
                @Override
                public void onConditionSelected(String itemId, String itemName) {
                    // The chosen id goes on the anchor header, and loadRentList turns it into
                    // fee_id or type_id.
                    conditionAnchorView.setTag(itemId);
                    onLoadingFailClick();
                    updateConditionHighlight("");
                }
            });
        } else {
            // currentCondition matches only while this header's popup is open. Trace: with price
            // open, clicking price again closes the popup and clears the highlight; clicking mode
            // instead reopens it with mode items.
            if (currentCondition.equals(conditionType)) {
                updateConditionHighlight("");
            } else {
                updateConditionHighlight(conditionType);
                conditionPopup.showAsDropDown(dividerView);
                conditionPopup.updateCondition(conditionType, CommonUtils.getViewTag(conditionAnchorView));
            }
        }
    }

    /**
     * 设置当前点击的条件
     *
     * @param conditionType 条件类型
     */
    private void setConditionAnchor(String conditionType) {
        // An unknown type leaves the previous anchor in place.
        if (conditionType.equals("clickPriceCondition")) {
            conditionAnchorView = priceText;
        } else if (conditionType.equals("clickModeCondition")) {
            conditionAnchorView = modeText;
        } else if (conditionType.equals("clickFiltrateCondition")) {
            conditionAnchorView = sourceText;
        } else if (conditionType.equals("clickAddressCondition")) {
            conditionAnchorView = addressText;
        }
    }

    /**
     * 更新各条件的高亮状态，并关闭其他条件的弹窗
     *
     * @param clickSection 当前点击的版块
     */
    private void updateConditionHighlight(String clickSection) {
        int colorSystem = ContextCompat.getColor(this, R.color.base_color);
        int colorNormal = ContextCompat.getColor(this, R.color.color_333333);
        String area = CommonUtils.getViewTag(addressText);
        // The address counts as chosen unless its tag is empty or equals one of the two codes
        // listed here.
        boolean isAddressSelected = !(TextUtils.isEmpty(area)
                || area.equals("0300") || area.equals("1501"));
        boolean isRentalChecked = !TextUtils.isEmpty(CommonUtils.getViewTag(priceText));
        boolean isModeChecked = !TextUtils.isEmpty(CommonUtils.getViewTag(modeText));
        boolean isFiltrateChecked = !TextUtils.isEmpty(CommonUtils.getViewTag(sourceText));
        // The clicked section is always highlighted; the other headers stay highlighted only when
        // they hold a chosen value.
        isAddressSelected = (clickSection.equals("clickAddressCondition") || isAddressSelected);
        isRentalChecked = (isRentalChecked || clickSection.equals("clickPriceCondition"));
        isModeChecked = (isModeChecked || clickSection.equals("clickModeCondition"));
        isFiltrateChecked = (isFiltrateChecked || clickSection.equals("clickFiltrateCondition"));

        addressText.setTextColor(isAddressSelected ? colorSystem : colorNormal);
        addressText.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, isAddressSelected ? R.mipmap.arrow_up_icon : R.mipmap.arrow_down_icon, 0);
        priceText.setTextColor(isRentalChecked ? colorSystem : colorNormal);
        priceText.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, isRentalChecked ? R.mipmap.arrow_up_icon : R.mipmap.arrow_down_icon, 0);
        modeText.setTextColor(isModeChecked ? colorSystem : colorNormal);
        modeText.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, isModeChecked ? R.mipmap.arrow_up_icon : R.mipmap.arrow_down_icon, 0);
        sourceText.setTextColor(isFiltrateChecked ? colorSystem : colorNormal);
        sourceText.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, isFiltrateChecked ? R.mipmap.arrow_up_icon : R.mipmap.arrow_down_icon, 0);

        // Popups for sections other than the clicked one are closed, so only one header's popup is
        // shown at a time.
        if (!clickSection.equals("clickAddressCondition") && areaPopup != null && areaPopup.isShowing()) {
            areaPopup.dismiss();
        }
        if (!clickSection.equals("clickFiltrateCondition") && filtratePopup != null && filtratePopup.isShowing()) {
            filtratePopup.dismiss();
        }
        // The shared condition popup is dismissed only for an empty section or the address
        // section, and currentCondition is then cleared so the next price or mode click reopens
        // it; otherwise the clicked section is recorded.
        if (clickSection.equals("") || clickSection.equals("clickAddressCondition")) {
            if (conditionPopup != null && conditionPopup.isShowing()) {
                currentCondition = "";
                conditionPopup.dismiss();
            } else {
                currentCondition = clickSection;
            }
        } else {
            currentCondition = clickSection;
        }
    }

    /**
     * 显示当前状态
     *
     * @param state 状态码
     * @param msg   需要显示的信息
     */
    @Override
    public void showLoadingState(int state, String msg) {
        super.showLoadingState(state, msg);
        // The list container is visible only in state 2; any other state hides it behind the base
        // class's status view.
        refreshLayout.setVisibility(state == 2 ? View.VISIBLE : View.GONE);
    }

    /**
     * 从第一页重新加载数据
     */
    @Override
    public void onLoadingFailClick() {
        super.onLoadingFailClick();
        // Used after every filter change as well as on retry: it resets paging, shows state 1 and
        // loads page one.
        pageIndex = 1;
        pageTitle = "";
        showLoadingStateOnly(1);
        loadRentList();
    }

    /**
     * activity 回退按钮点击事件
     */
    @Override
    public void onBackPressed() {
        // Back closes any open popup first, and the activity finishes only when none is showing.
        boolean isAreaPopupShowing = areaPopup != null && areaPopup.isShowing();
        boolean isFiltratePopupShowing = filtratePopup != null && filtratePopup.isShowing();
        boolean isConditionPopupShowing = conditionPopup != null && conditionPopup.isShowing();
        if (isAreaPopupShowing
                || isConditionPopupShowing
                || isFiltratePopupShowing) {
            updateConditionHighlight("");
        } else {
            finish();
        }
    }

    /**
     * activity 被暂停时回调，关闭所有条件弹窗
     */
    @Override
    protected void onPause() {
        // Closes all popups and clears click highlights before the activity pauses.
        updateConditionHighlight("");
        super.onPause();
    }
}
