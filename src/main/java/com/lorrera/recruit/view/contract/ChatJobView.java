/*
 * Screen contract through which a chat's jobs are shown, or a load state.
 */
package com.lorrera.recruit.view.contract;

import java.util.List;
import org.json.JSONObject;

/**
 * What the presenter shows through its screen.
 */
public interface ChatJobView {
    void showChatJobs(List<JSONObject> items);
    void showLoadState(int number, String text);
}
