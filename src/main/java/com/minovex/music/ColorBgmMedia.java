/*
 * Plays one looping background track from a raw resource through a lazily created singleton,
 * tracking a small state machine in state. start resolves the track through MusicResources,
 * replaces any existing MediaPlayer through installMediaPlayer, and plays only from None or
 * PauseBeforePlaying. pause, resume and stop move between the State values; audio focus is
 * requested whenever playback starts and abandoned on pause or teardown. A pause issued before
 * start is remembered, so the later start begins paused. Err is left only through stop, which
 * releases the player and returns to None.
 */
package com.minovex.music;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;

import com.debug.log.Logger;
import com.minovex.App;
import com.minovex.log.AppLog;

import java.util.Timer;

public class ColorBgmMedia {
    private static ColorBgmMedia instance;

    private MediaPlayer mediaPlayer;
    private Timer timer;

    public static ColorBgmMedia getInstance() {
        if (instance == null) {
            instance = new ColorBgmMedia();
        }
        return instance;
    }

    private State state;
    private AudioManager audioManager;
    /**
     * The one listener for every request and abandon, as focus is given back by listener.
     */
    private final AudioManager.OnAudioFocusChangeListener focusChangeListener =
            new AudioManager.OnAudioFocusChangeListener() {
                @Override
                public void onAudioFocusChange(int focusChange) {
                }
            };
    /**
     * Null until decided: false when the constructor found no AudioManager, otherwise set to true
     * on the first isAudioAvailable call.
     */
    private Boolean audioAvailable;

    private ColorBgmMedia() {
        state = State.None;
        audioManager = (AudioManager) App.getInstance().getSystemService(Context.AUDIO_SERVICE);
        if (audioManager == null) {
            audioAvailable = false;
        }
    }

    public boolean isAudioAvailable() {
        if (audioAvailable == null) {
            audioAvailable = true;
        }
        return audioAvailable;
    }

    public boolean start(String uriStr) {
        Logger.log("ColorBgm", "call start curState=" + state.name());
        // 0 means the URI path has no bundled track, so the state becomes Err and nothing plays.
        int res = MusicResources.getRawResId(uriStr);
        if (res == 0) {
            state = State.Err;
            return false;
        }
        // installMediaPlayer releases any current player first, so a failed creation leaves no
        // player at all.
        if (!installMediaPlayer(res)) {
            state = State.Err;
            return false;
        }

        mediaPlayer.setLooping(true);

        // Only None and PauseBeforePlaying lead to playback; from Playing, PauseOnPlaying or Err
        // the new player stays unstarted and the state becomes Err.
        if (state.equals(State.None)) {
            try {
                mediaPlayer.start();
                state = State.Playing;
                requestAudioFocus();
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                uninstallMediaPlayer();
                AppLog.report(e, false, true);
                state = State.Err;
                return false;
            }
        } else if (state.equals(State.PauseBeforePlaying)) {
            try {
                // Starting and then pausing at once honours a pause requested before start,
                // leaving a paused player that resume can restart; focus is requested and then
                // abandoned to match.
                mediaPlayer.start();
                requestAudioFocus();
                mediaPlayer.pause();
                abandonAudioFocusForPause();
                state = State.PauseOnPlaying;
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                uninstallMediaPlayer();
                AppLog.report(e, false, true);
                state = State.Err;
                return false;
            }
        } else {
            state = State.Err;
            return false;
        }
    }

    public boolean stop() {
        Logger.log("ColorBgm", "call stop curState=" + state.name());
        uninstallMediaPlayer();
        state = State.None;
        return true;
    }

    public boolean pause() {
        Logger.log("ColorBgm", "call pause curState=" + state.name());
        // From Playing it pauses and gives up focus; from None it records the request as
        // PauseBeforePlaying; from Err it fails; states that are already paused return true
        // unchanged.
        if (state.equals(State.Playing)) {
            // Playing with no player is reported and returns false, leaving the state as Playing.
            if (mediaPlayer == null) {
                AppLog.report(new RuntimeException("state err"),false,true);
                return false;
            }else{
                mediaPlayer.pause();
                abandonAudioFocusForPause();
                state = State.PauseOnPlaying;
                return true;
            }
        } else if (state.equals(State.Err)) {
            return false;
        } else if (state.equals(State.None)) {
            state = State.PauseBeforePlaying;
            return true;
        }

        return true;
    }

    public boolean resume() {
        Logger.log("ColorBgm", "call resume curState=" + state.name());
        if (state.equals(State.None)) {
            return true;
        } else if (state.equals(State.Playing)) {
            return true;
        } else if (state.equals(State.PauseBeforePlaying)) {
            // Returning to None cancels the deferred pause, so the next start plays normally.
            state = State.None;
            return true;
        } else if (state.equals(State.PauseOnPlaying)) {
            if (mediaPlayer != null) {
                try {
                    mediaPlayer.start();
                    state = State.Playing;
                    requestAudioFocus();
                    return true;
                } catch (Exception e) {
                    AppLog.report(new RuntimeException("state err"), false, true);
                    e.printStackTrace();
                    state = State.Err;
                    return true;
                }
            } else {
                state = State.Err;
                return false;
            }
        } else {
            state = State.Err;
            return false;
        }
    }

    private boolean installMediaPlayer(int res) {
        // Releasing first keeps at most one player alive.
        uninstallMediaPlayer();
        if (res == 0) {
            return false;
        }
        Logger.log("ColorBgm", "installMediaPlayer bgm=" + res);
        try {
            // MediaPlayer.create returns a prepared player or null on failure; the null check
            // below turns either that or an exception into false.
            mediaPlayer = MediaPlayer.create(App.getInstance(), res);
            if (Build.VERSION.SDK_INT >= 21) {
                AudioAttributes audioAttributes =
                        new AudioAttributes.Builder()
                                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                                .setUsage(AudioAttributes.USAGE_GAME)
                                .setLegacyStreamType(AudioManager.STREAM_MUSIC)
                                .build();
                mediaPlayer.setAudioAttributes(audioAttributes);
            }
        } catch (Exception e) {
            e.printStackTrace();
            AppLog.report(e, false, true);
        }

        return mediaPlayer != null;
    }

    private void uninstallMediaPlayer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (mediaPlayer != null) {
            Logger.log("ColorBgm", "uninstallMediaPlayer");
            try {
                // Focus is abandoned after stopping and before release; if any step throws, the
                // reference is still cleared below so that player is not used again.
                mediaPlayer.stop();
                abandonAudioFocus();
                mediaPlayer.release();
                onMediaReleased();
            } catch (Exception e) {
                e.printStackTrace();
                AppLog.report(e, false, true);
            }
            mediaPlayer = null;
        }
    }

    private void onMediaReleased() {

    }

    /**
     * PauseBeforePlaying marks a pause requested while nothing had started; PauseOnPlaying marks a
     * player paused after it started.
     */
    public enum State {
        None, Playing, PauseOnPlaying, PauseBeforePlaying, Err;
    }

    private void requestAudioFocus() {
        updateAudioFocus(true);
    }
    private void abandonAudioFocus() {
        updateAudioFocus(false);
    }
    private void abandonAudioFocusForPause() {
        updateAudioFocus(false);
    }
    /**
     * Below O the stream-based calls are used, and from O on an AudioFocusRequest. The listener
     * ignores focus changes, so losing focus does not pause playback here.
     */
    private void updateAudioFocus(boolean get) {
        if (get) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                audioManager.requestAudioFocus(focusChangeListener, AudioManager.STREAM_MUSIC,
                        AudioManager.AUDIOFOCUS_GAIN);
            } else {
                AudioFocusRequest focusRequest =
                        new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
                                .setWillPauseWhenDucked(true)
                                .setOnAudioFocusChangeListener(focusChangeListener)
                                .build();
                audioManager.requestAudioFocus(focusRequest);
            }
        } else {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                audioManager.abandonAudioFocus(focusChangeListener);
            } else {
                // Abandoning builds a new request with the same gain, ducking flag and listener
                // rather than reusing the one built when focus was requested.
                AudioFocusRequest focusRequest =
                        new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
                                .setWillPauseWhenDucked(true)
                                .setOnAudioFocusChangeListener(focusChangeListener)
                                .build();
                audioManager.abandonAudioFocusRequest(focusRequest);
            }
        }
    }
}
