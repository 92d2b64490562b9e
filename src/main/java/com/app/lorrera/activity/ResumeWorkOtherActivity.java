/*
 * Form for adding one work-experience entry to a résumé: company, position, industry, company
 * property and size, job category and tags, dates, salary, salary secrecy, hiding the company, and
 * work content. Choices made in child screens come back through onActivityResult under request
 * codes 257–262. They are stored both as displayed text and as codes held in each view's tag.
 * saveWork later reads those tags to build the request. A company picked from the
 * search-suggestion popup fills industry, property and size in one step. Save validates the
 * fields, posts "save_resume" and finishes on success. Skip only sends a statistics ping and
 * finishes.
 */
package com.app.lorrera.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.lorrera.NetWorkRequest;
import com.app.lorrera.R;
import com.app.lorrera.callback.StringCallback;
import com.app.lorrera.utils.CommonUtils;
import com.app.lorrera.utils.DatePickerHelper;
import com.app.lorrera.utils.JsonUtils;
import com.app.lorrera.utils.LogUtils;
import com.app.lorrera.utils.ToastUtils;
import com.app.lorrera.widget.CommonHintDialog;
import com.app.lorrera.widget.SearchSuggestPopup;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/***简历二级页 工作经历**/
public class ResumeWorkOtherActivity extends BaseActivity {

    private EditText companyNameInput;
    private EditText positionNameInput;
    private EditText averageSalaryInput;
    private TextView startTimeView;
    private TextView endTimeView;
    /**
     * Shows the optional "work_title_hint" text taken from the launch parameters.
     */
    private TextView workTitleHintView;     //工作经验二级页-提示
    private TextView industryView;
    private TextView companyPropertyView;
    private TextView companySizeView;

    private TextView jobSortView;
    private TextView jobTagView;

    private TextView salarySecrecyView;
    private TextView workContentView;
    /**
     * Its tag holds "1" or "0" and is sent as hide_company.
     */
    private ImageView hideCompanyIcon;      //屏蔽目标公司

    private TextView saveView;
    private TextView cancelView;

    /**
     * JSON selection last returned by the industry picker, passed back to it so the previous
     * choice can be preselected.
     */
    private String industrySelected;
    /**
     * Same as industrySelected, but for the job-category picker.
     */
    private String jobSortSelected;

    /**
     * Launch parameters read in initData; they supply the hint text and the statistics endpoints
     * for show, save and skip.
     */
    private HashMap<String, String> configMap = new HashMap<>();
    /**
     * Cleared and refilled on each save attempt, so no value from an earlier attempt carries over.
     */
    private HashMap<String, String> saveParams = new HashMap<>();

    private String workId = "";
    /**
     * Industry code(s). Set from a company suggestion or from the industry picker, and sent as
     * calling_id.
     */
    private String callingIds = "";
    private String resumeId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_resume_work_other);

        initStatusBar(R.color.white);

        initViews();
        initData();
    }

    /**
     * 查找和绑定控件
     */
    private void initViews() {
        companyNameInput = (EditText) findViewById(R.id.et_companyName);
        positionNameInput = (EditText) findViewById(R.id.et_positionName);
        averageSalaryInput = (EditText) findView(R.id.et_averageSalary);
        workContentView = (TextView) findViewAndBindClick(R.id.tv_workContent, true);
        startTimeView = (TextView) findViewAndBindClick(R.id.tv_startTime, true);
        endTimeView = (TextView) findViewAndBindClick(R.id.tv_endTime, true);
        industryView = (TextView) findView(R.id.tv_industry);
        salarySecrecyView = (TextView) findViewAndBindClick(R.id.tv_salarySecrecy, true);

        companyPropertyView = (TextView) findView(R.id.tv_companyProperty);
        companySizeView = (TextView) findView(R.id.tv_companySize);
        workTitleHintView = (TextView) findView(R.id.tv_workTitleHint);
        jobSortView = (TextView) findViewAndBindClick(R.id.tv_jobSort, true);
        jobTagView = (TextView) findViewAndBindClick(R.id.tv_jobTag, true);

        hideCompanyIcon = (ImageView) findViewAndBindClick(R.id.iv_hideCompany, true);
        saveView = (TextView) findViewAndBindClick(R.id.tv_save, true);
        cancelView = (TextView) findViewAndBindClick(R.id.tv_cancel, true);
        jobTagView = (TextView) findViewAndBindClick(R.id.tv_jobTag, true);

        findViewAndBindClick(R.id.tv_skip, true);
        findViewAndBindClick(R.id.rl_industry, true);
        findViewAndBindClick(R.id.rl_companyProperty, true);
        findViewAndBindClick(R.id.rl_companySize, true);
    }


    /**
     * 数据初始化
     */
    private void initData() {
        // 加载配置
        configMap = CommonUtils.getIntentParams(this);
        // 获取工作经验二级页提示
        String hint = CommonUtils.getMapValue(configMap, "work_title_hint");
        if (!TextUtils.isEmpty(hint)) {
            workTitleHintView.setText(hint);
        }

        // 初始化工作经验
        cancelView.setVisibility(View.GONE);
        // The save button reads "完成" here and cancel is hidden, so saving or skipping is the only
        // way forward besides back.
        saveView.setText("完成");

        // 统计工作经验页展示
        NetWorkRequest.sendSilently(CommonUtils.getMapValue(configMap, "work_statistics_show"));

        // 公司名称模糊搜索
        SearchSuggestPopup.showWithListener(this, companyNameInput, "company_info", new SearchSuggestPopup.OnSuggestItemClickListener() {
            @Override
            public void onItemClick(SearchSuggestPopup popup, Object json) {
                try {
                    JSONObject data = (JSONObject) json;
                    callingIds = data.optString("calling_ids");
                    industryView.setText(data.optString("calling"));
                    companyPropertyView.setText(data.optString("property"));
                    companyPropertyView.setTag(data.optString("property_id"));
                    companySizeView.setText(data.optString("size"));
                    companySizeView.setTag(data.optString("size_id"));
                } catch (Exception e) {
                    LogUtils.logError(e.getLocalizedMessage());
                } finally {
                    // Dismissed in finally so the popup closes even if the cast to JSONObject or a
                    // field read throws.
                    popup.dismiss();
                }
            }
        });
    }


    @Override
    public void onClick(final View v) {
        super.onClick(v);

        // 隐藏键盘
        hideKeyboard();

        switch (v.getId()) {
            case R.id.iv_hideCompany://屏蔽目标公司
                // 屏蔽当前公司
                boolean status = TextUtils.equals(CommonUtils.getViewTag(hideCompanyIcon), "1");
                hideCompanyIcon.setImageResource(status ? R.mipmap.guanx1 : R.mipmap.kaix1);
                hideCompanyIcon.setTag(status ? "0" : "1");
                break;

            case R.id.tv_startTime://选择入职时间
                // The end-time picker gets the extra "至今" option, which saveWork treats as "still
                // working here".
                DatePickerHelper.getInstance().showPicker(this, startTimeView, 2, "2", "");
                break;

            case R.id.tv_endTime://选择离职时间
                DatePickerHelper.getInstance().showPicker(this, endTimeView, "", 2, "2", "至今", "");
                break;

            case R.id.tv_salarySecrecy://工资保密
                // 工资保密
                String value = CommonUtils.getViewTag(salarySecrecyView);
                // A tag of "1" means the salary is kept secret. saveWork sends is_salary_show as
                // the inverse, so "1" becomes "0".
                if (!TextUtils.isEmpty(value) && value.equals("1")) {
                    salarySecrecyView.setTag("0");
                } else {
                    salarySecrecyView.setTag("1");
                }

                // 设置按钮状态
                salarySecrecyView.setCompoundDrawablesWithIntrinsicBounds(CommonUtils.getViewTag(salarySecrecyView).equals("1") ? R.mipmap.dianjixiaoguo : R.mipmap.jubaomorenyuan, 0, 0, 0);
                break;
            case R.id.rl_industry://所属行业
                // 选择所属行业
                if (TextUtils.isEmpty(industrySelected) && !TextUtils.isEmpty(callingIds)) {
                    industrySelected = CategorySelectWidgetActivity.buildCategoryJson(callingIds, industryView.getText().toString());
                }
                startActivityForResult(CategorySelectWidgetActivity.createIndustryIntent(this, industrySelected), 257);
                break;

            case R.id.tv_save://保存并完成
                onSaveOrSkip(v.getId());
                break;

            case R.id.tv_skip://跳过
                onSaveOrSkip(v.getId());
                break;

            case R.id.rl_companyProperty://公司性质
                // 选择公司性质
                HashMap<String, String> extra1 = new HashMap<String, String>();
                extra1.clear();
                extra1.put("titleName", "公司性质");
                extra1.put("parentcode", "");
                extra1.put("apiName", "");
                extra1.put("selectData", "[{'code':'','name':'不限'},{'code':'01','name':'私营/民营'},{'code':'02','name':'国有企业'},{'code':'03','name':'合资'},{'code':'04','name':'外资'},{'code':'05','name':'政府机关'},{'code':'06','name':'事业单位'},{'code':'07','name':'非盈利机构'},{'code':99,'name':'其他'}]");
                extra1.put("widgetSelectedKey", "singleSelected");
                // Request code 258; onActivityResult shows the returned "name" and stores "code"
                // in the tag, which is sent as com_property.
                CommonUtils.startActivity(this, CommonCodeMultiSelectActivity.class, extra1, 258);
                break;

            case R.id.rl_companySize://公司规模
                // 选择公司规模
                HashMap<String, String> extra2 = new HashMap<String, String>();
                extra2.put("titleName", "公司规模");
                extra2.put("parentcode", "");
                extra2.put("apiName", "");
                extra2.put("selectData", "[{'code':'','name':'不限'},{'code':'01','name':'50人以下'},{'code':'02','name':'51-100人'},{'code':'03','name':'101-500人'},{'code':'04','name':'501-1000人'},{'code':'05','name':'1000人以上'}]");
                extra2.put("widgetSelectedKey", "singleSelected");
                // Request code 259; handled like 258, with the code sent as com_size.
                CommonUtils.startActivity(this, CommonCodeMultiSelectActivity.class, extra2, 259);
                break;

            case R.id.tv_jobSort://职位类别
                // As with industry, the current category shown (code in the tag, name as text) is
                // turned into a preselection when no picker result is cached yet.
                if (TextUtils.isEmpty(jobSortSelected) && !TextUtils.isEmpty(jobSortView.getText())) {
                    jobSortSelected = CategorySelectWidgetActivity.buildCategoryJson(CommonUtils.getViewTag(jobSortView), jobSortView.getText().toString());
                }
                startActivityForResult(CategorySelectWidgetActivity.createJobCategoryIntent(this, jobSortSelected), 260);
                break;

            case R.id.tv_jobTag://职位标签
                openJobTagSelector();
                break;

            case R.id.tv_workContent://工作内容
                // Passes the current work-content text as the "content" extra; request code 262
                // brings the edited text back.
                CommonUtils.startActivity(this, ResumeWorkContentActivity.class, "content", workContentView.getText().toString(), 262);
                break;
        }
    }


    /**
     * @param requestCode 请求码
     * @param resultCode  结果码
     * @param data        数据
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 行业选择结果
        if (requestCode == 257 && resultCode == RESULT_OK) {
            try {
                if (data != null) {
                    // Only the first element of the returned selection is used: its name is shown
                    // and its code becomes callingIds. An empty array leaves the fields as they
                    // were.
                    industrySelected = data.getStringExtra("selectData");
                    JSONArray array = new JSONArray(industrySelected);
                    if (array.length() > 0) {
                        JSONObject object = array.optJSONObject(0);
                        industryView.setText(object.optString("name"));
                        callingIds = object.optString("code");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // 公司类型选择结果
        if (requestCode == 258 && resultCode == RESULT_OK) {
            // Name is displayed and code kept in the tag, so saveWork sends both com_property_str
            // and com_property.
            companyPropertyView.setText(data.getStringExtra("name"));
            companyPropertyView.setTag(data.getStringExtra("code"));
        }

        // 公司规模选择结果
        if (requestCode == 259 && resultCode == RESULT_OK) {
            companySizeView.setText(data.getStringExtra("name"));
            companySizeView.setTag(data.getStringExtra("code"));
        }

        // 职位分类选择结果
        if (requestCode == 260 && resultCode == RESULT_OK) {
            if (data != null) {
                try {
                    // The raw selection is cached for the next time the picker opens. The first
                    // element's code goes into the tag and is later sent as jobsort_id and passed
                    // to the tag picker.
                    jobSortSelected = data.getStringExtra("selectData");
                    JSONArray jsonArray = new JSONArray(jobSortSelected);
                    if (jsonArray.length() > 0) {
                        JSONObject jsonObject = jsonArray.optJSONObject(0);
                        jobSortView.setText(jsonObject.optString("name"));
                        jobSortView.setTag(jsonObject.optString("code"));
                    }
                } catch (Exception e) {
                    LogUtils.logError(e.getLocalizedMessage());
                }
            }
        }
        // 职位标签
        if (requestCode == 261 && resultCode == RESULT_OK) {
            try {
                String selectJobTag = data.getStringExtra("selectJobTag");
                JSONArray json = new JSONArray(selectJobTag);
                // The returned tags replace the displayed list and the JSON kept in jobTagView's
                // tag.
                showJobTags(json);
            } catch (Exception e) {
                LogUtils.logError(e.getLocalizedMessage());
            }
        }

        // 工作内容
        if (requestCode == 262 && resultCode == RESULT_OK) {
            String jobContent = data.getStringExtra("content");
            // Shown text is also the value saveWork validates and sends as work_content.
            workContentView.setText(jobContent);
        }
    }


    /**
     * 打开职位标签
     */
    private void openJobTagSelector() {
        // 职位分类未填写，不打开职位标签
        if (TextUtils.isEmpty(jobSortView.getText())) {
            showTipDialog("请先选择职位类别");
            return;
        }

        Intent intent = new Intent(this, ResumeSelectJobTagActivity.class);
        intent.putExtra("comeFromThatActivity", ResumeWorkOtherActivity.class.getSimpleName());
        intent.putExtra("jobsort_id", CommonUtils.getViewTag(jobSortView));
        intent.putExtra("work_id", workId);
        // The tags chosen so far, as the JSON string stored by showJobTags, so the selector can
        // show them as selected.
        intent.putExtra("jobsort_tag", CommonUtils.getViewTag(jobTagView));
        CommonUtils.startActivity(this, intent, 261);
    }


    /**
     * 展示职位标签
     */
    private void showJobTags(JSONArray json) {
        if (json == null) {
            return;
        }

        // 将标签数据转换为逗号分隔的字符串展示到页面上
        jobTagView.setText(JsonUtils.joinJsonField(json, ", ", "tag_name"));
        jobTagView.setTag(json.toString());
    }


    /**
     * Checks the fields in order and stops at the first failure with a tip dialog. When all pass
     * it builds saveParams, posts "save_resume" and finishes the screen on success.
     */
    private void saveWork() {
        final String companyName = companyNameInput.getText().toString().trim();
        final String positionName = positionNameInput.getText().toString().trim();
        final String startTime = startTimeView.getText().toString().trim();
        final String endTime = endTimeView.getText().toString().trim();
        final String workContent = workContentView.getText().toString();
        if (TextUtils.isEmpty(companyName)) {
            showTipDialog("请输入公司名称!");
            return;
        }

        // Lengths are counted in chars of the trimmed text: the company name must be 4–30 and the
        // position name 2–12.
        if (companyName.trim().length() < 4 || companyName.trim().length() > 30) {
            showTipDialog("请输入4-30个字符的公司名称");
            return;
        }

        if (TextUtils.isEmpty(positionName)) {
            showTipDialog("请输入职位名称!");
            return;
        }
        if (positionName.trim().length() < 2 || positionName.trim().length() > 12) {
            showTipDialog("请输入2-12个字符的职位名称!");
            return;
        }

        if (TextUtils.isEmpty(jobSortView.getText())) {
            showTipDialog("请选择职位类别");
            return;
        }

        if (TextUtils.isEmpty(startTime)) {
            showTipDialog("请选择入职时间!");
            return;
        }

        if (TextUtils.isEmpty(endTime)) {
            showTipDialog("请选择离职时间!");
            return;
        }

        // 验证离职时间和入职时间正确与否
        String startTimeStr = startTime.trim().replaceAll("-", "0");
        String endTimeStr;
        if (endTime.equals("至今")) {
            endTimeStr = CommonUtils.getCurrentDate().trim().replaceAll("-", "0");
        } else {
            endTimeStr = endTime.trim().replaceAll("-", "0");
        }

        // 离职时间必须大于入职时间
        if (Integer.valueOf(startTimeStr) >= Integer.valueOf(endTimeStr)) {
            showTipDialog("离职时间必须大于入职时间");
            return;
        }

        // 计算输入内容字数
        if (TextUtils.isEmpty(workContent)) {
            showTipDialog("请输入10-2000字的工作内容");
            return;
        }else if (!TextUtils.isEmpty(workContent) && workContent.length() < 10) {
            showTipDialog("请输入10-2000字的工作内容");
            return;
        }

        showLoadingDialog("保存中...");
        saveParams.clear();
        saveParams.put("part", "work");
        saveParams.put("div_id", workId);
        saveParams.put("work_id", workId);
        saveParams.put("resume_id", resumeId);
        // Month values get a day added, for example "2015-03" becomes "2015-03-01". "至今" is sent
        // as an empty end_time.
        saveParams.put("start_time", startTime + "-01");
        saveParams.put("end_time", endTime.equals("至今") ? "" : endTime + "-01");
        saveParams.put("company_name", companyName);
        saveParams.put("station", positionName);
        saveParams.put("calling_id", callingIds);
        saveParams.put("calling_id_str", industryView.getText().toString());
        saveParams.put("work_content", workContent);
        saveParams.put("job_type", "1");
        saveParams.put("salary_month", averageSalaryInput.getText().toString().trim());
        // Inverse of the secrecy tag: a secret salary ("1") is sent as is_salary_show "0".
        saveParams.put("is_salary_show", CommonUtils.getViewTag(salarySecrecyView).equals("1") ? "0" : "1");
        saveParams.put("com_size_str", companySizeView.getText().toString().trim());
        saveParams.put("com_property_str", companyPropertyView.getText().toString().trim());
        saveParams.put("com_size", CommonUtils.getViewTag(companySizeView));
        saveParams.put("com_property", CommonUtils.getViewTag(companyPropertyView));
        saveParams.put("job_tags", CommonUtils.getViewTag(jobTagView));
        saveParams.put("jobsort_id", CommonUtils.getViewTag(jobSortView));
        saveParams.put("hide_company", CommonUtils.getViewTag(hideCompanyIcon));
        NetWorkRequest.request(this, "save_resume", saveParams, new StringCallback() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    // Only an explicit success=true closes the screen. Otherwise the server's
                    // "msg" is shown and the form stays open for another try.
                    if (json.getBoolean("success")) {
                        ToastUtils.showToast("保存成功");
                        finish();
                    } else {
                        ToastUtils.showToast(json.optString("msg"));
                    }
                } catch (JSONException e) {
                    e.getLocalizedMessage();
                } finally {
                    // Runs in finally, so the save statistic is sent and the loading dialog closed
                    // even when the response is not valid JSON.
                    NetWorkRequest.sendSilently(CommonUtils.getMapValue(configMap, "work_statistics_save"));
                    dismissLoadingDialog();
                }
            }
        });
    }


    private void onSaveOrSkip(int id) {
        if (id == R.id.tv_save) {
            saveWork();
        } else if (id == R.id.tv_skip) {
            // Skipping sends its own statistic and closes the screen without saving anything.
            NetWorkRequest.sendSilently(CommonUtils.getMapValue(configMap, "work_statistics_skip"));
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        hideKeyboard();
        // Leaving always asks first. Confirm finishes without saving, and cancel leaves the user
        // on the form.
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
