/*
 * Shows the blacklist as a paged, pull-to-refresh list driven by BlacklistPresenter, with this
 * activity as its view. The presenter is created and attached before initViews, because the
 * adapter is built with it, and loading starts right after. Paging state is exposed through
 * getPageNo and getUpdateFlag. Results come back through showPageState, refreshList, the dialog
 * hooks and onPageLoaded. Refresh resets the page to 1 and the keyword to empty; load-more
 * increments the page.
 */
package com.lorrera.recruit.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.lorrera.recruit.R;
import com.lorrera.recruit.presenter.BlacklistPresenter;
import com.lorrera.recruit.utils.ModelFactory;
import com.lorrera.recruit.view.contract.BlackListView;
import com.lorrera.recruit.view.adapater.BlacklistAdapter;
import com.lorrera.recruit.widget.XListView;

import java.util.List;

import org.json.JSONObject;

/**
 * 黑名单列表
 */
public class ChatBlackActivity extends BaseActivity implements BlackListView {
    private XListView listView;
    private BlacklistAdapter adapter;
    private BlacklistPresenter presenter;
    private String keyword = "";
    /**
     * 1-based page number. Refresh resets it to 1, and load-more increments it before each
     * request.
     */
    private int page = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.enp_activity_chat_black);
        presenter = ModelFactory.getInstance().createBlacklistPresenter();
        // Attached before initViews because BlacklistAdapter is constructed with the presenter.
        presenter.attach(this, this);
        initViews();
        loadData();
    }

    private void initViews() {
        setTitleBar("黑名单", "", true, true, "#ffffff");
        initLoadingViews();
        initListView();
    }

    private void initListView() {
        listView = findViewById(R.id.mListView);
        adapter = new BlacklistAdapter(this, presenter);
        listView.setAdapter(adapter);
        //下拉刷新
        listView.setOnRefreshListener(new XListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                keyword = "";
                page = 1;
                presenter.loadBlacklist();
                // stopRefresh runs as soon as loadBlacklist returns, not when a result is reported
                // back.
                listView.stopRefresh();
            }
        });
        //加载更多
        listView.setOnLoadListener(new XListView.OnLoadListener() {
            @Override
            public void onLoadMore() {
                // For example, after the first page, load-more sets page to 2 before asking the
                // presenter again.
                page = page + 1;
                presenter.loadBlacklist();
                listView.stopLoadMore();
            }
        });
    }

    private void loadData() {
        //显示加载中
        showPageState(1, "");
        presenter.loadBlacklist();

    }

    /**
     * Called when a view has been clicked.
     *
     * @param v The view that was clicked.
     */
    @Override
    public void onClick(View v) {
        v.getId();
        super.onClick(v);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onLoadingRetry() {
        //显示加载中
        showPageState(1, "");
        presenter.loadBlacklist();
        super.onLoadingRetry();
    }

    @Override
    public void onBackClick() {
        finish();
        super.onBackClick();
    }

    @Override
    public void showPageState(int state, String hintMessage) {
        // The list is the data view, so any state other than 2 hides it behind the loading panel.
        setLoadingState(state, listView, hintMessage);
    }

    @Override
    public void refreshList(List<JSONObject> mData) {
        // The adapter receives the list handed in by the presenter and is then told to redraw.
        adapter.setItems(mData);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void showLoading(String message) {
        showLoadingDialog(this, message);
    }

    @Override
    public void hideLoading() {
        super.dismissLoadingDialog();
    }

    @Override
    public int getPageNo() {
        return page;
    }

    @Override
    public String getUpdateFlag() {
        return keyword;
    }

    @Override
    public void setUpdateFlag(String keyword) {
        // Stores the keyword that onRefresh clears back to empty.
        this.keyword = keyword;
    }

    @Override
    public void onPageLoaded(int datasCount, boolean error) {
        //每页15条
        if (page == 1 && !error) {
            // Passes the current page, the page size of 15 and the number of items returned.
            listView.setLoadResult(page, 15, datasCount);
        } else {
            listView.setLoadResult(page, 15, datasCount);
        }
    }

}
