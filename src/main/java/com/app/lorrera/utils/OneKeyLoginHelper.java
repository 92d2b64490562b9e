/*
 * Wraps the OneKeyLoginManager singleton: initOneKeyLogin registers the app id, requestAuthorize
 * applies a freshly built theme and then opens the auth page, and the other two methods close that
 * page or toggle its loading view. All state lives in the singleton, so every call here acts on
 * the same page.
 */
package com.app.lorrera.utils;

import android.app.Activity;
import android.content.Context;

import com.chuanglan.shanyan_sdk.OneKeyLoginManager;
import com.chuanglan.shanyan_sdk.listener.InitListener;
import com.chuanglan.shanyan_sdk.listener.OneKeyLoginListener;
import com.chuanglan.shanyan_sdk.listener.OpenLoginAuthListener;

/**
 * 闪验一键登录: init, the auth page (built by LoginPageBuilder) and its loading view.
 */
public class OneKeyLoginHelper {

    /**
     * App id passed to the manager on every init call.
     */
    private static final String SHANYAN_APP_ID = "YOUR_SHANYAN_APP_ID";

    public static void initOneKeyLogin(Context context, InitListener listener) {
        OneKeyLoginManager.getInstance().init(context, SHANYAN_APP_ID, listener);
    }

    /**
     * Opens the auth page. openListener hears whether the page opened (1000 = opened);
     * loginListener gets the token result (1000 = success, 1011 = user chose another way).
     */
    public static void requestAuthorize(Activity activity, boolean finishOnLogin,
                                        OpenLoginAuthListener openListener, OneKeyLoginListener loginListener) {
        // The theme is built anew on each call for the given activity, and it is set before
        // openLoginAuth so that the open uses it.
        OneKeyLoginManager.getInstance().setAuthThemeConfig(LoginPageBuilder.buildAuthPage(activity));
        OneKeyLoginManager.getInstance().openLoginAuth(finishOnLogin, openListener, loginListener);
    }

    public static void finishAuthPage() {
        OneKeyLoginManager.getInstance().finishAuthActivity();
    }

    /** Shows or hides the auth page's loading view. */
    public static void setDebugMode(boolean visible) {
        OneKeyLoginManager.getInstance().setLoadingVisibility(visible);
    }
}
