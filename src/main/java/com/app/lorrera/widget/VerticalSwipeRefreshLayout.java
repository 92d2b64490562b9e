/*
 * SwipeRefreshLayout that stops intercepting a gesture once it turns out to be horizontal, so a
 * sideways-scrolling child keeps the touch stream. ACTION_DOWN records the start point and clears
 * the flag, each ACTION_MOVE compares the distance travelled on both axes, and up or cancel clears
 * the flag again; every other case is left to the parent class.
 */
package com.app.lorrera.widget;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * 解决和横向滑动控件(如ViewPager)滑动冲突的问题
 */

public class VerticalSwipeRefreshLayout extends SwipeRefreshLayout {
    //按下时触摸的X的坐标
    private float firstX = 0;
    //按下时触摸的Y的坐标
    private float firstY = 0;
    //系统可以识别为滑动的最小值
    private final int touchSlop;
    //是否已判定为横向滑动,判定之后不再拦截事件,直到手指抬起或取消
    private boolean isVaild = false;

    public VerticalSwipeRefreshLayout(Context context) {
        super(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public VerticalSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            //当手指按下时，记录X,Y轴的值
            case MotionEvent.ACTION_DOWN:
                firstX = event.getX();
                firstY = event.getY();
                isVaild = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Once set, the flag holds for the rest of the gesture even if the finger later
                // moves vertically.
                if (isVaild) {//如果已经判定为横向滑动,不拦截事件
                    return false;
                }
                float deltaX = Math.abs(event.getX() - firstX);
                float deltaY = Math.abs(event.getY() - firstY);
                // Horizontal means past the touch slop and farther than vertical: with slop 16, dx
                // 20 and dy 5 qualifies, dx 20 and dy 25 does not.
                if (deltaX > touchSlop && deltaX > deltaY) {
                    isVaild = true;
                    return false;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                //恢复状态
                isVaild = false;
        }
        return super.onInterceptTouchEvent(event);
    }
}
