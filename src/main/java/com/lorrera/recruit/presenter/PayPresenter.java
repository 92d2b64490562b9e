/*
 * Drives recharge payments through Alipay or WeChat Pay for a RechargeView. Each pay method first
 * asks the server for signed order data and then hands it to that SDK. The raw Alipay answer is
 * posted as a Message on the caller's Handler, and handleAlipayResult interprets such a string.
 * Failed server replies and unhandled Alipay statuses go through showRetryDialog, which calls the
 * matching pay method again with the same amount. attach must run before any other method, since
 * all of them use the stored activity and view.
 */
package com.lorrera.recruit.presenter;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.lorrera.basic.thirdpart.wechat.WeChatSdk;
import com.lorrera.recruit.utils.NetWorkRequestUtils;
import com.lorrera.recruit.utils.PayResult;
import com.lorrera.recruit.utils.ToastUtils;
import com.lorrera.recruit.view.interfaces.RechargeView;
import com.lorrera.recruit.widget.ConfirmDialog2;
import com.tencent.mm.opensdk.modelpay.PayReq;

import org.json.JSONObject;

public class PayPresenter {
    private RechargeView view;
    private Activity activity;

    public void attach(Activity activity, RechargeView view) {
        this.view = view;
        this.activity = activity;
    }


    public void payByAlipay(final String money, final Handler handler) {
        // Loading is hidden on every path: directly on success, by showRetryDialog on failure, and
        // in the catch on a parse error.
        view.showLoading("充值中...");
        NetWorkRequestUtils.request(activity, "get_alipay&money=" + money, null,new NetWorkRequestUtils.ResponseCallback() {
            @Override
            public void onResult(String s) {
                try {
                    JSONObject result = new JSONObject(s);
                    if (result.optBoolean("success")) {
                        view.hideLoading();
                        JSONObject data = result.optJSONObject("data");
                        // The "prestr" value is passed unchanged to the Alipay SDK as its order
                        // string.
                        final String payInfo = data.optString("prestr");
                        Runnable payRunnable = new Runnable() {
                            @Override
                            public void run() {
                                // pay waits for the Alipay flow to finish, so it runs on its own
                                // thread and reports back only through the handler.
                                PayTask alipay = new PayTask(activity);
                                String result = alipay.pay(payInfo, true);
                                Message msg = new Message();
                                // The receiving handler has to match what against 0x101 and read
                                // the raw result string from obj.
                                msg.what = 0x101;
                                msg.obj = result;
                                handler.sendMessage(msg);
                            }
                        };
                        new Thread(payRunnable).start();
                    } else
                        showRetryDialog(1, money, handler);
                } catch (Exception e) {
                    ToastUtils.showToast("支付失败，请稍候重试");
                    view.hideLoading();
                    e.getLocalizedMessage();
                }
            }
        });
    }

    public void payByWeixin(final String money, String url) {
        // Without WeChat installed, no request is made; the user is offered the WeChat download
        // page instead.
        if (WeChatSdk.api.isWXAppInstalled()) {
            // An empty or null url falls back to the default WeChat order endpoint for this
            // amount. The retry dialog relies on this by passing an empty string.
            if (TextUtils.isEmpty(url))
                url = "get_weixinpay&money=" + money;
            view.showLoading("充值中...");
            NetWorkRequestUtils.request(activity, url, null, new NetWorkRequestUtils.ResponseCallback() {
                @Override
                public void onResult(String s) {
                    try {
                        JSONObject result = new JSONObject(s);
                        if (result.optBoolean("success")) {
                            JSONObject data = result.optJSONObject("data");
                            // Each PayReq field is copied from the server's data object. optString
                            // turns a missing key into an empty string instead of failing, so the
                            // SDK receives whatever the server sent.
                            PayReq request = new PayReq();
                            request.appId = data.optString("appid");
                            request.partnerId = data.optString("partnerid");
                            request.timeStamp = data.optString("timestamp");
                            request.nonceStr = data.optString("noncestr");
                            request.packageValue = data.optString("package");
                            request.prepayId = data.optString("prepayid");
                            request.sign = data.optString("paysign");
                            WeChatSdk.api.sendReq(request);
                        } else
                            showRetryDialog(2, money, null);
                    } catch (Exception e) {
                        ToastUtils.showToast("支付失败，请稍候重试");
                        e.getLocalizedMessage();
                    } finally {
                        // Hides loading on every path; on failure showRetryDialog has already
                        // hidden it, and hiding again is harmless to the flow.
                        view.hideLoading();
                    }
                }
            });
        } else {
            ConfirmDialog2 dialog = new ConfirmDialog2(activity, "你尚未安装微信,是否现在下载安装", 2);
            dialog.show();
            dialog.setConfirmListener(new ConfirmDialog2.ConfirmListener() {
                @Override
                public void onCancel() {
                }

                @Override
                public void onConfirm() {
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");
                    Uri content_url = Uri.parse("http://weixin.qq.com/m");
                    intent.setData(content_url);
                    // Opens the download page with whatever app handles VIEW for that address.
                    activity.startActivity(intent);
                }
            });
        }
    }

    // type 1 retries Alipay, type 2 retries WeChat Pay
    private void showRetryDialog(final int type, final String money, final Handler handler) {
        // Hides the spinner left by the failed attempt before the dialog appears over it.
        view.hideLoading();
        ConfirmDialog2 dialog = new ConfirmDialog2(activity, "支付失败", 2);
        dialog.setButtonText("重新支付", "取消");
        dialog.show();
        dialog.setConfirmListener(new ConfirmDialog2.ConfirmListener() {
            @Override
            public void onCancel() {
            }

            @Override
            public void onConfirm() {
                // The handler matters only for Alipay. A WeChat retry passes an empty url, so the
                // default endpoint is rebuilt from money.
                if (type == 1)
                    payByAlipay(money, handler);
                else if (type == 2)
                    payByWeixin(money, "");
            }
        });
    }

    /**
     * Maps the Alipay result status to a reaction: "9000" shows a success dialog and "4000" asks
     * the user to install Alipay. "8000" shows only a toast, and any other status, including a
     * missing one, reopens the Alipay retry dialog with the same money and handler.
     */
    public void handleAlipayResult(String rawResult, final String money, final Handler handler) {
        view.hideLoading();
        PayResult payResult = new PayResult(rawResult);
        payResult.parse();
        String resultStatus = payResult.getResultStatus();
        if (TextUtils.equals(resultStatus, "9000")) {
            ConfirmDialog2 dialog = new ConfirmDialog2(activity, "支付成功", 1);
            dialog.setButtonText("继续充值", "返回");
            dialog.show();
            dialog.setConfirmListener(new ConfirmDialog2.ConfirmListener() {
                @Override
                public void onCancel() {
                    // The cancel button, labelled to return, sets RESULT_OK and closes the screen.
                    // The confirm button, labelled to continue recharging, does nothing and leaves
                    // the screen open for another payment.
                    activity.setResult(Activity.RESULT_OK);
                    activity.finish();
                }

                @Override
                public void onConfirm() {

                }
            });
        } else if (TextUtils.equals(resultStatus, "4000")) {
            ConfirmDialog2 dialog = new ConfirmDialog2(activity, "检测到手机尚未安装支付宝,请先下载安装!", 1);
            // Both buttons do nothing, so this dialog only informs the user.
            dialog.setConfirmListener(new ConfirmDialog2.ConfirmListener() {
                @Override
                public void onConfirm() {
                }

                @Override
                public void onCancel() {
                }
            });
            dialog.show();
        } else {
            // Status "8000" gets a toast only and no retry, matching its message that the result
            // is still being confirmed.
            if (TextUtils.equals(resultStatus, "8000"))
                Toast.makeText(activity, "支付结果确认中", Toast.LENGTH_SHORT).show();
            else
                showRetryDialog(1, money, handler);
        }
    }

}
