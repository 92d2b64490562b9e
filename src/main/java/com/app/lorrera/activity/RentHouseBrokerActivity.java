/*
 * Lets a rental broker verify identity with a real name, an ID number and a photo of a handheld ID
 * card. On open, a rental status of "-1" shows the empty form at once. Any other status hides the
 * form and queries the server with is_check "1", which fills the fields, or starts login if there
 * is no token. The title-bar "提交" button checks the fields and uploads with is_check "0". On
 * success it saves the returned user data and closes with RESULT_OK. Photos come from PhotoPicker,
 * and the cropped result's url becomes idCardImageUrl.
 */
package com.app.lorrera.activity;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.app.lorrera.NetWorkRequest;
import com.app.lorrera.R;
import com.app.lorrera.callback.StringCallback;
import com.app.lorrera.utils.ImageLoader;
import com.app.lorrera.utils.PhotoPicker;
import com.app.lorrera.utils.UserPrefs;
import com.app.lorrera.utils.ToastUtils;
import com.app.lorrera.widget.VerifyTipDialog;
import com.app.lorrera.widget.CommonHintDialog;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ File：RentHouseBrokerActivity.java
 * @ Describe: 租房经纪人认证
 */

public class RentHouseBrokerActivity extends BaseActivity {

    private ScrollView scrollView;

    private EditText nameInput;
    private EditText idNumberInput;

    private ImageView idCardImage;
    private ImageView deleteIdCardIcon;

    /**
     * One map reused for every request and cleared before each fill, so no keys carry over from an
     * earlier call.
     */
    private HashMap<String, String> requestParams;
    /**
     * Empty means no photo. This decides whether tapping the image previews it or opens the
     * picker, and whether submit is allowed.
     */
    private String idCardImageUrl = "";
    /**
     * Created on the first crop result and then appended with every crop JSON, including ones that
     * have no url.
     */
    private JSONArray uploadedImages = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wo_de_ren_zheng);

        requestParams = new HashMap<>();

        initViews();
        setupPage();
    }

    private void initViews() {
        initTitleBar();
        initLoadingViews();
        initLoadingFailViews();

        scrollView = (ScrollView) findView(R.id.scrollview);

        nameInput = (EditText) findView(R.id.et_baseName);
        idNumberInput = (EditText) findView(R.id.et_identityNumber);

        idCardImage = (ImageView) findViewAndBindClick(R.id.iv_identityCard, true);
        deleteIdCardIcon = (ImageView) findViewAndBindClick(R.id.iv_deleteIdentityCard, true);

        TextView identityExample = (TextView) findViewAndBindClick(R.id.tv_identityExample, true);//手持身份证示例
        identityExample.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
    }

    private void setupPage() {
        setTitle("实名认证");
        setTitleRightText("提交");
        setTitleRightVisible(true);

        // The constant goes first, so a null status counts as verified and takes the query path
        // rather than throwing.
        if ("-1".equals(UserPrefs.getRentalSourceStatus())) {//没有认证
            // Per the showLoadingState override, state 2 shows the form and the submit button, and
            // any other state hides both.
            showLoadingStateOnly(2);
            deleteIdCardIcon.setVisibility(View.GONE);
        } else {//已认证
            showLoadingStateOnly(1);

            if (!TextUtils.isEmpty(UserPrefs.getToken())) {//已登录
                // In query mode the fields are still empty and are sent as they are, since
                // validation runs only for is_check "0".
                submitIdentity("1");
            } else {
                // With no token the page stays in state 1, with the form and submit button hidden.
                LoginActivity.startLogin(this);
            }
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        switch (v.getId()) {
            case R.id.iv_identityCard: {//上传
                if (!TextUtils.isEmpty(idCardImageUrl)) {
                    LookAtTheBigPictureActivity.start(this, idCardImageUrl, "");
                } else {//添加图片
                    PhotoPicker.getInstance().showPicker(this);
                }
            }
            break;
            case R.id.iv_deleteIdentityCard: {//删除
                // Clearing the url resets the placeholder and makes the next submit stop at the
                // photo check.
                deleteIdCardIcon.setVisibility(View.GONE);
                idCardImage.setImageResource(R.mipmap.tianjia);
                idCardImageUrl = "";
            }
            break;
            case R.id.tv_identityExample: {//示例
                new VerifyTipDialog(this).show();
            }
            break;
        }
    }

    @Override
    public void onTitleRightClick() {
        super.onTitleRightClick();

        submitIdentity("0");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Every result goes through PhotoPicker, which chooses the handling by requestCode. Only a
        // non-empty REQUEST_CROP result is used here.
        PhotoPicker.getInstance().handleResult(data, requestCode, resultCode, this, EditPicturesActivity.class, new PhotoPicker.ImagePickListener() {
            @Override
            public void onImagePicked(String images, int code) {
                if (code == PhotoPicker.REQUEST_CROP && !TextUtils.isEmpty(images)) {
                    try {
                        JSONObject json = new JSONObject(images);

                        if (uploadedImages == null) {
                            uploadedImages = new JSONArray();
                        }

                        String url = json.optString("url");
                        // A crop JSON without a url leaves the current photo and delete icon
                        // unchanged, though it is still appended to uploadedImages.
                        if (!TextUtils.isEmpty(url)) {
                            idCardImageUrl = url;
                            deleteIdCardIcon.setVisibility(View.VISIBLE);
                            ImageLoader.getInstance().loadImage(RentHouseBrokerActivity.this, url, idCardImage, R.mipmap.morenzhaopian);
                        }

                        uploadedImages.put(json);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * @param is_check 0、上传，1查询
     */
    private void submitIdentity(final String is_check) {
        String name = nameInput.getText().toString();
        String cardNumber = idNumberInput.getText().toString();

        if (is_check.equals("0")) {
            // Name length must be 2 to 6 characters inclusive, so a 7-character name is rejected.
            // The ID number is only checked for being non-empty.
            if (TextUtils.isEmpty(name) || name.length() < 2 || name.length() > 6) {
                showTipDialog("请输入2-6个字真实姓名");
                return;
            } else if (TextUtils.isEmpty(cardNumber)) {
                showTipDialog("请输入身份证号");
                return;
            } else if (TextUtils.isEmpty(idCardImageUrl)) {
                showTipDialog("请上传手持身份证照");
                return;
            }
            showLoadingDialog("上传中...");
        }

        // All four keys go out in both modes. A query therefore also carries whatever the fields
        // and photo url currently hold.
        requestParams.clear();
        requestParams.put("is_check", is_check);
        requestParams.put("idcard_src", idCardImageUrl);
        requestParams.put("user_name", name);
        requestParams.put("id_card", cardNumber);

        NetWorkRequest.request(this, "vali_rent_idcard", requestParams, new StringCallback() {

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    if (json.optBoolean("success")) {
                        JSONObject data = json.optJSONObject("data");

                        // A query fills the form and stays open. An upload saves "rend_data",
                        // returns RESULT_OK to the caller and closes.
                        if (is_check.equals("1")) {//查询
                            fillIdentity(data);
                        } else {
                            ToastUtils.showToast("上传成功");
                            UserPrefs.saveUserInfo(data.optJSONObject("rend_data"));
                            setResult(RESULT_OK);
                            finish();
                        }
                    } else {
                        ToastUtils.showToast(json.optString("msg"));
                        // A failed query still reveals the form, so the user can type the details
                        // and submit.
                        if (is_check.equals("1")) {//查询失败时显示表单
                            showLoadingStateOnly(2);
                        }
                    }

                } catch (Exception e) {
                    ToastUtils.showToast("上传失败");
                    e.getLocalizedMessage();
                } finally {
                    dismissLoadingDialog();
                }
            }
        });
    }

    private void fillIdentity(JSONObject data) {
        nameInput.setText(data.optString("user_name"));
        idNumberInput.setText(data.optString("id_card"));
        // The server's photo url replaces the local one, so an empty "idcard_src" makes the next
        // submit ask for a photo.
        idCardImageUrl = data.optString("idcard_src");
        UserPrefs.saveUserInfo(data.optJSONObject("rend_data"));
        if (!TextUtils.isEmpty(idCardImageUrl)) {
            ImageLoader.getInstance().loadImage(this, idCardImageUrl, idCardImage, R.mipmap.morenzhaopian);
        }

        showLoadingStateOnly(2);
    }

    @Override
    public void onBackClick() {
        super.onBackClick();

        confirmExit();
    }

    private void confirmExit() {
        // A visible form means there may be unsaved input, so leaving needs confirmation. While
        // loading or after a failure, the page closes directly.
        if (scrollView.getVisibility() == View.VISIBLE) {//表单可见时确认退出
            CommonHintDialog hintDialog = new CommonHintDialog(this, "您正在修改，是否直接退出");
            hintDialog.setListener(new CommonHintDialog.HintDialogListener() {
                @Override
                public void onConfirm() {
                    finish();
                }

                @Override
                public void onCancel() {

                }
            });
            hintDialog.show();
        } else {
            finish();
        }
    }

    @Override
    public void showLoadingState(int state, String failMsg) {
        super.showLoadingState(state, failMsg);

        // The submit button and form share one rule: both appear only in state 2.
        setTitleRightVisible(state == 2);
        scrollView.setVisibility((state != 2) ? View.GONE : View.VISIBLE);
    }
}
