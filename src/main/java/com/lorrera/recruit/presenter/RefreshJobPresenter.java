/*
 * Asks the server whether jobs can be refreshed and acts on the refresh_code it returns. It may
 * open the refresh web page, offer a recharge, or offer a paid refresh. checkRefresh calls
 * "check_refresh_job". Codes 402 and 408 open the page, 406 shows the recharge dialog, and 403,
 * 404 and 405 show the paid-refresh dialog, whose confirm button calls consumeRefreshCoupon and so
 * "consume_refresh_job". Each request shows the view's loading indicator first and hides it in
 * finally. Both successful paths may also show a dialog of share images when need_share is "1".
 * attach must run before checkRefresh.
 */
package com.lorrera.recruit.presenter;

import android.app.Activity;
import android.text.Html;

import com.lorrera.recruit.utils.AppConfig;
import com.lorrera.recruit.utils.NetWorkRequestUtils;
import com.lorrera.recruit.utils.CommonUtils;
import com.lorrera.recruit.utils.ToastUtils;
import com.lorrera.recruit.view.RechargeActivity;
import com.lorrera.recruit.view.X5WebViewActivity;
import com.lorrera.recruit.widget.ConfirmDialog2;
import com.lorrera.recruit.widget.PositionNoticeDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 刷新职位-Presenter
 */
public class RefreshJobPresenter {

    /**
     * Must be called first, since requests use the activity and toggle loading through the view.
     */
    public void attach(Activity activity, RefreshView view) {
        this.view = view;
        this.activity = activity;
    }

    private RefreshView view;
    private Activity activity;

    /**
     * showLoading is called before each request, and hideLoading is called once its response has
     * been handled.
     */
    public interface RefreshView {
        void showLoading();

        void hideLoading();
    }

    /**
     * Receives the refresh_type returned by the server, which may differ from the type that was
     * requested.
     */
    public interface RefreshCallback {
        void onRefreshType(String refreshType);
    }

    /**
     * 检查刷新
     */
    public void checkRefresh(final String refreshType, final RefreshCallback jobCallback) {
        // Loading is shown before the request; the finally block below hides it whatever the
        // outcome.
        view.showLoading();
        NetWorkRequestUtils.request(activity, "check_refresh_job&refresh_type=" + refreshType, null, new NetWorkRequestUtils.ResponseCallback() {
            @Override
            public void onResult(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    JSONObject data = jsonObject.optJSONObject("data");
                    // 未刷新的职位
                    int noRefreshNum = Integer.valueOf(data.optString("not_refresh_num", "0"));
                    boolean success = jsonObject.optBoolean("success");
                    if (success) {
                        String refreshCode = data.optString("refresh_code");
                        // This local value shadows the parameter, so the callback gets the
                        // server's type, not the one that was sent.
                        String refreshType = data.optString("refresh_type");
                        if (jobCallback != null){
                            jobCallback.onRefreshType(refreshType);
                        }
                        // 402 and 408 both open the page and toast success. The page opens only
                        // when the count is above zero, but the toast is shown either way.
                        if (refreshCode.equals("402")) {
                            openRefreshPage(noRefreshNum);
                            ToastUtils.showToast("刷新成功");
                        } else if (refreshCode.equals("406")) {
                            // Type 1 is the recharge dialog, which needs no amounts, so empty
                            // strings are passed.
                            showRefreshDialog(1, "", "", "");
                        } else if (refreshCode.equals("403") || refreshCode.equals("404") || refreshCode.equals("405")) {
                            String spreadOverage = data.optString("spread_overage");
                            String accountOverage = data.optString("account_overage");
                            String consume = data.optString("consume");
                            // Type 2 shows the refresh cost and both balances, as returned by the
                            // server, in the paid-refresh message.
                            showRefreshDialog(2, spreadOverage, accountOverage, consume);
                        } else if (refreshCode.equals("408")) {
                            openRefreshPage(Integer.valueOf(data.optString("not_refresh_num", "0")));
                            ToastUtils.showToast("刷新成功");
                        }

                        // The share dialog depends only on need_share and a non-empty image list,
                        // not on refresh_code. It can therefore follow any of the branches above.
                        if (data.optString("need_share").equals("1")) {
                            JSONArray imgList = data.optJSONArray("share_img_list");
                            if (imgList != null && imgList.length() > 0) {
                                PositionNoticeDialog dialog;
                                List<String> shareImgList = new ArrayList<>();
                                for (int i = 0; i < imgList.length(); i++) {
                                    shareImgList.add(imgList.optString(i));
                                }
                                dialog = new PositionNoticeDialog(activity, shareImgList);
                                dialog.show();
                            }
                        }
                    } else {
                        // When the server reports failure but some jobs are still unrefreshed, the
                        // page is opened anyway. Otherwise the server's message is shown.
                        if (noRefreshNum > 0){
                            openRefreshPage(noRefreshNum);
                        } else {
                            ToastUtils.showToast(jsonObject.optString("msg"));
                        }
                    }
                } catch (Exception e) {
                    ToastUtils.showToast("刷新失败");
                    e.getLocalizedMessage();
                }finally {
                    view.hideLoading();
                }
            }
        });
    }


    /**
     * type 1 gives recharge buttons, and any other value gives continue and cancel refresh. Only
     * type 2 builds the detailed HTML message.
     */
    private void showRefreshDialog(final int type, String spreadOverage, String accountOverage, String consume) {

        String buttonConfirm;
        String buttonCancel;
        if (type == 1) {
            buttonConfirm = "去充值";
            buttonCancel = "取消";
        } else {
            buttonConfirm = "继续刷新";
            buttonCancel = "取消刷新";
        }
        CharSequence messGage;
        if (type == 2) {
            messGage = Html.fromHtml("今日免费刷新次数(1次)已经用完，继续刷新将花费<font color=#ff5105>" + consume + "元</font>，当前推广金："
                    + "<font color=#ff5105>" + spreadOverage + "元</font>，当前账户余额："
                    + "<font color=#ff5105>" + accountOverage + "元</font>，优先使用推广金进行支付，如果推广金不足将在余额中扣掉差价");
        } else {
            messGage = "余额不足，请先充值";
        }

        ConfirmDialog2 dialog = new ConfirmDialog2(activity, messGage, 2);
        dialog.setButtonText(buttonConfirm, buttonCancel);
        dialog.show();
        dialog.setConfirmListener(new ConfirmDialog2.ConfirmListener() {
            @Override
            public void onConfirm() {
                if (type == 1) {
                    // Confirming the recharge dialog only opens the recharge screen and does not
                    // retry the refresh.
                    CommonUtils.startActivity(activity, RechargeActivity.class);
                } else {
                    // Confirming the paid dialog sends the charge request, and its response then
                    // decides whether the page opens.
                    consumeRefreshCoupon();
                }
            }

            @Override
            public void onCancel() {

            }
        });
    }


    /**
     * 确认消费后刷新职位
     */
    private void consumeRefreshCoupon() {
        // Loading stays visible until the finally block of this response.
        view.showLoading();
        NetWorkRequestUtils.request(activity, "consume_refresh_job", null, new NetWorkRequestUtils.ResponseCallback() {
            @Override
            public void onResult(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    boolean success = jsonObject.optBoolean("success");
                    if (success) {
                        JSONObject jsonObj = jsonObject.optJSONObject("data");
                        // A missing count defaults to "0", which opens no page, though the success
                        // toast still appears.
                        openRefreshPage(Integer.valueOf(jsonObj.optString("not_refresh_num", "0")));
                        ToastUtils.showToast("刷新成功");
                        // Share images are handled the same way as after a successful check.
                        if (jsonObj.optString("need_share").equals("1")) {
                            JSONArray imgList = jsonObj.optJSONArray("share_img_list");
                            if (imgList != null && imgList.length() > 0) {
                                PositionNoticeDialog dialog;
                                List<String> shareImgList = new ArrayList<>();
                                for (int i = 0; i < imgList.length(); i++) {
                                    shareImgList.add(imgList.optString(i));
                                }
                                dialog = new PositionNoticeDialog(activity, shareImgList);
                                dialog.show();
                            }
                        }
                    } else {
                        ToastUtils.showToast("刷新失败");
                    }
                } catch (Exception e) {
                    ToastUtils.showToast("刷新失败");
                    e.getLocalizedMessage();
                }finally {
                    view.hideLoading();
                }
            }
        });
    }

    /**
     * 打开刷新职位网页
     */
    private void openRefreshPage(int noRefreshNum) {
        // Zero or a negative count opens nothing. Otherwise the web view loads the mobile base URL
        // plus "refresh_single_job", and any exception from starting it is caught here.
        if (noRefreshNum > 0) {
            try {
                CommonUtils.startActivity(activity, X5WebViewActivity.class, "url", AppConfig.getMobileUrl() + "refresh_single_job");
            } catch (Exception e) {
                e.getLocalizedMessage();
            }
        }
    }


}
