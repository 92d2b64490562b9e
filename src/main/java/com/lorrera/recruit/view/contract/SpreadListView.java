/*
 * Screen contract for a paged spread list: the presenter reads paging input and pushes rows, page
 * results, state, time, account overages and the customer phone number.
 */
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
    void setOverages(String accountOverage, String spreadOverage, String couponCount);
    void setTime(String text);
    void showItems(int number, boolean flag);
    void showList(List<JSONObject> items);
    void showState(int number, String text);
}
