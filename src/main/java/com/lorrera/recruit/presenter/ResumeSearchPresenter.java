/*
 * Searches resumes for the home page and, when the sort field is "3", loads the resumes of people
 * who read the employer's jobs, through the same paging and list handling. The results go into
 * resumes and resumeItems, which stay index-aligned. They are passed to the view with a flag
 * saying whether the list was reset. Helper calls fetch the refresh-info block and the employer's
 * search jobs, and they decide whether the search and refresh buttons are shown, based on the
 * RefreshJobPresenter that init creates and attaches. init must run first, because every other
 * method uses the activity, view or presenter that it stores.
 */
package com.lorrera.recruit.presenter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import com.lorrera.recruit.utils.AppConfig;
import com.lorrera.recruit.utils.CoordinateUtils;
import com.lorrera.recruit.utils.ModelFactory;
import com.lorrera.recruit.utils.NetWorkRequestUtils;
import com.lorrera.recruit.utils.StatusHelper;
import com.lorrera.recruit.utils.ToastUtils;
import com.lorrera.recruit.utils.UserPrefs;
import com.lorrera.recruit.view.contract.HomePageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 搜个人Presenter
 */

public class ResumeSearchPresenter {
    private Activity activity;
    private HomePageView view;

    private List<JSONObject> resumes = new ArrayList<>();
    /**
     * This request map is a field that is reused on every search, so keys put by an earlier call
     * stay in it unless they are overwritten.
     */
    private HashMap<String, String> params = new HashMap<>();

    private RefreshJobPresenter resumeService;
    private StatusHelper helper = null;
    private ArrayList<HashMap<String, String>> resumeItems = new ArrayList<HashMap<String, String>>();

    public void init(Activity activity, HomePageView view, RefreshJobPresenter.RefreshView resumeView) {
        this.activity = activity;
        this.view = view;
        // The refresh presenter comes from ModelFactory and is attached to the activity and to the
        // separate RefreshView passed in, not to the home page view.
        this.resumeService = ModelFactory.getInstance().createRefreshJobPresenter();
        this.resumeService.attach(activity, resumeView);
        this.helper = ModelFactory.getInstance().createActivityHelper(activity);
    }

    public ArrayList<HashMap<String, String>> getResumeItems(){
        return resumeItems;
    }

    /**
     * 搜索人才
     */
    public void searchResumes(String jobFlag, String sortField, String mapX, String mapY) {
        // The page number is read once and captured, so the callback judges "first page" by the
        // page that was requested, not by the view's page when the reply arrives.
        final int page = view.getPageNo();
        params.put("page_pageno", page + "");
        params.put("page_pagesize", "" + 15);
        params.put("updateflag", view.getUpdateFlag());
        params.put("job_flag", jobFlag);
        // An empty sortField is sent as "2".
        params.put("sort_field", TextUtils.isEmpty(sortField) ? "2" : sortField);
        // Only sortField "1" sends the caller's mapX and mapY. Any other sort, including the "2"
        // default, sends the values from CoordinateUtils.getCoordinate("2") for x and
        // getCoordinate("1") for y.
        params.put("map_x", TextUtils.equals("1", sortField) ? mapX : CoordinateUtils.getCoordinate("2"));
        params.put("map_y", TextUtils.equals("1", sortField) ? mapY : CoordinateUtils.getCoordinate("1"));

        // Sort "3" sends the same params to a different request and skips find_resume.
        if ("3".equals(sortField)) {
            loadReadJobResumes(params, page);
            return;
        }
        NetWorkRequestUtils.request(activity, "find_resume", params, new NetWorkRequestUtils.ResponseCallback() {
            @Override
            public void onResult(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    boolean succ = jsonObject.optBoolean("success");
                    int rows = 0;
                    if (succ) {
                        // Old rows are cleared only on a successful first page, so a failed reply
                        // leaves the earlier list in place.
                        if (page <= 1) {
                            resumes.clear();
                            resumeItems.clear();
                            view.setTime(jsonObject.optString("time"));
                        }

                        JSONObject pageObj = jsonObject.optJSONObject("page");
                        // Page info is passed to the view only when the server's own page number
                        // is "1".
                        if ("1".equals(pageObj.optString("page_pageno"))) {
                            view.setPageInfo(pageObj);
                        }

                        JSONArray data = jsonObject.optJSONArray("data");
                        rows = data.length();
                        for (int i = 0; i < data.length(); i++) {
                            resumes.add(data.getJSONObject(i));
                            HashMap<String, String> item = new HashMap<>();
                            item.put("resume_src", "search");
                            item.put("resume_id", data.getJSONObject(i).optString("resume_id"));
                            resumeItems.add(item);
                        }
                    }

                    view.onLoadResult(succ, rows);
                    view.refreshList(resumes, page <= 1);
                    if (resumes.size() > 0) {
                        view.setState(2, "");
                        // When rows are still shown after a failed request, the list state stays 2
                        // and only a toast reports the error.
                        if (!succ) {
                            ToastUtils.showToast("加载数据失败!");
                        }
                    } else {
                        // With nothing to show, the hint is "暂无信息" after a success and the
                        // server's msg after a failure.
                        String hint = succ ? "暂无信息" : jsonObject.optString("msg");
                        view.setState(3, hint);
                    }
                } catch (Exception ex) {
                    view.refreshList(resumes, page <= 1);
                    view.setState(3, "");
                    ex.getLocalizedMessage();
                }
            }
        });
    }

    private void loadReadJobResumes(Map<String, String> params, final int page) {
        NetWorkRequestUtils.request(activity, "get_read_job_resume", params, new NetWorkRequestUtils.ResponseCallback() {

            @Override
            public void onResult(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    boolean succ = jsonObject.optBoolean("success");
                    int rows = 0;
                    if (succ) {
                        if (page <= 1) {
                            resumes.clear();
                            resumeItems.clear();
                            view.setTime(jsonObject.optString("time"));
                        }
                        // 处理分页信息
                        JSONObject pageObj = jsonObject.optJSONObject("page");
                        if ("1".equals(pageObj.optString("page_pageno"))) {
                            view.setPageInfo(pageObj);
                        }
                        // 处理列表数据
                        if ("0".equals(pageObj.optString("has_pub_job")) || "0".equals(pageObj.optString("pub_job_count"))) {
                            view.setState(3, "never_have_position");
                            // A non-numeric pub_job_count throws here, and the catch block then
                            // redraws the list and sets state 3.
                            UserPrefs.setReleasePosition(Integer.valueOf(pageObj.optString("pub_job_count")) >0);
                            return;
                        }
                        JSONArray data = jsonObject.optJSONArray("data");
                        rows = data.length();
                        for (int i = 0; i < data.length(); i++) {
                            resumes.add(data.getJSONObject(i));
                            HashMap<String, String> item = new HashMap<>();
                            item.put("resume_src", "search");
                            item.put("resume_id", data.getJSONObject(i).optString("resume_id"));
                            resumeItems.add(item);
                        }
                    }
                    view.onLoadResult(succ, rows);
                    view.refreshList(resumes, page <= 1);
                    if (resumes.size() > 0) {
                        view.setState(2, "");
                        if (!succ) {
                            ToastUtils.showToast("加载数据失败!");
                        }
                    } else {
                        // An empty successful reply uses the "no_people_look" token in place of
                        // the search hint.
                        String hint = succ ? "no_people_look" : jsonObject.optString("msg");
                        view.setState(3, hint);
                    }
                } catch (Exception ex) {
                    view.refreshList(resumes, page <= 1);
                    view.setState(3, "");
                    ex.getLocalizedMessage();
                }
            }
        });
    }

    /**
     * 加载人才刷职位 刷新数据
     */
    public void loadRefreshInfo() {
        NetWorkRequestUtils.request(activity, "get_refresh_info", null, new NetWorkRequestUtils.ResponseCallback() {
            @Override
            public void onResult(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // The null check on the view guards a reply that arrives when no view is set.
                    // Only JSONException is caught here.
                    if (jsonObject.optBoolean("success") && view != null) {
                        view.setRefreshInfo(jsonObject.optJSONObject("data"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 是否隐藏 搜索按钮和刷新人才
     */
    public void bindSearchStatus(String type, final View search, final View update) {
        resumeService.checkRefresh(type, new RefreshJobPresenter.RefreshCallback() {
            @Override
            public void onRefreshType(String refreshType) {
                if (search!=null) {
                    AppConfig.resumeSearchEnabled = refreshType.equals("1");
                    search.setVisibility("1".equals(refreshType) ? View.VISIBLE : View.GONE);
                    update.setVisibility("1".equals(refreshType) ? View.VISIBLE : View.GONE);
                }
            }
        });
    }

    public void loadSearchJobs() {
        // Without a bound account, the view gets code 2 and no request is sent.
        if (!UserPrefs.getBindAccount()) {
            view.setSearchJobs(2, null);
            return;
        }

        NetWorkRequestUtils.request(activity, "get_search_job", null, result -> {
            try {
                JSONObject jsonObject =	new JSONObject(result);
                // A success reply passes the data array with code 1. A failed reply, or a missing
                // success key, which makes getBoolean throw into the catch, gives code 0 with
                // null.
                if(jsonObject.getBoolean("success")){
                    JSONArray data = jsonObject.optJSONArray("data");
                    view.setSearchJobs(1, data);
                }else{
                    view.setSearchJobs(0, null);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                view.setSearchJobs(0, null);
            }
        });
    }

    /**
     * This reports rows held from any page loaded so far, whichever search filled them.
     */
    public boolean hasResumes(){
        return  resumes.size()>0;
    }
}
