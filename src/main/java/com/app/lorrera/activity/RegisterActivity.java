/*
 * Registers a phone account with a password and an SMS code. The get-code tap goes through one
 * VerifyCodeSender bound to the get-code TextView. Its error JSON reaches
 * handleVerifyCodeResponse, which for code -2 shows ExistingUserDialog and, on confirm, sends
 * again with verifyType "1". Submitting checks the inputs, posts "reg", and on success saves the
 * login data and seeds a local guide message. It then opens MainActivity and closes both the login
 * screen and this one. onTextChanged shows the clear icons only while their fields hold text.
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
import com.app.lorrera.utils.AppPaths;
import com.app.lorrera.utils.FileUtils;
import com.app.lorrera.utils.VerifyCodeSender;
import com.app.lorrera.utils.CommonUtils;
import com.app.lorrera.utils.LogUtils;
import com.app.lorrera.utils.UserPrefs;
import com.app.lorrera.utils.ToastUtils;
import com.app.lorrera.widget.ExistingUserDialog;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ File：RegisterActivity.java
 * @ Describe: 注册
 */

public class RegisterActivity extends BaseActivity implements TextWatcher {

    private EditText phoneInput;
    private EditText codeInput;
    private EditText passwordInput;

    private TextView getCodeView;

    private Button registerButton;

    private ImageView clearUsernameIcon;
    private ImageView clearPasswordIcon;

    private VerifyCodeSender verifyCodeSender;
    /**
     * Stays empty until the user confirms the existing-user dialog, then holds "1" for the rest of
     * this activity. Every later send passes it to setForceRegistered, the plain get-code tap
     * included.
     */
    private String verifyType = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        initViews();
    }

    private void initViews() {

        initTitleBar();
        setTitle("注册");

        phoneInput = (EditText) findView(R.id.et_phoneNumber);
        codeInput = (EditText) findView(R.id.et_verificationCode);
        passwordInput = (EditText) findView(R.id.et_password);

        getCodeView = (TextView) findViewAndBindClick(R.id.tv_getVerificationCode, true);

        registerButton = (Button) findViewAndBindClick(R.id.btn_register, true);

        clearUsernameIcon = (ImageView) findViewAndBindClick(R.id.iv_clearUsername, true);
        clearPasswordIcon = (ImageView) findViewAndBindClick(R.id.iv_clearPassword, true);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        switch (v.getId()) {
            case R.id.btn_register: {//注册
                submitRegister();
            }
            break;
            case R.id.iv_clearUsername: {//清除用户名
                phoneInput.setText("");
            }
            break;
            case R.id.iv_clearPassword: {//清除密码
                passwordInput.setText("");
            }
            break;
            case R.id.tv_getVerificationCode: {//获取验证码
                String phone = phoneInput.getText().toString();
                // Created once and reused, so each tap works on the same sender that onDestroy
                // resets.
                if (verifyCodeSender == null) {
                    verifyCodeSender = new VerifyCodeSender(RegisterActivity.this, getCodeView);
                }
                verifyCodeSender.setForceRegistered(verifyType);
                verifyCodeSender.sendVerifyCodeWithCallback(phone, new VerifyCodeSender.ErrorCallback() {
                    @Override
                    public void onError(String errors) {
                        handleVerifyCodeResponse(errors);
                    }
                });
            }
            break;
        }

    }

    private void submitRegister() {

        final String phone, password, vcode;

        vcode = codeInput.getText().toString();
        phone = phoneInput.getText().toString();
        password = passwordInput.getText().toString();

        // Checks run in order and stop at the first failure: phone not empty, password 6 to 18
        // characters inclusive, code not empty. For example, a 5-character password is rejected,
        // and so are 19 characters. The phone's format is not checked here.
        if (TextUtils.isEmpty(phone)) {
            showTipDialog("请输入手机号码");
        } else if (TextUtils.isEmpty(password) || password.length() < 6 || password.length() > 18) {
            showTipDialog("请输入6-18位的密码");
        } else if (TextUtils.isEmpty(vcode)) {
            showTipDialog("请输入验证码");
        } else {
            HashMap<String, String> params = new HashMap<>();
            params.clear();

            params.put("username", phone);
            params.put("pwd", password);
            params.put("vcode", vcode);

            // Disabled so repeated taps can't send a second "reg" while one is pending. The
            // finally block re-enables it and dismisses the loading dialog on every outcome.
            registerButton.setEnabled(false);

            showLoadingDialog("注册中...");
            NetWorkRequest.request(this, "reg", params, new StringCallback() {

                @Override
                public void onResponse(String response) {

                    try {
                        JSONObject json = new JSONObject(response);
                        if (json.optBoolean("success")) {
                            // onRegisterSuccess already calls finish(), but finish only schedules
                            // the close, so setUsername on the next line still runs.
                            onRegisterSuccess(json.optJSONObject("data"));

                            UserPrefs.setUsername(phone);
                        } else {
                            ToastUtils.showToast(json.optString("msg"));
                        }

                    } catch (JSONException e) {
                        // Only a response that fails JSON parsing reaches here. A server-side
                        // refusal shows its own "msg" instead.
                        ToastUtils.showToast("注册失败！");
                        LogUtils.logError(e.getLocalizedMessage());
                    } finally {
                        dismissLoadingDialog();
                        registerButton.setEnabled(true);
                    }
                }
            });

        }
    }

    private void onRegisterSuccess(JSONObject json) {

        try {
            // All steps here share one catch. An exception from any of them is logged, and the
            // steps after it are skipped, navigation included.
            LoginActivity.saveLoginResult(json);

            //创建小博消息
            createGuideMessages();

            Intent intent = new Intent(this, MainActivity.class);
            // With CLEAR_TOP, an existing MainActivity in the task has the activities above it
            // removed instead of a second copy being stacked.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);

            // LoginActivity.currentActivity is a static reference. Finishing it stops Back from
            // returning to the login screen after registering.
            if (LoginActivity.currentActivity != null) {
                LoginActivity.currentActivity.finish();
            }

            finish();

            json.optBoolean("has_resume");

        } catch (Exception e) {
            LogUtils.logError(e.getLocalizedMessage());
        }
    }

    private void handleVerifyCodeResponse(String errors) {
        try {
            final JSONObject json = new JSONObject(errors);

            // getInt throws when "code" is absent, and that lands in the catch. Only -2 opens the
            // existing-user dialog, and every other code shows the server's "msg".
            if (json.getInt("code") == -2) {
                String name = json.optJSONObject("data").optString("name");
                ExistingUserDialog userDialog = new ExistingUserDialog(this, name);
                userDialog.setListener(new ExistingUserDialog.ExistingUserListener() {
                    @Override
                    public void onConfirm() {
                        // Set before resending so that this request and all later get-code taps
                        // ask for the forced variant.
                        verifyType = "1";

                        String phone = phoneInput.getText().toString();
                        if (verifyCodeSender == null) {
                            verifyCodeSender = new VerifyCodeSender(RegisterActivity.this, getCodeView);
                        }
                        verifyCodeSender.setForceRegistered(verifyType);
                        verifyCodeSender.sendVerifyCodeWithCallback(phone, new VerifyCodeSender.ErrorCallback() {
                            @Override
                            public void onError(String errors) {
                                // Errors from the resend come back through this same method, so a
                                // second -2 opens the dialog again.
                                handleVerifyCodeResponse(errors);
                            }
                        });
                    }
                });
                userDialog.setCanceledOnTouchOutside(false);
                userDialog.show();
            } else {
                ToastUtils.showToast(json.optString("msg"));
            }
        } catch (JSONException e) {
            LogUtils.logError(e.getLocalizedMessage());
        }
    }

    @Override
    public void onBackClick() {
        super.onBackClick();
        finish();
    }

    /**
     * Static and independent of this screen's state. It writes a one-item message list with
     * unReadCount 1 through UserPrefs.setCurrentUserData. It also writes that item's detail
     * entries as a JSON array to the file for secretary id 1.
     */
    public static void createGuideMessages() {
        try {
            //小博消息列表
            JSONArray secs = new JSONArray();

            JSONObject firstGuide = new JSONObject();
            firstGuide.put("title", "");
            firstGuide.put("type", "1");
            firstGuide.put("content", "新用户指引");
            // Minute precision, for example "2024-05-01 09:30" in the yyyy-MM-dd HH:mm form.
            firstGuide.put("date", CommonUtils.formatDate("yyyy-MM-dd HH:mm", System.currentTimeMillis()));
            firstGuide.put("unReadCount", 1);

            secs.put(firstGuide);

            UserPrefs.setCurrentUserData(secs.toString());

            //具体消息内容
            JSONArray firstGuides = new JSONArray();

            JSONObject guide = new JSONObject();
            // Read back from the list entry so both stored records carry the same timestamp even
            // if the minute changes in between.
            guide.put("date", firstGuide.optString("date"));
            guide.put("msg_type", "text");
            guide.put("url_type", "-1");
            guide.put("image_url", "");
            guide.put("url", "");
            guide.put("title", "新用户指引");
            guide.put("content", "你好，欢迎来到优聘网，成为万千博友中的一员。优聘是一个靠谱的求职平台，为你推荐最适合的职位，帮助你最快地找到满意的工作" +
                    "~点击可以查看小博给你的几点提醒，一定要看哦~");
            guide.put("other_params", new JSONArray());
            guide.put("top_items", new JSONArray());
            guide.put("bottom_items", new JSONArray());

            firstGuides.put(guide);

            //写入文件
            FileUtils.writeTextFile(AppPaths.getSecretaryFilePath(1), firstGuides.toString());

        } catch (Exception e) {
            LogUtils.logError(e.getLocalizedMessage());
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        String phone = phoneInput.getText().toString();
        String password = passwordInput.getText().toString();

        // GONE removes the icon from the layout while the field is empty, and it comes back as
        // soon as there is text.
        clearUsernameIcon.setVisibility(TextUtils.isEmpty(phone) ? View.GONE : View.VISIBLE);
        clearPasswordIcon.setVisibility(TextUtils.isEmpty(password) ? View.GONE : View.VISIBLE);
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only when the sender was created, since it is built lazily on the first get-code tap.
        if (verifyCodeSender != null) {
            verifyCodeSender.resetCountdown();
        }
    }
}
