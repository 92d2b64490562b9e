/*
 * Single-method callback for a boolean outcome, used by ActivityRouter and PermissionRequester.
 */
package com.lorrera.basic.config;

public interface ResultCallback {

    void onResult(boolean result);

}
