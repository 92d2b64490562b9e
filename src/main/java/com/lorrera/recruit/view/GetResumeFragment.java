/*
 * Shows a paged list of downloaded resumes that can be filtered by tag, by account and by a date
 * range, and drives a DownloadListPresenter that reports back through the DownloadListView methods
 * below. Each filter value is written into presenter.getParams(), and each filter change resets
 * pageIndex to 1 and keyword to "" before calling loadDownloadList. The presenter can read these
 * through getPageNo and getUpdateFlag. Each page of rows goes to GetResumeAdapter, and
 * onPageLoaded tells the XListView whether more pages follow. Showing the date panel sets the
 * static MainActivity.useKeyListener flag, and handleBack clears it again.
 */
package com.lorrera.recruit.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorrera.recruit.R;
import com.lorrera.recruit.presenter.DownloadListPresenter;
import com.lorrera.recruit.utils.CommonUtils;
import com.lorrera.recruit.utils.ModelFactory;
import com.lorrera.recruit.utils.StatusHelper;
import com.lorrera.recruit.view.adapater.GetResumeAdapter;
import com.lorrera.recruit.view.contract.DownloadListView;
import com.lorrera.recruit.widget.ConfirmDialog2;
import com.lorrera.recruit.widget.XListView;

import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;

public class GetResumeFragment extends BaseFragment implements MainActivity.BackKeyListener, DownloadListView {

    private View rootView;
    private XListView listView;
    private TextView resumeCountView;
    private LinearLayout dateConditionLayout;
    private TextView positionView, dateView, downHrView, startDateView, endDateView;
    private GetResumeAdapter resumeAdapter;
    private DownloadListPresenter presenter;
    private StatusHelper statusHelper;
    /**
     * One-based page number: pull-to-refresh and every filter change set it back to 1, and
     * load-more increments it.
     */
    private int pageIndex = 1;
    private String today;//当前时间
    /**
     * Lowest and highest year offered by the date picker; initDateRange recomputes both on every
     * loadData.
     */
    private int startYear, currentYear;
    /**
     * Filled by setRefreshTime and returned by getUpdateFlag; refresh and every filter change
     * clear it to "".
     */
    private String keyword = "";//搜索关键字
    /**
     * This code and accountRequestCode must differ from each other and from 354, because
     * onActivityResult branches on requestCode alone.
     */
    private final int tagRequestCode = 257;//选择标签的请求码
    private final int accountRequestCode = 258;//选择账号的请求码

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view, presenter and adapter are built only once and then reused on later
        // calls; onDetach sets rootView to null so the next call builds them again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.enp_fragment_get_resume, null);
            presenter = ModelFactory.getInstance().createDownloadListPresenter();
            presenter.attach(getActivity(), this);
            initViews();
        }
        // A cached view can still be attached to its old container, and returning it while it has
        // a parent makes the framework throw IllegalStateException.
        ViewGroup viewGroup = (ViewGroup) rootView.getParent();
        if (viewGroup != null)
            viewGroup.removeView(rootView);
        // This runs on every call, not only the first, so each recreated view reloads the list
        // with the current filters.
        loadData();
        return rootView;
    }

    private void initViews() {
        //视图
        resumeCountView = (TextView) findView(rootView, R.id.tv_get_resume_number);
        positionView = (TextView) findView(rootView, R.id.tv_allPosition);
        dateView = (TextView) findView(rootView, R.id.tv_allDate);
        downHrView = (TextView) findView(rootView, R.id.tv_allDownHR);

        startDateView = (TextView) findView(rootView, R.id.tv_startDate);
        endDateView = (TextView) findView(rootView, R.id.tv_endDate);

        //点击事件
        dateConditionLayout = (LinearLayout) findViewClickable(rootView, R.id.ll_dateCondition, true);
        findViewClickable(rootView, R.id.ll_allPosition, true);
        findViewClickable(rootView, R.id.ll_allDate, true);
        findViewClickable(rootView, R.id.ll_allDownHR, true);

        findViewClickable(rootView, R.id.ll_startDate, true);
        findViewClickable(rootView, R.id.ll_endDate, true);
        findViewClickable(rootView, R.id.btn_allDate, true);
        findViewClickable(rootView, R.id.btn_submit, true);

        initLoadingViews(rootView);
        initListView();

        if (getActivity() instanceof MainActivity)
            ((MainActivity) getActivity()).setKeyListener(this);
        //设置
        dateConditionLayout.getBackground().setAlpha(150);
        // Starts with the panel hidden, which also sets useKeyListener to false.
        setDateConditionVisible(false);
    }

    /**
     * 初始化ListView
     */
    private void initListView() {
        listView = (XListView) rootView.findViewById(R.id.mListView);
        resumeAdapter = new GetResumeAdapter(getActivity(), presenter, GetResumeFragment.this);
        listView.setAdapter(resumeAdapter);
        listView.setOnRefreshListener(new XListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh keeps the tag, account and date entries in presenter.getParams() and
                // only resets paging, so it reloads page 1 of the current filters.
                pageIndex = 1;
                keyword = "";
                presenter.loadDownloadList();
                // The refresh header is closed as soon as loadDownloadList returns, without
                // waiting for setData.
                listView.stopRefresh();
            }
        });
        listView.setOnLoadListener(new XListView.OnLoadListener() {
            @Override
            public void onLoadMore() {
                // pageIndex is bumped before the load so getPageNo() already reports the next
                // page.
                pageIndex++;
                presenter.loadDownloadList();
                listView.stopLoadMore();
            }
        });
    }

    /**
     * 数据加载
     */
    private void loadData() {
        initDateRange();

        //加载页面
        setLoadState(1, "");
        //加载列表
        presenter.loadDownloadList();
    }

    /**
     * 初始化时间范围
     */
    private void initDateRange() {
        // A new helper is created on every loadData call.
        statusHelper = ModelFactory.getInstance().createActivityHelper(getActivity());
        today = CommonUtils.getCurrentDate();

        Calendar calendar = Calendar.getInstance();
        currentYear = calendar.get(Calendar.YEAR);
        int currentMonth = calendar.get(Calendar.MONTH) + 1;

        // Calendar months are 0-based, so currentMonth runs from 1 to 12. In November, 11 + 3 = 14
        // > 12, so startYear becomes last year. In March, 3 + 3 = 6, so startYear stays the
        // current year. Only October to December reach back one year.
        if (currentMonth + 3 > 12)
            startYear = currentYear - 1;
        else
            startYear = currentYear;
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);

        //搜索条件
        if (view.getId() == R.id.ll_allPosition) {
            // The extra "1" asks the condition screen for a tag and "2" asks for an account. The
            // choice comes back in onActivityResult under tagRequestCode or accountRequestCode.
            Intent intent = new Intent(getActivity(), GetResumeConditionActivity.class);
            intent.putExtra("getResumeCondition", "1");
            startActivityForResult(intent, tagRequestCode);
        } else if (view.getId() == R.id.ll_allDate) {
            setDateConditionVisible(dateConditionLayout.getVisibility() != View.VISIBLE);

        } else if (view.getId() == R.id.ll_allDownHR) {
            Intent intent = new Intent(getActivity(), GetResumeConditionActivity.class);
            intent.putExtra("getResumeCondition", "2");
            startActivityForResult(intent, accountRequestCode);

        } else if (view.getId() == R.id.ll_startDate) {//开始日期
            // startLoadingAnim(true) opens the date picker for the start field, and false opens it
            // for the end field.
            startLoadingAnim(true);
        } else if (view.getId() == R.id.ll_endDate) {//结束日期
            startLoadingAnim(false);
        } else if (view.getId() == R.id.ll_dateCondition) {
        } else if (view.getId() == R.id.btn_submit) {//按所选时间筛选
            String start = startDateView.getText().toString();
            String end = endDateView.getText().toString();
            // Both ends of the range are required. If either is missing, a one-button dialog is
            // shown and the filters and list stay unchanged.
            if (TextUtils.isEmpty(start) || TextUtils.isEmpty(end)) {
                ConfirmDialog2 dialog = new ConfirmDialog2(getActivity(), "请选择开始时间或结束时间", 1);
                dialog.setButtonText("确定", "");
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
                return;
            }
            setDateConditionVisible(false);
            dateView.setText(start + "-" + end);
            setLoadState(1, "");
            // The range goes into the shared params before paging is reset, so the reload below
            // asks for page 1 of the new range.
            presenter.getParams().put("start_time", start);
            presenter.getParams().put("end_time", end);
            pageIndex = 1;
            keyword = "";
            presenter.loadDownloadList();

        } else if (view.getId() == R.id.btn_allDate) {//全部时间
            setDateConditionVisible(false);
            startDateView.setText("");
            endDateView.setText("");
            dateView.setText("全部时间");
            setLoadState(1, "");
            // The keys are kept but set to empty strings, rather than removed, to clear the range.
            presenter.getParams().put("start_time", "");
            presenter.getParams().put("end_time", "");
            pageIndex = 1;
            keyword = "";
            presenter.loadDownloadList();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // This class never starts a request with code 354; a RESULT_OK for it only redraws the
        // current rows without reloading.
        if (requestCode == 354 && resultCode == Activity.RESULT_OK) {
            resumeAdapter.notifyDataSetChanged();
            return;
        }
        // Any RESULT_OK with data triggers the reload below, even for a request code other than
        // the two handled here.
        if (resultCode == Activity.RESULT_OK && data != null) {
            if (requestCode == tagRequestCode) {
                presenter.getParams().put("tag_id", data.getStringExtra("tag_id"));
                positionView.setText(data.getStringExtra("tag_name"));
            }
            if (requestCode == accountRequestCode) {
                presenter.getParams().put("account_id", data.getStringExtra("account_id"));
                downHrView.setText(data.getStringExtra("account_name"));
            }
            setLoadState(1, "");
            pageIndex = 1;
            keyword = "";
            presenter.loadDownloadList();
        }
    }

    /**
     * 弹出日期选择
     *
     * @param isStart 是否是开始日期
     */
    private void startLoadingAnim(boolean isStart) {
        // The picker opens on the field's current text, or on today when the field is empty, and
        // it is limited to the years startYear to currentYear.
        String date = isStart ? startDateView.getText().toString() : endDateView.getText().toString();
        if (TextUtils.isEmpty(date))
            date = today;
        statusHelper.showDatePicker(getActivity(),
                isStart ? startDateView : endDateView, date,
                startYear, currentYear, isStart ? "开始时间" : "结束时间");

    }

    @Override
    public void onLoadingRetry() {
        // Retry does not reset pageIndex, so it reloads the page that was last requested.
        setLoadState(1, "");
        presenter.loadDownloadList();
        super.onLoadingRetry();
    }

    @Override
    public void setLoadState(int loadingView, String msg) {
        setLoadingState(loadingView, listView, msg);
    }

    @Override
    public int getPageNo() {
        return pageIndex;
    }

    @Override
    public void setRefreshTime(String msg) {
        keyword = msg;
    }

    @Override
    public String getUpdateFlag() {
        return keyword;
    }

    @Override
    public void setData(List<JSONObject> jsonObjectList) {
        // The current pageIndex is passed along with each batch of rows.
        resumeAdapter.setData(jsonObjectList, pageIndex);
        resumeAdapter.notifyDataSetChanged();
    }

    @Override
    public void onPageLoaded(int lastItemPosition, boolean hasNext) {
        // On page 1 with no next page, a fixed 14 is passed in place of lastItemPosition. For
        // example, pageIndex 1 with hasNext false gives setLoadResult(1, 15, 14), and pageIndex 3
        // gives setLoadResult(3, 15, lastItemPosition).
        if (pageIndex == 1 && !hasNext) {
            listView.setLoadResult(pageIndex, 15, 14);
        } else {
            listView.setLoadResult(pageIndex, 15, lastItemPosition);
        }
    }

    @Override
    public void setDownloadCount(int count) {
        // Zero or a negative count hides the counter. A count of 12 renders "简历共12份", with the
        // number in red via Html.fromHtml.
        if (count > 0) {
            resumeCountView.setVisibility(View.VISIBLE);
            resumeCountView.setText(Html.fromHtml("简历共<font color=#FC110E>" + count + "</font>份"));
        } else {
            resumeCountView.setVisibility(View.GONE);
        }
    }

    @Override
    public void showLoading(String msg) {
        showLoadingDialog(getActivity(), msg);
    }

    @Override
    public void hideLoading() {
        super.dismissLoadingDialog();
    }

    @Override
    public void handleBack() {
        setDateConditionVisible(false);
    }

    /**
     * The panel's visibility and the static MainActivity.useKeyListener flag are always changed
     * together here, so the activity sees the flag as true only while the panel is shown.
     */
    private void setDateConditionVisible(boolean visible) {
        dateConditionLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
        MainActivity.useKeyListener = visible;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hiding the panel on pause keeps the static flag from staying true after this screen is
        // left.
        setDateConditionVisible(false);
    }

    @Override
    public void onDetach() {
        // Clearing both fields forces onCreateView to build a new presenter, views and adapter if
        // the fragment is attached again.
        presenter = null;
        rootView = null;
        super.onDetach();
    }

}
