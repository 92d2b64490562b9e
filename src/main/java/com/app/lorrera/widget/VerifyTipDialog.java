/*
 * Tip dialog shown with 0.7 dimming at full display width and the theme's gravity. Its btn_ok
 * button only dismisses it, and no listener or result is passed back out of the dialog.
 */
package com.app.lorrera.widget;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.app.lorrera.R;

/**
 * 我的-认证提示弹窗
 */
public class VerifyTipDialog extends BaseDialog
{
    public VerifyTipDialog(Activity context)
    {
        super(context, R.style.Alert_Dialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_wo_de_ren_zheng_tishi);
        applyWindowStyle(.7f);
        findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
