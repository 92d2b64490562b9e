/*
 * Screen contract for a paged list of automatic applications: the presenter reads paging input,
 * shows or hides loading, then pushes rows, page results, status counts and the refresh time.
 */
package com.lorrera.recruit.view.contract;

import java.util.List;
import org.json.JSONObject;

/**
 * What the presenter shows through its screen.
 */
public interface AutoApplyView {
    int getPageNo();
    String getUpdateFlag();
    void hideLoading();
    void onPageLoaded(int number, boolean flag);
    void setApplyStatus(int inviteNum, int notReplyNum, int refuseNum, int automaticNum);
    void setAutomaticCount(int number);
    void setData(List<JSONObject> items);
    void setLoadState(int number, String text);
    void setRefreshTime(String text);
    void showLoading(String text);
}
