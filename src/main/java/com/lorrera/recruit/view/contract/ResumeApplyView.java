/*
 * Screen contract for a paged list of resume applications: the presenter reads paging input, shows
 * progress, and pushes rows, empty states, page results, the invite count and the four status
 * counts.
 */
package com.lorrera.recruit.view.contract;

import java.util.List;
import org.json.JSONObject;

/**
 * What the presenter shows through its screen.
 */
public interface ResumeApplyView {
    int getPageNo();
    String getUpdateFlag();
    void hideProgress();
    void refreshItems(List<JSONObject> items);
    void setEmptyState(int number, String text);
    void setInviteNum(int number);
    void setPageResult(int number, boolean flag);
    void setStatusCounts(int inviteNum, int notReplyNum, int refuseNum, int automaticNum);
    void setTime(String text);
    void showProgress(String text);
}
