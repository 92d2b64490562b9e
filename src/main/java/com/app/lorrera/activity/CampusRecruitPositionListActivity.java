/*
 * Lists the positions one company offers at a campus session. loadParams reads company_name for
 * the title and sc_id for the request. loadPositions then fetches the list, collects
 * data.scjobs.jobsdata into positions, and passes the list to the adapter after every response.
 * The list is shown when it has entries. An empty result, a server failure or a parse error shows
 * state 3, and tapping the failure view requests again.
 */
package com.app.lorrera.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.app.lorrera.NetWorkRequest;
import com.app.lorrera.R;
import com.app.lorrera.activity.adapter.CampusRecruitPositionAdapter;
import com.app.lorrera.callback.StringCallback;
import com.app.lorrera.utils.CommonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CampusRecruitPositionListActivity extends BaseActivity {

    /**
     * 职位列表
     */
    private ListView listView;

    /**
     * 职位列表adapter
     */
    private CampusRecruitPositionAdapter positionAdapter;

    /**
     * 职位列表
     */
    private List<JSONObject> positions = new ArrayList<>();

    /**
     * 宣讲公司id
     */
    private String scId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_campus_recruit_position_list);
        initViews();
        // loadParams must follow initViews because the request's callback uses listView and
        // positionAdapter.
        loadParams();
    }

    private void initViews() {
        initTitleBar();
        initLoadingFailViews();
        initLoadingViews();
        listView = (ListView) findView(R.id.listView);
        positionAdapter = new CampusRecruitPositionAdapter(this);
        listView.setAdapter(positionAdapter);
    }

    private void loadParams() {
        HashMap<String, String> params = CommonUtils.getIntentParams(this);
        setTitle(params.get("company_name"));
        this.scId = params.get("sc_id");
        loadPositions();
    }

    private void loadPositions() {
        showLoadingStateOnly(1);
        // The company id is appended directly to the action string as an "&scid=" query, and no
        // parameter map is passed.
        NetWorkRequest.request(this, "get_school_zhaopinjobsdetail&scid=" + scId, null, new StringCallback() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    boolean success = jsonObject.optBoolean("success");
                    if (success) {
                        // getJSONObject throws when "data" is missing, which leads to the catch. A
                        // missing "scjobs" or "jobsdata" only yields an empty list, which shows
                        // "暂无信息！".
                        JSONObject scJobs = jsonObject.getJSONObject("data").optJSONObject("scjobs");
                        JSONArray dataArray = scJobs != null ? scJobs.optJSONArray("jobsdata") : null;
                        // The null check is part of the loop condition, so a null array runs no
                        // iterations.
                        for (int i = 0; dataArray != null && i < dataArray.length(); i++) {
                            positions.add(dataArray.getJSONObject(i));
                        }
                        if (positions.size() > 0) {
                            showLoadingStateOnly(2);
                        } else {
                            showLoadingState(3, "暂无信息！");
                        }
                    } else {
                        // When the server reports failure, its msg is shown in the failure view.
                        showLoadingState(3, jsonObject.optString("msg"));
                    }
                } catch (JSONException e) {
                    showLoadingState(3, "网络不给力，请检查后再试！");
                    e.printStackTrace();
                } finally {
                    // The adapter receives positions in every case, including after an exception.
                    positionAdapter.setData(positions);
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
        // Retrying shows the loading state and sends the same request again.
        showLoadingStateOnly(1);
        loadPositions();
    }

    @Override
    public void showLoadingState(int loadingState, String loadingText) {
        super.showLoadingState(loadingState, loadingText);
        // The list is visible only in state 2.
        listView.setVisibility(loadingState == 2 ? View.VISIBLE : View.GONE);
    }
}
