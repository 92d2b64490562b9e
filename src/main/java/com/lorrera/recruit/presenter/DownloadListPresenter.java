/*
 * Loads the paged list of downloaded resumes from "get_download_list". It keeps the raw JSON rows,
 * one descriptor map per row tagged "download", and the total download count reported by the
 * server. attach must run before loading or deleting. Rows and maps share indexes: a load appends
 * to both lists, and a confirmed delete removes the same position from both and lowers the count
 * by one. The params map is a field reused for every request and exposed through getParams, so
 * values a caller puts there are sent with each later load.
 */
package com.lorrera.recruit.presenter;

import android.app.Activity;

import com.lorrera.recruit.utils.NetWorkRequestUtils;
import com.lorrera.recruit.utils.ToastUtils;
import com.lorrera.recruit.view.contract.DownloadListView;
import com.lorrera.recruit.widget.ConfirmDialog2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DownloadListPresenter {

    private Activity activity;
    private DownloadListView view;
    private List<JSONObject> items = new ArrayList<JSONObject>();
    /**
     * Server total from resume_count, reduced by one locally after each successful delete.
     */
    private int count = 0;
    /**
     * Reused across loads; paging keys are overwritten each time and other keys stay until
     * removed.
     */
    private HashMap<String, String> params = new HashMap<String, String>();
    /**
     * Descriptor maps aligned by index with items, each holding resume_src "download" and
     * resume_id only.
     */
    private ArrayList<HashMap<String, String>> resumes = new ArrayList<HashMap<String, String>>();

    public void attach(Activity activity, DownloadListView view) {
        this.activity = activity;
        this.view = view;
    }

    /**
     * 已下载简历列表
     */
    public void loadDownloadList() {

        // Page size is fixed at 15, and the page number and update flag are read from the view at
        // call time.
        params.put("page_pageno", "" + view.getPageNo());
        params.put("page_pagesize", "15");
        params.put("updateflag", view.getUpdateFlag());

        NetWorkRequestUtils.request(activity, "get_download_list", params, new NetWorkRequestUtils.ResponseCallback() {
            @Override
            public void onResult(String result) {
                try {
                    // Clearing inside the callback keeps old rows visible until the reply arrives;
                    // page 1 or lower replaces the lists, and higher pages append.
                    if (view.getPageNo() <= 1) {
                        items.clear();
                        resumes.clear();
                    }

                    JSONObject obj = new JSONObject(result);
                    if (obj.getBoolean("success")) {
                        //页面信息
                        JSONObject pageObject = obj.optJSONObject("page");
                        boolean pageIsNextPage = pageObject.optBoolean("page_isnextpage");
                        if (view.getPageNo() == 1) {
                            view.setRefreshTime(obj.optString("time"));
                        }

                        JSONObject dataObject = obj.optJSONObject("data");
                        JSONArray array = dataObject.optJSONArray("list");
                        for (int i = 0; i < array.length(); i++) {
                            items.add(array.optJSONObject(i));

                            HashMap<String, String> map = new HashMap<String, String>();
                            map.put("resume_src", "download");
                            map.put("resume_id", array.optJSONObject(i).optString("resume_id"));
                            resumes.add(map);
                        }

                        //下载量
                        count = Integer.valueOf(dataObject.optString("resume_count"));
                        // If resume_count was absent, optString gave "" and Integer.valueOf threw,
                        // so the count, paging and load-state updates are skipped and the catch
                        // sets state 3.
                        view.setDownloadCount(count);

                        view.onPageLoaded(array.length(), pageIsNextPage);
                        // State 2 when rows are held; otherwise state 3 with "暂无信息".
                        view.setLoadState(items.size() > 0 ? 2 : 3, "暂无信息");

                    } else {
                        view.setLoadState(3, obj.optString("msg"));
                    }
                } catch (Exception e) {
                    view.setLoadState(3, "");
                    e.getLocalizedMessage();
                } finally {
                    // Always runs, so the view gets the current list even after failures.
                    view.setData(items);
                }
            }
        });
    }

    /**
     * Sends the id inside the action string with type=download only after the dialog is confirmed;
     * position must still be valid in both lists when the reply arrives.
     */
    public void deleteResume(final String applyId, final int position) {

        ConfirmDialog2 dialog = new ConfirmDialog2(activity, "确定要删除此简历？", 2);
        dialog.show();
        dialog.setConfirmListener(new ConfirmDialog2.ConfirmListener() {

            @Override
            public void onConfirm() {
                view.showLoading("删除中...");

                NetWorkRequestUtils.request(activity, "delete_resume&id="+applyId+"&type=download", null, new NetWorkRequestUtils.ResponseCallback() {
                    @Override
                    public void onResult(String result) {

                        try {
                            view.hideLoading();
                            JSONObject obj = new JSONObject(result);
                            if (obj.optBoolean("success")) {

                                ToastUtils.showToast("删除成功");


                                // Removes one index from both lists so they stay aligned; an
                                // out-of-range position throws, and the catch shows "删除失败".
                                items.remove(position);
                                resumes.remove(position);
                                count -= 1;
                                // Only the displayed value is held at zero or above; the count
                                // field itself keeps the decremented value.
                                view.setDownloadCount(count < 0 ? 0 : count);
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
     * Returns the live map that the next load will send.
     */
    public HashMap<String, String> getParams() {
        return params;
    }

    /**
     * Returns the live list, which later loads and deletes keep changing.
     */
    public ArrayList<HashMap<String, String>> getResumes() {
        return resumes;
    }



}
