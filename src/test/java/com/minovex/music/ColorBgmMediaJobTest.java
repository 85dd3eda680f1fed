/*
 * Tests ColorBgmMedia through ColorDrawActivity and its header button R.id.ivBgm. setUp makes
 * every ShadowMediaPlayer report a 60 s track and keeps each created MediaPlayer in player, so a
 * null player means playback never started. open launches the activity with the sample picture and
 * a "music" extra and waits until the tips view shows or the activity finishes. close destroys the
 * activity if a test has not already done so and stops the shared ColorBgmMedia instance, so a
 * track cannot carry into the next test.
 */
package com.minovex.music;

import static com.minovex.business.ScreenTestSupport.samplePicture;
import static com.minovex.business.ScreenTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.View;

import com.minovex.business.color.draw.ColorDrawActivity;
import com.minovex.business.setting.SettingPrefs;
import com.paintitfunny.colorbynumber.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowMediaPlayer;



/**
 * An artwork's background music on the colouring page (the "music" extra): a bundled track
 * plays once the picture shows and the header button pauses and resumes it; a track the app
 * doesn't bundle plays nothing and shows no button.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ColorBgmMediaJobTest {

    /**
     * The music extra for the playing tests; only its exact string matters.
     */
    private static final String TRACK = "https://cdn.example.org/paintByNumber/9ce0942c7f9268b2d7fde5d95b3ad33d.mp3?v=2";

    private ActivityController<ColorDrawActivity> controller;
    private MediaPlayer player;

    @Before
    public void setUp() {
        // MediaInfo(60000, 0) gives any data source a 60000 ms duration and no preparation delay,
        // so the player can prepare and start.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        // Captures the player ColorBgmMedia creates; it stays null when nothing is created.
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> player = mediaPlayer);
    }

    @After
    public void close() {
        // bundledTrackPlaysAndTheButtonPausesAndResumesIt destroys the activity itself, so a
        // second destroy is skipped.
        if (controller != null && !controller.get().isDestroyed()) {
            controller.pause().stop().destroy();
        }
        // ColorBgmMedia is a single shared instance that outlives the activity, so it is stopped
        // separately.
        ColorBgmMedia.getInstance().stop();
    }

    private ColorDrawActivity open(String music) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ColorDrawActivity.class)
                .putExtra("id", samplePicture()).putExtra("color_type", 1).putExtra("size_type", 1)
                .putExtra("music", music);
        // setup() drives the activity through create, start and resume.
        controller = Robolectric.buildActivity(ColorDrawActivity.class, intent).setup();
        ColorDrawActivity activity = controller.get();
        waitFor(() -> activity.isFinishing() || activity.findViewById(R.id.tipsView).getVisibility() == View.VISIBLE);
        // Fails if the activity finished instead of showing the picture.
        assertFalse(activity.isFinishing());
        return activity;
    }

    @Test
    public void bundledTrackPlaysAndTheButtonPausesAndResumesIt() throws Exception {
        ColorDrawActivity activity = open(TRACK);
        View button = activity.findViewById(R.id.ivBgm);

        assertEquals(View.VISIBLE, button.getVisibility());
        // The selected state marks the button as playing.
        assertTrue(button.isSelected());
        assertNotNull(player);
        assertTrue(player.isPlaying());
        assertTrue(player.isLooping());

        button.performClick();
        assertFalse(button.isSelected());
        assertFalse(player.isPlaying());
        // audioManager is private, so it is read by reflection; renaming that field breaks this
        // test.
        java.lang.reflect.Field field = ColorBgmMedia.class.getDeclaredField("audioManager");
        field.setAccessible(true);
        ShadowAudioManager audio = shadowOf((AudioManager) field.get(ColorBgmMedia.getInstance()));
        // The same listener in the last focus request and the last abandon shows that pausing gave
        // the audio focus back.
        assertSame("the focus taken is given back",
                audio.getLastAudioFocusRequest().audioFocusRequest.getOnAudioFocusChangeListener(),
                audio.getLastAbandonedAudioFocusRequest().getOnAudioFocusChangeListener());

        button.performClick();
        assertTrue(button.isSelected());
        assertTrue(player.isPlaying());

        controller.pause().stop().destroy();
        // END is the state ShadowMediaPlayer enters after release(), so destroying the activity
        // releases the player.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
    }

    @Test
    public void soundsSwitchedOffInTheSettingsPlayNothing() throws Exception {
        // Sounds set to 0 must hide the button and keep any player from being created.
        SettingPrefs.setSounds(0);
        ColorDrawActivity activity = open(TRACK);

        assertEquals(View.GONE, activity.findViewById(R.id.ivBgm).getVisibility());
        assertNull(player);
    }

    @Test
    public void trackNotBundledPlaysNothing() throws Exception {
        // A URL the app has no track for.
        ColorDrawActivity activity = open("https://cdn.example.org/paintByNumber/unknown.mp3");

        assertEquals(View.GONE, activity.findViewById(R.id.ivBgm).getVisibility());
        assertNull(player);
    }
}
