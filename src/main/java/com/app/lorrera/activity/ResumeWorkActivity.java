/*
 * Edits a single work or internship entry of the current user's resume: it loads the entry into
 * the form, checks the input, saves it and mirrors the change into a local copy of the resume.
 * Stored entries come from one of two sources. When the caller passes whichPage
 * "ResumeCreateWorkActivity", the source is the user text file read through FileUtils and no
 * request is sent. Otherwise the source is the JSON cached in ResumeCache, used only while
 * UserPrefs.getResumeFlag() is true, and changes go to "save_resume" or "delete_resume" first.
 * Picker screens return their choices through onActivityResult, keyed by request codes 257 to 262.
 * The chosen values are kept in view texts and tags until saving.
 */
package com.app.lorrera.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.app.lorrera.NetWorkRequest;
import com.app.lorrera.R;
import com.app.lorrera.callback.CacheEntry;
import com.app.lorrera.callback.StringCallback;
import com.app.lorrera.data.DataManager;
import com.app.lorrera.data.ResumeCache;
import com.app.lorrera.utils.CommonUtils;
import com.app.lorrera.utils.DatePickerHelper;
import com.app.lorrera.utils.FileUtils;
import com.app.lorrera.utils.JsonUtils;
import com.app.lorrera.utils.LogUtils;
import com.app.lorrera.utils.ToastUtils;
import com.app.lorrera.utils.UserPrefs;
import com.app.lorrera.widget.CommonHintDialog;
import com.app.lorrera.widget.SearchSuggestPopup;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Form screen for one work entry; field values live in the views, and their tags hold the codes or
 * flags that are saved.
 */
public class ResumeWorkActivity extends BaseActivity {

    private EditText companyNameInput;
    private EditText positionNameInput;
    private EditText averageSalaryInput;
    private TextView workContentView;
    private ImageView hideCompanyView;
    private RelativeLayout hideCompanyLayout;
    private View hideCompanyLineView;
    private TextView workTypeView;
    private TextView startTimeView;
    private TextView endTimeView;
    private TextView industryView;
    private TextView salarySecrecyView;
    private TextView companyPropertyView;
    private TextView companySizeView;
    private TextView jobSortView;
    private TextView jobTagView;
    private TextView cancelView;

    /**
     * Last selection JSON returned by the job category picker, passed back so the picker reopens
     * with the current choice.
     */
    private String jobSortData;
    /**
     * Last selection JSON returned by the industry picker; it is rebuilt from callingIds when no
     * picker result exists yet.
     */
    private String industryData;

    private ScrollView scrollView;

    /**
     * Parsed copy of the cached resume; its data.work array is read in fillWorkData and changed in
     * updateLocalWork. It stays null when there is no cache entry or the entry cannot be parsed.
     */
    private JSONObject resumeJson = null;
    private HashMap<String, String> requestParams = new HashMap<>();
    /**
     * Id of the entry being edited; an empty or absent value means a new entry, and it is filled
     * in after a successful insert.
     */
    private String workId = "";
    private String resumeId = "";

    /**
     * Industry code or codes, set from a loaded entry, a company suggestion or the industry
     * picker; it is saved as calling_id.
     */
    private String callingIds = "";
    /**
     * Name of the calling screen; only the value "ResumeCreateWorkActivity" changes behaviour,
     * through isFromCreateWork.
     */
    private String whichPage = "";
    /**
     * Trimmed form values captured by saveWork; fillWorkJson reads these copies, not the views, so
     * saveWork must run before any local insert or update.
     */
    private String companyName = "";
    private String positionName = "";
    private String startTime = "";
    private String endTime = "";

    /**
     * Field initializers run before the constructor body, so the cache is already available when
     * the constructor reads from it.
     */
    private ResumeCache cacheManager = DataManager.getInstance().getResumeCache();

    /**
     * Loads the resume cached under the current user id when the activity object is created,
     * before onCreate. A parse failure only logs the error and leaves resumeJson null.
     */
    public ResumeWorkActivity() {
        CacheEntry e = cacheManager.getEntry(CommonUtils.getUserId());
        try {
            if (e != null) {
                resumeJson = e.getContent() == null ? null : new JSONObject(e.getContent());
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_resume_work);
        // Views must be looked up before initData, because initData fills them and binds the
        // company suggestion popup.
        initViews();
        initData();
    }

    private void initViews() {

        initTitleBar();
        setTitle("工作/实习经历");
        setTitleRightVisible(false);

        companyNameInput = (EditText) findViewById(R.id.et_companyName);
        positionNameInput = (EditText) findViewById(R.id.et_positionName);
        averageSalaryInput = (EditText) findView(R.id.et_averageSalary);
        workContentView = (TextView) findViewAndBindClick(R.id.tv_workContentInput, true);
        hideCompanyView = (ImageView) findViewAndBindClick(R.id.iv_hideCompany, true);
        hideCompanyLayout = (RelativeLayout) findView(R.id.rl_hideCompany);
        hideCompanyLineView = (View) findView(R.id.view_hideCompanyLine);
        workTypeView = (TextView) findView(R.id.tv_workType);
        startTimeView = (TextView) findView(R.id.tv_startTime);
        endTimeView = (TextView) findView(R.id.tv_endTime);
        industryView = (TextView) findView(R.id.tv_industry);
        salarySecrecyView = (TextView) findViewAndBindClick(R.id.tv_salarySecrecy, true);
        companyPropertyView = (TextView) findView(R.id.tv_companyProperty);
        companySizeView = (TextView) findView(R.id.tv_companySize);
        jobSortView = (TextView) findViewAndBindClick(R.id.tv_jobSort, true);
        jobTagView = (TextView) findViewAndBindClick(R.id.tv_jobTag, true);
        cancelView = (TextView) findViewAndBindClick(R.id.tv_cancel, true);
        cancelView.setText("删  除");
        findViewAndBindClick(R.id.tv_save, true);
        scrollView = (ScrollView) findView(R.id.scrollView);

        //隐藏工作类型
        findViewAndBindClick(R.id.rl_workType, true).setVisibility(View.GONE);

        findViewAndBindClick(R.id.rl_startTime, true);
        findViewAndBindClick(R.id.rl_endTime, true);
        findViewAndBindClick(R.id.rl_industry, true);
        findViewAndBindClick(R.id.rl_companyProperty, true);
        findViewAndBindClick(R.id.rl_companySize, true);


        // The work type row is hidden, so every new entry defaults to full time, tag "1", unless a
        // loaded entry overwrites it.
        workTypeView.setText("全职");
        workTypeView.setTag("1");
    }


    private void initData() {
        // Reads the entry id and the calling page from the launching intent; both may be null, and
        // TextUtils.isEmpty treats null as empty.
        workId = getIntent().getStringExtra("work_id");
        whichPage = getIntent().getStringExtra("whichPage");
        // The delete button appears only when editing an existing entry, and the hide-company
        // toggle appears only for a new one.
        cancelView.setVisibility(TextUtils.isEmpty(workId) ? View.GONE : View.VISIBLE);
        hideCompanyView.setVisibility(TextUtils.isEmpty(workId) ? View.VISIBLE : View.GONE);
        fillWorkData();
        // Attaches a suggestion list to the company name field. Picking a company fills the
        // industry, company type and company size with both display text and codes, so the user
        // does not have to pick them separately.
        SearchSuggestPopup.showWithListener(this, companyNameInput, "company_info", new SearchSuggestPopup.OnSuggestItemClickListener() {
            @Override
            public void onItemClick(SearchSuggestPopup popup, Object obj) {
                try {

                    // The cast and reads sit inside the try block so a bad item is only logged,
                    // and finally closes the popup in every case.
                    JSONObject obl = (JSONObject) obj;
                    callingIds = obl.optString("calling_ids");
                    industryView.setText(obl.optString("calling"));
                    companyPropertyView.setText(obl.optString("property"));
                    companyPropertyView.setTag(obl.optString("property_id"));
                    companySizeView.setText(obl.optString("size"));
                    companySizeView.setTag(obl.optString("size_id"));
                } catch (Exception e) {
                    LogUtils.logError(e.getLocalizedMessage());
                } finally {
                    popup.dismiss();
                }
            }
        });
    }

    /**
     * Routes every bound click; the keyboard is hidden first so pickers and dialogs are not
     * covered by it.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        hideKeyboard();
        switch (v.getId()) {

            case R.id.rl_workType:

                DatePickerHelper.getInstance().showPicker(ResumeWorkActivity.this,
                        workTypeView, "16", "");

                break;
            case R.id.rl_startTime:

                DatePickerHelper.getInstance().showPicker(ResumeWorkActivity.this,
                        startTimeView, 2, "2", "");

                break;
            case R.id.rl_endTime:

                DatePickerHelper.getInstance().showPicker(ResumeWorkActivity.this,
                        endTimeView, "", 2, "2", "至今", "");

                break;
            case R.id.rl_industry:

                // When the industry has never been chosen in a picker but codes are known, a
                // selection JSON is built from the codes and the shown name. This lets the picker
                // open with the current industry marked.
                if (TextUtils.isEmpty(industryData) &&
                        !TextUtils.isEmpty(callingIds)) {
                    industryData = CategorySelectWidgetActivity.
                            buildCategoryJson(callingIds, industryView.getText().toString());
                }

                // Request code 257 is handled in onActivityResult, which stores the picked
                // industry name and code.
                startActivityForResult(CategorySelectWidgetActivity.
                        createIndustryIntent(this, industryData), 257);
                break;
            case R.id.iv_hideCompany: {

                // Flips the hide-company flag held in the view tag: "1" becomes "0" with the
                // guanx1 icon, and anything else becomes "1" with the kaix1 icon.
                boolean isHide = TextUtils.equals(CommonUtils.getViewTag(hideCompanyView), "1");
                hideCompanyView.setImageResource(isHide ? R.mipmap.guanx1 : R.mipmap.kaix1);
                hideCompanyView.setTag(isHide ? "0" : "1");
                break;
            }
            case R.id.tv_salarySecrecy:

                // Toggles salary secrecy held in the tag: "1" means the salary is hidden; an empty
                // or other tag becomes "1". The icon is then chosen from the new tag.
                String s = CommonUtils.getViewTag(salarySecrecyView);
                if (!TextUtils.isEmpty(s) && s.equals("1")) {
                    salarySecrecyView.setTag("0");
                } else salarySecrecyView.setTag("1");
                salarySecrecyView.setCompoundDrawablesWithIntrinsicBounds(CommonUtils.getViewTag(salarySecrecyView).equals("1") ? R.mipmap.dianjixiaoguo : R.mipmap.jubaomorenyuan, 0, 0, 0);
                break;
            case R.id.rl_companyProperty:

                HashMap<String, String> map = new HashMap<>();
                map.clear();
                map.put("titleName", "公司性质");
                map.put("parentcode", "");
                map.put("apiName", "");
                // Fixed option list for the single-select screen. Its code is stored as the
                // company type tag, and an empty code stands for no preference.
                map.put("selectData", "[{'code':'','name':'不限'},{'code':'01','name':'私营/民营'},{'code':'02','name':'国有企业'},{'code':'03','name':'合资'},{'code':'04','name':'外资'},{'code':'05','name':'政府机关'},{'code':'06','name':'事业单位'},{'code':'07','name':'非盈利机构'},{'code':99,'name':'其他'}]");
                map.put("widgetSelectedKey", "singleSelected");
                // Request code 258 returns name and code extras, which become the company type
                // text and tag.
                CommonUtils.startActivity(ResumeWorkActivity.this, CommonCodeMultiSelectActivity.class, map, 258);

                break;
            case R.id.rl_companySize:

                HashMap<String, String> map2 = new HashMap<>();
                map2.put("titleName", "公司规模");
                map2.put("parentcode", "");
                map2.put("apiName", "");
                map2.put("selectData", "[{'code':'','name':'不限'},{'code':'01','name':'50人以下'},{'code':'02','name':'51-100人'},{'code':'03','name':'101-500人'},{'code':'04','name':'501-1000人'},{'code':'05','name':'1000人以上'}]");
                map2.put("widgetSelectedKey", "singleSelected");
                // Request code 259 is handled the same way for company size.
                CommonUtils.startActivity(ResumeWorkActivity.this, CommonCodeMultiSelectActivity.class, map2, 259);

                break;
            case R.id.tv_jobSort:

                // As with industry, a starting selection is built from the current job category
                // text and tag when no picker result is held yet.
                if (TextUtils.isEmpty(jobSortData) && !TextUtils.isEmpty(jobSortView.getText())) {
                    jobSortData = CategorySelectWidgetActivity.
                            buildCategoryJson(CommonUtils.getViewTag(jobSortView), jobSortView.getText().toString());
                }
                startActivityForResult(CategorySelectWidgetActivity.
                        createJobCategoryIntent(this, jobSortData), 260);

                break;
            case R.id.tv_jobTag:
                openJobTagPicker();
                break;
            case R.id.tv_save:
                saveWork();
                break;
            case R.id.tv_cancel:

                // Deletion runs only after the user confirms; cancelling leaves everything
                // unchanged.
                CommonHintDialog dialog = new CommonHintDialog(this, "是否确定删除此信息", "确定", "取消");
                dialog.setListener(new CommonHintDialog.HintDialogListener() {
                    @Override
                    public void onConfirm() {
                        deleteWork();
                    }

                    @Override
                    public void onCancel() {

                    }
                });
                dialog.show();
                break;
            case R.id.tv_workContentInput: {
                // Opens the separate text editor with the current content, and request code 262
                // brings the edited text back.
                CommonUtils.startActivity(ResumeWorkActivity.this, ResumeWorkContentActivity.class,
                        "content", workContentView.getText().toString(), 262);
                break;
            }

        }
    }

    /**
     * Applies picker results; a result that is not RESULT_OK leaves the form untouched. Branches
     * 257 and 258 return early, and the other codes fall through checks that cannot match.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 257 && resultCode == RESULT_OK) {
            try {
                // Keeps the raw selection so a later click reopens the picker with it; only the
                // first selected item is shown and used for callingIds.
                industryData = data.getStringExtra("selectData");
                JSONArray jsonArray = new JSONArray(industryData);
                if (jsonArray.length() > 0) {
                    JSONObject jsonObject = jsonArray.optJSONObject(0);
                    industryView.setText(jsonObject.optString("name"));
                    callingIds = jsonObject.optString("code");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }

        if (requestCode == 258 && resultCode == RESULT_OK) {

            companyPropertyView.setText(data.getStringExtra("name"));
            companyPropertyView.setTag(data.getStringExtra("code"));
            return;
        }
        // Company size result: the display name goes to the text and the code to the tag read by
        // saveWork and fillWorkJson.
        if (requestCode == 259 && resultCode == RESULT_OK) {
            companySizeView.setText(data.getStringExtra("name"));
            companySizeView.setTag(data.getStringExtra("code"));
        }

        if (requestCode == 260 && resultCode == RESULT_OK) {
            try {
                jobSortData = data.getStringExtra("selectData");
                JSONArray jsonArray = new JSONArray(jobSortData);
                if (jsonArray.length() > 0) {
                    JSONObject jsonObject = jsonArray.optJSONObject(0);
                    jobSortView.setText(jsonObject.optString("name"));
                    jobSortView.setTag(jsonObject.optString("code"));
                }
            } catch (Exception e) {
                LogUtils.logError(e.getLocalizedMessage());
            }
        }
        if (requestCode == 261 && resultCode == RESULT_OK) {
            try {
                // The returned tag JSON array is shown through showJobTags, which also stores it
                // in the tag for saving.
                String jobTag = data.getStringExtra("selectJobTag");
                showJobTags(new JSONArray(jobTag));
            } catch (Exception e) {
                LogUtils.logError(e.getLocalizedMessage());
            }
        }

        if (requestCode == 262 && resultCode == RESULT_OK) {
            String content = data.getStringExtra("content");
            workContentView.setText(content);
        }
    }

    /**
     * 打开职位标签
     */
    private void openJobTagPicker() {
        // Tags depend on the job category, so a category must be chosen before the tag picker
        // opens.
        if (TextUtils.isEmpty(jobSortView.getText())) {
            showTipDialog("请先选择职位类别");
            return;
        }
        Intent intent = new Intent(this, ResumeSelectJobTagActivity.class);
        intent.putExtra("comeFromThatActivity", ResumeWorkActivity.class.getSimpleName());
        intent.putExtra("jobsort_id", CommonUtils.getViewTag(jobSortView));
        intent.putExtra("work_id", workId);
        // Passes the currently selected tags as the JSON array string kept in the tag view's tag,
        // so they show as preselected.
        intent.putExtra("jobsort_tag", CommonUtils.getViewTag(jobTagView));
        CommonUtils.startActivity(this, intent, 261);
    }

    /**
     * Copies the stored entry whose work_id matches workId into the form; it does nothing for a
     * new entry or when the chosen source holds no work list. A malformed stored JSON is only
     * logged and leaves the form partly filled.
     */
    private void fillWorkData() {
        try {
            if (!TextUtils.isEmpty(workId)) {
                String workContent = "";
                JSONArray list = null;

                // The source is chosen as in updateLocalWork: the user text file for the
                // create-work flow, otherwise the cached resume only when the resume flag is set.
                if (isFromCreateWork()) {
                    String userText = FileUtils.readUserText();
                    if (!TextUtils.isEmpty(userText)) {
                        JSONObject json = new JSONObject(userText);
                        list = json.getJSONObject("data").getJSONArray("work");
                    }
                } else if (UserPrefs.getResumeFlag()) {
                    if (resumeJson != null)
                        list = resumeJson.getJSONObject("data").getJSONArray("work");
                }

                if (list != null && list.length() > 0) {
                    for (int i = 0; i < list.length(); i++) {
                        JSONObject obj = list.optJSONObject(i);
                        // Entries are matched by work_id as strings; every matching entry is
                        // copied in turn, so a duplicate id leaves the last one on screen.
                        if (obj.optString("work_id").equals(workId)) {

                            resumeId = obj.optString("resume_id");
                            workId = obj.optString("work_id");

                            String endTimeStr = obj.optString("end_time");
                            workContent = obj.optString("work_content");
                            callingIds = obj.optString("calling_id");
                            industryView.setText(obj.optString("calling_id_str"));
                            workContentView.setText(workContent);
                            companyNameInput.setText(obj.optString("company_name"));
                            positionNameInput.setText(obj.optString("station"));
                            // An empty stored end_time means the job is ongoing and is shown as
                            // "至今"; saving turns "至今" back into an empty end_time.
                            endTimeView.setText(endTimeStr.equals("") ? "至今" : CommonUtils.formatDate(endTimeStr));
                            this.startTimeView.setText(CommonUtils.formatDate(obj.optString("start_time")));
                            jobSortView.setText(obj.optString("jobsort_name"));
                            jobSortView.setTag(obj.optString("jobsort_id"));
                            showJobTags(obj.optJSONArray("jobsort_tag"));
                            // A missing job_type defaults to "1". Type "3" shows 实习, "2" shows 兼职,
                            // and anything else shows 全职, while the raw value stays in the tag.
                            String jobType = obj.optString("job_type", "1");
                            workTypeView.setTag(jobType);
                            if (jobType.equals("3")) {
                                workTypeView.setText("实习");
                            } else if (jobType.equals("2")) {
                                workTypeView.setText("兼职");
                            } else workTypeView.setText("全职");
                            companySizeView.setText(obj.optString("com_size_str"));
                            companyPropertyView.setText(obj.optString("com_property_str"));
                            averageSalaryInput.setText(obj.optString("salary_month"));
                            String secrecy = obj.optString("is_salary_show");
                            // Stored is_salary_show is the inverse of the secrecy tag: "0" (not
                            // shown) becomes tag "1" (secret), and any other value becomes "0".
                            salarySecrecyView.setTag(secrecy.equals("0") ? "1" : "0");
                            companySizeView.setTag(obj.optString("com_size"));
                            companyPropertyView.setTag(obj.optString("com_property"));
                            salarySecrecyView.setCompoundDrawablesWithIntrinsicBounds(CommonUtils.getViewTag(salarySecrecyView).equals("1") ? R.mipmap.dianjixiaoguo : R.mipmap.jubaomorenyuan, 0, 0, 0);
                            // Only the create-work flow restores the hide-company flag, with kaix1
                            // for tag "1".
                            if (isFromCreateWork()) {
                                hideCompanyView.setTag(obj.optString("hide_company"));
                                boolean isHide = TextUtils.equals(CommonUtils.getViewTag(hideCompanyView), "1");
                                hideCompanyView.setImageResource(isHide ? R.mipmap.kaix1 : R.mipmap.guanx1);
                                hideCompanyView.setVisibility(View.VISIBLE);
                            } else {
                                // workId is non-empty in this branch, so these expressions resolve
                                // to GONE and the hide-company row stays hidden when editing.
                                hideCompanyLineView.setVisibility(TextUtils.isEmpty(workId) ? View.VISIBLE : View.GONE);
                                hideCompanyLayout.setVisibility(TextUtils.isEmpty(workId) ? View.VISIBLE : View.GONE);
                            }


                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * A null array leaves the current tags as they are.
     */
    private void showJobTags(JSONArray jsonArray) {
        if (jsonArray == null) {
            return;
        }
        // The view shows the tag_name values joined with ", ", while the tag keeps the full array
        // JSON for saving and for reopening the picker.
        String result = JsonUtils.joinJsonField(jsonArray, ", ", "tag_name");
        jobTagView.setText(result);
        jobTagView.setTag(jsonArray.toString());
    }

    @Override
    public void onBackClick() {
        super.onBackClick();
        // Back from the title bar goes through the same exit confirmation as the system back key.
        onBackPressed();
    }

    /**
     * Validates the form in a fixed order and stops at the first failure with a tip dialog. It
     * then either updates only the local copy (create-work flow) or sends the entry to
     * "save_resume" and mirrors it locally after success.
     */
    private void saveWork() {

        companyName = companyNameInput.getText().toString().trim();
        positionName = positionNameInput.getText().toString().trim();
        startTime = startTimeView.getText().toString().trim();
        endTime = endTimeView.getText().toString().trim();
        String content = workContentView.getText().toString();

        if (TextUtils.isEmpty(companyName)) {
            showTipDialog("请输入公司名称!");
            return;
        }

        // Length is checked on the trimmed text: 4 to 30 characters for the company, so a
        // 3-character name is rejected.
        if (companyName.trim().length() < 4 || companyName.trim().length() > 30) {
            showTipDialog("请输入4-30个字符的公司名称");
            return;
        }

        if (TextUtils.isEmpty(positionName)) {
            showTipDialog("请输入职位名称!");
            return;
        }

        // The job category check comes before the position length check, so a missing category is
        // reported first.
        if (TextUtils.isEmpty(jobSortView.getText())) {
            showTipDialog("请选择职位类别");
            return;
        }

        // The position name must be 2 to 12 characters after trimming.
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

        // Dates of the form 2019-05 become 2019005 when each "-" is replaced by "0". This keeps
        // every digit in place, so integer order follows date order. For example, 2019-05 to
        // 2020-01 compares 2019005 with 2020001 and passes.
        String enS = startTime.trim().replaceAll("-", "0");
        String enE = "";
        if (endTime.equals("至今")) {
            enE = CommonUtils.getCurrentDate().trim().replaceAll("-", "0");
        } else enE = endTime.trim().replaceAll("-", "0");
        // An equal start and end month is rejected as well, not just an end before the start.
        if (Integer.valueOf(enS) >= Integer.valueOf(enE)) {
            showTipDialog("离职时间必须大于入职时间");
            return;
        }

        if (TextUtils.isEmpty(content)) {
            showTipDialog("请输入10-2000字的工作内容");
            return;
        }

        // Only the minimum of 10 characters is enforced here; a 9-character text shows the 10-2000
        // tip.
        if (!TextUtils.isEmpty(content) && content.length() < 10) {
            showTipDialog("请输入10-2000字的工作内容");
            return;
        }

        // The create-work flow never contacts the server: an empty workId inserts (type 1) and an
        // existing one updates (type 2), then the result is returned at once.
        if (isFromCreateWork()) {
            updateLocalWork(TextUtils.isEmpty(workId) ? 1 : 2);
            setResult(RESULT_OK);
            finish();
            return;
        }

        showLoadingDialog("保存中...");
        requestParams.clear();
        requestParams.put("part", "work");
        // Both div_id and work_id carry workId, which is an empty string for a new entry.
        requestParams.put("div_id", workId);
        requestParams.put("work_id", workId);
        requestParams.put("resume_id", resumeId);
        // Month values are sent as the first day of that month, so 2019-05 becomes 2019-05-01; an
        // ongoing job sends an empty end_time.
        requestParams.put("start_time", startTime + "-01");
        requestParams.put("end_time", endTime.equals("至今") ? "" : endTime + "-01");
        requestParams.put("company_name", companyName);
        requestParams.put("station", positionName);
        requestParams.put("calling_id", callingIds);
        requestParams.put("calling_id_str", industryView.getText().toString());
        requestParams.put("work_content", content);
        requestParams.put("job_type", workTypeView.getTag().toString());
        requestParams.put("salary_month", averageSalaryInput.getText().toString().trim());
        // The secrecy tag is inverted into is_salary_show: tag "1" sends "0".
        String secrecyInt = CommonUtils.getViewTag(salarySecrecyView).equals("1") ? "0" : "1";
        requestParams.put("is_salary_show", secrecyInt);
        requestParams.put("com_size_str", companySizeView.getText().toString().trim());
        requestParams.put("com_property_str", companyPropertyView.getText().toString().trim());
        requestParams.put("com_size", CommonUtils.getViewTag(companySizeView));
        requestParams.put("com_property", CommonUtils.getViewTag(companyPropertyView));
        // Job tags are sent as the JSON array string held in the tag view's tag.
        requestParams.put("job_tags", CommonUtils.getViewTag(jobTagView));
        requestParams.put("jobsort_id", CommonUtils.getViewTag(jobSortView));
        requestParams.put("hide_company", CommonUtils.getViewTag(hideCompanyView));
        // The callback handles only the response body. A body that cannot be parsed, or that lacks
        // success, is treated as a failed save.
        NetWorkRequest.request(this, "save_resume", requestParams, new StringCallback() {
            @Override
            public void onResponse(String response) {

                try {
                    JSONObject result = new JSONObject(response);
                    if (result.getBoolean("success")) {
                        if (TextUtils.isEmpty(workId)) {
                            // A new entry takes the id returned by the server before the local
                            // insert, so the local copy carries the server id.
                            workId = result.getJSONObject("data").optString("work_id");
                            updateLocalWork(1);
                            setResult(RESULT_OK);
                        } else {
                            updateLocalWork(2);
                            setResult(RESULT_OK);
                        }
                        hideLoadingDialog("保存成功", true, true);
                    } else {
                        hideLoadingDialog("保存失败", false, false);
                        ToastUtils.showToast(result.optString("msg"));
                    }
                } catch (JSONException e) {
                    hideLoadingDialog("保存失败", false, false);
                    e.getLocalizedMessage();
                }
            }
        });
    }

    /**
     * Returns true only for the exact caller name "ResumeCreateWorkActivity"; a null or empty
     * whichPage gives false.
     */
    private boolean isFromCreateWork() {
        return !TextUtils.isEmpty(whichPage) && whichPage.equals("ResumeCreateWorkActivity");
    }

    /**
     * Removes the entry. While the resume flag is off, only the local copy is changed and no
     * request is sent. Otherwise "delete_resume" is called and the local copy is changed only
     * after success.
     */
    private void deleteWork() {
        if (!UserPrefs.getResumeFlag()) {
            updateLocalWork(3);
            setResult(RESULT_OK);
            finish();
            return;
        }
        showLoadingDialog("删除中...");
        requestParams.clear();
        requestParams.put("part", "work");
        requestParams.put("div_id", workId);
        // A failed response or unparsable body shows the failure message and keeps both the form
        // and the local copy.
        NetWorkRequest.request(this, "delete_resume", requestParams, new StringCallback() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject result = new JSONObject(response);
                    if (result.getBoolean("success")) {
                        updateLocalWork(3);
                        setResult(RESULT_OK);
                        hideLoadingDialog("删除成功", true, true);
                    } else hideLoadingDialog("删除失败", false, false);
                } catch (JSONException e) {
                    hideLoadingDialog("删除失败", false, false);
                    e.getLocalizedMessage();
                }
            }
        });
    }

    /**
     * @param type 1:insert; 2:update; 3:delete
     */
    public void updateLocalWork(int type) {
        // Applies an insert, update or delete to the stored work list and writes the whole
        // document back to its source. It does nothing when no list is available: no file text in
        // the create-work flow, or the flag is off or the cache is empty otherwise.
        try {
            String resumeText;
            JSONObject json = null;
            JSONArray list = null;
            // list is taken from inside json or resumeJson, so changes made to it for insert and
            // update are part of the document that is written back.
            if (isFromCreateWork()) {
                resumeText = FileUtils.readUserText();
                if (!TextUtils.isEmpty(resumeText)) {
                    json = new JSONObject(resumeText);
                    list = json.getJSONObject("data").getJSONArray("work");
                }
            } else if (UserPrefs.getResumeFlag()) {
                if (resumeJson != null)
                    list = resumeJson.getJSONObject("data").getJSONArray("work");
            }

            if (list != null) {
                if (type == 1) {
                    JSONObject insertJson = new JSONObject();
                    // New entries in the create-work flow get a locally generated id, because no
                    // server response provides one.
                    if (isFromCreateWork() && TextUtils.isEmpty(workId)) {
                        workId = CommonUtils.generateId();
                    }
                    fillWorkJson(insertJson);
                    list.put(insertJson);
                } else
                    if (type == 2) {
                    for (int i = 0; i < list.length(); i++) {
                        JSONObject obj = list.getJSONObject(i);
                        // An update overwrites only the first entry whose work_id matches; with no
                        // match, the unchanged list is still written back.
                        if (obj.optString("work_id").equals(workId)) {
                            fillWorkJson(obj);
                            break;
                        }
                    }
                } else
                    if (type == 3) {
                    // A delete builds a new array without every entry matching workId, including
                    // duplicates, and puts it back under data.work.
                    JSONArray array = new JSONArray();
                    for (int i = 0; i < list.length(); i++) {
                        JSONObject obj = list.getJSONObject(i);
                        if (!obj.optString("work_id").equals(workId)) {
                            array.put(obj);
                        }
                    }

                    if (isFromCreateWork()) {
                        json.getJSONObject("data").put("work", array);
                    } else if (UserPrefs.getResumeFlag()) {
                        resumeJson.getJSONObject("data").put("work", array);
                    }
                }

                // Writes back to the same source the list came from: the user text file, or the
                // resume cache.
                if (isFromCreateWork()) {
                    FileUtils.saveUserText(json.toString());
                } else if (UserPrefs.getResumeFlag()) {
                    cacheManager.save(resumeJson.toString());
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies the form into one stored entry. Text fields come from the values captured by
     * saveWork, and codes come from view tags, so saveWork must have run first.
     */
    private void fillWorkJson(JSONObject json) throws JSONException {
        json.put("work_id", workId);
        json.put("start_time", startTime + "-01");
        // Uses the same date and "至今" encoding as the save request, so the stored entry matches
        // what was sent.
        json.put("end_time", endTime.equals("至今") ? "" : endTime + "-01");
        json.put("company_name", companyName);
        json.put("station", positionName);
        json.put("resume_id", resumeId);
        json.put("calling_id", callingIds);
        json.put("calling_id_str", industryView.getText().toString());
        json.put("work_content", workContentView.getText().toString().trim());
        json.put("job_type", workTypeView.getTag().toString());
        json.put("salary_month", averageSalaryInput.getText().toString().trim());
        String secrecyInt = CommonUtils.getViewTag(salarySecrecyView).equals("1") ? "0" : "1";
        json.put("is_salary_show", secrecyInt);
        json.put("com_size_str", companySizeView.getText().toString().trim());
        json.put("com_property_str", companyPropertyView.getText().toString().trim());
        json.put("com_size", CommonUtils.getViewTag(companySizeView));
        json.put("com_property", CommonUtils.getViewTag(companyPropertyView));
        json.put("jobsort_name", jobSortView.getText().toString());
        json.put("jobsort_id", CommonUtils.getViewTag(jobSortView));
        String jobtag = CommonUtils.getViewTag(jobTagView);
        // An empty tag stores an empty array; otherwise the tag text is parsed back into an array,
        // and a parse failure propagates to updateLocalWork, which logs it.
        json.put("jobsort_tag", TextUtils.isEmpty(jobtag) ? new JSONArray() : new JSONArray(jobtag));
        json.put("hide_company", CommonUtils.getViewTag(hideCompanyView));
    }

    /**
     * Leaving the screen always asks first; the screen closes only on confirm, so unsaved edits
     * are never dropped without a prompt.
     */
    @Override
    public void onBackPressed() {
        hideKeyboard();
        CommonHintDialog dialog = new CommonHintDialog(this, "您正在修改，是否直接退出");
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
}
