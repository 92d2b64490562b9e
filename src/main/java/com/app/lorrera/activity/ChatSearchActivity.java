/*
 * Runs a keyword search over the recent contacts held in the static contactManager and shows the
 * matches in one list, or shows the server's label list while the box is empty. Each text change
 * hands the keyword to the result adapter and to a ChatContactFilter. The filter reports its
 * matches back through onFilteredListChanged, which refills the adapter. Tapping a match opens
 * that contact's chat and closes the search. The activity finishes at once when contactManager is
 * null, and onDestroy releases the filter and clears the static reference.
 */
package com.app.lorrera.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.app.lorrera.NetWorkRequest;
import com.app.lorrera.R;
import com.app.lorrera.activity.adapter.ChatSearchAdapter;
import com.app.lorrera.activity.adapter.ChatSearchLabelAdapter;
import com.app.lorrera.utils.ChatContactFilter;
import com.app.lorrera.utils.CommonUtils;
import com.app.lorrera.utils.LogUtils;
import com.app.lorrera.utils.RecentContactManager;
import com.netease.nimlib.sdk.msg.model.RecentContact;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Searches recent chats through the static contactManager, which the caller sets before starting
 * this screen and onDestroy clears. With no keyword it lists my HR labels instead.
 */
public class ChatSearchActivity extends BaseActivity implements TextWatcher, ChatContactFilter.FilterListener {

    /**
     * Static, so it outlives any one instance. Because onDestroy nulls it, a later start that does
     * not set it again finishes immediately.
     */
    public static RecentContactManager contactManager;
    private ChatContactFilter searchHelper;
    private EditText searchInput;
    private RecyclerView resultList, labelList;
    private ChatSearchAdapter adapter;
    private ChatSearchLabelAdapter labelAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_search);
        // The layout is already set when this early exit happens. Returning here leaves
        // searchHelper null, which is why onDestroy checks it.
        if (contactManager == null) {
            finish();
            return;
        }
        searchInput = findView(R.id.et_chatTitleSearch);
        resultList = findView(R.id.rv_searchList);
        labelList = findView(R.id.rv_searchLabel);
        findViewAndBindClick(R.id.tv_chatSearchCancel, true);
        findViewAndBindClick(R.id.tv_labelSettingGuide, true);

        // The filter and the result adapter read the same manager. The listener is set before any
        // keyword arrives, so no callback is lost.
        searchHelper = new ChatContactFilter(contactManager);
        searchHelper.setListener(this);
        adapter = new ChatSearchAdapter(this, contactManager);
        resultList.setLayoutManager(new LinearLayoutManager(this));
        resultList.setAdapter(adapter);
        adapter.setOnItemClickListener((baseQuickAdapter, view, i) -> {
            // Position i indexes the adapter's current data, which only onFilteredListChanged
            // fills with RecentContact items, so the cast holds. Finishing after the start keeps
            // Back from returning to the search.
            RecentContact contact = (RecentContact) adapter.getData().get(i);
            CommonUtils.startActivity(this, ChatActivity.class, "im_targetUserId", contact.getContactId());
            finish();
        });
        labelAdapter = new ChatSearchLabelAdapter(this);
        labelList.setLayoutManager(new LinearLayoutManager(this));
        labelList.setAdapter(labelAdapter);
        // This is added only after both adapters exist, because afterTextChanged uses them.
        searchInput.addTextChangedListener(this);
        // The screen starts in the empty-keyword state: results hidden and labels shown.
        resultList.setVisibility(View.GONE);
        loadLabels();
    }

    /** My labels, each with the HR accounts under it (tag_name, account_list). */
    private void loadLabels() {
        // If success is false or person_all_tag is absent, tags is null and the adapter gets an
        // empty list. A reply that does not parse, or one without a data object, throws inside the
        // try and is only logged, so the adapter keeps its old labels.
        NetWorkRequest.request(this, "get_rong_person_account_set", null, response -> {
            try {
                JSONObject json = new JSONObject(response);
                JSONArray tags = json.optBoolean("success") ? json.optJSONObject("data").optJSONArray("person_all_tag") : null;
                List<JSONObject> labels = new ArrayList<>();
                for (int i = 0; tags != null && i < tags.length(); i++) {
                    labels.add(tags.optJSONObject(i));
                }
                labelAdapter.setLabels(labels);
                labelAdapter.notifyDataSetChanged();
            } catch (Exception e) {
                LogUtils.logError(e.getLocalizedMessage());
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.tv_chatSearchCancel) {
            finish();
        } else if (v.getId() == R.id.tv_labelSettingGuide) {
            CommonUtils.startActivity(this, SearchLabelSettingGuideActivity.class);
        }
    }

    @Override
    public void onFilteredListChanged(List<RecentContact> filteredContacts) {
        // The copy gives the adapter its own list, so later changes the filter makes to the list
        // it passed do not reach the rows on screen.
        adapter.setNewData(new ArrayList<>(filteredContacts));
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        String keyword = searchInput.getText().toString();
        // The adapter and the filter are both given the keyword on every edit, including the empty
        // one.
        adapter.setKeyword(keyword);
        searchHelper.setKeyword(keyword);
        // Exactly one list is visible at a time. For example, "" hides the results and shows the
        // labels, while "a" does the opposite.
        resultList.setVisibility(TextUtils.isEmpty(keyword) ? View.GONE : View.VISIBLE);
        labelList.setVisibility(TextUtils.isEmpty(keyword) ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onDestroy() {
        // This is null when onCreate finished early because no manager was set.
        if (searchHelper != null) searchHelper.release();
        contactManager = null;
        super.onDestroy();
    }
}
