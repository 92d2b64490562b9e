/*
 * Drives a paged job list from the "get_jobs" endpoint. It tracks which loaded jobs can be
 * refreshed and which are selected for a batch refresh, and it sends per-job actions such as
 * delay, stop and the quality setting. When an action succeeds, the cached JSON rows are patched
 * in place and the same list is sent to the view again. attach must run first, because it stores
 * the activity and view and builds the picker helper that showDelayPicker uses. The load callback
 * casts the activity to PositionManagementActivity to push counters, and so does a successful
 * stop, so the attached activity must be that type. The job list, the two id lists and selectMode
 * are shared between the load callback, the row-editing methods and callers that read the public
 * id lists.
 */
package com.lorrera.recruit.presenter;

import android.app.Activity;
import android.content.Intent;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.lorrera.recruit.utils.AppConfig;
import com.lorrera.recruit.utils.AppConstants;
import com.lorrera.recruit.utils.CommonUtils;
import com.lorrera.recruit.utils.NetWorkRequestUtils;
import com.lorrera.recruit.utils.StatusHelper;
import com.lorrera.recruit.utils.ToastUtils;
import com.lorrera.recruit.utils.UserPrefs;
import com.lorrera.recruit.view.MainActivity;
import com.lorrera.recruit.view.PositionManagementActivity;
import com.lorrera.recruit.view.X5WebViewActivity;
import com.lorrera.recruit.view.contract.PositionListView;
import com.lorrera.recruit.widget.ConfirmDialog2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JobManagePresenter {

    private Activity activity;
    private PositionListView view;
    private List<JSONObject> jobs = new ArrayList<>();
    private HashMap<String, String> requestParams = new HashMap<>();
    /**
     * When true, refreshable jobs that arrive on pages after the first are marked selected, and
     * the selection grows to cover every refreshable id. A refresh at page 1 or lower turns it
     * back off.
     */
    private boolean selectMode;
    /**
     * This label is only written in loadJobs while selectMode is true, so it must be non-null
     * whenever select mode is on.
     */
    private TextView selectedCountText;
    private StatusHelper optionPopup;
    /**
     * These lists are public, so callers can read and change them directly as well as through the
     * getters below.
     */
    public List<String> selectedJobIds = new ArrayList<>();
    /**
     * Holds the job_id of every loaded job whose can_refresh is "1", across all pages loaded since
     * the last refresh.
     */
    public List<String> refreshableJobIds = new ArrayList<>();


    public void attach(Activity activity, PositionListView view) {
        this.activity = activity;
        this.view = view;
        this.optionPopup = new StatusHelper(this.activity);
    }

    /**
     * Only stores the flag and the label; it leaves selectedJobIds unchanged until the next page
     * load adds refreshable jobs.
     */
    public void setSelectMode(boolean selectMode, TextView selectedCountText) {
        this.selectMode = selectMode;
        this.selectedCountText = selectedCountText;
    }

    public void loadJobs() {
        // One map is reused for every load, so each call overwrites these four keys; updateflag
        // comes from the view and get_type is always "0".
        requestParams.put("page_pageno", "" + view.getPageNo());
        requestParams.put("page_pagesize", "15");
        requestParams.put("updateflag", view.getUpdateFlag());
        requestParams.put("get_type", "0");

        NetWorkRequestUtils.request(activity, "get_jobs", requestParams, new NetWorkRequestUtils.ResponseCallback() {
            @Override
            public void onResult(String responseText) {
                // origin stays 0, so the loop below always starts at the first row of the page.
                int origin = 0;
                try {
                    if (view.getPageNo() <= 1) {//刷新     清空选中的职位id集合
                        refreshableJobIds.clear();
                        selectedJobIds.clear();
                        selectMode = false;
                        jobs.clear();
                    }
                    JSONObject response = new JSONObject(responseText);
                    if (response.optBoolean("success")) {
                        JSONObject page = response.optJSONObject("page");
                        boolean isNextPage = page.optBoolean("page_isnextpage");

                        if (view.getPageNo() == 1) {
                            // The refresh time is read from the top-level "time" field, not from
                            // the page object.
                            view.setRefreshTime(response.optString("time"));
                        }

                        JSONObject data = response.optJSONObject("data");
                        String last_refresh_time = data.optString("last_refresh_time");
                        String pub_count = data.optString("pub_count");//职位个数
                        String stop_count = data.optString("stop_count");//暂停个数
                        String not_pass_count = data.optString("not_pass_count");//审核未通过个数
                        String service_type = data.optString("service_type");

                        ((PositionManagementActivity) activity).updateCounts(service_type, last_refresh_time, pub_count, not_pass_count, stop_count);

                        JSONArray jobArr = data.optJSONArray("job_list");

                        // A snapshot taken before this page is added. For example, with 10
                        // refreshable ids already held and 3 more on this page, newCount is 13,
                        // and in select mode the selection becomes all 13. A page with none adds
                        // nothing and leaves the selection unchanged.
                        int oldCount = refreshableJobIds.size();

                        for (int i = origin; i < jobArr.length(); i++) {
                            JSONObject job = jobArr.optJSONObject(i);
                            //"1"才是可以刷新
                            if ("1".equals(job.optString("can_refresh"))) {
                                refreshableJobIds.add(job.optString("job_id"));
                                // Only pages after the first mark rows, setting is_select to "1"
                                // so they show as checked alongside the widened selection.
                                if (selectMode && view.getPageNo() > 1) {
                                    job.put("is_select", "1");
                                }
                            }
                            jobs.add(job);
                        }
                        int newCount = refreshableJobIds.size();
                        if (newCount > oldCount && selectMode) {
                            selectedJobIds.clear();
                            selectedJobIds.addAll(refreshableJobIds);
                            selectedCountText.setText(CommonUtils.fromHtml("已选<font color=#426fe6>" + selectedJobIds.size() + "</font>职位"));
                        }
                        if (jobs.size() > 0) {
                            // Sets a stored preference as soon as any job is held; nothing here
                            // sets it back to false.
                            UserPrefs.setReleasePosition(true);
                        }
                        String top_price = data.optString("top_price");
                        String top_day = data.optString("top_day");
                        String urgent_price = data.optString("urgent_price");
                        // If urgent_days is missing, optJSONArray returns null and toString
                        // throws. That skips the remaining view updates and falls into the catch,
                        // which shows status 3.
                        String urgent_days = data.optJSONArray("urgent_days").toString();
                        view.setPromotionInfo(top_price, top_day, urgent_price, urgent_days);
                        view.onPageLoaded(jobArr.length(), isNextPage);
                        view.setRefreshAllState(data.optString("can_refresh_all"), data.optString("service_type"));
                        // Shows status 2 when any job is held and status 3 otherwise; the same
                        // message string is passed in both cases.
                        view.showStatus(jobs.size() > 0 ? 2 : 3, "暂无信息");
                    } else {
                        view.showStatus(3, response.optString("msg"));
                    }
                } catch (Exception e) {
                    view.showStatus(3, "");
                    e.getLocalizedMessage();
                } finally {
                    // Runs on every outcome, so the view always gets the current list, even after
                    // an exception part-way through the page.
                    view.setData(jobs);
                }

            }
        });
    }

    public boolean hasJobs() {
        return jobs.size() > 0;
    }

    public void clearJobs() {
        jobs.clear();
    }

    /**
     * Returns the live list, not a copy, so changes made by a caller also change the rows this
     * presenter patches and redraws.
     */
    public List<JSONObject> getJobs() {
        return jobs;
    }

    /**
     * Patches the first job with a matching id, setting "ugent_end_time" and "is_ugent" to "1",
     * then redraws. If the id or time is empty, nothing happens. If no job matches, the list is
     * still redrawn unchanged.
     */
    public void setUrgentEndTime(String jobId, String urgent_end_time) {
        try {
            if (!TextUtils.isEmpty(jobId) && !TextUtils.isEmpty(urgent_end_time)) {
                for (int i = 0; i < jobs.size(); i++) {
                    JSONObject job = jobs.get(i);
                    if (job.optString("job_id").equals(jobId)) {
                        job.put("ugent_end_time", urgent_end_time);
                        job.put("is_ugent", "1");//职位已设置了急聘
                        break;
                    }
                }
                view.setData(jobs);
            }
        } catch (Exception e) {
            e.getLocalizedMessage();
        }
    }

    /**
     * top_list must be JSON array text. An empty array leaves the row unchanged, and unparseable
     * text is only logged. In both cases the loop stops at the first matching id and the list is
     * redrawn.
     */
    public void setTop(String job_id, String top_list) {
        if (!TextUtils.isEmpty(job_id) && !TextUtils.isEmpty(top_list)) {
            for (int i = 0; i < jobs.size(); i++) {
                JSONObject job = jobs.get(i);
                if (job.optString("job_id").equals(job_id)) {
                    try {
                        JSONArray top_list_arr = new JSONArray(top_list);
                        if (top_list_arr.length() > 0) {
                            job.put("top_list", top_list_arr);
                            job.put("is_top", "1");//职位已设置了置顶
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                }
            }
            view.setData(jobs);
        }
    }

    /**
     * Called only after a delay request succeeds, to write the server's new end-time label into
     * the matching row.
     */
    private void setEndTimeName(String jobId, String end_time_name) {
        try {
            if (!TextUtils.isEmpty(jobId)) {
                for (int i = 0; i < jobs.size(); i++) {
                    JSONObject job = jobs.get(i);
                    if (job.optString("job_id").equals(jobId)) {
                        job.put("end_time_name", end_time_name);
                        break;
                    }
                }
                view.setData(jobs);
            }
        } catch (Exception e) {
            e.getLocalizedMessage();
        }
    }

    /**
     * The picked option text itself is sent as delay_day; an empty pick sends no request.
     */
    public void showDelayPicker(final String jobId, View view) {
        optionPopup.showPicker("延期", AppConstants.DELAY_DAY_OPTIONS, view, new StatusHelper.ItemPickCallback() {
            @Override
            public void onItemPick(String item, int index) {
                if (!TextUtils.isEmpty(item)) {
                    delayJob(jobId, item);
                }
            }
        });
    }

    private void delayJob(final String jobId, final String delayDay) {
        view.showLoading("延期中...");
        // The job id and day count are added to the action string, and the parameter map is null
        // for this call.
        NetWorkRequestUtils.request(activity, "delay_job&job_id=" + jobId + "&delay_day=" + delayDay, null, new NetWorkRequestUtils.ResponseCallback() {
            @Override
            public void onResult(String responseText) {
                try {
                    JSONObject response = new JSONObject(responseText);
                    view.hideLoading();
                    if (response.optBoolean("success")) {
                        ToastUtils.showToast("设置职位延期成功");
                        setEndTimeName(jobId, response.optJSONObject("data").optString("end_time_name"));
                    } else {
                        ToastUtils.showToast(response.optString("msg"));
                    }
                } catch (Exception e) {
                    view.hideLoading();
                    ToastUtils.showToast("延期失败...");
                    e.getLocalizedMessage();
                }
            }
        });
    }

    /**
     * apply_not_reply is parsed with Integer.valueOf, so empty or non-numeric text throws to the
     * caller before any dialog appears. For example, with a reply requirement, replyDays "3" and
     * apply_not_reply "2", the reply-promise dialog opens and confirming sends refuse_apply_job.
     * With "0", or with no requirement, the plain dialog opens and confirming sends stop_job.
     */
    public void confirmStop(final String jobId, boolean hasReplyRequirement, String replyDays, String apply_not_reply, final int position) {
        if (Integer.valueOf(apply_not_reply) > 0 && hasReplyRequirement) {
            String replyMsg = "该职位设置了<font color=#4e74d9>『" + replyDays + "日回复承诺』</font>，还需要回复" + apply_not_reply + "份简历才能停止招聘，回绝的简历，可以在不合适的简历中进行查看";
            Spanned msg = Html.fromHtml(replyMsg);
            final ConfirmDialog2 confirm = new ConfirmDialog2(activity, msg, 2);
            confirm.setButtonText("回绝并停招", "取消");
            confirm.show();
            confirm.setConfirmListener(new ConfirmDialog2.ConfirmListener() {
                @Override
                public void onConfirm() {
                    stopJob("refuse_apply_job", jobId, position);
                }

                @Override
                public void onCancel() {
                }
            });
        } else {
            final ConfirmDialog2 confirm = new ConfirmDialog2(activity, "关闭(停止招聘)后,该职位不再被求职者看到，确定关闭吗？", 2);
            confirm.show();
            confirm.setConfirmListener(new ConfirmDialog2.ConfirmListener() {
                @Override
                public void onConfirm() {
                    stopJob("stop_job", jobId, position);
                }

                @Override
                public void onCancel() {

                }
            });
        }
    }

    /**
     * type is "del" when cancel is true and "add" otherwise. The first entry of button_info in the
     * response decides whether to call the callback, show a retry or contact dialog, or just show
     * a toast.
     */
    public void setQuality(final String jobId, final boolean cancel, String buttonCode, final ButtonCallback callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("job_id", jobId);
        params.put("type", cancel ? "del" : "add");
        params.put("button_code", buttonCode);
        view.showLoading(cancel ? "取消中..." : "设置中...");
        NetWorkRequestUtils.request(activity, "set_job_quality", params, new NetWorkRequestUtils.ResponseCallback() {
            @Override
            public void onResult(String responseText) {
                try {
                    JSONObject response = new JSONObject(responseText);
                    if (response.optBoolean("success")) {
                        JSONObject data = response.optJSONObject("data");
                        JSONArray buttonInfo = data.optJSONArray("button_info");
                        String tip = response.optString("msg");
                        if (buttonInfo != null && buttonInfo.length() > 0) {
                            JSONObject button = buttonInfo.optJSONObject(0);
                            final String buttonCode = button.optString("button_code");
                            // "-1"/"-2" go straight to the callback when there is one
                            if (("-1".equals(buttonCode) || "-2".equals(buttonCode)) && callback != null) {
                                new ConfirmDialog2(activity, tip, 1).show();
                                callback.onButtonCode(buttonCode);
                            } else {
                                //  1:继续设置 2:联系我们
                                final ConfirmDialog2 confirm = new ConfirmDialog2(activity, response.optString("msg"), buttonInfo.length());
                                confirm.setButtonText(button.optString("button_name"), buttonInfo.length() > 1 ? buttonInfo.optJSONObject(1).optString("button_name") : "");
                                confirm.setConfirmListener(new ConfirmDialog2.ConfirmListener() {
                                    @Override
                                    public void onConfirm() {
                                        if ("2".equals(buttonCode)) {
                                            CommonUtils.startActivity(activity, X5WebViewActivity.class, "url", AppConfig.getH5Url() + "callus");
                                        } else if ("1".equals(buttonCode) || "-2".equals(buttonCode)) {//点的是继续设置
                                            // The retry uses the job_id from the button object and
                                            // that button's code, so the server response decides
                                            // which job and code the next request carries.
                                            setQuality(button.optString("job_id"), cancel, buttonCode, callback);
                                        }
                                    }

                                    @Override
                                    public void onCancel() {

                                    }
                                });
                                confirm.show();
                            }
                        } else {
                            ToastUtils.showToast(response.optString("msg"));
                        }
                    } else {
                        ToastUtils.showToast(response.optString("msg"));
                    }
                } catch (Exception e) {
                    e.getLocalizedMessage();
                } finally {
                    // Loading is hidden on every outcome, including when a follow-up dialog is
                    // left open.
                    view.hideLoading();
                }
            }
        });

    }

    /**
     * stop_job sends job_id, and refuse_apply_job sends job_ids with is_stop "1"; any other type
     * sends an empty map.
     */
    private void stopJob(String type, String jobId, final int position) {
        HashMap<String, String> params = new HashMap<>();
        params.clear();
        if (type.equals("stop_job")) {
            params.put("job_id", jobId);
        } else if (type.equals("refuse_apply_job")) {
            params.put("job_ids", jobId);
            params.put("is_stop", "1");//同时停招该职位
        }
        view.showLoading("职位停招...");
        NetWorkRequestUtils.request(activity, type, params, new NetWorkRequestUtils.ResponseCallback() {
            @Override
            public void onResult(String responseText) {
                try {
                    JSONObject response = new JSONObject(responseText);
                    view.hideLoading();
                    if (response.optBoolean("success")) {
                        ToastUtils.showToast("职位停招成功");
                        // Removes the row at the position captured when confirmStop was called,
                        // redraws the list, and then lowers the activity's recruiting count.
                        jobs.remove(position);
                        view.setData(jobs);
                        ((PositionManagementActivity) activity).decreaseRecruitingCount();
                        if (jobs.size() == 0) {
                            view.showStatus(3, "暂无信息");
                        }
                    } else {
                        ToastUtils.showToast(response.optString("msg"));
                    }
                } catch (Exception e) {
                    view.hideLoading();
                    ToastUtils.showToast("职位停招失败...");
                    e.getLocalizedMessage();
                }
            }
        });
    }

    public void openApplicants(String newCount, String jobId, String jobName, int PositionState) {
        if (TextUtils.isEmpty(jobId)) return;
        // notNewApply is 0 only when newCount is non-empty and not "0". For example, "5" opens the
        // applicant screen, while "0" or an empty string shows the no-resume dialog.
        int notNewApply = !TextUtils.isEmpty(newCount) && !newCount.equals("0") ? 0 : 1;
        String notHasMsg = "当前职位没有未处理的简历";
        // PositionState 1 only changes the dialog message; state 2 adds the state_name and
        // state_code extras to the intent.
        if (PositionState == 1) {
            notHasMsg = "当前职位没有待回复的简历";
        }
        if (notNewApply != 0) {
            ConfirmDialog2 confirm = new ConfirmDialog2(activity, notHasMsg, 1);
            confirm.show();
        } else {
            Intent intent = new Intent(activity, MainActivity.class);
            // With CLEAR_TOP, if MainActivity is already in the task, the activities above it are
            // closed and it receives this intent.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("job_id", jobId);
            intent.putExtra("job_name", jobName);
            intent.putExtra("state_name", PositionState == 2 ? "未读" : "");
            intent.putExtra("state_code", PositionState == 2 ? "2" : "");
            activity.startActivity(intent);
        }
    }

    /**
     * Receives the button_code ("-1" or "-2") from a set_job_quality response, so the caller can
     * react to those two outcomes itself.
     */
    public interface ButtonCallback {
        void onButtonCode(String buttonCode);
    }

    public List<String> getSelectedJobIds() {
        return selectedJobIds;
    }

    public List<String> getRefreshableJobIds() {
        return refreshableJobIds;
    }
}
