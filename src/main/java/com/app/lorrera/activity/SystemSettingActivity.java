/*
 * Settings screen for update checks, image-cache size and clearing, WeChat notification binding,
 * logout, and links to other settings pages. WeChat state is held on wechatStatusText: its label
 * ("去绑定" or "取消绑定") comes from the "status" field of get_person_weixin, and its tag holds the bind
 * URL; handleWeChatBinding branches on both. Before opening the bind page,
 * MyCenterFragment.weixinTipPending is set, and onResume then polls the status until binding
 * succeeds. onRequestPermissionsResult and onActivityResult continue an APK install that needs
 * permission or unknown-source access.
 */
package com.app.lorrera.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.lorrera.NetWorkRequest;
import com.app.lorrera.R;
import com.app.lorrera.callback.StringCallback;
import com.app.lorrera.utils.AppPaths;
import com.app.lorrera.utils.CommonUtils;
import com.app.lorrera.utils.DataCleanUtils;
import com.app.lorrera.utils.LogUtils;
import com.app.lorrera.utils.ToastUtils;
import com.app.lorrera.utils.VersionChecker;
import com.app.lorrera.widget.CommonHintDialog;
import com.app.lorrera.widget.UpdateAppDialog;

import org.json.JSONObject;

public class SystemSettingActivity extends BaseActivity {

    private RelativeLayout updateItem;
    private TextView updateRedDot;
    private TextView cacheSizeText;
    private TextView wechatStatusText;
    /**
     * Stops fetchWeChatStatus from starting a second request while one is pending; it is reset
     * when the response arrives.
     */
    private boolean bindRequesting = false;
    /**
     * Request code for the unknown-app-sources settings screen, checked in onActivityResult.
     */
    private final int unknownSourceRequestCode = 257;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_system_set);
        initViews();
        initData();
    }

    private void initViews() {
        initTitleBar();
        updateItem = findViewAndBindClick(R.id.rl_checkUpdate, true);
        updateRedDot = findView(R.id.tv_updateRedHot);
        cacheSizeText = findView(R.id.tv_cacheNumber);
        wechatStatusText = findView(R.id.tv_bindWeChatStatus);
        findViewAndBindClick(R.id.tv_modifyPassword, true);
        findViewAndBindClick(R.id.tv_pushSetting, true);
        findViewAndBindClick(R.id.tv_aboutOur, true);
        findViewAndBindClick(R.id.btn_exitLogin, true);
        findViewAndBindClick(R.id.rl_clearCache, true);
        findViewAndBindClick(R.id.rl_setWeChatStatus, true);
        findViewAndBindClick(R.id.tv_privacyPolicy, true);
        // The update dot is shown only when MainActivity.sUnreadTotal is exactly 1.
        updateRedDot.setVisibility((MainActivity.sUnreadTotal == 1) ? View.VISIBLE : View.GONE);
        setTitle("系统设置");
    }

    private void initData() {
        fetchWeChatStatus();
        // The displayed size measures only AppPaths.imageDir, the same folder clearCache deletes.
        cacheSizeText.setText(DataCleanUtils.formatSize(DataCleanUtils.getFolderSize(AppPaths.imageDir)));
    }

    @Override
    public void onBackClick() {
        super.onBackClick();
        finish();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_exitLogin:
                logout();
                break;
            case R.id.rl_checkUpdate:
                checkUpdate();
                break;
            case R.id.rl_clearCache:
                // Compares against the label text, so "暂无缓存" is shown only when the last computed
                // size was formatted as "0B".
                if ("0B".equals(cacheSizeText.getText().toString())) {
                    ToastUtils.showToast("暂无缓存");
                } else {
                    clearCache();
                }
                break;
            case R.id.rl_setWeChatStatus:
                handleWeChatBinding();
                break;
            case R.id.tv_aboutOur:
                CommonUtils.startActivity(this,AboutOurActivity.class);
                break;
            case R.id.tv_modifyPassword:
                CommonUtils.startActivity(this, ModifyPasswordActivity.class);
                break;
            case R.id.tv_pushSetting:
                CommonUtils.startActivity(this,PushSettingActivity.class);
                break;
            case R.id.tv_privacyPolicy:
                Intent intent = new Intent(this, PrivacyContentActivity.class);
                intent.putExtra("privacy_type", "privacy");
                startActivity(intent);
                break;
            default:
                break;
        }
        super.onClick(view);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Tries the install on return from the unknown-sources settings, whatever resultCode is.
        if (requestCode == unknownSourceRequestCode) {// 8.0的手机，需要打开未知来源
            UpdateAppDialog.installApk(this);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // If granted, the APK is opened. If denied, on Android 8.0 and later the
        // unknown-app-sources settings are opened with request code 257; below 8.0 nothing
        // happens.
        if (requestCode == 2321) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                UpdateAppDialog.openApkFile(this);
            } else {
                Intent intent = null;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES);
                    startActivityForResult(intent, unknownSourceRequestCode);
                }
            }
        }
    }

    private void handleWeChatBinding() {
        // An empty tag means the status has not been loaded yet, so it is fetched instead of
        // acting on a stale label.
        String weChatBindUrl = CommonUtils.getViewTag(wechatStatusText);
        if (TextUtils.isEmpty(weChatBindUrl)) {
            fetchWeChatStatus();
        } else if (wechatStatusText.getText().toString().equals("去绑定")) {
            // Set before leaving for the bind page so that onResume's checkWeChatBindResult
            // queries the status and shows the success tip.
            MyCenterFragment.weixinTipPending = true;
            CommonUtils.openWeChatBind(weChatBindUrl);
        } else if (wechatStatusText.getText().toString().equals("取消绑定")) {
            // Unbinding needs confirmation. On success only the label changes, and the tag keeps
            // the bind URL, so the next tap goes to binding.
            CommonHintDialog hintDialog = new CommonHintDialog(this, "取消微信通知后，将错过部分重要信息和面试通知");
            hintDialog.setListener(new CommonHintDialog.HintDialogListener() {
                @Override
                public void onConfirm() {
                    showLoadingDialog("取消中...");
                    NetWorkRequest.request(SystemSettingActivity.this, "unbind_person_weixin", null, new StringCallback() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                JSONObject jObj = new JSONObject(response);
                                if (jObj.optBoolean("success")) {
                                    ToastUtils.showToast("取消绑定成功");
                                    wechatStatusText.setText("去绑定");
                                }
                            } catch (Exception e) {
                                LogUtils.logError(e.getLocalizedMessage());
                            } finally {
                                // Always dismissed, even when the response fails to parse.
                                dismissLoadingDialog();
                            }
                        }
                    });
                }

                @Override
                public void onCancel() {
                }
            });
            hintDialog.show();
        }
    }

    private void fetchWeChatStatus() {
        if (bindRequesting)
            return;
        bindRequesting = true;
        NetWorkRequest.request(this, "get_person_weixin", null, new StringCallback() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jObj = new JSONObject(response);
                    if (jObj.optBoolean("success")) {
                        JSONObject jData = jObj.optJSONObject("data");
                        String url = jData.optString("weixin_bind_path");
                        boolean status = jData.optBoolean("status");
                        // A true status means WeChat is bound, so the label offers unbinding.
                        wechatStatusText.setText(status ? "取消绑定" : "去绑定");
                        wechatStatusText.setTag(url);
                    }
                } catch (Exception e) {
                    LogUtils.logError(e.getLocalizedMessage());
                } finally {
                    bindRequesting = false;
                }
            }
        });
    }

    private void clearCache() {
        showLoadingDialog("正在清理缓存");
        // Deletion and re-measuring run on a worker thread; the result is posted back to the UI
        // thread to update the label.
        new Thread(new Runnable() {
            @Override
            public void run() {
                DataCleanUtils.deleteFolder(AppPaths.imageDir);
                final String cacheSize = DataCleanUtils.formatSize(DataCleanUtils.getFolderSize(AppPaths.imageDir));
                dismissLoadingDialog();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The done toast appears only when the folder now measures "0B"; otherwise
                        // only the remaining size is shown.
                        if ("0B".equals(cacheSize))
                            ToastUtils.showToast("清除完成");
                        cacheSizeText.setText(cacheSize);
                    }
                });
            }
        }).start();
    }

    /**
     * 检测APP版本更新
     */
    private void checkUpdate() {
        // The item stays disabled and the dot hidden until the check reports back, so repeated
        // taps cannot start parallel checks.
        updateItem.setEnabled(false);
        updateRedDot.setVisibility(View.GONE);
        VersionChecker.checkVersion(this, new VersionChecker.VersionCheckListener() {
            @Override
            public void onResult(boolean hasNewVersion) {
                if (!hasNewVersion) {
                    ToastUtils.showToast("未发现新版本,当前已是最新版本!");
                }
                updateRedDot.setVisibility(hasNewVersion ? View.VISIBLE : View.GONE);
                updateItem.setEnabled(true);
            }
        });
    }

    /**
     * 退出登录
     */
    private void logout() {
        // Clears stored user data, then opens login and finishes MainActivity if an instance is
        // recorded, so back cannot return to the logged-in screens.
        CommonUtils.clearUserData();
        ToastUtils.showToast("退出成功!");
        Intent intent = new Intent(SystemSettingActivity.this, LoginActivity.class);
        intent.putExtra("comeFromThatActivity", SystemSettingActivity.class.getSimpleName());
        LoginActivity.startLoginForResult(this, intent, 0, true, null);
        if (MainActivity.sInstance != null) {
            MainActivity.sInstance.finish(); // 退出MainActivity
        }
    }

    private void checkWeChatBindResult() {
        // Queries only after a bind attempt. The flag is cleared only when status is true, so each
        // resume keeps polling until binding succeeds.
        if (!MyCenterFragment.weixinTipPending)
            return;
        NetWorkRequest.request(this, "get_person_weixin", null, new StringCallback() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jObj = new JSONObject(response);
                    if (jObj.optBoolean("success")) {
                        JSONObject jData = jObj.optJSONObject("data");
                        String url = jData.optString("weixin_bind_path");
                        boolean status = jData.optBoolean("status");
                        wechatStatusText.setText(status ? "取消绑定" : "去绑定");
                        wechatStatusText.setTag(url);
                        // Shows the success tip once, because the flag is cleared right before it.
                        if (jData.optBoolean("status")) {
                            MyCenterFragment.weixinTipPending = false;
                            showTipDialog("微信服务开启成功\n" + "你已成功开通微信通知服务，重要的事儿我们都会在微信通知你");
                        }
                    }
                } catch (Exception e) {
                    LogUtils.logError(e.getLocalizedMessage());
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the first start, but returns at once unless a bind
        // attempt is pending.
        checkWeChatBindResult();
    }
}
