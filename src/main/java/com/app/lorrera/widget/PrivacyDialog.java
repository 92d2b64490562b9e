/*
 * Shows the terms-and-privacy prompt with two tappable titles inside its message and turns the
 * base dialog's confirm and cancel callbacks into one boolean for the caller. The constructor
 * hands the base dialog the plain message. onCreate then replaces the message view's text with a
 * spanned copy, so the links exist only once the dialog has been created. Each link starts the
 * content activity from the owning activity and adds a type extra.
 */
package com.app.lorrera.widget;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.app.lorrera.R;
import com.app.lorrera.activity.PrivacyContentActivity;

/**
 * First-run agreement to the service terms and privacy policy. Both links open
 * PrivacyContentActivity; the answer goes to the listener, which stores it.
 */
public class PrivacyDialog extends CommonHintDialog {

    private static final String MESSAGE = "欢迎使用！在使用前请你务必阅读并同意《服务协议》和《隐私政策》。"
            + "我们会按照协议收集、使用你的信息，用于提供求职招聘服务。点击“同意”即表示你已阅读并同意全部内容。";

    private final Activity activity;

    public PrivacyDialog(Activity activity) {
        super(activity, MESSAGE, "同意", "不同意");
        this.activity = activity;
        setTitle("服务协议和隐私政策");
        // The back key and taps outside do not close it, so the user has to press one of the two
        // buttons.
        setCancelable(false);
    }

    public void setOnAgreeListener(OnAgreeListener listener) {
        // This replaces any listener set earlier on the base dialog. The given listener must not
        // be null, because it is called without a check.
        setListener(new HintDialogListener() {
            @Override
            public void onConfirm() {
                listener.onAgree(true);
            }

            @Override
            public void onCancel() {
                listener.onAgree(false);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Spanning the same MESSAGE that the base dialog received keeps the indexes that linkTo
        // finds valid for this text.
        SpannableString text = new SpannableString(MESSAGE);
        linkTo(text, "《服务协议》", "service");
        linkTo(text, "《隐私政策》", "privacy");
        TextView messageView = findViewById(R.id.tv_hintMessage);
        messageView.setText(text);
        // Without LinkMovementMethod the TextView would not pass taps on to the ClickableSpans.
        messageView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private void linkTo(SpannableString text, String title, String privacyType) {
        // The title must occur in MESSAGE, because indexOf returns -1 otherwise and the span range
        // would be invalid.
        int start = MESSAGE.indexOf(title);
        text.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(activity, PrivacyContentActivity.class);
                // This extra is the only thing that differs between the intents of the two links.
                intent.putExtra("privacy_type", privacyType);
                activity.startActivity(intent);
            }
        }, start, start + title.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    public interface OnAgreeListener {
        void onAgree(boolean isAgree);
    }
}
