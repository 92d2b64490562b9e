/*
 * Fetches paged auto-apply records from the "get_automatic_apply" action and keeps two lists: the
 * raw JSON rows shown by the view, and one resume descriptor map per row. It also pushes load
 * state and status counters to the attached view. attach must run before any other method, because
 * every request and callback reads the stored activity and view. Loading, deleting and removing
 * add or drop the same index in both lists, so a row position also addresses its descriptor map.
 * The automatic count comes from the server on load and is then decremented locally on each
 * removal instead of being fetched again.
 */
package com.lorrera.recruit.presenter;

import android.app.Activity;

import com.lorrera.recruit.utils.NetWorkRequestUtils;
import com.lorrera.recruit.utils.ToastUtils;
import com.lorrera.recruit.view.contract.AutoApplyView;
import com.lorrera.recruit.widget.ConfirmDialog2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @class 自动投递
 *
 */
public class AutoApplyPresenter {

    private Activity activity;
    private AutoApplyView view;
    /**
     * Raw row objects handed to the view through setData; rows from later pages are appended after
     * earlier ones.
     */
    private List<JSONObject> items = new ArrayList<JSONObject>();
    /**
     * One map per row at the same index as items, tagged resume_src "apply" and carrying
     * resume_id, apply_id and fav_id.
     */
    private ArrayList<HashMap<String, String>> resumes = new ArrayList<HashMap<String, String>>();

    /**
     * Last automatic_num reported by the server, reduced by one locally for each deleted or
     * removed row.
     */
    private int automaticCount = 0;

    public void attach(Activity activity, AutoApplyView view) {
        this.activity = activity;
        this.view = view;
    }

    /**
     * Returns the live list, so callers see later loads and removals.
     */
    public ArrayList<HashMap<String, String>> getResumes() {
        return resumes;
    }

    public void loadAutoApplyList(HashMap<String, String> params) {
        if (params == null)
            return;

        // Paging keys are written into the caller's map, so the same map carries them to later
        // calls; the page size is fixed at 15.
        params.put("page_pageno", "" + view.getPageNo());
        params.put("page_pagesize", "15");
        params.put("updateflag", view.getUpdateFlag());

        NetWorkRequestUtils.request(activity, "get_automatic_apply", params, new NetWorkRequestUtils.ResponseCallback() {
            @Override
            public void onResult(String result) {
                try {
                    // Clearing happens in the callback, so old rows stay on screen until the reply
                    // arrives; page 1 or lower replaces the lists, and higher pages append.
                    if (view.getPageNo() <= 1) {
                        items.clear();
                        resumes.clear();
                    }

                    JSONObject obj = new JSONObject(result);
                    if (obj.getBoolean("success")) {

                        JSONObject pageObject = obj.optJSONObject("page");
                        // A reply without "page" makes pageObject null, and the resulting
                        // exception is caught below, which sets load state 3.
                        boolean pageIsNextPage = pageObject.optBoolean("page_isnextpage");
                        if (view.getPageNo() == 1) {
                            view.setRefreshTime(obj.optString("time"));
                        }

                        JSONObject jobObject = obj.optJSONObject("data");
                        JSONArray applyArray = jobObject.optJSONArray("list");
                        for (int i = 0; i < applyArray.length(); i++) {
                            JSONObject jsonObject = applyArray.optJSONObject(i);
                            items.add(jsonObject);

                            HashMap<String, String> map = new HashMap<String, String>();
                            map.put("resume_src", "apply");
                            map.put("resume_id", jsonObject.optString("resume_id"));
                            map.put("apply_id", jsonObject.optString("apply_id"));
                            map.put("fav_id", jsonObject.optString("fav_id"));
                            resumes.add(map);
                        }

                        JSONObject applyStatusData = jobObject.optJSONObject("apply_status_data");
                        if (applyStatusData != null) {
                            // optString supplies "0" for absent keys, but a non-numeric value
                            // makes Integer.valueOf throw, and that skips the view updates below.
                            int notEInvite = Integer.valueOf(applyStatusData.optString("invite_num", "0"));
                            int viewed = Integer.valueOf(applyStatusData.optString("not_reply_num", "0"));
                            int refused = Integer.valueOf(applyStatusData.optString("refuse_num", "0"));

                            automaticCount = Integer.valueOf(applyStatusData.optString("automatic_num", "0"));
                            // The four counts are passed in the order invite_num, not_reply_num,
                            // refuse_num, automatic_num.
                            view.setApplyStatus(notEInvite, viewed, refused, automaticCount);
                        }
                        // This runs even without apply_status_data, in which case the view gets
                        // the previous automaticCount, or 0 on a fresh presenter.
                        view.setAutomaticCount(automaticCount);
                        view.onPageLoaded(applyArray.length(), pageIsNextPage);
                        // State 2 when any rows are held; otherwise state 3 with "暂无信息". For
                        // example, an empty first page gives 3.
                        view.setLoadState(items.size() > 0 ? 2 : 3, "暂无信息");
                    } else {
                        view.setLoadState(3, obj.optString("msg"));
                    }

                } catch (Exception e) {
                    view.setLoadState(3, "");
                    e.getLocalizedMessage();
                } finally {
                    // Runs on success, error reply and exception alike, so the view always
                    // receives the current, possibly cleared, list.
                    view.setData(items);
                }
            }
        });
    }

    /**
     * The delete request starts only after the dialog is confirmed; position must still index the
     * same row in items and resumes when the reply arrives.
     */
    public void deleteResume(final String applyId, final int position) {

        ConfirmDialog2 dialog = new ConfirmDialog2(activity, "确定要删除此简历？", 2);
        dialog.show();
        dialog.setConfirmListener(new ConfirmDialog2.ConfirmListener() {

            @Override
            public void onConfirm() {
                view.showLoading("删除中...");

                NetWorkRequestUtils.request(activity, "delete_resume&id="+applyId+"&type=apply", null, new NetWorkRequestUtils.ResponseCallback() {
                    @Override
                    public void onResult(String result) {

                        try {
                            view.hideLoading();
                            JSONObject obj = new JSONObject(result);
                            if (obj.optBoolean("success")) {

                                ToastUtils.showToast("删除成功");


                                // Removes the same index from both lists to keep them aligned; a
                                // position past the end throws and is reported by the catch as
                                // "删除失败".
                                items.remove(position);
                                resumes.remove(position);
                                automaticCount -= 1;
                                view.setAutomaticCount(automaticCount);
                                view.setData(items);

                                if (items.size() == 0)
                                    view.setLoadState(3, "暂无信息");

                            } else {
                                ToastUtils.showToast(obj.optString("msg"));
                            }

                        }catch (Exception e) {
                            view.hideLoading();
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
     * Keys are resume ids. Only entries whose value is "-1" remove anything, and only the first
     * row with a matching resume_id is removed. For example, {"12":"-1","34":"0"} removes just the
     * row for 12.
     */
    public void removeResumes(HashMap<String, String> params) {

        try {
            if (params == null || params.size() <= 0)
                return;

            for (Map.Entry<String, String> entry : params.entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue();


                if (value.equals("-1")) {
                    boolean isExist = false;
                    int selectPos = -1;
                    for (int i = 0; i < items.size(); i++) {
                        String resumeId = items.get(i).optString("resume_id");
                        if (resumeId.equals(key)) {
                            selectPos = i;
                            isExist = true;
                            break;
                        }
                    }
                    if (isExist) {
                        automaticCount -= 1;
                        view.setAutomaticCount(automaticCount);
                        items.remove(selectPos);
                        resumes.remove(selectPos);
                        view.setData(items);
                    }
                    // Checked for every "-1" entry, even when no row matched.
                    if (items.size() == 0)
                        view.setLoadState(3, "暂无信息");

                }
            }
        }catch (Exception e) {

            e.getLocalizedMessage();
        }

    }

    public boolean hasItems() {
        return items.size() > 0;
    }

    /**
     * Empties only items; resumes keeps its maps.
     */
    public void clear() {
        items.clear();
    }


}
