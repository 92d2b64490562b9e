/*
 * Eagerly created singleton holding one token listener. Each setCallback replaces the previous
 * listener, and getCallback returns null until one is first set.
 */
package com.lorrera.basic.thirdpart.push;

public class PushManager {
    private static final PushManager INSTANCE = new PushManager();
    private TokenListener callback;

    public void setCallback(TokenListener callback) {
        this.callback = callback;
    }

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public TokenListener getCallback() {
        return callback;
    }

    public interface TokenListener {
        void onTokenReceived(String token);
    }
}
