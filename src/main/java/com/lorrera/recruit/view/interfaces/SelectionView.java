/*
 * Screen contract through which a selection list gets its rows or a state.
 */
package com.lorrera.recruit.view.interfaces;

import java.util.List;
import org.json.JSONObject;

/**
 * What the presenter shows through its screen.
 */
public interface SelectionView {
    void setItems(List<JSONObject> items);
    void setState(int number, String text);
}
