// Stands in for the NetEase IM SDK (NIM): small in-process replacement, one store shared by all accounts of this process.
package com.netease.nimlib.sdk;

/**
 * Result of a service call. The callback runs on the main thread once the call is done, also when
 * it is set afterwards; a null callback is allowed.
 */
public class InvocationFuture<T> {
    private RequestCallback<T> callback;
    private boolean done;
    private int code;
    private T result;

    public synchronized void setCallback(RequestCallback<T> callback) {
        this.callback = callback;
        if (done) {
            NIMClient.runOnMain(this::fire);
        }
    }

    /** Stand-in: ends the call; code 200 is success. */
    public synchronized void complete(int code, T result) {
        this.code = code;
        this.result = result;
        done = true;
        NIMClient.runOnMain(this::fire);
    }

    private void fire() {
        RequestCallback<T> cb;
        synchronized (this) {
            cb = callback;
            callback = null;
        }
        if (cb == null) {
            return;
        }
        // Only onSuccess and onFailed are called here; onException, which the SDK uses for thrown
        // errors, never is.
        if (code == 200) {
            cb.onSuccess(result);
        } else {
            cb.onFailed(code);
        }
    }
}
