/*
 * Single-method callback that hands one asynchronous result back to the caller.
 */
package com.app.lorrera.model;

public interface ResultCallback<T> {
    public void onResult(T result);
}
