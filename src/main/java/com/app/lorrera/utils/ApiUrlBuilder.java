/*
 * Builds the query-string base addresses for API calls and mobile web pages. It also holds static
 * counters and flags that screens read and write across the whole process.
 */
package com.app.lorrera.utils;

import com.lorrera.basic.app.DebugFlag;
import com.lorrera.basic.device.DeviceUtils;
import com.lorrera.basic.thirdpart.push.PushHelper;
import com.lorrera.basic.util.BasicPreferences;

/**
 * 求职端接口地址. Also holds process-wide values the screens share.
 */
public class ApiUrlBuilder {

    /** 网络是否连接 (NetworkBroadcastReceiver) */
    public static boolean networkConnected = true;
    /** 未读IM消息总数 */
    public static int unreadImCount = 0;
    /** 未读系统消息数 */
    public static int unreadSystemCount = 0;
    /** 日历权限设置页的请求码 */
    public static int calendarSettingsRequestCode = 2313;
    public static int newGossipCount = 0;
    public static int gossipUnwatchCount = 0;

    /**
     * @return api接口根地址, ending in "apiname=" so the api name can be appended
     */
    public static String buildAppUrl() {
        // The debug flag picks the beta host. The parameters that follow are appended as they are,
        // in this fixed order, and apiname comes last so callers can concatenate the api name.
        String baseUrl = DebugFlag.getDebug() ? "http://appcom.beta.xingcheng.example?" : "http://appcom.xingcheng.example?";
        baseUrl += "ver=v" + CommonUtils.getVersionName();
        baseUrl += "&mobilesys=android";
        // The token is read on every call, so an address built before login or logout keeps the
        // token from that moment.
        baseUrl += "&token=" + UserPrefs.getToken();
        baseUrl += "&phone_brand=" + PushHelper.pushType;
        baseUrl += "&channel=" + BasicPreferences.getChannelName();
        baseUrl += "&device_token=" + CommonUtils.getDeviceId();
        baseUrl += "&IMEI=" + DeviceUtils.getImei();
        baseUrl += "&ANDROID_ID=" + DeviceUtils.getAndroidId();
        baseUrl += "&apiname=";
        return baseUrl;
    }

    /**
     * @return 移动端网页根地址, ending in "apiname="
     */
    public static String buildMobileUrl() {
        // Follows the same pattern as buildAppUrl but carries only version, system, channel, push
        // type and token, with no device identifiers.
        String baseUrl = DebugFlag.getDebug() ? "http://m.beta.xingcheng.example/appcom/?" : "http://m.xingcheng.example/appcom/?";
        baseUrl += "ver=v" + CommonUtils.getVersionName();
        baseUrl += "&mobilesys=android";
        baseUrl += "&channel=" + BasicPreferences.getChannelName();
        baseUrl += "&phone_brand=" + PushHelper.pushType;
        baseUrl += "&token=" + UserPrefs.getToken();
        baseUrl += "&apiname=";
        return baseUrl;
    }
}
