/*
 * Base screen for a paged resume list. showList sets up the layout, the title and the XListView,
 * then loads the first page. Pull-to-refresh and retry go through reload, which resets the page
 * and the flag; load-more raises the page. Subclasses supply load and read the paging state
 * through the public getters.
 */
package com.lorrera.recruit.view;

import android.widget.ListAdapter;

import com.lorrera.recruit.R;
import com.lorrera.recruit.widget.XListView;

/**
 * A paged resume list screen (FilterResume, FindSearchResumeActivity): pull to refresh, load more, retry. The
 * presenter reads the page and cursor back through getPageNo and getUpdateFlag.
 */
public abstract class PagedResumeListActivity extends BaseActivity {

    private XListView listView;
    /**
     * Page 1 after a reset; load-more raises it before load runs.
     */
    private int pageNo = 1;
    /**
     * Emptied on reload; otherwise it holds the time passed to setRefreshTime.
     */
    private String updateFlag = "";

    /** Requests the current page. */
    protected abstract void load();

    /** Shows the list with its adapter and loads the first page. */
    protected void showList(String title, ListAdapter adapter) {
        // The layout must contain mListView, which every other method here uses.
        setContentView(R.layout.enp_activity_chat_black);
        setTitleBar(title, "", true, true, "");
        initLoadingViews();
        listView = findView(R.id.mListView);
        listView.setAdapter(adapter);
        listView.setOnRefreshListener(() -> {
            reload();
            // The indicator stops right after the request is sent, not when data arrives.
            listView.stopRefresh();
        });
        listView.setOnLoadListener(() -> {
            pageNo++;
            load();
            listView.stopLoadMore();
        });
        // Sets the same state that onLoadingRetry sets before its reload.
        setLoadState(1, "");
        load();
    }

    private void reload() {
        pageNo = 1;
        updateFlag = "";
        load();
    }

    @Override
    public void onBackClick() {
        finish();
    }

    @Override
    public void onLoadingRetry() {
        setLoadState(1, "");
        reload();
    }

    public int getPageNo() {
        return pageNo;
    }

    public String getUpdateFlag() {
        return updateFlag;
    }

    public void setRefreshTime(String time) {
        updateFlag = time;
    }

    public void onPageLoaded(int count, boolean hasNext) {
        // With page size 15, a first page without a next page reports 14 instead of its count;
        // otherwise the real count is passed.
        if (pageNo == 1 && !hasNext) {
            listView.setLoadResult(pageNo, 15, 14);
        } else {
            listView.setLoadResult(pageNo, 15, count);
        }
    }

    public void setLoadState(int state, String msg) {
        setLoadingState(state, listView, msg);
    }
}
