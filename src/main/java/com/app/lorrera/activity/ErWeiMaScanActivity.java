/*
 * Scans a QR code in an embedded capture fragment and routes the decoded text by scanType, read
 * from the intent, and by the JSON field apiname. A code whose apiname is person_sqrcode is
 * confirmed with a request named by that apiname. In type 1, any other code is rejected with a
 * toast and the screen closes; in other types, the raw text goes to the scan_sqr_code request.
 * Responses lead to a toast, a login prompt, the admission ticket screen or ScanResultActivity.
 */
package com.app.lorrera.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.text.TextUtils;
import android.view.View;

import com.app.lorrera.NetWorkRequest;
import com.app.lorrera.R;
import com.app.lorrera.callback.StringCallback;
import com.app.lorrera.utils.ToastUtils;
import com.app.lorrera.utils.UserPrefs;
import com.app.lorrera.widget.CommonHintDialog;
import com.uuzuche.lib_zxing.activity.CaptureFragment;
import com.uuzuche.lib_zxing.activity.CodeUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ErWeiMaScanActivity extends BaseActivity implements View.OnClickListener {
    private ConstraintLayout pcEditLayout;
    /**
     * Defaults to 0; the value 1 is the only one that is handled differently.
     */
    private int scanType = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_erweimascan);
        readIntent();
        initViews();
        setupListeners();
    }

    private void readIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            scanType = intent.getIntExtra("key_er_wei_ma_type", 0);
        }
    }

    /**
     * 初始化组件
     */
    private void initViews() {
        initTitleBar();
        setTitle("\u626b\u4e00\u626b");
        initStatusBar(R.color.color_f6f7f9);

        pcEditLayout = findViewById(R.id.cl_pcEditResume);
        // The cl_pcEditResume layout is shown only for scan type 1.
        pcEditLayout.setVisibility(scanType == 1 ? View.VISIBLE : View.GONE);

        initScanner();
    }

    /**
     * 初始化扫码
     */
    private void initScanner() {
        CaptureFragment captureFragment = new CaptureFragment();
        // 为二维码扫描界面设置定制化界面
        CodeUtils.setFragmentArgs(captureFragment, R.layout.fragment_erweima);
        // 设置Fragment数据结果回调
        captureFragment.setAnalyzeCallback(new CodeUtils.AnalyzeCallback() {
            @Override
            public void onAnalyzeSuccess(Bitmap mBitmap, String result) {
                // An empty result is ignored; any other result shows the loading dialog before it
                // is routed.
                if (!TextUtils.isEmpty(result)) {
                    showLoadingDialog("\u52a0\u8f7d\u4e2d...");
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        String apiname = jsonObject.optString("apiname");
                        // Routing: a person_sqrcode code is confirmed in any type; type 1 rejects
                        // every other JSON code; other types send the rest to handleScanCode.
                        if (scanType == 1 || TextUtils.equals("person_sqrcode", apiname)) {
                            if (TextUtils.equals("person_sqrcode", apiname)) {
                                confirmScanResult(jsonObject);
                            } else {
                                ToastUtils.showToast("\u65e0\u6548\u7684\u4e8c\u7ef4\u7801");
                                finish();
                            }
                        } else {
                            handleScanCode(result);
                        }
                    } catch (JSONException e) {
                        // Text that is not JSON is rejected in type 1 and sent unchanged to
                        // handleScanCode in other types.
                        if (scanType == 1) {
                            ToastUtils.showToast("\u65e0\u6548\u7684\u4e8c\u7ef4\u7801");
                            finish();
                        } else {
                            handleScanCode(result);
                        }
                    }
                }
            }

            @Override
            public void onAnalyzeFailed() {
            }
        });
        // 替换我们的扫描控件
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_my_container, captureFragment).commit();
    }

    /**
     * 确认扫码登录
     */
    private void confirmScanResult(JSONObject jsonObject) {
        // The request parameters come from the code itself (sqrcode_type and ssid), plus handle
        // set to confirm, and the request name is the code's apiname.
        Map<String, String> hashMap = new HashMap<>();
        String api_name = jsonObject.optString("apiname");
        hashMap.put("sqrcode_type", jsonObject.optString("sqrcode_type"));
        hashMap.put("ssid", jsonObject.optString("ssid"));
        hashMap.put("handle", "confirm");
        NetWorkRequest.request(this, api_name, hashMap, new StringCallback() {
            @Override
            public void onResponse(String result1) {
                try {
                    dismissLoadingDialog();
                    JSONObject jsonObject = new JSONObject(result1);
                    boolean success = jsonObject.optBoolean("success");
                    // On success the screen closes; on failure the server's msg is shown and
                    // scanning stays open.
                    if (success) {
                        ToastUtils.showToast("\u626b\u63cf\u6210\u529f");
                        finish();
                    } else {
                        ToastUtils.showToast(jsonObject.optString("msg"));
                    }
                } catch (Exception e) {
                    // A response that cannot be parsed is shown as-is on the result screen.
                    openScanResult(result1);
                    e.getLocalizedMessage();
                }
            }
        });
    }

    /**
     * 二维码扫描结果处理
     */
    private void handleScanCode(String result) {
        // is_simple is "1" when UserPrefs.getChange() is true, otherwise "0".
        String is_simple = UserPrefs.getChange() ? "1" : "0";
        Map<String, String> hashMap = new HashMap<>();
        hashMap.put("code_string", result);
        hashMap.put("is_simple", is_simple);
        NetWorkRequest.request(this, "scan_sqr_code", hashMap, new StringCallback() {
            @Override
            public void onResponse(String result1) {
                try {
                    dismissLoadingDialog();
                    JSONObject jsonObject = new JSONObject(result1);
                    int code = jsonObject.optInt("code");
                    // A code of -3 opens a dialog whose confirm button starts login and closes
                    // this screen; its cancel button does nothing.
                    if (code == -3) {
                        CommonHintDialog dialog = new CommonHintDialog(ErWeiMaScanActivity.this, "\u5bf9\u4e0d\u8d77\uff0c\u8bf7\u5148\u767b\u5f55\uff01", "\u767b\u5f55", "\u53d6\u6d88");
                        dialog.show();
                        dialog.setListener(new CommonHintDialog.HintDialogListener() {
                            @Override
                            public void onConfirm() {
                                LoginActivity.startLogin(ErWeiMaScanActivity.this);
                                finish();
                            }

                            @Override
                            public void onCancel() {
                            }
                        });
                    } else if (jsonObject.optBoolean("success")) {
                        // If data is absent, jsonObject1 is null and the NullPointerException is
                        // caught below, which opens the raw response on the result screen.
                        JSONObject jsonObject1 = jsonObject.optJSONObject("data");
                        String sqr_type = jsonObject1.optString("sqr_type");
                        // sqr_type "1" sends the data object to the admission ticket screen; any
                        // other type shows the whole response on the result screen.
                        if (sqr_type.equals("1")) {
                            Intent intent = new Intent(ErWeiMaScanActivity.this, AdmissionTicketActivity.class);
                            intent.putExtra("admissionData", jsonObject1.toString());
                            startActivity(intent);
                            finish();
                        } else {
                            openScanResult(result1);
                        }
                    } else {
                        ToastUtils.showToast(jsonObject.optString("msg"));
                    }
                } catch (Exception e) {
                    openScanResult(result1);
                    e.getLocalizedMessage();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        v.getId();
    }

    /**
     * 打开二维码扫码结果
     */
    private void openScanResult(String result) {
        // Passes the raw text as scan_result and closes the scanner.
        Intent intent = new Intent(ErWeiMaScanActivity.this, ScanResultActivity.class);
        intent.putExtra("scan_result", result);
        startActivity(intent);
        finish();
    }

    /**
     * 处理页面回调结果
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    public void onBackClick() {
        // Routes the title-bar back button through the normal back handling.
        super.onBackClick();
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void setupListeners() {

    }
}
