/*
 * Shows a pull-to-refresh job list backed by an OfflineJobPresenter from ModelFactory and drawn
 * through NoPassRecruitAdapter. The view, presenter and list are built on the first onCreateView,
 * and every onCreateView then calls loadData to either request jobs or keep cached ones. The
 * presenter works through the NoPassRecruitView callbacks: it reads the page and filter fields via
 * getPageNo and getUpdateFlag, pushes results with refreshItems, and reports paging with
 * setPageResult. A modify page opened from showDeleteConfirm returns under code 513, and a
 * RESULT_OK there makes the presenter delete its pending job.
 */
package com.lorrera.recruit.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorrera.recruit.R;
import com.lorrera.recruit.presenter.OfflineJobPresenter;
import com.lorrera.recruit.utils.AppConfig;
import com.lorrera.recruit.utils.ModelFactory;
import com.lorrera.recruit.view.contract.NoPassRecruitView;
import com.lorrera.recruit.view.adapater.NoPassRecruitAdapter;
import com.lorrera.recruit.widget.XListView;

import java.util.List;

import org.json.JSONObject;

/**
 * 审核未通过 职位
 */
public class RecuritNoPassFragment extends BaseFragment implements NoPassRecruitView {

    /**
     * Kept after the first inflation so later onCreateView calls return the same view with its
     * list and adapter.
     */
    private View contentView;

    private NoPassRecruitAdapter adapter;

    private OfflineJobPresenter presenter;

    private XListView listView;

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Creation happens once; a rebuilt view reuses the existing presenter and list.
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.enp_fragment_recurit_no_pass, null);
            presenter = ModelFactory.getInstance().createOfflineJobPresenter();
            presenter.attach(getActivity(),this);
            initViews();
        }
        // The cached view can still be attached to an old container, and a view may have only one
        // parent, so it is removed first.
        ViewGroup parent = (ViewGroup) contentView.getParent();
        if (parent != null) {
            parent.removeView(contentView);
        }
        // Called on each view creation, so returning to the fragment shows cached items without
        // reloading.
        loadData();
        return contentView;
    }

    private void initViews() {
        initLoadingViews(contentView);
        initListView();
    }

    private void initListView() {
        listView = (XListView) contentView.findViewById(R.id.mListView);
        adapter = new NoPassRecruitAdapter(getActivity(), presenter);
        listView.setAdapter(adapter);
        listView.setOnRefreshListener(new XListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh clears the filter value and resets to page 1 before the presenter loads.
                filter = "";
                page = 1;
                presenter.loadOfflineJobs();
                listView.stopRefresh();
            }
        });

        listView.setOnLoadListener(new XListView.OnLoadListener() {
            @Override
            public void onLoadMore() {
                filter = "";
                // Load-more moves to the next page; starting at 1, one gesture makes getPageNo
                // return 2.
                page++;
                presenter.loadOfflineJobs();
                listView.stopLoadMore();
            }
        });
    }

    /**
     * Paging and filter values exposed to the presenter through getPageNo and getUpdateFlag;
     * setTime overwrites filter and each list gesture empties it.
     */
    private int page = 1;
    private String filter = "";

    private void loadData() {
        // State 1 with a new request when the presenter holds no items, state 2 otherwise.
        if (!presenter.hasItems()) {
            setEmptyState(1, "");
            presenter.loadOfflineJobs();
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
        // Matches request code 513 from openModifyJob together with RESULT_OK; other results
        // are passed on to the base class.
        if (requestCode == 513 && resultCode == Activity.RESULT_OK) {
            presenter.deletePendingJob();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onLoadingRetry() {
        // Puts the view back into the first-load state and requests again before the base class
        // handles the retry.
        setEmptyState(1, "");
        presenter.loadOfflineJobs();
        super.onLoadingRetry();
    }

    @Override
    public void setEmptyState(int state, String msg) {
        // All state changes go to the list view through the base class's setLoadingState.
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
        // Only an empty first page substitutes the fixed value 14 for requestState: page 1 with no
        // items gives (1, 15, 14), any later page gives (page, 15, requestState).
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
        // Opens the modify_job page for this id in X5WebViewActivity; the result comes back under
        // request code 513.
        Intent intent = new Intent(getActivity(), X5WebViewActivity.class);
        intent.putExtra("url",
                AppConfig.getMobileUrl() + "modify_job&job_id=" + jobId);
        startActivityForResult(intent,
                513);
    }

    @Override
    public void refreshItems(List<JSONObject> items) {
        // New items replace the adapter's data and the list is redrawn.
        adapter.setData(items);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onDetach() {
        // Clears the presenter's cached items so the next loadData requests them again.
        if (presenter != null) presenter.clearItems();
        super.onDetach();
    }

}
