package com.lorrera.recruit.utils;

import android.app.Activity;
import android.content.Intent;
import android.webkit.JavascriptInterface;

import com.lorrera.recruit.view.LoginActivity;
import com.lorrera.recruit.view.X5WebViewActivity;
import com.lorrera.recruit.widget.BindCompanyAccountDialog;

/**
 * 企业端网页调用的本地方法（"AndroidLocalInstance"）。页面的调用在 JavaBridge 线程上，界面操作转到主线程。
 */
public class JsBridge {

    /**
     * 返回
     */
    @JavascriptInterface
    public void commonReturn() {
        X5WebViewActivity.instance.finish();
    }

    /**
     * 选择图片上传：uploadPath 上传接口，uploadKey 上传类型（"1" 走图片服务器），isPoster 海报图片
     */
    @JavascriptInterface
    public void uploadPictures(String uploadPath, String uploadKey, boolean isPoster) {
        X5WebViewActivity.uploadPath = uploadPath;
        X5WebViewActivity.uploadKey = uploadKey;
        X5WebViewActivity.isUploadPoster = isPoster;
        X5WebViewActivity activity = X5WebViewActivity.instance;
        activity.runOnUiThread(() -> PhotoPicker.getInstance().showPhotoChooser(activity));
    }

    /**
     * 职位发布成功，shareArray 为可分享的职位名称（JSON 数组）
     */
    @JavascriptInterface
    public void publishSuccess(String shareArray) {
        Intent intent = new Intent();
        intent.putExtra("result", "1");
        intent.putExtra("shareArray", shareArray);
        finishWithResult(intent);
    }

    /**
     * 海报编辑完成，posterArray 为新的海报图片地址（JSON 数组）
     */
    @JavascriptInterface
    public void posterEdited(String posterArray) {
        Intent intent = new Intent();
        intent.putExtra("posterArray", posterArray);
        finishWithResult(intent);
    }

    /**
     * 企业账号绑定成功：绑定页以结果关闭，打开它的页面（首页、我的）据此重新加载企业；结果码为打开者
     * 给出的 resultCode（我的：1426），否则 RESULT_OK；没有页面等待结果时（简历列表、谁看过我）重新登录验证身份
     */
    @JavascriptInterface
    public void bindCompanySuccess() {
        X5WebViewActivity activity = X5WebViewActivity.instance;
        if (activity.getCallingActivity() == null) {
            activity.startActivity(new Intent(activity, LoginActivity.class)
                    .putExtra("BindCompanyAccount", BindCompanyAccountDialog.class.getSimpleName()));
        }
        activity.setResult(activity.getIntent().getIntExtra("resultCode", Activity.RESULT_OK));
        activity.finish();
    }

    /**
     * 微信支付，url 为取支付参数的接口
     */
    @JavascriptInterface
    public void weixinPay(String url) {
        X5WebViewActivity activity = X5WebViewActivity.instance;
        activity.runOnUiThread(() -> activity.showErrorMessage(url));
    }

    private void finishWithResult(Intent intent) {
        X5WebViewActivity activity = X5WebViewActivity.instance;
        activity.setResult(Activity.RESULT_OK, intent);
        activity.finish();
    }
}
