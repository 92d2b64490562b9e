package com.lorrera.recruit.utils;

import android.app.Activity;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.OnLifecycleEvent;
import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;

import com.a.a.n;
import com.a.a.s;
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

    public static void request(final Activity activity, final String apiName, final Map<String, String> params, final ResponseCallback callback) {

        String interfaceUtl = AppConfig.getApiBaseUrl() + apiName;
        Log.d("mlee_network", "apiName: " + apiName);

        com.a.a.a.i stringRequest = new LifecycleStringRequest(activity, 1, interfaceUtl,
                new n.b_2<String>() {
                    @Override
                    public void a(String response) {
                        if (handleLoginExpired(response, activity)) {
                            response = "{'msg':'对不起,没找到你要的信息','code':-3,'success':false,'data':[]}";
                        }

                        Log.d("mlee_network", "apiName: " + apiName + " <--- " + response);

                        if (callback != null) {
                            callback.onResult(response);
                        }

                    }
                }, new n.a_2() {
            @Override
            public void a(s error) {
                if(callback != null){
                    callback.onResult(buildErrorJson(error.toString().trim()));
                }
            }
        }) {
            @Override
            protected Map<String, String> m() {
                return params;
            }
        };

        stringRequest.a(new com.a.a.d(30 * 1000, 1, 1.0f));
        RecruitConfig.getInstance().addToRequestQueue(stringRequest);
    }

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

        return String.format(FAILED_RESULT,message);
    }

    private static boolean handleLoginExpired(String response, Activity activity) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            int code = jsonObject.optInt("code");
            if (code == -3) {//token失效
                if (activity != null && !TextUtils.isEmpty(UserPrefs.getAccountToken())) {
                    UserPrefs.setAccountToken("");
                    ToastUtils.showToast(jsonObject.optString("msg"));
                    Intent intent = new Intent(activity, LoginActivity.class);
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
    public static class LifecycleStringRequest extends com.a.a.a.i implements LifecycleObserver {

        private WeakReference<Lifecycle> lifecycleRef;

        @Override
        protected void a(Object response) {
            c((String) response);
        }

        public LifecycleStringRequest(Activity activity, int method, String url, n.b_2<String> listener, n.a_2 errorListener) {
            super(method, url, listener, errorListener);

            if(activity instanceof AppCompatActivity){
                Lifecycle lifecycle = ((AppCompatActivity) activity).getLifecycle();
                lifecycleRef = new WeakReference<>(lifecycle);
                lifecycle.addObserver(this);
            }
        }

        @Override
        protected void c(String response) {
            unregisterLifecycle();
            super.c(response);
        }

        @Override
        public void b(s error) {
            unregisterLifecycle();
            super.b(error);
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
        public void onDestroy() {
            Log.d("mlee_network","onDestroy: cancel ---- " + c());
            unregisterLifecycle();
            f();
        }

        private void unregisterLifecycle() {
            if (lifecycleRef != null && lifecycleRef.get() != null) {
                lifecycleRef.get().removeObserver(this);
                lifecycleRef.clear();
            }
        }


    }

}
