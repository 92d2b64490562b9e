/*
 * Shows a loading dialog with a frame animation and an optional message, without dimming the
 * screen behind it and without closing on an outside touch. onCreate sets up the window, binds the
 * views and then fills them, so the constructor's message appears only once the views exist. Any
 * dismissal, direct or through the handler, reaches onDismiss.
 */
package com.lorrera.recruit.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorrera.recruit.R;

public class LoadingDialog extends Dialog implements DialogInterface.OnDismissListener {

    private ImageView loadingImage;
    private TextView contentText;
    private RelativeLayout loadingLayout;

    private String message;
    private Activity activity;
    private boolean finishOnDismiss;

    /**
     * Bound to the looper of the thread that builds the dialog; a message whose what is 257
     * dismisses the dialog, and any other message is ignored.
     */
    @SuppressLint("HandlerLeak")
    private Handler dismissHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 257) {
                dismiss();
            }
        }
    };

    public LoadingDialog(Activity activity, String message) {
        super(activity, R.style.enp_loading_Dialog);
        this.message = message;
        this.activity = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.enp_dialog_loading);
        DisplayMetrics dm = new DisplayMetrics();
        getWindow().getWindowManager().getDefaultDisplay().getMetrics(dm);

        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // A zero dim amount keeps the content behind fully visible while loading.
        params.dimAmount = 0f;

        window.setAttributes(params);
        setCanceledOnTouchOutside(false);
        setOnDismissListener(this);

        // Views must be bound first, because setupLoading writes to contentText and loadingLayout.
        bindViews();
        setupLoading();
    }

    private void bindViews() {
        contentText = (TextView) findViewById(R.id.tv_content);
        loadingLayout = (RelativeLayout) findViewById(R.id.rl_loading);
        loadingImage = (ImageView) findViewById(R.id.iv_loading_anima);
    }

    private void setupLoading() {
        // A null or empty message leaves the layout's own text in place.
        if (!TextUtils.isEmpty(message)) {
            contentText.setText(message);
        }
        // Alpha is on a 0–255 scale, so 200 leaves the backdrop about 78% opaque.
        loadingLayout.getBackground().setAlpha(200);
        setLoadingAnimating(true);
    }

    private void setLoadingAnimating(boolean isAnimating) {
        // The ImageView background must be an AnimationDrawable, or this cast throws.
        final AnimationDrawable animationDrawable = (AnimationDrawable) loadingImage.getBackground();

        if (isAnimating) {
            animationDrawable.start();
        } else {
            animationDrawable.stop();
            loadingImage.clearAnimation();
            loadingImage.setBackground(activity.getResources().getDrawable(R.mipmap.enp_pop_icon_backsuccess2));
        }
    }

    /**
     * Ignores empty input, and works only after onCreate, because contentText stays null until
     * bindViews runs.
     */
    public void setMessage(String message) {
        if (!TextUtils.isEmpty(message)) {
            this.message = message;
            contentText.setText(this.message);
        }
    }

    /**
     * The activity is finished only when finishOnDismiss is true; otherwise dismissal leaves the
     * activity running.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        if (finishOnDismiss) {
            activity.finish();
        }
    }
}
