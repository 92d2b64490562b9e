/*
 * Screen contract for the home page: the presenter reads paging input, then pushes page and
 * refresh info as JSON, list rows with a flag, search jobs, load results, state and time.
 */
package com.lorrera.recruit.view.contract;

import java.util.List;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * What the presenter shows through its screen.
 */
public interface HomePageView {
    int getPageNo();
    String getUpdateFlag();
    void onLoadResult(boolean flag, int number);
    void refreshList(List<JSONObject> items, boolean flag);
    void setPageInfo(JSONObject data);
    void setRefreshInfo(JSONObject data);
    void setSearchJobs(int number, JSONArray array);
    void setState(int number, String text);
    void setTime(String text);
}
