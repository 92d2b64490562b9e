/*
 * Drives a screen that creates or edits a short resume: personal details, expected job, salary and
 * area, and a list of work entries. In edit mode it fetches the resume, stores the raw response in
 * the resume cache and fills the form from it. In create mode it prefills fields from a locally
 * stored recommendation object and a cached area entry. Each row opens a picker or sub-screen, and
 * onActivityResult writes the choice back into both the views and the JSON arrays and codes kept
 * in fields. Saving validates the views, builds a JSON document from them (on top of the cached
 * resume once the resume flag is set) and posts it, then finishes or moves on to adding work
 * history.
 */
package com.app.lorrera.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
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
import com.app.lorrera.utils.ImageLoader;
import com.app.lorrera.utils.JobUtils;
import com.app.lorrera.utils.PhotoPicker;
import com.app.lorrera.utils.ToastUtils;
import com.app.lorrera.utils.UserPrefs;
import com.app.lorrera.widget.CommonHintDialog;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 蓝领创建/编辑简历
 */
public class BlueCreateAndEditResumeActivity extends BaseActivity {

    // 常量定义
    private static final int REQUEST_ADD_WORK = 258;
    /**
     * Request codes matched in onActivityResult to tell the sub-screens apart; they must stay
     * distinct from each other and from REQUEST_ADD_WORK above.
     */
    private static final int REQUEST_HOPE_WORK = 260;
    private static final int REQUEST_HOPE_ADDRESS = 259;
    private static final int REQUEST_HOPE_SALARY = 257;
    private static final int REQUEST_PHONE = 520;

    // UI 组件
    private RoundedImageView headImage;
    /**
     * Its visibility also serves as the "form is showing" signal that exitWithConfirm checks
     * before asking for confirmation.
     */
    private ScrollView scrollView;

    /**
     * Both updateButtonVisibility and showLoadingState set this view's visibility, using opposite
     * conditions; whichever runs last decides what the user sees.
     */
    private TextView uploadHeadPrompt;
    private TextView maleText;
    private TextView femaleText;
    private TextView phoneText;
    private TextView birthdayText;
    private TextView heightText;
    private TextView eduText;
    private TextView startWorkTimeText;
    private TextView hopeWorkText;
    private TextView hopeSalaryText;
    private TextView hopeWorkAddressText;
    private TextView noWorkPromptText;

    /**
     * Shown only in edit mode, together with the work entries inflated into addWorkItemLayout.
     */
    private LinearLayout blueWorkLayout;
    private LinearLayout addWorkItemLayout;
    private LinearLayout noResumeLayout;

    private EditText userNameEdit;
    private Button nextButton;

    // 逻辑相关
    private JSONArray jobSortsArray = null;
    /**
     * areasArray and jobSortsArray hold the selections behind hopeWorkAddressText and hopeWorkText
     * and are sent unchanged under "expect". workArray is the list that refreshWorkList draws and
     * that is written to "work" on save.
     */
    private JSONArray areasArray = null;
    private JSONArray workArray = null;
    /**
     * Code of the chosen salary option, sent as expect.salary; the label shown to the user lives
     * only in hopeSalaryText.
     */
    private String salaryCode = "";
    /**
     * Set only after a successful crop in onActivityResult, so it stays empty unless the user
     * picks a new head image in this session.
     */
    private String photoUrl = "";
    /**
     * -1 means not chosen yet and blocks saving in validateInput; 1 and 2 are set by the two sex
     * options.
     */
    private int sex = -1;
    /**
     * Filled by refreshWorkList from the resume_id of each work entry, so it ends up holding the
     * value of the last entry; it is null until a work list has been drawn.
     */
    private String resumeId;

    /**
     * One shared map reused for every sub-screen launch and for the save request; each user reuses
     * it by clearing it or overwriting the keys it needs.
     */
    private HashMap<String, String> requestParams = new HashMap<>();
    /**
     * Read once when the activity is constructed. saveResume and buildSaveParams read
     * UserPrefs.getResumeFlag() again, because a successful create sets that flag while this field
     * keeps its old value.
     */
    public boolean isEditMode = UserPrefs.getResumeFlag();
    /**
     * The same cache is written by requestResume and saveResume and read back when a work entry
     * changes and when building save parameters.
     */
    private ResumeCache resumeStore = DataManager.getInstance().getResumeCache();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initViews must run before initData, because initData writes straight into the views it
        // looks up.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blue_create_and_edit_resume);
        initViews();
        initData();
    }

    /**
     * 初始化界面视图
     */
    private void initViews() {
        // 标题栏
        initTitleBar();
        initLoadingViews();
        initLoadingFailViews();

        // The title and the right-hand "预览" action depend only on the mode fixed at construction.
        setTitle(isEditMode ? "修改简历" : "简历");
        setTitleRight(isEditMode, "预览");

        // 头像
        headImage = (RoundedImageView) findView(R.id.iv_userHead);

        // ScrollView
        scrollView = (ScrollView) findView(R.id.scrollView);

        // 文本组件
        uploadHeadPrompt = (TextView) findView(R.id.tv_uploadHeadPrompt);
        maleText = (TextView) findView(R.id.tv_sexMan);
        femaleText = (TextView) findView(R.id.tv_sexWoman);
        phoneText = (TextView) findView(R.id.tv_phone);
        birthdayText = (TextView) findView(R.id.tv_birthday);
        heightText = (TextView) findView(R.id.tv_height);
        eduText = (TextView) findView(R.id.tv_edu);
        startWorkTimeText = (TextView) findView(R.id.tv_startWorkTime);
        hopeWorkText = (TextView) findView(R.id.tv_hopeWork);
        hopeSalaryText = (TextView) findView(R.id.tv_hopeSalary);
        hopeWorkAddressText = (TextView) findView(R.id.tv_hopeWorkAddress);
        noWorkPromptText = (TextView) findView(R.id.tv_noWorkPrompt);

        // 编辑框
        userNameEdit = (EditText) findView(R.id.et_userName);

        // 按钮
        nextButton = (Button) findView(R.id.btn_createResumeNext);

        // 布局
        blueWorkLayout = (LinearLayout) findView(R.id.ll_blueWork);
        addWorkItemLayout = (LinearLayout) findView(R.id.ll_addWorkItem);
        noResumeLayout = (LinearLayout) findView(R.id.ll_noResume);

        // 设置点击监听
        findView(R.id.rl_phone).setOnClickListener(this);
        findView(R.id.rl_birthday).setOnClickListener(this);
        findView(R.id.rl_height).setOnClickListener(this);
        findView(R.id.rl_edu).setOnClickListener(this);
        findView(R.id.rl_startWorkTime).setOnClickListener(this);
        findView(R.id.rl_hopeWork).setOnClickListener(this);
        findView(R.id.rl_hopeSalary).setOnClickListener(this);
        findView(R.id.rl_hopeWorkAddress).setOnClickListener(this);
        findView(R.id.ll_addMoreWorkExperience).setOnClickListener(this);
        findView(R.id.btn_createResume).setOnClickListener(this);
        findView(R.id.btn_fullCreateResume).setOnClickListener(this);
        femaleText.setOnClickListener(this);
        maleText.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        headImage.setOnClickListener(this);

        // 底部按钮区
        findViewAndBindClick(R.id.tv_save, true);
        // The bottom save bar appears only in edit mode; in create mode nextButton triggers the
        // same saveResume path.
        findView(R.id.rl_bottomButtonArea).setVisibility(isEditMode ? View.VISIBLE : View.GONE);
        findView(R.id.tv_cancel).setVisibility(View.GONE);

        // 键盘设置
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // Starts with an empty work list; refreshWorkList repopulates it once resume data is
        // available.
        addWorkItemLayout.removeAllViews();

        // 设置按钮显示逻辑
        updateButtonVisibility();
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // Edit mode shows the loading state and waits for the network; create mode fills what it
        // can from local data and shows the form at once.
        if (isEditMode) {
            showLoadingState(1, "获取简历中...");
            noResumeLayout.setVisibility(View.GONE);
            requestResume();
        } else {
            String phone = UserPrefs.getPhone();
            if (!TextUtils.isEmpty(phone)) {
                phoneText.setText(phone);
            }
            // Runs after the phone is set, and may also set salary, start work time, education,
            // expected job and area.
            loadLocalDraft();
            noResumeLayout.setVisibility(View.VISIBLE);
            // State 2 is the value that makes showLoadingState reveal the scroll view.
            showLoadingStateOnly(2);
        }
    }

    @Override
    public void onClick(View v) {
        // Hides the soft keyboard on every click so pickers and dialogs are not covered by it.
        hideKeyboard();

        switch (v.getId()) {
            case R.id.back_btn:
                // Goes through the confirmation path instead of finishing directly.
                exitWithConfirm();
                break;

            case R.id.btn_createResume:
                // Hides the no-resume prompt so the simple form underneath becomes usable.
                noResumeLayout.setVisibility(View.GONE);
                break;

            case R.id.tv_save:
            // The bottom save action and the create-mode next button share one save path.
            case R.id.btn_createResumeNext:
                saveResume();
                break;

            case R.id.iv_userHead:
                PhotoPicker.getInstance().showPicker(BlueCreateAndEditResumeActivity.this);
                break;

            case R.id.ll_addMoreWorkExperience:
                // Opens the work editor with an empty work_id and workObject, unlike the item
                // click listeners, which pass the entry's id and JSON.
                requestParams.clear();
                requestParams.put("work_id", "");
                requestParams.put("workObject", "");
                requestParams.put("whichPage", "BlueResumeEditActivity_EditWork");
                requestParams.put("resume_id", resumeId);
                CommonUtils.startActivity(this, BlueResumeEditWorkActivity.class,
                        requestParams, REQUEST_ADD_WORK);
                break;

            case R.id.tv_sexMan:
                // Stores the code used by putBaseInfo and redraws the two option icons.
                sex = 1;
                updateSexIcons(1);
                break;

            case R.id.tv_sexWoman:
                sex = 2;
                updateSexIcons(2);
                break;

            case R.id.btn_fullCreateResume:
                // Leaves this screen for the full resume form; finish() removes it from the back
                // stack.
                CommonUtils.startActivity(this, ResumeBaseInfoActivity.class);
                finish();
                break;

            case R.id.rl_birthday:
                // No field keeps the birthday; validateInput, putBaseInfo and onDestroy all read
                // it back from birthdayText's text.
                DatePickerHelper.getInstance().showPicker(
                        BlueCreateAndEditResumeActivity.this,
                        birthdayText, 1, "1", "");
                break;

            case R.id.rl_startWorkTime:
                // The "尚未参加工作" label passed here is the same text putBaseInfo sends without the
                // "-01" day suffix.
                DatePickerHelper.getInstance().showPicker(
                        BlueCreateAndEditResumeActivity.this, startWorkTimeText,
                        "", 2, "2", "尚未参加工作", "");
                break;

            case R.id.rl_height:
                // putBaseInfo later keeps only the first three characters of heightText, so its
                // text has to start with the number.
                DatePickerHelper.getInstance().showPicker(
                        BlueCreateAndEditResumeActivity.this, heightText,
                        6, "3", "");
                break;

            case R.id.rl_edu:
                // Besides the text, putBaseInfo reads the degree id from eduText's view tag.
                DatePickerHelper.getInstance().showPicker(
                        BlueCreateAndEditResumeActivity.this, eduText, "12", "");
                break;

            case R.id.rl_hopeSalary:
                // Fixed option list given to the single-select picker; the code of the chosen item
                // comes back in the result and is stored in salaryCode.
                String salaryData = "[{'code':'03','name':'2000及以上'},{'code':'04','name':'2500及以上'},"
                        + "{'code':'05','name':'3000及以上'},{'code':'06','name':'4000及以上'},"
                        + "{'code':'07','name':'5000及以上'},{'code':'08','name':'6000及以上'},"
                        + "{'code':'09','name':'7000及以上'},{'code':10,'name':'8000及以上'},"
                        + "{'code':11,'name':'9000及以上'},{'code':12,'name':'10000及以上'},"
                        + "{'code':13,'name':'12000及以上'},{'code':14,'name':'15000及以上'},"
                        + "{'code':15,'name':'20000及以上'},{'code':16,'name':'30000及以上'}]";

                // Clears keys left over from other launches so the picker receives only the
                // parameters set below.
                requestParams.clear();
                requestParams.put("titleName", "期望薪资");
                requestParams.put("parentcode", "");
                requestParams.put("selectData", salaryData);
                requestParams.put("widgetSelectedKey", "singleSelected");
                CommonUtils.startActivity(this, CommonCodeMultiSelectActivity.class,
                        requestParams, REQUEST_HOPE_SALARY);
                break;

            case R.id.rl_hopeWork:
                // Passes the current selection, or an empty string when nothing is chosen yet, so
                // the category list can show prior choices.
                Intent intentHopeWork = new Intent(this, BluePositionCategoryListActivity.class);
                intentHopeWork.putExtra("getSelectPositionCategoryData",
                        jobSortsArray == null ? "" : jobSortsArray.toString());
                startActivityForResult(intentHopeWork, REQUEST_HOPE_WORK);
                break;

            case R.id.rl_hopeWorkAddress:
                // Uses the multi-select picker in multi-selection mode, fed with the current
                // areasArray so existing areas stay selected.
                requestParams.clear();
                requestParams.put("titleName", "工作地点");
                requestParams.put("parentcode", "");
                requestParams.put("apiName", "get_expect_area");
                requestParams.put("selectData", areasArray == null ? "" : areasArray.toString());
                requestParams.put("widgetSelectedKey", "multiSelection");
                CommonUtils.startActivity(this, CommonCodeMultiSelectActivity.class,
                        requestParams, REQUEST_HOPE_ADDRESS);
                break;

            case R.id.rl_phone:
                // Passes the current phone text to the bind-telephone screen; its result is
                // handled under REQUEST_PHONE.
                CommonUtils.startActivity(this, BlueEditBindTelephoneActivity.class,
                        "phone_number", phoneText.getText().toString(), REQUEST_PHONE);
                break;
        }

        // Calls the base class after the local switch so its own handling of any id still runs.
        super.onClick(v);
    }

    @Override
    public void onBackClick() {
        // Calls the base handling first, then the confirmation dialog.
        super.onBackClick();
        exitWithConfirm();
    }

    @Override
    public void onTitleRightClick() {
        super.onTitleRightClick();
        // The preview action only does something in edit mode, matching setTitleRight, which shows
        // it only then.
        if (isEditMode) {
            CommonUtils.startActivity(this, BlueResumePreviewActivity.class);
            finish();
        }
    }

    @Override
    public void showLoadingState(int loadingState, String loadingFailMsg) {
        super.showLoadingState(loadingState, loadingFailMsg);
        // The form is visible only in state 2; states 1 and 3, as used here for loading and
        // failure, hide it.
        scrollView.setVisibility(loadingState == 2 ? View.VISIBLE : View.GONE);
        uploadHeadPrompt.setVisibility(isEditMode ? View.GONE : View.VISIBLE);
        // The preview action appears only once edit-mode data has loaded, so it cannot open a
        // preview before the resume exists.
        setTitleRight(isEditMode && loadingState == 2, "预览");
    }

    /**
     * 更新按钮显示逻辑
     */
    private void updateButtonVisibility() {
        // Edit mode shows the work section and hides the next button, since saving there uses the
        // bottom bar.
        if (isEditMode) {
            blueWorkLayout.setVisibility(View.VISIBLE);
            uploadHeadPrompt.setVisibility(View.VISIBLE);
            nextButton.setVisibility(View.GONE);
        } else {
            blueWorkLayout.setVisibility(View.GONE);
            uploadHeadPrompt.setVisibility(View.GONE);
            nextButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result goes to PhotoPicker first; the request-code checks below then run for the
        // remaining cases.
        super.onActivityResult(requestCode, resultCode, data);

        // 处理图片选择
        PhotoPicker.getInstance().handleResult(data, requestCode, resultCode, this,
                EditPicturesActivity.class, new PhotoPicker.ImagePickListener() {
                    @Override
                    public void onImagePicked(String path, int requestCode) {
                        // Only a completed crop with a non-empty path changes photoUrl, which is
                        // why putBaseInfo sends a photo only after a new pick.
                        if (requestCode == PhotoPicker.REQUEST_CROP && !TextUtils.isEmpty(path)) {
                            photoUrl = path;
                            ImageLoader.getInstance().loadImage(BlueCreateAndEditResumeActivity.this,
                                    photoUrl, headImage, R.mipmap.morentouxiangx1);
                        }
                    }
                });

        // 处理职位分类选择
        if (requestCode == REQUEST_HOPE_WORK && resultCode == RESULT_OK) {
            String categoryData = data.getStringExtra("setSelectPositionCategoryData");
            try {
                if (!TextUtils.isEmpty(categoryData)) {
                    jobSortsArray = new JSONArray(categoryData);
                    // Picker results are joined with ",", while data loaded from the server is
                    // joined with "+" in setArrayText.
                    hopeWorkText.setText(joinJsonField(jobSortsArray, ",", "name"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Each handled request returns early, so at most one of the blocks below runs.
            return;
        }

        // 处理工作地点选择
        if (requestCode == REQUEST_HOPE_ADDRESS && resultCode == RESULT_OK) {
            String areaData = data.getStringExtra("selectData");
            try {
                if (!TextUtils.isEmpty(areaData)) {
                    areasArray = new JSONArray(areaData);
                    // Area names are joined with "+", e.g. two areas named A and B show as "A+B".
                    hopeWorkAddressText.setText(joinJsonField(areasArray, "+", "name"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return;
        }

        // 处理期望薪资
        if (requestCode == REQUEST_HOPE_SALARY && resultCode == RESULT_OK) {
            // Both the label and the code come from the picker's result, keeping the displayed
            // text and salaryCode in step.
            if (data != null) {
                hopeSalaryText.setText(data.getStringExtra("name"));
                salaryCode = data.getStringExtra("code");
            }
            return;
        }

        // 处理手机号
        if (requestCode == REQUEST_PHONE) {
            // Unlike the other branches this one ignores resultCode and only needs a non-null
            // Intent.
            if (data != null) {
                phoneText.setText(data.getStringExtra("data"));
            }
            return;
        }

        // 处理添加/编辑工作经历结果
        if (requestCode == REQUEST_ADD_WORK && resultCode == RESULT_OK) {
            try {
                // The updated work list is read from the cached resume rather than from the
                // returned Intent, then redrawn.
                CacheEntry cacheEntry = resumeStore.getEntry(CommonUtils.getUserId());
                if (cacheEntry != null) {
                    String content = cacheEntry.getContent();
                    if (!content.trim().equals("")) {
                        JSONObject jsonObject = new JSONObject(content);
                        JSONObject dataJSONObject = jsonObject.getJSONObject("data");
                        workArray = dataJSONObject.getJSONArray("work");
                    }
                }
                // Runs even when the cache entry is missing, redrawing whatever workArray
                // currently holds.
                refreshWorkList();
            } catch (Exception e) {
                e.getLocalizedMessage();
            }
        }
    }

    /**
     * 填充简历数据
     */
    private void fillResumeData(String json) {
        try {
            // Each getJSONObject or getString throws when its key is absent, which stops filling
            // at that point; later fields then keep their previous contents.
            JSONObject jsonObj = new JSONObject(json);
            JSONObject dataJSONObject = jsonObj.getJSONObject("data");
            JSONObject basicJsonObject = dataJSONObject.getJSONObject("basic");
            JSONObject contactJsonObject = dataJSONObject.getJSONObject("contact");
            JSONObject expectJsonObject = dataJSONObject.getJSONObject("expect");
            // workArray must be set before refreshWorkList below, which draws from it.
            workArray = dataJSONObject.getJSONArray("work");

            // 头像
            String photoDisplay = basicJsonObject.getString("photo_display");
            // An empty photo_display falls back to the default logo image instead of leaving the
            // previous image in place.
            if (!TextUtils.isEmpty(photoDisplay)) {
                ImageLoader.getInstance().loadImage(BlueCreateAndEditResumeActivity.this,
                        photoDisplay, headImage, R.mipmap.sign_logo_icon);
            } else {
                headImage.setImageResource(R.mipmap.sign_logo_icon);
            }

            // 基本信息
            phoneText.setText(contactJsonObject.getString("mobile_phone"));
            userNameEdit.setText(basicJsonObject.getString("user_name"));
            // Stores the name in preferences as soon as it is loaded, before any save.
            UserPrefs.setResumeUserName(userNameEdit.getText().toString());

            // 性别
            sex = basicJsonObject.getInt("sex");
            // The server's sex value is stored in the field too, so a loaded resume passes the sex
            // check in validateInput.
            updateSexIcons(sex);

            // birthday2 is shown as-is and sent back under the same key by putBaseInfo.
            birthdayText.setText(basicJsonObject.getString("birthday2"));

            String degreeText = basicJsonObject.getString("degree_text");
            eduText.setText(TextUtils.isEmpty(degreeText) ? "未知" : degreeText);
            // The tag defaults to "1" when degree_id is absent; putBaseInfo sends this tag as
            // degree_id.
            eduText.setTag(basicJsonObject.optString("degree_id", "1"));

            String startWork = basicJsonObject.getString("start_work");
            // A blank start_work shows the "尚未参加工作" label, which putBaseInfo recognises and sends
            // unchanged.
            startWorkTimeText.setText(TextUtils.isEmpty(startWork.trim()) ? "尚未参加工作" : CommonUtils.formatDate(startWork));

            String stature = basicJsonObject.getString("stature");
            if (!TextUtils.isEmpty(stature)) {
                // Adds the "cm" unit for display, e.g. "175" shows as "175cm", and putBaseInfo
                // takes the first three characters back as "175".
                heightText.setText(stature + "cm");
            } else {
                heightText.setText("");
            }

            // 工作经历
            refreshWorkList();

            // 期望信息
            fillExpectInfo(expectJsonObject);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 请求简历数据
     */
    private void requestResume() {
        // The api name carries its own query fragment, and no extra parameters are passed.
        NetWorkRequest.request(this, "get_resume&is_simple=1", null, new StringCallback() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.optBoolean("success")) {
                        // Caches the raw response before filling the form, so buildSaveParams and
                        // the work-entry result can later rebuild from it.
                        resumeStore.saveResume(response);

                        fillResumeData(response);
                        showLoadingStateOnly(2);
                    } else {
                        // A response with success false shows the failure state with the server's
                        // msg.
                        showLoadingState(3, jsonObject.optString("msg"));
                    }
                } catch (JSONException e) {
                    // A response that is not valid JSON shows the failure state with a fixed
                    // message.
                    showLoadingState(3, "对不起，没找到您要的信息！");
                    e.getLocalizedMessage();
                }
            }
        });
    }

    /**
     * 更新性别图标
     */
    private void updateSexIcons(int sexType) {
        // sexType: 1=男, 2=女
        maleText.setCompoundDrawablesRelativeWithIntrinsicBounds(
                getResources().getDrawable(sexType == 1 ? R.mipmap.data_selected_icon : R.mipmap.data_unselected_icon),
                null, null, null);
        // Any sexType other than 1, including 2 and the unset value -1, shows the female option as
        // selected.
        femaleText.setCompoundDrawablesRelativeWithIntrinsicBounds(
                getResources().getDrawable(sexType == 1 ? R.mipmap.data_unselected_icon : R.mipmap.data_selected_icon),
                null, null, null);
    }

    /**
     * 拼接JSON字段
     */
    private String joinJsonField(JSONArray jsonArray, String separator, String field) {
        // Joins one field of every object in order, without a trailing separator; e.g.
        // [{"name":"A"},{"name":"B"}] with "," gives "A,B". An empty array, or a failure partway,
        // returns what was built so far.
        String result = "";
        try {
            if (!TextUtils.isEmpty(jsonArray.toString()) && jsonArray.length() > 0) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    String value = jsonArray.getJSONObject(i).getString(field);
                    // The separator is appended after every value except the last one.
                    result = i == jsonArray.length() - 1 ? result + value : result + value + separator;
                }
            }
        } catch (JSONException e) {
            e.getLocalizedMessage();
        }
        return result;
    }

    /**
     * 保存简历（创建和编辑共用）
     */
    private void saveResume() {
        // Nothing is sent unless every required view has content; validateInput shows its own tip
        // dialog when a check fails.
        if (!validateInput()) {
            return;
        }

        showLoadingDialog("保存中...");
        // buildSaveParams may clear requestParams, so the two flags below must be added after it
        // or they would be lost.
        buildSaveParams();
        requestParams.put("return_resume", "1");
        requestParams.put("is_simple", "1");

        NetWorkRequest.request(this, "save_resume_json", requestParams, new StringCallback() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // The dialog is dismissed before the success check so it closes for both
                    // outcomes; the catch block dismisses it on parse errors.
                    dismissLoadingDialog();
                    if (jsonObject.getBoolean("success")) {
                        // 存储基本信息
                        UserPrefs.setResumeUserName(userNameEdit.getText().toString());
                        // photoUrl is stored even when empty, i.e. when no new head image was
                        // picked in this session.
                        UserPrefs.setUserHead(photoUrl);

                        // 缓存简历数据
                        resumeStore.saveResume(response);

                        // Reads the preference instead of isEditMode, so the branch follows the
                        // stored flag at the time the response arrives.
                        if (UserPrefs.getResumeFlag()) {
                            // 编辑模式
                            ToastUtils.showToast("修改简历成功");
                            setResult(RESULT_OK);
                            finish();
                        } else {
                            // 创建模式
                            ToastUtils.showToast("创建简历成功");
                            // Setting the flag makes later saves take the edit path, which builds
                            // on the cached resume.
                            UserPrefs.setResumeFlag(true);
                            CommonUtils.startActivity(BlueCreateAndEditResumeActivity.this,
                                    BlueResumeCreateWorkActivity.class, "startWorkTime",
                                    startWorkTimeText.getText().toString());
                            finish();
                        }
                    } else {
                        ToastUtils.showToast(jsonObject.optString("msg"));
                    }
                } catch (Exception e) {
                    dismissLoadingDialog();
                    e.getLocalizedMessage();
                }
            }
        });
    }

    /**
     * 构建保存参数（编辑时基于缓存的简历，创建时新建）
     */
    private void buildSaveParams() {
        try {

            // The edit path starts from the cached resume, so fields this screen does not edit
            // stay unchanged; the create path builds the document from nothing.
            if (UserPrefs.getResumeFlag()) {
                CacheEntry cacheEntry = resumeStore.getEntry(CommonUtils.getUserId());

                // Without a cached entry no "json" parameter is set, and the request goes out
                // without a resume body.
                if (cacheEntry != null && cacheEntry.getContent() != null) {
                    JSONObject jsonObject = new JSONObject(cacheEntry.getContent());
                    JSONObject dataJSONObject = jsonObject.getJSONObject("data");
                    JSONObject basicJSONObject = dataJSONObject.getJSONObject("basic");
                    JSONObject contactJSONObject = dataJSONObject.getJSONObject("contact");
                    JSONObject expectJSONObject = dataJSONObject.getJSONObject("expect");
                    if (workArray == null) {
                        workArray = new JSONArray();
                    }
                    // The cached work list is replaced by workArray, or by an empty array when
                    // none was loaded.
                    dataJSONObject.put("work", workArray);
                    putBaseInfo(basicJSONObject, contactJSONObject, expectJSONObject);

                    // Clears all earlier keys, including picker parameters left in the shared map,
                    // before adding the resume body.
                    requestParams.clear();
                    requestParams.put("json", dataJSONObject.toString());
                }

            } else {
                // Fresh basic, contact and expect objects receive only the values putBaseInfo
                // writes from the form.
                JSONObject dataJSONObject = new JSONObject();
                JSONObject basicJSONObject = new JSONObject();
                JSONObject contactJSONObject = new JSONObject();
                JSONObject expectJSONObject = new JSONObject();
                if (workArray == null) {
                    workArray = new JSONArray();
                }

                putBaseInfo(basicJSONObject, contactJSONObject, expectJSONObject);

                dataJSONObject.put("basic", basicJSONObject);
                dataJSONObject.put("contact", contactJSONObject);
                dataJSONObject.put("expect", expectJSONObject);
                dataJSONObject.put("work", workArray);

                // This path does not clear requestParams, so keys from earlier picker launches are
                // sent along with "json".
                requestParams.put("json", dataJSONObject.toString());
            }

        } catch (Exception e) {
            e.getLocalizedMessage();
        }
    }

    private void putBaseInfo(JSONObject basicJSONObject, JSONObject contactJSONObject, JSONObject expectJSONObject) throws JSONException {
        // The photo key is written only when a new image was cropped; otherwise any cached photo
        // value stays as it was.
        if (!TextUtils.isEmpty(photoUrl)) {
            basicJSONObject.put("photo", photoUrl);
        }
        // The name is sent untrimmed, while validateInput checks its trimmed length.
        basicJSONObject.put("user_name", userNameEdit.getText().toString());
        basicJSONObject.put("sex", sex);
        basicJSONObject.put("birthday2", birthdayText.getText().toString());

        String height = heightText.getText().toString();
        // Takes the first three characters of the display text to remove the unit, e.g. "175cm"
        // becomes "175"; an empty height is sent as an empty string.
        if (!TextUtils.isEmpty(height)) {
            // 提取身高数字
            basicJSONObject.put("stature", height.substring(0, 3));
        } else {
            basicJSONObject.put("stature", "");
        }

        // The "尚未参加工作" label is sent unchanged; any other text gets "-01" appended as the day of
        // the month.
        if (startWorkTimeText.getText().toString().equals("尚未参加工作")) {
            basicJSONObject.put("start_work", startWorkTimeText.getText().toString());
        } else {
            basicJSONObject.put("start_work", startWorkTimeText.getText().toString() + "-01");
        }

        // The education code comes from the view tag set by fillResumeData, loadLocalDraft or the
        // picker, not from the displayed text.
        basicJSONObject.put("degree_id", CommonUtils.getViewTag(eduText));
        contactJSONObject.put("mobile_phone", phoneText.getText().toString());

        // The email is not editable on this screen; it is copied from stored preferences on every
        // save.
        contactJSONObject.put("email", UserPrefs.getEmail());

        // 期望信息
        expectJSONObject.put("salary", salaryCode);
        // With org.json, putting a null array removes the key, so an unset selection is left out
        // of expect entirely.
        expectJSONObject.put("areas", areasArray);
        expectJSONObject.put("jobsorts", jobSortsArray);
        // station receives the displayed job text, the same text joined from jobSortsArray.
        expectJSONObject.put("station", hopeWorkText.getText());
    }

    /**
     * 验证输入
     */
    private boolean validateInput() {
        // Checks run in screen order, and only the first failure is reported.
        if (sex == -1) {
            showTipDialog("请选择你的性别");
            return false;
        }

        if (TextUtils.isEmpty(phoneText.getText().toString())) {
            showTipDialog("请输入你的手机号码");
            return false;
        }

        // Only the trimmed length is checked, so any 2 to 6 characters pass, whatever script they
        // use.
        String userName = userNameEdit.getText().toString().trim();
        if (TextUtils.isEmpty(userName)) {
            showTipDialog("请输入你的姓名");
            return false;
        } else if (userName.length() < 2 || userName.length() > 6) {
            showTipDialog("姓名为2-6个中文");
            return false;
        }

        if (TextUtils.isEmpty(birthdayText.getText().toString())) {
            showTipDialog("请选择你的出生年月日");
            return false;
        }

        if (TextUtils.isEmpty(heightText.getText().toString())) {
            showTipDialog("请选择身高");
            return false;
        }

        if (TextUtils.isEmpty(eduText.getText().toString())) {
            showTipDialog("请选择你的学历");
            return false;
        }

        if (TextUtils.isEmpty(startWorkTimeText.getText().toString())) {
            showTipDialog("请选择参加工作时间");
            return false;
        }

        if (TextUtils.isEmpty(hopeWorkText.getText().toString())) {
            showTipDialog("请选择期望的工作");
            return false;
        }

        if (TextUtils.isEmpty(hopeSalaryText.getText().toString())) {
            showTipDialog("请选择期望薪资");
            return false;
        }

        if (TextUtils.isEmpty(hopeWorkAddressText.getText().toString())) {
            showTipDialog("请选择期望工作地点");
            return false;
        }

        return true;
    }

    /**
     * 刷新工作经历列表
     */
    private void refreshWorkList() {
        try {
            // Clears old rows first, so repeated calls after each work edit do not stack duplicate
            // entries.
            addWorkItemLayout.removeAllViews();

            // The empty-work prompt is hidden when entries exist, but this method never shows it
            // again.
            if (workArray != null && workArray.length() > 0) {
                noWorkPromptText.setVisibility(View.GONE);
            }

            // The loop reads workArray directly, so callers set it before calling; the loop has no
            // null check of its own.
            for (int i = 0; i < workArray.length(); i++) {
                JSONObject workJsonObject = workArray.getJSONObject(i);
                String isVoice = workJsonObject.optString("is_voice");
                // Overwritten on each iteration, so resumeId ends up holding the last entry's
                // value.
                resumeId = workJsonObject.optString("resume_id");

                View view;
                // is_voice "1" selects the voice layout; any other value, including a missing key,
                // uses the text layout.
                if (isVoice.equals("1")) {
                    // 语音工作经历
                    view = createVoiceWorkItem(workJsonObject);
                } else {
                    // 文字工作经历
                    view = createTextWorkItem(workJsonObject);
                }

                // A row whose construction failed returns null and is skipped, so one bad entry
                // does not stop the others.
                if (view != null) {
                    addWorkItemLayout.addView(view);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 填充期望信息
     */
    private void fillExpectInfo(JSONObject expectJsonObject) {
        try {
            // optString returns an empty string for missing keys, so absent salary data clears
            // both the code and the label.
            salaryCode = expectJsonObject.optString("salary");
            String salaryText = expectJsonObject.optString("salary_text");
            hopeSalaryText.setText(salaryText.equals("") ? "" : expectJsonObject.optString("salary_text"));

            // 期望地点
            areasArray = expectJsonObject.optJSONArray("areas");
            // Areas loaded from the server are joined with "+" in setArrayText.
            if (areasArray != null && areasArray.length() > 0) {
                setArrayText(areasArray, hopeWorkAddressText);
            } else {
                hopeWorkAddressText.setText("");
            }

            // 期望工作
            jobSortsArray = expectJsonObject.optJSONArray("jobsorts");
            if (jobSortsArray != null && jobSortsArray.length() > 0) {
                setArrayText(jobSortsArray, hopeWorkText);
            } else {
                hopeWorkText.setText("");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置数组文本
     */
    private void setArrayText(JSONArray jsonArray, TextView textView) {
        // Joins the "name" fields with "+", e.g. names A, B and C give "A+B+C"; the view is left
        // unchanged for an empty array or on a parse error.
        if (jsonArray.length() > 0) {
            try {
                StringBuffer text = new StringBuffer();
                for (int j = 0; j < jsonArray.length(); j++) {
                    JSONObject object = jsonArray.getJSONObject(j);
                    String name = object.getString("name");
                    // The first name has no leading separator, and each later name is prefixed
                    // with "+".
                    if (j == 0) {
                        text.append(name);
                    } else {
                        text.append("+" + name);
                    }
                }
                textView.setText(text.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 创建语音工作经历项
     */
    private View createVoiceWorkItem(JSONObject workJsonObject) {
        try {
            // Inflated without a parent; the layout parameters are then changed before
            // refreshWorkList adds it.
            View view = LayoutInflater.from(this).inflate(R.layout.activity_blue_resume_work_voice_item, null);
            TextView workTime = (TextView) view.findViewById(R.id.tv_workTime);
            TextView voiceTime = (TextView) view.findViewById(R.id.tv_voiceTime);
            RelativeLayout voiceAnim = (RelativeLayout) view.findViewById(R.id.rl_voiceAnimation);
            // The delete control is hidden because entries are edited or removed from the work
            // editor that a click opens.
            view.findViewById(R.id.tv_voiceDelete).setVisibility(View.GONE);

            // The duration in seconds is the text after the last "##" in the first voice URL, e.g.
            // a URL ending "##12" shows as 12"; a missing array or a non-numeric tail makes this
            // row return null.
            JSONArray contentVoiceJSONArray = workJsonObject.optJSONArray("content_voice");
            String url = contentVoiceJSONArray.optString(0);
            int time = Integer.valueOf(url.substring((url.lastIndexOf("##") + 2),
                    url.length()));
            voiceTime.setText(time + "\"");

            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) voiceAnim.getLayoutParams();
            int voiceWidth = CommonUtils.getDisplayMetrics(this).widthPixels;

            // The bar width scales with the duration: 5 s or less uses a quarter of the screen, 20
            // s or more uses half. On a 1080 px screen 10 s gives (1080/60)*5 + 270 = 360 px, and
            // the formula meets both limits exactly at 5 and 20 s.
            if (time >= 20) {
                params.width = voiceWidth / 2;
            } else if (time <= 5) {
                params.width = voiceWidth / 4;
            } else {
                params.width = (voiceWidth / 60) * (time - 5) + voiceWidth / 4;
            }
            voiceAnim.setLayoutParams(params);

            final String workId = workJsonObject.optString("work_id");
            String startTime = workJsonObject.optString("start_time");
            String endTime = workJsonObject.optString("end_time");
            // An empty formatted end time shows "至今" in its place.
            workTime.setText(CommonUtils.formatDate(startTime) + " - " +
                    (CommonUtils.formatDate(endTime).equals("") ? "至今" : CommonUtils.formatDate(endTime)));

            // The click captures this entry's id and JSON so the editor opens on the entry that
            // was tapped.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    requestParams.clear();
                    requestParams.put("is_voice", "1");
                    requestParams.put("work_id", workId);
                    // Sends the entry's full JSON, while the add button sends an empty workObject.
                    requestParams.put("workObject", workJsonObject.toString());
                    requestParams.put("whichPage", "BlueResumeEditActivity_EditWork");
                    requestParams.put("resume_id", resumeId);
                    CommonUtils.startActivity(BlueCreateAndEditResumeActivity.this,
                            BlueResumeEditWorkActivity.class, requestParams, REQUEST_ADD_WORK);
                }
            });

            return view;
        } catch (Exception e) {
            e.getLocalizedMessage();
        }
        return null;
    }

    /**
     * 创建文字工作经历项
     */
    private View createTextWorkItem(JSONObject workJsonObject) {
        try {
            // Position and company are shown together in tv_2; tv_3 is hidden further down.
            View view = LayoutInflater.from(this).inflate(R.layout.activity_blue_resume_work_text_item, null);
            TextView workTime = (TextView) view.findViewById(R.id.tv_1);
            TextView position = (TextView) view.findViewById(R.id.tv_2);
            TextView company = (TextView) view.findViewById(R.id.tv_3);

            final String workId = workJsonObject.optString("work_id");
            String startTime = workJsonObject.optString("start_time");
            String endTime = workJsonObject.optString("end_time");
            String positionText = workJsonObject.optString("station");
            // company_name uses getString, so an entry without it throws, and the row is skipped
            // as null.
            String companyText = workJsonObject.getString("company_name");

            String jobType = workJsonObject.optString("job_type");
            // job_type "3" adds the internship icon and "2" the part-time icon to the right of the
            // dates; other values add none.
            if (jobType.equals("3")) {
                workTime.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.mipmap.resume_internship_icon, 0);
            } else if (jobType.equals("2")) {
                workTime.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.mipmap.resume_parttime_icon, 0);
            }

            // An empty formatted end time shows " 至今"; otherwise the range is joined with "至".
            String startTimeText = CommonUtils.formatDate(startTime) +
                    (CommonUtils.formatDate(endTime).equals("") ? " 至今" : "至" + CommonUtils.formatDate(endTime));
            // The position text is coloured darker than the grey separator; the company name
            // follows in the default text colour.
            Spanned spanned = Html.fromHtml("<font color=#2b3233>" + positionText + "</font>" +
                    "  <font color=#797e80> | </font>" + companyText);
            workTime.setText(startTimeText);
            position.setText(spanned);
            company.setVisibility(View.GONE);

            // Same editor launch as the voice row, but with is_voice "0".
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    requestParams.clear();
                    requestParams.put("is_voice", "0");
                    requestParams.put("work_id", workId);
                    requestParams.put("workObject", workJsonObject.toString());
                    requestParams.put("whichPage", "BlueResumeEditActivity_EditWork");
                    requestParams.put("resume_id", resumeId);
                    CommonUtils.startActivity(BlueCreateAndEditResumeActivity.this,
                            BlueResumeEditWorkActivity.class, requestParams, REQUEST_ADD_WORK);
                }
            });

            return view;
        } catch (Exception e) {
            e.getLocalizedMessage();
        }
        return null;
    }

    @Override
    public void onBackPressed() {
        // The system back key uses the same confirmation flow as the title bar back button.
        exitWithConfirm();
    }

    /**
     * 带确认的退出（内容区可见时先弹窗确认）
     */
    public void exitWithConfirm() {
        // Confirmation is asked only while the form is visible; during loading or after a load
        // failure the screen closes at once.
        if (scrollView.getVisibility() == View.VISIBLE) {
            String hint = isEditMode ? "您还未保存修改内容，是否直接退出" : "您正在创建简历，是否直接退出";
            CommonHintDialog hintDialog = new CommonHintDialog(this, hint);
            hintDialog.setListener(new CommonHintDialog.HintDialogListener() {
                @Override
                public void onConfirm() {
                    // Both the confirm and direct-exit paths return RESULT_OK, even though nothing
                    // was saved; cancelling keeps the screen open.
                    setResult(RESULT_OK);
                    finish();
                }

                @Override
                public void onCancel() {

                }
            });
            hintDialog.show();
        } else {
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * 加载本地草稿数据
     */
    private void loadLocalDraft() {
        try {
            // Only create mode reads the local draft, so a loaded resume is never overwritten by
            // it.
            if (!isEditMode) {
                // Reads a JSON object from stored preferences; if it is empty, no fields are
                // prefilled here.
                String jsonObject = UserPrefs.getGuideRecommendData();
                if (!TextUtils.isEmpty(jsonObject)) {
                    JSONObject object = new JSONObject(jsonObject);
                    String code = object.optString("salary");
                    salaryCode = code;

                    String salary_text = object.optString("salary_text");
                    hopeSalaryText.setText(TextUtils.isEmpty(salary_text) ? "" : salary_text);

                    // getString throws if start_work or degree_text is missing, which skips the
                    // rest of the prefill, including the default area.
                    String start_work = object.getString("start_work");
                    startWorkTimeText.setText(TextUtils.isEmpty(start_work.trim()) ? "" :
                            CommonUtils.formatDate(start_work));

                    String degree_text = object.getString("degree_text");
                    eduText.setText(TextUtils.isEmpty(degree_text) ? "未知" : degree_text);
                    // The tag defaults to "1" when degree_id is absent, as in fillResumeData.
                    eduText.setTag(object.optString("degree_id", "1"));

                    // 检查是否需要填充期望工作
                    if (!TextUtils.isEmpty(salary_text) && !TextUtils.isEmpty(degree_text)) {
                        // Parses the number before "及", e.g. "5000及以上" gives 5000; a label without
                        // "及" or a non-numeric prefix throws and skips the rest of the prefill.
                        int i = salary_text.lastIndexOf("及");
                        String substring = salary_text.substring(0, i);
                        int salary_int = Integer.valueOf(substring);

                        // The expected job is prefilled only when the degree text occurs in the
                        // listed string and the salary is below 8000, e.g. "高中" with 5000
                        // qualifies while "本科" does not.
                        boolean show = "初中高中中专/中技".contains(degree_text) && salary_int < 8000;
                        if (show) {
                            jobSortsArray = object.optJSONArray("jobsorts");
                            if (jobSortsArray != null && jobSortsArray.length() > 0) {
                                setArrayText(jobSortsArray, hopeWorkText);
                            } else {
                                hopeWorkText.setText("");
                            }
                        }
                    }

                    // 默认工作地点
                    String areaJSONObject = JobUtils.getCache("13");
                    // The cached object from JobUtils becomes the only selected area, with its
                    // "name" shown.
                    if (!TextUtils.isEmpty(areaJSONObject)) {
                        JSONObject jsonObject1 = new JSONObject(areaJSONObject);
                        hopeWorkAddressText.setText(jsonObject1.optString("name"));
                        // Replaces any earlier area selection with a one-element array, in the
                        // same shape the area picker returns.
                        areasArray = new JSONArray();
                        areasArray.put(jsonObject1);
                    }
                }
            }
        } catch (Exception e) {
            // Any failure leaves whatever fields were already filled and shows the form anyway.
            e.getLocalizedMessage();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 保存birthday到全局变量
        if (birthdayText != null) {
            // Copies the birthday text into a static field of ResumeBaseInfoActivity, where it
            // outlives this screen.
            ResumeBaseInfoActivity.savedBirthday = birthdayText.getText().toString();
        }
    }
}
