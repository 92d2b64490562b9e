/*
 * Listens for Meizu push SDK callbacks through the NIM Meizu receiver. Only a register-status
 * result forwards anything: it sets the push type to Meizu and hands the push ID to
 * PushHelper.sendToken. An unregister status is only logged, and the other callbacks do nothing.
 */
package com.lorrera.basic.thirdpart.push;

import android.content.Context;
import android.util.Log;

import com.meizu.cloud.pushsdk.platform.message.PushSwitchStatus;
import com.meizu.cloud.pushsdk.platform.message.RegisterStatus;
import com.meizu.cloud.pushsdk.platform.message.SubAliasStatus;
import com.meizu.cloud.pushsdk.platform.message.SubTagsStatus;
import com.meizu.cloud.pushsdk.platform.message.UnRegisterStatus;
import com.netease.nimlib.sdk.mixpush.MeiZuPushReceiver;

public class MeiZuPushMessageReceiver extends MeiZuPushReceiver {
    private String TAG = MeiZuPushMessageReceiver.class.getSimpleName();


    @Override
    public void onRegister(Context context, String s) {

    }

    @Override
    public void onUnRegister(Context context, boolean b) {

    }

    @Override
    public void onPushStatus(Context context, PushSwitchStatus registerStatus) {

    }

    @Override
    public void onRegisterStatus(Context context, RegisterStatus registerStatus) {
        // The type is set before sending, so code run from sendToken already reads TYPE_MEIZU in
        // PushHelper.pushType.
        PushHelper.pushType = PushHelper.TYPE_MEIZU;
        PushHelper.sendToken(registerStatus.getPushId());
        Log.v(TAG, "初始化注册魅族推送回调成功" + registerStatus.getPushId());
    }

    @Override
    public void onUnRegisterStatus(Context context, UnRegisterStatus unRegisterStatus) {

        // This only logs; the push type and any saved token are left as they are.
        Log.v(TAG,"魅族推送注册取消"+unRegisterStatus.isUnRegisterSuccess());

    }

    @Override
    public void onSubTagsStatus(Context context, SubTagsStatus subTagsStatus) {

    }

    @Override
    public void onSubAliasStatus(Context context, SubAliasStatus subAliasStatus) {

    }



}
