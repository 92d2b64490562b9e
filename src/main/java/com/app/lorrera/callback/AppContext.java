/*
 * Keeps the process's Application in a static field so code without a Context can reach one;
 * getContext returns null until init runs.
 */
package com.app.lorrera.callback;

import android.app.Application;
import android.content.Context;

/**
 * Holds the Application for the whole process. Every getter returns null until init has run.
 */
public class AppContext {

    private static Application application;

    public static void init(Application app) {
        application = app;
    }

    public static Context getContext() {
        return application;
    }
}
