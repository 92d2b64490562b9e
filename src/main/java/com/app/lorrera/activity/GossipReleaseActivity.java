/*
 * Posts a gossip to "gossip_release": the text typed into et_content, an optional picture, and the
 * gossip_type and param_ids from the intent's parameter map. imagePath starts as the map's
 * "imagePath". It is replaced when PhotoPicker returns a new path through onActivityResult, and
 * showImage redraws the view after either. Publishing reads the file only at that moment, encodes
 * it in Base64 and shows a loading dialog until the reply arrives.
 */
package com.app.lorrera.activity;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.app.lorrera.NetWorkRequest;
import com.app.lorrera.R;
import com.app.lorrera.utils.CommonUtils;
import com.app.lorrera.utils.ImageFileUtils;
import com.app.lorrera.utils.LogUtils;
import com.app.lorrera.utils.PhotoPicker;
import com.app.lorrera.utils.ToastUtils;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Posts a gossip about a job (gossip_type 1) or company (2) given by param_ids, with a picture
 * (imagePath, the screenshot; tapping it picks another) sent along with the text.
 */
public class GossipReleaseActivity extends BaseActivity {

    /**
     * The intent's parameter map, read once in onCreate and reused for gossip_type and param_ids
     * when publishing.
     */
    private HashMap<String, String> params;
    private EditText contentInput;
    private ImageView imageView;
    /**
     * Path of the picture to send; empty or null means the post goes without an image.
     */
    private String imagePath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gossip_release);
        params = CommonUtils.getIntentParams(this);
        imagePath = CommonUtils.getMapValue(params, "imagePath");
        initTitleBar();
        setTitle("发布八卦");
        setTitleRight(true, "发布");
        contentInput = findView(R.id.et_content);
        imageView = findViewAndBindClick(R.id.iv_image, true);
        showImage();
    }

    private void showImage() {
        // An empty path leaves the current picture untouched rather than clearing it.
        if (!TextUtils.isEmpty(imagePath)) {
            imageView.setImageBitmap(BitmapFactory.decodeFile(imagePath));
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.iv_image) {
            PhotoPicker.getInstance().showPicker(this);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The picker may route the photo through EditPicturesActivity; only a non-empty returned
        // path replaces the current picture, so a cancelled pick keeps the old one.
        PhotoPicker.getInstance().handleResult(data, requestCode, resultCode, this, EditPicturesActivity.class, (path, code) -> {
            if (!TextUtils.isEmpty(path)) {
                imagePath = path;
                showImage();
            }
        });
    }

    @Override
    public void onTitleRightClick() {
        String content = contentInput.getText().toString().trim();
        // Text that is empty after trimming, such as only spaces, is refused with a toast, and
        // nothing is sent.
        if (TextUtils.isEmpty(content)) {
            ToastUtils.showToast("请输入八卦内容");
            return;
        }
        HashMap<String, String> request = new HashMap<>();
        request.put("content", content);
        request.put("gossip_type", CommonUtils.getMapValue(params, "gossip_type"));
        request.put("param_ids", CommonUtils.getMapValue(params, "param_ids"));
        if (!TextUtils.isEmpty(imagePath)) {
            // try-with-resources closes the stream even when reading fails.
            try (InputStream in = new FileInputStream(imagePath)) {
                // NO_WRAP keeps the encoded picture on one line without line breaks.
                request.put("image", Base64.encodeToString(ImageFileUtils.readBytes(in), Base64.NO_WRAP));
            } catch (Exception e) {
                // A file that can't be read is only logged; the post is still sent, just without
                // an "image" entry.
                LogUtils.logError(e.getLocalizedMessage());
            }
        }
        showLoadingDialog("发布中...");
        NetWorkRequest.request(this, "gossip_release", request, response -> {
            try {
                JSONObject json = new JSONObject(response);
                if (json.optBoolean("success")) {
                    // RESULT_OK is set before the dialog closes, so the calling screen receives
                    // the published result.
                    setResult(RESULT_OK);
                    hideLoadingDialog("发布成功", true, true);
                } else {
                    // On a refusal the screen stays open with the text kept, and the server's msg
                    // is shown as a toast.
                    dismissLoadingDialog();
                    ToastUtils.showToast(json.optString("msg"));
                }
            } catch (Exception e) {
                // A reply that can't be parsed is reported as a failed publish.
                hideLoadingDialog("发布失败", false, false);
                LogUtils.logError(e.getLocalizedMessage());
            }
        });
    }

    @Override
    public void onBackClick() {
        finish();
    }
}
