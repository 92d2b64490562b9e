/*
 * Image span that centers its drawable on the text line instead of resting it on the baseline:
 * getSize reports line metrics built around the drawable's height, and draw places the drawable
 * midway between the line's top and bottom.
 */
package com.app.lorrera.widget;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

@SuppressWarnings("ALL")
public class CenteredImageSpan extends ImageSpan
{
    public CenteredImageSpan(Drawable d)
    {
        super(d);
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm)
    {
        Drawable d = getDrawable();
        Rect rect = d.getBounds();
        // When metrics are requested, the drawable's vertical center is placed a quarter of the
        // font height above the baseline. For example, a 40 px drawable with a 32 px font gives
        // ascent -(20 + 8) = -28 and descent 20 - 8 = 12.
        if (fm != null)
        {
            Paint.FontMetricsInt fmPaint = paint.getFontMetricsInt();
            int fontHeight = fmPaint.bottom - fmPaint.top;
            int halfDrHeight = (rect.bottom - rect.top) / 2;
            int quarterFontHeight = fontHeight / 4;
            int descent = halfDrHeight - quarterFontHeight;
            fm.ascent = -(halfDrHeight + quarterFontHeight);
            fm.top = fm.ascent;
            fm.bottom = descent;
            fm.descent = descent;
        }
        // The width is the bounds' right edge, which equals the drawable width when its bounds
        // start at x 0.
        return rect.right;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint)
    {
        Drawable d = getDrawable();
        canvas.save();
        int fontHeight = bottom - top;
        // With top 0, bottom 48 and a drawable bottom of 40, the drawable is drawn from y (48 -
        // 40) / 2 + 0 = 4.
        int transY =  (fontHeight - d.getBounds().bottom) / 2 + top;
        canvas.translate(x, transY);
        d.draw(canvas);
        canvas.restore();
    }
}
