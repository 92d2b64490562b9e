/*
 * Screen contract for the paged list of unanswered applications. Beyond paging input, the
 * presenter also reads the filter status and request parameters, and may write back the page
 * number and update flag. It reaches the stop-job container and title view directly, and pushes
 * the header reply rate, rows, counts and states.
 */
package com.lorrera.recruit.view.contract;

import android.widget.LinearLayout;
import android.widget.TextView;
import java.util.HashMap;
import java.util.List;
import org.json.JSONObject;

/**
 * What the presenter shows through its screen.
 */
public interface NotReplyView {
    int getFilterStatus();
    int getPageNo();
    HashMap<String, String> getRequestParams();
    LinearLayout getStopJobContainer();
    TextView getStopJobTitleView();
    String getUpdateFlag();
    void hideLoading();
    void onPageLoaded(int number, boolean flag);
    void openStopJob(String station, String jobId);
    void refreshList(List<JSONObject> items);
    void setPageNo(int number);
    void setUpdateFlag(String text);
    void showHeader(String replyRate, String stopJobs);
    void showListState(int number);
    void showLoading(String text);
    void showPageState(int number, String text);
    void updateNotReplyCount(int number);
    void updateStatusCounts(int inviteNum, int notReplyNum, int refuseNum, int automaticNum);
}
