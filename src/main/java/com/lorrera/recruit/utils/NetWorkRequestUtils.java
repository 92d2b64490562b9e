/*
 * Sends POST requests through Volley to the API base URL and passes the callback a JSON string.
 * That string is either the server's reply or a locally built failure object when the request
 * fails or the login token has expired. Requests made from an AppCompatActivity are tied to its
 * lifecycle and cancelled when it is destroyed, so callbacks stop arriving for a finished screen.
 */
package com.lorrera.recruit.utils;

import android.app.Activity;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.OnLifecycleEvent;
import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lorrera.recruit.message.RecruitConfig;
import com.lorrera.recruit.view.LoginActivity;

import java.lang.ref.WeakReference;
import java.util.Map;

import org.json.JSONObject;

/**
 * 网络请求工具类
 */

public class NetWorkRequestUtils {

    /**
     * 链接失败返回的json
     */
    private static final String FAILED_RESULT = "{'msg':'%s','code':-946503,'success':false,'data':{}}";

    /**
     * 网络请求回调接口
     */
    public interface ResponseCallback {
        void onResult(String result);
    }

    /**
     * params become the form body through getParams. With a null callback the result is discarded
     * after login handling.
     */
    public static void request(final Activity activity, final String apiName, final Map<String, String> params, final ResponseCallback callback) {

        // apiName fills the empty apiname parameter at the end of the base URL. For example,
        // "getList" makes the URL end in "&apiname=getList".
        String interfaceUtl = AppConfig.getApiBaseUrl() + apiName;
        Log.d("mlee_network", "apiName: " + apiName);

        // Method 1 is Volley's POST.
        com.android.volley.toolbox.StringRequest stringRequest = new LifecycleStringRequest(activity, 1, interfaceUtl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // When the token has expired, the reply is replaced with a fixed code -3
                        // failure, so the caller sees an ordinary failure while the login screen
                        // opens.
                        if (handleLoginExpired(response, activity)) {
                            response = "{'msg':'对不起,没找到你要的信息','code':-3,'success':false,'data':[]}";
                        }

                        Log.d("mlee_network", "apiName: " + apiName + " <--- " + response);

                        if (callback != null) {
                            callback.onResult(response);
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if(callback != null){
                    callback.onResult(buildErrorJson(error.toString().trim()));
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                return params;
            }
        };

        // Sets a 30-second timeout, one retry and a backoff multiplier of 1.0. Volley grows the
        // timeout by timeout times multiplier, so the retry gets 60 seconds.
        stringRequest.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(30 * 1000, 1, 1.0f));
        RecruitConfig.getInstance().addToRequestQueue(stringRequest);
    }

    /**
     * Matches on the class name that starts VolleyError.toString(). Connection, timeout and
     * network errors get the poor-network message, while parse, server and generic errors get the
     * not-found message. Anything else falls back to a connectivity check. The result always has
     * code -946503 and success false.
     */
    private static String buildErrorJson(String errorMsg) {
        String message = "对不起没找到你要的信息";

        if(errorMsg.contains("com.android.volley.NoConnectionError")){
            message = "网络不给力呀,请检查网络后重试";
        } else if(errorMsg.contains("com.android.volley.TimeoutError")){
            message = "网络不给力呀,请检查网络后重试";
        } else if(errorMsg.contains("com.android.volley.NetworkError")){
            message = "网络不给力呀,请检查网络后重试";
        } else if(errorMsg.contains("com.android.volley.ParseError")){
            message = "对不起没找到你要的信息";
        } else if(errorMsg.contains("com.android.volley.ServerError")){
            message = "对不起没找到你要的信息";
        } else if(errorMsg.contains("com.android.volley.VolleyError")){
            message = "对不起没找到你要的信息";
        } else {
            if(!CommonUtils.isNetworkAvailable()){
                message = "网络不给力呀,请检查网络后重试";
            }
        }

        // None of the messages contains a % sign, so format inserts each one unchanged.
        return String.format(FAILED_RESULT,message);
    }

    /**
     * Returns true only for code -3, and only while an activity is present and a token is still
     * stored. A reply that is not JSON, or has no code field, returns false.
     */
    private static boolean handleLoginExpired(String response, Activity activity) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            int code = jsonObject.optInt("code");
            if (code == -3) {//token失效
                if (activity != null && !TextUtils.isEmpty(UserPrefs.getAccountToken())) {
                    // The token is cleared first, so later -3 replies from requests already in
                    // flight fail the isEmpty check and do not open the login screen again.
                    UserPrefs.setAccountToken("");
                    ToastUtils.showToast(jsonObject.optString("msg"));
                    Intent intent = new Intent(activity, LoginActivity.class);
                    // Request code 872 lets the activity recognise the login result in
                    // onActivityResult.
                    activity.startActivityForResult(intent, 872);
                    return true;
                }
            }
        } catch (Exception e) {
            e.getLocalizedMessage();
        }
        return false;
    }

    /**
     * 能自动隔离生命周期的StringRequest
     */
    public static class LifecycleStringRequest extends com.android.volley.toolbox.StringRequest implements LifecycleObserver {

        /**
         * The lifecycle is held weakly, so a queued request does not keep it alive.
         */
        private WeakReference<Lifecycle> lifecycleRef;

        public LifecycleStringRequest(Activity activity, int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
            super(method, url, listener, errorListener);

            // Only an AppCompatActivity provides a Lifecycle here. Any other activity, or null,
            // gets no automatic cancellation.
            if(activity instanceof AppCompatActivity){
                Lifecycle lifecycle = ((AppCompatActivity) activity).getLifecycle();
                lifecycleRef = new WeakReference<>(lifecycle);
                lifecycle.addObserver(this);
            }
        }

        @Override
        protected void deliverResponse(String response) {
            // Unregistering on delivery stops a later ON_DESTROY from cancelling a request that
            // has already finished.
            unregisterLifecycle();
            super.deliverResponse(response);
        }

        @Override
        public void deliverError(VolleyError error) {
            unregisterLifecycle();
            super.deliverError(error);
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
        public void onDestroy() {
            Log.d("mlee_network","onDestroy: cancel ---- " + getUrl());
            unregisterLifecycle();
            // Volley does not deliver the response or error of a cancelled request, so the
            // callbacks are skipped for a destroyed screen.
            cancel();
        }

        private void unregisterLifecycle() {
            // Clearing the reference makes any later call a no-op.
            if (lifecycleRef != null && lifecycleRef.get() != null) {
                lifecycleRef.get().removeObserver(this);
                lifecycleRef.clear();
            }
        }


    }

}
