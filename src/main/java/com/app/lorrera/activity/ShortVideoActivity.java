/*
 * Manages the user's short video resume. On each onResume it reads the cached resume JSON, renders
 * one tile per entry in its "video" array, and adds an extra tile while fewer than three exist;
 * the user can play, delete or add videos. Adding goes through ShortVideoDialog, whose callbacks
 * either start a permission request chain that can end in VideoRecodeActivity or open the system
 * picker, whose pick is checked and passed to EditVideoActivity. Deleting calls the
 * "delete_resume" endpoint, then rewrites the cached JSON without that entry and renders again.
 * Both back paths end in finishWithResult, which reports RESULT_OK only when opened from
 * ResumePreviewActivity.
 */
package com.app.lorrera.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.app.lorrera.NetWorkRequest;
import com.app.lorrera.R;
import com.app.lorrera.callback.CacheEntry;
import com.app.lorrera.callback.StringCallback;
import com.app.lorrera.data.DataManager;
import com.app.lorrera.data.ResumeCache;
import com.app.lorrera.utils.AppPaths;
import com.app.lorrera.utils.CommonUtils;
import com.app.lorrera.utils.ImageLoader;
import com.app.lorrera.utils.LogUtils;
import com.app.lorrera.utils.PermissionHelper;
import com.app.lorrera.utils.ToastUtils;
import com.app.lorrera.widget.ShortVideoDialog;
import com.app.lorrera.widget.CommonHintDialog;
import com.example.librarydemo.GetPhotoAlbumPath;

import java.io.File;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShortVideoActivity extends BaseActivity implements PermissionHelper.PermissionCallback, ShortVideoDialog.VideoSourceListener {
    private LinearLayout noVideoLayout, haveVideoLayout, videoContainer;
    private RelativeLayout recordLayout;
    /**
     * Request code for the system video picker; onActivityResult acts only on results carrying
     * this code.
     */
    private final int requestCodeVideo = 257;
    private int itemWidth = 0;
    /**
     * The whole cached resume document. removeVideoFromList edits its data.video and saves it
     * back, so loadVideos must have filled it first.
     */
    private JSONObject resumeData;
    private String fromPage = "";
    /**
     * Parsed data.video entries, each read for video_url, video_image_url and video_id.
     */
    private JSONArray videoArray;
    /**
     * Cache holding the resume JSON per user id; loadVideos reads it and a successful delete
     * rewrites it.
     */
    private ResumeCache settings = DataManager.getInstance().getResumeCache();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_short_video);
        initViews();
    }

    private void initViews() {
        // PermissionHelper is a shared instance, so this activity registers itself to receive
        // onPermissionResult.
        PermissionHelper.getInstance().setCallback(this);

        initTitleBar();
        setTitle("短视频简历");

        noVideoLayout = (LinearLayout) findView(R.id.ll_noShortVideo);
        haveVideoLayout = (LinearLayout) findView(R.id.ll_haveShortVideo);
        videoContainer = (LinearLayout) findView(R.id.ll_addVideoItem);
        recordLayout = (RelativeLayout) findView(R.id.rl_recordShortVideo);

        recordLayout.setOnClickListener(this);
        this.findView(R.id.rl_recordShortVideo01).setOnClickListener(this);
        this.findView(R.id.tv_seeOtherVideo01).setOnClickListener(this);
        this.findView(R.id.tv_seeOtherVideo).setOnClickListener(this);

        // Three tiles share the screen width less 20 dip: on a 1080 px screen where 20 dip is 60
        // px, each tile is (1080 - 60) / 3 = 340 px.
        itemWidth = (CommonUtils.getDisplayMetrics(this).widthPixels - CommonUtils.dip2px(20.0F)) / 3;

        // Read once here; finishWithResult compares it with "ResumePreviewActivity".
        fromPage = getIntent().getStringExtra("whichPage");
    }

    private void loadVideos() {
        try {
            // The entry is keyed by the current user id; with no entry or no content, the layouts
            // stay as they were and nothing is rendered.
            CacheEntry cache = settings.getEntry(CommonUtils.getUserId());
            if (cache != null && cache.getContent() != null) {
                resumeData = new JSONObject(cache.getContent());
                // getJSONArray throws when "data" or "video" is absent, and the catch below only
                // logs, so the list is not refreshed in that case.
                videoArray = resumeData.getJSONObject("data").getJSONArray("video");
                if (videoArray == null) videoArray = new JSONArray();
                refreshVideoList();
            }
        } catch (Exception e) {
            LogUtils.logError(e.getLocalizedMessage());
        }
    }


    @Override
    public void onBackClick() {
        super.onBackClick();
        finishWithResult();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.rl_recordShortVideo:
            case R.id.rl_recordShortVideo01:
                ShortVideoDialog mShortVideoDialog = new ShortVideoDialog(this);
                mShortVideoDialog.setListener(this);
                mShortVideoDialog.show();
                break;

            case R.id.tv_seeOtherVideo:
            case R.id.tv_seeOtherVideo01:
                CommonUtils.startActivity(this, ShortVideoDemoActivity.class);
                break;

            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or empty picks are ignored; a chosen content Uri is resolved to a file path
        // before it is checked.
        if (requestCode == requestCodeVideo && resultCode == RESULT_OK && data != null) {
            Uri selectedVideoUri = data.getData();
            String path = GetPhotoAlbumPath.getPath(this, selectedVideoUri);
            openVideoEditor(path);
        }
    }

    private void openVideoEditor(String path) {
        try {
            File file = new File(path);
            if (!file.exists()) file.mkdirs();
            // Durations are compared in milliseconds: 300000 is the five-minute limit stated in
            // the dialog text, and 20000 is the cut threshold.
            long videoDuration = CommonUtils.getVideoDuration(path);
            // The format check looks only at the path suffix and is case-sensitive, so "clip.MP4"
            // gets the unsupported-format toast.
            if (path.endsWith(".mp4") || path.endsWith(".3gp")) {
                if (videoDuration < 300000) {
                    // Clips longer than 20 s open the editor in cut mode and shorter ones in
                    // export mode. For example, 45000 ms gives modeCut, 15000 ms gives modeExport,
                    // and 300000 ms or more shows the dialog instead.
                    int mode = videoDuration > 20000 ? EditVideoActivity.modeCut : EditVideoActivity.modeExport;
                    Intent intent = new Intent(this, EditVideoActivity.class);
                    intent.putExtra("path", path);
                    intent.putExtra(EditVideoActivity.modeExtraKey, mode);
                    startActivity(intent);
                } else {
                    CommonHintDialog dialog = new CommonHintDialog(this, "视频时长超过5分钟,请更换视频", true);
                    dialog.show();
                }

            } else {
                ToastUtils.showToast("暂不支持该格式视频,请使用MP4/3gp格式视频");
            }
        } catch (Exception e) {
            LogUtils.logError(e.getLocalizedMessage());
        }
    }

    private void requestStoragePermission() {
        PermissionHelper.getInstance().requestPermission(this, 2306);
    }

    private void refreshVideoList() {
        try {
            // Clearing first lets this run again after a delete or on resume without stacking
            // duplicate tiles.
            videoContainer.removeAllViews();
            if (videoArray != null && videoArray.length() > 0) {
                haveVideoLayout.setVisibility(View.VISIBLE);
                noVideoLayout.setVisibility(View.GONE);
                // The separate record layout stays visible with one or two videos and is hidden
                // once three exist.
                recordLayout.setVisibility(videoArray.length() < 3 ? View.VISIBLE : View.GONE);
            } else {
                haveVideoLayout.setVisibility(View.GONE);
                noVideoLayout.setVisibility(View.VISIBLE);
                // With no videos only the empty layout is shown, and no tiles are added.
                return;
            }

            for (int i = 0; i < videoArray.length(); i++) {
                View view = createVideoItemView(videoArray.optJSONObject(i));
                videoContainer.addView(view);
            }

            // An add tile follows the video tiles unless the list holds exactly three.
            if (videoArray.length() != 3) {
                View view = createRecordItemView();
                videoContainer.addView(view);
            }
        } catch (Exception e) {
            e.getLocalizedMessage();
        }
    }

    private View createVideoItemView(final JSONObject object) {
        try {
            View viewItem = LayoutInflater.from(this).inflate(R.layout.activity_short_video_item_layout, null);
            String url = object.optString("video_url");
            String thumbUrl = object.optString("video_image_url");
            // The name keeps its leading slash: for ".../v/a.mp4" it is "/a.mp4", which is
            // appended directly to AppPaths.videoDir to form the local path.
            final String fileName = url.substring(url.lastIndexOf("/"), url.length());
            final String localPath = AppPaths.videoDir + fileName;
            // Checked once when the tile is built, so a file that appears later is only used after
            // the list is rendered again.
            final boolean hasCached = new File(localPath).exists();

            RelativeLayout videoLayout = (RelativeLayout) viewItem.findViewById(R.id.rl_videoThumbnail);
            ImageView deleteImage = (ImageView) viewItem.findViewById(R.id.iv_deleteVideo);
            ImageView thumbImage = (ImageView) viewItem.findViewById(R.id.iv_videoThumbnail);

            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) videoLayout.getLayoutParams();
            params.width = itemWidth;
            videoLayout.setLayoutParams(params);

            if (!TextUtils.isEmpty(thumbUrl))
                ImageLoader.getInstance().loadImage(this, thumbUrl, thumbImage, R.mipmap.vdio_img);

            videoLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Plays the local copy if it existed when the tile was built; otherwise it
                    // streams the remote URL.
                    String videoUrl = hasCached ? localPath : url;
                    CommonUtils.startActivity(ShortVideoActivity.this, PLVideoTextureActivity.class, "videoUrl", videoUrl);
                }
            });

            deleteImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tile's own JSON object is captured, so the delete request sends its
                    // video_id.
                    deleteVideo(object);
                }
            });

            return viewItem;
        } catch (Exception e) {
            e.getLocalizedMessage();
            return null;
        }
    }


    private View createRecordItemView() {
        try {
            View viewItem = LayoutInflater.from(this).inflate(R.layout.activity_short_video_record_item_layout, null);
            RelativeLayout relativeLayout = (RelativeLayout) viewItem.findViewById(R.id.rl_recordShortVideo);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) relativeLayout.getLayoutParams();
            params.width = itemWidth;
            relativeLayout.setLayoutParams(params);

            // Opens the same source dialog as the record layouts, so this activity receives
            // onTakeVideo or onSelectLocalVideo.
            viewItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ShortVideoDialog mShortVideoDialog = new ShortVideoDialog(ShortVideoActivity.this);
                    mShortVideoDialog.setListener(ShortVideoActivity.this);
                    mShortVideoDialog.show();
                }
            });
            return viewItem;
        } catch (Exception e) {
            e.getLocalizedMessage();
            return null;
        }
    }

    private void deleteVideo(final JSONObject video) {
        showLoadingDialog("删除中...");
        HashMap<String, String> params = new HashMap<>();
        // The server identifies the item by section "video" and by its video_id, sent as div_id.
        params.put("part", "video");
        params.put("div_id", video.optString("video_id"));
        NetWorkRequest.request(this, "delete_resume", params, new StringCallback() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    if (object.optBoolean("success")) {
                        removeVideoFromList(video);
                        ToastUtils.showToast("删除成功");
                    } else {
                        // On failure the server's msg is shown and the local list is left
                        // unchanged.
                        ToastUtils.showToast(object.optString("msg"));
                    }
                } catch (Exception e) {
                    e.getLocalizedMessage();
                } finally {
                    // The loading dialog is dismissed whether parsing succeeds, fails or throws.
                    dismissLoadingDialog();
                }
            }
        });
    }

    private void removeVideoFromList(JSONObject video) {
        if (video == null) return;
        try {
            // Builds a new array without every entry whose video_id matches, writes it into
            // data.video, saves the whole document and renders again.
            JSONArray array = new JSONArray();
            for (int i = 0; i < videoArray.length(); i++) {
                JSONObject object = videoArray.optJSONObject(i);
                if (!object.optString("video_id").equals(video.optString("video_id"))) {
                    array.put(object);
                }
            }
            videoArray = array;
            resumeData.getJSONObject("data").put("video", videoArray);
            settings.save(resumeData.toString());
            refreshVideoList();
        } catch (Exception e) {
            e.getLocalizedMessage();
        }
    }

    private void finishWithResult() {
        // Only a caller that passed whichPage "ResumePreviewActivity" gets RESULT_OK; for any
        // other caller no result is set here.
        if (!TextUtils.isEmpty(fromPage) && fromPage.equals("ResumePreviewActivity")) {
            setResult(Activity.RESULT_OK);
        }
        this.finish();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so the screen closes only through finishWithResult.
        finishWithResult();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Reloading from the cache on every resume shows any change made to the cached resume
        // while another screen was in front.
        loadVideos();
    }

    @Override
    public void onPermissionResult(Object data, List<String> permissions, boolean complete) {
        // Acts only once the permissions are granted; permissions then lists the granted ones. The
        // first CAMERA or RECORD_AUDIO entry in the list decides the action.
        if (complete) {
            for (String item : permissions) {
                if (item.equals(Manifest.permission.CAMERA)) {
                    // When CAMERA comes before any RECORD_AUDIO in the granted list, a follow-up
                    // request with code 2307 is made and the callback is registered again, so its
                    // result also comes back here. A list whose first match is RECORD_AUDIO opens
                    // VideoRecodeActivity.
                    PermissionHelper.getInstance().requestPermission(this, 2307);
                    PermissionHelper.getInstance().setCallback(this);
                    return;
                } else if (item.equals(Manifest.permission.RECORD_AUDIO)) {
                    CommonUtils.startActivity(ShortVideoActivity.this, VideoRecodeActivity.class);
                    return;
                }
            }
        }
    }

    @Override
    public void onTakeVideo() {
        // Starts the permission chain with request code 2306; the result arrives in
        // onPermissionResult.
        requestStoragePermission();
    }

    @Override
    public void onSelectLocalVideo() {
        Intent intent = new Intent();
        intent.setType("video/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        // The chosen video comes back in onActivityResult under requestCodeVideo.
        startActivityForResult(intent, requestCodeVideo);
    }
}
