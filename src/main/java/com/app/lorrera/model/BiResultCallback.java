/*
 * Callback contract that returns one result together with a second value of its own type.
 */
package com.app.lorrera.model;

public interface BiResultCallback<T,K> {
    public void onResult(T result, K data);
}
