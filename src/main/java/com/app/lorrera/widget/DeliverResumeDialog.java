/*
 * Warns that a resume is incomplete before delivery, with confirm and cancel buttons that report
 * to a ResumeDeliverListener and then dismiss. A "no longer prompt" toggle flips its checkbox icon
 * on each tap and writes the new value to UserPrefs right away. The back key is consumed, but a
 * touch outside the dialog still closes it.
 */
package com.app.lorrera.widget;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.app.lorrera.R;
import com.app.lorrera.utils.UserPrefs;

/**
 * 投递简历简历不全弹框
 * */
public class DeliverResumeDialog extends BaseDialog implements View.OnClickListener
{
    private ResumeDeliverListener listener;
    private TextView noLongerPromptView;
    /**
     * Starts false on every new dialog, not from the saved preference, so the first tap always
     * stores true.
     */
    private boolean noLongerPrompt = false;

    public DeliverResumeDialog(Activity activity){
        super(activity, R.style.Alert_Dialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_deliver_resume_nofull);
        applyWindowStyle(0.7f);
        // Outside taps close the dialog without calling either listener method.
        setCanceledOnTouchOutside(true);
        initViews();
        this.setOnKeyListener(new DialogInterface.OnKeyListener(){
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Every back key event is consumed, both down and up, so back never closes this
                // dialog.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                }
                return false;
            }
        });
    }

    private void initViews()
    {
        findViewById(R.id.cancel).setOnClickListener(this);
        findViewById(R.id.ok).setOnClickListener(this);
        noLongerPromptView = (TextView)findViewById(R.id.tv_noLongerPrompt);
        noLongerPromptView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.cancel:
                if(listener != null){
                    listener.onCancel();
                }
                dismiss();
                break;
            case R.id.ok:
                if(listener != null){
                    listener.onConfirm();
                }
                dismiss();
                break;
            case R.id.tv_noLongerPrompt:
                // The saved value changes on each tap, so the choice persists even if the user
                // then taps cancel.
                noLongerPrompt = !noLongerPrompt;
                int img = noLongerPrompt ? R.mipmap.kuang_on : R.mipmap.kuang_off;
               // The icon is placed on the start side: left in left-to-right layouts, right in
               // right-to-left ones.
               noLongerPromptView.setCompoundDrawablesRelativeWithIntrinsicBounds(img, 0,0,0);
               UserPrefs.setJobDetailResumeNoFullPrompt(noLongerPrompt);
                break;
            default:
                break;
        }
    }

    public interface ResumeDeliverListener {
        void onConfirm();
        void onCancel();
    }

    /**
     * The listener is read at click time, so it may be set before or after show.
     */
    public void setListener(ResumeDeliverListener listener) {
        this.listener = listener;
    }
}
