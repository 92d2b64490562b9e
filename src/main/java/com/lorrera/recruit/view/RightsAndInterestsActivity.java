/*
 * Opens the vip_level page of the mobile site by writing it as the "url" extra into this
 * activity's own intent before the X5WebViewActivity onCreate runs.
 */
package com.lorrera.recruit.view;

import android.os.Bundle;

import com.lorrera.recruit.utils.AppConfig;

/**
 * 我的权益：企业会员等级与权益的 H5 页面（vip_level）。
 */
public class RightsAndInterestsActivity extends X5WebViewActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getIntent().putExtra("url", AppConfig.getMobileUrl() + "vip_level");
        super.onCreate(savedInstanceState);
    }
}
