/*
 * Screen contract for a paged activity list: the presenter reads the page number and update flag,
 * then pushes banners, items, load results and state text.
 */
package com.lorrera.recruit.view.contract;

import java.util.List;
import org.json.JSONObject;

/**
 * What the presenter shows through its screen.
 */
public interface ActivityListView {
    int getPageNo();
    String getUpdateFlag();
    void setTime(String text);
    void showAdvise(List<String> allPicUrls, List<String> allLinkUrls);
    void showItems(int number, boolean flag);
    void showList(List<JSONObject> items);
    void showState(int number, String text);
}
