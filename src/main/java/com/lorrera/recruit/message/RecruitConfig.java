package com.lorrera.recruit.message;

import com.android.volley.Request;
import com.android.volley.RequestQueue;

/**
 * The recruiter side's request queues: primary (bundled HTTPS certificate) carries the api calls.
 */
public class RecruitConfig {

    private static final RecruitConfig instance = new RecruitConfig();
    private static RequestQueue primary;
    private static RequestQueue secondary;

    public static RecruitConfig getInstance() {
        return instance;
    }

    public static void setPrimary(RequestQueue queue) {
        primary = queue;
    }

    public static void setSecondary(RequestQueue queue) {
        secondary = queue;
    }

    public <T> void addToRequestQueue(Request<T> request) {
        primary.add(request);
    }
}
