/*
 * Hosts a QR scanner screen and routes each decoded result by its content. onCreate sets the
 * layout, and the title bar setup then starts the scanner, which places a CaptureFragment into the
 * container and registers a decode callback. Text shaped like a JSON object is parsed and
 * dispatched by its "type" field to the check-in, scan login, talent-market check-in, resume
 * detail, class scan or video interview flow. Most of these flows use the payload's "apiname"
 * value as the request endpoint. Anything else goes to the plain result screen, and most paths
 * finish this activity once they hand off or fail.
 */
package com.lorrera.recruit.view;

import com.app.lorrera.activity.ScanResultActivity;
import com.app.lorrera.activity.VideoInterviewActivity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.lorrera.recruit.R;
import com.lorrera.recruit.utils.CommonUtils;
import com.lorrera.recruit.utils.NetWorkRequestUtils;
import com.lorrera.recruit.utils.ToastUtils;
import com.lorrera.recruit.utils.UserPrefs;
import com.lorrera.recruit.widget.ConfirmDialog2;
import com.uuzuche.lib_zxing.activity.CaptureFragment;
import com.uuzuche.lib_zxing.activity.CodeUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

//扫一扫页面
public class ErWeiMaScanActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before the scanner starts, because the fragment transaction
        // targets R.id.fl_my_container inside it.
        setContentView(R.layout.enp_activity_erweimascan);

        setupTitleBar();
    }


    private void setupTitleBar() {
        setTitleBar("扫一扫", "", true, false, "#ffffff");
        // The scanner is started from the title bar setup, so it is created once per onCreate.
        startScanner();
    }

    /*
        启动扫瞄码
    */
    private void startScanner() {
        CaptureFragment captureFragment = new CaptureFragment();
        // Gives the capture fragment its scanner layout before the fragment is added.
        CodeUtils.setFragmentArgs(captureFragment, R.layout.enp_fragment_erweima);

        captureFragment.setAnalyzeCallback(new CodeUtils.AnalyzeCallback() {
            @Override
            public void onAnalyzeSuccess(Bitmap bitmap, String codeContent) {
                // Any exception from parsing or dispatching lands in the outer catch, which
                // finishes the activity; empty content does nothing and leaves the scanner open.
                try {
                    if (!TextUtils.isEmpty(codeContent)) {
                        // Only text that both starts with "{" and ends with "}" is parsed as JSON,
                        // so a plain URL goes straight to the result screen; brace-wrapped text
                        // that is not valid JSON throws here and closes the activity.
                        if (codeContent.startsWith("{") && codeContent.endsWith("}")) {
                            JSONObject jsonObject = new JSONObject(codeContent);
                            // optString yields an empty string for a missing key, so a payload
                            // without "type" falls through every branch to openScanResult with the
                            // raw text.
                            String type = jsonObject.optString("type");
                            // The "apiname" value serves as the endpoint for types 1 to 3 and is
                            // handed on to the login screen for type 2.
                            String apiName = jsonObject.optString("apiname");

                            if (type.equals("1")) {//签到

                                String source = jsonObject.optString("source");
                                // A payload whose source is "kuaimi" is rejected before any
                                // request; the error dialog finishes the activity on either
                                // button.
                                if("kuaimi".equals(source)){
                                    showErrorDialog("扫码失败，请APP和电脑端登陆企业保持一致");
                                    return;
                                }

                                String activity_id = jsonObject.optString("activity_id");
                                if (CommonUtils.isNetworkAvailable()) {
                                    showLoadingDialog(ErWeiMaScanActivity.this, "签到中...");
                                    // The activity id is appended to the endpoint as an extra
                                    // "&"-joined query parameter, and no body map is sent.
                                    NetWorkRequestUtils.request(ErWeiMaScanActivity.this,
                                            apiName + "&activity_id=" + activity_id, null,
                                            new NetWorkRequestUtils.ResponseCallback() {
                                                @Override
                                                public void onResult(String result) {
                                                    try {
                                                        JSONObject jsonObject1 = new JSONObject(result);
                                                        // On success the activity stays open behind the
                                                        // dialog until confirm is pressed, since cancel does
                                                        // nothing; on failure the server message is toasted
                                                        // and the activity closes at once.
                                                        if (jsonObject1.optBoolean("success")) {
                                                            ConfirmDialog2 dialog = new ConfirmDialog2(ErWeiMaScanActivity.this, "签到成功", 1);
                                                            dialog.show();
                                                            dialog.setConfirmListener(new ConfirmDialog2.ConfirmListener() {
                                                                @Override
                                                                public void onConfirm() {
                                                                    ErWeiMaScanActivity.this.finish();
                                                                }

                                                                @Override
                                                                public void onCancel() {
                                                                }
                                                            });
                                                        } else {
                                                            ToastUtils.showToast(jsonObject1.optString("msg"));
                                                            ErWeiMaScanActivity.this.finish();
                                                        }
                                                    } catch (Exception e) {
                                                        e.getLocalizedMessage();
                                                    } finally {
                                                        // The loading dialog is dismissed on every outcome,
                                                        // including a response that fails to parse, which
                                                        // leaves the scanner open.
                                                        dismissLoadingDialog();
                                                    }
                                                }
                                            });
                                } else {
                                    ToastUtils.showToast("网络不给力,请检查后重试");
                                    finish();
                                }

                            } else if (type.equals("2")) {//登录操作

                                // Declared final because the response callback captures it and
                                // forwards it to the login screen.
                                final String ssid = jsonObject.optString("ssid");

                                if (CommonUtils.isNetworkAvailable()) {
                                    showLoadingDialog(ErWeiMaScanActivity.this, "加载中...");
                                    //访问二维码登录
                                    final HashMap requestBody = new HashMap();
                                    // The login request sends the scanned ssid with handle "scan"
                                    // as its body.
                                    requestBody.put("ssid", ssid);
                                    requestBody.put("handle", "scan");
                                    NetWorkRequestUtils.request(ErWeiMaScanActivity.this,
                                            apiName, requestBody,
                                            new NetWorkRequestUtils.ResponseCallback() {
                                                @Override
                                                public void onResult(final String result) {
                                                    try {
                                                        JSONObject jsonObject2 = new JSONObject(result);
                                                        if (jsonObject2.optBoolean("success")) {
                                                            Intent intent =
                                                                    new Intent(ErWeiMaScanActivity.this, ScanLoginActivity.class);
                                                            // The login screen receives the same ssid and
                                                            // endpoint so it can continue the exchange this
                                                            // request began.
                                                            intent.putExtra("ssid", ssid);
                                                            intent.putExtra("apiName", apiName);
                                                            startActivity(intent);
                                                        } else {
                                                            ToastUtils.showToast(jsonObject2.optString("msg"));
                                                        }
                                                    } catch (Exception e) {
                                                        e.getLocalizedMessage();
                                                    } finally {
                                                        dismissLoadingDialog();
                                                        // The scanner closes after the login request
                                                        // whatever the result, including a parse failure.
                                                        ErWeiMaScanActivity.this.finish();
                                                    }
                                                }
                                            });
                                } else {
                                    ToastUtils.showToast("网络不给力,请检查后重试");
                                    finish();
                                }

                            } else if (type.equals("3")) {//人才市场扫码签到

                                if (CommonUtils.isNetworkAvailable()) {
                                    // Check-in at the talent market needs a bound company account;
                                    // without one, no request is made and the activity finishes
                                    // with a hint.
                                    boolean bindAccount = UserPrefs.getBindAccount();
                                    if (bindAccount) {
                                        showLoadingDialog(ErWeiMaScanActivity.this, "加载中...");
                                        NetWorkRequestUtils.request(ErWeiMaScanActivity.this,
                                                apiName, null,
                                                new NetWorkRequestUtils.ResponseCallback() {
                                                    @Override
                                                    public void onResult(String result) {
                                                        try {
                                                            final JSONObject jsonObject2 = new JSONObject(result);
                                                            if (jsonObject2.optBoolean("success")) {
                                                                Intent intent =
                                                                        new Intent(ErWeiMaScanActivity.this, TalentMarketScanSignActivity.class);
                                                                // The response's "data" object travels to the
                                                                // sign-in screen as a JSON string under an extra
                                                                // named after that screen.
                                                                intent.putExtra("TalentMarketScanSignActivity",
                                                                        jsonObject2.optJSONObject("data").toString());
                                                                startActivity(intent);
                                                            } else {
                                                                ToastUtils.showToast(jsonObject2.optString("msg"));
                                                            }
                                                        } catch (Exception e) {
                                                            e.getLocalizedMessage();
                                                        } finally {
                                                            dismissLoadingDialog();
                                                            ErWeiMaScanActivity.this.finish();
                                                        }
                                                    }
                                                });
                                    } else {
                                        ToastUtils.showToast("您还没有绑定企业账号，请绑定后扫码签到");
                                        finish();
                                    }
                                } else {
                                    ToastUtils.showToast("网络不给力,请检查后重试");
                                    finish();
                                }

                            } else if (type.equals("4")) {//进入简历详情页面
                                // Type 4 makes no request; the payload's ids are copied into a
                                // map, and resume_id and apply_id are also passed on separately.
                                HashMap map = new HashMap();
                                String resume_id = jsonObject.optString("resume_id");
                                map.put("resume_id", resume_id);
                                map.put("apply_id", jsonObject.optString("apply_id"));
                                map.put("invite_id", jsonObject.optString("invite_id"));
                                map.put("resume_src", jsonObject.optString("resume_src"));
                                ResumeDetailSlideActivity.start(ErWeiMaScanActivity.this, map, resume_id, jsonObject.optString("apply_id"));
                                ErWeiMaScanActivity.this.finish();
                            } else if (type.equals("5")) {
                                // Type 5 forwards only apiname and id to the class scan screen and
                                // then closes.
                                HashMap map = new HashMap();
                                map.put("apiname", jsonObject.optString("apiname"));
                                map.put("id", jsonObject.optString("id"));
                                CommonUtils.startActivity(ErWeiMaScanActivity.this, ClassScanActivity.class, map);
                                ErWeiMaScanActivity.this.finish();
                            } else if (type.equals("6")) {
                                // Unlike the other branches, this one does not finish here;
                                // openVideoInterview closes the activity only when its request
                                // succeeds.
                                openVideoInterview(jsonObject);
                            } else {
                                openScanResult(codeContent);
                            }

                        } else {
                            openScanResult(codeContent);
                        }
                    }

                } catch (Exception e) {
                    ErWeiMaScanActivity.this.finish();
                    e.getLocalizedMessage();
                }
            }

            @Override
            public void onAnalyzeFailed() {

            }
        });

        // The capture fragment replaces whatever is in the container, and scanning begins once the
        // commit runs.
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_my_container, captureFragment).commit();
    }

    /**
     * 扫码进入视频面试
     */
    private void openVideoInterview(JSONObject object) {
        this.showLoadingDialog(ErWeiMaScanActivity.this, "正在加载...");
        String apiName = object.optString("apiname");
        HashMap map = new HashMap();
        map.put("resume_id", object.optString("resume_id"));
        map.put("job_id", object.optString("job_id"));
        map.put("net_apply_id", object.optString("net_apply_id"));
        map.put("company_id", object.optString("company_id"));
        map.put("account_id",object.optString("account_id"));
        NetWorkRequestUtils.request(this, apiName, map, response -> {
            try {
                JSONObject jsonObject = new JSONObject(response);
                if(jsonObject.getBoolean("success")){
                    JSONObject dataObject = jsonObject.optJSONObject("data");
                    JSONObject rong_dataObject = dataObject.optJSONObject("rong_data");
                    String rong_id = rong_dataObject.optString("rong_id");
                    String rong_name = rong_dataObject.optString("rong_name");
                    String rong_image = rong_dataObject.optString("rong_image");
                    Intent intent = new Intent();
                    intent.setClass(ErWeiMaScanActivity.this, VideoInterviewActivity.class);
                    // These puts can throw JSONException, which falls into the catch below and
                    // shows the failure dialog instead of opening the interview.
                    dataObject.put("im_targetUserId",rong_id);
                    dataObject.put("im_targetUserName",rong_name);
                    dataObject.put("im_targetUserHead",rong_image);
                    intent.putExtra("data",dataObject.toString());
                    JSONObject sendToUserInfo = new JSONObject();
                    sendToUserInfo.put("name",rong_name);
                    sendToUserInfo.put("url",rong_image);
                    sendToUserInfo.put("id",rong_id);
                    intent.putExtra("userInfoSecond",sendToUserInfo.toString());
                    JSONObject cardInfo = new JSONObject();
                    cardInfo.put("chatCardType","1");
                    cardInfo.put("job_id",rong_dataObject.optString("job_id"));
                    cardInfo.put("resume_id",rong_dataObject.optString("resume_id"));
                    cardInfo.put("apply_id",rong_dataObject.optString("apply_id"));
                    cardInfo.put("isDownResume",rong_dataObject.optString("isDownResume"));
                    intent.putExtra("cardInfo",cardInfo.toString());
                    // Tells the interview screen which screen launched it, using this class's
                    // simple name.
                    intent.putExtra("fromActivity",ErWeiMaScanActivity.class.getSimpleName());
                    intent.putExtra("canExtend",dataObject.optString("can_extend"));
                    startActivity(intent);
                    finish();
                } else {
                    showErrorDialog(jsonObject.optString("msg"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
                showErrorDialog("扫码获取失败");
            } finally {
                // Runs after finish() on success as well, so the loading dialog is never left
                // behind.
                this.dismissLoadingDialog();
            }
        });
    }

    private void showErrorDialog(final String msg) {
        // Skipped while finishing, so no dialog is attached to a closing window; both buttons
        // finish, so every error shown here ends the scan screen.
        if(!isFinishing()){
            ConfirmDialog2 confirmDialog2 = new ConfirmDialog2(ErWeiMaScanActivity.this, msg, 1);
            confirmDialog2.setConfirmListener(new ConfirmDialog2.ConfirmListener() {
                @Override
                public void onConfirm() {
                    finish();
                }

                @Override
                public void onCancel() {
                    finish();
                }
            });
            confirmDialog2.show();
        }
    }


    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
        }
    }

    private void openScanResult(String codeContent) {
        // The raw decoded text is passed unchanged under "scan_result", and the scanner closes
        // behind it.
        Intent intent = new Intent(this, ScanResultActivity.class);
        intent.putExtra("scan_result", codeContent);
        startActivity(intent);
        finish();
    }

    @Override
    public void onBackClick() {
        super.onBackClick();
        onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
