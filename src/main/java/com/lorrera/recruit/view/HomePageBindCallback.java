package com.lorrera.recruit.view;

import android.content.Intent;

import com.lorrera.recruit.widget.BindCompanyAccountDialog;

/**
 * 首页的绑定企业账号回调：BindCompanyAccountDialog 的绑定页从首页打开，
 * so its result (request 259) reaches HomePageFragment.onActivityResult.
 */
public class HomePageBindCallback implements BindCompanyAccountDialog.BindCallback {

    private final HomePageFragment fragment;

    public HomePageBindCallback(HomePageFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void openBindPage(Intent intent) {
        fragment.startActivityForResult(intent, 259);
    }
}
