/*
 * Callback through which a message tab's presenter applies filter parameters, shows errors, job
 * lists and messages, and updates a tab's number and text.
 */
package com.lorrera.recruit.view.contract;

import java.util.HashMap;
import java.util.List;
import org.json.JSONArray;

/**
 * What the presenter shows through its screen.
 */
public interface MessageTabCallback {
    void applyFilter(HashMap<String, String> params);
    void showError(String text);
    void showJobList(JSONArray array);
    void showMessages(List<Object> items);
    void updateTab(int number, String text);
}
