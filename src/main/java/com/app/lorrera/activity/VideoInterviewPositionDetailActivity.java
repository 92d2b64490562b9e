/*
 * Shows one job-fair position: it reads netfair_job_flag and sid from the intent extras, loads the
 * detail JSON, fills the text rows and hides every row whose value is empty. It then offers three
 * actions: deliver a resume, apply for a video interview and ask for a time reminder. Each action
 * posts through NetWorkRequest using the shared requestParams map, and on success it calls
 * updateActionState to grey out and disable the matching button. jobFlag, companyShortName,
 * platformEqualMsg, shareData and netfairCompanyFlag are filled only by bindPositionDetail, so
 * navigation, delivery, reminders and sharing depend on a successful load. Actions that need a
 * login start the login screen with requestCode and reload the detail once a token exists.
 */
package com.app.lorrera.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.app.lorrera.NetWorkRequest;
import com.app.lorrera.R;
import com.app.lorrera.callback.StringCallback;
import com.app.lorrera.utils.ImageLoader;
import com.app.lorrera.utils.CommonUtils;
import com.app.lorrera.utils.LogUtils;
import com.app.lorrera.utils.PermissionHelper;
import com.app.lorrera.utils.LocationHelper;
import com.app.lorrera.utils.UserPrefs;
import com.app.lorrera.utils.ToastUtils;
import com.app.lorrera.widget.AutoLineFeedWidget;
import com.app.lorrera.widget.CommonHintDialog;
import com.app.lorrera.widget.ApplyCountDialog;
import com.app.lorrera.widget.InterviewRemindDialog;
import com.app.lorrera.widget.ShareDialog;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Permission;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements PermissionHelper.PermissionCallback so that onPermissionResult receives the results
 * of the camera and microphone requests started by requestPermissions.
 */
public class VideoInterviewPositionDetailActivity extends BaseActivity implements PermissionHelper.PermissionCallback {
    private ImageView bannerImage;
    private TextView stationView, salaryView, workYearsView, educationView, recruitNumberView, ageRequirementView,
            graduatingStudentView, specialtyView, areaView, distanceView, addressDetailView, deliverResumeView,videoInterViewView,
            baseSalaryView, diningView, accommodationView,accommodationExpensesView, accommodationEnvironmentView, otherExpensesView, diningInstructionsView, postDutiesView, scheduleInfoView,
            otherPostDutiesView, otherPostDutiesTitleView, deliverResumeOtherView,royaltyView,subsidyView,remindView;
    private LinearLayout eatAndHouseLayout,salaryLayout,baseSalaryLayout,royaltyLayout,subsidyLayout,accommodationLayout,
            accommodationExpensesLayout,accommodationEnvironmentLayout,otherExpensesLayout,diningLayout,diningInstructionsLayout,
            bottomButtonLayout,bottomButtonInnerLayout;
    private ScrollView scrollView;
    private AutoLineFeedWidget welfareWidget;
    private RelativeLayout deliverResumeLayout,deliverResumeOtherLayout,videoInterViewLayout,remindLayout;
    private HashMap<String, String> paramsMap = new HashMap<>();
    /**
     * Shared by every outgoing request and by address navigation; each user clears it before
     * filling it, so it holds only the keys of the latest call.
     */
    private HashMap<String, String> requestParams = new HashMap<>();
    /**
     * netfairJobFlag and sid come from the intent extras in initParams, jobFlag and
     * companyShortName come from the loaded detail, and isShowSchoolApplySid is sent unchanged
     * with both applications.
     */
    private String netfairJobFlag, companyShortName = "", jobFlag, sid,isShowSchoolApplySid = "",netfairCompanyFlag = "";
    /**
     * Stays null until a load succeeds; onTitleRightClick does nothing while it is null.
     */
    private JSONObject shareData = null;
    /**
     * When non-empty, deliverResume shows this text in a dialog and sends no request.
     */
    private String platformEqualMsg = "";
    /**
     * Passed to LoginActivity.startLogin; onActivityResult compares the returned code against this
     * field, not against its own parameter of the same name.
     */
    private final int requestCode = 273;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_interview_position_detail);
        // Views must be found before initParams runs, because loading starts with
        // showLoadingStateOnly, and the override of that method touches scrollView and
        // bottomButtonLayout.
        initViews();
        initParams();
    }

    private void initViews() {
        initTitleBar();
        initLoadingFailViews();
        initLoadingViews();
        // The right title text acts as the share trigger, which onTitleRightClick handles.
        setTitleRight(true, "分享");
        setTitle("职位详情");
        stationView = (TextView) findView(R.id.tv_station);
        salaryView = (TextView) findView(R.id.tv_salary);
        workYearsView = (TextView) findView(R.id.tv_workYears);
        educationView = (TextView) findView(R.id.tv_education);
        recruitNumberView = (TextView) findView(R.id.tv_recruitNumber);
        ageRequirementView = (TextView) findView(R.id.tv_ageRequirements);
        graduatingStudentView = (TextView) findView(R.id.tv_graduatingStudents);
        specialtyView = (TextView) findView(R.id.tv_specialty);
        areaView = (TextView) findView(R.id.tv_area);
        distanceView = (TextView) findView(R.id.tv_distance);
        addressDetailView = (TextView) findView(R.id.tv_addressDetail);
        deliverResumeView = (TextView) findView(R.id.tv_deliverResume);
        deliverResumeOtherView = (TextView) findView(R.id.tv_deliverResumeOther);
        videoInterViewView = (TextView) findView(R.id.tv_videoInterView);
        baseSalaryView = (TextView) findView(R.id.tv_baseSalary);
        diningView = (TextView) findView(R.id.tv_dining);
        accommodationView = (TextView) findView(R.id.tv_accommodation);
        accommodationExpensesView = (TextView) findView(R.id.tv_accommodationExpenses);
        accommodationEnvironmentView = (TextView) findView(R.id.tv_accommodationEnvironment);
        otherExpensesView = (TextView) findView(R.id.tv_otherExpenses);
        diningInstructionsView = (TextView) findView(R.id.tv_diningInstructions);
        postDutiesView = (TextView) findView(R.id.tv_postDuties);
        scheduleInfoView = (TextView) findView(R.id.tv_scheduleInfo);
        otherPostDutiesView = (TextView) findView(R.id.tv_otherPostDuties);
        otherPostDutiesTitleView = (TextView) findView(R.id.tv_otherPostDutiesTitle);
        royaltyView = (TextView) findView(R.id.tv_royalty);
        subsidyView = (TextView) findView(R.id.tv_subsidy);
        remindView = (TextView) findView(R.id.tv_remind);
        eatAndHouseLayout = (LinearLayout) findView(R.id.ll_eatAndHouse);
        salaryLayout = (LinearLayout) findView(R.id.ll_salary);
        baseSalaryLayout = (LinearLayout) findView(R.id.ll_baseSalary);
        royaltyLayout = (LinearLayout) findView(R.id.ll_royalty);
        subsidyLayout = (LinearLayout) findView(R.id.ll_subsidy);
        accommodationLayout = (LinearLayout) findView(R.id.ll_accommodation);
        accommodationExpensesLayout = (LinearLayout) findView(R.id.ll_accommodationExpenses);
        accommodationEnvironmentLayout = (LinearLayout) findView(R.id.ll_accommodationEnvironment);
        otherExpensesLayout = (LinearLayout) findView(R.id.ll_otherExpenses);
        diningLayout = (LinearLayout) findView(R.id.ll_dining);
        diningInstructionsLayout = (LinearLayout) findView(R.id.ll_diningInstructions);
        scrollView = (ScrollView) findView(R.id.scrollView);
        welfareWidget = (AutoLineFeedWidget) findView(R.id.al_welfare);
        // Views bound with findViewAndBindClick(..., true) send their clicks to onClick; the four
        // views here plus rl_address are the cases it handles.
        bannerImage = (ImageView) findViewAndBindClick(R.id.iv_banner, true);
        deliverResumeLayout = (RelativeLayout) findViewAndBindClick(R.id.rl_deliverResume, true);
        deliverResumeOtherLayout = (RelativeLayout) findViewAndBindClick(R.id.rl_deliverResumeOther, true);
        videoInterViewLayout = (RelativeLayout) findViewAndBindClick(R.id.rl_videoInterView, true);
        remindLayout = (RelativeLayout) findViewAndBindClick(R.id.rl_remind, true);
        bottomButtonLayout = (LinearLayout) findView(R.id.ll_bottomButton);
        bottomButtonInnerLayout = (LinearLayout) findView(R.id.ll_bottomButtonInner);
        findViewAndBindClick(R.id.rl_address, true);
        welfareWidget.setSpacing(10, 10);
        // The banner stays hidden until bindPositionDetail gets a non-null bitmap, and the second
        // deliver button stays hidden until the bottom-bar choice at the end of binding shows it.
        bannerImage.setVisibility(View.GONE);
        deliverResumeOtherLayout.setVisibility(View.GONE);
    }

    private void initParams() {
        // This local map shadows the field; a null result shows the failure state with a message
        // and skips the load entirely.
        HashMap<String, String> paramsMap = CommonUtils.getIntentParams(this);
        if (paramsMap == null) {
            showLoadingState(3, "参数错误");
            return;
        }
        netfairJobFlag = CommonUtils.getMapValue(paramsMap, "netfair_job_flag");
        sid = CommonUtils.getMapValue(paramsMap, "sid");
        loadPositionDetail();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.iv_banner:
                // The tag holds the href_url that bindPositionDetail stored; an empty tag means a
                // tap opens nothing.
                String href = CommonUtils.getViewTag(bannerImage);
                if (!TextUtils.isEmpty(href)) {
                    CommonUtils.openWebPage(this, href, "1");
                }
                break;

            case R.id.rl_address:
                // The destination prefers the detailed address and falls back to the area name.
                // For example, add_info "" and address_name "Downtown" send address "Downtown".
                // The detailed view is always hidden, but its text is still set for this use.
                requestParams.clear();
                String endPoint = TextUtils.isEmpty(addressDetailView.getText().toString()) ? areaView.getText().toString() : addressDetailView.getText().toString();
                requestParams.put("address", endPoint);
                requestParams.put("company_name", companyShortName);
                requestParams.put("job_flag", jobFlag);
                requestParams.put(BaiDuNavigationActivity.EXTRA_NAVIGATION_FLAG, "1");
                CommonUtils.startActivity(this, BaiDuNavigationActivity.class, requestParams);
                break;

            case R.id.rl_deliverResume:
            case R.id.rl_deliverResumeOther:
                // An empty token means no login, so the login screen opens instead; after login
                // the page reloads and the user must tap again to deliver.
                if (TextUtils.isEmpty(UserPrefs.getToken())) {
                    LoginActivity.startLogin(this, requestCode);
                    return;
                }
                deliverResume();
                break;

            case R.id.rl_remind:
                requestTimeRemind();
                break;

            case R.id.rl_videoInterView:
                // The same login gate as delivery; once logged in, the camera and microphone
                // permission flow runs before any application request is sent.
                if (TextUtils.isEmpty(UserPrefs.getToken())) {
                    LoginActivity.startLogin(this, requestCode);
                    return;
                }
                requestPermissions();
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads only for this screen's login request, and only if a token now exists, so
        // per-user flags such as has_apply_rtc, can_apply and has_time_tip are read again.
        if (requestCode == this.requestCode && !TextUtils.isEmpty(UserPrefs.getToken())) {
            loadPositionDetail();
        }
    }

    private void loadPositionDetail() {
        showLoadingStateOnly(1);
        // The query values are concatenated directly into the endpoint string, with no encoding
        // step here.
        String endPoint = "netfair_job_info&job_flag=" + netfairJobFlag + "&sid=" + sid;
        NetWorkRequest.request(this, endPoint, null, new StringCallback() {
            @Override
            public void onResponse(String response) {
                JSONObject json;
                try {
                    json = new JSONObject(response);
                    // optBoolean returns false when "success" is missing, so such a response shows
                    // the server msg as a failure.
                    boolean isSuccess = json.optBoolean("success");
                    if (isSuccess) {
                        bindPositionDetail(json.optJSONObject("data"));
                    } else {
                        showLoadingState(3, json.optString("msg"));
                    }
                } catch (JSONException e) {
                    showLoadingState(3, "对不起，没找到您要的信息！");
                    LogUtils.logError(e.getLocalizedMessage());
                }
            }
        });
    }

    @SuppressLint("SetTextI18n")
    public void bindPositionDetail(JSONObject json) {
        // Switching to state 2 first makes the scroll view and bottom bar visible before the
        // fields are filled.
        showLoadingStateOnly(2);
        // These values feed later actions: sharing, navigation, delivery and the platform message
        // check.
        shareData = json.optJSONObject("share_data");
        jobFlag = json.optString("job_flag");
        companyShortName = json.optString("company_shortname");
        platformEqualMsg = json.optString("platform_equal_msg");
        stationView.setText(json.optString("station"));
        String salaryText = json.optString("salary_text");
        String baseSalaryText = json.optString("base_salary_text");
        // A non-empty base_salary_text is appended in gray through HTML. For example, "5k-8k" plus
        // " base 3k" becomes "5k-8k<font color=#999999> base 3k</font>"; otherwise the plain
        // salary_text is shown.
        salaryView.setText(TextUtils.isEmpty(baseSalaryText)?salaryText:CommonUtils.fromHtml(salaryText + "<font color=#999999>" + baseSalaryText + "</font>"));
        workYearsView.setText(json.optString("work_year_name"));
        educationView.setText(json.optString("degree_name"));
        recruitNumberView.setText(json.optString("quantity"));
        ageRequirementView.setText(json.optString("sex_name"));
        String gratduateStudent = json.optString("allow_graduate");
        // optString returns "" for a missing key, so a missing allow_graduate hides this label.
        graduatingStudentView.setVisibility(TextUtils.isEmpty(gratduateStudent)?View.GONE:View.VISIBLE);
        graduatingStudentView.setText(gratduateStudent);
        String tag = json.optString("rewards");
        // rewards is one string that showWelfareTags splits into separate tag views.
        showWelfareTags(tag);
        String professionText = json.optString("profession_text");
        specialtyView.setText("专业要求：" + professionText);
        // Visibility is checked on the raw value, so an empty profession hides the row instead of
        // showing the prefix alone.
        specialtyView.setVisibility(TextUtils.isEmpty(professionText)?View.GONE:View.VISIBLE);
        areaView.setText(json.optString("address_name"));
        String detailAddress = json.optString("add_info");
        addressDetailView.setText(detailAddress);
        addressDetailView.setVisibility(View.GONE);
        // map_y is passed before map_x; an empty distance leaves the label blank instead of
        // showing the "离我" prefix.
        String distance = LocationHelper.getInstance().getDistanceText(json.optString("map_y"), json.optString("map_x"));
        distanceView.setText(TextUtils.isEmpty(distance) ? "" : "离我" + distance);

        baseSalaryView.setText(json.optString("base_salary"));
        royaltyView.setText(json.optString("royalty_method"));
        subsidyView.setText(json.optString("other_subsidy"));
        // Each pay row is hidden by its own text, and the whole pay group is hidden only when all
        // three are empty.
        baseSalaryLayout.setVisibility(TextUtils.isEmpty(baseSalaryView.getText().toString()) ? View.GONE : View.VISIBLE );
        royaltyLayout.setVisibility(TextUtils.isEmpty(royaltyView.getText().toString()) ? View.GONE : View.VISIBLE );
        subsidyLayout.setVisibility(TextUtils.isEmpty(subsidyView.getText().toString()) ? View.GONE : View.VISIBLE );
        if (TextUtils.isEmpty(baseSalaryView.getText().toString()) && TextUtils.isEmpty(royaltyView.getText().toString())
                && TextUtils.isEmpty(subsidyView.getText().toString())){
            salaryLayout.setVisibility(View.GONE);
        }else {
            salaryLayout.setVisibility(View.VISIBLE);
        }

        accommodationView.setText(json.optString("is_accommodation_name"));
        accommodationExpensesView.setText(json.optString("accommodation_price"));
        accommodationEnvironmentView.setText(json.optString("accommodation_facility"));
        otherExpensesView.setText(json.optString("accommodation_other"));
        diningView.setText(json.optString("working_meal_type_name"));
        diningInstructionsView.setText(json.optString("working_meal_reasons"));
        // The accommodation and dining rows follow the same rule: each row depends on its own
        // text, and the group is hidden only when all six are empty.
        accommodationLayout.setVisibility(TextUtils.isEmpty(accommodationView.getText().toString()) ? View.GONE : View.VISIBLE );
        accommodationExpensesLayout.setVisibility(TextUtils.isEmpty(accommodationExpensesView.getText().toString()) ? View.GONE : View.VISIBLE );
        accommodationEnvironmentLayout.setVisibility(TextUtils.isEmpty(accommodationEnvironmentView.getText().toString()) ? View.GONE : View.VISIBLE );
        otherExpensesLayout.setVisibility(TextUtils.isEmpty(otherExpensesView.getText().toString()) ? View.GONE : View.VISIBLE );
        diningLayout.setVisibility(TextUtils.isEmpty(diningView.getText().toString()) ? View.GONE : View.VISIBLE );
        diningInstructionsLayout.setVisibility(TextUtils.isEmpty(diningInstructionsView.getText().toString()) ? View.GONE : View.VISIBLE );
        if (TextUtils.isEmpty(accommodationExpensesView.getText().toString()) && TextUtils.isEmpty(accommodationEnvironmentView.getText().toString())
                && TextUtils.isEmpty(otherExpensesView.getText().toString()) && TextUtils.isEmpty(diningInstructionsView.getText().toString())
                && TextUtils.isEmpty(diningView.getText().toString()) && TextUtils.isEmpty(accommodationView.getText().toString())){
            eatAndHouseLayout.setVisibility(View.GONE);
        }else {
            eatAndHouseLayout.setVisibility(View.VISIBLE);
        }

        scheduleInfoView.setText(json.optString("schedule_info"));
        postDutiesView.setText(json.optString("content"));
        String otherDuties = json.optString("other_need");
        otherPostDutiesView.setText(otherDuties);
        // The other-duties title and body share one visibility, so a title never appears without
        // content.
        otherPostDutiesTitleView.setVisibility(TextUtils.isEmpty(otherDuties) ? View.GONE : View.VISIBLE);
        otherPostDutiesView.setVisibility(TextUtils.isEmpty(otherDuties) ? View.GONE : View.VISIBLE);
        // The video interview button appears only when can_rtc is exactly "1"; a missing key
        // yields "" and hides it.
        videoInterViewLayout.setVisibility(json.optString("can_rtc").equals("1") ? View.VISIBLE : View.GONE);
        // A user who has already applied sees the greyed "applied" video button straight away.
        if (json.optString("has_apply_rtc").equals("1")) {
            updateActionState(3, true);
        }

        // optInt yields 0 for a missing or non-numeric value, so in that case both deliver buttons
        // get the grey background, are disabled and show the stop-recruiting text. Otherwise
        // can_apply of 0, which also covers a missing value, marks the resume as already
        // delivered.
        if (json.optInt("effect_status") == 0) {
            deliverResumeLayout.setBackgroundResource(R.drawable.btn_td_gary_shape);
            deliverResumeLayout.setEnabled(false);
            deliverResumeView.setText("停止招聘");
            deliverResumeOtherLayout.setBackgroundResource(R.drawable.btn_td_gary_shape);
            deliverResumeOtherLayout.setEnabled(false);
            deliverResumeOtherView.setText("停止招聘");
        } else {
            if (json.optInt("can_apply") == 0) {
                updateActionState(2, true);
            }
        }

        String canApplyResume = json.optString("can_apply_resume");
        // Only an exact "0" hides both deliver buttons; any other value leaves their current
        // visibility.
        if (canApplyResume.equals("0")) {
            deliverResumeLayout.setVisibility(View.GONE);
            deliverResumeOtherLayout.setVisibility(View.GONE);
        }

        String school_net_tip_type = json.optString("school_net_tip_type");
        String school_net_tip_msg = json.optString("school_net_tip_msg");
        // Tip type "1" prompts the user to create a resume and "2" prompts them to complete one;
        // other values are ignored on load.
        if (!TextUtils.isEmpty(school_net_tip_type)) {
            if (school_net_tip_type.equals("1")) {
                showSchoolNetTip(true, school_net_tip_msg);
            } else if (school_net_tip_type.equals("2")) {
                showSchoolNetTip(false, school_net_tip_msg);
            }
        }

        // The banner becomes visible only once a non-null bitmap arrives; href_url is kept in the
        // view tag so that onClick can open it.
        JSONObject schoolBanner = json.optJSONObject("is_show_school_banner");
        if (schoolBanner == null) {
            bannerImage.setVisibility(View.GONE);
        } else {
            String url = schoolBanner.optString("banner_url");
            if (!TextUtils.isEmpty(url)) {
                bannerImage.setTag(schoolBanner.optString("href_url"));
                ImageLoader.getInstance().loadBitmap(this, url, bitmap -> {
                    if (bitmap != null) {
                        bannerImage.setImageBitmap(bitmap);
                        bannerImage.setVisibility(View.VISIBLE);
                    } else {
                        bannerImage.setVisibility(View.GONE);
                    }
                });
            } else {
                bannerImage.setVisibility(View.GONE);
            }
        }

        // The reminder button appears only when show_time_tip is "1"; its state comes from
        // has_time_tip, so a reload can also restore the enabled "remind me" state.
        remindLayout.setVisibility(json.optString("show_time_tip").equals("1") ? View.VISIBLE : View.GONE);
        updateActionState(1, json.optString("has_time_tip").equals("1"));
        netfairCompanyFlag = json.optString("netfair_company_flag");

        // Chooses the bottom bar layout. If all three actions are hidden, the inner bar is hidden.
        // If only delivery is visible, the full-width second deliver button replaces it: for
        // example show_time_tip "0", can_rtc "0" and can_apply_resume "1". Otherwise the inner bar
        // is shown as laid out.
        if (remindLayout.getVisibility() == View.GONE && deliverResumeLayout.getVisibility() == View.GONE && videoInterViewLayout.getVisibility() == View.GONE){
            bottomButtonInnerLayout.setVisibility(View.GONE);
        }else if (remindLayout.getVisibility() == View.GONE && deliverResumeLayout.getVisibility() == View.VISIBLE && videoInterViewLayout.getVisibility() == View.GONE){
            bottomButtonInnerLayout.setVisibility(View.VISIBLE);
            deliverResumeOtherLayout.setVisibility(View.VISIBLE);
            deliverResumeLayout.setVisibility(View.GONE);
        }else {
            bottomButtonInnerLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 显示福利标签
     *
     * @param str 福利数据
     */
    private void showWelfareTags(String str) {
        // An empty rewards string hides the tag widget entirely.
        if (TextUtils.isEmpty(str)) {
            welfareWidget.setVisibility(View.GONE);
        } else {
            welfareWidget.setVisibility(View.VISIBLE);
            // Old tags are removed first so that a reload does not append duplicates.
            welfareWidget.removeAllViews();
            // Splits on the ideographic comma "、"; for example "A、B、C" gives three tags, and text
            // without the separator gives a single tag.
            String[] tags = str.split("、");
            for (String tag : tags) {
                // Inflated with the widget as the layout parent but attachToRoot false, then added
                // explicitly so the widget controls placement.
                View tagView = LayoutInflater.from(this).inflate(R.layout.item_search_company_label, welfareWidget, false);
                TextView labelView = (TextView) tagView.findViewById(R.id.tv_companyLabel);
                labelView.setText(tag);
                labelView.setTextColor(ContextCompat.getColor(this, R.color.color_8b96ab));
                welfareWidget.addView(tagView);
            }
        }
    }

    private void requestPermissions(){
        // The callback is set before each request, so the result of this 2306 request comes back
        // to onPermissionResult.
        PermissionHelper.getInstance().setCallback(this);
        PermissionHelper.getInstance().requestPermission(this, 2306);
    }

    /**
     * 申请视频面试
     */
    public void applyVideoInterview(boolean isMusView) {
        // Sends netfairJobFlag as both job_flag and code; must_apply is "1" when isMusView is true
        // and "0" otherwise.
        requestParams.clear();
        requestParams.put("job_flag", netfairJobFlag);
        requestParams.put("code", netfairJobFlag);
        requestParams.put("sid", sid);
        requestParams.put("is_show_school_apply_sid", isShowSchoolApplySid);
        requestParams.put("must_apply", isMusView?"1":"0");
        showLoadingDialog("申请中...");
        NetWorkRequest.request(this, "rtc_apply_job", requestParams, new StringCallback() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // getString and getJSONObject throw when the key is missing; the catch shows a
                    // failure toast. The finally block closes the loading dialog on every path,
                    // including the early return below.
                    String msg = jsonObject.getString("msg");
                    JSONObject data = jsonObject.getJSONObject("data");
                    if (jsonObject.getBoolean("success")) {

                        if (data == null) return;

                        // Tip types "1", "2" and "3" only show a prompt and leave the video button
                        // active. Any other value marks the application as done and opens
                        // InterviewRemindDialog with the queue data; type "4" also shows the
                        // complete-resume prompt.
                        String schoolNetTipType = data.optString("school_net_tip_type");
                        String schoolNetTipMsg = data.optString("school_net_tip_msg");
                        if (schoolNetTipType.equals("1")) {
                            showSchoolNetTip(true, schoolNetTipMsg);
                        } else if (schoolNetTipType.equals("2")) {
                            showSchoolNetTip(false, schoolNetTipMsg);
                        } else if (schoolNetTipType.equals("3")) {
                            showTipDialog(schoolNetTipMsg);
                        } else {
                            updateActionState(3, true);
                            if (schoolNetTipType.equals("4")) {
                                showSchoolNetTip(false, schoolNetTipMsg);
                            }
                            new InterviewRemindDialog(VideoInterviewPositionDetailActivity.this, stationView.getText().toString(),
                                    data.optString("number"), data.optString("pre_count"), data.optString("interview_time"), data.optString("remind_word")).show();
                        }
                    } else {
                        showTipDialog(msg);
                    }

                    // Runs after both success and failure, so a response with has_time_tip "1"
                    // also greys the reminder button.
                    if (data != null && TextUtils.equals("1", data.optString("has_time_tip"))) {
                        updateActionState(1, true);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtils.showToast("申请视频面试失败");
                } finally {
                    dismissLoadingDialog();
                }
            }
        });
    }

    /**
     * 投递简历到服务端
     */
    public void deliverResume() {
        // A non-empty platform message blocks delivery before any request or loading dialog.
        if (!TextUtils.isEmpty(platformEqualMsg)) {
            showTipDialog(platformEqualMsg);
            return;
        }
        requestParams.clear();
        requestParams.put("job_flag", jobFlag);
        requestParams.put("code", jobFlag);
        // Delivery always sends must_apply "1", unlike the video application, whose value depends
        // on its argument.
        requestParams.put("must_apply", "1");
        requestParams.put("is_show_school_apply_sid",isShowSchoolApplySid);
        requestParams.put("sid", sid);
        showLoadingDialog("投递中...");
        NetWorkRequest.request(this, "deliver_resume", requestParams, new StringCallback() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String msg = jsonObject.getString("msg");
                    if (jsonObject.getBoolean("success")) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        // Traced cases: with no work experience, a dialog offers to add it. With
                        // work experience, ApplyCountDialog appears when is_show_job_apply_count
                        // is "1", and the server msg toasts only when the area matches. An area
                        // mismatch always toasts its own warning; for example is_resume_work true
                        // and is_person_areaexp false gives only the mismatch toast.
                        boolean isPersonAreaExp = data.optBoolean("is_person_areaexp");
                        boolean isResumeWork = data.optBoolean("is_resume_work");
                        if (!isResumeWork) {
                            CommonHintDialog dialog = new CommonHintDialog(VideoInterviewPositionDetailActivity.this, "简历投递成功，企业招聘时主要看工作经历，你还未填写~", "去添加", "取消");
                            dialog.setListener(new CommonHintDialog.HintDialogListener() {
                                @Override
                                public void onConfirm() {
                                    // UserPrefs.getChange picks which resume editor opens.
                                    CommonUtils.startActivity(VideoInterviewPositionDetailActivity.this, UserPrefs.getChange() ? BlueCreateAndEditResumeActivity.class : ResumeEditActivity.class);
                                }

                                @Override
                                public void onCancel() {
                                }
                            });
                            dialog.show();
                        } else {
                            if ("1".equals(data.optString("is_show_job_apply_count"))) {
                                new ApplyCountDialog(VideoInterviewPositionDetailActivity.this, data).show();
                            }
                            if (isPersonAreaExp) {
                                ToastUtils.showToast(msg);
                            }
                        }
                        if (!isPersonAreaExp) {
                            ToastUtils.showToast("该职位所在地与意向区域不符");
                        }
                        // Every successful delivery path greys both deliver buttons, whichever
                        // dialog or toast was shown.
                        updateActionState(2, true);
                    } else {
                        ToastUtils.showToast(msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtils.showToast("投递简历失败");
                } finally {
                    dismissLoadingDialog();
                }
            }
        });
    }

    /**
     * 请求到点提醒
     */
    private void requestTimeRemind(){
        requestParams.clear();
        // netfairCompanyFlag is empty until the detail has loaded, because only bindPositionDetail
        // sets it.
        requestParams.put("company_flag",netfairCompanyFlag);
        requestParams.put("sid",sid);
        showLoadingDialog("提醒中...");
        NetWorkRequest.request(this, "netfair_time_tip", requestParams, new StringCallback() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String msg = jsonObject.getString("msg");
                    if (jsonObject.getBoolean("success")) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        String schoolNetTipType = data.optString("school_net_tip_type");
                        String schoolNetTipMsg = data.optString("school_net_tip_msg");
                        // Type "1" only prompts the user to create a resume. Type "2" marks the
                        // reminder and prompts completion. Type "3" shows the tip without marking.
                        // Any other type marks the reminder and shows the server msg.
                        if (schoolNetTipType.equals("1")){
                            showSchoolNetTip(true,schoolNetTipMsg);
                        }else if (schoolNetTipType.equals("2")){
                            updateActionState(1, true);
                            showSchoolNetTip(false,schoolNetTipMsg);
                        }else if (schoolNetTipType.equals("3")){
                            showTipDialog(schoolNetTipMsg);
                        }else {
                            updateActionState(1, true);
                            showTipDialog(msg);
                        }
                    } else {
                        showTipDialog(msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtils.showToast("到点提醒申请失败");
                } finally {
                    dismissLoadingDialog();
                }
            }
        });
    }

    /**
     * 更新提醒(1)、投递简历(2)、视频面试(3)按钮的状态
     */
    private void updateActionState(int application, boolean isChange) {
        // application selects the button: 1 for the reminder, 2 for both deliver buttons, 3 for
        // video. isChange true disables and greys it with the done text, and false restores the
        // default; other values change nothing.
        if (application == 1) {
            remindLayout.setEnabled(!isChange);
            remindView.setText(isChange ? "已提醒" : "到点提醒我");
            remindView.setCompoundDrawablesWithIntrinsicBounds(0, isChange ? R.mipmap.details_clock_ash_icon : R.mipmap.details_clock_icon_default, 0, 0);
            remindView.setTextColor(ContextCompat.getColor(this, isChange ? R.color.color_cccccc : R.color.color_222222));
        } else if (application == 2) {
            deliverResumeLayout.setEnabled(!isChange);
            deliverResumeView.setText(isChange ? "已投递" : "投递简历");
            deliverResumeView.setCompoundDrawablesWithIntrinsicBounds(0, isChange ? R.mipmap.details_delivery_ash_icon : R.mipmap.details_delivery_back_icon_default, 0, 0);
            deliverResumeView.setTextColor(ContextCompat.getColor(this, isChange ? R.color.color_cccccc : R.color.color_222222));
            // Only the second deliver button swaps its background; the first changes just its
            // icon, text and text color.
            deliverResumeOtherLayout.setBackgroundResource(isChange?R.drawable.btn_td_gary_shape:R.drawable.common_submit_btn_no_corners_click_style2);
            deliverResumeOtherLayout.setEnabled(!isChange);
            deliverResumeOtherView.setText(isChange?"已投递":"投递简历");
        } else if (application == 3) {
            videoInterViewLayout.setBackgroundResource(isChange?R.drawable.btn_td_gary_shape:R.drawable.common_submit_btn_no_corners_click_style2);
            videoInterViewLayout.setEnabled(!isChange);
            videoInterViewView.setText(isChange?"已申请视频面试":"申请视频面试");
        }
    }

    /**
     * 显示去创建或去完善的提示
     *
     * @param isCreate 是否是创建
     * @param tipMsg   提示信息
     */
    private void showSchoolNetTip(final boolean isCreate, String tipMsg) {
        // isCreate picks both the button text and the target: the base-info editor for creating,
        // the resume editor for completing. BlueCreateAndEditResumeActivity replaces both when
        // UserPrefs.getChange is true. Cancel does nothing.
        String confirmStr = isCreate ? "去创建" : "去完善";
        CommonHintDialog dialog = new CommonHintDialog(this, tipMsg, confirmStr, "取消");
        dialog.setListener(new CommonHintDialog.HintDialogListener() {
            @Override
            public void onConfirm() {
                if (isCreate) {
                    CommonUtils.startActivity(VideoInterviewPositionDetailActivity.this, UserPrefs.getChange() ? BlueCreateAndEditResumeActivity.class : ResumeBaseInfoActivity.class);
                } else {
                    CommonUtils.startActivity(VideoInterviewPositionDetailActivity.this, UserPrefs.getChange() ? BlueCreateAndEditResumeActivity.class : ResumeEditActivity.class);
                }
            }

            @Override
            public void onCancel() {
            }
        });
        dialog.show();
    }

    /**
     * 权限申请回调
     * @param requestCode 回调码
     * @param permissions  权限管理
     */
    @Override
    public void onPermissionResult(Object requestCode, List<String> permissions, boolean isSuccess) {
        // A failed request stops the flow, so no application is sent.
        if (!isSuccess) {
            return;
        }

        // Camera is checked before microphone. A missing camera permission asks again with 2306
        // and a missing microphone asks with 2307; only when both are granted does the application
        // go out, with must_apply "0".
        boolean isCameraGranted = AndPermission.hasPermission(this, Permission.CAMERA);
        boolean isAudioGranted = AndPermission.hasPermission(this, Permission.MICROPHONE);

        if (!isCameraGranted) {
            PermissionHelper.getInstance().setCallback(this);
            PermissionHelper.getInstance().requestPermission(this, 2306);
            return;
        }else if (!isAudioGranted) {
            PermissionHelper.getInstance().setCallback(this);
            PermissionHelper.getInstance().requestPermission(this, 2307);
            return;
        }
        applyVideoInterview(false);
    }

    @Override
    public void onTitleRightClick() {
        super.onTitleRightClick();
        // Sharing works only after a load has stored share_data.
        if (shareData != null) {
            new ShareDialog(this, shareData.optString("share_title"), shareData.optString("share_photo"),
                    shareData.optString("share_content"), shareData.optString("share_link")).show();
        }
    }

    @Override
    public void showLoadingStateOnly(int loadingState) {
        super.showLoadingStateOnly(loadingState);
        // Content and bottom buttons are visible only in state 2; states 1 and 3, as used here,
        // hide both.
        scrollView.setVisibility(loadingState == 2 ? View.VISIBLE : View.GONE);
        bottomButtonLayout.setVisibility(loadingState == 2 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onLoadingFailClick() {
        super.onLoadingFailClick();
        // Retrying from the failure view shows the loading state and repeats the same detail
        // request.
        showLoadingStateOnly(1);
        loadPositionDetail();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onBackClick() {
        super.onBackClick();
        // The activity closes after the base back handling runs.
        finish();
    }
}
