/*
 * Paged list of replies to the user's gossip posts, loaded from "gossip_reply_list" through
 * PagedListActivity and shown by GossipReplyAdapter. Loading the first page sets to zero the
 * unwatched-gossip counter that MainActivity.refreshBadges(2) reads.
 */
package com.app.lorrera.activity;

import android.os.Bundle;

import com.app.lorrera.R;
import com.app.lorrera.activity.adapter.GossipReplyAdapter;
import com.app.lorrera.utils.ApiUrlBuilder;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Replies and agrees on my gossip posts, paged; a row opens the post. Reading them clears the
 * discover tab's gossip dot.
 */
public class GossipMyPostActivity extends PagedListActivity {

    private GossipReplyAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gossip_my_post);
        initTitleBar();
        initLoadingFailViews();
        initLoadingViews();
        setTitle("我的八卦");
        adapter = new GossipReplyAdapter(this);
        initPagedList(adapter, "gossip_reply_list", "还没有人回复你的八卦");
    }

    @Override
    protected JSONArray pageItems(JSONObject json) {
        // Only page 1 resets the counter, so loading further pages leaves it as it is.
        if (pageIndex == 1) ApiUrlBuilder.gossipUnwatchCount = 0;
        return super.pageItems(json);
    }

    @Override
    protected void showItems() {
        adapter.setItems(items);
    }
}
