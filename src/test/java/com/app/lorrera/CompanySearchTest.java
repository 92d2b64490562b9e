package com.app.lorrera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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

/** B53: company search by keyword. */
@RunWith(RobolectricTestRunner.class)
public class CompanySearchTest extends AppTest {

    @Test
    public void keywordFindsTheCompanyAndOpensIt() {
        app();
        UserPrefs.saveLoginInfo("seek-token-1", true, true, "13800000001", "zhangsan@example.com", "p_1001", "sig_p_1001");
        // What a company suggestion on the search screen passes.
        HashMap<String, String> params = new HashMap<>();
        params.put("keyword", "物流");
        params.put("searchtype", "company");
        params.put("code", "");
        params.put("search_type", "2");
        SearchCompanyActivity search = launch(SearchCompanyActivity.class,
                new Intent(app(), SearchCompanyActivity.class).putExtra(CommonUtils.PARAM_MAP, params));
        ListView list = search.findViewById(R.id.listView);
        assertTrue(idleUntil(() -> rows(list) == 1));
        View row = list.getChildAt(list.getHeaderViewsCount() - list.getFirstVisiblePosition());
        assertEquals("海通物流", ((TextView) row.findViewById(R.id.tv_companyName)).getText().toString());

        tap(row);
        Intent company = nextScreen();
        assertEquals(CompanyDetailActivity.class.getName(), company.getComponent().getClassName());
        assertEquals("c502", ((HashMap<?, ?>) company.getSerializableExtra(CommonUtils.PARAM_MAP)).get("company_flag"));
    }

    private static int rows(ListView list) {
        ListAdapter adapter = list.getAdapter();
        if (adapter instanceof HeaderViewListAdapter) adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        return adapter == null ? -1 : adapter.getCount();
    }
}
