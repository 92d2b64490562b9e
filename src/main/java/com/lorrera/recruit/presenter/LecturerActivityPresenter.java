/*
 * Loads pages of activities belonging to one resume id and collects them for the view. The id is
 * appended to the endpoint name, and the paging values go in a params map that every call reuses.
 * The callback empties the list on page 1, appends the page's "list" array, reports the page count
 * and next-page flag, and sets a state code. A finally block always passes the full list to
 * showList. init must be called before loading.
 */
package com.lorrera.recruit.presenter;

import android.app.Activity;

import com.lorrera.recruit.utils.NetWorkRequestUtils;
import com.lorrera.recruit.view.contract.LecturerActivityView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class LecturerActivityPresenter {

    private Activity activity;
    private LecturerActivityView view;
    private List<JSONObject> items = new ArrayList<>();
    private HashMap<String, String> params = new HashMap<>();

    public void init(Activity activity, LecturerActivityView view) {
        this.activity = activity;
        this.view = view;
    }

    /**
     * resume_id is joined into the endpoint text, for example "lecturer_activity&resume_id=7".
     */
    public void loadLecturerActivities(String resume_id) {
        params.put("page_pageno", view.getPageNo() + "");
        params.put("page_pagesize", "15");
        params.put("updateflag", view.getUpdateFlag());

        NetWorkRequestUtils.request(activity, "lecturer_activity&resume_id=" + resume_id, params,
                new NetWorkRequestUtils.ResponseCallback() {
                    @Override
                    public void onResult(String response) {
                        try {
                            // Page 1 or lower starts a fresh list. Higher pages add to what
                            // earlier calls stored.
                            if (view.getPageNo() <= 1) items.clear();
                            JSONObject object = new JSONObject(response);
                            if (object.getBoolean("success")) {
                                // If "page" is absent, optJSONObject returns null and this chained
                                // call throws. Control then goes to the catch, which sets state 3.
                                boolean isNext = object.optJSONObject("page")
                                        .optBoolean("page_isnextpage");
                                // Only the first page updates the time shown by the view.
                                if (view.getPageNo() == 1) view.setTime(object.optString("time"));

                                JSONObject jsonObject = object.optJSONObject("data");
                                JSONArray jsonArray = jsonObject.optJSONArray("list");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    items.add(jsonArray.getJSONObject(i));
                                }
                                // Passes this page's count, not the collected size, plus the
                                // next-page flag from the server.
                                view.showItems(jsonArray.length(), isNext);
                                // Uses state 2 when the collected list is non-empty, otherwise 3
                                // with the fixed placeholder text.
                                view.showState(items.size() > 0 ? 2 : 3, "暂无信息");
                            } else {
                                // A false "success" passes the server's "msg", or an empty string
                                // if it has none.
                                view.showState(3, object.optString("msg"));
                            }
                        } catch (Exception e) {
                            // Parse errors and missing objects all end with state 3 and an empty
                            // message.
                            view.showState(3, "");
                            e.getLocalizedMessage();
                        } finally {
                            // Runs after success, error reply or exception alike.
                            view.showList(items);
                        }
                    }
                });
    }

    /**
     * True while the collected list holds at least one entry.
     */
    public boolean hasItems() {
        return items.size() > 0;
    }
}
