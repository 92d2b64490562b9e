/*
 * Tracks whether any of the app's activities is started, so that NIM notifications can be switched
 * between foreground and background. It also remembers the most recently resumed activity through
 * a weak reference. The single instance comes from getInstance. register must be called with the
 * Application before any counting starts, and each further call adds another set of callbacks.
 */
package com.lorrera.basic.thirdpart.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.lorrera.basic.config.AppSwitchHelper;
import com.netease.nimlib.sdk.NIMClient;

import java.lang.ref.WeakReference;

public class ActivityTracker {
    // 是否接受通知标记
    public boolean notificationEnabled = true;
    // 正在运行Activity
    private int startedCount = 0;
    // 是否切换前后台
    public boolean inBackground = false;

    private ActivityTracker() {
    }

    public static ActivityTracker getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * The JVM initialises Holder on the first getInstance call, so the single instance is created
     * once without explicit locking.
     */
    private static class Holder {
        private static ActivityTracker INSTANCE = new ActivityTracker();
    }

    public void register(Application app) {
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

            }

            @Override
            public void onActivityStarted(Activity activity) {
                startedCount++;

                if (inBackground) {
                    // 标记切换至前台
                    inBackground = false;
                }

                // With normal start/stop pairing the count is at least 1 here, so false is passed,
                // turning NIM notifications off while an activity is visible.
                NIMClient.toggleNotification(startedCount > 0 ? false : true);
            }

            @Override
            public void onActivityResumed(Activity activity) {
                setCurrentActivity(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {
                startedCount--;
                // Android starts the next activity before stopping the previous one, so moving
                // from A to B counts 1, 2, 1 and never reaches zero; only leaving the last visible
                // activity does. Notifications then follow notificationEnabled when
                // AppSwitchHelper's run flag is set, and are turned on otherwise.
                if (startedCount == 0) {
                    // 标记切换至后台
                    inBackground = true;

                    // 判断标记
                    if (AppSwitchHelper.getInstance().getRunFlag()) {
                        NIMClient.toggleNotification(notificationEnabled);
                    } else {
                        NIMClient.toggleNotification(true);
                    }
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                // Only the activity that is still current is cleared, so destroying an older
                // activity after a newer one resumed keeps the newer reference.
                if (currentActivity != null && currentActivity.get() == activity) {
                    setCurrentActivity(null);
                }
            }
        });
    }

    /**
     * 最近一次resumed的Activity，销毁时清空
     */
    private WeakReference<? extends Activity> currentActivity = null;

    private void setCurrentActivity(Activity activity) {
        if (activity != null) {
            currentActivity = new WeakReference<Activity>(activity);
        } else {
            currentActivity = null;
        }
    }

    /**
     * Returns null before any resume or after the current activity is destroyed, and get() can
     * return null once the activity has been collected.
     */
    public WeakReference<? extends Activity> getCurrentActivity() {
        return currentActivity;
    }
}
