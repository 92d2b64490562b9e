/*
 * Lists interview invitations in two tabs, not expired and expired, with position, status and time
 * filters on a list that supports pull-to-refresh and load-more. Every filter change writes into
 * the shared params map, resets pageNo to 1 and keyword to empty, and then asks the presenter to
 * load invites with that map. The presenter reads paging and keyword back through the view
 * callbacks and pushes rows back through refreshList and onPageLoaded. Switching tabs clears
 * params, so filters chosen on one tab are not carried into the other. Results from the position
 * picker (request 257) and from the resume screen (request 340) feed back into params or the
 * adapter.
 */
package com.lorrera.recruit.view;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.lorrera.recruit.R;
import com.lorrera.recruit.presenter.InvitePresenter;
import com.lorrera.recruit.utils.ModelFactory;
import com.lorrera.recruit.utils.StatusHelper;
import com.lorrera.recruit.utils.CommonUtils;
import com.lorrera.recruit.view.contract.InterviewListView;
import com.lorrera.recruit.view.adapater.InterviewAdapter;
import com.lorrera.recruit.widget.XListView;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class InterviewManagerActivity extends BaseActivity implements InterviewListView {

    private XListView listView;
    private TextView positionText,stateText,timeText,noExpiredText,expiredText;
    private InterviewAdapter adapter;
    /**
     * Current page, starting at 1. Load-more increments it, every filter or tab change resets it,
     * and the presenter reads it through getPageNo.
     */
    private int pageNo =1;
    /**
     * Set by the presenter through setTime and read back through getUpdateFlag. It is cleared
     * whenever the list restarts from page one.
     */
    private String keyword="";

    private InvitePresenter presenter=null;
    /**
     * Request filters shared by all loads: type and time come from the tab, and result and station
     * are added once chosen. Only the tab switch clears it.
     */
    private HashMap<String,String> params=new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.enp_activtiy_interview_managment);
        // The presenter is created and bound before initViews because initList hands it to the
        // adapter.
        presenter= ModelFactory.getInstance().createInvitePresenter();
        presenter.init(this,this);
        initViews();
        // Runs last because the initial tab setup writes to the filter text views found in
        // initViews.
        loadData();
    }

    private void initViews(){
        positionText=(TextView)findView(R.id.tv_interview_position);
        stateText=(TextView)findView(R.id.tv_interview_state);
        timeText=(TextView)findView(R.id.tv_interview_time);
        noExpiredText=(TextView)findView(R.id.tv_interview_no_expired);
        expiredText=(TextView)findView(R.id.tv_interview_expired);
        initLoadingViews();
        findViewById(R.id.rl_interview_position).setOnClickListener(this);
        findViewById(R.id.rl_interview_state).setOnClickListener(this);
        findViewById(R.id.rl_interview_time).setOnClickListener(this);
        findView(R.id.iv_back).setOnClickListener(this);
        expiredText.setOnClickListener(this);
        noExpiredText.setOnClickListener(this);
        initList();
    }

    private void initList(){
        listView=(XListView) findView(R.id.mListView);
        adapter=new InterviewAdapter(this,presenter,this);
        listView.setAdapter(adapter);
        listView.setOnRefreshListener(new XListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh restarts from page one but keeps the current filters in params.
                pageNo=1;
                keyword="";
                presenter.loadInvites(params);
                listView.stopRefresh();
            }
        });
        listView.setOnLoadListener(new XListView.OnLoadListener() {
            @Override
            public void onLoadMore() {
                // Load-more reuses the same params, so the presenter learns the next page only
                // through getPageNo.
                pageNo++;
                presenter.loadInvites(params);
                listView.stopLoadMore();
            }
        });
    }

    private void loadData(){
        onNetworkChanged(false);
    }

    @Override
    public void onClick(View view) {
        int id=view.getId();
        if (id == R.id.iv_back) {
            finish();
        } else if (id == R.id.rl_interview_position) {
            Intent intent = new Intent(this, PositionSelectionActivity.class);
            // The picker is told which API to list positions from and which tab is active. It
            // replies through onActivityResult with request code 257.
            intent.putExtra("apiName", "get_invite_station");
            intent.putExtra("type",params.get("type"));
            startActivityForResult(intent, 257);
        } else if (id == R.id.rl_interview_state) {
            presenter.bindStatusFilter(stateText, new StatusHelper.FilterCallback() {
                @Override
                public void onSelected() {
                    // The status picker leaves its choice in the label's tag. A missing tag means
                    // no status filter and is sent as an empty result.
                    String state = stateText.getTag() == null ? "" : stateText.getTag().toString();
                    setState(1, "");
                    pageNo = 1;
                    keyword = "";
                    params.put("result", state);
                    presenter.loadInvites(params);
                }
            });
        } else if (id == R.id.rl_interview_time) {
            presenter.bindInterviewTimeFilter(timeText, new StatusHelper.FilterCallback() {
                @Override
                public void onSelected() {
                    // Same pattern as the status filter, but the time options depend on the
                    // current tab type passed as the last argument.
                    String time = timeText.getTag() == null ? "" : timeText.getTag().toString();
                    setState(1, "");
                    pageNo = 1;
                    keyword = "";
                    params.put("time", time);
                    presenter.loadInvites(params);
                }
            }, CommonUtils.getMapValue(params,"type"));
        } else if (id == R.id.tv_interview_expired) {
            onNetworkChanged(true);
        } else if (id == R.id.tv_interview_no_expired) {
            onNetworkChanged(false);
        }
        // BaseActivity still receives every click after the local handling.
        super.onClick(view);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 257: position filter result; 340: returned resume list data
        if (requestCode==257 && resultCode==RESULT_OK){
            if (data!=null){
                String state=data.getStringExtra("positionName");
                // An empty name leaves the filters and the list untouched.
                if (!TextUtils.isEmpty(state)){
                    setState(1,"");
                    pageNo=1;
                    keyword="";
                    params.put("station",state);
                    positionText.setText(state);
                    presenter.loadInvites(params);
                }
            }
            return;
        }else if(requestCode==340 && resultCode==RESULT_OK){
            HashMap<String, String> params = (HashMap<String, String>) data.getSerializableExtra("returnResumeListData");
            // The returned map carries updated resume statuses plus an optional list position to
            // restore.
            presenter.updateResumeStatuses(params);
            final String positionStr = params.get("position");
            if (!TextUtils.isEmpty(positionStr)){
                final int position = Integer.valueOf(positionStr);
                // Positions 0 and 1 are left alone. Position 5, for example, scrolls back to row 5
                // once the list has laid out, which is why the call is posted.
                if (position>1){
                    listView.post(new Runnable() {
                        @Override
                        public void run() {
                            listView.requestFocusFromTouch();
                            listView.setSelection(position);
                        }
                    });
                }
            }
            adapter.notifyDataSetChanged();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onLoadingRetry() {
        setState(1,"");
        presenter.loadInvites(params);
        super.onLoadingRetry();
    }

    @Override
    public void setState(int status, String errMsg) {
        setLoadingState(status,listView,errMsg);
    }

    @Override
    public int getPageNo() {
        return pageNo;
    }

    @Override
    public void setTime(String errMsg) {
        keyword=errMsg;
    }

    @Override
    public String getUpdateFlag() {
        return keyword;
    }

    @Override
    public void onPageLoaded(int count, boolean isSearch) {
        // On the first non-search page the count is replaced with 14, one less than the page size
        // of 15. Later pages and searches pass the real row count.
        if (pageNo == 1 && !isSearch) {
            listView.setLoadResult(pageNo, 15, 14);
        } else {
            listView.setLoadResult(pageNo,15,count);
        }
    }

    @Override
    public void showLoading(String message) {
        showLoadingDialog(this,message);
    }

    @Override
    public void hideLoading() {
        super.dismissLoadingDialog();
    }

    @Override
    public void refreshList(List<JSONObject> resumes) {
        // A fresh first page scrolls to row 1 after layout, while appended pages keep the current
        // scroll position.
        if(pageNo == 1)
        {
            listView.post(new Runnable() {
                @Override
                public void run() {
                    listView.requestFocusFromTouch();
                    listView.setSelection(1);
                }
            });
        }
        adapter.setItems(resumes);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void showWarning(String errMsg) {
        showMessageDialog(errMsg);
    }

    // Switches between the upcoming and expired tabs, resets the filters and reloads
    private void onNetworkChanged(boolean isExpired){
        int hsNo=getResources().getColor(R.color.enp_color_base_font);
        int hsYes=getResources().getColor(R.color.enp_base_color);
        // The selected tab gets the base color and the bottom piece icon and is disabled, so
        // tapping it again does nothing. The other tab gets the plain font color.
        noExpiredText.setTextColor(isExpired?hsNo:hsYes);
        expiredText.setTextColor(isExpired?hsYes:hsNo);
        noExpiredText.setEnabled(isExpired);
        expiredText.setEnabled(!isExpired);
        noExpiredText.setCompoundDrawablesRelativeWithIntrinsicBounds(null,null,null,!isExpired?getResources().getDrawable(R.mipmap.enp_activity_piece_icon):null);
        expiredText.setCompoundDrawablesRelativeWithIntrinsicBounds(null,null,null,isExpired?getResources().getDrawable(R.mipmap.enp_activity_piece_icon):null);
        // Clearing also drops station and result. Type 1 with time 1 is the not-expired tab and
        // type 2 with time 0 is the expired tab. The time tag is set to match, so the time filter
        // opens in sync.
        params.clear();
        params.put("type",isExpired?"2":"1");
        pageNo = 1;
        keyword = "";
        // The labels return to their default texts to match the cleared filters.
        positionText.setText("全部职位");
        stateText.setText("状态");
        timeText.setTag(isExpired?"0":"1");
        timeText.setText(isExpired?"不限":"今天");
        params.put("time",isExpired?"0":"1");

        setState(1,"");
        presenter.loadInvites(params);
    }

    private Handler handler=new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };
}
