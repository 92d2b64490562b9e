package com.lorrera.recruit.view;

import android.content.Intent;

import com.lorrera.recruit.widget.BindCompanyAccountDialog;

/**
 * 我的页面的绑定企业账号回调：绑定页从 MyCenterFragment 打开，
 * so its result (request 1426) reloads the company data there.
 */
public class LoginPromptListener implements BindCompanyAccountDialog.BindCallback {

    private final MyCenterFragment fragment;

    public LoginPromptListener(MyCenterFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void openBindPage(Intent intent) {
        fragment.startActivityForResult(intent, 1426);
    }
}
