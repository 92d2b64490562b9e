/*
 * Glide bitmap transformation that circle-crops into a pooled bitmap and strokes a border just
 * inside its edge. equals, hashCode and the disk cache key all derive from the pixel border width
 * and the color, so Glide treats transforms with equal values as the same.
 */
package com.lorrera.recruit.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

import java.security.MessageDigest;

/**
 * Glide transformation: crops the picture to a circle and rings it with a border of borderWidth
 * dp in borderColor.
 */
public class CircleBorderTransform extends BitmapTransformation {

    /**
     * The width is converted from dp to px once, at construction; for example, 2 dp at density 3
     * gives 6 px.
     */
    private final float borderPx;
    private final int borderColor;

    public CircleBorderTransform(Context context, int borderWidth, int borderColor) {
        this.borderPx = borderWidth * context.getResources().getDisplayMetrics().density;
        this.borderColor = borderColor;
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        Bitmap circle = TransformationUtils.circleCrop(pool, toTransform, outWidth, outHeight);
        // Draws straight onto the cropped bitmap, which is then returned as the result.
        Canvas canvas = new Canvas(circle);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(borderPx);
        paint.setColor(borderColor);
        float half = Math.min(circle.getWidth(), circle.getHeight()) / 2f;
        // A stroke is centered on its path, so the radius is pulled in by half the width to keep
        // the whole border inside the bitmap: a 100 px circle with a 6 px border is drawn at
        // radius 47.
        canvas.drawCircle(circle.getWidth() / 2f, circle.getHeight() / 2f, half - borderPx / 2, paint);
        return circle;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CircleBorderTransform && ((CircleBorderTransform) o).borderPx == borderPx
                && ((CircleBorderTransform) o).borderColor == borderColor;
    }

    @Override
    public int hashCode() {
        // Built from the same string as the disk cache key, so transforms that are equal also hash
        // alike.
        return ("CircleBorderTransform" + borderPx + borderColor).hashCode();
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        // The key must change whenever borderPx or borderColor does; otherwise, a cached image
        // with a different border would be reused.
        messageDigest.update(("CircleBorderTransform" + borderPx + borderColor).getBytes());
    }
}
