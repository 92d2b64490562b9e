/*
 * Sets up a two-button ConfirmDialog2 whose confirm action builds the enterprise-bind H5 intent.
 * That intent goes to an optional BindCallback, or is started directly when no callback is set.
 */
package com.lorrera.recruit.widget;

import android.app.Activity;
import android.content.Intent;

import com.lorrera.recruit.utils.AppConfig;
import com.lorrera.recruit.view.X5WebViewActivity;

/**
 * Tells a personal login that the feature needs a bound enterprise account. "去绑定" opens the
 * bind page (H5) through the host's callback, so the host gets its result; without a callback the
 * page opens from the dialog's activity. "取消" only closes.
 */
public class BindCompanyAccountDialog extends ConfirmDialog2 {

    /**
     * Optional; when null, confirm starts the bind page from the constructor's activity.
     */
    private BindCallback bindCallback;

    public interface BindCallback {
        void openBindPage(Intent intent);
    }

    /** A host that is handed to the dialog before its own callback; it opens nothing itself. */
    public interface BindActionListener extends BindCallback {
        @Override
        default void openBindPage(Intent intent) {
        }
    }

    public BindCompanyAccountDialog(final Activity activity) {
        super(activity, "您当前登录的账号还未绑定企业账号，绑定后即可使用此功能", 2);
        setButtonText("去绑定", "取消");
        setConfirmListener(() -> {
            // A fresh intent is built on each confirm: the mobile base URL plus bind_company,
            // under the url extra.
            Intent intent = new Intent(activity, X5WebViewActivity.class);
            intent.putExtra("url", AppConfig.getMobileUrl() + "bind_company");
            // The callback is read at confirm time, so setting it after construction still takes
            // effect.
            if (bindCallback != null) {
                bindCallback.openBindPage(intent);
            } else {
                activity.startActivity(intent);
            }
        });
    }

    public void setBindActionListener(BindCallback callback) {
        this.bindCallback = callback;
    }
}
