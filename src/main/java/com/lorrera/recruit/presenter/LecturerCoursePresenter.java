/*
 * Loads pages of courses for one resume id and keeps every page's entries in a single list for the
 * view. init stores the Activity and view that the request and callback rely on. The callback
 * resets the list on page 1, adds the page's "list" array, and reports the page count and
 * next-page flag. It then picks state 2 or 3 and, in a finally block, gives the whole list to
 * showList.
 */
package com.lorrera.recruit.presenter;

import android.app.Activity;

import com.lorrera.recruit.utils.NetWorkRequestUtils;
import com.lorrera.recruit.view.contract.LecturerCourseView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class LecturerCoursePresenter {

    private Activity activity;
    private LecturerCourseView view;
    private List<JSONObject> items = new ArrayList<>();
    private HashMap<String, String> params = new HashMap<>();

    public void init(Activity activity, LecturerCourseView view) {
        this.activity = activity;
        this.view = view;
    }

    /**
     * The resume id goes into the endpoint string. Page number, a fixed size of 15 and the update
     * flag go in params.
     */
    public void loadLecturerCourses(String resume_id) {
        params.put("page_pageno", view.getPageNo() + "");
        params.put("page_pagesize", "15");
        params.put("updateflag", view.getUpdateFlag());

        NetWorkRequestUtils.request(activity, "lecturer_course&resume_id=" + resume_id, params,
                new NetWorkRequestUtils.ResponseCallback() {
                    @Override
                    public void onResult(String response) {
                        try {
                            // A page number of 1 or below clears earlier entries before the new
                            // page is parsed.
                            if (view.getPageNo() <= 1) items.clear();
                            JSONObject object = new JSONObject(response);
                            if (object.getBoolean("success")) {
                                // A missing "page" object makes this line throw, and the catch
                                // then shows state 3.
                                boolean isNext = object.optJSONObject("page")
                                        .optBoolean("page_isnextpage");
                                // The "time" value is forwarded only when the first page arrives.
                                if (view.getPageNo() == 1) view.setTime(object.optString("time"));

                                JSONObject jsonObject = object.optJSONObject("data");
                                JSONArray jsonArray = jsonObject.optJSONArray("list");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    items.add(jsonArray.getJSONObject(i));
                                }
                                // The count refers to this page alone. For example, a 4-entry last
                                // page reports 4 with the flag false.
                                view.showItems(jsonArray.length(), isNext);
                                // State 2 if anything has been collected so far, otherwise 3 with
                                // the placeholder text.
                                view.showState(items.size() > 0 ? 2 : 3, "暂无信息");
                            } else {
                                // On an unsuccessful reply the server's "msg" text is shown with
                                // state 3.
                                view.showState(3, object.optString("msg"));
                            }
                        } catch (Exception e) {
                            // Exceptions are reduced to state 3 with no message.
                            view.showState(3, "");
                            e.getLocalizedMessage();
                        } finally {
                            // The collected list is passed on no matter how parsing ended.
                            view.showList(items);
                        }
                    }
                });
    }

    /**
     * Reports whether the collected list is non-empty.
     */
    public boolean hasItems() {
        return items.size() > 0;
    }
}
