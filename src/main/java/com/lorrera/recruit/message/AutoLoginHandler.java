/*
 * Tries to log the user in automatically, using the last saved login token or a person token
 * passed by the caller, and sends both to the loginnew endpoint. On success it hands the data to
 * LoginPresenter, sets the run flag and connects chat. With no token, a failed reply or bad JSON,
 * it opens LoginActivity. The callback is told whether handling finished.
 */
package com.lorrera.recruit.message;

import android.app.Activity;
import android.text.TextUtils;

import com.crypto.digest.Encryptor;
import com.lorrera.basic.config.ActivityRouter;
import com.lorrera.basic.config.AppSwitchHelper;
import com.lorrera.basic.config.ResultCallback;
import com.lorrera.recruit.presenter.LoginPresenter;
import com.lorrera.recruit.utils.ChatEventCenter;
import com.lorrera.recruit.utils.CommonUtils;
import com.lorrera.recruit.utils.NetWorkRequestUtils;
import com.lorrera.recruit.utils.UserPrefs;
import com.lorrera.recruit.view.LoginActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AutoLoginHandler implements ActivityRouter {
    @Override
    public void init(Activity activity, String personToken, ResultCallback callback) {

        String token = UserPrefs.getLastLoginToken();
        /*如果为空，则跳转登录页*/
        if (TextUtils.isEmpty(token) && TextUtils.isEmpty(personToken)) {
            gotoLogin(activity);
            callback.onResult(true);
            return;
        }

        String autoToken = "";

        // The stored token is signed with the first 16 characters of the encrypted token plus
        // secret key: token T becomes T_ followed by those 16 characters. This assumes the
        // encrypted text has at least 16 characters. With only a person token, auto_login_token is
        // sent empty.
        if (!TextUtils.isEmpty(token)) {

            String autoCode = new Encryptor().encrypt(token + CommonUtils.getSecretKey()).substring(0, 16); // 验证码
            autoToken = token + "_" + autoCode;

        }
        Map<String, String> params = new HashMap<>();
        params.put("auto_login_token", autoToken);
        params.put("auto_login_person_token", personToken);
        params.put("is_auto_login", "1");
        NetWorkRequestUtils.request(activity, "loginnew", params, s -> {
            boolean finished = false;
            try {

                JSONObject jsonObject = new JSONObject(s);
                boolean success = jsonObject.optBoolean("success");
                if (success) {
                    JSONObject data = jsonObject.optJSONObject("data");
                    // Old login data is cleared before onLoginSuccess handles the new data.
                    UserPrefs.clearLoginData();
                    LoginPresenter.onLoginSuccess(activity, data);
                    // As the recruiter login does: the next start opens this side, and chat joins as this account.
                    AppSwitchHelper.getInstance().setRunFlag(true);
                    ChatEventCenter.getInstance().connect();
                } else {
                    /*如果失败跳转至登录页*/
                    int code = jsonObject.optInt("code");
                    gotoLogin(activity);

                }
                finished = true;
            } catch (JSONException e) {
                e.printStackTrace();
                gotoLogin(activity);
                finished = true;

            } finally {
                // finished stays false only when something other than a JSONException is thrown,
                // for example by onLoginSuccess. In that case the callback receives false before
                // the exception propagates.
                callback.onResult(finished);
            }

        });
    }

    private void gotoLogin(Activity activity) {
        LoginActivity.start(activity, AppSwitchHelper.class.getSimpleName());
    }
}
