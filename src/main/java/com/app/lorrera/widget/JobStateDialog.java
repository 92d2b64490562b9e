/*
 * Asks the user to report their current job-seeking state, using a prompt and two options supplied
 * by the server. initViews reads feedback_msg for the title and the first two entries of
 * feedback_button for the option texts, storing each option's code in its view's tag. Tapping an
 * option copies that code into selectedCode and swaps the selected and unselected icons, so the
 * pair acts like a radio group. Confirming sends the code through the "set_feedback" request and
 * then closes the dialog whatever the outcome.
 */
package com.app.lorrera.widget;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.app.lorrera.NetWorkRequest;
import com.app.lorrera.R;
import com.app.lorrera.callback.StringCallback;
import com.app.lorrera.utils.CommonUtils;
import com.app.lorrera.utils.ToastUtils;

import org.json.JSONArray;
import org.json.JSONObject;

//求职状态
public class JobStateDialog extends BaseDialog implements View.OnClickListener {
    private Activity activity;
    private JSONObject feedbackJson;
    private TextView optionTwoView, optionOneView;
    private ProgressDialog loadingDialog;
    /**
     * Empty until an option is tapped; submitFeedback refuses to send while it is empty.
     */
    private String selectedCode = "";

    public JobStateDialog(Activity activity, JSONObject feedbackJson) {
        super(activity, R.style.Alert_Dialog);
        this.activity = activity;
        this.feedbackJson = feedbackJson;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_home_page_job_state);
        applyWindowStyle(0.7f);
        setCanceledOnTouchOutside(false);
        initViews();
        // 屏蔽返回键
        setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog,
                                 int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                }
                return false;
            }
        });
    }

    private void initViews() {
        optionOneView = findViewById(R.id.tv_optionOne);
        optionTwoView = findViewById(R.id.tv_optionTwo);
        findViewById(R.id.tv_ok).setOnClickListener(this);
        findViewById(R.id.tv_cancel).setOnClickListener(this);
        optionOneView.setOnClickListener(this);
        optionTwoView.setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_title)).setText(feedbackJson.optString("feedback_msg"));
        // Expects at least two button objects, each with a title shown to the user and a code sent
        // back to the server.
        JSONArray feedbackBtnArray = feedbackJson.optJSONArray("feedback_button");
        JSONObject optionOneJson = feedbackBtnArray.optJSONObject(0);
        JSONObject optionTwoJson = feedbackBtnArray.optJSONObject(1);
        optionOneView.setText(optionOneJson.optString("title"));
        optionTwoView.setText(optionTwoJson.optString("title"));
        // The codes are kept in the view tags so onClick can read them back from whichever option
        // was tapped.
        optionOneView.setTag(optionOneJson.optString("code"));
        optionTwoView.setTag(optionTwoJson.optString("code"));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_cancel:
                dismiss();
                break;
            case R.id.tv_ok:
                submitFeedback();
                break;
            case R.id.tv_optionOne:
                // Selecting one option marks it and unmarks the other; tapping the same option
                // again just sets the same code once more.
                selectedCode = CommonUtils.getViewTag(optionOneView);
                optionOneView.setCompoundDrawablesRelativeWithIntrinsicBounds(R.mipmap.data_selected_icon, 0, 0, 0);
                optionTwoView.setCompoundDrawablesRelativeWithIntrinsicBounds(R.mipmap.data_unselected_icon, 0, 0, 0);
                break;
            case R.id.tv_optionTwo:
                selectedCode = CommonUtils.getViewTag(optionTwoView);
                optionOneView.setCompoundDrawablesRelativeWithIntrinsicBounds(R.mipmap.data_unselected_icon, 0, 0, 0);
                optionTwoView.setCompoundDrawablesRelativeWithIntrinsicBounds(R.mipmap.data_selected_icon, 0, 0, 0);
                break;
            default:
                break;
        }
    }

    private void submitFeedback() {
        // With no choice made, a hint dialog is shown, no request is sent and this dialog stays
        // open.
        if (TextUtils.isEmpty(selectedCode)) {
            new CommonHintDialog(activity, "请选择当前求职状态", true).show();
            return;
        }
        // The loading dialog is built on first use and nulled after each reply, so a later submit
        // creates a new one.
        if (loadingDialog == null) {
            loadingDialog = new ProgressDialog(activity, "加载中");
            loadingDialog.setCanceledOnTouchOutside(false);
        }
        loadingDialog.show();
        // The code travels appended to the action name rather than in the params map, which is
        // null here.
        NetWorkRequest.request(activity, "set_feedback&code=" + selectedCode, null, new StringCallback() {
            @Override
            public void onResponse(String data) {
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    if (jsonObject.optBoolean("success")) {
                        ToastUtils.showToast("设置成功");
                    } else {
                        ToastUtils.showToast(jsonObject.optString("msg"));
                    }
                } catch (Exception e) {
                    // Any exception while handling the reply, including data that is not JSON,
                    // ends in a failure toast.
                    ToastUtils.showToast("设置失败");
                    e.getLocalizedMessage();
                } finally {
                    // The finally block hides the spinner and closes this dialog on every reply,
                    // so a failed save also ends the prompt.
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                        loadingDialog = null;
                    }
                    dismiss();
                }
            }
        });
    }
}
