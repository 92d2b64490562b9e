/*
 * Drives the list of job applications not yet replied to. The list is loaded from
 * get_notreply_apply in pages of 15, together with a header showing reply-rate data, a stop-job
 * area listing paused jobs with their own reject buttons, and per-status counts. Other actions
 * reject all remaining applications, reject applications of stopped jobs, mark one resume
 * unsuitable, or patch rows after a detail screen returns. attach must run first; besides storing
 * the view and activity, it builds the statusHelper used by bindStatusFilter. items and itemMaps
 * are filled in step so that index i refers to the same application in both, and notReplyCount is
 * set from the server on load and then lowered locally as rows go away.
 */
package com.lorrera.recruit.presenter;

import android.app.Activity;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.lorrera.recruit.R;
import com.lorrera.recruit.utils.AppConfig;
import com.lorrera.recruit.utils.AppConstants;
import com.lorrera.recruit.utils.ModelFactory;
import com.lorrera.recruit.utils.NetWorkRequestUtils;
import com.lorrera.recruit.utils.StatusHelper;
import com.lorrera.recruit.utils.ToastUtils;
import com.lorrera.recruit.view.MainActivity;
import com.lorrera.recruit.view.contract.NotReplyView;
import com.lorrera.recruit.widget.ConfirmDialog2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotReplyPresenter {
    private NotReplyView view;
    /**
     * Raw application rows shown in the list; the same instance is always passed to refreshList.
     */
    private List<JSONObject> items = new ArrayList();
    private Activity activity;
    /**
     * Per-row maps (source "apply", resume_id, apply_id, status) kept at the same indexes as
     * items.
     */
    private ArrayList<HashMap<String, String>> itemMaps = new ArrayList();
    /**
     * Stays null until attach builds it, so bindStatusFilter depends on attach having run.
     */
    private StatusHelper statusHelper = null;
    /**
     * Held between calls so local removals can decrement it; when a response has no
     * apply_status_data, the previous value is kept.
     */
    private int notReplyCount = 0;

    // 挂载
    public void attach(Activity activity, NotReplyView view) {
        this.activity = activity;
        this.view = view;
        statusHelper = ModelFactory.getInstance().createActivityHelper(activity);
    }

    // 设置筛选
    public void bindStatusFilter(TextView tv, StatusHelper.FilterCallback callback) {
        // The filter is titled "状态" and offers the options in AppConstants.APPLY_STATUS_OPTIONS;
        // the chosen status reaches the caller through callback.
        statusHelper.showFilter("状态", AppConstants.APPLY_STATUS_OPTIONS, tv, callback);
    }

    // 获取简历集合
    public ArrayList<HashMap<String, String>> getItemMaps() {
        // Returns the live list rather than a copy, so callers see later clears and removals.
        return itemMaps;
    }

    // 获取未处理人才列表
    public void loadNotReplyList() {
        // The parameter map belongs to the view, and a null map skips the load entirely. The
        // paging keys written here stay in the view's map afterwards.
        final Map<String, String> requestParams = view.getRequestParams();
        if (requestParams == null) return;
        requestParams.put("page_pageno", "" + view.getPageNo());
        requestParams.put("page_pagesize", "15");
        requestParams.put("updateflag", view.getUpdateFlag());
        NetWorkRequestUtils.request(activity, "get_notreply_apply", requestParams, new NetWorkRequestUtils.ResponseCallback() {
            @Override
            public void onResult(String result) {
                try {
                    // The lists are cleared before the response is parsed or checked, so a failed
                    // first page still leaves an empty list, which finally then shows.
                    if (view.getPageNo() <= 1) {
                        items.clear();
                        itemMaps.clear();
                    }
                    JSONObject jsonObj = new JSONObject(result);
                    if (jsonObj.optBoolean("success")) {
                        // The update flag is set only when the page number is exactly 1, while
                        // clearing happens for any page up to 1. A load at page 0 therefore clears
                        // the rows but keeps the flag it was sent with.
                        if (view.getPageNo() == 1) {
                            String time = jsonObj.optString("time");
                            view.setUpdateFlag(time);
                        }
                        boolean isnextpage = jsonObj.optJSONObject("page").optBoolean("page_isnextpage");
                        JSONObject objData = jsonObj.optJSONObject("data");
                        JSONArray array = objData.optJSONArray("list");
                        JSONObject objStopJobs = objData.optJSONObject("not_reply_stop_jobs_list");
                        JSONObject objData2 = objData.optJSONObject("reply_rate_data");
                        // If not_reply_stop_jobs_list or its stop_job_list array is missing, this
                        // throws and the catch branch shows state 3.
                        int stopJobLen = objStopJobs
                                .optJSONArray("stop_job_list").length();
                        int length = array.length();
                        for (int i = 0; i < length; i++) {
                            JSONObject object = array.optJSONObject(i);
                            items.add(object);
                            HashMap<String, String> map = new HashMap<String, String>();
                            map.put("resume_src", "apply");
                            map.put("resume_id", object.optString("resume_id"));
                            map.put("apply_id", object.optString("apply_id"));
                            map.put("status", String.valueOf(object.optInt("status")));
                            itemMaps.add(map);
                        }
                        // The empty page is shown only when this page added nothing, there are no
                        // stop jobs and no rows are held. Page 2 returning 0 rows with 15 already
                        // held still takes the else branch.
                        if (length <= 0 && stopJobLen <= 0 && items.size() <= 0) {//没有数据显示缺省页
                            view.showPageState(3, "暂无信息");
                        } else {//刷新数据，拼接停招职位需要回复的数量区域和回复率统计
                            view.showPageState(2, "");
                            // Each header part is sent as a JSON string or as an empty string: the
                            // reply-rate data only when rows are held, and the stop-job data only
                            // when at least one stop job exists.
                            view.showHeader(
                                    // 回复率统计布局
                                    items.size() > 0 ? objData2.toString() : "",
                                    // 停招职位区域布局
                                    stopJobLen > 0 ? objStopJobs.toString() : "");
                        }
                        JSONObject apply_status_data = objData.optJSONObject("apply_status_data");
                        if (apply_status_data != null) {
                            // Missing fields default to "0". The counts are passed to
                            // updateStatusCounts in the order invite_num, not_reply_num,
                            // refuse_num, automatic_num.
                            notReplyCount = Integer.valueOf(apply_status_data.optString("not_reply_num", "0"));
                            int person_notadapt = Integer.valueOf(apply_status_data.optString("invite_num", "0"));
                            int person_adapt = Integer.valueOf(apply_status_data.optString("refuse_num", "0"));
                            int wait_check_num = Integer.valueOf(apply_status_data.optString("automatic_num", "0"));
                            view.updateStatusCounts(person_notadapt, notReplyCount, person_adapt, wait_check_num);//更新状态数量
                        }
                        view.updateNotReplyCount(notReplyCount);
                        view.onPageLoaded(length, isnextpage);//如果有下一页，则显示加载更多按钮，否则显示没有更多数据
                    } else view.showPageState(3, jsonObj.optString("msg"));
                } catch (Exception ex) {
                    view.showPageState(3, "");
                    ex.getLocalizedMessage();
                } finally {
                    view.refreshList(items);
                }
            }
        });
    }

    // 回绝剩余简历
    public void rejectRemaining() {
        view.showLoading("回绝剩余简历...");
        // The current update flag is sent as the time. On success the flag is cleared and the page
        // reset to 1 before reloading, so the reload starts a fresh first page.
        NetWorkRequestUtils.request(activity, "refuse_apply&time=" + view.getUpdateFlag(), null, new NetWorkRequestUtils.ResponseCallback() {
            @Override
            public void onResult(String result) {
                try {
                    view.hideLoading();
                    JSONObject jsonObj = new JSONObject(result);
                    if (jsonObj.optBoolean("success")) {
                        view.setUpdateFlag("");
                        view.setPageNo(1);
                        view.showPageState(1, "");
                        // 重新刷新列表
                        loadNotReplyList();
                    } else ToastUtils.showToast(jsonObj.optString("msg"));
                } catch (Exception ex) {
                    view.hideLoading();
                    ToastUtils.showToast("回绝剩余简历失败");
                    ex.getLocalizedMessage();
                }
            }
        });
    }

    // 清空items
    public void clearItems() {
        items.clear();
    }

    // 判断是否有items
    public boolean hasItems() {
        return items.size() > 0;
    }

    //渲染停招职位
    public void renderStopJobs(String data) {
        try {
            // Nothing is drawn when there is no data or the view has no stop-job container or
            // title view.
            if (TextUtils.isEmpty(data) || view.getStopJobContainer() == null || view.getStopJobTitleView() == null) return;
            final JSONObject obj = new JSONObject(data);
            JSONArray array = obj.optJSONArray("stop_job_list");
            // optInt gives 0 for missing counts, so the title then reads zero jobs and zero
            // resumes.
            final String stopJobNum = obj.optInt("stop_job_num") + "";
            final String stopJobApplyNum = obj.optInt("stop_job_apply_num") + "";
            // Existing rows are dropped first so that repeated renders do not duplicate jobs.
            view.getStopJobContainer().removeAllViews();
            String contentStr = "您有<font color=#ff5105>" + stopJobNum + "</font>个停招职位<font color=#ff5105>" + stopJobApplyNum + "</font>份简历待回复";
            Spanned spanned = Html.fromHtml(contentStr);
            view.getStopJobTitleView().setText(spanned);
            for (int i = 0; i < array.length(); i++) {
                final JSONObject stopJob = array.getJSONObject(i);
                final View itemView = LayoutInflater.from(activity).inflate(R.layout.enp_fragment_revice_resume_reject_stop_resume_single_item, null);
                TextView title = (TextView) itemView.findViewById(R.id.tv_reject_stop_content);
                final String station = stopJob.optString("station");
                int itemApplyNum = stopJob.optInt("num");
                // A job "X" with num 3 shows "X(待回复简历3份)"; with num 0 only "X" is shown.
                title.setText(station + (itemApplyNum > 0 ? "(待回复简历" + itemApplyNum + "份)" : ""));
                final String jobId = stopJob.optString("job_id");
                itemView.findViewById(R.id.iv_rejectStop).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Rejects only this job's applications. On success the header's
                        // not-replied count is set to 0, this row is removed, the title is rebuilt
                        // from the counts the server returned, and rows belonging to this job are
                        // dropped from items.
                        rejectStopJobs(jobId, new StopJobCallback() {
                            @Override
                            public void onCountsUpdated(String stopJobNum, String stopJobApplyNum) {
                                //停招职位时有简历待回复时需要更新头部状态和缺省页
                                view.updateNotReplyCount(0);
                                ToastUtils.showToast("回绝成功");
                                //移除view
                                view.getStopJobContainer().removeView(itemView);
                                //更新View
                                String contentStr = "您有<font color=#ff5105>" + stopJobNum + "</font>个停招职位<font color=#ff5105>" + stopJobApplyNum + "</font>份简历待回复";
                                Spanned spanned = Html.fromHtml(contentStr);
                                view.getStopJobTitleView().setText(spanned);
                                //移除对应职位
                                removeItemsByJob(jobId);
                            }
                        });
                    }
                });
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        view.openStopJob(station, jobId);
                    }
                });
                view.getStopJobContainer().addView(itemView);
            }
        } catch (Exception e) {
            // Any parse or view error hides the whole stop-job area rather than showing a partial
            // one.
            view.getStopJobContainer().setVisibility(View.GONE);
            e.getLocalizedMessage();
        }
    }

    // 回绝单个停招职位
    public void rejectStopJobs(String jobs, final StopJobCallback stopJobCallback) {
        view.showLoading("回绝中...");
        // 发起请求
        NetWorkRequestUtils.request(this.activity, "refuse_apply_job&job_ids=" + jobs, null, new NetWorkRequestUtils.ResponseCallback() {
            @Override
            public void onResult(String result) {
                try {
                    view.hideLoading();
                    JSONObject jsonObj = new JSONObject(result);
                    if (jsonObj.optBoolean("success")) {
                        JSONObject data = jsonObj.optJSONObject("data");
                        final String ljobStopNum = data.optString("stop_job_num");
                        final String ljobStopApplyNum = data.optString("stop_job_apply_num");
                        // 更新停招职位和简历的数量状态
                        if (stopJobCallback != null) stopJobCallback.onCountsUpdated(ljobStopNum, ljobStopApplyNum);
                    } else ToastUtils.showToast(jsonObj.optString("msg"));
                } catch (Exception ex) {
                    view.hideLoading();
                    ToastUtils.showToast("回绝失败");
                    ex.getLocalizedMessage();
                }
            }
        });
    }

    // 回绝所有停招职位
    public void rejectAllStopJobs(String data) {
        try {
            JSONObject resultObj = new JSONObject(data);
            JSONArray array = resultObj.optJSONArray("stop_job_list");
            // Ids are joined with a trailing comma: jobs "a" and "b" give "a,b,", and an empty
            // list gives an empty string.
            String jobs = "";
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = array.optJSONObject(i);
                String jobId = obj.optString("job_id");
                jobs += jobId + ",";
            }
            rejectStopJobs(jobs, new StopJobCallback() {
                @Override
                public void onCountsUpdated(String stopJobNum, String stopJobApplyNum) {
                    ToastUtils.showToast("回绝所有成功");
                    view.setUpdateFlag("");
                    // Page 0 followed by loadNotReplyList clears the rows (0 <= 1) but does not
                    // take the new update flag, since that is only done for page 1.
                    view.setPageNo(0);
                    view.showPageState(1, "");
                    // 重新刷新列表
                    loadNotReplyList();
                }
            });
        } catch (Exception ex) {
            view.getStopJobContainer().setVisibility(View.GONE);
            ex.getLocalizedMessage();
        }
    }

    // 将单个简历设为不合适
    public void markUnsuitable(final String resumeId, final int position) {
        // 确认弹窗
        final ConfirmDialog2 dialog = new ConfirmDialog2(activity, "确定设置此简历为不合适？", 2);
        dialog.show();
        dialog.setConfirmListener(new ConfirmDialog2.ConfirmListener() {
            @Override
            public void onConfirm() {
                // 开启加载框
                view.showLoading("不合适...");
                // 发起请求
                NetWorkRequestUtils.request(activity, "refuse_apply&id=" + resumeId, null, new NetWorkRequestUtils.ResponseCallback() {
                    @Override
                    public void onResult(String result) {
                        try {
                            view.hideLoading();
                            JSONObject jsonObj = new JSONObject(result);
                            if (jsonObj.optBoolean("success")) {
                                // Refreshes the stop-job area with a separate request, independent
                                // of the local removal below.
                                loadNotReplyInfo();
                                ToastUtils.showToast("设置不合适成功");
                                // 移除该条简历
                                final JSONObject object = items.get(position);
                                if (object != null && object.optInt("status") == 2) {
                                    if (AppConfig.newApplyCount > 0) {
                                        AppConfig.newApplyCount--;
                                        MainActivity.instance.refreshBadges(3);
                                    }
                                }
                                items.remove(position);
                                itemMaps.remove(position);
                                // 更新未回复数量
                                notReplyCount -= 1;
                                view.updateNotReplyCount(notReplyCount);
                                // 更新列表
                                view.refreshList(items);
                                // 没有数据显示缺省页
                                if (items.size() == 0) {
                                    // With no rows left, filter status 0 selects list state 4 and
                                    // any other filter selects 3.
                                    view.showListState(view.getFilterStatus() == 0 ? 4 : 3);
                                }
                            } else ToastUtils.showToast(jsonObj.optString("msg"));
                        } catch (Exception ex) {
                            view.hideLoading();
                            ToastUtils.showToast("设置不合适失败");
                            ex.getLocalizedMessage();
                        }
                    }
                });
            }

            @Override
            public void onCancel() {

            }
        });
    }

    //刷新后删除简历
    public void removeApplyItem(String id, String jobId) {
        try {
            // Both a resume id and a job id are required; only the first row matching both is
            // removed.
            if (TextUtils.isEmpty(id) || TextUtils.isEmpty(jobId)) return;
            for (int i = 0; i < items.size(); i++) {
                JSONObject object = items.get(i);
                if (object.optString("resume_id")
                        .equals(id) && object.optString("job_id").equals(jobId)) {
                    if (object.optInt("status") == 2) {
                        if (AppConfig.newApplyCount > 0) {
                            AppConfig.newApplyCount--;
                            MainActivity.instance.refreshBadges(3);
                        }
                    }
                    items.remove(i);
                    itemMaps.remove(i);
                    view.refreshList(items);
                    // 更新未回复数量
                    notReplyCount -= 1;
                    view.updateNotReplyCount(notReplyCount);
                    if (items.size() == 0)
                        view.showListState(view.getFilterStatus() == 0 ? 4 : 3);
                    break;
                }
            }
            // 没有数据显示缺省页
            if (items.size() == 0)
                view.showListState(view.getFilterStatus() == 0 ? 4 : 3);
        } catch (Exception ex) {
            ex.getLocalizedMessage();
        }
    }

    //刷新后更新简历状态
    public void updateStatuses(HashMap<String, String> changedData) {
        try {
            // changedData maps a resume_id to its new status; "-1" means the row no longer exists
            // and is removed. A non-numeric status makes Integer.valueOf throw, which ends
            // processing of the remaining entries.
            if (changedData == null || changedData.size() <= 0) return;
            loadNotReplyInfo();//刷新停招职位区域
            for (Map.Entry<String, String> entry : changedData.entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue();
                //更新简历状态
                for (int i = 0; i < items.size(); i++) {
                    JSONObject object = items.get(i);
                    // Only the first row with this resume_id is changed; the break then moves on
                    // to the next entry.
                    if (object.optString("resume_id").equals(key)) {
                        if (value.equals("-1")) {//如为-1则说明刷新后已经不存在,需要在列表中移除
                            items.remove(i);
                            itemMaps.remove(i);
                            // 更新未回复数量
                            notReplyCount -= 1;
                            view.updateNotReplyCount(notReplyCount);
                            break;
                        }
                        object.put("status", Integer.valueOf(value));
                        break;
                    }
                }
            }
            // 没有数据显示缺省页
            if (items.size() == 0)
                view.showListState(view.getFilterStatus() == 0 ? 4 : 3);
        } catch (Exception ex) {
            ex.getLocalizedMessage();
        }
    }

    // 删除对应的jobs
    private void removeItemsByJob(String jobId) {
        try {
            if (TextUtils.isEmpty(jobId) || items.isEmpty()) return;
            // Builds a filtered copy and refills items in place, so the view keeps the same list
            // instance.
            List<JSONObject> items2 = new ArrayList<>();
            for (int i = 0; i < items.size(); i++) {
                JSONObject item = items.get(i);
                if (!item.optString("job_id").equals(jobId))
                    items2.add(item);
            }
            items.clear();
            if (items2.size() > 0)
                items.addAll(items2);
            // The stop-job container's child count picks the state: with no stop-job rows, 1 or 4;
            // with some, 2 or 3, depending on whether any items remain.
            if (view.getStopJobContainer().getChildCount() == 0) {
                // 停招职位区域不存在
                view.showListState(items.size() > 0 ? 1 : 4);
            } else {
                // 停招职位区域存在
                view.showListState(items.size() > 0 ? 2 : 3);
            }
            view.refreshList(items);
        } catch (Exception ex) {
            ex.getLocalizedMessage();
        }
    }

    // 获取未回复信息并刷新停招职位区域
    public void loadNotReplyInfo() {
        // When stop jobs exist, the area is rebuilt through renderStopJobs; otherwise only the
        // list state is updated. An unsuccessful response changes nothing.
        NetWorkRequestUtils.request(activity, "get_notreply_info", null, new NetWorkRequestUtils.ResponseCallback() {
            @Override
            public void onResult(String result) {
                try {
                    JSONObject jsonObj = new JSONObject(result);
                    if (jsonObj.optBoolean("success")) {
                        JSONObject objData = jsonObj.optJSONObject("data");
                        int length = objData
                                .optJSONArray("stop_job_list").length();
                        //拼接停招职位需要回复的数量区域
                        if (length > 0)
                            renderStopJobs(objData.toString());
                        else
                            view.showListState(items.size() > 0 ? 1 : 4);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    // 回绝停招职位后的计数回调
    public interface StopJobCallback {
        /**
         * Both counts arrive as strings copied from the server's stop_job_num and
         * stop_job_apply_num.
         */
        void onCountsUpdated(String stopJobNum, String stopJobApplyNum);
    }
}
