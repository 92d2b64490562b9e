/*
 * Screen contract for paged resume search: the presenter reads paging input and pushes rows, page
 * results, load state and refresh time.
 */
package com.lorrera.recruit.view.contract;

import java.util.List;
import org.json.JSONObject;

/**
 * What the presenter shows through its screen.
 */
public interface SearchResumeView {
    int getPageNo();
    String getUpdateFlag();
    void onSearchPageLoaded(int number, boolean flag);
    void setData(List<JSONObject> items);
    void setLoadState(int number, String text);
    void setRefreshTime(String text);
}
