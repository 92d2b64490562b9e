/*
 * Shows a loading overlay with a spinner and an optional message. showResult swaps the spinner for
 * a success or failure icon and new text. After one second it optionally finishes the owning
 * activity and then dismisses.
 */
package com.app.lorrera.widget;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.lorrera.R;

/**
 * 加载动画
 * */
public class ProgressDialog extends BaseDialog{

    private TextView messageView;
    private ImageView iconView;
    private ProgressBar progressBar;
    private String message = "";
    private Activity activity;//finish activity

    public ProgressDialog(Activity activity, String message){
        super(activity, R.style.Alert_Dialog);
        this.message = message;
        this.activity = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_custom_progress);
        applyWindowStyle(0.0f);
        messageView = (TextView) findViewById(R.id.tv_hintMessage);
        iconView = (ImageView)findViewById(R.id.iv_loadingProgress);
        progressBar = (ProgressBar)findViewById(R.id.progressBar);
        ((RelativeLayout)findViewById(R.id.rl_bgm)).getBackground().setAlpha(110);
        // An empty message keeps the text defined in the layout.
        if(!TextUtils.isEmpty(message)){
            messageView.setText(message);
        }
    }

    /**
     * Uses views found in onCreate, so call it only after the dialog has been shown.
     */
    public void showResult(String message, boolean success, final boolean isFinish){
        progressBar.setVisibility(View.GONE);
        iconView.setVisibility(View.VISIBLE);
        if(success){
            iconView.setBackgroundResource(R.mipmap.chenggonggoux1);
        }else{
            iconView.setBackgroundResource(R.mipmap.jiazaishibaix1);
        }
        messageView.setText(message);

        // new Handler() uses the calling thread's Looper, so this must run on a thread with one,
        // normally the main thread. finish runs before dismiss.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if(isFinish){
                 activity.finish();
                }
                dismiss();
            }

        }, 1000);
    }
}
