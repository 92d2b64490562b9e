/*
 * Screen contract for a paged resume list: the presenter reads the page and update flag, shows
 * loading, and pushes rows, page results, state, time, the refuse count and the four application
 * status counts.
 */
package com.lorrera.recruit.view.interfaces;

import java.util.List;
import org.json.JSONObject;

/**
 * What the presenter shows through its screen.
 */
public interface ResumeListView {
    int getPage();
    String getUpdateFlag();
    void hideLoading();
    void setApplyStatus(int inviteNum, int notReplyNum, int refuseNum, int automaticNum);
    void setItems(List<JSONObject> items);
    void setPageResult(int number, boolean flag);
    void setRefuseCount(int number);
    void setState(int number, String text);
    void setTime(String text);
    void showLoading(String text);
}
