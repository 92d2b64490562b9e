/*
 * Registers a ContentObserver on external images between start and stop, with callbacks on the
 * main looper. Each change triggers a query for the newest image, which reaches the listener only
 * when its path contains "screenshot" and it was added no earlier than one second before start.
 */
package com.app.lorrera.utils;

import android.app.Activity;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

/**
 * Watches the media store while started and reports each new screenshot's file path.
 */
public class ScreenshotHelper {

    private final Activity activity;
    private ScreenshotListener listener;
    private long startTime;

    private final ContentObserver observer = new ContentObserver(new Handler(Looper.getMainLooper())) {
        @Override
        public void onChange(boolean selfChange, Uri uri) {
            checkLatest();
        }
    };

    public ScreenshotHelper(Activity activity) {
        this.activity = activity;
    }

    public void setListener(ScreenshotListener listener) {
        this.listener = listener;
    }

    public void start() {
        // Start time in milliseconds; images added more than a second before it are ignored.
        startTime = System.currentTimeMillis();
        activity.getContentResolver().registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, observer);
    }

    public void stop() {
        // Pairs with start; without it the observer stays registered with the content resolver.
        activity.getContentResolver().unregisterContentObserver(observer);
    }

    /** The newest image counts when its path names a screenshot and it was added after start. */
    private void checkLatest() {
        Cursor cursor = activity.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA, MediaStore.Images.Media.DATE_ADDED},
                null, null, MediaStore.Images.Media.DATE_ADDED + " desc");
        if (cursor == null) {
            return;
        }
        try {
            if (cursor.moveToFirst()) {
                String path = cursor.getString(0);
                // DATE_ADDED is in whole seconds, so it is scaled to milliseconds, and the 1000 ms
                // slack below covers the lost fraction. For example, with start at 10,500 ms and a
                // shot at 10,900 ms stored as 10 s, the check is 10,000 ≥ 9,500, which passes.
                long added = cursor.getLong(1) * 1000;
                if (path != null && path.toLowerCase().contains("screenshot") && added >= startTime - 1000 && listener != null) {
                    listener.onScreenshot(path);
                }
            }
        } finally {
            cursor.close();
        }
    }

    public interface ScreenshotListener {
        void onScreenshot(String path);
    }
}
