/*
 * Draws a translucent black mask with a square hole, plus a white outline around the hole.
 * getCutRect computes that square from the current view size and is also how callers learn the
 * crop area.
 */
package com.app.lorrera.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

/**
 * Overlay for cropping a profile photo: dims everything outside a centred square frame. The
 * photo itself is moved and zoomed underneath (DragImageView).
 */
public class CutHeadImageView extends View {

    private final Paint maskPaint = new Paint();
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect cutRect = new Rect();

    public CutHeadImageView(Context context) {
        this(context, null);
    }

    public CutHeadImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        maskPaint.setColor(Color.parseColor("#99000000"));
        framePaint.setColor(Color.WHITE);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    /**
     * The square frame in this view's coordinates: as wide as the view less 20dp each side,
     * centred vertically.
     */
    public Rect getCutRect() {
        // Example: width 1080, height 1920 and density 3 give margin 60, side 960 and top 480, so
        // the rect is (60, 480, 1020, 1440).
        int margin = (int) (20 * getResources().getDisplayMetrics().density);
        int side = getWidth() - 2 * margin;
        int top = (getHeight() - side) / 2;
        // The same Rect instance is reset and returned on every call.
        cutRect.set(margin, top, margin + side, top + side);
        return cutRect;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Rect rect = getCutRect();
        Path mask = new Path();
        // With EVEN_ODD fill the inner rectangle cancels the outer one, so the square is left
        // unpainted.
        mask.setFillType(Path.FillType.EVEN_ODD);
        mask.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        mask.addRect(rect.left, rect.top, rect.right, rect.bottom, Path.Direction.CCW);
        canvas.drawPath(mask, maskPaint);
        canvas.drawRect(rect, framePaint);
    }
}
