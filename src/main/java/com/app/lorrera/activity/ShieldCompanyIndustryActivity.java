/*
 * Hosts two pages in a ViewPager, ShieldCompanyFragment then ShieldIndustryFragment, with a tab
 * indicator whose tab taps switch pages. Back presses from the system or the back icon go first to
 * the current page if it implements BackPressHandler; the default back runs only when that page
 * returns false.
 */
package com.app.lorrera.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.app.lorrera.R;
import com.app.lorrera.activity.adapter.FragmentViewPagerAdapter;
import com.app.lorrera.widget.TabIndicator;

import java.util.ArrayList;
import java.util.List;

public class ShieldCompanyIndustryActivity extends BaseActivity {
    private List<Fragment> fragments = new ArrayList<>();
    private ViewPager viewPager;
    private TabIndicator tabIndicator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shield_company_industry);
        initStatusBar(R.color.white);
        viewPager = findView(R.id.viewpager);
        tabIndicator = findView(R.id.ti_shieldPage);
        findViewAndBindClick(R.id.iv_back, true);
        fragments.clear();
        // The order of this list fixes page positions, which onBackPressed uses to find the
        // current page.
        fragments.add(new ShieldCompanyFragment());
        fragments.add(new ShieldIndustryFragment());
        viewPager.setAdapter(new FragmentViewPagerAdapter(fragments, getSupportFragmentManager()));
        tabIndicator.setOnTabSelectedListener(position -> viewPager.setCurrentItem(position));
        tabIndicator.setViewPager(viewPager);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.iv_back) {
            onBackPressed();
        }
    }

    @Override
    public void onBackPressed() {
        Fragment frag = fragments.get(viewPager.getCurrentItem());
        boolean handled = false;
        if (frag instanceof BackPressHandler) {
            handled = ((BackPressHandler) frag).handleBackPress();
        }
        if (!handled) {
            super.onBackPressed();
        }
    }

    /**
     * Returns true when the page consumed the back press itself.
     */
    public interface BackPressHandler {
        boolean handleBackPress();
    }
}
