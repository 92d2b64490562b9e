/*
 * Position is worked out from the clock rather than from a decoder. For example, take a 10 000 ms
 * video that was seeked to 2 000 ms and then started: 3 000 ms later getCurrentPosition gives 5
 * 000, and the completion runnable fires 8 000 ms after the start.
 */
package com.pili.pldroid.player.widget;

// Stands in for the PLDroid player's video view. Nothing is decoded or drawn: prepare, start, pause,
// seek and completion run on a clock over the duration that MediaMetadataRetriever reports for the
// path (0, so no completion, when it reports none); an empty path fails as an invalid URI.

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.pili.pldroid.player.AVOptions;
import com.pili.pldroid.player.IMediaController;
import com.pili.pldroid.player.PLMediaPlayer;

import java.util.HashMap;

public class PLVideoTextureView extends FrameLayout implements IMediaController.MediaPlayerControl {
    private final PLMediaPlayer player = new PLMediaPlayer();
    private PLMediaPlayer.OnCompletionListener onCompletionListener;
    private PLMediaPlayer.OnErrorListener onErrorListener;
    private IMediaController mediaController;
    private View bufferingIndicator;
    private boolean startOnPrepared = true;
    private boolean prepared, playing, startRequested;
    private long duration, position, startedAt;
    private final Runnable completion = () -> {
        playing = false;
        position = duration;
        if (onCompletionListener != null) onCompletionListener.onCompletion(player);
    };

    public PLVideoTextureView(Context context) {
        super(context);
    }

    public PLVideoTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAVOptions(AVOptions options) {
        startOnPrepared = options.getInteger(AVOptions.KEY_START_ON_PREPARED, 1) != 0;
    }

    public void setBufferingIndicator(View view) {
        bufferingIndicator = view;
    }

    public void setMediaController(IMediaController controller) {
        mediaController = controller;
        controller.setMediaPlayer(this);
        controller.setAnchorView(getParent() instanceof View ? (View) getParent() : this);
    }

    public void setOnCompletionListener(PLMediaPlayer.OnCompletionListener listener) {
        onCompletionListener = listener;
    }

    public void setOnErrorListener(PLMediaPlayer.OnErrorListener listener) {
        onErrorListener = listener;
    }

    /** The stand-in reports no stream info. */
    public void setOnInfoListener(PLMediaPlayer.OnInfoListener listener) {
    }

    /** The stand-in decodes no frames, so the size never changes. */
    public void setOnVideoSizeChangedListener(PLMediaPlayer.OnVideoSizeChangedListener listener) {
    }

    /** Nothing is drawn, so there is nothing to rotate. */
    public void setDisplayOrientation(int degrees) {
    }

    public void setVideoPath(String path) {
        removeCallbacks(completion);
        prepared = playing = false;
        position = 0;
        if (bufferingIndicator != null) bufferingIndicator.setVisibility(VISIBLE);
        post(() -> {
            if (bufferingIndicator != null) bufferingIndicator.setVisibility(GONE);
            if (TextUtils.isEmpty(path)) {
                if (onErrorListener != null) onErrorListener.onError(player, PLMediaPlayer.ERROR_CODE_INVALID_URI);
                return;
            }
            duration = readDuration(path);
            prepared = true;
            if (startOnPrepared || startRequested) start();
        });
    }

    private static long readDuration(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path, new HashMap<String, String>());
            String d = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return d == null ? 0 : Long.parseLong(d);
        } catch (RuntimeException e) {
            return 0;
        }
    }

    @Override
    public void start() {
        if (!prepared) {
            startRequested = true;
            return;
        }
        if (playing) return;
        playing = true;
        startedAt = SystemClock.uptimeMillis();
        if (duration > 0) postDelayed(completion, Math.max(0, duration - position));
    }

    @Override
    public void pause() {
        startRequested = false;
        if (!playing) return;
        position = getCurrentPosition();
        playing = false;
        removeCallbacks(completion);
    }

    public void stopPlayback() {
        pause();
        prepared = false;
        position = 0;
    }

    @Override
    public void seekTo(long pos) {
        boolean wasPlaying = playing;
        pause();
        position = Math.max(0, duration > 0 ? Math.min(pos, duration) : pos);
        if (wasPlaying) start();
    }

    @Override
    public long getCurrentPosition() {
        if (!playing) return position;
        long now = position + SystemClock.uptimeMillis() - startedAt;
        return duration > 0 ? Math.min(now, duration) : now;
    }

    @Override
    public long getDuration() {
        return duration;
    }

    @Override
    public boolean isPlaying() {
        return playing;
    }

    @Override
    public int getBufferPercentage() {
        // Always 100, because nothing is streamed; PLDroid reports how much is actually buffered.
        return 100;
    }

    @Override
    public boolean canPause() {
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN && mediaController != null) {
            if (mediaController.isShowing()) mediaController.hide();
            else mediaController.show();
        }
        return true;
    }
}
