/*
 * Shows five notification switches and keeps their icons in step with their state. The chat switch
 * is kept only in UserPrefs and flips at once with no network call. The interview, system,
 * customer-service and secretary switches are held as "1" (on) or "2" (off) strings. These are
 * filled by the get_device_token request and flipped only after a set_device_token request reports
 * success. Every change ends in refreshSwitchIcons, which redraws one switch by its type code or
 * all of them for -1. Turning interview pushes off asks for confirmation first.
 */
package com.app.lorrera.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.app.lorrera.NetWorkRequest;
import com.app.lorrera.R;
import com.app.lorrera.callback.StringCallback;
import com.app.lorrera.utils.CommonUtils;
import com.app.lorrera.utils.LogUtils;
import com.app.lorrera.utils.UserPrefs;
import com.app.lorrera.utils.ToastUtils;
import com.app.lorrera.widget.CommonHintDialog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ File：PushSettingActivity.java
 * @ Describe: 推送消息开关
 */

public class PushSettingActivity extends BaseActivity {

    private ImageView chatSwitch;
    private ImageView interviewSwitch;
    private ImageView systemSwitch;
    private ImageView customerServiceSwitch;
    private ImageView secretarySwitch;

    /**
     * All four start at "2", so each server-backed switch shows off until loadSettings answers. A
     * key missing from that answer becomes an empty string through optString, and since that is
     * not "1" the switch still shows off.
     */
    private String interviewEffect = "2";//面试推送是否开启：1开启，2关闭
    private String systemEffect = "2";//系统推送是否开启：1开启，2关闭
    private String customerEffect = "2";//客服推送是否开启：1开启，2关闭
    private String secretaryEffect = "2";//求职秘书推送是否开启：1开启，2关闭

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_push_message_switch);
        initViews();
        // Runs after initViews because the response handler redraws the ImageView fields, and
        // these must already be found by then.
        loadSettings();
    }

    private void initViews() {
        initTitleBar();
        setTitle("推送设置");

        interviewSwitch = (ImageView) findViewAndBindClick(R.id.iv_interviewNotificationSwitch, true);
        systemSwitch = (ImageView) findViewAndBindClick(R.id.iv_systemNotificationSwitch, true);
        customerServiceSwitch = (ImageView) findViewAndBindClick(R.id.iv_customerService, true);
        chatSwitch = (ImageView) findViewAndBindClick(R.id.iv_chatNotificationSwitch, true);
        secretarySwitch = (ImageView) findViewAndBindClick(R.id.iv_secretary, true);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.iv_chatNotificationSwitch: {//聊天
                // Local preference only: this switch changes even with no network and never
                // touches the server.
                UserPrefs.setChatNotify(!UserPrefs.getChatNotify());
                refreshSwitchIcons(5);
            }
            break;
            case R.id.iv_interviewNotificationSwitch: {//面试
                // Only the on-to-off direction needs confirmation. Off-to-on goes straight to
                // toggleSetting, and cancelling the dialog leaves everything unchanged.
                if (interviewEffect.equals("1")) {//1：开启
                    CommonHintDialog hintDialog = new CommonHintDialog(PushSettingActivity.this, "关闭后企业邀请面试将不会通知，确定要关闭？");
                    hintDialog.setCanceledOnTouchOutside(false);
                    hintDialog.show();
                    hintDialog.setListener(new CommonHintDialog.HintDialogListener() {
                        @Override
                        public void onConfirm() {
                            toggleSetting(R.id.iv_interviewNotificationSwitch);
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
                } else {
                    toggleSetting(R.id.iv_interviewNotificationSwitch);
                }
            }
            break;
            case R.id.iv_systemNotificationSwitch: {//系统
                toggleSetting(R.id.iv_systemNotificationSwitch);
            }
            break;
            case R.id.iv_customerService: {//客服
                toggleSetting(R.id.iv_customerService);
            }
            break;
            case R.id.iv_secretary: {//求职秘书
                toggleSetting(R.id.iv_secretary);
            }
            break;
        }

        super.onClick(v);
    }

    /**
     * 加载推送设置
     */
    public void loadSettings() {
        NetWorkRequest.request(this, "get_device_token", null, new StringCallback() {

            @Override
            public void onResponse(String response) {

                try {
                    JSONObject json = new JSONObject(response);
                    // On success all four fields are replaced from "data". If "data" is missing,
                    // getJSONObject throws, and the catch below logs it and keeps the earlier
                    // values.
                    if (json.optBoolean("success")) {
                        JSONObject data = json.getJSONObject("data");

                        interviewEffect = data.optString("jobmsg_effect");//面试
                        secretaryEffect = data.optString("job_secretary_effect");//秘书
                        customerEffect = data.optString("customer_effect");//客服
                        systemEffect = data.optString("sys_effect");//系统

                    } else {
                        ToastUtils.showToast(json.getString("msg"));
                    }
                } catch (JSONException e) {
                    LogUtils.logError(e.getLocalizedMessage());
                } finally {
                    // In finally so every icon, chat included, is redrawn whether the load
                    // succeeded, failed or could not be parsed.
                    refreshSwitchIcons(-1);
                }
            }
        });
    }

    @Override
    public void onBackClick() {
        super.onBackClick();
        finish();
    }

    private void toggleSetting(int viewId) {
        // Checked before anything else, so offline taps change neither the field nor the icon.
        if (!CommonUtils.isNetworkAvailable()) {
            ToastUtils.showToast("网络不给力，请检查后重试");
            return;
        }

        // One code serves as the server's "type" parameter and as the argument to
        // refreshSwitchIcons: 1 interview, 2 system, 3 customer service, 4 secretary.
        final int settingType;
        String effect;

        if (viewId == R.id.iv_interviewNotificationSwitch) {//面试
            settingType = 1;
            effect = interviewEffect;
        } else if (viewId == R.id.iv_systemNotificationSwitch) {//系统
            settingType = 2;
            effect = systemEffect;
        } else if (viewId == R.id.iv_customerService) {//客服
            settingType = 3;
            effect = customerEffect;
        } else if (viewId == R.id.iv_secretary) {//秘书
            settingType = 4;
            effect = secretaryEffect;
        } else {
            return;
        }

        final String status;
        // status is the wanted new state. For example, interviewEffect "1" gives status "2" and
        // the request "set_device_token&is_effect=2&type=1". Any value other than "1", including
        // an empty one, asks for "1".
        if (effect.equals("1")) {//1：开启
            status = "2";
        } else {
            status = "1";
        }

        // The parameters go inside the action string and the params map is null. The local field
        // changes only in this callback after the server confirms.
        NetWorkRequest.request(this, "set_device_token&is_effect=" + status + "&type=" + settingType, null, new StringCallback() {

            @Override
            public void onResponse(String response) {

                try {
                    JSONObject json = new JSONObject(response);
                    if (json.optBoolean("success")) {

                        if (settingType == 1) {//面试
                            // Flips the field with the same rule that produced status, so the
                            // stored value ends equal to what was sent. For example, "1" becomes
                            // "2", and "" becomes "1".
                            interviewEffect = interviewEffect.equals("1") ? "2" : "1";
                        } else if (settingType == 2) {//系统
                            systemEffect = systemEffect.equals("1") ? "2" : "1";
                        } else if (settingType == 3) {//客服
                            customerEffect = customerEffect.equals("1") ? "2" : "1";
                        } else if (settingType == 4) {//秘书
                            secretaryEffect = secretaryEffect.equals("1") ? "2" : "1";
                        }

                        refreshSwitchIcons(settingType);
                        // The message follows the requested status, not a value read back from the
                        // response.
                        ToastUtils.showToast(status.equals("1") ? "开启成功" : "关闭成功");
                    } else {
                        ToastUtils.showToast(json.optString("msg"));
                    }
                } catch (JSONException e) {
                    LogUtils.logError(e.getLocalizedMessage());
                }
            }
        });
    }

    /**
     * -1 redraws all five switches, 1 to 5 redraw just one, and any other code redraws nothing.
     * kaix1 marks on and guanx1 marks off.
     */
    private void refreshSwitchIcons(int settingType) {//-1所有, 1面试,2系统,3客服,4秘书 5聊天

        if (settingType == -1 || settingType == 5) {
            boolean flag = UserPrefs.getChatNotify();
            chatSwitch.setImageResource(flag ? R.mipmap.kaix1 : R.mipmap.guanx1);
        }

        if (settingType == -1 || settingType == 1) {
            boolean flag = interviewEffect.equals("1");//面试
            interviewSwitch.setImageResource(flag ? R.mipmap.kaix1 : R.mipmap.guanx1);
        }

        if (settingType == -1 || settingType == 2) {
            boolean flag = systemEffect.equals("1");//系统
            systemSwitch.setImageResource(flag ? R.mipmap.kaix1 : R.mipmap.guanx1);
        }

        if (settingType == -1 || settingType == 3) {
            boolean flag = customerEffect.equals("1");//客服
            customerServiceSwitch.setImageResource(flag ? R.mipmap.kaix1 : R.mipmap.guanx1);
        }

        if (settingType == -1 || settingType == 4) {
            boolean flag = secretaryEffect.equals("1");//秘书
            secretarySwitch.setImageResource(flag ? R.mipmap.kaix1 : R.mipmap.guanx1);
        }
    }
}
