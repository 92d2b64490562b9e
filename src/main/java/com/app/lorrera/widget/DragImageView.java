/*
 * Keeps its own Matrix as the image matrix. fitBitmap resets that matrix to a fit-to-width,
 * vertically centred placement whenever the bitmap, the activity or the view size changes.
 * onTouchEvent then post-multiplies translations and scales onto the same matrix. The touch state
 * in lastX, lastY and lastDistance carries over from one event to the next, so each move is
 * applied relative to the previous event.
 */
package com.app.lorrera.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * Photo that can be dragged with one finger and zoomed with two, for placing it under the crop
 * frame. A new bitmap starts fitted to the screen width and centred.
 */
public class DragImageView extends ImageView {

    private Activity mActivity;
    private final Matrix matrix = new Matrix();
    private float lastX, lastY;
    private float lastDistance;

    public DragImageView(Context context) {
        this(context, null);
    }

    public DragImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // ImageView applies setImageMatrix only with the MATRIX scale type.
        setScaleType(ScaleType.MATRIX);
    }

    public void setmActivity(Activity activity) {
        this.mActivity = activity;
        // Re-fits because the activity supplies the screen size that is used before the view has
        // been laid out.
        fitBitmap();
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        fitBitmap();
    }

    private void fitBitmap() {
        if (getDrawable() == null) return;
        // Before layout the view's width and height are 0, so the screen size is used instead when
        // an activity is set; with neither available, nothing is fitted.
        int viewWidth = getWidth() > 0 ? getWidth()
                : mActivity != null ? mActivity.getResources().getDisplayMetrics().widthPixels : 0;
        int viewHeight = getHeight() > 0 ? getHeight()
                : mActivity != null ? mActivity.getResources().getDisplayMetrics().heightPixels : 0;
        int width = getDrawable().getIntrinsicWidth();
        int height = getDrawable().getIntrinsicHeight();
        if (viewWidth == 0 || width <= 0 || height <= 0) return;
        // Example: a 1080x1920 view and a 540x800 bitmap give scale 2 and a scaled height of 1600,
        // so the bitmap is shifted down by 160.
        float scale = (float) viewWidth / width;
        matrix.reset();
        matrix.postScale(scale, scale);
        matrix.postTranslate(0, (viewHeight - height * scale) / 2);
        setImageMatrix(matrix);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitBitmap();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                lastDistance = distance(event);
                break;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() >= 2) {
                    float distance = distance(event);
                    // Skips the first move after a second finger lands (lastDistance is then 0)
                    // and any zero distance, so the ratio is never taken against 0. Fingers moving
                    // from 200px to 300px apart scale the image by 1.5 about their midpoint.
                    if (lastDistance > 0 && distance > 0) {
                        float scale = distance / lastDistance;
                        matrix.postScale(scale, scale, (event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
                    }
                    lastDistance = distance;
                } else {
                    matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                }
                // Tracks pointer 0 even during a pinch, so the next one-finger move continues from
                // where that finger is.
                lastX = event.getX();
                lastY = event.getY();
                setImageMatrix(matrix);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // The finger left down becomes the drag anchor.
                int remaining = event.getActionIndex() == 0 ? 1 : 0;
                lastX = event.getX(remaining);
                lastY = event.getY(remaining);
                lastDistance = 0;
                break;
        }
        // Every event is consumed, so the view keeps receiving the whole gesture.
        return true;
    }

    private float distance(MotionEvent event) {
        float dx = event.getX(0) - event.getX(1);
        float dy = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(dx * dx + dy * dy);
    }
}
