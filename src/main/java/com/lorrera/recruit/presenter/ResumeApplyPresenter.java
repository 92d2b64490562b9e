/*
 * Loads and pages the resumes delivered for the user's jobs from "get_invite_apply", filtered by
 * the values the caller puts in the request map. It keeps two lists that line up by index: the raw
 * rows and, for each row, the parameters that describe it, which are exposed through
 * getResumeParams. inviteNum starts from the server's count and drops by one for each row removed
 * locally, either through the confirm-and-delete flow or through removeDeletedResumes. attach must
 * run first, because it also builds the StatusHelper used for the status filter.
 */
package com.lorrera.recruit.presenter;

import android.app.Activity;
import android.widget.TextView;

import com.lorrera.recruit.utils.AppConstants;
import com.lorrera.recruit.utils.ModelFactory;
import com.lorrera.recruit.utils.NetWorkRequestUtils;
import com.lorrera.recruit.utils.StatusHelper;
import com.lorrera.recruit.utils.ToastUtils;
import com.lorrera.recruit.view.contract.ResumeApplyView;
import com.lorrera.recruit.widget.ConfirmDialog2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Presenter: 投递的简历
 */
public class ResumeApplyPresenter {

    private Activity activity;
    private ResumeApplyView view;

    /**
     * Index i here matches index i in resumeParams. Loading, deleteResume and removeDeletedResumes
     * add and remove in both lists together, while clearItems empties only this one.
     */
    private List<JSONObject> applyItems = new ArrayList<>();
    private StatusHelper statusHelper = null;
    /**
     * One entry per row, holding resume_src "apply" plus that row's resume_id and apply_id.
     */
    private ArrayList<HashMap<String, String>> resumeParams = new ArrayList<>();
    /**
     * Set from invite_num when a response includes status data, and decremented by one for each
     * locally removed resume.
     */
    private int inviteNum = 0;

    public void attach(Activity activity, ResumeApplyView view) {
        this.activity = activity;
        this.view = view;
        // A new helper is created on each attach, so bindStatusFilter needs attach to have run.
        this.statusHelper = ModelFactory.getInstance().createActivityHelper(activity);
    }

    /**
     * 绑定状态筛选
     */
    public void bindStatusFilter(TextView tvFilter, StatusHelper.FilterCallback callback) {
        // Shows a filter labelled "状态" built from AppConstants.statusKey on the given TextView.
        // The callback receives the user's choice.
        statusHelper.showFilter("状态", AppConstants.statusKey, tvFilter, callback);
    }

    /**
     * 获取投递的简历列表
     */
    public void loadApplyList(HashMap<String, String> selectedParams) {
        // A null map ends the call with no request. Otherwise the caller's own map gains the
        // paging keys, so the filter values and paging travel in one map.
        if (selectedParams == null) { return; }
        selectedParams.put("page_pageno", view.getPageNo() + "");
        selectedParams.put("page_pagesize", "15");
        selectedParams.put("updateflag", view.getUpdateFlag());
        NetWorkRequestUtils.request(activity, "get_invite_apply", selectedParams, new NetWorkRequestUtils.ResponseCallback() {
            @Override
            public void onResult(String result) {
                try {
                    // Both parallel lists are cleared together on page 1 or lower, keeping their
                    // indexes aligned.
                    if (view.getPageNo() <= 1) {
                        applyItems.clear();
                        resumeParams.clear();
                    }
                    JSONObject jsonObject = new JSONObject(result);
                    // getBoolean throws if "success" is missing, and the catch then shows state 3
                    // with a blank message.
                    if (jsonObject.getBoolean("success")) {
                        boolean nextPage = jsonObject.optJSONObject("page").optBoolean("page_isnextpage");
                        // Only the first page updates the displayed time.
                        if (view.getPageNo() == 1) {
                            view.setTime(jsonObject.optString("time"));
                        }
                        JSONObject data = jsonObject.optJSONObject("data");
                        JSONArray jsonArray = data.optJSONArray("list");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObj = jsonArray.optJSONObject(i);
                            applyItems.add(jsonObj);
                            // 简历参数
                            HashMap<String, String> params = new HashMap<>();
                            params.put("resume_src", "apply");
                            params.put("resume_id", jsonObj.optString("resume_id"));
                            params.put("apply_id", jsonObj.optString("apply_id"));
                            resumeParams.add(params);
                        }
                        // 各状态数量
                        JSONObject statusData = data.optJSONObject("apply_status_data");
                        // Without status data, inviteNum keeps its previous value, and the call
                        // below still reports that older value.
                        if (statusData != null) {
                            inviteNum = Integer.valueOf(statusData.optString("invite_num", "0"));
                            int noReplayNum = Integer.valueOf(statusData.optString("not_reply_num", "0"));
                            int refuseNum = Integer.valueOf(statusData.optString("refuse_num", "0"));
                            int autoNum = Integer.valueOf(statusData.optString("automatic_num", "0"));
                            view.setStatusCounts(inviteNum, noReplayNum, refuseNum, autoNum);
                        }
                        view.setInviteNum(inviteNum);
                        view.setPageResult(jsonArray.length(), nextPage);
                        // The state reflects all accumulated rows. For example, an empty page 2
                        // after a full page 1 still gives state 2.
                        view.setEmptyState(applyItems.size() > 0 ? 2 : 3, "暂无信息");
                    } else {
                        view.setEmptyState(3, jsonObject.optString("msg"));
                    }
                } catch (Exception e) {
                    view.setEmptyState(3, "");
                    e.getLocalizedMessage();
                } finally {
                    // Runs in finally, so the view gets the list after success, failure or a parse
                    // error.
                    view.refreshItems(applyItems);
                }
            }
        });
    }

    /**
     * 删除投递的简历
     */
    public void deleteResume(String resumeId, final int position) {
        final ConfirmDialog2 dialog = new ConfirmDialog2(activity, "确定要删除此简历？", 2);
        dialog.show();
        dialog.setConfirmListener(new ConfirmDialog2.ConfirmListener() {
            @Override
            public void onConfirm() {
                view.showProgress("删除中...");
                // The resume id and type are appended to the action string, and no parameter map
                // is sent.
                NetWorkRequestUtils.request(activity, "delete_resume&id=" + resumeId + "&type=apply", null, new NetWorkRequestUtils.ResponseCallback() {
                    @Override
                    public void onResult(String result) {
                        try {
                            view.hideProgress();
                            JSONObject jsonObject = new JSONObject(result);
                            if (jsonObject.optBoolean("success")) {
                                ToastUtils.showToast("删除成功");
                                // Both lists drop the same index and inviteNum falls by one, for
                                // example from 10 to 9. position is the index captured when the
                                // dialog was opened.
                                applyItems.remove(position);
                                resumeParams.remove(position);
                                inviteNum--;
                                view.setInviteNum(inviteNum);
                                view.refreshItems(applyItems);
                                if (applyItems.size() == 0) {
                                    view.setEmptyState(3, "暂无信息");
                                }
                            } else {
                                ToastUtils.showToast(jsonObject.optString("msg"));
                            }
                        } catch (Exception e) {
                            view.hideProgress();
                            ToastUtils.showToast("删除失败");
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
     * 移除已删除的简历（值为"-1"的简历id）
     */
    public void removeDeletedResumes(HashMap<String, String> deletedResumes) {
        try {
            if (deletedResumes != null && deletedResumes.size() > 0) {
                for (Map.Entry<String, String> entry : deletedResumes.entrySet()) {
                    String resumeIdKey = entry.getKey();
                    String resumeIdValue = entry.getValue();
                    // Only entries whose value is "-1" cause a removal; entries with other values
                    // are skipped.
                    if (resumeIdValue.equals("-1")) {
                        // The scan stops at the first row with a matching resume_id, so each key
                        // removes at most one row and lowers inviteNum once.
                        for (int i = 0; i < applyItems.size(); i++) {
                            String resumeId = applyItems.get(i).optString("resume_id");
                            if (resumeId.equals(resumeIdKey)) {
                                inviteNum--;
                                view.setInviteNum(inviteNum);
                                applyItems.remove(i);
                                resumeParams.remove(i);
                                view.refreshItems(applyItems);
                                break;
                            }
                        }
                        // Checked for every "-1" entry, even when no row matched it.
                        if (applyItems.size() == 0) {
                            view.setEmptyState(3, "暂无信息");
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any exception during the loop, such as a null value reaching equals, ends the
            // removal here, leaving earlier removals in place.
            e.getLocalizedMessage();
        }
    }

    /**
     * 返回简历参数列表
     */
    public ArrayList<HashMap<String, String>> getResumeParams() {
        // Returns the presenter's own list, so later loads and deletions change what the caller
        // holds.
        return resumeParams;
    }

    /**
     * 是否有数据
     */
    public boolean hasItems() {
        return applyItems.size() > 0;
    }

    public void clearItems() {
        // Only the rows are cleared; resumeParams and inviteNum keep their values.
        applyItems.clear();
    }

}
