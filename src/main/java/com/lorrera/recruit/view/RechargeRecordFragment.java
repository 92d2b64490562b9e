/*
 * Shows a paged, pull-to-refresh list of recharge records inside MoneyManageActivity, with loading
 * done by a PayListPresenter. The fragment owns the paging state. The presenter reads the page
 * number through getPage and the cursor through getUpdateFlag, then pushes results back through
 * setTime, setItems, setPageResult, setState and setResource. The inflated view and the presenter
 * are created once and kept across onCreateView calls. A fragment that is shown again reuses its
 * list and reloads only when the presenter holds no items.
 */
package com.lorrera.recruit.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorrera.recruit.R;
import com.lorrera.recruit.presenter.PayListPresenter;
import com.lorrera.recruit.utils.ModelFactory;
import com.lorrera.recruit.view.interfaces.RechargeRecordView;
import com.lorrera.recruit.view.adapater.RechargeRecordAdapter;
import com.lorrera.recruit.widget.XListView;

import java.util.List;

import org.json.JSONObject;

public class RechargeRecordFragment extends BaseFragment implements RechargeRecordView{

    private View    rootView;
    private XListView listView;
    /**
     * Pages count from 1; pull-to-refresh resets to 1 and load-more increments by one.
     */
    private int      pageIndex        = 1;
    /**
     * Cursor handed to the presenter through getUpdateFlag and replaced through setTime; refresh
     * clears it to empty.
     */
    private String   cursor           = "";
    PayListPresenter presenter;
    RechargeRecordAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.enp_fragment_recharge_record, null);
            presenter = ModelFactory.getInstance().createPayListPresenter();
            presenter.attach(getActivity(), this);
            initViews();
        }
        // The cached view may still sit in the container of an earlier onCreateView. It must be
        // detached before it is returned, because an Android view can have only one parent and
        // adding it again would throw.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        loadIfNeeded();
        return rootView;
    }

    private void initViews() {
        initLoadingViews(rootView);
        setupList();
    }

    private void setupList() {
        listView = (XListView) rootView.findViewById(R.id.mListView);
        adapter = new RechargeRecordAdapter(getActivity());
        listView.setAdapter(adapter);
        listView.setOnRefreshListener(new XListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                pageIndex = 1;
                cursor = "";
                presenter.loadList();
                // stopRefresh is called as soon as loadList returns, not from the result callback.
                listView.stopRefresh();
            }
        });
        listView.setOnLoadListener(new XListView.OnLoadListener() {
            @Override
            public void onLoadMore() {
                // Load-more keeps the cursor, so the next page request carries the value from the
                // last setTime.
                pageIndex++;
                presenter.loadList();
                listView.stopLoadMore();
            }
        });
    }

    private void loadIfNeeded() {
        // Loads only when the presenter holds nothing, so records fetched earlier survive the view
        // being recreated.
        if (!presenter.hasItems()) {
            setState(1, "");
            presenter.loadList();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        }
        super.onClick(v);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onLoadingRetry() {
        setState(1, "");
        presenter.loadList();
        super.onLoadingRetry();
    }

    @Override
    public void setState(int state, String errorMsg) {
        setLoadingState(state, listView, errorMsg);
    }

    @Override
    public int getPage() {
        return pageIndex;
    }

    @Override
    public void setTime(String f) {
        cursor = f;
    }

    @Override
    public String getUpdateFlag() {
        return cursor;
    }

    @Override
    public void setPageResult(int state, boolean loadMore) {
        // A fresh first page passes the fixed state 14 instead of the given state. Any later page
        // or load-more passes the given state through, and 15 is sent in both cases.
        if (pageIndex == 1 && !loadMore) {
            listView.setLoadResult(pageIndex, 15, 14);
        } else {
            listView.setLoadResult(pageIndex, 15, state);
        }
    }

    /**
     * The host must be MoneyManageActivity; any other activity makes this cast throw
     * ClassCastException.
     */
    @Override
    public void setResource(String account, String rechargeNum, String amount) {
        ((MoneyManageActivity) getActivity()).setMoneyValues(account, rechargeNum, amount);
    }

    @Override
    public void setItems(List<JSONObject> records) {
        // For the first page, selection moves to position 1. The call is posted, so it runs after
        // this method returns and after notifyDataSetChanged below.
        if (pageIndex == 1) {
            listView.post(new Runnable() {
                @Override
                public void run() {
                    listView.requestFocusFromTouch();
                    listView.setSelection(1);
                }
            });
        }
        adapter.setData(records);
        adapter.notifyDataSetChanged();
    }

}
