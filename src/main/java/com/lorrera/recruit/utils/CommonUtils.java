/*
 * Static helpers for the recruiter side. Many of them forward unchanged to the job seeker's
 * com.app.lorrera.utils.CommonUtils, so both sides share one implementation. The local code covers
 * date parsing and formatting with Locale.CHINA patterns, an extension-based image check,
 * pixel-to-sp conversion, and choosing between the system browser and the in-app web page.
 * viewedResumes is a process-wide map that lives only as long as the app process.
 */
package com.lorrera.recruit.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.text.Spanned;
import android.util.DisplayMetrics;

import com.lorrera.recruit.message.App;
import com.lorrera.recruit.view.X5WebViewActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * Small helpers of the recruiter side: screen sizes, dates, intents, installed apps.
 */
public class CommonUtils {

    /** Resumes opened in this run (resume_id -> resume_id). */
    public static HashMap<String, String> viewedResumes = new HashMap<>();

    /** Secret appended to the saved login token for auto-login (placeholder, like ThirdPartConfig's keys). */
    public static String getSecretKey() {
        return "YOUR_SECRET_KEY";
    }

    public static String getDeviceToken() {
        // Reads the key push_token from the app's preferences and returns empty text until a token
        // has been stored.
        return UserPrefs.getPreferences(App.getContext()).getString("push_token", "");
    }

    public static String getVersionName() {
        return com.app.lorrera.utils.CommonUtils.getVersionName();
    }

    public static int getVersionCode() {
        return com.app.lorrera.utils.CommonUtils.getVersionCode();
    }

    public static String getSdcardPath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    public static boolean isNetworkAvailable() {
        return com.app.lorrera.utils.CommonUtils.isNetworkAvailable();
    }

    public static boolean isAppInstalled(String packageName) {
        return com.app.lorrera.utils.CommonUtils.isAppInstalled(packageName);
    }

    public static boolean isWeChatInstalled(Context context) {
        return isAppInstalled("com.tencent.mm");
    }

    public static boolean isQQInstalled(Context context) {
        return isAppInstalled("com.tencent.mobileqq");
    }

    public static boolean isImageFile(String path) {
        if (path == null) return false;
        // Lowercasing with the ROOT locale makes the check ignore case, so PHOTO.JPG matches. Only
        // the name's ending is tested, not the file's contents.
        String p = path.toLowerCase(Locale.ROOT);
        return p.endsWith(".jpg") || p.endsWith(".jpeg") || p.endsWith(".png") || p.endsWith(".gif")
                || p.endsWith(".bmp") || p.endsWith(".webp");
    }

    public static boolean isResumeViewed(String resumeId) {
        // True only for ids put into viewedResumes during this process; the map starts empty after
        // every restart.
        return viewedResumes.containsKey(resumeId);
    }

    public static void copyToClipboard(String text) {
        com.app.lorrera.utils.CommonUtils.copyToClipboard(text);
    }

    public static String generateId() {
        return UUID.randomUUID().toString();
    }

    // ---- sizes

    public static int pxToSp(float px) {
        // Divides by scaledDensity, which includes the user's font scale, and adds 0.5 so the int
        // cast rounds; e.g. 44px at 3.0 gives 14.67 + 0.5 = 15.17, which becomes 15.
        return (int) (px / App.getContext().getResources().getDisplayMetrics().scaledDensity + 0.5f);
    }

    public static DisplayMetrics getDisplayMetrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }

    public static int getScreenHeight(Activity activity) {
        return com.app.lorrera.utils.CommonUtils.getScreenHeight(activity);
    }

    public static int getNavigationBarHeight(Activity activity) {
        return com.app.lorrera.utils.CommonUtils.getNavigationBarHeight(activity);
    }

    // ---- text, maps

    public static Spanned fromHtml(String html) {
        return com.app.lorrera.utils.CommonUtils.fromHtml(html);
    }

    public static String getMapValue(Map<String, String> map, String key) {
        return com.app.lorrera.utils.CommonUtils.getMapValue(map, key);
    }

    // ---- dates

    public static String getCurrentDate() {
        // Formats the current moment in the device's default time zone.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date());
    }

    public static long parseDate(String pattern, String date) {
        try {
            // Any failure, such as text that does not fit the pattern or a null argument, returns
            // the current time instead of throwing, so a bad date reads as now.
            return new SimpleDateFormat(pattern, Locale.CHINA).parse(date).getTime();
        } catch (Exception e) {
            return new Date().getTime();
        }
    }

    public static String formatTime(String pattern, long time) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(time));
    }

    /** time in seconds, as the server sends it. */
    public static String formatTime(String pattern, String time) {
        try {
            // Seconds become milliseconds, e.g. 90 becomes 90000.
            return formatTime(pattern, Long.parseLong(time) * 1000);
        } catch (NumberFormatException e) {
            // Non-numeric text, null included, is returned unchanged, so already formatted text
            // passes straight through.
            return time;
        }
    }

    /** Chat-list time: HH:mm today, else MM-dd (yyyy-MM-dd in other years). */
    public static String formatTime(long time) {
        // Zero or negative values mean no time and give empty text.
        if (time <= 0) return "";
        if (isSameDay(time)) return formatTime("HH:mm", time);
        Calendar now = Calendar.getInstance();
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(time);
        // Only the year fields are compared, so any time from another year shows the full date.
        return formatTime(now.get(Calendar.YEAR) == then.get(Calendar.YEAR) ? "MM-dd" : "yyyy-MM-dd", time);
    }

    public static String formatAfterDays(long time, int days, String pattern) {
        // 24L forces long arithmetic so that large day counts do not overflow an int; e.g. 7 days
        // adds 604,800,000 ms.
        return formatTime(pattern, time + days * 24L * 3600 * 1000);
    }

    public static boolean isSameDay(long time) {
        // Compares calendar-day strings in the default time zone rather than a 24-hour difference,
        // so 23:59 and 00:01 count as different days.
        return formatTime("yyyyMMdd", time).equals(formatTime("yyyyMMdd", System.currentTimeMillis()));
    }

    // ---- starting screens

    public static void startActivity(Context context, Class<?> cls) {
        com.app.lorrera.utils.CommonUtils.startActivity(context, cls);
    }

    public static void startActivity(Context context, Class<?> cls, String key, String value) {
        com.app.lorrera.utils.CommonUtils.startActivity(context, cls, key, value);
    }

    /** The map travels as extra "param_map" (read back by the seeker's CommonUtils.getIntentParams). */
    public static void startActivity(Context context, Class<?> cls, HashMap<String, String> params) {
        com.app.lorrera.utils.CommonUtils.startActivity(context, cls, params);
    }

    /** external: the system browser; else the in-app web page. */
    public static void openUrl(Activity activity, String url, boolean external) {
        if (external) {
            com.app.lorrera.utils.CommonUtils.openUrl(url, activity);
        } else {
            // Opens X5WebViewActivity with the address under the extra key url.
            startActivity(activity, X5WebViewActivity.class, "url", url);
        }
    }
}
