/*
 * Drives the filter bar above a job list: four tabs (industry, salary, area, more conditions) each
 * open a drop-down popup anchored under a divider, and a row of keyword category tabs built from
 * server data shares one keyword popup. Each popup is created on its first click and reused
 * afterwards. It reports back through a listener that stores the selection, writes request keys
 * into filterParams and calls refreshListWithFilters, which copies those keys into the host
 * activity's search parameters and reloads the list. updateFilterTabs repaints every tab and
 * dismisses every popup except the one for the given state, so calling it with 0 closes them all.
 * The area popup reads its starting values only when it is constructed, so applyFilterParams must
 * run before the address tab is first opened for those values to reach it.
 */
package com.app.lorrera.utils;

import android.app.Activity;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.lorrera.KeywordFilterPopup;
import com.app.lorrera.R;
import com.app.lorrera.activity.BlueJobListActivity;
import com.app.lorrera.activity.JobListActivity;
import com.app.lorrera.widget.AddressPopup;
import com.app.lorrera.widget.AreaPopupWindow;
import com.app.lorrera.widget.IndustryFilterPopup;
import com.app.lorrera.widget.MoreConditionPopup;
import com.app.lorrera.widget.WelfareConditionPopup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 全职列表筛选栏控制类
 *
 * <p>负责行业、薪资、地点和其他条件的筛选窗体展示、状态切换以及筛选参数回写。所有 UI 操作均需在主线程中执行。</p>
 */
public class JobFilterBar {

    /** 当前筛选栏绑定的 Activity，用于获取视图及回调列表刷新。 */
    private Activity activity;

    /** 行业条件文本，用于显示筛选标题并切换颜色。 */
    private TextView industryText;
    /** 地点条件文本。 */
    private TextView addressText;
    /** 薪资条件文本。 */
    private TextView salaryText;
    /** 其他筛选条件文本（如发布时间、经验要求等）。 */
    private TextView moreText;

    /** 行业筛选容器布局，点击时触发弹窗。 */
    private LinearLayout industryLayout;

    /** 地点筛选容器，管理地址或地区选择弹窗。 */
    private LinearLayout addressLayout;
    /** 薪资筛选容器，用于打开薪资弹窗。 */
    private LinearLayout salaryLayout;

    /** 关键词条件横向布局容器，用于展示分类标签。 */
    private LinearLayout keywordLayout;
    /** 关键词条件筛选区域的滚动容器。 */
    private HorizontalScrollView keywordScroll;
    /** 关键词筛选区域底部的分割线视图。 */
    private View keywordLine;
    /** 筛选栏下方的分割线，用于锚定弹窗位置。 */
    private View dividerLine;

    /** 行业筛选弹窗。 */
    private IndustryFilterPopup industryPopup;

    /** 薪资筛选弹窗，包含最低、最高薪资及福利选项。 */
    private WelfareConditionPopup salaryPopup;
    /** 地区选择弹窗（useAreaPicker 为 false 时使用）。 */
    private AreaPopupWindow metroPopup = null;
    /** 地区/地铁选择弹窗（useAreaPicker 为 true 时使用）。 */
    private AddressPopup areaPopup = null;
    /** 其他筛选条件弹窗（经验、学历等多维度）。 */
    private MoreConditionPopup tagPopup = null;
    /** 行业内细分关键词筛选弹窗。 */
    private KeywordFilterPopup sortTagPopup = null;

    /** 行业多选状态，记录已经选中的行业编码。 */
    private List<String> industryCodes = new ArrayList<>();
    /** 地址/地铁选择状态。 */
    private List<String> areaSelection = new ArrayList<>();
    /** 薪资筛选状态，对应最低、最高薪资以及福利。 */
    private SparseArray<String> salarySelection = new SparseArray<>();
    /** 其他条件状态集合，索引含义由 MoreConditionPopup 定义。 */
    private SparseArray<String> tagSelection = new SparseArray<>();
    /** 最终筛选请求参数集合，用于同步给列表请求接口。 */
    private HashMap<String, String> filterParams = new HashMap<>();
    /** 关键词分类下的标签数据缓存，key 为分类名称。 */
    private HashMap<String, JSONArray> categoryTags = new HashMap<>();
    /** 关键词分类名称对应的编码映射，用于标识分类。 */
    private HashMap<String, String> categoryCodes = new HashMap<>();
    /** 关键词分类名称对应的视图索引，方便快速高亮。 */
    private HashMap<String, TextView> categoryViews = new HashMap<>();
    /** 各分类下的关键词选择结果缓存。 */
    private HashMap<String, List<String>> categorySelections = new HashMap<>();
    /** 地址弹窗的初始地区编码。 */
    private String areaName = "";
    /** 地址弹窗的初始左右列索引。 */
    private String areaLeftIndex = "";
    /**
     * Right-column index for the address popup; like the other initial address values it is
     * cleared at the end of showAreaPopup, so it only reaches the popup when the popup is first
     * constructed.
     */
    private String areaRightIndex = "";
    /** 地址弹窗的初始地铁条件。 */
    private String metroName = "";
    /** 是否使用地址/地铁选择器（AddressPopup），根据历史定位城市决定。 */
    private boolean useAreaPicker = true;
    /** 状态：行业弹窗打开中。 */
    private final int STATE_INDUSTRY = 1;
    /** 状态：薪资弹窗打开中。 */
    private final int STATE_SALARY = 2;
    /** 状态：地址/地铁弹窗打开中。 */
    private final int STATE_ADDRESS = 3;
    /** 状态：更多条件弹窗打开中。 */
    private final int STATE_TAG = 4;
    /**
     * Shared click listener attached in bindViews to the more-conditions text and the three tab
     * layouts; their view ids are the ones onFilterClick switches on.
     */
    private View.OnClickListener clickListener;

    /**
     * 构造方法，建立筛选栏基础依赖并初始化点击回调。
     *
     * @param activity      主列表所在的 Activity
     * @param listener      统一的点击监听，转发给上层处理
     */
    public JobFilterBar(Activity activity, View.OnClickListener listener) {
        this.activity = activity;
        clickListener = listener;
        // The picker type is decided once, from the stored location city code, before any popup
        // can be opened; a later city change does not switch the picker for this instance.
        useByUserMode();
        // Views are looked up on the activity immediately, so the activity's content view must
        // already be set; a missing view would fail at the setOnClickListener calls.
        bindViews();
    }

    private void bindViews() {
        industryText = activity.findViewById(R.id.tv_industry);
        addressText = activity.findViewById(R.id.tv_addressAndSize);
        salaryText = activity.findViewById(R.id.tv_salaryAndWelfare);
        moreText = activity.findViewById(R.id.tv_moreCondition);

        industryLayout = activity.findViewById(R.id.ll_industry);
        addressLayout = activity.findViewById(R.id.ll_selectAddress);
        salaryLayout = activity.findViewById(R.id.ll_salaryAndWelfare);

        keywordLayout = activity.findViewById(R.id.ll_addKeywordTitle);
        keywordScroll = activity.findViewById(R.id.horizontalScrollView_addKeywordTitle);
        keywordLine = activity.findViewById(R.id.view_keywordConditionLine);
        dividerLine = activity.findViewById(R.id.view_line);

        moreText.setOnClickListener(clickListener);
        industryLayout.setOnClickListener(clickListener);
        addressLayout.setOnClickListener(clickListener);
        salaryLayout.setOnClickListener(clickListener);

        // The keyword row stays hidden until buildCategoryTabs adds at least one category.
        keywordScroll.setVisibility(View.GONE);
        keywordLine.setVisibility(View.GONE);
    }

    /**
     * 处理筛选栏主分类标签的点击事件，依据控件 ID 切换到对应弹窗状态。
     *
     * @param id 被点击的视图 ID，由布局中的筛选标签提供
     */
    public void onFilterClick(int id) {
        // The keyword popup is closed first so it never stays open under a main filter popup; an
        // empty name with false restores every category title.
        if (sortTagPopup != null && sortTagPopup.isShowing()) {
            highlightCategory(false, "");
            sortTagPopup.dismiss();
        }
        // Ids not listed here fall through with no effect.
        switch (id) {
            case R.id.ll_industry:
                /*行业选项*/
                showIndustryPopup();
                break;
            case R.id.ll_selectAddress:
                /*地址选项*/
                showAreaPopup();
                break;
            case R.id.ll_salaryAndWelfare:
                /*薪资选择选项*/
                showSalaryPopup();
                break;
            case R.id.tv_moreCondition:
                /*更多条件*/
                showTagPopup();
                break;
        }
    }

    /**
     * 根据历史定位城市编码决定地址选择器类型：编码不以 "03" 开头时改用 AreaPopupWindow。
     */
    private void useByUserMode() {
        // Example: "0301" keeps AddressPopup, "0101" switches to AreaPopupWindow, and an empty
        // code keeps the default true.
        String cityCode=UserPrefs.getHistoryLocationCityCode();
        if(!TextUtils.isEmpty(cityCode)){
            if(!cityCode.startsWith("03")){
                useAreaPicker=false;
            }
        }
    }

    /**
     * 将业务参数应用到筛选栏 UI，用于恢复筛选状态或刷新展示。
     *
     * @param bundle 存放地址、薪资以及标签参数的键值对。
     */
    public void applyFilterParams(HashMap<String, String> bundle) {
        // The area column indexes are only stored for the AddressPopup constructor and are cleared
        // once the address tab is first opened.
        String area = CommonUtils.getMapValue(bundle, "area");
        String metro = CommonUtils.getMapValue(bundle, "metro");
        String salaryHigh = CommonUtils.getMapValue(bundle, "salary_max");
        String salaryLow = CommonUtils.getMapValue(bundle, "salary_min");
        String issuedTime = CommonUtils.getMapValue(bundle, "issuetime");
        String issuedTimeText = CommonUtils.getMapValue(bundle, "issuetimetext");
        String fastReply = CommonUtils.getMapValue(bundle, "fast_reply");
        String areaLeft = CommonUtils.getMapValue(bundle, "areaLeftIndex");
        String areaRight = CommonUtils.getMapValue(bundle, "areaRightIndex");
        areaLeftIndex = areaLeft;
        areaRightIndex = areaRight;
        if (bundle != null) {
            // The caller's map is kept by reference, not copied, so later popup results are
            // written straight into it; a null bundle leaves the previous map in place.
            filterParams = bundle;
        }
        metroName = metro;
        // With no area given, the stored history city code becomes the starting area, which also
        // makes the address branch below run whenever that code is non-empty.
        if (TextUtils.isEmpty(area)) {
            areaName = UserPrefs.getHistoryLocationCityCode();
        } else {
            areaName = area;
        }

        // Index 0 holds the minimum and index 1 the maximum salary, the same layout the salary
        // popup returns and hasSalarySelected reads.
        if (!TextUtils.isEmpty(salaryLow)) {
            salarySelection.put(0, salaryLow);
        }
        if (!TextUtils.isEmpty(salaryHigh)) {
            salarySelection.put(1, salaryHigh);
        }

        if (!TextUtils.isEmpty("")) {
            salarySelection.put(2,"");
        }

        // Each updateFilterTabs call here repaints all four tabs, so the last one made decides
        // which tab shows the up arrow, while the colors of the others still follow their own
        // selections.
        if (hasSalarySelected()) {
            updateFilterTabs(STATE_SALARY);
        }

        if (!TextUtils.isEmpty(fastReply)) {
            // Index 0 of tagSelection is the fast-reply slot, the first slot read in showTagPopup.
            tagSelection.put(0,fastReply);
            updateFilterTabs(STATE_TAG);
        }

        // "不限" marks no limit, so only a real issue-time choice is stored at index 2 and
        // highlights the more-conditions tab.
        if (!TextUtils.isEmpty(issuedTimeText) && !"不限".equals(issuedTimeText)) {
            updateFilterTabs(STATE_TAG);
            tagSelection.put(2, issuedTime);
        }

        if(!TextUtils.isEmpty(areaName) || !TextUtils.isEmpty(metroName)){
            updateFilterTabs(STATE_ADDRESS);
        }
    }

    /**
     * 展示行业选择弹窗，并根据已有选择创建或切换行业数据。
     */
    private void showIndustryPopup() {
        // The first click builds the popup with the current industry codes; later clicks toggle
        // it, closing it when visible and pushing the stored codes back in before showing it
        // again.
        if (industryPopup == null) {

            industryPopup = new IndustryFilterPopup(activity, industryCodes);
            // Switching state before showing dismisses any other open filter popup.
            updateFilterTabs(STATE_INDUSTRY);
            industryPopup.showAsDropDown(dividerLine);
            industryPopup.setListener(codes -> {
                // A null result means nothing was confirmed; the tabs are still reset to closed.
                if (codes != null) {
                    industryCodes = codes;
                    String selectedIndustries = "";
                    // Joins the codes with commas, e.g. ["01", "05"] becomes "01,05"; an empty
                    // list yields "", which overwrites any earlier calling_ids value.
                    for (int i = 0; i < industryCodes.size(); i++) {
                        selectedIndustries += industryCodes.get(i);
                        if (i != (industryCodes.size() - 1)) {
                            selectedIndustries += ",";
                        }
                    }
                    filterParams.put("calling_ids", selectedIndustries);
                    refreshListWithFilters();
                }
                updateFilterTabs(0);
            });

        } else {
            if (industryPopup.isShowing()) {
                updateFilterTabs(0);
            } else {
                updateFilterTabs(STATE_INDUSTRY);
                industryPopup.updateSelection(industryCodes);
                industryPopup.showAsDropDown(dividerLine);
            }
        }
    }

    /**
     * 弹出薪资/福利筛选弹窗，并同步已有的筛选结果。
     */
    private void showSalaryPopup() {
        // The salary tab follows the same create-then-toggle steps as the industry tab; the
        // selection array goes to the constructor and is applied again on every reopen.
        if (salaryPopup == null) {
            salaryPopup = new WelfareConditionPopup(activity, salarySelection);
            updateFilterTabs(STATE_SALARY);
            salaryPopup.showAsDropDown(dividerLine);

            salaryPopup.setOnWelfareListener(new WelfareConditionPopup.WelfareConditionListener() {
                @Override
                public void onConfirm(SparseArray<String> selectedValues) {
                    if (selectedValues != null) {
                        // The popup's own array is stored, so the next reopen passes that same
                        // instance back through setSelectedValues.
                        salarySelection = selectedValues;
                        // 将选择的薪资（最低、最高和 com_rewards）同步写入筛选参数
                        filterParams.put("salary_min", selectedValues.get(0));
                        filterParams.put("salary_max", selectedValues.get(1));
                        filterParams.put("com_rewards", selectedValues.get(2));
                        refreshListWithFilters();
                    }
                    updateFilterTabs(0);
                }

                @Override
                public void onCancel() {
                    // Cancel keeps the previous selection and only returns the tabs to the closed
                    // state.
                    updateFilterTabs(0);
                }
            });

        } else {
            // A second tap on the salary tab while its popup is open closes it through
            // updateFilterTabs(0).
            if (salaryPopup.isShowing()) {
                updateFilterTabs(0);
            } else {
                updateFilterTabs(STATE_SALARY);
                salaryPopup.showAsDropDown(dividerLine);
                salaryPopup.setSelectedValues(salarySelection);
            }
        }
    }

    /**
     * 展示地址/地铁筛选弹窗，根据 useAreaPicker 切换弹窗类型，并在回调中写入筛选参数。
     */
    private void showAreaPopup() {
        // The picker chosen in useByUserMode fixes which popup type this bar creates, so only one
        // of areaPopup and metroPopup is used per instance.
        if (useAreaPicker) {
            if (areaPopup == null) {
                // The starting area, metro and column indexes are passed only here, at
                // construction.
                areaPopup = new AddressPopup(activity, "all_address", "all_metro", areaName, metroName, areaLeftIndex, areaRightIndex, areaSelection);
                updateFilterTabs(STATE_ADDRESS);
                areaPopup.showAsDropDown(dividerLine);
                areaPopup.setOnAddressListener(new AddressPopup.AddressListener() {
                    @Override
                    public void onAddressSelected(List<String> selectedValues) {
                        if (selectedValues != null) {
                            areaSelection = selectedValues;
                            // Index 3 carries the chosen code. Writing "" to the unused key
                            // matters because refreshListWithFilters merges with putAll and never
                            // removes keys, so a stale area or metro would otherwise stay in the
                            // request.
                            if (selectedValues.get(4).equals("1")) {//1是地区，否则是地铁
                                filterParams.put("area", selectedValues.get(3));
                                filterParams.put("metro", "");
                            } else {
                                filterParams.put("metro", selectedValues.get(3));
                                filterParams.put("area", "");
                            }
                            refreshListWithFilters();
                        }
                        updateFilterTabs(0);
                    }
                });
            } else {
                if (areaPopup.isShowing()) {
                    updateFilterTabs(0);
                } else {
                    updateFilterTabs(STATE_ADDRESS);
                    areaPopup.showAsDropDown(dividerLine);
                    areaPopup.setSelection(areaSelection);
                }
            }
        } else {
            if (metroPopup == null) {
                String cityCode = UserPrefs.getHistoryLocationCityCode();
                // Example: a stored code "0101" becomes "a0101"; an empty code or one starting
                // with "03" becomes "".
                cityCode = !TextUtils.isEmpty(cityCode) && !cityCode.startsWith("03") ? "a" + cityCode : "";
                metroPopup = new AreaPopupWindow(activity, cityCode, areaSelection, areaName, true);
                updateFilterTabs(STATE_ADDRESS);
                metroPopup.showAsDropDown(dividerLine);
                metroPopup.setOnAreaSelectedListener(selectedCodes -> {
                    if (selectedCodes != null) {
                        areaSelection = selectedCodes;
                        // This picker only yields areas, so metro is always blanked.
                        filterParams.put("area", selectedCodes.get(3));
                        filterParams.put("metro", "");
                        refreshListWithFilters();
                    }
                    updateFilterTabs(0);
                });
            } else {
                if (metroPopup.isShowing()) {
                    updateFilterTabs(0);
                } else {
                    updateFilterTabs(STATE_ADDRESS);
                    metroPopup.showAsDropDown(dividerLine);
                    metroPopup.setSelection(areaSelection);
                }
            }
        }
        // The initial values are cleared after every call, including toggles, so a later
        // applyFilterParams only affects a popup that has not been built yet.
        areaName = "";
        metroName = "";
        areaLeftIndex = "";
        areaRightIndex = "";
    }

    /**
     * 展示“更多条件”弹窗，同步经验、学历等标签选择状态。
     */
    private void showTagPopup() {
        // tagSelection is handed to the popup and applied again on each reopen.
        if (tagPopup == null) {
            tagPopup = new MoreConditionPopup(activity, tagSelection);
            updateFilterTabs(STATE_TAG);
            tagPopup.showAsDropDown(dividerLine);
            tagPopup.setOnConditionListener(selectedValues -> {
                if (selectedValues != null) {
                    tagSelection = selectedValues;
                    // Slots 0 and 1 are merged into one fast_reply list, e.g. "01" and "02" give
                    // "01,02"; slots 2 to 6 map one-to-one to the remaining request keys.
                    String fastReplyVal = "";
                    if (!TextUtils.isEmpty(selectedValues.get(0))) {
                        fastReplyVal = selectedValues.get(0);
                    }

                    if (!TextUtils.isEmpty(selectedValues.get(1))) {
                        fastReplyVal = fastReplyVal + "," + selectedValues.get(1);
                    }

                    filterParams.put("fast_reply", fastReplyVal);
                    filterParams.put("issuetime", selectedValues.get(2));
                    filterParams.put("workyear", selectedValues.get(3));
                    filterParams.put("degree_id", selectedValues.get(4));
                    filterParams.put("com_size", selectedValues.get(5));
                    filterParams.put("property", selectedValues.get(6));

                    refreshListWithFilters();
                }
                updateFilterTabs(0);
            });

        } else {
            if (tagPopup.isShowing()) {
                updateFilterTabs(0);
            } else {
                updateFilterTabs(STATE_TAG);
                tagPopup.showAsDropDown(dividerLine);
                tagPopup.setSelectedValues(tagSelection);
            }
        }
    }

    /**
     * 更新筛选标签的 UI 状态，包括颜色切换与图标变化，并依据当前状态关闭其他弹窗。
     *
     * @param key 当前应该高亮的筛选状态，0 表示全部关闭
     */
    public void updateFilterTabs(int key) {
        // An address counts as chosen only when the list has at least four entries and the code at
        // index 3 is non-empty, the same slot the popup listeners read.
        boolean hasAddress = false;
        if (areaSelection.size() >= 4 && !TextUtils.isEmpty(areaSelection.get(3))) {
            hasAddress = true;
        }

        // A tab is blue when it is the open one or already has a selection; its arrow points up
        // only when open, and is blue pointing down for a selection, grey otherwise.
        int colorBase = ContextCompat.getColor(activity, R.color.base_color);
        int color333 = ContextCompat.getColor(activity, R.color.color_333333);
        industryText.setTextColor((key == STATE_INDUSTRY || industryCodes.size() > 0) ? colorBase : color333);
        industryText.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0,
                (key == STATE_INDUSTRY ? R.mipmap.arrow_up_icon : (industryCodes.size() > 0 ? R.mipmap.arrow_down_blue_icon : R.mipmap.arrow_down_icon))
                , 0);
        salaryText.setTextColor((hasSalarySelected() || key == STATE_SALARY) ? colorBase : color333);
        salaryText.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0,
                (key == STATE_SALARY ? R.mipmap.arrow_up_icon : (hasSalarySelected() ? R.mipmap.arrow_down_blue_icon : R.mipmap.arrow_down_icon))
                , 0);
        addressText.setTextColor((hasAddress || key == STATE_ADDRESS) ? colorBase : color333);
        addressText.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0,
                (key == STATE_ADDRESS ? R.mipmap.arrow_up_icon : (hasAddress ? R.mipmap.arrow_down_blue_icon : R.mipmap.arrow_down_icon))
                , 0);
        moreText.setTextColor((hasTagSelected() || key == STATE_TAG) ? colorBase : color333);
        moreText.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0,
                (key == STATE_TAG ? R.mipmap.arrow_up_icon : (hasTagSelected() ? R.mipmap.arrow_down_blue_icon : R.mipmap.arrow_down_icon))
                , 0);

        // Every popup other than the one for key is dismissed, so key 0 closes all of them; both
        // address fields are checked because either may be the one in use.
        if (key != STATE_INDUSTRY && industryPopup != null && industryPopup.isShowing()) {
            industryPopup.dismiss();
        }
        if (key != STATE_SALARY && salaryPopup != null && salaryPopup.isShowing()) {
            salaryPopup.dismiss();
        }
        if (key != STATE_ADDRESS) {
            if (metroPopup != null && metroPopup.isShowing()) {
                metroPopup.dismiss();
            }
            if (areaPopup != null && areaPopup.isShowing()) {
                areaPopup.dismiss();
            }
        }
        if (key != STATE_TAG && tagPopup != null && tagPopup.isShowing()) {
            tagPopup.dismiss();
        }
    }

    /**
     * 检测“更多条件”中是否存在有效选择。
     *
     * @return true 表示存在筛选条件，false 表示均为默认值
     */
    private boolean hasTagSelected() {
        // Scans slots 0 to 6, the seven values showTagPopup writes; any non-empty slot counts as a
        // selection.
        if (tagSelection != null && tagSelection.size() > 0) {
            for (int i = 0; i < 7; i++) {
                if (!TextUtils.isEmpty(tagSelection.get(i))) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 判断薪资筛选是否需要高亮展示：最低 "1000"、最高 "不限" 或空、且无福利时视为默认。
     *
     * @return true 表示需要高亮，false 代表仍为默认显示
     */
    private boolean hasSalarySelected() {
        // Defaults are a minimum of "1000", a maximum of "不限" or empty, and no welfare. Example:
        // 1000 / 不限 / none gives false; 2000 / 不限 gives true; an empty minimum with maximum "5000"
        // gives true because "" is not "1000".
        if (salarySelection.size() == 0) {
            return false;
        } else {
            String salaryLow = TextUtils.isEmpty(salarySelection.get(0)) ? "" : salarySelection.get(0);
            String salaryHigh = TextUtils.isEmpty(salarySelection.get(1)) ? "" : salarySelection.get(1);
            if (TextUtils.isEmpty(salaryLow) && TextUtils.isEmpty(salaryHigh) && TextUtils.isEmpty(salarySelection.get(2))) {
                return false;
            } else return (!salaryLow.equals("1000")) || (!salaryHigh.equals("不限") && !salaryHigh.equals("")) || (!TextUtils.isEmpty(salarySelection.get(2)));
        }
    }

    /**
     * 当筛选条件发生变更时触发列表刷新逻辑，根据 Activity 类别调用对应的刷新方法。
     */
    private void refreshListWithFilters() {
        // Copies every filter key into the host activity's search parameters with putAll, which
        // overwrites but never removes keys, then calls the reload method of whichever of the two
        // list activities hosts the bar; any other activity gets no refresh.
        if (activity != null) {
            if (activity instanceof JobListActivity) {
                ((JobListActivity) activity).getSearchParams().putAll(filterParams);
                ((JobListActivity) activity).refreshData();
            } else if (activity instanceof BlueJobListActivity) {
                ((BlueJobListActivity) activity).getSearchParams().putAll(filterParams);
                ((BlueJobListActivity) activity).reloadJobs();
            }

        }
    }

    /**
     * 当用户按下返回键时调用，优先关闭筛选弹窗，若均未显示则结束 Activity。
     */
    public void handleBack() {
        // Only the address popup type in use is checked; if any filter popup is open, back closes
        // them all instead of leaving the screen.
        boolean isShowingAddress = false;
        if (useAreaPicker) {
            isShowingAddress = (areaPopup != null && areaPopup.isShowing());
        } else {
            isShowingAddress = (metroPopup != null && metroPopup.isShowing());
        }
        boolean isShowingSalary = (salaryPopup != null && salaryPopup.isShowing());
        boolean isShowingIndustry = (industryPopup != null && industryPopup.isShowing());
        boolean isShowingTag = (tagPopup != null && tagPopup.isShowing());
        if (!isShowingAddress && !isShowingSalary && !isShowingIndustry && !isShowingTag) {
            activity.finish();
        } else {
            updateFilterTabs(0);
        }
    }

    /**
     * 在“更多条件”的 fast_reply 中追加 "06" 并刷新列表。
     */
    public void selectFastReplyOption() {
        // Adds code "06" to both the popup slot and the request value, e.g. "01" becomes "01,06"
        // and an empty value becomes "06".
        if (tagSelection != null) {
            String fastReplyVal = tagSelection.get(0);
            if(TextUtils.isEmpty(fastReplyVal)) {
                tagSelection.put(0, "06");
            }else{
                tagSelection.put(0, fastReplyVal+",06");
            }

            String fast = CommonUtils.getMapValue(filterParams, "fast_reply");
            filterParams.put("fast_reply", TextUtils.isEmpty(fast)?"06":(fast+",06"));

            // If the popup has been built it is refreshed so it shows the added option; the tabs
            // then repaint, with the more-conditions tab blue because a slot is now set.
            if (tagPopup != null) {
                tagPopup.setSelectedValuesAndRefresh(tagSelection, true);
            }
            updateFilterTabs(0);
            refreshListWithFilters();
        }
    }

    /**
     * 构建分类关键词标签列表，根据服务器返回的数据动态生成多个筛选按钮并绑定点击事件。
     *
     * @param categoryArray 后端返回的分类列表
     */
    public void buildCategoryTabs(JSONArray categoryArray) {
        // Tabs are built only once: the early return when the row is already visible stops later
        // server responses from rebuilding the categories.
        if (categoryArray == null || categoryArray.length() == 0) {
            return;
        }
        if (keywordScroll.getVisibility() == View.VISIBLE) {
            return;
        }
        // Codes and tag data are keyed by category name, so two categories with the same name
        // collapse into one entry and the later one wins.
        categoryCodes.clear();
        categoryTags.clear();
        keywordLayout.removeAllViews();

        for (int i = 0; i < categoryArray.length(); i++) {
            JSONObject jsonObj = categoryArray.optJSONObject(i);
            final String categoryName = jsonObj.optString("station_category_name");
            String categoryCode = jsonObj.optString("code");
            JSONArray tagArray = jsonObj.optJSONArray("station_category_tag");
            // The tag array is cached so each title click can reload the shared popup without
            // another request.
            categoryTags.put(categoryName, tagArray);
            categoryCodes.put(categoryName, categoryCode);

            View itemView = LayoutInflater.from(activity).inflate(
                    R.layout.item_job_list_category_condition_title,
                    keywordLayout,
                    false);
            TextView titleView = itemView.findViewById(R.id.tv_keywordTitleName);
            titleView.setText(categoryName);
            titleView.setOnClickListener(v -> {
                // All categories share one KeywordFilterPopup, created on the first title click
                // with the code map; it is reloaded with this category's tags each time it opens
                // or switches.
                if (sortTagPopup == null) {
                    sortTagPopup = new KeywordFilterPopup(activity, categoryCodes);
                    sortTagPopup.updateConditions(categoryTags.get(categoryName), categoryName, categorySelections);
                    highlightCategory(true, categoryName);
                    sortTagPopup.setOnFilterListener(new KeywordFilterPopup.FilterListener() {
                        @Override
                        public void onConfirm(HashMap<String, List<String>> selectedConditions, String jobSortJson) {
                            // An empty jobSortJson leaves the previous keyword selections and
                            // request value untouched; the title highlight is reset either way.
                            if (!TextUtils.isEmpty(jobSortJson)) {
                                categorySelections = selectedConditions;
                                filterParams.put("jobsort_tag_json", jobSortJson);
                                refreshListWithFilters();
                            }
                            highlightCategory(false, categoryName);
                        }

                        @Override
                        public void onDismiss() {
                            highlightCategory(false, categoryName);
                        }
                    });
                    sortTagPopup.showAsDropDown(keywordLine);
                } else {
                    // Tapping the open category closes the popup; tapping another category while
                    // it is open swaps the content in place without dismissing it.
                    if (sortTagPopup.isShowing()) {
                        if (TextUtils.equals(sortTagPopup.getCurrentCategory(), categoryName)) {
                            sortTagPopup.dismiss();
                            highlightCategory(false, categoryName);
                        } else {
                            highlightCategory(true, categoryName);
                            sortTagPopup.updateConditions(categoryTags.get(categoryName), categoryName, categorySelections);
                        }
                    } else {
                        sortTagPopup.updateConditions(categoryTags.get(categoryName), categoryName, categorySelections);
                        highlightCategory(true, categoryName);
                        sortTagPopup.showAsDropDown(keywordLine);
                    }
                }
            });
            categoryViews.put(categoryName, titleView);
            keywordLayout.addView(itemView);
            // Visibility is set inside the loop, so the row becomes visible once the first title
            // is added, which is what later triggers the early return at the top.
            keywordScroll.setVisibility(keywordLayout.getChildCount() > 0 ? View.VISIBLE : View.GONE);
            keywordLine.setVisibility(keywordScroll.getVisibility() == View.VISIBLE ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * 根据指定的分类高亮/还原顶部分类标签的样式。
     *
     * @param active         true 表示设置为高亮状态，false 表示恢复默认
     * @param targetCategory 需要高亮的分类名称，传入空字符串则全部恢复默认
     */
    private void highlightCategory(boolean active, String targetCategory) {
        // Only the matching title is highlighted when active; every other title is restyled from
        // its own selection state. Highlighting also calls updateFilterTabs(0), so opening a
        // keyword category closes the main filter popups.
        for (String category : categoryViews.keySet()) {
            TextView textView = categoryViews.get(category);
            if (TextUtils.equals(category, targetCategory) && active) {
                styleCategoryView(textView, true);
                updateFilterTabs(0);
            } else {
                styleCategoryView(textView, false);
            }
        }
    }

    /**
     * 更新单个分类标题的外观，根据是否高亮、是否已选择标签调整颜色与箭头图标。
     *
     * @param textView       待更新的标题视图
     * @param highlight      true 表示当前分类处于弹窗打开状态
     */
    private void styleCategoryView(TextView textView, boolean highlight) {
        // The title text is used as the selection key, which works because buildCategoryTabs sets
        // it to the category name.
        String categoryName = textView.getText().toString();
        boolean hasSelection = categorySelections.get(categoryName) != null && categorySelections.get(categoryName).size() > 0;
        int textColor = (hasSelection || highlight)
                ? ContextCompat.getColor(activity, R.color.base_color)
                : ContextCompat.getColor(activity, R.color.color_333333);
        textView.setTextColor(textColor);
        textView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0,
                (highlight ? R.mipmap.arrow_up_icon : (hasSelection ? R.mipmap.arrow_down_blue_icon : R.mipmap.arrow_down_icon)),
                0);
    }
}
