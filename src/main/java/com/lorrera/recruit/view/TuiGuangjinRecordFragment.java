/*
 * Lists promotion-credit records page by page inside MoneyManageActivity, with SpreadListPresenter
 * loading the data and calling back through the SpreadListView methods. The presenter reads pageNo
 * and updateFlag from this fragment, and setTime stores the flag it returns. First show,
 * pull-to-refresh and retry all reset both values to page 1 and "". Rows arrive through showList
 * and the footer result through showItems, while balances and the customer phone go to the host
 * activity, which must be a MoneyManageActivity.
 */
package com.lorrera.recruit.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorrera.recruit.R;
import com.lorrera.recruit.presenter.SpreadListPresenter;
import com.lorrera.recruit.utils.ModelFactory;
import com.lorrera.recruit.view.adapater.CouponListAdapter;
import com.lorrera.recruit.view.contract.SpreadListView;
import com.lorrera.recruit.widget.XListView;

import java.util.List;

import org.json.JSONObject;

/**
 * 推广金记录：分页显示每笔推广金的面值、已使用、过期时间与状态。
 */
public class TuiGuangjinRecordFragment extends BaseFragment implements SpreadListView {

    private View rootView;
    private XListView listView;
    private SpreadListPresenter presenter;
    private CouponListAdapter adapter;
    private int pageNo = 1;
    private String updateFlag = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view and presenter are made once and kept across view recreation; the cached view is
        // detached from any old parent because Android refuses to add a view that already has one.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.enp_fragment_recharge_record, container, false);
            presenter = ModelFactory.getInstance().createSpreadListPresenter();
            presenter.init(getActivity(), this);
            initViews();
        }
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        // Loads only while the presenter has no rows, so coming back to this page keeps the list
        // and its page number.
        if (!presenter.hasItems()) {
            showState(1, "");
            presenter.loadSpreads();
        }
        return rootView;
    }

    private void initViews() {
        initLoadingViews(rootView);
        listView = findView(rootView, R.id.mListView);
        adapter = new CouponListAdapter(getActivity());
        listView.setAdapter(adapter);
        listView.setOnRefreshListener(new XListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                pageNo = 1;
                updateFlag = "";
                presenter.loadSpreads();
                listView.stopRefresh();
            }
        });
        listView.setOnLoadListener(new XListView.OnLoadListener() {
            @Override
            public void onLoadMore() {
                // The page number goes up before the request reads it; stopLoadMore is called as
                // soon as loadSpreads returns, not in showItems.
                pageNo++;
                presenter.loadSpreads();
                listView.stopLoadMore();
            }
        });
    }

    @Override
    public void onLoadingRetry() {
        showState(1, "");
        pageNo = 1;
        updateFlag = "";
        presenter.loadSpreads();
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
    public void setTime(String time) {
        // The time from the last response is sent with the following requests until a refresh or
        // retry clears it.
        updateFlag = time;
    }

    /**
     * 购买推广金需联系客服：MoneyManageActivity shows this text when its button is pressed on this page.
     */
    @Override
    public void setCustomerTel(String tel) {
        ((MoneyManageActivity) getActivity()).showErrorMessage("购买推广金请联系客服：" + tel);
    }

    @Override
    public void setOverages(String accountOverage, String spreadOverage, String couponCount) {
        ((MoneyManageActivity) getActivity()).setMoneyValues(accountOverage, spreadOverage, couponCount);
    }

    @Override
    public void showItems(int count, boolean hasNext) {
        // A first page with no next page passes 14, one less than the page size 15, in place of
        // count; every other page passes the real row count.
        if (pageNo == 1 && !hasNext) {
            listView.setLoadResult(pageNo, 15, 14);
        } else {
            listView.setLoadResult(pageNo, 15, count);
        }
    }

    @Override
    public void showState(int state, String msg) {
        // State 1 is what this fragment shows before each fresh load.
        setLoadingState(state, listView, msg);
    }

    @Override
    public void showList(List<JSONObject> items) {
        adapter.setItems(items);
        adapter.notifyDataSetChanged();
    }
}
