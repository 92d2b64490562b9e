/*
 * Lists resumes that are waiting for a reply, filtered by job and status; NotReplyPresenter loads
 * the pages, and this fragment implements NotReplyView for its callbacks. params holds the filter
 * the presenter reads through getRequestParams, together with pageNo and updateFlag, which reload
 * and refresh reset. A filter changes through the job picker, the status popup bound by the
 * presenter, or job and state extras on the activity's intent; each change shows the loading state
 * and reloads page 1. Results from resume detail and interview invitations update rows in place.
 * The header shows the reply rate and any stopped jobs whose pending resumes can be rejected
 * together.
 */
package com.lorrera.recruit.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorrera.recruit.R;
import com.lorrera.recruit.presenter.NotReplyPresenter;
import com.lorrera.recruit.utils.ModelFactory;
import com.lorrera.recruit.utils.StatusHelper;
import com.lorrera.recruit.view.adapater.WaitReplyAdapter;
import com.lorrera.recruit.view.contract.NotReplyView;
import com.lorrera.recruit.widget.XListView;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 待回复的简历：按职位、状态筛选，停招职位的待回复简历可整体回绝。
 * A job filter may come with the activity's intent (job_id, job_name, state_name, state_code).
 */
public class WaitReplyFragment extends BaseFragment implements NotReplyView {

    private View rootView;
    private TextView changeResumeView, jobConditionView, stateConditionView, replyRateView, stopJobTitleView,
            rejectAllStopJobView;
    private LinearLayout stopJobContainer;
    private XListView listView;
    private NotReplyPresenter presenter;
    private WaitReplyAdapter adapter;

    private HashMap<String, String> params = new HashMap<>();
    private int pageNo = 1;
    private String updateFlag = "";
    /**
     * The JSON text from the last showHeader, passed back whole to rejectAllStopJobs.
     */
    private String stopJobs = "";
    /**
     * Cached for the switch popup of ReceiveResumeFragment; updateNotReplyCount also overwrites
     * notReplyNum.
     */
    private int inviteNum, notReplyNum, refuseNum, automaticNum;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Built once and reused; the old parent is removed so the same view can be returned again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.enp_fragment_wait_reply, container, false);
            presenter = ModelFactory.getInstance().createNotReplyPresenter();
            presenter.attach(getActivity(), this);
            initViews();
        }
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        // refresh() clears the presenter's rows, so this check is what reloads the list the next
        // time the view is created.
        if (!presenter.hasItems()) {
            showPageState(1, "");
            presenter.loadNotReplyList();
        }
        return rootView;
    }

    private void initViews() {
        changeResumeView = findView(rootView, R.id.tv_changeResume);
        changeResumeView.setText("待回复");
        jobConditionView = findView(rootView, R.id.tv_select_all_job_condition);
        stateConditionView = findView(rootView, R.id.tv_select_all_state_condition);
        replyRateView = findView(rootView, R.id.tv_replyRate);
        stopJobTitleView = findView(rootView, R.id.tv_stopJobTitle);
        stopJobContainer = findView(rootView, R.id.ll_stopJobArea);
        rejectAllStopJobView = findViewClickable(rootView, R.id.tv_rejectAllStopJob, true);
        findViewClickable(rootView, R.id.rl_changeResume, true);
        findViewClickable(rootView, R.id.rl_selectAllJobCondition, true);
        findViewClickable(rootView, R.id.rl_select_all_state_condition, true);
        findViewClickable(rootView, R.id.tv_rejectRemaining, true);
        initLoadingViews(rootView);

        // 从职位管理进入时带有职位与状态筛选
        Intent intent = getActivity().getIntent();
        // state_code goes both into params and onto the status view's tag, because getFilterStatus
        // and the status callback read the filter back from that tag.
        if (!TextUtils.isEmpty(intent.getStringExtra("job_id"))) {
            params.put("job_id", intent.getStringExtra("job_id"));
            jobConditionView.setText(intent.getStringExtra("job_name"));
            params.put("status", intent.getStringExtra("state_code"));
            stateConditionView.setTag(intent.getStringExtra("state_code"));
            // state_name is optional; without it the status view keeps its layout text.
            if (!TextUtils.isEmpty(intent.getStringExtra("state_name")))
                stateConditionView.setText(intent.getStringExtra("state_name"));
        }

        listView = findView(rootView, R.id.mListView);
        adapter = new WaitReplyAdapter(getActivity(), presenter, this);
        listView.setAdapter(adapter);
        listView.setOnRefreshListener(new XListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                reload();
                listView.stopRefresh();
            }
        });
        listView.setOnLoadListener(new XListView.OnLoadListener() {
            @Override
            public void onLoadMore() {
                // The page number goes up before the presenter reads it; stopLoadMore is called
                // right after the request starts.
                pageNo++;
                presenter.loadNotReplyList();
                listView.stopLoadMore();
            }
        });
    }

    /**
     * Shows no loading state itself; callers that want it call showPageState(1, "") first.
     */
    private void reload() {
        pageNo = 1;
        updateFlag = "";
        presenter.loadNotReplyList();
    }

    /**
     * The list loads again the next time this page is shown.
     */
    public void refresh() {
        // Before the first onCreateView, presenter is null and nothing is reset; no request is
        // made here.
        if (presenter != null) {
            pageNo = 1;
            updateFlag = "";
            presenter.clearItems();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.rl_changeResume) {
            // The fragment in fl_content is cast to ReceiveResumeFragment and given the counts
            // cached by updateStatusCounts.
            ReceiveResumeFragment receiveFragment = (ReceiveResumeFragment) getFragmentManager().findFragmentById(R.id.fl_content);
            receiveFragment.showSwitchPopup(1, v, inviteNum, notReplyNum, refuseNum, automaticNum);
        } else if (id == R.id.rl_selectAllJobCondition) {
            Intent intent = new Intent(getActivity(), PositionSelectionActivity.class);
            intent.putExtra("apiName", "get_search_job");
            // 257 is the request code matched in onActivityResult.
            startActivityForResult(intent, 257);
        } else if (id == R.id.rl_select_all_state_condition) {
            presenter.bindStatusFilter(stateConditionView, new StatusHelper.FilterCallback() {
                @Override
                public void onSelected() {
                    // A missing tag is sent as "" in the status filter.
                    params.put("status", stateConditionView.getTag() == null ? "" : stateConditionView.getTag().toString());
                    showPageState(1, "");
                    reload();
                }
            });
        } else if (id == R.id.tv_rejectRemaining) {
            presenter.rejectRemaining();
        } else if (id == R.id.tv_rejectAllStopJob) {
            presenter.rejectAllStopJobs(stopJobs);
        }
        // The base onClick runs after every click, handled here or not.
        super.onClick(v);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK && data != null) {
            // A pick without positionName is ignored; jobFlag is the value stored as job_id.
            if (requestCode == 257 && !TextUtils.isEmpty(data.getStringExtra("positionName"))) {
                openStopJob(data.getStringExtra("positionName"), data.getStringExtra("jobFlag"));
            } else if (requestCode == 514) {// 简历详情返回
                // Passes the per-resume states returned by the detail screen to the presenter,
                // replaces the adapter's read ids with the returned list and redraws the rows.
                presenter.updateStatuses((HashMap<String, String>) data.getSerializableExtra("returnResumeListData"));
                adapter.setReadIds(data.getStringArrayListExtra("hasReadResumeList"));
                adapter.notifyDataSetChanged();
            } else if (requestCode == 1380) {// 邀请面试成功
                // The row for that resume and job is taken out of the list.
                presenter.removeApplyItem(data.getStringExtra("resume_id"), data.getStringExtra("job_id"));
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onLoadingRetry() {
        showPageState(1, "");
        reload();
        super.onLoadingRetry();
    }

    @Override
    public HashMap<String, String> getRequestParams() {
        return params;
    }

    @Override
    public int getPageNo() {
        return pageNo;
    }

    @Override
    public void setPageNo(int pageNo) {
        this.pageNo = pageNo;
    }

    @Override
    public String getUpdateFlag() {
        return updateFlag;
    }

    @Override
    public void setUpdateFlag(String updateFlag) {
        this.updateFlag = updateFlag;
    }

    @Override
    public int getFilterStatus() {
        Object tag = stateConditionView.getTag();
        // Example: tag "3" gives 3, and a null or "" tag gives 0; a tag that is not a number makes
        // parseInt throw.
        return tag == null || TextUtils.isEmpty(tag.toString()) ? 0 : Integer.parseInt(tag.toString());
    }

    @Override
    public void showPageState(int state, String msg) {
        setLoadingState(state, listView, msg);
    }

    @Override
    public void showListState(int state) {
        // 1 and 2 have rows left; 3 and 4 are empty.
        setLoadingState(state <= 2 ? 2 : 3, listView, "暂无信息");
    }

    /**
     * replyRate and stopJobs are JSON texts, or "" for a section to leave out.
     */
    @Override
    public void showHeader(String replyRate, String stopJobs) {
        this.stopJobs = stopJobs;
        replyRateView.setVisibility(TextUtils.isEmpty(replyRate) ? View.GONE : View.VISIBLE);
        if (!TextUtils.isEmpty(replyRate)) {
            try {
                // If replyRate is not valid JSON, the view stays visible with its earlier text.
                replyRateView.setText("回复率：" + new JSONObject(replyRate).optString("reply_rate"));
            } catch (Exception e) {
                e.getLocalizedMessage();
            }
        }
        // Title, container and reject-all button share one visibility, so they appear and hide
        // together; the presenter then fills the container from the same text.
        int visible = TextUtils.isEmpty(stopJobs) ? View.GONE : View.VISIBLE;
        stopJobTitleView.setVisibility(visible);
        stopJobContainer.setVisibility(visible);
        rejectAllStopJobView.setVisibility(visible);
        presenter.renderStopJobs(stopJobs);
    }

    @Override
    public LinearLayout getStopJobContainer() {
        return stopJobContainer;
    }

    @Override
    public TextView getStopJobTitleView() {
        return stopJobTitleView;
    }

    /**
     * Shows only the applications of one job.
     */
    @Override
    public void openStopJob(String station, String jobId) {
        // Keeps the status filter in params and goes back to page 1 for the chosen job.
        jobConditionView.setText(station);
        params.put("job_id", jobId);
        showPageState(1, "");
        reload();
    }

    @Override
    public void updateStatusCounts(int inviteNum, int notReplyNum, int refuseNum, int automaticNum) {
        this.inviteNum = inviteNum;
        this.notReplyNum = notReplyNum;
        this.refuseNum = refuseNum;
        this.automaticNum = automaticNum;
    }

    @Override
    public void updateNotReplyCount(int count) {
        notReplyNum = count;
        // Example: 5 shows 待回复(5); 0 or a negative count shows 待回复.
        changeResumeView.setText(count <= 0 ? "待回复" : "待回复(" + count + ")");
    }

    @Override
    public void onPageLoaded(int count, boolean hasNext) {
        // A first page with no next page passes 14, one less than the page size 15, in place of
        // count; every other page passes the real count.
        if (pageNo == 1 && !hasNext) {
            listView.setLoadResult(pageNo, 15, 14);
        } else {
            listView.setLoadResult(pageNo, 15, count);
        }
    }

    @Override
    public void refreshList(List<JSONObject> items) {
        adapter.setItems(items);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void showLoading(String message) {
        // The dialog is tied to the host activity and closed again by hideLoading.
        showLoadingDialog(getActivity(), message);
    }

    @Override
    public void hideLoading() {
        dismissLoadingDialog();
    }
}
