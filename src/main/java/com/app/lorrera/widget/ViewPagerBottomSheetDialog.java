/*
 * Bottom sheet dialog that pages through a caller-supplied PagerAdapter, with a close button and a
 * dot indicator. onCreate builds the views, sizes the sheet, sets the dot count from
 * adapter.getCount() and links dots to pages through onPageSelected, which also records
 * currentPosition. setCurrentPage may be called before the dialog is shown: it then only stores
 * the page, and onCreate applies it.
 */
package com.app.lorrera.widget;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;

import com.app.lorrera.R;
import com.app.lorrera.utils.CommonUtils;
import com.app.lorrera.utils.ErrorUtils;

public class ViewPagerBottomSheetDialog extends BaseBottomSheetDialog {
    private ImageView closeButton;
    private ViewPager viewPager;//内部的ViewPager
    private OvalPointLayout pointLayout;//显示页面指示点,标记选中的页面
    private int currentPosition = 0;//当前所在的位置

    private Activity activity;
    private PagerAdapter adapter;


    public ViewPagerBottomSheetDialog(Activity context, PagerAdapter adapter) {
        super(context);
        this.activity = context;
        this.adapter = adapter;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bottom_sheet_dialog_pager);//设置Dialog布局
        // Sheet height is the screen height minus 200dp.
        setBottomSheetHeight(CommonUtils.getScreenHeight(activity) - CommonUtils.dip2px(200));//设置Dialog的高度值

        this.closeButton = findViewById(R.id.iv_closeDialog);//初始化Dialog内部的关闭按钮
        this.viewPager = findViewById(R.id.vp_manager);//初始化Dialog内部的ViewPager

        this.pointLayout = findViewById(R.id.opl_point);//初始化Dialog内部的PointLayout
        // The dot count is read from the adapter once, here.
        this.pointLayout.setTotalPointNumber(adapter.getCount());

        this.closeButton.setOnClickListener(v -> dismiss());  //关闭Dialog的监听按钮
        this.viewPager.setAdapter(adapter);                       //设置ViewPager的Adapter
        this.viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {//ViewPager的Item选中事件
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int i) {
                currentPosition = i;
                pointLayout.setSelectPoint(i);
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });
        // Skipped for an empty adapter; otherwise it applies any page stored by setCurrentPage
        // before creation.
        if (adapter.getCount() > 0) {
            this.viewPager.setCurrentItem(currentPosition);//默认滚动到指定的位置
        }
    }

    /**
     * 设置当前的页面位置
     *
     * @param currentPage 页面位置,不能大于等于总页面数量
     */
    public void setCurrentPage(int currentPage) {
        // The page is stored only when checkAndLog returns false for currentPage >= getCount();
        // viewPager is null before onCreate, so early calls only record the position.
        if (!ErrorUtils.checkAndLog(currentPage >= this.adapter.getCount(), "设置页面位置不能大于总页面数量")) {
            this.currentPosition = currentPage;
            if (viewPager != null) {
                this.viewPager.setCurrentItem(currentPage);
            }
        }

    }
}
