/*
 * Glide bitmap transformation that rounds corners by a pixel radius fixed in the constructor.
 * equals, hashCode and the disk cache key all derive from that radius, so Glide caches results
 * separately for each radius.
 */
package com.app.lorrera.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

import java.security.MessageDigest;

/**
 * Glide transformation: rounds the picture's corners by radius dp.
 */
public class RoundTransform extends BitmapTransformation {

    private final int radiusPx;

    public RoundTransform(Context context, float radius) {
        // Converts dp to px, rounded to the nearest pixel: 3 dp at density 2.625 gives 7.875 + 0.5
        // = 8.375, which the cast turns into 8.
        this.radiusPx = (int) (radius * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        // A radius of zero or less returns the input bitmap untouched.
        return radiusPx > 0 ? TransformationUtils.roundedCorners(pool, toTransform, radiusPx) : toTransform;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof RoundTransform && ((RoundTransform) o).radiusPx == radiusPx;
    }

    @Override
    public int hashCode() {
        return ("RoundTransform" + radiusPx).hashCode();
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update(("RoundTransform" + radiusPx).getBytes());
    }
}
