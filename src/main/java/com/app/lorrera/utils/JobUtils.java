package com.app.lorrera.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.app.lorrera.callback.AppContext;

import java.util.ArrayList;

/**
 * Small key/value cache under numeric keys ("1" latitude, "2" longitude, "3" place, "4" fix time,
 * "12" campus type, "13" default area, "14" last job, "15" city, "16" IM push account, "17" POI,
 * "18" registered flag), and the ids of jobs, companies and houses already viewed.
 */
public class JobUtils {

    /** Viewed ids, kept in AppPaths.historyPath. */
    public static ArrayList<String> historyList = new ArrayList<>();
    /** The viewed ids joined with ",", as written to AppPaths.sevenDayViewedJobIdFile. */
    public static String baseDir = "";

    private static SharedPreferences prefs() {
        return AppContext.getContext().getSharedPreferences("job_cache", Context.MODE_PRIVATE);
    }

    // ---------------------------------------------------------------- key/value cache

    public static void saveCache(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    /** The stored text, "" when none. */
    public static String getCache(String key) {
        return prefs().getString(key, "");
    }

    public static void saveLocation(double latitude, double longitude, String address) {
        prefs().edit().putString("1", String.valueOf(latitude)).putString("2", String.valueOf(longitude))
                .putString("3", address).putString("4", String.valueOf(System.currentTimeMillis())).apply();
    }

    public static void saveCachedValue(String key, String value) {
        saveCache(key, value);
    }

    public static void recordRecent(String key, String value) {
        saveCache(key, value);
    }

    public static void handleIMPush(String key, String fromAccount) {
        saveCache(key, fromAccount);
    }

    public static void handleJobLink(String key, String value) {
        saveCache(key, value);
    }

    public static void savePushPage(String page, String url) {
        saveCache(page, url);
    }

    public static void uploadTag(String key, String value) {
        saveCache(key, value);
    }

    public static String getCacheValue(String key) {
        return getCache(key);
    }

    public static String getCachedValue(String key) {
        return getCache(key);
    }

    public static String getConfig(String key) {
        return getCache(key);
    }

    public static String getJobCode(String key) {
        return getCache(key);
    }

    public static String getLocationInfo(String key) {
        return getCache(key);
    }

    public static String getLocationParam(String key) {
        return getCache(key);
    }

    public static String getLocationValue(String key) {
        return getCache(key);
    }

    public static String getMapCoordinate(String key) {
        return getCache(key);
    }

    public static String getMapParam(String key) {
        return getCache(key);
    }

    public static String getStoredValue(String key) {
        return getCache(key);
    }

    public static String getValue(String key) {
        return getCache(key);
    }

    public static String resolveArea(String key) {
        return getCache(key);
    }

    // ---------------------------------------------------------------- viewed ids

    public static boolean isViewed(String id) {
        return !TextUtils.isEmpty(id) && historyList.contains(id);
    }

    /** Remembers the id as viewed and saves the list. */
    public static void addViewed(String id) {
        if (TextUtils.isEmpty(id) || historyList.contains(id)) {
            return;
        }
        historyList.add(id);
        baseDir = TextUtils.join(",", historyList);
        FileUtils.writeObjectList(historyList, AppPaths.historyPath);
    }

    public static boolean isJobViewed(String id) {
        return isViewed(id);
    }

    public static boolean isJobVisited(String id) {
        return isViewed(id);
    }

    public static boolean isJobSelected(String id) {
        return isViewed(id);
    }

    public static boolean isPositionRead(String id) {
        return isViewed(id);
    }

    public static boolean isPositionViewed(String id) {
        return isViewed(id);
    }

    public static boolean isCampusPositionRead(String id) {
        return isViewed(id);
    }

    public static boolean isHouseViewed(String id) {
        return isViewed(id);
    }

    public static void addVisitedJob(String id) {
        addViewed(id);
    }

    public static void markJobViewed(String id) {
        addViewed(id);
    }

    public static void markPositionViewed(String id) {
        addViewed(id);
    }

    public static void markCampusPositionRead(String id) {
        addViewed(id);
    }

    public static void markHouseViewed(String id) {
        addViewed(id);
    }

    public static void recordCompanyClick(String id) {
        addViewed(id);
    }

    public static void recordCompanyView(String id) {
        addViewed(id);
    }

    public static void recordJobClick(String id) {
        addViewed(id);
    }

    public static void recordJobView(String id) {
        addViewed(id);
    }

    public static void recordVisit(String id) {
        addViewed(id);
    }

    public static void saveJobFlag(String id) {
        addViewed(id);
    }
}
