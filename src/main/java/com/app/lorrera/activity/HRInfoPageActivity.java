/*
 * Shows an HR user's page: a collapsing header with the person's details and a paged list of their
 * open positions that can be filtered by label. onCreate reads the account id from the intent,
 * wires the views, then loads page 1. Every load goes through requestHrCenter, which sends the
 * inherited pageIndex, pageSize and pageTitle fields. The first page fills the header once and
 * replaces the list, and later pages append to it. The position label links to the company page
 * only after bindHrInfo has stored companyFlag.
 */
package com.app.lorrera.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.lorrera.NetWorkRequest;
import com.app.lorrera.R;
import com.app.lorrera.activity.adapter.CompanyPositionAdapter;
import com.app.lorrera.utils.ErrorUtils;
import com.app.lorrera.utils.ImageLoader;
import com.app.lorrera.utils.CommonUtils;
import com.app.lorrera.utils.LogUtils;
import com.app.lorrera.widget.XRecyclerView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.gyf.barlibrary.ImmersionBar;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * HR个人主页
 */
public class HRInfoPageActivity extends BaseActivity {
	//公司ID
	private String accountId;

	//布局
	private AppBarLayout appBarLayout;
	private XRecyclerView jobListView;
	private LinearLayout jobLabelLayout;
	private TextView loadFailView;

	//toolbar
	private Toolbar toolbar;
	private TextView titleView;
	private TextView hrNameView;
	private TextView hrPositionView;
	private TextView hrStateView;
	private ImageView hrPhotoView;

	private CompanyPositionAdapter jobAdapter;
	/**
	 * Holds every job row loaded so far, across pages, for the current label filter; it is cleared
	 * whenever page 1 arrives.
	 */
	private List<JSONObject> jobList = new ArrayList<>();
	/**
	 * Set by the first successful page-1 response so that the header and background are bound only
	 * once, even when a label switch reloads page 1.
	 */
	private JSONObject hrInfo = null;
	/**
	 * Label filter sent as "code"; empty until a label is tapped.
	 */
	private String positionCode = "";
	/**
	 * Empty until bindHrInfo runs, and the position-label click does nothing while it is empty.
	 */
	private String companyFlag = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hrinfo_page);
		// Must run before loadData, because requestHrCenter sends accountId.
		readIntentExtras();
		initViews();
		loadData();
	}

	private void readIntentExtras() {
		Intent intent = getIntent();
		if (intent != null) {
			accountId = intent.getStringExtra("key_company_account_id");
			ErrorUtils.finishOnEmpty(this, accountId, "请传入公司id，accountId");
		}
	}

	private void initViews() {
		ImmersionBar.with(this)
				.fitsSystemWindows(false)
				.keyboardEnable(false)
				.titleBar(R.id.toolbar)
				.statusBarColor(R.color.transparent).init();
		initLoadingFailViews();
		initLoadingViews();
		appBarLayout = findViewById(R.id.appBarLayout);
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setTitle("");
		setSupportActionBar(toolbar);
		findViewById(R.id.iv_back).setOnClickListener(view -> {
			onBackPressed();
		});
		titleView = findViewById(R.id.tv_title);
		hrNameView = findViewById(R.id.tv_hrName);
		hrStateView = findViewById(R.id.tv_hrState);
		hrPositionView = findViewById(R.id.tv_hrPosition);
		hrPhotoView = findViewById(R.id.iv_hrPhoto);
		jobLabelLayout = findViewById(R.id.ll_jobLabel);
		loadFailView = findViewById(R.id.tv_LoadingFail);
		jobListView = findViewById(R.id.rv_hrJobList);
		jobListView.setLayoutManager(new LinearLayoutManager(this));
		jobAdapter = new CompanyPositionAdapter(this, jobLabelLayout);
		jobListView.setAdapter(jobAdapter);
		// Pull-up asks for the next page with the same filter; the response appends to jobList.
		jobListView.setUpPullRefreshListener(() -> {
			pageIndex++;
			requestHrCenter();
		});
		// Switching label restarts at page 1, so the response clears jobList instead of appending.
		jobAdapter.setOnLabelClickListener(code -> {
			pageIndex = 1;
			positionCode = code;
			requestHrCenter();
		});

		((AppBarLayout) findViewById(R.id.appBarLayout)).addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
			@Override
			public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
				// Doubling the offset makes the fade finish halfway up the scroll range: with a
				// range of 300 and offset -75, alpha is 0.5, so the title shows at 0.5 and the
				// header views at 0.7; at -150 the title is fully shown and the header at 0.2.
				float alpha = Math.abs(verticalOffset * 2.0f / appBarLayout.getTotalScrollRange());
				titleView.setAlpha(alpha);
				hrNameView.setAlpha(1.2f - alpha);
				hrPhotoView.setAlpha(1.2f - alpha);
				hrPositionView.setAlpha(1.2f - alpha);
				hrStateView.setAlpha(1.2f - alpha);
			}
		});

		hrPositionView.setOnClickListener(view -> {
			if(TextUtils.isEmpty(companyFlag)){
				return;
			}
			HashMap<String, String> extras = new HashMap<>();
			extras.put("company_flag", companyFlag);
			extras.put("from_school", "0");
			extras.put("sid", "");
			CommonUtils.startActivity(this, CompanyDetailActivity.class, extras);
		});
	}

	private void loadData() {
		pageIndex = 1;
		showLoadingStateOnly(1);
		requestHrCenter();
	}

	private void requestHrCenter() {
		Map<String, String> params = new HashMap<>();
		params.put("account_id", accountId);
		params.put("code", positionCode);
		params.put("page_pageno", pageIndex + "");
		params.put("page_pagesize", pageSize + "");
		// Sends the "time" value from the last page-1 response, as stored below.
		params.put("updateflag", pageTitle);

		NetWorkRequest.request(this, "hr_center", params, s -> {
			try {
				JSONObject object = new JSONObject(s);
				boolean success = object.optBoolean("success");
				JSONArray array = null;
				int arraySize = 0;
				if (success) {
					JSONObject data = object.optJSONObject("data");
					// Only page 1 refreshes pageTitle, may bind the header, and resets the list;
					// later pages skip this and append.
					if (pageIndex <= 1) {
						pageTitle = object.optString("time");
						if (hrInfo == null) {
							hrInfo = data;
							loadBackground(data);
							bindHrInfo(data);
						}
						jobList.clear();
					}
					array = data.optJSONArray("job_list");
					arraySize = array.length();
					for (int i = 0; i < array.length(); i++) {
						jobList.add(array.optJSONObject(i));
					}
					jobAdapter.setItems(jobList);
				} else if (pageIndex > 1) {
					// A failed later page is asked for again at the next pull-up.
					pageIndex--;
				}
				// The second argument is false when the page was empty, or the request failed.
				jobListView.loadComplete(success, arraySize > 0);
				if (jobList.size() > 0) {
					showLoadingStateOnly(2);
				} else {
					// The "暂无信息！" text is matched by showLoadingState below to show the
					// no-positions message and icon; on failure the server's msg is shown.
					showLoadingState(3, success ? "暂无信息！" : object.getString("msg"));
				}
			} catch (JSONException e) {
				showLoadingState(3, "对不起，没找到您要的信息！");
				LogUtils.logError(e.getLocalizedMessage());
			}
		});
	}

	private void loadBackground(JSONObject data) {
		// The image is only fetched with submit(), never put into a view; the listener applies it
		// as the app bar background, or a fixed color if it fails.
		Glide.with(this).load(data.optString("bg_img")).listener(new RequestListener<Drawable>() {
			@Override
			public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
				// submit() reports on Glide's worker thread; the view is changed on the main thread.
				runOnUiThread(() -> appBarLayout.setBackgroundColor(ContextCompat.getColor(HRInfoPageActivity.this, R.color.company_detail_bg_color)));
				return false;
			}

			@Override
			public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
				runOnUiThread(() -> appBarLayout.setBackground(resource));
				return false;
			}
		}).submit();
	}

	private void bindHrInfo(JSONObject data) {
		JSONObject accountInfo = data.optJSONObject("account_info");
		JSONArray tipList = data.optJSONArray("tip_list");
		companyFlag = accountInfo.optString("company_flag");
		String hrName = accountInfo.optString("user_name");
		String time = accountInfo.optString("active_time");
		hrNameView.setText(hrName);
		titleView.setText(hrName);
		String station = accountInfo.optString("station");
		if (!TextUtils.isEmpty(station)) {
			// Gives "company · station" when a station is present, otherwise just the company
			// name.
			hrPositionView.setText(MessageFormat.format("{0} · {1}", accountInfo.optString("company_name"), station));
		} else {
			hrPositionView.setText(accountInfo.optString("company_name"));
		}
		ImageLoader.getInstance().displayCircle(this, accountInfo.optString("head_photo"), hrPhotoView, R.mipmap.chat_user_default);
		// The activity-time line is hidden when active_time is empty.
		hrStateView.setVisibility(TextUtils.isEmpty(time) ? View.GONE : View.VISIBLE);
		hrStateView.setText(time);

		jobAdapter.setLabels(tipList);
	}

	@Override
	public void showLoadingState(int loadingState, String message) {
		// Only the exact "暂无信息！" sent by requestHrCenter is swapped for "暂无在招职位" with the no-data
		// icon; every other message gets the failure icon.
		if (loadingState == 3 && TextUtils.equals(message, "暂无信息！")) {
			super.showLoadingState(loadingState, "暂无在招职位");
			loadFailView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.mipmap.company_load_no_data, 0, 0);
		} else {
			loadFailView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.mipmap.company_load_failed, 0, 0);
			super.showLoadingState(loadingState, message);
		}
	}

}
