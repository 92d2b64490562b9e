/*
 * Sets up app-wide services when the application is created. Only the main process sets the shared
 * context, the HTTP queues, the third-party SDKs, activity tracking, the login helpers and the two
 * background log services. The NimManager setup at the end runs in every process.
 */
package com.app.lorrera;

import android.app.Application;
import android.content.Intent;

import com.app.lorrera.callback.AppContext;
import com.app.lorrera.callback.GlobalHolder;
import com.app.lorrera.callback.LoginNavigator;
import com.app.lorrera.service.LogService;
import com.app.lorrera.service.UpLoadLogService;
import com.app.lorrera.utils.CrashHandler;
import com.app.lorrera.utils.OneKeyLoginHelper;
import com.app.lorrera.utils.FileUtils;
import com.app.lorrera.utils.HttpClientFactory;
import com.app.lorrera.utils.NimManager;
import com.app.lorrera.utils.PushTokenUploader;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mobstat.StatService;
import com.bumptech.glide.request.target.ViewTarget;
import com.lorrera.BasicConfigure;
import com.lorrera.basic.config.AppSwitchHelper;
import com.lorrera.basic.device.DeviceUtils;
import com.lorrera.basic.thirdpart.lifecycle.ActivityTracker;
import com.lorrera.basic.thirdpart.wechat.WeChatSdk;
import com.lorrera.recruit.message.App;
import com.lorrera.recruit.message.AutoLoginHandler;
import com.lorrera.recruit.message.RecruitConfig;
import com.lorrera.recruit.utils.CacheUtils;

public class QuanZhiApplication extends Application {
    @Override
    public void onTerminate() {
        super.onTerminate();
    }

    @Override
    public void onCreate() {
        super.onCreate();

        if (DeviceUtils.isMainProcess(this)) {
            AppContext.init(this);
            App.init(this);

            initSdks();

            ActivityTracker.getInstance().register(this);

            // Glide then keeps its request under this id instead of the plain view tag. This
            // leaves setTag free for code such as KeywordFilterPopup, which uses it for selection
            // flags.
            ViewTarget.setTagId(R.id.glide_view_tag_id);

            OneKeyLoginHelper.initOneKeyLogin(getApplicationContext(), null);
            BasicConfigure.init(this, false, new PushTokenUploader());
            AppSwitchHelper.getInstance().init(this, new LoginNavigator(),new AutoLoginHandler());
        }
        NimManager.getInstance().init(this);
    }

    private void initSdks() {
        try {
            // The API queues are built with the raw resource R.raw.lorrera_https and the image
            // queues with 0. They must be set before any NetWorkRequest call, since that code
            // reads GlobalHolder's API queue.
            GlobalHolder.setApiQueue(new HttpClientFactory().newRequestQueue(this, null, true, R.raw.lorrera_https));
            GlobalHolder.setImageQueue(new HttpClientFactory().newRequestQueue(this, null, true, 0));

            RecruitConfig.setApiQueue(new HttpClientFactory().newRequestQueue(this, null, true, R.raw.lorrera_https));
            RecruitConfig.setImageQueue(new HttpClientFactory().newRequestQueue(this, null, true, 0));

            FileUtils.createAppDirs();
            CacheUtils.init();

            CrashHandler.getInstance().init(getApplicationContext());

            // 地图初始化
            SDKInitializer.initialize(this);

            WeChatSdk.init(this);

            StatService.autoTrace(getApplicationContext());

            // 启动log上传服务
            Intent intent = new Intent();
            intent.setClass(this, UpLoadLogService.class);
            startService(intent);

            // 启动log收集服务
            Intent intent1 = new Intent();
            intent1.setClass(AppContext.getContext(), LogService.class);
            startService(intent1);
        } catch (Exception ex) {
            String localizedMessage = ex.getLocalizedMessage();
        }
    }
}
