/*
 * Contract for opening an activity by path and reporting a boolean outcome through ResultCallback.
 */
package com.lorrera.basic.config;

import android.app.Activity;

/**
 * activity路由
 */
public interface ActivityRouter {

    void init(Activity activity, String path, ResultCallback callback);

}
