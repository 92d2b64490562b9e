/*
 * Process-wide uncaught exception handler. It shows a farewell toast and writes account, app and
 * device details plus the stack trace into FilePaths.crashLogFile, then kills the process after
 * three seconds. init must run once with a Context before any crash. The toast uses that context,
 * and init saves the previous default handler. Device details are gathered into the shared
 * deviceInfo map before writeCrashLog reads it.
 */
package com.lorrera.recruit.utils;

import android.content.Context;
import android.os.Build;
import android.os.Looper;
import android.widget.Toast;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * App崩溃异常捕获
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private Context context;
    private Thread.UncaughtExceptionHandler defaultHandler;
    private static CrashHandler INSTANCE = new CrashHandler();
    private Map<String, String> deviceInfo = new HashMap<>();
    private DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");

    private CrashHandler() {
    }

    public static CrashHandler getInstance() {
        return INSTANCE;
    }

    /**
     * 注册捕获异常的监听器
     */
    public void init(Context context) {
        this.context = context;
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        // The previous default handler is kept so that a crash the custom path declines can still
        // be handed to it.
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    /**
     * handleException returns false only for a null throwable, so the previous handler runs only
     * in that case. Every real crash takes the sleep-and-kill path.
     */
    @Override
    public void uncaughtException(Thread t, Throwable e) {
        //自定义异常处理
        if (!handleException(e) && defaultHandler != null) {
            //交给系统处理
            defaultHandler.uncaughtException(t, e);
        } else {
            // The three-second pause gives the toast thread time to show its message before the
            // process is killed.
            try {
                Thread.sleep(3000);
            } catch (InterruptedException ex) {
            }
            //退出app
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(1);
        }
    }

    /**
     * 处理异常
     *
     * @return true 表示自定义处理的异常，false 表示未处理的异常
     */
    private boolean handleException(Throwable ex) {
        if (ex == null) {
            return false;
        }
        //使用Toast来提示崩溃信息
        new Thread() {
            @Override
            public void run() {
                // A new thread has no Looper, and Toast needs one, so this thread prepares one and
                // loops it. The loop does not return on its own.
                Looper.prepare();
                Toast.makeText(context, "很抱歉,程序出现异常,即将退出.", Toast.LENGTH_LONG).show();
                Looper.loop();
            }
        }.start();
        //收集应用及设备信息
        collectDeviceInfo(context);
        //日志写入本地文件
        writeCrashLog(ex);

        return true;
    }

    public void collectDeviceInfo(Context ctx) {
        try {
            // All entries go into one map that is reused across calls, so repeated keys overwrite
            // earlier values.
            deviceInfo.put("账号名称", UserPrefs.getAccountUserName());
            deviceInfo.put("用户名", UserPrefs.getAccountUserName() + "");
            deviceInfo.put("App版本名称", CommonUtils.getVersionName());
            deviceInfo.put("App版本号", CommonUtils.getVersionCode() + "");
            String phoneBrand = Build.MANUFACTURER;   //手机品牌
            String phoneModel = Build.MODEL;    //手机型号
            String systemVersion = Build.VERSION.RELEASE;   //系统版本号
            deviceInfo.put("手机型号", phoneBrand + " " + phoneModel);
            deviceInfo.put("手机系统版本号", systemVersion);

        } catch (Exception e) {
            e.getLocalizedMessage();
        }
    }

    /**
     * 保存报错信息到文本文件
     */
    private void writeCrashLog(Throwable ex) {
        StringBuffer sb = new StringBuffer();

        //写入当前App信息
        sb.append("----------------当前crash日志所属App：星程招聘全职App\n---------------");

        // The old file contents are copied in after the new header and followed by the new
        // details, then everything is rewritten. The file therefore grows with each crash.
        sb.append(CacheUtils.readFile(FilePaths.crashLogFile));

        //写入App信息
        for (Map.Entry<String, String> info : deviceInfo.entrySet()) {
            sb.append(info.getKey() + " :" + info.getValue() + "\n");
        }
        sb.append("=========================\n");
        //写入错误信息
        StringWriter writer = new StringWriter();
        PrintWriter pw = new PrintWriter(writer);
        ex.printStackTrace(pw);
        Throwable throwable = ex.getCause();
        // Walks the cause chain, printing each cause's trace in turn until getCause returns null.
        while (throwable != null) {
            throwable.printStackTrace(pw);
            throwable = throwable.getCause();
        }

        pw.close();
        String result = writer.toString();

        // The timestamp uses dashes between year, month, day, hour, minute and second, and is
        // placed directly before the trace text.
        sb.append(dateFormat.format(new Date()) + result + "=========================");

        // A failed write is ignored, so the handler still goes on to kill the process.
        try {
            CacheUtils.writeFile(FilePaths.crashLogFile, sb.toString());
        } catch (Exception e) {//不做任何处理
        }

    }

}
