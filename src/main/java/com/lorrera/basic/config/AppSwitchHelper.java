/*
 * Singleton that keeps a boolean run flag saved in a private preferences file, along with the two
 * handlers it is given. init must run first: it stores the handlers, opens the preferences and
 * loads the saved flag, which defaults to false. setRunFlag writes to storage only when the value
 * changes. The handler getters throw until init has supplied them.
 */
package com.lorrera.basic.config;

import android.content.Context;
import android.content.SharedPreferences;

public class AppSwitchHelper {

    private final static AppSwitchHelper instance = new AppSwitchHelper();

    public static AppSwitchHelper getInstance() {
        return instance;
    }

    private SharedPreferences preferences;

    private Context context;
    private boolean runFlag = false;
    private PermissionRequester jobSeekerApp;
    private ActivityRouter companyApp;

    private AppSwitchHelper() {

    }

    public void init(Context context, PermissionRequester jobSeekerApp, ActivityRouter companyApp) {
        this.context = context;
        this.jobSeekerApp = jobSeekerApp;
        this.companyApp = companyApp;
        preferences = context.getSharedPreferences("sp_switch_app_helper", Context.MODE_PRIVATE);
        runFlag = preferences.getBoolean("whichAppRunFlag", false);
    }

    /**
     * Returns false before init, since the field starts false and is loaded only by init.
     */
    public boolean getRunFlag() {
        return runFlag;
    }

    public void setRunFlag(boolean runFlag) {
        if (preferences == null) {
            throw new IllegalStateException("请先调用init方法");
        }

        // Unchanged values return early, so repeated calls do no write.
        if (this.runFlag == runFlag) {
            return;
        }

        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("whichAppRunFlag", runFlag);
        editor.apply();
        // apply saves in the background, but the field is updated right away, so getRunFlag sees
        // the new value immediately.
        this.runFlag = runFlag;
    }

    public ActivityRouter getCompanyApp() {
        // Also throws if init was called with a null router, not only when init was never called.
        if (companyApp == null) {
            throw new IllegalStateException("companyApp为空，请先调用init方法");
        }
        return companyApp;
    }

    public PermissionRequester getJobSeekerApp() {
        if (jobSeekerApp == null) {
            throw new IllegalStateException("jobSeekerApp为空，请先调用init方法");
        }
        return jobSeekerApp;
    }

}
