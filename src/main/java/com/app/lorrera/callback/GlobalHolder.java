package com.app.lorrera.callback;

import com.android.volley.RequestQueue;

/**
 * Process-wide holders with plain static fields. Each returns null until its setter has run.
 */
public class GlobalHolder {

    private static RequestQueue primary;
    private static RequestQueue secondary;

    public static RequestQueue getPrimary() {
        return primary;
    }

    public static void setPrimary(RequestQueue primary) {
        GlobalHolder.primary = primary;
    }

    public static RequestQueue getSecondary() {
        return secondary;
    }

    public static void setSecondary(RequestQueue secondary) {
        GlobalHolder.secondary = secondary;
    }

}
