/*
 * Runs the login screen, which has two modes chosen by loginType: account and password, or phone
 * number and verification code. Credentials go to LoginPresenter. Every static startLogin overload
 * ends in startLoginForResult, which first calls OneKeyLoginHelper.requestAuthorize and opens a
 * login screen only from its callbacks. saveLoginResult is a static helper that writes a login
 * response into UserPrefs and caches and then calls NimManager. Back presses are counted in static
 * fields, and the static currentActivity lets static code finish the live instance.
 */
package com.app.lorrera.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.lorrera.R;
import com.app.lorrera.data.DataManager;
import com.app.lorrera.user.LoginPresenter;
import com.app.lorrera.utils.ApiUrlBuilder;
import com.app.lorrera.utils.CommonUtils;
import com.app.lorrera.utils.JobUtils;
import com.app.lorrera.utils.NimManager;
import com.app.lorrera.utils.OneKeyLoginHelper;
import com.app.lorrera.utils.ToastUtils;
import com.app.lorrera.utils.UserPrefs;
import com.app.lorrera.utils.VerifyCodeSender;
import com.app.lorrera.widget.CommonHintDialog;
import com.app.lorrera.widget.ProgressDialog;
import com.app.lorrera.widget.QqLoginDialog;
import com.crypto.digest.Encryptor;
import com.lorrera.basic.config.AppSwitchHelper;
import com.lorrera.basic.thirdpart.wechat.WeChatSdk;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements TextWatcher {
    //返回键重复控制
    private static int backPressCount;
    /**
     * Time in milliseconds of the press that opened the current two-second exit window, or 0 after
     * a reset.
     */
    private static long lastBackPressTime;

    /**
     * Created in onCreate before initData, because initData calls setCredentials on it.
     */
    private LoginPresenter presenter = null;

    /**
     * 来自哪个界面
     */
    private String comeFromActivity = "";

    /**
     * 传入的url
     */
    private String url = "";

    private Button loginButton;
    private TextView titleText, describeText, loginTypeText, verifyCodeText, registerText, forgetPasswordText, protocolText, oneKeyLoginText;
    private EditText usernameInput, passwordInput;
    private ImageView clearUsernameView, clearPasswordView;
    private LinearLayout otherLoginArea;

    /**
     * 账号登录方式：0账号密码登录 1手机验证码登录 默认手机验证码登录
     */
    private String loginType = "1";

    //验证码获取定时任务
    private VerifyCodeSender verifyCodeTimer;

    //当前的Activity实例
    public static Activity currentActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Set before the views are built so the static handleBackPress can finish this instance;
        // onDestroy sets it back to null.
        currentActivity = this;
        presenter = new LoginPresenter(this);
        // initView must run before initData, because initData writes into usernameInput and
        // clearUsernameView, which initView looks up.
        initView();
        initData();
        initStatusBar(R.color.color_ffffff);
    }

    public static void startLogin(Object context) {
        // A requestCode of 0 makes startLoginForResult use startActivity, not
        // startActivityForResult.
        startLogin(context, 0);
    }

    public static void startLogin(Object context, int requestCode) {
        startLogin(context, "", "", requestCode);
    }

    public static void startLogin(Object context, boolean clearParentActivityFlag) {
        // Uses a bare intent, without the FLAG_ACTIVITY_CLEAR_TOP that the attribute overload
        // adds. When the flag is true, it finishes the calling activity after the launch.
        startLoginForResult(context, new Intent(CommonUtils.getActivity(context), LoginActivity.class), 0, clearParentActivityFlag, null);
    }

    public static void startLogin(Object context, String attribute, String attributeValue, int requestCode) {
        Intent intent = new Intent(CommonUtils.getActivity(context), LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The extra is added only when both key and value are non-empty, so the "" and "" defaults
        // add nothing.
        if (!TextUtils.isEmpty(attribute) && !TextUtils.isEmpty(attributeValue))
            intent.putExtra(attribute, attributeValue);
        startLogin(context, intent, requestCode);
    }

    public static void startLogin(Object context, Intent intent, int requestCode) {
        startLogin(context, intent, requestCode, null);
    }

    public static void startLogin(Object context, int requestCode, LoginPresenter.LoginErrorCallback loginErrorCallback) {
        startLogin(context, new Intent(CommonUtils.getActivity(context), LoginActivity.class), requestCode, loginErrorCallback);
    }

    public static void startLogin(Object context, Intent intent, int requestCode, LoginPresenter.LoginErrorCallback loginErrorCallback) {
        startLoginForResult(context, intent, requestCode, false, loginErrorCallback);
    }

    /**
     * context may be an Activity or a Fragment. CommonUtils.getActivity resolves the Activity used
     * for the dialog, the launch and finish. A Fragment context makes the Fragment itself receive
     * the result, and loginErrorCallback is null for most overloads.
     */
    public static void startLoginForResult(Object context, Intent intent, int requestCode, boolean clearParentActivity, LoginPresenter.LoginErrorCallback loginErrorCallback) {
        // Clears any pending first back press, so a press left over from an earlier screen cannot
        // count as the second press here.
        backPressCount = 0;
        lastBackPressTime = 0;
        AppSwitchHelper.getInstance().setRunFlag(false);

        Activity activity = CommonUtils.getActivity(context);
        ProgressDialog progressDialog = null;
        // No progress dialog is shown when the caller is WelcomeActivity; the check compares
        // simple class names.
        if (activity != null && !TextUtils.equals(activity.getClass().getSimpleName(), WelcomeActivity.class.getSimpleName())) {
            progressDialog = new ProgressDialog(activity, "加载中");
            progressDialog.show();
        }

        // Lambdas need an effectively final variable, and progressDialog is reassigned above.
        ProgressDialog finalProgressDialog = progressDialog;

        OneKeyLoginHelper.requestAuthorize(activity, false, (code, result) -> {
                    if (finalProgressDialog != null) {
                        finalProgressDialog.dismiss();
                    }
                    // The dialog is dismissed on every code first. With code 1000 this callback
                    // returns without opening the screen, and the second callback handles the
                    // login.
                    if (1000 == code) return;
                    if (activity == null) return;
                    // With requestCode 0 the intent starts plainly, even from a Fragment. A
                    // nonzero code with a context that is neither a Fragment nor an Activity
                    // launches nothing.
                    if (requestCode == 0) {
                        activity.startActivity(intent);
                    } else if (context instanceof Fragment) {
                        ((Fragment) context).startActivityForResult(intent, requestCode);
                    } else if (context instanceof Activity) {
                        activity.startActivityForResult(intent, requestCode);
                    }
                    if (clearParentActivity) {
                        activity.finish();
                    }

                }, (code, result) -> {
                    Log.d("slin", "code " + code + " result = " + result);
                    // Code 1000 hands result to loginWithFlashToken, together with the caller's
                    // error callback.
                    if (code == 1000) {
                        new LoginPresenter(activity).loginWithFlashToken(result, loginErrorCallback);
                    } else if (code == 1011) {
                        CommonUtils.startActivity(activity, LoginActivity.class);
                        if (activity != null) {
                            activity.finish();
                        }
                    } else {
                        // For any other code, result is parsed as JSON and its innerDesc is shown.
                        // If result is not JSON, only the stack trace is printed and no toast
                        // appears.
                        OneKeyLoginHelper.setDebugMode(false);
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            ToastUtils.showToast(jsonObject.optString("innerDesc"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                }
        );
    }

    @Override
    public void onBackClick() {
        super.onBackClick();
        // Sends the title bar back button into the same double-press exit logic.
        onBackPressed();
    }

    /**
     * Sets every mode-dependent hint, input type, icon, text and visibility from loginType. It
     * runs at the end of initView and on each mode toggle, so a new mode-specific view must be
     * updated here too.
     */
    private void refreshLoginView() {
        boolean isUserPasswordLogin = "0".equals(loginType);
        usernameInput.setHint(isUserPasswordLogin ? "手机号/邮箱/用户名" : "请输入手机号");
        passwordInput.setHint(isUserPasswordLogin ? "输入密码" : "请输入验证码");
        //账号密码登录时不用显示验证码获取按钮，手机验证码登录显示
        verifyCodeText.setVisibility(isUserPasswordLogin ? View.GONE : View.VISIBLE);
        //账号登录方式：0账号密码登录 1手机验证码登录
        loginTypeText.setText(isUserPasswordLogin ? "手机验证码登录" : "账号和密码登录");
        usernameInput.setInputType(isUserPasswordLogin ? InputType.TYPE_CLASS_TEXT:InputType.TYPE_CLASS_NUMBER);
        // Password mode combines TYPE_CLASS_TEXT with the password variation so the characters are
        // masked. Code mode uses plain numeric input for the code.
        passwordInput.setInputType(isUserPasswordLogin ? InputType.TYPE_TEXT_VARIATION_PASSWORD|InputType.TYPE_CLASS_TEXT:InputType.TYPE_CLASS_NUMBER);
        passwordInput.setCompoundDrawablesRelativeWithIntrinsicBounds(isUserPasswordLogin ? R.mipmap.sign_password_icon : R.mipmap.sign_verify_icon, 0, 0, 0);
        // The third-party login area appears only in code mode. INVISIBLE keeps its space, so the
        // layout does not jump when the mode changes.
        otherLoginArea.setVisibility(isUserPasswordLogin ? View.INVISIBLE : View.VISIBLE);
        registerText.setVisibility(isUserPasswordLogin ? View.VISIBLE : View.INVISIBLE);
        forgetPasswordText.setVisibility(isUserPasswordLogin ? View.VISIBLE : View.GONE);
        protocolText.setVisibility(isUserPasswordLogin ? View.GONE : View.VISIBLE);
        protocolText.setText(CommonUtils.fromHtml("进入汇博表示您同意<font color=#222222>《汇博用户协议》</font>"));
        titleText.setText(isUserPasswordLogin ? ("欢迎来到" + getString(R.string.app_name)) : "验证码登录/注册");
        forgetPasswordText.setText(CommonUtils.fromHtml("忘记密码<font color=#999999>,点击这里>></font>"));
        loginButton.setText(isUserPasswordLogin ?"立即登录":"登录/注册");
    }

    /**
     * 微信登录
     */
    private void wechatLogin() {
        // If WeChat is installed, sends an OAuth request with the snsapi_userinfo scope. Otherwise
        // a dialog offers to open the download page in a browser.
        if (WeChatSdk.api.isWXAppInstalled()) {
            // send oauth request
            final SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            req.state = "carjob_wx_login";
            WeChatSdk.api.sendReq(req);
        } else {
            final CommonHintDialog hintDialog = new CommonHintDialog(this, "你尚未安装微信,是否现在下载安装");
            hintDialog.show();
            hintDialog.setListener(new CommonHintDialog.HintDialogListener() {
                @Override
                public void onConfirm() {
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");
                    Uri content_url = Uri.parse("http://weixin.qq.com/m");
                    intent.setData(content_url);
                    startActivity(intent);
                }

                @Override
                public void onCancel() {
                }
            });
        }
    }

    /**
     * findViewAndBindClick binds each view to this activity's onClick, so every id handled there
     * must be bound here. Both inputs share this activity as their TextWatcher.
     */
    public void initView() {
        initTitleBar();
        setTitleBarBackground(R.color.white);
        setBackVisible(false);
        setTitleRight(true, "我要招人");
        if (getTitleBarRight() != null)
            getTitleBarRight().setCompoundDrawablesRelativeWithIntrinsicBounds(R.mipmap.enp_switch_app_icon, 0, 0, 0);
        usernameInput = (EditText) findView(R.id.et_username);
        passwordInput = (EditText) findView(R.id.et_password);
        titleText = (TextView) findView(R.id.tv_titleName);
        describeText = (TextView) findView(R.id.tv_loginDescribe);
        protocolText = (TextView) findViewAndBindClick(R.id.tv_userProtocol, true);
        loginTypeText = (TextView) findViewAndBindClick(R.id.tv_loginType, true);
        verifyCodeText = (TextView) findViewAndBindClick(R.id.tv_getVerificationCode, true);
        registerText = (TextView) findViewAndBindClick(R.id.tv_register, true);
        forgetPasswordText = (TextView) findViewAndBindClick(R.id.tv_forgetPassword, true);
        clearUsernameView = (ImageView) findViewAndBindClick(R.id.iv_clearUsername, true);
        clearPasswordView = (ImageView) findViewAndBindClick(R.id.iv_clearPassword, true);
        loginButton = (Button) findViewAndBindClick(R.id.btn_login, true);
        otherLoginArea = (LinearLayout) findView(R.id.ll_otherLoginArea);
        oneKeyLoginText = (TextView) findViewAndBindClick(R.id.tv_oneKeyLogin, true);
        findViewAndBindClick(R.id.tv_loginForQQ, true);
        findViewAndBindClick(R.id.tv_loginForWeiXin, true);

        usernameInput.addTextChangedListener(this);
        passwordInput.addTextChangedListener(this);

        /* 隐藏描述文本 */
        describeText.setVisibility(View.INVISIBLE);
        // Runs last, because it touches almost every view found above.
        refreshLoginView();
    }


    private void login() {
        // Empty checkType, name and token mean a plain login without the extra check fields.
        submitLogin("", "", "");
    }

    private void initData() {
        String username = UserPrefs.getUsername();
        comeFromActivity = getIntent().getStringExtra("comeFromThatActivity");
        usernameInput.setText(username);
        // Puts the cursor after the prefilled saved username.
        usernameInput.setSelection(usernameInput.length());
        clearUsernameView.setVisibility(TextUtils.isEmpty(username)?View.GONE:View.VISIBLE);
        url = getIntent().getStringExtra("url");
        // The origin and url extras may be null when the starter did not set them; they are passed
        // on as they are.
        presenter.setCredentials(comeFromActivity, url);
    }

    /**
     * 保存登录结果
     */
    public static void saveLoginResult(JSONObject data) {
        // Null data stores nothing. NimManager.login runs last, after saveLoginInfo has stored
        // the token and qcloud fields.
        if (data == null) return;
        // With no resume, the cached resume is overwritten with an empty string.
        if (!data.optBoolean("has_resume")) { // 无简历
            DataManager.getInstance().getResumeCache().saveResume("");
        }
        UserPrefs.setResumeFlag(data.optBoolean("has_resume"));
        JSONObject chcehObject = data.optJSONObject("chceh_resume_expet");
        if (chcehObject != null && !TextUtils.isEmpty(chcehObject.optString("start_work"))) {
            UserPrefs.setGuideRecommendData(chcehObject.toString());
        }
        // The flag is true only for the exact string "1"; a missing key gives "" through optString
        // and so false.
        UserPrefs.setAutoPhrasesFlag(data.optString("msg_template_auto").equals("1"));
        UserPrefs.saveUserInfo(data.optJSONObject("rend_data"));
        UserPrefs.saveLoginInfo(data.optString("token"),
                data.optBoolean("has_resume"),
                data.optString("is_open").equals("1"),
                data.optString("mobile_phone"), data.optString("email"),
                data.optString("qcloud_identifier"), data.optString("qcloud_usersig"));//保存腾讯云相关参数
        JobUtils.saveCache("18", data.optString("is_register"));
        NimManager.getInstance().login();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Only ids bound through findViewAndBindClick in initView reach this switch.
        switch (v.getId()) {
            case R.id.btn_login://登录
                login();
                break;
            case R.id.tv_loginForQQ://QQ登录
                if(CommonUtils.isAppInstalled("com.tencent.mobileqq")){
                    new QqLoginDialog(this).show();
                }else {
                    ToastUtils.showToast("未检测到QQ,请安装后登录");
                }
                break;
            case R.id.tv_loginForWeiXin://微信登录
                wechatLogin();
                break;
            case R.id.tv_register://注册
                // Finishes any live MainActivity before opening registration.
                if (MainActivity.sInstance != null)
                    MainActivity.sInstance.finish();
                CommonUtils.startActivity(this, RegisterActivity.class, "comeFromThatActivity", LoginActivity.class.getSimpleName());
                break;
            case R.id.tv_forgetPassword:
                Intent forgetIntent = new Intent(this, ForgetPwdHtmlActivity.class);
                forgetIntent.putExtra("url", ApiUrlBuilder.buildMobileUrl() + "forgetpassword");
                forgetIntent.putExtra("comeFromThatActivity", LoginActivity.class.getSimpleName());
                startActivity(forgetIntent);
                break;
            case R.id.iv_clearUsername://清空账号
                usernameInput.setText("");
                break;
            case R.id.iv_clearPassword://清空密码
                passwordInput.setText("");
                break;
            case R.id.tv_loginType:
                // The keyboard is hidden and the second field cleared before the mode flips, so a
                // typed code is not carried into the password field or the other way round.
                hideKeyboard();
                passwordInput.setText("");
                // Toggles between "0" and "1". Any value other than "0" becomes "0".
                loginType = "0".equals(loginType) ? "1" : "0";
                refreshLoginView();
                break;
            case R.id.tv_getVerificationCode:
                //获取验证码
                String mobile = usernameInput.getText().toString().trim();
                // Created on the first request and reused, so later taps reach the same sender
                // bound to verifyCodeText.
                if(verifyCodeTimer == null){
                    verifyCodeTimer = new VerifyCodeSender(this, verifyCodeText);
                }
                // The forced-registration value is set before every send.
                verifyCodeTimer.setForceRegistered("1");
                verifyCodeTimer.sendVerifyCode(mobile);
                break;
            case R.id.tv_oneKeyLogin://一键登录
                // One-tap login from this screen. If the first callback gets any code but 1000, a
                // toast is shown and the auth page is closed. On 1000 the second callback logs in
                // with an error callback that shows the message.
                OneKeyLoginHelper.requestAuthorize(this, false, (code, result) -> {
                    if (1000 != code) {
                        ToastUtils.showToast("未检测到手机号，暂时无法一键登录");
                        OneKeyLoginHelper.finishAuthPage();
                    }
                }, (code, result) -> {
                    Log.d("slin", "code " + code + " result = " + result);
                    if (code == 1000) {
                        new LoginPresenter(this).loginWithFlashToken(result, new LoginPresenter.LoginErrorCallback() {
                            @Override
                            public void onError(String message) {
                                OneKeyLoginHelper.setDebugMode(false);
                                ToastUtils.showToast(message);
                            }
                        });
                    } else {
                        OneKeyLoginHelper.setDebugMode(false);
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            ToastUtils.showToast(jsonObject.optString("innerDesc"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
                break;
            case R.id.tv_userProtocol:
                // Opens the user agreement in X5WebView, with the show_top extra set to "1".
                Intent intent = new Intent(this, X5WebView.class);
                intent.putExtra("url", ApiUrlBuilder.buildMobileUrl() + "lorrera_protocol");
                intent.putExtra("show_top", "1");
                intent.putExtra("comeFromThatActivity", LoginActivity.class.getSimpleName());
                startActivity(intent);
                break;
            default:
                break;
        }
    }


    /***
     * @description 提交登录请求
     */
    private void submitLogin(String checkType, String name, String token) {
        // Both empty checks come before any encryption, so an empty field never reaches the
        // presenter.
        boolean isUserPasswordLogin = "0".equals(loginType);
        String userName = usernameInput.getText().toString();
        String password = passwordInput.getText().toString();
        // 检验输入项合法性
        if (TextUtils.isEmpty(userName)) {
            showTipDialog(isUserPasswordLogin ? "请输入用户名" : "请输入手机号");
            return;
        }
        if (TextUtils.isEmpty(password)) {
            showTipDialog(isUserPasswordLogin ? "请输入密码" : "请输入验证码");
            return;
        }
        //账号密码登录时用密码生成pwd，验证码登录时用手机号生成pwd
        String content = isUserPasswordLogin ? password : userName;
        Encryptor encryptor = new Encryptor();
        // Keeps the 16 characters at indices 8 to 23 of the encrypted string. The string must be
        // at least 24 characters long, or substring throws.
        content = encryptor.encrypt(content).substring(8, 24);

        HashMap<String, String> urlParams = new HashMap<>();
        urlParams.clear();
        urlParams.put("username", userName);
        urlParams.put("pwd", content);
        // vcode always carries the second field's text, even in password mode. thirdtype carries
        // loginType, so both modes send the same set of keys.
        urlParams.put("vcode", passwordInput.getText().toString());
        urlParams.put("thirdtype", loginType);
        urlParams.put("checkType", checkType);
        urlParams.put("check_user_name", name);
        urlParams.put("check_token", token);
        // The second argument, the error callback, is null here.
        presenter.login(urlParams, null);

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Runs for edits in either field and recomputes both clear icons.
        clearUsernameView.setVisibility(TextUtils.isEmpty(usernameInput.getText().toString()) ? View.GONE : View.VISIBLE);
        // The password clear icon shows only in password mode (loginType "0") and only when the
        // field has text.
        clearPasswordView.setVisibility(TextUtils.isEmpty(passwordInput.getText().toString())||!"0".equals(loginType) ? View.GONE : View.VISIBLE);
    }

    @Override
    public void afterTextChanged(Editable s) {

    }


    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The back key is handled here only when there is no parent activity. It returns false
        // without calling super, so the default back handling is skipped on this path.
        if (!CommonUtils.hasParentActivity(this) && KeyEvent.KEYCODE_BACK == keyCode) {
            handleBackPress();
            return false;
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * 两秒内连续点击两次返回键退出
     */
    private static void handleBackPress() {
        // The first press opens a two-second window. Example: a press at t=1000 sets count 1 and
        // shows a toast. A press at t=2500 (1500 ms later) exits. A press at t=3500 (2500 ms
        // later) goes to the last branch and starts a new window at 3500.
        if (backPressCount == 0) {
            lastBackPressTime = System.currentTimeMillis();
            backPressCount++;
            ToastUtils.showToast("再按一次退出汇博招聘");
        } else if (backPressCount > 0 && System.currentTimeMillis() - lastBackPressTime < 2000) {
            backPressCount = 0;
            lastBackPressTime = 0;
            // Exiting finishes MainActivity if it is still alive, then the live login screen, then
            // the one-tap auth page.
            if (MainActivity.sInstance != null && !MainActivity.sInstance.isFinishing())
                MainActivity.sInstance.finish();
            if (currentActivity != null) currentActivity.finish();
            OneKeyLoginHelper.finishAuthPage();
        } else {
            backPressCount = 0;
            lastBackPressTime = System.currentTimeMillis();
            backPressCount++;
            ToastUtils.showToast("再按一次退出汇博招聘");
        }

    }

    @Override
    public void onTitleRightClick() {
        super.onTitleRightClick();
        //招聘端未登录时先去登录，已登录直接进入招聘端主页
        String token = com.lorrera.recruit.utils.UserPrefs.getAccountToken();
        if (TextUtils.isEmpty(token)) {
            startActivity(new Intent(this, com.lorrera.recruit.view.LoginActivity.class));
        } else {
            Intent intent = new Intent(this, com.lorrera.recruit.view.MainActivity.class);
            // Clearing the task makes the recruit main screen the only one in the new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }
        // Finishes this screen on both branches.
        finish();
    }


    @Override
    public void onBackPressed() {
        handleBackPress();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the static reference so handleBackPress does not hold or finish a destroyed
        // screen.
        currentActivity = null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Run flag is set to false on every resume, as startLoginForResult also does before
        // launching.
        AppSwitchHelper.getInstance().setRunFlag(false);
    }
}
