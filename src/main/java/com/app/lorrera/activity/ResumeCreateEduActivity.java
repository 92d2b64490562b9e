/*
 * Collects a user's education and training entries during resume creation, keeps them in the
 * locally cached resume JSON under data.edu, and uploads that array. The page has two states,
 * switched by setPageState: a blank entry form (1) and a list of cached entries (2).
 * refreshEduList picks the state from the cache at start, after each local save, and when
 * ResumeEduActivity returns RESULT_OK for request code 258. In form state the save button
 * validates the form and appends it to the cache; in list state it sends the cached array through
 * the save_resume_json request. Static flags on ResumeBaseInfoActivity decide whether skipping is
 * offered, whether the graduate section shows, and which screen opens next.
 */
package com.app.lorrera.activity;

import android.text.InputType;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.lorrera.NetWorkRequest;
import com.app.lorrera.R;
import com.app.lorrera.callback.StringCallback;
import com.app.lorrera.utils.FileUtils;
import com.app.lorrera.utils.CommonUtils;
import com.app.lorrera.utils.DatePickerHelper;
import com.app.lorrera.utils.UserPrefs;
import com.app.lorrera.utils.ToastUtils;
import com.app.lorrera.widget.AlignTextView;
import com.app.lorrera.widget.SearchSuggestPopup;
import com.app.lorrera.widget.CommonHintDialog;

import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 创建简历-教育经历
 */
public class ResumeCreateEduActivity extends BaseActivity implements TextWatcher{
    /**
     * The graduate section appears only for academic entries when
     * ResumeBaseInfoActivity.isRecentWork is set. Its visibility also decides whether validateForm
     * checks grade points and the campus position; the education area is hidden in training mode.
     */
    private RelativeLayout graduateStateLayout, educationAreaLayout;
    private TextView startTimeView, endTimeView, educationView;
    private TextView goOnAddView, saveView, skipView, eduTypeView, wordCountView;
    private EditText schoolEdit, majorEdit, scoreEdit, fullScoreEdit, dutyEdit;
    private AlignTextView schoolNameView, majorNameView;
    private LinearLayout itemAreaLayout, okAreaLayout;
    /**
     * The divider under the end time is shown exactly when the graduate section is hidden, so one
     * of the two always separates the rows.
     */
    private View endTimeLineView;
    /**
     * Code of the chosen education level, read from the educationView tag in the picker callback
     * and stored as "degree" for academic entries; clearForm resets it to empty text.
     */
    private String educationLevel;
    /**
     * Both labels are compared in pickDate to choose a default month for an empty field: September
     * for enrollment, June for graduation.
     */
    private final String enterTimeLabel = "入学时间";
    private final String graduateTimeLabel = "毕业时间";
    /**
     * Reused across uploads; saveToServer clears it before putting its single "json" entry.
     */
    private HashMap<String, String> requestParams = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_resume_create_edu);
        // initViews must run before loadData, because loadData and setPageState use the views it
        // looks up.
        initViews();
        loadData();
    }

    private void initViews() {
        initTitleBar();
        setTitleRightVisible(false);
        setTitle("教育/培训经历");

        educationView = findViewById(R.id.tv_eduEducation);
        schoolNameView = findViewById(R.id.tv_schoolName);
        majorNameView = findViewById(R.id.tv_eduMajor);
        startTimeView = (TextView) findView(R.id.tv_eduStartTime);
        endTimeView = (TextView) findView(R.id.tv_eduEndTime);
        goOnAddView = (TextView) findViewAndBindClick(R.id.tv_createEduGoOnAdd, true);
        saveView = (TextView) findViewAndBindClick(R.id.tv_save, true);
        scoreEdit = findViewById(R.id.et_getPoint);
        fullScoreEdit = findViewById(R.id.et_fullPoint);
        schoolEdit = findViewById(R.id.et_eduSchool);
        majorEdit = findViewById(R.id.et_eduMajor);
        dutyEdit = findViewById(R.id.et_workJobContent);
        itemAreaLayout = findViewById(R.id.ll_create_edu_item_area);
        okAreaLayout = findViewById(R.id.ll_create_edu_ok_area);
        skipView = (TextView) findViewAndBindClick(R.id.tv_cancel, true);
        skipView.setText("跳  过");

        findViewAndBindClick(R.id.tv_save, true);
        graduateStateLayout = findViewById(R.id.rl_graduateState);
        findViewAndBindClick(R.id.rl_eduType, true);
        educationAreaLayout = (RelativeLayout) findViewAndBindClick(R.id.rl_educationArea, true);
        eduTypeView = findViewById(R.id.tv_eduType);
        wordCountView = findViewById(R.id.tv_schoolJobSize);
        endTimeLineView = findViewById(R.id.view_eduEndTimeLine);

        dutyEdit.addTextChangedListener(this);
        findViewAndBindClick(R.id.rl_eduStartTime, true);
        findViewAndBindClick(R.id.rl_eduEndTime, true);
        // The form starts as academic education with tag "1". validateForm and saveEduToCache
        // treat tag "2" as training, while the type picker callback treats any tag other than "1"
        // as training.
        eduTypeView.setTag("1");
        eduTypeView.setText("学历教育");
        fullScoreEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);//允许录入小数
        scoreEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);//允许录入小数
        //文本域字数限制
        InputFilter[] filters = new InputFilter[1];
        // The filter caps position text at 100 characters, and onTextChanged uses its own 100 for
        // the counter, so both values must change together.
        int MAXLENGTH = 100;
        filters[0] = new InputFilter.LengthFilter(MAXLENGTH);
        dutyEdit.setFilters(filters);

        // Attaches SearchSuggestPopup to the school and major inputs, passing the keys "school"
        // and "major".
        SearchSuggestPopup.show(this, schoolEdit, "school");
        SearchSuggestPopup.show(this, majorEdit, "major");
    }

    private void loadData() {
        skipView.setText("跳  过");
        // setPageState recomputes the skip button's visibility for whichever state refreshEduList
        // chooses.
        skipView.setVisibility(ResumeBaseInfoActivity.isNotHigherEducated ? View.VISIBLE : View.GONE);
        // The title bar's back control is turned off, but the system back key still reaches
        // onBackPressed, which asks for confirmation.
        setBackVisible(false);
        // Starting in academic mode also clears the school and major inputs and sets the graduate
        // section's visibility.
        setTrainingMode(false);
        refreshEduList();
    }

    /**
     * Rebuilds the page from the cached resume. A non-empty data.edu array shows the list (state
     * 2); an empty array or unparsable JSON shows the blank form (state 1). When the cached text
     * is blank, the page state is left as it was.
     */
    private void refreshEduList() {
        try {
            // Old item views are removed first so entries don't appear twice when this runs again
            // after a save or a return.
            okAreaLayout.removeAllViews();
            String resumeString = FileUtils.readUserText();
            if (!TextUtils.isEmpty(resumeString.trim())  ){
                // getJSONObject and getJSONArray throw JSONException when "data" or "edu" is
                // missing; the catch then shows the form.
                JSONArray eduArray = new JSONObject(resumeString).getJSONObject("data").getJSONArray("edu");
                if (eduArray != null && eduArray.length() > 0) {
                    setPageState(2);
                    renderEduItems(eduArray);
                } else {
                    setPageState(1);
                }
            }
        } catch (JSONException exception) {
            setPageState(1);
            exception.getLocalizedMessage();
        }
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        // Closes the keyboard before any picker, dialog or new screen opens.
        hideKeyboard();
        switch (view.getId()) {
            case R.id.rl_eduStartTime:
                pickDate(startTimeView, enterTimeLabel);
                break;
            case R.id.rl_eduEndTime:
                pickDate(endTimeView, graduateTimeLabel);
                break;
            case R.id.tv_createEduGoOnAdd:
                // Opens ResumeEduActivity to add another entry. Request code 258 makes
                // onActivityResult reload the list when it returns RESULT_OK.
                CommonUtils.startActivity(this, ResumeEduActivity.class, "whichPage", "ResumeCreateEduActivity",
                        258);
                break;
            // Skipping leaves without saving the form. The next screen is the work step when
            // workStartValid is set; otherwise it is the resume edit screen, unless
            // UserPrefs.getChange() is true. RESULT_OK is returned in every case.
            case R.id.tv_cancel:
                boolean isClose = UserPrefs.getChange();
                if (ResumeBaseInfoActivity.workStartValid) {
                    CommonUtils.startActivity(this, ResumeCreateWorkActivity.class);
                } else {
                    if (!isClose) {
                        CommonUtils.startActivity(this, ResumeEditActivity.class, "createResume", "success");
                    }
                }
                setResult(Activity.RESULT_OK);
                finish();
                break;
            case R.id.rl_eduType:
                // Type picker. Its callback turns training mode on when the tag is anything but
                // "1", and switching mode clears the school and major text.
                DatePickerHelper.getInstance().showPicker(this, eduTypeView, "17", "",
                        new DatePickerHelper.JobStateCallback() {
                            @Override
                            public void onSelected() {
                                setTrainingMode(!CommonUtils.getViewTag(eduTypeView).equals("1"));
                            }
                        });
                break;
            case R.id.rl_educationArea:
                // Education picker. The callback saves the chosen code in educationLevel. If an
                // enrollment time is set but no graduation time, it estimates one: 大专 adds 3
                // years, 本科 adds 4, both with month 07. Other levels leave the end time empty.
                DatePickerHelper.getInstance().showPicker(this, educationView, "12", "",
                        new DatePickerHelper.JobStateCallback() {
                            @Override
                            public void onSelected() {
                                educationLevel = CommonUtils.getViewTag(educationView);
                                if (TextUtils.isEmpty(endTimeView.getText().toString()) &&
                                        !TextUtils.isEmpty(startTimeView.getText().toString())) {
                                    if (educationView.getText().toString().equals("大专")) {
                                        // The year is added to 3 as integers before the string is
                                        // joined, so a year Y from formatYear gives (Y+3) followed
                                        // by "-07".
                                        endTimeView.setText(Integer.valueOf(CommonUtils.formatYear(startTimeView.getText().toString())) + 3 + "-07");
                                    } else if (educationView.getText().toString().equals("本科")) {
                                        endTimeView.setText(Integer.valueOf(CommonUtils.formatYear(startTimeView.getText().toString())) + 4 + "-07");
                                    }
                                }
                            }
                        });
                break;
            case R.id.tv_save:
                // In form state the button validates and stores the form; in list state it uploads
                // the cached list. setPageState sets its label to match.
                if (itemAreaLayout.getVisibility() == View.VISIBLE) {
                    validateForm();
                } else if (okAreaLayout.getVisibility() == View.VISIBLE) {
                    saveToServer();
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // 258 is the code used both for the add button and for opening an existing item in
            // ResumeEduActivity.
            case 258:
                if (resultCode == Activity.RESULT_OK) {
                    refreshEduList();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Checks the fields in order and stops at the first failure with a tip dialog. Only when every
     * check passes is the entry appended to the cache and the page reloaded, which switches it to
     * the list.
     */
    private void validateForm() {
        boolean isTraining = eduTypeView.getTag().toString().equals("2");
        // Grade points and campus position are checked only when the graduate section is visible
        // and the entry is academic.
        boolean isHighlightDisplay = graduateStateLayout.getVisibility() == View.VISIBLE && !isTraining;
        String aimDes = dutyEdit.getText().toString();
        String getPoint = scoreEdit.getText().toString();
        String fullPoint = fullScoreEdit.getText().toString();

        String schoolName = schoolEdit.getText().toString().trim();
        if (TextUtils.isEmpty(schoolName)) {
            showTipDialog(isTraining ? "请填写培训机构名称" : "请填写学校名称");
        } else if (schoolName.length() < (isTraining ? 2 : 4) || schoolName.length() > 30) {
            showTipDialog(isTraining ? "请输入2-30个字符的培训机构名称" : "请输入4-30个字符的学校名称");
        } else if (!isTraining && educationView.getText().toString().trim().equals("")) {
            showTipDialog("请选择学历");
        } else if (majorEdit.getText().toString().trim().equals("")) {
            showTipDialog(isTraining ? "请填写培训项目" : "请填写专业");
        } else if (majorEdit.getText().toString().trim().length() < 2
                || majorEdit.getText().toString().trim().length() > 20) {
            // The major or training project must be 2 to 20 trimmed characters.
            showTipDialog(isTraining ? "请输入2-20个字符的培训项目名称" : "请输入2-20个字符的专业名称");
        } else {
            String startTime = startTimeView.getText().toString();
            String endTime = endTimeView.getText().toString();
            if (startTime.trim().equals("")) {
                showTipDialog("请选择入学时间");
            } else if (endTime.trim().equals("")) {
                showTipDialog("请选择毕业时间");
            } else if (Integer.valueOf(startTime.trim().replaceAll("-", "0")) >= Integer.valueOf(endTime.trim().replaceAll("-", "0"))) {
                showTipDialog("结束时间必须大于开始时间");
            } else {
                //学历教育且显示在校表现区域时，校验绩点与校内职位
                if (isHighlightDisplay && (!TextUtils.isEmpty(getPoint) || !TextUtils.isEmpty(fullPoint))) {
                    if (!TextUtils.isEmpty(fullPoint) && TextUtils.isEmpty(getPoint)) {
                        showTipDialog("请输入在校所得绩点");
                        return;
                    } else if (TextUtils.isEmpty(fullPoint) && !TextUtils.isEmpty(getPoint)) {
                        showTipDialog("请输入在校满分绩点");
                        return;
                    }
                    double score1;
                    double score2;
                    // The inputs allow a decimal point, so text like "." can still reach parsing;
                    // the catch turns that into a tip instead of a crash.
                    try {
                        score1 = Double.valueOf(getPoint);
                        score2 = Double.valueOf(fullPoint);
                    } catch (NumberFormatException e) {
                        showTipDialog("请输入正确的绩点");
                        return;
                    }
                    if (score1 > 5) {
                        showTipDialog("在校绩点不能大于5");
                        return;
                    } else if (score2 > 5) {
                        showTipDialog("在校满分绩点不能大于5");
                        return;
                    } else if (score1 > score2) {
                        showTipDialog("在校所得绩点不能大于满分绩点");
                        return;
                    }
                }
                // Position text may be empty. If given, it must be at least 2 characters; the
                // 100-character maximum comes from the input filter.
                if (isHighlightDisplay && !TextUtils.isEmpty(aimDes) && aimDes.length() < 2) {
                    showTipDialog("请输入2-100字的校内职位");
                    return;
                }
                // The entry must be in the cache before refreshing, so that refreshEduList finds a
                // non-empty array and shows the list.
                saveEduToCache();
                refreshEduList();
            }
        }
    }

    /**
     * Switches the labels between school/major and institution/project, hides the education picker
     * for training, and clears both name inputs. The graduate section replaces the end-time
     * divider only for academic entries when ResumeBaseInfoActivity.isRecentWork is set.
     */
    private void setTrainingMode(boolean isTraining) {
        educationAreaLayout.setVisibility(isTraining ? View.GONE : View.VISIBLE);
        schoolNameView.setText(isTraining ? "培训机构" : "学校");
        majorNameView.setText(isTraining ? "培训项目" : "专业");
        schoolEdit.setText("");
        majorEdit.setText("");

        if (ResumeBaseInfoActivity.isRecentWork && !isTraining) {
            graduateStateLayout.setVisibility(View.VISIBLE);
            endTimeLineView.setVisibility(View.GONE);
        } else {
            graduateStateLayout.setVisibility(View.GONE);
            endTimeLineView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Uploads the whole cached edu array, wrapped as {"edu": [...]}, in the single "json"
     * parameter of the save_resume_json request.
     */
    private void saveToServer() {
        showLoadingDialog("保存中...");
        String eduString = FileUtils.readUserText();
        try {
            JSONArray eduArray = new JSONObject(eduString).getJSONObject("data").getJSONArray("edu");
            JSONObject json = new JSONObject();
            json.put("edu", eduArray);
            requestParams.clear();
            requestParams.put("json", json.toString());
        } catch (JSONException e) {
            hideLoadingDialog("保存失败", false, false);
            e.printStackTrace();
        }
        NetWorkRequest.request(ResumeCreateEduActivity.this, "save_resume_json", requestParams, new StringCallback() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    // getBoolean throws when "success" is missing, which ends in the catch with a
                    // failure toast.
                    boolean ret = json.getBoolean("success");
                    if (ret) {
                        // On success the next screen is the work step when workStartValid is set;
                        // otherwise it is the edit screen unless UserPrefs.getChange() is true.
                        // RESULT_OK is set only in that second branch, and the screen finishes
                        // either way.
                        if (ResumeBaseInfoActivity.workStartValid) {
                            CommonUtils.startActivity(ResumeCreateEduActivity.this, ResumeCreateWorkActivity.class);
                        } else {
                            boolean isClose = UserPrefs.getChange();
                            if (!isClose) {
                                CommonUtils.startActivity(ResumeCreateEduActivity.this, ResumeEditActivity.class, "createResume", "success");
                            }
                            setResult(Activity.RESULT_OK);
                        }
                        dismissLoadingDialog();
                        ToastUtils.showToast("保存成功");
                        finish();
                    } else {
                        dismissLoadingDialog();
                        // The server message is shown as it is; optString gives empty text when
                        // "msg" is absent.
                        ToastUtils.showToast(json.optString("msg"));
                    }
                } catch (JSONException e) {
                    dismissLoadingDialog();
                    ToastUtils.showToast("保存失败");
                    e.getLocalizedMessage();
                }
            }
        });
    }

    /**
     * Builds one entry from the form, appends it to data.edu in the cached resume, and writes the
     * whole resume back. Nothing is stored when the cached text is empty.
     */
    public void saveEduToCache() {
        try {
            String resumeString = FileUtils.readUserText();
            if (!TextUtils.isEmpty(resumeString)) {
                JSONObject resumeObj = new JSONObject(resumeString);
                JSONArray eduArray = resumeObj.getJSONObject("data").getJSONArray("edu");
                JSONObject newExp = new JSONObject();

                boolean isTraining = eduTypeView.getTag().toString().equals("2");
                // Each entry gets a fresh id from CommonUtils.generateId. List items pass it as
                // edu_id when they are opened for editing.
                newExp.put("edu_id", CommonUtils.generateId());
                // The picker fills in year and month only, so "-01" is appended to give the stored
                // times a day.
                newExp.put("start_time", startTimeView.getText().toString().trim() + "-01");
                newExp.put("end_time", endTimeView.getText().toString().trim() + "-01");
                newExp.put("school", schoolEdit.getText().toString().trim());
                newExp.put("major_desc", majorEdit.getText().toString().trim());
                // Training entries store degree "-1" and use the type label as degree_text.
                // renderEduItems and the item click handler rely on "-1" to mark training.
                newExp.put("degree", isTraining ? "-1" : educationLevel);
                newExp.put("degree_text", isTraining ? eduTypeView.getText().toString() : educationView.getText().toString().trim());
                newExp.put("duty", dutyEdit.getText().toString());
                // Grade points are stored as typed, and may be empty.
                newExp.put("score1", scoreEdit.getText().toString());
                newExp.put("score2", fullScoreEdit.getText().toString());
                eduArray.put(newExp);
                FileUtils.saveUserText(resumeObj.toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Resets every entry input and educationLevel; the entry type and training mode are left as
     * they are.
     */
    private void clearForm() {
        educationLevel = "";
        startTimeView.setText("");
        endTimeView.setText("");
        schoolEdit.setText("");
        majorEdit.setText("");
        educationView.setText("");
        scoreEdit.setText("");
        fullScoreEdit.setText("");
        dutyEdit.setText("");
    }

    /**
     * Adds one row per cached entry, in array order. The last row shows the end line instead of a
     * divider.
     */
    private void renderEduItems(JSONArray eduArray) {
        try {
            okAreaLayout.removeAllViews();
            for (int i = 0; i < eduArray.length(); i++) {
                JSONObject itemObj = eduArray.getJSONObject(i);
                boolean isLast = i == eduArray.length() - 1;
                String eduId = itemObj.getString("edu_id");
                String eduType = itemObj.optString("degree");
                // Training titles read "school/major"; academic titles read
                // "degree_text/school/major". Both use one dark font colour via Html.fromHtml.
                Spanned titleText = eduType.equals("-1") ?
                        Html.fromHtml("<font color=#2b3233>" + itemObj.getString("school") + "/"
                                + itemObj.getString("major_desc")
                                + " </font>") :
                        Html.fromHtml("<font color=#2b3233>" + itemObj.getString("degree_text") + "/"
                                + itemObj.getString("school") + "/" + itemObj.getString("major_desc") + " </font>");
                // The time text is "start 至 end", with 今 when the formatted end time is empty. The
                // description is passed empty, so that line stays hidden.
                View itemView = createEduItemView(isLast,
                        CommonUtils.formatDate(itemObj.getString("start_time")) + " 至 " +
                                (CommonUtils.formatDate(itemObj.getString("end_time")).equals("") ? "今" :
                                        CommonUtils.formatDate(itemObj.getString("end_time"))),
                        titleText, "", "edu_id", eduId, ResumeEduActivity.class, eduType.equals("-1"));
                okAreaLayout.addView(itemView);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private View createEduItemView(boolean isLast, CharSequence timeText, CharSequence titleText, CharSequence descText
            , final String keyName, final String keyValue, final Class targetClass, final boolean isTraining) {
        // Inflated without a parent; renderEduItems adds it to okAreaLayout.
        View itemView = LayoutInflater.from(this).inflate(R.layout.activity_resume_content_item, null);
        View dividerLine = itemView.findViewById(R.id.view1);
        View endLine = itemView.findViewById(R.id.view2);
        TextView timeView = itemView.findViewById(R.id.tv_1);
        TextView titleViewInner = itemView.findViewById(R.id.tv_2);
        TextView descView = itemView.findViewById(R.id.tv_3);
        timeView.setText(timeText);
        titleViewInner.setText(titleText);
        descView.setText(descText);
        // Each of the three text lines is hidden when its text is empty.
        timeView.setVisibility(TextUtils.isEmpty(timeText) ? View.GONE : View.VISIBLE);
        titleViewInner.setVisibility(TextUtils.isEmpty(titleText) ? View.GONE : View.VISIBLE);
        descView.setVisibility(TextUtils.isEmpty(descText) ? View.GONE : View.VISIBLE);
        // Training rows get the training icon at the end of the time line.
        if (isTraining) {
            timeView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.mipmap.resume_train_icon, 0);
        }
        if (isLast) {
            endLine.setVisibility(View.VISIBLE);
            dividerLine.setVisibility(View.GONE);
        } else {
            endLine.setVisibility(View.GONE);
            dividerLine.setVisibility(View.VISIBLE);
        }
        // Clicking a row opens targetClass with the key/value pair, edu_type "-1" or "1", and
        // whichPage. It uses request 258, so a RESULT_OK return reloads the list.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ResumeCreateEduActivity.this, targetClass);
                intent.putExtra(keyName, keyValue);
                intent.putExtra("edu_type", isTraining ? "-1" : "1");
                intent.putExtra("whichPage", "ResumeCreateEduActivity");
                startActivityForResult(intent, 258);
            }
        });
        return itemView;
    }

    /**
     * 设置页面形态
     *
     * @param pageState 1：添加表单 2：项目列表
     */
    public void setPageState(int pageState) {
        // Only 1 and 2 are meaningful: 2 shows the list and the continue-add button, 1 shows the
        // form. Any other value hides both areas.
        okAreaLayout.setVisibility(pageState == 2 ? View.VISIBLE : View.GONE);
        itemAreaLayout.setVisibility(pageState == 1 ? View.VISIBLE : View.GONE);
        goOnAddView.setVisibility(pageState == 2 ? View.VISIBLE : View.GONE);
        if (pageState == 1) {
            // The form is cleared before the default times below are filled in.
            clearForm();//表单数据初始化
        }
        // Skip is offered only in form state, and only when
        // ResumeBaseInfoActivity.isNotHigherEducated is set.
        skipView.setVisibility(pageState == 1 && ResumeBaseInfoActivity.isNotHigherEducated ? View.VISIBLE : View.GONE);
        saveView.setText(pageState == 2 ? "下一步" : "保存");
        if (pageState == 1) {
            // An empty enrollment time defaults to September, 18 years after the birth year: birth
            // year Y gives (Y+18)-09.
            if (TextUtils.isEmpty(startTimeView.getText().toString()) && !TextUtils.isEmpty(ResumeBaseInfoActivity.savedBirthday)) {
                startTimeView.setText(Integer.valueOf(CommonUtils.formatYear(ResumeBaseInfoActivity.savedBirthday)) + 18 + "-09");
            }
            // Uses the same 3-year and 4-year graduation estimate as the education picker
            // callback, applied when a level text is already present.
            if (TextUtils.isEmpty(endTimeView.getText().toString()) && !TextUtils.isEmpty(educationView.getText().toString())
                    && !TextUtils.isEmpty(startTimeView.getText().toString())) {
                if (educationView.getText().toString().equals("大专")) {
                    endTimeView.setText(Integer.valueOf(CommonUtils.formatYear(startTimeView.getText().toString())) + 3 + "-07");
                } else if (educationView.getText().toString().equals("本科")) {
                    endTimeView.setText(Integer.valueOf(CommonUtils.formatYear(startTimeView.getText().toString())) + 4 + "-07");
                }
            }
        }
    }

    /**
     * Chooses the picker's starting value. For "至今" it is the current year and month; for an empty
     * enrollment or graduation field it is September or June of this year; otherwise it is the
     * field's own text.
     */
    private void pickDate(TextView view, String type) {
        String dateString = view.getText().toString().trim();
        Calendar calendar = Calendar.getInstance();
        if (view.getText().toString().trim().equals("至今")) {
            // Calendar.MONTH is zero-based, hence the +1; %02d pads the month to two digits.
            dateString = String.format("%d-%02d", calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1);
        } else if (type.equals(enterTimeLabel) && TextUtils.isEmpty(dateString)) {
            dateString = calendar.get(Calendar.YEAR) + "-09";
        } else if (type.equals(graduateTimeLabel) && TextUtils.isEmpty(dateString)) {
            dateString = calendar.get(Calendar.YEAR) + "-06";
        }
        DatePickerHelper.getInstance().showPicker(this, view, dateString, 2, "5", "");
    }

    @Override
    public void onBackPressed() {
        // Back asks for confirmation. Confirming finishes without storing the form and without
        // setting a result here; cancelling keeps the screen open.
        final CommonHintDialog dialog = new CommonHintDialog(this, "您正在创建，是否直接退出");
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

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // The counter shows the current length out of 100; a toast appears only if the length goes
        // above 100.
        int MAXLENGTH = 100;
        if (s.length() <= MAXLENGTH) {
            wordCountView.setText(s.length() + "/" + MAXLENGTH);
        } else {
            ToastUtils.showToast("最多输入" + MAXLENGTH + "个字");
        }

    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
