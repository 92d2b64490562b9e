/*
 * Shows a two-tab study screen: a NoScrollViewPager holds two child fragments, clicking a tab
 * label moves the pager, and each page selection restyles both labels. A center button drops down
 * a popup menu whose items open H5 pages in X5WebViewActivity, each URL being AppConfig.getH5Url()
 * plus a fixed path. The same onClick handles the tab labels, the center button and the popup
 * items, and the popup is built on first use and then reused.
 */
package com.lorrera.recruit.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lorrera.recruit.R;
import com.lorrera.recruit.utils.AppConfig;
import com.lorrera.recruit.utils.CommonUtils;
import com.lorrera.recruit.widget.NoScrollViewPager;

public class HRLearnFragment extends BaseFragment implements ViewPager.OnPageChangeListener {

    private View rootView;
    private TextView actTab, classTab, centerButton;
    private PopupWindow centerPopup;
    private NoScrollViewPager viewPager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept across calls so the pager and its child fragments are set up
        // only once; a cached view is detached from its old parent before being returned.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.enp_fragment_study, container, false);
            initViews();
        }
        ViewGroup group = (ViewGroup) rootView.getParent();
        if (group != null)
            group.removeView(rootView);
        initEmpty();
        return rootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void initViews() {
        actTab = (TextView) rootView.findViewById(R.id.tv_studyAct);
        classTab = (TextView) rootView.findViewById(R.id.tv_studyClass);
        centerButton = (TextView) rootView.findViewById(R.id.tv_startCenter);

        viewPager = (NoScrollViewPager) rootView.findViewById(R.id.viewPager);

        // The tab and button clicks go to this fragment's onClick, which ends by passing the view
        // to BaseFragment.onClick.
        actTab.setOnClickListener(this);
        classTab.setOnClickListener(this);
        centerButton.setOnClickListener(this);
        //adapter
        StudyPagerAdapter adapter = new StudyPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(this);
    }

    @Override
    public void onClick(View v) {
        // selectTab calls setCurrentItem, which fires onPageSelected when the page changes. That
        // calls selectTab again with the same position, and setCurrentItem on the current page
        // does not fire again, so the calls do not loop.
        if (v.getId() == R.id.tv_studyAct) {
            selectTab(0);
        } else if (v.getId() == R.id.tv_studyClass) {
            selectTab(1);
        } else if (v.getId() == R.id.tv_startCenter) {
            showCenterPopup();
        } else if (v.getId() == R.id.tv_hrLearnClass) {
            // Each popup item passes its URL under the "url" extra and then closes the popup.
            CommonUtils.startActivity(getActivity(), X5WebViewActivity.class,
                    "url", AppConfig.getH5Url() + "get_my_buy_course");
            dismissCenterPopup();
        } else if (v.getId() == R.id.tv_hrLearnAction) {
            CommonUtils.startActivity(getActivity(), X5WebViewActivity.class,
                    "url", AppConfig.getH5Url() + "get_my_attend_activity");

            dismissCenterPopup();
        } else if (v.getId() == R.id.tv_classRecord) {
            CommonUtils.startActivity(getActivity(), X5WebViewActivity.class,
                    "url", AppConfig.getH5Url() + "coursor_coursestudylist");
            dismissCenterPopup();
        } else if (v.getId() == R.id.tv_hrAccountManage) {
            CommonUtils.startActivity(getActivity(), X5WebViewActivity.class,
                    "url", AppConfig.getH5Url() + "hrinfo");
            dismissCenterPopup();
        }
        super.onClick(v);
    }

    /**
     * 展示Popup
     */
    private void showCenterPopup() {
        // The popup is built only on the first call made while an activity is attached, and later
        // calls reuse it.
        if (centerPopup == null) {
            FragmentActivity activity = getActivity();
            if (activity != null) {
                centerPopup = new PopupWindow(activity);
                View view = LayoutInflater.from(activity)
                        .inflate(R.layout.enp_popup_window_study_center, null);
                centerPopup.setContentView(view);
                // Together with the background drawable, outside-touchable lets a tap outside the
                // popup close it.
                centerPopup.setOutsideTouchable(true);
                centerPopup.setAnimationStyle(R.style.enp_Alert_Dialog);
                centerPopup.setBackgroundDrawable(ContextCompat
                        .getDrawable(activity, R.mipmap.enp_study_core_backgound));
                centerPopup.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
                centerPopup.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);

                // Popup item clicks are routed to this fragment's onClick, next to the tab
                // handling.
                view.findViewById(R.id.tv_hrLearnClass).setOnClickListener(this);
                view.findViewById(R.id.tv_hrLearnAction).setOnClickListener(this);
                view.findViewById(R.id.tv_classRecord).setOnClickListener(this);
                view.findViewById(R.id.tv_hrAccountManage).setOnClickListener(this);
            }
        }
        centerPopup.showAsDropDown(centerButton);
    }

    /**
     * 隐藏Popup
     */
    private void dismissCenterPopup() {
        // Does nothing if the popup was never built or is already closed.
        if (centerPopup != null && centerPopup.isShowing())
            centerPopup.dismiss();
    }

    /**
     * 选择Tab
     *
     * @param position Tab索引，两个Tab，索引为0或1
     */
    private void selectTab(int position) {
        int normalColor = this.getResources().getColor(R.color.enp_color_base_font);
        int selectedColor = this.getResources().getColor(R.color.enp_color_base_blue);

        // The indicator icon is set only when a context is available, while the text colors and
        // the page change below are applied either way.
        Context context = getContext();
        if (context != null) {
            // The relative drawable slots are start, top, end and bottom, so the selected tab
            // shows the icon below its text. For position 1, classTab gets the icon and the blue
            // color, and actTab gets no icon and the base font color.
            actTab.setCompoundDrawablesRelativeWithIntrinsicBounds(
                    null, null, null, position == 0
                            ? ContextCompat.getDrawable(context, R.mipmap.enp_activity_piece_icon) : null);

            classTab.setCompoundDrawablesRelativeWithIntrinsicBounds(
                    null, null, null, position == 1
                            ? ContextCompat.getDrawable(context, R.mipmap.enp_activity_piece_icon) : null);
        }
        actTab.setTextColor(position == 0 ? selectedColor : normalColor);
        classTab.setTextColor(position == 1 ? selectedColor : normalColor);
        viewPager.setCurrentItem(position);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Restyles the tabs whenever the pager lands on a page, whether the change came from
        // selectTab or from the pager itself.
        selectTab(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dropping the popup makes the next showCenterPopup build a new one against the current
        // activity.
        centerPopup = null;
    }

    private void initEmpty() {
    }

    /**
     * As a FragmentStatePagerAdapter, it can discard page fragments and ask getItem for new
     * instances later. Position 0 gives StudyActFragment and any other position gives
     * StudyClassFragment, across a fixed count of 2.
     */
    private class StudyPagerAdapter extends FragmentStatePagerAdapter {

        public StudyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return super.instantiateItem(container, position);
        }

        @Override
        public Fragment getItem(int position) {
            return position == 0 ? new StudyActFragment() : new StudyClassFragment();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
        }

        @Override
        public int getCount() {
            return 2;
        }
    }
}
