/*
 * Shows a centered dialog with a title, two buttons, and either a text message (mode 1) or an
 * input field (mode 2). Every setter stores its value in a field and also writes it to the view if
 * the view already exists. Values set before show are therefore applied in onCreate, and values
 * set later take effect at once. The Builder collects the same values and hands them to those
 * setters in one pass. The positive button never dismisses by itself, while the negative button
 * runs its listener and then always dismisses.
 */
package com.app.lorrera.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.app.lorrera.R;
import com.app.lorrera.utils.CommonUtils;

public class CommonDialog extends Dialog {
    private TextView titleText, contentText, positiveButton, negativeButton;
    private EditText inputField;

    /**
     * Read by the positive button: 1 routes the click to positiveListener, and any other value
     * routes it to inputListener with the typed text.
     */
    private int mode = 1;

    /**
     * Defaults used until a setter replaces them; onCreate copies whatever is stored here into the
     * views.
     */
    private String title = "温馨提示";
    private String content = "";
    private String positiveText = "确定";
    private String negativeText = "取消";
    private String hint = "请输入";

    private ClickListener positiveListener, negativeListener;
    private InputListener inputListener;

    public CommonDialog(Context context) {
        super(context);
    }

    public static Builder builder(Context context) {
        return new Builder(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_chat_common);

        titleText = findViewById(R.id.tv_title);
        contentText = findViewById(R.id.tv_content);
        positiveButton = findViewById(R.id.tv_positive);
        negativeButton = findViewById(R.id.tv_negative);
        inputField = findViewById(R.id.et_editInput);
        initWindow();
        // Reapplies the stored mode now that inputField and contentText exist, since a setMode
        // call made before onCreate could only store the value.
        setMode(mode);

        positiveButton.setOnClickListener(v -> {
            // The dialog stays open here, so a listener that wants it closed must dismiss it
            // itself.
            if (mode == 1) {
                if (positiveListener != null) positiveListener.onClick(CommonDialog.this);
            } else {
                if (inputListener != null)
                    inputListener.onInput(CommonDialog.this, inputField.getText().toString());
            }
        });

        negativeButton.setOnClickListener(v -> {
            if (negativeListener != null) negativeListener.onClick(CommonDialog.this);
            // Runs after the listener, so the listener still sees a showing dialog.
            dismiss();
        });

        titleText.setText(title);
        contentText.setText(content);
        positiveButton.setText(positiveText);
        negativeButton.setText(negativeText);
        inputField.setHint(hint);
    }

    private void initWindow() {
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams windowLayoutParams = window.getAttributes();
            DisplayMetrics metrics = new DisplayMetrics();
            window.getWindowManager().getDefaultDisplay().getMetrics(metrics);
            // Full screen width less 64dp, which the centered gravity splits evenly into two side
            // margins.
            windowLayoutParams.width = metrics.widthPixels - CommonUtils.dip2px(64.0F);
            windowLayoutParams.gravity = Gravity.CENTER;
            window.setBackgroundDrawableResource(R.drawable.chat_common_dialog_background);
            window.setAttributes(windowLayoutParams);
        }
    }

    public void setTitleText(String title) {
        this.title = title;
        if (titleText != null) titleText.setText(title);
    }

    public void setContentText(String content) {
        this.content = content;
        if (contentText != null) contentText.setText(content);
    }

    public void setPositiveButton(String title, ClickListener listener) {
        this.positiveText = title;
        this.positiveListener = listener;
        if (positiveButton != null) positiveButton.setText(title);
    }

    public void setNegativeButton(String title, ClickListener listener) {
        this.negativeText = title;
        this.negativeListener = listener;
        if (negativeButton != null) negativeButton.setText(title);
    }

    /**
     * 1:展示文字 2:展示输入框
     */
    public void setMode(int mode) {
        this.mode = mode;
        if (mode == 1) {
            // Before onCreate the views are null, so only the mode is stored and onCreate applies
            // it later; values other than 1 and 2 change no visibility.
            if (inputField == null || contentText == null) return;
            inputField.setVisibility(View.GONE);
            contentText.setVisibility(View.VISIBLE);
        } else if (mode == 2) {
            if (inputField == null || contentText == null) return;
            inputField.setVisibility(View.VISIBLE);
            contentText.setVisibility(View.GONE);
        }
    }

    public void setHint(String hint) {
        this.hint = hint;
        if (inputField != null) inputField.setHint(hint);
    }

    public void setInputListener(InputListener listener) {
        this.inputListener = listener;
    }

    public interface ClickListener {
        void onClick(CommonDialog dialog);
    }

    public interface InputListener {
        void onInput(CommonDialog dialog, String input);
    }

    public static class Builder {
        private Context context;

        private String title = "温馨提示";
        private String content = "";
        private String positiveText = "确定";
        private String negativeText = "取消";
        private String hint = "请输入";

        private ClickListener positiveListener, negativeListener;
        private InputListener inputListener;

        private int mode = 1;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitleText(String title) {
            this.title = title;
            return this;
        }

        public Builder setContent(String content) {
            this.content = content;
            return this;
        }

        public Builder setPositiveListener(ClickListener listener) {
            this.positiveListener = listener;
            return this;
        }

        public Builder setNegativeListener(ClickListener listener) {
            this.negativeListener = listener;
            return this;
        }

        public Builder setInputListener(InputListener inputListener) {
            this.inputListener = inputListener;
            return this;
        }

        public Builder setMode(int mode) {
            this.mode = mode;
            return this;
        }

        public Builder setHint(String hint) {
            this.hint = hint;
            return this;
        }

        /**
         * Builds the dialog but does not show it. All setters run before onCreate, so they only
         * fill fields. Button labels always come from the Builder's defaults, because the Builder
         * has no setter for them.
         */
        public CommonDialog initWindow() {
            CommonDialog dialog = new CommonDialog(context);
            dialog.setContentText(content);
            dialog.setTitleText(title);
            dialog.setPositiveButton(positiveText, positiveListener);
            dialog.setNegativeButton(negativeText, negativeListener);
            dialog.setInputListener(inputListener);
            dialog.setMode(mode);
            dialog.setHint(hint);
            return dialog;
        }
    }
}
