/*
 * Lists applications from the "get_refuse_apply" endpoint page by page for a ResumeListView and
 * keeps that list in step with deletions. loadList fills two lists at matching indexes: the raw
 * JSON items and resumeMaps of per-resume parameters. deleteResume and removeDeletedResumes remove
 * from both lists at the same index and lower refuseCount, then refresh the view. attach must run
 * first, because every method uses the stored view and activity.
 */
package com.lorrera.recruit.presenter;

import android.app.Activity;

import com.lorrera.recruit.utils.NetWorkRequestUtils;
import com.lorrera.recruit.utils.ToastUtils;
import com.lorrera.recruit.view.interfaces.ResumeListView;
import com.lorrera.recruit.widget.ConfirmDialog2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class RefuseApplyPresenter {
    private List<JSONObject> items;
    private ResumeListView view;
    private Activity activity;

    /**
     * Set from the server's refuse_num and lowered by one for each local removal. If a load has no
     * apply_status_data, the previous value is reported again.
     */
    private int refuseCount;

    /**
     * Built alongside items so that index i in both lists refers to the same resume; clearItems
     * empties only items.
     */
    private ArrayList<HashMap<String, String>> resumeMaps=new ArrayList<>();

    public RefuseApplyPresenter(){
        items=new ArrayList<>();
        refuseCount=0;
    }

    public void attach(Activity activity,ResumeListView view){
        this.activity=activity;
        this.view=view;
    }

    /**
     * Returns the live list, not a copy, so callers see later loads and removals.
     */
    public ArrayList<HashMap<String,String>> getResumeMaps(){
        return resumeMaps;
    }

    public void loadList(HashMap<String,String> searchParam) {
        // A null map returns at once, with no request and no view update.
        if (null == searchParam)
            return;
        // The paging keys are written into the caller's map, so that map still carries them after
        // this call.
        searchParam .put("page_pageno", view.getPage()+"");
        searchParam.put("page_pagesize", "15");
        searchParam.put("updateflag", view.getUpdateFlag());
        NetWorkRequestUtils.request(activity, "get_refuse_apply", searchParam, new NetWorkRequestUtils.ResponseCallback() {
            @Override
            public void onResult(String s) {
                try {
                    // A page of 1 or below resets both lists together so their indexes stay
                    // aligned.
                    if (view.getPage() <= 1){
                        items.clear();
                        resumeMaps.clear();
                    }
                    JSONObject result = new JSONObject(s);
                    if (result.getBoolean("success")) {
                        boolean isNextPage = result.optJSONObject("page").optBoolean("page_isnextpage");
                        if (view.getPage() == 1)
                            view.setTime(result.optString("time"));
                        JSONObject data = result.optJSONObject("data");
                        JSONArray ja = data.optJSONArray("list");
                        for (int i = 0; i < ja.length(); i++) {
                            JSONObject resume=ja.optJSONObject(i);
                            items.add(resume);

                            HashMap<String,String> map=new HashMap<>();
                            // Each entry marks the resume as coming from an application and
                            // carries its resume and apply ids as strings.
                            map.put("resume_src","apply");
                            map.put("resume_id",resume.optString("resume_id"));
                            map.put("apply_id",resume.optString("apply_id"));
                            resumeMaps.add(map);
                        }

                        JSONObject statuObj = data.optJSONObject("apply_status_data");
                        if (null != statuObj) {
                            // A non-numeric count makes Integer.valueOf throw after this page's
                            // items were added; the catch then sets state 3 with an empty message.
                            int notRepliedCount = Integer.valueOf(statuObj.optString("not_reply_num","0"));//未回复
                            int inviteCount = Integer.valueOf(statuObj.optString("invite_num","0"));//邀请面试
                            refuseCount= Integer.valueOf(statuObj.optString("refuse_num","0"));//婉拒申请
                            int materialCount = Integer.valueOf(statuObj.optString("automatic_num","0"));
                            view.setApplyStatus(inviteCount, notRepliedCount, refuseCount, materialCount);
                        }
                        view.setRefuseCount(refuseCount);
                        view.setPageResult(ja.length(), isNextPage);

                        view.setState(items.size() > 0 ? 2 : 3, "暂无信息");
                    } else
                        view.setState(3, result.optString("msg"));

                } catch (Exception e) {
                    view.setState(3, "");
                    e.getLocalizedMessage();
                } finally {
                    view.setItems(items);
                }
            }
        });
    }

    /**
     * position must index the same resume in both items and resumeMaps. Nothing is removed until
     * the user confirms and the server reports success.
     */
    public void deleteResume(final String resumeId, final int position) {
        ConfirmDialog2 confirmDialog = new ConfirmDialog2(activity, "确定要删除此简历？", 2);
        confirmDialog.show();
        confirmDialog.setConfirmListener(new ConfirmDialog2.ConfirmListener() {
            @Override
            public void onCancel() {
            }

            @Override
            public void onConfirm() {
                view.showLoading("删除中...");
                NetWorkRequestUtils.request(activity, "delete_resume&id=" + resumeId + "&type=apply", null, new NetWorkRequestUtils.ResponseCallback() {
                    @Override
                    public void onResult(String s) {
                        try {
                            view.hideLoading();
                            JSONObject result = new JSONObject(s);
                            if (result.optBoolean("success")) {
                                ToastUtils.showToast("删除成功");
                                // Removing at position from both lists keeps them aligned. An
                                // out-of-range position throws into the catch, which shows the
                                // failure toast.
                                items.remove(position);
                                resumeMaps.remove(position);
                                refuseCount--;
                                view.setRefuseCount(refuseCount);
                                view.setItems(items);
                                if(items.size()==0){
                                    view.setState(3, "暂无信息");
                                }
                            } else
                                ToastUtils.showToast(result.optString("msg"));
                        } catch (Exception e) {
                            view.hideLoading();
                            ToastUtils.showToast("删除失败");
                            e.getLocalizedMessage();
                        }
                    }
                });
            }
        });
    }

    /**
     * description:移除已经删除的简历
     */
    public void removeDeletedResumes(HashMap<String,String> resumes) {
        // Takes a map from resume id to a status string; only entries whose value is "-1" cause a
        // removal. Each such entry removes at most the first item with that resume_id. A null
        // value throws, and the catch then skips all remaining entries.
        try {
            if (null != resumes && resumes.size() > 0) {
                for (Map.Entry<String, String> entry : resumes.entrySet()) {
                    String id = entry.getKey();
                    String value = entry.getValue();
                    if (value.equals("-1")) {
                        // 已删除
                        for (int i = 0; i < items.size(); i++) {
                            JSONObject jo = items.get(i);
                            if (jo.optString("resume_id").equals(id)) {
                                refuseCount--;
                                view.setRefuseCount(refuseCount);
                                items.remove(i);
                                resumeMaps.remove(i);
                                view.setItems(items);
                                break;
                            }
                        }
                        // An emptied list sets state 1 here, while deleteResume sets state 3 in
                        // the same case.
                        if(items.size()==0){
                            view.setState(1, "暂无信息");
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.getLocalizedMessage();
        }

    }

    public boolean hasItems() {
        return items.size() > 0;
    }

    /**
     * Empties items but not resumeMaps, so the two lists can differ in length until the next
     * first-page load.
     */
    public void clearItems() {
        items.clear();
    }
}
