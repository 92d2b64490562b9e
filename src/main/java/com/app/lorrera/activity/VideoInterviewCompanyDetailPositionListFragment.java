/*
 * Shows the jobs a company is recruiting for, fetched from the "netfair_job_recruit" endpoint in
 * one large page. The caller's parameter map travels through the fragment arguments into params,
 * which then carries the paging keys on every request and is returned as is by getParams. Each
 * time onCreateView runs it shows the loading state and requests data. The response fills dataList
 * and jobSortList, which the finally block always hands to the adapter. refresh resets paging so
 * the next response replaces the list instead of appending to it.
 */
package com.app.lorrera.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.app.lorrera.NetWorkRequest;
import com.app.lorrera.R;
import com.app.lorrera.activity.adapter.VideoInterviewCompanyDetailPositionAdapter;
import com.app.lorrera.callback.StringCallback;
import com.app.lorrera.utils.CommonUtils;
import com.app.lorrera.utils.LogUtils;
import com.app.lorrera.utils.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 视频面试公司详情页-招聘中的职位
 */

public class VideoInterviewCompanyDetailPositionListFragment extends BaseFragment{

    private View rootView;
    private RecyclerView recyclerView;
    private VideoInterviewCompanyDetailPositionAdapter adapter;

    /**
     * Replaced in onCreate when arguments exist; the same map is then reused and changed by each
     * loadData call.
     */
    private HashMap<String,String> params=new HashMap<>();
    private List<JSONObject> dataList=new ArrayList<>();
    /**
     * Kept from the first response that carries a "jobsort_list" array; later responses never
     * overwrite it.
     */
    private JSONArray jobSortList=null;

    public static VideoInterviewCompanyDetailPositionListFragment newInstance(HashMap<String,String> params){
        VideoInterviewCompanyDetailPositionListFragment fragment=new VideoInterviewCompanyDetailPositionListFragment();
        // With null params no arguments are set, so the fragment keeps its own empty map and both
        // "sid" and the request start with no caller values.
        if(params!=null){
            Bundle bundle=new Bundle();
            bundle.putSerializable("data",params);
            fragment.setArguments(bundle);
        }
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if(getArguments()!=null){
            // Read before super.onCreate so params is in place before onCreateView builds the
            // adapter with its "sid".
            params=(HashMap<String, String>) getArguments().getSerializable("data");
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is cached across view recreations, so it must be detached from its old
        // parent before it is returned; a view can have only one parent and adding it again would
        // throw.
        if(rootView==null){
            rootView=inflater.inflate(R.layout.fragment_video_interview_company_detail_position,container,false);
            initViews();
        }
        ViewGroup parent=(ViewGroup) rootView.getParent();
        if(parent!=null){
            parent.removeView(rootView);
        }
        // Every view creation shows the loading state and requests the data again.
        showLoadingStateOnly(1);
        loadData();
        return rootView;
    }

    private void initViews(){
        initLoadingFailViews(rootView);
        initLoadingViews(rootView);

        initRecyclerView();
    }

    private void initRecyclerView(){
        recyclerView=(RecyclerView) findChildView(rootView, R.id.listView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter=new VideoInterviewCompanyDetailPositionAdapter(getActivity(),this);
        // The sid comes from params, which is why onCreate has to read the arguments before the
        // view is built.
        adapter.setSid(CommonUtils.getMapValue(params,"sid"));
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
    }

    private void loadData(){
        // pageIndex and pageTitle are inherited paging state; the page size is fixed at 500, so
        // the list normally arrives in one request.
        params.put("page_pageno",""+pageIndex);
        params.put("page_pagesize","500");
        params.put("updateflag",pageTitle);
        NetWorkRequest.request(getActivity(),"netfair_job_recruit",params, new StringCallback() {
            @Override
            public void onResponse(String response) {
                try{
                    JSONObject json=new JSONObject(response);

                    boolean success=json.optBoolean("success");
                    if(success){
                        // A first-page response stores the server "time" in pageTitle, which is
                        // sent as "updateflag" on later requests, and clears the old rows; other
                        // pages append.
                        if(pageIndex<=1){
                            pageIndex=1;
                            pageTitle=json.optString("time");

                            dataList.clear();
                        }

                        JSONObject data=json.optJSONObject("data");
                        JSONArray jobList=data.optJSONArray("data");

                        int length=jobList.length();
                        for(int i=0;i<length;i++){
                            JSONObject item=jobList.optJSONObject(i);
                            dataList.add(item);
                        }

                        if(jobSortList==null){
                            jobSortList=data.optJSONArray("jobsort_list");
                        }
                    }

                    // If rows already exist, a failed request keeps them visible and only shows a
                    // toast; with no rows, status 3 shows the empty-list tip on success or the
                    // server "msg" on failure.
                    if(dataList.size()>0){
                        showLoadingStateOnly(2);
                        if(!success){
                            ToastUtils.showToast("加载数据失败!");
                        }
                    }else{
                        String tip=(success ? "该公司暂时没有招聘职位!" : json.optString("msg"));
                        showLoadingState(3,tip);
                    }
                }catch(JSONException e){
                    showLoadingState(3,"对不起，没找到您要的信息！");
                    LogUtils.logError(e.getLocalizedMessage());
                }finally {
                    // Runs even after a parse error, so the adapter always matches dataList.
                    adapter.setData(dataList,jobSortList);
                }
            }
        });
    }

    /**
     * Returns the live map, including the paging keys that loadData added.
     */
    public HashMap<String,String> getParams(){
        return params;
    }

    @Override
    public void showLoadingStateOnly(int status) {
        super.showLoadingStateOnly(status);
        // Only status 2 shows the list; the loading and failure states hide it. The first call
        // comes from onCreateView after initViews has set recyclerView.
        recyclerView.setVisibility(status==2 ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onLoadingFailClick() {
        super.onLoadingFailClick();
        refresh();
    }

    public void refresh(){
        // Page 1 with an empty pageTitle makes the next response clear dataList and store a new
        // time.
        pageIndex=1;
        pageTitle="";
        showLoadingStateOnly(1);
        loadData();
    }
}
