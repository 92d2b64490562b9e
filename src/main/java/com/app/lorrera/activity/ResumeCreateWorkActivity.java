/*
 * Collects work or internship entries while a new resume is being created, keeping them in a
 * locally cached resume JSON until they are sent to the server. When the cache has no entries, the
 * screen shows an entry form; once at least one entry is cached, it shows a list of summary cards
 * instead. Picker screens (industry, company property and size, job category, job tags, work
 * content) return their choices through onActivityResult. The views keep the chosen codes in their
 * tags, and addWorkToCache reads them from there. The save button checks which layout is visible:
 * from the form it validates and caches an entry, and from the list it uploads the whole cached
 * "work" array.
 */
package com.app.lorrera.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.app.lorrera.NetWorkRequest;
import com.app.lorrera.R;
import com.app.lorrera.callback.StringCallback;
import com.app.lorrera.utils.CommonUtils;
import com.app.lorrera.utils.DatePickerHelper;
import com.app.lorrera.utils.FileUtils;
import com.app.lorrera.utils.JsonUtils;
import com.app.lorrera.utils.LogUtils;
import com.app.lorrera.utils.UserPrefs;
import com.app.lorrera.widget.AutoLineFeedWidget;
import com.app.lorrera.widget.CommonHintDialog;
import com.app.lorrera.widget.SearchSuggestPopup;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 创建简历页面的工作经历
 */
public class ResumeCreateWorkActivity extends BaseActivity {
    /**
     * Form inputs; several views keep a display name as their text and the matching code or JSON
     * in their tag, which addWorkToCache reads later.
     */
    private EditText companyNameInput;  //  公司名称
    private EditText positionNameInput; //  职位名称
    private EditText averageSalaryInput;    //  平均月薪
    private TextView workTypeView;  //  工作类型
    private TextView startTimeView; //  入职时间
    private TextView endTimeView;   //  离职时间
    /**
     * Its tag "1" means the salary is secret; any other value means it is shown.
     */
    private TextView salarySecrecyView; //  薪资保密
    private TextView industryView;  //  所属行业
    private TextView companyPropertyView;   //  公司性质
    private TextView companySizeView;   //  公司规模
    private TextView workContentView; //  工作内容
    /**
     * Its tag "1" or "0" is stored as hide_company; each tap flips it.
     */
    private ImageView hideCompanyIcon; //  隐藏公司
    private TextView jobSortView; // 职位类别
    private TextView jobTagView; // 职位标签
    /**
     * Visible in page state 1 (entry form); setPageState keeps it and okAreaLayout mutually
     * exclusive.
     */
    private LinearLayout itemAreaLayout;    //  填写工作内容布局
    /**
     * Visible in page state 2 and rebuilt from the cache by refreshWorkList, one card per cached
     * entry.
     */
    private LinearLayout okAreaLayout;  //  已填写工作内容内容布局
    private TextView goOnAddButton; //  继续添加按钮
    private TextView skipButton;    //  跳过按钮
    private TextView saveButton;    //  保存按钮
    private ScrollView scrollView;  //  创建工作经历  滚动视图
    /**
     * JSON array last returned by the industry picker, passed back when the picker reopens so it
     * starts with the current choice.
     */
    private String industryData;    //  行业json
    /**
     * Reused for each upload; saveWorkOnServer clears it before putting the single "json" entry.
     */
    private HashMap<String, String> requestParams = new HashMap<>();    //  请求参数
    /**
     * Comma-separated industry codes, set either by the company suggestion popup or by the
     * industry picker, and saved as calling_id.
     */
    private String callingIds = "";    //  行业id
    /**
     * Job category picker result, kept for the same reason as industryData.
     */
    private String jobSortData; // 职位类别数据
    /*
    @事件: onCreate
    @描述: 初始化页面
    */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_resume_create_work);
        // Views must be bound before initPage, because initPage sets visibility, reads the cache
        // and attaches the suggestion popup to companyNameInput.
        initViews();
        initPage();
    }//  onCreate 结束

    /*
    @事件: initViews
    @描述: 初始化控件
    */
    private void initViews(){
        initTitleBar();
        setTitle("工作/实习经历");
        setTitleRightVisible(false);

        companyNameInput = (EditText) findViewById(R.id.et_companyName);
        positionNameInput = (EditText) findViewById(R.id.et_positionName);
        averageSalaryInput = (EditText) findView(R.id.et_averageSalary);   //  平均月薪
        workTypeView = (TextView) findView(R.id.tv_workType);  //  工作类型
        startTimeView = (TextView) findView(R.id.tv_startTime); //  入职时间
        endTimeView = (TextView) findView(R.id.tv_endTime);   //  离职时间
        // The findViewAndBindClick calls register this activity as the click handler, so each id
        // here needs a case in onClick.
        salarySecrecyView = (TextView) findViewAndBindClick(R.id.tv_salarySecrecy,true); //  薪资保密
        industryView = (TextView) findView(R.id.tv_industry);  //  所属行业
        companyPropertyView = (TextView) findView(R.id.tv_companyProperty);   //  公司性质
        companySizeView = (TextView) findView(R.id.tv_companySize);   //  公司规模
        workContentView = (TextView) findViewAndBindClick(R.id.tv_workContentInput,true); //  工作内容
        hideCompanyIcon = (ImageView) findViewAndBindClick(R.id.iv_hideCompany,true);   //  隐藏公司
        goOnAddButton = (TextView) findViewAndBindClick(R.id.tv_createWorkGoOnAdd,true);    //  继续添加
        skipButton = (TextView) findViewAndBindClick(R.id.tv_cancel,true);  //  跳过
        saveButton = (TextView) findViewAndBindClick(R.id.tv_save,true);    //  保存
        jobSortView = (TextView) findViewAndBindClick(R.id.tv_jobSort, true);
        jobTagView = (TextView) findViewAndBindClick(R.id.tv_jobTag, true);

        skipButton.setText("跳  过");
        itemAreaLayout = (LinearLayout) findViewById(R.id.ll_create_work_item_area);   //  填写内容布局
        okAreaLayout = (LinearLayout) findViewById(R.id.ll_create_work_ok_area);   //  已填写工作内容内容布局
        scrollView = (ScrollView) findView(R.id.scrollView);    //  整个滚动视图

        // The work type row is hidden, so no tap reaches it and the type stays at the default set
        // below.
        findViewAndBindClick(R.id.rl_workType,true).setVisibility(View.GONE);    //  工作类型
        findViewAndBindClick(R.id.rl_startTime,true);   //  入职时间
        findViewAndBindClick(R.id.rl_endTime,true);  //  离职时间
        findViewAndBindClick(R.id.rl_industry,true);   //  所属行业
        findViewAndBindClick(R.id.rl_companyProperty,true); //  公司性质
        findViewAndBindClick(R.id.rl_companySize,true); //  公司规模

        // Full-time is the default; tag "1" is what addWorkToCache stores as job_type.
        workTypeView.setText("全职");
        workTypeView.setTag("1");

    }//  initViews 结束

    /*
    @事件: initPage
    @描述: 初始化
    */
    private void initPage(){
        setTitle("工作/实习经历");

        // The skip button appears only when ResumeBaseInfoActivity.hasNoWorkExperience is set.
        skipButton.setVisibility(ResumeBaseInfoActivity.hasNoWorkExperience ? View.VISIBLE : View.GONE);
        // Chooses the page state from the cache before the user can interact.
        refreshWorkList();   //  刷新页面

        // Typing a company name brings up suggestions; choosing one fills the industry, property
        // and size fields, with their codes, from that company's data.
        SearchSuggestPopup.showWithListener(this, companyNameInput, "company_info", new SearchSuggestPopup.OnSuggestItemClickListener() {
            @Override
            public void onItemClick(SearchSuggestPopup popup, Object extra) {
                try{
                    JSONObject data = (JSONObject) extra;
                    // Also feeds rl_industry, which builds an initial picker selection from these
                    // ids when no picker result exists yet.
                    callingIds = data.optString("calling_ids"); //  行业id，多个id用逗号隔开
                    industryView.setText(data.optString("calling"));    //  公司行业
                    companyPropertyView.setText(data.optString("property"));   //  公司性质
                    companyPropertyView.setTag(data.optString("property_id"));

                    companySizeView.setText(data.optString("size"));   //  公司规模
                    companySizeView.setTag(data.optString("size_id"));

                } catch (Exception exc) {
                    LogUtils.logError(exc.getLocalizedMessage());
                } finally {
                    // Runs in finally, so the popup closes even if the extra cannot be read.
                    popup.dismiss();
                }
            }
        });
    }//  initPage 结束

    /*
    @事件: onClick
    @描述: 界面交互回调
    */
    @Override
    public void onClick(View view){
        super.onClick(view);
        // Hides the keyboard first so the pickers and dialogs opened below are not covered.
        hideKeyboard();
        switch (view.getId()){
            case R.id.iv_hideCompany:   //  隐藏公司
                // If the tag is "1", it becomes "0" with the guanx1 icon; any other value,
                // including an unset tag, becomes "1" with the kaix1 icon.
                boolean open = TextUtils.equals(CommonUtils.getViewTag(hideCompanyIcon), "1");
                hideCompanyIcon.setImageResource(open ? R.mipmap.guanx1 : R.mipmap.kaix1);
                hideCompanyIcon.setTag(open ? "0" : "1");
                break;
            case R.id.rl_companyProperty:   //   公司性质
                HashMap<String, String> params = new HashMap<>();
                params.clear();
                params.put("titleName", "公司性质");
                params.put("parentcode", "");
                params.put("apiName", "");
                // Fixed single-select list of code/name pairs; the picker returns the chosen
                // "name" and "code", which case 260 in onActivityResult puts into the view's text
                // and tag.
                params.put("selectData", "[{'code':'','name':'不限'},{'code':'01','name':'私营/民营'},{'code':'02','name':'国有企业'},{'code':'03','name':'合资'},{'code':'04','name':'外资'},{'code':'05','name':'政府机关'},{'code':'06','name':'事业单位'},{'code':'07','name':'非盈利机构'},{'code':99,'name':'其他'}]");
                params.put("widgetSelectedKey","singleSelected");
                CommonUtils.startActivity(this, CommonCodeMultiSelectActivity.class, params, 260);
                break;
            case R.id.rl_companySize:   //  公司规模
                HashMap<String, String> params1 = new HashMap<>();
                params1.put("titleName", "公司规模");
                params1.put("parentcode", "");
                params1.put("apiName", "");
                params1.put("selectData", "[{'code':'','name':'不限'},{'code':'01','name':'50人以下'},{'code':'02','name':'51-100人'},{'code':'03','name':'101-500人'},{'code':'04','name':'501-1000人'},{'code':'05','name':'1000人以上'}]");
                params1.put("widgetSelectedKey","singleSelected");
                CommonUtils.startActivity(this, CommonCodeMultiSelectActivity.class, params1, 261);
                break;
            case R.id.tv_createWorkGoOnAdd:   //  继续添加
                // Opens the full work editor to add another entry; request 259 makes
                // onActivityResult rebuild the list from the cache.
                CommonUtils.startActivity(this, ResumeWorkActivity.class,"whichPage","ResumeCreateWorkActivity",259);
                break;
            case R.id.tv_cancel:    //  跳过
                // The resume editor opens only when UserPrefs.getChange() is false; either way
                // RESULT_OK tells the caller this step is done.
                if(!UserPrefs.getChange()){
                    CommonUtils.startActivity(this, ResumeEditActivity.class,"createResume","success"); //  进入简历编辑页面
                }
                setResult(RESULT_OK);
                finish();
                break;
            case R.id.tv_salarySecrecy: //  薪资保密
                String isSecrecy = CommonUtils.getViewTag(salarySecrecyView);
                // Flips between "1" and "0"; an empty or unset tag counts as not secret, so the
                // first tap sets "1".
                if (!TextUtils.isEmpty(isSecrecy) && isSecrecy.equals("1")) {
                    salarySecrecyView.setTag("0");
                } else {
                    salarySecrecyView.setTag("1");
                }
                salarySecrecyView.setCompoundDrawablesWithIntrinsicBounds(CommonUtils.getViewTag(salarySecrecyView).equals("1") ? R.mipmap.dianjixiaoguo : R.mipmap.jubaomorenyuan, 0, 0, 0);
                break;
            case R.id.tv_workContentInput:
                // Passes the current text to the content editor; request 264 writes the returned
                // text back.
                CommonUtils.startActivity(this,ResumeWorkContentActivity.class,"content",workContentView.getText().toString(),264);
                break;
            case R.id.tv_save:  //  保存
                // One button serves both states: in the form it validates and caches an entry, and
                // in the list it uploads every cached entry.
                if(itemAreaLayout.getVisibility() == View.VISIBLE){
                    validateAndSave();
                } else if(okAreaLayout.getVisibility() == View.VISIBLE){
                    saveWorkOnServer();
                }
                break;
            case R.id.rl_workType://  工作类型
                DatePickerHelper.getInstance().showPicker(this, workTypeView, "16", "");
                break;
            case R.id.rl_industry:  //  所属行业
                // An industry can come from the company suggestion without the picker having been
                // used; building JSON from callingIds and the shown name lets the picker open with
                // that choice selected.
                if(TextUtils.isEmpty(industryData) && !TextUtils.isEmpty(callingIds)){
                    industryData = CategorySelectWidgetActivity.buildCategoryJson(callingIds, industryView.getText().toString());
                }
                startActivityForResult(CategorySelectWidgetActivity.createIndustryIntent(this, industryData), 257);
                break;
            case R.id.rl_startTime: //   入职时间
                DatePickerHelper.getInstance().showPicker(this, startTimeView, 2, "2", "");
                break;
            case R.id.rl_endTime:   //   离职时间
                DatePickerHelper.getInstance().showPicker(this, endTimeView, "", 2,"2","至今","");
                break;
            case R.id.tv_jobSort:
                // Same seeding as for industry, using the category code kept in jobSortView's tag.
                if(TextUtils.isEmpty(jobSortData) && !TextUtils.isEmpty(jobSortView.getText())){
                    jobSortData = CategorySelectWidgetActivity.buildCategoryJson(CommonUtils.getViewTag(jobSortView), jobSortView.getText().toString());
                }
                startActivityForResult(CategorySelectWidgetActivity.createJobCategoryIntent(this, jobSortData), 263);
                break;
            case R.id.tv_jobTag:
                openJobTagSelector();
                break;
        }
    }//  onClick 结束

    /*
    @事件: onActivityResult
    @描述: 处理选择页面返回的结果
    */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Each branch handles one request code and only when the result is RESULT_OK. Codes: 257
        // industry, 259 added or edited entry, 260 property, 261 size, 262 job tags, 263 job
        // category, 264 work content.
        if(requestCode == 257 && resultCode == RESULT_OK)   //  所属行业
        {
            try
            {
                // Kept so a later reopening of the picker starts from this selection; only the
                // first element's name and code are used.
                industryData = data.getStringExtra("selectData");
                JSONArray dataJsonArray = new JSONArray(industryData);
                if(dataJsonArray.length() > 0)
                {
                    JSONObject json = dataJsonArray.optJSONObject(0);
                    industryView.setText(json.optString("name"));
                    callingIds = json.optString("code");
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            return;
        }
        else if(requestCode == 259 && resultCode == RESULT_OK)  //  添加工作经历
        {
            // The work editor writes to the same cache file, so the list is rebuilt from the file
            // instead of from the returned intent.
            refreshWorkList();
            return;
        }
        else if(requestCode == 260 && resultCode == RESULT_OK)  //  公司性质
        {
            companyPropertyView.setText(data.getStringExtra("name"));
            companyPropertyView.setTag(data.getStringExtra("code"));
            return;
        }
        else if(requestCode == 261 && resultCode == RESULT_OK)  //  公司规模
        {
            companySizeView.setText(data.getStringExtra("name"));
            companySizeView.setTag(data.getStringExtra("code"));
            return;
        } else if (requestCode == 262 && resultCode == RESULT_OK) {
            try {
                String selectJobTag = data.getStringExtra("selectJobTag");
                // The returned tag array is shown as text and stored as a JSON string in the
                // view's tag.
                setJobTags(new JSONArray(selectJobTag));
            } catch (Exception e) {
                LogUtils.logError(e.getLocalizedMessage());
            }
        } else if (requestCode == 263 && resultCode == RESULT_OK) { // 职位类别
            try {
                // Both name and code come from the first category. The code goes into the tag,
                // which is later sent as jobsort_id and to the tag selector.
                jobSortData = data.getStringExtra("selectData");
                JSONArray categories = new JSONArray(jobSortData);
                if(categories.length() > 0){
                    JSONObject json = categories.optJSONObject(0);
                    jobSortView.setText(json.optString("name"));
                    jobSortView.setTag(json.optString("code"));
                }
            } catch (Exception e) {
                LogUtils.logError(e.getLocalizedMessage());
            }
        }
        // A separate if rather than else-if; the earlier branches that reach it had other request
        // codes, so at most one branch acts.
        if (requestCode == 264 && resultCode == RESULT_OK){
            String content = data.getStringExtra("content");
            workContentView.setText(content);
        }
    }//  onActivityResult 结束

    /**
     * @param jsonArray 标签
     */
    private void setJobTags(JSONArray jsonArray) {
        if (jsonArray == null) {
            return;
        }

        // Shows the tag_name of each element joined with ", ", e.g. two tags "A" and "B" display
        // as "A, B".
        jobTagView.setText(JsonUtils.joinJsonField(jsonArray, ", ", "tag_name"));
        // The raw array is kept as a string so it can go back to the selector and be parsed again
        // in addWorkToCache.
        jobTagView.setTag(jsonArray.toString());
    }

    /**
     * 打开标签选择页
     */
    private void openJobTagSelector() {
        // Tags depend on the job category, so the selector opens only after one is chosen.
        if (TextUtils.isEmpty(jobSortView.getText())) {
            showTipDialog("请先选择职位类别");
            return;
        }
        Intent intent = new Intent(this, ResumeSelectJobTagActivity.class);
        // Identifies the caller as ResumeWorkActivity and passes an empty work_id, since the entry
        // does not exist in the cache yet.
        intent.putExtra("comeFromThatActivity", ResumeWorkActivity.class.getSimpleName());
        intent.putExtra("jobsort_id", CommonUtils.getViewTag(jobSortView));
        intent.putExtra("work_id", "");
        // Sends the current selection so the selector can show it; request 262 returns the new
        // selection.
        intent.putExtra("jobsort_tag", CommonUtils.getViewTag(jobTagView));
        CommonUtils.startActivity(this, intent, 262);
    }

    /*
    @事件: refreshWorkList
    @描述: 根据缓存的工作经历刷新内容
    */
    private void refreshWorkList(){
        try {
            // Cards are cleared first so that repeated refreshes do not duplicate entries.
            okAreaLayout.removeAllViews();
            String jsonString = FileUtils.readUserText();
            // With an empty cache string, neither state is set and the layouts keep their current
            // visibility.
            if (!TextUtils.isEmpty(jsonString)) {
                JSONObject cacheData = new JSONObject(jsonString);
                // A missing "data" or "work" key throws JSONException, which the catch below turns
                // into the empty form.
                JSONArray workData = cacheData.getJSONObject("data").getJSONArray("work");

                if (workData != null && workData.length() > 0) { //  有缓存工作内容时，显示已添加内容界面
                    setPageState(2);
                    addWorkItems(workData);
                } else {    //  没有缓存数据时显示 新建界面
                    setPageState(1);
                }
            }
        } catch (JSONException exc) {
            setPageState(1);
            exc.getLocalizedMessage();
        }
    }//  refreshWorkList 结束

    @Override
    public void onBackClick(){
        super.onBackClick();
        // Routes the title bar back button to the same exit confirmation as the system back key.
        onBackPressed();
    }

    /*
    @事件: saveWorkOnServer
    @描述: 将工作经历保存到服务器
    */
    private void saveWorkOnServer() {
        showLoadingDialog("保存中...");
        try
        {
            // Reads the whole cached work array and wraps it as {"work": [...]} in the single
            // "json" parameter.
            JSONArray workJsonArray = new JSONObject(FileUtils.readUserText()).getJSONObject("data").getJSONArray("work");
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("work", workJsonArray);
            requestParams.clear();
            requestParams.put("json",jsonObject.toString());
        } catch (JSONException e) {
            // The request below is still sent after this failure path, using whatever is currently
            // in requestParams.
            hideLoadingDialog("保存失败", false, false);
            e.printStackTrace();
        }

        NetWorkRequest.request(this, "save_resume_json", this.requestParams, new StringCallback() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject json = new JSONObject(response);

                    // On success, the resume editor opens unless UserPrefs.getChange() is true,
                    // and the loading dialog closes with a success message; the two true flags are
                    // passed to hideLoadingDialog. Any other reply or a parse error shows a
                    // failure message.
                    if (json.getBoolean("success")) {
                        if(!UserPrefs.getChange()){
                            CommonUtils.startActivity(ResumeCreateWorkActivity.this, ResumeEditActivity.class,"createResume","success"); //  进入简历编辑页面
                        }

                        setResult(RESULT_OK);
                        hideLoadingDialog("保存成功", true, true);
                    } else {
                        System.out.println(json.toString());
                        hideLoadingDialog("保存失败", false, false);
                    }
                } catch (JSONException exc) {
                    hideLoadingDialog("保存失败", false, false);
                    exc.getLocalizedMessage();
                }
            }
        });
    }//  saveWorkOnServer 结束

    /*
    @事件: addWorkToCache
    @描述: 将填写的内容添加到缓存
    */
    public void addWorkToCache() {
        try {
            String jsonString = FileUtils.readUserText();
            // With no cache text at all, nothing is written, so the entry is dropped and the list
            // refresh afterwards shows no change.
            if(TextUtils.isEmpty(jsonString)) return;
            JSONObject cacheData = new JSONObject(jsonString);
            // Missing "data" or "work" nodes are created so the new entry can be appended.
            JSONObject dataObj = cacheData.optJSONObject("data");
            if (dataObj == null) {
                dataObj = new JSONObject();
                cacheData.put("data", dataObj);
            }
            JSONArray workData = dataObj.optJSONArray("work");
            if (workData == null) {
                workData = new JSONArray();
                dataObj.put("work", workData);
            }

            JSONObject work = new JSONObject();
            // A locally generated id lets a card find this entry again in the cache when it is
            // opened for editing.
            work.put("work_id", CommonUtils.generateId());
            // Dates are month values, stored with day "-01" appended, e.g. "2019-03" becomes
            // "2019-03-01".
            work.put("start_time", startTimeView.getText().toString().trim() + "-01");
            String endTime = endTimeView.getText().toString().trim();
            // "至今" (until now) is stored as an empty end_time; createWorkItemView turns an empty
            // end back into "至今".
            work.put("end_time", endTime.equals("至今") ? "" : endTime + "-01");
            work.put("company_name", companyNameInput.getText().toString().trim());
            work.put("station", positionNameInput.getText().toString().trim());
            work.put("resume_id", "");
            work.put("calling_id", callingIds);   //  行业id，多个id用逗号隔开
            work.put("calling_id_str", TextUtils.isEmpty(industryView.getText().toString()) ? "" : industryView.getText().toString());   //  公司行业
            work.put("work_content", TextUtils.isEmpty(workContentView.getText().toString()) ? "" : workContentView.getText().toString()); //  工作内容
            work.put("job_type", workTypeView.getTag().toString());
            work.put("salary_month", averageSalaryInput.getText().toString().trim());    //  平均月薪
            // Inverts the secrecy tag: secret ("1") is stored as is_salary_show "0", and
            // everything else as "1".
            work.put("is_salary_show", CommonUtils.getViewTag(salarySecrecyView).equals("1") ? "0" : "1"); //  薪资保密
            work.put("com_size_str", companySizeView.getText().toString().trim());
            work.put("com_property_str",  companyPropertyView.getText().toString().trim());
            work.put("com_size", CommonUtils.getViewTag(companySizeView));
            work.put("com_property", CommonUtils.getViewTag(companyPropertyView));
            work.put("jobsort_name", jobSortView.getText().toString());
            work.put("jobsort_id", CommonUtils.getViewTag(jobSortView));
            work.put("hide_company",CommonUtils.getViewTag(hideCompanyIcon));

            // The tag holds the selector's JSON array string; an empty tag is stored as an empty
            // array.
            String jobTags = CommonUtils.getViewTag(jobTagView);
            JSONArray jobTagArray;
            if (TextUtils.isEmpty(jobTags)) {
                jobTagArray = new JSONArray();
            } else {
                jobTagArray = new JSONArray(jobTags);
            }
            work.put("jobsort_tag", jobTagArray);
            // The same array is written under both keys; createWorkItemView reads only
            // jobsort_tag.
            work.put("job_tags", jobTagArray);
            workData.put(work);
            // The whole cache document is written back with the new entry appended at the end of
            // the array.
            FileUtils.saveUserText(cacheData.toString());    //  缓存数据

        } catch (JSONException exc) {
            exc.printStackTrace();
        }
    }//  addWorkToCache 结束

    /**
     * 重置表单
     */
    private void clearForm() {
        // Only these fields are reset; salary, work type, industry tag data, company property and
        // size, and the secrecy and hide toggles keep their values.
        callingIds = "";
        startTimeView.setText("");
        endTimeView.setText("");
        companyNameInput.setText("");
        positionNameInput.setText("");
        workContentView.setText("");
        industryView.setText("");
        jobSortView.setText("");
        jobSortView.setTag("");
        jobTagView.setText("");
        jobTagView.setTag("");
    }

    /*
    @事件: validateAndSave
    @描述: 确认表单数据，将表单数据添加到缓存，并更新显示
    */
    private void validateAndSave() {
        String companyName = companyNameInput.getText().toString().trim();
        String positionName = positionNameInput.getText().toString().trim();
        String startTime = startTimeView.getText().toString().trim();
        String endTime = endTimeView.getText().toString().trim();
        String workContent = workContentView.getText().toString();
        if (TextUtils.isEmpty(companyName)) {
            showTipDialog("请输入公司名称!");
            return;
        }

        // Allows 4 to 30 characters after trimming, e.g. a 3-character name is rejected.
        if (companyName.trim().length() < 4 || companyName.trim().length() > 30) {
            showTipDialog("请输入4-30个字符的公司名称");
            return;
        }

        if (TextUtils.isEmpty(positionName)) {
            showTipDialog("请输入职位名称!");
            return;
        }
        // The category check comes before the position length check, so an unchosen category is
        // reported first.
        if(TextUtils.isEmpty(jobSortView.getText())){
            showTipDialog("请选择职位类别");
            return;
        }
        // Allows 2 to 12 characters after trimming.
        if (positionName.trim().length() < 2 || positionName.trim().length() > 12) {
            showTipDialog("请输入2-12个字符的职位名称!");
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

        // Each "-" becomes "0" so the month string can be compared as a number, e.g. "2019-03"
        // gives 2019003 and "2020-01" gives 2020001; a start date must produce a smaller number
        // than the end.
        String startTimeCompare = startTime.trim().replaceAll("-", "0");  //  入职时间
        // "至今" is compared using the current date from CommonUtils.getCurrentDate, with the same
        // replacement.
        String endTimeCompare = endTime.equals("至今") ? CommonUtils.getCurrentDate().trim().replaceAll("-", "0") : endTime.trim().replaceAll("-", "0");    //  离职时间
        int startTimeInt = Integer.valueOf(startTimeCompare);
        int endTimeInt = Integer.valueOf(endTimeCompare);
        if (startTimeInt >= endTimeInt) {
            showTipDialog("离职时间必须大于入职时间");
            return;
        } else if (TextUtils.isEmpty(workContent)) {
            showTipDialog("请输入10-2000字的工作内容");
            return;
        } else if (!TextUtils.isEmpty(workContent) && workContent.length() < 10) {
            showTipDialog("请输入10-2000字的工作内容");
            return;
        }
        // Caching first and then refreshing switches the page to the list, since the cache now has
        // at least one entry.
        addWorkToCache();   //  保存数据
        refreshWorkList();
    }//  validateAndSave 结束

    /*
    @事件: addWorkItems
    @描述: 在界面上显示已填写的项目内容
    */
    private void addWorkItems(JSONArray jsonArray) {
        try {
            // One card per cached entry, in array order; a malformed element stops the loop, and
            // the cards added so far stay.
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                View itemView = createWorkItemView(jsonObject);  //  创建项目内容view
                okAreaLayout.addView(itemView);
            }
        } catch (JSONException exc) {
            exc.printStackTrace();
        }
    }//  addWorkItems 结束

    /**
     * 创建项目内容view
     * @param jsonObject 工作经历数据
     * @return 工作经历条目view
     */
    private View createWorkItemView(JSONObject jsonObject){
        final View view = LayoutInflater.from(ResumeCreateWorkActivity.this).inflate(R.layout.common_resume_work_content_item, null); //  加载项目内容内容布局
        TextView durationView = (TextView) view.findViewById(R.id.tv_duration);
        TextView jobNameView = (TextView) view.findViewById(R.id.tv_jobName);
        TextView salaryView = view.findViewById(R.id.tv_salary);
        TextView companyNameView = view.findViewById(R.id.tv_companyName);
        TextView companyInfoView = view.findViewById(R.id.tv_companyInfo);
        AutoLineFeedWidget jobTagLayout = view.findViewById(R.id.al_jobLabel);
        TextView workContent = view.findViewById(R.id.tv_workContent);

        // The work content text is always hidden on these summary cards.
        workContent.setVisibility(View.GONE);
        final String workId = jsonObject.optString("work_id");    //  会员工作id

        String is_voice = jsonObject.optString("is_voice");

        String salaryMonth = jsonObject.optString("salary_month");//平均工资

        String jobType = "";

        // For entries with is_voice "1", the job type is ignored, so no type icon is drawn.
        if( ! is_voice.equals("1")){
            jobType = jsonObject.optString("job_type");//工作类型
        }

        String dateStartFmt = jsonObject.optString("start_time");
        dateStartFmt = CommonUtils.formatDate(dateStartFmt);
        String dateEndFmt = jsonObject.optString("end_time");
        dateEndFmt = CommonUtils.formatDate(dateEndFmt);
        // An empty end date reads as until now, e.g. start A and no end give "A 至今", while end B
        // gives "A 至 B".
        String timeStr = dateStartFmt + (TextUtils.isEmpty(dateEndFmt) ? " 至今 " : " 至 " + dateEndFmt);

        durationView.setText(timeStr);

        // Types "3" (internship) and "2" (part-time) each get an icon at the end of the date line;
        // other types, including the default "1", get none.
        if(jobType.equals("3"))// 3是实习
        {
            durationView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.mipmap.resume_internship_icon, 0);
        }
        else if(jobType.equals("2"))//兼职
        {
            durationView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.mipmap.resume_parttime_icon, 0);
        }

        jobNameView.setVisibility(TextUtils.isEmpty(jsonObject.optString("station"))?View.GONE:View.VISIBLE);

        String jobSortName = jsonObject.optString("jobsort_name");
        // The category name follows the position in parentheses when present, e.g.
        // "Engineer(Software)".
        jobNameView.setText(jsonObject.optString("station") +(TextUtils.isEmpty(jobSortName) ? "" : "(" +jobSortName+ ")"));

        salaryView.setVisibility(TextUtils.isEmpty(salaryMonth) ? View.GONE : View.VISIBLE);

        String isSalaryShow = jsonObject.optString("is_salary_show");

        // is_salary_show "1" means the salary is shown; any other value, including a missing key,
        // adds a grey "(保密)" (confidential).
        String isSalaryShowStr = "";   // 是否保密 1不保密 0保密
        if(isSalaryShow.equals("1"))
        {
            //不保密
            isSalaryShowStr = "";
        }
        else
        {
            isSalaryShowStr = "(保密)";
        }
        salaryView.setText(CommonUtils.fromHtml(salaryMonth + "元/月"+"<font color=#999999>" + isSalaryShowStr + "</font>"));

        companyNameView.setVisibility(TextUtils.isEmpty(jsonObject.optString("company_name"))?View.GONE: View.VISIBLE);
        companyNameView.setText(jsonObject.optString("company_name"));

        /*公司简介：公司性质+"|"+公司规模+"|"+行业*/
        String com_property_str = jsonObject.optString("com_property_str");
        String com_size_str = jsonObject.optString("com_size_str");
        String calling_id_str = jsonObject.optString("calling_id_str");
        String compInfo = "";

        // Joins property, size and industry with "|" and skips empty parts, e.g. "A", "" and "C"
        // give "A|C", and "", "B" and "" give "B".
        compInfo +=  com_property_str;
        compInfo += (TextUtils.isEmpty(com_size_str) ? "" : ((TextUtils.isEmpty(compInfo)?"":"|") + com_size_str));
        compInfo += (TextUtils.isEmpty(calling_id_str) ? "" : ((TextUtils.isEmpty(compInfo)?"":"|") + calling_id_str));

        companyInfoView.setVisibility(TextUtils.isEmpty(compInfo) ? View.GONE : View.VISIBLE);
        companyInfoView.setText(compInfo);
        // Cleared before tags are added, so each tag_name in jobsort_tag appears as one label; a
        // malformed element is skipped.
        jobTagLayout.setSpacing(10, 10);
        jobTagLayout.removeAllViews();
        JSONArray jobTags = jsonObject.optJSONArray("jobsort_tag");
        if (jobTags == null) {
            jobTags = new JSONArray();
        }
        View jobTagView;
        for (int i = 0; i < jobTags.length(); i++) {
            jobTagView = LayoutInflater.from(ResumeCreateWorkActivity.this).inflate(R.layout.item_search_company_label, null);
            TextView viewLabel = (TextView) jobTagView.findViewById(R.id.tv_companyLabel);
            try {
                viewLabel.setText(jobTags.getJSONObject(i).optString("tag_name"));
                jobTagLayout.addView(jobTagView);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        //  点击条目进入工作经历编辑页
        view.setOnClickListener(v -> {
            Intent itnt = new Intent(this ,ResumeWorkActivity.class);
            itnt.putExtra("work_id",workId);
            itnt.putExtra("whichPage","ResumeCreateWorkActivity");
            startActivityForResult(itnt,259);
        });
        return view;
    }//  createWorkItemView 结束

    /*
    @事件: setPageState
    @描述: 设置界面状态
    */
    public void setPageState(int state) {
        /*
        state 1:填写样式界面 2:已填写样式
        */
        itemAreaLayout.setVisibility(state == 1 ? View.VISIBLE : View.GONE);    //  填写内容界面
        // Only the values 1 and 2 are meaningful; any other value hides both layouts and the
        // continue button.
        okAreaLayout.setVisibility(state == 2 ? View.VISIBLE : View.GONE);  //  已填写内容界面

        if (state==1) {
            // Entering the form state resets the fields listed in clearForm, e.g. after an entry
            // is cached or when the cache has no entries.
            clearForm();//清空记住的输入值
        }
        goOnAddButton.setVisibility(state == 2 ? View.VISIBLE : View.GONE); //  继续添加按钮

        // In the list state the button reads "创建完成" (done) and uploads; in the form state it reads
        // "保存" (save).
        saveButton.setText(state == 2 ? "创建完成" : "保存");  //  保存按钮
    }//  setPageState 结束

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called; the activity closes only when the confirmation dialog
        // is accepted.
        hideKeyboard();
        CommonHintDialog dialog = new CommonHintDialog(this, "您正在创建，是否直接退出");
        dialog.setListener(new CommonHintDialog.HintDialogListener() {
            @Override
            public void onConfirm() {
                finish();
            }

            @Override
            public void onCancel() {

            }
        });
        dialog.show();
    }
}//  ResumeCreateWorkActivity 结束
