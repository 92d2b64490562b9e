/*
 * Edits one education or training entry of the user's resume. The entry lives either in a locally
 * saved resume file, when the page was opened from the create flow, or in the cached resume JSON,
 * which is also saved to the server. onCreate builds the views, then loadIntentData reads the
 * entry id, origin page and type from the Intent and calls loadEduDetail to fill the form from the
 * matching item of the "edu" array. Save and delete validate the form. They then either rewrite
 * the local file and finish, or send save_resume/delete_resume requests and mirror a successful
 * result locally through updateLocalEdu. The tag on eduTypeView ("1" education, "2" training) is
 * the shared state that every step reads to choose between the two kinds.
 */
package com.app.lorrera.activity;

import android.text.Editable;
import android.text.TextWatcher;

//类功能: 增加教育经历页面
public class ResumeEduActivity extends com.app.lorrera.activity.BaseActivity implements TextWatcher {

    /**
     * Cache that the constructor reads, keyed by the current user id; updateLocalEdu writes the
     * edited resume back through it.
     */
    private com.app.lorrera.data.ResumeCache resumeStore;
    /**
     * Parsed cached resume. It stays null when there is no entry, the entry has no content, or
     * parsing fails, and then loadEduDetail and updateLocalEdu skip the cache path.
     */
    private org.json.JSONObject resumeData = null;

    private android.widget.TextView   degreeText;       // 学历
    private android.widget.TextView   wordCountView;    // 校内职位字数
    private android.widget.TextView   startTimeView;    // 入学时间
    private android.widget.TextView   endTimeView;      // 毕业时间
    private android.widget.EditText   dutyInput;        // 校内职位内容
    private android.widget.EditText   scoreInput;       // 获得得分
    private android.widget.EditText   fullScoreInput;   // 满分
    private android.widget.TextView   deleteButton;     // 底部删除按钮
    private android.widget.EditText   schoolInput;      // 学校名称/培训机构
    private android.widget.RelativeLayout educationAreaLayout; // 教育层次框布局
    private android.widget.TextView eduTypeView;   //教育经历类型
    private android.widget.RelativeLayout eduTypeLayout; //教育经历类型框布局
    private android.widget.RelativeLayout graduateStateLayout;   // 毕业/在读框布局
    private android.widget.EditText majorInput; // 学校专业/培训项目
    private com.app.lorrera.widget.AlignTextView majorLabel;  // 学校专业/培训项目标题
    private com.app.lorrera.widget.AlignTextView schoolLabel; // 学校/培训机构标题
    private android.view.View endTimeLine;

    /**
     * Request parameters shared by save and delete. deleteEdu clears them before filling; saveEdu
     * only puts keys, and adds duty and the scores only when isRecentWork holds.
     */
    private java.util.HashMap<String, String> params = new java.util.HashMap<>();
    /**
     * An empty id means a new entry. It is set from the Intent, from the server reply after a
     * first save, or from generateId in the create flow.
     */
    private String eduId    = "";
    /**
     * Degree code taken from the degree picker's tag or from the loaded item; the value "-1" marks
     * a training entry.
     */
    private String degree   = "";
    private java.lang.String pageSource = "";

    private final String startTimeLabel = "入学时间";
    private final String endTimeLabel   = "毕业时间";

    /**
     * Runs before onCreate, so the cached resume is parsed once when the activity is built; a JSON
     * error is only printed and leaves resumeData null.
     */
    public ResumeEduActivity(){
        resumeStore = com.app.lorrera.data.DataManager.getInstance().getResumeCache();
        com.app.lorrera.callback.CacheEntry resumeEntry = resumeStore.getEntry(com.app.lorrera.utils.CommonUtils.getUserId());
        if (resumeEntry != null) {
            try {
                if (resumeEntry.getContent() != null) {
                    resumeData = new org.json.JSONObject(resumeEntry.getContent());
                }
            } catch (org.json.JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initViews must run before loadIntentData, because the latter uses eduTypeView,
        // deleteButton and eduTypeLayout.
        setContentView(com.app.lorrera.R.layout.activity_resume_edu);
        initViews();
        loadIntentData();
    }

    // 功能描述:    初始化变量
    private void initViews() {
        initTitleBar();
        setTitleRightVisible(false);
        setTitle("教育/培训经历");
        degreeText            	= (android.widget.TextView) findView(com.app.lorrera.R.id.tv_eduEducation);
        schoolLabel               	= findViewById(com.app.lorrera.R.id.tv_schoolName);
        majorLabel                	= findViewById(com.app.lorrera.R.id.tv_eduMajor);
        startTimeView         		= (android.widget.TextView) findView(com.app.lorrera.R.id.tv_eduStartTime);
        endTimeView           		= (android.widget.TextView) findView(com.app.lorrera.R.id.tv_eduEndTime);
        scoreInput              	= findViewById(com.app.lorrera.R.id.et_getPoint);
        fullScoreInput            	= findViewById(com.app.lorrera.R.id.et_fullPoint);
        schoolInput             	= findViewById(com.app.lorrera.R.id.et_eduSchool);
        majorInput              	= findViewById(com.app.lorrera.R.id.et_eduMajor);
        dutyInput                   = findViewById(com.app.lorrera.R.id.et_workJobContent);
        // The bottom button deletes the entry; its clicks arrive in onClick under tv_cancel, and
        // loadIntentData hides it for new entries.
        deleteButton          		= (android.widget.TextView) findViewAndBindClick(com.app.lorrera.R.id.tv_cancel, true);
        deleteButton.setText("删  除");
        findViewAndBindClick(com.app.lorrera.R.id.tv_save, true);
        graduateStateLayout       	= findViewById(com.app.lorrera.R.id.rl_graduateState);
        eduTypeLayout               = (android.widget.RelativeLayout) findViewAndBindClick(com.app.lorrera.R.id.rl_eduType, true);
        educationAreaLayout         = (android.widget.RelativeLayout) findViewAndBindClick(com.app.lorrera.R.id.rl_educationArea, true);
        eduTypeView                 = findViewById(com.app.lorrera.R.id.tv_eduType);
        wordCountView               = findViewById(com.app.lorrera.R.id.tv_schoolJobSize);
        endTimeLine               	= findViewById(com.app.lorrera.R.id.view_eduEndTimeLine);
        // The activity itself is the watcher; onTextChanged keeps the word counter for the duty
        // text up to date.
        dutyInput.addTextChangedListener(this);
        findViewAndBindClick(com.app.lorrera.R.id.rl_eduStartTime, true);
        findViewAndBindClick(com.app.lorrera.R.id.rl_eduEndTime, true);
        // Default is education (tag "1"); loadIntentData overrides it from the Intent right after.
        eduTypeView.setTag("1"); // 教育经历/学历类型标签
        eduTypeView.setText("学历教育");
        // Both score fields accept decimal numbers, which saveEdu parses with Double.valueOf.
        fullScoreInput.setInputType(android.text.InputType.TYPE_CLASS_NUMBER | android.text.InputType.TYPE_NUMBER_FLAG_DECIMAL);
        scoreInput.setInputType(android.text.InputType.TYPE_CLASS_NUMBER | android.text.InputType.TYPE_NUMBER_FLAG_DECIMAL);
        // Caps the duty text at 100 characters, the same limit the counter and the save check use.
        android.text.InputFilter[] dutyFilters = new android.text.InputFilter[]{
                new android.text.InputFilter.LengthFilter(100)
        };
        dutyInput.setFilters(dutyFilters);
        com.app.lorrera.widget.SearchSuggestPopup.show(this, schoolInput, "school");
        com.app.lorrera.widget.SearchSuggestPopup.show(this, majorInput, "major");
    }

    // 功能描述:    加载Intent数据
    private void loadIntentData(){
        eduId = getIntent().getStringExtra("edu_id");
        pageSource = getIntent().getStringExtra("whichPage");
        java.lang.String typeEduStr = getIntent().getStringExtra("edu_type");
        // Only an edu_type of "-1" selects training (tag "2"); any other value, including a
        // missing extra, selects education.
        eduTypeView.setTag("-1".equals(typeEduStr) ? "2" : "1");
        eduTypeView.setText("-1".equals(typeEduStr) ? "职业技能培训" : "学历教育");
        // Delete is offered only for an existing entry, and the type chooser only for a new one,
        // so an existing entry takes its type from its degree in loadEduDetail.
        deleteButton.setVisibility(android.text.TextUtils.isEmpty(eduId) ? android.view.View.GONE : android.view.View.VISIBLE); // 删除
        eduTypeLayout.setVisibility(android.text.TextUtils.isEmpty(eduId) ? android.view.View.VISIBLE : android.view.View.GONE); // 教育经历类型
        // Called before loadEduDetail because applyEduTypeUi clears the school and major inputs;
        // loadEduDetail refills them afterwards.
        applyEduTypeUi("-1".equals(typeEduStr));
        loadEduDetail();
    }

    // 功能描述:    点击事件回调
    @Override
    public void onClick(android.view.View view) {
        super.onClick(view);
        // Hides the soft keyboard first so pickers and dialogs are not covered by it.
        hideKeyboard();
        switch (view.getId()) {
            case com.app.lorrera.R.id.rl_eduType: // 教育经历类型
                com.app.lorrera.utils.DatePickerHelper.getInstance().showPicker(this, eduTypeView, "17", "", new com.app.lorrera.utils.DatePickerHelper.JobStateCallback() {
                    @Override
                    public void onSelected() {
                        // After the picker updates the tag, any value other than "1" switches the
                        // form to training.
                        applyEduTypeUi(!com.app.lorrera.utils.CommonUtils.getViewTag(eduTypeView).equals("1"));
                    }
                });
                break;
            case com.app.lorrera.R.id.rl_educationArea: // 选择学历
                com.app.lorrera.utils.DatePickerHelper.getInstance().showPicker(this, degreeText, "12", "", new com.app.lorrera.utils.DatePickerHelper.JobStateCallback() {
                    @Override
                    public void onSelected() {
                        // After a degree is chosen, the end time is filled in only when it is
                        // still empty and a start time exists. With start year Y, 大专 gives
                        // (Y+3)-07 and 本科 gives (Y+4)-07; any other degree leaves it empty.
                        degree = com.app.lorrera.utils.CommonUtils.getViewTag(degreeText);
                        if (!android.text.TextUtils.isEmpty(endTimeView.getText().toString())) {
                            return;
                        } else if(android.text.TextUtils.isEmpty(startTimeView.getText().toString()))
                            return;
                        if (degreeText.getText().toString().equals("大专")) {
                            int addTime = Integer.valueOf(com.app.lorrera.utils.CommonUtils.formatYear(startTimeView.getText().toString())) + 3;
                            endTimeView.setText(addTime+"-07");
                        } else if(degreeText.getText().toString().equals("本科")) {
                            int addTime = Integer.valueOf(com.app.lorrera.utils.CommonUtils.formatYear(startTimeView.getText().toString())) + 4;
                            endTimeView.setText(addTime+"-07");
                        }
                    }
                });
                break;
            case com.app.lorrera.R.id.rl_eduStartTime:
                showDatePicker(startTimeView, startTimeLabel);
                break;
            case com.app.lorrera.R.id.rl_eduEndTime:
                showDatePicker(endTimeView, endTimeLabel);
                break;
            case com.app.lorrera.R.id.tv_cancel:
                // Deletion goes through a confirm dialog; only onConfirm calls deleteEdu.
                com.app.lorrera.widget.CommonHintDialog dialog = new com.app.lorrera.widget.CommonHintDialog(this, "是否确定删除此信息", "确定", "取消");
                dialog.setListener(new com.app.lorrera.widget.CommonHintDialog.HintDialogListener() {
                    @Override
                    public void onConfirm() {
                        deleteEdu();
                    }

                    @Override
                    public void onCancel() {
                    }
                });
                dialog.show();
                break;
            case com.app.lorrera.R.id.tv_save:
                saveEdu();
                break;
            default:
                break;
        }
    }

    // 功能描述:    返回上一层
    @Override
    public void onBackClick(){
        super.onBackClick();
        // Routes the title-bar back button to onBackPressed so it shows the same exit
        // confirmation.
        onBackPressed();
    }

    // 功能描述:    是否是从创建页面发起的编辑简历的请求。
    //output   :    boolean
    private boolean isFromCreatePage(){
        // Guards against a null extra before comparing the origin page name.
        return !android.text.TextUtils.isEmpty(pageSource) && pageSource.equals("ResumeCreateEduActivity");
    }


    // 功能描述:    加载详情
    private void loadEduDetail() {
        // Fills the form only for an existing entry, then applies default start and end times to
        // whatever is still empty; a new entry gets only the defaults.
        try {
            if(!android.text.TextUtils.isEmpty(eduId)){
                org.json.JSONArray jsonArray = null;
                // The create flow reads the resume from the local file; otherwise the cache is
                // used only when the resume flag is set and the cache parsed.
                if (isFromCreatePage()) { // 创建简历
                    String content = com.app.lorrera.utils.FileUtils.readUserText();
                    if (!android.text.TextUtils.isEmpty(content)) {
                        jsonArray = new org.json.JSONObject(content).getJSONObject("data").getJSONArray("edu");
                    }
                } else if (com.app.lorrera.utils.UserPrefs.getResumeFlag() && resumeData != null) {  // 更新简历
                    jsonArray = resumeData.getJSONObject("data").getJSONArray("edu");
                }
                if (jsonArray != null && jsonArray.length() > 0) {
                    for (int i=0; i<jsonArray.length(); i++) {
                        org.json.JSONObject item = jsonArray.getJSONObject(i);
                        // Entries are matched by edu_id. The loop does not stop at the first
                        // match, so with duplicate ids the last match fills the form.
                        if (item.optString("edu_id").equals(eduId)) {
                            eduId       	   = item.optString("edu_id");
                            degree             = item.optString("degree");
                            // A degree of "-1" marks training. applyEduTypeUi clears school and
                            // major here, which is why they are set only after this step.
                            if (degree.equals("-1")) {
                                eduTypeView.setTag("2");
                                applyEduTypeUi(true);
                            } else {
                                eduTypeView.setTag("1");
                                applyEduTypeUi(false);
                            }
                            // For training entries the degree text is left blank, since the degree
                            // row is hidden for them.
                            degreeText.setText(item.optString("degree_text").equals("职业技能培训") ? "" : item.optString("degree_text"));
                            majorInput.setText(item.optString("major_desc"));
                            schoolInput.setText(item.optString("school"));
                            startTimeView.setText(com.app.lorrera.utils.CommonUtils.formatDate(item.optString("start_time")));
                            java.lang.String endStr = item.optString("end_time");
                            // An empty end_time is shown as the current year and month.
                            // Calendar.MONTH counts from 0, so index 2 becomes 3 and gets the "-0"
                            // prefix, giving "-03", while 11 gives "-11".
                            java.util.Calendar c = java.util.Calendar.getInstance();
                            int month = c.get(java.util.Calendar.MONTH)+1;
                            java.lang.String endDate1 = c.get(java.util.Calendar.YEAR)+(month < 10 ? "-0" : "-")+month;
                            endTimeView.setText(android.text.TextUtils.isEmpty(endStr) ? endDate1 : com.app.lorrera.utils.CommonUtils.formatDate(endStr));
                            dutyInput.setText(item.optString("duty"));
                            scoreInput.setText(item.optString("score1"));
                            fullScoreInput.setText(item.optString("score2"));
                        }
                    }
                }
            }
            // With no start time, the start defaults to September of the year the user turns 18,
            // taken from the birthday saved on the base-info page: a birth year Y gives (Y+18)-09.
            if (android.text.TextUtils.isEmpty(startTimeView.getText().toString())
                    && !android.text.TextUtils.isEmpty(com.app.lorrera.activity.ResumeBaseInfoActivity.savedBirthday)) {
                int addTime = Integer.valueOf(com.app.lorrera.utils.CommonUtils.formatYear(com.app.lorrera.activity.ResumeBaseInfoActivity.savedBirthday)) + 18;
                startTimeView.setText(addTime+"-09");
            }
            // Stops here when an end time is already known, so a loaded or default end time is
            // never overwritten.
            if(!android.text.TextUtils.isEmpty(endTimeView.getText().toString())) {
                return;
            }
            // Same duration rule as the degree picker callback: 大专 adds 3 years, 本科 adds 4, and
            // both end in July.
            if(!android.text.TextUtils.isEmpty(degreeText.getText().toString())&&!android.text.TextUtils.isEmpty(startTimeView.getText().toString())){
                if (degreeText.getText().toString().equals("大专")) {
                    int addTime = Integer.valueOf(com.app.lorrera.utils.CommonUtils.formatYear(startTimeView.getText().toString())) + 3;
                    endTimeView.setText(addTime+"-07");
                } else if(degreeText.getText().toString().equals("本科")) {
                    int addTime = Integer.valueOf(com.app.lorrera.utils.CommonUtils.formatYear(startTimeView.getText().toString())) + 4;
                    endTimeView.setText(addTime+"-07");
                }
            }
        } catch (org.json.JSONException e) {
            // A malformed resume JSON only prints the error; fields filled so far stay as they
            // are.
            e.printStackTrace();
        }
    }

    // 功能描述:    保存编辑内容
    private void saveEdu() {
        // Training is decided by the type tag, not by the degree field.
        boolean isTrainType = eduTypeView.getTag().toString().equals("2");
        // Score and duty checks and upload apply only when the graduate-state row is shown, which
        // applyEduTypeUi allows only for education entries.
        boolean isRecentWork = graduateStateLayout.getVisibility() == android.view.View.VISIBLE && !isTrainType;
        String jobText       = dutyInput.getText().toString();
        String scoreText     = scoreInput.getText().toString();
        String fullScoreText = fullScoreInput.getText().toString();
        // Checks run in order and the first failure shows a tip and returns without saving.
        if (schoolInput.getText().toString().trim().equals("")) {
            showTipDialog(isTrainType ? "请填写培训机构名称" : "请填写学校名称");
            return;
        } else if (schoolInput.getText().toString().trim().length() < (isTrainType ? 2 : 4)
                || schoolInput.getText().toString().trim().length() > 30) {
            showTipDialog(isTrainType ? "请输入2-30个字符的培训机构名称" : "请输入4-30个字符的学校名称");
            return;
        } else if (!isTrainType && degreeText.getText().toString().trim().equals("")) {
            showTipDialog("请选择学历");
            return;
        } else if (majorInput.getText().toString().trim().equals("")) {
            showTipDialog(isTrainType ? "请填写培训项目" : "请填写专业");
            return;
        } else if (majorInput.getText().toString().trim().length() < 2
                || majorInput.getText().toString().trim().length() > 20) {
            showTipDialog(isTrainType ? "请输入2-20个字符的培训项目名称" : "请输入2-20个字符的专业名称");
            return;
        }
        String startTimeStr = startTimeView.getText().toString();
        String endTimeStr = endTimeView.getText().toString();
        if (startTimeStr.trim().equals("")) {
            showTipDialog("请选择入学时间");
            return;
        } else if (endTimeStr.trim().equals("")) {
            showTipDialog("请选择毕业时间");
            return;
        }
        // Dates are compared as numbers after replacing "-" with "0": "2018-09" becomes 2018009
        // and "2022-07" becomes 2022007. A start equal to or later than the end is rejected, and
        // the comparison assumes a four-digit year and two-digit month.
        if (Integer.valueOf(startTimeStr.trim().replaceAll("-", "0"))
                >= Integer.valueOf(endTimeStr.trim().replaceAll("-", "0"))) {
            showTipDialog("结束时间必须大于开始时间");
            return;
        }
        if (isRecentWork) {
            // Scores are optional, but once one is given both are required.
            if (!android.text.TextUtils.isEmpty(scoreText) || !android.text.TextUtils.isEmpty(fullScoreText)) {
                if(!android.text.TextUtils.isEmpty(fullScoreText)&& android.text.TextUtils.isEmpty(scoreText)){
                    showTipDialog("请输入在校所得绩点");
                    return;
                }
                if(android.text.TextUtils.isEmpty(fullScoreText)&& !android.text.TextUtils.isEmpty(scoreText)){
                    showTipDialog("请输入在校满分绩点");
                    return;
                }
                double mScoreText;
                double mFullScoreText;
                try {
                    // Non-numeric input such as "3..5" throws NumberFormatException, which is
                    // reported as an invalid score.
                    mScoreText = Double.valueOf(scoreText);
                    mFullScoreText = Double.valueOf(fullScoreText);
                } catch (NumberFormatException e) {
                    showTipDialog("请输入正确的绩点");
                    return;
                }
                // The full score may not exceed 5 and the earned score may not exceed it: 3.5 out
                // of 4 passes, while 4.2 out of 4 is rejected.
                if (mFullScoreText > 5) {
                    showTipDialog("在校满分绩点不能大于5");
                    return;
                }else if(mScoreText > mFullScoreText){
                    showTipDialog("在校所得绩点不能大于满分绩点");
                    return;
                }
            }

        }
        if (isRecentWork) {
            // Duty is optional, but if given it needs at least 2 characters; the upper bound of
            // 100 comes from the input filter.
            if (!android.text.TextUtils.isEmpty(jobText) && jobText.length() < 2) {
                showTipDialog("请输入2-100字的校内职位");
                return;
            }
        }
        // The create flow saves only to the local file, with type 1 when the entry is new and 2
        // when it exists, and never contacts the server.
        if (isFromCreatePage()) { // 创建简历
            updateLocalEdu(android.text.TextUtils.isEmpty(eduId) ? 1 : 2);
            setResult(android.app.Activity.RESULT_OK);
            finish();
        } else {
            showLoadingDialog("保存中...");
            params.put("part", "edu");
            params.put("div_id", eduId);
            params.put("edu_id", eduId);
            // The server gets a full date with day 01 appended, so "2018-09" is sent as
            // "2018-09-01".
            params.put("start_time", startTimeStr + "-01");
            params.put("end_time", endTimeStr + "-01");
            params.put("school", schoolInput.getText().toString());
            params.put("major_desc", majorInput.getText().toString());
            // Training entries send degree "-1" and the type label as degree_text, instead of the
            // degree picker's values.
            params.put("degree", isTrainType ? "-1" : degree);
            params.put("degree_text", isTrainType ? eduTypeView.getText().toString() : degreeText.getText().toString());
            if (isRecentWork) {
                params.put("duty", jobText);
                params.put("score1", scoreText);
                params.put("score2", fullScoreText);
            }
            com.app.lorrera.NetWorkRequest.request(this, "save_resume", params,
                    new com.app.lorrera.callback.StringCallback() {
                        @Override
                        public void onResponse(String content) {
                            try {
                                org.json.JSONObject json = new org.json.JSONObject(content);
                                if (json.getBoolean("success")) {
                                    // For a new entry the server returns its id in data.edu_id. It
                                    // is stored before updateLocalEdu(1) so the cached entry
                                    // carries the server id.
                                    if(android.text.TextUtils.isEmpty(eduId)){
                                        org.json.JSONObject dataStr = json.getJSONObject("data");
                                        eduId = dataStr.optString("edu_id");
                                        updateLocalEdu(1);
                                    }else {
                                        updateLocalEdu(2);
                                    }
                                    // RESULT_OK lets the calling page know the resume changed.
                                    setResult(android.app.Activity.RESULT_OK);
                                    dismissLoadingDialog();
                                    com.app.lorrera.utils.ToastUtils.showToast("保存成功");
                                    ResumeEduActivity.this.finish();
                                } else {
                                    // When success is false, the server's msg is shown and the
                                    // page stays open for another try.
                                    dismissLoadingDialog();
                                    com.app.lorrera.utils.ToastUtils.showToast(json.optString("msg"));
                                }
                            } catch (org.json.JSONException e) {
                                dismissLoadingDialog();
                                com.app.lorrera.utils.ToastUtils.showToast("保存失败");
                                e.getLocalizedMessage();
                            }
                        }
                    });
        }
    }

    // 功能描述:    删除
    private void deleteEdu() {
        // In the create flow the entry is removed from the local file only.
        if (isFromCreatePage()) { // 创建简历
            updateLocalEdu(3);
            setResult(android.app.Activity.RESULT_OK);
            finish();
        } else {
            // The server delete, and with it the local removal, happens only when the resume flag
            // is set; otherwise confirming does nothing.
            if (com.app.lorrera.utils.UserPrefs.getResumeFlag()) {
                showLoadingDialog("删除中...");
                // Clears the save fields so that only part and div_id are sent.
                params.clear();
                params.put("part", "edu");
                params.put("div_id", eduId);
                com.app.lorrera.NetWorkRequest.request(this, "delete_resume", params,
                        new com.app.lorrera.callback.StringCallback() {
                            @Override
                            public void onResponse(String content) {
                                try {
                                    org.json.JSONObject json = new org.json.JSONObject(content);
                                    if (json.getBoolean("success")) {
                                        updateLocalEdu(3);
                                        setResult(android.app.Activity.RESULT_OK);
                                        dismissLoadingDialog();
                                        com.app.lorrera.utils.ToastUtils.showToast("删除成功");
                                        ResumeEduActivity.this.finish();
                                    } else {
                                        dismissLoadingDialog();
                                        com.app.lorrera.utils.ToastUtils.showToast("删除失败");
                                    }
                                } catch (org.json.JSONException e) {
                                    dismissLoadingDialog();
                                    com.app.lorrera.utils.ToastUtils.showToast("删除失败");
                                    e.getLocalizedMessage();
                                }
                            }
                        });
            }
        }
    }


    // 功能描述:    更新教育经历数据
    // input       type : 1新增, 2编辑, 3删除
    public void updateLocalEdu(int type) {
        // Loads the "edu" array from the same source as loadEduDetail. json is kept only in the
        // file case so the whole document can be written back.
        try {
            org.json.JSONObject json = null;
            org.json.JSONArray  jsonArray = null;
            if (isFromCreatePage()) { // 创建简历
                String content = com.app.lorrera.utils.FileUtils.readUserText();
                if (!android.text.TextUtils.isEmpty(content)) {
                    json = new org.json.JSONObject(content);
                    jsonArray = json.optJSONObject("data").optJSONArray("edu");
                }
            } else if (com.app.lorrera.utils.UserPrefs.getResumeFlag() && resumeData != null) {  // 更新简历
                jsonArray = resumeData.optJSONObject("data").optJSONArray("edu");
            }
            // Without an array, no change is made and nothing is written.
            if (jsonArray != null) {
                // 文件或内存中数据编辑
                if (type == 1) {
                    org.json.JSONObject o = new org.json.JSONObject();
                    // A new entry in the create flow gets a locally generated id; on the server
                    // path eduId was already set from the response.
                    if (isFromCreatePage() && android.text.TextUtils.isEmpty(eduId)) {
                        eduId = com.app.lorrera.utils.CommonUtils.generateId();
                    }
                    putFormData(o);
                    jsonArray.put(o);
                } else if (type == 2) {
                    // Edits the first matching item in place. The array belongs to json or
                    // resumeData, so the change is included when that object is saved below.
                    for (int i=0; i<jsonArray.length(); i++) {
                        org.json.JSONObject item = jsonArray.getJSONObject(i);
                        if (item.optString("edu_id").equals(eduId)) {
                            putFormData(item);
                            break;
                        }
                    }
                } else if (type == 3) {
                    // Deletion builds a new array without every item whose id matches and puts it
                    // back under "edu" in place of the old one.
                    org.json.JSONArray temp = new org.json.JSONArray();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        org.json.JSONObject item = jsonArray.optJSONObject(i);
                        if (!item.optString("edu_id").equals(eduId)) {
                            temp.put(item);
                        }
                    }
                    if (isFromCreatePage() && json != null) {
                        json.optJSONObject("data").put("edu", temp);
                    } else if (com.app.lorrera.utils.UserPrefs.getResumeFlag()) {
                        resumeData.optJSONObject("data").put("edu", temp);
                    }
                }
                // 保存数据到文件或内存
                if (isFromCreatePage() && json != null) {
                    com.app.lorrera.utils.FileUtils.saveUserText(json.toString());
                } else if(com.app.lorrera.utils.UserPrefs.getResumeFlag()) {
                    resumeStore.save(resumeData.toString());
                }
            }
        } catch (org.json.JSONException e) {
            e.printStackTrace();
        }
    }


    // 功能描述:    表单数据填入Json对象中
    //input:    json : 赋值数据的Json对象
    private void putFormData(org.json.JSONObject json) throws org.json.JSONException {
        // Builds the stored form of the entry, with trimmed text and "-01" appended to both dates.
        // Duty and scores are always written, whereas the server request includes them only when
        // isRecentWork holds.
        boolean isTrainType = eduTypeView.getTag().toString().equals("2");
        json.put("edu_id", eduId);
        json.put("start_time", startTimeView.getText().toString().trim() + "-01");
        json.put("end_time", endTimeView.getText().toString().trim() + "-01");
        json.put("school", schoolInput.getText().toString().trim());
        json.put("major_desc", majorInput.getText().toString().trim());
        json.put("degree", isTrainType ? "-1" : degree);
        json.put("degree_text", isTrainType ? eduTypeView.getText().toString() : degreeText.getText().toString().trim());
        json.put("duty", dutyInput.getText().toString());
        json.put("score1", scoreInput.getText().toString());
        json.put("score2", fullScoreInput.getText().toString());
    }

    // 功能描述:    弹出时间选择框
    private void showDatePicker(android.widget.TextView textView, String title) {
        // An empty start time opens the picker at September of the current year and an empty end
        // time at June. "至今" is replaced by the current year and month.
        String startDate = textView.getText().toString().trim();
        // Calendar.MONTH counts from 0, hence the +1; %02d turns January into "-01".
        java.util.Calendar c = java.util.Calendar.getInstance();
        if (textView.getText().toString().trim().equals("至今")) {
            startDate = String.format("%d-%02d", c.get(java.util.Calendar.YEAR), c.get(java.util.Calendar.MONTH) + 1);
        } else if (title.equals(startTimeLabel) && android.text.TextUtils.isEmpty(startDate)) {
            startDate = c.get(java.util.Calendar.YEAR)+"-09";
        } else if (title.equals(endTimeLabel) && android.text.TextUtils.isEmpty(startDate)) {
            startDate = c.get(java.util.Calendar.YEAR)+"-06";
        }
        // The picker writes the chosen value into textView, which is why callers read the date
        // back from the view.
        com.app.lorrera.utils.DatePickerHelper.getInstance().showPicker(ResumeEduActivity.this, textView,
                startDate, 2, "5", "");
    }

    // 功能描述:    根据教育经历/培训经历类型，切换界面标签并清空学校与专业输入
    private void applyEduTypeUi(boolean isTrainType) {
        // Hides the degree row for training and switches the school and major labels to training
        // wording.
        educationAreaLayout.setVisibility(isTrainType ? android.view.View.GONE : android.view.View.VISIBLE);
        schoolLabel.setText(isTrainType ? "培训机构" : "学校");
        majorLabel.setText(isTrainType ? "培训项目" : "专业");
        // Both inputs are cleared on every call, so a caller that needs their values must set them
        // after calling this.
        schoolInput.setText("");
        majorInput.setText("");
        // The graduate-state row (scores and duty) appears only for education entries when the
        // static flag on ResumeBaseInfoActivity is set; the end-time divider is shown in the
        // opposite case.
        if (com.app.lorrera.activity.ResumeBaseInfoActivity.isRecentWork && !isTrainType) {
            graduateStateLayout.setVisibility(android.view.View.VISIBLE);
            endTimeLine.setVisibility(android.view.View.GONE);
        } else {
            graduateStateLayout.setVisibility(android.view.View.GONE);
            endTimeLine.setVisibility(android.view.View.VISIBLE);
        }
    }


    // 功能描述:    退出前确认
    @Override
    public void onBackPressed() {
        // Every back action asks for confirmation, whether or not anything was edited; confirming
        // finishes without saving.
        com.app.lorrera.widget.CommonHintDialog dialog = new com.app.lorrera.widget.CommonHintDialog(this, "您正在修改，是否直接退出");
        dialog.setListener(new com.app.lorrera.widget.CommonHintDialog.HintDialogListener() {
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
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        // Shows the current length as a counter, for example "37/100"; above 100 characters a
        // toast is shown instead of updating the counter.
        if (charSequence.length() <= 100) {
            wordCountView.setText(charSequence.length() + "/100");
        } else {
            com.app.lorrera.utils.ToastUtils.showToast("最多输入100个字");
        }
    }

    @Override
    public void afterTextChanged(Editable editable) {

    }
}
