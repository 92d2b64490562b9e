/*
 * Shows an event sign-in record and confirms the sign-in. The endpoint name and record id come
 * from the intent params. loadSignInfo fills the views and keeps attend_id, activity_id and the
 * signed flag, which confirmSign later uses. An already-signed record and a successful sign-in
 * both end in the same two-button dialog, which either returns to MainActivity or reopens
 * ErWeiMaScanActivity to scan again.
 */
package com.lorrera.recruit.view;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorrera.recruit.R;
import com.lorrera.recruit.utils.CommonUtils;
import com.app.lorrera.utils.ImageLoader;
import com.lorrera.recruit.utils.NetWorkRequestUtils;
import com.lorrera.recruit.utils.ToastUtils;
import com.lorrera.recruit.widget.ConfirmDialog2;
import com.makeramen.roundedimageview.RoundedImageView;
import com.yanzhenjie.permission.Permission;

import java.util.HashMap;

import org.json.JSONObject;

public class ClassScanActivity extends BaseActivity {

    /*组件*/
    private RoundedImageView classIcon;//活动图标
    private TextView classTitle;//活动标题
    private TextView peopleName;//姓名
    private TextView companyName;//公司名
    private TextView position;//职位
    private TextView phoneNumber;//电话号码
    private LinearLayout contentLayout;//内容区域

    /*数据*/
    private String attendId;//接口数据
    private String activityId;//活动id
    /**
     * Set when is_sgin is "1"; while it is true, confirmSign sends no request and shows the dialog
     * instead.
     */
    private boolean signed;//是否已签到
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.enp_activity_class_scan);
        initViews();
        loadActivityInfo();
    }

    private void initViews() {
        setTitleBar("确认签到", "", true, false, "");
        initLoadingViews();

        classIcon = findView(R.id.iv_classIcon);
        classTitle = findView(R.id.tv_classTitle);
        peopleName = findView(R.id.tv_peopleName);
        companyName = findView(R.id.tv_companyName);
        position = findView(R.id.tv_position);
        phoneNumber = findView(R.id.tv_phoneNumber);
        contentLayout = findView(R.id.ll_dataArea);

        findViewClickable(R.id.tv_sureSign, true);
    }

    //获取签到信息
    private void loadActivityInfo() {
        // getIntentParams comes from com.app.lorrera.utils.CommonUtils, written in full because
        // the imported CommonUtils is a different class. The apiname entry decides which endpoint
        // is queried.
        HashMap<String, String> paramsMap = com.app.lorrera.utils.CommonUtils.getIntentParams(this);
        loadSignInfo(CommonUtils.getMapValue(paramsMap, "apiname"), CommonUtils.getMapValue(paramsMap, "id"));
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.tv_sureSign) {
            confirmSign();
        }
    }

    @Override
    public void onBackClick() {
        super.onBackClick();
        finish();
    }

    /*获取签到信息*/
    private void loadSignInfo(String apiName, String id) {
        // State 1 is shown before the request; it becomes 2 on success, or 3 with the server msg
        // on failure.
        setLoadingState(1, contentLayout, "");
        HashMap<String, String> requestParams = new HashMap<>();
        requestParams.put("id", id);
        NetWorkRequestUtils.request(this, apiName, requestParams, new NetWorkRequestUtils.ResponseCallback() {
            @Override
            public void onResult(String response) {
                try {
                    JSONObject result = new JSONObject(response);
                    if (result.optBoolean("success")) {
                        JSONObject jsonObject = result.optJSONObject("data");
                        String imgUrl = jsonObject.optString("activity_img_url");

                        // An empty image URL shows the default activity image directly. Otherwise
                        // the URL is handed to ImageLoader together with that default image
                        // resource.
                        if (!TextUtils.isEmpty(imgUrl)) {
                            ImageLoader.getInstance().display(ClassScanActivity.this, imgUrl, classIcon, R.mipmap.enp_activity_default_img);
                        } else {
                            classIcon.setImageResource(R.mipmap.enp_activity_default_img);
                            classIcon.setTag("");
                        }

                        classTitle.setText(jsonObject.optString("activity_name"));
                        peopleName.setText(jsonObject.optString("user_name"));
                        companyName.setText(jsonObject.optString("company_name"));
                        phoneNumber.setText(jsonObject.optString("mobile_phone"));
                        position.setText(jsonObject.optString("station"));

                        // These two ids and the signed flag are the only values confirmSign uses.
                        attendId = jsonObject.optString("attend_id");
                        activityId = jsonObject.optString("activity_id");
                        signed = "1".equals(jsonObject.optString("is_sgin"));

                        setLoadingState(2, contentLayout, "");
                    } else {
                        setLoadingState(3, contentLayout, result.optString("msg"));
                    }
                } catch (Exception e) {
                    e.getLocalizedMessage();
                }
            }
        });
    }

    //确认签到
    private void confirmSign() {
        // Checked before any request, so an already-signed record goes straight to the next-step
        // dialog.
        if (signed) {
            showErrorMessage("账号已签到");
            return;
        }
        HashMap<String, String> paramsMap = new HashMap<>();
        paramsMap.put("attend_id", attendId);
        paramsMap.put("activity_id", activityId);
        showLoadingDialog(this, "正在签到...");
        NetWorkRequestUtils.request(this, "confirm_sign", paramsMap, new NetWorkRequestUtils.ResponseCallback() {
            @Override
            public void onResult(String response) {
                try {
                    JSONObject result = new JSONObject(response);
                    if (result.optBoolean("success")) {
                        // Success reuses the next-step dialog with a success message. A failure
                        // only toasts the server msg and stays on this screen.
                        showErrorMessage("签到成功");
                    } else {
                        ToastUtils.showToast(result.optString("msg"));
                    }
                } catch (Exception e) {
                    e.getLocalizedMessage();
                } finally {
                    dismissLoadingDialog();
                }
            }
        });
    }

    //弹框让用户选择下一步操作
    private void showErrorMessage(String text) {
        ConfirmDialog2 confirmDialog = new ConfirmDialog2(this, text, 2);
        confirmDialog.setButtonText("回到首页", "继续扫码");
        confirmDialog.setConfirmListener(new ConfirmDialog2.ConfirmListener() {
            @Override
            public void onConfirm() {
                Intent intent = new Intent(ClassScanActivity.this, MainActivity.class);
                // FLAG_ACTIVITY_CLEAR_TOP returns to a MainActivity already in the task, closing
                // the screens above it, rather than stacking a new one.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }

            @Override
            public void onCancel() {
                // This only checks the permission and does not request it. Without it, the user is
                // told to enable the camera and this screen stays open.
                if (com.yanzhenjie.permission.AndPermission.hasPermission(ClassScanActivity.this, Permission.CAMERA)) {
                    CommonUtils.startActivity(ClassScanActivity.this, ErWeiMaScanActivity.class);
                    finish();
                } else {
                    ToastUtils.showToast("请开启摄像头权限");
                }
            }
        });
        confirmDialog.show();
    }
}
