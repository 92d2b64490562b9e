/*
 * RelativeLayout that paints rings in its own onDraw, underneath its children. startRipple runs an
 * endless 2-second ValueAnimator whose value drives the rings, and stopRipple cancels and clears
 * it. onDraw draws rings only while an animator exists. Detaching from the window stops the
 * animation.
 */
package com.app.lorrera.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.app.lorrera.R;

/**
 * Container that draws expanding, fading rings behind its children while recording voice.
 */
public class LorreRaRippleBackground extends RelativeLayout {

    private static final int RIPPLE_COUNT = 3;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ValueAnimator animator;
    private float progress;

    public LorreRaRippleBackground(Context context) {
        this(context, null);
    }

    public LorreRaRippleBackground(Context context, AttributeSet attrs) {
        super(context, attrs);
        // ViewGroups skip onDraw by default; without this call the rings would never be drawn.
        setWillNotDraw(false);
        paint.setColor(ContextCompat.getColor(context, R.color.base_color));
    }

    public void startRipple() {
        // A second start is ignored, so only one animator ever runs.
        if (animator != null) return;
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(2000);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.addUpdateListener(animation -> {
            progress = (float) animation.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    public void stopRipple() {
        if (animator == null) return;
        animator.cancel();
        // Clearing the field lets startRipple run again and makes onDraw stop drawing rings.
        animator = null;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (animator == null) return;
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float maxRadius = Math.min(cx, cy);
        // Rings are evenly staggered; each grows from nothing to the edge while fading out.
        for (int i = 0; i < RIPPLE_COUNT; i++) {
            // Example with progress 0.5: the rings sit at p 0.5, 0.83 and 0.17 (fractions of
            // maxRadius) with alpha 63, 21 and 106.
            float p = (progress + (float) i / RIPPLE_COUNT) % 1f;
            paint.setAlpha((int) (255 * (1 - p) * 0.5f));
            canvas.drawCircle(cx, cy, maxRadius * p, paint);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        stopRipple();
        super.onDetachedFromWindow();
    }
}
