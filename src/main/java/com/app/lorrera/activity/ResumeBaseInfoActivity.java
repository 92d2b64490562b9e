/*
 * Shows and saves the basic section of the signed-in user's resume: name, sex, birthday, height,
 * work start, highest education, address, job state, arrival time, phone and email. The
 * constructor reads the cached resume, and initData then picks edit mode or create mode from
 * UserPrefs.getResumeFlag(). Edit mode fills the form from that cache. Create mode resets the
 * public static flags, asks the server for a temporary resume and then loads a per-user text file.
 * Labels are shown in the views while their tags hold the matching codes. Saving validates the
 * form, posts it as "save_resume", writes the result back to the cache or the file, and then
 * either closes the screen or opens the job-intention step.
 */
package com.app.lorrera.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.lorrera.NetWorkRequest;
import com.app.lorrera.R;
import com.app.lorrera.callback.CacheEntry;
import com.app.lorrera.callback.StringCallback;
import com.app.lorrera.data.DataManager;
import com.app.lorrera.data.ResumeCache;
import com.app.lorrera.utils.CharSubstitutionUtils;
import com.app.lorrera.utils.CommonUtils;
import com.app.lorrera.utils.DatePickerHelper;
import com.app.lorrera.utils.FileUtils;
import com.app.lorrera.utils.UserPrefs;
import com.app.lorrera.widget.CommonHintDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ResumeBaseInfoActivity extends BaseActivity {
    /**
     * Public static flags computed by updateWorkAndEducationFlags after a successful first save.
     * They are reset in initData whenever the screen opens in create mode.
     */
    public static boolean workStartValid;
    public static boolean isDegreeAboveHighSchool;
    public static boolean isRecentWork;
    public static boolean isNotHigherEducated;
    public static boolean hasNoWorkExperience;

    static {
        // Starts true so that, before any save, the state counts as not higher-educated. initData
        // sets the same value again in create mode.
        isNotHigherEducated = true;
    }

    private TextView birthdayView;
    private TextView startWorkView;
    private TextView maxEduView;
    private TextView addressView;
    private TextView jobStateView;
    private TextView arrivalTimeView;
    private TextView heightView;
    private TextView phoneView;
    private TextView saveView;
    private TextView manView;
    private TextView womanView;

    private RelativeLayout arrivalTimeLayout;
    private EditText nameEdit;
    private EditText emailEdit;

    /**
     * Holds the birthday text shown when the last instance of this screen was destroyed; it is
     * written in onDestroy.
     */
    public static String savedBirthday = "";
    private ResumeCache resumeStore;
    /**
     * The server resume from the cache, parsed in the constructor; it is only used when the resume
     * flag is set, and it stays null when there is no entry or the content does not parse.
     */
    private JSONObject resumeJson;
    /**
     * The resume read from the per-user text file in create mode. It stays null when the file is
     * empty or belongs to another account.
     */
    private JSONObject localResumeJson;
    /**
     * One request map shared by the address picker launch and submitResume, so each use clears it
     * first.
     */
    private HashMap<String, String> params;
    /**
     * "1" for man, "2" for woman, "" until chosen; validateForm rejects the empty value.
     */
    private String sex;

    /**
     * The photo value taken from photo_display and sent back unchanged as "photo".
     */
    private String photo;

    public ResumeBaseInfoActivity() {
        this.resumeJson = null;
        this.localResumeJson = null;
        this.params = new HashMap<String, String>();
        this.sex = "";
        this.photo = "";
        // The cache lookup is keyed by the current user id, so another account's cached resume is
        // never loaded here.
        this.resumeStore = DataManager.getInstance().getResumeCache();
        final CacheEntry entry = this.resumeStore.getEntry(CommonUtils.getUserId());
        if (entry != null) {
            try {
                if (null != entry.getContent()) {
                    // A parse failure is only printed and leaves resumeJson null, and then edit
                    // mode shows an empty form.
                    this.resumeJson = new JSONObject(entry.getContent());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_resume_base);
        this.initViews();
        // initData must follow initViews because it writes into the views found there.
        this.initData();
    }

    private void initViews() {
        this.initTitleBar();
        this.setTitle("基本信息");
        this.setTitleRightVisible(false);
        this.birthdayView = (TextView) this.findView(R.id.tv_birthday);
        this.startWorkView = (TextView) this.findViewById(R.id.tv_startWorkTime);
        this.maxEduView = (TextView) this.findViewById(R.id.tv_maxEdu);
        this.addressView = (TextView) this.findView(R.id.tv_address);
        this.jobStateView = (TextView) this.findView(R.id.tv_jobState);
        this.arrivalTimeView = (TextView) this.findView(R.id.tv_arrivalTime);
        this.heightView = (TextView) this.findView(R.id.tv_height);
        this.phoneView = (TextView) this.findView(R.id.tv_phoneNumber);
        this.manView = (TextView) this.findViewAndBindClick(R.id.tv_sexMan, true);
        this.womanView = (TextView) this.findViewAndBindClick(R.id.tv_sexWoman, true);
        this.saveView = (TextView) this.findViewAndBindClick(R.id.tv_save, true);
        // The cancel button is hidden; the only way out without saving is the back confirmation
        // dialog.
        this.findView(R.id.tv_cancel).setVisibility(View.GONE);
        this.emailEdit = (EditText) this.findViewById(R.id.et_baseMail);
        this.nameEdit = (EditText) this.findViewById(R.id.et_baseName);
        this.arrivalTimeLayout = (RelativeLayout) this.findViewById(R.id.rl_arrivalTime);
        this.getWindow().setSoftInputMode(2);
        this.findViewAndBindClick(R.id.rl_birthday, true);
        this.findViewAndBindClick(R.id.rl_height, true);
        this.findViewAndBindClick(R.id.rl_startWorkTime, true);
        this.findViewAndBindClick(R.id.rl_maxEdu, true);
        this.findViewAndBindClick(R.id.rl_address, true);
        this.findViewAndBindClick(R.id.rl_jobState, true);
        this.findViewAndBindClick(R.id.rl_arrivalTime, true);
        this.findViewAndBindClick(R.id.rl_phoneNumber, true);

        nameEdit.requestFocus();
    }

    public void initData() {
        // The resume flag separates editing an existing resume (set) from creating one (unset);
        // the save button label and the data source follow it.
        if (UserPrefs.getResumeFlag()) {
            this.saveView.setText("保存");
            this.loadResumeData();
        } else {
            // Create mode clears the public flags so values from an earlier run are not carried
            // into this one.
            ResumeBaseInfoActivity.workStartValid = false;
            ResumeBaseInfoActivity.isDegreeAboveHighSchool = false;
            ResumeBaseInfoActivity.isRecentWork = false;
            ResumeBaseInfoActivity.isNotHigherEducated = true;
            ResumeBaseInfoActivity.hasNoWorkExperience = false;
            this.saveView.setText("下一步");
            // In create mode the form is filled from the server's temporary resume first, and
            // handleTempResume then calls loadResumeData.
            this.fetchTempResume();
        }
    }

    @Override
    public void onClick(final View v) {
        super.onClick(v);
        // The keyboard is closed before any picker or activity opens, so it does not cover them.
        this.hideKeyboard();
        switch (v.getId()) {
            case R.id.rl_birthday: {
                // When birthday, height, work start and education are all empty, the first tap on
                // any of these four rows runs the whole picker sequence and skips the row's own
                // picker.
                if (this.showPickerChainIfEmpty()) return;
                DatePickerHelper.getInstance().showPicker(this, this.birthdayView, "", 1, "1", "", "", null);
                break;
            }
            case R.id.rl_height: {
                if (this.showPickerChainIfEmpty()) return;
                DatePickerHelper.getInstance().showPicker(this, this.heightView, 6, "3", "");
                break;
            }
            case R.id.rl_startWorkTime: {
                if (this.showPickerChainIfEmpty()) return;
                DatePickerHelper.getInstance().showPicker(this, this.startWorkView, "", 2, "2", "尚未参加工作", "");
                break;
            }
            case R.id.rl_maxEdu: {
                if (this.showPickerChainIfEmpty()) return;
                DatePickerHelper.getInstance().showPicker(this, this.maxEduView, "12", "");
                break;
            }
            case R.id.rl_address: {
                // The shared map is cleared so fields from an earlier request are not passed to
                // the picker activity.
                this.params.clear();
                this.params.put("apiName", "get_resume_area");
                this.params.put("parentcode", "");
                this.params.put("titleName", "现居住地");
                this.params.put("widgetSelectedKey", "singleSelectedMultilevel");
                // Request code 257 must match the branch in onActivityResult that reads the "name"
                // and "code" extras.
                CommonUtils.startActivity(this, CommonCodeMultiSelectActivity.class, this.params, 257);
                break;
            }
            case R.id.rl_jobState: {
                DatePickerHelper.getInstance().showPicker(this, this.jobStateView, "15", "", new DatePickerHelper.JobStateCallback() {
                    @Override
                    public void onSelected() {
                        // After a job state is picked, the arrival-time row is hidden when the
                        // state's tag is "4" and shown otherwise. validateForm only requires an
                        // arrival time while the row is visible.
                        if (CommonUtils.getViewTag(ResumeBaseInfoActivity.this.jobStateView).equals("4")) {
                            ResumeBaseInfoActivity.this.arrivalTimeLayout.setVisibility(View.GONE);
                        } else {
                            ResumeBaseInfoActivity.this.arrivalTimeLayout.setVisibility(View.VISIBLE);
                        }
                    }
                });
                break;
            }
            case R.id.rl_arrivalTime: {
                DatePickerHelper.getInstance().showPicker(this, this.arrivalTimeView, "14", "");
                break;
            }
            case R.id.rl_phoneNumber: {
                // The current phone text is passed in, and request code 520 brings the new number
                // back through the "data" extra.
                CommonUtils.startActivity(this, BlueEditBindTelephoneActivity.class, "phone_number", this.phoneView.getText().toString(), 520);
                break;
            }
            case R.id.save_btn:
            case R.id.tv_save: {
                this.submitResume();
                break;
            }
            case R.id.tv_sexMan: {
                // The sex buttons only update the field and the icons; the value is sent on save.
                this.setSex("1");
                break;
            }
            case R.id.tv_sexWoman: {
                this.setSex("2");
                break;
            }
        }
    }

    private void loadResumeData() {
        try {
            // The resume flag is checked again here because handleTempResume also calls this
            // method, after the create-mode request.
            if (UserPrefs.getResumeFlag()) {
                if (this.resumeJson != null) {
                    // Edit mode fills the form only from the cached server resume's data.basic
                    // object.
                    this.fillBasicInfo(this.resumeJson.optJSONObject("data").optJSONObject("basic"));
                }
            } else {
                final String localResume = FileUtils.readUserText();
                if (!TextUtils.isEmpty(localResume)) {
                    this.localResumeJson = new JSONObject(localResume);
                    final JSONObject basic = this.localResumeJson.optJSONObject("data").optJSONObject("basic");
                    // The file is used only when its account_name matches the signed-in username,
                    // so another user's unfinished resume is not shown.
                    if (UserPrefs.getUsername().equals(basic.optString("account_name"))) {
                        this.fillBasicInfo(basic);
                    } else {
                        // On a mismatch localResumeJson is cleared and the file is overwritten
                        // with an empty skeleton. saveBasicInfoLocally then skips the file write
                        // for the rest of this screen.
                        this.localResumeJson = null;
                        this.saveEmptyLocalResume();
                    }
                } else {
                    this.saveEmptyLocalResume();
                }

                // In create mode the saved phone and email preferences override whatever the file
                // held.
                final String phone = UserPrefs.getPhone();
                if (!TextUtils.isEmpty(phone)) {
                    this.phoneView.setText(phone);
                }

                final String email = UserPrefs.getEmail();
                if (!TextUtils.isEmpty(email)) {
                    this.emailEdit.setText(email);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void saveEmptyLocalResume() {
        // Writes the empty resume skeleton: empty basic and expect objects, and empty edu and work
        // arrays.
        FileUtils.saveUserText("{'data':{'basic':{},'expect':{},'edu':[],'work':[]}}");
    }

    private void fillBasicInfo(final JSONObject basic) {
        // Returns early unless CommonUtils.hasContent accepts the object, and then the views keep
        // their current values.
        if (!CommonUtils.hasContent(basic)) return;

        this.photo = basic.optString("photo_display");
        final String height_val = basic.optString("stature");
        if (!TextUtils.isEmpty(height_val)) {
            // The unit is appended for display; submitResume and saveBasicInfoLocally later cut
            // the first three characters back out, so "170cm" is sent as "170".
            this.heightView.setText(height_val + "cm");
        } else {
            this.heightView.setText("");
        }

        this.nameEdit.setText(basic.optString("user_name"));

        this.sex = basic.optString("sex");
        // setSex also updates the icons; a value other than "1" or "2" leaves both buttons
        // unselected.
        this.setSex(this.sex);

        final String marriage = basic.optString("marriage");

        this.birthdayView.setText(basic.optString("birthday2"));

        final String start_work_str = basic.optString("start_work");
        this.startWorkView.setText(TextUtils.isEmpty(start_work_str.trim()) ? "尚未参加工作" : CommonUtils.formatDate(start_work_str));

        // This overrides the text set just above. When start_work is blank, edit mode shows the
        // not-yet-working label, while create mode leaves the field empty so the user has to
        // choose.
        if (UserPrefs.getResumeFlag()) {
            this.startWorkView.setText(TextUtils.isEmpty(start_work_str.trim()) ? "尚未参加工作" : CommonUtils.formatDate(start_work_str));
        } else {
            this.startWorkView.setText(TextUtils.isEmpty(start_work_str.trim()) ? "" : CommonUtils.formatDate(start_work_str));
        }

        // When the key is missing the education tag defaults to "1" while the label is empty, so
        // validateForm still asks for an education.
        this.maxEduView.setTag(basic.optString("degree_id", "1"));
        this.maxEduView.setText(basic.optString("degree_text"));

        this.addressView.setText(basic.optString("cur_area_text"));

        final String cur_area_id = basic.optString("cur_area_id");
        this.addressView.setTag(cur_area_id);

        final String job_state_id = basic.optString("job_state_id");
        final String accession_time = basic.optString("accession_time");
        this.jobStateView.setTag(job_state_id);
        this.arrivalTimeView.setTag(accession_time);

        final String job_state_text = basic.optString("job_state_text");
        final String accession_time_text = basic.optString("accession_time_text");
        // The arrival-time row visibility is set by comparing the job state label text, not its
        // id.
        if (job_state_text.trim().equals("不考虑换工作")) {
            this.arrivalTimeLayout.setVisibility(View.GONE);
        } else {
            this.arrivalTimeLayout.setVisibility(View.VISIBLE);
        }
        this.jobStateView.setText(job_state_text);
        this.arrivalTimeView.setText(accession_time_text);

        final String phone_pwd = basic.optString("password_stream");
        // The mobile number arrives encoded and is decoded with the password_stream value. That
        // value is kept in the phone view's tag so saveBasicInfoLocally can encode the number
        // again.
        this.phoneView.setText(CharSubstitutionUtils.decode(basic.optString("mobile_phone"), phone_pwd));
        this.phoneView.setTag(phone_pwd);

        this.emailEdit.setText(basic.optString("email"));
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The phone result (520) is accepted whatever the result code,
        // as long as data is present. These request codes must match the startForResult calls in
        // onClick.
        if (requestCode == 257 && resultCode == RESULT_OK) {
            if (data != null) {
                // The returned name is shown and the returned code becomes the tag that is later
                // sent as cur_area_id.
                this.addressView.setText(data.getStringExtra("name"));
                this.addressView.setTag(data.getStringExtra("code"));
            }
        } else if (requestCode == 520 && data != null) {
            this.phoneView.setText(data.getStringExtra("data"));
        }
    }

    private void submitResume() {
        // Nothing is sent and no loading dialog appears unless every check in validateForm passes.
        if (!this.validateForm()) return;
        this.showLoadingDialog("保存中...");

        this.params.clear();
        this.params.put("part", "basic");
        this.params.put("mobile_phone", this.phoneView.getText().toString().trim());
        this.params.put("email", this.emailEdit.getText().toString().trim());
        final String heightStr = this.heightView.getText().toString();
        if (!TextUtils.isEmpty(heightStr)) {
            // Only the first three characters of the height text are sent, so "165cm" becomes
            // "165".
            this.params.put("stature", heightStr.substring(0, 3));
        } else {
            this.params.put("stature", "");
        }
        this.params.put("user_name", this.nameEdit.getText().toString().trim());
        this.params.put("sex", this.sex);
        this.params.put("birthday2", this.birthdayView.getText().toString().trim());
        final String startWorkStr = this.startWorkView.getText().toString();
        // The not-yet-working label is sent as an empty start_work. Any other text is treated as
        // year-month and gets "-01" appended, so "yyyy-MM" is sent as "yyyy-MM-01".
        if (!TextUtils.isEmpty(startWorkStr) && startWorkStr.equals("尚未参加工作")) {
            this.params.put("start_work", "");
        } else {
            this.params.put("start_work", this.startWorkView.getText().toString().trim() + "-01");
        }

        this.params.put("cur_area_id", CommonUtils.getViewTag(this.addressView));
        // The sex text is derived from the code, "1" giving man and any other non-empty value
        // giving woman.
        this.params.put("sex_text", TextUtils.isEmpty(this.sex) ? "" : (this.sex.equals("1") ? "男" : "女"));
        this.params.put("cur_area_text", this.addressView.getText().toString().trim());
        this.params.put("photo", this.photo);
        this.params.put("degree_id", CommonUtils.getViewTag(this.maxEduView));
        this.params.put("job_state_id", CommonUtils.getViewTag(this.jobStateView));
        // The arrival-time tag and text are sent even when the row is hidden.
        this.params.put("accession_time", CommonUtils.getViewTag(this.arrivalTimeView));

        this.params.put("accession_time_text", this.arrivalTimeView.getText().toString());

        NetWorkRequest.request(this, "save_resume", this.params, new StringCallback() {
            @Override
            public void onResponse(final String response) {
                try {
                    final JSONObject json_object = new JSONObject(response);
                    // "code" and "success" are read with the throwing getters, so if either is
                    // missing the catch shows the save-failed message.
                    final int code = json_object.getInt("code");
                    if (json_object.getBoolean("success")) {
                        if ("4".equals(CommonUtils.getViewTag(ResumeBaseInfoActivity.this.jobStateView))) {
                            // Picking job-state tag "4" turns off the job-seeking preference once
                            // the save succeeds.
                            UserPrefs.setJobSeeking(false);
                        }

                        final JSONObject data = json_object.optJSONObject("data");
                        final String workYear = data.optString("work_year");
                        // getResumeFlag() still reflects the state before this save, because
                        // setResumeFlag(true) runs only afterwards. Edit mode updates the
                        // cache, returns RESULT_OK and closes. Create mode first computes the
                        // static flags and then opens the job-intention step.
                        if (UserPrefs.getResumeFlag()) {
                            ResumeBaseInfoActivity.this.saveBasicInfoLocally(workYear);
                            ResumeBaseInfoActivity.this.setResult(RESULT_OK);
                            ResumeBaseInfoActivity.this.hideLoadingDialog("保存成功", true, true);
                        } else {
                            // Create mode computes the public flags before the job-intention step
                            // opens, so they describe the data just saved.
                            ResumeBaseInfoActivity.this.updateWorkAndEducationFlags();
                            ResumeBaseInfoActivity.this.saveBasicInfoLocally(workYear);
                            final Intent intent = new Intent(ResumeBaseInfoActivity.this, ResumeJobIntentionActivity.class);
                            intent.putExtra("createResumeFlag", "1");
                            ResumeBaseInfoActivity.this.startActivity(intent);
                            ResumeBaseInfoActivity.this.hideLoadingDialog("保存成功", true, true);
                        }
                        // These run after both branches; because the flag is set only now, the
                        // calls above still chose the create-mode paths.
                        UserPrefs.setResumeFlag(true);
                        UserPrefs.setResumeUserName(ResumeBaseInfoActivity.this.nameEdit.getText().toString());
                    } else {
                        ResumeBaseInfoActivity.this.dismissLoadingDialog();
                        // Code -4 means the phone number is already in use and -9 that the email
                        // is; any other failure shows the server's msg text.
                        if (code == -4) {
                            ResumeBaseInfoActivity.this.showTipDialog("该号码已被使用，需重新验证");
                        } else if (code == -9) {
                            ResumeBaseInfoActivity.this.showTipDialog("该邮箱已经被使用");
                        } else {
                            ResumeBaseInfoActivity.this.showTipDialog(json_object.optString("msg"));
                        }
                    }
                } catch (JSONException e) {
                    ResumeBaseInfoActivity.this.hideLoadingDialog("保存失败", false, false);
                    e.getLocalizedMessage();
                }
            }
        });
    }

    private boolean validateForm() {
        // Age is measured in whole calendar years against the current year, so the day and month
        // of birth are ignored.
        final int value = Calendar.getInstance().get(Calendar.YEAR);
        String nameStr = this.nameEdit.getText().toString().trim();
        String errorMsg = null;

        // Checks run in a fixed order and only the first failure is shown. Education, address, job
        // state, arrival time, phone and email are only checked once name, sex, birthday and
        // height have passed.
        if (TextUtils.isEmpty(nameStr)) {
            errorMsg = "请输入姓名";
        } else if (nameStr.length() < 2 || nameStr.length() > 6) {
            errorMsg = "姓名为2-6个中文";
        } else if (TextUtils.isEmpty(this.sex)) {
            errorMsg = "请选择性别";
        } else {
            final String birthdayStr = this.birthdayView.getText().toString().trim();
            if (TextUtils.isEmpty(birthdayStr)) {
                errorMsg = "请选择出生年月日";
            } else {
                int age = value - Integer.valueOf(CommonUtils.formatYear(birthdayStr));
                // With current year Y, birth years from Y-75 to Y-16 pass.
                if (age < 16 || age > 75) {
                    errorMsg = "请选择正确的出生年月日";
                } else if (TextUtils.isEmpty(this.heightView.getText().toString())) {
                    errorMsg = "请选择身高";
                } else {
                    final String workStartStr = this.startWorkView.getText().toString().trim();
                    if (TextUtils.isEmpty(workStartStr)) {
                        errorMsg = "请选择参加工作年月";
                    } else if (!"尚未参加工作".equals(workStartStr) && Integer.valueOf(CommonUtils.formatYear(workStartStr)) - Integer.valueOf(CommonUtils.formatYear(birthdayStr)) < 16) {
                        errorMsg = "请选择正确的工作时间";
                    } else if (!workStartStr.equals("尚未参加工作")) {
                        final int workYear = Integer.valueOf(CommonUtils.formatYear(workStartStr));
                        // The work start year must lie between 1949 and four years after the
                        // current year.
                        if (workYear < 1949) {
                            errorMsg = "请选择正确的参加工作年月";
                        } else if (workYear > value + 4) {
                            errorMsg = "请选择正确的参加工作年月";
                        }
                    }

                    if (errorMsg == null && this.maxEduView.getText().toString().trim().equals("")) {
                        errorMsg = "请选择最高学历";
                    } else if (errorMsg == null && this.addressView.getText().toString().trim().equals("")) {
                        errorMsg = "请选择现居住地";
                    } else if (errorMsg == null && this.jobStateView.getText().toString().trim().equals("")) {
                        errorMsg = "请选择求职状态";
                    } else if (errorMsg == null && this.arrivalTimeLayout.getVisibility() == View.VISIBLE && this.arrivalTimeView.getText().toString().trim().equals("")) {
                        errorMsg = "请选择到岗时间";
                    } else if (errorMsg == null && this.phoneView.getText().toString().trim().equals("")) {
                        errorMsg = "请输入手机号码";
                    } else if (errorMsg == null && this.phoneView.getText().toString().trim().length() != 11) {
                        errorMsg = "手机号码不正确";
                    } else if (errorMsg == null && !TextUtils.isEmpty(this.emailEdit.getText().toString()) && !CommonUtils.isValidEmail(this.emailEdit.getText().toString())) {
                        errorMsg = "请填写合法的邮箱格式";
                    }
                }
            }
        }

        if (TextUtils.isEmpty(errorMsg)) return true;

        this.showTipDialog(errorMsg);
        return false;
    }

    private void saveBasicInfoLocally(final String workYear) {
        try {
            final JSONObject basic = new JSONObject();
            // The phone and email preferences are updated in both modes before the resume JSON is
            // written.
            UserPrefs.setEmail(this.emailEdit.getText().toString());
            UserPrefs.setPhone(this.phoneView.getText().toString());
            final String heightStr = this.heightView.getText().toString();
            if (!TextUtils.isEmpty(heightStr)) {
                basic.put("stature", heightStr.substring(0, 3));
            } else {
                basic.put("stature", "");
            }
            basic.put("user_name", this.nameEdit.getText().toString().trim());
            basic.put("sex", this.sex);
            // Unlike submitResume, start_work is stored as the displayed text, without "-01" and
            // with the not-yet-working label kept as is.
            basic.put("start_work", this.startWorkView.getText().toString().trim());
            basic.put("birthday2", this.birthdayView.getText().toString().trim());
            basic.put("cur_area_id", CommonUtils.getViewTag(this.addressView));
            basic.put("sex_text", TextUtils.isEmpty(this.sex) ? "" : (this.sex.equals("1") ? "男" : "女"));
            basic.put("work_year", workYear);
            basic.put("degree_id", CommonUtils.getViewTag(this.maxEduView));
            // The stored age is the current year minus the birth year, the same rule validateForm
            // uses.
            basic.put("age", Calendar.getInstance().get(Calendar.YEAR) - Integer.valueOf(CommonUtils.formatYear(this.birthdayView.getText().toString().trim())) + "");
            basic.put("cur_area_text", this.addressView.getText().toString().trim());
            basic.put("degree_text", this.maxEduView.getText().toString());
            basic.put("job_state_id", CommonUtils.getViewTag(this.jobStateView));
            basic.put("job_state_text", this.jobStateView.getText().toString().trim());
            basic.put("accession_time", CommonUtils.getViewTag(this.arrivalTimeView));
            basic.put("accession_time_text", this.arrivalTimeView.getText().toString().trim());
            // The phone is re-encoded with the stream kept in the tag by fillBasicInfo, so both
            // fields stay consistent when the resume is read back.
            final String passwordStream = (String) this.phoneView.getTag();
            basic.put("mobile_phone", CharSubstitutionUtils.encode(this.phoneView.getText().toString().trim(), passwordStream));
            basic.put("password_stream", passwordStream);
            basic.put("email", this.emailEdit.getText().toString().trim());
            basic.put("photo_display", this.photo);
            // Edit mode replaces data.basic in the cached server resume, copies the resume-switch
            // preference into other.is_open and saves the cache.
            if (UserPrefs.getResumeFlag()) {
                if (this.resumeJson != null) {
                    final JSONObject data = this.resumeJson.optJSONObject("data");
                    data.put("basic", basic);
                    data.optJSONObject("other").put("is_open", UserPrefs.getResumeSwitch() ? "1" : "0");
                    this.resumeStore.saveResume(this.resumeJson.toString());
                }
            } else {
                // Create mode adds account_name so that loadResumeData's username check accepts
                // this file next time. When localResumeJson is null, only the preferences above
                // are updated.
                if (this.localResumeJson != null) {
                    final JSONObject data = this.localResumeJson.optJSONObject("data");
                    basic.put("account_name", UserPrefs.getUsername());
                    data.put("basic", basic);
                    FileUtils.saveUserText(this.localResumeJson.toString());
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void updateWorkAndEducationFlags() {
        final String startWork = this.startWorkView.getText().toString().trim();
        final String education = this.maxEduView.getText().toString().trim();
        // Choosing not-yet-working sets all three work flags true. hasNoWorkExperience is never
        // cleared here, only in initData.
        if (!TextUtils.isEmpty(startWork) && startWork.equals("尚未参加工作")) {
            ResumeBaseInfoActivity.hasNoWorkExperience = true;
            ResumeBaseInfoActivity.workStartValid = true;
            ResumeBaseInfoActivity.isRecentWork = true;
        } else {
            // The start text is read as "yyyy-MM": characters 0-3 and 5-6 are joined into a yyyyMM
            // integer.
            final int startMonth = Integer.valueOf(startWork.substring(0, 4) + startWork.substring(5, 7));
            int currentMonth = Integer.valueOf(new SimpleDateFormat("yyyyMM").format(new Date()));
            // workStartValid is false only when the work start month is later than the current
            // month.
            if (startMonth > currentMonth) {
                ResumeBaseInfoActivity.workStartValid = false;
            } else {
                ResumeBaseInfoActivity.workStartValid = true;
            }
            // yyyyMM minus 300 is three years earlier
            currentMonth -= 300;
            // isRecentWork is true when the start month is later than the same month three years
            // ago.
            if (startMonth > currentMonth) {
                ResumeBaseInfoActivity.isRecentWork = true;
            } else {
                ResumeBaseInfoActivity.isRecentWork = false;
            }
        }

        // Any education text other than the two school levels, empty text included, counts as
        // above high school.
        if (!education.equals("初中") && !education.equals("高中")) {
            ResumeBaseInfoActivity.isDegreeAboveHighSchool = true;
        } else {
            ResumeBaseInfoActivity.isDegreeAboveHighSchool = false;
        }

        // Only the four listed higher-education labels clear this flag; any other text, empty
        // included, leaves it true.
        if (!education.equals("大专") && !education.equals("本科") && !education.equals("硕士") && !education.equals("博士")) {
            ResumeBaseInfoActivity.isNotHigherEducated = true;
        } else {
            ResumeBaseInfoActivity.isNotHigherEducated = false;
        }
    }

    private void fetchTempResume() {
        // The temporary resume is fetched only when no resume exists yet; the method reference
        // sends the response to handleTempResume.
        if (!UserPrefs.getResumeFlag()) {
            NetWorkRequest.request(this, "get_resume&part=except_temp", null, this::handleTempResume);
        }
    }

    private void handleTempResume(String response) {
        try {
            final JSONObject json = new JSONObject(response);
            if (json.optBoolean("success")) {
                final JSONObject data = json.optJSONObject("data");
                // Only empty fields are filled, so values already shown are kept.
                if (TextUtils.isEmpty(this.startWorkView.getText())) {
                    final String startWork = data.optString("start_work");
                    this.startWorkView.setText(TextUtils.isEmpty(startWork.trim()) ? "" : CommonUtils.formatDate(startWork));
                }
                if (TextUtils.isEmpty(this.maxEduView.getText())) {
                    final String degreeText = data.optString("degree_text");
                    this.maxEduView.setText(TextUtils.isEmpty(degreeText) ? "" : degreeText);
                    this.maxEduView.setTag(data.optString("degree_id", "1"));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            // loadResumeData runs in finally, so the local file is read even when the response
            // fails to parse or reports failure.
            this.loadResumeData();
        }
    }

    private void setSex(final String sex) {
        this.sex = sex;
        // The icons compare the new value directly, so exactly one button is selected for "1" or
        // "2" and neither for anything else.
        this.manView.setCompoundDrawablesRelativeWithIntrinsicBounds(sex.equals("1") ? R.mipmap.data_selected_icon : R.mipmap.data_unselected_icon, 0, 0, 0);
        this.womanView.setCompoundDrawablesRelativeWithIntrinsicBounds(sex.equals("2") ? R.mipmap.data_selected_icon : R.mipmap.data_unselected_icon, 0, 0, 0);
    }

    @Override
    public void onBackClick() {
        // Both the title-bar back button and the system back key end in the confirmation dialog.
        super.onBackClick();
        this.onBackPressed();
    }

    @Override
    public void onBackPressed() {
        this.hideKeyboard();
        // super.onBackPressed is not called, so the screen only closes when the user confirms, and
        // the message depends on the resume flag.
        String hint = UserPrefs.getResumeFlag() ? "您正在修改，是否直接退出" : "你正在创建简历，是否直接退出";
        CommonHintDialog dialog = new CommonHintDialog(this, hint);
        dialog.setListener(new CommonHintDialog.HintDialogListener() {
            @Override
            public void onConfirm() {
                ResumeBaseInfoActivity.this.finish();
            }

            @Override
            public void onCancel() {
            }
        });
        dialog.show();
    }

    private boolean showPickerChainIfEmpty() {
        if (TextUtils.isEmpty(birthdayView.getText().toString()) &&
                TextUtils.isEmpty(heightView.getText().toString()) &&
                TextUtils.isEmpty(startWorkView.getText().toString()) &&
                TextUtils.isEmpty(maxEduView.getText().toString())) {
            // Each picker opens the next one from its selection callback: birthday, then height,
            // then work start, then education. Cancelling a picker ends the sequence.
            DatePickerHelper.getInstance().showPicker(this, birthdayView, "", 1, "1", "", "", new DatePickerHelper.JobStateCallback() {
                @Override
                public void onSelected() {
                    // The height picker starts at 170 when sex is "1" and at 160 otherwise,
                    // including when no sex is chosen yet.
                    DatePickerHelper.getInstance().showPicker(ResumeBaseInfoActivity.this, heightView, sex.equals("1") ? "170" : "160", 6, "3", "", "", new DatePickerHelper.JobStateCallback() {
                        @Override
                        public void onSelected() {
                            DatePickerHelper.getInstance().showPicker(ResumeBaseInfoActivity.this, startWorkView, "", 2, "2", "尚未参加工作", "", new DatePickerHelper.JobStateCallback() {
                                @Override
                                public void onSelected() {
                                    DatePickerHelper.getInstance().showPicker(ResumeBaseInfoActivity.this, maxEduView, "12", "", new DatePickerHelper.JobStateCallback() {
                                        @Override
                                        public void onSelected() {
                                        }
                                    });
                                }
                            });
                        }
                    });
                }
            });
            // Returning true tells onClick to skip the picker of the row that was tapped.
            return true;
        }
        return false;
    }

    @Override
    protected void onDestroy() {
        if (this.birthdayView != null) {
            // The birthday text is copied to the static field before the views are torn down.
            ResumeBaseInfoActivity.savedBirthday = this.birthdayView.getText().toString();
        }
        super.onDestroy();
    }
}
