/*
 * Previews a video and lets the user pick a range of whole seconds on a range bar laid over a
 * scrolling strip of per-second thumbnails, then clips and compresses (cut mode) or only
 * compresses (export mode) the file on a thread pool. onCreate reads the path and mode from the
 * intent, renames the source file to a timestamp name, creates a time-named temp folder and the
 * thumbnail decoder, and starts playback. Scroll stops and pin moves both go through
 * updatePlayRange, which turns list position plus pin indices into startSecond and endSecond.
 * submitEdit disables the buttons and queues the work, whose listener calls onProcessed to open
 * the upload screen or re-enable the buttons. onDestroy deletes the temp folder and renames the
 * file back to its original path.
 */
package com.app.lorrera.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.app.lorrera.R;
import com.app.lorrera.activity.adapter.ImageListAdapter;
import com.app.lorrera.database.ImageItem;
import com.app.lorrera.utils.AppPaths;
import com.app.lorrera.utils.CommonUtils;
import com.app.lorrera.utils.DataCleanUtils;
import com.app.lorrera.utils.FileUtils;
import com.app.lorrera.utils.ToastUtils;
import com.app.lorrera.utils.VideoCompressor;
import com.app.lorrera.widget.ProgressDialog;
import com.app.lorrera.widget.RangeBar;
import com.esay.ffmtool.FfmpegTool;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 视频编辑界面
 */
public class EditVideoActivity extends BaseActivity implements RangeBar.OnRangeChangeListener {
    /**
     * mode字段标识
     */
    public static String modeExtraKey = "";
    /**
     * 输入模式 - 裁切模式
     */
    public static int modeCut = 0;
    /**
     * 输入模式 - 导出模式
     */
    public static int modeExport = 1;
    /**
     * 临时目录
     */
    private String tempDir;
    /**
     * 返回按钮
     */
    private ImageView backView;
    /**
     * 取消按钮
     */
    private TextView cancelView;
    /**
     * 确认编辑按钮
     */
    private TextView confirmView;
    /**
     * 图片缩略图列表
     */
    private RecyclerView thumbnailList;
    /**
     * 图片缩略图adapter
     */
    private ImageListAdapter imageAdapter;
    /**
     * 图片缩略图列表布局
     */
    private LinearLayoutManager layoutManager;

    /**
     * 视频选取条
     */
    private RangeBar rangeBar;
    /**
     * 视频部分
     */
    private VideoView videoView;
    /**
     * 缩略图容器
     */
    private FrameLayout imageContainer;
    /**
     * 视频源路径
     */
    private String videoPath;
    /**
     * 视频源文件
     */
    private File videoFile;
    /**
     * 视频源路径（原始路径备份）
     */
    private String originalPath;
    /**
     * 缩略图解码器
     */
    private FfmpegTool ffmpegTool;
    /**
     * 视频时长
     */
    private long durationMs;
    /**
     * 线程池
     */
    private ExecutorService executor = Executors.newFixedThreadPool(3);

    /**
     * 默认缩略图数量
     */
    private final int defaultThumbCount = 20;
    /**
     * 第一个可见的缩略图
     */
    private int firstVisiblePosition = 0;
    /**
     * 自定义范围开始位置
     */
    private int rangeStart = 0;
    /**
     * 自定义范围结束位置
     */
    private int rangeEnd = defaultThumbCount;
    /**
     * 新视频开始时间
     */
    private int startSecond;
    /**
     * 新视频结束时间
     */
    private int endSecond = defaultThumbCount;
    /**
     * 编辑模式
     */
    private int mode = -1;
    /**
     * 视频处理器
     */
    private VideoCompressor videoEditor;
    /**
     * 目录位置
     */
    private File tempDirFile = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_video);
        // initViews must run first, because initVideo and initTempAndDecoder use rangeBar,
        // thumbnailList, videoView and imageContainer.
        initViews();
        initVideo();
    }

    /**
     * 初始化视图元素
     */
    private void initViews() {
        thumbnailList = (RecyclerView) findView(R.id.recyclerview);
        rangeBar = (RangeBar) findView(R.id.rangeBar);
        videoView = (VideoView) findView(R.id.uVideoView);
        imageContainer = (FrameLayout) findView(R.id.fl_image);
        cancelView = (TextView) findViewAndBindClick(R.id.tv_cancel, true);
        confirmView = (TextView) findViewAndBindClick(R.id.tv_sure, true);
        backView = (ImageView) findViewAndBindClick(R.id.iv_back, true);
    }

    /**
     * 初始化视频部分设置
     */
    private void initVideo() {
        // originalPath keeps the path as received, so onResume and onDestroy can tell whether
        // renameToTimestamp changed videoPath and undo the rename.
        videoPath = getIntent().getStringExtra("path");
        originalPath = videoPath;
        // Without the extra, mode stays -1, and the runnable in submitEdit then matches neither
        // the cut nor the export branch.
        mode = getIntent().getIntExtra(modeExtraKey, -1);
        videoFile = new File(videoPath);

        // A missing source file shows a toast and closes the screen.
        if (!videoFile.exists()) {
            ToastUtils.showToast("\u89c6\u9891\u6587\u4ef6\u4e0d\u5b58\u5728");
            finish();
        }

        // 以时间戳重命名视频文件
        renameToTimestamp();

        // The temp folder and the decoder must exist before the adapter gets tempDir as its image
        // prefix and before decodeThumbnails runs.
        initTempAndDecoder();

        // 获取视频文件的时长
        durationMs = CommonUtils.getVideoDuration(videoPath);

        // 构建缩略图对象列表,并初始化缩略图适配器
        imageAdapter = new ImageListAdapter(this, buildThumbItems(durationMs));
        // 缩略图地址
        imageAdapter.setImagePrefix(tempDir);
        // Kept in a field because scrollListener reads the first and last visible positions from
        // it.
        layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        // 设置缩略图列表布局
        thumbnailList.setLayoutManager(layoutManager);
        // 获取视频圆角尺寸
        String resizeRadius = CommonUtils.getVideoCornerRadius(videoPath);
        // When the helper returns the string "-11", the screen closes with a toast; any other
        // value must parse as a float, or parseFloat throws NumberFormatException.
        if ("-11".equals(resizeRadius)) {
            finish();
            ToastUtils.showToast("\u89c6\u9891\u65e0\u6cd5\u64ad\u653e");
            return;
        }
        imageAdapter.setCornerRadius(Float.parseFloat(resizeRadius));
        boolean visibility;
        // 判断视频时长是否大于最大时间
        visibility = durationMs / 1000 > defaultThumbCount;
        imageContainer.setVisibility(visibility ? View.VISIBLE : View.GONE);
        // 设置缩略图列表适配器
        thumbnailList.setAdapter(imageAdapter);
        // 绑定滚动监听
        thumbnailList.addOnScrollListener(scrollListener);

        // 设置进度条变化监听器
        rangeBar.setOnRangeBarChangeListener(this);

        // Plays the path after any rename, since the file no longer exists under the old name once
        // the rename succeeds.
        videoView.setVideoPath(videoPath);
        videoView.start();

        // 初始化首批缩略图
        decodeThumbnails(0, defaultThumbCount * 2);

        // The editor shares the same ffmpegTool instance that decodes the thumbnails.
        videoEditor = new VideoCompressor(ffmpegTool);
    }

    /**
     * 初始化临时目录以及缩略图解码器
     */
    private void initTempAndDecoder() {
        // 构建缩略图临时目录
        tempDir = AppPaths.videoDir + File.separator + "temp" + System.currentTimeMillis() / 1000L + File.separator;
        // The folder name carries the current time in seconds under AppPaths.videoDir, and
        // onDestroy deletes it together with its images.
        tempDirFile = new File(tempDir);
        if (!tempDirFile.exists()) {
            tempDirFile.mkdirs();
        }
        // 设置选取条刻度
        rangeBar.setTickCount(21);
        // 缩略图解码器
        ffmpegTool = FfmpegTool.getInstance(this);
        // The decoder reports each finished image with an index that is used as the adapter
        // position, so only that one row is rebound and can load its temp<i>.jpg.
        ffmpegTool.setImageDecodeing(new FfmpegTool.ImageDecodeing() {
            @Override
            public void sucessOne(String s, int i) {
                // 刷新缩略图
                imageAdapter.notifyItemRangeChanged(i, 1);
            }
        });
    }

    /**
     * 按钮事件监听器
     */
    @Override
    public void onClick(View view) {
        super.onClick(view);

        // Back and cancel only close the screen; confirm starts the edit.
        switch (view.getId()) {
            case R.id.iv_back:
            case R.id.tv_cancel:
                finish();
                break;
            case R.id.tv_sure:
                submitEdit();
                break;
        }
    }

    /*
     * 提交视频编辑处理
     */
    private void submitEdit() {

        // The enabled state of these buttons also serves as the "edit running" flag read by
        // onResume, onBackPressed and the dialog cancel listener, so they must be disabled before
        // the work is queued.
        backView.setEnabled(false);
        confirmView.setEnabled(false);
        cancelView.setEnabled(false);

        // 暂停播放
        videoView.pause();

        showLoadingDialog("\u6b63\u5728\u5904\u7406");

        // Cut mode uses startSecond and endSecond as last set by updatePlayRange (0 and 20 if the
        // user never moved anything), while export mode compresses the whole file into
        // AppPaths.videoDir; both modes report to onProcessed.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // 裁切视频
                if (mode == EditVideoActivity.modeCut) {
                    videoEditor.clipAndCompress(videoPath,
                            startSecond,
                            endSecond, new VideoCompressor.ClipResultListener() {
                                @Override
                                public void onResult(boolean success, String result) {
                                    onProcessed(success, result);
                                }
                            });
                } else if (mode == EditVideoActivity.modeExport) {
                    videoEditor.compressVideo(videoPath,
                            AppPaths.videoDir + File.separator,
                            new VideoCompressor.ClipResultListener() {
                                @Override
                                public void onResult(boolean success, String result) {
                                    onProcessed(success, result);
                                }
                            });
                }
            }
        });
    }

    /**
     * 构建缩略图
     */
    public List<ImageItem> buildThumbItems(long durationMs) {
        // One item per whole second, with the remainder truncated: 12 500 ms gives 12 items named
        // temp0.jpg to temp11.jpg, and anything under 1 000 ms gives an empty list.
        List<ImageItem> items = new ArrayList<>();
        int second = (int) (durationMs / 1000);
        for (int i = 0; i < second; i++) {
            items.add(new ImageItem(i, "temp" + i + ".jpg"));
        }
        return items;
    }

    /**
     * 解码缩略图
     */
    private void decodeThumbnails(int start, int count) {
        // 不大于20s时不解码缩略图
        if (durationMs / 1000 <= defaultThumbCount) {
            return;
        }

        // Asks the decoder for count images starting at index start and writes them into tempDir;
        // the first call from initVideo asks for 40, starting at 0.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                ffmpegTool.decodToImageWithCall(videoPath,
                        tempDir,
                        start,
                        count);
            }
        });
    }

    /**
     * 播放指定范围的视频文件
     */
    private void updatePlayRange() {
        // Example: if the strip is scrolled so firstVisiblePosition is 15 and the pins sit at 3
        // and 10, then startSecond is 18, endSecond is 25 (a 7-second clip), and playback seeks to
        // 18 000 ms.
        int rangeOffset = rangeEnd - rangeStart;

        startSecond = firstVisiblePosition + rangeStart;
        endSecond = startSecond + rangeOffset;

        // Restarts playback if it was paused, so the seek is followed by playback from the new
        // start.
        if (!videoView.isPlaying()) {
            videoView.start();
        }
        videoView.seekTo(startSecond * 1000);
    }

    /**
     * 接收范围选择条的变化事件
     */
    @Override
    public void onRangeChanged(RangeBar rangeBar, int leftPinIndex, int rightPinIndex) {
        // Pin indices count from the left edge of the visible strip; updatePlayRange adds the
        // scroll offset to turn them into seconds of the video.
        rangeStart = leftPinIndex;
        rangeEnd = rightPinIndex;
        this.updatePlayRange();
    }

    /**
     * 窗口焦点变化回调
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            // Each thumbnail is one twentieth of the bar's measured width, so 20 thumbnails span
            // the bar and each pin step covers one second. The width is read once the window has
            // focus, after layout has measured it.
            imageAdapter.setForcedWidth(rangeBar.getMeasuredWidth() / 20);
        }
    }

    /**
     * 缩略图列表滚动监听器
     */
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            // Only when scrolling has stopped is the first visible position stored and missing
            // images requested.
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                // 滚动停止时解析缩略图
                firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
                int lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
                // 解析可见缩略图
                List<ImageItem> items = imageAdapter.getImages();
                // Finds the first visible item whose image file is not yet in tempDir and decodes
                // from there to the last visible item; for example, with items 10 to 19 visible
                // and 10 to 13 present, it decodes 6 images starting at 14.
                for (int i = firstVisiblePosition; i <= lastVisiblePosition; i++) {
                    if (!FileUtils.fileExists(tempDir + items.get(i).getImageName())) {
                        decodeThumbnails(i, lastVisiblePosition - i + 1);
                        break;
                    }
                }
            }

            // Runs on every scroll-state change, not only on idle, and recomputes the range from
            // the latest stored firstVisiblePosition.
            updatePlayRange();
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

        }
    };

    /**
     * 视频处理结果回调
     */
    private void onProcessed(final boolean success, final String result) {

        dismissLoadingDialog();

        if (success) {
            Intent intent = new Intent(EditVideoActivity.this, UploadResumeVideoActivity.class);
            // The processed file's location comes from the editor's result string.
            intent.putExtra("videoUrl", result);
            // videoTime in whole seconds: the cut range in cut mode, else the full source duration.
            intent.putExtra("videoTime", String.valueOf(mode == EditVideoActivity.modeCut ? endSecond - startSecond : durationMs / 1000));
            // Playback stops before the upload screen opens and this one closes.
            videoView.stopPlayback();
            startActivity(intent);
            finish();
        } else {
            // On failure the buttons are re-enabled so the user can retry, which also lets back
            // and dialog cancel close the screen again.
            backView.setEnabled(true);
            confirmView.setEnabled(true);
            cancelView.setEnabled(true);
            ToastUtils.showToast("\u89c6\u9891\u5904\u7406\u5931\u8d25,\u8bf7\u9009\u62e9\u62cd\u6444\u89c6\u9891\u7b80\u5386");
        }
    }

    /**
     * 设置加载弹出框配置
     */
    private void setupLoadingDialog() {
        // The dialog cannot be cancelled, and its cancel listener only closes the screen while
        // confirm is enabled, that is, while no edit is running.
        ProgressDialog dialog = getLoadingDialog();
        if (dialog != null) {
            dialog.setCancelable(false);
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    if (confirmView.isEnabled()) {
                        dismissLoadingDialog();
                        finish();
                    }
                }
            });
        }
    }

    private void renameToTimestamp() {
        // The extension is taken from the last dot, so the file name must contain one; the new
        // name is the current time in milliseconds plus that extension, in the same folder.
        String videoSuffix = videoFile.getName().substring(videoFile.getName().lastIndexOf("."));

        String timestampName = videoFile.getParent() + File.separator + System.currentTimeMillis() + videoSuffix;
        File timestampFile = new File(timestampName);
        // If the rename fails, videoPath stays equal to originalPath, and onResume and onDestroy
        // then leave the file alone.
        if (videoFile.renameTo(timestampFile)) {
            videoPath = timestampName;
        }
    }

    /**
     * 显示加载弹出框
     */
    @Override
    public void showLoadingDialog(String message) {
        // setupLoadingDialog runs after the base class has shown the dialog, so getLoadingDialog
        // returns the dialog that is showing.
        super.showLoadingDialog(message);
        setupLoadingDialog();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A disabled confirm button means an edit is still running, so the loading dialog is shown
        // again when returning to the screen.
        if (!confirmView.isEnabled()) {
            showLoadingDialog("\u6b63\u5728\u5904\u7406");
        }
        if (videoView != null && !videoView.isPlaying()) {
            // After a successful rename, the video path is set again before playback resumes.
            if (!originalPath.equals(videoPath)) {
                videoView.setVideoPath(videoPath);
            }
            videoView.start();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        videoView.pause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the decoded thumbnails along with their folder.
        DataCleanUtils.deleteDir(tempDir);
        videoView.stopPlayback();
        // Renames the timestamped file back, so the source ends at its original path again.
        if (!originalPath.equals(videoPath)) {
            File file = new File(videoPath);
            File originalFile = new File(originalPath);
            file.renameTo(originalFile);
        }
    }

    @Override
    public void onBackPressed() {
        // Back is ignored while an edit is running, and super.onBackPressed is never called; the
        // screen closes through finish() instead.
        if (confirmView.isEnabled()) {
            dismissLoadingDialog();
            finish();
        }
    }
}
