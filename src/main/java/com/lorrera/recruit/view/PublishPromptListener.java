/*
 * Starts the bind page from the given activity with a plain startActivity, so no result comes back
 * here.
 */
package com.lorrera.recruit.view;

import android.app.Activity;
import android.content.Intent;

import com.lorrera.recruit.widget.BindCompanyAccountDialog;

/**
 * 谁看过我页面的绑定企业账号回调：绑定页从该页面打开。
 */
public class PublishPromptListener implements BindCompanyAccountDialog.BindCallback {

    private final Activity activity;

    public PublishPromptListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void openBindPage(Intent intent) {
        activity.startActivity(intent);
    }
}
