/*
 * Lets the user view, add and delete resume photos. albumItems holds each cached album entry as a
 * JSON string, plus a final entry whose "url" is "add" so that the grid shows an add tile;
 * refreshView, onItemClick and the submit check all rely on that entry being last. A cropped image
 * from PhotoPicker is inserted at the front, and a delete removes an item only after the
 * "delete_resume" request succeeds. Leaving through back calls saveAlbum, which writes the items
 * other than the add entry into the cached resume's "data.album" and returns their count as the
 * "data" result extra.
 */
package com.app.lorrera.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.lorrera.NetWorkRequest;
import com.app.lorrera.R;
import com.app.lorrera.callback.CacheEntry;
import com.app.lorrera.callback.StringCallback;
import com.app.lorrera.data.DataManager;
import com.app.lorrera.data.ResumeCache;
import com.app.lorrera.utils.CommonUtils;
import com.app.lorrera.utils.LogUtils;
import com.app.lorrera.utils.PhotoPicker;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 上传形象照
 */
public class UploadAlbumActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private TextView addImageView, uploadCountView, submitView;
    private GridView gridView;
    private AlbumAdapter pictureAdapter;
    private LinearLayout bottomBar;

    /**
     * This is the caller's simple class name; it decides whether the skip/next bar is shown.
     */
    private String comeFromActivity = "";

    /**
     * previewItems is rebuilt from albumItems without the trailing add entry each time a photo is
     * previewed.
     */
    private ArrayList<String> albumItems = new ArrayList<>(), previewItems = new ArrayList<>();

    /**
     * In edit mode a grid tap deletes instead of previewing. refreshView switches edit mode off
     * once no photos remain.
     */
    private boolean editMode = false; // 是否处于编辑状态

    private ResumeCache cache = DataManager.getInstance().getResumeCache();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_album);
        initViews();
        // loadAlbum must run after initViews because it uses bottomBar, gridView and the views
        // touched by refreshView.
        loadAlbum();
    }

    public void initViews() {
        comeFromActivity = getIntent().getStringExtra("comeFromThatActivity");

        initTitleBar();
        addImageView = (TextView) findViewAndBindClick(R.id.tv_addImage, true);
        uploadCountView = (TextView) findView(R.id.tv_uploadImageCount);
        bottomBar = (LinearLayout) findView(R.id.ll_skipOrNext);
        gridView = (GridView) findView(R.id.gridView);
        findViewAndBindClick(R.id.tv_skip, true);
        submitView = (TextView) findViewAndBindClick(R.id.tv_saveWorkAndNext, true);
        gridView.setOnItemClickListener(this);

        setTitle("上传形象照");
    }

    private void loadAlbum() {
        try {
            // 从BlueResumeCreateWorkActivity进入时才显示底部的跳过/下一步
            if (TextUtils.isEmpty(comeFromActivity) || !comeFromActivity
                    .equals(BlueResumeCreateWorkActivity.class.getSimpleName())) {
                bottomBar.setVisibility(View.GONE);
            } else {
                bottomBar.setVisibility(View.VISIBLE);
            }

            // The cached resume is looked up by user id. A missing "data" or "album" makes
            // getJSONObject throw, and the catch then skips everything after it, including the add
            // entry and the adapter setup.
            CacheEntry entry = cache.getEntry(CommonUtils.getUserId());
            if (entry != null && entry.getContent() != null) {
                JSONArray array = new JSONObject(entry.getContent()).getJSONObject("data").getJSONArray("album");
                if (array != null && array.length() > 0) {
                    for (int i = 0; i < array.length(); i++) {
                        albumItems.add(array.optJSONObject(i).toString());
                    }
                }
            }

            // The Edit action is decided before the add entry is appended, so it appears only when
            // real photos exist.
            setTitleRight(albumItems.size() > 0, "编辑");
            // saveAlbum recognizes this entry by its "url" of "add" and leaves it out.
            JSONObject object = new JSONObject();
            object.put("url", "add");
            albumItems.add(object.toString()); // 最后强行加一个添加功能

            pictureAdapter = new AlbumAdapter(this);
            gridView.setAdapter(pictureAdapter);

            refreshView();
        } catch (Exception e) {
            LogUtils.logError(e.getLocalizedMessage());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_addImage:
                PhotoPicker.getInstance().showPicker(this);
                break;
            case R.id.tv_skip:
                finish();
                break;
            case R.id.tv_saveWorkAndNext:
                if (albumItems.size() > 1) { // 默认最后一个是添加功能
                    finish();
                } else {
                    showTipDialog("请先上传形象照");
                }
                break;
        }
        // super.onClick runs after the local handling for every click, whether or not it matched a
        // case.
        super.onClick(v);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only crop results with a non-empty file name are added; other picker results leave the
        // list unchanged.
        PhotoPicker.getInstance().handleResult(data, requestCode, resultCode, this, EditPicturesActivity.class, UploadAlbumActivity.class.getSimpleName(), new PhotoPicker.ImagePickListener() {

            @Override
            public void onImagePicked(String fileName, int type) {
                if (type == PhotoPicker.REQUEST_CROP && !TextUtils.isEmpty(fileName)) {
                    albumItems.add(0, fileName);// 添加到第一位
                    refreshView();
                }
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Outside edit mode the last position is the add tile. In edit mode every tap goes to
        // deletePicture.
        if (!editMode && position == albumItems.size() - 1) {
            PhotoPicker.getInstance().showPicker(this);
        } else {
            if (editMode) {
                deletePicture(position);
            } else {
                previewItems.clear();
                // Because the add entry is last, leaving it out keeps the indices the same, so the
                // tapped position still points at the same photo in previewItems.
                for (int i = 0; i < albumItems.size() - 1; i++) {
                    previewItems.add(albumItems.get(i));
                }
                LookAtTheBigPictureActivity.start(this, position, previewItems, null);
            }
        }
    }

    @Override
    public void onBackClick() {
        super.onBackClick();
        // The title bar back button goes through onBackPressed, so it also saves the album and
        // sets the result.
        onBackPressed();
    }

    @Override
    public void onTitleRightClick() {
        super.onTitleRightClick();
        // The label is set from the old mode before the flip: entering edit mode shows 完成 and
        // leaving it shows 编辑.
        setTitleRightText(editMode ? "编辑" : "完成");
        editMode = !editMode;
        pictureAdapter.setData(albumItems, editMode);
    }

    private void deletePicture(final int position) {
        showLoadingDialog("删除中...");
        HashMap<String, String> params = new HashMap<>();
        params.put("part", "album");
        try {
            JSONObject object = new JSONObject(albumItems.get(position));
            // The entry's server "id" is sent as div_id. If the item does not parse as JSON,
            // div_id is left out and the request still goes out.
            params.put("div_id", object.optString("id"));

        } catch (JSONException e) {
            LogUtils.logError(e.getLocalizedMessage());
        }

        NetWorkRequest.request(this, "delete_resume", params, new StringCallback() {

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    // The item at the captured position is removed only on success. A missing
                    // "success" key makes getBoolean throw, which is reported as a failure.
                    if (object.getBoolean("success")) {
                        albumItems.remove(position);
                        refreshView();// 更新界面
                        hideLoadingDialog("删除成功...", true, false);
                    } else {
                        hideLoadingDialog("删除失败...", false, false);
                    }
                } catch (JSONException e) {
                    hideLoadingDialog("删除失败...", false, false);
                    LogUtils.logError(e.getLocalizedMessage());
                }
            }
        });
    }

    private void refreshView() {
        try {
            // Example: [photoA, photoB, add] has size 3, so the grid shows, the add button hides,
            // the count reads 已上传：2/6张 and the title action appears.
            boolean isAddFirstTime = albumItems.size() > 1; // 最后一位固定是add，>1说明已有照片

            addImageView.setVisibility(isAddFirstTime ? View.GONE : View.VISIBLE);
            gridView.setVisibility(isAddFirstTime ? View.VISIBLE : View.GONE);
            uploadCountView.setText("已上传：" + (isAddFirstTime ? (albumItems.size() - 1) : 0) + "/6张");

            if (albumItems.size() == 1 || albumItems.size() == 0) {
                // With only the add entry left, nothing remains to delete, so edit mode ends.
                editMode = false;
            }

            setTitleRight(isAddFirstTime, editMode ? "完成" : "编辑");

            gridView.setAdapter(pictureAdapter);
            pictureAdapter.setData(albumItems, editMode);

            // The submit button looks enabled only when at least one photo exists, which matches
            // the size check in onClick.
            submitView.setBackgroundDrawable(
                    getResources().getDrawable(albumItems.size() > 1 ? R.drawable.common_submit_btn_click_style : R.drawable
                            .shape_solid_f1f1f1_corners2));
            submitView.setTextColor(Color.parseColor(albumItems.size() > 1 ? "#ffffff" : "#cccccc"));
        } catch (Exception e) {
            LogUtils.logError(e.getLocalizedMessage());
        }
    }

    @Override
    public void onBackPressed() {
        // The result is always RESULT_OK; the "data" extra carries the saved photo count, or 0
        // when nothing was saved.
        int size = saveAlbum();
        Intent intent = new Intent();
        intent.putExtra("data", size);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Replaces "data.album" in the cached resume with every item except the add entry, saves the
     * whole resume and returns the new album length. It returns 0 when there is no cache entry or
     * when any item fails to parse as JSON.
     */
    private int saveAlbum() {
        try {
            CacheEntry entry = cache.getEntry(CommonUtils.getUserId());
            if (entry != null && !TextUtils.isEmpty(entry.getContent())) {
                JSONObject object = new JSONObject(entry.getContent());
                JSONObject data = object.optJSONObject("data");

                JSONArray array = new JSONArray();
                for (String item : albumItems) {
                    JSONObject o = new JSONObject(item);
                    if (!o.optString("url").equals("add")) {//去除最后一个“add”
                        array.put(o);
                    }
                }
                data.put("album", array);
                cache.save(object.toString());
                return array.length();
            }
        } catch (JSONException e) {
            LogUtils.logError(e.getLocalizedMessage());
        }
        return 0;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
