/*
 * Central table of file and folder locations, all built once when the class first loads. The app
 * folder and its subpaths use the internal files directory, which requires App.getContext() to
 * return a context before this class is first touched.
 */
package com.lorrera.recruit.utils;

import com.lorrera.recruit.message.App;

import java.io.File;

/**
 * Description:文件路径的存放
 */

public class FilePaths {

    /**
     * Log, crash and APK files live under the external storage path. The APK name also includes
     * the current version name, so each version downloads to its own file.
     */
    public static final String logDir = CommonUtils.getSdcardPath() + "/com.xingcheng.qiye/";
    //应用程序文件夹
    public static final String baseDir = App.getContext().getFilesDir() + "/XingChengFiles";
    // 图片文件夹
    public static final String imageDir = baseDir + "/image/";
    // 录音文件夹
    public static final String voiceDir = baseDir + "/voice/";
    //日志文件
    public static final String logFile = logDir + "/enp_log.log";
    //欢迎页广告信息缓存文件
    public static final String welcomeAdvCacheFile = baseDir + "/enp_welcomeAdvCache.txt";
    //记录搜索简历页的搜索索引（搜索字段）
    public static final String searchConditionFile = baseDir + "/enp_findSearchResumeCondition.txt";
    //记录工作地点历史搜索的索引
    public static final String searchAddressFile = baseDir + "/enp_searchHopeWorkAddress.txt";
    // 用于存放crash日志文件
    public static final String crashLogFile = logDir + "/XingChengQiYeCrash.log";
    // App安装包下载到本地后缓存地址
    public static final String apkFile = logDir + File.separator + "星程全职" + CommonUtils.getVersionName() + ".apk";

}
