/*
 * Drives SettingActivity under Robolectric, with StubGameServer started and the app start marked
 * before each test. Every test builds a new screen and idles the main looper before reading any
 * views. The switch test clicks rows, then checks both SettingPrefs and a second instance of the
 * screen. The logout tests store or clear the cloud_user_id preference before opening the screen.
 * The last test reaches the screen from My Works with a real tap, then drains started intents with
 * next() to check each row.
 */
package com.minovex.business.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.minovex.business.ScreenTestSupport.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CompoundButton;

import com.minovex.App;
import com.minovex.business.main.MainActivity;
import com.minovex.business.rateus.RateUsDialog;
import com.minovex.business.self.mywork.SelfFragment;
import com.minovex.cloud.user.CloudUserHelper;
import com.minovex.library.base.Prefs;
import com.minovex.server.StubGameServer;
import com.paintitfunny.colorbynumber.R;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import com.minovex.ui.dialog.LogoutConfirmDialog;

/**
 * The settings screen: switch rows write their preferences and show them again on the next
 * visit; the logout row (shown only with a user) asks for confirmation, then ends the user.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingJobTest {

    @Before
    public void setUp() {
        StubGameServer.start();
        // the start counts as made, as SplashActivity marks it (another first screen ends the process)
        ((App) RuntimeEnvironment.getApplication()).markExitStarted();
    }

    private static SettingActivity open() {
        // Runs the activity through create, start and resume; each call makes a new instance,
        // which is how a later visit is simulated.
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // Idling runs any work the screen posted while starting, so the assertions see its settled
        // state.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void switchesPersistAcrossVisits() {
        SettingActivity first = open();
        CompoundButton sounds = first.findViewById(R.id.swSounds);
        CompoundButton hidden = first.findViewById(R.id.swHidden);
        CompoundButton achieve = first.findViewById(R.id.swAchieve);
        assertTrue("sounds are on by default", sounds.isChecked());
        assertFalse(hidden.isChecked());
        // One click flips each switch: sounds goes from on to off (stored as 0), hidden from off
        // to on (stored as 1), and achieve to on. The asserts straight after show each write is
        // done within the click.
        sounds.performClick();
        hidden.performClick();
        achieve.performClick();
        assertEquals(0, SettingPrefs.getSounds());
        assertEquals(1, SettingPrefs.getHidden());
        assertTrue(SettingPrefs.isAchieve());

        // A fresh instance has to read the stored values back, so its switches must show the
        // flipped states and not the defaults.
        SettingActivity again = open();
        assertFalse(((CompoundButton) again.findViewById(R.id.swSounds)).isChecked());
        assertTrue(((CompoundButton) again.findViewById(R.id.swHidden)).isChecked());
        assertTrue(((CompoundButton) again.findViewById(R.id.swAchieve)).isChecked());
    }

    @Test
    public void logoutRowHiddenWithoutUser() {
        // With the id cleared there is no user, so the logout row has to be GONE.
        Prefs.putString("cloud_user_id", null);
        assertEquals(View.GONE, open().findViewById(R.id.tvLogout).getVisibility());
    }

    @Test
    public void confirmedLogoutEndsTheUser() throws Exception {
        Prefs.putString("cloud_user_id", "u_stub");
        SettingActivity activity = open();
        View logout = activity.findViewById(R.id.tvLogout);
        assertEquals(View.VISIBLE, logout.getVisibility());

        logout.performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        // tv_leave is the confirming button of the logout dialog.
        confirm.findViewById(R.id.tv_leave).performClick();
        // Logout completes asynchronously, so this loop sleeps real time and advances the looper
        // in 20 ms steps. It stops when the id becomes null, or after 200 rounds (about 4 s).
        for (int i = 0; i < 200 && CloudUserHelper.getUserId() != null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        assertNull(CloudUserHelper.getUserId());
        assertFalse(confirm.isShowing());
        assertEquals(View.GONE, logout.getVisibility());
        // The logout_hint toast is the visible sign that the user was ended.
        assertEquals(activity.getString(R.string.logout_hint), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cancelledLogoutKeepsTheUser() {
        Prefs.putString("cloud_user_id", "u_stub");
        SettingActivity activity = open();
        activity.findViewById(R.id.tvLogout).performClick();
        // tv_continue cancels here, so nothing is awaited and the stored id must be unchanged.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_continue).performClick();
        assertEquals("u_stub", CloudUserHelper.getUserId());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tvLogout).getVisibility());
    }

    /** The next started intent, opened or not, whose text holds the given part; others are dropped. */
    private static String next(Application app, String part) {
        Intent intent;
        // Consumes started intents in order, and non-matching ones are gone for good, so later
        // calls can't see them. On a match it returns the searched text so the caller can compare
        // it with assertEquals, and it returns null when the queue runs out.
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            // toUri(0) flattens action, data and component into one string, so either a class name
            // or a url fragment can match.
            if (intent.toUri(0).contains(part)) {
                return part;
            }
        }
        return null;
    }

    /** Opened from My Works' settings button, each row tapped through the window reaches its handler. */
    @Test
    public void eachRowTappedReachesItsHandler() throws Exception {
        Prefs.putString("cloud_user_id", "u_stub");
        MainActivity main = startMain();
        // Selecting tab index 2 without a scroll animation brings up SelfFragment, which the next
        // line waits for.
        main.selectTabWithScroll(2, false);
        SelfFragment self = await(() -> findFragment(main, SelfFragment.class));
        // The fragment's view can still be null, so the lookup yields null and await keeps polling
        // until the gear exists.
        View gear = await(() -> self.getView() == null ? null : self.getView().findViewById(R.id.iv_setting));
        settle(500);
        tap(main, gear);
        Application app = main.getApplication();
        // Robolectric only records started activities, so the intent the tap produced is taken and
        // used to build SettingActivity by hand.
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class, nextStarted(app, SettingActivity.class))
                .setup().get();
        settle(500);

        tap(setting, setting.findViewById(R.id.clearCache));
        // The cache row starts ClearCacheActivity, found by its class name in the intent.
        assertEquals(ClearCacheActivity.class.getName(), next(app, ClearCacheActivity.class.getName()));
        int[] rows = {R.id.itemPolicy, R.id.itemTermsOfUse, R.id.itemFeedBack};
        // Each entry is matched against the intent started by the row at the same index: policy,
        // terms and feedback.
        String[] opened = {"privacy.html", "terms.html", "mailto:"};
        for (int i = 0; i < rows.length; i++) {
            Thread.sleep(1000); // the rows let one link open per second of wall time
            tap(setting, setting.findViewById(rows[i]));
            assertEquals(opened[i], next(app, opened[i]));
        }
        Thread.sleep(2000);
        tap(setting, setting.findViewById(R.id.itemRateUs));
        assertTrue(awaitTrue(() -> ShadowDialog.getLatestDialog() instanceof RateUsDialog));
        // Dismissed so the rate dialog is off screen before the logout row is tapped.
        ShadowDialog.getLatestDialog().dismiss();
        tap(setting, setting.findViewById(R.id.tvLogout));
        // The logout row is tapped with a user stored, so it must open the confirmation dialog
        // right away.
        assertTrue(ShadowDialog.getLatestDialog() instanceof LogoutConfirmDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
