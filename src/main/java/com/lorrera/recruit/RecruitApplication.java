/*
 * Starts the recruit app by setting the shared context in every process. Only in the main process
 * does it then initialise app-level state, third-party SDKs and the app-switch helper. Finally it
 * sets up the chat event center in every process. The SDK setup is wrapped so that a failure there
 * does not stop onCreate.
 */
package com.lorrera.recruit;

import android.app.Application;
import android.content.Intent;

import com.app.lorrera.callback.AppContext;
import com.app.lorrera.callback.LoginNavigator;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mobstat.StatService;
import com.lorrera.basic.app.AppContextHolder;
import com.lorrera.basic.config.AppSwitchHelper;
import com.lorrera.basic.device.DeviceUtils;
import com.lorrera.basic.thirdpart.wechat.WeChatSdk;
import com.lorrera.recruit.message.App;
import com.lorrera.recruit.message.AutoLoginHandler;
import com.lorrera.recruit.message.RecruitConfig;
import com.lorrera.recruit.utils.ChatEventCenter;
import com.lorrera.recruit.utils.CacheUtils;
import com.lorrera.recruit.utils.CrashHandler;
import com.app.lorrera.utils.HttpClientFactory;
import com.lorrera.recruit.utils.UpLoadLogService;

public class RecruitApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        // The basic layer's preferences (read by ChatEventCenter.init below) need its context in every process.
        AppContextHolder.setContext(this);
        //初始化
        if (DeviceUtils.isMainProcess(this)) {
            // This runs before initSdks, which reads App.getContext() for the crash handler and
            // for the log upload service intent.
            AppContext.init(this);
            App.init(this);
            //初始化各种sdk
            initSdks();
            // The recruiter login keeps the run flag and offers the seeker side ("我要求职"), as in QuanZhiApplication.
            AppSwitchHelper.getInstance().init(this, new LoginNavigator(), new AutoLoginHandler());
        }
        ChatEventCenter.getInstance().init(this);

    }

    private void initSdks() {
        // An exception from any step skips every step after it and is not rethrown.
        try {
            CacheUtils.init();
            CrashHandler.getInstance().init(App.getContext());
            // The two queues differ only in the last argument: R.raw.lorrera_https for the API
            // queue and 0 for the image queue.
            RecruitConfig.setApiQueue(new HttpClientFactory().newRequestQueue(this, null, true, R.raw.lorrera_https));
            RecruitConfig.setImageQueue(new HttpClientFactory().newRequestQueue(this, null, true, 0));
            SDKInitializer.initialize(this);
            com.uuzuche.lib_zxing.activity.ZXingLibrary.initDisplayOpinion(getApplicationContext());
            WeChatSdk.init(this);
            StatService.autoTrace(getApplicationContext());
            //上传应用日志
            Intent upLoadLogService = new Intent();
            upLoadLogService.setClass(App.getContext(), UpLoadLogService.class);
            // The service is started last, so it runs only when every earlier step succeeded.
            startService(upLoadLogService);

        } catch (Exception e) {
            e.getLocalizedMessage();
        }
    }


}
