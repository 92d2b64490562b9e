/*
 * Handles company login: it checks phone and password input, requests SMS verification codes,
 * handles phone numbers already bound to another person, and completes a successful login. Every
 * instance method needs attachView first, because all dialogs and requests use the stored activity
 * and LoginView. sendVerifyCode posts get_v_code. When the reply reports a taken number (out_code
 * 3), the user either proves their identity by name through validate_person or forces a new code
 * through get_my_code. login posts to company_login or loginnew and, on success, passes the data
 * to the static onLoginSuccess, which fills UserPrefs and opens MainActivity.
 */
package com.lorrera.recruit.presenter;

import android.app.Activity;
import android.content.Intent;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.widget.EditText;

import com.crypto.digest.Encryptor;
import com.lorrera.recruit.R;
import com.lorrera.recruit.utils.ChatEventCenter;
import com.lorrera.recruit.utils.CommonUtils;
import com.lorrera.recruit.utils.NetWorkRequestUtils;
import com.lorrera.recruit.utils.UserPrefs;
import com.lorrera.recruit.utils.ToastUtils;
import com.lorrera.recruit.view.MainActivity;
import com.lorrera.recruit.view.contract.LoginView;
import com.lorrera.recruit.widget.ConfirmDialog2;
import com.lorrera.recruit.widget.NameInputDialog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 处理登录与验证码
 */
public class LoginPresenter {
    private Activity activity;
    private LoginView loginView;
    /**
     * Shared map used by the code requests. Each flow clears it before filling it, so no flow can
     * rely on values left by another. login builds its own map instead.
     */
    private Map<String, String> params = new HashMap<String, String>();


    public void attachView(Activity activity, LoginView loginView) {
        this.activity = activity;
        this.loginView = loginView;
    }

    /**
     * 获取验证码
     *
     * @param tvMobilePhone 手机号输入框
     */
    public void sendVerifyCode(final EditText tvMobilePhone) {
        final String phone = tvMobilePhone.getText().toString();
        // Only 11 digits starting with 1 pass. For example, "1" followed by ten digits is
        // accepted, while ten digits or any letter is rejected and shows an error dialog.
        if (!TextUtils.isEmpty(phone) && phone.matches("^\\d+$") && phone.length() == 11 && phone.startsWith("1")) {
            //显示验证码内容动画
            loginView.startCountDown();
            params.clear();
            params.put("mobile", phone);
            // sign_time is the current epoch milliseconds as a decimal string. The signature below
            // reads it back from the map, so the sent time and the signed time are always equal.
            params.put("sign_time", String.valueOf(System.currentTimeMillis()));
            // The signature input is the phone, then the timestamp, then a fixed suffix, joined
            // with no separators.
            String signCodeSrc = phone + params.get("sign_time") + "YOUR_SIGN_SALT";
            String sign = new Encryptor().encrypt(signCodeSrc);
            // Only the 16 characters at indices 8 to 23 of the Encryptor result are sent. The
            // result must be at least 24 characters long, or substring throws.
            params.put("sign", sign.substring(8, 24));
            NetWorkRequestUtils.request(activity, "get_v_code", params, new NetWorkRequestUtils.ResponseCallback() {
                @Override
                public void onResult(String result) {
                    try {
                        JSONObject root = new JSONObject(result);
                        // A missing or non-boolean success field throws JSONException, which is
                        // only printed, so the user sees neither a toast nor an error.
                        if (root.getBoolean("success")) {
                            final JSONObject data = root.optJSONObject("data");
                            //out_code=3已经被绑定了,弹出对话框让用户选择
                            if (data != null && data.optInt("out_code") == 3) {
                                String name = data.optString("user_name");
                                // The returned name is placed into the HTML text and shown in red.
                                Spanned message = Html.fromHtml("该手机号已被<font color=#FF3334>" + name + "</font>占用");
                                ConfirmDialog2 dialog = new ConfirmDialog2(activity, message, 2);
                                dialog.setButtonColor(R.color.enp_base_color);
                                dialog.setButtonText("是我本人", "不是本人");
                                dialog.show();
                                dialog.setConfirmListener(new ConfirmDialog2.ConfirmListener() {
                                    @Override
                                    public void onConfirm() {
                                        //是本人,弹出验证姓名的对话框
                                        showValidatePersonDialog(phone);
                                    }

                                    @Override
                                    public void onCancel() {
                                        //不是本人弹出确认对话框
                                        showRetrieveCodeDialog(phone);
                                    }
                                });
                                // Returning here skips the success toast on the taken-number path.
                                return;
                            }
                            //获取验证码
                            ToastUtils.showToast("获取验证码成功");
                        } else {
                            //获取失败
                            showError(root.optString("msg"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            });
        } else {
            showError("请输入正确的手机号码");
        }
    }

    /**
     * 是否采用手动重新获取验证码
     */
    private void showRetrieveCodeDialog(final String phone) {
        // Warns that getting a code this way clears the personal data and resumes bound to the
        // number.
        Spanned htmlMsg = Html.fromHtml("获取验证码登录后.将清空该手机号绑定的个人信息与简历," +
                "<font color=#FF3334>请谨慎操作!</font>");
        ConfirmDialog2 dialog = new ConfirmDialog2(activity, htmlMsg, 2);
        dialog.setButtonText("获取验证码", "放弃");
        dialog.show();
        dialog.setConfirmListener(new ConfirmDialog2.ConfirmListener() {
            @Override
            public void onConfirm() {
                //手动获取验证码
                params.clear();
                // Loading is shown before the request and hidden in the finally block, so it
                // closes whether or not the reply parses.
                loginView.showLoading("获取中...");
                params.put("mobile", phone);
                params.put("sign_time", String.valueOf(System.currentTimeMillis()));
                // Signed the same way as get_v_code, with a fresh timestamp.
                String signCodeSrc = phone + params.get("sign_time") + "YOUR_SIGN_SALT";
                String sign = new Encryptor().encrypt(signCodeSrc);
                params.put("sign", sign.substring(8, 24));
                NetWorkRequestUtils.request(activity, "get_my_code", params, new NetWorkRequestUtils.ResponseCallback() {
                    @Override
                    public void onResult(String result) {
                        try {
                            JSONObject root = new JSONObject(result);
                            if (root.getBoolean("success")) {
                                //获取验证码成功
                                ToastUtils.showToast("获取验证码成功");
                            } else {
                                //获取验证码失败
                                ToastUtils.showToast(root.optString("msg"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } finally {
                            loginView.hideLoading();
                        }
                    }
                });
            }

            // Choosing to give up just closes the dialog, with no request.
            @Override
            public void onCancel() {

            }
        });
    }

    /**
     * 验证是否本人
     */
    private void showValidatePersonDialog(final String phone) {
        // Asks for the bound owner's name. The server checks it together with the phone, and this
        // request carries no signature.
        NameInputDialog nameDialog = new NameInputDialog(activity);
        nameDialog.show();
        nameDialog.setOnNameConfirmListener(new NameInputDialog.OnNameConfirmListener() {
            @Override
            public void onConfirm(String name) {
                loginView.showLoading("获取中...");
                params.clear();
                params.put("user_name", name);
                params.put("mobile", phone);
                NetWorkRequestUtils.request(activity, "validate_person", params, new NetWorkRequestUtils.ResponseCallback() {
                    @Override
                    public void onResult(String result) {
                        try {
                            JSONObject root = new JSONObject(result);
                            if (root.optBoolean("success")) {
                                ToastUtils.showToast("获取验证码成功");
                            } else {
                                ConfirmDialog2 dialog = new ConfirmDialog2(activity, root.optString("msg"), 2);
                                dialog.setButtonText("重新验证", "取消");
                                dialog.show();
                                dialog.setConfirmListener(new ConfirmDialog2.ConfirmListener() {
                                    @Override
                                    public void onConfirm() {
                                        // Retrying reopens the name dialog for the same phone, so
                                        // the loop can repeat until it succeeds or the user
                                        // cancels.
                                        showValidatePersonDialog(phone);
                                    }

                                    @Override
                                    public void onCancel() {
                                    }
                                });
                            }
                        } catch (Exception e) {
                            e.getLocalizedMessage();
                        } finally {
                            loginView.hideLoading();
                        }
                    }
                });
            }
        });
    }

    /**
     * 登陆成功,保存帐号与IM配置数据,同时关闭登陆界面
     *
     * @param activity 当前界面
     * @param data     登录返回的数据
     */
    public static void onLoginSuccess(Activity activity, JSONObject data) {
        // Everything runs in one try. A missing token or rong_data object throws before any
        // UserPrefs write, and any later exception stops the remaining writes and the move to
        // MainActivity.
        try {
            String token = data.getString("token");
            // true for any value except the exact string "0", including an absent field, which
            // reads as empty.
            boolean havePos = !data.optString("pub_job_count").equals("0");  //发布过职位
            boolean is_member = data.optString("is_member").equals("1");  //是否会员
            String accountType = data.optString("account_type");   //帐号类型
            String md5AccountId = data.optString("md5_account_id");
            String company_name = data.optString("company_name");
            String company_shortname = data.optString("company_shortname");
            String company_logo_path = data.optString("company_logo_path");
            // Same rule as havePos: only "0" means not audited.
            boolean is_audit = !data.optString("is_audit").equals("0");
            JSONObject imData = data.optJSONObject("rong_data");
            String rongToken = imData.optString("qcloud_identifier");//IM相关
            String sdkAppId = imData.optString("qcloud_usersig");//IM相关
            boolean is_info_full = !data.optString("is_info_full").equals("0");//是否补充过个人信息
            String account_user_name = data.optString("account_user_name");//联系人
            // Only is_main "1" is labelled as an admin account; any other value, absent included,
            // is a normal account.
            String accountTypeStr = data.optString("is_main").equals("1") ? "管理员帐号" : "普通帐号";
            String account_photo = data.optString("account_photo");//联系人头像
            String person_photo = data.optString("person_photo");//个人头像
            String person_name = data.optString("person_name");
            UserPrefs.setPersonId(data.optString("person_id"));
            String account_id = data.optString("account_id");
            UserPrefs.setAccountId(account_id);
            UserPrefs.setMySelfPushToken(data.optString("push_token"));
            // An empty account_id is still stored, and saveLoginInfo receives false for
            // hasAccountId.
            boolean hasAccountId = !TextUtils.isEmpty(account_id);//是否有帐号id
            // These non-member flags are only ever set to true here. Account types other than the
            // three named leave all of them unchanged.
            if (!is_member) {
                if (accountType.equals("NotMemberTypeArea") || accountType.equals("NotMemberTypeCalling")) {
                    if (havePos) {
                        //未开通会员有职位
                        UserPrefs.setNotMemberTypeAreaHavePosition(true);
                    } else {
                        //未开通会员无职位
                        UserPrefs.setNotMemberTypeAreaNoPosition(true);
                    }
                } else if (accountType.equals("NotMember")) {
                    if (havePos) {
                        UserPrefs.setNotMemberHavePosition(true);
                    } else {
                        UserPrefs.setNotMemberNoPosition(true);
                    }
                }
            }
            UserPrefs.saveLoginInfo(token, havePos, hasAccountId, company_name,
                    company_shortname, company_logo_path, account_user_name, account_photo,
                    person_name, person_photo, rongToken, sdkAppId, md5AccountId,
                    is_info_full, is_audit, accountTypeStr);
            // Stored as epoch milliseconds.
            UserPrefs.setLastLoginTime(System.currentTimeMillis());

            Intent intent = new Intent(activity, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            activity.startActivity(intent);
            // The current activity is finished after MainActivity starts, so back navigation does
            // not return to it.
            activity.finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * loginType "2" is code login, where password holds the SMS code. "1" is account and password
     * login posted to company_login. Any other value uses the password rules and posts to
     * loginnew, as "2" also does.
     */
    public void login(final String account, final String password, final String loginType) {
        //未联网时提示
        if (!CommonUtils.isNetworkAvailable()) {
            ToastUtils.showToast("亲,网络不给力,请检查后重试");
            return;
        }
        // loginType must not be null, since equals is called on it.
        if (loginType.equals("2")) {
            //验证码登录
            if (TextUtils.isEmpty(account) || !account.matches("^\\d+$")
                    || account.length() != 11 || !account.startsWith("1")) {
                //手机号格式不正确
                showError("请输入正确的手机号码");
                return;
            }
            if (TextUtils.isEmpty(password)) {
                //验证码为空
                showError("请输入验证码");
                return;
            }
        } else {
            if (TextUtils.isEmpty(account)) {
                //用户名为空
                showError("请输入用户名");
                return;
            }
            // Example: a 5-character or a 19-character password is rejected, while 6 to 18
            // characters pass.
            if (TextUtils.isEmpty(password) || password.length() < 6 || password.length() > 18) {
                showError("请输入长度为6-18位的密码");
                return;
            }
        }


        // For code login, password holds the SMS code, so the code is digested too. It is also
        // sent unchanged as validate_code.
        String src = new Encryptor().encrypt(password);
        //密码摘要
        String psd = src.substring(8, 24);
        Map<String, String> map = new HashMap<>();
        map.clear();
        map.put("mobile_phone", account);
        // The same account string is sent under both keys for every loginType.
        map.put("username", account);
        // Logins other than code login send an empty login_type.
        map.put("login_type", loginType.equals("2") ? "VcodeLogin" : "");
        map.put("password", psd.toLowerCase());
        map.put("validate_code", password);
        loginView.showLoading("登录中");
        String loginUrl = "1".equals(loginType) ? "company_login" : "loginnew";
        NetWorkRequestUtils.request(activity, loginUrl, map, new NetWorkRequestUtils.ResponseCallback() {
            @Override
            public void onResult(String result) {
                try {
                    JSONObject json = new JSONObject(result);
                    if (json.getBoolean("success")) {
                        //获取到数据,保存在本地
                        UserPrefs.clearLoginData();
                        JSONObject data = json.getJSONObject("data");
                        loginView.hideLoading();
                        loginView.setLoginSuccess(true);
                        ToastUtils.showToast("登录成功");
                        // onLoginSuccess starts MainActivity and finishes the current activity.
                        // The IM connection is then started in this same callback.
                        onLoginSuccess(activity, data);
                        //连接IM
                        ChatEventCenter.getInstance().connect();
                    } else {
                        int code = json.optInt("code");
                        //验证码登陆的才处理
                        if (TextUtils.equals("2", loginType) && code == -8) {
                            JSONObject data = json.getJSONObject("data");
                            if (data != null) {
                                String url = data.optString("register_url");
                                CommonUtils.openUrl(activity, url, false);
                            }
                        } else {
                            showError(json.optString("msg"));
                        }
                        loginView.hideLoading();
                    }
                    // The account name is remembered after a success and after a handled failure,
                    // but not when parsing throws.
                    UserPrefs.setLoginUserName(account);
                } catch (Exception e) {
                    loginView.hideLoading();
                    ToastUtils.showToast("登录失败,请检查后重试");
                    e.getLocalizedMessage();
                }
            }
        });
    }

    /**
     * Empty messages are skipped, so a failed reply without msg shows no dialog.
     */
    private void showError(String error) {
        if (!TextUtils.isEmpty(error)) {
            ConfirmDialog2 dialog = new ConfirmDialog2(activity, error, 1);
            dialog.show();
        }
    }
}
