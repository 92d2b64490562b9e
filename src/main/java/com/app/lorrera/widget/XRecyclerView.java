/*
 * The footer state lives in two fields, loading and footerHint. updateFooter copies them onto the
 * adapter's load-more holder whenever either changes or a holder arrives, so state set before the
 * row exists shows up once it is attached. Only scrolls with movement call checkLoadMore.
 * loadComplete clears loading and must follow every request. canLoadMore starts false, so no page
 * is asked for before the first loadComplete.
 */
package com.app.lorrera.widget;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import com.app.lorrera.activity.adapter.BaseRecyclerViewAdapter;

/**
 * RecyclerView that drives the load-more row of BaseRecyclerViewAdapter: when that last row
 * comes into view the listener is asked for the next page, and loadComplete reports how it went.
 * Pull-down refresh belongs to the SwipeRefreshLayout the caller hands in.
 */
public class XRecyclerView extends RecyclerView {

    private SwipeRefreshLayout swipeRefreshLayout;
    private OnPullUpRefreshListener listener;
    /**
     * Created by the adapter and replaced when it makes a new footer row. updateFooter does
     * nothing while it is null.
     */
    private BaseRecyclerViewAdapter.LoadMoreViewHolder loadMoreHolder;
    private boolean loading = false;
    private boolean canLoadMore = false;
    /** null hides the footer. */
    private String footerHint = null;

    public XRecyclerView(Context context) {
        this(context, null);
    }

    public XRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // (0, 0) comes from a re-layout, not from the user.
                if (dx != 0 || dy != 0) checkLoadMore();
            }
        });
    }

    public void setSwipeRefreshLayout(SwipeRefreshLayout swipeRefreshLayout) {
        this.swipeRefreshLayout = swipeRefreshLayout;
    }

    public void setUpPullRefreshListener(OnPullUpRefreshListener listener) {
        this.listener = listener;
    }

    /**
     * Has no effect until setSwipeRefreshLayout has been called.
     */
    public void setPullRefreshEnabled(boolean enabled) {
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setEnabled(enabled);
        }
    }

    /**
     * Called by BaseRecyclerViewAdapter when it creates its footer row.
     */
    public void setLoadMoreViewHolder(BaseRecyclerViewAdapter.LoadMoreViewHolder holder) {
        this.loadMoreHolder = holder;
        // Applies state set earlier, for example by a loadComplete that ran before the footer row
        // existed.
        updateFooter();
    }

    /**
     * Ends a refresh or a load-more. An empty page stops loading until a later page has rows; a
     * failed page may be retried by scrolling to the end again.
     */
    public void loadComplete(boolean success, boolean hasData) {
        loading = false;
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(false);
        }
        // A failure keeps load-more on for a retry. A success keeps it on only when the page had
        // rows.
        canLoadMore = !success || hasData;
        // Every outcome sets a non-null hint, so the footer stays visible after the first
        // loadComplete whatever the row count.
        footerHint = !success ? "加载失败，上拉重试" : hasData ? "上拉加载更多" : "没有更多了";
        updateFooter();
    }

    private void checkLoadMore() {
        // These guards allow one request at a time and none while a pull-down refresh is running.
        if (!canLoadMore || loading || listener == null || getAdapter() == null) return;
        if (swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing()) return;
        LayoutManager manager = getLayoutManager();
        // Only a LinearLayoutManager or one of its subclasses can trigger load-more. Example: with
        // itemCount 11, a last visible position of 10 meets 10 >= 10 and starts a load.
        if (manager instanceof LinearLayoutManager
                && ((LinearLayoutManager) manager).findLastVisibleItemPosition() >= getAdapter().getItemCount() - 1) {
            // loading and the footer are set before the listener is called. A listener that calls
            // loadComplete synchronously therefore leaves the final, not the loading, state.
            loading = true;
            footerHint = "加载中...";
            updateFooter();
            listener.onPullUpRefresh();
        }
    }

    private void updateFooter() {
        if (loadMoreHolder == null) return;
        loadMoreHolder.footerLayout.setVisibility(footerHint == null ? View.GONE : View.VISIBLE);
        // The progress bar follows loading, not the hint.
        loadMoreHolder.progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
        loadMoreHolder.hintView.setVisibility(footerHint == null ? View.GONE : View.VISIBLE);
        loadMoreHolder.hintView.setText(footerHint);
    }

    public interface OnPullUpRefreshListener {
        void onPullUpRefresh();
    }
}
