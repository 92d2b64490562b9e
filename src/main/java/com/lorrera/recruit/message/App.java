/*
 * Static holder filled by init. getContext returns that Application as a Context, and a later init
 * replaces it.
 */
package com.lorrera.recruit.message;

import android.app.Application;
import android.content.Context;

/**
 * The recruiter side's hold on the Application; null until init has run.
 */
public class App {

    private static Application application;

    public static void init(Application app) {
        application = app;
    }

    public static Context getContext() {
        return application;
    }
}
