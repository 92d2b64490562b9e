/*
 * Lets the user block a job listing's industry, its company or, when enabled, intermediary/agency
 * postings, by ticking options in a dialog and sending the choice through the set_unlike request.
 * Each option TextView keeps its selected state in its tag ("1" selected, anything else not),
 * which toggleChoice flips and submit reads to build a comma-separated code list. The intermediary
 * option is visible only while intermediaryEnabled is true and intermediaryHidden is false, and
 * the two setters may be called before or after onCreate. After the server reports success, the
 * callback learns whether intermediaries were blocked and the dialog closes.
 */
package com.app.lorrera.widget;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.app.lorrera.NetWorkRequest;
import com.app.lorrera.R;
import com.app.lorrera.utils.CommonUtils;
import com.app.lorrera.utils.LogUtils;
import com.app.lorrera.utils.ToastUtils;

import java.util.HashMap;

import org.json.JSONObject;

public class NoInterestDialog extends BaseDialog implements View.OnClickListener {
    private Activity activity;
    private UnlikeCallback listener;
    private TextView industryText, companyText, intermediaryText;
    private String industryName, companyName, jobFlag;
    private ProgressDialog loadingDialog = null;

    /**
     * Defaults to false, so the intermediary option stays hidden unless
     * setIntermediaryEnabled(true) is called.
     */
    private boolean intermediaryEnabled = false;
    private boolean intermediaryHidden;

    public NoInterestDialog(Activity activity, String jobFlag, String industryName, String companyName, UnlikeCallback listener) {
        super(activity, R.style.Alert_Dialog);
        this.activity = activity;
        this.listener = listener;
        this.industryName = industryName;
        this.companyName = companyName;
        this.jobFlag = jobFlag;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_home_page_no_want);
        applyWindowStyle(0.7f);
        // Touches outside are ignored, so the dialog is left through its cancel or confirm
        // buttons.
        setCanceledOnTouchOutside(false);
        initViews();
    }

    private void initViews() {
        industryText = findViewById(R.id.tv_calling);
        companyText = findViewById(R.id.tv_hideCompany);
        intermediaryText = findViewById(R.id.tv_intermediary);

        findViewById(R.id.tv_cancel).setOnClickListener(this);
        findViewById(R.id.tv_ok).setOnClickListener(this);

        industryText.setOnClickListener(this);
        companyText.setOnClickListener(this);
        intermediaryText.setOnClickListener(this);

        industryText.setText(CommonUtils.fromHtml("不看此类行业<font color=#666666>(" + industryName + ")</font>"));
        companyText.setText(CommonUtils.fromHtml("不看该公司<font color=#666666>(" + companyName + ")</font>"));
        // Applies visibility flags that setHideIntermediary or setIntermediaryEnabled may have
        // stored before the views existed.
        intermediaryText.setVisibility(intermediaryHidden || !intermediaryEnabled ? View.GONE : View.VISIBLE);
        intermediaryText.setText(CommonUtils.fromHtml("不看<font color=#666666>中介/代招</font>"));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_calling:
            case R.id.tv_hideCompany:
            case R.id.tv_intermediary:
                toggleChoice((TextView) v);
                break;
            case R.id.tv_cancel:
                dismiss();
                break;
            case R.id.tv_ok:
                submit();
                break;
        }
    }

    private void submit() {
        HashMap<String, String> param = new HashMap<>();
        String code = "";
        if (CommonUtils.getViewTag(industryText).equals("1")) {
            code += "2,";
        }
        if (CommonUtils.getViewTag(companyText).equals("1")) {
            code += "4,";
        }
        // Stays false when the intermediary option is hidden, so a leftover tag on a hidden view
        // is neither sent nor reported to the callback.
        boolean hideHr = false;
        if (intermediaryText.getVisibility() == View.VISIBLE) {
            hideHr = CommonUtils.getViewTag(intermediaryText).equals("1");
            if (hideHr) {
                code += "5,";
            }
        }

        if (TextUtils.isEmpty(code)) {
            ToastUtils.showToast("至少选择一项");
            return;
        }

        // Drops the trailing comma: with industry and intermediary selected, code is "2,5," and
        // "2,5" is sent.
        param.put("code", code.substring(0, code.length() - 1));
        param.put("job_flag", jobFlag);
        showLoading("屏蔽中...");
        // Copied into an effectively final local so the response lambda can capture it.
        boolean finalHideHr = hideHr;
        NetWorkRequest.request(activity, "set_unlike", param, s -> {
            try {
                JSONObject obj = new JSONObject(s);
                if (obj.optBoolean("success")) {
                    if (listener != null) listener.onConfirm(finalHideHr);
                    dismiss();
                } else
                    ToastUtils.showToast(obj.optString("msg"));
            } catch (Exception e) {
                LogUtils.logError(e.getLocalizedMessage());
            } finally {
                // Closes the loading dialog after success, a server error message or a parse error
                // alike; on failure this dialog stays open for another try.
                hideLoading();
            }
        });
    }

    public void showLoading(String text) {
        // The text is used only when a new ProgressDialog is built; a call while one exists just
        // shows it again with its old text.
        if (loadingDialog == null) {
            loadingDialog = new ProgressDialog(activity, text);
            loadingDialog.setCanceledOnTouchOutside(false);
            loadingDialog.show();
        } else {
            loadingDialog.show();
        }
    }

    public void hideLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            // Clearing the reference makes the next showLoading build a fresh dialog with its own
            // text.
            loadingDialog = null;
        }
    }

    public void setHideIntermediary(boolean hideIntermediary) {
        intermediaryHidden = hideIntermediary;
        // The null check covers calls made before onCreate has found the views; initViews applies
        // the stored flag later.
        if (intermediaryText != null)
            intermediaryText.setVisibility(intermediaryHidden || !intermediaryEnabled ? View.GONE : View.VISIBLE);
    }

    public void setIntermediaryEnabled(boolean visibleIntermediary) {
        intermediaryEnabled = visibleIntermediary;
        if (intermediaryText != null) intermediaryText.setVisibility(intermediaryHidden || !intermediaryEnabled ? View.GONE : View.VISIBLE);
    }

    private void toggleChoice(TextView v) {
        if (v == null) return;
        // A tag of "1" means selected; the tap flips it and swaps the left icon between the on and
        // off images.
        boolean choice = CommonUtils.getViewTag(v).equals("1");
        v.setTag(choice ? "0" : "1");
        v.setCompoundDrawablesWithIntrinsicBounds(choice ? R.mipmap.home_choice_off : R.mipmap.home_choice_on, 0, 0, 0);
    }

    /**
     * Called only after the server reports success; the flag tells whether the intermediary option
     * was among the blocked choices.
     */
    public interface UnlikeCallback {
        void onConfirm(boolean hasHideIntermediary);
    }
}
