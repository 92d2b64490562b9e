/*
 * Drives login through the loginnew endpoint. It shows a progress dialog and posts the parameters.
 * On success it either asks the user to confirm their name (code 4) and posts again with check
 * fields, or clears old user data, saves the result and replaces the task with MainActivity.
 * Failures go to the caller's error callback or, when there is none, to an error dialog.
 * loginWithFlashToken builds the parameters from a one-key login token and uses the same path.
 */
package com.app.lorrera.user;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.app.lorrera.NetWorkRequest;
import com.app.lorrera.activity.LoginActivity;
import com.app.lorrera.activity.MainActivity;
import com.app.lorrera.callback.StringCallback;
import com.app.lorrera.utils.CommonUtils;
import com.app.lorrera.utils.FileUtils;
import com.app.lorrera.utils.LogUtils;
import com.app.lorrera.utils.OneKeyLoginHelper;
import com.app.lorrera.utils.ToastUtils;
import com.app.lorrera.utils.UserPrefs;
import com.app.lorrera.widget.CheckUserNameDialog;
import com.app.lorrera.widget.CommonHintDialog;
import com.app.lorrera.widget.ProgressDialog;
import com.lorrera.basic.thirdpart.lifecycle.ActivityTracker;

import java.util.HashMap;

import org.json.JSONObject;

public class LoginPresenter extends BaseActivityPresenter {
    private String account, password;
    /**
     * Non-null only between showLoading and dismissLoading; a single dialog is shared by all login
     * calls.
     */
    private ProgressDialog loadingDialog = null;
    public LoginPresenter(Activity activity) {
        super(activity);
    }

    public void setCredentials(String account, String password) {
        this.account = account;
        this.password = password;
    }
    /**
     * paramMap is kept by the name-check dialog, changed, and passed back into login, so the
     * second request carries every original parameter plus the check fields.
     */
    public void login(HashMap<String, String> paramMap, LoginErrorCallback callback) {
        showLoading("登录中...");
        NetWorkRequest.request(activity, "loginnew", paramMap, new StringCallback() {
            @Override
            public void onResponse(String response) {

                try {
                    JSONObject result = new JSONObject(response);
                    if (result.optBoolean("success")) {
                        JSONObject data = result.optJSONObject("data");
                        // A null data object throws here; the catch only logs, and finally still
                        // closes the dialog.
                        String mUserName = data.optString("user_name");
                        String token=data.optString("token");
                        String checkType = CommonUtils.getMapValue(paramMap, "checkType");
                        // checkType 1 is set by onConfirm below; on the reply to that second
                        // request, the saved user text is cleared.
                        if (TextUtils.equals("1", checkType)) {
                            FileUtils.saveUserText("");
                        }
                        if ("4".equals(result.optString("code"))) {
                            // Masks the first character. For example, user_name Alice gives *lice,
                            // and a name of length 0 or 1 gives just *.
                            String name ="*"+ (TextUtils.isEmpty(mUserName) || mUserName.length() <= 1 ? "" :
                                    mUserName.substring(1, mUserName.length()));
                            // The dialog is attached to the tracked current activity, which may
                            // differ from this presenter's activity.
                            CheckUserNameDialog checkDialog = new CheckUserNameDialog(ActivityTracker.getInstance().getCurrentActivity().get(), name);
                            checkDialog.setListener(new CheckUserNameDialog.CheckUserNameListener() {
                                @Override
                                public void onConfirm() {
                                    // With a null map, the second request is sent without the
                                    // check fields.
                                    if(paramMap!=null){
                                        paramMap.put("checkType", "1");
                                        paramMap.put("check_user_name", "");
                                        paramMap.put("check_token", token);
                                    }
                                    // Each confirmation sends a new loginnew request with the same
                                    // callback, so the flow can repeat if the server returns code
                                    // 4 again.
                                    login(paramMap,callback);
                                }

                                @Override
                                public void onUserNameConfirm(String checkUserName) {
                                    if(paramMap!=null){
                                        paramMap.put("checkType", "2");
                                        paramMap.put("check_user_name", checkUserName);
                                        paramMap.put("check_token", token);
                                    }
                                    login(paramMap,callback);
                                }
                            });
                            checkDialog.show();
                        } else {
                            // Old user data is cleared before the new login result is stored.
                            CommonUtils.clearUserData();
                            LoginActivity.saveLoginResult(data);
                            UserPrefs.setUsername(CommonUtils.getMapValue(paramMap,"username"));
                            finishLoginAndGoHome();
                            ToastUtils.showToast("登录成功!");
                        }

                    } else {
                        String msg = result.optString("msg");
                        // When a callback is given, it handles error display; otherwise a dialog
                        // shows the server message.
                        if (callback != null) {
                            callback.onError(msg);
                        } else {
                            showError(result.optString("msg"));
                        }
                    }
                } catch (Exception e) {
                    LogUtils.logError(e.getLocalizedMessage());
                } finally {
                    // Runs for every reply, including parse failures, so the progress dialog is
                    // closed after each reply.
                    OneKeyLoginHelper.setDebugMode(false);
                    dismissLoading();
                }
            }
        });
    }

    /**
     * Only the token field of the JSON is sent, with thirdtype 4. Malformed JSON is logged, and no
     * request or dialog follows.
     */
    public void loginWithFlashToken(String flashTokenJson, LoginErrorCallback callback) {
        try {
            JSONObject json = new JSONObject(flashTokenJson);
            String token = json.optString("token");
            HashMap<String,String> map=new HashMap<>();
            map.put("flash_token",token);
            map.put("thirdtype","4");
            login(map,callback);
        } catch (Exception e) {
            LogUtils.logError(e.getLocalizedMessage());
        }
    }

    /**
     * MainActivity starts in a cleared task before this activity and the auth page are closed.
     */
    private void finishLoginAndGoHome() {
        // 启动 MainActivity
        startMainActivity();

        if (activity != null) {
            activity.finish();
        }

        OneKeyLoginHelper.finishAuthPage();
    }

    private void startMainActivity() {
        Intent restartIntent = new Intent(activity, MainActivity.class);
        // CLEAR_TASK together with NEW_TASK removes every activity in the task, so pressing back
        // cannot return to login.
        restartIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(restartIntent);
    }
    public interface LoginErrorCallback {
        void onError(String msg);
    }
    public void showLoading(String msg) {
        try {
            // The dialog is shown only over LoginActivity; from other screens, login goes ahead
            // with no progress UI.
            if (getCurrentActivity() != null && getCurrentActivity() instanceof LoginActivity) {
                if (loadingDialog == null) {
                    // msg is used only when the dialog is first created; a dialog that still
                    // exists keeps its old text.
                    loadingDialog = new ProgressDialog(getCurrentActivity(), msg);
                    loadingDialog.setCanceledOnTouchOutside(false);
                    loadingDialog.show();
                } else {
                    loadingDialog.show();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void dismissLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            // Clearing the field lets the next showLoading build a new dialog for whichever
            // activity is then current.
            loadingDialog = null;
        }

    }

    public void showError(String msg) {
        // Falls back to a toast when no current activity is tracked.
        if (getCurrentActivity() != null) {
            final CommonHintDialog dialog = new CommonHintDialog(getCurrentActivity(), msg, true);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        } else {
            ToastUtils.showToast(msg);
        }
    }
    private Activity getCurrentActivity(){
        return ActivityTracker.getInstance().getCurrentActivity().get();
    }
    
}
