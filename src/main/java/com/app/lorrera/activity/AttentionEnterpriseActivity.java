/*
 * onCreate builds the adapter and passes it, the request name "get_attention_company" and the
 * empty-list text to initPagedList. showItems then copies the inherited items list into that same
 * adapter.
 */
package com.app.lorrera.activity;

import android.os.Bundle;

import com.app.lorrera.R;
import com.app.lorrera.activity.adapter.AttentionEnterpriseAdapter;

/**
 * Paged list of the companies I follow; the adapter opens a company or unfollows it.
 */
public class AttentionEnterpriseActivity extends PagedListActivity {

    private AttentionEnterpriseAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attention_enterprise);
        initTitleBar();
        initLoadingFailViews();
        initLoadingViews();
        setTitle("关注的企业");
        adapter = new AttentionEnterpriseAdapter(this);
        // The adapter is assigned before this call, so showItems, which dereferences it, never
        // finds it unset.
        initPagedList(adapter, "get_attention_company", "您还没有关注的企业");
    }

    @Override
    protected void showItems() {
        adapter.setItems(items);
    }
}
