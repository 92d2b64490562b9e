/*
 * Installs itself as the default handler for uncaught exceptions, keeping the handler that was
 * there before. A dying thread's stack trace is appended to the crash log with the time, app
 * version and device, and then the exception goes on to that earlier handler.
 */
package com.app.lorrera.utils;

import android.content.Context;
import android.os.Build;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * App崩溃异常捕获: appends the crash to AppPaths.crashLogFile, then hands on to the previous handler.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static final CrashHandler INSTANCE = new CrashHandler();
    /**
     * Set by init. It stays null if init never ran or if no handler was installed before.
     */
    private Thread.UncaughtExceptionHandler defaultHandler;

    private CrashHandler() {
    }

    public static CrashHandler getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        try {
            // Logging comes first because control may not return from the earlier handler. Any
            // failure while logging is swallowed, so the crash is still passed on.
            writeCrashLog(e);
        } catch (Exception ignored) {
        }
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(t, e);
        }
    }

    private void writeCrashLog(Throwable ex) {
        StringWriter writer = new StringWriter();
        ex.printStackTrace(new PrintWriter(writer));
        String old = FileUtils.readTextFile(AppPaths.crashLogFile);
        String entry = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date())
                + " v" + CommonUtils.getVersionName() + " " + Build.MANUFACTURER + " " + Build.MODEL
                + " Android " + Build.VERSION.RELEASE + "\n" + writer + "=========================\n";
        FileUtils.writeTextFile(AppPaths.crashLogFile, old + entry);
    }
}
