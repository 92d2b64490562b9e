/*
 * onScrollStateChanged records the scroll state and onScroll checks it. onScroll asks for a page
 * only when all of these hold: the footer row is in view, more pages are allowed, nothing is
 * loading, no pull-down refresh is running and a listener exists. Only onLoadFinished clears the
 * loading flag, so the caller must call it after every refresh or page, or no further page is
 * asked for. canLoadMore starts false, so nothing loads before the first onLoadFinished.
 */
package com.app.lorrera.widget;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.app.lorrera.R;

/**
 * ListView with a load-more footer. Pull-down refresh belongs to the SwipeRefreshLayout the
 * caller hands in; reaching the last row asks the listener for the next page, and
 * onLoadFinished reports how that page went.
 */
public class SListView extends ListView implements AbsListView.OnScrollListener {

    private SwipeRefreshLayout swipeRefreshLayout;
    private OnPullUpRefreshListener listener;
    private LinearLayout footerLayout;
    private ProgressBar footerProgress;
    private TextView footerHint;
    private boolean loading = false;
    private boolean canLoadMore = false;
    private int scrollState = SCROLL_STATE_IDLE;
    private boolean disableMoreThanOneScreen = false;

    public SListView(Context context) {
        this(context, null);
    }

    public SListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflated with this list as parent but not attached, so its layout params resolve against
        // the list. It is then added once as a row that cannot be selected.
        View footer = LayoutInflater.from(context).inflate(R.layout.item_up_pull_refresh_footer, this, false);
        footerLayout = footer.findViewById(R.id.ll_footerLoadMore);
        footerProgress = footer.findViewById(R.id.pb_footerProgressBar);
        footerHint = footer.findViewById(R.id.tv_footerHint);
        addFooterView(footer, null, false);
        // The footer starts hidden and has no hint.
        showFooter(false, null);
        setOnScrollListener(this);
    }

    public void setSwipeRefreshLayout(SwipeRefreshLayout swipeRefreshLayout) {
        this.swipeRefreshLayout = swipeRefreshLayout;
    }

    public void setUpPullRefreshListener(OnPullUpRefreshListener listener) {
        this.listener = listener;
    }

    /** When set, a list whose rows all fit on one screen shows no footer hint. */
    public void setDisableMoreThanOneScreen(boolean disable) {
        this.disableMoreThanOneScreen = disable;
    }

    /**
     * Ends a refresh or a load-more. A page that came back empty stops further loading until the
     * next successful page with rows; a failed page may be retried by scrolling to the end again.
     */
    public void onLoadFinished(boolean success, boolean hasData) {
        loading = false;
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(false);
        }
        // A failure keeps loading allowed so the user can retry. A success with rows allows the
        // next page. A success without rows stops further loading.
        canLoadMore = !success || hasData;
        if (!success) {
            showFooter(false, "加载失败，上拉重试");
        } else if (!hasData) {
            // getAdapter wraps the adapter when a footer is present, so its count includes the
            // header and footer rows. Exceeding them means at least one data row exists, and only
            // then does "no more" show. An empty list shows no footer.
            showFooter(false, getAdapter() != null && getAdapter().getCount() > getHeaderViewsCount() + getFooterViewsCount() ? "没有更多了" : null);
        } else {
            showFooter(false, "上拉加载更多");
        }
        if (disableMoreThanOneScreen) {
            // Posted so the check runs after the list has laid out the new rows. Before that, the
            // visible positions still describe the old content.
            post(() -> {
                // If every row, the footer included, is visible from the top, the content fits on
                // one screen and the hint set above is hidden again.
                if (getFirstVisiblePosition() == 0 && getLastVisiblePosition() >= getCount() - 1) {
                    showFooter(false, null);
                }
            });
        }
    }

    private void showFooter(boolean progress, String hint) {
        // Hiding footerLayout also hides the progress bar, so a null hint hides everything
        // whatever progress says.
        footerLayout.setVisibility(hint == null ? View.GONE : View.VISIBLE);
        footerProgress.setVisibility(progress ? View.VISIBLE : View.GONE);
        footerHint.setVisibility(hint == null ? View.GONE : View.VISIBLE);
        footerHint.setText(hint);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        this.scrollState = scrollState;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Only a user's scroll counts, not a re-layout; once the footer (the last row) shows, the
        // next page is asked for.
        if (scrollState == SCROLL_STATE_IDLE) return;
        // Example: 20 data rows plus the footer give totalItemCount 21. With first visible 15 and
        // 6 visible rows, 15 + 6 = 21, so the footer is on screen. A visibleItemCount of 0 occurs
        // before layout and is ignored.
        boolean atEnd = visibleItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount;
        boolean refreshing = swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing();
        if (atEnd && canLoadMore && !loading && !refreshing && listener != null) {
            // Set before the listener is called, so scroll callbacks during the request do not ask
            // again.
            loading = true;
            showFooter(true, "加载中...");
            listener.onPullUpRefresh();
        }
    }

    public interface OnPullUpRefreshListener {
        void onPullUpRefresh();
    }
}
