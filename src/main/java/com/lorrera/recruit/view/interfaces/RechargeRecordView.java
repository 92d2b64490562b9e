/*
 * Screen contract for paged recharge records: the presenter reads the page and update flag, then
 * pushes rows, page results, state, time and the account resource summary.
 */
package com.lorrera.recruit.view.interfaces;

import java.util.List;
import org.json.JSONObject;

/**
 * What the presenter shows through its screen.
 */
public interface RechargeRecordView {
    int getPage();
    String getUpdateFlag();
    void setItems(List<JSONObject> items);
    void setPageResult(int number, boolean flag);
    void setResource(String account, String rechargeNum, String amount);
    void setState(int number, String text);
    void setTime(String text);
}
