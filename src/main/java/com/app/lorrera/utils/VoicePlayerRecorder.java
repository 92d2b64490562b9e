/*
 * Records voice clips to MP3 files and plays local or remote audio, running a frame animation on
 * an ImageView while either is active. One shared instance holds the recorder, the player, the
 * current animation and the current paths, so starting a recording first stops any playback,
 * animation and earlier recording. While recording, a timer checks elapsed time every 800 ms and,
 * past the limit, posts a message to the handler, which stops recording and tells the limit
 * listener. After stopRecord, getRecordFile and getRecordDuration read back the saved path and
 * measured length.
 */
package com.app.lorrera.utils;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.ImageView;

import com.app.lorrera.R;
import com.lorrera.mp3recorder.MP3Recorder;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 录音 播放 动画 通用类
 */
public class VoicePlayerRecorder implements MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener {

  private static VoicePlayerRecorder instance;

  /**
   * Stays -1 until the recorder has started, so a failed start makes stopRecord report a duration
   * of 0.
   */
  private long recordStartTime = -1;

  private long recordDuration = 0;

  private String recordPath = "";

  private boolean playing = false;

  private AnimationDrawable aniMation = null;
  private int animType = -1;
  private ImageView animImage;

  private String playingPath = "";

  private Timer timer = null;

  /**
   * The recording limit in seconds; the timer compares it in milliseconds, so 60 means 60000 ms.
   */
  private int maxSeconds = 60;

  private RecordLimitListener recordLimitListener = null;
  private PlayErrorListener playErrorListener = null;

  private MediaRecorder recorder;
  private MP3Recorder mp3Recorder = null;
  MediaPlayer player;

  /**
   * Runs on the looper of the thread that first creates the instance, moving limit handling off
   * the Timer thread. With no limit listener set the message is ignored and recording keeps
   * running, although the timer has already cancelled itself.
   */
  Handler handler = new Handler(new Handler.Callback() {

    @Override
    public boolean handleMessage(Message msg) {
      if (msg.what == 0x0102) {
        if (recordLimitListener != null) {
          stopRecord();
          stopAnimation();
          recordLimitListener.onMaxDuration();
        }
      }
      return true;
    }
  });

  public static VoicePlayerRecorder getInstance() {
    if (instance == null) {
      instance = new VoicePlayerRecorder();
    }
    return instance;
  }

  public void startRecord(ImageView animImage, int animType) {
    try {
      stopPlay();
      stopAnimation();
      stopRecord();

      recordPath = "";
      recordDuration = 0;
      recordStartTime = -1;

      File dir = new File(AppPaths.voiceDir);
      if (!dir.exists()) {
        dir.mkdirs();
      }

      String fName = dir.getAbsolutePath() + "/"
              + System.currentTimeMillis() + "hb.mp3";

      mp3Recorder = new MP3Recorder(8000);
      mp3Recorder.setOutputFile(fName);
      recordPath = fName;
      mp3Recorder.start();

      // Set only after start() returns, so an exception from start leaves it at -1.
      recordStartTime = System.currentTimeMillis();

      startAnimation(animImage, animType);
      startTimer();
    } catch (Exception ex) {
      // Only failures whose message mentions setAudioSource, failed or Permission reach the error
      // listener; other exceptions end the call silently.
      String msg = ex.getLocalizedMessage();
      if (!TextUtils.isEmpty(msg)
          && (msg.contains("setAudioSource") || msg.contains("failed") || msg.contains("Permission"))) {// 启动失败一般是权限问题
        if (playErrorListener != null) {
          playErrorListener.onError();
        }
      }
    }
  }

  public void stopRecord() {
    try {
      cancelTimer();

      if (mp3Recorder != null) {
        mp3Recorder.stop();
        mp3Recorder = null;
        // Duration is wall-clock time from start to stop: started at 1000 and stopped at 3500
        // gives 2500 ms.
        if (recordStartTime > 0) {
          recordDuration = System.currentTimeMillis() - recordStartTime;
        } else {
          recordDuration = 0;
        }
      }

      if (recorder != null) {
        recorder.stop();
        recorder.release();
        recorder = null;
        if (recordStartTime > 0) {
          recordDuration = System.currentTimeMillis() - recordStartTime;
        } else {
          recordDuration = 0;
        }
      }
    } catch (Exception ex) {
      String msg = ex.getLocalizedMessage();
    }
  }

  public void play(Activity context, String audioUrl, ImageView animImage, int animType) {
    if (playing) {
      stopAnimation();
      stopPlay();
      playing = false;
    }

    // Calling again with the URL already playing acts as a toggle: the block above stops it, and
    // this branch clears playingPath instead of restarting, so a third call plays it again.
    if (!audioUrl.equals(playingPath)) {
      if (player == null) {
        player = new MediaPlayer();
        player.setOnCompletionListener(this);
      }
      startAnimation(animImage, animType);
      preparePlayback(audioUrl, context);
      // preparePlayback leaves playing false only when it returns early (empty URL, no network,
      // missing file), and that case undoes the animation started above.
      if (!playing) {
        stopAnimation();
        stopPlay();
        playing = false;
      }
    } else {
      playingPath = "";
    }
  }

  public void stopPlay() {
    // Releases the player only while it is playing; an idle player is kept and reused by the next
    // play.
    if (player != null && player.isPlaying()) {
      player.stop();
      player.release();
      player = null;
    }
    playing = false;
  }

  public File getRecordFile() {
    // A recording shorter than 500 ms counts as no recording.
    if (recordDuration < 500) {
      return null;
    }

    File file = new File(recordPath);
    if (file.length() == 0) {
      if (playErrorListener != null) {
        playErrorListener.onError();
      }
      return null;
    }
    return file;
  }

  public long getRecordDuration() {
    return recordDuration;
  }

  private void preparePlayback(String audioUrl, Activity sourceAct) {
    if (TextUtils.isEmpty(audioUrl)) {
      return;
    }

    FileInputStream fis = null;
    try {
      // Any string not starting with http is treated as a local file path.
      boolean isLocalFile = !audioUrl.startsWith("http");

      if (!isLocalFile && !CommonUtils.isNetworkAvailable()) {
        ToastUtils.showToast("网络不给力，请检查后再试！");
        return;
      }

      player.reset();
      if (isLocalFile) {
        File file = new File(audioUrl);
        if (!file.exists()) {
          return;
        }
        fis = new FileInputStream(file);
        player.setDataSource(fis.getFD());
      } else {
        player.setDataSource(audioUrl);
      }

      // Playback begins later in onPrepared, not here.
      player.prepareAsync();
      player.setOnPreparedListener(this);
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      if (fis != null) {
        try {
          fis.close();
        } catch (IOException ioe) {
          ioe.printStackTrace();
        }
      }
    }
    // Reached even after a caught exception, so a failed setup still marks the URL as playing.
    playing = true;
    playingPath = audioUrl;
  }

  public void startAnimation(ImageView animImage, int animType) {
    // A call while an animation runs only stops it and returns without starting the new one.
    if (aniMation != null && aniMation.isRunning()) {
      this.stopAnimation();
      return;
    }
    this.animImage = animImage;
    this.animType = animType;
    aniMation = new AnimationDrawable();
    if (animType == 1) {
      animImage.setImageResource(R.drawable.chat_right_voice_play_anima);
    } else if (animType == 2) {
      animImage.setImageResource(R.drawable.chat_left_voice_play_anima);
    } else if (animType == 3) {
      // type 3 keeps the image already set on the view
    } else if (animType == 4) {
      animImage.setImageResource(R.drawable.work_voice_play_anima);
    }
    // The view's drawable must be an AnimationDrawable; for type 3 or any other type this is
    // whatever image the view already holds.
    aniMation = (AnimationDrawable) animImage.getDrawable();
    aniMation.start();
  }

  public void stopAnimation() {
    if (aniMation != null && aniMation.isRunning()) {
      aniMation.stop();
      aniMation = null;
      // Restores the static image that matches the animation type, then forgets the view so a
      // later stop does nothing to it.
      if (animImage != null && animType != -1) {
        if (animType == 1) {
          animImage.setImageResource(R.mipmap.lansexinhao3);
        } else if (animType == 2) {
          animImage.setImageResource(R.mipmap.huisexinhao3);
        } else if (animType == 3) {
          // type 3 keeps the image already set on the view
        } else if (animType == 4) {
          animImage.setImageResource(R.mipmap.animation_img3);
        }
        animType = -1;
        animImage = null;
      }

    }

  }

  private void startTimer() {
    if (timer == null) {
      timer = new Timer();

      TimerTask task = new TimerTask() {

        @Override
        public void run() {
          long c = System.currentTimeMillis();
          // The check runs every 800 ms, so with a 60 s limit recording stops between 60000 and
          // 60800 ms.
          if ((c - recordStartTime) >= (maxSeconds * 1000)) {
            cancelTimer();
            Message msg = new Message();
            msg.what = 0x0102;
            handler.sendMessage(msg);
          }
        }
      };
      timer.schedule(task, 0, 800);
    }
  }

  private void cancelTimer() {
    if (timer != null) {
      timer.cancel();
      timer.purge();
      timer = null;
    }
  }

  @Override
  public void onCompletion(MediaPlayer mp) {
    stopAnimation();
    playing = false;
    playingPath = "";
  }

  public void setRecordLimitListener(RecordLimitListener listener) {
    this.recordLimitListener = listener;
  }

  public interface RecordLimitListener {

    void onMaxDuration();
  }

  @Override
  public void onPrepared(MediaPlayer mediaPlayer) {
    player.start();
  }

  public void setPlayErrorListener(PlayErrorListener listener) {
    this.playErrorListener = listener;
  }

  public interface PlayErrorListener {

    void onError();
  }
}
