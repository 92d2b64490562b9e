/*
 * Binds a phone number to a third-party login before entering the app. The intent parameters,
 * which must include "thirdtype", become the request map; the user enters a phone number and SMS
 * code, with VerifyCodeSender sending the code, and bindAccount adds both and posts to "loginnew".
 * A response with code "4" opens CheckUserNameDialog, whose choices call bindAccount again with
 * checkType "1" or "2" and the returned token. Any other success saves the login, opens a fresh
 * MainActivity and closes the login screens.
 */
package com.app.lorrera.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.lorrera.NetWorkRequest;
import com.app.lorrera.R;
import com.app.lorrera.callback.StringCallback;
import com.app.lorrera.utils.CommonUtils;
import com.app.lorrera.utils.FileUtils;
import com.app.lorrera.utils.LogUtils;
import com.app.lorrera.utils.OneKeyLoginHelper;
import com.app.lorrera.utils.ToastUtils;
import com.app.lorrera.utils.UserPrefs;
import com.app.lorrera.utils.VerifyCodeSender;
import com.app.lorrera.widget.CheckUserNameDialog;
import com.app.lorrera.widget.CommonHintDialog;
import com.crypto.digest.Encryptor;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class OtherLoginBindAccountActivity extends BaseActivity implements TextWatcher {

    private EditText usernameInput, codeInput;
    private TextView topHint;
    private ImageView clearUsernameButton,clearPasswordButton;
    private Button loginButton;
    private VerifyCodeSender codeHelper;
    private HashMap<String, String> params = new HashMap<>();
    /**
     * The default is replaced in initData; "3" picks the first label in the top hint and any other
     * value picks the second.
     */
    private String thirdType = "3";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_other_login_bind_account);
        initViews();
        initData();
    }

    private void initViews() {
        // The intent's map replaces the empty default and carries the third-party fields through
        // to the request; with none, the screen closes before any view is bound.
        this.params = CommonUtils.getIntentParams(OtherLoginBindAccountActivity.this);
        if (params == null || params.size() == 0) {
            finish();
            return;
        }
        initTitleBar();
        usernameInput = (EditText) findView(R.id.et_username);
        codeInput = (EditText) findView(R.id.et_verificationCode);
        findViewAndBindClick(R.id.tv_getVerificationCode, true);
        topHint = (TextView) findView(R.id.tv_topHint);
        clearUsernameButton = (ImageView) findViewAndBindClick(R.id.iv_clearUsername, true);
        clearPasswordButton = (ImageView) findViewAndBindClick(R.id.iv_clearPassword, true);
        loginButton = (Button) findViewAndBindClick(R.id.btn_login, true);
        usernameInput.addTextChangedListener(this);
        codeInput.addTextChangedListener(this);
        // Only the username clear button is driven by the text watcher; the code field's button
        // stays hidden.
        clearPasswordButton.setVisibility(View.GONE);
    }

    private void initData() {
        thirdType = CommonUtils.getMapValue(params, "thirdtype");
        if (TextUtils.isEmpty(thirdType)) {
            finish();
            return;
        }
        setTitle("绑定账号");
        setTitleRightVisible(false);
        topHint.setText("绑定后，下次直接使用"+(thirdType.equals("3") ? "QQ" : "微信")+"登录");
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_login:
                submit();
                break;
            case R.id.iv_clearUsername:
                usernameInput.setText("");
                break;
            case R.id.iv_clearPassword:
                codeInput.setText("");
                break;
            case R.id.tv_getVerificationCode:
                String value = usernameInput.getText().toString();
                // The sender is created once, bound to the tapped TextView, reused for later taps
                // and reset in onDestroy.
                if (codeHelper == null) {
                    codeHelper = new VerifyCodeSender(this, (TextView) v);
                }
                codeHelper.setForceRegistered("1");
                codeHelper.sendVerifyCode(value);
                break;
        }
    }

    @Override
    public void onBackClick() {
        super.onBackClick();
        onBackPressed();
    }

    @Override
    public void onTitleRightClick() {
        super.onTitleRightClick();
    }

    private void submit() {
        // A first attempt sends empty check fields; only the dialog path fills them.
        bindAccount("", "", "");
    }

    private void bindAccount(String checkType, String uName, String checkToken) {
        // Inputs are re-read and checked on every call, including the retries started from the
        // dialog.
        String username = usernameInput.getText().toString();
        String code = codeInput.getText().toString();
        if (TextUtils.isEmpty(username)) {
            showTipDialog("请输入手机号");
            return;
        }
        if (TextUtils.isEmpty(code)) {
            showTipDialog("请输入验证码");
            return;
        }
        params.put("username", username);
        // The password field is derived from the phone number
        Encryptor encryptor = new Encryptor();
        // pwd is taken as the 16 characters from index 8 to 24 of the encrypted phone number, so
        // encrypt must return at least 24 characters.
        String encryptPw = encryptor.encrypt(username).substring(8, 24);
        params.put("pwd", encryptPw);
        params.put("vcode", code);
        // These keys are set on every call, so a plain submit clears values left by an earlier
        // dialog retry.
        params.put("checkType", checkType);
        params.put("check_user_name", uName);
        params.put("check_token", checkToken);
        // The button stays disabled and the dialog shown until the response; the finally block
        // restores both.
        loginButton.setEnabled(false);
        showLoadingDialog("登录中...");

        NetWorkRequest.request(OtherLoginBindAccountActivity.this, "loginnew", params, new StringCallback() {
            @Override
            public void onResponse(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.optBoolean("success")) {
                        JSONObject data = jsonObject.optJSONObject("data");
                        String loginUserName = data.optString("user_name");
                        boolean isRegister = data.optString("is_register").equals("1");
                        String token = data.optString("token");
                        // When the retry came from onConfirm with checkType "1", the saved user
                        // text is cleared.
                        if ("1".equals(checkType)) {
                            FileUtils.saveUserText("");
                        }
                        if ("4".equals(jsonObject.optString("code"))) {
                            // Masks the first character of the returned name, e.g. "abcd" becomes
                            // "*bcd"; this needs a non-empty user_name.
                            String showUserName = "*" + loginUserName.substring(1, loginUserName.length());
                            CheckUserNameDialog dialog = new CheckUserNameDialog(OtherLoginBindAccountActivity.this, showUserName);
                            dialog.setListener(new CheckUserNameDialog.CheckUserNameListener() {
                                @Override
                                public void onConfirm() {
                                    // onConfirm retries with checkType "1" and the token, while
                                    // onUserNameConfirm sends "2" with the name typed in the
                                    // dialog.
                                    bindAccount("1", "", token);
                                }

                                @Override
                                public void onUserNameConfirm(String userName) {
                                    bindAccount("2", userName, token);
                                }
                            });
                            dialog.show();
                        } else {
                            // The login is saved before goToMain, and the phone number is read
                            // afterwards; finish does not clear the input views.
                            LoginActivity.saveLoginResult(data);
                            goToMain(isRegister);
                            UserPrefs.setUsername(usernameInput.getText().toString());
                            ToastUtils.showToast("绑定成功!");
                        }
                    } else {
                        showTipDialog(jsonObject.optString("msg"));
                    }
                } catch (JSONException e) {
                    LogUtils.logError(e.getLocalizedMessage());
                } finally {
                    loginButton.setEnabled(true);
                    dismissLoadingDialog();
                }
            }
        });
    }

    private void goToMain(boolean isRegister) {
        // Any running MainActivity is finished and a new one started with CLEAR_TOP; then the
        // login screen, the one-key auth page and this screen are closed.
        if (MainActivity.sInstance != null)
            MainActivity.sInstance.finish();
        Intent intent = new Intent(OtherLoginBindAccountActivity.this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        if (LoginActivity.currentActivity != null)
            LoginActivity.currentActivity.finish();
        OneKeyLoginHelper.finishAuthPage();
        finish();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Both fields share this watcher, but only the username's emptiness sets the clear button.
        String userName = usernameInput.getText().toString();
        clearUsernameButton.setVisibility(TextUtils.isEmpty(userName) ? View.GONE : View.VISIBLE);
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    /**
     * Both the title back button and the system back key end here; only confirming the dialog
     * closes the screen.
     */
    @Override
    public void onBackPressed() {
        hideKeyboard();
        CommonHintDialog dialog = new CommonHintDialog(this,"你正在绑定账号，是否直接退出？");
        dialog.setListener(new CommonHintDialog.HintDialogListener() {
            @Override
            public void onConfirm() {
                finish();
            }

            @Override
            public void onCancel() {
            }
        });
        dialog.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The sender's countdown is stopped if the code was ever requested.
        if (codeHelper != null)
            codeHelper.resetCountdown();
    }
}
