package com.coloros.mcssdk;

// Stands in for the OPPO push SDK's service: the SDK calls processMessage with its command results.

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.coloros.mcssdk.mode.CommandMessage;

public class PushService extends Service {

    public void processMessage(Context context, CommandMessage message) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
