/*
 * Holds app-wide static settings and shared state: builders for server URLs, role-based message
 * file paths, and mutable flags and counters that many screens read and write. Each URL builder
 * picks the production or beta host through isBetaMode. It then appends version, platform,
 * channel, push brand and account token parameters. It ends with an empty parameter name, so the
 * caller appends the value directly.
 */
package com.lorrera.recruit.utils;

import android.util.SparseArray;
import android.view.View;

import com.lorrera.basic.app.DebugFlag;
import com.lorrera.basic.util.BasicPreferences;
import com.lorrera.basic.device.DeviceUtils;
import com.lorrera.basic.thirdpart.push.PushHelper;

import java.util.HashMap;

/**
 * App相关配置项
 */
public class AppConfig {

    /**
     * Beta mode mirrors DebugFlag, so the debug setting alone selects the beta hosts for every
     * builder below.
     */
    public static boolean isBetaMode(){
        return DebugFlag.getDebug();
    }

    /**
     * @return : api接口根地址
     */
    public static String getApiBaseUrl() {
        // The host ends in '?', so the first parameter appended needs no '&'.
        String baseUrl = "http://appcom.xingcheng.example?";

        if (AppConfig.isBetaMode()) {
            baseUrl = "http://appcom.beta.xingcheng.example?";
        }

        // Every value is read again on each call, so a new token or channel shows up in the next
        // URL built.
        baseUrl += "ver=v" + CommonUtils.getVersionName();
        baseUrl += "&mobilesys=android";
        baseUrl += "&debugmode=1";
        baseUrl += "&token=" + UserPrefs.getAccountToken();
        baseUrl += "&phone_brand=" + PushHelper.pushType;  //标识哪个品牌手机
        baseUrl += "&channel="+ BasicPreferences.getChannelName();
        baseUrl += "&device_token=" + CommonUtils.getDeviceToken();
        baseUrl += "&IMEI=" + DeviceUtils.getImei();
        baseUrl += "&OAID=" + DeviceUtils.getOaid();
        baseUrl += "&ANDROID_ID=" + DeviceUtils.getAndroidId();
        baseUrl += "&MAC=" + DeviceUtils.getMacAddress();
        // Ends with an empty apiname parameter. NetWorkRequestUtils.request appends the API name
        // to complete the URL.
        baseUrl += "&apiname=";
        return baseUrl;
    }

    /**
     * Follows the same pattern against the mobile web host, with fewer parameters and no device
     * identifiers.
     */
    public static String getMobileUrl(){
        String baseUrl = "http://m.xingcheng.example/appcom/?";

        if (AppConfig.isBetaMode()) {
            baseUrl = "http://m.beta.xingcheng.example/appcom/?";
        }

        baseUrl += "ver=v" + CommonUtils.getVersionName();
        baseUrl += "&mobilesys=android";
        baseUrl += "&channel="+ BasicPreferences.getChannelName();
        baseUrl += "&phone_brand=" + PushHelper.pushType;  //标识哪个品牌手机
        baseUrl += "&token=" + UserPrefs.getAccountToken();
        baseUrl += "&apiname=";
        return baseUrl;
    }

    /**
     * Uses the same parameters as getMobileUrl, against the h5 path of the API host.
     */
    public static String getH5Url(){
        String baseUrl = "http://appcom.xingcheng.example/h5/?";

        if (AppConfig.isBetaMode()) {
            baseUrl = "http://appcom.beta.xingcheng.example/h5/?";
        }

        baseUrl += "ver=v" + CommonUtils.getVersionName();
        baseUrl += "&mobilesys=android";
        baseUrl += "&channel="+ BasicPreferences.getChannelName();
        baseUrl += "&phone_brand=" + PushHelper.pushType;  //标识哪个品牌手机
        baseUrl += "&token=" + UserPrefs.getAccountToken();
        baseUrl += "&apiname=";

        return baseUrl;
    }

    /**
     * @return H5图片上传接口
     */
    public static String getUploadImagesUrl(){
        String baseUrl;

        if (AppConfig.isBetaMode()) {
            baseUrl = "http://m.beta.xingcheng.example/activity/UploadImages?";
        } else {
            baseUrl = "http://m.xingcheng.example/activity/UploadImages?";
        }

        baseUrl += "ver=v" + CommonUtils.getVersionName();
        baseUrl += "&mobilesys=android";
        baseUrl += "&channel="+ BasicPreferences.getChannelName();
        baseUrl += "&phone_brand=" + PushHelper.pushType;  //标识哪个品牌手机

        baseUrl += "&debugmode=1";
        baseUrl += "&token=" + UserPrefs.getAccountToken();
        baseUrl += "&IMEI=" + DeviceUtils.getImei();
        baseUrl += "&OAID=" + DeviceUtils.getOaid();
        baseUrl += "&ANDROID_ID=" + DeviceUtils.getAndroidId();
        baseUrl += "&MAC=" + DeviceUtils.getMacAddress();
        // Ends in an empty type parameter for the caller to fill.
        baseUrl += "&type=";
        return baseUrl;
    }

    /**
     * 网络连接是否可用
     */
    public static boolean networkConnected;

    public static boolean noticeShown = false;

    public static int pendingIndex = -1;
    /**
     * Defaults to "2", one of the two role codes getMessageFilePath recognises.
     */
    public static String userType = "2";

    public static boolean loggedOut = false;

    public static boolean bindAccount = false;

    public static int screenWidth,screenHeight,statusBarHeight;

    /**
     * These caches are static, so their entries last as long as the process unless code removes
     * them.
     */
    public static SparseArray<View> viewCache = new SparseArray<>();

    public static HashMap<String, String> paramCache = new HashMap<>();

    public static boolean guideFlag = false;

    // Screen state shared between the recruiter screens.
    public static int tabIndex, sortIndex, filterIndex;
    public static int newMessageCount, newApplyCount, newResumeCount, unreadMessageCount, p2pUnreadCount;
    public static boolean hasNewInterviewMsg, hasNewVersion, updateRequired, freeRefreshFlag;
    public static boolean interviewEnabled, resumeSearchEnabled;

    /**
     * 获取当前角色对应的消息保存地址
     * @param personType 角色：2 企业; 3 人力资源顾问
     * @return 消息保存地址
     */
    public static String getMessageFilePath(String personType){
        // With role "2" and account id 123, this returns baseDir + "/123enp_company_message.txt".
        // Role "3" uses the person id and the hr file name instead. Any other role, including
        // null, returns an empty string.
        if("2".equals(personType)){
            return FilePaths.baseDir + "/" + UserPrefs.getAccountId() + "enp_company_message.txt";
        } else if("3".equals(personType)){
            return FilePaths.baseDir + "/" + UserPrefs.getPersonId() + "enp_hr_message.txt";
        } else {
            return "";
        }
    }

}
