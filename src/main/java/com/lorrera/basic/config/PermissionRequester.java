/*
 * Contract for running a request against an activity, optionally reporting a boolean outcome
 * through ResultCallback.
 */
package com.lorrera.basic.config;

import android.app.Activity;

public interface PermissionRequester {

    void request(Activity activity);

    void request(Activity activity, ResultCallback callback);

}
