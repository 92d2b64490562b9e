/*
 * Collects a phone number and a verification code in a dialog that the back key and outside taps
 * cannot close. The send-code button checks that the phone is non-empty and 11 characters long. It
 * then lazily creates a VerifyCodeSender tied to the send-code view and asks it to send to that
 * number. Confirm requires a non-empty code and passes the trimmed phone and code to the
 * PhoneVerifyListener, leaving the dialog open. Cancel notifies the listener and dismisses.
 */
package com.app.lorrera.widget;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.app.lorrera.R;
import com.app.lorrera.utils.ToastUtils;
import com.app.lorrera.utils.VerifyCodeSender;

/**
 * 绑定手机号弹框
 * */
public class CompletePhoneDialog extends BaseDialog implements View.OnClickListener{

    private EditText phoneInput, codeInput;
    private TextView sendCodeView;

    /**
     * Created on the first valid send request and reused afterwards, so repeated taps use the same
     * sender bound to sendCodeView.
     */
    private VerifyCodeSender codeTimer;
    private PhoneVerifyListener listener;
    private Activity activity;

    public CompletePhoneDialog(Activity context){
        super(context, R.style.Alert_Dialog);
        this.activity = context;
    }

    public void setListener(PhoneVerifyListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_complete_phone);
        initViews();
    }

    private void initViews()
    {
        applyWindowStyle(0.7f);
        setCanceledOnTouchOutside(false);
        phoneInput = (EditText) findViewById(R.id.et_phone);
        codeInput = (EditText) findViewById(R.id.et_verificationCode);
        sendCodeView = (TextView) findViewById(R.id.tv_getVerificationCode);

        findViewById(R.id.tv_cancel).setOnClickListener(this);
        findViewById(R.id.tv_ok).setOnClickListener(this);
        sendCodeView.setOnClickListener(this);

        // Consumes back key events with a repeat count of 0, so back does not cancel the dialog;
        // tv_cancel is the way out.
        this.setOnKeyListener(new OnKeyListener(){
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.tv_getVerificationCode:
                String phone = phoneInput.getText().toString();
                // An invalid phone shows a toast from isValidPhone, and no sender is created.
                if(isValidPhone(phone)){
                    if (this.codeTimer == null) {
                        this.codeTimer = new VerifyCodeSender(this.activity, sendCodeView,R.color.color_ffffff);
                    }
                    this.codeTimer.setForceRegistered("1");
                    this.codeTimer.sendVerifyCode(phone);
                }
                break;
            case R.id.tv_ok:
                // Only the code field is checked here; the phone field is not passed through
                // isValidPhone again.
                if(TextUtils.isEmpty(codeInput.getText().toString())){
                    ToastUtils.showToast("请输入验证码");
                    return;
                }
               // No dismiss follows, so the dialog stays up after onVerify until the listener
               // closes it.
               if(listener != null){
                   listener.onVerify(phoneInput.getText().toString().trim(), codeInput.getText().toString().trim());
               }
                break;
            case R.id.tv_cancel:
                if(listener != null){
                    listener.onCancel();
                }
                dismiss();
                break;
            default: break;
        }
    }

    /**
     * Counts characters only, so any 11-character string passes. A 10-character entry gets
     * "请输入正确手机号码", and an empty one gets "请输入手机号码".
     */
    private boolean isValidPhone(String phone){
        if(TextUtils.isEmpty(phone)){
            ToastUtils.showToast("请输入手机号码");
            return false;
        }
        if(phone.length() != 11){
            ToastUtils.showToast("请输入正确手机号码");
            return false;
        }
        return true;
    }

    public interface PhoneVerifyListener{
        void onVerify(String phone, String code);
        void onCancel();
    }
}
