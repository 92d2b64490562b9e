/*
 * Routes the user into MainActivity or to LoginActivity, depending on the stored login state. The
 * one-argument request goes straight in when a token exists. The callback version tries an
 * automatic server login with the last login token. It then tells ResultCallback whether the
 * caller must wait for the login screen. Both fall back to navigateToLogin, and both clear
 * AppSwitchHelper's run flag once the user is in.
 */
package com.app.lorrera.callback;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.app.lorrera.NetWorkRequest;
import com.app.lorrera.activity.LoginActivity;
import com.app.lorrera.activity.MainActivity;
import com.app.lorrera.utils.CommonUtils;
import com.app.lorrera.utils.NimManager;
import com.app.lorrera.utils.UserPrefs;
import com.crypto.digest.Encryptor;
import com.lorrera.basic.config.AppSwitchHelper;
import com.lorrera.basic.config.PermissionRequester;
import com.lorrera.basic.config.ResultCallback;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginNavigator implements PermissionRequester {

    @Override
    public void request(Activity context) {
        if (!TextUtils.isEmpty(UserPrefs.getToken())) {
            // MainActivity is relaunched only when no live instance exists or its current tab
            // needs login. Otherwise the existing one is left alone, and only this screen closes.
            if (MainActivity.sInstance == null || MainActivity.sInstance.isFinishing() || MainActivity.sInstance.isLoginRequiredTab()) {
                Intent intent = new Intent(context, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(intent);
            }
            // As the seeker login does: the next start opens this side, and chat joins as this account.
            AppSwitchHelper.getInstance().setRunFlag(false);
            NimManager.getInstance().login();
            context.finish();
        } else {
            navigateToLogin(context, true);
        }
    }

    public void navigateToLogin(Activity context, boolean singleTask) {
        Intent liveness = new Intent(context, LoginActivity.class);
        // Tags the login screen with AppSwitchHelper's simple class name under
        // comeFromThatActivity.
        liveness.putExtra("comeFromThatActivity", AppSwitchHelper.class.getSimpleName());
        LoginActivity.startLoginForResult(context, liveness, 0, singleTask, null);
    }

    @Override
    public void request(final Activity context, final ResultCallback callback) {
        final String username = UserPrefs.getLastLoginToken();
        // Without a last login token, no auto-login is tried: the login screen opens and the
        // callback gets true at once.
        if (TextUtils.isEmpty(username)) {
            navigateToLogin(context, true);
            callback.onResult(true);
            return;
        }

        String deviceId = CommonUtils.getDeviceId();
        // The token is the stored value, an underscore, and then the first 16 characters of
        // Encryptor's output over that value joined with the device id.
        String autoLoginToken = username + "_" + new Encryptor().encrypt(username + deviceId).substring(0, 16);
        Map<String, String> params = new HashMap<>();
        params.put("auto_login_token", autoLoginToken);
        params.put("is_auto_login", "1");
        NetWorkRequest.request(context, "loginnew", params, result -> {
            boolean needWait = true;
            try {
                try {
                    JSONObject obj = new JSONObject(result);
                    if (obj.optBoolean("success")) {
                        JSONObject jobj = obj.optJSONObject("data");
                        // Old user data is cleared before the new login result is saved, so
                        // nothing from a previous account carries over.
                        CommonUtils.clearUserData();
                        LoginActivity.saveLoginResult(jobj);
                        AppSwitchHelper.getInstance().setRunFlag(false);

                        Intent intent = new Intent(context, MainActivity.class);
                        // CLEAR_TASK with CLEAR_TOP starts MainActivity in a fresh task and drops
                        // every screen beneath it. needWait then becomes false.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        context.startActivity(intent);
                        context.finish();
                        needWait = false;
                    } else {
                        obj.optInt("code");
                        // A failed login and an unreadable response both open the login screen and
                        // leave needWait true.
                        navigateToLogin(context, true);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    navigateToLogin(context, true);
                }
            } catch (Throwable t) {
                callback.onResult(false);
                throw t;
            }
            callback.onResult(needWait);
        });
    }
}
