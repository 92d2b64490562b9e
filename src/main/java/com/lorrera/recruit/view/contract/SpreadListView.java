package com.lorrera.recruit.view.contract;

import java.util.List;
import org.json.JSONObject;

/**
 * What the presenter shows through its screen.
 */
public interface SpreadListView {
    int getPageNo();
    String getUpdateFlag();
    void setCustomerTel(String text);
    void setOverages(String text1, String text2, String text3);
    void setTime(String text);
    void showItems(int number, boolean flag);
    void showList(List<JSONObject> items);
    void showState(int number, String text);
}
