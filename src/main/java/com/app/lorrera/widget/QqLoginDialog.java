/*
 * Starts the QQ sign-in as soon as the progress dialog is created and handles the three outcomes
 * the SDK reports. On completion it copies openid and access_token from the response into a
 * parameter map and opens the bind screen with that map.
 */
package com.app.lorrera.widget;

import android.app.Activity;
import android.os.Bundle;

import com.app.lorrera.activity.OtherLoginBindAccountActivity;
import com.app.lorrera.utils.CommonUtils;
import com.lorrera.basic.thirdpart.wechat.WeChatSdk;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * Shown while QQ sign-in runs. A granted sign-in goes on to binding the QQ account to a phone
 * number (thirdtype "3"); an error or cancel closes with a toast.
 */
public class QqLoginDialog extends ProgressDialog {

    private final Activity activity;

    public QqLoginDialog(Activity activity) {
        super(activity, "QQ登录中...");
        this.activity = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The sign-in starts in onCreate, so every newly created dialog starts a new request.
        WeChatSdk.tencent.login(activity, "all", new IUiListener() {
            @Override
            public void onComplete(Object response) {
                // A response that is not a JSONObject becomes an empty object, so optString gives
                // "" for both keys instead of failing.
                JSONObject json = response instanceof JSONObject ? (JSONObject) response : new JSONObject();
                HashMap<String, String> params = new HashMap<>();
                params.put("thirdtype", "3");
                params.put("openid", json.optString("openid"));
                params.put("access_token", json.optString("access_token"));
                // The dialog closes before the next activity starts, so it does not stay on top of
                // the bind screen.
                dismiss();
                CommonUtils.startActivity(activity, OtherLoginBindAccountActivity.class, params);
            }

            @Override
            public void onError(UiError error) {
                // Error and cancel both end through showResult with the same flags; only the text
                // differs.
                showResult("QQ登录失败", false, false);
            }

            @Override
            public void onCancel() {
                showResult("QQ登录已取消", false, false);
            }
        });
    }
}
