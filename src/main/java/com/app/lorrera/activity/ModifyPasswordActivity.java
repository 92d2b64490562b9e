/*
 * Lets the user change their password: three fields are checked locally, then the old and new
 * values are sent in a change_password_new request, and a success flag closes the screen. The
 * activity is itself the TextWatcher for all three fields and shows each clear icon only while its
 * field holds non-blank text. Clicks on those icons arrive through onClick. The title bar's right
 * button triggers submission, and both back routes ask for confirmation while any field still has
 * text.
 */
package com.app.lorrera.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.app.lorrera.NetWorkRequest;
import com.app.lorrera.R;
import com.app.lorrera.callback.StringCallback;
import com.app.lorrera.utils.LogUtils;
import com.app.lorrera.utils.ToastUtils;
import com.app.lorrera.widget.CommonHintDialog;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ModifyPasswordActivity extends BaseActivity implements TextWatcher {

    private EditText oldPasswordInput, newPasswordInput, confirmPasswordInput;

    private ImageView oldPasswordDelete, newPasswordDelete, confirmPasswordDelete;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_modify_password);

        initViews();
    }

    private void initViews() {

        initTitleBar();

        setTitle("修改密码");
        setTitleRight(true, "保存");

        oldPasswordInput = (EditText) findView(R.id.et_oldPassword);
        newPasswordInput = (EditText) findView(R.id.et_newPassword);
        confirmPasswordInput = (EditText) findView(R.id.et_newPasswordConfirm);

        // Each delete icon's click reaches onClick below, which clears the matching field.
        oldPasswordDelete = (ImageView) findViewAndBindClick(R.id.iv_oldPasswordDel, true);
        newPasswordDelete = (ImageView) findViewAndBindClick(R.id.iv_newPasswordDel, true);
        confirmPasswordDelete = (ImageView) findViewAndBindClick(R.id.iv_newPasswordConfirmDel, true);

        // One watcher serves all three fields, so onTextChanged rechecks every field rather than
        // only the one that changed.
        oldPasswordInput.addTextChangedListener(this);
        newPasswordInput.addTextChangedListener(this);
        confirmPasswordInput.addTextChangedListener(this);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);

        switch (view.getId()) {

            case R.id.iv_oldPasswordDel:
                oldPasswordInput.setText("");
                break;

            case R.id.iv_newPasswordDel:
                newPasswordInput.setText("");
                break;

            case R.id.iv_newPasswordConfirmDel:
                confirmPasswordInput.setText("");
                break;
        }
    }

    private void submitPasswordChange() {

        // Values are trimmed, so surrounding spaces are neither counted in the length check nor
        // sent to the server.
        String oldPassword = oldPasswordInput.getText().toString().trim();
        String newPassword = newPasswordInput.getText().toString().trim();
        String confirmPassword = confirmPasswordInput.getText().toString().trim();

        if (TextUtils.isEmpty(oldPassword)) {

            showTipDialog("旧密码不能为空");
            return;
        }

        // The length is measured after trimming: " 12345 " becomes "12345", which is 5 characters
        // and is rejected; lengths 6 to 18 inclusive pass.
        if (TextUtils.isEmpty(newPassword) || newPassword.length() < 6 || newPassword.length() > 18) {

            showTipDialog("请输入6-18的新密码");
            return;
        }

        // Reached only after the length rule passes, so the length message takes priority over the
        // mismatch message.
        if (!newPassword.equals(confirmPassword)) {

            showTipDialog("两次密码输入不一致");
            return;
        }

        // Shown only once all checks pass, and dismissed in the finally block of the response
        // callback, even when parsing fails.
        showLoadingDialog("");

        HashMap<String, String> params = new HashMap<>();
        params.put("oldpwd", oldPassword);
        params.put("newpwd", newPassword);

        NetWorkRequest.request(this, "change_password_new", params, new StringCallback() {

            @Override
            public void onResponse(String result) {

                try {

                    JSONObject jsonObject = new JSONObject(result);

                    // A missing success field counts as failure, and the server's msg is shown as
                    // it is, or as an empty string when absent.
                    if (jsonObject.optBoolean("success")) {

                        ToastUtils.showToast("修改密码成功");
                        finish();
                    } else {

                        showTipDialog(jsonObject.optString("msg"));
                    }
                } catch (JSONException e) {
                    // A response that isn't JSON is only logged; the screen stays open and the
                    // user sees no message.
                    LogUtils.logError(e.getLocalizedMessage());
                } finally {
                    dismissLoadingDialog();
                }
            }
        });
    }

    @Override
    public void onBackClick() {
        super.onBackClick();

        // Sends the title-bar back through onBackPressed, so both routes share the unsaved-input
        // check.
        onBackPressed();
    }

    @Override
    public void onTitleRightClick() {
        super.onTitleRightClick();

        submitPasswordChange();
    }

    @Override
    public void onBackPressed() {

        // Fields holding only whitespace count as empty here, so leaving from that state needs no
        // confirmation.
        boolean hasOldPassword = !TextUtils.isEmpty(oldPasswordInput.getText().toString().trim());
        boolean hasNewPassword = !TextUtils.isEmpty(newPasswordInput.getText().toString().trim());
        boolean hasConfirmPassword = !TextUtils.isEmpty(confirmPasswordInput.getText().toString().trim());

        if (hasOldPassword || hasNewPassword || hasConfirmPassword) {
            CommonHintDialog dialog = new CommonHintDialog(this, "您正在修改，是否直接退出");
            // Touching outside can't dismiss the dialog; cancel keeps the screen open with the
            // input intact.
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();

            dialog.setListener(new CommonHintDialog.HintDialogListener() {
                @Override
                public void onConfirm() {
                    finish();
                }

                @Override
                public void onCancel() {

                }
            });
        } else {
            finish();
        }
    }


    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

        boolean hasOldPassword = !TextUtils.isEmpty(oldPasswordInput.getText().toString().trim());
        boolean hasNewPassword = !TextUtils.isEmpty(newPasswordInput.getText().toString().trim());
        boolean hasConfirmPassword = !TextUtils.isEmpty(confirmPasswordInput.getText().toString().trim());

        // Each icon is visible only while its own field has non-blank text, and GONE otherwise.
        oldPasswordDelete.setVisibility(hasOldPassword ? View.VISIBLE : View.GONE);
        newPasswordDelete.setVisibility(hasNewPassword ? View.VISIBLE : View.GONE);
        confirmPasswordDelete.setVisibility(hasConfirmPassword ? View.VISIBLE : View.GONE);
    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
