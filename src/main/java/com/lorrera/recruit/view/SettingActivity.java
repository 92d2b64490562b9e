/*
 * Settings screen that dispatches taps to logout, update check, about page, image-cache clearing,
 * user agreement, privacy page and chat blacklist. The cache label shows the image directory's
 * size and is recomputed after clearing. The update row is disabled while its request is pending
 * and re-enabled when the response is handled. Logout clears web session cookies and stored user
 * state, then opens the login screen and closes this one.
 */
package com.lorrera.recruit.view;

import com.app.lorrera.activity.PrivacyContentActivity;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorrera.recruit.R;
import com.lorrera.recruit.utils.AppConfig;
import com.lorrera.recruit.utils.CacheUtils;
import com.lorrera.recruit.utils.CommonUtils;
import com.lorrera.recruit.utils.ConfigLoader;
import com.lorrera.recruit.utils.FilePaths;
import com.lorrera.recruit.utils.NetWorkRequestUtils;
import com.lorrera.recruit.utils.ToastUtils;
import com.lorrera.recruit.utils.UserPrefs;
import com.lorrera.recruit.widget.AgreementDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Public static and initially empty; while it stays empty, or no account is bound, tapping the
     * agreement row does nothing.
     */
    public static String userProtocolUrl = "";
    RelativeLayout checkUpdateLayout;
    private TextView cacheSizeView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.enp_activity_setting);
        initViews();
        initData();
    }

    private void initViews() {
        setTitleBar("设置", "", true, true, "#ffffff");
        // Kept as a field so the update callback can re-enable the row.
        checkUpdateLayout = (RelativeLayout) findViewClickable(R.id.rl_check_update, true);
        cacheSizeView = (TextView) findView(R.id.tv_cacheNumber);
        findViewClickable(R.id.btn_login_out, true);
        findViewClickable(R.id.rl_about, true);
        findViewClickable(R.id.rl_clearCache, true);
        findViewClickable(R.id.rl_userProtocol, true);
        findViewClickable(R.id.rl_privacyPolicy, true);
        findViewClickable(R.id.tv_chatBlack, true);
        // Computed once here and again after each cache clear.
        cacheSizeView.setText(CacheUtils.getCacheSize(FilePaths.imageDir));
        TextView versionView = (TextView) findView(R.id.tv_version);
        versionView.setText("当前版本" + CommonUtils.getVersionName());
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_login_out) {
            logout();
        } else if (id == R.id.rl_check_update) {
            // Disabled to block repeated taps until checkUpdate's callback re-enables it.
            checkUpdateLayout.setEnabled(false);
            checkUpdate(this);
        } else if (id == R.id.rl_about) {
            CommonUtils.startActivity(this, com.app.lorrera.activity.AboutOurActivity.class);
        } else if (id == R.id.rl_clearCache) {
            CacheUtils.clearCache(FilePaths.imageDir);
            cacheSizeView.setText(CacheUtils.getCacheSize(FilePaths.imageDir));
        } else if (id == R.id.rl_userProtocol) {
            if (!TextUtils.isEmpty(userProtocolUrl) && UserPrefs.getBindAccount()) {
                AgreementDialog agreementDialog = new AgreementDialog(this, userProtocolUrl);
                agreementDialog.show();
            }
        } else if (id == R.id.rl_privacyPolicy) {
            Intent toPrivacyPolicy = new Intent(SettingActivity.this, PrivacyContentActivity.class);
            toPrivacyPolicy.putExtra("privacy_type", "privacy");
            startActivity(toPrivacyPolicy);
        } else if (id == R.id.tv_chatBlack) {
            CommonUtils.startActivity(this, ChatBlackActivity.class);
        }
        // The base class handles the click after the local dispatch.
        super.onClick(v);
    }

    @Override
    public void onBackClick() {
        super.onBackClick();
        finish();
    }

    private void logout() {
        // CookieSyncManager.createInstance must run before getInstance; session cookies are then
        // removed from the WebView cookie store.
        CookieSyncManager.createInstance(this);
        CookieSyncManager.getInstance().startSync();
        CookieManager.getInstance().removeSessionCookie();
        // Local user state is cleared before the login screen opens and this activity finishes.
        UserPrefs.logout();
        CommonUtils.startActivity(this, LoginActivity.class);
        finish();
    }

    /**
     * A response with success true means a newer version exists: it sets AppConfig.hasNewVersion
     * and passes the "data" object to ConfigLoader.showUpdate for the given activity. Both success
     * false and a parse error show the up-to-date toast.
     */
    public void checkUpdate(final Activity activity) {
        NetWorkRequestUtils.request(activity, "check_version", null, new NetWorkRequestUtils.ResponseCallback() {
            @Override
            public void onResult(String body) {
                try {
                    JSONObject data = new JSONObject(body);
                    if (data.getBoolean("success")) {
                        AppConfig.hasNewVersion = true;
                        ConfigLoader.showUpdate(data.getJSONObject("data"), activity, "1");
                    } else {
                        ToastUtils.showToast("未发现新版本，当前是最新版本");
                    }
                } catch (JSONException e) {
                    ToastUtils.showToast("未发现新版本，当前是最新版本");
                    e.printStackTrace();
                } finally {
                    // Runs on every outcome so the update row never stays disabled.
                    checkUpdateLayout.setEnabled(true);
                }
            }
        });
    }

    private void initData() {
    }
}
