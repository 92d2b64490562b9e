/*
 * Builds and runs the job seeker's personal centre tab. It inflates one cached root view, wires
 * its rows to onClick, and fills the name, avatar, job state, resume visibility and refresh
 * controls from server responses. onCreateView caches the resume and may show a WeChat binding
 * hint. onResume resets the header from UserPrefs through refreshLoginState, then loadUserInfo
 * requests the user and hands the resume part to bindResumeData, which falls back to the cached
 * resume when none arrives. isResumeOpen, the text and tag of workStateText, and UserPrefs flags
 * are shared by the visibility toggle, the job-state change and the hide-resume prompt, and each
 * of these calls updateHideResumePrompt after a successful request.
 */
package com.app.lorrera.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.UnderlineSpan;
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
import com.app.lorrera.utils.ApiUrlBuilder;
import com.app.lorrera.utils.CommonUtils;
import com.app.lorrera.utils.DatePickerHelper;
import com.app.lorrera.utils.ImageLoader;
import com.app.lorrera.utils.LinkSpan;
import com.app.lorrera.utils.LogUtils;
import com.app.lorrera.utils.PermissionHelper;
import com.app.lorrera.utils.PhotoPicker;
import com.app.lorrera.utils.ToastUtils;
import com.app.lorrera.utils.UserPrefs;
import com.app.lorrera.widget.CommonHintDialog;
import com.app.lorrera.widget.ShareDialog;
import com.lorrera.basic.config.AppSwitchHelper;
import com.lorrera.basic.device.MarketUtils;
import com.yanzhenjie.permission.AndPermission;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人中心
 */
public class MyCenterFragment extends BaseFragment implements PermissionHelper.PermissionCallback {
    /*外部静态资源*/
    public static boolean weixinTipPending = false;
    /**
     * Request code for the resume edit, create and substitute-delivery screens. onActivityResult
     * reloads user info for this code whatever the resultCode, and passes every other code to
     * PhotoPicker.
     */
    private static int resumeEditRequestCode = 0x102;
    /*当前 View */
    private View rootView;
    /*单页面资源*/
    private View interviewEvaluateDot, updateAppDot;
    /**
     * These views are filled by bindResumeData and reset by refreshLoginState. workStateText also
     * carries the job state id as its tag, which changeJobState reads back.
     */
    private TextView userNameText, otherUserInfoText, workStateText, perfectionDegreeText;
    private TextView editResumeText, hideResumeText, hideResumePromptText;
    private TextView refreshResumeText, resumeRankText;
    private ImageView userHeadImage, updateResumeFlagImage, hideResumeIcon;
    private LinearLayout resumeInfoLayout;
    private RelativeLayout hideResumePromptLayout;
    /*临时全局工具*/
    private boolean isResumeOpen = false;
    /**
     * Share fields start empty and are filled only from share_data in a successful getuser
     * response, so a share tap before that response opens ShareDialog with empty strings.
     */
    private String shareTitle = "", sharePhoto = "", shareContent = "", shareLink = "";
    /**
     * isLoadingUser stops overlapping getuser requests. lastBlueMode holds UserPrefs.getChange()
     * as of the last refreshLoginState, so a mode switch between resumes can be detected.
     */
    private boolean isLoadingUser = false, lastBlueMode;
    /**
     * Set from other.video_count in bindResumeData. A value of 0, together with the first-enter
     * flag being unset, sends the short video tap to the demo screen.
     */
    private int videoCount = 0;
    /**
     * Computed once in initViews. It is false when the hint was already stored as shown today, and
     * it is also cleared after any successful get_person_weixin check, so one fragment instance
     * queries at most until its first success.
     */
    private boolean needWeixinCheck = true;
    /**
     * Set to 1 by the scan tap and cleared by onPermissionResult once the camera is granted, so a
     * permission result with no pending tap opens nothing.
     */
    private int pendingScanRequest = 0;
    /**
     * Taken from the DataManager singleton in the constructor, so it is usable before any view
     * exists. It holds the raw get_resume response.
     */
    private ResumeCache resumeDataStore;

    public MyCenterFragment() {
        this.resumeDataStore = DataManager.getInstance().getResumeCache();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept on the fragment, so inflation, initViews and the first
        // lastBlueMode read happen only once per fragment instance, even when onCreateView runs
        // again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_my_center, container, false);
            lastBlueMode = UserPrefs.getChange();
            /*控件初始化*/
            initViews();
        }
        // A reused rootView can still be attached to the previous container, and returning a view
        // that already has a parent would make the framework throw IllegalStateException.
        // Detaching it first lets the same view be added again. After this the resume is fetched
        // for the cache and the WeChat check runs on every onCreateView.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        /*缓存简历数据*/
        loadResumeData();
        /*检查微信对接状态*/
        checkWeixinBind();
        return rootView;
    }

    private void initViews() {
        initTitleBar(rootView);
        setTitle("我的");
        setBackVisible(false);
        setTitleRightVisible(false);
        findChildView(rootView, R.id.iv_scan).setOnClickListener(this);
        otherUserInfoText = findChildView(rootView, R.id.tv_otherUserInfo);
        userNameText = findChildView(rootView, R.id.tv_userName);
        // Each id bound here through findChildViewAndBindClick matches a case in onClick. The
        // views fetched with findChildView are display-only.
        workStateText = findChildViewAndBindClick(rootView, R.id.tv_workState, true);
        perfectionDegreeText = findChildView(rootView, R.id.tv_resumePerfectionDegree);
        hideResumeText = findChildView(rootView, R.id.tv_hideResume);
        resumeRankText = findChildViewAndBindClick(rootView, R.id.tv_resumeRank, true);
        editResumeText = findChildView(rootView, R.id.tv_editResume);
        hideResumePromptText = findChildView(rootView, R.id.tv_hideResumePrompt);
        refreshResumeText = findChildViewAndBindClick(rootView, R.id.tv_refreshResume, true);
        userHeadImage = findChildViewAndBindClick(rootView, R.id.iv_userHead, true);
        updateResumeFlagImage = findChildView(rootView, R.id.iv_updateResumeFlag);
        hideResumeIcon = findChildViewAndBindClick(rootView, R.id.iv_hideResume, true);
        resumeInfoLayout = findChildView(rootView, R.id.ll_resumeInfo);
        hideResumePromptLayout = findChildView(rootView, R.id.rl_hideResumePrompt);
        findChildViewAndBindClick(rootView, R.id.tv_footPrint, true);
        findChildViewAndBindClick(rootView, R.id.tv_interviewNotify, true);
        findChildViewAndBindClick(rootView, R.id.tv_collectionPosition, true);
        findChildViewAndBindClick(rootView, R.id.tv_followCompany, true);
        findChildViewAndBindClick(rootView, R.id.tv_hideCompany, true);
        findChildViewAndBindClick(rootView, R.id.tv_interviewEvaluate, true);
        findChildViewAndBindClick(rootView, R.id.tv_systemSetting, true);
        findChildViewAndBindClick(rootView, R.id.tv_helpAndFeedBack, true);
        findChildViewAndBindClick(rootView, R.id.tv_recruit, true);
        findChildViewAndBindClick(rootView, R.id.tv_companyRegister, true);
        findChildViewAndBindClick(rootView, R.id.tv_resumeSubstituteDelivery, true);
        findChildViewAndBindClick(rootView, R.id.tv_previewResume, true);
        findChildViewAndBindClick(rootView, R.id.tv_scoring, true);
        findChildViewAndBindClick(rootView, R.id.tv_shareApp, true);
        findChildViewAndBindClick(rootView, R.id.tv_uploadLifePhotos, true);
        findChildViewAndBindClick(rootView, R.id.tv_shortVideo, true);
        findChildViewAndBindClick(rootView, R.id.rl_userInfo, true);
        findChildViewAndBindClick(rootView, R.id.iv_goneHideResume, true);
        interviewEvaluateDot = findChildView(rootView, R.id.view_interviewEvaluateDot);
        updateAppDot = findChildView(rootView, R.id.view_updateAppDot);
        // Compares the stored WeChat hint time with now. For example, a hint stored at 09:00 today
        // makes isSameDay true when the view is created at 18:00, so checkWeixinBind skips its
        // request until another day.
        needWeixinCheck = !CommonUtils.isSameDay(UserPrefs.getMyCenterBindWeChatHintTime(), System.currentTimeMillis());
        /*==== 默认状态 ====*/
        refreshResumeText.setVisibility(View.GONE);
        // The refresh row stays hidden until bindResumeData has resume data to show. The prompt
        // stays hidden until updateHideResumePrompt decides to show it.
        hideResumePromptLayout.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            // Storing the dismissal time makes the isSameDay test in updateHideResumePrompt keep
            // the prompt hidden for the rest of the day.
            case R.id.iv_goneHideResume: /*移除*/
                hideResumePromptLayout.setVisibility(View.GONE);
                UserPrefs.setMyCenterHideResumeTime(System.currentTimeMillis());
                break;
            case R.id.iv_hideResume:
                // The label is disabled while the dialog or request is pending. It is re-enabled
                // on cancel or in the finally block of toggleResumeOpen. Only hiding an open
                // resume asks for confirmation; opening a hidden one goes straight to the request.
                hideResumeText.setEnabled(false);
                if (isResumeOpen) {
                    final CommonHintDialog hintDialog = new CommonHintDialog(getActivity(), "简历隐藏后，企业将不能搜索到您的简历");
                    hintDialog.setListener(new CommonHintDialog.HintDialogListener() {
                        @Override
                        public void onConfirm() {
                            toggleResumeOpen();
                        }

                        @Override
                        public void onCancel() {
                            hideResumeText.setEnabled(true);
                        }
                    });
                    hintDialog.show();
                } else {
                    toggleResumeOpen();
                }
                break;
            case R.id.iv_scan: /*扫描*/
                // Marks the scan tap as pending before asking for permissions with code 2306. The
                // scanner itself is opened from onPermissionResult.
                pendingScanRequest = 1;
                PermissionHelper.getInstance().setCallback(this);
                PermissionHelper.getInstance().requestPermission(getActivity(), 2306);
                break;
            case R.id.iv_userHead:  /*点击圆形头像*/
                // With a resume, the avatar tap opens the photo picker, whose result comes back
                // through onActivityResult. Without one, it opens a resume creation screen chosen
                // by UserPrefs.getChange().
                if (UserPrefs.getResumeFlag()) {
                    PhotoPicker.getInstance().showPicker(this);
                } else {
                    CommonUtils.startActivity(this, UserPrefs.getChange() ? BlueCreateAndEditResumeActivity.class : ResumeBaseInfoActivity.class, resumeEditRequestCode);
                }
                break;
            /*编辑个人简历*/
            case R.id.rl_userInfo:
                // When getChange() is true, both branches open BlueCreateAndEditResumeActivity.
                // Otherwise the resume flag picks edit or base info. The request code makes the
                // return reload user info.
                if (UserPrefs.getResumeFlag()) {
                    CommonUtils.startActivity(this, UserPrefs.getChange() ? BlueCreateAndEditResumeActivity.class : ResumeEditActivity.class, resumeEditRequestCode);
                } else {
                    CommonUtils.startActivity(this, UserPrefs.getChange() ? BlueCreateAndEditResumeActivity.class : ResumeBaseInfoActivity.class, resumeEditRequestCode);
                }
                break;
            case R.id.tv_collectionPosition: /*收藏的职位*/
                CommonUtils.startActivity(getActivity(), MyCollectionJobActivity.class);
                break;
            case R.id.tv_followCompany: /*关注的企业*/
                CommonUtils.startActivity(getActivity(), AttentionEnterpriseActivity.class);
                break;
            case R.id.tv_footPrint:/*我的足迹*/
                CommonUtils.startActivity(getActivity(), FootPrintActivity.class);
                break;
            case R.id.tv_helpAndFeedBack:/*帮助与反馈*/
                CommonUtils.startActivity(getActivity(), X5WebView.class, "url", ApiUrlBuilder.buildMobileUrl() + "apphelp");
                break;
            case R.id.tv_hideCompany:/*屏蔽的公司*/
                CommonUtils.startActivity(getActivity(), ShieldCompanyIndustryActivity.class);
                break;
            case R.id.tv_interviewEvaluate: /*面试评价*/
                // Hides the dot locally before opening the list, then recomputes the tab badge.
                // The badge stays only if the update dot is still visible.
                interviewEvaluateDot.setVisibility(View.INVISIBLE);
                updateMainDot();
                CommonUtils.startActivity(getActivity(), X5WebView.class, "url", ApiUrlBuilder.buildMobileUrl() + "appraise_list");
                break;
            case R.id.tv_interviewNotify:/*面试通知*/
                CommonUtils.startActivity(getActivity(), InterviewNoteActivity.class);
                break;
            case R.id.tv_previewResume:/*预览简历*/
                CommonUtils.startActivity(getActivity(), UserPrefs.getChange() ? BlueResumePreviewActivity.class : ResumePreviewActivity.class);
                break;
            case R.id.tv_recruit:/*我要招聘*/
                switchResumeMode();
                break;
            case R.id.tv_companyRegister:/*企业注册*/
                CommonUtils.startActivity(getActivity(), CompanyRecruitmentRegisterActivity.class);
                break;
            case R.id.tv_resumeSubstituteDelivery:/*代投递简历*/
                // Uses resumeEditRequestCode, so coming back from substitute delivery also reloads
                // user info.
                CommonUtils.startActivity(this, ResumeSubstituteDeliveryActivity.class, resumeEditRequestCode);
                break;
            case R.id.tv_refreshResume: /*刷新简历*/
                requestRefreshResume();
                break;
            case R.id.tv_resumeRank:
                CommonUtils.startActivity(getActivity(), ResumeRankActivity.class);
                break;
            case R.id.tv_scoring:/*打分*/
                MarketUtils.openStore();
                break;
            case R.id.tv_shareApp:/*分享APP*/
                ShareDialog shareDialog = new ShareDialog(getActivity(), shareTitle, sharePhoto, shareContent, shareLink, "");
                shareDialog.show();
                break;
            case R.id.tv_shortVideo:/*小视频*/
                // The demo screen opens only while the first-enter flag is unset and no video is
                // recorded. The break skips ShortVideoActivity, and this path leaves the flag
                // unset. Any other tap sets the flag and opens ShortVideoActivity.
                if (!UserPrefs.getFirstEnterShotVideoFlag() && videoCount == 0) { /*第一次*/
                    CommonUtils.startActivity(getActivity(), ShortVideoDemoActivity.class);
                    break;
                } else {
                    UserPrefs.setFirstEnterShotVideoFlag(true);
                }
                CommonUtils.startActivity(getActivity(), ShortVideoActivity.class);
                break;
            case R.id.tv_systemSetting:/*系统设置*/
                CommonUtils.startActivity(getActivity(), SystemSettingActivity.class);
                break;
            case R.id.tv_uploadLifePhotos:/*上传生活照*/
                CommonUtils.startActivity(getActivity(), UploadAlbumActivity.class);
                break;
            case R.id.tv_workState: /*求职状态*/
                // The job state is editable only when getChange() is false, because in the other
                // mode workStateText shows sex, age and degree instead of a job state.
                if (!UserPrefs.getChange()) {
                    changeJobState(workStateText.getText().toString());
                }
                break;
        }
        super.onClick(v);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result for this code, including cancel, triggers a reload. The return keeps the
        // result away from PhotoPicker.
        if (requestCode == resumeEditRequestCode) {
            loadUserInfo();
            return;
        }
        // Only a crop result with a non-empty path updates the avatar, and this method only
        // reloads the image view from that local path.
        PhotoPicker.getInstance().handleResult(data, requestCode, resultCode, this, EditPicturesActivity.class, MyCenterFragment.class.getSimpleName(),
                new PhotoPicker.ImagePickListener() {
                    @Override
                    public void onImagePicked(String imagePath, int pickFrom) {
                        if (pickFrom == PhotoPicker.REQUEST_CROP && !TextUtils.isEmpty(imagePath)) {
                            // 成功拍照后为头部图片赋值
                            ImageLoader.getInstance().loadImage(getActivity(), imagePath, userHeadImage, R.mipmap.my_default_head_icon);
                        }
                    }
                });
    }

    /*切换到招聘模式*/
    private void switchResumeMode() {
        // The saved token is passed to the company app init. The loading dialog is closed whenever
        // its callback fires, whatever state value it receives.
        String userToken = UserPrefs.getToken();
        showLoadingDialog("正在切换...");
        AppSwitchHelper.getInstance().getCompanyApp().init(getActivity(), userToken, sate -> dismissLoadingDialog());
    }

    /*加载用户信息*/
    public void loadUserInfo() {
        // A call made while a request is outstanding is dropped. The finally block resets the
        // flag, so a reply that fails to parse still allows the next call.
        if (isLoadingUser) {
            return;
        }
        isLoadingUser = true;
        // is_simple is "1" when UserPrefs.getChange() is true and "0" otherwise.
        NetWorkRequest.request(getActivity(), "getuser&is_simple=" + (UserPrefs.getChange() ? "1" : "0"), null, new StringCallback() {
            @Override
            public void onResponse(String responseStr) {
                try {
                    JSONObject responseJson = new JSONObject(responseStr);
                    // On success, the order is: agent type, then the evaluation dot (shown when
                    // appraise_count is above 0), then the company app URL and phone into static
                    // fields, then the resume, then the share fields.
                    if (responseJson.optBoolean("success")) {
                        JSONObject data = responseJson.optJSONObject("data");
                        UserPrefs.setPersonalOrIntermediary(data.optString("agent_type"));
                        /*是否显示 待评价 提示*/
                        interviewEvaluateDot.setVisibility(data.optInt("appraise_count") > 0 ? View.VISIBLE : View.INVISIBLE);
                        /*记录企业APP下载地址*/
                        CompanyRecruitmentRegisterActivity.downloadUrl = data.optString("comapp_download_url");
                        CompanyRecruitmentRegisterActivity.contactPhone = data.optString("lorrera_tel_phone");
                        /*装载数据*/
                        bindResumeData(data.optJSONObject("resume_data"), data.optString("resume_complete_state"));
                        JSONObject shareData = data.optJSONObject("share_data");
                        shareTitle = shareData.optString("share_title");
                        shareContent = shareData.optString("share_content");
                        shareLink = shareData.optString("share_link");
                        sharePhoto = shareData.optString("share_photo");
                    } else {
                        // Passing null makes bindResumeData fall back to the cached get_resume
                        // response for the current user.
                        bindResumeData(null, "");
                    }
                } catch (JSONException e) {
                    bindResumeData(null, "");
                    LogUtils.logError(e.getLocalizedMessage());
                } finally {
                    // Runs on every reply path, so the tab badge reflects the new evaluation dot
                    // and the guard is always released.
                    updateMainDot();
                    isLoadingUser = false;
                }
            }
        });
    }

    /*刷新登录状态*/
    private void refreshLoginState() {
        // Without a resume, the cached resume is cleared and the header switches to the
        // create-resume prompts. With one, a mode change since the last call hides the
        // mode-specific views until bindResumeData shows the right ones again.
        boolean hasResume = UserPrefs.getResumeFlag();
        if (!hasResume) {
            resumeDataStore.saveResume("");
            resumeInfoLayout.setVisibility(View.GONE);
            perfectionDegreeText.setVisibility(View.GONE);
            otherUserInfoText.setVisibility(View.GONE);
            userNameText.setText("创建简历");
            workStateText.setText("获取更多名企推荐职位");
            workStateText.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
            editResumeText.setText("");
            updateResumeFlagImage.setVisibility(View.GONE);
        } else {
            if (lastBlueMode != UserPrefs.getChange()) { /*切换模式*/
                userNameText.setVisibility(View.GONE);
                workStateText.setVisibility(View.GONE);
                updateResumeFlagImage.setVisibility(View.GONE);
                perfectionDegreeText.setVisibility(View.GONE);
            }
            resumeInfoLayout.setVisibility(View.VISIBLE);
            editResumeText.setText("编辑简历");
            // The rank row is shown only when getChange() is false.
            resumeRankText.setVisibility(UserPrefs.getChange() ? View.GONE : View.VISIBLE);
            // Remembers the current mode so the next call can spot a switch.
            lastBlueMode = UserPrefs.getChange();
        }
    }

    /*装载数据*/
    private void bindResumeData(JSONObject resumeObj, String completeSate) {
        // Returns without touching views when the user has no resume. A null resumeObj falls back
        // to the cache, which stores the whole response, so its data object is extracted. If
        // nothing is usable, the views stay as they are.
        try {
            if (!UserPrefs.getResumeFlag()) {
                return;
            }
            JSONObject data = resumeObj;
            if (data == null) {
                CacheEntry entry = resumeDataStore.getEntry(CommonUtils.getUserId());
                if (entry != null && !entry.getContent().trim().equals("")) {
                    data = new JSONObject(entry.getContent());
                    data = data.optJSONObject("data");
                }
            }
            if (data == null) {
                return;
            }
            // An empty or "0" state hides the flag. "1" shows the update icon, and any other value
            // shows the perfect icon. For example, if the editResumeText bottom is 100 and
            // dip2px(15.0F) returns 45, the top padding is 145.
            if (TextUtils.isEmpty(completeSate) || completeSate.equals("0")) {
                updateResumeFlagImage.setVisibility(View.GONE);
            } else {
                updateResumeFlagImage.setVisibility(View.VISIBLE);
                updateResumeFlagImage.setImageResource(completeSate.equals("1") ? R.mipmap.my_resume_update : R.mipmap.my_perfect);
                int top = editResumeText.getBottom() + CommonUtils.dip2px(15.0F);
                int right = (int) (editResumeText.getTextSize() + CommonUtils.dip2px(23.0F));
                updateResumeFlagImage.setPadding(0, top, right, 0);
            }
            JSONObject basicData = data.optJSONObject("basic");
            JSONObject otherData = data.optJSONObject("other");
            userNameText.setVisibility(View.VISIBLE);
            workStateText.setVisibility(View.VISIBLE);
            // 简历基本信息
            int perfection = otherData.optInt("complete_percent");
            videoCount = otherData.optInt("video_count", 0);
            // is_open "1" means public. It is written to UserPrefs before updateHideResumePrompt
            // runs below, because that method reads getResumeSwitch.
            isResumeOpen = otherData.optString("is_open").equals("1");
            UserPrefs.setResumeSwitch(isResumeOpen);
            hideResumeText.setText(isResumeOpen ? "已公开" : "已隐藏");
            hideResumeIcon.setImageResource(isResumeOpen ? R.mipmap.my_open_icon : R.mipmap.my_conceal_icon);
            String photoLink = basicData.getString("photo_display");
            if (!TextUtils.isEmpty(photoLink)) {
                ImageLoader.getInstance().loadImage(getActivity(), photoLink, userHeadImage, R.mipmap.my_default_head_icon);
            } else {
                userHeadImage.setImageResource(R.mipmap.my_default_head_icon);
            }
            userNameText.setText(basicData.getString("user_name"));
            // Sex "1" maps to 男, "2" to 女, and anything else to an empty string. So sex "1", age
            // "25" and degree "本科" give "男/25/本科", while an unknown sex gives "/25/本科".
            String sex = "";
            if (basicData.getString("sex").equals("1")) {
                sex = "男";
            } else if (basicData.getString("sex").equals("2")) {
                sex = "女";
            }
            /*基本信息*/
            String age = basicData.getString("age");
            String degreeText = basicData.getString("degree_text");
            boolean changeMode = UserPrefs.getChange();
            String basicInfo = sex + "/" + age + "/" + degreeText;
            /*取求职状态*/
            String stateId = basicData.optString("job_state_id");
            updateHideResumePrompt(stateId);
            // In change mode, basicInfo goes into workStateText without an icon. Otherwise it goes
            // to otherUserInfoText, and workStateText shows the job state with an edit icon. Its
            // tag holds the state id that save_job_state later reads through
            // CommonUtils.getViewTag.
            if (changeMode) {
                otherUserInfoText.setVisibility(View.INVISIBLE);
                perfectionDegreeText.setVisibility(View.GONE);
                workStateText.setText(basicInfo); // show USER Base Info
                workStateText.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
            } else {
                workStateText.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.mipmap.my_modification_icon, 0);
                otherUserInfoText.setVisibility(View.VISIBLE);
                perfectionDegreeText.setVisibility(perfection > 0 ? View.VISIBLE : View.GONE);
                perfectionDegreeText.setText(perfection + "%");
                otherUserInfoText.setText(basicInfo);
                String stateName = basicData.optString("job_state_text");
                workStateText.setText(TextUtils.isEmpty(stateName) ? "请完善求职状态" : stateName);
                workStateText.setTag(stateId);
            }
            /*刷新设置*/
            refreshResumeText.setVisibility(View.VISIBLE);
            if (otherData.optString("can_refresh").equals("1")) {
                refreshResumeText.setTextColor(ContextCompat.getColor(getActivity(), R.color.base_color));
                refreshResumeText.setText("刷新简历");
                refreshResumeText.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.my_refresh_icon, 0, R.mipmap.list_row_arrow, 0);
            } else {
                showRefreshTime(otherData.optString("refresh_time"));
            }
        } catch (Exception e) {
            LogUtils.logError(e.getLocalizedMessage());
        }
    }

    /**
     * An empty time leaves the current text unchanged. Otherwise the grey time text replaces the
     * "刷新简历" label, so requestRefreshResume's string check fails and refresh taps are ignored.
     */
    private void showRefreshTime(String timeText) {
        if (TextUtils.isEmpty(timeText)) {
            return;
        }
        refreshResumeText.setTextColor(ContextCompat.getColor(getActivity(), R.color.color_999999));
        refreshResumeText.setText(timeText);
        refreshResumeText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.list_row_arrow, 0);
    }

    /*主面板更新显示是否被评价提示*/
    private void updateMainDot() {
        // The tab badge on MainActivity.sInstance shows when either the evaluation dot or the
        // update dot is visible.
        MainActivity.sInstance.setMyCenterBadgeVisible(interviewEvaluateDot.getVisibility() == View.VISIBLE || updateAppDot.getVisibility() == View.VISIBLE);
    }

    /*设置公开、隐藏*/
    private void toggleResumeOpen() {
        // The current isResumeOpen decides the request: an open resume sends open_mode 0 and a
        // hidden one sends 1. The flag flips only after the server reports success.
        showLoadingDialog(isResumeOpen ? "隐藏中..." : "公开中...");
        NetWorkRequest.request(getActivity(), "set_open&open_mode=" + (isResumeOpen ? "0" : "1"), null, new StringCallback() {
            @Override
            public void onResponse(String responseStr) {
                try {
                    JSONObject responseJson = new JSONObject(responseStr);
                    if (responseJson.optBoolean("success")) {
                        isResumeOpen = !isResumeOpen;
                        hideResumeIcon.setImageResource(isResumeOpen ? R.mipmap.my_open_icon : R.mipmap.my_conceal_icon);
                        hideResumeText.setText(isResumeOpen ? "已公开" : "已隐藏");
                        UserPrefs.setResumeSwitch(isResumeOpen);
                        /*提示更改成求职状态*/
                        final String stateId = responseJson.optJSONObject("data").optString("job_state_id");
                        updateHideResumePrompt(stateId);
                        String refreshTimeText = responseJson.optJSONObject("data").optString("refresh_time");
                        showRefreshTime(refreshTimeText);
                        // Opening the resume while the state id is "4" shows a dialog offering a
                        // job state change instead of the plain toast. Confirming runs
                        // changeJobState with the current text.
                        if (isResumeOpen && stateId.equals("4")) {/*不考虑换工作的状态下公开，显示提示*/
                            CommonHintDialog hintDialog = new CommonHintDialog(getActivity(), "简历已公开，你的简历求职状态为“不考虑换工作”，HR不会主动联系你，是否更换求职状态");
                            hintDialog.setListener(new CommonHintDialog.HintDialogListener() {
                                @Override
                                public void onConfirm() {
                                    changeJobState(workStateText.getText().toString());
                                }

                                @Override
                                public void onCancel() {
                                }
                            });
                            hintDialog.show();
                        } else {
                            ToastUtils.showToast(isResumeOpen ? "简历已公开" : "简历已隐藏");
                        }
                    } else {
                        // getString throws when msg is absent, which lands in the catch. The
                        // finally block still re-enables the label and closes the dialog.
                        ToastUtils.showToast(responseJson.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.getLocalizedMessage();
                } finally {
                    // Re-enables the label disabled in onClick on every path, including failure
                    // and parse errors.
                    hideResumeText.setEnabled(true);
                    dismissLoadingDialog();
                }
            }
        });
    }

    /*修改求职状态(需要创建,更改简历后，显示此方法提示处理)*/
    private void changeJobState(final String jobState) {
        // Does nothing when there is no resume. The mode is captured when the picker opens, so the
        // selection callback uses the mode that was active at tap time.
        if (UserPrefs.getResumeFlag()) {
            final boolean oldChangeMode = UserPrefs.getChange();
            DatePickerHelper.getInstance().showPicker(getActivity(), workStateText, "15", "", new DatePickerHelper.JobStateCallback() {
                @Override
                public void onSelected() {
                    // In change mode workStateText holds basic info, so the text captured before
                    // the picker is put back. The id sent is read from the view's tag.
                    if (oldChangeMode) {
                        workStateText.setText(jobState);
                    }
                    NetWorkRequest.request(getActivity(), "save_job_state&job_state_id=" + CommonUtils.getViewTag(workStateText), null, new StringCallback() {
                        @Override
                        public void onResponse(String responseStr) {
                            // success stays false unless the server confirms, so a failed or
                            // unparsable reply puts back the text captured before the picker. For
                            // example, 求职中 returns after a rejected save.
                            boolean success = false;
                            try {
                                JSONObject responseJson = new JSONObject(responseStr);
                                if (success = responseJson.optBoolean("success")) {
                                    // Saving state id "4" marks the resume hidden locally, in the
                                    // field, in UserPrefs and in the icon and label, without a
                                    // separate set_open request.
                                    if ("4".equals(CommonUtils.getViewTag(workStateText))) {
                                        isResumeOpen = false;
                                        UserPrefs.setResumeSwitch(false);
                                        hideResumeIcon.setImageResource(isResumeOpen ? R.mipmap.my_open_icon : R.mipmap.my_conceal_icon);
                                        hideResumeText.setText("已隐藏");
                                    }
                                    updateHideResumePrompt(CommonUtils.getViewTag(workStateText));
                                    ToastUtils.showToast("修改成功");
                                } else {
                                    ToastUtils.showToast(responseJson.optString("msg"));
                                }
                            } catch (JSONException e) {
                                ToastUtils.showToast("修改失败");
                                LogUtils.logError(e.getLocalizedMessage());
                            } finally {
                                if (!success) {
                                    workStateText.setText(jobState);
                                }
                            }
                        }
                    });
                }
            });
        }
    }

    /*获取简历并缓存*/
    private void loadResumeData() {
        // Only a successful response replaces the cache, and the whole response string is stored.
        // Failures keep the previous entry, which bindResumeData unwraps through its data key.
        NetWorkRequest.request(getActivity(), "get_resume", null, new StringCallback() {
            @Override
            public void onResponse(String responseStr) {
                try {
                    if (new JSONObject(responseStr).optBoolean("success")) {
                        resumeDataStore.saveResume(responseStr);
                    }
                } catch (JSONException e) {
                    e.getLocalizedMessage();
                }
            }
        });
    }

    /*=====================检查是否显示订阅提示（微信公众号绑定）=======================*/
    private void checkWeixinBind() {
        // The hint time is stored only when notifications are off and the dialog is shown. That
        // time is what makes initViews skip the check for the rest of the day.
        if (!needWeixinCheck) {
            return;
        }
        NetWorkRequest.request(getActivity(), "get_person_weixin", null, new StringCallback() {
            @Override
            public void onResponse(String responseStr) {
                try {
                    JSONObject responseJson = new JSONObject(responseStr);
                    if (responseJson.optBoolean("success")) {
                        final JSONObject weixinData = responseJson.optJSONObject("data");

                        needWeixinCheck = false;
                        /*未开启微信通知*/
                        if (!weixinData.optBoolean("status")) {
                            UserPrefs.setMyCenterBindWeChatHintTime(System.currentTimeMillis());
                            final CommonHintDialog hintDialog = new CommonHintDialog(getActivity(), "重要的事情用微信提醒，不再错过hr回复和面试通知", "立即开启", "取消");
                            hintDialog.setTitle("开启微信服务");
                            hintDialog.setListener(new CommonHintDialog.HintDialogListener() {
                                @Override
                                public void onConfirm() {
                                    CommonUtils.openWeChatBind(weixinData.optString("weixin_bind_path"));
                                }

                                @Override
                                public void onCancel() {
                                }
                            });
                            hintDialog.show();
                        }
                    }
                } catch (Exception e) {
                    LogUtils.logError(e.getLocalizedMessage());
                }
            }
        });
    }

    /**
     * Runs on every onResume while the static flag is set. The flag is cleared only when the
     * server reports status true, so the success tip shows once per setting of the flag.
     */
    private void showWeixinSuccess() {
        if (!weixinTipPending) {
            return;
        }
        NetWorkRequest.request(getActivity(), "get_person_weixin", null, new StringCallback() {
            @Override
            public void onResponse(String responseStr) {
                try {
                    JSONObject responseJson = new JSONObject(responseStr);
                    if (responseJson.optBoolean("success")) {
                        final JSONObject weixinData = responseJson.optJSONObject("data");
                        /*开启了微信通知*/
                        if (weixinData.optBoolean("status")) {
                            weixinTipPending = false;

                            showTipDialog("微信服务开启成功\n你已成功开通微信通知服务，重要的事儿我们都会在微信通知你");
                        }
                    }
                } catch (Exception e) {
                    LogUtils.logError(e.getLocalizedMessage());
                }
            }
        });
    }

    /*=========================提醒设置简历求职状态=================================*/
    private void updateHideResumePrompt(String stateId) {
        // All four must hold: the user has a resume, the state id is "4", the resume is public,
        // and the prompt was not dismissed today. A dismissal yesterday therefore allows it again
        // today.
        boolean isShow = UserPrefs.getResumeFlag() && "4".equals(stateId) && UserPrefs.getResumeSwitch() && !CommonUtils.isSameDay(UserPrefs.getMyCenterHideResumeTime(), System.currentTimeMillis());
        if (isShow) {
            hideResumePromptLayout.setVisibility(View.VISIBLE);
            // The last four characters of the layout's prompt text become a red underlined link
            // that opens the job state picker. For a 20-character message the spans cover 16 to
            // 20. LinkMovementMethod is what lets the span receive taps.
            String message = hideResumePromptText.getText().toString().trim();
            SpannableString spannableStr = new SpannableString(message);
            LinkSpan linkSpan = new LinkSpan(ContextCompat.getColor(getActivity(), R.color.color_ff3a22));
            linkSpan.setClickListener(new LinkSpan.SpanClickListener() {
                @Override
                public void onTap() {
                    changeJobState(workStateText.getText().toString());
                }
            });
            spannableStr.setSpan(linkSpan, message.length() - 4, message.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            spannableStr.setSpan(new UnderlineSpan(), message.length() - 4, message.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            hideResumePromptText.setText(spannableStr);
            hideResumePromptText.setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            hideResumePromptLayout.setVisibility(View.GONE);
        }
    }

    /*刷新简历*/
    private void requestRefreshResume() {
        // Acts only while the row shows the exact refresh label, which bindResumeData sets when
        // can_refresh is "1".
        if (!refreshResumeText.getText().toString().equals("刷新简历")) {
            return;
        }
        // A hidden resume gets a tip and no request.
        if (!isResumeOpen) {
            showTipDialog("请先公开简历，再进行刷新");
            return;
        }

        showLoadingDialog("刷新中...");
        NetWorkRequest.request(getActivity(), "refresh_resume", null, new StringCallback() {
            @Override
            public void onResponse(String responseStr) {
                try {
                    JSONObject responseJson = new JSONObject(responseStr);
                    if (responseJson.optBoolean("success")) {
                        // 服务器刷新时间
                        String refTime = responseJson.optJSONObject("data").optString("refresh_time");
                        showRefreshTime(refTime);
                    } else {
                        ToastUtils.showToast(responseJson.optString("msg"));
                    }
                } catch (Exception e) {
                    ToastUtils.showToast("刷新失败...");
                    LogUtils.logError(e.getLocalizedMessage());
                } finally {
                    dismissLoadingDialog();
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The header is reset from preferences first, then user info is reloaded, and the getuser
        // guard drops the reload if one is already running.
        refreshLoginState();
        loadUserInfo();

        // The update dot shows only when MainActivity.sUnreadTotal equals 1. For example, a value
        // of 2 hides it.
        updateAppDot.setVisibility(MainActivity.sUnreadTotal == 1 ? View.VISIBLE : View.GONE);
        updateMainDot();
        /*求职状态页面修改后*/
        if (HomePageFragment.jobStatusChanged) {
            HomePageFragment.jobStatusChanged = false;
            changeJobState(workStateText.getText().toString());
        }
        showWeixinSuccess();
    }

    @Override
    public void onPermissionResult(Object sender, List<String> permissions, boolean allAllowed) {
        // A detached fragment or any denied permission ends here. Camera access is then checked on
        // its own before the scanner opens for a pending scan tap.
        if (getActivity() == null) {
            return;
        }
        if (!allAllowed) {
            return;
        }

        boolean hasPermission = AndPermission.hasPermission(getActivity(), com.yanzhenjie.permission.Permission.CAMERA);
        if (pendingScanRequest == 1 && hasPermission) {
            pendingScanRequest = 0;
            CommonUtils.startActivity(getActivity(), ErWeiMaScanActivity.class);
        }
    }
}
