/*
 * Fetches a list of JSON objects from an endpoint the caller names and reports the outcome to a
 * SelectionView. attach must run first: it stores the activity and view that loadList uses, and it
 * also empties the list. loadList never clears the list, so repeated loads add to what earlier
 * loads gathered.
 */
package com.lorrera.recruit.presenter;

import android.app.Activity;

import com.lorrera.recruit.utils.NetWorkRequestUtils;
import com.lorrera.recruit.view.interfaces.SelectionView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ApplyListPresenter {
    private List<JSONObject> items;
    private SelectionView view;
    private Activity activity;

    public ApplyListPresenter() {
        this.view = null;
        items = new ArrayList<>();
    }

    public void attach(Activity activity, SelectionView view) {
        this.activity = activity;
        this.view = view;
        items.clear();
    }

    public void loadList(String url) {
        NetWorkRequestUtils.request(activity,url,null,new NetWorkRequestUtils.ResponseCallback() {
            @Override
            public void onResult(String s) {
                try {
                    JSONObject result = new JSONObject(s);
                    // A missing "success" key throws and lands in the catch; so does a missing
                    // data array, which fails at data.length().
                    if (result.getBoolean("success")) {
                        JSONArray data = result.optJSONArray("data");
                        for (int i = 0; i < data.length(); i++) {
                            items.add(data.optJSONObject(i));
                        }
                        // Shows state 2 when the list holds anything, otherwise state 3 with the
                        // "no information" text.
                        view.setState(items.size() > 0 ? 2 : 3, "暂无信息");
                    } else
                        view.setState(3, result.optString("msg"));
                } catch (Exception e) {
                    view.setState(3, "对不起,没找到你要的信息");
                    e.getLocalizedMessage();
                } finally {
                    // Runs on every path, so the view always receives the list, which may be empty
                    // or may hold entries added before a parse failure.
                    view.setItems(items);
                }
            }
        });
    }

}
