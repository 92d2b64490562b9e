/*
 * Holds the push state shared by the vendor receivers: the current push type and the route from a
 * received token to the app. detectPushType guesses the vendor from the device. Each receiver also
 * overwrites pushType itself when its SDK reports a registration, then calls sendToken, which
 * hands the token to the single listener held by PushManager.
 */
package com.lorrera.basic.thirdpart.push;

import android.content.Context;

import com.lorrera.basic.app.AppContextHolder;
import com.lorrera.basic.device.LogUtils;
import com.meizu.cloud.pushsdk.util.MzSystemUtils;
import com.vivo.push.PushClient;

public class PushHelper {
    public static final String TYPE_MEIZU = "meizu";
    public static final String TYPE_XIAOMI = "xiaomi";
    public static final String TYPE_OPPO = "oppo";
    public static final String TYPE_VIVO = "vivo";
    public static final String TYPE_HW = "huawei";
    /**
     * An empty string means no vendor. The field is public and is written both by detectPushType
     * and by the receivers.
     */
    public static String pushType = "";
    public static final String TAG = "com.lorrera.basic.thirdpart.push.a";

    /**
     * 检测手机系统类型, 适配各个手机推送
     */
    public static void detectPushType() {
        try {
            // Checks run in a fixed order (Meizu, Oppo, Huawei, Vivo, Xiaomi) and the first match
            // wins. No match, or an exception from any check, leaves pushType empty.
            Context context = AppContextHolder.getContext();

            //检测是否是魅族手机
            if (MzSystemUtils.isBrandMeizu(context)) {
                pushType = TYPE_MEIZU;
                return;
            }

            //检测是否是Oppo手机
            if (com.coloros.mcssdk.PushManager.isSupportPush(context)) {
                pushType = TYPE_OPPO;
                return;
            }
            //华为
            if (MzSystemUtils.isHuaWei()) {
                pushType = TYPE_HW;
                return;
            }




            //检测是否是ViVo手机
            if (PushClient.getInstance(context).isSupport()) {
                pushType = TYPE_VIVO;
                return;
            }

            //检测是否是小米手机
            if (MzSystemUtils.isXiaoMi()) {
                pushType = TYPE_XIAOMI;
                return;
            }


            pushType = "";
            return;
        } catch (Exception e) {
            pushType = "";
            LogUtils.error(TAG, e);
        }
    }

    /**
     * PushManager's callback must be set before any SDK delivers a token, because it is invoked
     * directly here.
     */
    public static void sendToken(String pushToken) {
        //回调
        PushManager.getInstance().getCallback().onTokenReceived(pushToken);
    }


}
