/*
 * Reads the log file on each start, wraps it in a JSON object with the phone brand and OS release,
 * and posts that as error_data to set_error_log. The file is emptied only when the reply has
 * success true. Every path ends in stopSelf(startId), and START_NOT_STICKY keeps the system from
 * restarting the service after it is killed.
 */
package com.lorrera.recruit.utils;

import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Sends the recruiter side's log (FilePaths.logFile) to the backend once per start, and empties
 * the file when the server accepts it.
 */
public class UpLoadLogService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        String log = CacheUtils.readFile(FilePaths.logFile);
        // An empty or missing log stops the service at once, without a request.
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
            NetWorkRequestUtils.request(null, "set_error_log", params, result -> {
                try {
                    if (new JSONObject(result).optBoolean("success")) {
                        CacheUtils.writeFile(FilePaths.logFile, "");
                    }
                } catch (Exception e) {
                    e.getLocalizedMessage();
                }
                // The stop waits for the reply, so the service stays alive while the request runs;
                // stopSelf(startId) does not stop it if a later start has arrived.
                stopSelf(startId);
            });
        } catch (Exception e) {
            // If the payload fails to build, the service stops and the file stays as it was.
            stopSelf(startId);
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
