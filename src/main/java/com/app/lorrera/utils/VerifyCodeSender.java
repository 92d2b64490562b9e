/*
 * Sends a verification code request for a phone number after local checks, then runs a 60-second
 * countdown on a TextView that also acts as the send button. The view's enabled flag is the guard:
 * a disabled view blocks new sends, and the countdown keeps it disabled until the time runs out.
 * Timer ticks run off the main thread, so every view change is posted back through the activity's
 * UI thread. secondsLeft and countdownTimer are the state those ticks share with resetCountdown.
 */
package com.app.lorrera.utils;

import android.app.Activity;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.widget.TextView;

import com.app.lorrera.NetWorkRequest;
import com.app.lorrera.R;
import com.app.lorrera.callback.StringCallback;
import com.crypto.digest.Encryptor;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * 发送验证码，在这里统一做本地校验
 */
public class VerifyCodeSender {
    private Activity activity;
    private TextView countdownView;
    /**
     * Counts down from 60 and is set back to 60 whenever a countdown ends or is reset.
     */
    private int secondsLeft = 60;
    /**
     * Non-null only while a countdown runs; startCountdown checks it so a second timer is never
     * started.
     */
    private Timer countdownTimer;
    /**
     * The color restored on the view when the countdown finishes.
     */
    private int textColorRes = R.color.base_color;
    private String forceRegistered;

    public VerifyCodeSender(Activity activity, TextView countdownView) {
        this.activity = activity;
        this.countdownView = countdownView;
    }

    public VerifyCodeSender(Activity activity, TextView countdownView, int textColorRes) {
        this.activity = activity;
        this.countdownView = countdownView;
        this.textColorRes = textColorRes;
    }


    /**
     * 发送验证码
     *
     * @param phone 手机号
     */
    public void sendVerifyCode(String phone) {
        sendVerifyCodeWithCallback(phone, null);
    }

    /**
     * 非空时请求参数 force_registered 为 1，否则为 0
     * @param forceRegistered
     */
    public void setForceRegistered(String forceRegistered) {
        this.forceRegistered = forceRegistered;
    }

    /**
     * 发送验证码
     *
     * @param phone    手机号
     * @param callback 请求错误回调
     */
    public void sendVerifyCodeWithCallback(final String phone, final ErrorCallback callback) {
        // A disabled view means a countdown is still running, so the request is ignored.
        if (!countdownView.isEnabled()) {
            return;
        }
        if (!checkPhoneNumber(phone)) return;
        HashMap<String, String> localParams = new HashMap<>();
        localParams.put("mobile", phone);
        // The same timestamp string is sent as sign_time and also goes into the signed text.
        localParams.put("sign_time", String.valueOf(System.currentTimeMillis()));
        Encryptor encryptor = new Encryptor();
        // The signed text is the phone, then sign_time, then a fixed suffix; phone 13800000000
        // with sign_time 1000 gives 138000000001000 followed by the suffix.
        String securityCode = encryptor.encrypt(phone + localParams.get("sign_time") + "SIGN_SALT_PLACEHOLDER");
        // Only characters 8 to 23 of the encryptor output are sent, 16 in all, so that output must
        // be at least 24 characters long or substring throws.
        localParams.put("sign", securityCode.substring(8, 24));
        localParams.put("force_registered", TextUtils.isEmpty(forceRegistered)?"0":"1");
        NetWorkRequest.request(activity, "getvcode", localParams, new StringCallback() {
            @Override
            public void onResponse(String result) {
                try {
                    JSONObject resultObject = new JSONObject(result);
                    // The countdown starts only after the server reports success, so a failed
                    // request leaves the view enabled for another try.
                    if (resultObject.optBoolean("success")) {
                        ToastUtils.showToast("验证码发送成功");
                        startCountdown();
                    } else {
                        if (callback != null) {
                            // With a callback, the raw response goes to it and no toast is shown.
                            callback.onError(result);
                        } else {
                            ToastUtils.showToast(resultObject.optString("msg"));
                        }
                    }
                } catch (Exception e) {
                    LogUtils.logError(e.getLocalizedMessage());
                }
            }
        });
    }

    /**
     * 显示倒计时文字
     */
    private void startCountdown() {
        if (countdownTimer != null) {
            return;
        }
        countdownTimer = new Timer();
        countdownView.setEnabled(false);
        // The first tick comes after one second and then one tick follows every second.
        countdownTimer.schedule(new TimerTask() {
            public void run() {
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        // Each tick shows the current count and then decrements it, so the view
                        // reads 60 down to 1.
                        if (secondsLeft > 0) {
                            countdownView.setText(secondsLeft + "秒后可重新获取");
                            countdownView.setEnabled(false);
                            countdownView.setTextColor(ContextCompat.getColor(activity, R.color.color_999999));
                            secondsLeft--;
                        }
                        // This check runs in the same tick right after the decrement. When 1 drops
                        // to 0, the view is restored in that tick, about 60 seconds after the
                        // start.
                        if (secondsLeft <= 0) {
                            countdownView.setEnabled(true);
                            countdownView.setText("重新获取");
                            countdownView.setTextColor(ContextCompat.getColor(activity, textColorRes));
                            secondsLeft = 60;
                            if (countdownTimer != null) {
                                // Cancelling and nulling the timer lets a later startCountdown
                                // create a fresh one.
                                countdownTimer.cancel();
                                countdownTimer = null;
                            }
                        }
                    }
                });
            }
        }, 1000, 1000);
    }

    /**
     * Stops a running countdown and refills the count; the view's text, color and enabled state
     * stay as the last tick set them.
     */
    public void resetCountdown() {
        if (countdownTimer != null) {
            secondsLeft = 60;
            countdownTimer.cancel();
            countdownTimer = null;
        }
    }

    /**
     * Only checks that a number is present and is 11 characters long.
     */
    private boolean checkPhoneNumber(String phone) {
        if (TextUtils.isEmpty(phone)) {
            ToastUtils.showToast("请输入手机号码");
            return false;
        } else if (phone.length() != 11) {
            ToastUtils.showToast("请输入正确手机号码");
            return false;
        }
        return true;
    }

    /**
     * Lets callers handle a failed send themselves instead of the default toast of the server's
     * msg field.
     */
    public interface ErrorCallback{
        void onError(String errorStr);
    }
}
