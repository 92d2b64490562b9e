/*
 * A horizontal range picker draws a track with two bitmap thumbs, each with a label above it, and
 * lets the user drag either thumb between minValue and maxValue in multiples of step. init loads
 * and scales the thumb bitmaps and starts the selection at the full range. measureWidth then
 * derives the track span and pixelsPerStep, which every conversion between a value and an x
 * position relies on. onTouchEvent moves the grabbed thumb under the finger and commits a new
 * value only once the finger is more than two thirds of a step from the last committed position;
 * it snaps the thumb on release. Value changes from dragging or setSelectedValues reach the
 * listener through notifyValueChanged, with the same label text that onDraw shows.
 */
package com.app.lorrera.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.app.lorrera.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 区域值控件类
 *
 * @note 控制区域构成分解 ( |      O                       O      | )
 * @note 左侧至轨道起点的距离(trackStart 即 paddingLeft + 按钮宽度)
 * @note 控制按钮宽度(thumbWidth)
 * @note 控件按钮文字间距(textOffset)
 * @note 间隙 (minGap) 默认10
 * @note 间隙 (maxGap) 默认10
 * @note 底边间隙 默认 10
 */
public class DoubleSideSeekBar extends View {
    private static final String TAG = "DoubleSideSeekBar";

    // 左侧留白
    private final int paddingLeft = dp2px(getContext(), 0);
    // 右侧留白
    private final int paddingRight = dp2px(getContext(), 0);
    // 控件左右按钮的间隙 默认10
    private final int minGap = 10;
    // 控件上下间隙 默认10
    private final int maxGap = 10;

    // 控件条宽度 默认400
    private int trackWidth = 400;
    // 文字与按钮的间距 默认10
    private int textOffset = 10;
    // 控制器按钮宽度 默认20dp
    private int thumbWidth = dp2px(getContext(), 20);
    // 控制器按钮默认高度 默认20dp
    private int thumbHeight = dp2px(getContext(), 20);
    // 滑动条线宽
    private int barStrokeWidth;

    // 字体大小 默认40
    private int textSize = 40;
    // 文字颜色
    private int textColor = Color.parseColor("#4066f3");
    // 控件选中位置的颜色
    private int selectedColor = Color.parseColor("#4066f3");
    // 控件未选中位置的颜色
    private int unselectedColor = Color.GRAY;

    // Paint
    // 画选择器滑动条未选择之前的paint
    private Paint barPaint;
    // 画选择器按钮的Paint
    private Paint thumbPaint;
    // 画选择器文本的Paint
    private TextPaint textPaint;

    // 轨道起始点
    private int trackStart = paddingLeft;
    // 轨道结束点
    private int trackEnd = trackWidth + paddingLeft;
    // 当前选中的最小刻度值
    private int selectedSmallValue;
    // 当前选中的最大刻度值
    private int selectedBigValue;
    // 可选择的最大值
    private int maxValue = 100;
    // 可选择的最小值
    private int minValue = 0;
    // 步长
    private int step = 1;

    // 是否使用自定义文字
    private boolean customTextEnabled = false;
    // 自定义文字列表
    private List<String> customTexts = new ArrayList<>();
    // 文字单位(默认无文字单位)
    private String unitSuffix = "";
    /**
     * Labels shown instead of the number when the big thumb sits at maxValue or the small thumb at
     * minValue; an empty string means the number is shown.
     */
    private String bigValueText = "";
    private String smallValueText = "";

    // 监听者
    private OnRangeChangeListener listener;

    /**
     * Recomputed on every draw from the view height, so these hold only for the current onDraw.
     */
    private int barY;
    private int textY;

    // 是否按住了左/右按钮
    private boolean smallThumbPressed;
    private boolean bigThumbPressed;
    /**
     * After init both thumb bitmaps have the thumb size, and the small bitmap's size kept in
     * bitmapWidth and bitmapHeight is also used for the big thumb.
     */
    private Bitmap smallThumbBitmap;
    private Drawable smallThumbDrawable;
    private Bitmap bigThumbBitmap;
    private Drawable bigThumbDrawable;

    /**
     * Current drawn x of each thumb center; during a drag it follows the finger and snaps to its
     * value position only on release.
     */
    private float smallThumbX;
    private float bigThumbX;
    private int bitmapHeight;
    private int bitmapWidth;
    /**
     * Pixels the thumb travels per step; the 20 here only serves until measureWidth recomputes it.
     */
    private float pixelsPerStep = 20;
    /**
     * Snapped x of the value last committed during a drag, used as the reference for the
     * two-thirds-step threshold; reset to 0 on release.
     */
    private float downSmallX;
    private float downBigX;

    /**
     * Every constructor ends in init, so thumbs and values are set up the same way however the
     * view is created.
     */
    public DoubleSideSeekBar(Context context) {
        super(context);
        init(context, null, 0);
    }

    public DoubleSideSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public DoubleSideSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    public DoubleSideSeekBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs, defStyleAttr);
    }

    private void init(Context context, AttributeSet attrs, int defStyle) {
        readAttributes(context, attrs, defStyle);
        // A BitmapDrawable gives its bitmap directly, any other drawable is rendered into a new
        // thumb-size ARGB bitmap, and with no drawable the launcher icon is used.
        if (null != smallThumbDrawable) {
            if (smallThumbDrawable instanceof BitmapDrawable) {
                smallThumbBitmap = ((BitmapDrawable) smallThumbDrawable).getBitmap();
            } else {
                smallThumbBitmap = Bitmap.createBitmap(thumbWidth, thumbHeight, Bitmap.Config.ARGB_8888);
                smallThumbDrawable.setBounds(0, 0, thumbWidth, thumbHeight);
                Canvas canvas = new Canvas(smallThumbBitmap);
                smallThumbDrawable.draw(canvas);
            }
        } else {
            smallThumbBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
        }

        if (null != bigThumbDrawable) {
            if (bigThumbDrawable instanceof BitmapDrawable) {
                bigThumbBitmap = ((BitmapDrawable) bigThumbDrawable).getBitmap();
            } else {
                bigThumbBitmap = Bitmap.createBitmap(thumbWidth, thumbHeight, Bitmap.Config.ARGB_8888);
                bigThumbDrawable.setBounds(0, 0, thumbWidth, thumbHeight);
                Canvas canvas = new Canvas(bigThumbBitmap);
                bigThumbDrawable.draw(canvas);
            }
        } else {
            bigThumbBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
        }

        bitmapHeight = smallThumbBitmap.getHeight();
        bitmapWidth = smallThumbBitmap.getWidth();

        // Each thumb bitmap is scaled to the thumb size with factors from its own size.
        // Example: a 40x40 bitmap with a 20dp thumb
        // at density 2 gives 40 px and scale 1, so nothing is scaled.
        if (bitmapWidth != thumbWidth || bitmapHeight != thumbHeight) {
            int newWidth = thumbWidth;
            int newHeight = thumbHeight;
            float scaleWidth = ((float) newWidth) / bitmapWidth;
            float scaleHeight = ((float) newHeight) / bitmapHeight;
            Matrix matrix = new Matrix();
            matrix.postScale(scaleWidth, scaleHeight);
            smallThumbBitmap = Bitmap.createBitmap(smallThumbBitmap, 0, 0, bitmapWidth, bitmapHeight, matrix, true);
            bitmapHeight = smallThumbBitmap.getHeight();
            bitmapWidth = smallThumbBitmap.getWidth();
        }
        // The big thumb is scaled the same way, but only the small thumb's size is kept in
        // bitmapWidth and bitmapHeight.
        if (bigThumbBitmap.getWidth() != thumbWidth || bigThumbBitmap.getHeight() != thumbHeight) {
            Matrix bigMatrix = new Matrix();
            bigMatrix.postScale(((float) thumbWidth) / bigThumbBitmap.getWidth(), ((float) thumbHeight) / bigThumbBitmap.getHeight());
            bigThumbBitmap = Bitmap.createBitmap(bigThumbBitmap, 0, 0, bigThumbBitmap.getWidth(), bigThumbBitmap.getHeight(), bigMatrix, true);
        }

        // The selection starts at the full range. The positions computed here use trackStart and
        // pixelsPerStep from the field initializers and are replaced once measureWidth runs.
        selectedSmallValue = minValue;
        selectedBigValue = maxValue;

        smallThumbX = getSmallThumbPosition();
        bigThumbX = getBigThumbPosition();
    }

    /**
     * 读取设置属性
     */
    private void readAttributes(Context context, AttributeSet attrs, int defStyle) {
        // Only attributes that are actually set are visited through getIndexCount and getIndex, so
        // the field defaults hold for the rest; each case number is a styleable index and sets the
        // field it assigns.
        final TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.DoubleSideSeekBar, defStyle, 0);
        final int indexCount = a.getIndexCount();

        for (int i = 0; i < indexCount; i++) {
            final int index = a.getIndex(i);
            switch (index) {
                case 0:
                    maxValue = a.getInteger(index, 100);
                    break;
                case 1:
                    bigValueText = a.getString(index);
                    break;
                case 2:
                    bigThumbDrawable = ContextCompat.getDrawable(getContext(), a.getResourceId(index, 0));
                    break;
                case 3:
                    thumbHeight = (int) a.getDimension(index, dp2px(getContext(), 20));
                    break;
                case 4:
                    smallThumbDrawable = ContextCompat.getDrawable(getContext(), a.getResourceId(index, 0));
                    break;
                case 5:
                    thumbWidth = (int) a.getDimension(index, dp2px(getContext(), 20));
                    break;
                case 6:
                    selectedColor = a.getColor(index, Color.BLACK);
                    break;
                case 7:
                    barStrokeWidth = (int) a.getDimension(index, dp2px(getContext(), 10));
                    break;
                case 8:
                    unselectedColor = a.getColor(index, Color.YELLOW);
                    break;
                case 9:
                    minValue = a.getInteger(index, 100);
                    break;
                case 10:
                    smallValueText = a.getString(index);
                    break;
                case 11:
                    step = a.getInteger(index, 1);
                    break;
                case 12:
                    textColor = a.getColor(index, Color.BLUE);
                    break;
                case 13:
                    // A text array given here turns custom text mode on at inflation.
                    setCustomizeTextList(a.getTextArray(index));
                    break;
                case 14:
                    textSize = a.getDimensionPixelSize(index, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, getResources().getDisplayMetrics()));
                    break;
                case 15:
                    textOffset = (int) a.getDimension(index, dp2px(getContext(), 5));
                    break;
                case 16:
                    unitSuffix = a.getString(index);
                    break;
            }
        }
        // TypedArray instances are pooled and must be recycled once read.
        a.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = measureWidth(widthMeasureSpec);
        int height = measureHeight(heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    private int measureWidth(int measureSpec) {
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        // The minimum width is both paddings plus one thumb width at each end, because the track
        // is inset by a thumb width on both sides.
        int layoutWidth = paddingLeft + paddingRight + bitmapWidth * 2;
        switch (specMode) {
            case MeasureSpec.AT_MOST:
                // Under AT_MOST the available width is used, never below two thumb widths.
                specSize = Math.max(specSize, layoutWidth);
                break;
            case MeasureSpec.EXACTLY:
                specSize = Math.max(specSize, layoutWidth);
                break;
            case MeasureSpec.UNSPECIFIED:
            default:
                break;
        }
        // Worked example: 600 px wide, 40 px thumbs, no padding, range 0..100 and step 1 give
        // trackWidth 520, pixelsPerStep 5.2 and a track from 40 to 560. With step 5, pixelsPerStep
        // is 26, which is still 5.2 px per unit of value.
        trackWidth = specSize - paddingLeft - paddingRight - 2 * bitmapWidth;
        pixelsPerStep = 1.0f * trackWidth / (maxValue - minValue) * step;
        trackStart = paddingLeft + bitmapWidth;
        trackEnd = trackStart + trackWidth;
        // Thumb positions depend on the track just computed, so they are refreshed on every
        // measure.
        smallThumbX = getSmallThumbPosition();
        bigThumbX = getBigThumbPosition();
        return specSize;
    }

    private int measureHeight(int measureSpec) {
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        // Content height is the thumb, a gap above and below, the text offset and the text size;
        // for example 40 + 10 + 10 + 10 + 40 = 110 px.
        int layoutHeight = bitmapHeight + maxGap + textOffset + maxGap + textSize;
        switch (specMode) {
            case MeasureSpec.AT_MOST:
                // AT_MOST takes the smaller of the offered size and the content height.
                specSize = Math.min(specSize, layoutHeight);
                break;
            case MeasureSpec.EXACTLY:
                specSize = Math.max(specSize, layoutHeight);
                break;
            case MeasureSpec.UNSPECIFIED:
                // UNSPECIFIED uses the content height, then falls into default, which changes
                // nothing.
                specSize = layoutHeight;
            default:
                break;
        }
        return specSize;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // 计算线条和文字的Y坐标
        barY = getHeight() - maxGap - bitmapHeight / 2;
        // The bar runs through the thumb centers, which sit maxGap above the bottom edge, and the
        // text baseline sits textOffset above the thumbs' top edge. With height 110 and 40 px
        // thumbs, barY is 80 and textY is 50.
        textY = barY - bitmapHeight / 2 - textOffset;

        // 画选中的线条
        if (barPaint == null) barPaint = new Paint();
        barPaint.setAntiAlias(true);

        // One paint draws the selected segment between the thumbs, then is recolored for the two
        // outer segments from each track end to its thumb.
        barPaint.setColor(selectedColor);
        barPaint.setStrokeWidth(barStrokeWidth);
        barPaint.setStrokeCap(Paint.Cap.ROUND);
        canvas.drawLine(smallThumbX, barY, bigThumbX, barY, barPaint);
        barPaint.setColor(unselectedColor);

        // 画未选中的线条
        canvas.drawLine(trackStart, (float) barY, smallThumbX, (float) barY, barPaint);
        canvas.drawLine(bigThumbX, (float) barY, trackEnd, (float) barY, barPaint);

        // 画拖动按钮
        if (null == thumbPaint) {
            thumbPaint = new Paint();
        }
        // Each bitmap is drawn centered on its thumb x and on barY, using the small bitmap's size,
        // which matches the big one after init.
        canvas.drawBitmap(smallThumbBitmap, smallThumbX - bitmapWidth / 2, barY - bitmapHeight / 2f, thumbPaint);
        canvas.drawBitmap(bigThumbBitmap, bigThumbX - bitmapWidth / 2, barY - bitmapHeight / 2f, thumbPaint);

        // 画文本
        if (null == textPaint) {
            textPaint = new TextPaint();
        }
        textPaint.setColor(textColor);
        textPaint.setTextSize(textSize);
        textPaint.setAntiAlias(true);

        // 使用setCustomizeTextList(...)传入文字列表
        if (customTextEnabled) {
            // Custom labels are looked up by value minus minValue, not divided by step, and a
            // value with no list entry draws no label. With minValue 0 and three labels, value 2
            // shows the third label and value 5 shows none.
            int smallIndex = selectedSmallValue - minValue;
            if (smallIndex >= 0 && smallIndex < customTexts.size()) {
                String text = customTexts.get(smallIndex);
                int textWidth = (int) textPaint.measureText(text);
                canvas.drawText(text, smallThumbX - textWidth / 2, textY, textPaint);
            }

            int bigIndex = selectedBigValue - minValue;
            if (bigIndex >= 0 && bigIndex < customTexts.size()) {
                String text = customTexts.get(bigIndex);
                int textWidth = (int) textPaint.measureText(text);
                canvas.drawText(text, bigThumbX - textWidth / 2, textY, textPaint);
            }
        } else {
            // 使用默认的没有文本的时候
            String leftText = (minValue == selectedSmallValue && !TextUtils.isEmpty(smallValueText) ? smallValueText : selectedSmallValue + unitSuffix);
            // Default labels are the special end text when a thumb sits at its range end,
            // otherwise the number plus unitSuffix, so 30 with suffix "kg" gives "30kg"; each
            // label is centered on its thumb.
            float leftTextWidth = textPaint.measureText(leftText);
            canvas.drawText(leftText, smallThumbX - leftTextWidth / 2.0f, textY, textPaint);

            String rightText = (maxValue == selectedBigValue && !TextUtils.isEmpty(bigValueText)) ? bigValueText : (selectedBigValue + unitSuffix);
            float rightTextWidth = textPaint.measureText(rightText);
            canvas.drawText(rightText, (bigThumbX - rightTextWidth / 2.0f), textY, textPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x;
        x = event.getX();

        // 根据触摸动作处理
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A press within half a thumb width of a thumb center grabs that thumb. The small
                // thumb is tested first, so it wins where both overlap. Asking the parent not to
                // intercept keeps scrolling containers from taking over the drag.
                if (Math.abs(x - smallThumbX) < bitmapWidth / 2) {
                    smallThumbPressed = true;
                    downSmallX = smallThumbX;
                    if (getParent() != null) {
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                } else if (Math.abs(x - bigThumbX) < bitmapWidth / 2) {
                    bigThumbPressed = true;
                    downBigX = bigThumbX;
                    if (getParent() != null) {
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (smallThumbPressed) {
                    // The small thumb is clamped to the track start and to two thirds of a step
                    // left of the big thumb, so the thumbs cannot cross.
                    if (x > (bigThumbX - pixelsPerStep * 2f / 3)) {
                        x = bigThumbX - pixelsPerStep * 2f / 3;
                    } else if (x < trackStart) {
                        x = trackStart;
                    }

                    // If the finger is exactly at the committed position there is nothing to
                    // update.
                    if (downSmallX == x) break;
                    smallThumbX = x;
                    // A new value is committed only after moving more than two thirds of a step
                    // from the last committed position. With pixelsPerStep 5.2 the threshold is
                    // about 3.47 px: moving from 300 to 303.6 commits positionToValue 51 and moves
                    // the reference to 305.2.
                    if (Math.abs(smallThumbX - downSmallX) > pixelsPerStep * 2f / 3) {
                        selectedSmallValue = positionToValue(x);
                        downSmallX = getSmallThumbPosition();
                        notifyValueChanged();
                    }
                    postInvalidate();
                } else if (bigThumbPressed) {
                    // The big thumb mirrors this: it stays at least two thirds of a step right of
                    // the small thumb and at most at trackEnd.
                    if (x < smallThumbX + pixelsPerStep * 2f / 3) {
                        x = smallThumbX + pixelsPerStep * 2f / 3;
                    }

                    if (x > trackEnd) {
                        x = trackEnd;
                    }
                    if (downBigX == x) break;
                    bigThumbX = x;
                    if (Math.abs(bigThumbX - downBigX) > pixelsPerStep * 2f / 3) {
                        selectedBigValue = positionToValue(x);
                        downBigX = getBigThumbPosition();
                        notifyValueChanged();
                    }
                    postInvalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
                // On release the dragged thumb snaps to the exact position of its committed value.
                if (smallThumbPressed) {
                    smallThumbX = getSmallThumbPosition();
                    postInvalidate();
                } else if (bigThumbPressed) {
                    bigThumbX = getBigThumbPosition();
                    postInvalidate();
                }
                downSmallX = 0;
                downBigX = 0;
                smallThumbPressed = false;
                bigThumbPressed = false;
                break;
        }
        // Every event is consumed, so MOVE and UP keep arriving even when the press missed both
        // thumbs.
        return true;
    }

    /**
     * 滑块位置对应—>值
     *
     * @param x Slider position
     * @return 值
     */
    private int positionToValue(float x) {
        // Converts x to steps from the track start, rounds to the nearest step by adding 0.5
        // before truncating, then multiplies by step. With step 5 and pixelsPerStep 26, x 300
        // gives 260 / 26 = 10, which plus 0.5 truncates to 10, so the value is 50.
        return (int) ((x - trackStart) / pixelsPerStep + 0.5) * step + minValue;
    }

    /**
     * 设置控件值
     *
     * @param left  左值
     * @param right 右值
     */
    public void setSelectedValues(int left, int right) {
        // If both values lie at or below minValue, or both at or above maxValue, the selection
        // resets to the full range; (-5, 0) on 0..100 becomes (0, 100).
        if ((left <= minValue && right <= minValue) || (left >= maxValue && right >= maxValue)) {
            left = minValue;
            right = maxValue;
        }

        // Each side is applied only if it lies inside the range and differs from the current
        // value; an out-of-range side keeps its old value.
        boolean valueChanged = false;
        // 左按钮值存在
        if (left >= minValue && left <= maxValue) {
            // 与原值不相同
            if (left != selectedSmallValue) {
                selectedSmallValue = left;
                smallThumbX = getSmallThumbPosition();
                valueChanged = true;
            }
        }

        // 右按钮值存在
        if (right >= minValue && right <= maxValue) {
            // 与原值不相同
            if (right != selectedBigValue) {
                selectedBigValue = right;
                bigThumbX = getBigThumbPosition();
                valueChanged = true;
            }
        }

        // 值已改变刷新UI
        if (valueChanged) {
            // The listener is told only when at least one side actually changed.
            invalidate();
            notifyValueChanged();
        }
    }

    /**
     * 根据当前值获取控制按钮在X轴的位置
     */
    private float getSmallThumbPosition() {
        // Inverse of positionToValue: value 50 with minValue 0, pixelsPerStep 5.2 and step 1 gives
        // 40 + 50 * 5.2 = 300.
        return trackStart + (selectedSmallValue - minValue) * pixelsPerStep / step;
    }

    private float getBigThumbPosition() {
        return trackStart + (selectedBigValue - minValue) * pixelsPerStep / step;
    }

    /**
     * 通知监听者值已改变
     */
    private void notifyValueChanged() {
        // Builds the same labels that onDraw shows; in custom mode a value with no matching list
        // entry gives an empty string.
        String leftText = "";
        String rightText = "";
        if (customTextEnabled) {
            int leftIndex = selectedSmallValue - minValue;
            if (leftIndex >= 0 && leftIndex < customTexts.size()) leftText = customTexts.get(leftIndex);

            int rightIndex = selectedBigValue - minValue;
            if (rightIndex >= 0 && rightIndex < customTexts.size()) rightText = customTexts.get(rightIndex);
        } else {
            if (minValue == selectedSmallValue && !TextUtils.isEmpty(smallValueText)) {
                leftText = smallValueText;
            } else {
                leftText = selectedSmallValue + unitSuffix;
            }

            if (maxValue == selectedBigValue && !TextUtils.isEmpty(bigValueText)) {
                rightText = bigValueText;
            } else {
                rightText = selectedBigValue + unitSuffix;
            }
        }

        if (listener != null) {
            listener.onValueChanged(selectedSmallValue, leftText, selectedBigValue, rightText);
        }
    }

    /**
     * 设置监听者
     */
    public void setOnSeekBarChangeListener(OnRangeChangeListener listener) {
        this.listener = listener;
    }

    /**
     * 使用自定义文字列表
     */
    public void setCustomizeTextList(CharSequence[] list) {
        // Custom mode is turned on even for a null or empty list, in which case no labels are
        // drawn and the listener gets empty strings. The view is not invalidated here.
        customTextEnabled = true;
        customTexts.clear();

        if (list != null && list.length > 0) {
            for (CharSequence aList : list) {
                customTexts.add(aList.toString());
            }
        }
    }

    /**
     * Changing an end label redraws the view but does not notify the listener.
     */
    public void setBigValueText(String bigValueText) {
        this.bigValueText = bigValueText;

        invalidate();
    }

    public void setSmallValueText(String smallValueText) {
        this.smallValueText = smallValueText;
        invalidate();
    }

    public int getBigValue() {
        return maxValue;
    }

    public int getSmallValue() {
        return minValue;
    }

    /**
     * Rounds to the nearest pixel: 20 dp at density 2.75 gives 55.5, which truncates to 55. Field
     * initializers can call it because the View constructor has already set the context.
     */
    public int dp2px(Context context, float dipValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) ((dipValue * scale) + 0.5f);
    }

    /**
     * Receives both values and their label texts after a committed change.
     */
    public interface OnRangeChangeListener {
        void onValueChanged(int leftValue, String strLeftVal, int rightValue, String strRightVal);
    }
}
