/*
 * Header card for an activity. It shows an estimated live player count, a background-music toggle
 * and two banner images. bind() refreshes the count (at most every 30 seconds), sets up the music
 * button and starts playback, and loads the banners. The host calls onHostResume() to restart
 * music and refresh the count, and release() to stop the player. The music choice is saved in
 * Prefs, so it survives new header instances.
 */
package com.minovex.business.activities.adapter;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.minovex.business.activities.ActivityImageLoader;
import com.minovex.business.activities.entities.ActivitiesEntity;
import com.minovex.common.adapter.item.BindingItem;
import com.minovex.common.share.MusicPlayer;
import com.minovex.common.share.NumberHighlighter;
import com.minovex.databinding.HeaderMusicBaseBinding;
import com.minovex.library.base.Prefs;
import com.minovex.library.base.TimeUtils;
import com.paintitfunny.colorbynumber.R;

import io.reactivex.disposables.Disposable;

public class ActivitiesHeaderItem extends BindingItem {

    public final ActivitiesEntity entity;

    private MusicPlayer musicPlayer;
    /**
     * Read from Prefs with default true, so music is on until the user turns it off.
     */
    private boolean musicOn;
    private HeaderMusicBaseBinding headerBinding;
    private Disposable disposable;
    /**
     * Used to ignore toggle taps that come within one second of the last accepted one.
     */
    private long lastToggleTime = 0;
    /**
     * Starts at 0, so the first call always computes a count.
     */
    private long lastCountUpdate;


    public ActivitiesHeaderItem(ActivitiesEntity entity) {
        this.entity = entity;
        musicOn = Prefs.getBoolean("is_music_a", true);
    }

    @Override
    public void bind(ViewDataBinding binding, int position) {
        headerBinding = (HeaderMusicBaseBinding) binding;
        updatePlayerCount(headerBinding.curPlayerCount);
        setupMusicButton(headerBinding.musicView);
        loadBanners(headerBinding.headerBg, headerBinding.headerBgGif);

    }

    @Override
    public void recycle(ViewDataBinding binding) {
        if (disposable != null) {
            disposable.dispose();

        }
    }

    @Override
    public int getViewType() {
        return R.layout.item_activities_header;
    }

    private void updatePlayerCount(TextView countView) {
        // With no base count configured, the count view is hidden.
        if (entity.peopleCount <= 0) {
            countView.setVisibility(View.GONE);
            return;
        }
        long curTime = System.currentTimeMillis();
        // Within 30 seconds of the last computation, the text already shown is left unchanged.
        if (curTime - lastCountUpdate > 30000) {
            // Estimated player count, varied by the minute of the day plus a random factor
            long todayStart = TimeUtils.getDayStart(curTime) / (60 * 1000);
            long curMin = curTime / (60 * 1000) - todayStart;
            long curCount;
            // The curve is continuous over the day. From minute 240 to 1200, the count rises from
            // peopleCount/6 by peopleCount/1152 per minute; 960 minutes later that is 1/6+5/6 =
            // peopleCount. After minute 1200 it falls by peopleCount/576 per minute. Each value is
            // then scaled by a random factor between 0.9 and 1.1.
            if (curMin > 240 && curMin <= 20 * 60) {
                curCount = (long) ((entity.peopleCount / 6f + entity.peopleCount / (12 * 12 * 8f) * (curMin - 240)) * (0.9 + Math.random() * 0.2));
            } else if (curMin < 0 || curMin > 240) {
                curCount = (long) ((entity.peopleCount - entity.peopleCount / (6 * 12 * 8f) * (curMin - 1200)) * (0.9 + Math.random() * 0.2));
            } else {
                // Covers minutes 0–240 and continues the evening decline: 1 - 240/576 ≈ 0.58 of
                // peopleCount at midnight, falling to 1 - 480/576 = 1/6 at minute 240.
                curCount = (long) ((entity.peopleCount - (entity.peopleCount / (6 * 12 * 8f) * (curMin + 240))) * (0.9 + Math.random() * 0.2));
            }

            lastCountUpdate = curTime;
            // Insert thousands separators
            String s = String.valueOf(curCount);
            StringBuilder grouped = new StringBuilder();
            // mod is the position after which the first comma goes. For "1234567", mod is 0 and
            // commas follow positions 0 and 3, giving "1,234,567". For "12345", mod is 1, giving
            // "12,345". The last digit is appended after the loop, so no trailing comma appears.
            int mod = (s.length() - 1) % 3;
            for (int i = 0; i < s.length() - 1; i++) {
                grouped.append(s.charAt(i));
                if (mod == i % 3) {
                    grouped.append(',');

                }
            }
            grouped.append(s.charAt(s.length() - 1));
            String countString = grouped.toString();
            NumberHighlighter.highlightNumbers(countView,
                    countView.getContext().getString(R.string.cur_player_count, countString),
                    0xFF2BA3ED);

        }
    }

    private void setupMusicButton(View musicBtn) {
        if (TextUtils.isEmpty(entity.musicUrl)) {
            musicBtn.setVisibility(View.GONE);
        } else {
            musicBtn.setVisibility(View.VISIBLE);
            musicBtn.setActivated(musicOn);
            musicBtn.setOnClickListener(v -> toggleMusic(musicBtn, v));
            // Created lazily once and reused across rebinds; onHostResume() and release() depend
            // on it existing.
            if (musicPlayer == null) {
                musicPlayer = new MusicPlayer();
            }
            // Plays on every bind, but playMusic() does nothing while music is switched off.
            playMusic(musicBtn.getContext());
        }


    }

    private void toggleMusic(View musicBtn, View v) {
        long curStamp = System.currentTimeMillis();
        // Taps within 1000 ms of the last accepted toggle are dropped entirely, with no state
        // change.
        if (curStamp - lastToggleTime < 1000) {
            return;
        }
        lastToggleTime = curStamp;
        musicOn = !musicOn;
        Prefs.putBoolean("is_music_a", musicOn);
        if (musicOn) {
            playMusic(v.getContext());
        } else {
            stopMusic();

        }
        musicBtn.setActivated(musicOn);
    }

    private void loadBanners(ImageView topBg, ImageView topGif) {
        // Cancels an earlier animated banner load before starting a new one.
        if (disposable != null) {
            disposable.dispose();
        }
        ActivityImageLoader.loadImage(topBg,
                entity.UIData == null ? "" : entity.UIData.topBanner,
                R.drawable.ic_activities_header_def_bg);
        disposable = ActivityImageLoader.loadImage(topGif,
                entity.UIData == null ? "" : entity.UIData.topBannerGif, 0);
    }

    public void onHostResume(Context context) {
        // A non-null player means the music button was set up with a URL during an earlier bind.
        if (musicOn && musicPlayer != null && !TextUtils.isEmpty(entity.musicUrl)) {
            playMusic(context);
        }
        if (headerBinding != null && headerBinding.curPlayerCount != null) {
            updatePlayerCount(headerBinding.curPlayerCount);

        }
    }

    @Override
    public void release() {
        stopMusic();
    }

    /**
     * Callers must make sure musicPlayer exists. bind creates it before calling here,
     * onHostResume() checks it, and toggles can only come from a button that bind has set up.
     */
    private void playMusic(Context context) {
        if (musicOn) {
            musicPlayer.play(context, Uri.parse(entity.musicUrl), true);
        }
    }

    private void stopMusic() {
        if (musicPlayer != null) {
            musicPlayer.stop();
        }
    }


}
