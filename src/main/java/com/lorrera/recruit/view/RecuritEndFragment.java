/*
 * Shows a pull-to-refresh job list whose data comes from an OnlineJobPresenter built by
 * ModelFactory and is drawn through EndRecruitAdapter. onCreateView builds the view, presenter and
 * list once, then calls loadData on every call, which either starts a load or keeps the cached
 * items. The presenter calls back through the EndRecruitView methods: getPageNo and getUpdateFlag
 * read the page and filter fields set by the list gestures, refreshItems hands results to the
 * adapter, and setPageResult reports paging state to the list. onDetach clears the presenter's
 * items.
 */
package com.lorrera.recruit.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorrera.recruit.R;
import com.lorrera.recruit.presenter.OnlineJobPresenter;
import com.lorrera.recruit.utils.AppConfig;
import com.lorrera.recruit.utils.ModelFactory;
import com.lorrera.recruit.view.contract.EndRecruitView;
import com.lorrera.recruit.view.adapater.EndRecruitAdapter;
import com.lorrera.recruit.widget.XListView;

import java.util.List;

import org.json.JSONObject;

/**
 * 已结束 职位
 */
public class RecuritEndFragment extends BaseFragment implements EndRecruitView {

    /**
     * Inflated once and kept for the fragment's lifetime, so the list and adapter survive the view
     * being rebuilt.
     */
    private View contentView;

    private OnlineJobPresenter presenter;

    private EndRecruitAdapter adapter;

    private XListView listView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only the first call creates the view, presenter and list; later calls reuse them.
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.enp_fragment_end_recurit, null);
            presenter = ModelFactory.getInstance().createOnlineJobPresenter();
            presenter.attach(getActivity(), this);
            initViews();
        }
        // A reused view may still sit in the container from an earlier creation, and Android
        // allows a view only one parent, so it is detached before being returned.
        ViewGroup parent = (ViewGroup) contentView.getParent();
        if (parent != null) {
            parent.removeView(contentView);
        }
        // Runs on every view creation, not just the first, so cached items are shown again without
        // a new request.
        loadData();
        return contentView;
    }

    private void initViews() {
        initLoadingViews(contentView);
        initListView();
    }

    private void initListView() {
        listView = (XListView) contentView.findViewById(R.id.mListView);
        adapter = new EndRecruitAdapter(getActivity(), presenter);
        listView.setAdapter(adapter);
        listView.setOnRefreshListener(new XListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh empties the filter value and returns to page 1 before asking the
                // presenter to load.
                filter = "";
                page = 1;
                presenter.loadOnlineJobs();
                listView.stopRefresh();
            }
        });

        listView.setOnLoadListener(new XListView.OnLoadListener() {
            @Override
            public void onLoadMore() {
                filter = "";
                // Each load-more advances the counter, so after two load-more gestures from page 1
                // getPageNo returns 3.
                page++;
                presenter.loadOnlineJobs();
                listView.stopLoadMore();
            }
        });
    }

    /**
     * Read back by getPageNo and getUpdateFlag; filter is overwritten by setTime and emptied by
     * both list gestures.
     */
    private int page = 1;
    private String filter = "";

    private void loadData() {
        // With nothing cached, state 1 is set and a load starts; otherwise state 2 is set and the
        // adapter keeps what it already has.
        if (!presenter.hasItems()) {
            setEmptyState(1, "");
            presenter.loadOnlineJobs();
        } else {
            setEmptyState(2, "");
        }
    }

    @Override
    public void onClick(View v) {
        v.getId();
        super.onClick(v);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 513 is the request code used in openModifyJob; any other result goes to the base class.
        if (requestCode == 513 && resultCode == Activity.RESULT_OK) {
            presenter.deletePendingJob();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onLoadingRetry() {
        // Retry sets the same state as a first load and requests again before the base class
        // handles the retry.
        setEmptyState(1, "");
        presenter.loadOnlineJobs();
        super.onLoadingRetry();
    }

    @Override
    public void setEmptyState(int state, String msg) {
        // Every state change is applied to the list view through the base class's setLoadingState.
        setLoadingState(state, listView, msg);
    }

    @Override
    public int getPageNo() {
        return page;
    }

    @Override
    public void setTime(String msg) {
        filter = msg;
    }

    @Override
    public String getUpdateFlag() {
        return filter;
    }

    @Override
    public void setPageResult(int requestState, boolean hasItem) {
        // An empty first page is reported with the fixed value 14 in place of requestState; e.g.
        // page 1 with no items passes (1, 15, 14), while page 2 passes (2, 15, requestState)
        // whether or not it had items.
        if (page == 1 && !hasItem)
            listView.setLoadResult(page, 15, 14);
        else listView.setLoadResult(page, 15, requestState);
    }

    @Override
    public void showProgress(String msg) {
        showLoadingDialog(getActivity(), msg);
    }

    @Override
    public void hideProgress() {
        super.dismissLoadingDialog();
    }

    @Override
    public void showDeleteConfirm(String jobId) {
        // Opens the modify_job page for the given id in X5WebViewActivity and waits for its result
        // under request code 513, the code onActivityResult checks.
        Intent intent = new Intent(getActivity(), X5WebViewActivity.class);
        intent.putExtra("url",
                AppConfig.getMobileUrl() + "modify_job&job_id=" + jobId);
        startActivityForResult(intent,
                513);
    }

    @Override
    public void refreshItems(List<JSONObject> items) {
        // Replaces the adapter's data and redraws the list.
        adapter.setData(items);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onDetach() {
        // Clearing the presenter's items means a later loadData call finds none and starts a fresh
        // load.
        if (presenter != null) presenter.clearItems();
        super.onDetach();
    }
}
