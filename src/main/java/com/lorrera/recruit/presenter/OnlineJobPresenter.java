/*
 * Loads, pages and deletes the job list fetched with get_type 1, holding each job as a raw
 * JSONObject in jobItems. It also opens a job's applicant list. attach must run first, and the
 * activity must be a PositionManagementActivity because results and deletions cast it to update
 * counts. Loading works as in the get_type 2 presenter: it clears on page 1, appends later pages,
 * and refreshes the view in finally. confirmDeleteJob picks a dialog according to whether
 * unanswered resumes exist, then calls deleteJob with the matching has_resume flag. setPendingJob
 * and deletePendingJob share the static AppConfig.pendingIndex with the other job presenter.
 */
package com.lorrera.recruit.presenter;

import android.app.Activity;
import android.content.Intent;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;

import com.lorrera.recruit.utils.AppConfig;
import com.lorrera.recruit.utils.NetWorkRequestUtils;
import com.lorrera.recruit.utils.ToastUtils;
import com.lorrera.recruit.view.MainActivity;
import com.lorrera.recruit.view.PositionManagementActivity;
import com.lorrera.recruit.view.contract.EndRecruitView;
import com.lorrera.recruit.widget.ConfirmDialog2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 职位列表-Presenter（get_type为1）
 */
public class OnlineJobPresenter {

    /**
     * Must be called before any other method, since each one uses these fields.
     */
    public void attach(Activity activity, EndRecruitView view) {
        this.activity = activity;
        this.view = view;
    }

    private Activity activity;
    private EndRecruitView view;

    private List<JSONObject> jobItems = new ArrayList<>();
    /**
     * Reused across loads, so each call overwrites the same four keys.
     */
    private HashMap<String, String> requestParams = new HashMap<>();

    /**
     * 获取职位列表
     */
    public void loadOnlineJobs() {
        // Paging values come from the view, with a fixed page size of 15.
        requestParams.put("page_pageno", view.getPageNo() + "");
        requestParams.put("page_pagesize", "15");
        requestParams.put("updateflag", view.getUpdateFlag());
        requestParams.put("get_type", "1");
        //向服务端发送请求
        NetWorkRequestUtils.request(activity, "get_jobs", requestParams, new NetWorkRequestUtils.ResponseCallback() {
            @Override
            public void onResult(String result) {
                try {
                    // On page 1 or lower the previous rows are dropped before parsing, so a reload
                    // replaces the list and later pages append to it.
                    if (view.getPageNo() <= 1) {
                        jobItems.clear();
                    }
                    JSONObject jsonObject = new JSONObject(result);
                    // getBoolean throws when "success" is absent, which sends control to the catch
                    // and shows state 3 with a blank message.
                    if (jsonObject.getBoolean("success")) {
                        boolean nextPage = jsonObject.optJSONObject("page").optBoolean("page_isnextpage");

                        // Only the first page updates the displayed time.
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

                        // The counts above are sent to the activity on every successful page.
                        JSONArray jsonArray = data.optJSONArray("job_list");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject obj = jsonArray.optJSONObject(i);
                            jobItems.add(obj);
                        }

                        view.setPageResult(jsonArray.length(), nextPage);
                        // The state is computed from all accumulated rows, not from this page
                        // alone.
                        view.setEmptyState(jobItems.size() > 0 ? 2 : 3, "暂无信息");
                    } else {
                        view.setEmptyState(3, jsonObject.optString("msg"));
                    }
                } catch (Exception e) {
                    view.setEmptyState(3, "");
                    e.getLocalizedMessage();
                } finally {
                    // Runs in finally, so the view is refreshed on success, server failure and
                    // parse error alike.
                    view.refreshItems(jobItems);
                }
            }
        });
    }

    /**
     * 删除确认
     */
    public void confirmDeleteJob(final String jobId, boolean existResume, final int position, String jobName) {
        // existResume chooses both the dialog and the flag. With unanswered resumes, the dialog
        // offers reject-and-delete and sends has_resume "1"; otherwise it shows the job name and
        // sends an empty flag.
        if (existResume) {
            final ConfirmDialog2 dialog = new ConfirmDialog2(activity, "当前有未回复的简历,是否回绝并删除", 2);
            dialog.setButtonText("回绝并删除", "取消");
            dialog.show();
            dialog.setConfirmListener(new ConfirmDialog2.ConfirmListener() {
                @Override
                public void onConfirm() {
                    deleteJob(jobId, position, "1");
                }

                @Override
                public void onCancel() {

                }
            });
        } else {
            // The job name is inserted into HTML so it appears in the highlight colour.
            Spanned tip = Html.fromHtml("您是否要删除<font color=#4e74d9>" + "『" + jobName + "』</font>职位，删除后该职位无法恢复");
            final ConfirmDialog2 dialog = new ConfirmDialog2(activity, tip, 2);
            dialog.setButtonText("删除", "取消");
            dialog.show();
            dialog.setConfirmListener(new ConfirmDialog2.ConfirmListener() {
                @Override
                public void onConfirm() {
                    deleteJob(jobId, position, "");
                }

                @Override
                public void onCancel() {

                }
            });
        }
    }

    /**
     * 执行删除职位
     */
    private void deleteJob(String jobId, final int position, String hasResume) {
        view.showProgress("删除职位中...");
        // has_resume is always appended, so an empty flag produces a trailing "&has_resume=".
        NetWorkRequestUtils.request(activity, "delete_job&job_id=" + jobId + "&has_resume=" + hasResume, null, new NetWorkRequestUtils.ResponseCallback() {
            @Override
            public void onResult(String result) {
                try {
                    // Progress is hidden before parsing and again in the catch, so it is dismissed
                    // on every outcome.
                    view.hideProgress();
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.optBoolean("success")) {
                        ToastUtils.showToast("删除职位成功");
                        // position is the index captured when the dialog opened, and removing it
                        // shifts later rows up by one.
                        jobItems.remove(position);
                        view.refreshItems(jobItems);
                        // 更新职位数量
                        ((PositionManagementActivity) activity).decreaseEndRecruitCount();
                        // Once the last row is gone, the empty state is shown with the default
                        // message.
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

    /**
     * 记录待删除职位的位置并通知视图
     */
    public void setPendingJob(String jobId, final int position) {
        // Stores the row in the static pendingIndex shared with the other job presenter. The view
        // then runs the confirmation and later calls deletePendingJob.
        AppConfig.pendingIndex = position;
        view.showDeleteConfirm(jobId);
    }

    /**
     * 移除记录的待删除职位并更新列表
     */
    public void deletePendingJob() {
        // A negative value means nothing is pending. Resetting to -1 afterwards makes a repeated
        // call remove nothing.
        if (AppConfig.pendingIndex >= 0) {
            jobItems.remove(AppConfig.pendingIndex);
            view.refreshItems(jobItems);
            // 更新职位数量
            ((PositionManagementActivity) activity).decreaseEndRecruitCount();
            if (jobItems.size() == 0){
                view.setEmptyState(3, "暂无信息");
            }
        }
        AppConfig.pendingIndex = -1;
    }

    /**
     * 查看应聘列表
     */
    public void openResumeList(String counts, String jobId, String jobName, int index) {
        // Without a job id the method returns silently, with no dialog and no navigation.
        if (TextUtils.isEmpty(jobId)) {
            return;
        }
        // A null, empty or "0" count means there are no resumes. For example, "0" shows the info
        // dialog, while "3" opens the list.
        boolean resumeEmpty = TextUtils.isEmpty(counts) || counts.equals("0");
        String text;
        // index 1 selects the no-pending-reply message, and any other index selects the
        // unprocessed message.
        text = index == 1 ? "当前职位没有待回复的简历" : "当前职位没有未处理的简历";
        if (resumeEmpty) {
            new ConfirmDialog2(activity, text, 1).show();
        } else {
            Intent intent = new Intent(activity, MainActivity.class);
            // With FLAG_ACTIVITY_CLEAR_TOP, an existing MainActivity in the task is brought
            // forward and the activities above it are finished.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("job_id", jobId);
            intent.putExtra("job_name", jobName);
            // Only index 2 passes the state code "2" with its label. Other indexes pass empty
            // strings, so no state is preselected.
            intent.putExtra("state_name", index == 2 ? "未读" : "");
            intent.putExtra("state_code", index == 2 ? "2" : "");
            activity.startActivity(intent);
        }
    }

    public boolean hasItems() {
        return jobItems.size() > 0;
    }

    public void clearItems() {
        // Clears only the stored list. The view is not refreshed.
        jobItems.clear();
    }

}
