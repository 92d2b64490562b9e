/*
 * Loads pages of courses filtered by a course attribute and collects them for the view. The
 * attribute travels inside the endpoint string, while the paging values go in a reused params map.
 * The callback empties the list on page 1, appends the page's "list" entries, reports the page
 * size and next-page flag, and sets a state code. After the state code it also passes the "total"
 * field to setTotal. showList receives the collected list in every outcome, and init must run
 * first.
 */
package com.lorrera.recruit.presenter;

import android.app.Activity;

import com.lorrera.recruit.utils.NetWorkRequestUtils;
import com.lorrera.recruit.view.contract.CourseListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CourseListPresenter {

    private CourseListView view;
    private List<JSONObject> items = new ArrayList<>();
    private Activity activity;
    private HashMap<String, String> params = new HashMap<>();

    public void init(Activity activity, CourseListView view) {
        this.activity = activity;
        this.view = view;
    }

    /**
     * course_attr is joined to the endpoint as-is, so "2" gives "course_list&course_attr=2". A
     * null argument becomes the text "null".
     */
    public void loadCourses(String course_attr) {
        params.put("page_pageno", view.getPageNo() + "");
        params.put("page_pagesize", "15");
        params.put("updateflag", view.getUpdateFlag());

        NetWorkRequestUtils.request(activity, "course_list&course_attr=" + course_attr, params,
                new NetWorkRequestUtils.ResponseCallback() {
                    @Override
                    public void onResult(String response) {
                        try {
                            // On page 1 or lower the list is reset before parsing, so a refresh
                            // replaces the entries instead of appending.
                            if (view.getPageNo() <= 1) items.clear();
                            JSONObject object = new JSONObject(response);

                            if (object.getBoolean("success")) {
                                JSONObject jsonObject = object.optJSONObject("page");
                                boolean isNext = jsonObject.optBoolean("page_isnextpage");
                                if (view.getPageNo() == 1) view.setTime(object.optString("time"));

                                JSONObject resultObject = object.optJSONObject("data");
                                // optString gives an empty string when "total" is missing, so
                                // setTotal still receives a value.
                                String total = resultObject.optString("total");
                                JSONArray jsonArray = resultObject.optJSONArray("list");

                                for (int i = 0; i < jsonArray.length(); i++) {
                                    items.add(jsonArray.getJSONObject(i));
                                }
                                // Reports only this page's entry count, together with the server's
                                // next-page flag.
                                view.showItems(jsonArray.length(), isNext);
                                // Sends state 2 if any page so far has produced an entry,
                                // otherwise 3 with the placeholder text.
                                view.showState(items.size() > 0 ? 2 : 3, "暂无信息");
                                // Called only on success. An error reply or a parse failure leaves
                                // the previous total in place.
                                view.setTotal(total);
                            }else{
                                view.showState(3, object.optString("msg"));
                            }
                        } catch (Exception e) {
                            // Missing keys surface as exceptions from getBoolean or null object
                            // reads and end here with state 3 and no text.
                            view.showState(3, "");
                            e.getLocalizedMessage();
                        } finally {
                            // Always hands over the list, even after a failure, so entries from
                            // earlier pages stay shown.
                            view.showList(items);
                        }
                    }
                });
    }

    /**
     * Reads the held list, which only a page-1 callback empties.
     */
    public boolean hasItems() {
        return items.size() > 0;
    }
}
