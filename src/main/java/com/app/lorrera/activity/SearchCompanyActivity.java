/*
 * Hosts the company search screen in a SearchCompanyFragment, built from the Intent's parameters
 * plus a "whichPage" entry naming this activity.
 */
package com.app.lorrera.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.app.lorrera.R;
import com.app.lorrera.utils.CommonUtils;

import java.util.HashMap;

/**
 * 搜索公司
 */
public class SearchCompanyActivity extends BaseActivity{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_company);
        HashMap<String, String> params = CommonUtils.getIntentParams(this);
        params.put("whichPage" , "SearchCompanyActivity");
        // On recreation the fragment manager restores the fragment itself, so adding it again here
        // would stack a duplicate.
        if (savedInstanceState == null) {
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            SearchCompanyFragment searchCompanyFragment = SearchCompanyFragment.newInstance(params);
            fragmentTransaction.add(R.id.lv_fragment_container , searchCompanyFragment);
            fragmentTransaction.commit();
        }
    }
}
