/*
 * Lists applicants' resumes in the not-suitable group, with pull-to-refresh, load-more, a position
 * filter and a switch to the other resume groups. RefuseApplyPresenter holds the items. The
 * ResumeListView methods let it read the page and a marker and push back items, counts and paging
 * results. The filter and the group switch go through the ReceiveResumeFragment in the fl_content
 * container, and this fragment registers as MainActivity's back-key listener.
 */
package com.lorrera.recruit.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorrera.recruit.R;
import com.lorrera.recruit.presenter.RefuseApplyPresenter;
import com.lorrera.recruit.utils.ModelFactory;
import com.lorrera.recruit.view.interfaces.ResumeListView;
import com.lorrera.recruit.view.adapater.NotMatchAdapter;
import com.lorrera.recruit.widget.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class NotMatchFragment extends BaseFragment implements ResumeListView,
		MainActivity.BackKeyListener {

	private View rootView;
	private TextView changeResumeView;
	private TextView jobConditionView;

	private RefuseApplyPresenter presenter;
	private NotMatchAdapter resumeAdapter;
	private XListView resumeListView;
	private List<String> selectedJobs = new ArrayList<String>();
	private RelativeLayout selectAllJobConditionLayout;
	private RelativeLayout changeResumeLayout;

	/**
	 * Group counts kept only to pass to the switch popup in showResumeSwitch.
	 */
	private int inviteNum;
	private int notReplyNum;
	private int refuseNum;
	private int automaticNum;

	/**
	 * One-based page: reset to 1 on refresh and on a filter change, raised before each load-more
	 * so getPage returns the page being requested.
	 */
	private int pageIndex = 1;
	/**
	 * Set through setTime and returned by getUpdateFlag; cleared whenever the list restarts from
	 * page one.
	 */
	private String keyword = "";

	// 网络请求条件
	private HashMap<String, String> filterParams = new HashMap<String, String>();


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.enp_fragment_not_match, null);
			presenter = ModelFactory.getInstance().createRefuseApplyPresenter();
			presenter.attach(getActivity(), this);
			initViews();
		}
		// 缓存的rootView需要判断是否已经被加过一个parent，如果有则需要从父布局中移除
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		// Runs on every onCreateView, including reuse of the cached view: cached items are shown
		// at once, and an empty presenter triggers a load.
		loadData();
		return rootView;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// After super, getUserVisibleHint matches isVisibleToUser, so this runs only when the page
		// becomes visible and always passes true.
		if (getUserVisibleHint()) {
			resumeAdapter.setEditable(isVisibleToUser);
			resumeAdapter.notifyDataSetChanged();
		}
	}

	private void initViews() {
		changeResumeView = (TextView) rootView.findViewById(
				R.id.tv_changeResume);
		changeResumeView.setText("不合适");
		selectAllJobConditionLayout = (RelativeLayout) rootView.findViewById(
				R.id.rl_selectAllJobCondition);
		selectAllJobConditionLayout.setVisibility(View.VISIBLE);
		rootView.findViewById(R.id.rl_select_all_state_condition).setVisibility(View.GONE);
		jobConditionView = (TextView) rootView.findViewById(
				R.id.tv_select_all_job_condition);
		selectAllJobConditionLayout.setOnClickListener(this);
		changeResumeLayout = (RelativeLayout) rootView.findViewById(R.id.rl_changeResume);
		changeResumeLayout.setOnClickListener(this);
		initLoadingViews(rootView);
		initList();

		if (getActivity() instanceof MainActivity) {
			((MainActivity)getActivity()).setKeyListener(this);
		}
	}

	private void initList() {
		/*** 简历列表 ***/
		resumeListView = (XListView) rootView.findViewById(R.id.mListView);
		resumeAdapter = new NotMatchAdapter(getActivity(), presenter, this);
		resumeListView.setAdapter(resumeAdapter);
		resumeListView.setOnRefreshListener(new XListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// stopRefresh is called right after the request starts, not when the data arrives.
				pageIndex = 1;
				keyword = "";
				presenter.loadList(filterParams);
				resumeListView.stopRefresh();
			}
		});
		resumeListView.setOnLoadListener(new XListView.OnLoadListener() {

			@Override
			public void onLoadMore() {
				pageIndex++;
				presenter.loadList(filterParams);
				resumeListView.stopLoadMore();
			}
		});
	}

	private void loadData() {
		if (!presenter.hasItems()) {
			setState(1, "");
			presenter.loadList(filterParams);
		} else {
			setState(2, "");
		}
	}

	// 事件
	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		if (viewId == R.id.rl_selectAllJobCondition) {//职位条件
			// The receive fragment is refreshed first; the picker is then opened for this group's
			// jobs with 257.
			refreshReceiveFragment();
			Intent intent = new Intent(getActivity(), PositionSelectionActivity.class);
			intent.putExtra("apiName", "get_refuse_jobs");
			startActivityForResult(intent, 257);
		} else if (viewId == R.id.rl_changeResume) {
			showResumeSwitch(v);
		}
		super.onClick(v);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 257 &&
				resultCode == Activity.RESULT_OK) {
			if (data != null) {
				String positionName = data.getStringExtra("positionName");
				String jobFlag = data.getStringExtra("jobFlag");
				// An empty positionName leaves the filter unchanged. Otherwise jobFlag is stored
				// as "job_id", which every later refresh and page load keeps sending.
				if (!TextUtils.isEmpty(positionName)) {//判断是否有选择职位
					setState(1, "");
					pageIndex = 1;
					keyword = "";
					jobConditionView.setText(positionName);
					filterParams.put("job_id", jobFlag);
					presenter.loadList(filterParams);
				}
			}
			return;
		}
		if (requestCode == 340 &&
				resultCode == Activity.RESULT_OK) {
			HashMap<String, String> map = (HashMap<String, String>) data
					.getSerializableExtra("returnResumeListData");
			// Deleted resumes are removed from the presenter's items. The list is scrolled back to
			// "position" by posting, so the selection lands after layout; positions 0 and 1 are
			// not scrolled.
			presenter.removeDeletedResumes(map);
			String str = map.get("position");
			if (!TextUtils.isEmpty(str)) {
				final int position = Integer.valueOf(str);
				if (position > 1) {
					resumeListView.post(new Runnable() {
						@Override
						public void run() {
							resumeListView.requestFocusFromTouch();
							resumeListView.setSelection(position);
						}
					});
				}
			}
			resumeAdapter.notifyDataSetChanged();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onLoadingRetry() {
		setState(1, "");
		presenter.loadList(filterParams);
		super.onLoadingRetry();
	}

	@Override
	public void setState(int loadingState, String errorMessage) {
		setLoadingState(loadingState, resumeListView, errorMessage);
	}

	@Override
	public int getPage() {
		return pageIndex;
	}

	@Override
	public void setTime(String errorMessage) {
		this.keyword = errorMessage;
	}

	@Override
	public String getUpdateFlag() {
		return keyword;
	}

	@Override
	public void setPageResult(int pageSize, boolean hasMore) {
		// On the first page with no more data, 14 is reported against the page size 15 in place of
		// the real count; otherwise the real count is passed.
		if (pageIndex == 1 && !hasMore) {
			resumeListView.setLoadResult(pageIndex, 15, 14);
		} else {
			resumeListView.setLoadResult(pageIndex, 15, pageSize);
		}
	}

	@Override
	public void setRefuseCount(int count) {
		// A zero count shows "不合适" and 3 shows "不合适(3)"; the count is also kept for the switch
		// popup.
		changeResumeView.setText(count == 0 ? "不合适" : "不合适(" + count + ")");
		refuseNum = count;
	}

	@Override
	public void setApplyStatus(int inviteNum, int notReplyNum, int refuseNum, int automaticNum) {
		this.inviteNum = inviteNum;
		this.notReplyNum = notReplyNum;
		this.refuseNum = refuseNum;
		this.automaticNum = automaticNum;
	}

	private void refreshReceiveFragment() {//刷新最新简历界面
		ReceiveResumeFragment receiveResumeFragment = findReceiveResumeFragment();
		if (receiveResumeFragment != null) {
			receiveResumeFragment.refresh();
		}
	}

	/**
	 * 通知页面显示数据
	 * @param notMatches 求职者简历列表数据
	 */
	@Override
	public void setItems(List<JSONObject> notMatches) {
		resumeAdapter.setItems(notMatches);
		resumeAdapter.notifyDataSetChanged();
	}

	@Override
	public void showLoading(String data) {
		showLoadingDialog(getActivity(), data);
	}

	@Override
	public void hideLoading() {
		super.dismissLoadingDialog();
	}

	private ReceiveResumeFragment findReceiveResumeFragment() {
		// Looks in this fragment's manager for the fragment in fl_content, and returns null when
		// it is absent or of another type.
		Fragment detail = getFragmentManager().findFragmentById(R.id.fl_content);
		if (detail != null && detail instanceof ReceiveResumeFragment) {
			return  (ReceiveResumeFragment) detail;
		}
		return null;
	}

	private void showResumeSwitch(View v) {
		ReceiveResumeFragment receiveResumeFragment = findReceiveResumeFragment();
		if (receiveResumeFragment != null) {
			receiveResumeFragment.showSwitchPopup(2, v, inviteNum,
					notReplyNum, refuseNum, automaticNum);
		}
	}

	@Override
	public void onDetach() {
		if (presenter != null) {
			// Clearing the items makes the next loadData, after the fragment is attached again,
			// fetch fresh data.
			presenter.clearItems();
		}
		super.onDetach();
	}


	@Override
	public void handleBack() {
		// Refreshes the receive list, then registers this fragment again as MainActivity's
		// back-key listener.
		refreshReceiveFragment();
		if (getActivity() instanceof MainActivity) {
			((MainActivity)getActivity()).setKeyListener(this);
		}
	}


	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}
	};
}
