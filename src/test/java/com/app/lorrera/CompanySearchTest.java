/*
 * Runs a logged-in seeker from the home search, through a company suggestion, to the company
 * search list and then to the company detail intent. Each screen change is read with nextScreen
 * and entered with follow, so the checks on one screen happen before the next one is opened.
 */
package com.app.lorrera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.app.lorrera.activity.CompanyDetailActivity;
import com.app.lorrera.activity.SearchCompanyActivity;
import com.app.lorrera.utils.CommonUtils;
import com.app.lorrera.utils.UserPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;

/** Company search by keyword. */
@RunWith(RobolectricTestRunner.class)
public class CompanySearchTest extends AppTest {

    @Test
    public void keywordFindsTheCompanyAndOpensIt() {
        app();
        // The saved login is in place before the home search opens, so every later screen starts
        // as this seeker.
        UserPrefs.saveLoginInfo("seek-token-1", true, true, "13800000001", "zhangsan@example.com", "p_1001", "sig_p_1001");
        // The home search suggests the company among the jobs for the typed word; its row opens the company search.
        Activity home = SearchTest.searchFromHome();
        type(home, R.id.et_searchKey, "物流");
        View suggestions = home.findViewById(R.id.listView);
        String company = "\"海通物流有限公司\"相关公司1个";
        assertTrue(idleUntil(() -> withText(suggestions, company) != null));
        tap(rowOf(suggestions, company));
        Intent next = nextScreen();
        assertEquals(SearchCompanyActivity.class.getName(), next.getComponent().getClassName());
        SearchCompanyActivity search = (SearchCompanyActivity) follow(next);
        ListView list = search.findViewById(R.id.listView);
        assertTrue(idleUntil(() -> rows(list) == 1));
        // getChildAt takes an on-screen index, so the first data row is the header count minus the
        // first visible position; with one header and nothing scrolled, that is child 1.
        View row = list.getChildAt(list.getHeaderViewsCount() - list.getFirstVisiblePosition());
        assertEquals("海通物流", ((TextView) row.findViewById(R.id.tv_companyName)).getText().toString());

        tap(row);
        Intent detail = nextScreen();
        assertEquals(CompanyDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The detail screen receives the company as a HashMap extra stored under
        // CommonUtils.PARAM_MAP.
        assertEquals("c502", ((HashMap<?, ?>) detail.getSerializableExtra(CommonUtils.PARAM_MAP)).get("company_flag"));
    }

    /**
     * Counts data rows only: a ListView with headers wraps its adapter in a HeaderViewListAdapter,
     * so that wrapper is removed first. A result of -1 means no adapter is set yet, which keeps
     * the idleUntil wait going.
     */
    private static int rows(ListView list) {
        ListAdapter adapter = list.getAdapter();
        if (adapter instanceof HeaderViewListAdapter) adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        return adapter == null ? -1 : adapter.getCount();
    }
}
