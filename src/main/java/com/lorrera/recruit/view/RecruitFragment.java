/*
 * Shows the employer's job postings in a paged, pull-to-refresh list and lets the user refresh one
 * job or a selected batch over the network. A JobManagePresenter loads the jobs and owns the sets
 * of refreshable and selected job IDs. The fragment supplies page and cursor from its own fields
 * and receives data, paging and mode flags through the PositionListView callbacks.
 * refreshSelectionState mirrors the selected set onto the select-all control, and refreshJobs
 * sends IDs, then updates the local job objects and both sets from the server's answer. Results
 * from screens started for urgent, top and spread actions are written back into the matching job
 * in onActivityResult.
 */
package com.lorrera.recruit.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorrera.recruit.R;
import com.lorrera.recruit.presenter.JobManagePresenter;
import com.lorrera.recruit.utils.AppConfig;
import com.lorrera.recruit.utils.CommonUtils;
import com.lorrera.recruit.utils.ModelFactory;
import com.lorrera.recruit.utils.NetWorkRequestUtils;
import com.lorrera.recruit.utils.ToastUtils;
import com.lorrera.recruit.view.contract.PositionListView;
import com.lorrera.recruit.view.adapater.RecruitAdapter;
import com.lorrera.recruit.widget.ConfirmDialog2;
import com.lorrera.recruit.widget.PositionNoticeDialog;
import com.lorrera.recruit.widget.XListView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecruitFragment extends BaseFragment implements PositionListView{

    private RecruitAdapter adapter;
    private View rootView;
    private XListView listView;
    private int pageNum = 1;
    private String cursor = "";
    JobManagePresenter presenter;

    private RelativeLayout refreshAllArea;
    private TextView selectAllRefresh;
    private TextView selectRefreshNum;
    /**
     * Set only by setRefreshAllState from the server flag; showStatus reads it to decide whether
     * the batch-refresh bar is shown.
     */
    private boolean canRefreshAll;
    /**
     * Holds the list last passed to setData. The position given to refreshJobs for a single job
     * indexes into this list.
     */
    private List<JSONObject> jobList = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.enp_fragment_recurit, null);
            presenter = ModelFactory.getInstance().createJobManagePresenter();
            presenter.attach(getActivity(), this);
            initViews();
        }
        // The cached view may still belong to an earlier container. It has to be removed first,
        // since a view can have only one parent.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        loadInitial();
        return rootView;
    }

    private void initViews() {
        initLoadingViews(rootView);
        refreshAllArea = (RelativeLayout) findView(rootView, R.id.rl_refreshAllPositionArea);
        selectAllRefresh = (TextView) findViewClickable(rootView, R.id.tv_selectAllPositionRefresh, true);
        selectRefreshNum = (TextView) findView(rootView, R.id.tv_selectRefreshNum);
        findViewClickable(rootView, R.id.tv_refreshAllPosition, true);
        initList();
    }

    private void initList() {
        listView = (XListView) rootView.findViewById(R.id.mListView);
        adapter = new RecruitAdapter(getActivity(), presenter, RecruitFragment.this);
        listView.setAdapter(adapter);
        listView.setOnRefreshListener(new XListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                cursor = "";
                pageNum = 1;
                presenter.loadJobs();
                listView.stopRefresh();
            }
        });
        listView.setOnLoadListener(new XListView.OnLoadListener() {
            @Override
            public void onLoadMore() {
                // Unlike pull-to-refresh, load-more also clears the cursor, so every page request
                // goes out with an empty update flag.
                cursor = "";
                pageNum++;
                presenter.loadJobs();
                listView.stopLoadMore();
                // The select-all tag is a Boolean written by refreshSelectionState or
                // setRefreshTime, and a null tag counts as false. Its current value is passed to
                // the presenter after each load-more.
                presenter.setSelectMode(selectAllRefresh.getTag() != null ? (Boolean) selectAllRefresh.getTag(): false, selectRefreshNum);
            }
        });
    }

    private void loadInitial() {
        // Selection mode is switched off each time the view is created, even when the cached jobs
        // are reused.
        presenter.setSelectMode(false, selectRefreshNum);
        if (!presenter.hasJobs()) {
            showStatus(1, "");
            presenter.loadJobs();

        } else {
            // Jobs the presenter already holds are shown at once with state 2. That is the only
            // state in which showStatus reveals the batch-refresh bar.
            showStatus(2, "");
        }
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.tv_selectAllPositionRefresh) {//全选职位
            // The current select-all flag decides the argument given to the adapter. When the flag
            // is off and nothing is refreshable, no toggle happens and only the counter and icon
            // are redrawn.
            if (selectAllRefresh.getTag() != null && (Boolean) selectAllRefresh.getTag()) {
                adapter.toggleSelectAll(true);
            } else if (presenter.getRefreshableJobIds().size() > 0) {
                adapter.toggleSelectAll(false);
            }
            refreshSelectionState();

        } else if (i == R.id.tv_refreshAllPosition) {//刷新多个
            if (presenter.getSelectedJobIds().size() > 0) {
                StringBuilder jobIds = new StringBuilder();
                Iterator<String> it = presenter.getSelectedJobIds().iterator();
                while (it.hasNext()){
                    jobIds.append(it.next()).append(",");
                }
                if (!TextUtils.isEmpty(jobIds.toString())) {
                    // Drops the trailing comma from the joined IDs: selected {"12","34"} gives
                    // "12,34," and then "12,34". The batch is sent with button code "0" and
                    // position -1, and -1 is what handleRefreshResult treats as a batch.
                    StringBuilder id = new StringBuilder(jobIds.substring(0, jobIds.length() - 1));
                    refreshJobs(id.toString(), "0", -1);
                }
            } else {
                ToastUtils.showToast("请选择要刷新的职位");
            }
        }
        super.onClick(v);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Codes 257 and 258 return early, so super.onActivityResult runs only for 259 and other
        // codes.
        if (requestCode == 257) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    String jobId = data.getStringExtra("job_id");
                    String endTime = data.getStringExtra("urgent_end_time");
                    // A missing extra arrives as null and is passed to the presenter unchanged.
                    presenter.setUrgentEndTime(jobId, endTime);
                }
            }
            return;
        } else if (requestCode == 258) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    String jobId = data.getStringExtra("job_id");
                    String topList = data.getStringExtra("top_list");
                    presenter.setTop(jobId, topList);
                }
            }
            return;
        } else if (requestCode == 259) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    String result = data.getStringExtra("data");
                    try {
                        JSONObject resultJO = new JSONObject(result);
                        ((JSONObject) presenter.getJobs().get(resultJO.optInt("index"))).put("spread_data", resultJO);
                        adapter.notifyDataSetChanged();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void refreshSelectionState(){//改变刷新全部职位状态
        int length = presenter.getSelectedJobIds().size();
        selectRefreshNum.setText(CommonUtils.fromHtml("已选<font color=#426fe6>"+length+"</font>职位"));
        // The select-all tag becomes true only when at least one job is selected and the selected
        // count equals the refreshable count. For example, 3 of 3 gives true, while 2 of 3 or 0 of
        // 0 gives false.
        if (length > 0 && length == presenter.getRefreshableJobIds().size()) {
            selectAllRefresh.setTag(true);
            selectAllRefresh.setCompoundDrawablesRelativeWithIntrinsicBounds(R.mipmap.enp_choiced_on_icon,0,0,0);
        } else {
            selectAllRefresh.setTag(false);
            selectAllRefresh.setCompoundDrawablesRelativeWithIntrinsicBounds(R.mipmap.enp_choice_off_icon,0,0,0);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * jobId is one ID or a comma-separated batch, and position is a list index for one job or -1
     * for a batch. buttonCode is "0" from the batch button here and "1" when the dialog's code-1
     * button retries.
     */
    public void refreshJobs(final String jobId, String buttonCode, final int position) {
        // The loading dialog opened here is closed in the callback's finally block, whatever the
        // response.
        showLoading("刷新中");
        NetWorkRequestUtils.request(getActivity(), "refresh_job_new&job_id=" + jobId + "&button_code="+buttonCode, null, new NetWorkRequestUtils.ResponseCallback() {


            @Override
            public void onResult(String response) {
                try {
                    JSONObject result = new JSONObject(response);
                    if (result.optBoolean("success")) {

                        JSONObject data = result.optJSONObject("data");
                        String notRefreshNum = data.optString("not_refresh_num");
                        JSONArray successJobs = data.optJSONArray("success_jobs");
                        JSONArray buttonInfo = data.optJSONArray("button_info");

                        //刷新成功提示
                        if (successJobs!=null && successJobs.length()>0){
                            // Local job state is updated before any dialog or page is shown.
                            handleRefreshResult(successJobs, position);
                        }

                        //刷新失败提示
                        if (Integer.valueOf(notRefreshNum)>0 && successJobs!=null){//刷新结果提示单条（v2）

                            // Reached when not_refresh_num is above zero and a success_jobs array
                            // exists. The counts and job lists from data are copied into the query
                            // of a mobile web page. An empty or non-numeric not_refresh_num makes
                            // Integer.valueOf throw; the outer catch absorbs it, which skips the
                            // dialog, toast and share steps.
                            CommonUtils.startActivity(getActivity(), X5WebViewActivity.class, "url", AppConfig.getMobileUrl() +
                                    "refresh_single_jobv2&success_jobs="+data.optString("success_job_num")+
                                    "&not_refresh_num="+data.optString("not_refresh_num")+
                                    "&not_refresh_jobs="+data.optString("not_refresh_jobs")+
                                    "&not_need_refresh_jobs="+data.optString("not_need_refresh_jobs")+
                                    "&one_hourse_jobs="+data.optString("one_hourse_jobs"));
                        } else if (buttonInfo!=null && buttonInfo.length()>0){
                            // Reached only when no unrefreshed jobs are reported and button_info
                            // is non-empty. The dialog gets one button per entry, and its confirm
                            // action follows the first entry's button_code.
                            final ConfirmDialog2 dialog = new ConfirmDialog2(getActivity(), result.optString("msg"), buttonInfo.length());

                            JSONObject btn = buttonInfo.optJSONObject(0);
                            final String btnCode = btn.optString("button_code");
                            String txt = btn.optString("button_name");
                            // The second entry, when present, supplies only the other button's
                            // label.
                            dialog.setButtonText(txt, buttonInfo.length()>1 ? buttonInfo.optJSONObject(1).optString("button_name") : "");

                            dialog.setConfirmListener(new ConfirmDialog2.ConfirmListener() {
                                @Override
                                public void onConfirm() {
                                    // Code "1" retries the same IDs with button code "1", "2"
                                    // opens the contact page, "3" opens RechargeActivity, and "-1"
                                    // just closes. Only "1" and "-1" dismiss the dialog here.
                                    if ("1".equals(btnCode)) {
                                        refreshJobs(jobId, "1", position);
                                        dialog.dismiss();
                                    } else if ("2".equals(btnCode)) {
                                        CommonUtils.startActivity(getActivity(), X5WebViewActivity.class, "url", AppConfig.getH5Url() + "callus");
                                    } else if ("3".equals(btnCode)) {
                                        CommonUtils.startActivity(getActivity(), RechargeActivity.class);
                                    } else if ("-1".equals(btnCode)) {
                                        dialog.dismiss();
                                    }
                                }

                                @Override
                                public void onCancel() {

                                }
                            });
                            dialog.show();
                        } else {
                            ToastUtils.showToast(result.optString("msg"));
                        }

                        // Share images are handled whichever of the three result branches ran, and
                        // only when need_share is exactly "1".
                        boolean needShare = data.optString("need_share").equals("1");
                        if (needShare) {
                            JSONArray shareArray = data.optJSONArray("share_img_list");
                            if (shareArray != null && shareArray.length() > 0) {
                                List<String> shareList = new ArrayList<>();
                                for (int i = 0; i < shareArray.length(); i++) {
                                    shareList.add(shareArray.optString(i));
                                }
                                new PositionNoticeDialog(getActivity(), shareList).show();
                            }
                        }
                    } else {
                        ToastUtils.showToast(result.optString("msg"));
                    }
                } catch (Exception e) {
                    // Any parse or runtime error ends the handling silently; the loading dialog
                    // still closes in finally.
                    String error = e.getLocalizedMessage();
                } finally {
                    hideLoading();
                }
            }
        });
    }

    //刷新成功提示
    private void handleRefreshResult(JSONArray successJobs, int position) {
        try {
            // -1 means a batch refresh; any other value indexes jobList directly.
            if (position != -1) {//单个刷新

                JSONObject job = jobList.get(position);
                // The job is marked as not refreshable, with a "just now" refresh text and a
                // notice that it cannot be refreshed again within an hour.
                job.put("can_refresh", "0");
                job.put("refresh_time_text", "刚刚");
                job.put("not_refresh_notice", "一小时内不能重复刷新");
                // The single path removes the ID only from the refreshable set, not from the
                // selected set.
                presenter.getRefreshableJobIds().remove(job.optString("job_id"));
                adapter.notifyDataSetChanged();

            } else {//选择刷新
                List<String> jobIds = new ArrayList<>();
                if (successJobs != null && successJobs.length() > 0) {
                    for (int i = 0; i < successJobs.length(); i++) {
                        JSONObject job = successJobs.optJSONObject(i);
                        jobIds.add(job.optString("job_id"));
                    }

                    // Each matched ID is removed from jobIds, so the scan stops once every
                    // successful job is found. For example, two successes at the top of a 50-job
                    // list end the loop after the second match.
                    for (int j = 0; j < jobList.size(); j++) {
                        JSONObject job = jobList.get(j);
                        String jobId = job.optString("job_id");
                        if (jobIds.contains(jobId)) {
                            jobIds.remove(jobId);
                            presenter.getRefreshableJobIds().remove(jobId);
                            presenter.getSelectedJobIds().remove(jobId);

                            job.put("can_refresh", "0");
                            job.put("refresh_time_text", "刚刚");
                            job.put("not_refresh_notice", "一小时内不能重复刷新");
                        }
                        if (jobIds.size() == 0) break;
                    }
                    // Recomputes the counter and select-all icon now that both sets have shrunk.
                    refreshSelectionState();
                }
            }
        }catch (Exception e){
            String erroe = e.getLocalizedMessage();
        }
    }

    @Override
    public void onLoadingRetry() {
        showStatus(1, "");
        presenter.loadJobs();
        super.onLoadingRetry();
    }

    @Override
    public void showStatus(int state, String emptyMessage) {
        setLoadingState(state, listView, emptyMessage);
        // The batch bar appears only when the server allowed batch refresh and the state is 2.
        refreshAllArea.setVisibility(canRefreshAll && state == 2 ? View.VISIBLE : View.GONE);
    }

    @Override
    public int getPageNo() {
        return pageNum;
    }

    @Override
    public void setRefreshTime(String s) {
        // Besides storing the cursor, resets the counter text to 0 and the select-all control to
        // off; the presenter's selected set is not changed here.
        cursor = s;
        selectRefreshNum.setText(CommonUtils.fromHtml("已选<font color=#426fe6>"+0+"</font>职位"));
        selectAllRefresh.setTag(false);
        selectAllRefresh.setCompoundDrawablesRelativeWithIntrinsicBounds(R.mipmap.enp_choice_off_icon,0,0,0);
    }

    @Override
    public String getUpdateFlag() {
        return cursor;
    }

    @Override
    public void onPageLoaded(int state, boolean loadMore) {
        // A fresh first page passes the fixed state 14. Later pages or load-more pass the given
        // state, and 15 is sent in both calls.
        if (pageNum == 1 && !loadMore){
            listView.setLoadResult(pageNum, 15, 14);
        }else {
            listView.setLoadResult(pageNum, 15, state);
        }
    }

    @Override
    public void setRefreshAllState(String showRefreshAll, String selectMode) {
        // Only the exact string "1" turns batch refresh on; the adapter receives both raw flags.
        canRefreshAll = "1".equals(showRefreshAll);
        adapter.setRefreshMode(selectMode, showRefreshAll);
    }

    @Override
    public void setPromotionInfo(String jobId, String key, String value,String where) {
        adapter.updateItem(jobId, key, value, where);
    }

    @Override
    public void showLoading(String message) {
        showLoadingDialog(getActivity(), message);
    }

    @Override
    public void hideLoading() {
        super.dismissLoadingDialog();
    }

    @Override
    public void setData(List<JSONObject> list) {
        // From here on, jobList refers to the same list object given to the adapter.
        jobList = list;
        adapter.setData(list);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onDetach() {
        if (presenter!= null) {
            // Clearing the presenter's jobs on detach makes loadInitial fetch again the next time
            // the view is created, even though the cached rootView is reused.
            presenter.clearJobs();
        }
        super.onDetach();
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

}
