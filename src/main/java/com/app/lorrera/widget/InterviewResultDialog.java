/*
 * Presents two outcome choices for an interview invitation and reports the pick to the caller's
 * listener as 1 for success or 2 for failure, passing itself along. Choosing an outcome never
 * dismisses the dialog, so the listener decides when to close it. Only the close icon dismisses
 * it, and that path makes no callback.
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
 * 邀请面试结果选择
 */
public class InterviewResultDialog extends BaseDialog implements View.OnClickListener {
    private Activity activity;
    private OnResultSelectedListener listener;
    private TextView failText, successText;

    //构造函数
    public InterviewResultDialog(Activity context, OnResultSelectedListener listener) {
        super(context, R.style.Alert_Dialog);
        this.activity = context;
        this.listener = listener;
    }

    //创建函数
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //设置布局
        setContentView(R.layout.dialog_join_interview_);
        initViews();
    }

    private void initViews() {
        applyWindowStyle(0.7f);
        setCanceledOnTouchOutside(false);
        failText = findViewById(R.id.tv_fail);
        successText = findViewById(R.id.tv_success);
        findViewById(R.id.iv_close).setOnClickListener(this);
        failText.setOnClickListener(this);
        successText.setOnClickListener(this);
    }

    /**
     * Receives the chosen code, 1 or 2, and this dialog, so the handler can dismiss it once it has
     * acted.
     */
    public interface OnResultSelectedListener {
        void onResult(int result, Dialog dialog);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed; with outside touches also disabled, neither closes the dialog.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_close:
                dismiss();
                break;
            case R.id.tv_fail:
                // With a null listener the option clicks do nothing and the dialog stays open.
                if (listener != null) {
                    listener.onResult(2, InterviewResultDialog.this);
                }
                break;
            case R.id.tv_success:
                if (listener != null) {
                    listener.onResult(1, InterviewResultDialog.this);
                }
                break;
        }
    }
}
