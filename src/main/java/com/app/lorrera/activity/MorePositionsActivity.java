/*
 * Shows positions fetched in a single request built from the launching intent's parameters, and
 * opens a swipeable detail screen over the same list. loadPositions chooses the request method
 * from the comeFromThatActivity parameter. It appends each returned item to positions and a
 * matching detail-parameter map to detailParams, in the same order, then hands positions to the
 * adapter. openJobDetail passes detailParams along with requestCode, and a RESULT_OK return for
 * that code refreshes the list.
 */
package com.app.lorrera.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.app.lorrera.NetWorkRequest;
import com.app.lorrera.R;
import com.app.lorrera.activity.adapter.PositionListAdapter;
import com.app.lorrera.callback.StringCallback;
import com.app.lorrera.utils.CommonUtils;
import com.app.lorrera.utils.JobUtils;
import com.app.lorrera.utils.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MorePositionsActivity extends BaseActivity {
    private PositionListAdapter adapter = null;

    private ListView listView = null;

    private List<JSONObject> positions = new ArrayList<>();

    private HashMap<String, String> params = new HashMap<>();

    /**
     * Kept index-aligned with positions, one map per position, so the detail screen pages through
     * the same items in the same order.
     */
    private ArrayList<HashMap<String, String>> detailParams = new ArrayList<>();

    private final int requestCode = 0x102;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_positions);
        initViews();
        loadPositions();
    }

    public void initViews() {
        initTitleBar();
        initLoadingViews();
        initLoadingFailViews();

        listView = (ListView) findView(R.id.listView);

        // The intent's parameters become the base of every request; loadPositions adds paging keys
        // on top of them.
        params = CommonUtils.getIntentParams(this);

        setTitle("更多职位");

        adapter = new PositionListAdapter(this);

        listView.setAdapter(adapter);
    }

    public void loadPositions() {
        showLoadingStateOnly(1);

        params.put("updateflag", CommonUtils.getMapValue(params, "updateflag"));
        params.put("page_pageno", "" + pageIndex);
        params.put("page_pagesize", "100");
        params.put("offset", "3");

        String comeFromThatActivity = CommonUtils.getMapValue(
                params, "comeFromThatActivity");

        // When launched from NearWorkListActivity the request uses map_search_offset; any other
        // source uses query_position_offset.
        boolean flag = comeFromThatActivity.equals(NearWorkListActivity.class.getSimpleName());

        String method = flag ? "map_search_offset" : "query_position_offset";

        NetWorkRequest.request(this, method, params, new StringCallback() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject json = new JSONObject(response);

                    if (json.optBoolean("success")) {

                        JSONArray data = json.optJSONArray("data");

                        // Each position adds one detail map and one list item, which keeps
                        // detailParams and positions the same length.
                        for (int i = 0; i < data.length(); i++) {
                            JSONObject position = data.getJSONObject(i);

                            HashMap<String, String> detailMap = JobDetailSlideActivity.buildJobParams(
                                    "", position.optString("job_flag"), position.optString("spread_id"), "", null);

                            detailParams.add(detailMap);

                            positions.add(position);
                        }

                        // An empty data array ends in state 3 with the no-more-positions message
                        // instead of an empty visible list.
                        if (positions.size() > 0) {
                            showLoadingStateOnly(2);
                        } else {
                            showLoadingState(3, "没有更多的职位!");
                        }

                        adapter.notifyDataSetChanged();
                    } else {
                        showLoadingState(3, json.optString("msg"));
                    }
                } catch (Exception e) {
                    LogUtils.logError(e.getLocalizedMessage());
                    showLoadingState(3, "加载失败");
                } finally {
                    // Runs on every outcome, so after a failure the adapter still gets whatever
                    // items were collected before the error.
                    adapter.setItems(positions);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a RESULT_OK for this activity's own request code triggers a refresh; the rows are
        // redrawn, not fetched again.
        if (requestCode == this.requestCode && resultCode == RESULT_OK) {
            adapter.notifyDataSetChanged();
        }
    }

    public void openJobDetail(String jobFlag, String spreadId) {

        // Records the job as viewed before its detail screen opens.
        JobUtils.addViewed(jobFlag);

        JobDetailSlideActivity.startWithList(this,
                jobFlag, spreadId, "", requestCode, detailParams);
    }

    @Override
    public void onBackClick() {
        super.onBackClick();
        finish();
    }

    @Override
    public void showLoadingState(int state, String msg) {
        super.showLoadingState(state, msg);
        // Hides the list in every state except 2, which loadPositions sets once at least one
        // position is present.
        listView.setVisibility(state == 2 ? View.VISIBLE : View.GONE);
    }
}
