/*
 * Lays out children left to right in rows, starting a new row when the next child would pass the
 * width inside the padding. onMeasure and onLayout each apply the same wrap test, so both passes
 * put every child in the same row. onMeasure also records the row count in lineCount and reports
 * it to the listener. It can cap the measured height at maxShowLines rows. Row heights come from
 * the height of the child being processed, multiplied by its row number, plus the spacing between
 * rows.
 */
package com.app.lorrera.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.app.lorrera.utils.CommonUtils;

/**
 * 功能：高度自适应，child顶部对齐的自动换行控件，且设置高度为固定max行数
 */
public class AutoLineFeedWidget extends ViewGroup {
    private int lineSpacing = 0;//行间距
    private int columnSpacing = 0;//列间距
    /**
     * Once the row count passes this value, the measured height stops growing; 0 or a negative
     * value means no cap.
     */
    private int maxShowLines = 0;//控件高度显示最大行数，0为不限
    /**
     * Rewritten by each onMeasure; it is 0 when there are no children.
     */
    private int lineCount = 0;//已经绘制完成的行数
    private OnLineCountListener lineCountListener = null;//行数回调



    public AutoLineFeedWidget(Context context) {
        super(context);
    }

    public AutoLineFeedWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoLineFeedWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 设置控件中间行间距(y)/列间距(x),单位为dp
     */
    public void setSpacing(int lineSpacing, int columnSpacing){
        // Stored in pixels. No relayout is requested here, so the new spacing applies on the next
        // measure and layout pass.
        this.lineSpacing = CommonUtils.dip2px((float) lineSpacing);
        this.columnSpacing = CommonUtils.dip2px((float) columnSpacing);
    }

    /**
     * 设置控件最大能显示的行数
     */
    public void setMaxShowLines(int maxShowLines){
        // Read only in onMeasure, so it takes effect on the next measure pass.
        this.maxShowLines = maxShowLines;
    }
    public int getMaxShowLines(){
        return maxShowLines;
    }

    public interface OnLineCountListener{
        /**
         * 测量完最后一个子控件时，回调当前行数
         */
         void onLineCountChanged(int newLineCount);
    }
    /**
     * Replaces any earlier listener. It is called once per onMeasure, with the final row count,
     * and only when there is at least one child.
     */
    public void setiGetLines(OnLineCountListener listener){
        lineCountListener = listener;
    }

    /**
     * 已经绘制完成的行数
     */
    public int getLines(){
        return lineCount;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The measured width is this spec size whatever the mode, since the padding is subtracted
        // here and added back in setMeasuredDimension.
        int originMaxWidth = MeasureSpec.getSize(widthMeasureSpec);
        int maxWidth = originMaxWidth - getPaddingLeft() - getPaddingRight();
        int lines = 1;//当前控件已绘制的行数
        int childCount = getChildCount();

        int measureHeight = 0;
        int viewLineX = 0;

        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            // A 0 spec is UNSPECIFIED with size 0, so each child reports the size it wants
            // regardless of this widget's width.
            child.measure(0, 0);//测量出实际的宽、高

            int width = child.getMeasuredWidth();
            int height = child.getMeasuredHeight();
            viewLineX += width + columnSpacing;
            // The running width includes trailing column spacing, which is left out of the fit
            // check; an exact fit stays on the row and a row's first child never wraps.
            // With maxWidth 300, spacing 10 and children 145 wide: 155, then 310 - 10 = 300, so
            // both children stay on row 1.
            if (viewLineX > width + columnSpacing && viewLineX - columnSpacing > maxWidth) {//当前行不足存放一个控件
                lines++;
                lineCount = lines;
                viewLineX = width + columnSpacing;
            }

            if(i == childCount- 1 && lineCountListener != null){
                lineCountListener.onLineCountChanged(lines);
            }
            // Height is recomputed for each child but stops changing once lines passes
            // maxShowLines. Example: children 40 tall, lineSpacing 10, maxShowLines 2: rows 1 and
            // 2 give 40 and 90, and a third row keeps 90.
            if(maxShowLines <= 0 || lines <= maxShowLines){//如果有最大显示行数限制,就限制控件的高度
                measureHeight = height * lines + (lines == 1? 0 : (lines - 1) * lineSpacing);
            }
        }

        // Overwrites the value set in the loop, so it also holds when no wrap happened; with no
        // children it is 0.
        lineCount = childCount > 0 ? lines : 0;
        setMeasuredDimension(maxWidth + getPaddingLeft() + getPaddingRight(), measureHeight + getPaddingTop() + getPaddingBottom());
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int count = getChildCount();
        int maxWidth = r - l - getPaddingLeft() - getPaddingRight();//计算控件的最大宽度
        int usedWidth = 0;
        int lines = 1;//当前控件已绘制的行数

        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            int width = child.getMeasuredWidth();
            int height = child.getMeasuredHeight();

            boolean isTop = false;
            usedWidth += width + columnSpacing;
            if(i == 0){
                isTop = true;
            }
            // Same wrap test as onMeasure. A wrap resets usedWidth to this child alone and marks
            // the child as the start of a row.
            if (usedWidth > width + columnSpacing && usedWidth - columnSpacing > maxWidth) {//当前行不足存放一个控件
                lines++;
                usedWidth = width + columnSpacing;
                isTop = true;
            }

            // Bottom edge of this child. Example: row 2, height 40, lineSpacing 10, paddingTop 5
            // gives 80 + 10 + 5 = 95, so the child spans 55 to 95.
            int bottom = height * lines + (lines == 1? getPaddingTop() : ((lines - 1) * lineSpacing + getPaddingTop()));
            // A row start sits at the left padding. For any other child, usedWidth already counts
            // the child and its trailing spacing, so subtracting both gives its left edge.
            if (isTop) {
                // 如果是一行的开头则直接布局
                child.layout(0 + getPaddingLeft(), bottom - height, width + getPaddingLeft(), bottom);
            } else {
                // 不是开头, 紧接在同一行前一个view之后布局
                child.layout(usedWidth - width - columnSpacing + getPaddingLeft(), bottom - height, usedWidth - columnSpacing + getPaddingLeft(), bottom);
            }
        }

    }

}
