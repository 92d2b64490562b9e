/*
 * Horizontal track split into evenly spaced steps, used to snap a SeekThumb to the nearest one.
 * Pixel bounds and a paint are fixed at construction. getStepIndex rounds the thumb's x to the
 * nearest step, and getStepPosition turns that index back into an x coordinate.
 */
package com.app.lorrera.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Paint;
import android.util.TypedValue;

@SuppressWarnings("ALL")
public class StepTrack
{
    private int stepCount;
    private final Paint paint;
    private final float left;

    private final float centerY;

    private final float right;
    private final float top;
    private final float bottom;
    /**
     * in pixels
     */
    private float stepLength;
    private final float strokeWidth;


    public StepTrack(Context context, float left, float centerY
            , float trackLength, int stepCount, float trackHeightDp, float trackStrokeWidth, int strokeColor)
    {
        this.left = left;
        this.right = left + trackLength;
        this.centerY = centerY;
        // The field counts gaps, one fewer than the number of stops: 5 stops over a 400 px track
        // give 4 gaps of 100 px each. stepCount must be at least 2, since 1 makes the divisor 0.
        this.stepCount = stepCount - 1;
        this.stepLength = trackLength / this.stepCount;

        Resources resources = context.getResources();
        // Track thickness is trackHeightDp converted to pixels and sets top and bottom; the
        // paint's stroke width takes trackStrokeWidth as given.
        strokeWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP
                , trackHeightDp, resources.getDisplayMetrics());
        this.top = this.centerY - this.strokeWidth / 2f;
        this.bottom = this.centerY + this.strokeWidth / 2f;

        paint = new Paint();
        paint.setColor(strokeColor);
        paint.setStrokeWidth(trackStrokeWidth);
        paint.setAntiAlias(true);
    }


    float getLeft()
    {
        return left;
    }

    float getRight()
    {
        return right;
    }

    float getStepPosition(SeekThumb thumb)
    {
        int index = getStepIndex(thumb);
        return left + index * stepLength;
    }

    int getStepIndex(SeekThumb thumb)
    {
        // Adding half a step before the truncating divide rounds to the nearest stop: with left 0
        // and stepLength 100, x 149 gives (149 + 50) / 100 = 1 and x 150 gives 2.
        return (int) ((thumb.getX() - left + stepLength / 2) / stepLength);
    }
}
