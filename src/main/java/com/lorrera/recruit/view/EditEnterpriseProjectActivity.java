/*
 * Edits one product or project entry: a name, a description and a list of images shown as square
 * tiles in a wrapping flow layout. loadData fills the fields and imageList from a JSON string
 * passed in the launching Intent; with none, the delete button is hidden. Uploaded photos arrive
 * through uploadHandler and are inserted at the front of imageList. refreshImages rebuilds every
 * tile from that list, using the size computeImageSize works out once at load. saveProject checks
 * the input and sends the images' "photo_name" values as one comma-separated string, and
 * deleteProject removes the entry. Both return the updated JSON with an action code through
 * showErrorMessage and close the screen.
 */
package com.lorrera.recruit.view;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.lorrera.recruit.R;
import com.lorrera.recruit.utils.CommonUtils;
import com.app.lorrera.utils.ImageLoader;
import com.app.lorrera.utils.LogUtils;
import com.lorrera.recruit.utils.NetWorkRequestUtils;
import com.lorrera.recruit.utils.PhotoPicker;
import com.lorrera.recruit.utils.ToastUtils;
import com.app.lorrera.widget.AutoLineFeedWidget;
import com.lorrera.recruit.widget.ConfirmDialog2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 产品/项目-编辑
 */
public class EditEnterpriseProjectActivity extends BaseActivity {

    /**
     * Intent extra key used to read the incoming project JSON; it is also written as the "type"
     * value of the result JSON.
     */
    public static String projectDataExtraKey = "projectData";

    private EditText nameEdit;
    private EditText introEdit;
    private AutoLineFeedWidget imageFlowWidget;
    private RelativeLayout emptyImageLayout;
    private Button deleteButton;

    private JSONObject projectJson;
    /**
     * List order sets both the tile order and the order of names in the saved "imgs_string". New
     * uploads go to index 0.
     */
    private List<JSONObject> imageList = new ArrayList<>(); //产品图片

    private String projectId = "";

    /**
     * Tile edge in pixels, set in loadData before the first refreshImages so applyImageSize never
     * sees 0.
     */
    private int imageSize = 0; //图片大小

    private final int MSG_UPLOAD_RESULT = 0x101; //图片上传结果标记

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.enp_activity_edit_enterprise_project);

        initViews();

        loadData();
    }

    private void initViews() {
        setTitleBar("产品/项目", "", true, true, "");

        nameEdit = (EditText) findView(R.id.et_projectName);
        introEdit = (EditText) findView(R.id.et_projectIntro);
        imageFlowWidget = (AutoLineFeedWidget) findView(R.id.al_addProjectImage);

        emptyImageLayout = (RelativeLayout) findViewClickable(R.id.rl_notProjectImageLayout, true);
        deleteButton = (Button) findViewClickable(R.id.btn_deleteButton, true);

        findViewClickable(R.id.btn_saveButton, true);  //保存

        imageFlowWidget.setSpacing(10, 10);
    }

    private void loadData() {
        try{
            // Computed before any tiles are built, because refreshImages sizes every tile from it.
            imageSize = computeImageSize();

            String resultString = getIntent().getStringExtra(projectDataExtraKey);
            if (!TextUtils.isEmpty(resultString)) {
                projectJson = new JSONObject(resultString);
            }

            if (null != projectJson) {
                nameEdit.setText(projectJson.optString("name"));
                introEdit.setText(projectJson.optString("details"));

                projectId = projectJson.optString("id");

                JSONArray data = projectJson.optJSONArray("imgs");
                // Each element of "imgs" becomes one entry of imageList, keeping the server's
                // order.
                for (int i = 0; i < data.length(); i++) {
                    imageList.add(data.optJSONObject(i));
                }
            } else {
                // With no incoming data the screen creates a new project, so there is nothing to
                // delete yet.
                deleteButton.setVisibility(View.GONE);
            }

            refreshImages();
        }catch (Exception e){
            LogUtils.logError(e.getLocalizedMessage());
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        int id = v.getId();
        if (id == R.id.btn_deleteButton) { //删除项目
            deleteProject();
        } else if (id == R.id.btn_saveButton) { //保存项目
            saveProject();
        } else if (id == R.id.rl_notProjectImageLayout) { //上传项目图片
            hideKeyboard();
            PhotoPicker.getInstance().showPhotoChooser(this);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // PhotoPicker handles the picked image and its upload. The raw response string is passed
        // to uploadHandler, which closes the loading dialog.
        PhotoPicker.getInstance().onPhotoResult(data, requestCode, resultCode, this, UploadPhotoActivity.class, "save_company_photo&img_type=2", new PhotoPicker.UploadCallback() {
            @Override
            public void onStart() {
                showLoadingDialog(EditEnterpriseProjectActivity.this, "上传中");
            }

            @Override
            public void onSuccess(String result) {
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
                        // "success" flag decides between adding "data" as an image and showing the
                        // server's "msg".
                        if (TextUtils.isEmpty(resultString)) {
                           ToastUtils.showToast("上传失败");
                        } else {
                            JSONObject jsonObject = new JSONObject(resultString);
                            if (jsonObject.optBoolean("success")) {
                                JSONObject data = jsonObject.optJSONObject("data");
                               ToastUtils.showToast("上传成功");

                                // Inserting at index 0 puts the newest image first, right after
                                // the add tile.
                                imageList.add(0, data);
                                refreshImages();
                            } else {
                               ToastUtils.showToast(jsonObject.optString("msg"));
                            }
                        }
                        break;
                }
            } catch (Exception e) {
                LogUtils.logError(e.getLocalizedMessage());
            } finally {
                // Runs on every path so the upload dialog opened in onStart is always closed.
                dismissLoadingDialog();
            }
            return false;
        }
    });

    //保存项目
    private void saveProject() {
        final String name = nameEdit.getText().toString();
        final String intro = introEdit.getText().toString();

        StringBuilder param = new StringBuilder();

        // The isEmpty check gives the lower bound of 1 character and the length check gives the
        // upper bound of 15.
        if (TextUtils.isEmpty(name) || name.length() > 15) {
            showMessageDialog("请输入1-15个字的产品/项目名称");
            return;
        }

        if (TextUtils.isEmpty(intro) || intro.length() > 100) {
            showMessageDialog("请输入1-100个字的产品/项目简介");
            return;
        }

        // At least one image is required before saving.
        int size = imageList.size();
        if (size <= 0) {
            showMessageDialog("请上传产品/项目图片");
            return;
        }

        final JSONArray imageArray = new JSONArray();
        for (int i = 0; i < size; i++) {
            JSONObject jsonObject = imageList.get(i);
            imageArray.put(jsonObject);
            // Joins "photo_name" values with commas and skips the separator after the last one.
            // For example, names a, b and c give "a,b,c".
            param.append(jsonObject.optString("photo_name")).append(i == size - 1 ? "" : ",");
        }

        HashMap<String, String> map = new HashMap<>();
        map.put("id", projectId);
        map.put("name", name);
        map.put("details", intro);
        // An empty id is sent when the project is new.
        map.put("imgs_string", param.toString().trim());

        showLoadingDialog(this, "保存中...");
        NetWorkRequestUtils.request(this, "save_introduce", map, new NetWorkRequestUtils.ResponseCallback() {
            @Override
            public void onResult(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.optBoolean("success")) {
                        // On success the local JSON is rebuilt from the saved values and image
                        // array, so the caller gets what was saved even when the screen opened
                        // without data.
                        if (null == projectJson) {
                            projectJson = new JSONObject();
                        }

                        projectJson.put("id", projectId);
                        projectJson.put("name", name);
                        projectJson.put("details", intro);
                        projectJson.put("imgs", imageArray);

                        // A new project takes its id from the server's "data.id" and returns code
                        // "2"; an existing project returns "3". showErrorMessage finishes the
                        // activity.
                        if (TextUtils.isEmpty(projectId)) {
                            projectId = jsonObject.optJSONObject("data").optString("id");
                            projectJson.put("id", projectId);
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

    //删除项目
    private void deleteProject() {
        showLoadingDialog(this, "删除中...");
        // The project id and delete type travel in the request path, with no parameter map. On
        // success, code "1" goes back to the caller.
        NetWorkRequestUtils.request(this, "delete_introduce&delete_type=1&id=" + projectId, null, new NetWorkRequestUtils.ResponseCallback() {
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

    //刷新图片
    private void refreshImages() {
        try {
            final int size = imageList.size();
            // With no images, only the placeholder is shown; with images, only the flow of tiles
            // is shown.
            emptyImageLayout.setVisibility(size > 0 ? View.GONE : View.VISIBLE);
            imageFlowWidget.setVisibility(size > 0 ? View.VISIBLE : View.GONE);
            // Old tiles are removed first so each rebuild starts from an empty flow and no tile is
            // duplicated.
            imageFlowWidget.removeAllViews();

            if (size == 0) {
                return;
            }

            // Builds size + 1 slots. While there are fewer than 5 images, slot 0 is the add tile
            // and slot i shows image i - 1. For example, with 3 images, slots 1–3 show images 0–2.
            // From 5 images on, no add tile is drawn and slot i maps directly to image i.
            for (int i = 0; i < size + 1; i++) {
                View childView = LayoutInflater.from(this).inflate(R.layout.enp_common_item_enterprise_image, null);
                ImageView imageView = (ImageView) childView.findViewById(R.id.iv_image);
                ImageView deleteButton = (ImageView) childView.findViewById(R.id.iv_deleteButton);
                FrameLayout imageLayout = (FrameLayout) childView.findViewById(R.id.fl_image);

                if (i == 0 && size < 5) {
                    applyImageSize(imageLayout, imageView, 5);
                    imageView.setImageResource(R.mipmap.enp_enterprise_add_img);
                    deleteButton.setVisibility(View.INVISIBLE);

                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The add tile opens the picker directly, like the empty placeholder
                            // does.
                            PhotoPicker.getInstance().showPhotoChooser(EditEnterpriseProjectActivity.this);
                        }
                    });
                } else {
                    int index = size >= 5 ? i : i - 1;
                    String photoUrl = imageList.get(index).optString("photo_url");

                    // Image tiles use the same size and 5 dp inset as the add tile, so the grid
                    // stays even.
                    applyImageSize(imageLayout, imageView, 5);

                    ImageLoader.getInstance().display(this, photoUrl, imageView, R.mipmap.enp_weijiazaizhaopianx1);

                    // The delete listener removes this list index and rebuilds every tile, so
                    // later tiles get fresh indices and nothing stale remains.
                    final int position = index;//将当前位置分离出来，用来移除图片

                    deleteButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            imageList.remove(position);
                            refreshImages();
                        }
                    });
                }

                imageFlowWidget.addView(childView);
            }

        } catch (Exception e) {
            LogUtils.logError(e.getLocalizedMessage());
        }
    }

    //计算图片大小
    private int computeImageSize() {
        // Takes the screen width in pixels, reserves 70 dp of it, and divides the rest by four.
        // For example, on a 1080 px screen where the 70 dp converts to 210 px, each tile is (1080
        // - 210) / 4 = 217 px.
        int allWidth = CommonUtils.getDisplayMetrics(this).widthPixels;
        int imageInterval = com.app.lorrera.utils.CommonUtils.dip2px(70);
        int imageWidth = allWidth - imageInterval;

        return imageWidth / 4;
    }

    //设置图片布局大小
    private void applyImageSize(FrameLayout imageLayout, ImageView imageView, int imageMargin) {
        // The outer frame is made a square of imageSize. The cast assumes fl_image sits inside a
        // LinearLayout in the item layout.
        LinearLayout.LayoutParams framParams = (LinearLayout.LayoutParams) imageLayout.getLayoutParams();
        framParams.width = imageSize;
        framParams.height = imageSize;
        imageLayout.setLayoutParams(framParams);

        FrameLayout.LayoutParams imageParams = (FrameLayout.LayoutParams) imageView.getLayoutParams();
        // The image is inset by imageMargin dp on each dimension inside that square. The cast
        // assumes iv_image sits inside the FrameLayout.
        imageParams.width = imageSize - com.app.lorrera.utils.CommonUtils.dip2px(imageMargin);
        imageParams.height = imageSize - com.app.lorrera.utils.CommonUtils.dip2px(imageMargin);
        imageView.setLayoutParams(imageParams);
    }

    /**
     * Adds "type" (the extra key) and "model" (the action code: "1" deleted, "2" created, "3"
     * updated) to projectJson. It then returns the JSON under "data" with RESULT_OK and finishes.
     * It is only called from successful server callbacks.
     */
    public void showErrorMessage(String model) {
        try {
            Intent intent = new Intent();
            projectJson.put("type", projectDataExtraKey);
            projectJson.put("model", model);

            intent.putExtra("data", (null == projectJson ? "" : projectJson.toString()));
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
