/*
 * Sets the title from one intent extra and gives the JSON array parsed from another to
 * ChatSearchLabelDetailAdapter, which handles the rows.
 */
package com.app.lorrera.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.app.lorrera.R;
import com.app.lorrera.activity.adapter.ChatSearchLabelDetailAdapter;
import com.app.lorrera.utils.LogUtils;

import org.json.JSONArray;

/**
 * The HR accounts under one chat label ("searchLabelDetailData" JSON array, title
 * "searchLabelDetailTitleData"); a row opens the chat.
 */
public class ChatSearchLabelDetailActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_search_label_detail);
        initTitleBar();
        setTitle(getIntent().getStringExtra("searchLabelDetailTitleData"));
        RecyclerView recyclerView = findView(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        ChatSearchLabelDetailAdapter adapter = new ChatSearchLabelDetailAdapter(this);
        try {
            // A missing or malformed array is only logged. In that case setDetails is never
            // called, but the adapter is still attached below.
            adapter.setDetails(new JSONArray(getIntent().getStringExtra("searchLabelDetailData")));
        } catch (Exception e) {
            LogUtils.logError(e.getLocalizedMessage());
        }
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onBackClick() {
        finish();
    }
}
