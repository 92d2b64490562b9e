/*
 * Edits the job-intention part of the current user's resume: desired job categories, industries,
 * work areas and salary. The constructor reads the user's cached resume JSON. loadFromIntent fills
 * the form from that cache, or fetches the expect section from the server when opened from the
 * home page or campus-recruit page, or when the cache lacks that section. Each picker reports back
 * through onActivityResult, which keeps both the selected JSON array and a comma-joined code
 * string. saveIntention posts those strings with save_resume, and onSaveSuccess then either
 * continues the resume-creation flow or writes the values back into the cache.
 */
package com.app.lorrera.activity;

import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import com.app.lorrera.NetWorkRequest;
import com.app.lorrera.R;
import com.app.lorrera.callback.CacheEntry;
import com.app.lorrera.callback.StringCallback;
import com.app.lorrera.data.DataManager;
import com.app.lorrera.data.ResumeCache;
import com.app.lorrera.utils.CommonUtils;
import com.app.lorrera.utils.JsonUtils;
import com.app.lorrera.utils.UserPrefs;
import com.app.lorrera.utils.ViewModelStateUtils;
import com.app.lorrera.widget.CommonHintDialog;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResumeJobIntentionActivity extends BaseActivity {
    private TextView salaryView;
    private TextView addressView;
    private TextView saveView;
    private TextView jobCategoryView;
    private TextView industryCategoryView;
    /**
     * Comma-joined codes sent with save_resume. Each one is rebuilt from its matching JSON array
     * whenever a picker returns or fillExpect runs.
     */
    private String callingIds = "";
    private String areaIds = "";
    private String salaryCode = "";
    private String jobsortIds = "";
    /**
     * Selected items as arrays of objects carrying code and name. They are passed back to the
     * pickers so those open with the current selection, and they are stored in the cached resume
     * on save. They stay null until filled or picked.
     */
    private JSONArray callings = null;
    private JSONArray areas = null;
    private JSONArray jobsorts = null;
    /**
     * Whole resume response with a data object inside. It is first parsed from the cache, then
     * replaced by a successful server load, and updateLocalResume edits it in place.
     */
    private JSONObject resumeData = null;
    private HashMap<String, String> requestParams = new HashMap<>();
    /**
     * When true, a back press shows a tip instead of the exit confirmation dialog.
     */
    private boolean intentionIncomplete = false;
    private ResumeCache dataStore;
    /**
     * True when the user has no resume yet or the caller requests creation. It selects the branch
     * in onSaveSuccess and the next-step button text.
     */
    private boolean createMode = false;
    private ScrollView scrollView;

    /**
     * Runs before onCreate, so only non-view state is prepared here. A missing entry, empty
     * content or malformed JSON leaves resumeData null, which later forces a server load.
     */
    public ResumeJobIntentionActivity() {
        dataStore = DataManager.getInstance().getResumeCache();
        CacheEntry entry = dataStore.getEntry(CommonUtils.getUserId());
        if (entry != null) {
            try {
                if (!TextUtils.isEmpty(entry.getContent())) {
                    resumeData = new JSONObject(entry.getContent());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_resume_job_intention);
        initViews();
        loadFromIntent();
    }

    private void initViews() {
        initStatusBar(R.color.white);
        initTitleBar();
        initLoadingViews();
        initLoadingFailViews();
        setTitle("");
        setTitleRightVisible(false);
        setTitleBarBackground(R.color.white);
        jobCategoryView = (TextView) findViewAndBindClick(R.id.tv_jobCategory, true);
        industryCategoryView = (TextView) findViewAndBindClick(R.id.tv_industryCategory, true);
        addressView = (TextView) findViewAndBindClick(R.id.tv_address, true);
        salaryView = (TextView) findViewAndBindClick(R.id.tv_salary, true);
        saveView = (TextView) findViewAndBindClick(R.id.tv_save, true);
        findView(R.id.tv_cancel).setVisibility(View.GONE);
        scrollView = (ScrollView) findView(R.id.scrollView);
    }

    private void loadFromIntent() {
        // Creation mode applies when the stored resume flag is false, or when the intent passes
        // createResumeFlag equal to "1".
        createMode = !UserPrefs.getResumeFlag() || TextUtils.equals(getIntent().getStringExtra("createResumeFlag"), "1");
        boolean isFromHomepage = TextUtils.equals(getIntent().getStringExtra("comeFromThatActivity"), HomePageFragment.class.getSimpleName());
        boolean isFromSchoolRecruitPage = TextUtils.equals(getIntent().getStringExtra("comeFromThatActivity"), SchoolRecruitActivity.class.getSimpleName());
        JSONObject mResumeExpect = null;
        // Callers from the home page or the campus-recruit page always get fresh server data.
        // Other callers reuse the cached expect section when it exists.
        if (!isFromHomepage && !isFromSchoolRecruitPage) {
            if (resumeData != null) {
                if (resumeData.optJSONObject("data") != null) {
                    mResumeExpect = resumeData.optJSONObject("data").optJSONObject("expect");
                    if (mResumeExpect != null) {
                        // Moves to the loaded state before filling, so the form appears without
                        // waiting on the network.
                        showLoadingStateOnly(2);
                        fillExpect(mResumeExpect);
                    }
                }
            }
        }
        // Example: with no cache entry, mResumeExpect stays null, so state 1 with a loading
        // message is shown and the server is queried.
        if (isFromHomepage || isFromSchoolRecruitPage || mResumeExpect == null) {
            showLoadingState(1, "努力加载中...");
            loadIntention();
        }
        if (createMode) {
            // In creation mode the button becomes a next-step label when a later education or work
            // page will follow, matching the first two branches of onSaveSuccess.
            if (ResumeBaseInfoActivity.workStartValid || ResumeBaseInfoActivity.isDegreeAboveHighSchool) {
                saveView.setText("下一步");
            }
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        hideKeyboard();
        switch (v.getId()) {
            case R.id.tv_jobCategory:
                Intent intentJob = new Intent(ResumeJobIntentionActivity.this, CategorySelectWidgetActivity.class);
                intentJob.putExtra("whichCategoryDataName", "job_category_datas_no_all");
                // The current selection goes to the picker as JSON so it can preselect; an empty
                // string means nothing has been chosen yet. The answer returns under request code
                // 260.
                intentJob.putExtra("selectedCategoryData", jobsorts == null ? "" : jobsorts.toString());
                startActivityForResult(intentJob, 260);
                break;
            case R.id.tv_industryCategory:
                Intent intentCalling = new Intent(ResumeJobIntentionActivity.this, CategorySelectWidgetActivity.class);
                intentCalling.putExtra("whichCategoryDataName", "company_search_industry");
                intentCalling.putExtra("selectedCategoryData", callings == null ? "" : callings.toString());
                startActivityForResult(intentCalling, 258);
                break;
            case R.id.tv_address:
                // requestParams is shared by every request built in this class, so it is cleared
                // first to drop keys left from the previous use.
                requestParams.clear();
                requestParams.put("titleName", "工作地点");
                requestParams.put("parentcode", "");
                requestParams.put("apiName", "get_expect_area");
                requestParams.put("selectData", areas == null ? "" : areas.toString());
                requestParams.put("widgetSelectedKey", "multiSelection");
                CommonUtils.startActivity(this, CommonCodeMultiSelectActivity.class, requestParams, 259);
                break;
            case R.id.tv_salary:
                requestParams.clear();
                requestParams.put("titleName", "期望薪资");
                requestParams.put("parentcode", "");
                // Salary choices are a fixed list passed as selection data. Single selection
                // returns one name and code under request code 257.
                requestParams.put("selectData", "[{'code':'03','name':'2000及以上'},{'code':'04','name':'2500及以上'},{'code':'05','name':'3000及以上'},{'code':'06','name':'4000及以上'},{'code':'07','name':'5000及以上'},{'code':'08','name':'6000及以上'},{'code':'09','name':'7000及以上'},{'code':10,'name':'8000及以上'},{'code':11,'name':'9000及以上'},{'code':12,'name':'10000及以上'},{'code':13,'name':'12000及以上'},{'code':14,'name':'15000及以上'},{'code':15,'name':'20000及以上'},{'code':16,'name':'30000及以上'}]");
                requestParams.put("widgetSelectedKey", "singleSelected");
                CommonUtils.startActivity(this, CommonCodeMultiSelectActivity.class, requestParams, 257);
                break;
            case R.id.tv_save:
                // Saving only works once the form is visible, which showLoadingState allows only
                // in state 2.
                if (scrollView.getVisibility() == View.VISIBLE) {
                    saveIntention();
                }

                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 257 && resultCode == RESULT_OK) {
            if (data != null) {
                salaryView.setText(data.getStringExtra("name"));
                salaryCode = data.getStringExtra("code");
            }
        } else if (requestCode == 258 && resultCode == RESULT_OK) {
            String selectData = data.getStringExtra("selectData");
            try {
                // An empty selection keeps the previous array and text. Codes are joined with
                // commas and names with plus signs; for example, codes 01 and 05 become "01,05".
                if (!TextUtils.isEmpty(selectData)) {
                    callings = new JSONArray(selectData);
                    callingIds = joinField(callings, ",", "code");
                    industryCategoryView.setText(joinField(callings, "+", "name"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (requestCode == 259 && resultCode == RESULT_OK) {
            String selectData = data.getStringExtra("selectData");
            try {
                if (!TextUtils.isEmpty(selectData)) {
                    areas = new JSONArray(selectData);
                    areaIds = joinField(areas, ",", "code");
                    addressView.setText(joinField(areas, "+", "name"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (requestCode == 260 && resultCode == RESULT_OK) {
            String selectData = data.getStringExtra("selectData");
            try {
                if (!TextUtils.isEmpty(selectData)) {
                    jobsorts = new JSONArray(selectData);
                    // Here the job category codes are joined through JsonUtils, while fillExpect
                    // joins them through joinField.
                    jobsortIds = JsonUtils.joinJsonCodes(jobsorts, ",");
                    jobCategoryView.setText(joinField(jobsorts, ",", "name"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Copies an expect section from the server or the cache into the fields and views. Exceptions
     * are caught as a whole, so a failure partway leaves the earlier assignments in place and
     * later fields at their previous values.
     */
    private void fillExpect(JSONObject mResumeExpect) {
        if (mResumeExpect != null) {
            try {
                salaryCode = mResumeExpect.optString("salary");
                salaryView.setText(mResumeExpect.optString("salary_text"));
                callings = mResumeExpect.optJSONArray("callings");
                areas = mResumeExpect.optJSONArray("areas");
                jobsorts = mResumeExpect.optJSONArray("jobsorts");
                areaIds = joinField(areas, ",", "code");
                callingIds = joinField(callings, ",", "code");
                jobsortIds = joinField(jobsorts, ",", "code");
                String calling = joinField(callings, "+", "name");
                // An empty industry list shows a fixed placeholder text instead of a blank view.
                industryCategoryView.setText(TextUtils.isEmpty(calling) ? "不限" : calling);
                addressView.setText(joinField(areas, "+", "name"));
                jobCategoryView.setText(joinField(jobsorts, ",", "name"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void showLoadingState(int state, String message) {
        // Only state 2 shows the scroll view and save button. Any other state, such as 1 while
        // loading or 3 on failure, hides both, and this is what gates saving in onClick.
        super.showLoadingState(state, message);
        scrollView.setVisibility(state == 2 ? View.VISIBLE : View.GONE);
        saveView.setVisibility(state == 2 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onLoadingFailClick() {
        super.onLoadingFailClick();
        showLoadingState(1, "努力加载中...");
        loadIntention();
    }

    @Override
    public void onBackClick() {
        // Routes the title-bar back through onBackPressed, so it gets the same tip or
        // confirmation.
        super.onBackClick();
        onBackPressed();
    }

    private void saveIntention() {
        // Checks run in order: job category, salary, then area. The first empty one shows a tip
        // and no request is sent.
        if (TextUtils.isEmpty(jobCategoryView.getText().toString())) {
            showTipDialog("请选择期望职位");
        } else if (TextUtils.isEmpty(salaryView.getText().toString().trim())) {
            showTipDialog("请选择期望薪资");
        } else if (TextUtils.isEmpty(addressView.getText().toString())) {
            showTipDialog("请选择期望地区");
        } else {
            showLoadingDialog("保存中...");
            requestParams.clear();
            requestParams.put("part", "expect");
            requestParams.put("area_ids", areaIds);
            requestParams.put("calling_ids", callingIds);
            requestParams.put("salary", salaryCode);
            requestParams.put("salary_text", salaryView.getText().toString());
            requestParams.put("jobsort_ids", jobsortIds);
            // The full job-category array is added only when one exists; the joined codes are
            // always sent.
            if (jobsorts != null) {
                requestParams.put("jobsort_ids_data", jobsorts.toString());
            }
            NetWorkRequest.request(this, "save_resume", requestParams, new StringCallback() {
                @Override
                public void onResponse(String response) {
                    try {
                        JSONObject mJson = new JSONObject(response);
                        // On success, a state value is posted to MainActivity's shared view model
                        // before the follow-up navigation. When success is false, the loading
                        // dialog closes and the server's msg is shown.
                        if (mJson.optBoolean("success")) {
                            ViewModelProviders.of(MainActivity.sInstance).get(ViewModelStateUtils.class).getStateData().setValue(257);
                            onSaveSuccess();
                        } else {
                            dismissLoadingDialog();
                            showTipDialog(mJson.optString("msg"));
                        }
                    } catch (JSONException e) {
                        // A response that is not valid JSON closes the loading dialog with a
                        // failure text.
                        hideLoadingDialog("保存失败", false, false);
                        e.getLocalizedMessage();
                    }
                }
            });
        }
    }

    /**
     * Runs only in edit mode. It writes the saved values into data.expect of resumeData, creating
     * that section when it is missing, and stores the whole document.
     */
    private void updateLocalResume() {
        try {
            if (!createMode) {
                // Needs resumeData and its data object to exist; in edit mode the form was filled
                // from one of them.
                JSONObject expect = resumeData.optJSONObject("data").optJSONObject("expect");
                if (expect == null) {
                    expect = new JSONObject();
                    resumeData.optJSONObject("data").put("expect", expect);
                }
                expect.put("areas", areas);
                expect.put("callings", callings);
                expect.put("jobsorts", jobsorts);
                expect.put("job_type", "");
                expect.put("salary", salaryCode);
                expect.put("job_type_text", "");
                expect.put("salary_text", salaryView.getText().toString().trim());
                expect.put("area_ids", areaIds);
                expect.put("calling_ids", callingIds);
                expect.put("jobsort_ids", jobsortIds);
                expect.put("salary", salaryCode);
                expect.put("salary_text", salaryView.getText().toString());
                // The whole resume document is stored, so the other sections held in resumeData
                // are kept.
                dataStore.save(resumeData.toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Creation mode sets the resume flag and picks the next page. Education comes first when the
     * degree flag is set, otherwise work when the work-start flag is set, otherwise the resume
     * editor when both flags are false and UserPrefs.getChange() is false. Edit mode updates the
     * cache instead. Both paths set RESULT_OK and close through the loading dialog.
     */
    private void onSaveSuccess() {
        if (createMode) {
            UserPrefs.setResumeFlag(true);
            if (ResumeBaseInfoActivity.isDegreeAboveHighSchool) {
                CommonUtils.startActivity(this, ResumeCreateEduActivity.class);
            } else if (ResumeBaseInfoActivity.workStartValid) {
                CommonUtils.startActivity(this, ResumeCreateWorkActivity.class);
            } else if (!ResumeBaseInfoActivity.workStartValid && !ResumeBaseInfoActivity.isDegreeAboveHighSchool && !UserPrefs.getChange()) {
                CommonUtils.startActivity(this, ResumeEditActivity.class, "createResume", "success");
            }
            setResult(RESULT_OK);
            hideLoadingDialog("保存成功", true, true);
        } else {
            updateLocalResume();
            setResult(RESULT_OK);
            hideLoadingDialog("保存成功", true, true);
        }
    }

    // Joins the value under the given key of every object in the array with the separator
    private String joinField(JSONArray array, String split, String key) {
        String str = "";
        try {
            if (!TextUtils.isEmpty(array.toString()) && array.length() > 0) {
                for (int i = 0; i < array.length(); i++) {
                    String name = array.getJSONObject(i).optString(key);
                    // The separator follows every element except the last. For example, names A, B
                    // and C with "+" give "A+B+C", and an empty array gives an empty string.
                    if (i == array.length() - 1) {
                        str += name;
                    } else {
                        str = str + name + split;
                    }
                }
            }
        } catch (JSONException e) {
            e.getLocalizedMessage();
        }
        return str;
    }

    private void loadIntention() {
        // The part is carried inside the API name and no parameters are sent. On success the whole
        // response replaces resumeData, so a later cache update writes server data. State 2 is
        // shown even when the response has no expect section.
        NetWorkRequest.request(ResumeJobIntentionActivity.this, "get_resume&part=expect", null, new StringCallback() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject mJson = new JSONObject(response);
                    if (mJson.optBoolean("success")) {
                        resumeData = mJson;
                        if (resumeData != null) {
                            if (resumeData.optJSONObject("data") != null) {
                                JSONObject mResumeExpect = resumeData.optJSONObject("data").optJSONObject("expect");
                                if (mResumeExpect != null) {
                                    fillExpect(mResumeExpect);
                                }
                            }
                        }
                        showLoadingStateOnly(2);
                    } else {
                        // A failed response shows state 3 with the server's msg, and from there
                        // onLoadingFailClick can retry.
                        showLoadingState(3, mJson.optString("msg"));
                    }
                } catch (JSONException e) {
                    showLoadingState(3, "对不起，没找到您要的信息！");
                    e.printStackTrace();
                }

            }
        });
    }

    @Override
    public void onBackPressed() {
        hideKeyboard();
        if (intentionIncomplete) {
            showTipDialog("请完善你的求职意向");
        } else {
            // Confirming finishes the activity without saving, and cancelling keeps it open with
            // its current edits.
            CommonHintDialog hintDialog = new CommonHintDialog(this, "您正在修改，是否直接退出");
            hintDialog.setListener(new CommonHintDialog.HintDialogListener() {
                @Override
                public void onConfirm() {
                    finish();
                }

                @Override
                public void onCancel() {

                }
            });
            hintDialog.show();
        }
    }
}
