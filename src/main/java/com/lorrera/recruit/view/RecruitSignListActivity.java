/*
 * Shows a paged, pull-to-refresh list of sign-ins loaded by a FairSignPresenter. The presenter
 * reads the page number through getPageNo and the cursor through getUpdateFlag. It pushes back the
 * list, the new cursor, the load state and the paging result. The activity keeps only those two
 * values and forwards results to the XListView and its adapter.
 */
package com.lorrera.recruit.view;

import android.os.Bundle;

import com.lorrera.recruit.R;
import com.lorrera.recruit.presenter.FairSignPresenter;
import com.lorrera.recruit.utils.ModelFactory;
import com.lorrera.recruit.view.contract.FairSignView;
import com.lorrera.recruit.view.adapater.RecruitSignAdapter;
import com.lorrera.recruit.widget.XListView;

import java.util.List;

import org.json.JSONObject;

public class RecruitSignListActivity extends BaseActivity implements FairSignView{

    private FairSignPresenter presenter = null;
    private int pageNum = 1;
    private String cursor = "";
    private XListView listView;
    private RecruitSignAdapter adapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.enp_activity_sign_list);
        presenter = ModelFactory.getInstance().createFairSignPresenter();
        // The presenter is attached before loadData, so it already has this view when loading
        // starts.
        presenter.attach(this, this);
        initViews();
        loadData();
    }

    private void initViews() {
        setTitleBar("招聘签到", "", true, true, "#ffffff");
        initLoadingViews();

        listView = (XListView) findView(R.id.listView);
        adapter = new RecruitSignAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnRefreshListener(new XListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh restarts at page 1 with an empty cursor. Load-more below only
                // advances the page and keeps the cursor from the last setRefreshTime.
                pageNum = 1;
                cursor = "";
                presenter.loadSigns();
                listView.stopRefresh();
            }
        });
        listView.setOnLoadListener(new XListView.OnLoadListener() {
            @Override
            public void onLoadMore() {
                pageNum++;
                presenter.loadSigns();
                listView.stopLoadMore();
            }
        });

    }

    private void loadData() {
        showStatus(1, "");
        presenter.loadSigns();
    }

    @Override
    public void onBackClick() {
        super.onBackClick();
        finish();
    }

    @Override
    public void showStatus(int state, String errorMsg) {
        setLoadingState(state, listView, errorMsg);
    }

    public String getUpdateFlag() {
        return cursor;
    }

    @Override
    public void setData(List<JSONObject> listObj) {
        // On the first page, selection moves to position 1. The posted Runnable runs after this
        // method returns, so after the adapter has been given the new data.
        if (pageNum == 1){
            listView.post(new Runnable() {
                @Override
                public void run() {
                    listView.requestFocusFromTouch();
                    listView.setSelection(1);
                }
            });
        }

        adapter.setData(listObj);
        adapter.notifyDataSetChanged();
    }

    @Override
    public int getPageNo() {
        return pageNum;
    }

    @Override
    public void setRefreshTime(String s) {
        cursor = s;

    }

    @Override
    public void onPageLoaded(int state, boolean loadMore) {
        // A fresh first page reports the fixed state 14. Later pages or load-more pass the
        // presenter's state, with 15 in both calls.
        if (pageNum == 1 && !loadMore)
            listView.setLoadResult(pageNum, 15, 14);
        else
            listView.setLoadResult(pageNum, 15, state);
    }
}
