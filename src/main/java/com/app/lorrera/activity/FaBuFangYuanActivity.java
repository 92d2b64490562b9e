/*
 * When out_flag is given, the form is filled from get_rentout_desc. The title button sends the
 * form with pub_rent, after checking that court, title, fee and phone are filled. Area, detail
 * address and business circle are not shown on screen; they come from the loaded listing or from
 * PoiSearchActivity's result and are sent unchanged. Every picture, whether loaded or newly
 * uploaded, goes through addImage, which keeps imageUrls and the thumbnail row in step.
 */
package com.app.lorrera.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.lorrera.NetWorkRequest;
import com.app.lorrera.R;
import com.app.lorrera.utils.CommonUtils;
import com.app.lorrera.utils.ImageLoader;
import com.app.lorrera.utils.LogUtils;
import com.app.lorrera.utils.PhotoPicker;
import com.app.lorrera.utils.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Publishes a rental listing, or edits mine when the param map carries its out_flag. The compound
 * is picked with PoiSearchActivity; photos go up through EditPicturesActivity one at a time.
 */
public class FaBuFangYuanActivity extends BaseActivity {

    /**
     * Request code of the compound picker; onActivityResult passes every other code on to
     * PhotoPicker.
     */
    private static final int REQUEST_COURT = 0x120;
    /**
     * The intent params, also sent as the request body of get_rentout_desc.
     */
    private HashMap<String, String> params;
    private EditText titleInput, acreageInput, feeInput, contentInput, nameInput, phoneInput;
    private TextView courtText;
    private LinearLayout imageLayout;
    /**
     * This list only grows: nothing here removes a URL or its thumbnail.
     */
    private List<String> imageUrls = new ArrayList<>();
    private String area = "", address = "", businessCircle = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fa_bu_fang_yuan);
        params = CommonUtils.getIntentParams(this);
        initTitleBar();
        setTitle("发布房源");
        setTitleRight(true, "发布");
        courtText = findViewAndBindClick(R.id.tv_court, true);
        titleInput = findView(R.id.et_title);
        acreageInput = findView(R.id.et_acreage);
        feeInput = findView(R.id.et_fee);
        contentInput = findView(R.id.et_content);
        nameInput = findView(R.id.et_name);
        phoneInput = findView(R.id.et_phone);
        imageLayout = findView(R.id.ll_images);
        findViewAndBindClick(R.id.iv_addImage, true);
        // An empty out_flag means a new listing, so nothing is loaded and pub_rent receives an
        // empty out_flag.
        if (!TextUtils.isEmpty(CommonUtils.getMapValue(params, "out_flag"))) {
            loadListing();
        }
    }

    private void loadListing() {
        NetWorkRequest.request(this, "get_rentout_desc", params, response -> {
            try {
                JSONObject json = new JSONObject(response);
                // A failed reply leaves the form empty and shows no message.
                if (!json.optBoolean("success")) return;
                JSONObject data = json.optJSONObject("data");
                titleInput.setText(data.optString("title"));
                courtText.setText(data.optString("court"));
                address = data.optString("address");
                area = data.optString("area");
                businessCircle = data.optString("business_circle");
                acreageInput.setText(data.optString("acreage"));
                feeInput.setText(data.optString("fee"));
                contentInput.setText(data.optString("content"));
                nameInput.setText(data.optString("link_short_man"));
                phoneInput.setText(data.optString("link_mobile"));
                JSONArray images = data.optJSONArray("imgs");
                // Each entry is an object whose url is added; a null array adds nothing.
                for (int i = 0; images != null && i < images.length(); i++) {
                    addImage(images.optJSONObject(i).optString("url"));
                }
            } catch (Exception e) {
                LogUtils.logError(e.getLocalizedMessage());
            }
        });
    }

    private void addImage(String url) {
        // Empty URLs are skipped, so the URL list and the thumbnail row always have the same
        // length.
        if (TextUtils.isEmpty(url)) return;
        imageUrls.add(url);
        ImageView imageView = new ImageView(this);
        // Thumbnails are 80 dp square, converted to pixels for the layout.
        imageView.setLayoutParams(new LinearLayout.LayoutParams(CommonUtils.dip2px(80f), CommonUtils.dip2px(80f)));
        ImageLoader.getInstance().loadImage(this, url, imageView, R.mipmap.company_default_img);
        imageLayout.addView(imageView);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.tv_court) {
            // The chosen compound comes back to onActivityResult under REQUEST_COURT.
            startActivityForResult(new Intent(this, PoiSearchActivity.class), REQUEST_COURT);
        } else if (v.getId() == R.id.iv_addImage) {
            PhotoPicker.getInstance().showPicker(this);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_COURT) {
            // A cancelled pick keeps the previous compound and address fields. The return keeps
            // this result away from PhotoPicker.
            if (resultCode == RESULT_OK && data != null) {
                courtText.setText(data.getStringExtra("name"));
                area = data.getStringExtra("area");
                address = data.getStringExtra("detailAddress");
                businessCircle = data.getStringExtra("businessCircle");
            }
            return;
        }
        // The upload reply's data object comes back as JSON text holding the picture's "url".
        PhotoPicker.getInstance().handleResult(data, requestCode, resultCode, this, EditPicturesActivity.class, (json, code) -> {
            try {
                // Only the crop step adds a picture; other request codes of the picker flow add
                // nothing.
                if (code == PhotoPicker.REQUEST_CROP && !TextUtils.isEmpty(json)) {
                    addImage(new JSONObject(json).optString("url"));
                }
            } catch (Exception e) {
                LogUtils.logError(e.getLocalizedMessage());
            }
        });
    }

    @Override
    public void onTitleRightClick() {
        // Acreage, content, contact name and pictures may all be left empty.
        if (TextUtils.isEmpty(courtText.getText()) || TextUtils.isEmpty(titleInput.getText())
                || TextUtils.isEmpty(feeInput.getText()) || TextUtils.isEmpty(phoneInput.getText())) {
            ToastUtils.showToast("请填写小区、标题、租金和联系电话");
            return;
        }
        HashMap<String, String> request = new HashMap<>();
        // Empty for a new listing; the listing's out_flag when editing one.
        request.put("out_flag", CommonUtils.getMapValue(params, "out_flag"));
        request.put("court", courtText.getText().toString());
        request.put("area", area);
        request.put("address", address);
        request.put("business_circle", businessCircle);
        request.put("title", titleInput.getText().toString());
        request.put("acreage", acreageInput.getText().toString());
        request.put("fee", feeInput.getText().toString());
        request.put("content", contentInput.getText().toString());
        request.put("link_short_man", nameInput.getText().toString());
        request.put("link_mobile", phoneInput.getText().toString());
        // With no pictures this is an empty string.
        request.put("imgs", TextUtils.join(",", imageUrls));
        showLoadingDialog("发布中...");
        NetWorkRequest.request(this, "pub_rent", request, response -> {
            try {
                JSONObject json = new JSONObject(response);
                // On success RESULT_OK is set before hideLoadingDialog runs. Otherwise the
                // server's msg is shown and the form stays filled for another try.
                if (json.optBoolean("success")) {
                    setResult(RESULT_OK);
                    hideLoadingDialog("发布成功", true, true);
                } else {
                    dismissLoadingDialog();
                    ToastUtils.showToast(json.optString("msg"));
                }
            } catch (Exception e) {
                // A reply that cannot be parsed is reported as a failed publish and logged.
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
