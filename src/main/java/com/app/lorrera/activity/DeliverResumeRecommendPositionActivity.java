/*
 * Loads a paged list of jobs recommended for the job flag passed in the intent, shows them in a
 * selectable list, and submits the flags of the selected jobs in one delivery request.
 * loadRecommendJobs fills jobs and jobFlags in parallel and hands both to the adapter, which owns
 * the selection that deliverResume reads. A delivery reply either asks for a forced resend with
 * must_apply=1 when the resume is incomplete, or sends per-job failures to
 * BatchDeliveryFailActivity and marks delivered flags in the adapter. deliveredJobs keeps growing
 * across every delivery made while the activity lives.
 */
package com.app.lorrera.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.app.lorrera.NetWorkRequest;
import com.app.lorrera.R;
import com.app.lorrera.activity.adapter.DeliverResumeRecommendPositionAdapter;
import com.app.lorrera.callback.StringCallback;
import com.app.lorrera.utils.CommonUtils;
import com.app.lorrera.utils.ErrorUtils;
import com.app.lorrera.utils.LogUtils;
import com.app.lorrera.utils.ToastUtils;
import com.app.lorrera.utils.UserPrefs;
import com.app.lorrera.widget.CommonHintDialog;
import com.app.lorrera.widget.DeliverResumeDialog;
import com.app.lorrera.widget.XRecyclerView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 简历投递 -- 推荐职位
 */
public class DeliverResumeRecommendPositionActivity extends BaseActivity {
  private TextView hintView;
  private Button deliverButton;
  private XRecyclerView recyclerView;
  private DeliverResumeRecommendPositionAdapter adapter;
  private HashMap<String, String> params = new HashMap<>();
  private List<JSONObject> jobs = new ArrayList<>();
  /**
   * Never cleared; it gains flags from success_jobs and from "already delivered" failures, and the
   * whole list is passed to the adapter after each delivery.
   */
  private List<String> deliveredJobs = new ArrayList<>();  // 已投递的职位的标识 job_flags
  /**
   * Kept parallel to jobs, so index i holds the job_flag of jobs.get(i); both are cleared together
   * only when page 1 is loaded.
   */
  private List<String>  jobFlags = new ArrayList<>();
  /**
   * The job the recommendations are based on; it is sent as job_flag on every list request.
   */
  private String jobFlag = "";  // 当前的职位的job_flag


  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_deliver_resume_recommend_position);
    initViews();
    // Must run after initViews, because the showLoadingStateOnly override touches recyclerView,
    // deliverButton and hintView.
    loadIntentData();
  }

  private void initViews() {
    initLoadingFailViews();
    initLoadingViews();
    initTitleBar();
    initStatusBar(R.color.white);
    setTitle("推荐职位");
    initRecyclerView();
    deliverButton = (Button) findViewAndBindClick(R.id.btn_deliverResume, true);
    hintView = (TextView) findView(R.id.tv_hintMessage);
  }

  private void loadIntentData() {
    jobFlag = getIntent().getStringExtra("deliverResumeRecommendJobFlag");
    ErrorUtils.finishOnEmpty(this, jobFlag, "");
    showLoadingStateOnly(1);
    loadRecommendJobs();
  }

  private void initRecyclerView() {
    recyclerView = (XRecyclerView) findView(R.id.recyclerView);
    recyclerView.setLayoutManager(new LinearLayoutManager(this));
    adapter = new DeliverResumeRecommendPositionAdapter(this);
    recyclerView.setAdapter(adapter);
  }

  @Override
  public void onClick(View v) {
    super.onClick(v);
    int id = v.getId();
    if (id == R.id.btn_deliverResume) {
      if (adapter.getSelectedJobs().size() == 0) {
        ToastUtils.showToast("请选择需要投递的职位");
      } else {
        deliverResume(false);
      }
    }
  }

  // 推荐职位
  private void loadRecommendJobs() {
    // The same map is reused for every page; each key is overwritten, so no stale value is left
    // behind.
    params.put("page_pageno", pageIndex + "");
    params.put("page_pagesize", pageSize + "");
    params.put("updateflag", pageTitle);
    params.put("job_flag", jobFlag);
    NetWorkRequest.request(this, "get_apply_recommend_jobs", params, response -> {
      try {
        JSONObject json = new JSONObject(response);
        boolean success = json.optBoolean("success");
        int count = 0;
        if (success) {
          // Page 1 stores the server's "time" in pageTitle, which the next request sends as
          // updateflag, and clears both lists so a reload replaces the list instead of appending
          // to it.
          if (pageIndex == 1) {
            pageTitle = json.optString("time");
            jobs.clear();
            jobFlags.clear();
          }
          JSONArray data = json.optJSONArray("data");
          count = data.length();
          for (int i = 0; i < count; i++) {
            JSONObject item = data.optJSONObject(i);
            jobFlags.add(item.optString("job_flag"));
            jobs.add(item);
          }
        }
        // Tells the list whether the request succeeded and whether this page brought any items.
        recyclerView.loadComplete(success, count > 0);
        // When earlier pages are already loaded, a failed page only shows a toast and keeps the
        // list; with no jobs at all, state 3 shows either the empty text or the server's msg.
        if (jobs.size() > 0) {
          showLoadingStateOnly(2);
          if (!success) {
            ToastUtils.showToast("加载数据失败!");
          }
        } else {
          showLoadingState(3, success ? "暂无推荐职位" : json.optString("msg"));
        }
      } catch (JSONException e) {
        showLoadingState(3, "对不起，没找到您要的信息！");
        LogUtils.logError(e.getLocalizedMessage());
      } finally {
        // In finally so the adapter is handed the lists even after a parse error.
        adapter.setData(jobs, jobFlags);
      }
    });
  }

  /**
   * 简历投递
   */
  private void deliverResume(final boolean second) {
    // 获取所选的job_flag
    List<String> selectedJobs = adapter.getSelectedJobs();
    if (selectedJobs.size() == 0) {
      ToastUtils.showToast("请选择需要投递的职位");
      return;
    }
    // Each flag is followed by a comma, so selecting A and B gives "A,B,".
    StringBuilder jobFlags = new StringBuilder();
    for (String jobFlag : selectedJobs) {
      jobFlags.append(jobFlag).append(",");
    }
    showLoadingDialog("投递中...");
    // The flags and must_apply are appended to the request name string and params is null;
    // must_apply is "0" on the first attempt and "1" on a forced resend.
    NetWorkRequest.request(this, "deliver_resume_more&job_flags=" + jobFlags + "&must_apply=" + (second ? "1" : "0"), null, new StringCallback() {
      @Override
      public void onResponse(String s) {
        try {
          JSONObject json = new JSONObject(s);
          JSONObject data = json.optJSONObject("data");
          if (!json.optBoolean("success")) {
            // An incomplete resume shows a dialog unless the preference is set: confirm resends
            // with must_apply=1 and cancel opens ResumeEditActivity. When the preference is set,
            // it resends automatically, but only if this was not already the resend, so it cannot
            // loop.
            if (data != null && "1".equals(data.optString("need_complete_resume"))) {
              // 简历必须投递提示(不完善的简历)
              if (!UserPrefs.getJobDetailResumeNoFullPrompt()) {
                DeliverResumeDialog deliverDialog = new DeliverResumeDialog(DeliverResumeRecommendPositionActivity.this);
                deliverDialog.show();
                deliverDialog.setListener(new DeliverResumeDialog.ResumeDeliverListener() {
                  @Override
                  public void onConfirm() {
                    deliverResume(true);
                  }

                  @Override
                  public void onCancel() {
                    CommonUtils.startActivity(DeliverResumeRecommendPositionActivity.this, ResumeEditActivity.class);
                  }
                });
              } else if (!second) {
                deliverResume(true);
              }
            } else {
              ToastUtils.showToast(json.optString("msg"));
            }
          } else {
            JSONArray failJobs = data.optJSONArray("fail_jobs");
            if (failJobs != null && failJobs.length() > 0) {
              List<String> failPositionsList = new ArrayList<>();
              for (int i = 0; i < failJobs.length(); i++) {
                JSONObject item = failJobs.optJSONObject(i);
                String flag = item.optString("job_flag");
                String failMessage = item.optString("fail_msg");
                // Jobs the server reports as already delivered are counted as delivered and left
                // off the failure screen.
                if (!TextUtils.isEmpty(failMessage) && failMessage.contains("您已投递过该职位")) {
                  deliveredJobs.add(flag);
                  continue;
                }
                // Finds the loaded job with the failed flag and writes failMessage into that same
                // JSON object in jobs before serializing it. Failed flags that match no loaded job
                // are dropped.
                for (JSONObject resumeItem : jobs) {
                  if (TextUtils.equals(resumeItem.optString("job_flag"), flag)) {
                    resumeItem.put("failMessage", failMessage);
                    failPositionsList.add(resumeItem.toString());
                    break;
                  }
                }
              }
              if (failPositionsList.size() > 0) {
                Intent failIntent = new Intent(DeliverResumeRecommendPositionActivity.this, BatchDeliveryFailActivity.class);
                failIntent.putExtra("fail_position", (Serializable) failPositionsList);
                startActivity(failIntent);
              }
            }
            JSONArray successJobs = data.optJSONArray("success_jobs");
            if (successJobs != null) {
              for (int i = 0; i < successJobs.length(); i++) {
                deliveredJobs.add(successJobs.optString(i));
              }
            }
            adapter.setDeliveredFlags(deliveredJobs);
            String successMsg = data.optString("success_msg");
            if (!TextUtils.isEmpty(successMsg)) {
              CommonHintDialog hintDialog = new CommonHintDialog(DeliverResumeRecommendPositionActivity.this, successMsg, true);
              hintDialog.show();
            }
          }
        } catch (Exception e) {
          // Any exception ends handling without a message to the user; the finally block still
          // dismisses the loading dialog.
          e.getLocalizedMessage();
        } finally {
          dismissLoadingDialog();
        }
      }
    });
  }

  @Override
  public void showLoadingStateOnly(int state) {
    super.showLoadingStateOnly(state);
    // Only state 2 shows the list, the button and the hint; every other state hides all three.
    boolean canShow = state == 2;
    recyclerView.setVisibility(canShow ? View.VISIBLE : View.GONE);
    deliverButton.setVisibility(canShow ? View.VISIBLE : View.GONE);
    hintView.setVisibility(canShow ? View.VISIBLE : View.GONE);
  }

  @Override
  public void onLoadingFailClick() {
    super.onLoadingFailClick();
    // Retry goes back to state 1 and reloads with the current page values.
    showLoadingStateOnly(1);
    loadRecommendJobs();
  }

  @Override
  public void onBackClick() {
    super.onBackClick();
    finish();
  }
}
