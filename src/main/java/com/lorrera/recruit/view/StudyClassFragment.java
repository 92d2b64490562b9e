/*
 * Shows a paged list of courses that can be filtered between two types, "0" from the all tab and
 * "1" from the good tab, and loads them through a CourseListPresenter that this fragment serves as
 * its view. The presenter reads the current page through getPageNo and the update flag through
 * getUpdateFlag. It hands back results through showList, setTotal and showItems. Pull to refresh,
 * load more, tab clicks and loading retry each adjust pageIndex, searchKey or classType first and
 * then call loadCourses. The presenter therefore always sees the updated state.
 */
package com.lorrera.recruit.view;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorrera.recruit.R;
import com.lorrera.recruit.message.App;
import com.lorrera.recruit.presenter.CourseListPresenter;
import com.lorrera.recruit.utils.ModelFactory;
import com.lorrera.recruit.view.contract.CourseListView;
import com.lorrera.recruit.view.adapater.CourseListAdapter;
import com.lorrera.recruit.widget.XListView;

import java.util.List;

import org.json.JSONObject;

public class StudyClassFragment extends BaseFragment implements CourseListView {

    private View rootView;
    private CourseListPresenter presenter;

    private TextView countText, allText, goodText;

    private XListView listView;
    private CourseListAdapter adapter;
    /**
     * Page number the presenter reads through getPageNo. It is reset to 1 on refresh and on a type
     * switch, and raised by one on each load more.
     */
    private int pageIndex = 1;
    /**
     * Written by the presenter through setTime and read back through getUpdateFlag. It is cleared
     * whenever paging restarts at page 1.
     */
    private String searchKey = "";
    /**
     * Current filter passed to every loadCourses call. It is set by selectType, so refresh and
     * load more keep the chosen tab.
     */
    private String classType = "0";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The view is cached, so inflation, presenter creation and listener setup happen once per
        // fragment instance, even if onCreateView runs again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.enp_fragment_study_class, null);
            presenter = ModelFactory.getInstance().createCourseListPresenter();
            presenter.init(getActivity(), this);
            initViews();
        }

        // A reused view may still be attached to its old container. Android lets a view have only
        // one parent, so it is detached before being returned.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }

        // Runs on every onCreateView, but loadData only fetches when the presenter holds no items,
        // so a re-created view keeps its list.
        loadData();
        return rootView;
    }

    private void initViews() {
        countText = (TextView) rootView.findViewById(R.id.tv_class_count);
        allText = (TextView) rootView.findViewById(R.id.tv_class_all);
        goodText = (TextView) rootView.findViewById(R.id.tv_class_good);

        allText.setOnClickListener(this);
        goodText.setOnClickListener(this);
        initLoadingViews(rootView);
        initList();
    }

    private void initList() {
        listView = (XListView) rootView.findViewById(R.id.mListView);
        adapter = new CourseListAdapter(getActivity());
        listView.setAdapter(adapter);
        listView.setOnRefreshListener(new XListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The page and flag are reset before the request because the presenter reads them
                // through the getters during loadCourses.
                pageIndex = 1;
                searchKey = "";
                presenter.loadCourses(classType);
                // The refresh header is stopped as soon as loadCourses returns.
                listView.stopRefresh();
            }
        });

        listView.setOnLoadListener(new XListView.OnLoadListener() {
            @Override
            public void onLoadMore() {
                // The page is raised before the request, so the presenter fetches the next page: 1
                // becomes 2 on the first load more.
                pageIndex += 1;
                presenter.loadCourses(classType);
                listView.stopLoadMore();
            }
        });
    }

    private void loadData() {
        if (!presenter.hasItems()) {
            // Loading state 1 is shown over the list before the first fetch.
            showState(1, "");
            presenter.loadCourses(classType);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_class_all) {
            selectType("0");
        } else if (id == R.id.tv_class_good) {
            selectType("1");
        }
        // The type switch is handled before the base class sees the click.
        super.onClick(v);
    }

    @Override
    public void onLoadingRetry() {
        showState(1, "");
        presenter.loadCourses(classType);
        super.onLoadingRetry();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    // 切换类型
    private void selectType(String type) {
        // The selected tab gets white text on the solid background, and the other gets #4066f3
        // text on the off icon. For example, type "1" leaves allText blue on the off icon and
        // makes goodText white on the solid background.
        allText.setTextColor(Color.parseColor(type.equals("0") ? "#ffffff" : "#4066f3"));
        allText.setBackground(ContextCompat.getDrawable(App.getContext(), type.equals("0") ? R.drawable.enp_bg_solid_4066f3_corner : R.mipmap.enp_activity_choice_off_icon));

        goodText.setTextColor(Color.parseColor(type.equals("1") ? "#ffffff" : "#4066f3"));
        goodText.setBackground(ContextCompat.getDrawable(App.getContext(), (type.equals("1") ? R.drawable.enp_bg_solid_4066f3_corner : R.mipmap.enp_activity_choice_off_icon)));
        showState(1, "");
        pageIndex = 1;
        searchKey = "";
        // classType is stored before loading so later refreshes use the new tab.
        classType = type;
        presenter.loadCourses(type);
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
    public void showList(List<JSONObject> datas) {
        adapter.setItems(datas);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void setTotal(String count) {
        // Wraps the count and "节" in a colored font tag. For example, "12" shows as 共12节相关课程 with
        // "12节" colored.
        countText.setText(Html.fromHtml("共<font color=#4e74d9>" + count + "节</font>相关课程"));
    }

    @Override
    public void showItems(int count, boolean hasData) {
        // On page 1 with no data, a fixed count of 14 is passed instead of count, one below the
        // page size of 15. Otherwise the real count goes to the list.
        if (pageIndex == 1 && !hasData) {
            listView.setLoadResult(pageIndex, 15, 14);
        } else {
            listView.setLoadResult(pageIndex, 15, count);
        }
    }

}
