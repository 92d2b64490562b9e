/*
 * Loads, pages and deletes the job list fetched with get_type 2, keeping each job as a raw
 * JSONObject in jobItems, which the view renders. attach must run first, and the activity must be
 * a PositionManagementActivity, because responses and deletions cast it to update the header
 * counts. loadOfflineJobs sends paging values to "get_jobs". Its callback resets or appends the
 * list, reports paging and empty state, and hands the list to the view in its finally block.
 * Deletion has two routes: confirmDeleteJob asks and deletes by itself, while setPendingJob stores
 * the row in the static AppConfig.pendingIndex so that deletePendingJob can later remove that row
 * and reset the index to -1.
 */
package com.lorrera.recruit.presenter;

import android.app.Activity;
import android.text.Html;
import android.text.Spanned;

import com.lorrera.recruit.utils.AppConfig;
import com.lorrera.recruit.utils.NetWorkRequestUtils;
import com.lorrera.recruit.utils.ToastUtils;
import com.lorrera.recruit.view.PositionManagementActivity;
import com.lorrera.recruit.view.contract.NoPassRecruitView;
import com.lorrera.recruit.widget.ConfirmDialog2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 职位列表Presenter（get_type为2）
 */
public class OfflineJobPresenter {

    /**
     * Every other method reads these two fields, so this must be called before loading, deleting
     * or recording a pending job.
     */
    public void attach(Activity activity, NoPassRecruitView view) {
        this.activity = activity;
        this.view = view;
    }

    private Activity activity;
    private NoPassRecruitView view;

    private List<JSONObject> jobItems = new ArrayList<>();
    /**
     * One map is reused by every load, and each call overwrites the same four keys.
     */
    private HashMap<String, String> requestParams = new HashMap<>();

    /**
     * 获取职位列表
     */
    public void loadOfflineJobs() {
        // The page number and update flag come from the view, so the view decides which page is
        // requested; the page size is fixed at 15.
        requestParams.put("page_pageno", view.getPageNo() + "");
        requestParams.put("page_pagesize", "15");
        requestParams.put("updateflag", view.getUpdateFlag());
        requestParams.put("get_type", "2");
        //向服务端发送请求
        NetWorkRequestUtils.request(activity, "get_jobs", requestParams, new NetWorkRequestUtils.ResponseCallback() {
            @Override
            public void onResult(String result) {
                try {
                    // Clearing happens inside the callback, before parsing, so a first-page reload
                    // replaces the list and later pages append to it. The list is cleared even if
                    // the response then fails to parse.
                    if (view.getPageNo() <= 1) {
                        jobItems.clear();
                    }
                    JSONObject jsonObject = new JSONObject(result);
                    // getBoolean throws if "success" is missing or not a boolean; the catch then
                    // shows empty state 3 with a blank message.
                    if (jsonObject.getBoolean("success")) {
                        boolean nextPage = jsonObject.optJSONObject("page").optBoolean("page_isnextpage");

                        // Only the first page updates the displayed time, so loading further pages
                        // leaves it as it was.
                        if (view.getPageNo() == 1) {
                            view.setTime(jsonObject.optString("time"));
                        }

                        JSONObject data = jsonObject.optJSONObject("data");

                        // 更新职位数量及刷新时间
                        String lastRefreshTime = data.optString("last_refresh_time");
                        String pubCount = data.optString("pub_count");
                        String stopCount = data.optString("stop_count");
                        String notPassCount = data.optString("not_pass_count");
                        ((PositionManagementActivity) activity).updateCounts(data.optString("service_type"), lastRefreshTime,
                                pubCount, notPassCount, stopCount);

                        // The counts above are pushed to the activity on every successful page,
                        // not just the first.
                        JSONArray jsonArray = data.optJSONArray("job_list");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject obj = jsonArray.optJSONObject(i);
                            jobItems.add(obj);
                        }

                        view.setPageResult(jsonArray.length(), nextPage);
                        // The state depends on the whole accumulated list. For example, if page 1
                        // gave 15 jobs and page 2 returns none, the state is still 2.
                        view.setEmptyState(jobItems.size() > 0 ? 2 : 3, "暂无信息");
                    } else {
                        view.setEmptyState(3, jsonObject.optString("msg"));
                    }
                } catch (Exception e) {
                    view.setEmptyState(3, "");
                    e.getLocalizedMessage();
                } finally {
                    // Because this runs in finally, the view gets the list after success, a server
                    // failure and a parse error alike, including a list just cleared for page 1.
                    view.refreshItems(jobItems);
                }
            }
        });
    }

    /**
     * 删除确认
     */
    public void confirmDeleteJob(final String jobId, final int position, String jobName) {
        // The job name is placed inside HTML, so it is shown in the highlight colour between the
        // quote marks.
        Spanned tip = Html.fromHtml("您是否要删除<font color=#4e74d9>" + "『" + jobName + "』</font>职位，删除后该职位无法恢复");
        final ConfirmDialog2 dialog = new ConfirmDialog2(activity, tip, 2);
        dialog.setButtonText("删除", "取消");
        dialog.show();
        dialog.setConfirmListener(new ConfirmDialog2.ConfirmListener() {
            @Override
            public void onConfirm() {
                view.showProgress("删除职位中...");
                // The job id is appended to the action string, and no parameter map is passed.
                NetWorkRequestUtils.request(activity, "delete_job&job_id=" + jobId, null, new NetWorkRequestUtils.ResponseCallback() {
                    @Override
                    public void onResult(String result) {
                        try {
                            // Progress is hidden first in the success path and again in the catch,
                            // so it is dismissed whether parsing succeeds or fails.
                            view.hideProgress();
                            JSONObject jsonObject = new JSONObject(result);
                            if (jsonObject.optBoolean("success")) {
                                ToastUtils.showToast("删除职位成功");
                                // position is the row index captured when the dialog opened.
                                // Removing it shifts every later row up by one.
                                jobItems.remove(position);
                                view.refreshItems(jobItems);
                                // 更新职位数量
                                ((PositionManagementActivity) activity).decreaseNoPassCount();
                                // After the last row is removed, the view is switched to the empty
                                // state with the default message.
                                if (jobItems.size() == 0) {
                                    view.setEmptyState(3, "暂无信息");
                                }
                            } else {
                                ToastUtils.showToast(jsonObject.optString("msg"));
                            }
                        } catch (Exception e) {
                            view.hideProgress();
                            ToastUtils.showToast("删除职位失败");
                            e.getLocalizedMessage();
                        }
                    }
                });
            }

            @Override
            public void onCancel() {

            }
        });
    }

    /**
     * 设置待删除职位
     */
    public void setPendingJob(String jobId, final int position) {
        // pendingIndex is a static field on AppConfig, which both job presenters read and write.
        // The actual deletion is left to the view and finished by deletePendingJob.
        AppConfig.pendingIndex = position;
        view.showDeleteConfirm(jobId);
    }

    /**
     * 移除记录的待删除职位
     */
    public void deletePendingJob() {
        // A negative index means nothing is pending. The index is reset to -1 in either case, so a
        // second call removes nothing.
        if (AppConfig.pendingIndex >= 0) {
            jobItems.remove(AppConfig.pendingIndex);
            view.refreshItems(jobItems);
            // 更新职位数量
            ((PositionManagementActivity) activity).decreaseNoPassCount();
            if (jobItems.size() == 0){
                view.setEmptyState(3, "暂无信息");
            }
        }
        AppConfig.pendingIndex = -1;
    }


    public boolean hasItems() {
        return jobItems.size() > 0;
    }

    /**
     * Only the stored list is cleared. The view is not refreshed here.
     */
    public void clearItems() {
        jobItems.clear();
    }


}
