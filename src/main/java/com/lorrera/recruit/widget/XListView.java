/*
 * ListView that registers itself as its own scroll listener and adds a fixed, non-selectable
 * footer text. hasMore and loading gate paging: onScroll asks for more only when the last item
 * (the footer) is visible, more pages are expected and no load is running. setLoadResult or
 * stopLoadMore ends the load. onTouchEvent detects a downward drag at the top and calls the
 * refresh listener before passing the event on.
 */
package com.lorrera.recruit.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

/**
 * ListView with pull-down refresh and a load-more footer that asks for the next page at the end
 * of the list.
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

    public interface OnRefreshListener {
        void onRefresh();
    }

    public interface OnLoadListener {
        void onLoadMore();
    }

    private OnRefreshListener refreshListener;
    private OnLoadListener loadListener;
    private final TextView footerView;
    /**
     * Starts false, so no page is asked for until the first setLoadResult reports a full page.
     */
    private boolean hasMore = false;
    private boolean loading = false;
    /**
     * -1 means no press has been seen since the last lift.
     */
    private float downY = -1;

    public XListView(Context context) {
        this(context, null);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        footerView = new TextView(context);
        footerView.setGravity(Gravity.CENTER);
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        footerView.setPadding(0, pad, 0, pad);
        addFooterView(footerView, null, false);
        // A later setOnScrollListener call replaces this listener and stops the paging.
        super.setOnScrollListener(this);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.refreshListener = listener;
    }

    public void setOnLoadListener(OnLoadListener listener) {
        this.loadListener = listener;
    }

    public void stopRefresh() {
    }

    public void stopLoadMore() {
        loading = false;
    }

    /**
     * A page of count items (pageSize a full page): a full page leaves loading more on, a short one
     * ends the list.
     */
    public void setLoadResult(int page, int pageSize, int count) {
        loading = false;
        // With pageSize 20, a count of 20 keeps "加载更多", page 2 with count 7 shows "没有更多了", and
        // page 1 with count 0 leaves the footer blank.
        hasMore = count >= pageSize;
        footerView.setText(hasMore ? "加载更多" : (page > 1 || count > 0 ? "没有更多了" : ""));
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_UP:
                // A drag down by a fifth of the height while at the top refreshes.
                if (downY >= 0 && ev.getY() - downY > getHeight() / 5f && isAtTop() && refreshListener != null) {
                    refreshListener.onRefresh();
                }
                downY = -1;
                break;
            default:
                break;
        }
        // The event always reaches the list as well, so scrolling works as usual.
        return super.onTouchEvent(ev);
    }

    private boolean isAtTop() {
        // With no rows, the list counts as being at the top.
        return getFirstVisiblePosition() == 0 && (getChildCount() == 0 || getChildAt(0).getTop() >= getPaddingTop());
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // The footer counts in totalItemCount, so a list holding only the footer never loads;
        // loading is set before the call so that repeated scroll events cannot ask twice.
        if (hasMore && !loading && loadListener != null && totalItemCount > 1
                && firstVisibleItem + visibleItemCount >= totalItemCount) {
            loading = true;
            footerView.setText("加载中...");
            loadListener.onLoadMore();
        }
    }
}
