/*
 * Shows a read-only preview of the signed-in user's resume, built from a JSON string kept in the
 * shared resume cache under the current user id. onCreate looks up every view once and then calls
 * loadResume, which parses the "data" object and passes each part to a bind method. Each bind
 * method either fills fixed views or rebuilds a list container from inflated rows. List sections
 * are cleared before rebinding and shown only when they end up with rows, so loadResume can run
 * again from onRestart without duplicating anything. Taps open the editor, the album and video
 * upload screens, the media viewers, or an email dialog that asks the server to mail the resume;
 * results from the album and video screens rebind only those sections from the cache.
 */
package com.app.lorrera.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.lorrera.NetWorkRequest;
import com.app.lorrera.R;
import com.app.lorrera.callback.CacheEntry;
import com.app.lorrera.callback.StringCallback;
import com.app.lorrera.data.DataManager;
import com.app.lorrera.data.ResumeCache;
import com.app.lorrera.utils.AppPaths;
import com.app.lorrera.utils.CharSubstitutionUtils;
import com.app.lorrera.utils.CommonUtils;
import com.app.lorrera.utils.ImageLoader;
import com.app.lorrera.utils.TextViewHelper;
import com.app.lorrera.utils.ToastUtils;
import com.app.lorrera.utils.UserPrefs;
import com.app.lorrera.widget.AutoLineFeedWidget;
import com.app.lorrera.widget.CommonHintDialog;
import com.app.lorrera.widget.EmailInputDialog;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Besides being the activity, it is the click listener for the empty-photo and empty-video panels,
 * and its onClick also handles the back, edit and send-by-email controls.
 */
public class ResumePreviewActivity extends BaseActivity implements View.OnClickListener {

    /**
     * All view fields are assigned in initViews, and every bind method assumes that has already
     * happened.
     */
    private TextView emptyMsgView, userNameView, addressView, emailView, hopeSalaryView, hopeAddressView, addAppraiseView, appraiseTextView, baseInfoView, jobStatusView, contactWayView, jobSortView, hopeTradeView;
    private ImageView userPhotoView, sexView;
    /**
     * The *DataLayout containers receive inflated rows and are cleared before each fill;
     * haveVideoLayout holds the video rows, and lifePhotosArea and videoAreaLayout wrap the two
     * media sections.
     */
    private LinearLayout noDataLayout, winningDataLayout, certificateDataLayout, skillDataLayout, languageDataLayout, projectDataLayout, educationDataLayout, workDataLayout, videoAreaLayout, lifePhotosArea, haveVideoLayout;
    /**
     * Each detail layout is the outer card of one section. Its visibility either follows whether
     * the matching data container received rows, through updateSectionVisibility, or is set
     * directly by the bind method.
     */
    private ConstraintLayout baseInfoDetailLayout, jobIntentDetailLayout, workDetailLayout, eduDetailLayout, appraiseDetailLayout, projectDetailLayout, languageDetailLayout, skillDetailLayout, certificateDetailLayout, winningDetailLayout;
    private RelativeLayout noVideoLayout, noPhotoLayout;
    private LinearLayout previewAreaLayout;

    /**
     * The cache is fetched once when the activity is constructed. Every load below reads entries
     * from it with CommonUtils.getUserId().
     */
    private ResumeCache resumeCache = DataManager.getInstance().getResumeCache();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_resume_preview);

        // initViews must come first, because loadResume and every bind method write into the
        // fields it assigns and would hit null references otherwise.
        initViews();
        loadResume();
    }


    private void initViews() {
        emptyMsgView = findViewById(R.id.empty_msg_textView);
        userNameView = findViewById(R.id.tv_userName);
        TextView resumePreviewHintView = findViewById(R.id.title_name);
        addressView = findViewById(R.id.tv_address);
        emailView = findViewById(R.id.tv_email);
        hopeSalaryView = findViewById(R.id.tv_hopeSalary);
        hopeAddressView = findViewById(R.id.tv_hopeAddress);
        TextView uploadPhotoView = findViewById(R.id.tv_uploadPhoto);
        TextView uploadVideoView = findViewById(R.id.tv_uploadVideo);
        addAppraiseView = findViewById(R.id.tv_addWorkAppraise);
        appraiseTextView = findViewById(R.id.tv_appriseText);
        baseInfoView = findViewById(R.id.tv_userBaseInfo);
        jobStatusView = findViewById(R.id.tv_jobStatus);
        contactWayView = findViewById(R.id.tv_contactWay);
        jobSortView = findViewById(R.id.tv_jobSort);
        hopeTradeView = findViewById(R.id.tv_hopeTrade);

        userPhotoView = findViewById(R.id.iv_userPhoto);
        sexView = findViewById(R.id.iv_sex);
        noDataLayout = findViewById(R.id.ll_nodata);
        lifePhotosArea = findViewById(R.id.lifePhotosArea);
        videoAreaLayout = findViewById(R.id.ll_videoArea);
        haveVideoLayout = (LinearLayout) findView(R.id.ll_haveVideo);
        previewAreaLayout = findViewById(R.id.ll_resumePreviewArea);
        winningDataLayout = findViewById(R.id.ll_winningData);
        certificateDataLayout = findViewById(R.id.ll_certificateData);
        skillDataLayout = findViewById(R.id.ll_skillData);
        languageDataLayout = findViewById(R.id.ll_languageData);
        projectDataLayout = findViewById(R.id.ll_projectExperienceData);
        educationDataLayout = findViewById(R.id.ll_educationData);
        workDataLayout = findViewById(R.id.ll_workData);
        noPhotoLayout = findViewById(R.id.rl_noPhoto);
        noVideoLayout = findViewById(R.id.rl_noVideo);

        baseInfoDetailLayout = findViewById(R.id.cl_baseInfoDetail);
        jobIntentDetailLayout = findViewById(R.id.cl_jobIntentDetail);
        workDetailLayout = findViewById(R.id.cl_resumeWorkDetail);
        eduDetailLayout = findViewById(R.id.cl_resumeEduDetail);
        appraiseDetailLayout = findViewById(R.id.cl_appraiseDetail);
        projectDetailLayout = findViewById(R.id.cl_resumeProjectDetail);
        languageDetailLayout = findViewById(R.id.cl_resumeLanguageDetail);
        skillDetailLayout = findViewById(R.id.cl_resumeSkillDetail);
        certificateDetailLayout = findViewById(R.id.cl_resumeCertificateDetail);
        winningDetailLayout = findViewById(R.id.cl_resumeWinningDetail);

        resumePreviewHintView.setText("预览简历");
        // Html.fromHtml renders the font tag, so only the middle phrase takes the accent color and
        // the rest keeps the default text color.
        uploadPhotoView.setText(Html.fromHtml("点击<font color='#0ddfce'>立即上传</font>形象照"));
        uploadVideoView.setText(Html.fromHtml("点击<font color='#0ddfce'>立即上传</font>视频简历"));
        ((TextView) findView(R.id.tv_uploadWorks)).setText(Html.fromHtml("请登录<font color='#0ddfce'>www.jobsite.example</font>进行添加"));

        // The two empty-state panels double as upload shortcuts. onClick sends them to the album
        // screen with request 261 and to the short video screen with request 262.
        noVideoLayout.setOnClickListener(this);
        noPhotoLayout.setOnClickListener(this);
        findViewAndBindClick(R.id.back_btn, true);
        findViewAndBindClick(R.id.tv_editResume, true);
        findViewAndBindClick(R.id.tv_resumeSendEmail, true);

        // This runs only here, because no bind method touches these buttons or arrows again; they
        // stay hidden across later reloads.
        hideAddButtons();
    }

    /**
     * 隐藏不需要的操作按钮
     */
    private void hideAddButtons() {
        findViewById(R.id.tv_addWorkExperience).setVisibility(View.GONE);
        findViewById(R.id.tv_addEducationContent).setVisibility(View.GONE);
        findViewById(R.id.tv_addProjectExperience).setVisibility(View.GONE);
        findViewById(R.id.tv_addResumeLanguage).setVisibility(View.GONE);
        findViewById(R.id.tv_addResumeSkill).setVisibility(View.GONE);
        findViewById(R.id.tv_addResumeCertificate).setVisibility(View.GONE);
        findViewById(R.id.tv_addResumeWinning).setVisibility(View.GONE);
        findViewById(R.id.iv_baseInfoArrow).setVisibility(View.GONE);
        findViewById(R.id.iv_jobIntentArrow).setVisibility(View.GONE);
    }

    private void loadResume() {
        // Reads the cached resume for the current user; nothing is fetched from the network here,
        // so the preview shows whatever the cache holds at this moment.
        CacheEntry entry = resumeCache.getEntry(CommonUtils.getUserId());
        // A missing entry or an empty content string leads to the same no-data state as a parse
        // failure in the try block.
        if (entry != null && !TextUtils.isEmpty(entry.getContent())) {
            try {
                // Hidden before parsing. The catch shows it again if any step throws, and the last
                // line of this method derives the preview area's visibility from it.
                noDataLayout.setVisibility(View.GONE);
                // "data" and every key through "certificate" are read with getJSONObject or
                // getJSONArray. If any is missing or of the wrong type, JSONException jumps to the
                // catch; sections bound before that point keep their content, but the whole
                // preview area is then hidden.
                final JSONObject jsonObject = new JSONObject(entry.getContent()).getJSONObject("data");
                JSONObject basicObject = jsonObject.getJSONObject("basic");
                bindBasicInfo(basicObject);
                JSONObject jobInObject = jsonObject.getJSONObject("expect");
                bindJobIntent(jobInObject);
                JSONArray workArray = jsonObject.getJSONArray("work");
                bindWorkList(workArray);
                JSONArray photoAlbum = jsonObject.getJSONArray("album");
                bindPhotoAlbum(photoAlbum);
                JSONArray appraiseArray = jsonObject.getJSONArray("appraise");
                bindAppraise(appraiseArray);
                JSONArray eduArray = jsonObject.getJSONArray("edu");
                bindEducationList(eduArray);
                JSONArray projectArray = jsonObject.getJSONArray("project");
                bindProjectList(projectArray);
                JSONArray languageArray = jsonObject.getJSONArray("language");
                bindLanguageList(languageArray);
                JSONArray skillArray = jsonObject.getJSONArray("skill");
                bindSkillList(skillArray);
                JSONArray certificateArray = jsonObject.getJSONArray("certificate");
                bindCertificateList(certificateArray);
                // winning and video use optJSONArray, so their absence yields null, which both
                // bind methods treat as an empty list rather than an error.
                JSONArray winningArray = jsonObject.optJSONArray("winning");
                bindWinningList(winningArray);
                JSONArray videoArray = jsonObject.optJSONArray("video");
                bindVideoList(videoArray);
            } catch (JSONException e) {
                noDataLayout.setVisibility(View.VISIBLE);
                emptyMsgView.setText("对不起，没找到您要的信息！");
                e.getLocalizedMessage();
            }
        } else {
            noDataLayout.setVisibility(View.VISIBLE);
            emptyMsgView.setText("对不起，没找到您要的信息！");
        }
        // The preview area is always the inverse of the no-data panel. For example, a
        // JSONException while reading "edu" leaves noDataLayout VISIBLE and so sets the preview
        // area to GONE.
        previewAreaLayout.setVisibility(noDataLayout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onClick(View view) {
        // The request codes 261 and 262 passed below are the ones onActivityResult checks when
        // deciding whether to rebind the album or the video section.
        switch (view.getId()) {
            case R.id.back_btn:
                finish();
                break;
            case R.id.btn_register:
                CommonUtils.startActivity(this, ResumeEditActivity.class);
                break;
            case R.id.rl_noPhoto:
                CommonUtils.startActivity(this, UploadAlbumActivity.class, 261);
                break;
            case R.id.rl_noVideo:
                CommonUtils.startActivity(this, ShortVideoActivity.class, "whichPage", "ResumePreviewActivity", 262);
                break;
            case R.id.tv_editResume:
                // The editor is opened and this screen is finished, so backing out of the editor
                // does not come back to this preview.
                CommonUtils.startActivity(this, ResumeEditActivity.class);
                finish();
                break;
            case R.id.tv_resumeSendEmail:
                sendResumeByEmail();
                break;
        }
    }

    private void sendResumeByEmail() {
        // The dialog starts prefilled with the email currently shown in the basic info, which is
        // empty when the resume had none.
        final EmailInputDialog emailInputDialog = new EmailInputDialog(this, emailView.getText().toString());
        emailInputDialog.show();
        emailInputDialog.setOnEmailConfirmListener(new EmailInputDialog.OnEmailConfirmListener() {
            @Override
            public void onConfirm(final String email) {
                // The confirmed address is appended to the action string exactly as typed, with no
                // request body. The response is parsed as a JSON object with a boolean success
                // flag and, on failure, a msg shown as a toast.
                NetWorkRequest.request(ResumePreviewActivity.this, "send_resume_to_email&email=" + email, null, new StringCallback() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            if (jsonObject.optBoolean("success")) {
                                String msg = "简历已作为邮箱附件发送至你的邮箱<font color='#0ddfce'>" + email + "</font>,请注意查收~";
                                // String.valueOf turns the Spanned returned by Html.fromHtml into
                                // plain text, so the hint dialog receives the message with the
                                // markup stripped and without the color span.
                                String fmtMsg = String.valueOf(Html.fromHtml(msg));
                                new CommonHintDialog(ResumePreviewActivity.this, fmtMsg, true).show();
                            } else {
                                ToastUtils.showToast(jsonObject.optString("msg"));
                            }
                        } catch (JSONException e) {
                            // A response that is not valid JSON only prints the stack trace; the
                            // user sees neither the dialog nor a toast.
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }

    private void bindBasicInfo(JSONObject jsonObject) {
        // The section is shown unconditionally, even when parsing below stops part way.
        baseInfoDetailLayout.setVisibility(View.VISIBLE);
        try {
            // An empty photo_display falls back to the bundled logo, and a non-empty one is loaded
            // with that same logo as its placeholder.
            String resumePhoto = jsonObject.optString("photo_display");
            if (!TextUtils.isEmpty(resumePhoto)) {
                ImageLoader.getInstance().loadImage(this, resumePhoto, userPhotoView, R.mipmap.sign_logo_icon);
            } else {
                userPhotoView.setImageResource(R.mipmap.sign_logo_icon);
            }
            String userName = jsonObject.optString("user_name");
            userNameView.setText(userName);
            // Binding also writes the name into UserPrefs as a side effect, each time the preview
            // loads.
            UserPrefs.setResumeUserName(userName);

            // getInt throws when sex is missing or not numeric, and the catch then skips
            // everything after it, leaving age, status, address, phone and email unbound. A value
            // of 1 selects the boy icon; any other number selects the girl icon.
            int sex = jsonObject.getInt("sex");
            sexView.setImageResource(sex == 1 ? R.mipmap.resume_boy_icon : R.mipmap.resume_girl_icon);

            String age = jsonObject.optString("age");
            // Side effect: the raw birthday2 value is stored in a static field of
            // ResumeBaseInfoActivity on every bind.
            ResumeBaseInfoActivity.savedBirthday = jsonObject.optString("birthday2");
            String height = jsonObject.optString("stature");
            String eduDegree = jsonObject.optString("degree_text");
            String workYears = jsonObject.optString("work_year");
            // Worked example: age "25", empty degree_text, work_year "3" and stature "170" give
            // "25·" + degree fallback + "·3·170cm". Degree and work years always appear, using
            // fallback text when empty. An empty age still leaves the leading separator, and the
            // height part with its cm suffix is dropped when empty.
            String resumeEduAndHeightInfo = (TextUtils.isEmpty(age) ? "" : age) + "·" + (TextUtils.isEmpty(eduDegree) ? "未知" : eduDegree) + "·" + (TextUtils.isEmpty(workYears) ? "应届毕业生" : workYears) + (TextUtils.isEmpty(height) ? "" : "·" + height + "cm");
            baseInfoView.setText(resumeEduAndHeightInfo);

            String jobState = jsonObject.optString("job_state_text");
            String accessionState = jsonObject.optString("accession_time_text");
            // When both values are empty the line is hidden. Otherwise it shows the job state,
            // followed by " / " and the accession time only when that is present: state "A" alone
            // gives "A", and "A" with "B" gives "A / B".
            if (TextUtils.isEmpty(jobState) && TextUtils.isEmpty(accessionState)) {
                jobStatusView.setVisibility(View.GONE);
            } else {
                jobStatusView.setVisibility(View.VISIBLE);
                jobStatusView.setText(jobState + (TextUtils.isEmpty(accessionState) ? "" : " / " + accessionState));
            }

            String address = jsonObject.optString("cur_area_text");
            TextViewHelper.setTextOrHide(addressView, address);
            // The displayed phone number is mobile_phone passed through
            // CharSubstitutionUtils.decode together with password_stream from the same object; the
            // result goes to setTextOrHide like the other contact fields.
            String destPhone = jsonObject.optString("password_stream");
            String mobilePhone = jsonObject.optString("mobile_phone");
            mobilePhone = CharSubstitutionUtils.decode(mobilePhone, destPhone);
            TextViewHelper.setTextOrHide(contactWayView, mobilePhone);
            String email = jsonObject.optString("email");
            TextViewHelper.setTextOrHide(emailView, email);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void bindJobIntent(JSONObject jsonObject) {
        try {
            // JSONObject.toString of an existing object is at least "{}", so this check passes for
            // any object, including an empty one.
            if (!TextUtils.isEmpty(jsonObject.toString())) {
                jobIntentDetailLayout.setVisibility(View.VISIBLE);
                String hopeSalary = jsonObject.optString("salary_text");
                // An empty salary_text shows the unrestricted fallback text instead of leaving the
                // field blank.
                hopeSalaryView.setText(hopeSalary.equals("") ? "不限" : jsonObject.optString("salary_text"));
                // areas, callings and jobsorts are required arrays. A missing one throws
                // JSONException, which is caught below, and the fields after it keep their
                // previous text.
                JSONArray areaArray = jsonObject.getJSONArray("areas");
                bindAreas(areaArray);
                JSONArray industryArray = jsonObject.getJSONArray("callings");
                // Empty callings get the unrestricted fallback. Empty areas and jobsorts instead
                // leave their views untouched, because those bind methods return early on length
                // 0.
                if (industryArray.length() > 0) {
                    bindCallings(industryArray);
                } else {
                    hopeTradeView.setText("不限");
                }
                JSONArray jobSortArray = jsonObject.getJSONArray("jobsorts");
                bindJobSorts(jobSortArray);
            } else {
                jobIntentDetailLayout.setVisibility(View.GONE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    private void bindWorkList(JSONArray workArray) {
        try {
            // Cleared first so that rebinding from onRestart replaces the rows instead of
            // appending to the previous ones.
            workDataLayout.removeAllViews();
            if (workArray != null && workArray.length() > 0) {
                for (int i = 0; i < workArray.length(); i++) {
                    // getJSONObject throws on a non-object entry, which ends the loop. Rows
                    // already added stay, and the finally block still sets the section's
                    // visibility from them.
                    JSONObject jsonObject = workArray.getJSONObject(i);
                    View view = createWorkItemView(jsonObject);
                    workDataLayout.addView(view);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            //如果有子项 那么显示布局，否则，隐藏布局
            updateSectionVisibility(workDataLayout, workDetailLayout);
        }

    }

    private void bindEducationList(JSONArray eduArray) {
        try {
            educationDataLayout.removeAllViews();
            if (eduArray != null && eduArray.length() > 0) {
                for (int i = 0; i < eduArray.length(); i++) {
                    JSONObject jsonObject = eduArray.getJSONObject(i);
                    String eduDegreeInfo;
                    boolean isProjectDegree;
                    String eduDegree = jsonObject.optString("degree");
                    // A degree of "-1" marks a training entry: the title drops degree_text and
                    // becomes "school|major_desc", and createItemView adds the training icon. Any
                    // other value gives "degree_text|school|major_desc".
                    if (eduDegree.equals("-1")) {
                        isProjectDegree = true;
                        eduDegreeInfo = jsonObject.optString("school") + "|" + jsonObject.optString("major_desc");
                    } else {
                        isProjectDegree = false;
                        eduDegreeInfo = jsonObject.optString("degree_text") + "|" + jsonObject.optString("school") + "|" + jsonObject.optString("major_desc");
                    }

                    // Example: a start "S" and an end_time that formats to empty give "S 至今 "
                    // (open-ended), while an end "E" gives "S 至 E". formatDate runs on end_time
                    // twice, once for the test and once for the display.
                    String eduTimeInfo = CommonUtils.formatDate(jsonObject.optString("start_time")) + (CommonUtils.formatDate(jsonObject.optString("end_time")).equals("") ? " 至今 " : " 至 " + CommonUtils.formatDate(jsonObject.optString("end_time")));

                    String score1 = jsonObject.optString("score1");
                    String score2 = jsonObject.optString("score2");
                    String dutyDesc = jsonObject.optString("duty");
                    String eduDesc = "";
                    // Scores appear only when both are present: score1 "85" and score2 "100" give
                    // "在校成绩：85/100" plus a newline, followed by the duty line if duty is
                    // non-empty. With only one score, the score line is dropped entirely.
                    if (!TextUtils.isEmpty(score1) && !TextUtils.isEmpty(score2)) {
                        eduDesc = "在校成绩：" + score1 + "/" + score2 + "\n";
                    }
                    eduDesc += TextUtils.isEmpty(dutyDesc) ? "" : "校内职务：" + dutyDesc;
                    View view = createItemView(eduTimeInfo, eduDegreeInfo, eduDesc, isProjectDegree);
                    educationDataLayout.addView(view);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            //如果有子项 那么显示布局，否则，隐藏布局
            updateSectionVisibility(educationDataLayout, eduDetailLayout);
        }

    }


    private void bindProjectList(JSONArray projectArray) {
        try {
            projectDataLayout.removeAllViews();
            if (projectArray != null && projectArray.length() > 0) {
                for (int i = 0; i < projectArray.length(); i++) {
                    JSONObject jsonObject = projectArray.getJSONObject(i);
                    // Same start/end rule as for education, except that the open-ended text has no
                    // trailing space.
                    String projectTimeInfo = CommonUtils.formatDate(jsonObject.optString("start_time")) + (CommonUtils.formatDate(jsonObject.optString("end_time")).equals("") ? " 至今" : " 至 " + CommonUtils.formatDate(jsonObject.optString("end_time")));
                    // The title is project_name and duty joined by "|". project_detail becomes the
                    // collapsible description, and false keeps the training icon off.
                    String projectNameAndDuty = jsonObject.optString("project_name") + "|" + jsonObject.optString("duty");
                    String projectReason = jsonObject.optString("project_detail");
                    View view = createItemView(projectTimeInfo, projectNameAndDuty, projectReason, false);
                    projectDataLayout.addView(view);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            //如果有子项 那么显示布局，否则，隐藏布局
            updateSectionVisibility(projectDataLayout, projectDetailLayout);
        }
    }

    private void bindWinningList(JSONArray winningArray) {
        // Unlike the other list binders, this one needs no try/finally, because optJSONObject and
        // optString never throw JSONException.
        winningDataLayout.removeAllViews();
        if (winningArray != null && winningArray.length() > 0) {
            for (int i = 0; i < winningArray.length(); i++) {
                JSONObject jsonObject = winningArray.optJSONObject(i);
                String winningTime = jsonObject.optString("short_time");
                String winningDesc = jsonObject.optString("winning_desc");
                if (!TextUtils.isEmpty(winningDesc)) {
                    winningDesc = "(" + winningDesc + ")";
                }
                jsonObject.optString("winning_id");
                View view = createLanguageItemView(winningTime, jsonObject.optString("winning_name") + " " + winningDesc);
                winningDataLayout.addView(view);
            }
        }
        //如果有子项 那么显示布局，否则，隐藏布局
        updateSectionVisibility(winningDataLayout, winningDetailLayout);
    }

    private void bindLanguageList(JSONArray languageArray) {
        languageDataLayout.removeAllViews();
        if (languageArray != null && languageArray.length() > 0) {
            for (int i = 0; i < languageArray.length(); i++) {
                JSONObject jsonObject = languageArray.optJSONObject(i);
                jsonObject.optString("language_id");
                String languageTypeDesc = jsonObject.optString("language_type_text");
                // The level is appended with "·" only when skill_level_text is non-empty, so type
                // "A" with level "B" gives "A·B". The certificates text becomes the second half of
                // the row.
                if (!TextUtils.isEmpty(jsonObject.optString("skill_level_text"))) {
                    languageTypeDesc += "·" + jsonObject.optString("skill_level_text");
                }
                String certificatesDesc = jsonObject.optString("certificates");
                View view = createLanguageItemView(languageTypeDesc, certificatesDesc);
                languageDataLayout.addView(view);

            }
        }
        //如果有子项 那么显示布局，否则，隐藏布局
        updateSectionVisibility(languageDataLayout, languageDetailLayout);
    }

    private void bindSkillList(JSONArray skillArray) {
        try {
            skillDataLayout.removeAllViews();
            if (skillArray != null && skillArray.length() > 0) {
                for (int i = 0; i < skillArray.length(); i++) {
                    JSONObject jsonObject = skillArray.getJSONObject(i);
                    jsonObject.optString("skill_id");
                    // The level is appended unconditionally, so an empty level leaves a trailing
                    // "·". The empty second argument leaves only the separator spaces after it.
                    String skillNameAndLevel = jsonObject.optString("skill_name") + "·" + jsonObject.optString("skill_level_text");
                    View view = createLanguageItemView(skillNameAndLevel, "");
                    skillDataLayout.addView(view);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            //如果有子项 那么显示布局，否则，隐藏布局
            updateSectionVisibility(skillDataLayout, skillDetailLayout);
        }
    }

    public void bindCertificateList(JSONArray certificateArray) {
        try {
            certificateDataLayout.removeAllViews();
            if (certificateArray != null && certificateArray.length() > 0) {
                for (int i = 0; i < certificateArray.length(); i++) {
                    JSONObject jsonObject = certificateArray.getJSONObject(i);
                    jsonObject.optString("certificate_id");
                    // gain_time is reduced with CommonUtils.formatYear and followed by a year
                    // suffix character. That text is the first half of the row, and
                    // certificate_name is the second.
                    String certificateTimeInfo = CommonUtils.formatYear(jsonObject.optString("gain_time")) + "年";
                    String certificateName = jsonObject.optString("certificate_name");
                    View view = createLanguageItemView(certificateTimeInfo, certificateName);
                    certificateDataLayout.addView(view);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            //如果有子项 那么显示布局，否则，隐藏布局
            updateSectionVisibility(certificateDataLayout, certificateDetailLayout);
        }
    }

    private void bindAppraise(JSONArray appraiseArray) {
        try {
            // A null or empty array hides the whole section. With entries, every iteration writes
            // the same two views, so the last entry's content decides what stays visible.
            if (appraiseArray != null && appraiseArray.length() > 0) {
                appraiseDetailLayout.setVisibility(View.VISIBLE);
                for (int i = 0; i < appraiseArray.length(); i++) {
                    JSONObject jsonObject = appraiseArray.getJSONObject(i);
                    // Empty content hides the text and turns addAppraiseView into a plain label
                    // without its icon. Non-empty content shows the text and blanks the label.
                    if (jsonObject.optString("content").equals("")) {
                        appraiseTextView.setVisibility(View.GONE);
                        addAppraiseView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
                        addAppraiseView.setText(" 添加");
                    } else {
                        appraiseTextView.setVisibility(View.VISIBLE);
                        addAppraiseView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
                        addAppraiseView.setText("");
                        appraiseTextView.setText(jsonObject.optString("content"));
                    }
                }
            } else {
                appraiseDetailLayout.setVisibility(View.GONE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void bindPhotoAlbum(JSONArray albumArray) {
        // The album area itself is always shown; only the choice between the empty-state panel and
        // the photo strip depends on the array.
        lifePhotosArea.setVisibility(View.VISIBLE);
        if (albumArray != null && albumArray.length() > 0) {
            try {
                // One list is shared by every row's click listener. The loop has finished by the
                // time any row is tapped, so the viewer always receives all URLs in album order.
                final ArrayList<String> imageUrls = new ArrayList<>();
                imageUrls.clear();
                noPhotoLayout.setVisibility(View.GONE);
                LinearLayout linearLayout = findViewById(R.id.ll_havePhoto);
                // Rows from a previous bind are removed before the strip is rebuilt.
                linearLayout.removeAllViews();
                for (int i = 0; i < albumArray.length(); i++) {
                    final View itemView = LayoutInflater.from(this).inflate(R.layout.common_item_horizontal_image, null);
                    ImageView imageView = itemView.findViewById(R.id.iv_image);
                    JSONObject imageObject = albumArray.getJSONObject(i);
                    // getString throws when an entry has no url. The catch then stops the loop,
                    // keeping the rows added so far.
                    final String albumPhoto = imageObject.getString("url");
                    imageUrls.add(albumPhoto);
                    ImageLoader.getInstance().loadImage(this, albumPhoto, imageView, R.mipmap.weijiazaizhaopianx1);
                    final int finalPosition = i;
                    // The tag stores the row's index, which the listener reads back as the
                    // starting position for the big picture viewer; for the third photo it is 2.
                    itemView.setTag(finalPosition);
                    itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            LookAtTheBigPictureActivity.start(ResumePreviewActivity.this, (int) itemView.getTag(), imageUrls, null);

                        }
                    });
                    linearLayout.addView(itemView);
                }
            } catch (JSONException e) {
                e.getLocalizedMessage();
            }
        } else {
            // With no photos, the empty-state panel that opens the album upload screen is shown,
            // and any old rows are cleared.
            noPhotoLayout.setVisibility(View.VISIBLE);
            ((LinearLayout) findViewById(R.id.ll_havePhoto)).removeAllViews();
        }

    }

    private void bindVideoList(JSONArray videoArray) {
        videoAreaLayout.setVisibility(View.VISIBLE);
        // The video strip is hidden first and shown again only when at least one video exists.
        haveVideoLayout.setVisibility(View.GONE);
        if (videoArray != null && videoArray.length() > 0) {
            try {
                noVideoLayout.setVisibility(View.GONE);
                haveVideoLayout.removeAllViews();
                haveVideoLayout.setVisibility(View.VISIBLE);
                // Each thumbnail is one third of the screen width: a 1080 px wide screen gives 360
                // px per video.
                int screenPerWidth = CommonUtils.getDisplayMetrics(this).widthPixels / 3;
                for (int j = 0; j < videoArray.length(); j++) {
                    JSONObject jsonObject = videoArray.optJSONObject(j);
                    View videoView = LayoutInflater.from(ResumePreviewActivity.this).inflate(R.layout.activity_short_video_item_layout, null);
                    RelativeLayout videoLayout = videoView.findViewById(R.id.rl_videoThumbnail);
                    LinearLayout.LayoutParams videoLayoutParams = (LinearLayout.LayoutParams) videoLayout.getLayoutParams();
                    videoLayoutParams.width = screenPerWidth;
                    videoLayout.setLayoutParams(videoLayoutParams);
                    final String thumbnailUrl = jsonObject.optString("video_image_url");
                    final ImageView deleteVideoButton = videoView.findViewById(R.id.iv_deleteVideo);
                    deleteVideoButton.setVisibility(View.INVISIBLE);
                    ImageView videoThumbnail = videoView.findViewById(R.id.iv_videoThumbnail);
                    if (!TextUtils.isEmpty(thumbnailUrl)) {
                        ImageLoader.getInstance().loadImage(ResumePreviewActivity.this, thumbnailUrl, videoThumbnail, R.mipmap.vdio_img);
                    }

                    final String videoUrl = jsonObject.optString("video_url");
                    // lastIndexOf keeps the slash, so "dir/clip.mp4" yields "/clip.mp4" and a
                    // local path of AppPaths.videoDir + "/clip.mp4". A video_url with no slash
                    // makes substring start at -1 and throw; the catch below absorbs that, ending
                    // the loop.
                    final String fileName = videoUrl.substring(videoUrl.lastIndexOf("/"), videoUrl.length());
                    final String localPath = AppPaths.videoDir + fileName;
                    // Existence is checked once, at bind time. A tap plays the local file if it
                    // existed then, and otherwise streams video_url.
                    final boolean localExists = new File(localPath).exists();
                    videoThumbnail.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            CommonUtils.startActivity(ResumePreviewActivity.this, PLVideoTextureActivity.class, "videoUrl", localExists ? localPath : videoUrl);
                        }
                    });
                    haveVideoLayout.addView(videoView);
                }
            } catch (Exception e) {
                e.getLocalizedMessage();
            }

        } else {
            // With no videos, only the empty-state panel is shown; the strip stays GONE from the
            // step above, so any earlier rows are not visible.
            noVideoLayout.setVisibility(View.VISIBLE);
        }
    }

    private void bindAreas(JSONArray areaArray) {
        int length = areaArray.length();
        if (length > 0) {
            try {
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < length; i++) {

                    String areaStr = areaArray.getJSONObject(i).optString("name");
                    // Names are joined with "+": ["A","B","C"] gives "A+B+C", and one name gives
                    // "A". Every index after the first, the last included, is prefixed with "+".
                    // An empty array leaves the view's existing text.
                    if (i == 0) {
                        sb.append(areaStr);
                    } else if (i == length - 1) {
                        sb.append("+");
                        sb.append(areaStr);
                    } else {
                        sb.append("+");
                        sb.append(areaStr);
                    }
                }
                hopeAddressView.setText(sb.toString());
            } catch (JSONException e) {
                // A non-object entry aborts the join, and the view keeps its previous text.
                e.printStackTrace();
            }
        }
    }

    /**
     * Same "+" join as bindAreas, applied to industry names; any exception is swallowed and the
     * view keeps its previous text.
     */
    private void bindCallings(JSONArray industryArray) {
        int length = industryArray.length();
        if (length > 0) {
            try {
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < length; i++) {
                    String industryStr = industryArray.getJSONObject(i).optString("name");
                    if (i == 0) {
                        sb.append(industryStr);
                    } else if (i == length - 1) {
                        sb.append("+");
                        sb.append(industryStr);
                    } else {
                        sb.append("+");
                        sb.append(industryStr);
                    }
                }
                hopeTradeView.setText(sb.toString());
            } catch (Exception e) {

            }
        }
    }

    /**
     * Same "+" join again, applied to job categories, with the same early return on an empty
     * array.
     */
    private void bindJobSorts(JSONArray jobSortArray) {
        int length = jobSortArray.length();
        if (length > 0) {
            try {
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < length; i++) {
                    String jobSortStr = jobSortArray.getJSONObject(i).optString("name");
                    if (i == 0) {
                        sb.append(jobSortStr);
                    } else if (i == length - 1) {
                        sb.append("+");
                        sb.append(jobSortStr);
                    } else {
                        sb.append("+");
                        sb.append(jobSortStr);
                    }
                }
                jobSortView.setText(sb.toString());
            } catch (Exception e) {

            }
        }
    }

    private View createWorkItemView(JSONObject jsonObject) {
        View workItemView = LayoutInflater.from(this).inflate(R.layout.common_resume_work_content_item, null);
        TextView workTimeView = workItemView.findViewById(R.id.tv_duration);
        TextView workContentView = workItemView.findViewById(R.id.tv_jobName);
        TextView workSalaryView = workItemView.findViewById(R.id.tv_salary);
        TextView jobCompanyView = workItemView.findViewById(R.id.tv_companyName);
        TextView companyInfoView = workItemView.findViewById(R.id.tv_companyInfo);
        AutoLineFeedWidget jobLabelWidget = workItemView.findViewById(R.id.al_jobLabel);
        TextView workContentDesView = workItemView.findViewById(R.id.tv_workContent);

        ImageView jobLabelArrow = workItemView.findViewById(R.id.iv_arrow);
        jobLabelArrow.setVisibility(View.GONE);
        String isVoice = jsonObject.optString("is_voice");
        String jobSalary = jsonObject.optString("salary_month");
        // A voice entry ignores job_type, so it never gets the internship or part-time icon.
        // Otherwise "3" adds the internship icon, "2" the part-time icon, and any other value adds
        // none.
        String jobTimeDesc = isVoice.equals("1") ? "" : jsonObject.optString("job_type");
        String startTime = CommonUtils.formatDate(jsonObject.optString("start_time"));
        String endTime = CommonUtils.formatDate(jsonObject.optString("end_time"));
        String workDurationInfo = startTime + (TextUtils.isEmpty(endTime) ? " 至今 " : " 至 " + endTime);
        workTimeView.setText(workDurationInfo);
        if (jobTimeDesc.equals("3")) {
            workTimeView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.mipmap.resume_internship_icon, 0);
        } else if (jobTimeDesc.equals("2")) {
            workTimeView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.mipmap.resume_parttime_icon, 0);
        }

        // The station line is hidden when station is empty. A non-empty jobsort_name is added in
        // parentheses: "S" with "J" gives "S(J)".
        workContentView.setVisibility(TextUtils.isEmpty(jsonObject.optString("station")) ? View.GONE : View.VISIBLE);
        String jobSort = jsonObject.optString("jobsort_name");
        workContentView.setText(jsonObject.optString("station") + (TextUtils.isEmpty(jobSort) ? "" : "(" + jobSort + ")"));

        workSalaryView.setVisibility(TextUtils.isEmpty(jobSalary) ? View.GONE : View.VISIBLE);
        // The text is formatted even while hidden; a salary of "5000" shows "5000元/月".
        workSalaryView.setText(String.format("%s元/月", jobSalary));

        jobCompanyView.setVisibility(TextUtils.isEmpty(jsonObject.optString("company_name")) ? View.GONE : View.VISIBLE);
        jobCompanyView.setText(jsonObject.optString("company_name"));

        String companyType = jsonObject.optString("com_property_str");//公司类型
        String companySize = jsonObject.optString("com_size_str");//公司规模
        String companyIndustry = jsonObject.optString("calling_id_str");//公司行业
        // Parts after the company type get a "|" only when present: type "T", an empty size and
        // industry "I" give "T|I". With an empty type but a size "Z", the text starts with the
        // bar: "|Z".
        String companyInfo = companyType + (TextUtils.isEmpty(companySize) ? "" : "|" + companySize) + (TextUtils.isEmpty(companyIndustry) ? "" : "|" + companyIndustry);
        companyInfoView.setVisibility(TextUtils.isEmpty(companyInfo) ? View.GONE : View.VISIBLE);
        companyInfoView.setText(companyInfo);

        jobLabelWidget.setSpacing(10, 10);
        // Old labels are cleared before the tag names are added, one inflated label view per
        // entry.
        jobLabelWidget.removeAllViews();
        JSONArray jobLabelArray = jsonObject.optJSONArray("jobsort_tag");
        // jobsort_tag may be absent. optJSONArray then gives null, and no labels are added.
        for (int j = 0; jobLabelArray != null && j < jobLabelArray.length(); j++) {
            View labelItem = LayoutInflater.from(this).inflate(R.layout.item_search_company_label, null);
            TextView tv = labelItem.findViewById(R.id.tv_companyLabel);
            try {
                // A non-object entry skips only that label; the remaining tags are still added.
                tv.setText(jobLabelArray.getJSONObject(j).optString("tag_name"));
                jobLabelWidget.addView(labelItem);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        String workContentDesc = jsonObject.optString("work_content");
        workContentDesView.setVisibility(TextUtils.isEmpty(workContentDesc) ? View.GONE : View.VISIBLE);
        workContentDesView.setText(workContentDesc);
        workContentDesView.setOnClickListener(view -> {
            // The tag holds the expanded state and starts as null. First tap: null goes to the
            // else branch, collapsing to 3 lines with tag false. Second tap: false expands to 50
            // lines and sets true. The third tap collapses again, and so on.
            if (workContentDesView.getTag() != null && !(boolean) workContentDesView.getTag()) {
                workContentDesView.setMaxLines(50);
                workContentDesView.setTag(true);
            } else {
                workContentDesView.setTag(false);
                workContentDesView.setMaxLines(3);
            }
        });

        // Only entries with is_voice "1" show the voice row, and bindVoice expects content_voice
        // on those entries.
        if (isVoice.equals("1")) {
            bindVoice(workItemView, jsonObject);
        }

        return workItemView;
    }

    private void bindVoice(View workItemView, JSONObject jsonObject) {
        LinearLayout voiceLayout = workItemView.findViewById(R.id.ll_voice);
        voiceLayout.setVisibility(View.VISIBLE);
        TextView voiceTimeTextView = workItemView.findViewById(R.id.tv_voiceTime);
        RelativeLayout voiceAnimationLayout = workItemView.findViewById(R.id.rl_voiceAnimation);
        TextView deleteVoiceTextView = workItemView.findViewById(R.id.tv_voiceDelete);
        deleteVoiceTextView.setVisibility(View.GONE);

        JSONArray voiceArray = jsonObject.optJSONArray("content_voice");
        // The first content_voice string must end with "##" and a whole number of seconds:
        // "clip##12" yields "12", shown as 12 followed by a double quote mark.
        String voiceStr = voiceArray.optString(0);
        String voiceTimeStr = voiceStr.substring(voiceStr.lastIndexOf("##") + 2, voiceStr.length());
        int voiceTime = Integer.valueOf(voiceTimeStr);
        voiceTimeTextView.setText(voiceTime + "\"");
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) voiceAnimationLayout.getLayoutParams();
        int screenWidth = CommonUtils.getDisplayMetrics(this).widthPixels;
        // Bubble width grows with duration: screen/4 up to 5 s, screen/2 from 20 s, and in between
        // screen/4 plus screen/60 per second over 5. On a 1080 px screen, 10 s gives 270 + 18×5 =
        // 360 px, and 19 s gives 270 + 18×14 = 522 px, below the 540 px at 20 s.
        if (voiceTime >= 20) {
            params.width = screenWidth / 2;
        } else if (voiceTime <= 5) {
            params.width = screenWidth / 4;
        } else {
            // <20 && >5的区间
            params.width = screenWidth / 4 + screenWidth / 60 * (voiceTime - 5);
        }
        voiceAnimationLayout.setLayoutParams(params);
    }

    /**
     * Reuses the work row layout for education and project rows, hiding the salary, company,
     * company info, label and arrow views so that only the time, title and description remain.
     */
    private View createItemView(CharSequence dateDuration, CharSequence itemTitle, CharSequence itemDesc, boolean isProjectInfo) {
        View educationItemView = LayoutInflater.from(this).inflate(R.layout.common_resume_work_content_item, null);
        TextView workTimeView = educationItemView.findViewById(R.id.tv_duration);
        TextView workContentView = educationItemView.findViewById(R.id.tv_jobName);
        TextView workContentDesView = educationItemView.findViewById(R.id.tv_workContent);

        TextView workSalaryView = educationItemView.findViewById(R.id.tv_salary);
        TextView jobCompanyView = educationItemView.findViewById(R.id.tv_companyName);
        TextView companyInfoView = educationItemView.findViewById(R.id.tv_companyInfo);
        AutoLineFeedWidget jobLabelWidget = educationItemView.findViewById(R.id.al_jobLabel);
        ImageView jobLabelArrow = educationItemView.findViewById(R.id.iv_arrow);

        jobLabelArrow.setVisibility(View.GONE);
        workSalaryView.setVisibility(View.GONE);
        jobCompanyView.setVisibility(View.GONE);
        companyInfoView.setVisibility(View.GONE);
        jobLabelWidget.setVisibility(View.GONE);


        workTimeView.setText(dateDuration);
        workContentView.setText(itemTitle);
        TextViewHelper.setTextOrHide(workContentDesView, itemDesc);
        // isProjectInfo true adds the training icon; bindEducationList passes true for degree "-1"
        // entries.
        if (isProjectInfo) {
            workTimeView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.mipmap.resume_train_icon, 0);
        }
        workContentDesView.setOnClickListener(view -> {
            // Tapping toggles between unlimited lines and 3: if the current limit is
            // Integer.MAX_VALUE the text collapses, otherwise it expands fully.
            if (workContentDesView.getMaxLines() == Integer.MAX_VALUE) {
                workContentDesView.setMaxLines(3);
            } else {
                workContentDesView.setMaxLines(Integer.MAX_VALUE);
            }
        });
        return educationItemView;
    }

    /**
     * Builds the single-text row used for winnings, languages, skills and certificates. The two
     * parts are joined by two full-width spaces, and any compound drawable from the layout is
     * cleared.
     */
    private View createLanguageItemView(CharSequence languageType, CharSequence languageAndCertificate) {
        View languageItemView = LayoutInflater.from(this).inflate(R.layout.common_resume_language_content, null);
        TextView languageTextView = languageItemView.findViewById(R.id.tv_contentSort);
        languageTextView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
        languageTextView.setText(languageType + "　　" + languageAndCertificate);
        return languageItemView;
    }


    /**
     * 如果有子项 那么显示布局，否则，隐藏布局
     *
     * @param childrenSectionLayout 子项的容器
     * @param parentSectionLayout   父项容器布局
     */
    private void updateSectionVisibility(ViewGroup childrenSectionLayout, ViewGroup parentSectionLayout) {
        // The work, education, project, skill and certificate binders call this from finally, so
        // the section reflects the rows added even when parsing stops part way.
        parentSectionLayout.setVisibility(childrenSectionLayout.getChildCount() > 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 261 is the album upload request from onClick. On success only the album is rebound from
        // the cache; a missing album key throws and is swallowed, leaving the strip as it was.
        if (resultCode == RESULT_OK && requestCode == 261) {
            try {
                CacheEntry entry = resumeCache.getEntry(CommonUtils.getUserId());
                if (entry != null && !TextUtils.isEmpty(entry.getContent())) {
                    final JSONObject jsonObject = new JSONObject(entry.getContent()).getJSONObject("data");
                    JSONArray photoAlbum = jsonObject.getJSONArray("album");
                    bindPhotoAlbum(photoAlbum);
                }
            } catch (Exception e) {
                e.getLocalizedMessage();
            }
        } else if (resultCode == RESULT_OK && requestCode == 262) {
            try {
                // 262 is the short video request. video is read with optJSONArray, so a missing
                // key rebinds to the empty-video state.
                CacheEntry videoEntry = resumeCache.getEntry(CommonUtils.getUserId());
                if (videoEntry != null && !TextUtils.isEmpty(videoEntry.getContent())) {
                    final JSONObject videoJsonObject = new JSONObject(videoEntry.getContent()).getJSONObject("data");
                    JSONArray birthoodMateArray = videoJsonObject.optJSONArray("video");
                    bindVideoList(birthoodMateArray);
                }
            } catch (Exception e) {
                e.getLocalizedMessage();
            }
        }
    }


    @Override
    protected void onRestart() {
        super.onRestart();
        // Each return to this screen reloads the whole resume from the cache, and the list binders
        // clear their containers first, so the preview reflects the current cache contents without
        // duplicated rows.
        loadResume();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
