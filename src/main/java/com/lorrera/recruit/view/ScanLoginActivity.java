/*
 * Confirms a login started by scanning a code. The screen reads an ssid and an API name from the
 * intent. When the button is pressed, it posts the ssid with handle=login to that API. On success
 * it closes; otherwise it shows the server's message. A loading dialog is shown on each press and
 * dismissed once the response is handled.
 */
package com.lorrera.recruit.view;

import android.os.Bundle;
import android.view.View;

import com.lorrera.recruit.R;
import com.lorrera.recruit.utils.NetWorkRequestUtils;
import com.lorrera.recruit.utils.ToastUtils;

import java.util.HashMap;

import org.json.JSONObject;

public class ScanLoginActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.enp_activity_scan_login_web);
        setTitleBar("扫码登录", "", true, true, "#ffffff");
        String ssid = getIntent().getStringExtra("ssid");
        String apiName = getIntent().getStringExtra("apiName");
        // Built once in onCreate and reused by every button press; the anonymous listener captures
        // these effectively-final locals.
        HashMap<String, String> params = new HashMap<>();
        params.put("ssid", ssid);
        params.put("handle", "login");
        findViewById(R.id.btn_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLoadingDialog(ScanLoginActivity.this, "登录中...");
                NetWorkRequestUtils.request(ScanLoginActivity.this, apiName, params, new NetWorkRequestUtils.ResponseCallback() {
                    @Override
                    public void onResult(String body) {
                        try {
                            JSONObject obj = new JSONObject(body);
                            // optBoolean returns false when the key is absent, so a missing flag
                            // counts as failure.
                            boolean success = obj.optBoolean("success");
                            if (success) {
                                ToastUtils.showToast("登录成功");
                                finish();
                            } else {
                                // optString yields "" when msg is absent, giving an empty toast.
                                ToastUtils.showToast(obj.optString("msg"));
                            }
                        } catch (Exception e) {
                            e.getLocalizedMessage();
                        } finally {
                            // The finally block dismisses the dialog on success, failure and parse
                            // errors alike.
                            dismissLoadingDialog();
                        }
                    }
                });
            }
        });
    }

    @Override
    public void onBackClick() {
        super.onBackClick();
        finish();
    }
}
