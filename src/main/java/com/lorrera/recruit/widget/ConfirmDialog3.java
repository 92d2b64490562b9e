/*
 * Builds a title-less dialog in code: an image, a centred text and a row of two equal buttons,
 * negative on the left and positive on the right. The image, text and buttons start empty and are
 * filled through the setters. A button has no click handler until its setter runs, so a tap on an
 * unset button does nothing. Each setter installs a handler that dismisses first and then passes
 * the dialog to the listener, which may be null.
 */
package com.lorrera.recruit.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Notice with a picture, a text and two buttons; either button closes it.
 */
public class ConfirmDialog3 extends Dialog {

    /**
     * Both listener types have the same shape; keeping them apart lets each setter take its own
     * type.
     */
    public interface PositiveListener {
        void onClick(ConfirmDialog3 dialog);
    }

    public interface NegativeListener {
        void onClick(ConfirmDialog3 dialog);
    }

    private final ImageView imageView;
    private final TextView contentView;
    private final TextView negativeView;
    private final TextView positiveView;

    public ConfirmDialog3(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad / 2);
        imageView = new ImageView(context);
        root.addView(imageView);
        contentView = new TextView(context);
        contentView.setGravity(Gravity.CENTER);
        contentView.setPadding(0, pad, 0, pad);
        root.addView(contentView);
        LinearLayout buttons = new LinearLayout(context);
        negativeView = new TextView(context);
        positiveView = new TextView(context);
        negativeView.setGravity(Gravity.CENTER);
        positiveView.setGravity(Gravity.CENTER);
        // Width 0 with weight 1 gives each button half the row, at three times the 16 dp padding
        // in height.
        buttons.addView(negativeView, new LinearLayout.LayoutParams(0, pad * 3, 1));
        buttons.addView(positiveView, new LinearLayout.LayoutParams(0, pad * 3, 1));
        root.addView(buttons);
        setContentView(root);
    }

    public void setImage(int resId) {
        imageView.setImageResource(resId);
    }

    public void setContent(CharSequence content) {
        contentView.setText(content);
    }

    public void setNegativeButton(String text, NegativeListener listener) {
        negativeView.setText(text);
        // Calling the setter again replaces the earlier text, handler and listener.
        negativeView.setOnClickListener(v -> {
            dismiss();
            if (listener != null) listener.onClick(this);
        });
    }

    public void setPositiveButton(String text, PositiveListener listener) {
        positiveView.setText(text);
        positiveView.setOnClickListener(v -> {
            dismiss();
            if (listener != null) listener.onClick(this);
        });
    }
}
