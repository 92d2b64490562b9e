/*
 * Loads the activity list one page at a time, keeps the entries from every page in one list, and
 * passes the result to the view. init must run before loadActivities, because both the request and
 * its callback use the stored Activity and view. The callback does the following in order: it
 * empties the list on page 1, appends the page's "list" entries, reports the page size and
 * next-page flag, forwards any "advise_list" picture and link pairs, and sets a state code. A
 * finally block then hands the whole list to showList, whatever the outcome. hasItems reads the
 * same list.
 */
package com.lorrera.recruit.presenter;

import android.app.Activity;

import com.lorrera.recruit.utils.NetWorkRequestUtils;
import com.lorrera.recruit.view.contract.ActivityListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActivityListPresenter {

    private ActivityListView view;
    /**
     * Holds the entries from every page. It is emptied only inside the callback when the view's
     * page number is 1 or less, so page 2 and later pages append to it.
     */
    private List<JSONObject> items = new ArrayList<>();
    private Activity activity;
    /**
     * The same map is reused by every call. Its three keys are overwritten each time, so values
     * never pile up.
     */
    private HashMap<String, String> params = new HashMap<>();

    public void init(Activity activity, ActivityListView view) {
        this.activity = activity;
        this.view = view;
    }

    public void loadActivities() {
        // The page number is read here for the request and read again inside the callback. The
        // clear step and the time update follow whatever the view reports at callback time.
        params.put("page_pageno", view.getPageNo() + "");
        params.put("page_pagesize", "15");
        params.put("updateflag", view.getUpdateFlag());

        NetWorkRequestUtils.request(activity, "activity_list", params,
                new NetWorkRequestUtils.ResponseCallback() {
                    @Override
                    public void onResult(String response) {
                        try {
                            // The list is cleared before parsing. A failed first-page response
                            // therefore leaves an empty list, and the finally block still passes
                            // it to showList.
                            if (view.getPageNo() <= 1) items.clear();
                            JSONObject object = new JSONObject(response);

                            if (object.getBoolean("success")) {
                                JSONObject jsonObject = object.optJSONObject("page");
                                boolean isNext = jsonObject.optBoolean("page_isnextpage");
                                // Only the first page sends its "time" value to the view.
                                if (view.getPageNo() == 1) view.setTime(object.optString("time"));

                                JSONObject resultObject = object.optJSONObject("data");
                                JSONArray jsonArray = resultObject.optJSONArray("list");

                                for (int i = 0; i < jsonArray.length(); i++) {
                                    items.add(jsonArray.getJSONObject(i));
                                }
                                // Receives the count from this page only, not the total held. For
                                // example, 15 new rows on page 2 report 15 while items holds 30.
                                view.showItems(jsonArray.length(), isNext);
                                JSONArray jsonArray1 = resultObject.optJSONArray("advise_list");
                                // Skipped when the key is absent or the array is empty. In that
                                // case showAdvise is not called at all.
                                if (jsonArray1 != null && jsonArray1.length() > 0) {
                                    List<String> imgUrls = new ArrayList<>();
                                    List<String> linkUrls = new ArrayList<>();
                                    // Both lists stay index-aligned, so picture i pairs with link
                                    // i. A missing field is added as an empty string through
                                    // optString.
                                    for (int i = 0; i < jsonArray1.length(); i++) {
                                        JSONObject jsonObject1 = jsonArray1.optJSONObject(i);
                                        imgUrls.add(jsonObject1.optString("picture"));
                                        linkUrls.add(jsonObject1.optString("link"));
                                    }
                                    view.showAdvise(imgUrls, linkUrls);
                                }

                                // Sends state 2 when the held list has any entry, otherwise 3 with
                                // the fixed placeholder text. Because the check covers the whole
                                // list, an empty page 3 still gives 2 if earlier pages loaded
                                // entries.
                                view.showState(items.size() > 0 ? 2 : 3, "暂无信息");
                            }else view.showState(3, object.optString("msg"));
                        } catch (Exception e) {
                            // Any exception lands here with code 3 and an empty message, for
                            // example a missing "success" key or a null "page" or "data" object.
                            view.showState(3, "");
                            e.getLocalizedMessage();
                        } finally {
                            // Runs on every outcome. The view always gets the current list,
                            // including entries from earlier pages when a later page fails.
                            view.showList(items);
                        }
                    }
                });
    }

    /**
     * Returns true once any page has added an entry and no later page-1 response has cleared it.
     */
    public boolean hasItems() {
        return items.size() > 0;
    }
}
