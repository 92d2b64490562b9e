/*
 * Holds one process-wide Context in a static field; getContext returns null until setContext is
 * called, as BasicConfigure.init does.
 */
package com.lorrera.basic.app;

import android.annotation.SuppressLint;
import android.content.Context;

public class AppContextHolder {

    @SuppressLint("StaticFieldLeak")
    private static Context context;

    public static void setContext(Context context) {
        AppContextHolder.context = context;
    }

    public static Context getContext() {
        return context;
    }

}
