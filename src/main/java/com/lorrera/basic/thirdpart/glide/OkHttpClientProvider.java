/*
 * Builds one OkHttpClient lazily, with a 15 s connect timeout and a 20 s read timeout, and returns
 * that same instance on every later call.
 */
package com.lorrera.basic.thirdpart.glide;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * The one OkHttp client Glide loads images with.
 */
public class OkHttpClientProvider {

    private static OkHttpClient client;

    /**
     * Being synchronized means concurrent first calls still build only one client.
     */
    public static synchronized OkHttpClient getClient() {
        if (client == null) {
            client = new OkHttpClient.Builder()
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(20, TimeUnit.SECONDS)
                    .build();
        }
        return client;
    }
}
