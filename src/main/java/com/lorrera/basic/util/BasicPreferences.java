/*
 * Static getters and setters for string values in one private preferences file. Each call finds
 * the file through AppContextHolder, so BasicConfigure.init must have stored the context first;
 * otherwise the null context makes the call throw. Setters save with apply, and getters return an
 * empty string for a key that was never stored.
 */
package com.lorrera.basic.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.lorrera.basic.app.AppContextHolder;

public class BasicPreferences {

    private static SharedPreferences getPreferences() {
        Context context = AppContextHolder.getContext();
        // The file is looked up on every call rather than cached. Its name includes the package,
        // so package com.example gives basic_com.example_preferences.
        return context.getSharedPreferences("basic_" + context.getPackageName() + "_preferences",
                Context.MODE_PRIVATE);
    }

    /**
     * 记录获取到的push token
     */
    public static void setPushToken(String token) {
        // apply returns at once and saves to disk later, while reads in this process see the new
        // value immediately.
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putString("basic_push_token", token);
        editor.apply();
    }

    /**
     * 获取渠道名称
     */
    public static String getChannelName() {
        // Returns an empty string when nothing was saved, which callers cannot tell apart from a
        // saved empty name.
        return getPreferences().getString("basicAppChannelName", "");
    }

    /**
     * 保存渠道名称
     */
    public static void setChannelName(String channelName) {
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putString("basicAppChannelName", channelName);
        editor.apply();
    }

    /**
     * 获取网易IM UserId
     */
    public static String getNeteaseIMUserId() {
        // Returns an empty string until setNeteaseIMUserId stores a value.
        return getPreferences().getString("neteaseIMUserId", "");
    }

    /**
     * 记录NeteaseIM UserId
     */
    public static void setNeteaseIMUserId(String userId) {
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putString("neteaseIMUserId", userId);
        editor.apply();
    }

    /**
     * 记录NeteaseUserSig
     */
    public static void setNeteaseIMUserSig(String userSig) {
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putString("neteaseIMUserSig", userSig);
        editor.apply();
    }

    /**
     * 获取NeteaseUserSig
     */
    public static String getNeteaseIMUserSig() {
        return getPreferences().getString("neteaseIMUserSig", "");
    }

    /**
     * 设置求职者token
     *
     * @param token token
     */
    public static void setJobSeekerToken(String token) {
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putString("JobSeekerToken", token);
        editor.apply();
    }

    /**
     * 获取求职者token
     */
    public static String getJobSeekerToken() {
        // Returns an empty string when no token was stored, so callers can check for empty to
        // detect a missing login token.
        return getPreferences().getString("JobSeekerToken", "");
    }

    /**
     * 设置求职者手机号
     *
     * @param phone 手机号
     */
    public static void setJobSeekerPhone(String phone) {
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putString("JobSeekerPhone", phone);
        editor.apply();
    }

    /**
     * 获取求职者手机号
     *
     * @return 手机号
     */
    public static String getJobSeekerPhone() {
        return getPreferences().getString("JobSeekerPhone", "");
    }

}
