/*
 * Shows the user's resume for editing. It fetches the resume from the server, caches the raw
 * response, and fills a header, the job-expectation fields and one list per section (work,
 * education, project, language, skill, certificate, appraisal, winning). Rows and add buttons open
 * editor screens with request codes. When an editor returns RESULT_OK, onActivityResult re-renders
 * from the cached response instead of fetching again; for the add codes this happens only while
 * the resume flag in UserPrefs is set. Each list filler stores a Boolean tag on its container
 * saying whether the section had entries, and showCompletionBonus reads those tags before the
 * re-render to decide on a completeness toast.
 */
package com.app.lorrera.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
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
import com.app.lorrera.utils.CharSubstitutionUtils;
import com.app.lorrera.utils.CommonUtils;
import com.app.lorrera.utils.ImageLoader;
import com.app.lorrera.utils.PhotoPicker;
import com.app.lorrera.utils.TextViewHelper;
import com.app.lorrera.utils.ToastUtils;
import com.app.lorrera.utils.UserPrefs;
import com.app.lorrera.widget.AutoLineFeedWidget;
import com.app.lorrera.widget.CommonHintDialog;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uses the BaseActivity loading states: 1 is set in onCreate after the request is issued, 2 after
 * a successful response, and 3 with a message on any failure. The showLoadingState override below
 * decides which of the no-resume panel and the scroll view stays visible.
 */
public class ResumeEditActivity extends BaseActivity {
    /**
     * 用户昵称
     */
    private TextView userNameView;
    /**
     * 年龄 学历 工作年限等
     */
    private TextView userBaseInfoView;

    /**
     * 求职状态
     */
    private TextView jobStatusView;

    /**
     * 居住地址
     */
    private TextView addressView;

    /**
     * 联系方式
     */
    private TextView contactWayView;

    /**
     * email
     */
    private TextView emailView;

    /**
     * 期望职业
     */
    private TextView jobSortView;
    /**
     * 期望行业
     */
    private TextView hopeTradeView;

    /**
     * 期望地址
     */
    private TextView hopeAddressView;

    /**
     * 期望薪资
     */
    private TextView hopeSalaryView;

    /**
     * 获奖经历
     */
    private LinearLayout winningLayout;

    /**
     * 证书
     */
    private LinearLayout certificateLayout;

    /**
     * 技能项
     */
    private LinearLayout skillLayout;
    /**
     * 语言
     */
    private LinearLayout languageLayout;

    /**
     * 项目经验
     */
    private LinearLayout projectLayout;

    /**
     * 求职评价
     */
    private TextView addAppraiseView;

    /**
     * 评价内容
     */
    private TextView appraiseText;

    /**
     * 教育经历
     */
    private LinearLayout educationLayout;

    /**
     * 工作经验
     */
    private LinearLayout workLayout;

    /**
     * 没有简历
     */
    private LinearLayout noResumeLayout;

    /**
     * 性别图标
     */
    private ImageView sexIconView;
    /**
     * 用户头像
     */
    private ImageView userPhotoView;
    /**
     * 用户头像
     */
    private String photoPath = "";

    /**
     * Value of the createResume intent extra. It may be null when the extra is absent, which
     * showCreateSuccessDialog tolerates by calling equals on the literal instead of on this field.
     */
    private String resultStatus = "";

    /**
     * Holds every resume section. The showLoadingState override makes it visible only in edit mode
     * and only for state 2.
     */
    private ScrollView scrollView;
    /**
     * Shared argument map for the appraisal editor launches. Each use clears it first so keys from
     * an earlier click do not leak into the next intent.
     */
    private HashMap<String, String> extraParams = new HashMap<>();

    /**
     * 是否已有简历
     */
    private boolean isEditMode = UserPrefs.getResumeFlag();

    /**
     * loadResume writes the raw server response into this cache. fillResumeData(true, ...) reads
     * it back by user id after an editor returns.
     */
    private ResumeCache resumeCache = DataManager.getInstance().getResumeCache();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initViews must run before initData, since the response handler started by loadResume
        // writes into the views bound there.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_resume_edit);
        initViews();
        initData();
        showLoadingStateOnly(1);
    }


    public void initViews() {
        initTitleBar();
        initLoadingViews();
        initLoadingFailViews();

        userNameView = (TextView) findViewById(R.id.tv_userName);
        userBaseInfoView = (TextView) findViewById(R.id.tv_userBaseInfo);
        jobStatusView = (TextView) findViewById(R.id.tv_jobStatus);
        addressView = (TextView) findViewById(R.id.tv_address);
        contactWayView = (TextView) findViewById(R.id.tv_contactWay);
        emailView = (TextView) findViewById(R.id.tv_email);
        jobSortView = (TextView) findViewById(R.id.tv_jobSort);
        hopeTradeView = (TextView) findViewById(R.id.tv_hopeTrade);
        hopeAddressView = (TextView) findViewById(R.id.tv_hopeAddress);
        hopeSalaryView = (TextView) findViewById(R.id.tv_hopeSalary);
        // The appraisal add label and the photo are obtained through findViewAndBindClick so their
        // clicks reach onClick, where tv_addWorkAppraise and iv_userPhoto have their own cases.
        addAppraiseView = (TextView) findViewAndBindClick(R.id.tv_addWorkAppraise, true);
        appraiseText = (TextView) findViewById(R.id.tv_appriseText);
        sexIconView = (ImageView) findViewById(R.id.iv_sex);
        userPhotoView = (ImageView) findViewAndBindClick(R.id.iv_userPhoto, true);
        scrollView = (ScrollView) findViewById(R.id.scrollview);
        noResumeLayout = (LinearLayout) findViewById(R.id.ll_noResume);
        winningLayout = (LinearLayout) findViewById(R.id.ll_winningData);
        certificateLayout = (LinearLayout) findViewById(R.id.ll_certificateData);
        skillLayout = (LinearLayout) findViewById(R.id.ll_skillData);
        languageLayout = (LinearLayout) findViewById(R.id.ll_languageData);
        projectLayout = (LinearLayout) findViewById(R.id.ll_projectExperienceData);
        educationLayout = (LinearLayout) findViewById(R.id.ll_educationData);
        workLayout = (LinearLayout) findViewById(R.id.ll_workData);
        // Every id registered here has a case in onClick. An id registered without a matching case
        // would fall into default and do nothing.
        findViewById(R.id.btn_createResume).setOnClickListener(this);
        findViewById(R.id.cl_baseInfoDetail).setOnClickListener(this);
        findViewById(R.id.cl_jobIntentDetail).setOnClickListener(this);
        findViewById(R.id.tv_addWorkExperience).setOnClickListener(this);
        findViewById(R.id.tv_addEducationContent).setOnClickListener(this);
        findViewById(R.id.cl_appraiseDetail).setOnClickListener(this);
        findViewById(R.id.tv_addProjectExperience).setOnClickListener(this);
        findViewById(R.id.tv_addResumeLanguage).setOnClickListener(this);
        findViewById(R.id.tv_addResumeSkill).setOnClickListener(this);
        findViewById(R.id.tv_addResumeCertificate).setOnClickListener(this);
        findViewById(R.id.tv_addResumeWinning).setOnClickListener(this);
        findViewById(R.id.tv_pcEditResume).setOnClickListener(this);
        TextView pc_text = (TextView) findView(R.id.tv_uploadWorks);
        // The hint is built from an HTML snippet so that part of the text can carry its own font
        // color.
        pc_text.setText(Html.fromHtml("请登录<font color='#0ddfce'>www.resume-portal.example</font>进行添加"));
    }

    private void initData() {
        // The title depends on isEditMode, which is captured once when the activity is created and
        // is not re-read later, even if the resume flag changes while this screen is open.
        setTitle(isEditMode ? "修改简历" : "创建简历");
        setTitleRight(isEditMode, "预览");
        // Read before loadResume because showCreateSuccessDialog, which runs after a successful
        // load, checks this value.
        resultStatus = getIntent().getStringExtra("createResume");
        loadResume();
    }

    /**
     * 填充简历数据，为 true 时从缓存读取
     */
    private void fillResumeData(boolean showLoading, String response) {
        // With showLoading true, the response argument is ignored and the text stored under
        // CommonUtils.getUserId() is parsed instead. Blank or missing cache content leaves
        // data null, so the screen keeps what it already shows. No network request is made on this
        // path.
        try {
            JSONObject data = null;
            if (showLoading) {
                CacheEntry cacheEntry = resumeCache.getEntry(CommonUtils.getUserId());
                if (cacheEntry != null && !cacheEntry.getContent().trim().equals("")) {
                    JSONObject responseObj = new JSONObject(cacheEntry.getContent());
                    data = responseObj.optJSONObject("data");
                }
            } else {
                // On the network path, a body that is not valid JSON throws JSONException, caught
                // below, so nothing is filled. A response without a data object also leaves the
                // screen as it is.
                JSONObject responseObj = new JSONObject(response);
                data = responseObj.optJSONObject("data");
            }
            // Sections are filled in a fixed order. Each fill method catches JSONExceptions raised
            // inside it, so such a failure in one section still lets the later sections run.
            if (data != null) {
                // 基本信息
                fillBasicInfo(data.optJSONObject("basic"));
                // 期望
                fillExpectInfo(data.optJSONObject("expect"));
                // 工作经验
                fillWorkList(data.optJSONArray("work"));
                // 教育经历
                fillEducationList(data.optJSONArray("edu"));
                // 项目经验
                fillProjectList(data.optJSONArray("project"));
                // 语言
                fillLanguageList(data.optJSONArray("language"));
                // 技能
                fillSkillList(data.optJSONArray("skill"));
                // 证书
                fillCertificateList(data.optJSONArray("certificate"));
                // 求职评价
                fillAppraiseList(data.optJSONArray("appraise"));
                // 获奖经历
                fillWinningList(data.optJSONArray("winning"));
            }
        } catch (JSONException e) {
            // Reached only when the cached text or the response is not valid JSON; the views then
            // keep their earlier content.
            e.printStackTrace();
        }
    }


    /**
     * 加载数据
     */
    private void loadResume() {
        // Requests the whole resume with no parameters. The callback picks the loading state from
        // the success flag in the reply.
        NetWorkRequest.request(this, "get_resume", null, new StringCallback() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject responseObj = new JSONObject(response);
                    // A missing or false success flag counts as failure and shows the server's msg
                    // text in state 3; optString gives an empty message when msg is absent.
                    if (responseObj.optBoolean("success")) {
                        // The raw response is cached before rendering, so that later editor
                        // returns, which re-render from cache, start from this payload.
                        resumeCache.saveResume(response);
                        // Moves the screen out of the loading state set in onCreate before the
                        // sections are filled.
                        showLoadingStateOnly(2);
                        fillResumeData(false, response);
                        //创建完成之后的弹框
                        showCreateSuccessDialog();
                    } else {
                        showLoadingState(3, responseObj.optString("msg"));
                    }
                } catch (JSONException e) {
                    // A body that is not JSON ends here, with a fixed not-found message in state
                    // 3.
                    showLoadingState(3, "对不起，没找到您要的信息！");
                    e.getLocalizedMessage();
                }
            }
        });
    }

    @Override
    public void onBackClick() {
        super.onBackClick();
        // Routes the title-bar back through onBackPressed, so the RESULT_OK set there also applies
        // to this path.
        onBackPressed();
    }

    @Override
    public void onTitleRightClick() {
        super.onTitleRightClick();
        // Opens the preview and finishes this editor, so leaving the preview does not return to
        // this screen.
        CommonUtils.startActivity(this, ResumePreviewActivity.class);
        finish();
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        // 0x101 marks an edit whose return only re-renders from cache. 0x102 to 0x109 are add
        // screens whose return may also show a completeness toast through showCompletionBonus.
        switch (view.getId()) {
            case R.id.iv_userPhoto:
                //选取照片
                PhotoPicker.getInstance().showPicker(this);
                break;

            case R.id.cl_appraiseDetail: //求职评价
                extraParams.clear();
                // The current appraisal text is passed so the editor opens with it, and the
                // activity value identifies this caller.
                extraParams.put("content", appraiseText.getText().toString());
                extraParams.put("activity", "ResumeEditActivity_Appraise");
                // Uses 0x101 rather than 0x104, so editing the appraisal from the detail row never
                // earns the bonus toast; only the add label does.
                CommonUtils.startActivity(this, ResumeEditAppraiseActivity.class, extraParams, 0x101);
                break;
            case R.id.tv_addWorkExperience://工作经验
                // The add buttons pass an empty id. Rows built by buildWorkItem, createItemView
                // and createLanguageItemView pass the entry's own id under the same key.
                CommonUtils.startActivity(this, ResumeWorkActivity.class, "work_id", "", 0x102);
                break;
            case R.id.tv_addEducationContent://教育经历
                CommonUtils.startActivity(this, ResumeEduActivity.class, "edu_id", "", 0x103);
                break;
            case R.id.tv_addWorkAppraise://新增求职评价
                extraParams.clear();
                extraParams.put("content", appraiseText.getText().toString());
                extraParams.put("activity", "ResumeEditActivity_Appraise");
                CommonUtils.startActivity(this, ResumeEditAppraiseActivity.class, extraParams, 0x104);
                break;
            case R.id.tv_addProjectExperience://添加项目经验
                CommonUtils.startActivity(this, ResumeProjectActivity.class, "project_id", "", 0x105);
                break;
            case R.id.tv_addResumeWinning://获奖经历
                CommonUtils.startActivity(this, ResumeWinActivity.class, "winning_id", "", 0x106);
                break;
            case R.id.tv_addResumeLanguage: //新增语言
                CommonUtils.startActivity(this, ResumeLanguageActivity.class, "language_id", "", 0x107);
                break;
            case R.id.tv_addResumeSkill://新增技能
                CommonUtils.startActivity(this, ResumeSkillActivity.class, "skill_id", "", 0x108);
                break;
            case R.id.tv_addResumeCertificate://新增证书
                CommonUtils.startActivity(this, ResumeCertificateActivity.class, "certificate_id", "", 0x109);
                break;
            case R.id.btn_createResume:
                //创建简历
                CommonUtils.startActivity(this, ResumeBaseInfoActivity.class);
                finish();
                break;
            case R.id.tv_pcEditResume:
                // Started with plain startActivity, so its return never reaches onActivityResult
                // and triggers no refresh.
                Intent erWeiMaIntent = new Intent(this,
                        ErWeiMaScanActivity.class);
                erWeiMaIntent.putExtra("key_er_wei_ma_type", 1);
                startActivity(erWeiMaIntent);
                break;
            case R.id.cl_baseInfoDetail:
                //基础信息
                CommonUtils.startActivity(this, ResumeBaseInfoActivity.class, 0x101);
                break;
            case R.id.cl_jobIntentDetail:
                //求职意向
                CommonUtils.startActivity(this, ResumeJobIntentionActivity.class, 0x101);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Every result passes through the picker first. The listener below changes the photo only
        // for a crop result that arrives with a non-empty path.
        PhotoPicker.getInstance().handleResult(intent, requestCode, resultCode, this,
                EditPicturesActivity.class, new PhotoPicker.ImagePickListener() {
            @Override
            public void onImagePicked(String path, int reqType) {
                if (reqType == PhotoPicker.REQUEST_CROP && !TextUtils.isEmpty(path)) {
                    // The cropped path is kept in photoPath and loaded into the avatar, with the
                    // default avatar resource as the fallback image.
                    photoPath = path;
                    ImageLoader.getInstance().loadImage(ResumeEditActivity.this, photoPath, userPhotoView, R.mipmap.morentouxiangx1);
                }
            }
        });

        // Any other code, or a non-OK result, goes to showCompletionBonus, which itself ignores
        // non-OK results. A cancelled 0x101 edit therefore changes nothing.
        if (requestCode == 0x101 && resultCode == RESULT_OK) {
            fillResumeData(true, "");
        } else {
            showCompletionBonus(requestCode, resultCode);
        }
    }

    /**
     * Shows a completeness toast when an add screen returns RESULT_OK to a section that was
     * empty, as its first entry raises the resume's completeness. Points per section are work
     * 20, education 10, appraisal 8, project 14, and 4 each for winning, language, skill and
     * certificate. Nothing happens unless the resume flag in UserPrefs is set. That flag is read
     * afresh here, unlike isEditMode, which is fixed when the activity is created.
     */
    private void showCompletionBonus(int requestCode, int resultCode) {
        if (resultCode == RESULT_OK) {
            boolean hasResume = UserPrefs.getResumeFlag();
            if (hasResume) {
                boolean hasData;
                String bonusScore = "";
                // A request code outside 0x102 to 0x109 leaves bonusScore empty, but the screen is
                // still re-rendered from cache below.
                switch (requestCode)
                {
                    case 0x102:
                        // The tag is the Boolean stored by fillWorkList. It is read before the
                        // re-render below, so it tells whether the list was empty before the add.
                        // A missing or non-Boolean tag leaves bonusScore empty, and then no toast
                        // is shown.
                        if(workLayout.getTag() instanceof Boolean)
                        {
                            hasData = (boolean) workLayout.getTag();
                            if (!hasData) bonusScore = "20";
                        }

                        break;
                    case 0x103:
                        if(educationLayout.getTag() instanceof Boolean)
                        {
                            hasData = (boolean) educationLayout.getTag();
                            if (!hasData) bonusScore = "10";
                        }

                        break;
                    case 0x104:
                        // For the appraisal the tag sits on the text view. fillAppraiseList sets
                        // it true for any non-empty array, even when the only entry has blank
                        // content, so adding text to a blank entry earns no bonus.
                        if(appraiseText.getTag() instanceof Boolean)
                        {
                            hasData = (boolean) appraiseText.getTag();
                            if (!hasData) bonusScore = "8";
                        }

                        break;
                    case 0x105:
                        if(projectLayout.getTag() instanceof Boolean){
                            hasData = (boolean) projectLayout.getTag();
                            if (!hasData) bonusScore = "14";
                        }

                        break;
                    case 0x106:
                        if(winningLayout.getTag() instanceof Boolean)
                        {
                            hasData =  (boolean) winningLayout.getTag();
                            if (!hasData) bonusScore = "4";
                        }
                        break;
                    case 0x107://语言
                        if(languageLayout.getTag() instanceof Boolean)
                        {
                            hasData = (boolean) languageLayout.getTag();
                            if (!hasData) bonusScore = "4";
                        }

                        break;
                    case 0x108:
                        if(skillLayout.getTag() instanceof  Boolean)
                        {
                            hasData = (boolean) skillLayout.getTag();
                            if (!hasData) bonusScore = "4";
                        }

                        break;
                    case 0x109:
                        if(certificateLayout.getTag() instanceof Boolean)
                        {
                            hasData = (boolean) certificateLayout.getTag();
                            if (!hasData) bonusScore = "4";
                        }

                        break;
                }
                // Re-rendering resets every tag to the new state, so it must come after the
                // switch. With the two swapped, a first entry would already read true and no toast
                // would appear.
                fillResumeData(true, "");
                if (!TextUtils.isEmpty(bonusScore)) {
                    // Example: a first work entry added to an empty work section gives bonusScore
                    // 20, and the toast shows +20.
                    ToastUtils.showToast("简历完善度：" + "+" + bonusScore + "竞争力又上升啦~");
                }
            }
        }
    }

    /**
     * 基本信息
     */
    private void fillBasicInfo(JSONObject basicObj) {
        try {
            // An empty photo_display shows the logo resource, which is also the fallback image
            // while a remote photo loads.
            String photoDisplay = basicObj.optString("photo_display");
            if (!TextUtils.isEmpty(photoDisplay)) {
                ImageLoader.getInstance().loadImage(this, photoDisplay, userPhotoView, R.mipmap.sign_logo_icon);
            }
            else
            {
                userPhotoView.setImageResource(R.mipmap.sign_logo_icon);
            }
            //用户昵称
            String name = basicObj.optString("user_name");
            userNameView.setText(name);
            // The name is also written to UserPrefs on every render, not only when it changes.
            UserPrefs.setResumeUserName(name);
            String age = basicObj.optString("age");
            //性别
            int sex = basicObj.getInt("sex");
            if (sex == 1) {
                sexIconView.setImageResource(R.mipmap.resume_boy_icon);
            } else {
                sexIconView.setImageResource(R.mipmap.resume_girl_icon);
            }


            //生日时间戳
            ResumeBaseInfoActivity.savedBirthday = basicObj.optString("birthday2");
            //身高
            String stature = basicObj.optString("stature");
            //最高学历描述
            String degreeText = basicObj.optString("degree_text");

            //工作经验
            String yearText = basicObj.optString("work_year");

            //年龄，学历，工作经验，身高
            String userBaseInfo = (TextUtils.isEmpty(age) ? "" : age) + "·" + (TextUtils.isEmpty(degreeText) ? "未知" : degreeText) + "·"
                    + (TextUtils.isEmpty(yearText) ? "应届毕业生" : yearText) + (TextUtils.isEmpty(stature) ? "" : "·" + stature + "cm");
            // Example: age 25, empty degree text, empty work_year and stature 170 give
            // 25·未知·应届毕业生·170cm. An empty age leaves the string starting with the dot.
            userBaseInfoView.setText(userBaseInfo);

            //求职状态
            String jobStateText = basicObj.optString("job_state_text");
            //到岗时间
            String accessionTimeText = basicObj.optString("accession_time_text");

            // The status line is hidden only when both the job state and the accession time are
            // empty.
            if (TextUtils.isEmpty(jobStateText) && TextUtils.isEmpty(accessionTimeText)) {
                jobStatusView.setVisibility(View.GONE);
            } else {
                jobStatusView.setVisibility(View.VISIBLE);
                // Example: state A with time B shows A / B. The time is dropped when it is empty
                // or when the state equals 不考虑换工作.
                jobStatusView.setText(jobStateText + ((TextUtils.isEmpty(accessionTimeText) || jobStateText.equals("不考虑换工作")) ? "" : " / " + accessionTimeText));
            }

            String curAreaText = basicObj.optString("cur_area_text");
            //居住地址
            TextViewHelper.setTextOrHide(addressView, curAreaText);

            String passwordStream = basicObj.optString("password_stream");
            //联系方式
            String mobilePhone = CharSubstitutionUtils.decode(basicObj.optString("mobile_phone"), passwordStream);
            TextViewHelper.setTextOrHide(contactWayView, mobilePhone);

            String email = basicObj.optString("email");
            //Email
            TextViewHelper.setTextOrHide(emailView, email);

            //判断这个经验
            updateExperienceFlag(yearText);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 更新年限标志
     */
    private void updateExperienceFlag(String year) {
        // An empty year counts as 应届毕业生, so both cases return early with
        // ResumeBaseInfoActivity.isRecentWork set to true.
        if (TextUtils.isEmpty(year)) {
            year = "应届毕业生";
        }
        if (!TextUtils.isEmpty(year) && year.equals("应届毕业生")) {
            ResumeBaseInfoActivity.isRecentWork = true;
            return;
        }

        int workYearCount = 0;
        // Only text containing 年工作经验 is parsed. For 5年工作经验 the last 年 is at index 1, the prefix 5
        // parses to 5, and since that is not below 3 the flag becomes false.
        if (year.contains("年工作经验")) {
            int endIndex = year.lastIndexOf("年");
            year = year.substring(0, endIndex);
            workYearCount = Integer.valueOf(year);
        }

        // Text without that suffix keeps a count of 0 and so counts as recent. Counts 0 to 2 set
        // the flag true; 3 and above set it false.
        if (workYearCount < 3) {
            ResumeBaseInfoActivity.isRecentWork = true;
        } else {
            ResumeBaseInfoActivity.isRecentWork = false;
        }
    }

    /**
     * 求职意向
     */
    private void fillExpectInfo(JSONObject expectObj) {
        try {
            //期望薪资
            hopeSalaryView.setText(expectObj.optString("salary_text").equals("") ? "不限" : expectObj.optString("salary_text"));
            // getJSONArray throws when a key is missing, and the catch then skips the remaining
            // expectation fields. Empty areas or jobsorts arrays leave their views unchanged,
            // while an empty callings array shows 不限.
            fillAreas(expectObj.getJSONArray("areas"));
            JSONArray calling = expectObj.getJSONArray("callings");
            if (calling.length() > 0) {
                fillCallings(calling);
            } else {
                hopeTradeView.setText("不限");
            }
            fillJobSorts(expectObj.getJSONArray("jobsorts"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 工作经验
     */
    private void fillWorkList(JSONArray workArray) {
        try {
            // Children are cleared first, so a re-render from cache replaces the rows instead of
            // appending to them.
            workLayout.removeAllViews();
            if (workArray != null && workArray.length() > 0) {
                // showCompletionBonus reads this tag under request code 0x102.
                workLayout.setTag(true);
                for (int i = 0; i < workArray.length(); i++) {
                    JSONObject workObj = workArray.getJSONObject(i);
                    View workItem = buildWorkItem(workObj);
                    workLayout.addView(workItem);
                }
            }
            else
            {
                workLayout.setTag(false);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }finally {
            // Padding is adjusted in finally, so it still follows the child count when parsing
            // stops partway through the list.
            adjustBottomPadding(workLayout);
        }
    }

    /**
     * 教育经历
     */
    private void fillEducationList(JSONArray eduArray) {
        try {
            educationLayout.removeAllViews();
            if (eduArray != null && eduArray.length() > 0) {
                educationLayout.setTag(true);
                for (int i = 0; i < eduArray.length(); i++) {
                    JSONObject eduObj = eduArray.getJSONObject(i);
                    String eduId = eduObj.optString("edu_id");
                    String degree = eduObj.optString("degree");
                    //教育经历-学校和专业
                    String schol = "";
                    // A degree of -1 drops the degree text and passes true as isTrain, which adds
                    // the train icon. Example: school S and major M give S|M; with degree text D
                    // the title becomes D|S|M.
                    if (degree.equals("-1")) {//-1时不显示学历
                        schol = eduObj.optString("school") + "|" + eduObj.optString("major_desc");
                    } else {
                        schol = eduObj.optString("degree_text") + "|" + eduObj.optString("school") + "|" + eduObj.optString("major_desc");
                    }
                    // An end time that formats to an empty string shows 至今 instead of 至 followed
                    // by the date.
                    View eduView = createItemView(CommonUtils.formatDate(eduObj.optString("start_time")) +
                                    (CommonUtils.formatDate(eduObj.optString("end_time")).equals("") ? " 至今 " : " 至 " + CommonUtils.formatDate(eduObj.optString("end_time"))),
                            schol, "edu_id", eduId, ResumeEduActivity.class, degree.equals("-1"));
                    educationLayout.addView(eduView);
                }
            }
            else{
                educationLayout.setTag(false);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }finally {
            adjustBottomPadding(educationLayout);
        }
    }

    /**
     * 项目经验
     */
    private void fillProjectList(JSONArray projectArray) {
        try {
            projectLayout.removeAllViews();
            if (projectArray != null && projectArray.length() > 0) {
                projectLayout.setTag(true);
                for (int i = 0; i < projectArray.length(); i++) {
                    JSONObject projectObj = projectArray.getJSONObject(i);
                    int isLastPos = projectArray.length() - 1;
                    String projectId = projectObj.optString("project_id");
                    // The title is the start date plus either the end date or 至今. The body is
                    // project_name|duty, and project rows never get the train icon.
                    View projectView = createItemView(CommonUtils.formatDate(projectObj.optString("start_time")) +
                                    (CommonUtils.formatDate(projectObj.optString("end_time")).equals("") ? " 至今" : " 至 " + CommonUtils.formatDate(projectObj.optString("end_time"))),

                            //项目名称和职责
                            projectObj.optString("project_name") + "|" + projectObj.optString("duty"),
                            "project_id", projectId, ResumeProjectActivity.class, false);
                    projectLayout.addView(projectView);
                }
            }
            else{
                projectLayout.setTag(false);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }finally {
            adjustBottomPadding(projectLayout);
        }
    }

    /**
     * 语言
     */
    private void fillLanguageList(JSONArray languageArray) {
        // Uses the opt accessors, which return empty values instead of throwing JSONException, so
        // this method needs no catch.
        languageLayout.removeAllViews();
        if (languageArray != null && languageArray.length() > 0) {
            languageLayout.setTag(true);
            JSONObject languageObj;
            for (int i = 0; i < languageArray.length(); i++) {
                languageObj = languageArray.optJSONObject(i);
                //语言id
                String id = languageObj.optString("language_id");
                //语言
                String language = languageObj.optString("language_type_text");
                //听说读写级别
                String languageLevel = languageObj.optString("skill_level_text");
                // Example: type E with level L shows E·L, and an empty level shows just E. The
                // certificates text follows as the row's content.
                if (!TextUtils.isEmpty(languageLevel)) {
                    language = language + "·" + languageLevel;
                }
                //证书
                String certificate = languageObj.optString("certificates");

                View languageView = createLanguageItemView(language, certificate, "language_id", id, ResumeLanguageActivity.class);
                languageLayout.addView(languageView);
            }
        } else {
            languageLayout.setTag(false);
        }

        adjustBottomPadding(languageLayout);
    }

    /**
     * 技能项
     */
    private void fillSkillList(JSONArray skillArray) {
        try {
            skillLayout.removeAllViews();
            if (skillArray != null && skillArray.length() > 0) {
                skillLayout.setTag(true);
                for (int i = 0; i < skillArray.length(); i++) {
                    JSONObject skillObj = skillArray.getJSONObject(i);
                    String skillId = skillObj.optString("skill_id");
                    // The dot is always inserted, so an empty level leaves the skill name ending
                    // in a dot. The content part is empty.
                    View skillView = createLanguageItemView(skillObj.optString("skill_name") + "·" + skillObj.optString("skill_level_text"), "", "skill_id", skillId, ResumeSkillActivity.class);
                    skillLayout.addView(skillView);
                }
            }
            else
            {
                skillLayout.setTag(false);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }finally {
            adjustBottomPadding(skillLayout);
        }
    }

    /**
     * 证书
     */
    private void fillCertificateList(JSONArray certificateArray) {
        try {
            certificateLayout.removeAllViews();
            if (certificateArray != null && certificateArray.length() > 0) {
                certificateLayout.setTag(true);
                for (int i = 0; i < certificateArray.length(); i++) {
                    JSONObject certificateObj = certificateArray.getJSONObject(i);
                    //证书id
                    String certificateId = certificateObj.optString("certificate_id");
                    // The title is the formatted gain year followed by 年, and the content is the
                    // certificate name.
                    View certificateView = createLanguageItemView(CommonUtils.formatYear(certificateObj.optString("gain_time")) + "年", certificateObj.optString("certificate_name"), "certificate_id", certificateId, ResumeCertificateActivity.class);
                    certificateLayout.addView(certificateView);
                }
            }
            else
            {
                certificateLayout.setTag(false);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }finally {
            adjustBottomPadding(certificateLayout);
        }
    }

    /**
     * 获取评价
     */
    private void fillAppraiseList(JSONArray appraiseArray) {
        try {
            // Nothing is removed first, because the single appraiseText view is rewritten instead.
            // An empty array sets the tag false but leaves the current text and visibility
            // untouched.
            if (appraiseArray != null && appraiseArray.length() > 0) {
                appraiseText.setTag(true);
                // Each entry overwrites the same views, so with several entries only the last one
                // stays shown.
                for (int i = 0; i < appraiseArray.length(); i++) {
                    JSONObject appraiseObj = appraiseArray.getJSONObject(i);
                    String content = appraiseObj.optString("content");
                    // Blank content hides the text and turns the label into an add button with the
                    // plus icon at its start. Non-blank content shows the text, with an arrow at
                    // the end of the label instead.
                    if (content.equals("")) {
                        appraiseText.setVisibility(View.GONE);
                        addAppraiseView.setCompoundDrawablesRelativeWithIntrinsicBounds(R.mipmap.resume_add_icon, 0, 0, 0);
                        addAppraiseView.setText(" 添加");
                    } else {
                        appraiseText.setVisibility(View.VISIBLE);
                        addAppraiseView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.mipmap.list_row_arrow, 0);
                        addAppraiseView.setText("");
                        appraiseText.setText(appraiseObj.optString("content"));
                    }
                }
            }
            else
            {
                appraiseText.setTag(false);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 荣获奖励
     */

    private void fillWinningList(JSONArray winningArray) {
        winningLayout.removeAllViews();
        if (winningArray != null && winningArray.length() > 0) {
            winningLayout.setTag(true);
            JSONObject winningObj;
            for (int i = 0; i < winningArray.length(); i++) {
                winningObj = winningArray.optJSONObject(i);
                //获奖时间
                String shortTime = winningObj.optString("short_time");
                //获奖描述
                String company = winningObj.optString("winning_desc");
                if (!TextUtils.isEmpty(company)) {
                    // Example: name N with description D shows N (D) after the short time. An
                    // empty description leaves N followed by a single space.
                    company = "(" + company + ")";
                }
                //奖项名称
                String name = winningObj.optString("winning_name");
                //获奖id
                String winningId = winningObj.optString("winning_id");
                View winningView = createLanguageItemView(shortTime, name + " " + company, "winning_id", winningId, ResumeWinActivity.class);
                winningLayout.addView(winningView);
            }
        } else {
            winningLayout.setTag(false);
        }

        adjustBottomPadding(winningLayout);
    }


    /**
     * 创建工作经验条目
     */
    private View buildWorkItem(JSONObject workObj) {
        boolean isVoice;
        LayoutInflater layoutInflater = LayoutInflater.from(this);
        // Inflated with a null root, so the item's root layout parameters are dropped and
        // workLayout supplies default ones on addView.
        View productItem = layoutInflater.inflate(R.layout.common_resume_work_content_item, null);
        TextView jobTimeView = (TextView) productItem.findViewById(R.id.tv_duration);
        TextView positionNameView = (TextView) productItem.findViewById(R.id.tv_jobName);
        TextView jobSalaryView = (TextView) productItem.findViewById(R.id.tv_salary);
        TextView companyNameView = (TextView) productItem.findViewById(R.id.tv_companyName);
        TextView jobIntroductionView = (TextView) productItem.findViewById(R.id.tv_companyInfo);
        AutoLineFeedWidget jobLabelWidget = (AutoLineFeedWidget) productItem.findViewById(R.id.al_jobLabel);
        TextView jobDescView = (TextView) productItem.findViewById(R.id.tv_workContent);

        // The free-text content line is always hidden for work rows.
        jobDescView.setVisibility(View.GONE);

        //工作经验id
        String work_id = workObj.optString("work_id");

        String is_voice = workObj.optString("is_voice");
        isVoice = is_voice.equals("1");

        String salaryMonth = workObj.optString("salary_month");
        String job_type = "";
        // job_type is read only for non-voice entries. A value of 3 adds the internship icon to
        // the time line, 2 adds the part-time icon, and any other value adds none.
        if (!is_voice.equals("1")) {
            job_type = workObj.optString("job_type");
        }

        String startTime = CommonUtils.formatDate(workObj.optString("start_time"));
        String endTime = CommonUtils.formatDate(workObj.optString("end_time"));

        //工作时间
        jobTimeView.setText(startTime + (TextUtils.isEmpty(endTime) ? " 至今 " : " 至 " + endTime));
        if (job_type.equals("3")) {
            jobTimeView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.mipmap.resume_internship_icon, 0);
        } else if (job_type.equals("2")) {
            jobTimeView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.mipmap.resume_parttime_icon, 0);
        }
        //工作职位
        positionNameView.setVisibility(TextUtils.isEmpty(workObj.optString("station")) ? View.GONE : View.VISIBLE);
        // Example: station S with jobsort_name J shows S(J). An empty station hides the line, and
        // an empty J drops the parentheses.
        positionNameView.setText(workObj.optString("station") +
                (TextUtils.isEmpty(workObj.optString("jobsort_name")) ? "" : "(" + workObj.optString("jobsort_name") + ")"));

        // The salary line is hidden when salary_month is empty. Otherwise a grey (保密) is appended
        // unless is_salary_show is 1.
        jobSalaryView.setVisibility(TextUtils.isEmpty(salaryMonth) ? View.GONE : View.VISIBLE);
        //月薪
        jobSalaryView.setText(CommonUtils.fromHtml(salaryMonth + "元/月<font color=#999999>" + (workObj.optString("is_salary_show").equals("1") ? "" : "(保密)") + "</font>"));
        companyNameView.setVisibility(TextUtils.isEmpty(workObj.optString("company_name")) ? View.GONE : View.VISIBLE);
        //公司名称
        companyNameView.setText(workObj.optString("company_name"));
        String compropertystr = workObj.optString("com_property_str");//公司性质
        String comsizestr = workObj.optString("com_size_str");//公司人数
        // Property, size and calling are joined with | only between non-empty parts. Example: an
        // empty property, size Z and calling C give Z|C; three empty parts hide the line.
        String jobsTring = workObj.optString("calling_id_str");
        //公司性质|人数|行业
        compropertystr =
                compropertystr + (TextUtils.isEmpty(comsizestr) ? "" : ((TextUtils.isEmpty(compropertystr) ? "" : "|") + comsizestr));
        compropertystr =
                compropertystr + (TextUtils.isEmpty(jobsTring) ? "" : ((TextUtils.isEmpty(compropertystr) ? "" : "|") + jobsTring));
        jobIntroductionView.setVisibility(TextUtils.isEmpty(compropertystr) ? View.GONE : View.VISIBLE);

        jobIntroductionView.setText(compropertystr);
        jobLabelWidget.setSpacing(10, 10);
        jobLabelWidget.removeAllViews();
        // A missing jobsort_tag is replaced by an empty array, so no labels are added and the
        // widget ends up hidden.
        JSONArray jobLabelArray = workObj.optJSONArray("jobsort_tag");
        if (jobLabelArray == null) {
            jobLabelArray = new JSONArray();
        }

        for (int index = 0; index < jobLabelArray.length(); index++) {
            View labelView = LayoutInflater.from(ResumeEditActivity.this).inflate(R.layout.item_search_company_label, null);
            TextView jobTagTextView = (TextView) labelView.findViewById(R.id.tv_companyLabel);
            try {
                // An entry that is not an object skips only its own label; the other labels are
                // still added.
                jobTagTextView.setText(jobLabelArray.getJSONObject(index).optString("tag_name"));
                jobLabelWidget.addView(labelView);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        jobLabelWidget.setVisibility(jobLabelWidget.getChildCount() > 0 ? View.VISIBLE : View.GONE);

        // Voice entries get their own click target in bindVoiceWork. Text entries open
        // ResumeWorkActivity with their id under 0x101, so a save there only re-renders from
        // cache.
        if (isVoice) {
            bindVoiceWork(productItem, workObj);
        } else {
            productItem.setOnClickListener(v -> {
                //跳转到编辑工作经验
                CommonUtils.startActivity(ResumeEditActivity.this, ResumeWorkActivity.class, "work_id", work_id, 0x101);
            });
        }

        return productItem;
    }

    /**
     * Turns a work row into a voice entry: it shows the voice row with its duration, hides the
     * delete button, sizes the animation bar from the duration and routes clicks to the voice
     * editor.
     */
    private void bindVoiceWork(View productItem, JSONObject workObj) {
        LinearLayout voiceLayout = (LinearLayout) productItem.findViewById(R.id.ll_voice);// 语音描述
        voiceLayout.setVisibility(View.VISIBLE);
        TextView voiceDurationView = (TextView) productItem.findViewById(R.id.tv_voiceTime);
        RelativeLayout animLayout = (RelativeLayout) productItem.findViewById(R.id.rl_voiceAnimation);
        View deleteView = productItem.findViewById(R.id.tv_voiceDelete);
        deleteView.setVisibility(View.GONE);//删除按钮隐藏

        // 格式为 路径##时长
        JSONArray content_voice = workObj.optJSONArray("content_voice");
        String voiceUrl = content_voice.optString(0);
        // The duration is the text after the last ##, so a path that itself contains ## still
        // parses. Example: x##12 gives 12, which is shown followed by a double quote.
        int duration = Integer
                .valueOf(voiceUrl.substring(voiceUrl.lastIndexOf("##") + 2,
                        voiceUrl.length()));
        voiceDurationView.setText(duration + "\"");

        // 根据语音时间显示数据
        LinearLayout.LayoutParams animLp = (LinearLayout.LayoutParams) animLayout
                .getLayoutParams();
        int widthPixels = CommonUtils.getDisplayMetrics(ResumeEditActivity.this).widthPixels;
        int minWidth = widthPixels / 4;
        // Bar width grows linearly from a quarter to a half of the screen width. Example with a
        // width of 1080: a duration of 5 or less gives 270, 12 gives 270 + 18 × 7 = 396, and 20
        // gives 540, the half-width used from 20 upward.
        if (duration >= 20) {
            animLp.width = widthPixels / 2;
        } else if (duration <= 5) {
            animLp.width = minWidth;
        } else {
            animLp.width = minWidth
                    + (widthPixels / 60)
                    * (duration - 5);
        }
        animLayout.setLayoutParams(animLp);
        // item 点击事件
        productItem.setOnClickListener(v -> {
            //编辑语音工作经验
            HashMap<String, String> map = new HashMap<>();
            // The whole work JSON and the resume id are passed as strings, and request code 0x101
            // makes the return re-render from cache.
            map.put("whichPage", "ResumeEditActivity_EditWork");
            map.put("is_voice", "1");
            map.put("work_id", workObj.optString("work_id"));
            map.put("workObject", workObj.toString());
            map.put("resume_id", workObj.optString("resume_id"));
            CommonUtils.startActivity(ResumeEditActivity.this, BlueResumeEditWorkActivity.class, map, 0x101);
        });
    }

    /**
     * 创建条目
     */
    private View createItemView(CharSequence companyTime, CharSequence companyName, String idName, String id, final Class clazz, boolean isTrain) {
        LayoutInflater layoutInflater = LayoutInflater.from(this);
        View itemCompany = layoutInflater.inflate(R.layout.common_resume_work_content_item, null);
        TextView companyTimeView = (TextView) itemCompany.findViewById(R.id.tv_duration);
        TextView companyNameView = (TextView) itemCompany.findViewById(R.id.tv_jobName);
        TextView companyCategoryNameView = (TextView) itemCompany.findViewById(R.id.tv_workContent);
        TextView jobSalaryView = (TextView) itemCompany.findViewById(R.id.tv_salary);
        TextView jobCompanyNameView = (TextView) itemCompany.findViewById(R.id.tv_companyName);
        TextView jobIntroductionView = (TextView) itemCompany.findViewById(R.id.tv_companyInfo);
        AutoLineFeedWidget jobLabelWidget = (AutoLineFeedWidget) itemCompany.findViewById(R.id.al_jobLabel);
        // Reuses the work-row layout but hides every line except the time and the title.
        jobSalaryView.setVisibility(View.GONE);
        jobCompanyNameView.setVisibility(View.GONE);
        jobIntroductionView.setVisibility(View.GONE);
        jobLabelWidget.setVisibility(View.GONE);

        companyCategoryNameView.setVisibility(View.GONE);
        companyTimeView.setText(companyTime);
        companyNameView.setText(companyName);
        // isTrain is true only for education entries whose degree is -1.
        if (isTrain) {
            companyTimeView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.mipmap.resume_train_icon, 0);
        }

        // Clicks open clazz with the entry id under idName and request code 0x101, the same code
        // as every edit, so the return re-renders from cache.
        itemCompany.setOnClickListener(v -> {
            CommonUtils.startActivity(ResumeEditActivity.this, clazz, idName, id, 0x101);
        });
        return itemCompany;
    }

    /**
     * 创建技能，语言，证书等的条目
     */
    private View createLanguageItemView(CharSequence title, CharSequence content, String idName, String id, final Class clazz) {
        LayoutInflater layoutInflater = LayoutInflater.from(this);
        View itemCompany = layoutInflater.inflate(R.layout.common_resume_language_content, null);
        TextView textView = (TextView) itemCompany.findViewById(R.id.tv_contentSort);
        // Title and content share one line, separated by two ideographic spaces (U+3000). An empty
        // content leaves the title followed by those spaces.
        textView.setText(title + "\u3000\u3000" + content);

        itemCompany.setOnClickListener(v -> {
            CommonUtils.startActivity(ResumeEditActivity.this, clazz, idName, id, 0x101);
        });
        return itemCompany;
    }

    @Override
    public void showLoadingState(int state, String msg) {
        super.showLoadingState(state, msg);
        // Outside edit mode the no-resume panel is shown in every state. In edit mode the scroll
        // view appears only for state 2, so a failure in state 3 hides both.
        noResumeLayout.setVisibility(isEditMode ? View.GONE : View.VISIBLE);
        scrollView.setVisibility(isEditMode && state == 2 ? View.VISIBLE : View.GONE);
    }


    @Override
    public void showLoadingDialog(String msg) {
        super.showLoadingDialog(msg);
    }

    /**
     * 求职地区
     */
    private void fillAreas(JSONArray jsonArray) {
        // An empty array leaves the current text. Example: names A, B and C become A+B+C, since
        // every entry after the first appends + and then the name.
        if (jsonArray.length() > 0) {
            try {
                String s;
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < jsonArray.length(); i++) {
                    s = jsonArray.getJSONObject(i).optString("name");
                    if (i == 0) {
                        sb.append(s);
                    } else if (i == jsonArray.length() - 1) {
                        sb.append("+");
                        sb.append(s);
                    } else {
                        sb.append("+");
                        sb.append(s);
                    }
                }
                hopeAddressView.setText(sb.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 期望行业
     */
    private void fillCallings(JSONArray jsonArray) {
        // Uses the same + joining as fillAreas. Any exception is swallowed before setText, so the
        // previous text stays.
        if (jsonArray.length() > 0) {
            String name = "";
            try {
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < jsonArray.length(); i++) {
                    name = jsonArray.getJSONObject(i).optString("name");
                    if (i == 0) {
                        sb.append(name);
                    } else if (i == jsonArray.length() - 1) {
                        sb.append("+");
                        sb.append(name);
                    } else {
                        sb.append("+");
                        sb.append(name);
                    }
                }
                hopeTradeView.setText(sb.toString());
            } catch (Exception e) {
                // 解析失败时忽略
            }
        }
    }

    /**
     * 期望职业
     */
    private void fillJobSorts(JSONArray jsonArray) {
        // Joins the job-sort names with + into jobSortView. Empty input or any exception leaves
        // the previous text.
        if (jsonArray.length() > 0) {
            String name = "";
            try {
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < jsonArray.length(); i++) {
                    name = jsonArray.getJSONObject(i).optString("name");
                    if (i == 0) {
                        sb.append(name);
                    } else if (i == jsonArray.length() - 1) {
                        sb.append("+");
                        sb.append(name);
                    } else {
                        sb.append("+");
                        sb.append(name);
                    }
                }
                jobSortView.setText(sb.toString());
            } catch (Exception e) {
                // 解析失败时忽略
            }
        }
    }

    private void showCreateSuccessDialog() {
        // Shown only when the launching intent carried createResume=success. Its only caller,
        // loadResume, runs once from initData, so the dialog appears at most once per launch.
        if ("success".equals(resultStatus)) {
            CommonHintDialog commonHintDialog = new CommonHintDialog(this, "简历创建成功。可继续完善项目经验等信息或直接投递职位", "投递职位", "继续完善");
            commonHintDialog.setListener(new CommonHintDialog.HintDialogListener() {

                @Override
                public void onConfirm() {
                    // Confirm returns RESULT_OK to the caller and closes this screen; cancel adds
                    // no action of its own.
                    setResult(RESULT_OK);
                    finish();
                }

                @Override
                public void onCancel() {

                }
            });
            commonHintDialog.show();
            commonHintDialog.setCloseVisible(true);
        }
    }

    /**
     * 设置各个列表的底部间距
     */
    private void adjustBottomPadding(ViewGroup layout) {
        if (layout == null) {
            return;
        }
        // 8 dp goes below a section with rows and 20 dp below an empty one. dip2px converts the
        // value to pixels, and the other three paddings are kept.
        int pading = 8;


        if (layout.getChildCount() <= 0) {
            pading = 20;
        }

        layout.setPadding(layout.getPaddingLeft(), layout.getPaddingTop(), layout.getPaddingRight(),
                CommonUtils.dip2px(pading));
    }

    @Override
    public void onBackPressed() {
        // RESULT_OK is set before the default back handling, so the caller receives it whether the
        // user leaves by the back key, the title-bar back or the dialog's confirm.
        setResult(RESULT_OK);
        super.onBackPressed();
    }

}
