/*
 * Update prompt that downloads a new APK and, once done, installs it only if its package name and
 * signatures match the running app. Pressing update starts FileTransferUtils.downloadFile with the
 * handler, and its messages drive the flow. Progress messages feed setProgress, which fills the
 * in-dialog bar for a forced update or the notification otherwise, and the completion message
 * calls installApk and then dismisses. A forced update swaps the prompt for a progress bar and
 * stays open, while an optional one posts a notification and closes at once.
 */
package com.app.lorrera.widget;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.FileProvider;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.app.lorrera.R;
import com.app.lorrera.activity.MainActivity;
import com.app.lorrera.callback.AppContext;
import com.app.lorrera.utils.AppPaths;
import com.app.lorrera.utils.FileTransferUtils;

import java.io.File;
import java.util.Arrays;

@SuppressWarnings("ALL")
public class UpdateAppDialog extends BaseDialog implements DialogInterface.OnKeyListener, View.OnClickListener
{

    private Activity activity;
    /**
     * 是否强制更新
     */
    private boolean forceUpdate;
    /**
     * 更新APK的路径
     */
    private String apkUrl;
    /**
     * 更新内容
     */
    private String updateContent;
    /**
     * 进度条
     */
    private UpdateAppProgress updateProgress;
    private LinearLayout progressLayout;
    private Notification notification;
    private NotificationManager notificationManager;
    /**
     * The channel created in initViews and the notification builder share this id; reusing
     * notificationId makes each progress post replace the same notification.
     */
    private String channelId = "channel_002";
    private int notificationId = UpdateAppDialog.class.hashCode();


    /**
     * Built without a Looper argument, so it binds to the thread that constructs the dialog, and
     * download messages are handled there. Returning false lets Handler's own handleMessage run
     * afterwards, which does nothing here.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                default:
                    break;
                case 257:  //下载中
                    // arg1 carries the percent; a negative value shows as 0 on the forced-update
                    // bar.
                    int p = msg.arg1;
                    setProgress(p);
                    break;
                case 258:  //下载完成
                {
                    // Install is attempted before dismiss, using the activity kept from
                    // construction.
                    installApk(activity);
                    dismiss();
                }
                break;
                case 259:
                {
                    dismiss();
                }
                break;
            }
            return false;
        }
    });

    public UpdateAppDialog(Activity activity, boolean forceUpdate, String apkUrl, String updateContent)
    {
        super(activity, R.style.Alert_Dialog);
        this.activity = activity;
        this.updateContent = updateContent;
        this.forceUpdate = forceUpdate;
        this.apkUrl = apkUrl;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_update_app);
        initViews();
    }

    private void initViews()
    {
        applyWindowStyle(.7f);
        // Outside taps can't cancel, and the key listener set below swallows back, so the dialog
        // closes through its cancel icon or update button.
        setCanceledOnTouchOutside(false);
        TextView textView = (TextView) findViewById(R.id.tv_updateContent);
        textView.setText(updateContent);
        findViewById(R.id.iv_cancelUpdateApp).setOnClickListener(this);
        findViewById(R.id.btn_updateApp).setOnClickListener(this);
        updateProgress = (UpdateAppProgress) findViewById(R.id.forceUpdateProgress);
        progressLayout = (LinearLayout) findViewById(R.id.ll_updateApp);

        // 设置默认显示状态
        progressLayout.setVisibility(View.VISIBLE);
        updateProgress.setVisibility(View.GONE);
        setOnKeyListener(this);

        // The manager and, on Android O and later, the low-importance channel are set up once per
        // dialog; notifications posted on O and later need that channel id.
        if (notificationManager == null)
        {
            notificationManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            {
                NotificationChannel mChannel = new NotificationChannel(channelId, "星途全职app下载", NotificationManager.IMPORTANCE_LOW);
                notificationManager.createNotificationChannel(mChannel);
            }
        }
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.iv_cancelUpdateApp:
                // For a forced update with a live main activity, cancelling finishes that activity
                // and ends the process; otherwise it just closes the dialog.
                if (forceUpdate && MainActivity.sInstance != null && !MainActivity.sInstance.isFinishing())
                {
                    // 退出应用程序
                    MainActivity.sInstance.finish();
                    System.exit(0);
                }
                dismiss();
                break;
            case R.id.btn_updateApp:
                if (forceUpdate)
                {
                    //强制更新，显示下载进度
                    progressLayout.setVisibility(View.GONE);
                    updateProgress.setVisibility(View.VISIBLE);
                }
                else
                {
                    //非强制更新,显示消息通知
                    showNotification();
                    dismiss();
                }
                MainActivity.sUnreadTotal = 2;
                // 开始下载
                FileTransferUtils.downloadFile(apkUrl, handler);
                break;
        }
    }

    private void showNotification()
    {
        // Builds and posts the notification, then attaches the custom RemoteViews;
        // updateNotification fills that view's text and bar and posts it again under the same id.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(AppContext.getContext(), channelId);
        builder.setChannelId(channelId);
        builder.setAutoCancel(true);
        builder.setSmallIcon(R.mipmap.ic_launcher);
        notification = builder.build();
        notificationManager.notify(notificationId, notification);
        notification.contentView = new RemoteViews(activity.getPackageName(), R.layout.update_app_notification);
    }


    private void updateNotification(int progress)
    {
        if (notificationManager == null)
        {
            return;
        }

        // 100 shows the finished text; any other value shows the percentage, so 42 becomes
        // 下载进度:42%.
        String txt = progress == 100 ? "下载完成" : "下载进度:" + progress + "%";
        notification.contentView.setTextViewText(R.id.tv_noticeText, txt);
        notification.contentView.setProgressBar(R.id.progressBarNotice, 100, progress, false);
        notificationManager.notify(notificationId, notification);
    }

    public void setProgress(int progress)
    {
        if (forceUpdate)
        {
            updateProgress.setProgress(progress < 0 ? 0 : progress);
        }
        else
        {
            updateNotification(progress);
        }
    }

    @Override
    public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event)
    {
        // Consumes back key events that are not repeats, so a normal back press neither cancels
        // nor dismisses the dialog; other keys go on to default handling.
        return keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0;
    }

    /**
     * Static, so it can run without a dialog instance; it only delegates to openApkFile.
     */
    public static void installApk(Activity activity)
    {
        openApkFile(activity);
    }

    public static void openApkFile(Activity activity)
    {
        File file = new File(AppPaths.apkFile);
        // Reads the download from the fixed AppPaths.apkFile path and does nothing if that file is
        // missing.
        if (!file.exists())
        {
            return;
        }
        // A file whose package name or signatures differ from the installed app is deleted and
        // never offered for install.
        if (!matchesInstalledSignature(activity, file))
        {
            file.delete();
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
        {
            Uri contentUri = FileProvider.getUriForFile(activity, "com.app.lorrera.fileProvider", file);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
            activity.startActivity(intent);
        }
        else
        {
            android.content.Intent intent = new android.content.Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.parse("file://" + file.toString()), "application/vnd.android.package-archive");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
        }
    }

    /**
     * 检查下载的APK与当前应用包名及签名是否一致
     */
    private static boolean matchesInstalledSignature(Activity activity, File file)
    {
        try
        {
            PackageManager pm = activity.getPackageManager();
            // GET_SIGNATURES reads the archive's signing certificates. A null result, no
            // signatures or a different package name each fail the check before the installed app
            // is queried.
            PackageInfo archive = pm.getPackageArchiveInfo(file.getPath(), PackageManager.GET_SIGNATURES);
            if (archive == null || archive.signatures == null || archive.signatures.length == 0
                    || !activity.getPackageName().equals(archive.packageName))
            {
                return false;
            }
            PackageInfo installed = pm.getPackageInfo(activity.getPackageName(), PackageManager.GET_SIGNATURES);
            // Arrays.equals compares the arrays element by element in order, so both must list the
            // same certificates in the same order.
            return Arrays.equals(archive.signatures, installed.signatures);
        }
        catch (Exception e)
        {
            // Any exception, such as the installed package lookup failing, counts as a mismatch.
            return false;
        }
    }
}
