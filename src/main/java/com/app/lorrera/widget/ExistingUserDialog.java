/*
 * Two-button hint dialog built on CommonHintDialog, with a message that names the existing
 * account.
 */
package com.app.lorrera.widget;

import android.app.Activity;

/**
 * Registration: the phone number already belongs to an account. Confirming goes on with that
 * number (a code is sent for the existing account).
 */
public class ExistingUserDialog extends CommonHintDialog {

    public ExistingUserDialog(Activity activity, String name) {
        super(activity, "该手机号已注册账号“" + name + "”，是否继续使用该手机号获取验证码？", "继续", "取消");
    }

    public void setListener(ExistingUserListener listener) {
        // Adapts the single-callback listener to HintDialogListener: confirm is forwarded, and
        // cancel runs nothing.
        setListener(new HintDialogListener() {
            @Override
            public void onConfirm() {
                listener.onConfirm();
            }

            @Override
            public void onCancel() {
            }
        });
    }

    public interface ExistingUserListener {
        void onConfirm();
    }
}
