/*
 * Shows three balance amounts above three record lists (recharge, promotion fund, consumption),
 * which sit in a ViewPager with three text tabs and one action button. Tab clicks and page swipes
 * both go through selectTab, which restyles the tabs, switches the button between recharge (tag
 * "1") and buying promotion fund (tag "2"), and moves the pager. With tag "1" the button opens
 * RechargeActivity; otherwise it shows the text last stored by showErrorMessage in a
 * ConfirmDialog2. setMoneyValues and showErrorMessage are public, so callers outside the activity
 * supply the amounts and the dialog text.
 */
package com.lorrera.recruit.view;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.lorrera.recruit.R;
import com.lorrera.recruit.utils.CommonUtils;
import com.lorrera.recruit.widget.ConfirmDialog2;

import java.util.ArrayList;
import java.util.List;

public class MoneyManageActivity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {
    private ViewPager viewPager;
    private ManageFragmentAdapter pagerAdapter;
    private TextView titleText;// 标题。
    private TextView money01Text, money02Text, money03Text;
    private TextView rechargeRecordText, tuiGuangjinText, consumeRecordText;// 都是记录的切换。
    private Button actionButton;
    /**
     * Stays empty until showErrorMessage is called, and while it is empty a click in promotion
     * mode does nothing.
     */
    private String dialogMessage = "";
    /**
     * List order is the page index: 0 recharge, 1 promotion fund, 2 consumption. selectTab and the
     * tab click handler rely on these indices.
     */
    private List<Fragment> fragments = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.enp_activity_money_manager);
        initViews();
    }

    private void initViews() {
        money01Text = (TextView)this.findViewById(R.id.tv_money01);
        money02Text = (TextView)this.findViewById(R.id.tv_money02);
        money03Text = (TextView)this.findViewById(R.id.tv_money03);
        titleText = (TextView) this.findViewById(R.id.tv_titleSearchMoreResume);
        rechargeRecordText = (TextView)this.findViewById(R.id.tv_recharge_record);
        tuiGuangjinText = (TextView)this.findViewById(R.id.tv_tui_guang_jin);
        consumeRecordText = (TextView)this.findViewById(R.id.tv_consume_record);
        actionButton = this.findViewById(R.id.btn_ok);
        // Starts in recharge mode to match page 0, which is shown first.
        actionButton.setTag("1");// 设置为充值。
        fragments.add(new RechargeRecordFragment());
        fragments.add(new TuiGuangjinRecordFragment());
        fragments.add(new ConsumeRecordFragment());
        viewPager = this.findViewById(R.id.viewPager);
        pagerAdapter = new ManageFragmentAdapter(getSupportFragmentManager());
        this.viewPager.addOnPageChangeListener(this);
        this.viewPager.setAdapter(pagerAdapter);
        this.titleText.setText("资金管理");// 设置标题
        //设置监听
        this.findViewById(R.id.iv_back).setOnClickListener(this);
        actionButton.setOnClickListener(this);
        rechargeRecordText.setOnClickListener(this);
        tuiGuangjinText.setOnClickListener(this);
        consumeRecordText.setOnClickListener(this);
        this.findViewById(R.id.iv_back);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_back) {// 点击返回按键
            this.finish();
        }  else if (id == R.id.tv_recharge_record) {// 点击充值记录
            this.selectTab(0);
        } else if (id == R.id.tv_tui_guang_jin) {// 点击推广金记录
            this.selectTab(1);
        } else if (id == R.id.tv_consume_record) {// 点击消费记录
            this.selectTab(2);
        } else if (id == R.id.btn_ok) {// 点击底部按键
            // A tag of "1" opens recharge. Any other tag, which selectTab only sets to "2", shows
            // the stored message.
            if (actionButton.getTag() != null) {
                if (actionButton.getTag().equals("1")) {
                    CommonUtils.startActivity(this, RechargeActivity.class);
                } else {
                    if (!TextUtils.isEmpty(this.dialogMessage)) {
                        new ConfirmDialog2(this, dialogMessage, 1).show();
                    }
                }
            }
        }
    }

    /**
     * The chosen index gets the selected background and colour, and the other two tabs get no
     * background and the default colour. setCurrentItem fires onPageSelected only when the page
     * actually changes, which calls selectTab once more with the same index. That second
     * setCurrentItem is then a no-op, so the calls stop.
     */
    private void selectTab(int index) {
        int unSelect = getResources().getColor(R.color.color_333333);
        int select = getResources().getColor(R.color.color_4e74d9);
        rechargeRecordText.setBackground(index == 0 ? getResources().getDrawable(R.drawable.enp_shape_fragment_recive_resume_select_condition) : null);
        tuiGuangjinText.setBackground(index == 1 ? getResources().getDrawable(R.drawable.enp_shape_fragment_recive_resume_select_condition) : null);
        consumeRecordText.setBackground(index == 2 ? getResources().getDrawable(R.drawable.enp_shape_fragment_recive_resume_select_condition) : null);
        rechargeRecordText.setTextColor(index == 0 ? select : unSelect);
        tuiGuangjinText.setTextColor(index == 1 ? select : unSelect);
        consumeRecordText.setTextColor(index == 2 ? select : unSelect);
        actionButton.setTag(index == 1 ? "2" : "1");// 区分点击的按键。
        actionButton.setText(index == 1 ? "购买\n推广金" : "充 值");
        this.viewPager.setCurrentItem(index);
    }

    public void showErrorMessage(String massage) {
        this.dialogMessage = massage;
    }

    /**
     * 设置三项金额的显示
     * @param money01
     * @param money02
     * @param money03
     */
    public void setMoneyValues(String money01, String money02, String money03) {
        this.money01Text.setText(money01);
        this.money02Text.setText(money02);
        this.money03Text.setText(money03);
    }


    /**
     * Pages come straight from the fragments list, so getCount is always 3 here.
     * FragmentStatePagerAdapter calls getItem only when it needs a fragment for a position it does
     * not currently hold.
     */
    private class ManageFragmentAdapter extends FragmentStatePagerAdapter {

        public ManageFragmentAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return super.instantiateItem(container, position);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
        }
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {

    }

    @Override
    public void onPageSelected(int i) {
        // Swiping to a page restyles the tabs and button the same way a tab click does.
        this.selectTab(i);
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }
}
