/*
 * The queues live in static fields filled by the two setters, while addToRequestQueue is reached
 * through the eager singleton. setApiQueue must run before the first addToRequestQueue.
 */
package com.lorrera.recruit.message;

import com.android.volley.Request;
import com.android.volley.RequestQueue;

/**
 * The recruiter side's request queues: apiQueue (bundled HTTPS certificate) carries the api calls.
 */
public class RecruitConfig {

    private static final RecruitConfig instance = new RecruitConfig();
    private static RequestQueue apiQueue;
    private static RequestQueue imageQueue;

    public static RecruitConfig getInstance() {
        return instance;
    }

    public static void setApiQueue(RequestQueue queue) {
        apiQueue = queue;
    }

    public static void setImageQueue(RequestQueue queue) {
        imageQueue = queue;
    }

    public <T> void addToRequestQueue(Request<T> request) {
        apiQueue.add(request);
    }
}
