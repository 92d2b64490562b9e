/*
 * Shows resume search results in the paged list of PagedResumeListActivity. The launch intent's
 * parameter map is read once and passed unchanged to every search, and paging comes from the base
 * class. The keyword goes to the adapter, and results come back through setData and
 * onSearchPageLoaded.
 */
package com.lorrera.recruit.view;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.lorrera.recruit.presenter.SearchResumePresenter;
import com.lorrera.recruit.utils.CommonUtils;
import com.lorrera.recruit.utils.ModelFactory;
import com.lorrera.recruit.view.adapater.SearchResumeAdapter;
import com.lorrera.recruit.view.contract.SearchResumeView;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 简历搜索结果：按关键字或组合条件（启动参数 map）分页搜索简历。
 */
public class FindSearchResumeActivity extends PagedResumeListActivity implements SearchResumeView {

    private SearchResumeAdapter adapter;
    private SearchResumePresenter presenter;
    private HashMap<String, String> params;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Two classes named CommonUtils are used here: the one in com.app.lorrera.utils reads the
        // intent parameters, and the imported one reads map values.
        params = com.app.lorrera.utils.CommonUtils.getIntentParams(this);
        presenter = ModelFactory.getInstance().createSearchResumePresenter();
        presenter.attach(this, this);
        adapter = new SearchResumeAdapter(this, presenter, this);
        // Set before showList, so the adapter has the keyword when the first page arrives.
        adapter.setKeyword(CommonUtils.getMapValue(params, "keyword"));
        // "str" is the keyword or the summary of the chosen conditions.
        String title = CommonUtils.getMapValue(params, "str");
        // With no "str", the title falls back to "搜索结果".
        showList(TextUtils.isEmpty(title) ? "搜索结果" : title, adapter);
    }

    @Override
    protected void load() {
        presenter.searchResumes(params);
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
    public void onSearchPageLoaded(int count, boolean hasNext) {
        // Hands the paging result to the base class, which applies the page-size rule.
        onPageLoaded(count, hasNext);
    }

    @Override
    public void setData(List<JSONObject> items) {
        adapter.setItems(items);
        adapter.notifyDataSetChanged();
    }
}
