/*
 * Handles Oppo push command results after the NIM Oppo service has processed them. A successful
 * registration marks Oppo as the push type and forwards the message content as the token. An
 * unregister result clears the saved push token, and other commands are ignored.
 */
package com.lorrera.basic.thirdpart.push;

import android.content.Context;
import android.util.Log;

import com.coloros.mcssdk.mode.CommandMessage;
import com.lorrera.basic.util.BasicPreferences;
import com.netease.nimlib.mixpush.oppo.OppoPushService;

public class OppoPushMessageService extends OppoPushService {
    private String TAG = OppoPushMessageService.class.getSimpleName();


    @Override
    public void processMessage(Context mContext, CommandMessage message) {
        super.processMessage(mContext, message);

        int resultCode = message.getResponseCode();

        switch (message.getCommand()) {

            // 注册
            case 12289:
                String token = message.getContent();
                // Unlike the Xiaomi receiver, this sets the type only when the response code is 0.
                if (resultCode == 0) {
                    PushHelper.pushType = PushHelper.TYPE_OPPO;
                    PushHelper.sendToken(token);
                }
                Log.v(TAG,"Oppo推送注册推送是否成功: "+ (resultCode == 0)+" code="+resultCode+" token="+token);
                break;
            // 取消注册
            case 12290:
                // The token is cleared whatever the response code.
                BasicPreferences.setPushToken("");
                Log.v(TAG, "Oppo推送取消注册推送是否成功"  + (resultCode == 0)+" code="+resultCode);
                break;
        }

    }


}
