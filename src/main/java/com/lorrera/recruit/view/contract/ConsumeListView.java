/*
 * Screen contract for a paged consumption record: the presenter reads the page number and update
 * flag, then pushes balances, rows, page results, load state and refresh time.
 */
package com.lorrera.recruit.view.contract;

import java.util.List;
import org.json.JSONObject;

/**
 * What the presenter shows through its screen.
 */
public interface ConsumeListView {
    int getPageNo();
    String getUpdateFlag();
    void onPageLoaded(int number, boolean flag);
    void setBalance(String accountOverage, String spreadOverage, String couponCount);
    void setData(List<JSONObject> items);
    void setLoadState(int number, String text);
    void setRefreshTime(String text);
}
