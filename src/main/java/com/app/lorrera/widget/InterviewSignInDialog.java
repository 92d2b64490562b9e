/*
 * Shows the outcome of an interview sign-in. Success shows an icon and "签到成功"; failure shows a
 * failure icon, "签到失败" and the given reason. Outside taps and the back key do not close it, and it
 * dismisses itself 2.5 seconds after being created.
 */
package com.app.lorrera.widget;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.app.lorrera.R;

/**
 * 功能描述：签到成功，签到失败
 */
public class InterviewSignInDialog extends BaseDialog {
    private Activity activity;
    private boolean isSuccess;
    /**
     * Shown only when isSuccess is false and ignored on success.
     */
    private String failReason;

    public InterviewSignInDialog(Activity activity, boolean isSuccess, String failReason) {
        super(activity, R.style.Alert_Dialog);
        this.activity = activity;
        this.isSuccess = isSuccess;
        this.failReason = failReason;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_inerview_sign_in);
        initViews();
    }

    private void initViews() {
        applyWindowStyle(0.7f);
        setCanceledOnTouchOutside(false);
        TextView state = (TextView) findViewById(R.id.tv_signInState);
        TextView reason = (TextView) findViewById(R.id.tv_signInFailReason);
        // Puts the icon in the top drawable slot, above the text. The other slots are 0, meaning
        // no drawable.
        state.setCompoundDrawablesWithIntrinsicBounds(0, isSuccess ? R.mipmap.sign_success : R.mipmap.failure, 0, 0);
        reason.setVisibility(isSuccess ? View.GONE : View.VISIBLE);
        reason.setText(failReason);
        state.setText(isSuccess ? "签到成功" : "签到失败");
        // new Handler() binds to the looper of the thread running onCreate, so dismiss runs on
        // that thread 2500 ms later. This timer is what closes the dialog.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                dismiss();
            }
        }, 2500);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed so that the sign-in result stays visible until the timer fires.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
