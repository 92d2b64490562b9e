/*
 * Creates the WeChat API, registered under WECHAT_APP_ID, and the Tencent (QQ) instance for
 * TENCENT_APP_ID, and keeps both in static fields. Both stay null until init runs, and each init
 * call replaces them.
 */
package com.lorrera.basic.thirdpart.wechat;

import android.content.Context;

import com.lorrera.basic.thirdpart.ThirdPartConfig;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

public class WeChatSdk {
    public static IWXAPI api;
    public static Tencent tencent;

    public static void init(Context context){
        // SDK 初始化
        api = WXAPIFactory.createWXAPI(context, ThirdPartConfig.AppKeys.WECHAT_APP_ID);
        api.registerApp(ThirdPartConfig.AppKeys.WECHAT_APP_ID);

        // QQ分享
        tencent = Tencent.createInstance(ThirdPartConfig.AppKeys.TENCENT_APP_ID, context);
    }
}
