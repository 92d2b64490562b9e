/*
 * Screen contract for a paged blacklist: the presenter reads the page number and update flag, may
 * set the flag, and pushes rows, page results and loading.
 */
package com.lorrera.recruit.view.contract;

import java.util.List;
import org.json.JSONObject;

/**
 * What the presenter shows through its screen.
 */
public interface BlackListView {
    int getPageNo();
    String getUpdateFlag();
    void hideLoading();
    void onPageLoaded(int number, boolean flag);
    void refreshList(List<JSONObject> items);
    void setUpdateFlag(String text);
    void showLoading(String text);
    void showPageState(int number, String text);
}
