/*
 * Collects an appeal against an audit result for the given job ids. The user picks one of two
 * appeal types from a drop-down list and types a reason, and confirm posts both to the
 * job_audit_record endpoint. The type list and the text box take turns on screen: focusing the
 * text box closes the list, and opening the list hides the soft keyboard. appealType stays 0 until
 * a type is picked, and submitAppeal will not send while it is 0.
 */
package com.lorrera.recruit.widget;

import com.app.lorrera.widget.BaseDialog;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorrera.recruit.R;
import com.app.lorrera.utils.LogUtils;
import com.lorrera.recruit.utils.NetWorkRequestUtils;
import com.lorrera.recruit.utils.ToastUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 申诉弹框
 */

public class AppealDialog extends BaseDialog implements View.OnClickListener {
    private Activity activity;
    private TextView typeText;
    private EditText contentEdit;
    private LinearLayout appealLayout;
    /**
     * 0 means no type has been chosen yet; onClick sets it to 1 or 2, and that number is sent as
     * the type field.
     */
    private int appealType = 0;
    private InputMethodManager inputMethodManager = null;
    /**
     * Sent unchanged as the job_ids field of the request.
     */
    private String jobIds;

    public AppealDialog(Activity context, String jobIds) {
        super(context, R.style.enp_Alert_Dialog);
        this.jobIds = jobIds;
        this.activity = context;
        // Looked up once here so the tv_appeal handler can hide the keyboard; that handler checks
        // for null before using it.
        inputMethodManager = (InputMethodManager) activity.getSystemService(
                Context.INPUT_METHOD_SERVICE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.enp_dialog_appeal);
        initViews();
    }

    private void initViews() {
        applyWindowStyle(0.7f);
        typeText = findViewById(R.id.tv_appeal);
        appealLayout = findViewById(R.id.ll_appeal);
        contentEdit = findViewById(R.id.et_appealContent);

        findViewById(R.id.tv_appealType1).setOnClickListener(this);
        findViewById(R.id.tv_appealType2).setOnClickListener(this);
        findViewById(R.id.btn_cancel).setOnClickListener(this);
        findViewById(R.id.btn_ok).setOnClickListener(this);
        typeText.setOnClickListener(this);

        contentEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Closes the open type list when the user starts typing, so the list does not stay
                // over the text box.
                if (hasFocus && appealLayout.getVisibility() == View.VISIBLE) {
                    appealLayout.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_appealType1) {
            typeText.setText("不认同审核结果");
            appealType = 1;
            appealLayout.setVisibility(View.GONE);

        } else if (v.getId() == R.id.tv_appealType2) {
            typeText.setText("不清楚审核规则");
            appealLayout.setVisibility(View.GONE);
            appealType = 2;

        } else if (v.getId() == R.id.btn_cancel) {
            dismiss();

        } else if (v.getId() == R.id.btn_ok) {
            submitAppeal();

        } else if (v.getId() == R.id.tv_appeal) {
            // Each tap on the type label flips the list between shown and gone.
            int newVisibility = appealLayout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE;
            appealLayout.setVisibility(newVisibility);

            // The keyboard is hidden only when the list has just been opened, so it does not cover
            // the choices.
            if (inputMethodManager != null && appealLayout.getVisibility() == View.VISIBLE) {
                // 隐藏软键盘
                inputMethodManager.hideSoftInputFromWindow(
                        getWindow().getDecorView().getWindowToken(), 0);
            }
        }
    }

    /**
     * Checks run in order: type, then empty reason, then length. The first failure shows a toast
     * and nothing is sent.
     */
    private void submitAppeal() {
        if (appealType == 0) {
            ToastUtils.showToast("请选择申诉类型");
            return;
        }

        String content = contentEdit.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            ToastUtils.showToast("请输入申诉原因");
            return;

        } else if (content.length() > 200) {
            ToastUtils.showToast("最多输入200字");
            return;
        }

        Map<String, String> map = new HashMap<>();
        map.put("type", String.valueOf(appealType));
        map.put("job_ids", jobIds);
        map.put("content", content);

        NetWorkRequestUtils.request(activity, "job_audit_record", map, new NetWorkRequestUtils.ResponseCallback() {
            @Override
            public void onResult(String responseJson) {
                try {
                    JSONObject jsonObject = new JSONObject(responseJson);
                    // On success the dialog closes; otherwise it stays open and shows the server's
                    // msg text, so the user can try again.
                    if (jsonObject.optBoolean("success")) {
                        ToastUtils.showToast("申诉成功");
                        dismiss();
                    } else {
                        ToastUtils.showToast(jsonObject.optString("msg"));
                    }
                } catch (Exception e) {
                    // A response that is not valid JSON is only logged; the dialog stays open and
                    // the user sees no message.
                    LogUtils.logError(e.getLocalizedMessage());
                }
            }
        });
    }
}
