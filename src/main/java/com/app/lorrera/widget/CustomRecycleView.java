/*
 * RecyclerView subclass that also carries the AbsListView scroll callbacks. Scroll state changes
 * go to an optional ScrollStateListener. Each onScroll call recomputes whether the items overflow
 * the visible area and whether the last item is visible, and shows the footer view only when the
 * items overflow. It can also hold a SwipeRefreshLayout and set its progress colour.
 */
package com.app.lorrera.widget;

import android.graphics.Color;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AbsListView;

/**
 * 带footer显示控制与滚动状态监听的列表控件
 */
public class CustomRecycleView extends RecyclerView implements AbsListView.OnScrollListener {
    private DownPullRefreshListener downPullRefreshListener;
    private boolean scrollable = false;//是否能滚动
    private boolean atBottom = false;//是否滚动到底
    private View footerView;//footer view
    private FooterCallback footerCallback;
    private ScrollStateListener scrollStateListener;
    private SwipeRefreshLayout swipeRefreshLayout;


    protected CustomRecycleView() {
        super(null);
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {
        if (scrollStateListener != null) {
            scrollStateListener.onStateChanged(scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Example: 20 items, 8 visible and first visible index 12 give scrollable true and
        // atBottom true, since 12 + 8 == 20.
        scrollable = totalItemCount > visibleItemCount;
        atBottom = (firstVisibleItem + visibleItemCount == totalItemCount);
        // The footer is toggled only when both a callback and a footer view are set; otherwise its
        // visibility is left as it is.
        if (footerCallback != null && footerView != null) {
            footerView.setVisibility(scrollable ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * 下拉刷新监听
     */
    public interface DownPullRefreshListener {
    }

    public void setSwipeRefreshLayout(SwipeRefreshLayout swipeRefreshLayout) {
        this.swipeRefreshLayout = swipeRefreshLayout;
        if (swipeRefreshLayout != null) {
            // The colour is applied once, when the layout is assigned; passing null only clears
            // the stored reference.
            swipeRefreshLayout.setColorSchemeColors(Color.parseColor("#0ddfce"));
        }
    }

    public void setDownPullRefreshListener(DownPullRefreshListener downPullRefreshListener) {
        this.downPullRefreshListener = downPullRefreshListener;
    }


    public interface ScrollStateListener {
        /**
         * 列表滑动状态监听
         *
         * @param scrollState 滑动状态
         */
        void onStateChanged(int scrollState);
    }

    public interface FooterCallback {
    }

    /**
     * Replaces any earlier state listener; onScrollStateChanged skips the call when it is null.
     */
    public void setiOnScrollListener(ScrollStateListener listener) {
        this.scrollStateListener = listener;
    }

}
