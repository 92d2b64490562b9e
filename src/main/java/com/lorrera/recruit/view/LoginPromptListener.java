/*
 * Starts the bind page from MyCenterFragment under request code 1426 and puts the same number in
 * the intent. The result is then routed to the fragment, where the company data is reloaded.
 */
package com.lorrera.recruit.view;

import android.content.Intent;

import com.lorrera.recruit.widget.BindCompanyAccountDialog;

/**
 * The "my" page's callback for binding a company account: the bind page is opened from MyCenterFragment,
 * so its result (request 1426) reloads the company data there.
 */
public class LoginPromptListener implements BindCompanyAccountDialog.BindCallback {

    private final MyCenterFragment fragment;

    public LoginPromptListener(MyCenterFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void openBindPage(Intent intent) {
        // The centre waits for its request code as the result code; the bind page answers it.
        intent.putExtra("resultCode", 1426);
        fragment.startActivityForResult(intent, 1426);
    }
}
