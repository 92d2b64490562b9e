/*
 * Builds an advanced job search form and opens JobListActivity with the collected criteria.
 * Keyword and salary are read directly, location comes from one of two popups, and job category
 * and release time come back from picker activities through onActivityResult. The choice of popup
 * depends on the stored city code. The filled form and each saved history row both become a string
 * map of extras for JobListActivity. History rows are rebuilt from a file on every resume.
 */
package com.app.lorrera.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.lorrera.R;
import com.app.lorrera.utils.AppPaths;
import com.app.lorrera.utils.CommonUtils;
import com.app.lorrera.utils.FileUtils;
import com.app.lorrera.utils.JsonUtils;
import com.app.lorrera.utils.LogUtils;
import com.app.lorrera.utils.UserPrefs;
import com.app.lorrera.widget.AddressPopup;
import com.app.lorrera.widget.AreaPopupWindow;
import com.app.lorrera.widget.DoubleSideSeekBar;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Also receives salary range changes from the double-sided seek bar through onValueChanged.
 */
public class GroupSearchActivity extends BaseActivity implements DoubleSideSeekBar.OnRangeChangeListener {
    private AreaPopupWindow categoryPopup = null;
    private AddressPopup addressPopup = null;//地址筛选弹窗
    //跳转参数
    private HashMap<String, String> searchParams = new HashMap<>();
    private TextView jobCategoryText;//职能分类
    private TextView addressText;//办公地点
    private TextView releaseTimeText;//发布时间
    private EditText stationEdit;//职位名称
    private RelativeLayout historyLayout;//历史搜索
    private TextView salaryText;//薪资
    private DoubleSideSeekBar salarySeekBar;
    /**
     * The last popup selection. Index 2 is the display text and 3 the code; the search also reads
     * 0 and 1 as indices and 4 as the kind ("1" for area, "2" for metro).
     */
    private List<String> selectedList = new ArrayList();//住址已选项集合
    /**
     * Request codes that let onActivityResult tell the two pickers apart.
     */
    private final int jobCategoryRequest = 513;//职位分类请求码
    private final int releaseTimeRequest = 514;//发布时间请求码
    /**
     * Raw JSON array from the category picker. It is passed back to the picker and forwarded as
     * jobSortObject, and it stays null until a category is picked.
     */
    private String jobSortJson = null;
    private RelativeLayout titleBar;//用作弹出筛选popWindow的起点

    /**
     * An empty string means no bound on that side; onValueChanged fills these in thousands.
     */
    private String salaryMin = "", salaryMax = "";   // 初始化薪资
    private LinearLayout historyContainer;

    /**
     * checkAddressMode clears this when the stored city code is non-empty and doesn't start with
     * "03", which switches to AreaPopupWindow.
     */
    private boolean useAddressPopup = true;//使用地址弹窗，默认true，false为区域弹窗

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_search);
        initViews();
        initData();
    }

    private void initViews() {
        initTitleBar();
        this.stationEdit = (EditText) findView(R.id.et_station);
        this.jobCategoryText = (TextView) findView(R.id.tv_jobCategory);
        this.addressText = (TextView) findView(R.id.tv_addressAndSize);
        this.releaseTimeText = (TextView) findView(R.id.tv_releaseTime);
        this.salaryText = (TextView) findView(R.id.tv_salary);
        this.historyLayout = (RelativeLayout) findView(R.id.rl_historySearch);
        this.titleBar = (RelativeLayout) findView(R.id.rl_titleBar);
        this.historyContainer = (LinearLayout) findView(R.id.ll_addHistorySearch);
        findViewAndBindClick(R.id.tv_clearHistorySearch, true);
        findViewAndBindClick(R.id.rl_jobCategory, true);
        findViewAndBindClick(R.id.rl_address, true);
        findViewAndBindClick(R.id.rl_releaseTime, true);
        findViewAndBindClick(R.id.btn_search, true);
        salarySeekBar = (DoubleSideSeekBar) findView(R.id.salary_seekBar);
        salarySeekBar.setOnSeekBarChangeListener(this);
        salarySeekBar.setSelectedValues(0, 0);

        setSalaryText("1千-不限");

        String historyCityName = UserPrefs.getHistoryLocationCityName();
        // The tag keeps the city code, which the region-popup search sends as area until the user
        // picks something else.
        if (historyCityName.equals("重庆")) {
            addressText.setText("全重庆");
        } else {
            addressText.setText(historyCityName);
        }
        addressText.setTag(UserPrefs.getHistoryLocationCityCode());
    }

    private void initData() {
        // The mode is fixed once here, before any popup can be created in showFilterPopup.
        checkAddressMode();
        setTitle("高级搜索");
        setSalaryText("不限");
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        hideKeyboard();
        switch (v.getId()) {
            case R.id.tv_clearHistorySearch:
                // The rows are removed and the section hidden only when a history file existed to
                // delete.
                File file = new File(AppPaths.combinedSearchHistoryFile);
                if (file.exists()) {
                    file.delete();
                    historyContainer.removeAllViews();
                    historyLayout.setVisibility(View.GONE);
                    return;
                }
                return;
            case R.id.btn_search:
                // searchParams is shared with the release-time picker launch, so it is cleared to
                // keep that picker's keys out of the search.
                searchParams.clear();
                searchParams.put("keyword", stationEdit.getText().toString());

                // 添加薪资参数
                searchParams.put("salary_min", salaryMin);
                searchParams.put("salary_max", salaryMax);

                if (useAddressPopup) {  //地址弹窗搜索
                    // area or metro and the two indices are sent only when the popup returned at
                    // least five entries. For example, a list whose index 4 is "2" sends its
                    // index-3 code as metro, and empty index 0 or 1 entries fall back to "0".
                    if (selectedList.size() > 4) {
                        if ("1".equals(selectedList.get(4))) {
                            searchParams.put("area", TextUtils.isEmpty(selectedList.get(3)) ? "" : selectedList.get(3));
                        } else if ("2".equals(selectedList.get(4))) {
                            searchParams.put("metro", TextUtils.isEmpty(selectedList.get(3)) ? "" : selectedList.get(3));
                        }

                        searchParams.put("areaLeftIndex", TextUtils.isEmpty(selectedList.get(0)) ? "0" : selectedList.get(0));
                        searchParams.put("areaRightIndex", TextUtils.isEmpty(selectedList.get(1)) ? "0" : selectedList.get(1));
                    }
                } else {
                    // In region mode metro is always empty, and area is the address tag: the city
                    // code at start, or the code from the last AreaPopupWindow pick.
                    searchParams.put("metro", "");
                    searchParams.put("area", CommonUtils.getViewTag(addressText));
                }

                searchParams.put("areatext", addressText.getText().toString());

                // The tags were set from the picker results in onActivityResult.
                searchParams.put("jobsort", CommonUtils.getViewTag(jobCategoryText));

                searchParams.put("jobSortObject", jobSortJson);
                searchParams.put("jobSort_name", jobCategoryText.getText().toString());

                searchParams.put("issuetime", CommonUtils.getViewTag(releaseTimeText));
                searchParams.put("issuetimetext", releaseTimeText.getText().toString());
                searchParams.put("comeFromThatActivity", GroupSearchActivity.class.getSimpleName());
                CommonUtils.startActivity(this, JobListActivity.class, searchParams);
                // The form closes once the result list is opened.
                finish();
                return;
            case R.id.rl_address:
                showFilterPopup();
                return;
            case R.id.rl_jobCategory:
                // Passes the last returned category JSON, which is null before any pick, and waits
                // for the result under jobCategoryRequest.
                startActivityForResult(CategorySelectWidgetActivity.createJobCategoryIntent(this, jobSortJson), jobCategoryRequest);
                return;
            case R.id.rl_releaseTime:
                searchParams.clear();
                searchParams.put("titleName", "发布时间");
                searchParams.put("parentcode", "");
                // Fixed single-choice options with codes 0, 1, 3 and 7; the picked name and code
                // come back under releaseTimeRequest.
                searchParams.put("selectData", "[{'code':'0','name':'不限'},{'code':1,'name':'近一天'},{'code':3,'name':'近三天'},{'code':7,'name':'近七天'}]");
                searchParams.put("widgetSelectedKey", "singleSelected");
                CommonUtils.startActivity(this, CommonCodeMultiSelectActivity.class, searchParams, releaseTimeRequest);
                return;
            default:
                return;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results that are cancelled or carry another request code leave the form unchanged.
        if (requestCode == releaseTimeRequest && resultCode == RESULT_OK) {
            if (data != null) {
                releaseTimeText.setText(data.getStringExtra("name"));
                releaseTimeText.setTag(data.getStringExtra("code"));
            }
        } else if (requestCode == jobCategoryRequest && resultCode == RESULT_OK) {
            // The raw JSON is stored even when the array is empty, but only the first element's
            // name and code update the label. Parse errors are only logged.
            try {
                jobSortJson = data.getStringExtra("selectData");
                JSONArray jsonArray = new JSONArray(jobSortJson);
                if (jsonArray.length() > 0) {
                    JSONObject jsonObject = jsonArray.optJSONObject(0);
                    jobCategoryText.setText(jsonObject.optString("name"));
                    jobCategoryText.setTag(jsonObject.optString("code"));
                }
            } catch (Exception ex) {
                LogUtils.logError(ex.getLocalizedMessage());
            }
        }
    }

    /**
     * Reads the history JSON array and adds one row per entry showing appendStr and jobCount.
     * Tapping a row turns that entire entry into extras for JobListActivity and leaves this form
     * open.
     */
    private void loadSearchHistory() {
        try {
            String value = FileUtils.readTextFile(AppPaths.combinedSearchHistoryFile);
            if (TextUtils.isEmpty(value)) {
                historyLayout.setVisibility(View.GONE);
                return;
            }
            JSONArray jsonArray = new JSONArray(value);
            // Called on each resume, so old rows are removed first to avoid duplicates.
            historyContainer.removeAllViews();
            for (int i = 0; i < jsonArray.length(); i++) {
                final JSONObject item = jsonArray.optJSONObject(i);
                View contentView = LayoutInflater.from(this).inflate(R.layout.item_group_search_history, null);
                TextView keywordTextView = (TextView) contentView.findViewById(R.id.tv_historySearch);
                TextView jobCountTextView = (TextView) contentView.findViewById(R.id.tv_jobCount);
                keywordTextView.setText(item.optString("appendStr"));
                jobCountTextView.setText(item.optString("jobCount"));
                contentView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        HashMap<String, String> params = JsonUtils.jsonToMap(item);
                        CommonUtils.startActivity(GroupSearchActivity.this, JobListActivity.class, params);
                    }
                });
                historyContainer.addView(contentView);
            }
            historyLayout.setVisibility(View.VISIBLE);
        } catch (Exception ex) {
            // Any read or parse error deletes the file, so later resumes find it empty and hide
            // the section instead of failing again.
            LogUtils.logError(ex.getLocalizedMessage());
            File file = new File(AppPaths.combinedSearchHistoryFile);
            if (file.exists()) {
                file.delete();
            }
            historyLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Each popup is created lazily on first tap and shown. Later taps toggle it, and reopening
     * restores selectedList into it.
     */
    private void showFilterPopup() {
        if (useAddressPopup) {
            if (addressPopup == null) {
                addressPopup = new AddressPopup(this, "all_address", "all_metro", UserPrefs.getHistoryLocationCityCode(), "", "", "", selectedList);
                addressPopup.showAsDropDown(titleBar);
                addressPopup.setOnAddressListener(new AddressPopup.AddressListener() {
                    @Override
                    public void onAddressSelected(List<String> list) {
                        if (list != null) {
                            // A null list only dismisses the popup. Otherwise the new list
                            // replaces the selection, with index 2 as the label and index 3 as the
                            // tag.
                            selectedList = list;
                            addressText.setText(list.get(2));
                            addressText.setTag(list.get(3));
                        }
                        addressPopup.dismiss();
                    }
                });
            } else if (addressPopup.isShowing()) {
                addressPopup.dismiss();
            } else {
                addressPopup.showAsDropDown(titleBar);
                addressPopup.setSelection(selectedList);
            }
        } else {    //区域弹窗搜索
            if (categoryPopup == null) {
                String tempCode = "";
                String historyCode = UserPrefs.getHistoryLocationCityCode();
                // A usable city code is prefixed with "a" for the popup, e.g. "0401" becomes
                // "a0401". In this branch the same test already passed in checkAddressMode, so the
                // prefix is applied.
                if (!TextUtils.isEmpty(historyCode) && !historyCode.startsWith("03")) {
                    tempCode = "a" + historyCode;
                }
                categoryPopup = new AreaPopupWindow(this, tempCode, selectedList, historyCode, true);
                categoryPopup.showAsDropDown(titleBar);
                categoryPopup.setOnAreaSelectedListener(new AreaPopupWindow.OnAreaSelectedListener() {
                    @Override
                    public void onAreaSelected(List<String> list) {
                        if (list != null) {
                            selectedList = list;
                            addressText.setText(list.get(2));
                            addressText.setTag(list.get(3));
                        }
                        categoryPopup.dismiss();
                    }
                });
            } else if (categoryPopup.isShowing()) {
                categoryPopup.dismiss();
            } else {
                categoryPopup.showAsDropDown(titleBar);
                categoryPopup.setSelection(selectedList);
            }
        }
    }

    private void checkAddressMode() {
        String cityCode = UserPrefs.getHistoryLocationCityCode();
        if (!TextUtils.isEmpty(cityCode) && !cityCode.startsWith("03")) {
            useAddressPopup = false;
        }
    }

    @Override
    public void onBackClick() {
        super.onBackClick();
        onBackPressed();
    }

    private void setSalaryText(String value) {
        // Wraps the value in HTML so the bracketed range shows in the accent colour, e.g. "薪资 ( 不限
        // )".
        salaryText.setText(CommonUtils.fromHtml("薪资  <font color=#0ddfce>( " + value + " )</font>"));
    }

    @Override
    public void onBackPressed() {
        // Back closes the screen only when no popup is showing; otherwise it dismisses any popup
        // that exists and stays.
        if (categoryPopup == null || !categoryPopup.isShowing()) {
            if (addressPopup == null || !addressPopup.isShowing()) {
                finish();
                return;
            }
        }
        if (categoryPopup != null) {
            categoryPopup.dismiss();
        }
        if (addressPopup != null) {
            addressPopup.dismiss();
        }
    }

    @Override
    public void onValueChanged(int smallValue, String smallValueLabel, int bigValue, String bigValueLabel) {
        // A thumb resting on the value the seek bar reports for its own end sends no bound. Other
        // values are thousands, e.g. smallValue 5 gives "5000".
        salaryMin = smallValue == salarySeekBar.getSmallValue() ? "" : String.valueOf(smallValue * 1000);
        salaryMax = bigValue == salarySeekBar.getBigValue() ? "" : String.valueOf(bigValue * 1000);

        // An empty label for the upper thumb is shown as 不限.
        setSalaryText(smallValueLabel + "-" +
                (TextUtils.isEmpty(bigValueLabel) ? "不限" : bigValueLabel));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // History is reloaded every time the screen returns to the foreground, not only on first
        // creation.
        loadSearchHistory();
    }
}
