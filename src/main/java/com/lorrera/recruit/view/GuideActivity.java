/*
 * Runs a four-page intro pager whose pages are inflated once into a list and reused by the
 * adapter. A row of four indicator circles follows the selected page and is hidden on the last
 * one. The button on the last page clears the account token, sets the guide flag, opens
 * LoginActivity and finishes this screen.
 */
package com.lorrera.recruit.view;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.lorrera.recruit.R;
import com.lorrera.recruit.utils.CommonUtils;
import com.lorrera.recruit.utils.UserPrefs;

import java.util.ArrayList;
import java.util.List;

/**
 * 向导页面
 *
 */
public class GuideActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

    private View firstCircle, secondCircle, thirdCircle, fourthCircle;
    private ViewPager viewPager;
    private LinearLayout circleLayout;
    /**
     * Holds the four inflated page views; the adapter adds and removes these same instances
     * instead of inflating new ones.
     */
    private List<View> pages = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.enp_activity_guide);
        initViews();
    }

    /**
     * 初始化各视图
     */
    private void initViews() {
        LayoutInflater inflater = LayoutInflater.from(this);
        // The order of these four calls fixes page positions 0 to 3, which must match the circle
        // indexes used in updateCircles.
        pages.add(inflater.inflate(R.layout.enp_activity_guide_first_page, null));
        pages.add(inflater.inflate(R.layout.enp_activity_guide_second_page, null));
        pages.add(inflater.inflate(R.layout.enp_activity_guide_three_page, null));
        pages.add(inflater.inflate(R.layout.enp_activity_guide_four_page, null));

        firstCircle = findViewById(R.id.view_circle_first);
        secondCircle = findViewById(R.id.view_circle_second);
        thirdCircle = findViewById(R.id.view_circle_three);
        fourthCircle = findViewById(R.id.view_circle_four);
        circleLayout = (LinearLayout) findViewById(R.id.ll_circle);

        viewPager = (ViewPager) findView(R.id.viewPager);
        viewPager.setAdapter(new GuidePagerAdapter());
        viewPager.addOnPageChangeListener(this);

        // Only the last page's view is searched for the button, so the button must live in that
        // page's layout.
        pages.get(pages.size() - 1).findViewById(R.id.btn_goMainActivity)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        enterMainActivity();
                    }
                });
    }

    /**
     * 进入登录页面
     */
    private void enterMainActivity() {
        // Both preferences are written before the login screen starts, and finish() removes the
        // guide from the back stack.
        UserPrefs.setAccountToken("");
        UserPrefs.setGuideFlag(true);
        CommonUtils.startActivity(this, LoginActivity.class);
        finish();
    }

    /**
     * For selected 1, the row stays visible, the second circle gets the select drawable and the
     * others get the default one. For selected 3, the whole row is hidden. ViewPager does not
     * report its initial page, so page 0's look comes from the layout until a page is selected.
     */
    private void updateCircles(int selected) {
        circleLayout.setVisibility(selected == 3 ? View.GONE : View.VISIBLE);
        firstCircle.setBackground(this.getResources().getDrawable(selected == 0 ? R.drawable.enp_shape_guide_circle_select
                : R.drawable.enp_shape_guide_circle_default));
        secondCircle.setBackground(this.getResources().getDrawable(selected == 1 ? R.drawable.enp_shape_guide_circle_select
                : R.drawable.enp_shape_guide_circle_default));
        thirdCircle.setBackground(this.getResources().getDrawable(selected == 2 ? R.drawable.enp_shape_guide_circle_select
                : R.drawable.enp_shape_guide_circle_default));
        fourthCircle.setBackground(this.getResources().getDrawable(selected == 3 ? R.drawable.enp_shape_guide_circle_select
                : R.drawable.enp_shape_guide_circle_default));
    }

    /**
     * viewPager滑动的监听事件
     */
    @Override
    public void onPageScrolled(int i, float v, int i1) {
    }

    @Override
    public void onPageSelected(int i) {
        updateCircles(i);
    }

    @Override
    public void onPageScrollStateChanged(int i) {
    }

    private class GuidePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The pre-inflated view serves as its own key, which is why isViewFromObject compares
            // by identity. destroyItem removes that same view, so it can be added again later.
            container.addView(pages.get(position));
            return pages.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
}
