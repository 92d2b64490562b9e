/*
 * Lets the user pick job categories (three levels) or industry categories (two levels) from a
 * table read from a raw resource, and returns the choice to the caller as a JSON array string. The
 * user can browse the levels or run a server search. loadIntentData reads the mode and any
 * preselected items. loadCategoryData flattens the table into firstLevelItems, childArrays and
 * childrenByCode, which the first-, second- and third-level adapters read; a first-level click
 * feeds the second list, which in turn feeds the third. Every picking path writes into the shared
 * selectedItems list. In single-select mode a pick replaces the list and submits at once; in
 * multi-select mode picks are capped at five, inserted at the front and shown as removable chips.
 * Each change to the search box sends a request, and the result list replaces the selected area
 * until the box is emptied again.
 */
package com.app.lorrera.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.lorrera.NetWorkRequest;
import com.app.lorrera.R;
import com.app.lorrera.callback.StringCallback;
import com.app.lorrera.utils.CommonUtils;
import com.app.lorrera.utils.DrawableTouchUtils;
import com.app.lorrera.utils.JsonUtils;
import com.app.lorrera.utils.LogUtils;
import com.app.lorrera.utils.ToastUtils;
import com.app.lorrera.utils.codetable.CodeTableManager;
import com.app.lorrera.widget.AutoLineFeedWidget;
import com.app.lorrera.widget.BaseDialog;
import com.app.lorrera.widget.HighlightTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own TextWatcher for the search box, and only afterTextChanged does anything.
 * Clearing the box with setText("") re-enters that hook, which is how several click paths bring
 * the screen back from search results to the category lists.
 */
public class CategorySelectWidgetActivity extends BaseActivity implements TextWatcher {
    private LayoutInflater inflater;
    private TextView titleView;//标题
    private FrameLayout selectedFrame;//已经选择的
    private TextView selectedCountView;//已经选择的数量
    private LinearLayout childLayout;
    private LinearLayout selectedLayout,childAnimLayout;
    private EditText searchEdit;//搜索框
    private RelativeLayout matchingLayout, selectTitleLayout;//搜索的结果、已经选择的结果
    private RecyclerView firstLevelRecycler, matchingRecycler;
    private RecyclerView secondLevelRecycler;//职业类别的集合
    private RecyclerView thirdLevelRecycler;
    private Button addKeywordButton;//添加按钮
    private TextView noMatchingView;
    private HorizontalScrollView selectedScroll;
    private AppBarLayout appBarLayout;
    private LinearLayout hotJobLayout;//热门
    private AutoLineFeedWidget hotJobContent;
    /**
     * Created on the first tap on the more-hot-jobs link and reused after that.
     */
    private HotJobDialog hotJobDialog;
    /**
     * True when the table name is the industry table. Industries have two levels and use code/name
     * keys; jobs have three levels keyed by jobsort/jobsort_name.
     */
    private boolean isIndustry = false;
    //职业或行业类别的数据
    private JSONArray categoryData = null;
    //热门的职位
    private JSONArray hotJobs;
    //已经选择的数据
    private List<JSONObject> selectedItems = new ArrayList<>();
    private FirstLevelAdapter firstLevelAdapter;
    private SecondLevelAdapter secondLevelAdapter;
    private ThirdLevelAdapter thirdLevelAdapter;
    private MatchingAdapter matchingAdapter;
    /**
     * One {code, name} object per top-level entry of categoryData, in table order, so an adapter
     * position here is also an index into childArrays.
     */
    private List<JSONObject> firstLevelItems = new ArrayList<>();
    /**
     * Children of each top-level entry, indexed like firstLevelItems. For jobs this is a rebuilt
     * array of {code, name} second-level objects; for industries it is the raw child array from
     * the table.
     */
    private List<JSONArray> childArrays = new ArrayList<>();
    //key：第二层的code、value：第三层的数据
    private Map<String, JSONArray> childrenByCode = new HashMap<>();
    /**
     * -1 means no top-level row is highlighted yet. It is set by a first-level click and compared
     * with each row's position while binding.
     */
    private int selectedFirstPos = -1;
    /**
     * Index of the highlighted second-level row. It is reset to 0 when a different top-level row
     * is chosen, matching the third list, which then shows the first second-level entry's
     * children.
     */
    private int selectedSecondPos = 0;

    private int offsetPx = CommonUtils.dip2px(48.0F);
    /**
     * Text used to highlight job search results. It is set from the box on each change and
     * replaced by the server's page.station value when a response carries one.
     */
    private String keyword = "";//搜索结果的关键词
    //为true时：只能单选、且搜索时 不能随意添加、只能搜索在类别中选择
    //为false时：能多选、搜索时能添加
    private boolean isSingleSelect = false;

    /**
     * 初始化 职业选择页面的参数
     *
     * @param mContext            上下文
     * @param selectedCategoryMsg 默认已经选择的职业信息
     * @return Intent
     */
    public static Intent createJobCategoryIntent(Context mContext, String selectedCategoryMsg) {
        // Both factories request single-select mode, and the extra names put here must match the
        // ones loadIntentData reads. selectedCategoryMsg is expected as a JSON array string such
        // as buildCategoryJson returns; null becomes an empty string, which means no preselection.
        Intent intent = new Intent(mContext, CategorySelectWidgetActivity.class);
        intent.putExtra("whichCategoryDataName", "job_category_datas");
        intent.putExtra("selectedCategoryData", TextUtils.isEmpty(selectedCategoryMsg) ? "" : selectedCategoryMsg);
        intent.putExtra("isSingleSelect", true);
        return intent;
    }

    /**
     * 初始化 行业选择页面的参数
     *
     * @param mContext            上下文
     * @param selectedCategoryMsg 默认已经选择的行业信息
     * @return Intent
     */
    public static Intent createIndustryIntent(Context mContext, String selectedCategoryMsg) {
        // Same as the job factory apart from the table name, which loadIntentData also compares to
        // decide isIndustry.
        Intent intent = new Intent(mContext, CategorySelectWidgetActivity.class);
        intent.putExtra("whichCategoryDataName", "company_search_industry");
        intent.putExtra("selectedCategoryData", TextUtils.isEmpty(selectedCategoryMsg) ? "" : selectedCategoryMsg);
        intent.putExtra("isSingleSelect", true);
        return intent;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category_select_widget);
        // Views and adapters must exist before loadIntentData, since it writes the title, fills
        // the lists and toggles the second list's visibility.
        initViews();
        loadIntentData();
    }


    /**
     * 初始化界面的布局
     */
    private void initViews() {
        initStatusBar(R.color.white);
        inflater = LayoutInflater.from(this);
        initTitleBar();
        setTitleBarBackground(R.color.white);
        setTitleVisible(false);
        titleView = (TextView) findView(R.id.tv_Title);
        selectedCountView = (TextView) findView(R.id.tv_selectedCount);
        noMatchingView = (TextView) findView(R.id.tv_noMatchingMessage);
        addKeywordButton = (Button) findViewAndBindClick(R.id.btn_addMatchingKeyword, true);
        selectedLayout = (LinearLayout) findView(R.id.ll_selected);
        childAnimLayout = (LinearLayout) findView(R.id.ll_childAnim);
        searchEdit = (EditText) findView(R.id.et_searchKey);
        // 清除输入内容
        DrawableTouchUtils.bindTextViewDrawable(searchEdit, 2,
                (v, drawable, position) -> searchEdit.setText(""));

        selectedFrame = (FrameLayout) findView(R.id.fl_selected);
        // The dim backdrop behind the child panel is clickable, and onClick closes the panel when
        // it is tapped.
        childLayout = (LinearLayout) findViewAndBindClick(R.id.ll_child, true);
        searchEdit.addTextChangedListener(this);
        matchingLayout = (RelativeLayout) findView(R.id.rl_matching);
        selectTitleLayout = (RelativeLayout) findView(R.id.rl_selectTitle);
        selectedScroll = (HorizontalScrollView) findView(R.id.horizontalScrollView_selected);
        // The adapters are created here, so this must run before any notifyDataSetChanged call
        // below or in loadIntentData.
        initRecyclerViews();
        // Start in browse state: the selected area and top-level list are shown, and the search
        // results and child panel are hidden.
        selectTitleLayout.setVisibility(View.VISIBLE);
        selectedScroll.setVisibility(View.VISIBLE);
        matchingLayout.setVisibility(View.GONE);
        selectedFrame.setVisibility(View.VISIBLE);
        firstLevelRecycler.setVisibility(View.VISIBLE);
        childLayout.setVisibility(View.GONE);
        // setAlpha takes 0 to 255, so 125 leaves the backdrop about half transparent.
        childLayout.getBackground().setAlpha(125);
        //热门的职业或者行业
        hotJobLayout = (LinearLayout) findView(R.id.ll_hotJob);
        hotJobContent = (AutoLineFeedWidget) findView(R.id.al_hotJobContent);
        findViewAndBindClick(R.id.tv_hotJobMore, true);

        appBarLayout = (AppBarLayout) findView(R.id.appBarLayout);
        // verticalOffset is 0 when the app bar is fully expanded and grows negative as it
        // collapses. Once the collapse distance reaches the bottom of the selection title row,
        // minus 5 px, the title bar text is shown instead; for example, with the row's bottom at
        // 300 px the title appears from an offset of -295.
        appBarLayout.addOnOffsetChangedListener((AppBarLayout.OnOffsetChangedListener) (appBarLayout, verticalOffset) -> {
            Log.v("dadasdsad", verticalOffset + "--" + selectTitleLayout.getBottom() + "--" + selectTitleLayout.getTop());
            if (-verticalOffset >= selectTitleLayout.getBottom() - 5) {
                // 距离父容器顶部已经达到可能的最大距离，所以显示title
                setTitleVisible(true);
            } else {
                // 否则隐藏title
                setTitleVisible(false);
            }
        });
    }

    private void initRecyclerViews() {
        firstLevelRecycler = (RecyclerView) findView(R.id.recyclerView_categoryOne);
        firstLevelRecycler.setAdapter(firstLevelAdapter = new FirstLevelAdapter());
        firstLevelRecycler.setLayoutManager(new LinearLayoutManager(this));

        secondLevelRecycler = (RecyclerView) findView(R.id.recyclerView_categoryTwo);
        secondLevelRecycler.setAdapter(secondLevelAdapter = new SecondLevelAdapter());
        secondLevelRecycler.setLayoutManager(new LinearLayoutManager(this));

        thirdLevelRecycler = (RecyclerView) findView(R.id.recyclerView_categoryThree);
        thirdLevelRecycler.setAdapter(thirdLevelAdapter = new ThirdLevelAdapter());
        thirdLevelRecycler.setLayoutManager(new LinearLayoutManager(this));

        matchingRecycler = (RecyclerView) findView(R.id.recyclerView_categoryMatching);
        matchingRecycler.setAdapter(matchingAdapter = new MatchingAdapter());
        matchingRecycler.setLayoutManager(new LinearLayoutManager(this));
    }

    /**
     * 加载上一个页面传递过来的参数
     */
    private void loadIntentData() {
        // These extra names match those written by the two factory methods, and a missing table
        // name makes loadCategoryData finish the screen. The order matters: selectedItems is
        // filled before preselectParents, which needs both the selection and categoryData, and
        // before refreshSelectedViews draws it. In single-select mode the right title button gets
        // empty text because a pick submits at once; multi-select needs the save button to submit.
        String whichCategoryDataName = getIntent().getStringExtra("whichCategoryDataName");
        // 已经选择的职位或行业数据
        String selectedSelectData = getIntent().getStringExtra("selectedCategoryData");
        //是否单选
        isSingleSelect = getIntent().getBooleanExtra("isSingleSelect", false);
        //判断是否是行业
        isIndustry = TextUtils.equals(whichCategoryDataName, "company_search_industry");
        //设置标题右边按钮的显示内容
        setTitleRight(true, isSingleSelect ? "" : "保存");
        //设置中间显示的文字
        if (isSingleSelect) {
            //单选时
            titleView.setText(isIndustry ? "选择行业类别" : "选择职位类别");
        } else {
            //多选时
            titleView.setText(isIndustry ? "选择期望行业" : "选择期望职位");
        }

        //设置默认已经选择的数据
        try {
            // The preselection must be a JSON array of objects. A parse failure is only logged and
            // leaves the list empty, and optJSONObject gives null for a non-object element.
            if (!TextUtils.isEmpty(selectedSelectData)) {
                JSONArray jsonArray = new JSONArray(selectedSelectData);
                for (int i = 0; i < jsonArray.length(); i++) {
                    selectedItems.add(jsonArray.optJSONObject(i));
                }
            }
        } catch (Exception e) {
            LogUtils.logError(e.getLocalizedMessage());
        }

        //设置data数据源
        loadCategoryData(whichCategoryDataName);
        //如果是单选，需要设置它的父级
        if (isSingleSelect) {
            preselectParents();
        }
        //刷新
        refreshSelectedViews();
        //行业没有第二层级
        secondLevelRecycler.setVisibility(isIndustry ? View.GONE : View.VISIBLE);
        //刷新
        firstLevelAdapter.notifyDataSetChanged();
    }

    /**
     * Routes clicks from the three views registered with findViewAndBindClick in initViews.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.ll_child:
                hideKeyboard();//隐藏键盘
                // The child panel is set GONE only when the slide-out animation ends, through the
                // listener in animateChildPanel.
                animateChildPanel(false);
                break;
            case R.id.btn_addMatchingKeyword://添加关键词
                hideKeyboard();//隐藏键盘
                // In industry or single-select mode this button reads 去选择 and only clears the
                // search, which through afterTextChanged returns to the category lists. Only
                // multi-select job mode adds the typed text as a custom entry.
                if (isIndustry || isSingleSelect) {
                    searchEdit.setText("");
                } else {
                    // Checks the same five-item cap as addSelected before spending a network
                    // request.
                    if (selectedItems.size() == 5) {
                        ToastUtils.showToast("最多只能选5个");
                        return;
                    }
                    //添加
                    addCustomKeyword(searchEdit.getText().toString());
                }
                break;
            case R.id.tv_hotJobMore://显示更多的热门职位
                // Built on first use, so the dialog's labels show the selection as it was at that
                // moment.
                if (hotJobDialog == null) {
                    hotJobDialog = new HotJobDialog(this);
                }
                hotJobDialog.show();
                break;
        }
    }

    /**
     * 刷新 顶部的职业名称显示数据
     */
    private void refreshSelectedViews() {
        // Single-select shows no chips or counter, since it holds at most one item and a pick
        // closes the screen.
        if (isSingleSelect) {
            selectedLayout.setVisibility(View.GONE);
            selectedCountView.setVisibility(View.GONE);
            setTitle(titleView.getText().toString());
        } else {
            // The chips are rebuilt from scratch each time, so their order follows selectedItems,
            // newest first, because additions insert at index 0.
            selectedLayout.removeAllViews();
            //已经选择的数量
            int selectedCount = selectedItems.size();
            //已经选择的数量
            selectedCountView.setText(CommonUtils.fromHtml("(<font color=#0FD4C6>" + selectedCount + "</font>/5)"));

            JSONObject selectedItem;
            TextView name;
            View childView;

            for (int i = 0; i < selectedCount; i++) {
                selectedItem = selectedItems.get(i);
                childView = inflater.inflate(R.layout.item_category_widget_selected, selectedLayout, false);
                name = (TextView) childView.findViewById(R.id.tv_selected);
                name.setText(selectedItem.optString("name"));
                // The captured index stays valid because every removal calls refreshSelectedViews,
                // which rebuilds all chips with fresh indices.
                final int pos = i;
                name.setOnClickListener(v -> {
                    hideKeyboard();//隐藏键盘
                    selectedItems.remove(pos);
                    refreshSelectedViews();
                });
                selectedLayout.addView(childView);
            }
            //顶部的标题
            setTitle(titleView.getText().toString() + "(" + selectedCount + "/5)");
            // The chip row is hidden while nothing is selected.
            selectedScroll.setVisibility(selectedCount != 0 ? View.VISIBLE : View.GONE);
            //刷新选择的数据
            firstLevelAdapter.notifyDataSetChanged();
            // All three lists are rebound so their count badges and check marks follow the new
            // selection.
            secondLevelAdapter.notifyDataSetChanged();
            thirdLevelAdapter.notifyDataSetChanged();
            //刷新热门选择的数据
            refreshHotJobs();
        }
    }

    /**
     * 向服务器添加一个自定义的关键词
     *
     * @param keyword 搜索的关键词
     */
    private void addCustomKeyword(String keyword) {
        // The loading dialog is dismissed in the finally block, so it closes whether the server
        // accepts, refuses or sends an unparsable response.
        showLoadingDialog("正在添加...");
        HashMap<String, String> params = new HashMap<>();
        params.put("station", keyword);
        NetWorkRequest.request(this, "add_person_jobsorts", params, new StringCallback() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject dataJson = new JSONObject(response);
                    if (dataJson.optBoolean("success")) {
                        // The keyword is added locally only after the server accepts it, and the
                        // caller checked the five-item cap before the request. It gets an empty
                        // code, so buildSelectedData writes no parent codes and countSelected and
                        // indexOfSelected ignore it; it never marks a list row.
                        selectedItems.add(0, buildSelectedData("", keyword, "", ""));
                        refreshSelectedViews();
                        //刷新搜索结果隐藏和显示
                        updateSearchVisibility(false, false);
                        // Clearing the box runs afterTextChanged with empty text, which settles
                        // the visibility again.
                        searchEdit.setText("");
                    } else {
                        ToastUtils.showToast(dataJson.optString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    dismissLoadingDialog();
                }
            }
        });
    }

    /**
     * 向服务器搜索职业类别或行业类别
     *
     * @param keyword 输入的关键词
     */
    private void searchCategories(String keyword) {
        // An empty box skips the request and restores the browse state; otherwise one request is
        // sent for each text change.
        if (TextUtils.isEmpty(keyword)) {
            updateSearchVisibility(false, false);
            return;
        }
        // The keyword goes into the action string as a query parameter, calling_name for
        // industries and jobsort_name for jobs, so params is null.
        NetWorkRequest.request(this, isIndustry ? "query_calling&calling_name=" + keyword : "query_jobsorts&jobsort_name=" + keyword, null, new StringCallback() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject dataJson = new JSONObject(response);
                    // getBoolean throws when success is missing, which lands in the catch and
                    // leaves the screen unchanged.
                    if (dataJson.getBoolean("success")) {
                        JSONArray matchingData = dataJson.optJSONArray("data");
                        //如果没有匹配到
                        if (matchingData == null || matchingData.length() <= 0) {
                            // The no-match message depends on the mode. Industry and single-select
                            // only offer a way back to the lists; multi-select job mode offers to
                            // add the typed text.
                            if (isIndustry) {
                                noMatchingView.setText("没有找到相关行业，请在类别中选择");
                                addKeywordButton.setText("去选择");
                            } else if (isSingleSelect) {
                                noMatchingView.setText("没有找到相关职位，请在类别中选择");
                                addKeywordButton.setText("去选择");
                            } else {
                                addKeywordButton.setText("添加");
                                noMatchingView.setText(CommonUtils.fromHtml("没有找到相关职位，将关键词<font color=#0fd5c7>\"" + searchEdit.getText().toString() + "\"</font>添加为期望职位"));
                            }
                            //没有找到，显示出来
                            updateSearchVisibility(true, false);
                        } else {
                            //找到匹配
                            updateSearchVisibility(false, true);
                        }
                        // When the server returns a page.station value, it replaces the typed text
                        // as the highlight keyword for job rows.
                        JSONObject pageMsg = dataJson.optJSONObject("page");
                        if (pageMsg != null) {
                            String key = pageMsg.optString("station");
                            if (!TextUtils.isEmpty(key)) {
                                CategorySelectWidgetActivity.this.keyword = key;//保存搜索的关键词
                            }
                        }

                        // setItems ignores null, so with no matches the old results stay in the
                        // adapter. They are not seen because the result list was just set GONE.
                        matchingAdapter.setItems(matchingData);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 改变搜索结果显示和隐藏
     *
     * @param notFound            是否显示没有找到的提示
     * @param searchResultVisible 是否显示搜索结果
     */
    private void updateSearchVisibility(boolean notFound, boolean searchResultVisible) {
        //没有搜索
        if (TextUtils.isEmpty(searchEdit.getText().toString())) {
            //显示已经选择的view
            selectedFrame.setVisibility(View.VISIBLE);
            //隐藏搜索等
            matchingLayout.setVisibility(View.GONE);
        } else {
            //隐藏已经选择的view
            selectedFrame.setVisibility(View.GONE);
            //显示搜索等
            matchingLayout.setVisibility(View.VISIBLE);
            //没有找到
            noMatchingView.setVisibility(notFound ? View.VISIBLE : View.GONE);
            //添加关键词的button
            addKeywordButton.setVisibility(notFound ? View.VISIBLE : View.GONE);
            //搜索的结果集合
            matchingRecycler.setVisibility(searchResultVisible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * 显示或隐藏child动画
     *
     * @param isShow 是否显示
     */
    private void animateChildPanel(boolean isShow) {

        // Both directions animate childAnimLayout, and setDuration fixes them at 500 ms whatever
        // the animation resources declare. Showing relies on the caller having made childLayout
        // visible first. Hiding sets childLayout GONE only when the animation ends, so the panel
        // stays visible while it slides out.
        Animation animation = AnimationUtils.loadAnimation(CategorySelectWidgetActivity.this, isShow ? R.anim.anim_translation_x_right_left : R.anim.anim_translation_x_left_right);
        //设置动画时长
        animation.setDuration(500);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                //设置child显示或隐藏
                childLayout.setVisibility(isShow ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        childAnimLayout.startAnimation(animation);
    }

    @Override
    public void onBackClick() {
        super.onBackClick();
        // Closes without setting a result, so the caller gets the platform's canceled result and
        // the selection is dropped.
        finish();//直接关闭了
    }

    @Override
    public void onTitleRightClick() {
        super.onTitleRightClick();
        //提交数据
        submitSelection();
    }

    /**
     * 提交选择的信息
     */
    private void submitSelection() {
        // Refuses an empty list. Otherwise it returns the whole selection under selectData with
        // RESULT_OK and closes. Entries built by buildSelectedData carry name and code, plus
        // top_jobsort/sub_jobsort or top_calling when the code is non-empty.
        if (selectedItems.size() == 0) {
            ToastUtils.showToast("请至少选择一条数据");
            return;
        }
        Intent data = new Intent();
        data.putExtra("selectData", JsonUtils.listToJsonArray(selectedItems).toString());
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * 选择搜索结果的数据
     *
     * @param code         代号
     * @param name         名称
     * @param parentCode   父级代号
     * @param parentParent 父级的父级代号
     */
    private void selectItem(String code, String name, String parentCode, String parentParent) {
        // Used by single-select picks from search results and from the third list. The pick
        // replaces any preselection and is submitted at once.
        JSONObject selectJson = buildSelectedData(code, name, parentCode, parentParent);
        selectSingle(selectJson);
    }

    private void selectSingle(JSONObject json) {
        // Clearing first leaves exactly one entry, which is the one preselectParents reads and the
        // caller receives.
        selectedItems.clear();
        selectedItems.add(json);
        submitSelection();
    }

    private boolean addSelected(JSONObject json) {
        // The cap is five. With five held, the toast shows and false tells the caller to leave the
        // row or label unselected; otherwise the entry goes to the front, so the newest chip is
        // leftmost.
        if (selectedItems.size() == 5) {
            ToastUtils.showToast("最多只能选5个");
            return false;
        }
        selectedItems.add(0, json);
        return true;
    }

    /**
     * 单选时，补全已经选择的数据的父级代号
     */
    private void preselectParents() {
        // Nothing is completed in multi-select mode, before the table has loaded, or when nothing
        // is preselected.
        if (!isSingleSelect) {
            return;
        }
        if (categoryData == null) {
            return;
        }
        if (selectedItems.size() <= 0) {
            return;
        }
        // Only the first entry is completed, since single-select keeps at most one item. Input
        // built by buildCategoryJson carries just name and code, which is why parents must
        // be looked up here.
        final JSONObject selected = selectedItems.get(0);
        final String code = selected.optString("code");
        // An entry without a code, such as a custom keyword, cannot be placed in the table.
        if (TextUtils.isEmpty(code)) {
            return;
        }
        //如果是行业
        try {
            if (isIndustry) {
                // An existing top_calling means the parent is already known, so the table is not
                // searched.
                String top_calling = selected.optString("top_calling");
                if (!TextUtils.isEmpty(top_calling)) {
                    return;
                }

                // Industries have two levels, so the code is looked for among each top entry's
                // children and the owning top entry's code is recorded. If no child matches,
                // top_calling stays empty and an empty string is stored.
                int outerCount = categoryData.length();
                outer:
                for (int i = 0; i < outerCount; i += 1) {
                    JSONObject topCalling = categoryData.optJSONObject(i);
                    JSONArray child = topCalling.optJSONArray("child");
                    if (child == null) {
                        continue;
                    }
                    int count = child.length();
                    for (int j = 0; j < count; j += 1) {
                        if (!TextUtils.equals(code, child.optJSONObject(j).optString("code"))) {
                            continue;
                        }
                        top_calling = topCalling.optString("code");
                        // The labelled break leaves both loops at the first match.
                        break outer;
                    }
                }
                //保存父级的代号
                selected.put("top_calling", top_calling);
                return;
            }

            // A job entry needs both parents; if either one is missing, the whole tree is
            // searched.
            String topJobsort = selected.optString("top_jobsort");
            String subJobsort = selected.optString("sub_jobsort");

            if (!TextUtils.isEmpty(topJobsort) && !TextUtils.isEmpty(subJobsort)) {
                return;
            }

            // Jobs have three levels. The code is compared with each third-level jobsort; on a
            // match, the owning top and second-level jobsort codes are stored and the method
            // returns.
            int outerCount = categoryData.length();
            for (int i = 0; i < outerCount; i += 1) {
                JSONObject topJob = categoryData.optJSONObject(i);
                JSONArray subs = topJob.optJSONArray("child");
                if (subs == null) {
                    continue;
                }
                int subCount = subs.length();
                for (int j = 0; j < subCount; j += 1) {
                    JSONObject subJob = subs.optJSONObject(j);
                    JSONArray child1 = subJob.optJSONArray("child");
                    if (child1 == null) {
                        continue;
                    }
                    int child1Count = child1.length();
                    for (int k = 0; k < child1Count; k += 1) {
                        if (!TextUtils.equals(code, child1.optJSONObject(k).optString("jobsort"))) {
                            continue;
                        }
                        topJobsort = topJob.optString("jobsort");
                        subJobsort = subJob.optString("jobsort");
                        selected.put("top_jobsort", topJobsort);
                        selected.put("sub_jobsort", subJobsort);
                        return;
                    }
                }
            }
            // Reached only when nothing matched. The values read above, possibly empty strings,
            // are written back, so both keys exist afterwards.
            selected.put("top_jobsort", topJobsort);
            selected.put("sub_jobsort", subJobsort);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置选择的数据
     *
     * @param code           代号
     * @param name           名称
     * @param top_sub_jobsor 职位的top_jobsort，或行业的顶级分类
     * @param sub_jobsort    职位的sub_jobsort
     * @return 集合
     */
    private JSONObject buildSelectedData(String code, String name, String top_sub_jobsor, String sub_jobsort) {
        // Parent keys are written only for entries with a code, so a custom keyword becomes just a
        // name with an empty code. For jobs the third argument becomes top_jobsort and the fourth
        // sub_jobsort; for industries only the third is kept, as top_calling. Returns null if a
        // put throws.
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("name", name);
            jsonObject.put("code", code);
            if (!TextUtils.isEmpty(code)) {
                if (isIndustry) {
                    jsonObject.put("top_calling", top_sub_jobsor);
                } else {
                    jsonObject.put("top_jobsort", top_sub_jobsor);
                    jsonObject.put("sub_jobsort", sub_jobsort);
                }
            }
            return jsonObject;
        } catch (Exception e) {
            LogUtils.logError(e.getLocalizedMessage());
        }
        return null;
    }

    /**
     * 获取该代号在已经选择的数据中的位置
     *
     * @param code 代号
     * @return 位置，没有选择时返回-1
     */
    private int indexOfSelected(String code) {
        // An empty code is reported as not selected, even when entries with empty codes are held.
        if (TextUtils.isEmpty(code)) {
            return -1;
        }
        for (int i = 0; i < selectedItems.size(); i += 1) {
            if (TextUtils.equals(selectedItems.get(i).optString("code"), code)) {
                return i;
            }
        }
        return -1;

    }

    /**
     * 根据行业或职位代号和是否是第一层级获取个数
     *
     * @param code           行业或职位代号
     * @param isTopParentNum 是否是第一层级数量 true:为行业或职位的第一层级、false:为行业或职位的第二层级里面
     * @return 相应的个数
     */
    private int countSelected(String code, boolean isTopParentNum) {
        // Counts held entries whose parent key equals code. At the top level the key is
        // top_jobsort or top_calling; at the second level it is sub_jobsort. Entries without a
        // code are skipped. For example, with two jobs held under top code A, one of them under
        // second-level code B, row A shows 2 and row B shows 1.
        int count = 0;
        if (TextUtils.isEmpty(code) || selectedItems.size() == 0) {
            return count;
        }
        for (int i = 0; i < selectedItems.size(); i += 1) {
            JSONObject object = selectedItems.get(i);
            if (TextUtils.isEmpty(object.optString("code"))) {
                continue;
            }
            String codeKey;
            //如果是行业
            if (isIndustry) {
                codeKey = isTopParentNum ? "top_calling" : "sub_jobsort";
            } else {
                //如果是职位
                codeKey = isTopParentNum ? "top_jobsort" : "sub_jobsort";
            }

            if (!TextUtils.equals(object.optString(codeKey), code)) {
                continue;
            }
            count += 1;
        }
        return count;
    }

    /**
     * 生成只包含一条数据的已选择信息
     *
     * @param code 代号
     * @param name 名称
     * @return JSON数组的字符串，失败时为空字符串
     */
    public static String buildCategoryJson(String code, String name) {
        // Builds the one-element array that the factories accept as selectedCategoryMsg, in the
        // form [{"name":…,"code":…}]; preselectParents later fills in the parent codes. If
        // building fails it returns an empty string, which the factories treat as no preselection.
        JSONObject object = new JSONObject();
        try {
            object.put("name", name);
            object.put("code", code);
            JSONArray array = new JSONArray();
            array.put(object);
            return array.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Every text change, including a setText("") from code, stores the text as the highlight
        // keyword and starts a search.
        keyword = s.toString();
        searchCategories(keyword);
    }


    /**
     * 根据传递标志设置分类对应的数据集合
     *
     * @param dataName 标志
     */
    private void loadCategoryData(String dataName) {
        // Without a table name there is nothing to show, so the screen closes.
        if (TextUtils.isEmpty(dataName)) {
            finish();
            return;
        }
        //从raw资源读取分类数据
        try {
            // The name is resolved as a raw resource of this package, and CodeTableManager
            // supplies the table text. A name with no such resource gives id 0. Any failure is
            // logged and ends in the finish below, because categoryData then stays null.
            int rawId = getResources().getIdentifier(dataName, "raw", getPackageName());
            String json = CodeTableManager.getInstance().getTable(this, rawId);
            JSONObject jsonObject = new JSONObject(json);
            categoryData = jsonObject.optJSONArray("data");
        } catch (Exception e) {
            LogUtils.logError(e.getLocalizedMessage());
        }
        if (categoryData == null || dataName.length() == 0) {
            finish();
            return;
        }

        try {
            // Clearing first lets this method run again. The three structures are rebuilt
            // together, one entry in each list per top-level table entry.
            firstLevelItems.clear();
            childArrays.clear();
            childrenByCode.clear();
            int count = categoryData.length();
            JSONObject objectChild;
            for (int i = 0; i < count; i += 1) {
                objectChild = categoryData.optJSONObject(i);
                JSONObject data = new JSONObject();
                // Top entries are normalized to {code, name}: code/name are read for industries
                // and jobsort/jobsort_name for jobs, so the first-level adapter needs no mode
                // check.
                data.put("code", objectChild.optString(isIndustry ? "code" : "jobsort"));
                data.put("name", objectChild.optString(isIndustry ? "name" : "jobsort_name"));
                firstLevelItems.add(data);
                JSONArray childArray = objectChild.optJSONArray("child");
                boolean isSpecial = !isIndustry;
                // For jobs, the second level is rebuilt as {code, name} objects, and each
                // second-level code is mapped to its raw third-level array. For example, a top
                // entry with two children adds a two-item array to childArrays and two keys to
                // childrenByCode.
                if (isSpecial) {
                    JSONArray result = new JSONArray();
                    int childCount = childArray.length();
                    for (int j = 0; j < childCount; j += 1) {
                        JSONObject jobsort = childArray.optJSONObject(j);
                        JSONObject item = new JSONObject();
                        String code = jobsort.optString("jobsort");
                        item.put("code", code);
                        item.put("name", jobsort.optString("jobsort_name"));
                        result.put(item);
                        childrenByCode.put(code, jobsort.optJSONArray("child"));
                    }
                    childArrays.add(result);
                } else {
                    // Industries keep their raw child array, whose items already use code and
                    // name; the third-level adapter reads those keys when isIndustry is set.
                    childArrays.add(childArray);
                }
            }
        } catch (Exception e) {
            LogUtils.logError(e.getLocalizedMessage());
        }
    }

    /**
     * Bottom-anchored dialog listing every hot job in a wrapping container, whereas refreshHotJobs
     * limits the inline container to one line. Its container is not hotJobContent, so its labels
     * use the common style, and each tap in it also rebuilds the inline labels.
     */
    public class HotJobDialog extends BaseDialog {

        public HotJobDialog(Context context) {
            super(context, R.style.BottomSheetDialogTheme);
            setContentView(R.layout.dialog_hot_job_select);
            setCanceledOnTouchOutside(true);
            applyWindowStyleWithGravity(0.7f, Gravity.BOTTOM);
            findViewById(R.id.iv_closeDialog).setOnClickListener(v -> dismiss());
            AutoLineFeedWidget hotJobContent = (AutoLineFeedWidget) findViewById(R.id.al_hotJob);
            hotJobContent.setSpacing(10, 10);
            // The labels are built once, here in the constructor.
            fillHotJobLabels(hotJobContent, hotJobs);
        }
    }


    /**
     * 刷新热门的职位标签
     */
    private void refreshHotJobs() {
        //行业没有热门标签
        if (isIndustry) {
            return;
        }
        // Rebuilds the inline labels from hotJobs each time, so their selected styling follows
        // selectedItems. setMaxShowLines(1) keeps the inline view to one row, and the More link
        // opens the full list.
        hotJobContent.removeAllViews();
        hotJobContent.setMaxShowLines(1);
        hotJobContent.setSpacing(10, 10);
        //如果有热门的数据
        if (hotJobs != null && hotJobs.length() > 0) {
            fillHotJobLabels(hotJobContent, hotJobs);
            // The hot-job row is shown only when there is data to fill it.
            hotJobLayout.setVisibility(View.VISIBLE);
        } else {
            hotJobLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 初始化标签
     *
     * @param container 容器
     * @param data      热门职位
     */
    private void fillHotJobLabels(AutoLineFeedWidget container, JSONArray data) {
        if (data == null || data.length() <= 0) {
            return;
        }
        for (int i = 0; i < data.length(); i++) {
            JSONObject item = data.optJSONObject(i);
            final String code = item.optString("code");
            // Inflated with hotJobContent as parent for layout parameters only (attach is false);
            // the view is then added to container, which may be the dialog's widget.
            View child = LayoutInflater.from(this).inflate(R.layout.item_hot_job_label, hotJobContent, false);
            final TextView tvLabel = (TextView) child.findViewById(R.id.tv_companyLabel);
            tvLabel.setText(item.optString("name"));
            // Labels in the inline container get the hot-job drawables; labels in the dialog get
            // the common drawables.
            final boolean isHotJobStyle = container == hotJobContent;
            boolean isAdded = indexOfSelected(code) != -1;
            styleLabel(tvLabel, isAdded, isHotJobStyle);
            tvLabel.setOnClickListener(v -> {
                // The tag written by styleLabel, 1 for selected, holds the label's state, so a tap
                // toggles it: a selected label removes its code, any other is added. The raw
                // hot-job object itself is stored as the selection, not one built by
                // buildSelectedData.
                boolean adding = TextUtils.equals(CommonUtils.getViewTag(tvLabel), "1");
                if (adding) {
                    removeSelectedByCode(code);
                    styleLabel(tvLabel, false, isHotJobStyle);
                } else {
                    // In single-select mode, selectSingle submits and closes the screen at once.
                    if (isSingleSelect) {
                        styleLabel(tvLabel, true, isHotJobStyle);
                        //单选
                        selectSingle(item);
                    } else {
                        // In multi-select mode the label turns selected only if addSelected
                        // accepted it under the five-item cap.
                        if (addSelected(item)) {
                            styleLabel(tvLabel, true, isHotJobStyle);
                        }
                    }
                }
                // A tap in the dialog also rebuilds the inline labels so they match. An inline tap
                // does not need this in multi-select mode, because refreshSelectedViews rebuilds
                // them itself.
                refreshSelectedViews();
                if (container != hotJobContent) {
                    //刷新热门的标签
                    refreshHotJobs();
                }
            });
            container.addView(child);
        }
    }

    /**
     * Removes the first entry with this code; an unknown or empty code leaves the list unchanged.
     */
    private void removeSelectedByCode(String code) {
        int pos = indexOfSelected(code);
        if (pos == -1) {
            return;
        }
        if (pos > selectedItems.size() - 1) {
            return;
        }
        selectedItems.remove(pos);
    }

    /**
     * 设置按钮样式
     *
     * @param labelView       标签
     * @param selected        是否选中
     * @param useDefaultStyle 是否使用热门标签的背景
     */
    private void styleLabel(TextView labelView, boolean selected, boolean useDefaultStyle) {
        // Text color, background and the 1/0 tag are set together. fillHotJobLabels reads the tag
        // back as the selected state, so restyling a label must go through here.
        if (labelView == null) {
            return;
        }
        labelView.setTextColor(ContextCompat.getColor(CategorySelectWidgetActivity.this, selected ? R.color.base_color : R.color.color_333333));
        if (useDefaultStyle) {
            labelView.setBackgroundResource(selected ? R.drawable.shape_hot_job_label_rounded_rectangle_selected : R.drawable.shape_hot_job_label_rounded_rectangle_unselect);
        } else {
            labelView.setBackgroundResource(selected ? R.drawable.common_label_selected_style : R.drawable.common_label_default_style);
        }
        labelView.setTag(selected ? "1" : "0");
    }

    private class MatchingAdapter extends RecyclerView.Adapter {
        /**
         * Starts as an empty array so getItemCount works before the first search response.
         */
        private JSONArray items = new JSONArray();

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createMatchingHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindMatchingHolder((MatchingHolder) holder, position);
        }

        public void setItems(JSONArray items) {
            if (items != null) {
                this.items = items;
            }
            notifyDataSetChanged();
        }

        public MatchingHolder createMatchingHolder(ViewGroup parent, int viewType) {
            return new MatchingHolder(inflater.inflate(R.layout.item_category_widget_matching, parent, false));
        }

        public void bindMatchingHolder(MatchingHolder holder, int position) {
            try {
                // Rows are industry or job records depending on isIndustry, and each click handler
                // closes over that row's values.
                final JSONObject data = items.optJSONObject(position);
                //如果是行业搜索结果
                if (isIndustry) {
                    final String code = data.optString("code");
                    final String name = data.optString("name");
                    String parentName = data.optString("parent_name");
                    //搜索行业是只是第一层级的，所以由parent_name
                    holder.nameView.setHighlightText(name, searchEdit.getText().toString());
                    holder.categoryView.setText(parentName);
                    holder.rowView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            try {
                                hideKeyboard();
                                if (!isSingleSelect) {
                                    // In multi-select mode the five-item cap is checked first. An
                                    // industry already held is not added again, but the search is
                                    // still cleared.
                                    if (selectedItems != null && selectedItems.size() == 5) {
                                        ToastUtils.showToast("最多只能选5个");
                                        return;
                                    }
                                    int index = indexOfSelected(code);
                                    if (index == -1) {
                                        // parent_code becomes top_calling, so the first-level
                                        // count badges include the new entry.
                                        JSONObject selectData = buildSelectedData(code, name, data.optString("parent_code"), "");
                                        selectedItems.add(0, selectData);
                                        refreshSelectedViews();
                                    }
                                } else {
                                    // In single-select mode this replaces the selection and closes
                                    // the screen.
                                    selectItem(code, name, data.optString("parent_code"), "");
                                }
                                // Clearing the box returns to the category lists through
                                // afterTextChanged.
                                searchEdit.setText("");
                            } catch (Exception e) {
                                LogUtils.logError(e.getLocalizedMessage());
                            }
                        }
                    });

                } else {
                    //职业
                    final String order_num = data.optString("order_num");
                    final String jobsortName = data.optString("jobsort_name");
                    final String similarWord = data.optString("similar_word");
                    final String jobsortCode = data.optString("jobsort");
                    final String topJobsortName = data.optString("top_jobsort_name");
                    final String subJobsortName = data.optString("sub_jobsort_name");
                    // Builds the category path shown under the name; for example, top name A and
                    // sub name B give A>B, and with no sub name just A.
                    final String categoryItemName = topJobsortName + (TextUtils.isEmpty(subJobsortName) ? "" : ">" + subJobsortName);
                    // Rows with order_num 2 show only the name. Other rows append similar_word in
                    // brackets when present; for example, name X with similar word Y shows X(Y).
                    if (TextUtils.equals(order_num, "2")) {
                        holder.nameView.setHighlightText(jobsortName, keyword);
                    } else {
                        if (!TextUtils.isEmpty(similarWord)) {
                            holder.nameView.setHighlightText(jobsortName + "(" + similarWord + ")", keyword);
                        } else {
                            holder.nameView.setHighlightText(jobsortName, keyword);
                        }
                    }
                    holder.categoryView.setText(categoryItemName);
                    holder.rowView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            try {
                                hideKeyboard();
                                if (!isSingleSelect) {
                                    if (selectedItems != null && selectedItems.size() == 5) {
                                        ToastUtils.showToast("最多只能选5个");
                                        return;
                                    }
                                    int index = indexOfSelected(jobsortCode);
                                    if (index == -1) {
                                        // Stores the result's top_jobsort and sub_jobsort, so both
                                        // level badges count the new entry.
                                        JSONObject selectData = buildSelectedData(jobsortCode, jobsortName, data.optString("top_jobsort"), data.optString("sub_jobsort"));
                                        selectedItems.add(0, selectData);
                                        refreshSelectedViews();
                                    }
                                } else {
                                    // In single-select mode this replaces the selection and closes
                                    // the screen.
                                    selectItem(jobsortCode, jobsortName, data.optString("top_jobsort"), data.optString("sub_jobsort"));
                                }
                                searchEdit.setText("");
                            } catch (Exception e) {
                                LogUtils.logError(e.getLocalizedMessage());
                            }
                        }
                    });
                }
            } catch (Exception e) {
                LogUtils.logError(e.getLocalizedMessage());
            }
        }

        @Override
        public int getItemCount() {
            return items.length();
        }
    }

    private class FirstLevelAdapter extends RecyclerView.Adapter {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createFirstHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindFirstHolder((FirstLevelHolder) holder, position);
        }

        public FirstLevelHolder createFirstHolder(ViewGroup parent, int viewType) {
            return new FirstLevelHolder(inflater.inflate(
                    R.layout.item_category_widget_first, parent, false));
        }

        public void bindFirstHolder(FirstLevelHolder holder, int position) {
            try {
                // The position is read at bind time and captured by the click handler. Every
                // notifyDataSetChanged rebinds the rows, which refreshes the captured value.
                final int pos = holder.getAdapterPosition();
                final JSONObject data = firstLevelItems.get(pos);
                final String code = data.optString("code");
                holder.nameView.setText(data.optString("name"));
                // The badge shows how many held entries belong under this top code.
                int selectedNum = countSelected(code, true);
                if (selectedNum > 0) {
                    holder.selectedCountView.setVisibility(View.VISIBLE);
                    holder.selectedCountView.setText(String.valueOf(selectedNum));
                } else {
                    holder.selectedCountView.setVisibility(View.GONE);
                }
                holder.nameView.setTextColor(ContextCompat.getColor(CategorySelectWidgetActivity.this,
                        pos == selectedFirstPos ? R.color.color_0fd4c5 : R.color.color_333333));
                holder.rootView.setOnClickListener(v -> {
                    hideKeyboard();
                    // Picking a different top row moves the highlight and resets the second-level
                    // highlight to its first row. Tapping the same row again only reopens the
                    // panel.
                    if (selectedFirstPos != pos) {
                        selectedFirstPos = pos;
                        selectedSecondPos = 0;
                        notifyDataSetChanged();
                    }

                    // childLayout is made visible before the slide-in starts, because
                    // animateChildPanel changes its visibility only at the end.
                    selectedFrame.setVisibility(View.VISIBLE);
                    childLayout.setVisibility(View.VISIBLE);
                    animateChildPanel(true);
                    // A non-empty childrenByCode marks job data. The second list gets this top
                    // entry's children, with the top code as parentName and the first child's code
                    // as parentCode, and its updateItems loads that child's third level. For
                    // industries, the children go straight to the third list with the top code and
                    // an empty parentCode.
                    if (childrenByCode.size() > 0) {
                        JSONArray second = childArrays.get(pos);
                        String secondLevelFirstChildCode = second.optJSONObject(0).optString("code");
                        secondLevelRecycler.setVisibility(View.VISIBLE);
                        secondLevelAdapter.updateItems(second, code, secondLevelFirstChildCode);
                    } else {
                        thirdLevelAdapter.updateItems(childArrays.get(pos), code, "");
                    }
                    thirdLevelRecycler.setVisibility(View.VISIBLE);
                });
            } catch (Exception e) {
                LogUtils.logError(e.getLocalizedMessage());
            }
        }

        @Override
        public int getItemCount() {
            return firstLevelItems.size();
        }
    }

    private class SecondLevelAdapter extends RecyclerView.Adapter {
        /**
         * parentName holds the top-level code passed from the first list, and parentCode the
         * second-level code whose third level is showing.
         */
        private String parentName, parentCode;
        private JSONArray items = new JSONArray();

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createSecondHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindSecondHolder((SecondLevelHolder) holder, position);
        }

        /**
         * Null items keep the previous list. Replacing the items also reloads the third list from
         * childrenByCode for parentCode, so the two lists change together.
         */
        public void updateItems(JSONArray items, String parentName, String parentCode) {
            if (items != null) {
                this.items = items;
            }
            this.parentName = parentName;
            this.parentCode = parentCode;
            thirdLevelAdapter.updateItems(childrenByCode.get(parentCode), parentName, parentCode);
            notifyDataSetChanged();
        }

        public SecondLevelHolder createSecondHolder(ViewGroup parent, int viewType) {
            return new SecondLevelHolder(inflater.inflate(R.layout.item_category_widget_second, parent, false));
        }

        public void bindSecondHolder(SecondLevelHolder holder, int position) {
            try {
                final int pos = holder.getAdapterPosition();
                final JSONObject data = items.optJSONObject(pos);
                final String code = data.optString("code");
                holder.nameView.setText(data.optString("name"));
                // The badge counts held entries whose sub_jobsort equals this row's code.
                int selectedNum = countSelected(code, false);
                if (selectedNum > 0) {
                    holder.selectedCountView.setVisibility(View.VISIBLE);
                    holder.selectedCountView.setText(String.valueOf(selectedNum));
                } else {
                    holder.selectedCountView.setVisibility(View.GONE);
                }
                holder.nameView.setTextColor(ContextCompat.getColor(CategorySelectWidgetActivity.this,
                        pos == selectedSecondPos ? R.color.color_0fd4c5 : R.color.color_333333));
                holder.rootView.setOnClickListener(v -> {
                    hideKeyboard();
                    // Tapping a row shows its third level, keeping parentName and passing this
                    // row's code as the new parentCode. A full rebind to move the highlight
                    // happens only when the row changes.
                    thirdLevelAdapter.updateItems(childrenByCode.get(code), parentName, code);
                    if (selectedSecondPos != pos) {
                        selectedSecondPos = pos;
                        notifyDataSetChanged();
                    }
                });
            } catch (Exception e) {
                LogUtils.logError(e.getLocalizedMessage());
            }
        }

        @Override
        public int getItemCount() {
            return items.length();
        }
    }

    private class ThirdLevelAdapter extends RecyclerView.Adapter {
        /**
         * parentName and parentCode are passed to buildSelectedData as its third and fourth
         * arguments when a row is picked. For jobs they are the top and second-level codes; for
         * industries they are the top code and an empty string.
         */
        private String parentName;
        private String parentCode;
        private JSONArray items = new JSONArray();

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createThirdHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindThirdHolder((ThirdLevelHolder) holder, position);
        }

        /**
         * Null items keep the previous list, while the parent values are always replaced.
         */
        public void updateItems(JSONArray items, String parentName, String parentCode) {
            if (items != null) {
                this.items = items;
            }
            this.parentName = parentName;
            this.parentCode = parentCode;
            notifyDataSetChanged();
        }

        public ThirdLevelHolder createThirdHolder(ViewGroup parent, int viewType) {
            return new ThirdLevelHolder(inflater.inflate(R.layout.item_category_widget_third, parent, false));
        }

        public void bindThirdHolder(ThirdLevelHolder holder, int position) {
            try {
                final int pos = holder.getAdapterPosition();
                final JSONObject data = items.optJSONObject(pos);
                // Third-level rows are raw table records, so the keys differ by mode: code/name
                // for industries, jobsort/jobsort_name for jobs.
                final String code = data.optString(isIndustry ? "code" : "jobsort");
                final String name = data.optString(isIndustry ? "name" : "jobsort_name");
                // Color and icon are reset before the selection check because holders are recycled
                // and may still show a previous row's state.
                holder.nameView.setTextColor(ContextCompat.getColor(CategorySelectWidgetActivity.this, R.color.color_333333));
                holder.selectedIcon.setVisibility(View.GONE);
                if (indexOfSelected(code) != -1) {
                    holder.nameView.setTextColor(ContextCompat.getColor(CategorySelectWidgetActivity.this, R.color.color_0fd4c5));
                    holder.selectedIcon.setVisibility(View.VISIBLE);
                }
                holder.nameView.setText(name);
                holder.rootView.setOnClickListener(v -> {
                    hideKeyboard();
                    if (!isSingleSelect) {
                        // The icon's visibility serves as the row's selected state; the bind above
                        // resets it from selectedItems on every refresh.
                        if (holder.selectedIcon.getVisibility() == View.VISIBLE) {
                            removeSelectedByCode(code);
                            holder.nameView.setTextColor(ContextCompat.getColor(CategorySelectWidgetActivity.this, R.color.color_333333));
                            holder.selectedIcon.setVisibility(View.GONE);
                            refreshSelectedViews();
                        } else {
                            // With five entries held, the add stops here with a toast; addSelected
                            // repeats the same check.
                            if (selectedItems.size() == 5) {
                                ToastUtils.showToast("最多只能选5个");
                                return;
                            }
                            // parentName and parentCode become top_jobsort/sub_jobsort or
                            // top_calling, so the first- and second-level badges count the new
                            // entry.
                            if (addSelected(buildSelectedData(code, name, parentName, parentCode))) {
                                holder.nameView.setTextColor(ContextCompat.getColor(CategorySelectWidgetActivity.this, R.color.color_0fd4c5));
                                holder.selectedIcon.setVisibility(View.VISIBLE);
                                refreshSelectedViews();
                            }
                        }
                    } else {
                        // In single-select mode the pick replaces the selection and closes the
                        // screen.
                        selectItem(code, name, parentName, parentCode);
                    }
                });
            } catch (Exception e) {
                LogUtils.logError(e.getLocalizedMessage());
            }
        }

        @Override
        public int getItemCount() {
            return items.length();
        }
    }

    /**
     * Holds the views for one top-level row; rootView is the whole row and takes the click.
     */
    private class FirstLevelHolder extends RecyclerView.ViewHolder {
        private View rootView;
        private TextView nameView;
        private TextView selectedCountView;

        public FirstLevelHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.tv_name);
            selectedCountView = (TextView) itemView.findViewById(R.id.tv_selectedNumber);
            rootView = itemView;
        }
    }

    private class SecondLevelHolder extends RecyclerView.ViewHolder {
        private View rootView;
        private TextView nameView;
        private TextView selectedCountView;

        public SecondLevelHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.tv_name);
            selectedCountView = (TextView) itemView.findViewById(R.id.tv_selectedNumber);
            rootView = itemView;
        }
    }

    /**
     * ThirdLevelAdapter uses selectedIcon's visibility as the row's selection state when handling
     * a tap.
     */
    private class ThirdLevelHolder extends RecyclerView.ViewHolder {
        private View rootView;
        private TextView nameView;
        private ImageView selectedIcon;

        public ThirdLevelHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.tv_name);
            selectedIcon = (ImageView) itemView.findViewById(R.id.iv_selected);
            rootView = itemView;
        }
    }

    /**
     * nameView is a HighlightTextView so the matched keyword can be marked within the result name.
     */
    private class MatchingHolder extends RecyclerView.ViewHolder {
        private View rowView;
        //关键词
        private HighlightTextView nameView;
        //匹配的结果
        private TextView categoryView;

        public MatchingHolder(View itemView) {
            super(itemView);
            rowView = itemView;
            nameView = (HighlightTextView) itemView.findViewById(R.id.tv_matchingName);
            categoryView = (TextView) itemView.findViewById(R.id.tv_matchingCategory);
        }
    }
}
