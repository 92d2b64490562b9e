/*
 * Draws a grey track, a coloured segment between the thumbs and the two thumbs, all placed on
 * tickCount evenly spaced positions. tickX maps an index to a pixel x inside the padding, inset by
 * the thumb radius so a thumb at either end is fully drawn. nearestTick does the reverse, with
 * rounding and clamping. ACTION_DOWN picks the nearer thumb; each later move and the lift snap
 * that thumb to a tick while keeping leftIndex below rightIndex.
 */
package com.app.lorrera.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.app.lorrera.R;

/**
 * Bar with two thumbs that snap to evenly spaced ticks; the left thumb stays before the right
 * one. Moving a thumb reports the two tick indexes.
 */
public class RangeBar extends View {

    /**
     * Never below 2, so tickCount - 1 is never zero in the divisions below.
     */
    private int tickCount = 2;
    /**
     * Together with rightIndex this keeps 0 <= leftIndex < rightIndex <= tickCount - 1.
     */
    private int leftIndex = 0;
    private int rightIndex = 1;
    private boolean draggingLeft;
    private OnRangeChangeListener listener;
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint rangePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * 10dp in pixels; it also sets the inset at both ends of the track.
     */
    private final float thumbRadius;

    public RangeBar(Context context) {
        this(context, null);
    }

    public RangeBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        thumbRadius = 10 * density;
        barPaint.setColor(Color.parseColor("#DDDDDD"));
        barPaint.setStrokeWidth(4 * density);
        rangePaint.setColor(ContextCompat.getColor(context, R.color.base_color));
        rangePaint.setStrokeWidth(4 * density);
    }

    /** Resets both thumbs to the ends. */
    public void setTickCount(int tickCount) {
        // A value below 2 is raised to 2, which leaves room for two distinct thumbs and a nonzero
        // divisor.
        this.tickCount = Math.max(2, tickCount);
        leftIndex = 0;
        rightIndex = this.tickCount - 1;
        invalidate();
    }

    public void setOnRangeBarChangeListener(OnRangeChangeListener listener) {
        this.listener = listener;
    }

    private float tickX(int index) {
        float start = getPaddingLeft() + thumbRadius;
        float width = getWidth() - getPaddingRight() - thumbRadius - start;
        // Example: no padding, view width 220 px and radius 10 px give start 10 and width 200.
        // With 5 ticks, index 2 lands at 10 + 200 * 2 / 4 = 110. The arithmetic is done in float
        // because width is float.
        return start + width * index / (tickCount - 1);
    }

    private int nearestTick(float x) {
        float start = getPaddingLeft() + thumbRadius;
        float width = getWidth() - getPaddingRight() - thumbRadius - start;
        // This reverses tickX. With the same numbers, x = 75 gives 65 / 200 * 4 = 1.3, which
        // rounds to 1. Touches past either end produce out-of-range indexes, and the clamp below
        // brings them back.
        int index = Math.round((x - start) / width * (tickCount - 1));
        return Math.max(0, Math.min(tickCount - 1, index));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = getHeight() / 2f;
        canvas.drawLine(tickX(0), y, tickX(tickCount - 1), y, barPaint);
        canvas.drawLine(tickX(leftIndex), y, tickX(rightIndex), y, rangePaint);
        canvas.drawCircle(tickX(leftIndex), y, thumbRadius, rangePaint);
        canvas.drawCircle(tickX(rightIndex), y, thumbRadius, rangePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A touch exactly halfway between the thumbs picks the left one.
                draggingLeft = Math.abs(x - tickX(leftIndex)) <= Math.abs(x - tickX(rightIndex));
                // Keeps a scrolling parent from taking over the drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                int index = nearestTick(x);
                // The dragged thumb stops one tick short of the other one. Example: with
                // rightIndex 3 and the finger nearest tick 5 while dragging left, newLeft = min(5,
                // 2) = 2.
                int newLeft = draggingLeft ? Math.min(index, rightIndex - 1) : leftIndex;
                int newRight = draggingLeft ? rightIndex : Math.max(index, leftIndex + 1);
                // Moves that stay on the same tick cause no redraw and no callback.
                if (newLeft != leftIndex || newRight != rightIndex) {
                    leftIndex = newLeft;
                    rightIndex = newRight;
                    invalidate();
                    if (listener != null) {
                        listener.onRangeChanged(this, leftIndex, rightIndex);
                    }
                }
                return true;
        }
        // Other actions, such as ACTION_CANCEL, go to View's default handling.
        return super.onTouchEvent(event);
    }

    public interface OnRangeChangeListener {
        void onRangeChanged(RangeBar rangeBar, int leftPinIndex, int rightPinIndex);
    }
}
