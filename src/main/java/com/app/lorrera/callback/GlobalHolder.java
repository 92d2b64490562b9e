/*
 * Holds two process-wide Volley request queues in static fields, one for API calls and one for
 * images. Each getter returns null until its setter has run.
 */
package com.app.lorrera.callback;

import com.android.volley.RequestQueue;

public class GlobalHolder {

    private static RequestQueue apiQueue;
    private static RequestQueue imageQueue;

    public static RequestQueue getApiQueue() {
        return apiQueue;
    }

    public static void setApiQueue(RequestQueue apiQueue) {
        GlobalHolder.apiQueue = apiQueue;
    }

    public static RequestQueue getImageQueue() {
        return imageQueue;
    }

    public static void setImageQueue(RequestQueue imageQueue) {
        GlobalHolder.imageQueue = imageQueue;
    }

}
