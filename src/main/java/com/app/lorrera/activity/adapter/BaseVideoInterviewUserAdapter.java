/*
 * Declares a generic abstract RecyclerView adapter base whose only member is a grid divider
 * decoration. The decoration loads the theme's list divider drawable on first use and draws a
 * divider under and to the right of every visible child. It also reserves matching space per item
 * in getItemOffsets. Which sides get space depends on whether the item is judged to sit in the
 * last row or last column of a GridLayoutManager or StaggeredGridLayoutManager.
 */
package com.app.lorrera.activity.adapter;

import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;

public abstract class BaseVideoInterviewUserAdapter<T extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<T> {

    /**
     * 支持中间带有分隔符的列表，分隔符水平、垂直均可
     */
    public static class DividerGridItemDecoration extends RecyclerView.ItemDecoration {
        private static final int[] ATTRS = new int[]{ android.R.attr.listDivider };
        private Drawable divider;

        /**
         * Loaded from the context's theme once and kept; both drawing and offset code call this
         * first, so either can run first.
         */
        private void ensureDivider(RecyclerView parent) {
            if (divider == null) {
                final TypedArray a = parent.getContext().obtainStyledAttributes(ATTRS);
                divider = a.getDrawable(0);
                a.recycle();
            }
        }

        @Override
        public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
            ensureDivider(parent);
            drawHorizontalDividers(c, parent);
            drawVerticalDividers(c, parent);
        }

        /**
         * Returns -1 for any other layout manager; the edge checks then return false, so every
         * item gets space on both sides.
         */
        private int getSpanCount(RecyclerView parent) {
            // 列数
            int spanCount = -1;
            // 获取LayoutManager
            RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
            if (layoutManager instanceof GridLayoutManager) {
                spanCount = ((GridLayoutManager) layoutManager).getSpanCount();
            } else if (layoutManager instanceof StaggeredGridLayoutManager) {
                spanCount = ((StaggeredGridLayoutManager) layoutManager).getSpanCount();
            }

            return spanCount;
        }

        public void drawHorizontalDividers(Canvas c, RecyclerView parent) {
            int childCount = parent.getChildCount(); // 屏幕上显示的Item数量
            for (int i = 0; i < childCount; i++) {
                View child = parent.getChildAt(i);

                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

                final int left = child.getLeft() - params.leftMargin;
                // The line extends past the child's right margin by the divider width, so it also
                // covers the spot where it meets the vertical divider to its right.
                final int right = child.getRight() + params.rightMargin + divider.getIntrinsicWidth();
                final int top = child.getBottom() + params.bottomMargin;
                final int bottom = top + divider.getIntrinsicHeight();

                divider.setBounds(left, top, right, bottom);
                divider.draw(c);
            }
        }

        public void drawVerticalDividers(Canvas c, RecyclerView parent) {
            final int childCount = parent.getChildCount();
            for (int i = 0; i < childCount; i++) {
                final View child = parent.getChildAt(i);

                final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

                final int top = child.getTop() - params.topMargin;
                final int bottom = child.getBottom() + params.bottomMargin;
                // Each vertical divider starts just past the child's right margin and spans the
                // child's full height, margins included.
                final int left = child.getRight() + params.rightMargin;
                final int right = left + divider.getIntrinsicWidth();

                divider.setBounds(left, top, right, bottom);
                divider.draw(c);
            }
        }

        /**
         * For a grid or vertical staggered layout, positions whose index + 1 is a multiple of
         * spanCount are the last column: with 3 spans, positions 2, 5, 8. For a horizontal
         * staggered layout, items at or after the count rounded down to whole spans count as the
         * right edge.
         */
        private boolean isRightEdge(RecyclerView parent, int pos, int spanCount, int childCount) {
            // 获取LayoutManager
            RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();

            if (layoutManager instanceof GridLayoutManager) {

                if ((pos + 1) % spanCount == 0) {// 如果是最后一列，则不需要绘制右边
                    return true;
                }

            } else if (layoutManager instanceof StaggeredGridLayoutManager) {
                int orientation = ((StaggeredGridLayoutManager) layoutManager).getOrientation();
                if (orientation == StaggeredGridLayoutManager.VERTICAL) {

                    if ((pos + 1) % spanCount == 0) {// 如果是最后一列，则不需要绘制右边
                        return true;
                    }
                } else {
                    childCount = childCount - childCount % spanCount;
                    if (pos >= childCount) {// 如果是最后一列，则不需要绘制右边
                        return true;
                    }
                }
            }
            return false;
        }

        /**
         * Rounds the item count down to whole spans and treats positions at or after it as the
         * last row: 7 items in 3 spans give 7 - 7 % 3 = 6, so only position 6 is a bottom edge. A
         * horizontal staggered layout instead uses the column test from isRightEdge.
         */
        private boolean isBottomEdge(RecyclerView parent, int pos, int spanCount, int childCount) {
            RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
            if (layoutManager instanceof GridLayoutManager) {
                childCount = childCount - childCount % spanCount;
                if (pos >= childCount)// 如果是最后一行，则不需要绘制底部
                    return true;
            } else if (layoutManager instanceof StaggeredGridLayoutManager) {
                int orientation = ((StaggeredGridLayoutManager) layoutManager).getOrientation();
                // StaggeredGridLayoutManager 且纵向滚动
                if (orientation == StaggeredGridLayoutManager.VERTICAL) {
                    childCount = childCount - childCount % spanCount;
                    // 如果是最后一行，则不需要绘制底部
                    if (pos >= childCount) {
                        return true;
                    }
                }
                // StaggeredGridLayoutManager 且横向滚动
                else {
                    // 如果是最后一行，则不需要绘制底部
                    if ((pos + 1) % spanCount == 0) {
                        return true;
                    }
                }
            }
            return false;
        }

        /**
         * Uses the overload that passes the adapter position directly. The bottom-edge test runs
         * first, so an item at both the bottom and the right still gets right-hand space.
         */
        @Override
        public void getItemOffsets(Rect outRect, int itemPosition, RecyclerView parent) {

            ensureDivider(parent);
            int spanCount = getSpanCount(parent);
            // Uses the adapter's total item count, not the visible children, so edge tests do not
            // change with scrolling.
            int childCount = parent.getAdapter().getItemCount();

            if (isBottomEdge(parent, itemPosition, spanCount, childCount)) {// 如果是最后一行，则不需要绘制底部
                outRect.set(0, 0, divider.getIntrinsicWidth(), 0);
            } else if (isRightEdge(parent, itemPosition, spanCount, childCount)) {// 如果是最后一列，则不需要绘制右边
                outRect.set(0, 0, 0, divider.getIntrinsicHeight());
            } else {
                outRect.set(0, 0, divider.getIntrinsicWidth(),
                        divider.getIntrinsicHeight());
            }
        }
    }
}
