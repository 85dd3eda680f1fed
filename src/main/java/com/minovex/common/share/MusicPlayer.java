/*
 * Keeps at most one MediaPlayer in a field: play releases the old one first, and the error and
 * failure paths both end in releasePlayer.
 */
package com.minovex.common.share;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;

import com.debug.log.Logger;

/**
 * Plays one piece of music at a time, prepared asynchronously. A new play stops the previous one.
 */
public class MusicPlayer {
    private static final String TAG = "MusicPlayer";
    private MediaPlayer player;

    public void play(Context context, Uri uri, boolean loop) {
        stop();
        MediaPlayer mp = new MediaPlayer();
        player = mp;
        try {
            mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mp.setDataSource(context.getApplicationContext(), uri);
            mp.setLooping(loop);
            // Playback starts only once the async prepare completes.
            mp.setOnPreparedListener(MediaPlayer::start);
            mp.setOnErrorListener((p, what, extra) -> {
                Logger.warn(TAG, "play error " + what + "/" + extra);
                releasePlayer(p);
                // Returning true marks the error handled, so no completion callback follows.
                return true;
            });
            mp.prepareAsync();
        } catch (Exception e) {
            Logger.warn(TAG, "play failed: " + e);
            releasePlayer(mp);
        }
    }

    public void stop() {
        MediaPlayer mp = player;
        if (mp == null) {
            return;
        }
        try {
            // isPlaying can throw in some states; the catch lets release still run.
            if (mp.isPlaying()) {
                mp.stop();
            }
        } catch (IllegalStateException ignored) {
        }
        releasePlayer(mp);
    }

    private void releasePlayer(MediaPlayer mp) {
        mp.release();
        // Clears the field only if it still holds this player, so releasing another one keeps the
        // current player.
        if (player == mp) {
            player = null;
        }
    }
}
