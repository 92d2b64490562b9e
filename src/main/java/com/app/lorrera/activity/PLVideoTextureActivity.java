/*
 * Plays one video whose address comes from the "videoUrl" intent extra, in a texture player view
 * with a buffering indicator and a media controller. onCreate sets the player options and wires
 * the info, size, error and completion listeners, then starts playback. onResume and onPause start
 * and pause the player and keep the paused flag that the retry handler reads. Recoverable errors
 * schedule a reconnect through retryHandler half a second later. Other errors, completion and the
 * back key close the page. The rotation reported by the info callback is stored first, and the
 * size callback later uses it to choose the screen and display orientation.
 */
package com.app.lorrera.activity;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.app.lorrera.R;
import com.app.lorrera.utils.CommonUtils;
import com.app.lorrera.utils.MediaControllerView;
import com.pili.pldroid.player.AVOptions;
import com.pili.pldroid.player.PLMediaPlayer;
import com.pili.pldroid.player.widget.PLVideoTextureView;

/**
 * 视频播放页面
 */
public class PLVideoTextureActivity extends BaseActivity {

    private PLVideoTextureView videoView;
    private View loadingView;
    private MediaControllerView mediaController;
    /**
     * Holds the most recent toast so that showToast can cancel it before showing the next one,
     * which stops messages from queueing up.
     */
    private Toast toast = null;
    private String videoUrl = "http://video.example/resume_zhuchiren.mp4";
    /**
     * Starts as true and is cleared only in onResume. While it is true, a pending retry closes the
     * page instead of reconnecting.
     */
    private boolean paused = true;

    /**
     * Passed as the live streaming option. At 1 it also turns on delay optimization, but nothing
     * here changes it from 0.
     */
    private int liveMode = 0;
    /**
     * Holds the rotation in degrees from the info callback. It stays -1 until one arrives, and -1
     * matches no branch in the size callback.
     */
    private int videoRotation = -1;

    //配置播放器
    private void configurePlayer(int mediaCodec) {
        // Builds a fresh option set on each call and applies it to the view, so the error handler
        // can reapply options with another decoder value before a retry. Both timeouts are 10,000
        // ms, and the probe size is 131,072 bytes (128 * 1024).
        AVOptions avOptions = new AVOptions();
        avOptions.setInteger(AVOptions.KEY_PREPARE_TIMEOUT, 10 * 1000);
        avOptions.setInteger(AVOptions.KEY_GET_AV_FRAME_TIMEOUT, 10 * 1000);
        avOptions.setInteger(AVOptions.KEY_PROBESIZE, 128 * 1024);
        avOptions.setInteger(AVOptions.KEY_MEDIACODEC, mediaCodec);
        avOptions.setInteger(AVOptions.KEY_LIVE_STREAMING, liveMode);
        if (liveMode == 1) {
            avOptions.setInteger(AVOptions.KEY_DELAY_OPTIMIZATION, 1);
        }
        // Playback does not start on prepare; onCreate, onResume and the retry handler call start
        // themselves.
        avOptions.setInteger(AVOptions.KEY_START_ON_PREPARED, 0);
        videoView.setAVOptions(avOptions);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The window feature must be requested before setContentView installs the content.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_play);
        // Overwrites the default address; getStringExtra returns null when the extra is absent.
        videoUrl = getIntent().getStringExtra("videoUrl");
        videoView = (PLVideoTextureView) findViewById(R.id.VideoView);
        loadingView = findViewById(R.id.LoadingView);
        // The player shows and hides this view while buffering. It is made visible now to cover
        // the first prepare.
        videoView.setBufferingIndicator(loadingView);
        loadingView.setVisibility(View.VISIBLE);
        // The first decoder setting is 2; the hardware decode failure branch later reapplies the
        // options with 0.
        configurePlayer(2);
        mediaController = new MediaControllerView(this, false, false);
        videoView.setMediaController(mediaController);

        videoView.setOnCompletionListener(mOnCompletionListener);
        videoView.setOnErrorListener(mOnErrorListener);
        videoView.setVideoPath(videoUrl);
        videoView.setOnInfoListener(new PLMediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(PLMediaPlayer plMediaPlayer, int code, int arg) {
                //视频旋转角度
                if (code == 10001) {
                    videoRotation = arg;
                }
                return false;
            }
        });

        //设置分辨率改变回调（根据视频宽高和旋转角度调整方向）
        videoView.setOnVideoSizeChangedListener(new PLMediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(PLMediaPlayer mp, int width, int height,
                                           int wRatio,int hRatio) {
                // A frame wider than it is tall switches to landscape only when the stored
                // rotation is 0. For example, 1280x720 at rotation 0 goes landscape, while the
                // same size at 90 keeps the current orientation.
                if (width > height) {
                    if (videoRotation == 0)
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }
                // Rotations of 90 and 270 are displayed swapped, so 90 shows at 270 and 270 shows
                // at 90. Any other value, including the initial -1, leaves the display orientation
                // unchanged.
                if (videoRotation == 90)
                    videoView.setDisplayOrientation(270);
                else if (videoRotation == 270)
                    videoView.setDisplayOrientation(90);
            }
        });

        videoView.start();
    }

    private void showToast(final String msg) {
        // Posts to the UI thread so that callers need not run on it themselves.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (toast != null) {
                    toast.cancel();
                }
                toast = Toast.makeText(PLVideoTextureActivity.this, msg, Toast.LENGTH_SHORT);
                toast.show();
            }
        });
    }

    private PLMediaPlayer.OnErrorListener mOnErrorListener = new PLMediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(PLMediaPlayer mp, int errorCode) {
            // Chooses between reconnecting and closing. Timeouts, disconnection, IO errors and
            // hardware decode failure retry; every other code closes the page.
            boolean isNeedReconnect = false;
            switch (errorCode) {
                case PLMediaPlayer.ERROR_CODE_INVALID_URI:
                    showToast("Invalid URL !");
                    break;
                case PLMediaPlayer.ERROR_CODE_404_NOT_FOUND:
                    showToast("404 resource not found !");
                    break;
                case PLMediaPlayer.ERROR_CODE_CONNECTION_REFUSED:
                    showToast("Connection refused !");
                    break;
                case PLMediaPlayer.ERROR_CODE_CONNECTION_TIMEOUT:
                    showToast("Connection timeout !");
                    isNeedReconnect = true;
                    break;
                case PLMediaPlayer.ERROR_CODE_EMPTY_PLAYLIST:
                    showToast("Empty playlist !");
                    break;
                case PLMediaPlayer.ERROR_CODE_STREAM_DISCONNECTED:
                    showToast("Stream disconnected !");
                    isNeedReconnect = true;
                    break;
                case PLMediaPlayer.ERROR_CODE_IO_ERROR:
                    showToast("Network IO Error !");
                    isNeedReconnect = true;
                    break;
                case PLMediaPlayer.ERROR_CODE_UNAUTHORIZED:
                    showToast("Unauthorized Error !");
                    break;
                case PLMediaPlayer.ERROR_CODE_PREPARE_TIMEOUT:
                    showToast("Prepare timeout !");
                    isNeedReconnect = true;
                    break;
                case PLMediaPlayer.ERROR_CODE_READ_FRAME_TIMEOUT:
                    showToast("Read frame timeout !");
                    isNeedReconnect = true;
                    break;
                case PLMediaPlayer.ERROR_CODE_HW_DECODE_FAILURE:
                    // Reapplies the options with decoder value 0 before the retry, and shows no
                    // toast.
                    configurePlayer(0);
                    isNeedReconnect = true;
                    break;
                // This code shows no toast but still reaches finish below.
                case PLMediaPlayer.MEDIA_ERROR_UNKNOWN:
                    break;
                default:
                    showToast("unknown error !");
                    break;
            }
            if (isNeedReconnect) {
                retryPlayback();
            } else {
                finish();
            }
            // Returning true marks the error as handled by this listener.
            return true;
        }
    };
    private PLMediaPlayer.OnCompletionListener mOnCompletionListener = new PLMediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(PLMediaPlayer mp) {
            finish();
        }
    };


    private void retryPlayback() {
        // Clears any queued retry so that only one is pending, then posts message 1 after 500 ms.
        // The handler calls back here while the network is down, so the cycle repeats every half
        // second until the network returns or the page is paused.
        showToast("正在重连...");
        loadingView.setVisibility(View.VISIBLE);
        retryHandler.removeCallbacksAndMessages(null);
        Message message = retryHandler.obtainMessage(1);
        retryHandler.sendMessageDelayed(message, 500);
    }

    /**
     * Bound to the main looper, so the reload runs on the UI thread whichever thread called
     * retryPlayback.
     */
    protected Handler retryHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if (paused) {
                        finish();
                        break;
                    }
                    if (CommonUtils.isNetworkAvailable()) {
                        // Setting the path again reloads the stream from the start before playback
                        // resumes.
                        videoView.setVideoPath(videoUrl);
                        videoView.start();
                    } else {
                        retryPlayback();
                    }
                    break;
            }
        }
    };


    @Override
    protected void onPause() {
        super.onPause();
        videoView.pause();
        paused = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        paused = false;
        videoView.start();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        videoView.stopPlayback();
    }

    @Override
    public void onBackPressed() {
        // Pauses first, turns a landscape screen back to portrait, then finishes 250 ms later. The
        // base back handling is never called.
        videoView.pause();
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        //延迟250毫秒后结束页面

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 250);
    }

}
