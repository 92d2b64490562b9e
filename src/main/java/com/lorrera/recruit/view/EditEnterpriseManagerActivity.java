/*
 * Edits one executive-team member. loadData fills the name, position and intro fields and the
 * single photo from a JSON string passed in the launching Intent. If no string is passed, the
 * fields stay empty and the delete button is hidden. A photo picked through PhotoPicker is
 * uploaded, and its result goes through uploadHandler into imageJson, which refreshImage then
 * shows. saveTeam checks the fields and posts them, and deleteTeam removes the member on the
 * server. Both end in showErrorMessage, which returns the updated JSON with an action code to the
 * caller and closes the screen.
 */
package com.lorrera.recruit.view;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lorrera.recruit.R;
import com.app.lorrera.utils.ImageLoader;
import com.app.lorrera.utils.LogUtils;
import com.lorrera.recruit.utils.NetWorkRequestUtils;
import com.lorrera.recruit.utils.PhotoPicker;
import com.lorrera.recruit.utils.ToastUtils;
import com.lorrera.recruit.widget.ConfirmDialog2;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 高管团队-编辑
 */
public class EditEnterpriseManagerActivity extends BaseActivity {

    /**
     * Intent extra key used to read the incoming member JSON; it is also written as the "type"
     * value of the result JSON.
     */
    public static String teamDataExtraKey = "teamData";

    private EditText nameEdit; //姓名
    private EditText positionEdit; //职位
    private EditText introEdit; //简介
    private LinearLayout imageHintLayout; //提示框布局
    private ImageView uploadImageView; //照片
    private ImageView deleteImageView; //删除图片按钮
    private Button deleteButton;

    private JSONObject teamJson;
    /**
     * The single photo object. Its "photo_url" decides what refreshImage shows, and its
     * "photo_name" is what saveTeam sends.
     */
    private JSONObject imageJson; //照片信息

    /**
     * Empty means a new member; saveTeam fills it from the server response after the first save.
     */
    private String teamId = "";

    /**
     * The message code uploadHandler matches to recognise an upload result.
     */
    private final int MSG_UPLOAD_RESULT = 0x101; //图片上传结果标记

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.enp_activity_edit_enterprise_manager);

        initViews();

        // loadData writes into the views that initViews looks up, so it must run second.
        loadData();
    }

    private void initViews() {
        setTitleBar("高管团队", "", true, true, "");

        nameEdit = (EditText) findView(R.id.et_name);
        positionEdit = (EditText) findView(R.id.et_position);
        introEdit = (EditText) findView(R.id.et_intro);
        imageHintLayout = (LinearLayout) findView(R.id.ll_uploadImageHint);
        // Registered as clickable so taps reach onClick, which dispatches by view id.
        uploadImageView = (ImageView) findViewClickable(R.id.iv_uploadImage, true);
        deleteImageView = (ImageView) findViewClickable(R.id.iv_deleteButton, true);
        deleteButton = (Button) findViewClickable(R.id.btn_deleteButton, true);

        findViewClickable(R.id.btn_saveButton, true); //保存
    }

    private void loadData() {
        try{
            String resultString = getIntent().getStringExtra(teamDataExtraKey);
            if (!TextUtils.isEmpty(resultString)) {
                teamJson = new JSONObject(resultString);
            }

            if (null != teamJson) {
                nameEdit.setText(teamJson.optString("name"));
                positionEdit.setText(teamJson.optString("position"));
                introEdit.setText(teamJson.optString("details"));

                teamId = teamJson.optString("id");

                // Only the first entry of "imgs" is used, because a member has one photo.
                imageJson = teamJson.optJSONArray("imgs").optJSONObject(0);
            } else {
               // With no incoming data the screen creates a new member, so there is nothing to
               // delete yet.
               deleteButton.setVisibility(View.GONE);
            }

            refreshImage();
        }catch (Exception e){
            LogUtils.logError(e.getLocalizedMessage());
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        int id = v.getId();
        if (id == R.id.iv_uploadImage) { //上传图片
            // While a photo is shown the delete icon is visible, and tapping the photo does
            // nothing. The user must delete the current photo first, so at most one photo is kept.
            if(deleteImageView.getVisibility() == View.VISIBLE){
               return;
            }
            hideKeyboard();
            PhotoPicker.getInstance().showPhotoChooser(this);
        } else if (id == R.id.iv_deleteButton) { //删除图片
            // Clearing imageJson and refreshing brings back the empty upload hint and the add
            // image.
            imageJson = null;
            refreshImage();
        } else if (id == R.id.btn_deleteButton) { //删除高管团队
            deleteTeam();
        } else if (id == R.id.btn_saveButton) { //保存
            saveTeam();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // PhotoPicker handles the picked image and its upload. onStart shows a loading dialog, and
        // onSuccess hands the raw response string to uploadHandler, which closes that dialog.
        PhotoPicker.getInstance().onPhotoResult(data, requestCode, resultCode, this, UploadPhotoActivity.class, "save_company_photo&img_type=3", new PhotoPicker.UploadCallback() {
            @Override
            public void onStart() {
                showLoadingDialog(EditEnterpriseManagerActivity.this, "上传中");
            }

            @Override
            public void onSuccess(String result) {
                // The handler is created with the activity, so the result is handled on that
                // thread's looper, where the views can be updated.
                Message msg = new Message();
                msg.what = MSG_UPLOAD_RESULT;
                msg.obj = result;
                uploadHandler.sendMessage(msg);
            }
        });

    }

    private Handler uploadHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            try {
                switch (msg.what) {

                    case MSG_UPLOAD_RESULT: //照片上传结果
                        String resultString = (String) msg.obj;
                        // An empty response counts as a failed upload. Otherwise the server's
                        // "success" flag decides between storing "data" as the new photo and
                        // showing the server's "msg".
                        if (TextUtils.isEmpty(resultString)) {
                           ToastUtils.showToast("上传失败");
                        } else {
                            JSONObject jsonObject = new JSONObject(resultString);
                            if (jsonObject.optBoolean("success")) {
                                JSONObject data = jsonObject.optJSONObject("data");
                                ToastUtils.showToast("上传成功");
                                imageJson = data;
                                refreshImage();
                            } else {
                                ToastUtils.showToast(jsonObject.optString("msg"));
                            }
                        }
                        break;
                }
            } catch (Exception e) {
                LogUtils.logError(e.getLocalizedMessage());
            } finally {
                // Runs on every path, including parse errors, so the dialog opened in onStart is
                // closed.
                dismissLoadingDialog();
            }
            return false;
        }
    });

    //保存高管
    private void saveTeam() {
        final String name = nameEdit.getText().toString();
        final String position = positionEdit.getText().toString();
        final String intro = introEdit.getText().toString();

        // Name must be 2–5 characters. For example, a 2-character name passes, while a 1- or
        // 6-character name shows the message and stops the save.
        if (TextUtils.isEmpty(name) || name.length() < 2 || name.length() > 5) {
           showMessageDialog("请输入2-5个字的姓名");
            return;
        }

        if (TextUtils.isEmpty(position) || position.length() < 2 || position.length() > 10) {
           showMessageDialog("请输入2-10个字的职位");
            return;
        }

        // The isEmpty check gives the lower bound of 1 character and the length check gives the
        // upper bound of 60.
        if (TextUtils.isEmpty(intro) || intro.length() > 60) {
           showMessageDialog("请输入1-60个字的简介");
            return;
        }

        // A photo is required. After refreshImage, imageJson is at least an empty object, which
        // yields "" here and stops the save.
        String picUrl = "";
        if (null != imageJson) {
            picUrl = imageJson.optString("photo_name");
        }

        if (TextUtils.isEmpty(picUrl)) {
           showMessageDialog("请上传个人形象照");
            return;
        }

        HashMap<String, String> map = new HashMap<>();
        // An empty id is sent when the member is new.
        map.put("id", teamId);
        map.put("name", name);
        map.put("details", intro);
        map.put("imgs_string", picUrl);
        map.put("position", position);

        showLoadingDialog(this, "保存中...");
        NetWorkRequestUtils.request(this, "save_manager", map, new NetWorkRequestUtils.ResponseCallback() {
            @Override
            public void onResult(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.optBoolean("success")) {
                        // On success the local JSON is rebuilt from the saved values, so the
                        // caller gets what was saved even when the screen opened without data.
                        if (null == teamJson) {
                            teamJson = new JSONObject();
                        }

                        teamJson.put("id", teamId);
                        teamJson.put("name", name);
                        teamJson.put("details", intro);
                        teamJson.put("position", position);
                        teamJson.put("imgs", new JSONArray().put(imageJson));

                        // A new member takes its id from the server's "data.id" and returns code
                        // "2"; an existing member returns "3". showErrorMessage finishes the
                        // activity, so the toast below appears as the screen closes.
                        if (TextUtils.isEmpty(teamId)) {
                            teamId = jsonObject.optJSONObject("data").optString("id");
                            teamJson.put("id", teamId);
                            showErrorMessage("2");
                        } else {
                            showErrorMessage("3");
                        }

                       ToastUtils.showToast("保存成功");

                    } else {
                       ToastUtils.showToast(jsonObject.optString("msg"));
                    }
                } catch (Exception e) {
                    LogUtils.logError(e.getLocalizedMessage());
                } finally {
                    dismissLoadingDialog();
                }

            }
        });
    }

    //删除高管
    private void deleteTeam() {
        showLoadingDialog(this, "删除中...");
        // The member id and delete type travel in the request path, with no parameter map. On
        // success, code "1" goes back to the caller.
        NetWorkRequestUtils.request(this, "delete_introduce&delete_type=2&id=" + teamId, null, new NetWorkRequestUtils.ResponseCallback() {
            @Override
            public void onResult(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if(jsonObject.optBoolean("success")){
                       ToastUtils.showToast("删除成功");
                       showErrorMessage("1");
                    }else{
                       ToastUtils.showToast(jsonObject.optString("msg"));
                    }
                } catch (Exception e) {
                    LogUtils.logError(e.getLocalizedMessage());
                } finally {
                    dismissLoadingDialog();
                }
            }
        });
    }

    //刷新图片布局
    private void refreshImage() {
        // Replacing null with an empty object lets this method and saveTeam call optString without
        // null checks.
        if (null == imageJson) {
            imageJson = new JSONObject();
        }

        String imgUrl = imageJson.optString("photo_url");
        if (TextUtils.isEmpty(imgUrl)) {
            imageHintLayout.setVisibility(View.VISIBLE);
            deleteImageView.setVisibility(View.GONE);
            uploadImageView.setImageResource(R.mipmap.enp_enterprise_add_img);
        } else {
            // The placeholder shows while ImageLoader fetches the URL. Showing the delete icon
            // also makes onClick ignore taps on the photo.
            uploadImageView.setImageResource(R.mipmap.enp_weijiazaizhaopianx1);
            imageHintLayout.setVisibility(View.GONE);
            deleteImageView.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().display(this, imgUrl, uploadImageView, R.mipmap.enp_weijiazaizhaopianx1);
        }
    }

    /**
     * Adds "type" (the extra key) and "model" (the action code: "1" deleted, "2" created, "3"
     * updated) to teamJson. It then returns the JSON under "data" with RESULT_OK and finishes. It
     * is only called from successful server callbacks.
     */
    public void showErrorMessage(String model) {
        try {
            Intent intent = new Intent();
            teamJson.put("type", teamDataExtraKey);
            teamJson.put("model", model);

            intent.putExtra("data", (null == teamJson ? "" : teamJson.toString()));
            setResult(RESULT_OK, intent);
            finish();
        } catch (Exception e) {
            LogUtils.logError(e.getLocalizedMessage());
        }
    }

    @Override
    public void onBackClick() {
        super.onBackClick();
        // The title-bar back button goes through the same exit confirmation as the system back
        // key.
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        hideKeyboard();
        // Back never leaves directly. Confirm finishes without saving, and cancel keeps the screen
        // open.
        ConfirmDialog2 confirmDialog = new ConfirmDialog2(this, "您正在修改，是否直接退出", 2);
        confirmDialog.setConfirmListener(new ConfirmDialog2.ConfirmListener() {
            @Override
            public void onConfirm() {
                finish();
            }

            @Override
            public void onCancel() {

            }
        });
        confirmDialog.show();
    }

}
