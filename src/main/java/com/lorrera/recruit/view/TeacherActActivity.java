/*
 * Lists the activities published by one lecturer, whose id arrives in the intent extra
 * "teacherId", using a LecturerActivityPresenter that this activity serves as its view. The
 * presenter reads the page through getPageNo and the flag through getUpdateFlag, then fills the
 * list through showList and showItems. Refresh, load more and retry each update the paging state
 * and then call loadLecturerActivities with teacherId.
 */
package com.lorrera.recruit.view;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lorrera.recruit.R;
import com.lorrera.recruit.presenter.LecturerActivityPresenter;
import com.lorrera.recruit.utils.ModelFactory;
import com.lorrera.recruit.view.contract.LecturerActivityView;
import com.lorrera.recruit.view.adapater.StudyActAdapter;
import com.lorrera.recruit.widget.XListView;

import java.util.List;

import org.json.JSONObject;

public class TeacherActActivity extends BaseActivity implements LecturerActivityView {

    private XListView listView;
    private StudyActAdapter adapter;
    private LecturerActivityPresenter presenter;
    /**
     * Page read by the presenter. It starts at 1, is reset on refresh and is raised by one on load
     * more.
     */
    private int pageIndex = 1;
    private String searchKey = "";
    private String teacherId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.enp_activity_teacher_act);
        presenter = ModelFactory.getInstance().createLecturerActivityPresenter();
        presenter.init(this, this);
        initViews();
        // loadData runs after initViews, so teacherId and the loading views exist before the first
        // request.
        loadData();
    }

    private void initViews() {
        initLoadingViews();
        initList();
        // The listeners read teacherId when they fire, so setting it after initList is enough.
        teacherId = getIntent().getStringExtra("teacherId");
        findViewById(R.id.iv_back).setOnClickListener(this);

        TextView textView = findViewById(R.id.tv_titleSearchMoreResume);
        textView.setText("发布的活动");
    }

    private void initList() {
        listView = (XListView) findViewById(R.id.mListView);
        adapter = new StudyActAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnRefreshListener(new XListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The page and flag are reset before the call because the presenter reads them
                // during loadLecturerActivities.
                pageIndex = 1;
                searchKey = "";
                presenter.loadLecturerActivities(teacherId);
                listView.stopRefresh();
            }
        });
        listView.setOnLoadListener(new XListView.OnLoadListener() {
            @Override
            public void onLoadMore() {
                // The page is raised first, so the presenter requests the following page.
                pageIndex += 1;
                presenter.loadLecturerActivities(teacherId);
                listView.stopLoadMore();
            }
        });
    }

    private void loadData() {
        // A fetch happens only when the presenter holds no items yet.
        if (!presenter.hasItems()) {
            showState(1, "");
            presenter.loadLecturerActivities(teacherId);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_back) {
            finish();
        }
        // The back button finishes the activity, and the base class still receives the click.
        super.onClick(v);
    }

    @Override
    public void onLoadingRetry() {
        showState(1, "");
        presenter.loadLecturerActivities(teacherId);
        super.onLoadingRetry();
    }

    @Override
    public void showState(int state, String msg) {
        setLoadingState(state, listView, msg);
    }

    @Override
    public int getPageNo() {
        return pageIndex;
    }

    @Override
    public void setTime(String msg) {
        searchKey = msg;
    }

    @Override
    public String getUpdateFlag() {
        return searchKey;
    }

    @Override
    public void showList(List<JSONObject> jobList) {
        adapter.setItems(jobList);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void showItems(int count, boolean hasData) {
        // An empty first page reports a fixed count of 14 against the page size of 15. Any other
        // result passes its real count.
        if (pageIndex == 1 && !hasData) {
            listView.setLoadResult(pageIndex, 15, 14);
        } else {
            listView.setLoadResult(pageIndex, 15, count);
        }
    }
}
