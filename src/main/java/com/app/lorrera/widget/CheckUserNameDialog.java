/*
 * Shows the masked account name in the input's hint and reports one of two outcomes to
 * CheckUserNameListener: the user typed a name, or the user denied the account. It reuses the
 * example-word input layout and relabels that layout's cancel button. Both buttons dismiss the
 * dialog before calling the listener, and an empty entry keeps the dialog open.
 */
package com.app.lorrera.widget;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.TextView;

import com.app.lorrera.R;
import com.app.lorrera.utils.ToastUtils;

/**
 * Login found an account on this phone whose name is shown masked (e.g. "*lice"). The user either
 * types the full name to prove it is theirs, or says it is not their account.
 */
public class CheckUserNameDialog extends BaseDialog {

    private String maskedName;
    private CheckUserNameListener listener;

    public CheckUserNameDialog(Activity activity, String maskedName) {
        super(activity, R.style.Alert_Dialog);
        this.maskedName = maskedName;
    }

    public void setListener(CheckUserNameListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_chat_add_example_word);
        applyWindowStyleWithGravity(0.7f, Gravity.CENTER);
        // Tapping outside does nothing, so the user has to take one of the two choices.
        setCanceledOnTouchOutside(false);
        EditText nameInput = findViewById(R.id.et_addExampleWord);
        nameInput.setHint("该手机号已关联账号" + maskedName + "，请输入完整用户名");
        TextView notMine = findViewById(R.id.tv_cancel);
        notMine.setText("不是我的账号");
        notMine.setOnClickListener(v -> {
            dismiss();
            if (listener != null) listener.onConfirm();
        });
        findViewById(R.id.tv_sure).setOnClickListener(v -> {
            String name = nameInput.getText().toString().trim();
            // The input is trimmed first, so a name made only of spaces counts as empty; the
            // dialog stays open and shows a toast.
            if (TextUtils.isEmpty(name)) {
                ToastUtils.showToast("请输入用户名");
                return;
            }
            dismiss();
            if (listener != null) listener.onUserNameConfirm(name);
        });
    }

    public interface CheckUserNameListener {
        /** Not the user's account. */
        void onConfirm();

        /**
         * Receives the trimmed, non-empty name the user typed.
         */
        void onUserNameConfirm(String userName);
    }
}
