/*
 * Loads the current job fair with one request and shows it in a list: the fair's time, address and
 * route go into a header view, and each entry of the nested data array becomes a list row.
 * initViews must run before loadJobFairs, because the response callback writes into the header
 * views and the adapter that initViews creates. The network callback, the retry click and the
 * loading-state override all share the jobFairs list and the list view. The list is visible only
 * while the loading state is 2.
 */
package com.app.lorrera.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.app.lorrera.NetWorkRequest;
import com.app.lorrera.R;
import com.app.lorrera.activity.adapter.JobFairDateAdapter;
import com.app.lorrera.callback.StringCallback;
import com.app.lorrera.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 招聘会信息
 */
public class JobFairActivity extends BaseActivity {

    private ListView listView;
    private TextView recruitTimeView, recruitAddressView, recruitBusLineView;
    private JobFairDateAdapter adapter;
    /**
     * Rows collected from responses and handed to the adapter; loads only ever add to it.
     */
    private List<JSONObject> jobFairs = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_job_fair);
        initViews();
        loadJobFairs();
    }

    private void initViews() {
        initTitleBar();
        initLoadingFailViews();
        initLoadingViews();
        setTitle("招聘会");
        listView = findView(R.id.listView);
        // The header is added before setAdapter, which older ListView versions require for header
        // views to show.
        View view = LayoutInflater.from(this).inflate(R.layout.item_job_fair_header, null);
        recruitTimeView = findChildView(view, R.id.tv_recruitTime);
        recruitAddressView = findChildView(view, R.id.tv_recruitAddress);
        recruitBusLineView = findChildView(view, R.id.tv_recruitBusLine);
        listView.addHeaderView(view);
        adapter = new JobFairDateAdapter(this);
        listView.setAdapter(adapter);
    }

    private void loadJobFairs() {
        showLoadingStateOnly(1);
        // The request takes no parameters; everything below runs when the response string arrives.
        NetWorkRequest.request(this, "getFair", null, new StringCallback() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonResult = new JSONObject(response);
                    // When success is false or missing, the server's msg is shown in state 3; if
                    // msg is absent, getString throws and the catch only logs.
                    if (jsonResult.optBoolean("success")) {
                        JSONObject jsonObject = jsonResult.optJSONObject("data");
                        // getString throws if time is missing, which skips the rows entirely;
                        // address and way use optString and fall back to an empty string.
                        recruitTimeView.setText(jsonObject.getString("time"));
                        recruitAddressView.setText(jsonObject.optString("address"));
                        recruitBusLineView.setText(jsonObject.optString("way"));
                        // The rows sit in a data array nested inside the top-level data object.
                        JSONArray jsonArray = jsonResult.getJSONObject("data").getJSONArray("data");
                        for (int i = 0; i < jsonArray.length(); i++)
                            jobFairs.add(jsonArray.optJSONObject(i));
                        if (jsonArray.length() > 0)
                            showLoadingStateOnly(2);
                        else
                            showLoadingState(3, "暂时没有新的招聘会");
                    } else
                        showLoadingState(3, jsonResult.getString("msg"));
                } catch (JSONException e) {
                    LogUtils.logError(e.getLocalizedMessage());
                } finally {
                    // Runs on every outcome, so the adapter gets whatever rows were added before
                    // any parse failure.
                    adapter.setItems(jobFairs);
                }
            }
        });
    }

    @Override
    public void onBackClick() {
        super.onBackClick();
        finish();
    }

    @Override
    public void onLoadingFailClick() {
        super.onLoadingFailClick();
        // loadJobFairs sets state 1 again itself, so calling it here is enough for the retry to
        // start.
        showLoadingStateOnly(1);
        loadJobFairs();
    }

    @Override
    public void showLoadingState(int loadingState, String message) {
        super.showLoadingState(loadingState, message);
        // The list is shown only in state 2, so every other state leaves only the base class's
        // loading or failure views.
        listView.setVisibility(loadingState == 2 ? View.VISIBLE : View.GONE);
    }

}
