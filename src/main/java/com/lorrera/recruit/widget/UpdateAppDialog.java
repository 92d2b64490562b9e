/*
 * Full-width update prompt that neither the back key nor an outside touch can close; only its two
 * buttons close it. Cancel closes it, and in forced mode also clears AppConfig.updateRequired and
 * finishes the host activity. Update calls the listener set through setConfirmListener and then
 * closes.
 */
package com.lorrera.recruit.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.lorrera.recruit.R;
import com.lorrera.recruit.utils.AppConfig;

public class UpdateAppDialog extends Dialog {
    private Activity activity;
    private TextView updateText;
    /**
     * When true, declining the update ends the host activity instead of only closing the prompt.
     */
    private boolean forceUpdate = false;
    private OnUpdateConfirmListener listener;
    private String content;

    public UpdateAppDialog(Activity context, boolean forceUpdate, String content) {
        super(context, R.style.enp_Alert_Dialog);
        this.content = content;
        this.forceUpdate = forceUpdate;
        this.activity = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.enp_dialog_update_app);
        DisplayMetrics metrics = new DisplayMetrics();
        getWindow().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = metrics.widthPixels;
        params.dimAmount = 0.5f;
        window.setAttributes(params);
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        setCanceledOnTouchOutside(false);
        setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Returning true consumes back-key events with a repeat count of zero, so back
                // does not close the dialog; other keys fall through as usual.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                    // 不退出弹窗
                    return true;
                }
                return false;
            }
        });

        initViews();
    }

    private void initViews() {
        updateText = findViewById(R.id.tv_update);
        updateText.setText("");
        updateText.setText(content);

        findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // dismiss runs before finish, so the dialog is closed before its host activity
                // goes away.
                dismiss();
                if (forceUpdate) {
                    AppConfig.updateRequired = false;
                    activity.finish();
                }
            }
        });

        findViewById(R.id.btn_update).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a listener the update button does nothing and the dialog stays open, so
                // set it before the user can tap.
                if (listener != null) {
                    listener.onConfirm();
                    dismiss();
                }
            }
        });
    }

    /**
     * Can be called after show, since the click handler reads the field at tap time.
     */
    public void setConfirmListener(OnUpdateConfirmListener listener) {
        this.listener = listener;
    }

    public interface OnUpdateConfirmListener {
        void onConfirm();
    }
}
