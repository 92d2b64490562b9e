/*
 * Asks for a name in a full-width dimmed dialog and checks its length when OK is pressed. A valid
 * name goes to the registered listener and the dialog closes. Cancel closes without notifying
 * anyone, and an invalid name keeps the dialog open and shows a separate notice.
 */
package com.lorrera.recruit.widget;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import com.lorrera.recruit.R;

/**
 * 用途:最后确定身份姓名弹框
 */

public class NameInputDialog extends Dialog implements View.OnClickListener {

    private EditText nameInput;
    private Activity activity;
    private OnNameConfirmListener listener;

    public NameInputDialog(Activity activity) {
        super(activity, R.style.enp_Alert_Dialog);
        this.activity = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.enp_dialog_login_verify_identity);
        // 根据密度计算宽高
        DisplayMetrics dm = new DisplayMetrics();
        getWindow().getWindowManager().getDefaultDisplay().getMetrics(dm);

        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // Sets the width to the screen's pixel width; dimAmount 0.7 takes effect together with the
        // FLAG_DIM_BEHIND added below.
        params.width = dm.widthPixels;
        params.dimAmount = 0.7f;

        window.setAttributes(params);
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        // Outside touches are ignored, so only the buttons or the back key close the dialog.
        setCanceledOnTouchOutside(false);

        bindViews();
    }

    private void bindViews() {
        nameInput = (EditText) findViewById(R.id.et_userName);

        View cancel = findViewById(R.id.btn_cancel);
        cancel.setOnClickListener(this);
        View ok = findViewById(R.id.btn_ok);
        ok.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == R.id.btn_ok) {
            String name = nameInput.getText().toString();

            // Length counts UTF-16 chars, inclusive from 2 to 6: a two-character name passes and a
            // seven-character one fails.
            if (!TextUtils.isEmpty(name) && name.length() >= 2 && name.length() <= 6) {
                if (listener != null) {
                    // The listener runs before dismiss; with no listener set, the dialog still
                    // closes.
                    listener.onConfirm(name);
                }
                dismiss();
            }else {
                ConfirmDialog2 confirmDialog2 = new ConfirmDialog2(activity, "请输入2-6个字符的姓名", 1);
                confirmDialog2.show();
            }
        }else if(id == R.id.btn_cancel){
            dismiss();
        }
    }

    public void setOnNameConfirmListener(OnNameConfirmListener listener) {
        this.listener = listener;
    }

    /**
     * Receives the text exactly as typed, without trimming.
     */
    public interface  OnNameConfirmListener {
        void onConfirm(String name);
    }
}
