/*
 * Keeps decoded bitmaps in memory under string keys, using an LRU cache whose budget is one
 * twelfth of the app's per-process memory class, measured in bytes. The constructor reads the
 * memory class through the app context, so that context must be available before the first
 * instance is built. Lookups and inserts ignore empty keys.
 */
package com.app.lorrera.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.LruCache;

import com.app.lorrera.callback.AppContext;

public class BitmapMemoryCache {

    private static final String TAG = "com.app.lorrera.utils.at";

    private LruCache<String, Bitmap> memoryCache;

    public BitmapMemoryCache() {
        ActivityManager activityManager =
                (ActivityManager) AppContext.getContext().getSystemService(Context.ACTIVITY_SERVICE);
        //MemoryClass 单位为MB类型
        int memoryClass = activityManager.getMemoryClass() / 12;
        //最大运行内存换算为Byte类型
        int maxSize = memoryClass * 1024 * 1024;
        // The budget is memoryClass / 12 in MB, turned into bytes: a 192 MB class gives 16, so
        // maxSize is 16 × 1024 × 1024 = 16,777,216.
        memoryCache = new LruCache<String, Bitmap>(maxSize) {
            @Override
            protected void entryRemoved(boolean evicted, String key, Bitmap oldValue, Bitmap newValue) {
                notifyEntryRemoved(evicted, key, oldValue, newValue);
            }

            @Override
            protected int sizeOf(String key, Bitmap loaderBitmap) {
                // Sizes are counted in bytes through getByteCount, the same unit as maxSize, so
                // eviction starts once the cached pixel data passes the budget.
                return bitmapSize(key, loaderBitmap);
            }

            protected int bitmapSize(String key, Bitmap loaderBitmap) {
                return loaderBitmap.getByteCount();
            }

            protected void notifyEntryRemoved(boolean evicted, String key, Bitmap oldValue, Bitmap newValue) {
                super.entryRemoved(evicted, key, oldValue, newValue);
            }
        };
    }

    public Bitmap getBitmap(String key) {
        if (!TextUtils.isEmpty(key)) {
            return memoryCache.get(key);
        }
        return null;
    }

    public void putBitmap(String key, Bitmap bitmap) {
        if (!TextUtils.isEmpty(key) && bitmap != null) {
            memoryCache.remove(key);
            memoryCache.put(key, bitmap);
        }
    }
}
