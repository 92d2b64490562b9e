/*
 * Screen for binding a mobile number to the account, or changing one already bound. initData reads
 * an optional current number from the launching intent and starts a one-second Timer; each tick
 * posts work to the UI thread that drives the resend countdown on the code button while isCounting
 * is set. requestSmsCode asks the server to send a code and, on success, resets countdown and sets
 * isCounting, which the ticks then consume. submitMobileChange sends the number and code; on
 * success it rewrites the cached user record, returns the new number as the activity result and
 * finishes. The timer is cancelled on back navigation and in onDestroy.
 */
package com.app.lorrera.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.lorrera.NetWorkRequest;
import com.app.lorrera.R;
import com.app.lorrera.callback.CacheEntry;
import com.app.lorrera.callback.StringCallback;
import com.app.lorrera.data.DataManager;
import com.app.lorrera.data.ResumeCache;
import com.app.lorrera.utils.CommonUtils;
import com.app.lorrera.utils.ToastUtils;
import com.app.lorrera.widget.ProgressDialog;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

//修改绑定手机号
public class BlueEditBindTelephoneActivity extends BaseActivity implements View.OnClickListener {
    private ImageView pwdDeleteIcon;
    private EditText pwdText;
    private ImageView phoneDeleteIcon;
    private TextView phoneText;
    private EditText phoneInput;
    private EditText codeInput;
    private Button codeButton;
    private LinearLayout phoneArea;
    /**
     * isCounting and countdown are shared state: the SMS callback starts a countdown by setting
     * them, and the timer tick reads and decrements them inside runOnUiThread.
     */
    private boolean isCounting = false;
    /**
     * Seconds left before the code button is enabled again; reset to 60 after each successful
     * send.
     */
    private int countdown = 60;
    private Activity activity;
    /**
     * Current number taken from the "phone_number" extra; null or empty means the number is being
     * bound for the first time.
     */
    private String phoneNumber = "";
    private ResumeCache userManager = null;
    private CacheEntry userInfo = null;

    public BlueEditBindTelephoneActivity() {
        // Cache that holds the stored user record, which is rewritten after a successful change.
        userManager = DataManager.getInstance().getResumeCache();
    }

    /**
     * Created in initData and kept until cancelled; a cancelled Timer cannot be scheduled again.
     */
    private Timer timer = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_bind_telephone);
        activity = this;
        // initViews must run first, since initData writes into phoneText and phoneArea, and the
        // timer task uses codeButton.
        initViews();
        initData();
    }

    /**
     * 初始化视图
     */
    private void initViews() {
        initLoadingViews();
        initTitleBar();
        setTitleRight(true, "保存");

        // One watcher is shared by both input fields; its callback only inspects pwdText, so
        // typing in either field updates the password clear icon.
        ClearIconWatcher watcher = new ClearIconWatcher();
        pwdDeleteIcon = (ImageView) findViewById(R.id.pwd_delete);
        phoneText = (TextView) findViewById(R.id.tv_phone);
        pwdText = (EditText) findViewById(R.id.pwd_text);
        pwdText.addTextChangedListener(watcher);
        phoneDeleteIcon = (ImageView) findViewById(R.id.phone_delete);
        phoneInput = (EditText) findViewById(R.id.phone_number);
        codeInput = (EditText) findViewById(R.id.code_text);
        codeButton = (Button) findViewById(R.id.code_btn);
        phoneArea = (LinearLayout) findViewById(R.id.phone_area);
        /**
         * 设置监听
         */
        pwdDeleteIcon.setOnClickListener(this);
        phoneDeleteIcon.setOnClickListener(this);
        codeButton.setOnClickListener(this);
        phoneInput.addTextChangedListener(watcher);
    }

    private void initData() {
        /**
         * 判断如果传过来的是带有历史电话号码
         * 则显示原号码区域 并且改变标题为 修改绑定手机号
         */
        this.phoneNumber = getIntent().getStringExtra("phone_number");
        phoneText.setText(phoneNumber);
        if (TextUtils.isEmpty(phoneNumber)) {
            phoneArea.setVisibility(View.GONE);
            setTitle("绑定手机号");

        } else {
            phoneArea.setVisibility(View.VISIBLE);
            setTitle("修改绑定手机号");
        }

        /*
         * 判断是否处于计时中
         */

        if (timer == null) {
            timer = new Timer();
        }
        // The timer runs every second for the life of the screen, and ticks do nothing while
        // isCounting is false. Trace: after a send, the first tick shows 60 and leaves countdown
        // at 59 because of the postfix decrement. On the 60th tick it shows 1, countdown reaches
        // 0, and the second check in the same tick at once replaces that label with the retry
        // state.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isCounting) {
                            if (countdown > 0) {
                                codeButton.setText((countdown--) + "秒后重新获取");
                                codeButton.setTextColor(Color.parseColor("#BFD0D7"));
                                codeButton.setBackgroundResource(R.drawable.shape_checkcode_02);
                            }
                            if (countdown == 0) {
                                isCounting = false;
                                codeButton.setEnabled(true);
                                codeButton.setText("重新获取");
                                codeButton.setTextColor(ContextCompat.getColor(BlueEditBindTelephoneActivity.this, R.color.base_color));
                                codeButton.setBackgroundResource(R.drawable.common_label_selected_style);
                            }
                        }
                    }
                });
            }
        }, 1000, 1000);
    }

    @Override
    public void onBackClick() {
        super.onBackClick();
        hideKeyboard();
        // Stops the timer thread before the screen closes; onDestroy cancels it again, and a
        // repeated cancel on a Timer has no effect.
        timer.cancel();
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (timer != null) {
            timer.cancel();
        }
    }

    @Override
    public void onTitleRightClick() {
        super.onTitleRightClick();
        submitMobileChange();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.pwd_delete:
                pwdText.setText("");
                break;
            case R.id.phone_delete:
                // Clears the label that shows the old number, not the new-number input.
                phoneText.setText("");
                break;
            case R.id.code_btn:
                requestSmsCode();
                break;
            default:
                break;
        }

    }


    /**
     * 请求发送短信验证码
     */
    private void requestSmsCode() {
        final String phoneStr = phoneInput.getText().toString();
        if (TextUtils.isEmpty(phoneStr)) {
            showTipDialog("请输入手机号码");
            return;
        }
        // Only the trimmed length is checked, not whether the text is all digits. The untrimmed
        // text is what gets sent, so " 13800000000" passes the check and goes out with the leading
        // space.
        if (phoneStr.trim().length() != 11) {
            showTipDialog("手机号码不正确");
            return;
        }
        // Disabled while the request is in flight so repeated taps cannot send duplicate requests;
        // it is re-enabled on a failure reply or an empty response.
        codeButton.setEnabled(false);

        Map<String, String> params = new HashMap<>();
        params.put("mobile", phoneStr);

        NetWorkRequest.request(this, "person_sendmobilecode", params, new StringCallback() {
            @Override
            public void onResponse(String response) {
                if (!TextUtils.isEmpty(response)) {
                    try {
                        JSONObject obj = new JSONObject(response);
                        // The reply must hold an integer "code", otherwise getInt throws; the
                        // catch only logs, leaving the button disabled.
                        int code = obj.getInt("code");
                        // optBoolean yields false when "success" is missing, so the reply is then
                        // handled as a failure.
                        boolean success = obj.optBoolean("success");
                        if (success) {
                            codeButton.setEnabled(false);
                            // countdown is reset before isCounting is set, so the next tick starts
                            // counting from 60.
                            countdown = 60;
                            isCounting = true;
                            ToastUtils.showToast("发送验证码成功！");
                        } else {
                            codeButton.setEnabled(true);
                            ToastUtils.showToast(obj.getString("msg"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } else {
                    ToastUtils.showToast("网络不给力，请检查后重试");
                    codeButton.setEnabled(true);
                }
            }
        });
    }

    class ClearIconWatcher implements android.text.TextWatcher {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Trimmed text is tested, so a field holding only spaces counts as empty and hides the
            // icon.
            if (!pwdText.getText().toString().trim().equals("")) {
                setViewVisibility(true, pwdDeleteIcon);
            } else {
                setViewVisibility(false, pwdDeleteIcon);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }

    /**
     * false maps to GONE, which also removes the icon from the layout instead of only hiding it.
     */
    private void setViewVisibility(boolean isVisibility, ImageView imageView) {
        if (isVisibility) {
            imageView.setVisibility(View.VISIBLE);
        } else {
            imageView.setVisibility(View.GONE);
        }

    }


    /**
     * 提交绑定手机的事件
     * //判断手机号码为空
     * //判断手机格式
     * //判断验证码为空
     */
    private void submitMobileChange() {
        // Both values are trimmed here, so the length check below works on the trimmed number and
        // its extra trim changes nothing.
        String phone = phoneInput.getText().toString().trim();
        String code = codeInput.getText().toString().trim();
        if (phone.equals("")) {
            showTipDialog("请输入手机号码");
            return;
        }

        if (phone.trim().length() != 11) {
            showTipDialog("手机号码不正确");
            return;
        }

        if (code.equals("")) {
            showTipDialog("请输入验证码");
            return;
        }

        Map<String, String> params = new HashMap<String, String>();
        params.put("mobile", phone);
        params.put("vcode", code);

        // Outside touches cannot dismiss the dialog; both the parsed path and the JSON error path
        // dismiss it.
        final ProgressDialog loadingDialog = new ProgressDialog(this, "加载中...");
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.show();

        NetWorkRequest.request(this, "person_changemobile", params, new StringCallback() {
            @Override
            public void onResponse(String response) {
                try {
                    // There is no empty check here: an empty response makes the JSONObject
                    // constructor throw, and the catch dismisses the dialog.
                    JSONObject obj = new JSONObject(response);
                    int code = obj.getInt("code");
                    // getBoolean requires the "success" key; if it is missing, the reply goes to
                    // the catch.
                    boolean success = obj.getBoolean("success");
                    if (success) {
                        // The cache is updated before the result is set. Both the cache and the
                        // result's "data" read phoneInput again, so they receive the untrimmed
                        // text, while the request sent the trimmed value.
                        updateLocalUserPhone();
                        ToastUtils.showToast("绑定成功");
                        Intent intent = new Intent();
                        intent.putExtra("data", phoneInput.getText().toString());
                        setResult(Activity.RESULT_OK, intent);
                        activity.finish();
                    } else {
                        ToastUtils.showToast(obj.getString("msg"));
                    }
                    // Reached on both branches; finish() only schedules closing, so the dismiss
                    // still runs after it.
                    loadingDialog.dismiss();
                } catch (JSONException e) {
                    loadingDialog.dismiss();
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 绑定手机成功后 更新本地DB缓存
     */
    private void updateLocalUserPhone() {
        // The entry is looked up by the current user id; nothing is written when there is no entry
        // or its content is empty.
        userInfo = userManager.getEntry(CommonUtils.getUserId());
        if (userInfo != null && !TextUtils.isEmpty(userInfo.getContent())) {
            JSONObject dataObj;
            try {
                dataObj = new JSONObject(userInfo.getContent());
                // Only "mobile_phone" is replaced and the other stored fields are kept. The
                // content is read through getContent, written back through setRawData, and
                // persisted by update.
                dataObj.put("mobile_phone", phoneInput.getText().toString());
                userInfo.setRawData(dataObj.toString());
                userManager.update(userInfo);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
