package com.lorrera.recruit.view;

import android.content.Intent;
import android.os.Bundle;

import com.lorrera.recruit.R;
import com.lorrera.recruit.presenter.AutoApplyPresenter;
import com.lorrera.recruit.utils.ModelFactory;
import com.lorrera.recruit.view.adapater.NotMatchResumeAdapter;
import com.lorrera.recruit.view.contract.AutoApplyView;
import com.lorrera.recruit.widget.XListView;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 自动投递的简历（系统筛选后投递）：分页列表，可删除、查看详情。
 */
public class FilterResume extends BaseActivity implements AutoApplyView {

    private XListView listView;
    private NotMatchResumeAdapter adapter;
    private AutoApplyPresenter presenter;
    private HashMap<String, String> params = new HashMap<>();
    private int pageNo = 1;
    private String updateFlag = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.enp_activity_chat_black);
        setTitleBar("自动投递", "", true, true, "");
        initLoadingViews();

        presenter = ModelFactory.getInstance().createAutoApplyPresenter();
        presenter.attach(this, this);
        listView = findView(R.id.mListView);
        adapter = new NotMatchResumeAdapter(this, presenter, this);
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
                presenter.loadAutoApplyList(params);
                listView.stopLoadMore();
            }
        });
        setLoadState(1, "");
        presenter.loadAutoApplyList(params);
    }

    private void reload() {
        pageNo = 1;
        updateFlag = "";
        presenter.loadAutoApplyList(params);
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
    @SuppressWarnings("unchecked")
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 详情中删除的简历从列表移除
        if (requestCode == 340 && resultCode == RESULT_OK && data != null) {
            presenter.removeResumes((HashMap<String, String>) data.getSerializableExtra("returnResumeListData"));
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

    /**
     * The other lists' counts are shown on the received-resume page, not here.
     */
    @Override
    public void setApplyStatus(int inviteNum, int notReplyNum, int refuseNum, int automaticNum) {
    }

    @Override
    public void setAutomaticCount(int count) {
        setTitleBar(count > 0 ? "自动投递(" + count + ")" : "自动投递", "", true, true, "");
    }

    @Override
    public void onPageLoaded(int count, boolean hasNext) {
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

    @Override
    public void showLoading(String message) {
        showLoadingDialog(this, message);
    }

    @Override
    public void hideLoading() {
        dismissLoadingDialog();
    }
}
