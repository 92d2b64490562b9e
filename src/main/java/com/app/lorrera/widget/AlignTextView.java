/*
 * Overrides onDraw for short single-line text. When the text fits with room to spare, each
 * character is drawn separately, and the leftover width is shared equally between them. The first
 * character then starts at the left padding and the last ends at the right padding.
 */
package com.app.lorrera.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Single-line label whose characters are spread over the whole width (两端对齐), so labels of
 * different lengths such as "学校" and "培训机构" line up at both ends.
 */
public class AlignTextView extends TextView {

    public AlignTextView(Context context) {
        super(context);
    }

    public AlignTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        CharSequence text = getText();
        int count = text.length();
        float available = getWidth() - getPaddingLeft() - getPaddingRight();
        TextPaint paint = getPaint();
        float textWidth = paint.measureText(text, 0, count);
        // Too short to spread, or already full: draw as usual.
        if (count < 2 || textWidth >= available) {
            super.onDraw(canvas);
            return;
        }
        paint.setColor(getCurrentTextColor());
        paint.drawableState = getDrawableState();
        // For example, with 200 px available and four 20 px characters, the gap is (200 − 80) / 3
        // = 40, so the characters start at 0, 60, 120 and 180 px past the left padding.
        float gap = (available - textWidth) / (count - 1);
        float x = getPaddingLeft();
        float y = getBaseline();
        for (int i = 0; i < count; i++) {
            String ch = String.valueOf(text.charAt(i));
            canvas.drawText(ch, x, y, paint);
            x += paint.measureText(ch) + gap;
        }
    }
}
