/*
 * Builds the configuration for the one-key phone login page of the ShanYan SDK. It adds custom
 * views for a title, the phone number area, a "我要招人" shortcut, a loading view and a shared bottom
 * bar with WeChat, QQ and user-protocol entries. buildAuthPage inflates and sizes those views and
 * wires their clicks to enterApp, bindLoginButtons and loginWeChat. getShortSideSize gives widths,
 * so the phone area and login button fit the narrower screen side. Leaving for another login route
 * starts the next activity, then closes the auth page and finishes the host activity.
 */
package com.app.lorrera.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.lorrera.R;
import com.app.lorrera.activity.LoginActivity;
import com.app.lorrera.activity.X5WebView;
import com.app.lorrera.widget.CommonHintDialog;
import com.app.lorrera.widget.QqLoginDialog;
import com.lorrera.basic.thirdpart.lifecycle.ActivityTracker;
import com.lorrera.basic.thirdpart.wechat.WeChatSdk;
import com.lorrera.recruit.utils.UserPrefs;
import com.lorrera.recruit.view.MainActivity;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

public class LoginPageBuilder {

    /**
     * Returns the shorter of the display's width and height in pixels. When isConvertToDp is true,
     * it divides that value by the display density and truncates it. Example: a 1080×2340 display
     * at density 3.0 gives 1080 px, or 360 dp.
     */
    public static int getShortSideSize(Context context, boolean isConvertToDp) {
        WindowManager systemService = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display defaultDisplay = systemService.getDefaultDisplay();
        Point size = new Point();
        defaultDisplay.getSize(size);
        int min = 0;
        if (size.x > size.y) {
            min = size.y;
        } else {
            min = size.x;
        }
        //转换为dp
        DisplayMetrics dm = new DisplayMetrics();
        systemService.getDefaultDisplay().getMetrics(dm);
        float density = dm.density;
        int px = min;// px 是传入的值，dp 是转换之后的值
        int dp = (int) (px / density);
        return isConvertToDp ? dp : px;
    }

    /**
     * The Activity passed in hosts the whole flow: every custom view is inflated from it, and the
     * click handlers start activities from it and finish it.
     */
    public static com.chuanglan.shanyan_sdk.tool.ShanYanUIConfig buildAuthPage(Activity context) {
        Drawable btnLandBg = context.getResources().getDrawable(R.drawable.common_submit_btn_style);
        Drawable noBg = context.getResources().getDrawable(R.drawable.shanyan_demo_auth_no_bg);
        Drawable authBackPressed = context.getResources().getDrawable(R.mipmap.fanhuix1);

        LayoutInflater inflater = LayoutInflater.from(context);
        //整个线的左右间距 px
        int margin = CommonUtils.dip2px(40);
        //自定义loading
        View loadingView = inflater.inflate(R.layout.dialog_custom_progress, null);
        ((TextView) loadingView.findViewById(R.id.tv_hintMessage)).setText("加载中");
        RelativeLayout.LayoutParams lp_loading = new RelativeLayout.LayoutParams(CommonUtils.dip2px(140), CommonUtils.dip2px(140));
        lp_loading.addRule(RelativeLayout.CENTER_IN_PARENT);
        loadingView.setLayoutParams(lp_loading);
        loadingView.setAlpha(0.43137254901960786f); //透明度0.43137254901960786
        //自定义“我要招人”
        TextView zhaoRenTv = new TextView(context);
        zhaoRenTv.setText("我要招人");
        zhaoRenTv.setCompoundDrawablesRelativeWithIntrinsicBounds(R.mipmap.enp_switch_app_icon, 0, 0, 0);
        zhaoRenTv.setCompoundDrawablePadding(CommonUtils.dip2px(5));
        zhaoRenTv.setTextSize(18);
        zhaoRenTv.setTextColor(ContextCompat.getColor(context, R.color.color_222222));
        zhaoRenTv.setPaddingRelative(CommonUtils.dip2px(15), 0, CommonUtils.dip2px(15), 0);
        zhaoRenTv.setGravity(Gravity.CENTER);
        // Pinned to the top and end edges, so in right-to-left layouts the shortcut moves to the
        // top-left corner; its relative padding and start drawable follow the same direction.
        RelativeLayout.LayoutParams lp_zhaoren = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, CommonUtils.dip2px(48));
        lp_zhaoren.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        lp_zhaoren.addRule(RelativeLayout.ALIGN_PARENT_END);
        zhaoRenTv.setLayoutParams(lp_zhaoren);
        //自定义头部标题
        RelativeLayout authTitle = (RelativeLayout) (inflater.inflate(R.layout.shanyan_demo_auth_title, null));
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(margin, CommonUtils.dip2px(context, 60), 0, 0);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        authTitle.setLayoutParams(layoutParams);
        //自定义手机号
        RelativeLayout phoBackground = (RelativeLayout) (inflater.inflate(R.layout.shanyan_demo_phobackground, null));
        RelativeLayout.LayoutParams lp_phoBg = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp_phoBg.setMargins(margin, CommonUtils.dip2px(context, 150), margin, 0);
        // The explicit width is the short side in pixels minus dip2px(context, 50), so the area is
        // sized from the narrower side even in landscape, while the side margins reuse the same
        // margin value as the title.
        lp_phoBg.width = getShortSideSize(context, false) - CommonUtils.dip2px(context, 50);
        lp_phoBg.addRule(RelativeLayout.CENTER_HORIZONTAL);
        lp_phoBg.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        phoBackground.setLayoutParams(lp_phoBg);
        //切换到验证码登录
        TextView switchTv = (TextView) phoBackground.findViewById(R.id.tv_switchPhone);
        // Switching to code login starts LoginActivity first, then closes the auth page and
        // finishes the host activity, so the new screen is already queued when both are gone.
        switchTv.setOnClickListener(v -> {
            //用完需要销毁
            context.startActivity(new Intent(context, LoginActivity.class));
            OneKeyLoginHelper.finishAuthPage();
            if (context != null) {
                context.finish();
            }
        });
        //复用的自定义其他快捷登录
        LinearLayout otherLoginTypeLayout = (LinearLayout) inflater.inflate(R.layout.layout_login_bottom, null);
        // The bottom layout is inflated without a parent, so these params alone place it: centred
        // horizontally and pinned to the bottom with a zero bottom margin.
        RelativeLayout.LayoutParams lp_quickLogin = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp_quickLogin.setMargins(0, 0, 0, CommonUtils.dip2px(context, 0));
        lp_quickLogin.addRule(RelativeLayout.CENTER_HORIZONTAL);
        lp_quickLogin.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        otherLoginTypeLayout.setLayoutParams(lp_quickLogin);
        //绑定登录按钮
        bindLoginButtons(context, otherLoginTypeLayout);
        //协议
        TextView tvUserProtocol = otherLoginTypeLayout.findViewById(R.id.tv_userProtocol);
        tvUserProtocol.setOnClickListener(v -> {
            Intent intent1 = new Intent(context, X5WebView.class);
            // The protocol page address is the mobile base URL with "lorrera_protocol" appended.
            intent1.putExtra("url", ApiUrlBuilder.buildMobileUrl() + "lorrera_protocol");
            // show_top and comeFromThatActivity are extras handed to X5WebView together with the
            // page address.
            intent1.putExtra("show_top", "1");
            intent1.putExtra("comeFromThatActivity", LoginActivity.class.getSimpleName());
            context.startActivity(intent1);
        });

        // The number field offset of 150 matches the 150 top margin given to the custom phone
        // background. The button width is the short side in dp minus 80: a 360 dp short side gives
        // 280. Both privacy entries are blank and coloured white. Only the "我要招人" view gets a
        // click callback, which calls enterApp.
        return new com.chuanglan.shanyan_sdk.tool.ShanYanUIConfig.Builder()

                .setActivityTranslateAnim("shanyan_demo_fade_in_anim", "shanyan_dmeo_fade_out_anim")//设置进入和退出动画
                .setNavColor(Color.parseColor("#ffffff"))
                .setNavText("")
                .setNavReturnBtnWidth(16)
                .setNavReturnBtnHeight(16)
                .setNavReturnBtnOffsetX(6)

                .setAuthBGImgPath(noBg)
                .setLogoHidden(true)
                .setDialogDimAmount(0f)
                .setNavReturnImgPath(authBackPressed)

                .setFullScreen(false)

                .setNavReturnImgHidden(false)

                .setNumberColor(Color.parseColor("#333333"))
                .setNumFieldOffsetY(150)
                .setNumberSize(15)
                .setNumFieldHeight(50)
                .setNumFieldWidth(120)

                .setLogBtnText("一键登录")  //设置登录按钮文字
                .setLogBtnTextColor(Color.WHITE)
                .setLogBtnImgPath(btnLandBg)
                .setLogBtnTextSize(15)
                .setLogBtnHeight(44)
                .setLogBtnOffsetY(220)
                .setLogBtnWidth(getShortSideSize(context, true) - 80)
                .setAppPrivacyOne("", "")
                .setAppPrivacyTwo("", "")
                .setAppPrivacyColor(Color.parseColor("#ffffff"), Color.parseColor("#ffffff"))

                .setPrivacyText("同意", "和", "、", "、", "并授权" + context.getString(R.string.app_name) + "获取手机号")    //设置协议自定义文字
                .setPrivacyOffsetBottomY(20)
                .setPrivacyState(true)
                .setPrivacyTextSize(10)

                .setSloganOffsetY(26)
                .setSloganHidden(true)
                .setShanYanSloganHidden(true)
                .setSloganTextColor(Color.parseColor("#ffffff"))

                //UI一些自定义
                .addCustomView(zhaoRenTv, false, true, ((context1, view) -> enterApp(context)))
                .addCustomView(authTitle, false, false, null)
                .addCustomView(phoBackground, false, false, null)
                .setLoadingView(loadingView)
                .addCustomView(otherLoginTypeLayout, false, false, null)
                .build();


    }

    /**
     * Picks the next screen from the stored account token. With no token it opens the recruit
     * module's LoginActivity, a different class from the LoginActivity imported here. With a token
     * it opens MainActivity with the CLEAR_TOP and CLEAR_TASK flags. In both cases the host
     * activity is finished and the auth page closed afterwards.
     */
    private static void enterApp(Activity activity) {
        if (TextUtils.isEmpty(UserPrefs.getAccountToken())) {
            activity.startActivity(new Intent(activity, com.lorrera.recruit.view.LoginActivity.class));
        } else {
            Intent intent = new Intent(activity, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            activity.startActivity(intent);
        }
        activity.finish();
        //用完需要销毁
        OneKeyLoginHelper.finishAuthPage();
    }

    /**
     * Both buttons are looked up by id in the bottom layout, so that layout must contain
     * tv_loginForWeiXin and tv_loginForQQ, or setting the listeners fails on null.
     */
    private static void bindLoginButtons(Activity activity, LinearLayout linearLayout) {
        TextView tvLoginWeChat = linearLayout.findViewById(R.id.tv_loginForWeiXin);
        TextView tvQqWeChat = linearLayout.findViewById(R.id.tv_loginForQQ);
        tvLoginWeChat.setOnClickListener(v -> {
            loginWeChat(activity);
        });
        tvQqWeChat.setOnClickListener(v -> {
            // QQ login needs the QQ app installed. If the host activity is already finishing, the
            // dialog is shown on the activity the tracker reports as current instead. Nothing is
            // shown when that weak reference has been cleared.
            if (CommonUtils.isAppInstalled("com.tencent.mobileqq")) {
                if (!activity.isFinishing()) {
                    new QqLoginDialog(activity).show();
                } else {
                    Activity currentActivity = ActivityTracker.getInstance().getCurrentActivity().get();
                    if (currentActivity != null) {
                        new QqLoginDialog(currentActivity).show();
                    }
                }
            } else {
                ToastUtils.showToast("未检测到QQ,请安装后登录");
            }
        });
    }

    /**
     * With WeChat installed, this sends an authorization request for user info through the static
     * WeChatSdk.api, which must already be set. The state string comes back in the auth response,
     * where it can be matched. Without WeChat, a hint dialog offers to open the WeChat download
     * page through ACTION_VIEW.
     */
    private static void loginWeChat(Activity activity) {
        boolean isWXAppInstallValid = WeChatSdk.api.isWXAppInstalled();
        if (isWXAppInstallValid) {
            SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            req.state = "carjob_wx_login";
            WeChatSdk.api.sendReq(req);
        } else {
            CommonHintDialog commonHintDialog = new CommonHintDialog(activity, "你尚未安装微信,是否现在下载安装");
            commonHintDialog.show();
            commonHintDialog.setListener(new CommonHintDialog.HintDialogListener() {
                @Override
                public void onConfirm() {
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");
                    Uri content_url = Uri.parse("http://weixin.qq.com/m");
                    intent.setData(content_url);
                    activity.startActivity(intent);
                }

                @Override
                public void onCancel() {
                }
            });
        }
    }

}
