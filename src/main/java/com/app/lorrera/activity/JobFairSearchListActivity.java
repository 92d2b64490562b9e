/*
 * Paged search of one job fair's positions. The keyword and the fair's date_url come from the
 * intent's parameter map, and the keyword also serves as the title. Each "searchJobs" request
 * carries both through putParams, and JobFairSearchAdapter also receives the date_url and shows
 * the results.
 */
package com.app.lorrera.activity;

import android.os.Bundle;

import com.app.lorrera.R;
import com.app.lorrera.activity.adapter.JobFairSearchAdapter;
import com.app.lorrera.utils.CommonUtils;

import java.util.HashMap;

/**
 * 招聘会职位搜索结果: the positions of the fair on "date_url" that match "keyword" (extras map).
 */
public class JobFairSearchListActivity extends PagedListActivity {
    private JobFairSearchAdapter adapter;
    private String keyword, dateUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_job_fair_search_list);
        initTitleBar();
        initLoadingViews();
        initLoadingFailViews();
        HashMap<String, String> extras = CommonUtils.getIntentParams(this);
        keyword = CommonUtils.getMapValue(extras, "keyword");
        dateUrl = CommonUtils.getMapValue(extras, "date_url");
        setTitle(keyword);
        adapter = new JobFairSearchAdapter(this);
        // Set before initPagedList, so the adapter has the fair's date before any rows arrive.
        adapter.setDateUrl(dateUrl);
        initPagedList(adapter, "searchJobs", "没有找到相关职位！");
    }

    @Override
    protected void putParams(HashMap<String, String> params) {
        // The request sends the date_url value under the name "date".
        params.put("date", dateUrl);
        params.put("keyword", keyword);
    }

    @Override
    protected void showItems() {
        adapter.setItems(items);
    }
}
