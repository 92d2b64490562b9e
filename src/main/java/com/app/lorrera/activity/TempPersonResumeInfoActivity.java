/*
 * Collects job expectations (job categories, expected salary, highest education, work start time)
 * and saves them with "save_resume" using part "except_temp". Picking categories (request 260)
 * reveals the other fields. If all three are empty, it chains the pickers salary → education →
 * work start through pendingNext, and the other callback passed to each picker clears the flag.
 * tv_next checks the fields in order, builds resumeJson, stores it with UserPrefs and submits it.
 * On success it posts 258 to MainActivity's ViewModel state and finishes; the back key does
 * nothing.
 */
package com.app.lorrera.activity;

import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.lorrera.NetWorkRequest;
import com.app.lorrera.R;
import com.app.lorrera.callback.StringCallback;
import com.app.lorrera.utils.CommonUtils;
import com.app.lorrera.utils.DatePickerHelper;
import com.app.lorrera.utils.JsonUtils;
import com.app.lorrera.utils.LogUtils;
import com.app.lorrera.utils.UserPrefs;
import com.app.lorrera.utils.ViewModelStateUtils;
import com.app.lorrera.utils.ToastUtils;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 简历中,求职期望栏目:期望职位,期望薪资,最高学历,参加工作时间
 */
public class TempPersonResumeInfoActivity extends BaseActivity {

    private TextView maxEduText;
    private TextView hopeSalaryText;
    private TextView workStartTimeText;
    private TextView jobSortText;
    private JSONArray selectedJobSorts = null;
    private JSONObject resumeJson = new JSONObject();
    private LinearLayout moreInfoLayout;
    private boolean isSubmitting = false;
    /**
     * True while the salary → education → work-start picker chain is running.
     */
    private boolean pendingNext = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_no_cache_basic_or_login_info);
        initViews();
    }

    private void initViews() {
        initStatusBar(R.color.white);
        maxEduText = findViewAndBindClick(R.id.tv_maxEdu, true);
        hopeSalaryText = (TextView) findViewAndBindClick(R.id.tv_hopeSalary, true);
        workStartTimeText = findViewAndBindClick(R.id.tv_workStartTime, true);
        jobSortText = findViewAndBindClick(R.id.tv_jobSort, true);
        moreInfoLayout = findView(R.id.ll_moreInfo);
        // Hidden until job categories are picked; onActivityResult shows it.
        moreInfoLayout.setVisibility(View.GONE);
        findViewAndBindClick(R.id.tv_next, true);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.tv_login:
                // Starts login for a result, passing this class's simple name as the origin.
                Intent intent = new Intent(this, LoginActivity.class);
                intent.putExtra("comeFromThatActivity", TempPersonResumeInfoActivity.class.getSimpleName());
                LoginActivity.startLoginForResult(this, intent, 0, false, null);
                break;
            case R.id.tv_hopeSalary://期望薪资
                // After a salary is picked during the chain, the education picker opens next. The
                // second callback clears pendingNext, which ends the chain.
                DatePickerHelper.getInstance().showPicker(this, hopeSalaryText, "25", "", "期望薪资", () -> {
                    if (pendingNext) {
                        maxEduText.performClick();
                    }
                }, () -> pendingNext = false);
                break;
            case R.id.tv_maxEdu://最高学历
                // After an education is picked during the chain, the work-start picker opens next.
                DatePickerHelper.getInstance().showPicker(this, maxEduText, "12", "", "最高学历", () -> {
                    if (pendingNext) {
                        workStartTimeText.performClick();
                    }
                }, () -> pendingNext = false);
                break;
            case R.id.tv_workStartTime://工作时间
                // Last step of the chain, so it only clears pendingNext.
                DatePickerHelper.getInstance().showPicker(this, workStartTimeText, "", 2, "2", "", "参加工作时间", () -> {
                    if (pendingNext) {

                        pendingNext = false;
                    }
                }, () -> pendingNext = false);
                break;
            case R.id.tv_jobSort:
                //选择多选求职意向
                intent = new Intent(this, CategorySelectWidgetActivity.class);
                intent.putExtra("whichCategoryDataName", "job_category_datas_no_all");
                // Passes the current selection as JSON text, or "" when there is none, to the
                // category screen.
                intent.putExtra("selectedCategoryData", selectedJobSorts == null ? "" : selectedJobSorts.toString());
                startActivityForResult(intent, 260);
                break;
            case R.id.tv_next:
                validateAndSubmit();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 260://求职意向
                if (resultCode == RESULT_OK) {
                    try {
                        String jobSortStr = data.getStringExtra("selectData");
                        if (!TextUtils.isEmpty(jobSortStr)) {
                            selectedJobSorts = new JSONArray(jobSortStr);
                            // The tag holds the comma-joined codes, sent later as jobsorts_code,
                            // and the label shows the comma-joined names.
                            jobSortText.setTag(JsonUtils.joinJsonCodes(selectedJobSorts, ","));
                            jobSortText.setText(JsonUtils.joinJsonField(selectedJobSorts, ",", "name"));
                            moreInfoLayout.setVisibility(View.VISIBLE);
                            // The picker chain starts only when all three fields are empty, so
                            // picking categories again after filling them does not reopen the
                            // pickers.
                            if (TextUtils.isEmpty(hopeSalaryText.getText().toString()) &&
                                    TextUtils.isEmpty(maxEduText.getText().toString()) && TextUtils.isEmpty(workStartTimeText.getText().toString())) {
                                pendingNext = true;
                                hopeSalaryText.performClick();
                            }
                        }
                    } catch (Exception e) {
                        LogUtils.logError(e.getLocalizedMessage());
                    }
                }
                break;
        }
    }

    private void validateAndSubmit() {
        // Checks fields in screen order and stops at the first empty one, showing its tip.
        if (TextUtils.isEmpty(jobSortText.getText().toString())) {
            showTipDialog("请选择期望职位");
            return;
        } else if (TextUtils.isEmpty(hopeSalaryText.getText().toString())) {
            showTipDialog("请选择期望薪资");
            return;
        } else if (TextUtils.isEmpty(maxEduText.getText().toString())) {
            showTipDialog("请选择最高学历");
            return;
        } else if (TextUtils.isEmpty(workStartTimeText.getText().toString())) {
            showTipDialog("请选择参加工作时间");
            return;
        }

        buildResumeJson();
    }

    /**
     * 构建简历json
     */
    private void buildResumeJson() {
        try {
            if (resumeJson == null) {
                resumeJson = new JSONObject();
            }
            String maxEduStr = maxEduText.getText().toString();
            String hopeSalaryStr = hopeSalaryText.getText().toString();
            // The education id is read from the label's tag, while degree_text keeps the shown
            // name.
            resumeJson.put("degree_id", maxEduText.getTag().toString());
            resumeJson.put("degree_text", maxEduStr);
            // Appends "-01" to the picked text, so a year-month value such as 2015-06 becomes
            // 2015-06-01.
            resumeJson.put("start_work", workStartTimeText.getText().toString() + "-01");
            resumeJson.put("salary", CommonUtils.getViewTag(hopeSalaryText));
            resumeJson.put("salary_text", hopeSalaryStr);
            resumeJson.put("jobsorts", selectedJobSorts);
            resumeJson.put("jobsorts_code", CommonUtils.getViewTag(jobSortText));
            // Stored locally before the request is sent, so it is kept even if saving fails.
            UserPrefs.setGuideRecommendData(resumeJson.toString());

            saveResume();
        } catch (Exception e) {
            e.getLocalizedMessage();
        }
    }

    /**
     * 提交求职意向
     */
    private void saveResume() {
        showLoadingDialog("保存中...");
        HashMap<String, String> params = new HashMap<>();
        params.put("part", "except_temp");
        params.put("degree_id", resumeJson.optString("degree_id"));
        params.put("start_work", resumeJson.optString("start_work"));
        params.put("salary", resumeJson.optString("salary"));
        // optString on the JSONArray sends the full JSON text of the selected categories.
        params.put("jobsort_ids", resumeJson.optString("jobsorts"));
        NetWorkRequest.request(this, "save_resume", params, new StringCallback() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jObj = new JSONObject(response);
                    if (jObj.optBoolean("success")) {
                        ToastUtils.showToast("保存成功");
                        // Posts state 258 to MainActivity's shared ViewModel so its observers can
                        // react; this needs MainActivity.sInstance to be set.
                        ViewModelProviders.of(MainActivity.sInstance).get(ViewModelStateUtils.class).getStateData().setValue(258);
                        TempPersonResumeInfoActivity.this.finish();
                    } else {
                        ToastUtils.showToast(jObj.optString("msg"));
                    }
                } catch (Exception e) {
                    e.getLocalizedMessage();
                } finally {
                    // Always dismissed, whether the save succeeded, failed or failed to parse.
                    dismissLoadingDialog();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * 重写父类方法,当前页面按返回键无效
     */
    @Override
    public void onBackPressed() {
    }
}
