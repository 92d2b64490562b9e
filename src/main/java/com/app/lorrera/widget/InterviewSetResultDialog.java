/*
 * Asks the user whether an interview ended in success or failure and reports the choice to a
 * caller-supplied ResultListener. The back key is swallowed and outside taps do not cancel. The
 * dialog therefore closes through the close icon, which reports nothing, or through whatever the
 * listener does with the dialog it receives.
 */
package com.app.lorrera.widget;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.app.lorrera.R;

/**
 * 功能描述：设置录取结果
 */
public class InterviewSetResultDialog extends BaseDialog implements View.OnClickListener {
    private Activity activity;
    private ResultListener listener;
    private TextView failButton, successButton;

    /**
     * Receives 1 from the success button and 2 from the fail button, together with this dialog.
     * The dialog stays open until the listener dismisses it.
     */
    public interface ResultListener {
        void onResult(int success, Dialog dialog);
    }

    public InterviewSetResultDialog(Activity activity, ResultListener listener) {
        super(activity, R.style.Alert_Dialog);
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_interview_set_result);
        initViews();
    }

    private void initViews() {
        applyWindowStyle(0.7f);
        // Combined with the consumed back key, this forces the user to choose a result or tap the
        // close icon.
        setCanceledOnTouchOutside(false);
        failButton = (TextView) findViewById(R.id.tv_fail);
        successButton = (TextView) findViewById(R.id.tv_success);
        findViewById(R.id.iv_close).setOnClickListener(this);
        failButton.setOnClickListener(this);
        successButton.setOnClickListener(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_close:
                dismiss();
                break;
            case R.id.tv_success:
                // With no listener set, a result tap does nothing and the dialog stays open.
                if (listener != null) {
                    listener.onResult(1, this);
                }
                break;
            case R.id.tv_fail:
                if (listener != null) {
                    listener.onResult(2, this);
                }
                break;
        }
    }
}
