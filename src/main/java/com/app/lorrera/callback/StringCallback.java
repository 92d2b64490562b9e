/*
 * Single-method callback that receives a network response as a raw string.
 */
package com.app.lorrera.callback;

public interface StringCallback {
    void onResponse(String result);
}
