/*
 * Sends form POSTs to the app's API through the shared Volley queue held by GlobalHolder and hands
 * the callback a string in every delivered case: either the server reply or a locally built
 * failure object. A reply with code -3 while a token is stored clears the token, opens the login
 * screen and is replaced by a fixed -3 object. Requests made for an AppCompatActivity observe its
 * lifecycle and are cancelled when it is destroyed.
 */
package com.app.lorrera;

import android.app.Activity;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.OnLifecycleEvent;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.app.lorrera.activity.ErWeiMaScanActivity;
import com.app.lorrera.activity.LoginActivity;
import com.app.lorrera.callback.GlobalHolder;
import com.app.lorrera.callback.StringCallback;
import com.app.lorrera.utils.ApiUrlBuilder;
import com.app.lorrera.utils.LogUtils;
import com.app.lorrera.utils.UserPrefs;
import com.app.lorrera.utils.ToastUtils;

import java.lang.ref.WeakReference;
import java.util.Map;

import org.json.JSONObject;

public class NetWorkRequest {

    /**
     * A fire-and-forget POST with no parameters; both the reply and any error are ignored.
     */
    public static void sendSilently(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }

        StringRequest request = new StringRequest(Request.Method.POST, url, response -> {
        }, error -> {
        });

        RequestQueue queue = GlobalHolder.getApiQueue();
        queue.add(request);
    }

    public static void request(Activity activity, final String apiName, final Map<String, String> params, final StringCallback callback) {
        request(activity, apiName, params, callback, "");
    }

    public static void request(Activity activity, final String apiName, final Map<String, String> params, final StringCallback callback, String extra) {
        // Normalised before the request is built, because getParams returns this exact map each
        // time it is called.
        final Map<String, String> newParams = fillEmptyValues(params);

        String url = ApiUrlBuilder.buildAppUrl() + apiName;
        Log.d("dev_network", "url: " + url + " ---> " + params);

        StringRequest stringRequest = new LifecycleStringRequest(activity, Request.Method.POST, url,
                response -> {
                    // A true result means login handling has already run, so the callback gets the
                    // fixed -3 object instead of the server text.
                    if (handleLoginExpired(response, activity)) {
                        response = "{'msg':'对不起，没找到您要的信息！','code':-3,'success':false,'data':[]}";
                    }
                    Log.d("dev_network", "apiName: " + apiName + " <--- " + response);
                    if (callback != null) callback.onResponse(response);
                },
                error -> {
                    String message = error != null ? error.getMessage() : "error";
                    Log.e("dev_network", "error apiName: " + apiName + " <--- " + message);
                    // Volley's error toString begins with the exception's full class name, which
                    // is what buildErrorJson matches on.
                    if (callback != null) callback.onResponse(buildErrorJson(error.toString().trim()));
                }) {
            @Override
            protected Map<String, String> getParams() {
                return newParams;
            }

        };

        // A 30-second timeout with one retry. With multiplier 1, Volley doubles the timeout for
        // the retry, so the attempts wait 30 s and then 60 s.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30 * 1000, 1, 1f));

        RequestQueue requestQueue = GlobalHolder.getApiQueue();

        requestQueue.add(stringRequest);
    }

    /**
     * 自定义错误提示文本
     */
    private static String buildErrorJson(String error) {
        String msg;
        // Matching is on the full class name, so NoConnectionError and TimeoutError reach their
        // own branches. The first three branches give the poor-network text; every other case
        // gives the not-found text.
        if (error.contains("com.android.volley.NoConnectionError")) {
            msg = "网络不给力，请检查后再试！";
        } else if (error.contains("com.android.volley.TimeoutError")) {
            msg = "网络不给力，请检查后再试！";
        } else if (error.contains("com.android.volley.NetworkError")) {
            msg = "网络不给力，请检查后再试！";
        } else if (error.contains("com.android.volley.ParseError")) {
            msg = "对不起，没找到您要的信息！";
        } else if (error.contains("com.android.volley.ServerError")) {
            msg = "对不起，没找到您要的信息！";
        } else if (error.contains("com.android.volley.VolleyError")) {
            msg = "对不起，没找到您要的信息！";
        } else {
            msg = "对不起，没找到您要的信息！";
        }
        return "{'msg':'" + msg + "','code':001,'success':false,'data':[]}";
    }

    /**
     * 本地删除token,跳转登录界面
     */
    private static boolean handleLoginExpired(String response, Activity activity) {
        try {
            JSONObject json = new JSONObject(response);
            // Acts only on code -3 with a non-null activity and a stored token. Clearing the token
            // first means later -3 replies pass through unchanged and do not open login again.
            if (json.optInt("code") == -3 && activity != null) {
                if (TextUtils.isEmpty(UserPrefs.getToken())) return false;
                UserPrefs.setToken("");
                ToastUtils.showToast(json.optString("msg"));
                LoginActivity.startLogin(activity, "comeFromThatActivity", NetWorkRequest.class.getSimpleName(), 0);
                if (activity instanceof ErWeiMaScanActivity) {
                    activity.finish();
                }
                return true;
            }
        } catch (Exception ex) {
            LogUtils.logError(ex.getLocalizedMessage());
        }
        return false;
    }

    private static Map<String, String> fillEmptyValues(Map<String, String> params) {
        // Null or empty input gives null, so the request carries no form parameters.
        if (params == null || params.size() == 0) {
            return null;
        }

        for (Map.Entry<String, String> entry : params.entrySet()) {
            // Null values become empty strings; the map passed in is changed in place and then
            // returned.
            if (TextUtils.isEmpty(entry.getValue())) {
                params.put(entry.getKey(), "");
            }
        }

        return params;
    }

    /**
     * Ties a request to an AppCompatActivity's lifecycle; for any other activity it behaves as a
     * plain StringRequest.
     */
    public static class LifecycleStringRequest extends StringRequest implements LifecycleObserver {

        public LifecycleStringRequest(Activity activity, int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
            super(method, url, listener, errorListener);

            if (activity instanceof AppCompatActivity) {
                Lifecycle lifecycle = ((AppCompatActivity) activity).getLifecycle();
                lifecycleRef = new WeakReference<>(lifecycle);
                // Held weakly, so that a queued request does not keep the lifecycle reachable.
                lifecycle.addObserver(this);
            }
        }

        @Override
        protected void deliverResponse(String response) {
            // Unregistering before delivery means a later destroy no longer tries to cancel a
            // request that has already finished.
            unregisterLifecycle();
            super.deliverResponse(response);
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
        public void onDestroy() {
            Log.d("dev_network", "onDestroy: cancel ---- " + getUrl());
            unregisterLifecycle();
            // Volley skips delivery for cancelled requests, so the callbacks do not run against a
            // destroyed activity.
            cancel();
        }

        @Override
        public void deliverError(VolleyError volleyError) {
            unregisterLifecycle();
            super.deliverError(volleyError);
        }

        private void unregisterLifecycle() {
            if (lifecycleRef != null && lifecycleRef.get() != null) {
                lifecycleRef.get().removeObserver(this);
                // Clearing the reference makes any later call a no-op.
                lifecycleRef.clear();
            }
        }

        private WeakReference<Lifecycle> lifecycleRef;
    }
}
