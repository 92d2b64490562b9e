/*
 * Shows the picture whose path comes in the "choosephoto" extra and, when the title bar's right
 * button is pressed, returns that same path as "imagePath" with RESULT_OK. Back only finishes, so
 * the caller gets Android's default cancelled result.
 */
package com.lorrera.recruit.view;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.lorrera.recruit.R;

import java.io.File;

/**
 * 上传前确认图片：显示所选图片（extra choosephoto），确定后以 imagePath 返回，由调用页上传。
 */
public class UploadPhotoActivity extends BaseActivity {

    private String imagePath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.enp_activity_upload_photo);
        setTitleBar("上传图片", "确定", true, true, "");
        imagePath = getIntent().getStringExtra("choosephoto");
        ImageView photoView = findView(R.id.iv_photo);
        // Glide loads from a File, so the extra must be a local file path and must be present,
        // since new File(null) throws.
        Glide.with(this).load(new File(imagePath)).into(photoView);
    }

    @Override
    public void onRightClick() {
        Intent intent = new Intent();
        intent.putExtra("imagePath", imagePath);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onBackClick() {
        finish();
    }
}
