/*
 * Searches recent chat contacts as the user types and opens the chosen chat. The caller must set
 * the static contactManager before starting this screen. A ChatContactFilter built on it receives
 * each keyword from afterTextChanged and reports matches through onFilterResult, which replaces
 * the adapter's data. Picking a result starts ChatActivity and closes the search. onDestroy
 * releases the filter and clears contactManager, so each launch needs it set again.
 */
package com.lorrera.recruit.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.lorrera.recruit.R;
import com.lorrera.recruit.model.JobInfo;
import com.lorrera.recruit.utils.ChatContactFilter;
import com.lorrera.recruit.utils.ChatContactManager;
import com.lorrera.recruit.utils.DrawableClickHelper;
import com.lorrera.recruit.view.adapater.ChatSearchAdapter;
import com.netease.nimlib.sdk.msg.model.RecentContact;

import java.util.HashMap;
import java.util.List;

public class ChatSearchActivity extends BaseActivity implements TextWatcher, ChatContactFilter.OnFilterResultListener {

    private static final String TAG = "ChatSearchActivity";

    //数据
    public static ChatContactManager contactManager;
    private ChatContactFilter searchHelper;

    //组件
    private EditText searchInput;
    private RecyclerView resultList;
    private ChatSearchAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.enp_activity_chat_search);
        initViews();
        setupSearch();
    }

    private void initViews() {
        searchInput = findView(R.id.et_chatTitleSearch);
        resultList = findView(R.id.rv_searchList);
        findViewClickable(R.id.tv_chatSearchCancel, true);
        // Tapping the compound drawable at position 2 empties the field, which fires
        // afterTextChanged and sends an empty keyword to the filter.
        DrawableClickHelper.setDrawableClickListener(searchInput, 2, (v, drawable, drawablePosition) -> {
            searchInput.setText("");
        });
    }

    /**
     * 搜索相关的初始化
     */
    private void setupSearch() {
        // Without a manager there is nothing to search, so this logs and calls finish.
        if (contactManager == null) {
            Log.d(TAG, "请先设置sChatContactManager");
            finish();
        }
        searchHelper = new ChatContactFilter(contactManager);
        searchHelper.setFilterListener(this);

        adapter = new ChatSearchAdapter(this, contactManager);
        resultList.setLayoutManager(new LinearLayoutManager(this));
        resultList.setAdapter(adapter);
        searchInput.addTextChangedListener(this);

        adapter.setOnItemClickListener((baseQuickAdapter, view, i) -> {
            // The position indexes the adapter's current filtered data, not the full contact list.
            RecentContact recentContact = adapter.getData().get(i);
            HashMap<String, String> paramMap = new HashMap<>();
            paramMap.put("im_targetUserId", recentContact.getContactId());
            // The job flag and name are added only when the manager holds job info for this
            // contact; otherwise ChatActivity gets just the target user id in param_map.
            JobInfo jobInfo = contactManager.getContactInfo(recentContact.getContactId());
            if (jobInfo != null) {
                paramMap.put("RELATIVE_JOB_FLAG", jobInfo.getJobFlag());
                paramMap.put("RELATIVE_JOB_NAME", jobInfo.getJobName());
            }
            Intent intent = new Intent(ChatSearchActivity.this, ChatActivity.class);
            intent.putExtra("param_map", paramMap);
            startActivity(intent);
            finish();
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.tv_chatSearchCancel) {
            finish();
        }
    }

    @Override
    public void onFilterResult(List<RecentContact> filterList) {
        adapter.setNewData(filterList);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        searchHelper.setKeyword(searchInput.getText().toString());
    }

    @Override
    protected void onDestroy() {
        adapter.setContactCache(null);
        searchHelper.release();
        // Clearing the static reference stops the manager from being held after this screen is
        // gone.
        contactManager = null;
        super.onDestroy();
    }
}
