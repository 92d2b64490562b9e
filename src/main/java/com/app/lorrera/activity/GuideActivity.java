/*
 * Shows a looping three-page guide and then sends the user into one of two flows. A virtually
 * endless ViewPager cycles six inflated views, and a Handler moves it forward one page every two
 * seconds. onPageSelected updates the three indicator dots and restarts the timer. The boss button
 * switches to the recruit module's login, and the job seeker button goes to city selection, login
 * or the main screen. Both buttons mark the guide as seen, and the back key is swallowed.
 */
package com.app.lorrera.activity;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.app.lorrera.R;
import com.app.lorrera.utils.CommonUtils;
import com.app.lorrera.utils.UserPrefs;
import com.lorrera.basic.config.AppSwitchHelper;

import java.util.ArrayList;
import java.util.List;

public class GuideActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

    /**
     * Holds two inflated copies of each guide layout, six views in all.
     */
    private List<View> pageViews = new ArrayList<View>();

    private View pagePoint1;
    private View pagePoint2;
    private View pagePoint3;

    private ViewPager viewPager;

    private ViewPageAdapter pageAdapter = null;

    private int[] layoutIds = {R.layout.activity_guide_item1, R.layout.activity_guide_item2, R.layout.activity_guide_item3};

    private Handler handler = new Handler();

    /**
     * Advances one page; because onPageSelected reposts this task, the auto-scroll keeps
     * repeating.
     */
    private Runnable autoScrollTask = new Runnable() {
        @Override
        public void run() {
            viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        initStatusBar(R.color.white);
        initViews();
        initPages();
    }

    private void initViews() {
        findViewAndBindClick(R.id.btn_boss, true);
        findViewAndBindClick(R.id.btn_jobSeeker, true);

        pagePoint1 = findView(R.id.view_pagePoint1);
        pagePoint2 = findView(R.id.view_pagePoint2);
        pagePoint3 = findView(R.id.view_pagePoint3);

        viewPager = (ViewPager) findView(R.id.viewPager);
        pageAdapter = new ViewPageAdapter();
        viewPager.setAdapter(pageAdapter);
        viewPager.addOnPageChangeListener(this);
    }

    private void initPages() {
        LayoutInflater inflater = LayoutInflater.from(this);
        // Inflating each layout twice gives six views, so neighbouring pager positions never share
        // a view object: position % 6 differs for adjacent positions.
        for (int i = 0; i < layoutIds.length * 2; i++) {
            View contentView = inflater.inflate(layoutIds[i % layoutIds.length], null);
            pageViews.add(contentView);
        }
        pageAdapter.notifyDataSetChanged();
        // Starts at position 300, so the user can swipe backwards a long way; 300 % 3 is 0, which
        // is the first page.
        viewPager.setCurrentItem(layoutIds.length * 100);
        handler.postDelayed(autoScrollTask, 2000);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_boss:
                // Both buttons set the guide flag; the run flag is true only for the boss path.
                UserPrefs.setGuideFlag(true);
                AppSwitchHelper.getInstance().setRunFlag(true);

                // Clears the account token kept by the recruit module's own UserPrefs before
                // opening that module's LoginActivity.
                com.lorrera.recruit.utils.UserPrefs.setAccountToken("");
                CommonUtils.startActivity(this, com.lorrera.recruit.view.LoginActivity.class);
                finish();
                break;
            case R.id.btn_jobSeeker:
                UserPrefs.setGuideFlag(true);
                AppSwitchHelper.getInstance().setRunFlag(false);

                // The guide finishes after each route except the one that opens
                // LoginActivity.startLogin, which leaves the guide open.
                boolean gotoPrevious = true;
                if (TextUtils.isEmpty(UserPrefs.getHistoryLocationCityCode())) {
                    // Without a stored city the user picks one first, with WelcomeActivity's name
                    // passed as the origin.
                    CommonUtils.startActivity(this, CityLocationActivity.class, "comeFromThatActivity", WelcomeActivity.class.getSimpleName());
                } else {
                    if (TextUtils.isEmpty(UserPrefs.getToken())) {
                        LoginActivity.startLogin(this, true);
                        gotoPrevious = false;
                    } else {
                        CommonUtils.startActivity(this, MainActivity.class);
                    }
                }

                if (gotoPrevious) {
                    finish();
                }

        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Pages repeat every three positions, so the remainder picks the dot to highlight.
        switch (position % layoutIds.length) {
            case 0:
                pagePoint1.setBackgroundResource(R.drawable.guide_page_selected_point);
                pagePoint2.setBackgroundResource(R.drawable.guide_page_unselected_point);
                pagePoint3.setBackgroundResource(R.drawable.guide_page_unselected_point);
                break;
            case 1:
                pagePoint1.setBackgroundResource(R.drawable.guide_page_unselected_point);
                pagePoint2.setBackgroundResource(R.drawable.guide_page_selected_point);
                pagePoint3.setBackgroundResource(R.drawable.guide_page_unselected_point);
                break;
            case 2:
                pagePoint1.setBackgroundResource(R.drawable.guide_page_unselected_point);
                pagePoint2.setBackgroundResource(R.drawable.guide_page_unselected_point);
                pagePoint3.setBackgroundResource(R.drawable.guide_page_selected_point);
                break;
        }
        // Removing the pending task before reposting means a manual swipe also waits the full two
        // seconds before the next automatic move.
        handler.removeCallbacks(autoScrollTask);
        handler.postDelayed(autoScrollTask, 2000);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    public class ViewPageAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // A practically unlimited count lets the guide loop; real views are reused by position
            // % 6.
            return Integer.MAX_VALUE;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // A view can have only one parent, so a view still attached elsewhere is detached
            // before being added to this container.
            View view = pageViews.get(position % pageViews.size());
            if (view.getParent() == null) {
                container.addView(view);
            } else {
                if (view.getParent() instanceof ViewGroup) {
                    ((ViewGroup) view.getParent()).removeView(view);
                    container.addView(view);
                }
            }
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back key, so the guide can only be left through one of its
        // two buttons.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
