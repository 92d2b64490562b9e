/*
 * Runs a background thread for the service's lifetime that takes entries from
 * LogCollector.logQueue and appends each one to the file at FilePaths.logFile. onBind returns
 * null, so the service cannot be bound and only does work once it has been started.
 */
package com.lorrera.recruit.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.lorrera.recruit.utils.CacheUtils;
import com.lorrera.recruit.utils.FilePaths;

/**
 * App运行日志监控记录
 */

public class LogService extends Service {

    private Thread logThread;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        // Each pass rewrites the whole file as its old content, a newline, then the new entry.
        // When readFile gives back an empty result, the entry is written alone, so the file never
        // starts with a blank line.
        logThread = new Thread() {
            @Override
            public void run() {
                super.run();
                while (true) {
                    try {
                        String logs = LogCollector.logQueue.take();
                        String originLog = CacheUtils.readFile(FilePaths.logFile);
                        if (!TextUtils.isEmpty(originLog)) {
                            CacheUtils.writeFile(FilePaths.logFile, originLog + "\n" + logs);
                        } else {
                            CacheUtils.writeFile(FilePaths.logFile, logs);
                        }
                    } catch (Exception e) {
                        // Any failure is swallowed so the loop keeps running for later entries.
                        e.getLocalizedMessage();
                    }
                }
            }
        };

        logThread.start();
    }
}
