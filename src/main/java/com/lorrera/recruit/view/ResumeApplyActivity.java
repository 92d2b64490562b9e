/*
 * Lists invited resumes in the paged list of PagedResumeListActivity, with an inline adapter over
 * the items field. ResumeApplyPresenter loads pages, deletes rows and gives the data for the
 * detail screen, and it reports through ResumeApplyView. Each row opens ResumeDetailSlideActivity
 * for result 340, and the resumes deleted there are passed back to the presenter.
 */
package com.lorrera.recruit.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorrera.recruit.R;
import com.lorrera.recruit.presenter.ResumeApplyPresenter;
import com.lorrera.recruit.utils.ModelFactory;
import com.lorrera.recruit.view.contract.ResumeApplyView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * Invited resumes: a paged list whose rows can be deleted or opened (the "已邀请" switch of the received resumes).
 */
public class ResumeApplyActivity extends PagedResumeListActivity implements ResumeApplyView {

    private ResumeApplyPresenter presenter;
    /**
     * Replaced, not copied, by refreshItems, so the adapter always reads the presenter's latest
     * list.
     */
    private List<JSONObject> items = new ArrayList<>();
    private HashMap<String, String> params = new HashMap<>();

    /**
     * Reads the items field on every call, so swapping the list and notifying is enough to redraw.
     */
    private BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            // Rows are recycled, so every field and listener below is set again on each bind.
            if (view == null) {
                view = LayoutInflater.from(ResumeApplyActivity.this).inflate(R.layout.enp_fragment_recive_fragment_already_invitation_list_view_item, parent, false);
            }
            JSONObject item = items.get(position);
            ((TextView) view.findViewById(R.id.tv_name)).setText(item.optString("user_name"));
            ((TextView) view.findViewById(R.id.tv_hope_position)).setText(item.optString("station"));
            ((TextView) view.findViewById(R.id.tv_age)).setText(item.optString("age"));
            ((TextView) view.findViewById(R.id.tv_work_years)).setText(item.optString("work_year"));
            ((TextView) view.findViewById(R.id.tv_edu)).setText(item.optString("degree_name"));
            ((TextView) view.findViewById(R.id.tv_resume_refresh_time)).setText(item.optString("short_time"));
            ((TextView) view.findViewById(R.id.tv_last_job_and_years)).setText("最近职位：" + item.optString("last_work_station") + "(" + item.optString("last_work_time") + ")");
            // Hidden on every bind, so a recycled row never shows these views.
            view.findViewById(R.id.tv_resume_expired_notice).setVisibility(View.GONE);
            view.findViewById(R.id.tv_interview_time).setVisibility(View.GONE);
            view.findViewById(R.id.tv_already_invitation_remarks).setVisibility(View.GONE);
            // Bound on every call, so a recycled row deletes its current item by id and position.
            view.findViewById(R.id.tv_already_invitation_del).setOnClickListener(v -> presenter.deleteResume(item.optString("id"), position));
            view.setOnClickListener(v -> {
                // Opens the resume: the detail swipes through the list's resumes, and resumes deleted there leave the list on return.
                Intent intent = new Intent(ResumeApplyActivity.this, ResumeDetailSlideActivity.class);
                Bundle bundle = new Bundle();
                // The whole list's data goes along, so the detail screen can swipe between
                // resumes.
                bundle.putSerializable("resumeSlideDataList", presenter.getResumeParams());
                bundle.putString("resume_id", item.optString("resume_id"));
                bundle.putString("apply_id", item.optString("apply_id"));
                intent.putExtras(bundle);
                // Request 340 is matched in onActivityResult to drop the deleted resumes.
                startActivityForResult(intent, 340);
            });
            return view;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Attached before showList, whose first load uses the presenter.
        presenter = ModelFactory.getInstance().createResumeApplyPresenter();
        presenter.attach(this, this);
        showList("已邀请", adapter);
    }

    @Override
    protected void load() {
        presenter.loadApplyList(params);
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 340 && resultCode == RESULT_OK && data != null) {
            presenter.removeDeletedResumes((HashMap<String, String>) data.getSerializableExtra("returnResumeListData"));
        }
    }

    @Override
    public void refreshItems(List<JSONObject> list) {
        // Holds the presenter's list itself; the adapter is told to redraw from it.
        items = list;
        adapter.notifyDataSetChanged();
    }

    @Override
    public void setEmptyState(int state, String msg) {
        setLoadState(state, msg);
    }

    @Override
    public void setInviteNum(int count) {
        // The count shows in the title only when it is positive, for example "已邀请(2)".
        setTitleBar(count > 0 ? "已邀请(" + count + ")" : "已邀请", "", true, true, "");
    }

    @Override
    public void setPageResult(int count, boolean hasNext) {
        // Passes the result on to the base class paging rule.
        onPageLoaded(count, hasNext);
    }

    /**
     * The other lists' counts are shown on the received-resume page, not here.
     */
    @Override
    public void setStatusCounts(int inviteNum, int notReplyNum, int refuseNum, int automaticNum) {
    }

    @Override
    public void setTime(String time) {
        setRefreshTime(time);
    }

    @Override
    public void showProgress(String message) {
        showLoadingDialog(this, message);
    }

    @Override
    public void hideProgress() {
        dismissLoadingDialog();
    }
}
