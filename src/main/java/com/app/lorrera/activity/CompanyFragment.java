/*
 * Company tab with two pages in a ViewPager, a famous-enterprise list at index 0 and a company
 * search page at index 1, tied to a TabIndicator. The search box shows only while page 1 is
 * current. Tapping it opens HomePageSearchActivity for a result, and the returned keyword is shown
 * in the box and passed to the search page. The root view is inflated once and reused across view
 * re-creation. Back-press resets go to the current page when that page supports them.
 */
package com.app.lorrera.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.app.lorrera.R;
import com.app.lorrera.activity.adapter.FragmentViewPagerAdapter;
import com.app.lorrera.widget.TabIndicator;

import java.util.ArrayList;
import java.util.List;

public class CompanyFragment extends BaseFragment implements MainActivity.BackPressListener {

    private View rootView;
    private ViewPager viewPager;
    private TabIndicator tabIndicator;
    private SearchCompanyFragment searchFragment;
    private TextView searchTextView;
    private List<Fragment> fragments = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view and its pages are built only once; later calls reuse the cached root.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_company, container, false);
            initViews();
        }
        // A cached root may still be attached to its previous container. Android refuses to add a
        // view that already has a parent, so it is detached before being returned.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    private void initViews() {
        tabIndicator = (TabIndicator) findChildView(rootView, R.id.ti_companyPage);
        viewPager = (ViewPager) findChildView(rootView, R.id.viewpager);
        searchTextView = (TextView) findChildViewAndBindClick(rootView, R.id.tv_companySearch, true);

        searchFragment = SearchCompanyFragment.newInstanceWithTitle(false);
        // Cleared so the list holds exactly these two pages, in an order that matches tab and page
        // indexes 0 and 1.
        fragments.clear();
        fragments.add(new FamousEnterpriseFragment());
        fragments.add(searchFragment);

        viewPager.setAdapter(new FragmentViewPagerAdapter(fragments, getChildFragmentManager()));
        tabIndicator.setOnTabSelectedListener(index -> viewPager.setCurrentItem(index));
        tabIndicator.setViewPager(viewPager);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageSelected(int arg0) {
                // Index 1 is the search page, the only page where the search box is shown.
                searchTextView.setVisibility(arg0 == 1 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.tv_companySearch) {
            Intent intent = new Intent(getActivity(), HomePageSearchActivity.class);
            intent.putExtra("keywords", searchTextView.getText().toString());
            // Tells the search screen, by class simple name, which page started it.
            intent.putExtra("comeFromThatActivity", SearchCompanyFragment.class.getSimpleName());
            startActivityForResult(intent, 0x101);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 0x101) {
            if (resultCode == Activity.RESULT_OK) {
                String keyword = data.getStringExtra("keyword");
                searchTextView.setText(keyword);
                searchFragment.searchKeyword(keyword);
                // A non-empty keyword gets a rounded grey background and right padding equal to
                // the left. An empty one drops the background and sets right padding to 0. An
                // empty keyword is still passed to the search page first.
                if(!TextUtils.isEmpty(keyword)) {
                    searchTextView.setBackgroundResource(R.drawable.shape_solid_f5f5f5_corners14);
                    searchTextView.setPadding(searchTextView.getPaddingLeft(), searchTextView.getPaddingTop(),
                            searchTextView.getPaddingLeft(), searchTextView.getPaddingBottom());
                } else {
                    searchTextView.setBackground(null);
                    searchTextView.setPadding(searchTextView.getPaddingLeft(), searchTextView.getPaddingTop(),
                            0, searchTextView.getPaddingBottom());
                }
            }
        }
    }

    @Override
    public void onReset() {
        // The pager index picks the page because the fragments list uses the same order as the
        // pages.
        Fragment fragment = fragments.get(viewPager.getCurrentItem());
        if (fragment instanceof MainActivity.BackPressListener) {
            ((MainActivity.BackPressListener) fragment).onReset();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The white status bar is set again each time this tab resumes.
        initStatusBar(R.color.white);
    }
}
