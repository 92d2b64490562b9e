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
    void setPromotionInfo(String text1, String text2, String text3, String text4);
    void setRefreshAllState(String text1, String text2);
    void setRefreshTime(String text);
    void showLoading(String text);
    void showStatus(int number, String text);
}
