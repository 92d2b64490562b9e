/*
 * Shows a dialog asking for the reason an interview is cancelled, with a live "n/100" character
 * counter under the input. Optional title, hint and button labels from the fields are applied once
 * in initViews, and only when they are non-empty. Tapping tv_cancel with an empty input opens a
 * single-button CommonHintDialog prompt. With text present, it passes the text to the
 * cancelReasonListener without closing the dialog. Tapping tv_sure only dismisses.
 */
package com.app.lorrera.widget;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.app.lorrera.R;

/**
 * 面试取消原因弹框
 * */
public class CancelInterviewDialog extends BaseDialog implements View.OnClickListener
{
    private EditText wordInput;
    private TextView titleView, sureView, cancelView;
    private TextView contentSizeView;

    /**
     * Optional; when null, a non-empty reason is accepted and silently dropped.
     */
    private cancelReasonListener listener;
    /**
     * These label overrides are read only once, in initViews, so later changes do not reach views
     * that are already built.
     */
    private String titleText;
    private String hintText;
    private String cancelText, sureText;

    /**
     * Kept only as the context for the CommonHintDialog shown when the reason is empty.
     */
    private Activity activity;

    public CancelInterviewDialog(Activity activity){
        super(activity, R.style.Alert_Dialog);
        this.activity = activity;
    }

    public void setListener(cancelReasonListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_cancel_interview);
        initViews();
    }

    private void initViews(){
        applyWindowStyleWithGravity(0.7f, Gravity.CENTER);
        setCanceledOnTouchOutside(false);
        wordInput = (EditText) findViewById(R.id.et_cancelInterviewWord);
        titleView = (TextView) findViewById(R.id.tv_title);
        sureView = (TextView) findViewById(R.id.tv_sure);
        cancelView = (TextView) findViewById(R.id.tv_cancel);

        sureView.setOnClickListener(this);
        cancelView.setOnClickListener(this);
        contentSizeView = (TextView) findViewById(R.id.tv_contentSize);
        InputFilter[] FilterArray = new InputFilter[1];
        FilterArray[0] = new InputFilter.LengthFilter(500);
        contentSizeView.setFilters(FilterArray);
        // Starts at zero because the input begins empty and the watcher only fires on changes.
        contentSizeView.setText("0/100");

       wordInput.addTextChangedListener(new TextWatcher() {
           @Override
           public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

           }

           @Override
           public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
              // Uses the full length after each edit, so typing "abc" shows "3/100" and deleting
              // everything shows "0/100".
              contentSizeView.setText(charSequence.length() + "/100");
           }

           @Override
           public void afterTextChanged(Editable editable) {

           }
       });

       // Each override replaces the layout's text only when non-empty, so null or "" keeps the
       // layout default.
       if(!TextUtils.isEmpty(titleText)){
           titleView.setText(titleText);
       }
       if(!TextUtils.isEmpty(hintText)){
           wordInput.setHint(hintText);
       }
        if(!TextUtils.isEmpty(cancelText)){
            cancelView.setText(cancelText);
        }
        if(!TextUtils.isEmpty(sureText)){
            sureView.setText(sureText);
        }
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.tv_cancel:
                if(TextUtils.isEmpty(wordInput.getText().toString())){
                    // The three-argument constructor with true builds a single-button prompt, and
                    // it is the only constructor that stores the activity.
                    CommonHintDialog dialogs = new CommonHintDialog(activity, "请输入取消面试的原因", true);
                    dialogs.show();
                    return;
                }
                if(listener != null){
                    // The reason is passed untrimmed, so input made only of spaces counts as
                    // non-empty and is delivered.
                    listener.onReasonInput(wordInput.getText().toString());
                }
                break;
            case R.id.tv_sure:
                dismiss();
                break;
            default: break;
        }
    }

    public interface cancelReasonListener {
        void onReasonInput(String cancelReason);
    }
}
