/*
 * Lets the user pick up to five keywords for each job category and returns the choice to the
 * caller. The intent brings the categories as a JSON array and any earlier choice as a map from
 * category code to a JSON-array string. The categories form a horizontal label strip, and choosing
 * one fetches that category's tag groups from the server. Those groups are drawn as grids three
 * tags wide. selectedKeywords holds the chosen words per code, selectedViews holds the highlighted
 * tag views so Clear can restyle them, and labelViews holds each category's count badge. OK sends
 * back the non-empty lists in the same map form.
 */
package com.app.lorrera.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.app.lorrera.NetWorkRequest;
import com.app.lorrera.R;
import com.app.lorrera.utils.CommonUtils;
import com.app.lorrera.utils.LogUtils;
import com.app.lorrera.utils.ToastUtils;
import com.app.lorrera.widget.AutoLineFeedWidget;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 首页职位分类关键词
 */
public class HomePageCategoryKeywordActivity extends BaseActivity {

	//职位分类
	private HorizontalScrollView positionCategoryScroll;
	//滚动布局
	private ScrollView scrollView;
	//布局
	private LinearLayout addPositionLayout, itemsLayout, bottomButtonArea;
	private View categoryDivider, bottomDivider;

	private LayoutInflater inflater;
	/**
	 * 职位分类code为key
	 * 已选数量view为value
	 */
	HashMap<String, TextView> labelViews = new HashMap<>();
	/**
	 * 选择的关键字集合
	 */
	private HashMap<String, List<String>> selectedKeywords = new HashMap<>();
	/**
	 * 选择的关键字view
	 */
	private HashMap<String, List<TextView>> selectedViews = new HashMap<>();

	private int itemMargin = CommonUtils.dip2px(12);
	private int itemWidth = 0;
	/**
	 * Code of the category whose tags are shown; tag taps and restored selections are stored under
	 * it.
	 */
	private String selectedCode = "";
	private JSONArray categoryArray = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home_page_category_keyword);
		overridePendingTransition(R.anim.anim_translation_y_bottom_top, R.anim.anim_alpha_from_1_to_0);
		// initViews must come first: loadIntentData renders labels and tags, which need the
		// inflater and the layouts found here.
		initViews();
		loadIntentData();
	}

	private void initViews() {
		initStatusBar(R.color.white);

		initLoadingViews();
		initLoadingFailViews();
		initTitleBar();
		setTitle("关键词");
		setTitleBarBackground(R.color.white);

		inflater = LayoutInflater.from(this);
		itemsLayout = (LinearLayout) findView(R.id.ll_items);
		positionCategoryScroll = (HorizontalScrollView) findView(R.id.hsv_positionCategory);
		scrollView = (ScrollView) findView(R.id.scrollview);
		bottomButtonArea = (LinearLayout) findView(R.id.ll_bottomButtonArea);
		addPositionLayout = (LinearLayout) this.findView(R.id.ll_addSelectedPosition);
		categoryDivider = this.findView(R.id.view_CategoryDivisionLine);
		bottomDivider = this.findView(R.id.view_bottomDivisionLine);
		findViewAndBindClick(R.id.btn_clear, true);
		findViewAndBindClick(R.id.btn_ok, true);
		if (this.getBackImage() != null) {
			this.getBackImage().setImageResource(R.mipmap.screen_close_icon);
		}
		// Three tags per row after the side margins: on a 1080 px screen at 3 px per dp, (1080 -
		// 36*2 - 60*2) / 3 = 296 px.
		itemWidth = (CommonUtils.getScreenWidth(this) - itemMargin * 2 - CommonUtils.dip2px(20) * 2) / 3;
	}

	private void loadIntentData() {
		//已选择的分类关键词
		Serializable data = getIntent().getSerializableExtra("selectedPositionCategoryKeywordData");
		if (data != null) {
			// Each value is a JSON-array string of keywords; an entry that fails to parse is
			// logged and left out, and empty strings are skipped.
			HashMap<String, String> keywords = (HashMap<String, String>) data;
			if (keywords.size() > 0) {
				for (String key : keywords.keySet()) {
					String words = keywords.get(key);
					if (!TextUtils.isEmpty(words)) {
						try {
							JSONArray array = new JSONArray(words);
							List<String> sItem = new ArrayList<>();
							for (int i = 0; i < array.length(); i++) {
								sItem.add(array.optString(i));
							}
							selectedKeywords.put(key, sItem);
						} catch (Exception e) {
							LogUtils.logError(e.getLocalizedMessage());
						}
					}
				}
			}
		}
		//职位分类
		try {
			String categoryInfo = getIntent().getStringExtra("selectedPositionCategoryData");
			if (!TextUtils.isEmpty(categoryInfo)) {
				categoryArray = new JSONArray(categoryInfo);
				if (categoryArray.length() > 0) {
					// The first category starts as the shown one.
					selectedCode = categoryArray.optJSONObject(0).optString("code");
				}
			}
		} catch (Exception e) {
			LogUtils.logError(e.getLocalizedMessage());
		}
		renderCategoryLabels();
		loadStationTags();
	}

	@Override
	public void onClick(View view) {
		super.onClick(view);
		int id = view.getId();
		if (id == R.id.btn_clear) {
			resetSelection();
		} else if (id == R.id.btn_ok) {
			submitSelection();
		}
	}

	@Override
	public void onBackClick() {
		super.onBackClick();
		finish();
	}

	@Override
	public void onLoadingFailClick() {
		super.onLoadingFailClick();
		// Retries the tag request for the category that was showing.
		loadStationTags();
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.anim_alpha_from_0_to_1, R.anim.anim_translation_y_top_bottom);
	}

	private void loadStationTags() {
		showLoadingState(1, "加载中...");
		Map<String, String> params = new HashMap<>();
		params.put("jobsort_ids", selectedCode);
		NetWorkRequest.request(this, "get_jobsort_station_tag", params, s -> {
			try {
				JSONObject obj = new JSONObject(s);
				if (obj.getBoolean("success")) {
					JSONArray array = obj.optJSONArray("data");
					// Only the first element of data is used, and its station_category groups
					// become the tag sections.
					JSONObject item = array.optJSONObject(0);
					JSONArray categories = item.optJSONArray("station_category");
					renderStationCategories(categories);
					showLoadingStateOnly(2);
				} else {
					showLoadingState(3, obj.getString("msg"));
				}
			} catch (Exception e) {
				showLoadingState(3, "对不起，没找到您要的信息！");
				e.printStackTrace();
			}
		});
	}

	/**
	 * 加载分类标签，横向滚动布局，可切换
	 */
	private void renderCategoryLabels() {
		// The whole strip is rebuilt on each call, so a tap only needs to change selectedCode and
		// call this again.
		addPositionLayout.removeAllViews();
		if (categoryArray != null && categoryArray.length() > 0) {
			labelViews.clear();
			for (int i = 0; i < categoryArray.length(); i++) {
				final JSONObject object = categoryArray.optJSONObject(i);
				View view = inflater.inflate(R.layout.item_position_category_keyword_condition_label, addPositionLayout, false);
				TextView labelText = (TextView) view.findViewById(R.id.tv_label);
				TextView selectedCount = (TextView) view.findViewById(R.id.tv_selectedNumber);
				View piece = view.findViewById(R.id.view_piece);
				final String name = object.optString("name");
				final String code = object.optString("code");
				labelText.setText(name);
				// With no category chosen yet, the first one becomes the selected category.
				if (TextUtils.isEmpty(selectedCode) && i == 0) {
					selectedCode = code;
				}
				selectedCount.setVisibility(View.GONE);
				boolean isSelected = TextUtils.equals(code, selectedCode);
				piece.setVisibility(isSelected ? View.VISIBLE : View.GONE);
				setLabelStyle(labelText, !isSelected);
				// The badge shows this category's keyword count and is hidden when there are none.
				if (selectedKeywords.get(code) != null) {
					int size = selectedKeywords.get(code).size();
					selectedCount.setText(String.valueOf(size));
					selectedCount.setVisibility(size > 0 ? View.VISIBLE : View.GONE);
				}
				// Badge sits 4 dp from the top on the selected label and 1 dp on the others, to
				// match the larger 18 sp text.
				setTopMargin(selectedCount, isSelected ? 4 : 1);
				labelViews.put(code, selectedCount);
				view.setOnClickListener(v -> {
					// Tapping the category already shown is ignored, so its tags are not reloaded.
					if (TextUtils.equals(code, selectedCode)) {
						return;
					}
					selectedCode = code;
					renderCategoryLabels();
					loadStationTags();
				});
				addPositionLayout.addView(view);
			}
			positionCategoryScroll.setVisibility(addPositionLayout.getChildCount() > 0 ? View.VISIBLE : View.GONE);
			categoryDivider.setVisibility(addPositionLayout.getChildCount() > 0 ? View.VISIBLE : View.GONE);
		} else {
			positionCategoryScroll.setVisibility(View.GONE);
			categoryDivider.setVisibility(View.GONE);
		}
	}

	private void renderStationCategories(JSONArray categoryArray) {
		itemsLayout.removeAllViews();
		selectedViews.clear();
		for (int i = 0; i < categoryArray.length(); i++) {
			JSONObject data = categoryArray.optJSONObject(i);
			View itemView = inflater.inflate(R.layout.pop_search_company_industry_item, itemsLayout, false);
			TextView titleView = (TextView) itemView.findViewById(R.id.tv_itemName);
			AutoLineFeedWidget industryLayout = (AutoLineFeedWidget) itemView.findViewById(R.id.al_content);
			industryLayout.setSpacing(12, 12);
			titleView.setText(data.optString("station_category_name"));
			renderTags(industryLayout, data.optJSONArray("station_category_tag"));

			itemsLayout.addView(itemView);
		}
	}

	/**
	 * 动态创建标签，宽度根据屏幕宽度计算，一行显示三个
	 */
	private void renderTags(AutoLineFeedWidget layout, JSONArray tagNames) {
		try {
			if (inflater == null || tagNames == null) {
				return;
			}
			layout.removeAllViews();
			for (int i = 0; i < tagNames.length(); i++) {
				View view = inflater.inflate(R.layout.dialog_search_list_more_condition_lable, layout, false);
				TextView labelView = (TextView) view.findViewById(R.id.tv_lable);
				labelView.setPadding(0, CommonUtils.dip2px(8), 0, CommonUtils.dip2px(8));
				ViewGroup.LayoutParams layoutParams = labelView.getLayoutParams();
				layoutParams.width = itemWidth;
				labelView.setLayoutParams(layoutParams);
				String chatId = tagNames.optString(i);
				labelView.setText(chatId);
				labelView.setBackgroundResource(R.drawable.common_label_default_style);
				// This padding replaces the one set above, so each tag ends with 8 dp on all
				// sides.
				labelView.setPadding(CommonUtils.dip2px(8), CommonUtils.dip2px(8), CommonUtils.dip2px(8), CommonUtils.dip2px(8));
				setSelectedStyle(labelView, false);
				// Runs after the default style, so only keywords already stored for the shown
				// category come out highlighted.
				restoreTagSelection(chatId, labelView);
				view.setOnClickListener(v -> {
					// restoreTagSelection has already put a list here for selectedCode while the
					// tags were drawn.
					List<String> items = selectedKeywords.get(selectedCode);
					if (items == null) {
						items = new ArrayList<>();
						selectedKeywords.put(selectedCode, items);
						return;
					}
					// Selection is read from the view tag that setSelectedStyle writes: "1" means
					// selected.
					boolean isSelected = TextUtils.equals("1", CommonUtils.getViewTag(labelView));
					// At five keywords a new one is refused with a toast, but a selected one can
					// still be removed.
					if (items.size() == 5 && !isSelected) {
						ToastUtils.showToast("最多选择5个");
						return;
					}
					if (isSelected) {
						items.remove(chatId);
						setTagSelected(labelView, false, selectedCode);
					} else {
						items.add(chatId);
						setTagSelected(labelView, true, selectedCode);
					}
					//更新已选择数量
					TextView countText = labelViews.get(selectedCode);
					if (countText != null) {
						countText.setText(String.valueOf(items.size()));
						countText.setVisibility(items.size() > 0 ? View.VISIBLE : View.GONE);
					}
				});
				layout.addView(view);
			}
		} catch (Exception e) {
			e.getLocalizedMessage();
		}
	}

	/**
	 * 恢复已选标签状态
	 */
	private void restoreTagSelection(String chatId, TextView labelView) {
		// Creates an empty list for the shown category on first render, so later tag taps find one
		// to add to.
		List<String> items = selectedKeywords.get(selectedCode);
		if (items == null) {
			items = new ArrayList<>();
			selectedKeywords.put(selectedCode, items);
			return;
		}
		if (items.contains(chatId)) {
			setTagSelected(labelView, true, chatId);
		}
	}

	/**
	 * 重置已选择
	 */
	private void resetSelection() {
		// Un-highlights every tracked tag view and forgets them, then empties each keyword list
		// and hides every badge.
		for (String key : selectedViews.keySet()) {
			List<TextView> views = selectedViews.get(key);
			for (TextView view : views) {
				setSelectedStyle(view, false);
			}
			views.clear();
		}
		for (String key : selectedKeywords.keySet()) {
			selectedKeywords.get(key).clear();
		}
		for (String key : labelViews.keySet()) {
			labelViews.get(key).setText("");
			labelViews.get(key).setVisibility(View.GONE);
		}
	}

	/**
	 * 提交确定选择的关键词
	 */
	private void submitSelection() {
		HashMap<String, String> keywords = new HashMap<>();
		for (String code : selectedKeywords.keySet()) {
			List<String> items = selectedKeywords.get(code);
			// Empty lists are left out, so categories cleared by the user do not appear in the
			// result.
			if (items != null && items.size() > 0) {
				JSONArray array = new JSONArray();
				for (int i = 0; i < items.size(); i++) {
					array.put(items.get(i));
				}
				keywords.put(code, array.toString());
			}
		}

		Intent intent = new Intent();
		// Uses the same extra name as the input, so the caller can pass this map back in next
		// time.
		intent.putExtra("selectedPositionCategoryKeywordData", keywords);
		setResult(Activity.RESULT_OK, intent);
		finish();
	}

	private void setLabelStyle(TextView tileView, boolean isUnselected) {
		// Unselected labels are 15 sp grey; the selected one is 18 sp in the base color.
		tileView.setTextSize(isUnselected ? 15 : 18);
		tileView.setTextColor(ContextCompat.getColor(this, isUnselected ? R.color.color_666666 : R.color.base_color));
	}

	private void setSelectedStyle(TextView tvContent, boolean isSelect) {
		if (tvContent == null) {
			return;
		}
		Drawable currentCompatDrawable = isSelect ? getResources().getDrawable(R.drawable.common_label_selected_style)
				: getResources().getDrawable(R.drawable.common_label_default_style);
		String tid = isSelect ? "1" : "0";
		// Writes the "1"/"0" flag that the tag click handler reads to decide whether a tap selects
		// or deselects.
		tvContent.setTag(tid);
		tvContent.setTextColor(ContextCompat.getColor(this, isSelect ? R.color.base_color : R.color.color_333333));
		tvContent.setBackground(currentCompatDrawable);
	}

	private void setTagSelected(TextView tvContent, boolean selected, String code) {
		setSelectedStyle(tvContent, selected);
		// Tracks highlighted views per code so resetSelection can restyle them; a new list is made
		// on first use.
		List<TextView> labels = selectedViews.get(code);
		if (labels == null) {
			labels = new ArrayList<TextView>();
			selectedViews.put(code, labels);
		}
		if (selected) {
			labels.add(tvContent);
		} else {
			labels.remove(tvContent);
		}
	}

	private void setTopMargin(TextView view, int top) {
		// The cast requires the badge's parent to be a RelativeLayout; the left margin is fixed at
		// 6 dp.
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
		params.setMargins(CommonUtils.dip2px(6), CommonUtils.dip2px(top), 0, 0);
		view.setLayoutParams(params);
	}

	@Override
	public void showLoadingState(int loadingState, String message) {
		super.showLoadingState(loadingState, message);
		// The tag list, bottom divider and Clear/OK buttons are shown only in state 2, the state
		// set after tags load; they are hidden while loading or after a failure.
		scrollView.setVisibility(loadingState == 2 ? View.VISIBLE : View.GONE);
		bottomDivider.setVisibility(loadingState == 2 ? View.VISIBLE : View.GONE);
		bottomButtonArea.setVisibility(loadingState == 2 ? View.VISIBLE : View.GONE);
	}

}
