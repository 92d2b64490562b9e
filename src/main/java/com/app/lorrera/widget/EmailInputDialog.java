/*
 * Reuses the example-word input layout to edit the given e-mail address. The trimmed entry goes to
 * OnEmailConfirmListener only once it matches Android's e-mail pattern.
 */
package com.app.lorrera.widget;

import android.app.Activity;
import android.os.Bundle;
import android.util.Patterns;
import android.view.Gravity;
import android.widget.EditText;

import com.app.lorrera.R;
import com.app.lorrera.utils.ToastUtils;

/**
 * Asks for the e-mail address the resume is sent to, pre-filled with the given one.
 */
public class EmailInputDialog extends BaseDialog {

    private String email;
    private OnEmailConfirmListener listener;

    public EmailInputDialog(Activity activity, String email) {
        super(activity, R.style.Alert_Dialog);
        this.email = email;
    }

    public void setOnEmailConfirmListener(OnEmailConfirmListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_chat_add_example_word);
        applyWindowStyleWithGravity(0.7f, Gravity.CENTER);
        EditText emailInput = findViewById(R.id.et_addExampleWord);
        emailInput.setHint("请输入邮箱地址");
        emailInput.setText(email);
        // Cancel only closes the dialog; it makes no callback.
        findViewById(R.id.tv_cancel).setOnClickListener(v -> dismiss());
        findViewById(R.id.tv_sure).setOnClickListener(v -> {
            String input = emailInput.getText().toString().trim();
            // An invalid entry, including an empty one, shows a toast and leaves the dialog open
            // for correction.
            if (!Patterns.EMAIL_ADDRESS.matcher(input).matches()) {
                ToastUtils.showToast("请输入正确的邮箱地址");
                return;
            }
            // The dialog is dismissed before the callback; with no listener set, the valid address
            // is dropped.
            dismiss();
            if (listener != null) {
                listener.onConfirm(input);
            }
        });
    }

    public interface OnEmailConfirmListener {
        void onConfirm(String email);
    }
}
