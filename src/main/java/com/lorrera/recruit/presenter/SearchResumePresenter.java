/*
 * Sends resume search requests with paging keys and map coordinates, collects matched rows and
 * parallel descriptor maps tagged "search", and reports paging and load state to the view. attach
 * must run first. Unlike a load that clears at the start of the callback, this clears the lists
 * only after a success reply, so a failed refresh keeps the earlier results on screen. On an
 * exception, the load state depends on whether rows are already held.
 */
package com.lorrera.recruit.presenter;

import android.app.Activity;

import com.lorrera.recruit.utils.CoordinateUtils;
import com.lorrera.recruit.utils.NetWorkRequestUtils;
import com.lorrera.recruit.view.contract.SearchResumeView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchResumePresenter {

    private Activity activity;
    private SearchResumeView view;
    private List<JSONObject> items = new ArrayList<JSONObject>();
    private ArrayList<HashMap<String, String>> resumes = new ArrayList<HashMap<String, String>>();

    public void attach(Activity activity, SearchResumeView view) {
        this.activity = activity;
        this.view = view;
    }

    /**
     * 搜索简历
     */
    public void searchResumes(HashMap<String, String> params) {
        if (params == null)
            return;

        // These keys are written into the caller's map, so they persist there between calls.
        params.put("page_pageno", "" + view.getPageNo());
        params.put("page_pagesize", "15");
        params.put("updateflag", view.getUpdateFlag());

        // Coordinates come from CoordinateUtils with the arguments "1" and "2" for map_x and map_y
        // respectively.
        params.put("map_x", CoordinateUtils.getCoordinate("1"));
        params.put("map_y", CoordinateUtils.getCoordinate("2"));

        NetWorkRequestUtils.request(activity, "search_resume", params, new NetWorkRequestUtils.ResponseCallback() {

            @Override
            public void onResult(String result) {
                try {
                    JSONObject obj = new JSONObject(result);
                    if (obj.getBoolean("success")) {
                        // Page 1 or lower replaces the lists; later pages append.
                        if (view.getPageNo() <= 1) {
                            items.clear();
                            resumes.clear();
                        }

                        JSONObject pageObject = obj.optJSONObject("page");
                        boolean pageIsNextPage = pageObject.optBoolean("page_isnextpage");
                        if (view.getPageNo() == 1) {
                            view.setRefreshTime(obj.optString("time"));
                        }

                        // Counts only this page's rows. A missing "data" or "resume_list" leaves
                        // it 0 without raising an exception.
                        int searchCount = 0;
                        JSONObject dataObject = obj.optJSONObject("data");
                        if (dataObject != null) {
                            JSONArray listJson = dataObject.optJSONArray("resume_list");
                            if (listJson != null) {
                                searchCount = listJson.length();

                                for (int i = 0; i < listJson.length(); i++) {
                                    JSONObject jsonObject = listJson.optJSONObject(i);

                                    // Each map sits at the same index as its row in items.
                                    HashMap<String, String> map = new HashMap<String, String>();
                                    map.put("resume_src", "search");
                                    map.put("resume_id", jsonObject.optString("resume_id"));
                                    resumes.add(map);
                                    items.add(jsonObject);
                                }
                            }

                        }

                        view.onSearchPageLoaded(searchCount, pageIsNextPage);
                        view.setLoadState(items.size() > 0 ? 2 : 3, "暂无信息");
                    } else {
                        view.setLoadState(3, obj.optString("msg"));
                    }

                } catch (Exception e) {

                    // Earlier rows keep state 2 after a failure; with no rows, state 3 is set.
                    if (items != null && items.size() > 0) {
                        view.setLoadState(2, "");
                    } else {
                        view.setLoadState(3, "");
                    }


                    e.getLocalizedMessage();
                } finally {
                    // Always runs, so the view receives the list whatever the outcome.
                    view.setData(items);
                }
            }
        });
    }



    /**
     * Returns the live list that later searches keep changing.
     */
    public ArrayList<HashMap<String, String>> getResumes() {
        return resumes;
    }


}
