/*
 * Lets the user enter a search keyword. While the box is empty it shows saved history and hot job
 * chips, and once text is entered it shows live suggestions from the "like_position" request.
 * onCreate builds the views and then reads the intent extras, which set the shared companySearch
 * flag. That flag controls the hot-job section, the adapter mode, the request's searchtype and
 * what submitKeyword does. Submitting from the search button or the IME key records the keyword in
 * a ';'-joined history file. Every submit then either returns the keyword as an activity result or
 * opens JobListActivity, and finishes this screen.
 */
package com.app.lorrera.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.app.lorrera.NetWorkRequest;
import com.app.lorrera.R;
import com.app.lorrera.activity.adapter.HomePageSearchAdapter;
import com.app.lorrera.callback.StringCallback;
import com.app.lorrera.utils.AppPaths;
import com.app.lorrera.utils.CommonUtils;
import com.app.lorrera.utils.FileUtils;
import com.app.lorrera.utils.ImageLoader;
import com.app.lorrera.utils.LogUtils;
import com.app.lorrera.widget.AutoLineFeedWidget;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements TextWatcher so that each edit of searchEditText reaches afterTextChanged, which
 * switches between the chip scroll view and the suggestion list.
 */
public class HomePageSearchActivity extends BaseActivity implements TextWatcher {
	private EditText searchEditText;
	/**
	 * Cleared on every edit and refilled from each accepted response; the same list is handed to
	 * resultAdapter.
	 */
	private List<JSONObject> searchResults = new ArrayList<>();

	private RelativeLayout groupSearchLayout,titleLayout;
	private ImageView clearInputButton,advImage;
	private LinearLayout hotSearchLayout,historyLayout;
	private AutoLineFeedWidget historyFlowWidget;
	/**
	 * Newest keyword first, capped at 15 by saveSearchHistory; filled from the history file by
	 * loadSearchHistory.
	 */
	private List<String> historyList = new ArrayList<>();
	private AutoLineFeedWidget hotFlowWidget;

	private ListView listView;
	private HomePageSearchAdapter resultAdapter;
	/**
	 * Shared by the suggestion request and the JobListActivity launch, so each use clears it
	 * first.
	 */
	private HashMap<String, String> searchParams = new HashMap<>();
	private ScrollView scrollView;
	private View advView;
	/**
	 * Set by showAdvert and passed to openWebPage when the advert image is tapped.
	 */
	private String advertId;
	

	private boolean fromCompanyFragment = false;
	/**
	 * True when the caller is either company search screen; submits then return a result instead
	 * of opening the job list.
	 */
	private boolean companySearch = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home_page_search);
		// initViews must run first because initIntentData writes to searchEditText, resultAdapter
		// and groupSearchLayout.
		initViews();
		initIntentData();
		initStatusBar(R.color.color_ffffff);
	}

	private void initViews() {
		scrollView = findView(R.id.scrollView);

		listView = findView(R.id.listView);
		resultAdapter = new HomePageSearchAdapter(this);
		listView.setAdapter(resultAdapter);

		searchEditText = findView(R.id.et_searchKey);
		groupSearchLayout =findViewAndBindClick(R.id.rl_groupSearch, true);
		titleLayout = findView(R.id.rl_title);
		hotSearchLayout = findView(R.id.ll_hotSearch);
		historyLayout = findView(R.id.ll_searchHistory);
		historyFlowWidget = findView(R.id.al_addSearchHistoryItem);
		hotFlowWidget = findView(R.id.alf_hotPositionOrCompany);
		hotFlowWidget.removeAllViews();

		clearInputButton = findViewAndBindClick(R.id.iv_clearInputKeyword, true);
		// The watcher is registered before initIntentData, so a "keywords" extra set into the box
		// fires afterTextChanged and starts a suggestion request at once.
		searchEditText.addTextChangedListener(this);

		findViewAndBindClick(R.id.iv_clearHistoryData, true);
		findViewAndBindClick(R.id.tv_search, true);
		findViewAndBindClick(R.id.iv_back, true);

		listView.setVisibility(View.GONE);
		scrollView.setVisibility(View.VISIBLE);

		// Returns true only for the search action, consuming it after saving and submitting; other
		// actions fall through to default handling.
		searchEditText.setOnEditorActionListener((v, actionId, event) -> {
			if (actionId == EditorInfo.IME_ACTION_SEARCH) {
				saveSearchHistory(searchEditText.getText().toString());
				submitKeyword(searchEditText.getText().toString());
				return true;
			}
			return false;
		});
		// 列表头部广告
		advView = LayoutInflater.from(this).inflate(R.layout.common_blue_recruit_adv, listView, false);
		advImage = advView.findViewById(R.id.iv_blueRecruitAdv);
		listView.addHeaderView(advView);
		advImage.setVisibility(View.GONE);
		advImage.setOnClickListener(this);
	}
	/**
	 * Cache of the server hot-job list; once it is non-empty, loadHotJobs redraws from it without
	 * another request.
	 */
	private JSONArray hotJobArray=null;

    private void initIntentData() {
		String comeFromThatActivity = getIntent().getStringExtra("comeFromThatActivity");
		if (!TextUtils.isEmpty(comeFromThatActivity)){
			// For example, an extra equal to SearchCompanyFragment's simple name sets both flags,
			// while SearchCompanyActivity's name sets only companySearch.
			fromCompanyFragment= comeFromThatActivity.equals(SearchCompanyFragment.class.getSimpleName());
			companySearch = fromCompanyFragment || comeFromThatActivity.equals(SearchCompanyActivity.class.getSimpleName());
		}
		if (!TextUtils.isEmpty(getIntent().getStringExtra("keywords"))) {
			searchEditText.setText(getIntent().getStringExtra("keywords"));
			searchEditText.setSelection(searchEditText.getText().toString().length());

		}
		resultAdapter.setSelectMode(companySearch);
		groupSearchLayout.setVisibility(companySearch ? View.GONE : View.VISIBLE);

		// History must be loaded into historyList before showSearchHistory draws it.
		loadSearchHistory();
		loadHotJobs();
		showSearchHistory();
	}


	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
			case R.id.iv_back:
				finish();
				break;
			case R.id.iv_clearHistoryData:
				clearSearchHistory();
				break;
			case R.id.iv_clearInputKeyword:
				// Clearing the text also triggers afterTextChanged, which restores the history and
				// hot-job views.
				searchEditText.setText("");
				clearInputButton.setVisibility(View.GONE);
				break;
			case R.id.tv_search:
				saveSearchHistory(searchEditText.getText().toString());
				submitKeyword(searchEditText.getText().toString());
				break;
			case R.id.rl_groupSearch:
				CommonUtils.startActivity(this,GroupSearchActivity.class);
				break;
			case R.id.iv_blueRecruitAdv:
				// The advert link was stored as the image's tag by showAdvert; an empty tag means
				// there is nothing to open.
				String url=CommonUtils.getViewTag(advImage);
				if (!TextUtils.isEmpty(url)){
					CommonUtils.openWebPage(this, url, "1", advertId,"6");
				}
				break;
			default:
				break;
		}
	}

	/**
	 * 展示历史搜索
	 */
	private void showSearchHistory() {
		try {
			if (historyList != null && historyList.size() > 0) {
				historyFlowWidget.setSpacing(10, 10);
				historyLayout.setVisibility(View.VISIBLE);
				historyFlowWidget.removeAllViews();
				for (String keyword :
						historyList) {
					View itemView = LayoutInflater.from(this).inflate(R.layout.item_home_page_search_hot, null);
					// Guards against empty entries so that replace below never runs on null.
					if (TextUtils.isEmpty(keyword)) {
						keyword="";
					}
					// Strips the "/job" and "/company" markers wherever they occur, so a stored
					// "java/job" is shown and submitted as "java".
					String word = keyword.replace("/job", "").replace("/company", "");
					TextView textView = itemView.findViewById(R.id.tv_hotPositionOrCompany);
					textView.setText(word);
					// Tapping a history chip submits without re-saving, so history order does not
					// change.
					itemView.setOnClickListener(v -> submitKeyword(word));
					historyFlowWidget.addView(itemView);
				}
			} else {
				historyLayout.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			historyLayout.setVisibility(View.GONE);
			LogUtils.logError(e.getLocalizedMessage());
		}

	}

	// 加载热门职位
	private void loadHotJobs() {
		if (companySearch){
			hotSearchLayout.setVisibility(View.GONE);
			return;
		}
		if (hotJobArray!=null&&hotJobArray.length()>0){
			showHotJobs();
			return;
		}
		// The finally block draws the chips even when the response fails or cannot be parsed;
		// showHotJobs then falls back to the bundled raw list.
		NetWorkRequest.request(HomePageSearchActivity.this, "hot_jobsort", null, new StringCallback() {
			@Override
			public void onResponse(String response) {
				try {
					JSONObject jobObj = new JSONObject(response);
					if (jobObj.optBoolean("success")) {
						hotJobArray=jobObj.optJSONArray("data");
					}
				} catch (Exception e) {
					LogUtils.logError(e.getLocalizedMessage());
				}finally {
					showHotJobs();
				}
			}
		});
	}
	private void showHotJobs() {
		if (companySearch){
			hotSearchLayout.setVisibility(View.GONE);
			return;
		}
		try {
			hotSearchLayout.setVisibility(View.VISIBLE);
			hotFlowWidget.removeAllViews();
			hotFlowWidget.setSpacing(10, 10);
			JSONArray jobs=null;
			boolean fromServer=false;
			// The two sources differ in format: the server array holds plain strings, and the raw
			// file holds objects with a "name" field.
			if (hotJobArray!=null&&hotJobArray.length()>0){
				fromServer=true;
				jobs=hotJobArray;
			}else{
				fromServer=false;
				String jobList = FileUtils.readStream(getResources().openRawResource(R.raw.home_page_search_hot_job));
				// An empty or unreadable raw file hides the section rather than showing an empty
				// block.
				if (TextUtils.isEmpty(jobList)){
					hotSearchLayout.setVisibility(View.GONE);
					return;
				}
				JSONObject jobObj=new JSONObject(jobList);
				jobs=jobObj.optJSONArray("data");
			}
			View itemView;
			for (int i = 0; i < jobs.length(); i++) {
				itemView = LayoutInflater.from(this).inflate(R.layout.item_home_page_search_hot, null);
				TextView textView = itemView.findViewById(R.id.tv_hotPositionOrCompany);
				if (!fromServer){
					String job = jobs.optJSONObject(i).optString("name");
					textView.setText(job);
					itemView.setOnClickListener(v -> submitKeyword(job));
				}else{
					String keyword = jobs.optString(i);
					textView.setText(keyword);
					itemView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							submitKeyword(keyword);
							// Chips from the server also send a "hot_jobsortscan" request with the
							// keyword appended to the action and no callback.
							NetWorkRequest.request(HomePageSearchActivity.this, "hot_jobsortscan&keyword="+keyword, null, null);
						}
					});
				}
				hotFlowWidget.addView(itemView);
			}
		} catch (Exception e) {
			hotSearchLayout.setVisibility(View.GONE);
			LogUtils.logError(e.getLocalizedMessage());
		}

	}

	private void loadSearchHistory() {
		// The file holds keywords joined by ';' with a trailing ';'; split drops the trailing
		// empty piece, so "b;a;" yields ["b","a"].
		String searchHistoryTexts = FileUtils.readTextFile(AppPaths.historySearchFile);
		// An empty file leaves historyList as it is.
		if (TextUtils.isEmpty(searchHistoryTexts)) {
			return;
		}
		historyList.clear();
		Collections.addAll(historyList, searchHistoryTexts.split(";"));
	}

	private void clearSearchHistory() {
		// Clears the file as well as the list, so the history stays gone after a restart.
		FileUtils.writeTextFile(AppPaths.historySearchFile, "");
		historyList.clear();
		historyLayout.setVisibility(View.GONE);
	}

	/**
	 * 提交搜索关键字
	 */
	public void submitKeyword(String keyword) {
		// In company mode the keyword goes back to the caller as RESULT_OK data; otherwise the job
		// list opens with searchtype "job".
		if (companySearch){
			Intent intent = new Intent();
			intent.putExtra("keyword", keyword);
			setResult(Activity.RESULT_OK, intent);
		}else{
			searchParams.clear();
			searchParams.put("keyword", keyword);
			searchParams.put("searchtype","job");
			CommonUtils.startActivity(this, JobListActivity.class, searchParams);
		}
		// Both branches close this screen.
		finish();
	}

	/**
	 * 保存历史搜索关键字
	 */
	public void saveSearchHistory(String keyword) {
		if (TextUtils.isEmpty(keyword)) {
			return;
		}
		// Matches are exact, so a repeated keyword keeps its old position, yet the file is still
		// rewritten below.
		boolean isRepeat = false;
		for (String item : historyList) {
			if (item.equals(keyword)) {
				isRepeat = true;
				break;
			}
		}
		if (!isRepeat) {
			// With 15 entries, a new keyword is inserted at index 0 to make 16, and the last entry
			// is removed to return to 15.
			if (historyList.size() < 15) {
				if (historyList.size() == 0) {
					historyList.add(keyword);
				} else {
					historyList.add(0, keyword);
				}
			} else {
				historyList.add(0, keyword);
				historyList.remove(historyList.size() - 1);
			}
		}
		// Rebuilds the whole file; ["b","a"] becomes "b;a;".
		String newHistory = "";
		if (historyList != null && historyList.size() > 0) {
			for (String str : historyList) {
				newHistory += str + ";";
			}
		}
		FileUtils.writeTextFile(AppPaths.historySearchFile, newHistory);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	@Override
	public void afterTextChanged(Editable s) {
		searchResults.clear();
		// Empty input resets to the chip view and pushes the empty list to the adapter, so no old
		// suggestions remain.
		if (TextUtils.isEmpty(searchEditText.getText().toString())) {
			showSearchHistory();
			showHotJobs();
			resultAdapter.setItems(searchResults, searchEditText.getText().toString());
			scrollView.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
			advImage.setVisibility(View.GONE);
			advView.setVisibility(View.GONE);
			clearInputButton.setVisibility(View.GONE);
		} else {
			clearInputButton.setVisibility(View.VISIBLE);
			searchParams.clear();
			searchParams.put("keyword", searchEditText.getText().toString());
			searchParams.put("searchtype", companySearch?"company":"job");
			// Asks for at most 15 suggestions.
			searchParams.put("topnum", "15");
			// The typed text is captured so that a response arriving after further typing is
			// discarded and cannot overwrite newer results.
			final String requestKeyword = searchEditText.getText().toString();
			NetWorkRequest.request(this, "like_position", searchParams, new StringCallback() {
				@Override
				public void onResponse(String response) {
					if (!requestKeyword.equals(searchEditText.getText().toString())) {
						return;
					}
					try {
						JSONObject jobj = new JSONObject(response);
						// getBoolean throws when "success" is missing; the exception is caught
						// below and the views stay as they were.
						if (jobj.getBoolean("success")) {
							JSONArray arry = jobj.optJSONArray("data");
							JSONObject object = jobj.optJSONObject("page");
							searchResults.clear();
							for (int i = 0; i < arry.length(); i++) {
								searchResults.add(arry.optJSONObject(i));
							}
							// The text is checked again because it may have been cleared while the
							// request was in flight.
							if (searchResults.size() == 0 || TextUtils.isEmpty(searchEditText.getText().toString())) {
								scrollView.setVisibility(View.VISIBLE);
								listView.setVisibility(View.GONE);
								advImage.setVisibility(View.GONE);
								advView.setVisibility(View.GONE);
							} else {
								scrollView.setVisibility(View.GONE);
								listView.setVisibility(View.VISIBLE);
								// The response's "page" object carries the advert data shown in
								// the list header.
								showAdvert(object);
							}
							resultAdapter.setItems(searchResults, searchEditText.getText().toString());
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
		}
	}

	// 广告
	private void showAdvert(JSONObject object) {
		// A response without "page" leaves the header in its current state.
		if (object==null){
			return;
		}
		// 广告数据
		JSONObject ksAdvObj = object.optJSONObject("kuaimi_drainage");
		if (ksAdvObj != null) {
			String adverImg = ksAdvObj.optString("banner");
			String adverUrl = ksAdvObj.optString("link");
			advertId = ksAdvObj.optString("advert_id");

			// The link is kept on the view so onClick can read it back.
			advImage.setTag(adverUrl);
			ImageLoader.getInstance().loadImageWithCallback(this, adverImg, advImage,
					(bitmap) -> {
						// The header is revealed only once a bitmap has loaded; a failed load
						// leaves it hidden.
						if (bitmap != null) {
							advImage.setImageBitmap(bitmap);
							advImage.setVisibility(View.VISIBLE);
							advView.setVisibility(View.VISIBLE);
						}
					}, false);
		} else {
			advImage.setVisibility(View.GONE);
			advView.setVisibility(View.GONE);
		}
	}
}
