/*
 * Lists the user's rental listings from "get_myrent_list" on three pages chosen by the tab
 * buttons, sending the page number as "type" with each request. Switching pages clears the rows,
 * shows the loading state and reloads. The load override drops any answer that belongs to a page
 * no longer selected. Edits that return RESULT_OK reload the current page, and
 * ReleasedHouseAdapter always receives the page number along with the rows.
 */
package com.app.lorrera.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.app.lorrera.R;
import com.app.lorrera.activity.adapter.ReleasedHouseAdapter;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 已发布房源管理: the user's rental listings on three pages, 1 已发布, 2 未通过 (editable), 3 已下架
 * (with the reason). The "currentPage" extra picks the first page shown.
 */
public class MyAlreadyReleasedHouseActivity extends PagedListActivity {
    private ReleasedHouseAdapter adapter;
    private TextView[] pageTabs;
    /**
     * 1 to 3; the tab for page p sits at pageTabs[p - 1].
     */
    private int currentPage = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_already_released_house);
        initTitleBar();
        initLoadingViews();
        initLoadingFailViews();
        setTitle("我的房源");
        pageTabs = new TextView[]{findViewAndBindClick(R.id.tv_pageReleased, true),
                findViewAndBindClick(R.id.tv_pageNotPassed, true), findViewAndBindClick(R.id.tv_pageOffShelf, true)};
        adapter = new ReleasedHouseAdapter(this);
        String page = getIntent().getStringExtra("currentPage");
        // Anything but "2" or "3", including a missing extra, opens page 1; it is selected before
        // initPagedList, so putParams already reports the chosen type.
        selectPage("2".equals(page) ? 2 : "3".equals(page) ? 3 : 1);
        initPagedList(adapter, "get_myrent_list", "暂无信息！");
    }

    private void selectPage(int page) {
        currentPage = page;
        for (int i = 0; i < pageTabs.length; i++) {
            pageTabs[i].setSelected(i == page - 1);
        }
    }

    private void switchPage(int page) {
        selectPage(page);
        // Clearing first keeps the previous page's rows from showing while the new page loads.
        items.clear();
        adapter.setData(items, currentPage);
        showLoadingStateOnly(1);
        reload();
    }

    @Override
    protected void putParams(HashMap<String, String> params) {
        params.put("type", String.valueOf(currentPage));
    }

    @Override
    protected void load() {
        // Example: page 1 is loading when the user switches to page 3; page 1's answer arrives
        // with page 1 against currentPage 3 and is ignored.
        final int page = currentPage;
        load(response -> {
            // A page switched away from while loading drops its answer.
            if (page == currentPage) onPage(response);
        });
    }

    @Override
    protected JSONArray pageItems(JSONObject json) {
        JSONObject data = json.optJSONObject("data");
        // The rows sit in data.list; a missing data object yields null instead of throwing.
        return data == null ? null : data.optJSONArray("list");
    }

    @Override
    protected void showItems() {
        adapter.setData(items, currentPage);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_pageReleased:
                switchPage(1);
                break;
            case R.id.tv_pageNotPassed:
                switchPage(2);
                break;
            case R.id.tv_pageOffShelf:
                switchPage(3);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 257 edit button, 258 row of page 2: a saved listing reloads the page.
        if ((requestCode == 257 || requestCode == 258) && resultCode == RESULT_OK) {
            // A cancelled edit or any other request code leaves the list as it is.
            reload();
        }
    }

    /** Called by ReleasedHouseAdapter when the last listing was deleted. */
    public void showPageState(int state, String msg) {
        // Gives ReleasedHouseAdapter a way to set this screen's loading state and message.
        showLoadingState(state, msg);
    }
}
