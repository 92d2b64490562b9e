/*
 * Base for presenters that keep the Activity they were built with, for requests and navigation.
 */
package com.app.lorrera.user;

import android.app.Activity;

public class BaseActivityPresenter {
    protected Activity activity;

    public BaseActivityPresenter(Activity activity) {
        this.activity = activity;
    }
}
