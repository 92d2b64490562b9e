/*
 * Screen contract for a paged list: the presenter reads paging input, shows progress, and pushes
 * rows, page result, empty state, refresh time and a delete-confirmation text.
 */
package com.lorrera.recruit.view.contract;

import java.util.List;
import org.json.JSONObject;

/**
 * What the presenter shows through its screen.
 */
public interface EndRecruitView {
    int getPageNo();
    String getUpdateFlag();
    void hideProgress();
    void refreshItems(List<JSONObject> items);
    void setEmptyState(int number, String text);
    void setPageResult(int number, boolean flag);
    void setTime(String text);
    void showDeleteConfirm(String text);
    void showProgress(String text);
}
