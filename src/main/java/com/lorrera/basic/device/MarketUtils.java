/*
 * Opens this app's own details page in an app store and launches a WeChat mini program. openStore
 * maps the push channel in PushHelper.pushType to a vendor store package and passes it to
 * openStoreFor. openStoreFor targets that store or, for an unmapped channel, any app that handles
 * market links. Both WeChat helpers use WeChatSdk.api, so WeChatSdk.init must have run first.
 */
package com.lorrera.basic.device;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import com.lorrera.basic.app.AppContextHolder;
import com.lorrera.basic.thirdpart.push.PushHelper;
import com.lorrera.basic.thirdpart.wechat.WeChatSdk;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;

/**
 * 打开应用商店
 */

public class MarketUtils {
    public static void openStore() {
        openStoreFor(getStorePackage());
    }

    public static void openStoreFor(String packageName) {
        Context context = AppContextHolder.getContext();
        String appPackageName = context.getPackageName();

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("market://details?id=" + appPackageName));
        // Started from the application context, so it needs its own task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // An empty package leaves the intent open to every handler, so unmapped channels still
        // reach any installed store; a named store that is not installed makes resolution fail
        // below.
        if (!TextUtils.isEmpty(packageName)) {
            intent.setPackage(packageName);
        }

        PackageManager packageManager = context.getPackageManager();
        // When nothing resolves, the method returns without starting anything, so no
        // ActivityNotFoundException is raised and the caller gets no signal.
        if (packageManager == null || intent.resolveActivity(packageManager) == null) {
            return;
        }

        context.startActivity(intent);
    }

    private static String getStorePackage() {
        String pkg = "";

        // For example, pushType "vivo" yields com.bbk.appstore; any value without a case leaves
        // the empty string.
        switch (PushHelper.pushType) {
            case "huawei":
                pkg = "com.huawei.appmarket";
                break;
            case "xiaomi":
                pkg = "com.xiaomi.market";
                break;
            case "oppo":
                pkg = "com.oppo.market";
                break;
            case "vivo":
                pkg = "com.bbk.appstore";
                break;
            case "meizu":
                pkg = "com.meizu.mstore";
                break;
            default:
        }

        return pkg;
    }

    /**
     * 打开微信小程序
     *
     * @param pagePath 小程序页面路径
     */
    public static void launchMiniProgram(String pagePath) {
        // An empty or null path returns before any request is sent.
        if(TextUtils.isEmpty(pagePath))
            return;

        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = "YOUR_MINI_PROGRAM_ID";
        req.path = pagePath;//pagePath为拉起小程序的路径
        req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;// 可选打开 开发版，体验版和正式版

        WeChatSdk.api.sendReq(req);
    }

    /**
     * 检测微信是否安装
     */
    public static boolean isWeChatInstalled(){
        return WeChatSdk.api.isWXAppInstalled();
    }
}
