/*
 * Fragment showing a paged list of study activities with an advert carousel as the list header. It
 * works with ActivityListPresenter through the ActivityListView callbacks. The root view is
 * inflated once and reused, and each onCreateView detaches it from its old parent. Loading happens
 * only when the presenter holds no items. The presenter reads paging state through getPageNo and
 * getUpdateFlag, and reports back through showState, showList, showItems and showAdvise.
 */
package com.lorrera.recruit.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.lorrera.recruit.R;
import com.lorrera.recruit.presenter.ActivityListPresenter;
import com.lorrera.recruit.utils.CommonUtils;
import com.lorrera.recruit.utils.ModelFactory;
import com.lorrera.recruit.view.contract.ActivityListView;
import com.lorrera.recruit.view.adapater.StudyActAdapter;
import com.app.lorrera.widget.AdvertGallery;
import com.lorrera.recruit.widget.XListView;

import java.util.List;

import org.json.JSONObject;

public class StudyActFragment extends BaseFragment implements ActivityListView {

    /**
     * Cached across onCreateView calls, so the header, adapter and listeners are set up only once
     * per fragment instance.
     */
    private View rootView;
    private StudyActAdapter adapter;
    private XListView listView;
    private AdvertGallery advertGallery;
    private LinearLayout dotsLayout;
    private RelativeLayout advertArea;
    private ActivityListPresenter presenter ;
    /**
     * Page numbers start at 1; refresh resets page to 1 and load-more increments it.
     */
    private int page = 1;
    /**
     * Set by the presenter through setTime and returned through getUpdateFlag; refresh resets it
     * to "".
     */
    private String cursor="";
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.enp_fragment_study_act, null);
            // Created only on first inflation, so the presenter and its items survive view
            // recreation while this fragment instance lives.
            presenter = ModelFactory.getInstance().createActivityListPresenter();
            presenter.init(getActivity(),this);
            initHeader();
        }
        // 因为共用一个Fragment视图，所以当前这个视图已被加载到Activity中，必须先清除后再加入Activity
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        // Runs on every onCreateView, but presenter.hasItems stops a reload when the list already
        // has data.
        loadIfNeeded();
        return rootView;
    }

    private void initHeader() {
        View headerView = LayoutInflater.from(getActivity()).inflate(R.layout.enp_fragment_study_act_adv, null);
        advertGallery = (AdvertGallery) headerView.findViewById(R.id.adgallery);
        dotsLayout = (LinearLayout) headerView.findViewById(R.id.ovalLayout);
        advertArea = headerView.findViewById(R.id.rl_adv_area);
        // listView must be assigned here before any showState call, because setLoadingState
        // receives it.
        listView = (XListView) rootView.findViewById(R.id.mListView);
        initLoadingViews(rootView);
        listView.addHeaderView(headerView);
        initListeners();
    }


    private void initListeners() {
        adapter = new StudyActAdapter(getActivity());
        listView.setAdapter(adapter);
        listView.setOnRefreshListener(new XListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Page and cursor are reset before loading so the presenter fetches the first page
                // afresh.
                page = 1;
                cursor="";
                presenter.loadActivities();
                listView.stopRefresh();
            }
        });
        listView.setOnLoadListener(new XListView.OnLoadListener() {
            @Override
            public void onLoadMore() {
                // The page is incremented before the load, so the presenter reads the next page
                // number through getPageNo.
                ++page;
                presenter.loadActivities();
                listView.stopLoadMore();
            }
        });
    }

    private void loadIfNeeded(){
        if(!presenter.hasItems()){
            // The first load and onLoadingRetry both enter state type 1 before calling the
            // presenter.
            showState(1,"");
            presenter.loadActivities();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
        }
        super.onClick(v);
    }

    @Override
    public void onLoadingRetry() {
        showState(1,"");
        presenter.loadActivities();
        super.onLoadingRetry();
    }

    private void showAdverts(final List<String> allPicUrls, final List<String> allLinkUrls) {
        // An empty picture list hides the whole advert area. Otherwise the gallery starts with
        // interval value 3000 and the given focused and normal dots.
        if (allPicUrls.size() > 0) {
            advertArea.setVisibility(View.VISIBLE);
            advertGallery.start(getActivity(), allPicUrls, 3000, dotsLayout, R.drawable.enp_dot_focused, R.drawable.enp_dot_normal);
            advertGallery.setMyOnItemClickListener(new AdvertGallery.OnItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    // Clicks open the link at the same index as the picture, so allLinkUrls needs
                    // at least as many entries as allPicUrls.
                    CommonUtils.startActivity(getActivity(), X5WebViewActivity.class, "url", allLinkUrls.get(position));
                }
            });
        } else {
            advertArea.setVisibility(View.GONE);
        }
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void showState(int type, String errorMsg) {
        setLoadingState(type,listView,errorMsg);
    }

    @Override
    public int getPageNo() {
        return page;
    }

    @Override
    public void setTime(String cursor) {
        this.cursor=cursor;
    }

    @Override
    public String getUpdateFlag() {
        return cursor;
    }

    @Override
    public void showList(List<JSONObject> items) {
        // The adapter receives the full list from the presenter and redraws.
        adapter.setItems(items);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void showItems(int items,boolean success) {
        // Only a failed first page passes 14 in place of the item count. For example, a failed
        // page 1 gives setLoadResult(1, 15, 14), while page 3 with 15 items gives (3, 15, 15).
        if(page==1&&!success){
            listView.setLoadResult(page,15,14);
        }else{
            listView.setLoadResult(page,15,items);
        }
    }

    @Override
    public void showAdvise(List<String> allPicUrls, List<String> allLinkUrls) {
        showAdverts(allPicUrls,allLinkUrls);
    }
}
