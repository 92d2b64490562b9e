/*
 * Lists favourite resumes in the paged list of PagedResumeListActivity. FavoritePresenter loads
 * the rows, and InvitationAdapter draws them and sends row actions to the same presenter. The
 * presenter reports back through FavoriteView: rows, a count for the title, the refresh time, the
 * page state and the loading dialog.
 */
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
 * Favourite resumes: a paged list whose rows can be deleted, noted or opened (the "收藏" switch of the received resumes).
 */
public class FavoriteResumeActivity extends PagedResumeListActivity implements FavoriteView {

    private InvitationAdapter adapter;
    private FavoritePresenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter must be attached before showList, because showList calls load at once and
        // the adapter is built on the presenter.
        presenter = ModelFactory.getInstance().createFavoritePresenter();
        presenter.attach(this, this);
        adapter = new InvitationAdapter(this, presenter);
        showList("收藏", adapter);
    }

    @Override
    protected void load() {
        // All tags
        presenter.loadFavorites("");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Viewed resumes show in another colour
        if (requestCode == 354 && resultCode == RESULT_OK) {
            // Only redraws the rows; nothing is reloaded, so the pages already loaded stay.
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
        // The title carries the count when there is one: 3 gives "收藏(3)", and 0 gives "收藏".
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
