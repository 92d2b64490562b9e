/*
 * Screen contract for a paged interview list: the presenter reads paging input, shows or hides
 * loading, and pushes rows, page results, state text, time and warnings.
 */
package com.lorrera.recruit.view.contract;

import java.util.List;
import org.json.JSONObject;

/**
 * What the presenter shows through its screen.
 */
public interface InterviewListView {
    int getPageNo();
    String getUpdateFlag();
    void hideLoading();
    void onPageLoaded(int number, boolean flag);
    void refreshList(List<JSONObject> items);
    void setState(int number, String text);
    void setTime(String text);
    void showLoading(String text);
    void showWarning(String text);
}
