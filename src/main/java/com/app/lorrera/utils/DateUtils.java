/*
 * Formats durations in Chinese units. It also tests whether a timestamp string falls on today or
 * yesterday by comparing its date prefix with the local calendar.
 */
package com.app.lorrera.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 时间显示工具
 */
public class DateUtils {

    /** Seconds as "X小时Y分钟", or "Y分钟" under an hour (at least 1 minute). */
    public static String formatDuration(int seconds) {
        // Rounds up to whole minutes, with a floor of 1. So 0 gives "1分钟", 3601 gives 61 minutes
        // shown as "1小时1分钟", and 7200 gives "2小时".
        int minutes = Math.max(1, (seconds + 59) / 60);
        if (minutes < 60) {
            return minutes + "分钟";
        }
        return minutes / 60 + "小时" + (minutes % 60 == 0 ? "" : minutes % 60 + "分钟");
    }

    /** Whether a "yyyy-MM-dd..." time is today. */
    public static boolean isToday(String time) {
        return isDaysAgo(time, 0);
    }

    public static boolean isYesterday(String time) {
        return isDaysAgo(time, 1);
    }

    private static boolean isDaysAgo(String time, int days) {
        if (time == null || time.length() < 10) {
            return false;
        }
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, -days);
        String date = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(day.getTime());
        return time.substring(0, 10).equals(date);
    }
}
