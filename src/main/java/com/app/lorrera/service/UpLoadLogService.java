/*
 * On each start, reads the collected log file and posts it under set_error_log, together with the
 * phone brand and system version. It empties the file only when the reply's success flag is true.
 * Every path ends with stopSelf for that start id.
 */
package com.app.lorrera.service;

import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;

import com.app.lorrera.NetWorkRequest;
import com.app.lorrera.utils.AppPaths;
import com.app.lorrera.utils.FileUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Sends the log that LogService collects (AppPaths.logFile) to the backend once per start, and
 * empties the file when the server accepts it.
 */
public class UpLoadLogService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String log = FileUtils.readTextFile(AppPaths.logFile);
        // TextUtils.isEmpty also covers a null read, so an empty or null log ends this start at
        // once without a request.
        if (TextUtils.isEmpty(log)) {
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        try {
            JSONObject errorLog = new JSONObject();
            errorLog.put("phone_brand", Build.BRAND);
            errorLog.put("system_version", Build.VERSION.RELEASE);
            errorLog.put("result", log);
            Map<String, String> params = new HashMap<>();
            params.put("error_data", errorLog.toString());
            NetWorkRequest.request(null, "set_error_log", params, response -> {
                try {
                    // If the reply is not JSON, or lacks success set to true, the file stays as it
                    // is, and its content is sent again on a later start.
                    if (new JSONObject(response).optBoolean("success")) {
                        FileUtils.writeTextFile(AppPaths.logFile, "");
                    }
                } catch (Exception e) {
                    e.getLocalizedMessage();
                }
                stopSelf(startId);
            });
        } catch (Exception e) {
            // A failure while building the JSON or setting up the request still stops this start.
            stopSelf(startId);
        }
        // START_NOT_STICKY means that if the system kills the service, it is not restarted until
        // something starts it again.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
