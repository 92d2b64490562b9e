/*
 * Handles Xiaomi push command results through the NIM Xiaomi receiver. A register result marks
 * Xiaomi as the push type. On success it also forwards the first command argument as the token
 * through PushHelper.sendToken. Alias and unregister results are only logged.
 */
package com.lorrera.basic.thirdpart.push;

import android.content.Context;
import android.util.Log;

import com.xiaomi.mipush.sdk.ErrorCode;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;

import java.util.List;

public class MiPushMessageReceiver extends com.netease.nimlib.sdk.mixpush.MiPushMessageReceiver {
    private String TAG = MiPushMessageReceiver.class.getSimpleName();

    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage command) {
        // This defers entirely to the NIM base class, and the token is taken in onCommandResult
        // instead.
        super.onReceiveRegisterResult(context, command);
    }

    @Override
    public void onCommandResult(Context context, MiPushCommandMessage message) {
        String command = message.getCommand();
        if (MiPushClient.COMMAND_REGISTER.equals(command)) {
            // The type is set whatever the result code, so a failed registration still leaves
            // pushType at TYPE_XIAOMI even though no token is sent.
            PushHelper.pushType = PushHelper.TYPE_XIAOMI;
            if (message.getResultCode() == ErrorCode.SUCCESS) {
                List<String> args = message.getCommandArguments();
                // The token is the first argument: for example, args ["abc"] gives "abc". A null
                // or empty list gives null, which is still passed to sendToken.
                String cmdArg1 = ((args != null && args.size() > 0) ? args.get(0) : null);
                PushHelper.sendToken(cmdArg1);
            }
            Log.v(TAG,"小米推送注册是否成功"+(message.getResultCode()==ErrorCode.SUCCESS));

        } else if (MiPushClient.COMMAND_SET_ALIAS.equals(command)) {
            Log.v(TAG,"小米推送注册别名否成功"+(message.getResultCode()==ErrorCode.SUCCESS));
        }else if (MiPushClient.COMMAND_UNSET_ALIAS.equals(command)) {
            Log.v(TAG,"小米推送取消别名否成功"+(message.getResultCode()==ErrorCode.SUCCESS));
        }else if (MiPushClient.COMMAND_UNREGISTER.equals(command)) {
            Log.v(TAG,"小米推送取消注册是否成功"+(message.getResultCode()==ErrorCode.SUCCESS));
        }
    }



}
