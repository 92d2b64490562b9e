package com.tencent.tauth;

// Stands in for the QQ open SDK. QQ is a sign-in/share service that cannot be had here, so every
// request answers "not available".

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

public class Tencent {

    /**
     * Ignores the app id and context; the QQ SDK binds its instance to them.
     */
    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        if (listener != null) {
            listener.onError(new UiError(-6, "QQ not available", null));
        }
    }

    /** Sign-in cannot be had here: the user is taken to have cancelled. */
    public int login(Activity activity, String scope, IUiListener listener) {
        if (listener != null) {
            listener.onCancel();
        }
        return 0;
    }
}
