/*
 * Reads device and app identity: whether this process is the package's default process, the
 * distribution channel cached in BasicPreferences, telephony IDs, the Android ID setting and the
 * wlan0 hardware address. Helpers that need a Context, apart from isMainProcess, take it from
 * AppContextHolder, which must already hold one. initChannel, getImei and getMacAddress catch
 * exceptions in their main work and end with a log line or an empty result.
 */
package com.lorrera.basic.device;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.lorrera.basic.app.AppContextHolder;
import com.lorrera.basic.util.BasicPreferences;

import java.lang.reflect.Method;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;

/**
 * 设备相关工具类
 */

public class DeviceUtils {
    private static final String TAG = "a";

    //判断app是否运行在主进程中
    public static boolean isMainProcess(Context context) {
        ActivityManager am = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE));
        if (am != null) {
            List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
            String mainProcessName = context.getPackageName();
            int myPid = android.os.Process.myPid();
            for (ActivityManager.RunningAppProcessInfo info : processInfos) {
                // True only when a running process has this pid and is named exactly as the
                // package, which is how Android names the default process; a process given its own
                // name in the manifest gives false.
                if (info.pid == myPid && TextUtils.equals(mainProcessName, info.processName)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 获取并初始化项目标识渠道
     */
    public static void initChannel() {
        try {
            Context context = AppContextHolder.getContext();
            // The meta-data is read only while the stored channel is empty, so the first stored
            // value sticks for later calls; with no meta-data bundle the lookup throws into the
            // catch and nothing is stored.
            if (TextUtils.isEmpty(BasicPreferences.getChannelName())) {
                ApplicationInfo appInfo = context.getPackageManager()
                        .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);

                //保存渠道
                BasicPreferences.setChannelName(appInfo.metaData.getString("LORRERA_APP"));
            }
        } catch (Exception e) {
            LogUtils.error(TAG, e);
        }
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getImei() {
        TelephonyManager tm = (TelephonyManager) AppContextHolder.getContext().getSystemService(Context.TELEPHONY_SERVICE);
        if (tm == null) {
            return "";
        }

        String imei = "";
        try {

            // Reads the IDs for slots 0 and 1 through reflection on getImei(int). With both
            // non-empty the lexicographically smaller wins, e.g. "35" and "12" give "12"; with
            // slot 1 empty the slot 0 value is kept. Any exception here falls back to getDeviceId,
            // then to an empty string.
            Method method = tm.getClass().getMethod("getImei", int.class);
            imei = (String) method.invoke(tm, 0);
            String meid = (String) method.invoke(tm, 1);

            if(TextUtils.isEmpty(meid)){
                imei = imei;
            } else if (TextUtils.isEmpty(imei)){
                imei = "";
            } else {
                imei = imei.compareTo(meid) <= 0 ? imei : meid;
            }



        } catch (Exception e) {
            e.printStackTrace();

            try {
                imei = tm.getDeviceId();
            } catch (Exception e1) {
                e.getLocalizedMessage();
                imei = "";
            }

        }


        return imei;
    }

    public static String getAndroidId() {
        return Settings.System.getString(AppContextHolder.getContext().getContentResolver(),
                Settings.System.ANDROID_ID);
    }

    public static String getMacAddress() {
        String macSerial = "";
        try {
            List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface nif : all) {
                if (!nif.getName().equalsIgnoreCase("wlan0"))
                    continue;

                byte[] macBytes = nif.getHardwareAddress();
                if (macBytes == null) {
                    return "";
                }

                StringBuilder res1 = new StringBuilder();
                for (byte b : macBytes) {
                    // %02X treats each byte as unsigned, so bytes 0x02, 0x1A and -1 give
                    // "02:1A:FF:" before the trailing colon is removed below.
                    res1.append(String.format("%02X:", b));
                }

                if (res1.length() > 0) {
                    res1.deleteCharAt(res1.length() - 1);
                }
                macSerial = res1.toString();
                break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return macSerial;
    }

    public static String getOaid() {
        return "";
    }
}
