/*
 * Builds every storage path the app uses as static strings, computed once when the class first
 * loads. appDir sits under the storage path from CommonUtils, while rootDir sits under the app's
 * private files directory. The secretary cache paths are named from the current user id and are
 * returned only while a token is saved. migrateCacheFiles moves files from an older external cache
 * folder into rootDir.
 */
package com.app.lorrera.utils;

import android.text.TextUtils;

import com.app.lorrera.callback.AppContext;

import java.io.File;

/**
 * 应用所有文件存储路径
 *
 */
public class AppPaths {
    /** 应用包名目录名 */
    private static final String PACKAGE_DIR = "com.sampleco.quanzhi";

    /**
     * 应用包名目录：CommonUtils.getStoragePath() 下的包名目录。
     * 实际目录创建统一在 FileUtils.createAppDirs() 中。
     */
    public static final String appDir = CommonUtils.getStoragePath() + "/"
            + PACKAGE_DIR;
    /**
     * Every field here is computed during static initialisation, so AppContext must already hand
     * back a context by the first time AppPaths is touched.
     */
    public static final String rootDir = AppContext.getContext().getFilesDir() + "/SampleCoFiles";
    public static final String voiceDir = appDir + "/voice";
    public static final String videoDir = appDir + "/video";
    public static final String imageDir = rootDir + "/image";
    public static final String logFile = appDir + "/log.log";
    public static final String advertisementPath = rootDir + "/welcomeAdvCache.txt";//开机广告缓存
    public static final String historyPath = rootDir + "/viewedHistory.txt";//浏览过的职位等id
    /**
     * Not final, and the name embeds the version name, so a version name of 2.1 gives a file name
     * ending in 2.1.apk.
     */
    public static String apkFile = appDir + File.separator + "示例全职" + CommonUtils.getVersionName() + ".apk";
    public static final String crashLogFile = appDir + "/SampleCoQuanZhiCrash.log";
    public static final String combinedSearchHistoryFile = rootDir + "/组合搜索历史记录.txt";
    public static final String historySearchFile = rootDir + "/historySearchData.txt";
    public static final String blueHistorySearchFile = rootDir + "/blueHistorySearchData.txt";
    public static final String footprintFile = rootDir + "/足迹.txt";
    public static final String nearbyJobSearchFile = rootDir + "/附近工作搜索条件.txt";
    public static final String sevenDayViewedJobIdFile = rootDir + "/七天内查看过的职位id.txt";

    /**
     * 小秘书缓存路径(包括求职小秘书、兼职小秘书、系统通知、客服)，未登录时返回空字符串
     */
    public static String getSecretaryFilePath(int type) {
        // Stays empty when no token is saved or when type is not 1 to 4, so callers must check for
        // an empty path before opening it.
        String secretaryFilePath = "";
        if (!TextUtils.isEmpty(UserPrefs.getToken())) {

            /**求职小秘书*/
            if (type == 1) {
                // Prefixing the user id keeps each account's caches apart, so user 42 gets
                // rootDir/42 followed by the type's name and .txt.
                secretaryFilePath = rootDir + "/" + CommonUtils.getUserId() + "求职小秘书.txt";

            }
            /**兼职小秘书*/
            else if (type == 2) {
                secretaryFilePath = rootDir + "/" + CommonUtils.getUserId() + "兼职小秘书.txt";

            }

            /**系统通知*/
            else if (type == 3) {
                secretaryFilePath = rootDir + "/" + CommonUtils.getUserId() + "系统通知.txt";

            }
            /**客服*/
            else if (type == 4) {
                secretaryFilePath = rootDir + "/" + CommonUtils.getUserId() + "示例客服.txt";
            }

        }
        return secretaryFilePath;
    }

    /**
     * 把 getExternalCacheDir()/SampleCoCacheFiles 目录下的文件复制到 rootDir，并尝试删除该目录。
     */
    public static void migrateCacheFiles() {
        try {
            String oldDir = AppContext.getContext().getExternalCacheDir() + "/SampleCoCacheFiles";
            File oldFolder = new File(oldDir);
            if (oldFolder.exists()) {
                String[] children = oldFolder.list();
                for (String name : children) {
                    // Any file of the same name already in rootDir is overwritten by the copy.
                    FileUtils.copyFile(oldDir + "/" + name, rootDir + "/" + name);
                    // The old file goes only once its copy holds as many bytes.
                    File oldFile = new File(oldFolder, name);
                    if (oldFile.length() == new File(rootDir, name).length()) oldFile.delete();
                }
                // File.delete removes a directory only when it is empty, so the old folder stays
                // if any copy fell short of its original's length.
                new File(oldDir).delete();
            }
        } catch (Exception e) {
            // Any failure ends the migration quietly, and files already moved stay moved.
            e.getLocalizedMessage();
        }
    }
}
