/*
 * Lets the home page answer the bind dialog: the bind page is started through the fragment under
 * request 259, so the result goes back to that fragment and not to its activity.
 */
package com.lorrera.recruit.view;

import android.content.Intent;

import com.lorrera.recruit.widget.BindCompanyAccountDialog;

/**
 * The home page's callback for binding a company account: BindCompanyAccountDialog's bind page is opened from the home page,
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
