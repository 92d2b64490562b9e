/*
 * Screen contract for a paged download list: the presenter reads the page number and update flag,
 * shows or hides loading, then pushes rows, the download count, page results and time.
 */
package com.lorrera.recruit.view.contract;

import java.util.List;
import org.json.JSONObject;

/**
 * What the presenter shows through its screen.
 */
public interface DownloadListView {
    int getPageNo();
    String getUpdateFlag();
    void hideLoading();
    void onPageLoaded(int number, boolean flag);
    void setData(List<JSONObject> items);
    void setDownloadCount(int number);
    void setLoadState(int number, String text);
    void setRefreshTime(String text);
    void showLoading(String text);
}
