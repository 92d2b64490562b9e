/*
 * Shows one company's positions at a job fair: a header with its industry and a collapsible
 * introduction, then the position list. The company name, service_scene_id and date come from the
 * intent extras. initViews must run first, because loadPositions fills the header views and the
 * adapter that it creates. A single companyJobs request fills both the header, through
 * showCompanyInfo, and the list. The expand control toggles the introduction between 10 lines and
 * unlimited, and it is shown only when the text wraps to more than 10 lines.
 */
package com.app.lorrera.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ListView;
import android.widget.TextView;

import com.app.lorrera.NetWorkRequest;
import com.app.lorrera.R;
import com.app.lorrera.activity.adapter.JobFairPositionAdapter;
import com.app.lorrera.callback.StringCallback;
import com.app.lorrera.utils.CommonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 招聘会职位列表
 */
public class JobFairCompanyPositionListActivity extends BaseActivity {

    private ListView listView;
    private JobFairPositionAdapter adapter;
    private TextView callingView, introduceView, showAllView;
    private List<JSONObject> positions = new ArrayList<>();
    /**
     * Both are replaced with the intent extras in initData before the first request is sent.
     */
    private String dateUrl = "", serviceSceneId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_job_fair_company_position_list);
        initViews();
        initData();
    }

    private void initViews() {
        initTitleBar();
        initLoadingFailViews();
        initLoadingViews();
        listView = findView(R.id.listView);
        adapter = new JobFairPositionAdapter(this);
        listView.setAdapter(adapter);
        View view = LayoutInflater.from(this).inflate(R.layout.layout_job_fair_company_position_list_header, null);
        callingView = (TextView) view.findViewById(R.id.tv_companyCalling);
        introduceView = (TextView) view.findViewById(R.id.tv_companyIntroduce);
        showAllView = (TextView) view.findViewById(R.id.tv_showAllCompanyInfo);
        // Clicks on the expand control reach onClick, which toggles the introduction.
        showAllView.setOnClickListener(this);
        listView.addHeaderView(view);
    }

    private void initData() {
        HashMap<String, String> extras = CommonUtils.getIntentParams(this);
        setTitle(extras.get("company_name"));
        serviceSceneId = extras.get("service_scene_id");
        dateUrl = extras.get("date_url");
        loadPositions();
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.tv_showAllCompanyInfo:
                // A limit of 10 or less means the text is collapsed. With maxLines at 10 the click
                // sets it to Integer.MAX_VALUE, and the next click sees a value above 10 and
                // restores 10.
                boolean isLessThanZero = introduceView.getMaxLines() <= 10;
                introduceView.setMaxLines(isLessThanZero ? Integer.MAX_VALUE : 10);
                showAllView.setText(isLessThanZero ? "点击收起" : "点击查看更多");
                // Sets the arrow as the start drawable: an up arrow while expanded, a down arrow
                // while collapsed.
                showAllView.setCompoundDrawablesRelativeWithIntrinsicBounds(isLessThanZero ? R.mipmap.arrow_up_icon :
                        R.mipmap.arrow_down_icon, 0, 0, 0);
                break;
        }
    }

    private void loadPositions() {
        showLoadingStateOnly(1);
        HashMap<String, String> params = new HashMap<>();
        params.put("date", dateUrl);
        params.put("service_scene_id", serviceSceneId);
        NetWorkRequest.request(this, "companyJobs", params, new StringCallback() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonResult = new JSONObject(response);
                    if (jsonResult.optBoolean("success")) {
                        // The server nests the company details and the positions array inside the
                        // data object.
                        JSONObject json = jsonResult.optJSONObject("data");
                        JSONArray jsonArray = json.optJSONArray("data");
                        // The header is filled before the rows are added, so it is ready whether
                        // or not there are positions.
                        showCompanyInfo(json);
                        for (int i = 0; i < jsonArray.length(); i++)
                            positions.add(jsonArray.optJSONObject(i));
                        // Checks the accumulated positions list, not just this response, to choose
                        // between state 2 and the empty message.
                        if (positions.size() > 0)
                            showLoadingStateOnly(2);
                        else
                            showLoadingState(3, "暂无信息！");
                    } else
                        showLoadingState(3, jsonResult.optString("msg"));
                } catch (JSONException e) {
                    showLoadingState(3, "网络不给力，请检查后再试！");
                    e.printStackTrace();
                } finally {
                    // The adapter is refreshed on every outcome, including after a parse error.
                    adapter.setItems(positions);
                }
            }
        });
    }

    private void showCompanyInfo(JSONObject json) {
        String calling = json.optString("calling");
        String info = json.optString("info");
        callingView.setText("所属行业：" + calling);
        // The introduction is prefixed with a heading line, so the line count checked below
        // includes that line.
        introduceView.setText("一：公司介绍" + "\n" + info);
        // The line count is known only after layout, so it is read in a layout listener. The
        // listener removes itself after its first call; for example, 14 lines shows the expand
        // control and 8 lines hides it.
        introduceView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int lineCount = introduceView.getLineCount();
                showAllView.setVisibility(lineCount > 10 ? View.VISIBLE : View.GONE);
                introduceView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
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
        showLoadingStateOnly(1);
        loadPositions();
    }

    @Override
    public void showLoadingState(int loadingState, String message) {
        super.showLoadingState(loadingState, message);
        // Outside state 2 the list, including its header, is hidden.
        listView.setVisibility(loadingState == 2 ? View.VISIBLE : View.GONE);
    }

}
