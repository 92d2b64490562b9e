/*
 * Keeps two kinds of lightweight state. Short strings go in a private preferences file under
 * numeric keys. Viewed ids go in an in-memory list that is written to disk on each addition.
 */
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
        // apply writes in the background, but a following getCache already sees the new value.
        prefs().edit().putString(key, value).apply();
    }

    /** The stored text, "" when none. */
    public static String getCache(String key) {
        return prefs().getString(key, "");
    }

    public static void saveLocation(double latitude, double longitude, String address) {
        // All four values are stored as strings in one edit. The fourth is the current time in
        // milliseconds.
        prefs().edit().putString("1", String.valueOf(latitude)).putString("2", String.valueOf(longitude))
                .putString("3", address).putString("4", String.valueOf(System.currentTimeMillis())).apply();
    }

    // ---------------------------------------------------------------- viewed ids

    public static boolean isViewed(String id) {
        return !TextUtils.isEmpty(id) && historyList.contains(id);
    }

    /** Remembers the id as viewed and saves the list. */
    public static void addViewed(String id) {
        // Empty and already known ids are ignored, so the list never holds duplicates.
        if (TextUtils.isEmpty(id) || historyList.contains(id)) {
            return;
        }
        historyList.add(id);
        // Rebuilt from the whole list each time: with "a" and "b" stored, adding "c" gives
        // "a,b,c". The whole list is then written out again.
        baseDir = TextUtils.join(",", historyList);
        FileUtils.writeObjectList(historyList, AppPaths.historyPath);
    }
}
