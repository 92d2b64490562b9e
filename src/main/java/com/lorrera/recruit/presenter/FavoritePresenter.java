/*
 * Loads favourited resumes for one tag from get_fav_list in pages of 15, deletes a favourite after
 * confirmation, and opens either a resume's detail screen or its remark page. attach must run
 * first. Each loaded row goes into items, and a matching entry (source "fav", resume_id, fav_id)
 * goes into slideDataList at the same index. deleteFavorite removes the same position from both
 * lists to keep them aligned, and openResumeDetail hands slideDataList to the detail screen.
 * resumeCount is taken from the server on each load and decremented locally on each delete.
 */
package com.lorrera.recruit.presenter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.lorrera.recruit.utils.AppConfig;
import com.lorrera.recruit.utils.CommonUtils;
import com.lorrera.recruit.utils.NetWorkRequestUtils;
import com.lorrera.recruit.utils.ToastUtils;
import com.lorrera.recruit.view.ResumeDetailSlideActivity;
import com.lorrera.recruit.view.X5WebViewActivity;
import com.lorrera.recruit.view.contract.FavoriteView;
import com.lorrera.recruit.widget.ConfirmDialog2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FavoritePresenter {
    private FavoriteView view;
    private List<JSONObject> items = new ArrayList<>();
    private Activity activity;
    /**
     * Total shown in the view; reset from the server's resume_count on every successful load and
     * lowered by one per successful delete.
     */
    private int resumeCount = 0;

    // 请求参数
    private HashMap<String, String> requestParams = new HashMap<>();
    // 简历集合
    private ArrayList<HashMap<String, String>> slideDataList = new ArrayList<>();

    // 挂载
    public void attach(Activity activity, FavoriteView view) {
        this.activity = activity;
        this.view = view;
    }

    // 收藏库简历
    public void loadFavorites(String tagId) {
        // The page number is read from the view here and read again in the callback, so whether
        // the list is reset depends on the view's page number when the response arrives.
        requestParams.put("page_pageno", "" + view.getPageNo());
        requestParams.put("page_pagesize", "15");
        requestParams.put("updateflag", view.getUpdateFlag());
        requestParams.put("tag_id", tagId);
        NetWorkRequestUtils.request(activity, "get_fav_list", requestParams, new NetWorkRequestUtils.ResponseCallback() {
            @Override
            public void onResult(String result) {
                try {
                    JSONObject jsonObj = new JSONObject(result);
                    if (jsonObj.getBoolean("success")) {
                        // Only page 1 (or lower) refreshes the update flag and empties both lists;
                        // later pages keep the first page's flag and append. For example, page 2
                        // with 15 rows after a 15-row page 1 leaves 30 rows.
                        if (view.getPageNo() <= 1) {
                            String time = jsonObj.optString("time");
                            view.setUpdateFlag(time);
                            items.clear();
                            slideDataList.clear();
                        }
                        JSONObject object = jsonObj.optJSONObject("page");
                        boolean isnextpage = object.optBoolean("page_isnextpage");
                        JSONObject objData = jsonObj.optJSONObject("data");
                        JSONArray array = objData.optJSONArray("list");
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject item = array.optJSONObject(i);
                            items.add(item);
                            HashMap<String, String> map = new HashMap<String, String>();
                            map.put("resume_src", "fav");
                            map.put("resume_id", item.optString("resume_id"));
                            map.put("fav_id", item.optString("fav_id"));
                            slideDataList.add(map);
                        }
                        // optString yields an empty string when resume_count is absent, and
                        // Integer.valueOf then throws. The catch branch then shows state 3, while
                        // rows already appended stay and are still pushed by refreshList in
                        // finally.
                        resumeCount = Integer.valueOf(objData.optString("resume_count"));

                        view.setResumeCount(resumeCount);
                        view.onPageLoaded(array.length(), isnextpage);//如果有下一页，则显示加载更多按钮，否则显示没有更多数据
                        // 没有数据显示缺省页
                        view.showPageState(items.size() > 0 ? 2 : 3, "暂无信息");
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

    //从收藏库删除简历
    public void deleteFavorite(final String id, final int position) {
        //确认弹窗
        ConfirmDialog2 dialog = new ConfirmDialog2(activity, "确定要删除此简历？", 2);
        dialog.show();
        dialog.setConfirmListener(new ConfirmDialog2.ConfirmListener() {
            @Override
            public void onConfirm() {
                view.showLoading("删除中...");
                //发起请求
                NetWorkRequestUtils.request(activity, "delete_resume&id=" + id + "&type=fav", null, new NetWorkRequestUtils.ResponseCallback() {
                    @Override
                    public void onResult(String result) {
                        try {
                            view.hideLoading();
                            JSONObject jsonObj = new JSONObject(result);
                            if (jsonObj.optBoolean("success")) {
                                ToastUtils.showToast("删除成功");
                                //移除该条简历
                                items.remove(position);
                                slideDataList.remove(position);
                                //更新简历数量
                                resumeCount -= 1;
                                // The field may go below zero, but the displayed value is clamped:
                                // a count of 0 becomes -1 after a delete and is shown as 0.
                                view.setResumeCount(resumeCount < 0 ? 0 : resumeCount);
                                //更新列表
                                view.refreshList(items);
                                // 没有数据显示缺省页
                                if (items.size() == 0)
                                    view.showPageState(3, "暂无信息");
                            } else ToastUtils.showToast(jsonObj.optString("msg"));
                        } catch (Exception ex) {
                            view.hideLoading();
                            ToastUtils.showToast("删除失败");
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

    // 查看及打开简历详情
    public void openResumeDetail(int position, String hideresume, String proctl, int local_proctl, String enpId, String hide_resume_realname) {
        // A hideresume of "1" or "2" blocks opening and only shows a notice. hideresume must not
        // be null, since equals is called on it.
        boolean can_search = (hideresume.equals("1") || hideresume.equals("2"));
        if (can_search) {
            //弹窗提示
            ConfirmDialog2 tipsDialog = new ConfirmDialog2(activity, "您查看的简历不存在或未向您公开", 1);
            tipsDialog.show();
            return;
        }
        // Here position selects an action rather than a list row: 2 opens the swipeable detail
        // screen and 1 opens the remark web page. Any other value does nothing.
        if (position == 2) {//详情
            Intent intent = new Intent(activity, ResumeDetailSlideActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("resumeSlideDataList", slideDataList);
            bundle.putString("resume_id", enpId);
            bundle.putString("apply_id", "");
            intent.putExtras(bundle);
            // The result comes back to the activity's onActivityResult under request code 354.
            activity.startActivityForResult(intent, 354);
        } else if (position == 1) {//添加备注
            // enpId is sent as the resume_id of the remark page URL.
            String url = AppConfig.getMobileUrl() + "remark&resume_id=" + enpId;
            CommonUtils.startActivity(activity, X5WebViewActivity.class, "url", url);
        }
    }
    
}
