/*
 * Circular progress badge: onDraw paints a filled disc of fixed radius at the view's centre and,
 * once progress is positive, a clockwise ring from the top covering progress/maxProgress of a full
 * turn plus a centred percentage label. setProgress stores the value and calls postInvalidate, so
 * the next draw picks it up. All sizes come from dp constants, not from the view's bounds.
 */
package com.app.lorrera.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.app.lorrera.R;
import com.app.lorrera.utils.CommonUtils;

public class UpdateAppProgress extends View {
    //圆圈的半径
    private float radius = CommonUtils.dip2px(80);
    //进度条的高度
    private float strokeWidth = CommonUtils.dip2px(8);
    //圆弧的半径
    private float arcRadius = radius + strokeWidth / 2;
    //中心点的坐标
    private int centerX;
    private int centerY;
    //填充的画笔
    private Paint fillPaint;
    //描边(圆弧)的画笔
    private Paint strokePaint;
    //文字的画笔
    private Paint textPaint;
    //最大的进度
    private int maxProgress = 100;
    //当前的进度
    private int progress;
    //文字的宽度
    private float textWidth;
    //文字的高度
    private float baseLine;


    public UpdateAppProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    /**
     * 初始化画笔
     */
    private void initPaints() {
        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        fillPaint.setColor(getResources().getColor(R.color.color_333333));
        fillPaint.setStyle(Paint.Style.FILL);

        strokePaint = new Paint();
        strokePaint.setAntiAlias(true);
        strokePaint.setColor(getResources().getColor(R.color.base_color));
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(strokeWidth);

        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setARGB(255, 255, 255, 255);
        textPaint.setTextSize(radius / 3);

        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
        // Holds the full text height (descent minus ascent), not a baseline; onDraw shifts the
        // text down by a quarter of it to centre it roughly.
        baseLine = (int) Math.ceil(fontMetrics.descent - fontMetrics.ascent);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        centerX = getWidth() / 2;
        centerY = getHeight() / 2;
        canvas.drawCircle(centerX, centerY, radius, fillPaint);
        // At 0 or below only the disc is drawn, with no ring or label.
        if (progress > 0) {
            RectF rectF = new RectF();
            // The stroke is centred on the oval, so arcRadius = radius + strokeWidth/2 puts the
            // ring's inner edge on the disc's rim: 80dp and 8dp give a ring from 80dp to 88dp.
            rectF.left = centerX - arcRadius;
            rectF.top = centerY - arcRadius;
            rectF.right = centerX - arcRadius + arcRadius * 2;
            rectF.bottom = centerY - arcRadius + arcRadius * 2;
            // Start angle -90 is twelve o'clock; progress 25 of 100 sweeps 90 degrees.
            canvas.drawArc(rectF, -90, (float) progress / (float) maxProgress * 360, false, strokePaint);
            String text = progress + "%";
            textWidth = textPaint.measureText(text, 0, text.length());
            canvas.drawText(text, centerX - textWidth / 2, centerY + baseLine / 4, textPaint);
        }
    }

    public void setProgress(int progress) {
        this.progress = progress;
        postInvalidate();
    }
}
