/*
 * Receives push tokens from PushManager and registers them with the server through the
 * "set_notification_token" request. The reply is parsed as JSON, and the token is saved in
 * BasicPreferences only when the server reports success. Every outcome is only logged, so callers
 * get no result back.
 */
package com.app.lorrera.utils;

import android.text.TextUtils;
import android.util.Log;

import com.app.lorrera.NetWorkRequest;
import com.lorrera.basic.util.BasicPreferences;
import com.lorrera.basic.config.AppSwitchHelper;
import com.lorrera.basic.thirdpart.push.PushHelper;
import com.lorrera.basic.thirdpart.push.PushManager;
import com.lorrera.recruit.utils.NetWorkRequestUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PushTokenUploader implements PushManager.TokenListener {

    @Override
    public void onTokenReceived(String token) {
        // A null or empty token is dropped without any request.
        if (TextUtils.isEmpty(token)) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("notification_token", token);
        // The run flag chooses which request helper sends the call. Both send the same action and
        // parameters and share one response handler.
        if (!AppSwitchHelper.getInstance().getRunFlag()) {
            NetWorkRequest.request(null, "set_notification_token", params, response -> handleTokenResponse(response, token));
        } else {
            NetWorkRequestUtils.request(null, "set_notification_token", params, response -> handleTokenResponse(response, token));
        }
    }


    /**
     * The token is stored locally only after the server accepts it. A reply without "success"
     * reads as false and is logged as a failure along with its "msg".
     */
    private void handleTokenResponse(String responseText, String token) {
        try {
            JSONObject responseJson = new JSONObject(responseText);
            if (responseJson.optBoolean("success")) {
                BasicPreferences.setPushToken(token);
                Log.v(PushHelper.TAG, PushHelper.pushType + "推送Token上传服务器成功");
            } else {
                Log.v(PushHelper.TAG, PushHelper.pushType + "推送Token上传服务器失败" + responseJson.optString("msg"));
            }
        } catch (Exception e) {
            Log.v(PushHelper.TAG, PushHelper.pushType + "推送Token上传服务器失败异常 " + e.getLocalizedMessage());
            e.getLocalizedMessage();
        }
    }
}
