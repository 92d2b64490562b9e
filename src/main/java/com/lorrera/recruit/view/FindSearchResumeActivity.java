package com.lorrera.recruit.view;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.lorrera.recruit.R;
import com.lorrera.recruit.presenter.SearchResumePresenter;
import com.lorrera.recruit.utils.CommonUtils;
import com.lorrera.recruit.utils.ModelFactory;
import com.lorrera.recruit.view.adapater.SearchResumeAdapter;
import com.lorrera.recruit.view.contract.SearchResumeView;
import com.lorrera.recruit.widget.XListView;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 简历搜索结果：按关键字或组合条件（启动参数 map）分页搜索简历。
 */
public class FindSearchResumeActivity extends BaseActivity implements SearchResumeView {

    private XListView listView;
    private SearchResumeAdapter adapter;
    private SearchResumePresenter presenter;
    private HashMap<String, String> params;
    private int pageNo = 1;
    private String updateFlag = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.enp_activity_chat_black);
        params = CommonUtils.getIntentMap(this);
        // "str" is the keyword or the summary of the chosen conditions.
        String title = CommonUtils.getMapValue(params, "str");
        setTitleBar(TextUtils.isEmpty(title) ? "搜索结果" : title, "", true, true, "");
        initLoadingViews();

        presenter = ModelFactory.getInstance().createSearchResumePresenter();
        presenter.attach(this, this);
        listView = findView(R.id.mListView);
        adapter = new SearchResumeAdapter(this, presenter, this);
        adapter.setKeyword(CommonUtils.getMapValue(params, "keyword"));
        listView.setAdapter(adapter);
        listView.setOnRefreshListener(new XListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                reload();
                listView.stopRefresh();
            }
        });
        listView.setOnLoadListener(new XListView.OnLoadListener() {
            @Override
            public void onLoadMore() {
                pageNo++;
                presenter.searchResumes(params);
                listView.stopLoadMore();
            }
        });
        setLoadState(1, "");
        presenter.searchResumes(params);
    }

    private void reload() {
        pageNo = 1;
        updateFlag = "";
        presenter.searchResumes(params);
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 查看过的简历换色显示
        if (requestCode == 354 && resultCode == RESULT_OK) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public int getPageNo() {
        return pageNo;
    }

    @Override
    public String getUpdateFlag() {
        return updateFlag;
    }

    @Override
    public void setRefreshTime(String time) {
        updateFlag = time;
    }

    @Override
    public void onSearchPageLoaded(int count, boolean hasNext) {
        if (pageNo == 1 && !hasNext) {
            listView.setLoadResult(pageNo, 15, 14);
        } else {
            listView.setLoadResult(pageNo, 15, count);
        }
    }

    @Override
    public void setLoadState(int state, String msg) {
        setLoadingState(state, listView, msg);
    }

    @Override
    public void setData(List<JSONObject> items) {
        adapter.setItems(items);
        adapter.notifyDataSetChanged();
    }
}
