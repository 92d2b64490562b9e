/*
 * Screen contract for a chat: a loading indicator, access to the report button, and setting the
 * resume id.
 */
package com.lorrera.recruit.view.contract;

import android.widget.ImageView;

/**
 * What the presenter shows through its screen.
 */
public interface ChatView {
    void dismissLoading();
    ImageView getReportButton();
    void setResumeId(String text);
    void showLoading(String text);
}
