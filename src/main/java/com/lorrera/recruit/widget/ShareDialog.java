/*
 * Bottom sheet that shares a page link or an image to QQ, QQ Zone, WeChat chats or WeChat Moments.
 * The constructor picks the mode: the six- and seven-argument forms share a web page, and the
 * one-argument form shares only an image. initViews sets which targets are visible from shareType,
 * imageOnly and showPoster. onClick turns a tap into a platform number for shareTo, which builds
 * the request and sends it through WeChatSdk. Bitmaps load asynchronously, so WeChat requests are
 * sent from ImageLoader callbacks after onClick has already dismissed the dialog.
 */
package com.lorrera.recruit.widget;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.lorrera.basic.thirdpart.wechat.WeChatSdk;
import com.lorrera.recruit.R;
import com.app.lorrera.utils.ImageFileUtils;
import com.lorrera.recruit.utils.CommonUtils;
import com.app.lorrera.utils.ImageLoader;
import com.lorrera.recruit.utils.ToastUtils;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

public class ShareDialog extends Dialog implements View.OnClickListener {

    /**
     * Fallback image used wherever imageUrl is empty: for the QQ image, the WeChat thumbnail and
     * image shares.
     */
    private static String SHARE_LOGO_URL = "http://assets.sharehost.example/img/m/share_logo.jpg";
    private OnPosterClickListener posterListener;
    private LoadingDialog loadingDialog = null;
    public Activity activity;
    /**
     * "2" shows both Moments and QQ Zone, "1" shows only Moments, and any other value shows
     * neither; see initViews.
     */
    private String shareType = "";
    private String title = "";
    private String imageUrl = "";
    private String summary = "";
    private String targetUrl = "";
    private boolean showPoster = false;
    /**
     * Both this flag and momentsImageMode are set only by the one-argument constructor. This one
     * makes the WeChat button send an image (platform 5) and hides the QQ and poster buttons;
     * momentsImageMode makes the Moments button send an image (platform 6) instead of a web page.
     */
    private boolean imageOnly = false;
    private boolean momentsImageMode = false;
    /**
     * Kept as a field so showAndShare can click it programmatically.
     */
    private TextView wechatView;

    public void setPosterListener(OnPosterClickListener listener) {
        this.posterListener = listener;
    }

    public ShareDialog(Activity activity, String shareType, String title, String imageUrl, String summary, String targetUrl) {
        super(activity, R.style.enp_Alert_Dialog);
        this.activity = activity;
        this.shareType = shareType;
        this.title = title;
        this.imageUrl = imageUrl;
        this.summary = summary;
        this.targetUrl = targetUrl;
    }

    public ShareDialog(Activity activity, String shareType, String title, String imageUrl, String summary, String targetUrl, boolean showPoster) {
        super(activity, R.style.enp_Alert_Dialog);
        this.activity = activity;
        this.shareType = shareType;
        this.title = title;
        this.imageUrl = imageUrl;
        this.summary = summary;
        this.targetUrl = targetUrl;
        this.showPoster = showPoster;
    }

    /**
     * In image-only mode shareType stays empty, so initViews first hides Moments and QQ Zone, and
     * then the imageOnly block shows Moments again.
     */
    public ShareDialog(Activity activity, String imageUrl) {
        super(activity, R.style.enp_Alert_Dialog);
        this.activity = activity;
        this.imageUrl = imageUrl;
        this.momentsImageMode = true;
        this.imageOnly = true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.enp_dialog_layout_share);
        DisplayMetrics metrics = new DisplayMetrics();
        getWindow().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // The sheet takes the full screen width, sits at the bottom and dims what lies behind it
        // by 0.4.
        params.width = metrics.widthPixels;
        params.dimAmount = 0.4f;
        window.setAttributes(params);
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        window.setGravity(Gravity.BOTTOM);
        initViews();
    }

    /**
     * 初始化控件
     */
    public void initViews() {
        findViewById(R.id.tv_cancel).setOnClickListener(this);

        TextView qqView = findViewById(R.id.tv_qq);
        wechatView = findViewById(R.id.tv_weChat);
        TextView qqZoneView = findViewById(R.id.tv_qqZone);
        TextView momentView = findViewById(R.id.tv_weChatMoments);
        TextView posterView = findViewById(R.id.tv_poster);

        qqView.setOnClickListener(this);
        qqZoneView.setOnClickListener(this);
        wechatView.setOnClickListener(this);
        momentView.setOnClickListener(this);
        posterView.setOnClickListener(this);

        if (shareType.equals("2")) {
            // 同时分享到朋友圈和QQZone
            momentView.setVisibility(View.VISIBLE);
            qqZoneView.setVisibility(View.VISIBLE);

        } else {
            if (shareType.equals("1")) {
                // 只分享到朋友圈
                qqZoneView.setVisibility(View.GONE);
                momentView.setVisibility(View.VISIBLE);

            } else {
                // 都不分享
                qqZoneView.setVisibility(View.GONE);
                momentView.setVisibility(View.GONE);
            }
        }

        // 仅图片模式，只保留微信和朋友圈
        if (imageOnly) {
            // This block runs after the shareType branches, so it overrides their choices.
            posterView.setVisibility(View.GONE);
            qqView.setVisibility(View.GONE);
            qqZoneView.setVisibility(View.GONE);
            wechatView.setVisibility(View.VISIBLE);
            momentView.setVisibility(View.VISIBLE);
        }

        // Runs last, so showPoster alone decides the poster button, overriding the image-only
        // block; the image-only constructor leaves showPoster false.
        posterView.setVisibility(showPoster ? View.VISIBLE : View.GONE);
    }

    /**
     * 点击事件
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_cancel) {
            dismiss();

        } else if (v.getId() == R.id.tv_weChat) {
            // WeChat chat sends an image (5) in image-only mode and a web page (3) otherwise.
            if (CommonUtils.isWeChatInstalled(activity)) {
                shareTo(imageOnly ? 5 : 3);
            } else {
                ToastUtils.showToast("未检测到微信,请安装后分享");
            }

        } else if (v.getId() == R.id.tv_weChatMoments) {
            if (CommonUtils.isWeChatInstalled(activity)) {
                shareTo(momentsImageMode ? 6 : 4);
            } else {
                ToastUtils.showToast("未检测到微信,请安装后分享");
            }

        } else if (v.getId() == R.id.tv_qq) {
            if (CommonUtils.isQQInstalled(activity)) {
                shareTo(1);
            } else {
                ToastUtils.showToast("未检测到QQ,请安装后分享");
            }

        } else if (v.getId() == R.id.tv_qqZone) {
            shareTo(2);

        } else if (v.getId() == R.id.tv_poster) {
            if (posterListener != null) {
                posterListener.onPosterClick();
            }
        }

        // Runs after every branch, including the poster and unmatched views; the dismiss override
        // also closes the loading dialog.
        dismiss();
    }

    public interface OnPosterClickListener {
        void onPosterClick();
    }

    /**
     * 分享
     * 1: QQ, 2: QQ空间, 3: 微信网页, 4: 朋友圈网页, 5: 微信图片, 6: 朋友圈图片
     */
    private void shareTo(int platform) {
        // showLoading does nothing if a loading dialog already exists, so overlapping shares use
        // one spinner.
        showLoading();
        if (platform == 1 || platform == 2) {
            Bundle params = new Bundle();
            params.putInt("req_type", 1);
            // QQ and QQ Zone go through the same call; platform 2 only adds the cflag value.
            if (platform == 2) {
                params.putInt("cflag", 1);
            }
            params.putString("title", title);
            params.putString("summary", summary);
            params.putString("targetUrl", targetUrl);
            params.putString("imageUrl", TextUtils.isEmpty(imageUrl) ? SHARE_LOGO_URL : imageUrl);
            WeChatSdk.tencent.shareToQQ(activity, params, new IUiListener() {
                @Override
                public void onComplete(Object o) {

                }

                @Override
                public void onError(UiError uiError) {

                }

                @Override
                public void onCancel() {

                }
            });
            // Loading is hidden right after the bundle is handed to the QQ SDK; the IUiListener
            // callbacks do nothing.
            hideLoading();

        } else if (platform == 3
                || platform == 4) {

            WXWebpageObject webpage = new WXWebpageObject();
            webpage.webpageUrl = targetUrl;
            WXMediaMessage msg = new WXMediaMessage(webpage);
            // 分享标题
            msg.title = title;
            // 分享内容简要
            msg.description = summary;

            // 转二进制
            ImageLoader.getInstance().loadBitmap(activity,
                    TextUtils.isEmpty(imageUrl) ? SHARE_LOGO_URL : imageUrl,
                    new ImageLoader.BitmapCallback() {
                        @Override
                        public void onLoaded(Bitmap bitmap) {
                            if (bitmap != null) {
                                // The bitmap is compressed toward 32 * 1024 = 32768 bytes and
                                // attached as the thumbnail only if the result fits. Otherwise, or
                                // when no bitmap loaded, the message goes out without a thumbnail.
                                byte[] data = ImageFileUtils.compress(bitmap, 32 * 1024);
                                if (data.length <= 32 * 1024) {
                                    msg.thumbData = data;
                                }
                            }

                            //构造一个Req
                            SendMessageToWX.Req req = new SendMessageToWX.Req();
                            // Tags the request as a web-page share; shareImage uses a different
                            // transaction tag.
                            req.transaction = "share";
                            req.message = msg;
                            // Platform 3 goes to a chat session and 4 to the Moments timeline.
                            req.scene = platform == 3
                                    ? SendMessageToWX.Req.WXSceneSession
                                    : SendMessageToWX.Req.WXSceneTimeline;

                            //调用api接口发送数据到微信
                            WeChatSdk.api.sendReq(req);
                            hideLoading();
                        }
                    });

        } else if (platform == 5 || platform == 6) {
            // Image shares skip the thumbnail path and load the full bitmap in shareImage.
            shareImage(activity, platform, imageUrl);
        }
    }

    /**
     * Static, so callers can send an image share without a dialog; it shows no loading dialog. If
     * the image fails to load, it only shows a toast and sends nothing.
     */
    public static void shareImage(Activity activity, int platform, String imageUrl) {
        ImageLoader.getInstance().loadBitmap(activity, TextUtils.isEmpty(imageUrl) ? SHARE_LOGO_URL : imageUrl,
                new ImageLoader.BitmapCallback() {
                    @Override
                    public void onLoaded(Bitmap bitmap) {
                        if (bitmap == null) {
                            ToastUtils.showToast("图片获取失败");
                            return;
                        }
                        //初始化WXImageObject和WXMediaMessage对象
                        WXImageObject imgObj = new WXImageObject(bitmap);
                        WXMediaMessage msg = new WXMediaMessage();
                        msg.mediaObject = imgObj;

                        //构造一个Req
                        SendMessageToWX.Req req = new SendMessageToWX.Req();
                        req.transaction = "img";
                        //多态，根据分享的不同消息类型改变
                        req.message = msg;
                        // 5 targets a chat session and 6 the timeline, mirroring the web-page
                        // case.
                        req.scene = platform == 5
                                ? SendMessageToWX.Req.WXSceneSession
                                : SendMessageToWX.Req.WXSceneTimeline;

                        //调用api接口发送数据到微信
                        WeChatSdk.api.sendReq(req);
                    }
                });
    }

    /**
     * 显示弹框并直接点击分享微信好友
     */
    public void showAndShare(boolean isImageShare) {
        // show must come first: onCreate, which assigns wechatView, runs on the first show. The
        // click then shares and dismisses the dialog.
        super.show();
        if (isImageShare) {
            wechatView.performClick();
        }
    }

    /**
     * 获取焦点
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * 显示加载动画
     */
    private void showLoading() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(activity, "分享中...");
            loadingDialog.show();    //显示加载动画
            loadingDialog.setCanceledOnTouchOutside(true);
        }
    }

    /**
     * 隐藏加载动画
     */
    private void hideLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();  //关闭动画
            // Nulling the field lets the next showLoading create a fresh dialog.
            loadingDialog = null;
        }
    }

    /**
     * 销毁
     */
    @Override
    public void dismiss() {
        super.dismiss();
        // Overriding dismiss ties the loading dialog's life to this dialog, whichever path closes
        // it.
        hideLoading();
    }
}
