/*
 * Receives the Huawei push token through the NIM mixed-push receiver, marks Huawei as the active
 * push type, and passes the token on through PushHelper to the registered listener.
 */
package com.lorrera.basic.thirdpart.push;

import android.content.Context;
import android.os.Bundle;

import com.lorrera.basic.device.LogUtils;
import com.netease.nimlib.sdk.mixpush.HWPushMessageReceiver;

public class HwPushMessageReceiver extends HWPushMessageReceiver {
    @Override
    public void onToken(Context context, String token, Bundle extras) {
        super.onToken(context, token, extras);
        PushHelper.pushType = PushHelper.TYPE_HW;
        PushHelper.sendToken(token);
        LogUtils.verbose(HwPushMessageReceiver.class.getSimpleName(), "华为推送"+"onToken"+" "+token);
    }
}
