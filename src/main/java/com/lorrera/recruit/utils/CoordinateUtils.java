/*
 * Keeps the last location fix in the private preferences file enp_coordinate, under numbered keys,
 * with every value stored as a string.
 */
package com.lorrera.recruit.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.lorrera.recruit.message.App;

/**
 * 定位结果缓存，按编号取值："1" 纬度，"2" 经度，"5" 城市
 */
public class CoordinateUtils {

    private static SharedPreferences prefs() {
        return App.getContext().getSharedPreferences("enp_coordinate", Context.MODE_PRIVATE);
    }

    public static void saveLocation(double latitude, double longitude, String city) {
        // apply writes in the background. The doubles are stored as text, so readers must parse
        // them back.
        prefs().edit().putString("1", String.valueOf(latitude)).putString("2", String.valueOf(longitude))
                .putString("5", city).apply();
    }

    /** The stored coordinate as text, "" when there is no fix yet. */
    public static String getCoordinate(String key) {
        // Keys that were never saved also give empty text.
        return prefs().getString(key, "");
    }
}
