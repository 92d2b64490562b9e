/*
 * Collects a feedback text plus up to two attached pictures and posts them to the server. The two
 * image slots form a small state machine kept in view tags. A slot tagged "add" opens the photo
 * picker. A slot tagged with a path shows that picture and has its delete button visible. Slot two
 * is hidden with tag "" when unused. onActivityResult passes the cropped picture path to
 * showPicture, which fills the first free slot; onPictureAction handles viewing, picking and
 * deleting; submitFeedBack reads the tags back to build the pictures parameter.
 */
package com.app.lorrera.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;

import com.app.lorrera.NetWorkRequest;
import com.app.lorrera.R;
import com.app.lorrera.callback.StringCallback;
import com.app.lorrera.utils.CommonUtils;
import com.app.lorrera.utils.ImageLoader;
import com.app.lorrera.utils.PhotoPicker;
import com.app.lorrera.utils.ToastUtils;

import java.util.HashMap;

import org.json.JSONObject;

public class FeedBackActivity extends BaseActivity {

    private EditText etFeedBack;
    /**
     * ivImageOne and ivImageTwo hold their state in their tags: "add" for an empty slot awaiting a
     * picture, a file path once a picture is shown, or "" when slot two is hidden.
     */
    private ImageView ivImageOne, ivImageTwo;
    /**
     * Each delete button is visible exactly when its slot holds a picture path; onPictureAction
     * relies on this to choose between viewing and picking.
     */
    private ImageView ivDelOne, ivDelTwo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Opens the soft keyboard with the screen so the user can type into the feedback field at
        // once.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        setContentView(R.layout.activity_feed_back);
        initViews();
    }

    private void initViews() {
        initTitleBar();
        setTitle("意见反馈");

        // 反馈内容
        etFeedBack = (EditText) findView(R.id.et_feedBack);

        // 图片及删除按钮
        ivImageOne = (ImageView) findViewAndBindClick(R.id.iv_imageOne, true);
        ivImageTwo = (ImageView) findViewAndBindClick(R.id.iv_imageTwo, true);
        ivDelOne = (ImageView) findViewAndBindClick(R.id.iv_delOne, true);
        ivDelTwo = (ImageView) findViewAndBindClick(R.id.iv_delTwo, true);

        // 提交意见
        findViewAndBindClick(R.id.tv_save, true);

        // 默认先初始化图片
        ivDelOne.setVisibility(View.GONE);
        ivDelTwo.setVisibility(View.GONE);
        ivImageTwo.setVisibility(View.GONE);
        ivImageOne.setImageResource(R.mipmap.shangchuantupianmorenx1);
        ivImageOne.setTag("add");
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_save:
                // 提交意见
                submitFeedBack();
                break;
            case R.id.iv_imageOne:
                onPictureAction(R.id.iv_imageOne, true);
                break;
            case R.id.iv_delOne:
                onPictureAction(R.id.iv_delOne, false);
                break;
            case R.id.iv_imageTwo:
                onPictureAction(R.id.iv_imageTwo, true);
                break;
            case R.id.iv_delTwo:
                onPictureAction(R.id.iv_delTwo, false);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // PhotoPicker works out from the request and result codes which picking stage finished.
        // Only the callback with code REQUEST_CROP and a non-empty JSON string carries a picture,
        // read from its "url" field.
        PhotoPicker.getInstance().handleResult(data, requestCode, resultCode, this, EditPicturesActivity.class,
                new PhotoPicker.ImagePickListener() {
                    @Override
                    public void onImagePicked(String json, int code) {
                        if (code == PhotoPicker.REQUEST_CROP && !TextUtils.isEmpty(json)) {
                            try {
                                JSONObject object = new JSONObject(json);
                                // optString yields "" when "url" is absent, and showPicture
                                // returns early on an empty path.
                                String fileName = object.optString("url");
                                showPicture(fileName);
                            }catch (Exception e){
                                e.getLocalizedMessage();
                            }
                        }
                    }
                });
    }

    /**
     * 显示图片
     *
     * @param path
     */
    private void showPicture(String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        // The picture goes into slot one if it is still tagged "add", otherwise into slot two.
        // Example: with no pictures, the first path fills slot one and slot two is revealed as a
        // new "add" slot; a second pick then lands in slot two.
        boolean isImageOne = CommonUtils.getViewTag(ivImageOne).equals("add");
        ImageView imageView = isImageOne ? ivImageOne : ivImageTwo;
        ImageLoader.getInstance().loadImage(this, path, imageView, R.mipmap.morentupianx1);
        // The tag now holds the path, which submitFeedBack sends and the big-picture viewer opens.
        imageView.setTag(path);

        if (isImageOne) {
            ivImageTwo.setVisibility(View.VISIBLE);
            ivImageTwo.setImageResource(R.mipmap.shangchuantupiandianjix1);
            ivImageTwo.setTag("add");
            ivDelOne.setVisibility(View.VISIBLE);
        }else {
            // Filling slot two only reveals its delete button, because there is no third slot to
            // open.
            ivDelTwo.setVisibility(View.VISIBLE);
        }
    }

    private void submitFeedBack() {
        String content = etFeedBack.getText().toString();
        // Empty content stops the submit with a toast, even when pictures are attached.
        if (TextUtils.isEmpty(content)) {
            ToastUtils.showToast("请输入内容!");
            return;
        }

        String imagesString = "";
        String imgOne = CommonUtils.getViewTag(ivImageOne);
        String imgTwo = CommonUtils.getViewTag(ivImageTwo);

        // Tags that are empty or still "add" are skipped, so only real paths are sent. Example:
        // slot one "/a.jpg" with slot two "add" gives "/a.jpg"; with both filled it gives "/a.jpg,
        // /b.jpg".
        if (!TextUtils.isEmpty(imgOne) && !TextUtils.equals(imgOne, "add")) {
            imagesString = imagesString + imgOne;
        }

        if (!TextUtils.isEmpty(imgTwo) && !TextUtils.equals(imgTwo, "add")) {
            imagesString = TextUtils.isEmpty(imagesString) ? imgTwo : imagesString + ", " + imgTwo;
        }

        // The response handler below dismisses this dialog on each of its branches, including a
        // parse failure.
        showLoadingDialog("");
        HashMap<String, String> params = new HashMap<>();
        params.put("content", content);
        params.put("pictures", imagesString);

        NetWorkRequest.request(this, "callback_advise", params,
                new StringCallback() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            boolean isSuccess = jsonObject.optBoolean("success");
                            // On success the screen closes. Otherwise the server's "msg" is shown
                            // and the form keeps its input.
                            if (isSuccess) {
                                ToastUtils.showToast("提交成功");
                                dismissLoadingDialog();
                                finish();
                            }else {
                                dismissLoadingDialog();
                                ToastUtils.showToast(jsonObject.optString("msg"));
                            }
                        }catch (Exception e){
                            dismissLoadingDialog();
                            ToastUtils.showToast("提交失败");
                        }
                    }
                });
    }

    @Override
    public void onBackClick() {
        super.onBackClick();
        finish();
    }

    /**
     * 处理图片点击操作
     *
     * @param viewId  点击的控件 id
     * @param isImage true为图片，false为删除
     */
    private void onPictureAction(int viewId, boolean isImage) {
        // 是否是ImageOne点击操作
        boolean isImageOne = (isImage ? (viewId == R.id.iv_imageOne) : (viewId == R.id.iv_delOne));
        ImageView imageView = isImageOne ? ivImageOne : ivImageTwo;
        // 点击图片
        if (isImage) {

            ImageView delView = isImageOne ? ivDelOne : ivDelTwo;
            // A visible delete button means the slot holds a picture, so a tap opens the full-size
            // view of the path in its tag. Without one, only a slot tagged "add" opens the picker.
            if (delView.getVisibility() == View.VISIBLE) {
                // 查看大图
                LookAtTheBigPictureActivity.start(this, CommonUtils.getViewTag(imageView), "");
            } else {
                String tag = CommonUtils.getViewTag(imageView);
                if (!tag.equals("add")) {
                    return;
                }
                // 选择图片
                PhotoPicker.getInstance().showPicker(this);
            }
        }
        // 点击删除
        else {

            // 点击删除的是ImageOne
            if (isImageOne) {
                // 判断是否显示第二张图片
                boolean isShowImageTwo = false;
                // When slot one is deleted while slot two holds a picture, slot two's path and
                // drawable move up into slot one and slot two becomes an "add" slot again. When
                // slot two holds no picture, slot one reverts to "add" and slot two is hidden with
                // tag "".
                String tag = CommonUtils.getViewTag(ivImageTwo);
                if (!TextUtils.isEmpty(tag) && !tag.equals("add")) {
                    isShowImageTwo = true;
                }
                // 删除按钮是否显示
                ivDelOne.setVisibility(isShowImageTwo ? View.VISIBLE : View.GONE);
                // 添加图片标志
                ivImageOne.setTag(isShowImageTwo ? tag : "add");

                // 提示
                ToastUtils.showToast((ivImageTwo.getDrawable() == null) + "");
                // The shown drawable is copied across directly instead of reloading the image from
                // its path.
                ivImageOne.setImageDrawable(isShowImageTwo ? ivImageTwo.getDrawable() : getResources().getDrawable(R.mipmap.shangchuantupiandianjix1));

                ivImageTwo.setVisibility(isShowImageTwo ? View.VISIBLE : View.GONE);
                ivDelTwo.setVisibility(View.GONE);
                // 添加图片标志
                ivImageTwo.setTag(isShowImageTwo ? "add" : "");
                // 设置默认图
                ivImageTwo.setImageResource(isShowImageTwo ? R.mipmap.shangchuantupiandianjix1 : 0);
            }
            // 点击删除的是ImageTwo
            else {
                // Deleting slot two resets it to an "add" slot and leaves slot one as it is.
                ivDelTwo.setVisibility(View.GONE);
                ivImageTwo.setImageResource(R.mipmap.shangchuantupiandianjix1);
                ivImageTwo.setTag("add");
            }
        }
    }

}
