/*
 * Plays one audio URI at a time through a single MediaPlayer kept for the object's life. play
 * works as a toggle: while sound is playing, a call stops it and returns without starting the new
 * URI. After release the player is null and every later call returns early, because only the
 * constructor creates a player.
 */
package com.app.lorrera.utils;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;

public class AudioPlayer {
    private MediaPlayer player;

    public AudioPlayer() {
        initPlayer();
    }

    private void initPlayer() {
        if (player == null) {
            player = new MediaPlayer();
        }
    }


    public void play(Activity activity, Uri uri, boolean isLoop) {
        if (player == null || activity == null || uri == null) {
            return;
        }
        try {
            if (player.isPlaying()) {
                stop();
                return;
            }
            // reset puts the player back in its idle state, including after the stop made on
            // completion, so setDataSource is allowed on every new play.
            player.reset();
            player.setDataSource(activity, uri);
            player.setLooping(isLoop);
            player.prepareAsync();
            player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    player.start();
                }
            });
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    stop();
                }
            });
        } catch (Exception e) {
            ToastUtils.showToast("播放异常:" + e.getLocalizedMessage());
            e.getLocalizedMessage();
        }
    }

    public void stop() {
        if (player != null) {
            player.stop();
        }
    }

    public void release() {
        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }
    }

}
