/*
 * Shows a centered dialog with one text field and hands the entered phrase to an
 * ExampleWordListener. The phrase is passed on only if it is non-empty and no longer than 60
 * characters. The field is pre-filled from the constructor text when the dialog is created.
 * Confirming does not close the dialog; only the cancel button dismisses it.
 */
package com.app.lorrera.widget;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;

import com.app.lorrera.R;
import com.app.lorrera.utils.ToastUtils;

/**
 * 常用语添加弹框
 * */
public class AddExampleWordDialog extends BaseDialog implements View.OnClickListener
{
    private EditText wordInput;

    private ExampleWordListener listener;
    /**
     * Empty default so the one-argument constructor still gives initViews a non-null string to put
     * in the field.
     */
    private String initialText = "";

    public AddExampleWordDialog(Context context){
        super(context, R.style.Alert_Dialog);
    }

    public AddExampleWordDialog(Context context, String initialText){
        super(context, R.style.Alert_Dialog);
        // Read only in initViews during onCreate, so the text must be supplied here, before the
        // dialog is shown.
        this.initialText = initialText;
    }

    public void setListener(ExampleWordListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_chat_add_example_word);
        initViews();
    }

    private void initViews(){
        applyWindowStyleWithGravity(0.7f, Gravity.CENTER);
        setCanceledOnTouchOutside(false);
        wordInput = (EditText) findViewById(R.id.et_addExampleWord);
        findViewById(R.id.tv_cancel).setOnClickListener(this);
        findViewById(R.id.tv_sure).setOnClickListener(this);
        wordInput.setText(initialText);
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.tv_cancel:
                dismiss();
                break;
            case R.id.tv_sure:
                // Checks run in order: empty text is rejected first, then anything over 60
                // characters (61 fails, 60 passes); each rejection shows a toast and leaves the
                // dialog open.
                if(TextUtils.isEmpty(wordInput.getText().toString())){
                   ToastUtils.showToast("添加内容不能为空");
                   return;
               }
               if(wordInput.getText().toString().length() > 60){
                   ToastUtils.showToast("最多只能输入60字");
                   return;
               }
                // With no listener set, valid input is accepted but goes nowhere, and the dialog
                // stays open because this branch never calls dismiss.
                if(listener != null){
                    listener.onWordAdded(wordInput.getText().toString());
                }
                break;
            default: break;
        }
    }

    public interface ExampleWordListener {
        void onWordAdded(String newWord);
    }
}
