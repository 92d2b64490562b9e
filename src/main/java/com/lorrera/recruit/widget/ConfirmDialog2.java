/*
 * Builds a title-less dialog in code: a centred message above a row of two equal-width buttons,
 * cancel on the left and confirm on the right. Both buttons take one path on a click: they dismiss
 * first when autoDismiss is on, then call the listener's matching method, so the listener and
 * autoDismiss can be set any time before the tap. buttonCount decides at construction whether
 * cancel is shown; setButtonText can later hide it but never shows it again.
 */
package com.lorrera.recruit.widget;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Message with one (confirm) or two (confirm, cancel) buttons.
 */
public class ConfirmDialog2 extends Dialog {

    /**
     * onCancel has an empty default, so a caller that only cares about confirmation implements one
     * method.
     */
    public interface ConfirmListener {
        void onConfirm();

        default void onCancel() {
        }
    }

    private final TextView confirmView;
    private final TextView cancelView;
    private ConfirmListener listener;
    /**
     * True by default, so a tap closes the dialog; with false the listener still runs but the
     * dialog stays up, and closing it is left to the caller.
     */
    private boolean autoDismiss = true;

    public ConfirmDialog2(Context context, CharSequence message, int buttonCount) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 16 dp in pixels: at density 2.0 this is 32 px, so each button is 96 px tall and the
        // bottom padding is 16 px.
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad / 2);
        TextView messageView = new TextView(context);
        messageView.setText(message);
        messageView.setGravity(Gravity.CENTER);
        messageView.setPadding(0, 0, 0, pad);
        root.addView(messageView);
        LinearLayout buttons = new LinearLayout(context);
        cancelView = button(context, "取消");
        confirmView = button(context, "确定");
        // Width 0 with weight 1 splits the row evenly; when cancel is GONE its space is freed and
        // confirm fills the whole row.
        buttons.addView(cancelView, new LinearLayout.LayoutParams(0, pad * 3, 1));
        buttons.addView(confirmView, new LinearLayout.LayoutParams(0, pad * 3, 1));
        root.addView(buttons);
        // Any count of 2 or more shows cancel; 1 or less hides it.
        cancelView.setVisibility(buttonCount > 1 ? View.VISIBLE : View.GONE);
        cancelView.setOnClickListener(v -> {
            if (autoDismiss) dismiss();
            if (listener != null) listener.onCancel();
        });
        confirmView.setOnClickListener(v -> {
            if (autoDismiss) dismiss();
            if (listener != null) listener.onConfirm();
        });
        setContentView(root);
    }

    private static TextView button(Context context, String text) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setGravity(Gravity.CENTER);
        return view;
    }

    /** An empty cancel text hides the cancel button. */
    public void setButtonText(String confirm, String cancel) {
        confirmView.setText(confirm);
        cancelView.setText(cancel);
        if (TextUtils.isEmpty(cancel)) cancelView.setVisibility(View.GONE);
    }

    public void setButtonColor(int colorRes) {
        confirmView.setTextColor(getContext().getResources().getColor(colorRes));
    }

    public void setAutoDismiss(boolean autoDismiss) {
        this.autoDismiss = autoDismiss;
    }

    public void setConfirmListener(ConfirmListener listener) {
        this.listener = listener;
    }
}
