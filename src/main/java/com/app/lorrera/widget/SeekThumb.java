/*
 * Draggable thumb for a seek control, drawn either from a pair of bitmaps or as a filled circle.
 * The constructor picks the mode: when size and both colors are all -1 the bitmaps are used,
 * otherwise circles with the given or default radius and colors. The owner moves it with setX,
 * marks touch state with press and release, tests touches with isNear and paints it with draw.
 * centerY and the touch slop are fixed at construction, so only the horizontal position changes
 * afterwards.
 */
package com.app.lorrera.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.TypedValue;

@SuppressWarnings("ALL")
public class SeekThumb
{
    private Paint pressedPaint;
    private Paint normalPaint;
    private Bitmap pressedBitmap;
    private Bitmap normalBitmap;
    private final float halfWidth;
    private final float centerY;
    private final float halfHeight;
    private final float pressedHalfWidth;
    private final float pressedHalfHeight;
    private float centerX;
    private final float touchSlop;
    private float radius;
    private int pressedColor;
    private int normalColor;
    private boolean pressed = false;
    private boolean useBitmap;

    public SeekThumb(Context context, float centerY, int normalColor, int pressedColor, float thumbDP, int normalRes, int pressedRes)
    {
        Resources resources = context.getResources();

        // Each bitmap is made from its own resource, scaled to half its width at full height. For
        // example, a 60x40 resource gives 30x40 thumbs.
        Bitmap resBitmap = BitmapFactory.decodeResource(resources, normalRes);
        normalBitmap = scaleBitmap(resBitmap, resBitmap.getWidth() / 2, resBitmap.getHeight());
        Bitmap pressedResBitmap = BitmapFactory.decodeResource(resources, pressedRes);
        pressedBitmap = scaleBitmap(pressedResBitmap, pressedResBitmap.getWidth() / 2, pressedResBitmap.getHeight());

        // -1 means not set for each of these three arguments. Setting any one of them switches to
        // circle drawing, and each argument still at -1 falls back to 14 dp or the default color.
        if (thumbDP == -1 && normalColor == -1 && pressedColor == -1)
        {
            //没有定义样式，使用bitmap
            useBitmap = true;
        }
        else
        {
            //有设置，使用Paint绘制
            useBitmap = false;
            //使用给定值
            if (thumbDP == -1)
            {
                this.radius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14f,
                        resources.getDisplayMetrics());
            }
            else
            {
                this.radius =
                        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, thumbDP,
                                resources.getDisplayMetrics());
            }

            if (normalColor == -1)
            {
                this.normalColor = 0xff33b5e5;
            }
            else
            {
                this.normalColor = normalColor;
            }

            if (pressedColor == -1)
            {
                this.pressedColor = 0xff33b5e5;
            }
            else
            {
                this.pressedColor = pressedColor;
            }

            normalPaint = new Paint();
            normalPaint.setColor(this.normalColor);
            normalPaint.setAntiAlias(true);

            pressedPaint = new Paint();
            pressedPaint.setColor(this.pressedColor);
            pressedPaint.setAntiAlias(true);
        }

        // Half sizes come from the bitmaps even in circle mode, so getHalfWidth and the starting x
        // always follow the normal bitmap, not the radius.
        halfWidth = normalBitmap.getWidth() / 2f;
        halfHeight = normalBitmap.getHeight() / 2f;

        pressedHalfWidth = pressedBitmap.getWidth() / 2f;
        pressedHalfHeight = pressedBitmap.getHeight() / 2f;

        // The slop is the larger of 24 and thumbDP, truncated to an int before the dp conversion:
        // thumbDP -1 gives 24 dp and 30.5 gives 30 dp.
        touchSlop =
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (int) Math.max(24, thumbDP),
                        resources.getDisplayMetrics());

        // Starting at half the normal bitmap's width puts that bitmap's left edge at x 0.
        centerX = halfWidth;
        this.centerY = centerY;
    }


    /**
     * Scales origin to newWidth by newHeight with a matrix transform; the last createBitmap
     * argument turns on filtering, and the result is returned while origin is left as passed in.
     */
    public static Bitmap scaleBitmap(Bitmap origin, int newWidth, int newHeight)
    {
        int height = origin.getHeight();
        int width = origin.getWidth();
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);//使用后乘
        Bitmap newBM = Bitmap.createBitmap(origin, 0, 0, width, height, matrix, true);
        return newBM;
    }

    public float getHalfWidth()
    {
        return halfWidth;
    }

    public void setX(float x)
    {
        centerX = x;
    }

    public float getX()
    {
        return centerX;
    }

    public boolean isPressed()
    {
        return pressed;
    }

    public void press()
    {
        pressed = true;
    }

    public void release()
    {
        pressed = false;
    }

    public boolean isNear(float x, float y)
    {
        // Hit box is a square of half-side touchSlop, not a circle: with slop 48 px and center
        // (100, 50), a touch at (140, 90) hits and one at (150, 50) misses.
        return Math.abs(x - centerX) <= touchSlop && Math.abs(y - centerY) <= touchSlop;
    }

    public void draw(Canvas canvas)
    {
        if (useBitmap)
        {
            Bitmap b = pressed ? pressedBitmap : normalBitmap;
            // The pressed and normal bitmaps may differ in size, so each is offset by its own half
            // size to stay centered on (centerX, centerY).
            if (pressed)
            {
                canvas.drawBitmap(b, centerX - pressedHalfWidth, centerY - pressedHalfHeight, null);
            }
            else
            {
                canvas.drawBitmap(b, centerX - halfWidth, centerY - halfHeight, null);
            }
        }
        else
        {
            // Circle mode keeps the same radius whether pressed or not; only the paint, and so the
            // color, changes.
            if (pressed)
            {
                canvas.drawCircle(centerX, centerY, radius, pressedPaint);
            }
            else
            {
                canvas.drawCircle(centerX, centerY, radius, normalPaint);
            }
        }
    }
}
