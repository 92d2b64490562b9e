/*
 * Lists jobs through a ChatJobPresenter: onCreate creates the presenter, builds the list, then
 * hands the launching intent's extras to the presenter and starts the load. The presenter reports
 * back through ChatJobView, using showLoadState for loading state and showChatJobs for results,
 * which the adapter renders. The presenter reference is dropped in onDestroy.
 */
package com.lorrera.recruit.view;

import android.content.Intent;
import android.os.Bundle;

import com.lorrera.recruit.R;
import com.lorrera.recruit.presenter.ChatJobPresenter;
import com.lorrera.recruit.utils.ModelFactory;
import com.lorrera.recruit.view.contract.ChatJobView;
import com.lorrera.recruit.view.adapater.ChatJobAdapter;
import com.lorrera.recruit.widget.XListView;

import java.util.List;

import org.json.JSONObject;

/**
 * 适合的职位
 */
public class ResumeDetailChatJobActivity extends BaseActivity implements ChatJobView {


    private XListView listView;

    private ChatJobAdapter adapter;

    private ChatJobPresenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.enp_activity_resume_detail_chat_job);

        // The presenter must exist before initViews, because the adapter is built with it.
        presenter = ModelFactory.getInstance().createChatJobPresenter();
        presenter.init(this, this);
        // initViews runs before loadIntentData because showLoadState needs listView to be set.
        initViews();
        loadIntentData();
    }

    private void initViews() {
        listView = (XListView) findViewById(R.id.mListView);
        initLoadingViews();
        setTitleBar("适合的职位","",true,true,"#ffffff");
        adapter = new ChatJobAdapter(this, presenter);
        listView.setAdapter(adapter);
    }

    private void loadIntentData() {
        // The list is put into state 1 before the request starts.
        showLoadState(1,"");
        Intent intent = getIntent();
        String targetId = intent.getStringExtra("targetId");
        String targetUrl = intent.getStringExtra("targetUrl");
        String targetName = intent.getStringExtra("targetName");
        String resumeId = intent.getStringExtra("resumeId");
        String applyId = intent.getStringExtra("applyId");
        String jobId = intent.getStringExtra("jobId");
        // Each extra is read as a string and is null when missing; note that setParams takes
        // targetName before targetUrl.
        String isDownResume = intent.getStringExtra("isDownResume");
        presenter.setParams(targetId, targetName, targetUrl, resumeId, applyId,jobId, isDownResume);
        presenter.loadChatJobs();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onLoadingRetry() {
        // Retry returns the list to state 1 and requests the jobs again.
        setLoadingState(1, listView, "");
        presenter.loadChatJobs();
        super.onLoadingRetry();
    }

    @Override
    public void onBackClick() {
        finish();
        super.onBackClick();
    }

    @Override
    public void showLoadState(int loadingState, String msg) {
        setLoadingState(loadingState, listView, msg);
    }

    @Override
    public void showChatJobs(List<JSONObject> jobs) {
        // Results replace the adapter's data and the list is redrawn.
        adapter.setData(jobs);
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {
        // Drops the presenter reference before the activity is destroyed.
        presenter = null;
        super.onDestroy();
    }
}
