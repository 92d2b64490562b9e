/*
 * Compares the server's vercode with the installed version code. When the server's is newer, it
 * sets the AppConfig flags and shows UpdateAppDialog, whose confirm button starts
 * AppUpdateDownloader.
 */
package com.lorrera.recruit.utils;

import android.app.Activity;

import com.lorrera.recruit.widget.UpdateAppDialog;

import org.json.JSONObject;

/**
 * check_version 结果处理：有新版本时弹出更新提示，确认后下载安装
 */
public class ConfigLoader {

    /**
     * data holds vercode, forcever, downurl, info and forceinfo. from "1" is the manual check in
     * settings, which also says when the app is up to date.
     */
    public static void showUpdate(JSONObject data, final Activity activity, String from) {
        int currentCode = CommonUtils.getVersionCode();
        int newestCode = parseInt(data.optString("vercode"));
        // A missing or non-numeric vercode parses as 0, so it never triggers an update.
        if (currentCode >= newestCode) {
            AppConfig.hasNewVersion = false;
            if ("1".equals(from)) {
                ToastUtils.showToast("未发现新版本，当前是最新版本");
            }
            return;
        }
        // The update is forced when the installed code is below forcever; e.g. installed 12,
        // vercode 15 and forcever 13 give a forced dialog showing the forceinfo text.
        final boolean forced = currentCode < parseInt(data.optString("forcever"));
        final String downUrl = data.optString("downurl");
        AppConfig.updateRequired = forced;
        UpdateAppDialog dialog = new UpdateAppDialog(activity, forced, data.optString(forced ? "forceinfo" : "info"));
        // The lambda runs only on confirm, and creating the downloader is the whole action it
        // takes.
        dialog.setConfirmListener(() -> new AppUpdateDownloader(activity, downUrl, forced));
        dialog.show();
    }

    private static int parseInt(String value) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
