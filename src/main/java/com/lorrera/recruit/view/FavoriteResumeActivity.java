package com.lorrera.recruit.view;

import android.content.Intent;
import android.os.Bundle;

import com.lorrera.recruit.presenter.FavoritePresenter;
import com.lorrera.recruit.utils.ModelFactory;
import com.lorrera.recruit.view.adapater.InvitationAdapter;
import com.lorrera.recruit.view.contract.FavoriteView;

import java.util.List;

import org.json.JSONObject;

/**
 * 收藏的简历：分页列表，可删除、备注、查看详情（收到的简历切换中的"收藏"）。
 */
public class FavoriteResumeActivity extends PagedResumeListActivity implements FavoriteView {

    private InvitationAdapter adapter;
    private FavoritePresenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = ModelFactory.getInstance().createFavoritePresenter();
        presenter.attach(this, this);
        adapter = new InvitationAdapter(this, presenter);
        showList("收藏", adapter);
    }

    @Override
    protected void load() {
        // 全部标签
        presenter.loadFavorites("");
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
    public void refreshList(List<JSONObject> items) {
        adapter.setItems(items);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void setResumeCount(int count) {
        setTitleBar(count > 0 ? "收藏(" + count + ")" : "收藏", "", true, true, "");
    }

    @Override
    public void setUpdateFlag(String time) {
        setRefreshTime(time);
    }

    @Override
    public void showPageState(int state, String msg) {
        setLoadState(state, msg);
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
