/*
 * Turns horizontal scrolling of a RecyclerView into a current page index and scales the current
 * card and its two neighbours vertically while dragging. attachToRecyclerView must be called
 * first: its scroll listener adds each dx to scrolledDistance, then runs updateCurrentPage and
 * updateItemScales. The page width is only known once initLayout's posted task runs, so page
 * tracking stays idle until then.
 */
package com.lorrera.recruit.utils;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class CardScaleHelper {
    private RecyclerView recyclerView;
    private int currentPage;
    private int pageWidth;
    private int scrolledDistance;
    private CardLinearSnapHelper snapHelper;
    /**
     * Smallest vertical scale, reached by a neighbour card when the current card sits exactly on
     * its page.
     */
    private float scaleFactor = 0.9f;
    private int leftPadding = 15;
    private int rightPadding = 15;
    private int itemOffset;
    private int viewWidth;

    public CardScaleHelper() {
        snapHelper = new CardLinearSnapHelper();
    }

    public void attachToRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        // 初始化RecyclerView滑动事件监听
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // Settling at offset 0 or at the last page's offset turns snapping off; any
                    // other settle, or any scrolling, turns it back on.
                    snapHelper.snapDisabled =
                            scrolledDistance == 0 ||
                            scrolledDistance == getOffsetForPage(recyclerView.getAdapter().getItemCount() - 1);
                } else {
                    snapHelper.snapDisabled = false;
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (0 != dx) {
                    // Running pixel sum of horizontal deltas since attachment; vertical-only
                    // events are ignored.
                    scrolledDistance += dx;
                    updateCurrentPage();
                    updateItemScales();
                }
            }
        });
        initLayout();
        snapHelper.attachToRecyclerView(recyclerView);
    }

    /**
     * 根据测量的宽度以及左右间距计算每页的宽度
     */
    private void initLayout() {
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                viewWidth = recyclerView.getWidth();
                // Page width is the view width minus dip2px(60), twice the sum of both paddings;
                // e.g. 1080 wide with dip2px(60) returning 180 gives 900.
                itemOffset = viewWidth - com.app.lorrera.utils.CommonUtils.dip2px(2 * (leftPadding + rightPadding));
                pageWidth = itemOffset;
                // Applies a page set through setCurrentPage before the width was known.
                recyclerView.smoothScrollToPosition(currentPage);
                updateItemScales();
            }
        });
    }

    /**
     * 设置当前页
     */
    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }


    /**
     * 获取当前页
     */
    public int getCurrentPage() {
        return currentPage;
    }

    private int getOffsetForPage(int position) {
        return position * pageWidth;
    }

    /**
     * 根据滚动距离更新当前页
     */
    private void updateCurrentPage() {
        int position;
        // Skips the division below until initLayout has set a width.
        if ( pageWidth <= 0) return;
        // The page only changes after a full page of drag; e.g. width 1000, page 1, distance 2100:
        // 1100 >= 1000, so the page becomes 2100/1000 = 2.
        boolean hasNewPage = Math.abs((scrolledDistance - currentPage * pageWidth)) >= pageWidth;
        position = hasNewPage ? (scrolledDistance / pageWidth) : currentPage;
        if (hasNewPage) {
            int lastPos = currentPage;
            this.currentPage = position;
        }
    }




    /**
     * 根据滚动距离计算当前项及相邻项的缩放比例
     */
    private void updateItemScales() {
        int pageSize = pageWidth;
        // Fraction of a page dragged off the current one, floored at 0.0001; width 1000, page 1,
        // distance 1300 gives 0.3, so the current card scales to 0.97 and its neighbours to 0.93.
        float scale = (float) Math.max(Math.abs(scrolledDistance - currentPage * pageSize) * 1.00 / pageSize, 0.0001);
        View lv, cv, rv;
        lv = currentPage > 0 ? recyclerView.getLayoutManager().findViewByPosition(currentPage - 1) : null;
        cv = recyclerView.getLayoutManager().findViewByPosition(currentPage);
        rv = currentPage < recyclerView.getAdapter().getItemCount() - 1 ? recyclerView.getLayoutManager().findViewByPosition(currentPage + 1) : null;
        if (lv != null) {
            lv.setScaleY(scaleFactor + (1 - scaleFactor) * scale);
        }
        if (cv != null) {
            cv.setScaleY(1 + (scaleFactor - 1) * scale);
        }
        if (rv != null) {
            rv.setScaleY(scaleFactor + (1 - scaleFactor) * scale);
        }
    }

}
