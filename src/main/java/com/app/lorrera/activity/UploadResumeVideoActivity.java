/*
 * Plays a local clip in a loop and uploads it as a multipart form to upload_resume_video. The
 * button is disabled while the upload runs; OkHttp answers on a background thread, so the result
 * is passed to onUploaded on the UI thread. On success the returned video object is appended to
 * the data.video array of the current user's cached resume before the screen closes, so the cached
 * resume already lists it. Any failure keeps the screen open with a message and the button enabled
 * again.
 */
package com.app.lorrera.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import com.app.lorrera.R;
import com.app.lorrera.callback.CacheEntry;
import com.app.lorrera.data.DataManager;
import com.app.lorrera.data.ResumeCache;
import com.app.lorrera.utils.ApiUrlBuilder;
import com.app.lorrera.utils.CommonUtils;
import com.app.lorrera.utils.LogUtils;
import com.app.lorrera.utils.ToastUtils;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 上传视频简历: plays the recorded or trimmed clip ("videoUrl" = local path, "videoTime" = seconds)
 * and uploads it; the new video is added to the cached resume, which ShortVideoActivity reads on
 * resume.
 */
public class UploadResumeVideoActivity extends BaseActivity {
    private VideoView videoView;
    private TextView uploadView;
    /**
     * Both come from the intent extras; videoTime is shown and also sent as the video_time form
     * field.
     */
    private String videoPath, videoTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_resume_video);
        initTitleBar();
        setTitle("上传视频简历");
        videoPath = getIntent().getStringExtra("videoUrl");
        videoTime = getIntent().getStringExtra("videoTime");
        ((TextView) findView(R.id.tv_videoTime)).setText("时长：" + videoTime + "秒");
        uploadView = findViewAndBindClick(R.id.tv_uploadVideo, true);
        videoView = findView(R.id.videoView);
        videoView.setVideoPath(videoPath);
        // Looping is set once the player is prepared, so the preview restarts at its end until the
        // screen is destroyed.
        videoView.setOnPreparedListener(mp -> mp.setLooping(true));
        videoView.start();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.tv_uploadVideo) {
            uploadVideo();
        }
    }

    private void uploadVideo() {
        // Disabling the button stops a second upload of the same file while one is running;
        // onUploaded enables it again in every outcome.
        uploadView.setEnabled(false);
        showLoadingDialog("上传中...");
        File file = new File(videoPath);
        // The form has two parts: video_time, and file1 carrying the file under its own name with
        // type video/mp4.
        RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("video_time", videoTime)
                .addFormDataPart("file1", file.getName(), RequestBody.create(MediaType.parse("video/mp4"), file))
                .build();
        Request request = new Request.Builder().url(ApiUrlBuilder.buildAppUrl() + "upload_resume_video").post(body).build();
        // enqueue runs the call off the main thread; both callbacks hop back with runOnUiThread
        // before touching views.
        new OkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A network failure passes an empty string, which makes the JSONObject constructor
                // throw, so it ends in the generic 上传失败 path.
                runOnUiThread(() -> onUploaded(""));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read here on the background thread, since string() does I/O.
                final String result = response.body().string();
                runOnUiThread(() -> onUploaded(result));
            }
        });
    }

    private void onUploaded(String result) {
        uploadView.setEnabled(true);
        try {
            JSONObject json = new JSONObject(result);
            if (json.optBoolean("success")) {
                // The cache is updated before finish so the next screen reading the cached resume
                // sees the new video.
                addToCachedResume(json.optJSONObject("data"));
                dismissLoadingDialog();
                ToastUtils.showToast("上传成功");
                finish();
                return;
            }
            // Uses the server's msg, or 上传失败 when the response has none.
            hideLoadingDialog(json.optString("msg", "上传失败"), false, false);
        } catch (Exception e) {
            hideLoadingDialog("上传失败", false, false);
            LogUtils.logError(e.getLocalizedMessage());
        }
    }

    /**
     * Returns without changes when the server gave no video object or no cached resume exists for
     * the current user. Otherwise it parses the cached text, appends the video to data.video,
     * creating the array when absent, and saves the whole resume back.
     */
    private void addToCachedResume(JSONObject video) throws Exception {
        ResumeCache resumeCache = DataManager.getInstance().getResumeCache();
        CacheEntry entry = resumeCache.getEntry(CommonUtils.getUserId());
        if (video == null || entry == null || entry.getContent() == null) return;
        JSONObject resume = new JSONObject(entry.getContent());
        JSONObject data = resume.getJSONObject("data");
        JSONArray videos = data.optJSONArray("video");
        data.put("video", (videos == null ? new JSONArray() : videos).put(video));
        resumeCache.save(resume.toString());
    }

    @Override
    protected void onDestroy() {
        // Playback is stopped before the activity is torn down.
        videoView.stopPlayback();
        super.onDestroy();
    }

    @Override
    public void onBackClick() {
        super.onBackClick();
        finish();
    }
}
