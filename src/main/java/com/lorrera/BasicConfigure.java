/*
 * Checks that a context was passed and that the caller runs in the app's main process, then sets
 * up app-wide state in a fixed order: it stores the context, registers the push token callback,
 * sets up the channel name, detects the push type and sets the debug flag. Since the context is
 * stored first, every later step runs with it already in place.
 */
package com.lorrera;

import android.content.Context;

import com.lorrera.basic.app.AppContextHolder;
import com.lorrera.basic.app.DebugFlag;
import com.lorrera.basic.device.DeviceUtils;
import com.lorrera.basic.thirdpart.push.PushHelper;
import com.lorrera.basic.thirdpart.push.PushManager;

/**
 * 初始化一些app需要的组件
 */
public class BasicConfigure {

    /**
     * 初始化
     *
     * @param context      application
     * @param debug        是否是debug模式
     * @param tokenListener 推送注册后的token回调
     */
    public static void init(Context context, boolean debug, PushManager.TokenListener tokenListener) {
        if (context == null) {
            throw new RuntimeException(BasicConfigure.class.getName() + " init context is null");
        }
        boolean mainProcess = DeviceUtils.isMainProcess(context);
        // Throws rather than skipping setup, so a call from a secondary process fails at once.
        if (!mainProcess) {
            throw new RuntimeException("please init the " + BasicConfigure.class.getName() + " in the app main process");
        }

        //1. 初始化全局的app context
        AppContextHolder.setContext(context);

        //2. 初始化推送组件
        PushManager manager = PushManager.getInstance();
        manager.setCallback(tokenListener);

        //3. 初始化渠道名称
        DeviceUtils.initChannel();

        //4. 检测使用的推送类型
        PushHelper.detectPushType();

        //5. 设置debug标记
        DebugFlag.setDebug(debug);
    }

}
