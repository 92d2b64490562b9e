/*
 * Loads the pending interview invitations page by page, keeps the list in step with later status
 * changes, and handles the actions on one row: dialing the phone, setting the interview result,
 * and deleting. init must run before anything else, because it stores the activity and view and
 * creates the StatusHelper used by the filters and pickers. Every network reply comes back through
 * a callback that changes the shared items and resumeItems lists and then calls refreshList on the
 * view. The two lists are kept index-aligned, so every add or remove is done on both at the same
 * position.
 */
package com.lorrera.recruit.presenter;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.lorrera.recruit.utils.AppConstants;
import com.lorrera.recruit.utils.NetWorkRequestUtils;
import com.lorrera.recruit.utils.StatusHelper;
import com.lorrera.recruit.utils.ToastUtils;
import com.lorrera.recruit.view.contract.InterviewListView;
import com.lorrera.recruit.widget.ConfirmDialog2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 个人，待处理
 */

public class InvitePresenter {
    private Activity activity;
    private InterviewListView view;

    /**
     * Created in init, so the filter and picker methods fail if they are called before init.
     */
    private StatusHelper helper = null;
    /**
     * Raw JSON rows from the server, handed to the view as the list contents.
     */
    private List<JSONObject> items = new ArrayList<>();
    /**
     * One map per row of items, at the same index, holding resume_src "invite", resume_id and
     * invite_id for whoever reads getResumeItems.
     */
    private ArrayList<HashMap<String, String>> resumeItems = new ArrayList<HashMap<String, String>>();

    public void init(Activity activity, InterviewListView view) {
        this.activity = activity;
        this.view = view;
        this.helper = new StatusHelper(this.activity);
    }

    public void bindStatusFilter(TextView textView, StatusHelper.FilterCallback callback){
        helper.showFilter("状态", AppConstants.STATUS_ITEMS, textView, callback);
    }

    public void bindInterviewTimeFilter(TextView textView, StatusHelper.FilterCallback callback, String type){
        // A type of "1" picks the INTERVIEW_TIME_ITEMS_ONE options, and any other value picks the
        // OTHER set.
        helper.showFilter("面试时间", type.equals("1") ? AppConstants.INTERVIEW_TIME_ITEMS_ONE : AppConstants.INTERVIEW_TIME_ITEMS_OTHER, textView, callback);
    }

    public ArrayList<HashMap<String, String>> getResumeItems(){
        return resumeItems;
    }

    /**
     * 加载列表数据
     */
    public void loadInvites(HashMap<String, String> params) {
        // A null params map ends the call with no request sent, and the view keeps its current
        // state.
        if (params == null) {
            return;
        }
        // 请求参数
        params.put("page_pageno", view.getPageNo() + "");
        // The page size is fixed at 15, sent as the string "15".
        params.put("page_pagesize", 15 + "");
        params.put("updateflag", view.getUpdateFlag());

        NetWorkRequestUtils.request(activity, "get_invite_list", params, new NetWorkRequestUtils.ResponseCallback() {
            @Override
            public void onResult(String result) {
                try {
                    // Page 1 or lower starts a fresh list, so the old rows are cleared before the
                    // new page is parsed. A later page appends to what is already there.
                    if (view.getPageNo() <= 1) {
                        items.clear();
                        resumeItems.clear();
                    }

                    // 处理结果数据
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.getBoolean("success")) {
                        JSONObject pageInfo = jsonObject.optJSONObject("page");
                        boolean hasNext = pageInfo.optBoolean("page_isnextpage");

                        // The server time is passed to the view only for page 1, while the clear
                        // above also runs for page 0.
                        if (view.getPageNo() == 1) {
                            view.setTime(jsonObject.optString("time"));
                        }

                        JSONObject data = jsonObject.getJSONObject("data");
                        JSONArray rows = data.optJSONArray("list");

                        // Each row is added to both lists in the same pass, which keeps their
                        // indexes equal.
                        for (int i = 0; i < rows.length(); i++) {
                            JSONObject object = rows.optJSONObject(i);
                            items.add(object);

                            HashMap<String, String> item = new HashMap<>();
                            item.put("resume_src", "invite");
                            item.put("resume_id", object.optString("resume_id"));
                            item.put("invite_id", object.optString("invite_id"));
                            resumeItems.add(item);
                        }

                        view.onPageLoaded(rows.length(), hasNext);
                        // State 2 is used when the list holds any rows, and state 3 with the
                        // "暂无信息" hint when it is empty.
                        view.setState(items.size() > 0 ? 2 : 3, "暂无信息");
                    } else {
                        view.setState(3, jsonObject.optString("msg"));
                    }
                } catch (Exception ex) {
                    // A parse failure, or a missing page, data or list object, lands here and sets
                    // state 3 with an empty hint.
                    view.setState(3, "");
                    ex.getLocalizedMessage();
                } finally {
                    // The finally block makes the view redraw from items on every reply, including
                    // failures, so rows appended before an exception stay visible.
                    view.refreshList(items);
                }
            }
        });
    }

    /**
     * 拨打电话
     */
    public void callPhone(String number) {
        if (!TextUtils.isEmpty(number)) {
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number));
            activity.startActivity(intent);
        } else {
            ToastUtils.showToast("暂无联系方式");
        }
    }

    /**
     * 面试结果
     */
    public void setInterviewResult(View anchor, final String resumeId, final String interviewId, final int position) {
        // The interviewId argument equal to "9" gets a delete-only dialog in place of the result
        // picker.
        if (interviewId.equals("9")) {
            // 删除
            ConfirmDialog2 dialog = new ConfirmDialog2(activity, "对方已放弃,不能设置面试结果", 2);
            dialog.setButtonText("删除", "取消");
            dialog.show();
            dialog.setConfirmListener(new ConfirmDialog2.ConfirmListener() {
                @Override
                public void onConfirm() {
                    deleteInvite(resumeId, position);
                }

                @Override
                public void onCancel() {
                }
            });
        } else {
            // 待处理
            helper.showPicker("面试结果", AppConstants.INTERVIEW_RESULT_ITEMS, anchor, new StatusHelper.ItemPickCallback() {
                @Override
                public void onItemPick(String name, final int resultIndex) {
                    if (!TextUtils.isEmpty(name)) {
                        // Result index 2 opens a second picker for the reason. The submit then
                        // waits until a reason is picked, and every other result is submitted at
                        // once with reason -1.
                        if (resultIndex == 2) {
                            helper.showPicker("未参加面试原因", AppConstants.CANCEL_REASON_ITEMS, anchor, new StatusHelper.ItemPickCallback() {
                                @Override
                                public void onItemPick(String name, int reasonIndex) {
                                    submitInterviewResult(resumeId, resultIndex, reasonIndex);
                                }
                            });
                        } else {
                            submitInterviewResult(resumeId, resultIndex, -1);
                        }
                    }
                }
            });
        }
    }

    /**
     * 提交结果
     */
    private void submitInterviewResult(final String id, final int result, final int cancelReason) {
        HashMap<String, String> params = new HashMap<>();
        params.put("id", id);
        // Picker indexes are sent 1-based. For example, result index 2 becomes value "3", and
        // reason index 0 becomes cancel_type "1".
        params.put("value", String.valueOf(result + 1));
        if (result == 2) {
            params.put("cancel_type", String.valueOf(cancelReason + 1));
        }
        view.showLoading("设置面试结果...");

        NetWorkRequestUtils.request(activity, "set_audition_result", params, new NetWorkRequestUtils.ResponseCallback() {
            @Override
            public void onResult(String response) {
                try {
                    view.hideLoading();
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.optBoolean("success")) {
                        // A picked reason index of 1, sent as cancel_type "2", also shows the
                        // warning about the job seeker.
                        if (cancelReason == 1) {
                            view.showWarning("已警告该求职者，后续爽约会影响其求职成功率");
                        }
                        ToastUtils.showToast("设置面试结果成功");

                        // The local row whose "id" field equals the id argument gets its status
                        // set to result + 1 as an int. Only the first match is changed, and the
                        // list is then redrawn.
                        for (int i = 0; i < items.size(); i++) {
                            JSONObject obj = items.get(i);
                            if (obj.optString("id").equals(id)) {
                                obj.put("status", result + 1);
                                break;
                            }
                        }
                        view.refreshList(items);
                    } else {
                        ToastUtils.showToast(jsonObject.optString("msg"));
                    }
                } catch (Exception ex) {
                    view.hideLoading();
                    ToastUtils.showToast("设置面试结果失败");
                    ex.getLocalizedMessage();
                }
            }
        });
    }

    /**
     * 删除面试
     */
    public void deleteInvite(String id, final int position) {
        view.showLoading("删除中...");
        // The id and type go into the request name itself, and the params map is null.
        NetWorkRequestUtils.request(activity, "delete_resume&id=" + id + "&type=invite", null, new NetWorkRequestUtils.ResponseCallback() {
            @Override
            public void onResult(String result) {
                try {
                    view.hideLoading();
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.optBoolean("success")) {
                        ToastUtils.showToast("删除成功");
                        // Removes the row at the same position from both lists so they stay
                        // aligned. The position must still be valid when the reply arrives, or
                        // remove throws, and the catch block then shows "删除失败".
                        items.remove(position);
                        resumeItems.remove(position);
                        view.refreshList(items);

                        if (items.size() == 0) {
                            // When the last row is deleted, the view switches to state 3 with the
                            // empty hint.
                            view.setState(3, "暂无信息");
                        }
                    } else {
                        ToastUtils.showToast(jsonObject.optString("msg"));
                    }
                } catch (Exception ex) {
                    view.hideLoading();
                    ToastUtils.showToast("删除失败");
                    ex.getLocalizedMessage();
                }
            }
        });
    }

    /**
     * 按简历ID更新状态
     */
    public void updateResumeStatuses(HashMap<String, String> ids) {
        // Each map entry is a resume_id and its new status. A status of "-1" drops the first
        // matching row, and any other value overwrites that row's status string.
        try {
            if (ids != null && ids.size() > 0) {
                for (Map.Entry<String, String> pair : ids.entrySet()) {
                    String resumeId = pair.getKey();
                    String status = pair.getValue();

                    // The break after the first match ends the inner loop right after a removal.
                    // Because of this, the index shift from remove(i) never skips or repeats a
                    // row.
                    for (int i = 0; i < items.size(); i++) {
                        JSONObject obj = items.get(i);
                        if (obj.optString("resume_id").equals(resumeId)) {
                            if (status.equals("-1")) {
                                // 状态为-1时移除
                                items.remove(i);
                                // resumeItems is trimmed at the same index so it stays aligned
                                // with items.
                                resumeItems.remove(i);
                            } else {
                                obj.put("status", status);
                            }
                            break;
                        }
                    }
                }

                // The redraw and the empty check run only when the map is non-empty, and here the
                // empty list is shown as state 1.
                view.refreshList(items);
                if (items.size()==0){
                    view.setState(1, "暂无信息");
                }
            }
        } catch (Exception ex) {
            // Any exception, for example from a null status value, is swallowed, and the rest of
            // the entries are skipped.
            ex.getLocalizedMessage();
        }
    }
}
