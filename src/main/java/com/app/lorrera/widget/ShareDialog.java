/*
 * Bottom sheet that shares a web page (title, summary, link and thumbnail) to QQ friends, QZone,
 * WeChat chats or WeChat Moments, or passes a follow-up tap to a listener. Share buttons go
 * through onClick to performShare with a numeric type. The QQ path builds a Bundle for the QQ SDK,
 * while the WeChat path first loads the thumbnail bitmap and sends the request from the loader
 * callback. One progress dialog is shown at the start of a share and is closed when the share call
 * returns, when the WeChat request is sent, when this sheet loses focus or when it is dismissed.
 */
package com.app.lorrera.widget;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.app.lorrera.R;
import com.app.lorrera.activity.LoginActivity;
import com.app.lorrera.utils.CommonUtils;
import com.app.lorrera.utils.ImageLoader;
import com.app.lorrera.utils.ToastUtils;
import com.app.lorrera.utils.UserPrefs;
import com.lorrera.basic.thirdpart.wechat.WeChatSdk;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

public class ShareDialog extends BaseDialog implements View.OnClickListener
{
    private Activity activity;
    private String shareTitle = "";
    private String imageUrl = "";
    private String shareSummary = "";
    private String targetUrl = "";
    private String showGossip; // 是否显示跟帖按钮(1为显示,其他不显示)
    /**
     * Non-null only while a share is in progress; showLoadingDialog and dismissLoadingDialog keep
     * it that way, so repeated calls create or close at most one dialog.
     */
    private ProgressDialog progressDialog = null;
    private GossipListener gossipListener;
    private final String logoUrl = "http://assets.jobsite.example/img/app/newlogo.png";

    /**
     * Passes an empty showGossip, so the follow-up button stays invisible.
     */
    public ShareDialog(Activity activity, String shareTitle, String imageUrl, String shareSummary, String targetUrl)
    {
        this(activity, shareTitle, imageUrl, shareSummary, targetUrl, "");
    }

    /**
     * showGossip must not be null, because initViews calls equals on it.
     */
    public ShareDialog(Activity activity, String shareTitle, String imageUrl, String shareSummary, String targetUrl, String showGossip)
    {
        super(activity, R.style.Alert_Dialog);
        this.activity = activity;
        this.shareTitle = shareTitle;
        this.imageUrl = imageUrl;
        this.shareSummary = shareSummary;
        this.targetUrl = targetUrl;
        this.showGossip = showGossip;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_layout_share);
        // Dims behind the sheet at 0.4 and pins it to the bottom of the screen at full display
        // width.
        applyWindowStyleWithGravity(.4f, Gravity.BOTTOM);
        initViews();
    }

    public void initViews()
    {
        findViewById(R.id.btn_cancel).setOnClickListener(this);
        TextView iv_qq = (TextView) findViewById(R.id.iv_qq);
        TextView iv_weChat = (TextView) findViewById(R.id.iv_weChat);
        TextView iv_qqZone = (TextView) findViewById(R.id.iv_qqZone);
        TextView iv_weChatMoments = (TextView) findViewById(R.id.iv_weChatMoments);
        TextView tv_gossip = (TextView) findViewById(R.id.iv_gossip);
        iv_qq.setOnClickListener(this);
        iv_qqZone.setOnClickListener(this);
        iv_weChat.setOnClickListener(this);
        iv_weChatMoments.setOnClickListener(this);
        tv_gossip.setOnClickListener(this);

        //跟帖按钮
        tv_gossip.setVisibility(showGossip.equals("1") ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void onClick(View v)
    {
        // The QQ and both WeChat buttons check that the matching package is installed and show a
        // toast otherwise; the QZone button calls performShare(2) directly.
        switch (v.getId())
        {
            case R.id.btn_cancel:
                dismiss();
                break;
            case R.id.iv_qq:
                if (CommonUtils.isAppInstalled("com.tencent.mobileqq"))
                {
                    performShare(1);
                }
                else
                {
                    ToastUtils.showToast("未检测到QQ,请安装后分享");
                }
                break;
            case R.id.iv_weChat:
                if (CommonUtils.isAppInstalled("com.tencent.mm"))
                {
                    performShare(3);
                }
                else
                {
                    ToastUtils.showToast("未检测到微信,请安装后分享");
                }
                break;
            case R.id.iv_qqZone:
                performShare(2);

                break;
            case R.id.iv_weChatMoments:
                if (CommonUtils.isAppInstalled("com.tencent.mm"))
                {
                    performShare(4);
                }
                else
                {
                    ToastUtils.showToast("未检测到微信,请安装后分享");
                }
                break;
            case R.id.iv_gossip:
                // With a saved token, the listener, if one is set, gets the tap; without a token
                // the login screen opens instead. Either way the sheet closes.
                if (!TextUtils.isEmpty(UserPrefs.getToken()))
                {
                    if (gossipListener != null)
                    {
                        gossipListener.onGossipClick();
                    }
                }
                else
                {
                    LoginActivity.startLogin(activity);
                }
                dismiss();
                break;
        }
    }

    /**
     * 执行分享操作
     * shareType: 1 => QQ好友,2 => QQ空间,3 => 微信好友,4 => 微信朋友圈
     *
     * @param shareType 分享类型
     */
    private void performShare(final int shareType)
    {
        // Shown before either branch; each branch closes it again on its own path.
        showLoadingDialog();
        if (shareType == 1 || shareType == 2)
        {
            // QQ分享代码
            Bundle toQQbundle = new Bundle();
            // Keys are the string names the QQ SDK reads. Type 2 differs from type 1 only by the
            // extra cflag entry.
            toQQbundle.putInt("req_type", 1);
            if (shareType == 2)
            {
                toQQbundle.putInt("cflag", 1);
            }
            toQQbundle.putString("title", shareTitle);
            toQQbundle.putString("summary", shareSummary);
            toQQbundle.putString("targetUrl", targetUrl);
            // An empty or null imageUrl falls back to the logo URL, the same rule the WeChat
            // branch uses.
            toQQbundle.putString("imageUrl", TextUtils.isEmpty(imageUrl) ? logoUrl : imageUrl);
            WeChatSdk.tencent.shareToQQ(activity, toQQbundle, new IUiListener()
            {
                @Override
                public void onError(UiError e)
                {
                    ToastUtils.showToast("未检测到QQ,请安装后分享!");
                }

                @Override
                public void onComplete(Object o)
                {
                }

                @Override
                public void onCancel()
                {

                }
            });
            // Closed as soon as shareToQQ returns rather than in a callback; the listener itself
            // reacts only to errors.
            dismissLoadingDialog();
            return;
        }
        if (shareType == 3 || shareType == 4)
        {
            // 微信分享代码
            WXWebpageObject webpageObject = new WXWebpageObject();
            webpageObject.webpageUrl = targetUrl;
            final WXMediaMessage mediaMessage = new WXMediaMessage(webpageObject);
            mediaMessage.title = shareTitle;
            mediaMessage.description = shareSummary;
            String url = TextUtils.isEmpty(imageUrl) ? logoUrl : imageUrl;
            // The thumbnail loads asynchronously, and the request is built and sent only in
            // onLoaded, so nothing reaches WeChat until the loader calls back. A null bitmap still
            // sends the share, just without a thumbnail.
            ImageLoader.getInstance().loadBitmap(activity, url, new ImageLoader.BitmapCallback()
                    {
                        @Override
                        public void onLoaded(Bitmap bitmap)
                        {
                            if (bitmap != null)
                            {
                                mediaMessage.setThumbImage(bitmap);
                            }
                            SendMessageToWX.Req req = new SendMessageToWX.Req();
                            req.transaction = "share";
                            req.message = mediaMessage;
                            // Type 3 goes to a chat session and type 4 to the Moments timeline.
                            req.scene = shareType == 3 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
                            WeChatSdk.api.sendReq(req);
                            dismissLoadingDialog();
                        }
                    }
            );
        }

    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);
        // Focus loss, such as another app's screen coming to the front, closes the loader even if
        // the WeChat callback has not run yet.
        if (!hasFocus)
        {
            dismissLoadingDialog();
        }
    }

    private void showLoadingDialog()
    {
        if (progressDialog == null)
        {
            progressDialog = new ProgressDialog(activity, "分享中...");
            progressDialog.show();
            progressDialog.setCanceledOnTouchOutside(true);
        }
    }

    private void dismissLoadingDialog()
    {
        if (progressDialog != null)
        {
            progressDialog.dismiss();
            // Clearing the field lets the next share create a fresh dialog and turns later calls
            // into no-ops.
            progressDialog = null;
        }
    }


    @Override
    public void dismiss()
    {
        super.dismiss();
        // Also closes the loader, so dismissing the sheet mid-share leaves no progress dialog on
        // screen.
        dismissLoadingDialog();
    }


    /**
     * 跟帖点击事件
     *
     * @param gossipListener
     */
    public void setGossipListener(GossipListener gossipListener)
    {
        this.gossipListener = gossipListener;
    }

    /**
     * 跟帖接口
     */
    public interface GossipListener
    {
        void onGossipClick();
    }
}
