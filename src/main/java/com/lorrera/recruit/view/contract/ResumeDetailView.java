/*
 * Screen contract for one resume's detail: the presenter shows loading and state, and pushes the
 * detail data, download result, status and bottom bar. It reports favorite, report and read
 * changes, or asks the screen to go back.
 */
package com.lorrera.recruit.view.contract;

import android.app.Activity;
import org.json.JSONObject;

/**
 * What the presenter shows through its screen.
 */
public interface ResumeDetailView {
    void hideLoading();
    void onFavoriteChanged();
    void onReportSuccess();
    void goBack();
    void onResumeDownloaded(JSONObject data, String text);
    void onResumeRead();
    void showState(int number, String text);
    void showLoading(String text);
    void showResumeDetail(JSONObject data);
    void showTipDialog(Activity activity, String text);
    void updateBottom(int number);
    void updateStatus(String text);
}
