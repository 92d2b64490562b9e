/*
 * Persists the logged-in account, company flags, guide flags and prompt timestamps as key-value
 * pairs in one private SharedPreferences file. The IM user id and sig are the exception; they are
 * delegated to BasicPreferences. Every accessor resolves the file through
 * getPreferences(App.getContext()), so the application context must exist before any call.
 * saveLoginInfo writes a full login snapshot and records it as the last login token. logout calls
 * the server, then clearLoginData resets in-memory screen state and the account keys, and finally
 * logout blanks the last login token. Getters fall back to per-key defaults when a key was never
 * written.
 */
package com.lorrera.recruit.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

import com.lorrera.basic.util.BasicPreferences;
import com.lorrera.recruit.message.App;
import com.lorrera.recruit.view.HomePageFragment;

/**
 * 用户账号信息及各类状态标记的本地保存
 */
public class UserPrefs {

    /**
     * 保存账号信息
     */
    public static void saveLoginInfo(String accountToken, boolean releasePosition, boolean bindAccount, String companyName, String companyShortName,
                         String companyLogoPath, String accountUserName, String accountPhoto, String personName, String personPhoto,
                         String ryToken, String ryId, String ryName, boolean companyInfoFull, boolean companyAudit, String accountType) {
        // Each setter opens its own editor, so these are separate writes rather than one
        // transaction.
        setAccountToken(accountToken);
        setReleasePosition(releasePosition);
        setBindAccount(bindAccount);
        setCompanyName(companyName);
        setCompanyShortName(companyShortName);
        setCompanyLogoPath(companyLogoPath);
        setAccountUserName(accountUserName);
        setAccountPhoto(accountPhoto);
        setPersonName(personName);
        setPersonPhoto(personPhoto);
        // ryToken goes to setNeteaseIMUserId and ryId to setNeteaseIMUserSig. Both store into
        // BasicPreferences, not under the ryToken and ryId keys of this file.
        setNeteaseIMUserId(ryToken);
        setNeteaseIMUserSig(ryId);
        setCompanyInfoFull(companyInfoFull);
        setCompanyAudit(companyAudit);
        setAccountType(accountType);
        // Records the token that logout later blanks; clearLoginData by itself leaves this key in
        // place.
        setLastLoginToken(accountToken);
    }

    /**
     * 注销
     */
    public static void logout() {

        // The logout request is issued before any local value is cleared.
        NetWorkRequestUtils.request(null, "logout", null, null);
        clearLoginData();
        // Done after clearLoginData because that method does not touch LastLoginToken.
        setLastLoginToken("");
    }

    /**
     * 清除本地登录数据
     */
    public static void clearLoginData() {
        // In-memory state is reset first: the shared job list, the home state manager, and the
        // cached view at index 5, which is hidden if present.
        HomePageFragment.jobList.clear();
        HomeStateManager.getInstance().clear();
        if (AppConfig.viewCache.get(5) != null)
            AppConfig.viewCache.get(5).setVisibility(View.GONE);
        // AppConfig indexes and flags return to their start values, so the next session starts
        // from index 0 for tab, sort and filter.
        AppConfig.tabIndex = 0;
        AppConfig.sortIndex = 0;
        AppConfig.filterIndex = 0;
        AppConfig.loggedOut = false;
        AppConfig.noticeShown = false;
        // Each reset writes an explicit value instead of removing the key, so getters return these
        // values rather than their defaults.
        setAccountToken("");
        setReleasePosition(false);
        setBindAccount(false);
        setCompanyName("");
        setCompanyShortName("");
        setCompanyLogoPath("");
        setAccountUserName("");
        setAccountPhoto("");
        setPersonName("");
        setPersonPhoto("");
        // The ry keys are blanked here, but this method does not reset the IM user id and sig held
        // in BasicPreferences.
        setRyId("");
        setRyToken("");
        setAccountId("");
        setMySelfPushToken("");
        // Company flags reset to true, matching the true defaults of getCompanyInfoFull and
        // getCompanyAudit.
        setCompanyInfoFull(true);
        setPushToken("");
        setPushOriginalToken("");
        setCompanyAudit(true);
        setAccountType("");
        setPersonId("");
        setPerfectPersonInfo(true);
        // These write false even where a getter's default differs. After a clear,
        // getNotMemberTypeAreaNoPosition returns false, though it returns true for a key never
        // written.
        setNotMemberTypeAreaHavePosition(false);
        setNotMemberTypeAreaNoPosition(false);
        setNotMemberHavePosition(false);
        // Guide flags, the login name, loginUserInfo, privacy consent, keyboard height and prompt
        // timestamps are not reset here.
        setNotMemberNoPosition(false);
    }


    /**
     * 公司信息是否完善
     */
    public static void setCompanyInfoFull(boolean companyInfoFull) {
        // apply() queues the disk write in the background, while the new value is visible to
        // getters at once.
        SharedPreferences.Editor editor = getPreferences(App.getContext()).edit();
        editor.putBoolean("companyInfoFull", companyInfoFull);
        editor.apply();
    }

    /**
     * 公司信息是否完善
     */
    public static boolean getCompanyInfoFull() {
        // Defaults to true, so a missing key reads as complete company information.
        return getPreferences(App.getContext()).getBoolean("companyInfoFull", true);
    }


    /**
     * 公司是否通过审核
     */
    public static void setCompanyAudit(boolean companyInfoFull) {
        // Whatever value is passed is stored under companyAudit, which getCompanyAudit reads with
        // a default of true.
        SharedPreferences.Editor editor = getPreferences(App.getContext()).edit();
        editor.putBoolean("companyAudit", companyInfoFull);
        editor.apply();
    }

    /**
     * 公司是否通过审核
     */
    public static boolean getCompanyAudit() {
        return getPreferences(App.getContext()).getBoolean("companyAudit", true);
    }

    /**
     * 用户token
     */
    public static void setAccountToken(String token) {
        // Replaces the token for the current account; saveLoginInfo also copies the same value
        // into LastLoginToken.
        SharedPreferences.Editor editor = getPreferences(App.getContext()).edit();
        editor.putString("accountToken", token);
        editor.apply();
    }

    /**
     * 用户token
     */
    public static String getAccountToken() {
        // Returns an empty string when no token is stored, which is also the value clearLoginData
        // writes.
        return getPreferences(App.getContext()).getString("accountToken", "");
    }

    /**
     * 引导页标记
     */
    public static void setGuideFlag(boolean guideFlag) {
        SharedPreferences.Editor editor = getPreferences(App.getContext()).edit();
        editor.putBoolean("guideFlag", guideFlag);
        editor.apply();
    }

    /**
     * 发布职位标记
     */
    public static void setReleasePosition(boolean releasePosition) {
        SharedPreferences.Editor editor = getPreferences(App.getContext()).edit();
        editor.putBoolean("releasePosition", releasePosition);
        editor.apply();
    }

    /**
     * 发布职位标记
     */
    public static boolean getReleasePosition() {
        return getPreferences(App.getContext()).getBoolean("releasePosition", false);
    }


    /**
     * 登录名
     */
    public static void setLoginUserName(String userName) {
        // Kept across clearLoginData, so the stored login name survives a logout.
        SharedPreferences.Editor editor = getPreferences(App.getContext()).edit();
        editor.putString("loginUserName", userName);
        editor.apply();
    }

    /**
     * 登录名
     */
    public static String getLoginUserName() {
        return getPreferences(App.getContext()).getString("loginUserName", "");
    }

    /**
     * token
     */
    public static void setRyToken(String ryToken) {
        // Writes the ryToken key of this file; saveLoginInfo does not call it, while
        // clearLoginData blanks it.
        SharedPreferences.Editor editor = getPreferences(App.getContext()).edit();
        editor.putString("ryToken", ryToken);
        editor.apply();
    }

    /**
     * id
     */
    public static void setRyId(String ryId) {
        SharedPreferences.Editor editor = getPreferences(App.getContext()).edit();
        editor.putString("ryId", ryId);
        editor.apply();
    }

    /**
     * 公司简称
     */
    public static void setCompanyShortName(String companyShortName) {
        SharedPreferences.Editor editor = getPreferences(App.getContext()).edit();
        editor.putString("companyShortName", companyShortName);
        editor.apply();
    }

    /**
     * 公司全称
     */
    public static String getCompanyName() {
        return getPreferences(App.getContext()).getString("companyName", "");
    }

    /**
     * 公司全称
     */
    public static void setCompanyName(String companyName) {
        SharedPreferences.Editor editor = getPreferences(App.getContext()).edit();
        editor.putString("companyName", companyName);
        editor.apply();
    }

    /**
     * 经办人
     */
    public static String getAccountUserName() {
        return getPreferences(App.getContext()).getString("accountUserName", "");
    }

    /**
     * 经办人
     */
    public static void setAccountUserName(String accountUserName) {
        SharedPreferences.Editor editor = getPreferences(App.getContext()).edit();
        editor.putString("accountUserName", accountUserName);
        editor.apply();
    }

    /**
     * 账号类型
     */
    public static void setAccountType(String accountType) {
        // An empty string is the cleared value written by clearLoginData.
        SharedPreferences.Editor editor = getPreferences(App.getContext()).edit();
        editor.putString("accountType", accountType);
        editor.apply();
    }

    /**
     * 聊天通知
     */
    public static void setChatNotify(boolean chatNotify) {
        SharedPreferences.Editor edit = getPreferences(App.getContext()).edit();
        edit.putBoolean("chatNotify", chatNotify);
        // commit() writes to disk synchronously and returns a success flag, which is ignored here,
        // unlike the apply() used by most setters.
        edit.commit();
    }

    /**
     * 绑定账号
     */
    public static void setBindAccount(boolean bindAccount) {
        SharedPreferences.Editor edit = getPreferences(App.getContext()).edit();
        edit.putBoolean("bindAccount", bindAccount);
        // Also committed synchronously, so saveLoginInfo and clearLoginData block on this write.
        edit.commit();
    }

    /**
     * 绑定账号
     */
    public static boolean getBindAccount() {
        return getPreferences(App.getContext()).getBoolean("bindAccount", false);
    }

    /**
     * 公司logo路径
     */
    public static void setCompanyLogoPath(String company_logo_path) {
        // Stored under the snake_case key company_logo_path, unlike most of the camelCase keys
        // here.
        SharedPreferences.Editor editor = getPreferences(App.getContext()).edit();
        editor.putString("company_logo_path", company_logo_path);
        editor.apply();
    }

    /**
     * 当前登录人头像
     */
    public static void setAccountPhoto(String accountPhoto) {
        // Uses its own key: accountPhoto and person_photo are stored separately.
        SharedPreferences.Editor editor = getPreferences(App.getContext()).edit();
        editor.putString("accountPhoto", accountPhoto);
        editor.apply();
    }

    /**
     * 当前登录人头像
     */
    public static String getAccountPhoto() {
        return getPreferences(App.getContext()).getString("accountPhoto", "");
    }

    public static void setPersonName(String profile_name) {
        SharedPreferences.Editor editor = getPreferences(App.getContext()).edit();
        editor.putString("person_name", profile_name);
        editor.apply();
    }

    public static void setPersonPhoto(String accountPhoto) {
        SharedPreferences.Editor editor = getPreferences(App.getContext()).edit();
        editor.putString("person_photo", accountPhoto);
        editor.apply();
    }

    /**
     * person_id
     */
    public static String getPersonId() {
        // Returns an empty string until set; clearLoginData blanks it again.
        return getPreferences(App.getContext()).getString("person_id", "");
    }

    /**
     * person_id
     */
    public static void setPersonId(String person_id) {
        SharedPreferences.Editor editor = getPreferences(App.getContext()).edit();
        editor.putString("person_id", person_id);
        editor.apply();
    }

    /**
     * 经办人id
     */
    public static String getAccountId() {
        return getPreferences(App.getContext()).getString("account_id", "");
    }

    /**
     * 经办人id
     */
    public static void setAccountId(String account_id) {
        SharedPreferences.Editor editor = getPreferences(App.getContext()).edit();
        editor.putString("account_id", account_id);
        editor.apply();
    }

    /**
     * 个人自己的 token
     */
    public static void setMySelfPushToken(String my_self_push_token) {
        // Blanked by clearLoginData together with push_token and push_original_token.
        SharedPreferences.Editor editor = getPreferences(App.getContext()).edit();
        editor.putString("my_self_push_token", my_self_push_token);
        editor.apply();
    }

    /**
     * 是否已完善个人信息
     */
    public static void setPerfectPersonInfo(boolean perfectPersonInfo) {
        SharedPreferences.Editor edit = getPreferences(App.getContext()).edit();
        edit.putBoolean("perfectPersonInfo", perfectPersonInfo);
        // Committed synchronously; clearLoginData resets it to true.
        edit.commit();
    }

    /**
     * 简历接收引导flag
     */
    public static void setResumeReceiveResumeGuide(boolean b) {
        // Guide flags default to false and survive clearLoginData.
        SharedPreferences.Editor edit = getPreferences(App.getContext()).edit();
        edit.putBoolean("resumeReceiveResumeGuide", b);
        edit.apply();
    }

    /**
     * 简历接收引导flag
     */
    public static boolean isResumeReceiveResumeGuide() {
        return getPreferences(App.getContext()).getBoolean("resumeReceiveResumeGuide", false);
    }

    /**
     * 简历侧滑详情引导flag
     */
    public static void setResumeSlideDetailGuideFlag(boolean b) {
        SharedPreferences.Editor edit = getPreferences(App.getContext()).edit();
        edit.putBoolean("resumeSlideDetailGuideFlag", b);
        edit.apply();
    }

    /**
     * 简历侧滑详情引导flag
     */
    public static boolean isResumeSlideDetailGuideFlag() {
        return getPreferences(App.getContext()).getBoolean("resumeSlideDetailGuideFlag", false);
    }

    /**
     * 获取网易云信accid
     */
    public static String getNeteaseIMUserId() {
        // Reads from BasicPreferences, a separate store from the file returned by getPreferences.
        return BasicPreferences.getNeteaseIMUserId();
    }

    /**
     * 保存网易云信accid
     */
    public static void setNeteaseIMUserId(String userID) {
        // Writes through BasicPreferences, so clearing this file's keys leaves the value in place.
        BasicPreferences.setNeteaseIMUserId(userID);
    }

    /**
     * 获取网易云信token
     */
    public static String getNeteaseIMUserSig() {
        return BasicPreferences.getNeteaseIMUserSig();
    }

    /**
     * 保存网易云信token
     */
    public static void setNeteaseIMUserSig(String userSig) {
        BasicPreferences.setNeteaseIMUserSig(userSig);
    }

    /**
     * clearLoginData leaves findGuideFlag and chatGuideFlag alone, so they stay as set after
     * logout.
     */
    public static void setFindGuideFlag(boolean b) {
        SharedPreferences.Editor edit = getPreferences(App.getContext()).edit();
        edit.putBoolean("findGuideFlag", b);
        edit.apply();
    }

    //上次登录时间
    public static void setLastLoginTime(long time) {
        // Stored as a long under lastLoginTimeFlag in whatever unit the caller passes.
        SharedPreferences.Editor edit = getPreferences(App.getContext()).edit();
        edit.putLong("lastLoginTimeFlag", time);
        edit.apply();
    }

    //上次登录时间
    public static long getLastLoginTime() {
        // Returns 0 when no time has been recorded.
        return getPreferences(App.getContext()).getLong("lastLoginTimeFlag", 0);
    }

    /**
     * 保存当前广告显示位置
     */
    public static void setAdvertisementIndex(int advertisementIndex) {
        // Any int is stored as given; no range check happens here.
        SharedPreferences.Editor edit = getPreferences(App.getContext()).edit();
        edit.putInt("advertisementIndex", advertisementIndex);
        edit.apply();
    }


    /**
     * 保存当前广告显示位置
     */
    public static int getAdvertisementIndex() {
        // Returns 0 when nothing is saved.
        return getPreferences(App.getContext()).getInt("advertisementIndex", 0);
    }


    
    /**
     * 聊天引导
     */
    public static void setChatGuideFlag(boolean b) {
        SharedPreferences.Editor edit = getPreferences(App.getContext()).edit();
        edit.putBoolean("chatGuideFlag", b);
        edit.apply();
    }

    /**
     * 保存推送的token
     */
    public static void setPushToken(String token) {
        // push_token and push_original_token are separate keys, and clearLoginData blanks both.
        SharedPreferences.Editor edit = getPreferences(App.getContext()).edit();
        edit.putString("push_token", token);
        edit.apply();
    }

    /**
     * 保存推送的原始token
     */
    public static void setPushOriginalToken(String token) {
        SharedPreferences.Editor edit = getPreferences(App.getContext()).edit();
        edit.putString("push_original_token", token);
        edit.apply();
    }

    /**
     * 通知提示弹窗展示时间
     */
    public static long getShowNotificationTime() {
        return getPreferences(App.getContext()).getLong("showNotificationTime", 0);
    }

    /**
     * 通知提示弹窗展示时间
     */
    public static void setShowNotificationTime(long time) {
        SharedPreferences.Editor edit = getPreferences(App.getContext()).edit();
        edit.putLong("showNotificationTime", time);
        edit.apply();
    }
    /**
     * 当前不是会员登录，列表区域有职位
     */
    public static void setNotMemberTypeAreaHavePosition(boolean b) {
        // The four not-member flags are independent keys; setting one does not change the others.
        SharedPreferences.Editor edit = getPreferences(App.getContext()).edit();
        edit.putBoolean("notMemberTypeAreaHavePosition", b);
        edit.apply();
    }
    /**
     * 当前不是会员登录，列表区域有职位
     */
    public static boolean getNotMemberTypeAreaHavePosition() {
        return getPreferences(App.getContext()).getBoolean("notMemberTypeAreaHavePosition", false);
    }
    /**
     * 当前不是会员登录，列表区域无职位
     */
    public static void setNotMemberTypeAreaNoPosition(boolean b) {
        SharedPreferences.Editor edit = getPreferences(App.getContext()).edit();
        edit.putBoolean("notMemberTypeAreaNoPosition", b);
        edit.apply();
    }
    /**
     * 当前不是会员登录，列表区域无职位
     */
    public static boolean getNotMemberTypeAreaNoPosition() {
        // Defaults to true, unlike the other not-member flags, which default to false.
        return getPreferences(App.getContext()).getBoolean("notMemberTypeAreaNoPosition", true);
    }


    /**
     * 当前不是会员登录，有职位
     */
    public static void setNotMemberHavePosition(boolean b) {
        SharedPreferences.Editor edit = getPreferences(App.getContext()).edit();
        edit.putBoolean("notMemberHavePosition", b);
        edit.apply();
    }
    /**
     * 当前不是会员登录，无职位
     */
    public static void setNotMemberNoPosition(boolean b) {
        SharedPreferences.Editor edit = getPreferences(App.getContext()).edit();
        edit.putBoolean("notMemberNoPosition", b);
        edit.apply();
    }

    /**
     * 2.59版本第一次启动
     */
    public static void setFirstStart259LoginOut(boolean b) {
        // Once false is written, isFirstStart259LoginOut returns false from then on, because only
        // a write changes the value.
        SharedPreferences.Editor edit = getPreferences(App.getContext()).edit();
        edit.putBoolean("firstStart259LoginOut", b);
        edit.apply();
    }

    /**
     * 2.59版本第一次启动
     */
    public static boolean isFirstStart259LoginOut() {
        // Returns true until something writes false, so the first read on a fresh install is true.
        return getPreferences(App.getContext()).getBoolean("firstStart259LoginOut", true);
    }

    /**
     * 摄像头和麦克风权限提示,上次展示时间
     */
    public static void setMessageCameraAndMicShowTime(long time) {
        // Passing -1 makes the stored value indistinguishable from a time that was never stored.
        SharedPreferences.Editor edit = getPreferences(App.getContext()).edit();
        edit.putLong("messageCameraAndMicShowTime", time);
        edit.apply();
    }

    /**
     * 摄像头和麦克风权限提示,上次展示时间
     */
    public static long getMessageCameraAndMicShowTime() {
        // Defaults to -1 rather than the 0 used by the other timestamps, so a stored 0 and a
        // missing value can be told apart.
        return getPreferences(App.getContext()).getLong("messageCameraAndMicShowTime", -1);
    }



    /**
     * 是否同意过隐私政策
     */
    public static void setPrivacyPolicy(boolean flag) {
        SharedPreferences.Editor edit = getPreferences(App.getContext()).edit();
        edit.putBoolean("privacyPolicy", flag);
        edit.apply();
    }

    /**
     * 是否同意过隐私政策
     */
    public static boolean isPrivacyPolicy() {
        // Returns false until consent is saved; clearLoginData does not reset it, so it survives
        // logout.
        return getPreferences(App.getContext()).getBoolean("privacyPolicy", false);
    }


    /**
     * 登录后保存用户信息
     * @return
     */
    public static String getLoginUserInfo() {
        // Returns the raw string, empty when nothing was saved; no parsing happens here.
        return getPreferences(App.getContext()).getString("loginUserInfo", "");
    }

    /**
     * 登录后保存用户信息
     */
    public static void setLoginUserInfo(String loginUserInfo) {
        // Stores the string as given, replacing any earlier value.
        SharedPreferences.Editor edit = getPreferences(App.getContext()).edit();
        edit.putString("loginUserInfo", loginUserInfo);
        edit.apply();
    }

    // 设置是否打开自动常用语
    public static void setAutoPhrasesFlag(boolean setStatus) {
        SharedPreferences.Editor edit = getPreferences(App.getContext()).edit();
        edit.putBoolean("autoPhrasesFlag", setStatus);
        edit.apply();
    }

    // 是否打开自动常用语
    public static boolean getAutoPhrasesFlag() {
        // Defaults to false, so the flag is off until set.
        return getPreferences(App.getContext()).getBoolean("autoPhrasesFlag", false);
    }

    /**
     * 输入法高度
     */
    public static void setSoftKeyboardHeight(int height) {
        // Stored as given; 0 is both the default and a possible stored value.
        SharedPreferences.Editor edit = getPreferences(App.getContext()).edit();
        edit.putInt("softKeyboardHeight", height);
        edit.apply();
    }

    /**
     * 输入法高度
     */
    public static int getSoftKeyboardHeight() {
        // Returns 0 when no height has been recorded.
        return getPreferences(App.getContext()).getInt("softKeyboardHeight", 0);
    }

    /**
     * 公司信息未完善提示 展示时间
     */
    public static long getCompanyInfoFullFlagShowTime() {
        return getPreferences(App.getContext()).getLong("companyInfoFullFlagShowTime", 0);
    }
    /**
     * 公司信息未完善提示 展示时间
     */
    public static void setCompanyInfoFullFlagShowTime(long time) {
        // Prompt show times are raw longs, and their getters return 0 when nothing was stored.
        SharedPreferences.Editor edit = getPreferences(App.getContext()).edit();
        edit.putLong("companyInfoFullFlagShowTime", time);
        edit.apply();
    }

    /**
     * 公司审核提示 展示时间
     */
    public static long getCompanyAuditShowTime() {
        return getPreferences(App.getContext()).getLong("companyAuditShowTime", 0);
    }
    /**
     * 公司审核提示 展示时间
     */
    public static void setCompanyAuditShowTime(long time) {
        SharedPreferences.Editor edit = getPreferences(App.getContext()).edit();
        edit.putLong("companyAuditShowTime", time);
        edit.apply();
    }

    /**
     * 当前不是会员登录，列表区域无职位 展示时间
     */
    public static long getNotMemberTypeAreaNoPositionShowTime() {
        return getPreferences(App.getContext()).getLong("notMemberTypeAreaNoPositionShowTime", 0);
    }
    /**
     * 当前不是会员登录，列表区域无职位 展示时间
     */
    public static void setNotMemberTypeAreaNoPositionShowTime(long time) {
        SharedPreferences.Editor edit = getPreferences(App.getContext()).edit();
        edit.putLong("notMemberTypeAreaNoPositionShowTime", time);
        edit.apply();
    }
    /**
     * 当前不是会员登录，列表区域有职位 展示时间
     */
    public static long getNotMemberTypeAreaHavePositionShowTime() {
        return getPreferences(App.getContext()).getLong("notMemberTypeAreaHavePositionShowTime", 0);
    }
    /**
     * 当前不是会员登录，列表区域有职位 展示时间
     */
    public static void setNotMemberTypeAreaHavePositionShowTime(long time) {
        SharedPreferences.Editor edit = getPreferences(App.getContext()).edit();
        edit.putLong("notMemberTypeAreaHavePositionShowTime", time);
        edit.apply();
    }
    /**
     * 需要企业会员的职位提示 展示时间
     */
    public static long getNeedEnterpriseMemberShowPositionTime() {
        // Uses the same 0 default as the other prompt show times, unlike
        // getMessageCameraAndMicShowTime.
        return getPreferences(App.getContext()).getLong("needEnterpriseMemberShowPositionTime", 0);
    }
    /**
     * 需要企业会员的职位提示 展示时间
     */
    public static void setNeedEnterpriseMemberShowPositionTime(long time) {
        SharedPreferences.Editor edit = getPreferences(App.getContext()).edit();
        edit.putLong("needEnterpriseMemberShowPositionTime", time);
        edit.apply();
    }


    public static SharedPreferences getPreferences(Context context) {
        // Mode 0 is Context.MODE_PRIVATE. The name comes from the package name, so package a.b
        // gives enp_a.b_preferences, and any context of the app reaches the same file.
        return context.getSharedPreferences("enp_" + context.getPackageName() + "_preferences", 0);
    }

    /**
     * 上次登陆成功的token
     */
    public static String getLastLoginToken() {
        // Empty until saveLoginInfo stores a token, and blanked again by logout.
        return getPreferences(App.getContext()).getString("LastLoginToken", "");
    }
    /**
     * 上次登陆成功的token
     */
    public static void setLastLoginToken(String setStatus) {
        // Written with the login token by saveLoginInfo and with an empty string by logout.
        SharedPreferences.Editor edit = getPreferences(App.getContext()).edit();
        edit.putString("LastLoginToken", setStatus);
        edit.apply();
    }
}
