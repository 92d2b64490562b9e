/*
 * Lets the user type a company keyword to block and returns it to the calling screen as a result.
 * initData reads the caller's simple class name and any pre-filled keyword from the intent. A
 * match against the job list or industry block screens sets isFromJobList, which decides in
 * submitKeyword whether the keyword is sent to the server first or handed straight back. The
 * activity watches its own input box, so the confirm button's style follows whether any text is
 * present.
 */
package com.app.lorrera.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.app.lorrera.NetWorkRequest;
import com.app.lorrera.R;
import com.app.lorrera.callback.StringCallback;
import com.app.lorrera.utils.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 添加屏蔽关键词
 */
public class AddShieldCompanyActivity extends BaseActivity implements TextWatcher {

    private EditText et_companyKeyWord;//输入框
    private TextView tv_remind;//提示文字
    private TextView tv_addKeyWord;//确定按钮
    /**
     * Set once in initData. When true, submitKeyword posts to the server and returns a result only
     * on success.
     */
    private boolean isFromJobList = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_shield_company);
        initViews();
        initData();
    }

    private void initViews() {
        initTitleBar();
        et_companyKeyWord = (EditText) findView(R.id.et_companyKeyWord);
        tv_remind = (TextView) findView(R.id.tv_remind);
        tv_addKeyWord = (TextView) findViewAndBindClick(R.id.tv_addKeyWord, true);

        // Registering this activity as the TextWatcher routes every edit to afterTextChanged,
        // which restyles the confirm button.
        et_companyKeyWord.addTextChangedListener(this);
        findViewAndBindClick(R.id.iv_clearKeyWord, true);//清除输入框文字
    }

    private void initData() {

        // The caller is identified by a simple class name stored under this extra, which is
        // compared below with getSimpleName() values.
        String comeFromThatActivity = getIntent().getStringExtra("comeFromThatActivity");
        String addKeyword = getIntent().getStringExtra("addKeyword");
        setTitle("添加关键字");
        // The watcher was added in initViews, so this setText already triggers afterTextChanged
        // and the button starts in the style that matches the pre-filled text.
        et_companyKeyWord.setText(TextUtils.isEmpty(addKeyword) ? "" : addKeyword);

        if (TextUtils.equals(comeFromThatActivity, BlueJobListActivity.class.getSimpleName())
                || TextUtils.equals(comeFromThatActivity, ShieldCompanyIndustryActivity.class.getSimpleName())
                || TextUtils.equals(comeFromThatActivity, JobListActivity.class.getSimpleName())) {
            isFromJobList = true;
        }

        // The industry block screen also counts as a job-list origin above, so its keywords go to
        // the server as well; here it additionally gets its own notice text and hint.
        if (TextUtils.equals(comeFromThatActivity, ShieldCompanyIndustryActivity.class.getSimpleName())) {
            tv_remind.setText(getResources().getString(R.string.add_shield_company_notice));
            et_companyKeyWord.setHint("请填写不想看公司关键字");
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_addKeyWord://添加屏蔽公司
                submitKeyword();
                break;
            case R.id.iv_clearKeyWord://清除文字
                et_companyKeyWord.setText("");
                break;
        }
    }

    @Override
    public void onBackClick() {
        super.onBackClick();
        hideKeyboard();
        finish();
    }

    /**
     * 点击内容，提交添加的屏蔽关键词
     */
    private void submitKeyword() {
        String word = et_companyKeyWord.getText().toString();
        // Only zero-length input stops here with a toast; text made only of spaces is not empty
        // and passes.
        if (TextUtils.isEmpty(word)) {
            ToastUtils.showToast("请输入屏蔽公司关键字");
            return;
        }
        hideKeyboard();
        // In both branches the result intent carries the typed keyword under "addKeyword"; the
        // server path also adds "keyword_code".
        final Intent intent = new Intent();
        intent.putExtra("addKeyword", word);

        //从职位列表或屏蔽行业界面进入时提交到服务器
        if (isFromJobList) {
            showLoadingDialog("正在添加...");

            // The keyword is appended as-is to the request string, after the action name.
            NetWorkRequest.request(this, "add_blench_keyword&keyword=" + word, null, new StringCallback() {
                @Override
                public void onResponse(String response) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // On success, keyword_code from the response data is added, RESULT_OK is
                        // set and the screen closes. Otherwise the server's msg is shown and the
                        // screen stays open so the user can try again.
                        boolean success = jsonObject.optBoolean("success");
                        if (success) {
                            JSONObject data = jsonObject.optJSONObject("data");
                            String keyword_code = data.optString("keyword_code");
                            intent.putExtra("keyword_code", keyword_code);
                            setResult(RESULT_OK, intent);
                            ToastUtils.showToast("屏蔽公司关键字添加成功");
                            AddShieldCompanyActivity.this.finish();
                        } else {
                            ToastUtils.showToast(jsonObject.optString("msg"));
                        }
                    } catch (JSONException e) {
                        ToastUtils.showToast("添加失败,稍后重试!");
                        e.printStackTrace();
                    } finally {
                        // Runs on success, server refusal and parse failure alike, so the loading
                        // dialog is always dismissed; in the success case this happens after
                        // finish() was called.
                        dismissLoadingDialog();
                    }
                }
            });
        } else {
            // Callers other than the three matched in initData get the keyword back at once, with
            // no request.
            setResult(RESULT_OK, intent);
            AddShieldCompanyActivity.this.finish();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable editable) {
        // Only the look changes: grey and unselected when empty, submit style with white text
        // otherwise. The button stays clickable either way, and the empty check in submitKeyword
        // is what blocks empty submits.
        if (editable.length() == 0) {
            tv_addKeyWord.setBackground(getResources().getDrawable(R.drawable.shape_solid_f1f1f1_corners2));
            tv_addKeyWord.setTextColor(getResources().getColor(R.color.color_999999));
            tv_addKeyWord.setSelected(false);
        } else {
            tv_addKeyWord.setBackground(getResources().getDrawable(R.drawable.common_submit_btn_click_style));
            tv_addKeyWord.setTextColor(getResources().getColor(R.color.color_ffffff));
            tv_addKeyWord.setSelected(true);
        }
    }
}
