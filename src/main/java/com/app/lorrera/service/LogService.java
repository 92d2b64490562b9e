/*
 * Starts a background thread that runs for the life of the service. The thread takes messages from
 * MessageQueue.queue one at a time and appends each one as a new line to AppPaths.logFile. It does
 * this by reading the whole file and writing it back.
 */
package com.app.lorrera.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.app.lorrera.utils.AppPaths;
import com.app.lorrera.utils.FileUtils;
import com.app.lorrera.utils.MessageQueue;

public class LogService extends Service {

    @Override
    public void onCreate() {
        new Thread(){
            @Override
            public void run() {
                super.run();
                while (true){
                    try{
                        // take blocks until a message is queued, so the loop waits instead of
                        // spinning.
                        String msg=MessageQueue.queue.take();
                        String content=FileUtils.readTextFile(AppPaths.logFile);
                        // When the read content is null or empty, the message is written on its
                        // own, so the file does not start with a blank line.
                        if(!TextUtils.isEmpty(content)){
                            content=content+"\n"+msg;
                            FileUtils.writeTextFile(AppPaths.logFile,content);
                        }else{
                            FileUtils.writeTextFile(AppPaths.logFile,msg);
                        }
                    }catch (Exception e){
                        e.getLocalizedMessage();
                    }

                }
            }
        }.start();
    }

    /**
     * Returns null, so the service cannot be bound and can only be started.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
