/*
 * Screen contract for a paged position list: the presenter reads paging input, shows loading, and
 * pushes rows, status, refresh time, the refresh-all state, and a job's promotion info given by
 * id, key, value and where.
 */
package com.lorrera.recruit.view.contract;

import java.util.List;
import org.json.JSONObject;

/**
 * What the presenter shows through its screen.
 */
public interface PositionListView {
    int getPageNo();
    String getUpdateFlag();
    void hideLoading();
    void onPageLoaded(int number, boolean flag);
    void setData(List<JSONObject> items);
    void setPromotionInfo(String jobId, String key, String value, String where);
    void setRefreshAllState(String showRefreshAll, String selectMode);
    void setRefreshTime(String text);
    void showLoading(String text);
    void showStatus(int number, String text);
}
