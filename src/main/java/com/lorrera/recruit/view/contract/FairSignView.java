/*
 * Screen contract for the paged fair sign-in list: the presenter reads the page number and pushes
 * rows, page results, status and time.
 */
package com.lorrera.recruit.view.contract;

import java.util.List;
import org.json.JSONObject;

/**
 * What the presenter shows through its screen.
 */
public interface FairSignView {
    int getPageNo();
    void onPageLoaded(int number, boolean flag);
    void setData(List<JSONObject> items);
    void setRefreshTime(String text);
    void showStatus(int number, String text);
}
