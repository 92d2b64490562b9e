/*
 * Shows one consume type at a time in a paged list, with a cash tab (type 2) and a promotion-money
 * tab (type 1). The fragment holds the page number, the refresh flag and the type. The presenter
 * reads the first two back through getPageNo and getUpdateFlag, then reports through
 * setRefreshTime, setData, onPageLoaded and setLoadState. setBalance casts the host to
 * MoneyManageActivity, so the fragment only works inside that activity.
 */
package com.lorrera.recruit.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorrera.recruit.R;
import com.lorrera.recruit.presenter.ConsumeListPresenter;
import com.lorrera.recruit.utils.ModelFactory;
import com.lorrera.recruit.view.adapater.ConsumeRecordAdapter;
import com.lorrera.recruit.view.contract.ConsumeListView;
import com.lorrera.recruit.widget.XListView;

import java.util.List;

import org.json.JSONObject;

/**
 * 消费记录：现金消费与推广金消费两种，分页显示。
 */
public class ConsumeRecordFragment extends BaseFragment implements ConsumeListView {

    private View rootView;
    private TextView cashTab, spreadTab;
    private XListView listView;
    private ConsumeListPresenter presenter;
    private ConsumeRecordAdapter adapter;
    /**
     * Starts at 1; a refresh or a tab switch resets it to 1, and load-more raises it before the
     * request.
     */
    private int pageNo = 1;
    /**
     * Emptied together with pageNo; otherwise it holds the time the presenter passed to
     * setRefreshTime, which the presenter reads back on the next page.
     */
    private String updateFlag = "";
    private int consumeType = 2;// 1推广金消费 2现金消费

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view and presenter are built once and reused, so the list survives the view being
        // recreated.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.enp_fragment_consume_record, container, false);
            presenter = ModelFactory.getInstance().createConsumeListPresenter();
            presenter.attach(getActivity(), this);
            initViews();
        }
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            // A view that still has a parent cannot be added to the new container, so it is
            // detached from the old one first.
            parent.removeView(rootView);
        }
        // Loads only when the presenter has nothing yet, so coming back to the fragment keeps the
        // loaded pages.
        if (!presenter.hasItems()) {
            selectType(consumeType);
        }
        return rootView;
    }

    private void initViews() {
        initLoadingViews(rootView);
        cashTab = findViewClickable(rootView, R.id.tv_cashConsume, true);
        spreadTab = findViewClickable(rootView, R.id.tv_spreadConsume, true);
        listView = findView(rootView, R.id.mListView);
        adapter = new ConsumeRecordAdapter(getActivity());
        listView.setAdapter(adapter);
        listView.setOnRefreshListener(new XListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The reset must come before the request, because the presenter reads the page and
                // the flag during loadConsumeList.
                pageNo = 1;
                updateFlag = "";
                presenter.loadConsumeList(consumeType);
                // The pull indicator stops as soon as the request is sent, not when the reply
                // comes.
                listView.stopRefresh();
            }
        });
        listView.setOnLoadListener(new XListView.OnLoadListener() {
            @Override
            public void onLoadMore() {
                // The presenter picks up the raised page number through getPageNo.
                pageNo++;
                presenter.loadConsumeList(consumeType);
                listView.stopLoadMore();
            }
        });
    }

    private void selectType(int type) {
        consumeType = type;
        // Only one tab is selected at a time: type 2 marks cash and type 1 marks promotion money.
        cashTab.setSelected(type == 2);
        spreadTab.setSelected(type == 1);
        pageNo = 1;
        updateFlag = "";
        presenter.loadConsumeList(type);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_cashConsume) {
            selectType(2);
        } else if (id == R.id.tv_spreadConsume) {
            selectType(1);
        }
        super.onClick(v);
    }

    @Override
    public void onLoadingRetry() {
        // Retry reloads the current type from page 1.
        selectType(consumeType);
        super.onLoadingRetry();
    }

    @Override
    public int getPageNo() {
        return pageNo;
    }

    @Override
    public String getUpdateFlag() {
        return updateFlag;
    }

    @Override
    public void setRefreshTime(String time) {
        updateFlag = time;
    }

    @Override
    public void setLoadState(int state, String msg) {
        setLoadingState(state, listView, msg);
    }

    @Override
    public void setBalance(String accountOverage, String spreadOverage, String couponCount) {
        ((MoneyManageActivity) getActivity()).setMoneyValues(accountOverage, spreadOverage, couponCount);
    }

    @Override
    public void onPageLoaded(int count, boolean hasNext) {
        // With a page size of 15, a first page that has no next page reports 14 instead of its
        // count; any other page reports its real count, so page 2 with 15 rows passes 15.
        if (pageNo == 1 && !hasNext) {
            listView.setLoadResult(pageNo, 15, 14);
        } else {
            listView.setLoadResult(pageNo, 15, count);
        }
    }

    @Override
    public void setData(List<JSONObject> items) {
        adapter.setItems(items);
        adapter.notifyDataSetChanged();
    }
}
