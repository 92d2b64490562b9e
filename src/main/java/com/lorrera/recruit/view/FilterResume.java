/*
 * Lists auto-delivered resumes in the paged list of PagedResumeListActivity, with
 * AutoApplyPresenter loading them and NotMatchResumeAdapter drawing the rows. The paging fields
 * come from the base class. The presenter reports rows, the title count and the loading dialog
 * back through AutoApplyView.
 */
package com.lorrera.recruit.view;

import android.content.Intent;
import android.os.Bundle;

import com.lorrera.recruit.presenter.AutoApplyPresenter;
import com.lorrera.recruit.utils.ModelFactory;
import com.lorrera.recruit.view.adapater.NotMatchResumeAdapter;
import com.lorrera.recruit.view.contract.AutoApplyView;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 自动投递的简历（系统筛选后投递）：分页列表，可删除、查看详情。
 */
public class FilterResume extends PagedResumeListActivity implements AutoApplyView {

    private NotMatchResumeAdapter adapter;
    private AutoApplyPresenter presenter;
    /**
     * The same empty map goes to every load; the page and the refresh flag reach the presenter
     * through the base class getters.
     */
    private HashMap<String, String> params = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built before showList, which triggers the first load.
        presenter = ModelFactory.getInstance().createAutoApplyPresenter();
        presenter.attach(this, this);
        adapter = new NotMatchResumeAdapter(this, presenter, this);
        showList("自动投递", adapter);
    }

    @Override
    protected void load() {
        presenter.loadAutoApplyList(params);
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 详情中删除的简历从列表移除
        if (requestCode == 340 && resultCode == RESULT_OK && data != null) {
            // The returned map lists the resumes deleted in the detail screen; the presenter drops
            // them from its rows, and the list is redrawn.
            presenter.removeResumes((HashMap<String, String>) data.getSerializableExtra("returnResumeListData"));
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * The other lists' counts are shown on the received-resume page, not here.
     */
    @Override
    public void setApplyStatus(int inviteNum, int notReplyNum, int refuseNum, int automaticNum) {
    }

    @Override
    public void setAutomaticCount(int count) {
        // Shows the count in the title only when it is positive, for example "自动投递(5)".
        setTitleBar(count > 0 ? "自动投递(" + count + ")" : "自动投递", "", true, true, "");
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
