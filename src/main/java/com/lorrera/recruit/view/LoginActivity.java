/*
 * Login screen with two modes selected by the tag on loginTypeView: tag "1" means enterprise
 * username and password login, tag "2" means phone number plus SMS verification code. onCreate
 * attaches the presenter and builds the views, then handleIntentResult shows any bind or unbind
 * message and forces enterprise mode through switchLoginType. Taps in onClick hand the field text
 * to LoginPresenter for login or code sending, and the LoginView methods (loading dialog,
 * countdown, setLoginSuccess) are the hooks this view gives the attached presenter. In enterprise
 * mode setLoginSuccess saves or restores a username and password string in UserPrefs that expires
 * after 15 days.
 */
package com.lorrera.recruit.view;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorrera.basic.config.AppSwitchHelper;
import com.lorrera.basic.util.BasicPreferences;
import com.lorrera.recruit.R;
import com.lorrera.recruit.presenter.LoginPresenter;
import com.lorrera.recruit.utils.AppConfig;
import com.lorrera.recruit.utils.ModelFactory;
import com.lorrera.recruit.utils.UserPrefs;
import com.lorrera.recruit.utils.ColorClickableSpan;
import com.lorrera.recruit.utils.ToastUtils;
import com.lorrera.recruit.utils.CommonUtils;
import com.lorrera.recruit.view.contract.LoginView;
import com.lorrera.recruit.widget.BindCompanyAccountDialog;
import com.lorrera.recruit.widget.AuthDialog;

import java.util.Timer;
import java.util.TimerTask;

public class LoginActivity extends BaseActivity implements LoginView {
    /**
     * Holds the live instance from onCreate until onDestroy so other classes can reach it; it is
     * null outside that span.
     */
    public static Activity activity;
    // 登录功能相关
    private LoginPresenter presenter = null;
    private EditText userNameEdit;
    private EditText passwordEdit;
    private ImageView passwordToggle; // 密码可见开关
    private TextView loginTypeView;
    private TextView titleView;
    private TextView getCodeView;
    private TextView noticeView;
    /**
     * Together with lastBackPressTime this tracks the double-press exit in onKeyUp: the count is 0
     * before a first press and 1 while waiting for the second.
     */
    private int backPressCount = 0;           // 按键次数
    private long lastBackPressTime = 0;       // 上次按键时间（毫秒）
    /**
     * Seconds left on the resend countdown. requestVerifyCode and the end of the countdown reset
     * it to 60, and each timer tick shows it and then decrements it.
     */
    private int countdownSeconds = 60; // 验证码获取间隔的秒数
    private Timer codeTimer; // 获取验证码计时器
    /**
     * Whether passwordEdit shows plain text; only the eye toggle in onClick flips it.
     */
    private boolean passwordVisible = false; // 密码显示开关
    private String fromWhere = ""; // 判断来源

    /**
     * Opens this screen, passing fromWhere under the same extra key that onCreate reads back, and
     * sets the app switch run flag just as onResume does. A null activity makes it a no-op.
     */
    public static void start(Activity activity, String fromWhere) {
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(activity, LoginActivity.class);
        intent.putExtra("intent_key_which_come_from", fromWhere);
        activity.startActivity(intent);
        AppSwitchHelper.getInstance().setRunFlag(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.enp_activity_login);

        activity = this;

        Intent intent = getIntent();
        if (intent != null) {
            // getStringExtra returns null when the extra is absent, which replaces the empty
            // default.
            fromWhere = intent.getStringExtra("intent_key_which_come_from");
        }

        presenter = ModelFactory.getInstance().createLoginPresenter();
        // The presenter must be attached before the views are wired, because onClick calls login
        // and sendVerifyCode on it directly.
        presenter.attachView(this,this);

        // initViews must run first: handleIntentResult tags the edits and calls switchLoginType,
        // which both need the views found there.
        initViews();
        handleIntentResult();
    }

    private void initViews() {
        setTitleBar("", "我要求职", false, false, "#ffffff");

        // getRightText comes from the base title bar and may be null, so the switch-app icon is
        // set only when the view exists.
        if (getRightText() != null) {
            getRightText().setCompoundDrawablesRelativeWithIntrinsicBounds(R.mipmap.enp_switch_app_icon, 0, 0, 0);
        }

        titleView = (TextView) findViewById(R.id.tv_titleName);
        userNameEdit = (EditText) findViewById(R.id.et_userName);
        passwordEdit = (EditText) findViewById(R.id.et_userPwd);
        passwordToggle = (ImageView) findViewById(R.id.iv_userPwd_close);
        loginTypeView = (TextView) findViewById(R.id.tv_loginType);
        getCodeView = (TextView) findViewById(R.id.tv_getCode);
        noticeView = (TextView) findViewClickable(R.id.tv_notice, true);

        // 切换登录的类型
        loginTypeView.setTag(AppConfig.userType);

        // Login, dial, eye toggle, mode switch and get-code taps all land in onClick, which
        // dispatches on the view id.
        findViewById(R.id.btn_login).setOnClickListener(this);

        userNameEdit.addTextChangedListener(new InputTextWatcher(userNameEdit));

        findViewById(R.id.tv_call).setOnClickListener(this);

        passwordToggle.setOnClickListener(this);

        loginTypeView.setOnClickListener(this);
        getCodeView.setOnClickListener(this);
    }

    /**
     * 获取到来自其他页面的数据与跳转后逻辑处理
     */
    private void handleIntentResult() {
        Intent intent = getIntent();
        if (intent != null) {
            // Each known caller leaves a marker extra: the simple class name of
            // BindCompanyAccountDialog or AuthDialog after a bind, or "UNBIND_COMPANY" after an
            // unbind. Only the unbind case also clears the saved credentials.
            String simpleName = BindCompanyAccountDialog.class.getSimpleName();
            String intentFrom = intent.getStringExtra("BindCompanyAccount");
            // 绑定企业账号后返回登录页面
            if (TextUtils.equals(simpleName, intentFrom)) {
                showMessageDialog("绑定成功，请重新登录验证身份");
            } else if (TextUtils.equals(AuthDialog.class.getSimpleName(), intent.getStringExtra("BindPersonalAccount"))) {
                showMessageDialog("绑定成功，请重新登录验证身份");
            } else if (TextUtils.equals("UNBIND_COMPANY", intent.getStringExtra("BindCompanyAccount"))) {
                showMessageDialog("解绑成功，请重新登录账号");
                // Cleared before switchLoginType runs below, so setLoginSuccess(false) then finds
                // nothing to restore into the fields.
                UserPrefs.setLoginUserInfo("");     //清除免密登录内容
            }
        }

        // These tags are what InputTextWatcher branches on: "1" marks the username field and "2"
        // the password field.
        userNameEdit.setTag("1");    // 手机或者用户名
        passwordEdit.setTag("2");    // 验证码或密码
        // Setting "2" here overrides the AppConfig.userType tag from initViews, so the switch
        // below always lands in enterprise mode with tag "1".
        loginTypeView.setTag("2");      // 用户类型

        switchLoginType();      //切换登录的类型
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        int viewId = view.getId();
        // Sends the raw field text plus the mode tag. After setup the tag is "1" or "2"; "1" is
        // only a fallback for a null tag.
        if (viewId == R.id.btn_login) {
            // 执行登录操作
            presenter.login(userNameEdit.getText().toString(), passwordEdit.getText().toString(),
                    loginTypeView.getTag() != null ? loginTypeView.getTag().toString() : "1");
        } else if (viewId == R.id.iv_userPwd_close) {
            // 密码显示开关
            if (passwordVisible) {
                // Swapping the transformation method shows or hides the characters without
                // touching the text itself, and the eye icon follows the new state.
                passwordVisible = false;
                passwordToggle.setImageDrawable(getResources().getDrawable(R.mipmap.enp_eye_off));
                passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
            } else {
                passwordVisible = true;
                passwordToggle.setImageDrawable(getResources().getDrawable(R.mipmap.enp_eye_on));
                passwordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            }
        } else if (viewId == R.id.tv_call) {
            // 拨打客服电话
            Uri uri = Uri.parse("tel:4000000000");
            // ACTION_DIAL only opens the dialer with the number filled in; the user still places
            // the call, so no call permission is needed.
            Intent intent = new Intent(Intent.ACTION_DIAL, uri);
            startActivity(intent);
        } else if (viewId == R.id.tv_loginType) {
            // 切换登录的类型
            switchLoginType();
        } else if (viewId == R.id.tv_getCode) {
            // 发送验证码
            requestVerifyCode();
        } else if (viewId == R.id.tv_notice) {
        }
    }

    /**
     * Does nothing but show a toast when there is no network. Otherwise the countdown is reset to
     * 60 before the request, so the next countdown starts full.
     */
    private void requestVerifyCode() {
        if (CommonUtils.isNetworkAvailable()) {
            countdownSeconds = 60;

            // 请求发送验证码到手机
            presenter.sendVerifyCode(userNameEdit);
        } else {
            ToastUtils.showToast("无法获取网络");
        }
    }

    /**
     * 切换登录的类型
     */
    private void switchLoginType() {
        // Each call reverses the last: tag "1" switches to SMS code mode and tag "2" to enterprise
        // mode. Each branch resets hints, length filters, input types, visibility, the mode text
        // and AppConfig.userType together; a null tag or any other value leaves everything
        // unchanged.
        if (loginTypeView.getTag() != null) {
            if (TextUtils.equals("1", com.app.lorrera.utils.CommonUtils.getViewTag(loginTypeView))) {
                // 切换为验证码登录（个人登录）
                loginTypeView.setTag("2");
                titleView.setText("验证码登录");
                noticeView.setText("新用户验证通过后，自动注册账号免密登录");
                noticeView.setVisibility(View.INVISIBLE);
                userNameEdit.setHint("请输入手机号");
                passwordEdit.setHint("输入验证码");

                // Allows 11 digits for the phone and 6 for the code. setFilters replaces the whole
                // array, so the 30 and 18 limits of enterprise mode are dropped.
                userNameEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});
                passwordEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
                userNameEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
                passwordEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
                getCodeView.setVisibility(View.VISIBLE);
                userNameEdit.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.enp_login_icon_input_phone, 0, 0, 0);
                passwordToggle.setVisibility(View.GONE);
                // Both fields are emptied so restored enterprise credentials never carry over into
                // the SMS form.
                userNameEdit.setText("");
                passwordEdit.setText("");

                loginTypeView.setText("企业账号登录");
                AppConfig.userType = "2";
            } else if (TextUtils.equals("2", com.app.lorrera.utils.CommonUtils.getViewTag(loginTypeView))) {
                // 切换为密码登录（企业登录）
                loginTypeView.setTag("1");
                titleView.setText("企业账号登录");

                noticeView.setVisibility(View.VISIBLE);

                String first = "无账号，请联系企业HR分配子账号或";
                String second = "注册企业";
                // The click handler builds the registration URL from AppConfig's mobile base plus
                // a p_phone value, which is the job-seeker phone when a job-seeker token is stored
                // and empty otherwise, then opens it in X5WebViewActivity under the "url" extra.
                ColorClickableSpan.applyClickableSpan(noticeView, first, second, "", value -> {
                    StringBuilder registrationUrlStringBuilder = new StringBuilder();
                    registrationUrlStringBuilder.append(AppConfig.getMobileUrl());
                    registrationUrlStringBuilder.append("register&p_phone=");
                    registrationUrlStringBuilder.append(!TextUtils.isEmpty(BasicPreferences.getJobSeekerToken()) ? (BasicPreferences.getJobSeekerPhone()) : "");
                    CommonUtils.startActivity(LoginActivity.this, X5WebViewActivity.class, "url", registrationUrlStringBuilder.toString());
                });

                userNameEdit.setHint("请输入用户名");
                passwordEdit.setHint("请输入密码");
                loginTypeView.setText("手机验证码登录");
                passwordEdit.setHint("请输入密码");
                userNameEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(30)});
                passwordEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(18)});
                userNameEdit.setInputType(InputType.TYPE_CLASS_TEXT);
                // Combining TYPE_CLASS_TEXT with the password variation masks the password as it
                // is typed; the eye toggle can unmask it later.
                passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
                getCodeView.setVisibility(View.GONE);
                passwordToggle.setVisibility(View.VISIBLE);
                userNameEdit.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.enp_login_icon_user, 0, 0, 0);

                AppConfig.userType = "1";

                // Restores any saved username and password into the freshly shown fields. It must
                // come after the tag becomes "1", because setLoginSuccess returns at once in any
                // other mode.
                setLoginSuccess(false);
            }
        }

    }

    /**
     * 免密登录
     * @param isWriteFlag 是否写入本地信息，对本地进行读写操作
     */
    @Override
    public void setLoginSuccess(boolean isWriteFlag) {
        // Enterprise mode only. With true it saves the fields; with false it clears both fields
        // and restores a saved entry younger than 15 days, erasing any older or unreadable one.
        if (!TextUtils.equals("1", com.app.lorrera.utils.CommonUtils.getViewTag(loginTypeView))) {
            return;
        }

        // Saved layout: a fixed three-character prefix, the username, '#', the current time as 13
        // millisecond digits, then the password with no separator.
        if (isWriteFlag) {
            // 写入操作
            UserPrefs.setLoginUserInfo("sda" + userNameEdit.getText().toString() + "#" + System.currentTimeMillis() + passwordEdit.getText().toString());
        } else {
            // 读取操作
            userNameEdit.setText("");
            passwordEdit.setText("");
            String loginUserInfo = UserPrefs.getLoginUserInfo();
            if (!TextUtils.isEmpty(loginUserInfo)) {
                // Parsing relies on exactly 13 digits after the last '#'. Example:
                // "sdahr01#1234567890123abc" has '#' at index 7, so the time is chars 8 to 20, the
                // username is chars 3 to 6 ("hr01") and the password is everything from index 21
                // ("abc").
                int i = loginUserInfo.lastIndexOf('#');
                String time = loginUserInfo.substring(i + 1, i + 14);
                if (!TextUtils.isEmpty(time)) {
                    try {
                        long l = Long.parseLong(time);
                        // 1000*3600*24*15 = 1,296,000,000 ms (15 days), still inside int range.
                        // Entries at least that old are wiped instead of being shown.
                        if (System.currentTimeMillis() - l < 1000 * 3600 * 24 * 15) {
                            userNameEdit.setText(loginUserInfo.substring("sda".length(), i));
                            passwordEdit.setText(loginUserInfo.substring(i + 14, loginUserInfo.length()));
                        } else {
                            UserPrefs.setLoginUserInfo("");
                        }
                    } catch (NumberFormatException e) {
                        // A time slice that is not a number also wipes the entry, so the next read
                        // does not fail the same way.
                        e.printStackTrace();
                        UserPrefs.setLoginUserInfo("");
                    }
                }
            }
        }
    }

    /**
     * 发送验证码到手机后，点击无法使用
     */
    @Override
    public void startCountDown() {
        // Reuses a live Timer or creates a new one. The task first fires after one second and then
        // every second. Each tick hops to the UI thread, because a TimerTask runs on the Timer's
        // own thread, which must not touch views.
        if (codeTimer == null) {
            codeTimer = new Timer();
        }
        // 执行计时器
        codeTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (countdownSeconds > 0) {
                            // Shows the value and then decrements it, so the text counts from 60
                            // down to 1 over 60 ticks while the view stays disabled and grey.
                            getCodeView.setText(countdownSeconds-- + "秒后可重新获取");
                            getCodeView.setEnabled(false);
                            getCodeView.setTextColor(ContextCompat.getColor(LoginActivity.this, R.color.enp_color_base_font_secondary));
                        }

                        // 计时完毕
                        if (countdownSeconds == 0) {
                            // 设置为可以点击的状态
                            getCodeView.setEnabled(true);
                            // Reached on the same tick that showed 1: the view is re-enabled, the
                            // count goes back to 60, and the timer is cancelled and dropped. A
                            // cancelled Timer cannot schedule again, so the next startCountDown
                            // creates a fresh one.
                            getCodeView.setText("重新获取");
                            getCodeView.setTextColor(ContextCompat.getColor(LoginActivity.this, R.color.enp_color_base_font));
                            countdownSeconds = 60;
                            codeTimer.cancel();
                            codeTimer = null;
                        }
                    }
                });
            }
        }, 1000, 1000);
    }

    /**
     * 监听有谁在輸入内容
     */
    private class InputTextWatcher implements TextWatcher {
        private EditText editText;

        public InputTextWatcher(EditText editText) {
            this.editText = editText;
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Branches on the tag set in handleIntentResult; only userNameEdit has this watcher
            // attached.
            if (editText.getTag() != null && editText.getTag().toString().equals("1")) {
                int length = editText.getText().length();
            } else if (editText.getTag() != null && editText.getTag().toString().equals("2")) {
                int length = editText.getText().length();

            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void hideLoading() {
        super.dismissLoadingDialog();
    }

    @Override
    public void showLoading(String msg) {
        // Always shows the fixed "登录中..." text, whatever msg is passed.
        super.showLoadingDialog(this, "登录中...");
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // While the soft-input state is unspecified, a back press only sets the keyboard
                // to hidden and consumes the key. After that, a press opens a two-second window
                // with a toast. A second press inside 2000 ms resets the counter and moves the
                // whole task to the background instead of finishing. A later press opens a new
                // window.
                if (getWindow().getAttributes().softInputMode == WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED) {
                    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                    return true;
                } else {
                    if (backPressCount == 0) {
                        lastBackPressTime = System.currentTimeMillis();
                        backPressCount++;
                        ToastUtils.showToast("再按一次退出云帆求职");
                    } else if (backPressCount > 0 && (System.currentTimeMillis() - lastBackPressTime) < 2000) {
                        backPressCount = 0;
                        lastBackPressTime = 0L;
                        moveTaskToBack(true);
                    } else {
                        backPressCount = 0;
                        lastBackPressTime = System.currentTimeMillis();
                        backPressCount++;
                        ToastUtils.showToast("再按一次退出云帆求职");
                    }
                }
                break;
            default:
                return super.onKeyUp(keyCode, event);
        }
        return false;
    }

    @Override
    public void onRightClick() {
        super.onRightClick();
        // Hands this activity to the job-seeker app switch from AppSwitchHelper.
        AppSwitchHelper.getInstance().getJobSeekerApp().request(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Sets the run flag again each time the screen comes back to the foreground, matching
        // start().
        AppSwitchHelper.getInstance().setRunFlag(true);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Drops the presenter and clears the static instance before base teardown, so neither
        // outlives this activity.
        presenter = null;
        activity = null;
        super.onDestroy();
    }

    /**
     * Left empty so default back handling never finishes this screen; onKeyUp handles the back
     * key.
     */
    @Override
    public void onBackPressed() {

    }
}
