/*
 * Form for registering a company account. Submitting checks four trimmed fields in a fixed order
 * and shows a dialog for only the first one that fails. Valid input is sent to register_company;
 * on success a toast appears, the download screen opens and this screen finishes. The system back
 * and the title-bar back both go through a confirmation dialog, and only confirming closes the
 * form.
 */
package com.app.lorrera.activity;

import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.app.lorrera.NetWorkRequest;
import com.app.lorrera.R;
import com.app.lorrera.callback.StringCallback;
import com.app.lorrera.utils.CommonUtils;
import com.app.lorrera.utils.LogUtils;
import com.app.lorrera.utils.ToastUtils;
import com.app.lorrera.widget.CommonHintDialog;

import java.util.HashMap;

import org.json.JSONObject;

public class CompanyRecruitmentRegisterActivity extends BaseActivity {

    /**
     * Public and static so that CompanyRecruitmentDownActivity shows the same phone and link.
     */
    public static String contactPhone = "400-0000-000";
    public static String downloadUrl = "http://downloads.example/index/download";
    private EditText accountNameEdit, accountPasswordEdit, companyNameEdit, contactEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_company_recruitment_register);
        initViews();
    }

    private void initViews() {
        initTitleBar();
        accountNameEdit = (EditText) findView(R.id.et_companyAccountName);
        accountPasswordEdit = (EditText) findView(R.id.et_companyAccountPassword);
        companyNameEdit = (EditText) findView(R.id.et_companyName);
        contactEdit = (EditText) findView(R.id.et_companyContact);
        // These three views send their taps to onClick below.
        findViewAndBindClick(R.id.tv_submit, true);
        TextView downRecruitText = (TextView) findViewAndBindClick(R.id.tv_downRecruitApp, true);
        TextView phoneNumberText = (TextView) findViewAndBindClick(R.id.tv_phoneNumber, true);
        downRecruitText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        phoneNumberText.setText(CommonUtils.fromHtml("<font color=#666666>联系电话：</font>" + contactPhone));
        setTitle("企业注册");
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_submit:
                submitRegister();
                break;
            case R.id.tv_downRecruitApp:
                CommonUtils.openUrl(downloadUrl, this);
                break;
            case R.id.tv_phoneNumber:
                CommonUtils.callPhone(this, contactPhone);
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackClick() {
        super.onBackClick();
        // Routes the title-bar back through onBackPressed so it asks for the same confirmation
        // instead of closing at once.
        onBackPressed();
    }

    private void submitRegister() {
        // Values are trimmed before the length checks, so outer spaces don't count: "  ab  "
        // becomes "ab", length 2, and the account check rejects it.
        String accountName = accountNameEdit.getText().toString().trim();
        String accountPassword = accountPasswordEdit.getText().toString().trim();
        String companyName = companyNameEdit.getText().toString().trim();
        String contact = contactEdit.getText().toString().trim();
        // Allowed lengths are 3–30 for the account, 6–18 for the password, 6–20 for the company
        // name and 1–10 for the contact. The checks run in that order and stop at the first
        // failure.
        if (TextUtils.isEmpty(accountName) || accountName.length() < 3 || accountName.length() > 30) {
            showTipDialog("请输入3~30位的企业账号");
            return;
        }
        if (TextUtils.isEmpty(accountPassword) || accountPassword.length() < 6 || accountPassword.length() > 18) {
            showTipDialog("请输入6~18位的登录密码");
            return;
        }
        if (TextUtils.isEmpty(companyName) || companyName.length() < 6 || companyName.length() > 20) {
            showTipDialog("请输入6-20位的公司名称");
            return;
        }
        if (TextUtils.isEmpty(contact) || contact.length() < 1 || contact.length() > 10) {
            showTipDialog("请输入1~10位的联系人");
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("user_id", accountName);
        params.put("password", accountPassword);
        params.put("company_name", companyName);
        params.put("link_man", contact);
        NetWorkRequest.request(this, "register_company", params, new StringCallback() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    // A missing success counts as failure and shows msg, or an empty toast if msg
                    // is absent. A response that is not JSON falls into the catch and shows the
                    // generic failure toast.
                    if (object.optBoolean("success")) {
                        ToastUtils.showToast("企业账号注册成功");
                        CommonUtils.startActivity(CompanyRecruitmentRegisterActivity.this, CompanyRecruitmentDownActivity.class);
                        finish();
                    } else {
                        ToastUtils.showToast(object.optString("msg"));
                    }
                } catch (Exception e) {
                    ToastUtils.showToast("企业账号注册失败");
                    LogUtils.logError(e.getLocalizedMessage());
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // The keyboard is hidden before the dialog appears. Cancel does nothing, so the form stays
        // open with its input intact.
        hideKeyboard();
        CommonHintDialog dialog = new CommonHintDialog(this, "您正在注册企业账号，是否要退出？");
        dialog.setListener(new CommonHintDialog.HintDialogListener() {
            @Override
            public void onConfirm() {
                finish();
            }

            @Override
            public void onCancel() {

            }
        });
        dialog.show();
    }
}
