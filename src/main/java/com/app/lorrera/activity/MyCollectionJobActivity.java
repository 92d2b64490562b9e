/*
 * Paged list of the user's collected jobs from "get_job_favourite", shown by MyCollectionAdapter.
 * Each time rows are shown, a parallel list of job-detail parameter maps is rebuilt, so row i and
 * slideParams entry i describe the same job. The adapter's ActivityHelper reports back through the
 * ActivityCallback methods, which redraw the list or show and hide the loading dialog. Returning
 * from a job detail reloads the whole list.
 */
package com.app.lorrera.activity;

import android.content.Intent;
import android.os.Bundle;

import com.app.lorrera.R;
import com.app.lorrera.activity.adapter.MyCollectionAdapter;
import com.app.lorrera.utils.ActivityHelper;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 收藏的职位: the user's collected jobs; a row opens the job, swiping deletes it (MyCollectionAdapter).
 */
public class MyCollectionJobActivity extends PagedListActivity implements ActivityHelper.ActivityCallback {
    private MyCollectionAdapter adapter;
    /**
     * Kept in step with items: cleared and rebuilt in full on every showItems.
     */
    private ArrayList<HashMap<String, String>> slideParams = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_collection_job);
        initTitleBar();
        initLoadingViews();
        initLoadingFailViews();
        setTitle("收藏的职位");
        adapter = new MyCollectionAdapter(this, new ActivityHelper(this));
        initPagedList(adapter, "get_job_favourite", "没有收藏的职位，去找找自己心仪的职位吧！");
    }

    @Override
    protected void showItems() {
        slideParams.clear();
        for (JSONObject job : items) {
            // Only job_flag comes from the row; every other argument is the same for every job.
            slideParams.add(JobDetailSlideActivity.buildJobParams(MyCollectionJobActivity.class.getSimpleName(), job.optString("job_flag"), "", "", null));
        }
        adapter.setData(items, slideParams);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 260: back from the job detail, where the job may have been un-collected or applied for.
        if (requestCode == 260) {
            // Reloads whatever result code comes back.
            reload();
        }
    }

    /** Called by MyCollectionAdapter when the last row was deleted. */
    public void showPageState(int state, String msg) {
        showLoadingState(state, msg);
    }

    @Override
    public void onDataChanged() {
        // Redraws the current rows without a new request.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void showLoading(String message) {
        showLoadingDialog(message);
    }

    @Override
    public void hideLoading() {
        dismissLoadingDialog();
    }
}
