/*
 * Drives a playback control bar for an IMediaController.MediaPlayerControl, built from the
 * platform's own media_controller layout and drawables looked up by name. setAnchorView inflates
 * that layout into this view and makes it the content of a PopupWindow; show places the popup at
 * the bottom, and hide dismisses it. A Handler runs two messages: 1 hides the bar after a timeout,
 * and 2 refreshes progress each second while the bar is shown and no drag is under way.
 * setAnchorView and setMediaPlayer must run before show, which uses the popup content and player
 * without null checks.
 */
package com.app.lorrera.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pili.pldroid.player.IMediaController;

import java.util.Locale;

/**
 * A view that contains application controls for MediaPlayer.
 */
public class MediaControllerView extends FrameLayout implements IMediaController {

    /**
     * Framework ids resolved by name once, when the class loads. Each control later found with
     * them is null-checked before use.
     */
    private static final int pauseDrawableId = Resources.getSystem().getIdentifier("ic_media_pause", "drawable", "android");
    private static final int playDrawableId = Resources.getSystem().getIdentifier("ic_media_play", "drawable", "android");
    private static final int layoutId = Resources.getSystem().getIdentifier("media_controller", "layout", "android");
    private static final int prevButtonId = Resources.getSystem().getIdentifier("prev", "id", "android");
    private static final int ffwdButtonId = Resources.getSystem().getIdentifier("ffwd", "id", "android");
    private static final int nextButtonId = Resources.getSystem().getIdentifier("next", "id", "android");
    private static final int rewButtonId = Resources.getSystem().getIdentifier("rew", "id", "android");
    private static final int pauseButtonId = Resources.getSystem().getIdentifier("pause", "id", "android");
    private static final int progressId = Resources.getSystem().getIdentifier("mediacontroller_progress", "id", "android");
    private static final int timeId = Resources.getSystem().getIdentifier("time", "id", "android");
    private static final int currentTimeId = Resources.getSystem().getIdentifier("time_current", "id", "android");
    /**
     * Static, so it is shared by every instance: setAnchorView(null) on any one of them sets it to
     * 0, and show then schedules no auto-hide for any instance.
     */
    private static int hideDelay = 3000;
    private Context context;
    private PopupWindow popup;
    private View anchor;
    private ProgressBar progressBar;
    private TextView durationText;
    private TextView currentTimeText;
    private View root;
    private ImageButton nextButton;
    private ImageButton prevButton;
    private ImageButton rewButton;
    private ImageButton ffwdButton;
    private ImageButton pauseButton;
    private boolean skipEnabled;
    /**
     * Message 1 hides the bar. Message 2 syncs progress and reschedules itself for the next whole
     * second of playback: at 12,345 ms it waits 1000 − 345 = 655 ms, so the text ticks at 13,000.
     * The chain stops while seeking or hidden.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    hide();
                    break;
                case 2:
                    long pos = syncProgress();
                    if (!seeking && showing) {
                        msg = obtainMessage(2);
                        sendMessageDelayed(msg, 1000 - (pos % 1000));
                        updatePlayPauseIcon();
                    }
                    break;
            }
        }
    };
    private IMediaController.MediaPlayerControl player;
    private boolean showing;
    private boolean seeking;
    private long duration;
    private int animationStyle;
    private OnShownListener onShownListener;
    private OnHiddenListener onHiddenListener;
    /**
     * When true, dragging the seek bar seeks during the drag, debounced; when false, the seek
     * happens only on release.
     */
    private boolean instantSeeking = true;
    private Runnable seekRunnable;
    private AudioManager audioManager;
    private boolean embedded = false;
    private boolean progressDisabled = false;
    private OnClickListener mPauseListener = new OnClickListener() {
        public void onClick(View v) {
            togglePlayPause();
            show(hideDelay);
        }
    };
    private SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {
        public void onStartTrackingTouch(SeekBar bar) {
            // The one-hour timeout of 3,600,000 ms keeps the bar up for the whole drag, and
            // removing message 2 stops the timer from moving the thumb under the finger.
            seeking = true;

            show(3600000);

            // Remove updating time as user may conflict
            handler.removeMessages(2);

            if (instantSeeking) {
                audioManager.setStreamMute(AudioManager.STREAM_MUSIC, true);
            }
        }

        public void onProgressChanged(SeekBar bar, int progress, boolean fromuser) {
            if (!fromuser) {
                // We're not interested in programmatically generated changes to
                // the progress bar's position.
                return;
            }

            // Progress runs on a 0–1000 scale (setMax at bindControls), using the duration stored
            // by the last syncProgress. Example: duration 200,000 ms and progress 250 give 50,000
            // ms, shown as "00:50". Until a sync has run, duration is 0 and every target is 0.
            long newposition = (duration * progress) / 1000L;
            String time = formatTime(newposition);

            if (instantSeeking) {
                // Debounce: each change cancels the pending seek and schedules a new one 200 ms
                // later, so only a position held for 200 ms reaches the player.
                handler.removeCallbacks(seekRunnable);
                seekRunnable = new Runnable() {
                    @Override
                    public void run() {
                        player.seekTo(newposition);
                    }
                };
                handler.postDelayed(seekRunnable, 200);
            }
            if (currentTimeText != null) {
                currentTimeText.setText(time);
            }
        }

        public void onStopTrackingTouch(SeekBar bar) {
            if (!instantSeeking) {
                // In non-instant mode, this is the only seek of the drag, taken from the thumb's
                // final position.
                player.seekTo((duration * bar.getProgress()) / 1000L);
            }
            show(hideDelay);
            // Ensure that updating time is enabled
            handler.removeMessages(2);
            // Unmute audio when user stops dragging the seek bar
            audioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
            seeking = false;
            // Progress updates resume one second after release, giving the seek time to land
            // before the thumb is synced again.
            handler.sendEmptyMessageDelayed(2, 1000);
        }
    };
    private OnClickListener rewindClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Rewind duration for SeekBar and VideoView
            long pos = player.getCurrentPosition();
            // Rewinds by 5 s from the player's current position; fast-forward below adds 15 s.
            // Both refresh the bar right away instead of waiting for the next tick.
            pos -= 5000; // milliseconds
            player.seekTo(pos);
            syncProgress();
            show(hideDelay);
        }
    };
    private OnClickListener ffwdClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Fast forward duration length for SeekBar and VideoView
            long pos = player.getCurrentPosition();
            pos += 15000; // milliseconds
            player.seekTo(pos);
            syncProgress();
            show(hideDelay);
        }
    };

    /**
     * embedded is never set to true in this class and initContext always returns true, so every
     * instance creates a popup here.
     */
    public MediaControllerView(Context context) {
        super(context);
        if (!embedded && initContext(context)) {
            initPopup();
        }
    }

    /**
     * Creates a new MediaControllerView with optional fast-forward and rewind buttons.
     *
     * @param context         the context
     * @param playbackButtons whether the fast-forward and rewind buttons are shown
     * @param disableProgress whether the progress bar is disabled
     */
    public MediaControllerView(Context context, boolean playbackButtons, boolean disableProgress) {
        this(context);
        // Overrides the true that initContext set. bindControls reads it only when setAnchorView
        // runs, so the value takes effect then.
        this.skipEnabled = playbackButtons;
        this.progressDisabled = disableProgress;
    }

    private boolean initContext(Context context) {
        this.skipEnabled = true;
        // Keeps the application context; the popup, the inflater and the AudioManager all come
        // from it.
        this.context = context.getApplicationContext();
        audioManager = (AudioManager) this.context.getSystemService(Context.AUDIO_SERVICE);
        return true;
    }

    @Override
    public void onFinishInflate() {
        // root is still null unless setAnchorView has already run, so an instance inflated from
        // XML binds its controls later, in setAnchorView.
        if (root != null) {
            bindControls(root);
        }
        super.onFinishInflate();
    }

    private void initPopup() {
        popup = new PopupWindow(context);
        // Not focusable and touchable outside, so the popup does not take focus and touches
        // outside it pass through; the default animation style applies until setAnimationStyle
        // changes it.
        popup.setFocusable(false);
        popup.setBackgroundDrawable(null);
        popup.setOutsideTouchable(true);
        animationStyle = android.R.style.Animation;
    }

    protected View createView() {
        // Inflating with this view as the parent attaches the layout to it and returns this view,
        // so root is the controller itself. That is why setAnchorView clears the children first.
        return ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(layoutId, this);
    }

    /**
     * Hides previous and next, shows rewind and fast-forward only when skipEnabled, and sets the
     * bar to a 0–1000 scale, disabled when progressDisabled. Views the layout lacks stay null.
     */
    private void bindControls(View root) {
        prevButton = (ImageButton) root.findViewById(prevButtonId);
        if (prevButton != null) {
            prevButton.setVisibility(View.GONE);
        }
        nextButton = (ImageButton) root.findViewById(nextButtonId);
        if (nextButton != null) {
            nextButton.setVisibility(View.GONE);
        }
        ffwdButton = (ImageButton) root.findViewById(ffwdButtonId);
        if (ffwdButton != null) {
            ffwdButton.setOnClickListener(ffwdClickListener);
            if (!embedded) {
                ffwdButton.setVisibility(skipEnabled ? View.VISIBLE : View.GONE);
            }
        }
        rewButton = (ImageButton) root.findViewById(rewButtonId);
        if (rewButton != null) {
            rewButton.setOnClickListener(rewindClickListener);
            if (!embedded) {
                rewButton.setVisibility(skipEnabled ? View.VISIBLE : View.GONE);
            }
        }
        pauseButton = (ImageButton) root.findViewById(pauseButtonId);
        if (pauseButton != null) {
            pauseButton.requestFocus();
            pauseButton.setOnClickListener(mPauseListener);
        }
        progressBar = (ProgressBar) root.findViewById(progressId);
        if (progressBar != null) {
            if (progressBar instanceof SeekBar) {
                SeekBar seeker = (SeekBar) progressBar;
                seeker.setOnSeekBarChangeListener(seekListener);
                seeker.setThumbOffset(1);
            }
            progressBar.setMax(1000);
            progressBar.setEnabled(!progressDisabled);
        }
        durationText = (TextView) root.findViewById(timeId);
        currentTimeText = (TextView) root.findViewById(currentTimeId);
    }

    public void setInstantSeeking(boolean seekWhenDragging) {
        this.instantSeeking = seekWhenDragging;
    }

    private void updatePauseButton() {
        try {
            // Only disables the pause button, for a player that cannot pause; nothing here enables
            // it again.
            if (pauseButton == null || player.canPause()) {
                return;
            }
            pauseButton.setEnabled(false);
        } catch (IncompatibleClassChangeError e) {
            // Ignored: the pause button stays enabled.
        }
    }

    public void setAnimationStyle(int animationStyle) {
        this.animationStyle = animationStyle;
    }

    public void setOnShownListener(OnShownListener l) {
        onShownListener = l;
    }

    public void setOnHiddenListener(OnHiddenListener l) {
        onHiddenListener = l;
    }

    /**
     * Returns 0 and leaves the views alone while seeking or before a player is set. Example:
     * 30,000 ms of 120,000 ms gives progress 250. The buffer percentage times 10 maps 0–100 onto
     * the same 0–1000 scale. The duration is kept for the seek listener.
     */
    private long syncProgress() {
        if (player == null || seeking) {
            return 0;
        }
        long position = player.getCurrentPosition();
        long duration = player.getDuration();
        if (progressBar != null) {
            if (duration > 0) {
                // Use long to avoid overflow
                long pos = 1000L * position / duration;
                progressBar.setProgress((int) pos);
            }
            int percent = player.getBufferPercentage();
            progressBar.setSecondaryProgress(percent * 10);
        }

        this.duration = duration;

        if (durationText != null) {
            durationText.setText(formatTime(this.duration));
        }
        if (currentTimeText != null) {
            currentTimeText.setText(formatTime(position));
        }
        return position;
    }

    /**
     * Example: 3,725,000 ms is 3725 s, shown as "01:02:05". 65,000 ms has no hours and is shown as
     * "01:05". Milliseconds are dropped.
     */
    private static String formatTime(long timeMs) {
        int totalSeconds = (int) (timeMs / 1000);

        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;

        if (hours > 0) {
            return String.format(Locale.US, "%02d:%02d:%02d", hours, minutes, seconds).toString();
        } else {
            return String.format(Locale.US, "%02d:%02d", minutes, seconds).toString();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Any touch restarts the hide timer and is consumed. Trackball events below also restart
        // it but are passed on.
        show(hideDelay);
        return true;
    }

    @Override
    public boolean onTrackballEvent(MotionEvent ev) {
        show(hideDelay);
        return false;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();
        // Play/pause keys toggle only on the first press (repeat count 0), so holding one does not
        // flip playback repeatedly. Its repeats fall through to the generic branch at the end.
        if (event.getRepeatCount() == 0 && (keyCode == KeyEvent.KEYCODE_HEADSETHOOK
                || keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE || keyCode == KeyEvent.KEYCODE_SPACE)) {
            togglePlayPause();
            show(hideDelay);
            if (pauseButton != null) {
                pauseButton.requestFocus();
            }
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_MEDIA_STOP) {
            // Media stop pauses rather than stops playback, so the position is kept.
            if (player.isPlaying()) {
                player.pause();
                updatePlayPauseIcon();
            }
            return true;
        }
        // Back and menu only hide the bar and are consumed, so they do not go on to the window
        // underneath.
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU) {
            hide();
            return true;
        }
        show(hideDelay);
        return super.dispatchKeyEvent(event);
    }

    private void updatePlayPauseIcon() {
        if (root == null || pauseButton == null) {
            return;
        }
        // The icon shows the action a tap would take: pause while playing, play otherwise. It
        // needs both root and the pause button bound.
        if (player.isPlaying()) {
            pauseButton.setImageResource(pauseDrawableId);
        } else {
            pauseButton.setImageResource(playDrawableId);
        }
    }

    private void togglePlayPause() {
        if (player.isPlaying()) {
            player.pause();
        } else {
            player.start();
        }
        updatePlayPauseIcon();
    }

    @Override
    public void setAnchorView(View view) {
        anchor = view;
        // A null anchor sets the shared hideDelay to 0, which turns off auto-hide; the popup is
        // then placed relative to root in show.
        if(anchor == null){
            hideDelay = 0;
        }

        if (!embedded) {
            // Clears the earlier inflation so repeated calls do not stack copies of the layout in
            // this view.
            removeAllViews();
            root = createView();
            popup.setContentView(root);
            popup.setWidth(LayoutParams.MATCH_PARENT);
            popup.setHeight(LayoutParams.WRAP_CONTENT);
        }

        bindControls(root);
    }

    @Override
    public void setMediaPlayer(IMediaController.MediaPlayerControl player) {
        this.player = player;
        // The icon can update here only if setAnchorView has already bound the pause button.
        updatePlayPauseIcon();
    }

    @Override
    public void show() {
        show(hideDelay);
    }

    @Override
    public void show(int timeout) {
        // The popup setup runs only on the first show; later calls just refresh the icon, restart
        // progress updates and reset the hide timer. With an anchor, the popup sits at the bottom
        // with x equal to the anchor's left edge; without one, x stays 0.
        if (!showing) {
            if (anchor != null && anchor.getWindowToken() != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    anchor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                }
            }
            if (pauseButton != null) {
                pauseButton.requestFocus();
            }
            updatePauseButton();

            if (embedded) {
                setVisibility(View.VISIBLE);
            } else {
                int[] location = new int[2];

                if (anchor != null) {
                    anchor.getLocationOnScreen(location);
                    Rect anchorRect =
                            new Rect(location[0], location[1], location[0] + anchor.getWidth(), location[1]
                                    + anchor.getHeight());

                    popup.setAnimationStyle(animationStyle);
                    popup.showAtLocation(anchor, Gravity.BOTTOM, anchorRect.left, 0);
                } else {
                    Rect anchorRect =
                            new Rect(location[0], location[1], location[0] + root.getWidth(), location[1]
                                    + root.getHeight());

                    popup.setAnimationStyle(animationStyle);
                    popup.showAtLocation(root, Gravity.BOTTOM, anchorRect.left, 0);
                }
            }
            showing = true;

            if (onShownListener != null) {
                onShownListener.onShown();
            }
        }
        updatePlayPauseIcon();
        handler.sendEmptyMessage(2);
        // A timeout of 0 schedules no hide and leaves any pending hide in place. Any other value
        // replaces the pending hide.
        if (timeout != 0) {
            handler.removeMessages(1);
            Message msg = handler.obtainMessage(1);
            handler.sendMessageDelayed(msg, timeout);
        }
    }

    @Override
    public boolean isShowing() {
        return showing;
    }

    @Override
    public void hide() {

        if (showing) {
            if (anchor != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            }
            try {
                // Progress updates stop before dismissing. An IllegalArgumentException from
                // dismiss is swallowed so that showing is still cleared and the listener still
                // runs.
                handler.removeMessages(2);
                if (embedded) {
                    setVisibility(View.GONE);
                } else {
                    popup.dismiss();
                }
            } catch (IllegalArgumentException ex) {
            }
            showing = false;

            if (onHiddenListener != null) {
                onHiddenListener.onHidden();
            }
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        if (pauseButton != null) {
            pauseButton.setEnabled(enabled);
        }
        if (ffwdButton != null) {
            ffwdButton.setEnabled(enabled);
        }
        if (rewButton != null) {
            rewButton.setEnabled(enabled);
        }
        // A bar disabled at construction stays disabled. updatePauseButton runs after the buttons
        // are enabled, so a player that cannot pause keeps its pause button disabled.
        if (progressBar != null && !progressDisabled) {
            progressBar.setEnabled(enabled);
        }
        updatePauseButton();
        super.setEnabled(enabled);
    }

    /**
     * Called from show only on the hidden-to-shown change; OnHiddenListener is called from hide
     * only on the reverse change.
     */
    public interface OnShownListener {
        public void onShown();
    }

    public interface OnHiddenListener {
        public void onHidden();
    }
}
