/*
 * Receives Vivo push callbacks through the NIM Vivo receiver, and each override still calls the
 * base class. A new registration ID marks Vivo as the push type and is forwarded through
 * PushHelper.sendToken. Notification clicks and other broadcasts are only logged.
 */
package com.lorrera.basic.thirdpart.push;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.netease.nimlib.sdk.mixpush.VivoPushMessageReceiver;
import com.vivo.push.PushClient;
import com.vivo.push.model.UPSNotificationMessage;

public class ViVoPushMessageReceiver extends VivoPushMessageReceiver {
    private static final String TAG = ViVoPushMessageReceiver.class.getSimpleName();

    @Override
    public void onNotificationMessageClicked(Context context, UPSNotificationMessage msg) {
        Log.d(TAG, "onNotificationMessageClicked: ");
        super.onNotificationMessageClicked(context, msg);
    }

    @Override
    public void onReceiveRegId(Context context, String s) {
        super.onReceiveRegId(context, s);
        PushHelper.pushType = PushHelper.TYPE_VIVO;
        PushHelper.sendToken(s);

        Log.v(TAG, "s:" + s);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        // Reads the registration ID afresh from the Vivo client on each broadcast, for logging
        // only.
        Log.d(TAG, "onReceive: " + PushClient.getInstance(context).getRegId());
    }

}
