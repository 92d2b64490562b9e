/*
 * Draws a stored string at half the paint's current text size, in place of whatever span text it
 * covers, raised from the baseline by the paint's ascent.
 */
package com.app.lorrera.utils;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.style.ReplacementSpan;

/**
 * 文本半小样式
 */
public class HalfSizeTextSpan extends ReplacementSpan {

    private String text;

    public HalfSizeTextSpan(String text) {
        this.text = text;
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        // The width is measured before draw halves the size, so the reserved width is that of the
        // full-size string.
        return (int) paint.measureText(this.text);
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        // This changes the text size on the Paint passed in, not on a copy.
        paint.setTextSize(paint.getTextSize() / 2);
        // Paint.ascent() is negative, so adding it to the baseline y moves the drawn string
        // upward.
        canvas.drawText(this.text, x, y + paint.ascent(), paint);
    }
}
