/*
 * Shows a dialog that cannot be cancelled by back or outside touch, downloads an APK from a URL to
 * FilePaths.apkFile on a background thread, and then hands the file to the system package
 * installer. Constructing the object starts everything: the constructor shows the dialog, and the
 * dialog starts the download thread. The worker never touches views. It writes the shared progress
 * field and posts message 1 (progress), 2 (done) or 0x102 (failure) to a Handler, whose callback
 * updates the bar, calls installApk or reports the error. The cancelled flag is written from both
 * sides and read by the download loop.
 */
package com.lorrera.recruit.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lorrera.recruit.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 新版本apk下载和安装
 */

public class AppUpdateDownloader {
    private Activity activity;
    private ProgressBar progressBar;
    private TextView progressText;
    private Dialog dialog;
    private Thread downloadThread;
    /**
     * When true, the Cancel button ends the whole process instead of only closing the dialog.
     */
    private boolean forceExit = false;
    private String apkUrl = "";
    /**
     * Set by the Cancel button and by the worker at end of stream; the loop checks it only after
     * each write.
     */
    private boolean cancelled = false;
    /**
     * Percent computed by the worker and read by the handler. It goes negative when the int cast
     * of count*100/length wraps: with length 1 (an unknown size of -1 made positive), 25,000,000
     * bytes give 2,500,000,000, which wraps to -1,794,967,296.
     */
    private int progress;

    public AppUpdateDownloader(Activity activity, String apkUrl, boolean forceExit) {
        this.activity = activity;
        this.apkUrl = apkUrl;
        this.forceExit = forceExit;
        showUpdateDialog();
    }

    /**
     * Created as a field initializer, so it exists before the constructor body starts the
     * download. It posts to the looper of the thread that built the object.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // For a negative percent, each message instead moves the bar up one step and
                    // stops at 100. For example, a bar at 40 shows 41%.
                    if (progress < 0) {
                        int progress1 = Math.abs(progressBar.getProgress());
                        if (progress1 > progress && progress1 < 100) {
                            progressText.setText("已下载：" + (progress1 + 1) + "%");
                            progressBar.setProgress(progress1 + 1);
                        }
                    } else {
                        progressText.setText("已下载：" + progress + "%");
                        progressBar.setProgress(progress);
                    }
                    break;
                case 2:
                    progressText.setText("下载完成");
                    progressBar.setProgress(100);
                    installApk();
                    break;
                case 0x102: {
                    try {
                        downloadThread.interrupt();
                    } catch (Exception e) {
                        e.getLocalizedMessage();
                    }
                    dialog.dismiss();
                    Toast.makeText(activity, "更新apk失败!", Toast.LENGTH_LONG).show();
                }
                break;
            }
            return false;
        }
    });

    private void startDownload(String savePath) {

        downloadThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    URL url = new URL(apkUrl);
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    conn.connect();
                    int length = conn.getContentLength();
                    // An unknown size of -1 becomes 1. A size of 0 makes the division below throw
                    // ArithmeticException, which is caught and ends up as message 0x102.
                    length = Math.abs(length);

                    InputStream is = conn.getInputStream();
                    File dir = new File(FilePaths.logDir);
                    if (!dir.exists()) {
                        dir.mkdirs();
                    }
                    File file = new File(savePath);
                    FileOutputStream fos = new FileOutputStream(file);
                    long count = 0;
                    byte[] buffer = new byte[1024];

                    // Progress is posted before the end check, so the final read of -1 still
                    // produces one update before message 2.
                    while (true) {
                        int completedSize = is.read(buffer);
                        count += completedSize;
                        count = Math.abs(count);
                        progress = (int) (count * 100 / length);

                        handler.sendEmptyMessage(1);
                        if (completedSize <= 0) {
                            handler.sendEmptyMessage(2);
                            cancelled = true;
                            break;
                        }

                        fos.write(buffer, 0, completedSize);
                        if (cancelled) {
                            break;
                        }
                    }

                    fos.close();
                    is.close();
                } catch (Exception e) {
                    // Any connection, read or file error is reported as 0x102, which interrupts
                    // this thread, dismisses the dialog and shows a toast.
                    Message msg = new Message();
                    msg.what = 0x102;
                    handler.sendMessage(msg);
                    e.printStackTrace();
                }
            }
        });

        downloadThread.start();

    }

    private void showUpdateDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(Html.fromHtml("<font color=#4e74d9>软件版本更新</font>"));

        LayoutInflater inflater = LayoutInflater.from(activity);
        View v = inflater.inflate(R.layout.enp_upadte_app_layout, null);
        progressText = v.findViewById(R.id.notify_updata_values_tv);
        progressBar = v.findViewById(R.id.notify_updata_progress);
        builder.setView(v);
        // The dialog ignores back and outside touches, so this button is the only way to close it
        // before the download ends.
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                cancelled = true;
                // With forceExit the process terminates here, so the dismiss below is not reached.
                if (forceExit && activity != null) {
                    AppConfig.updateRequired = false;
                    activity.finish();
                    System.exit(0);
                }
                dialog.dismiss();
            }
        });

        dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
        startDownload(FilePaths.apkFile);
    }

    private void installApk() {
        dialog.dismiss();

        File file = new File(FilePaths.apkFile);
        // If the file is missing, the method returns silently and the dialog is already gone.
        if (!file.exists()) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Uri uri = FileProvider.getUriForFile(activity, "com.app.lorrera.fileProvider", file);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            activity.startActivity(intent);
        } else {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.parse("file://" + file.toString()),
                    "application/vnd.android.package-archive");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
        }
    }
}
