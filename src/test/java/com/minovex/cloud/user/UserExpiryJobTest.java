/*
 * Simulates a lost session and checks the forced logout that follows. A user id is stored and the
 * session cache is emptied, then SettingActivity is opened as the screen in front.
 * CloudUserHelper.checkExpiredRemotely() runs against StubGameServer, and the test polls the
 * latest dialog until the forced-logout dialog shows. It then checks the user is gone and that
 * continue starts LoginActivity from that screen with from set to "forceout".
 */
package com.minovex.cloud.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import com.minovex.App;
import com.minovex.business.self.login.LoginActivity;
import com.minovex.business.setting.SettingActivity;
import com.minovex.library.base.Prefs;
import com.minovex.restful.net.SessionCache;
import com.minovex.server.StubGameServer;
import com.minovex.ui.dialog.LoginExpiredDialog;
import com.paintitfunny.colorbynumber.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Session expiry: when the server answers the user check with 401, the local user is cleared and
 * the screen in front shows the forced-logout dialog, whose "log in again" opens the login page.
 */
@RunWith(RobolectricTestRunner.class)
public class UserExpiryJobTest {

    @Test
    public void expiredSessionLogsOutAndOffersLogin() throws Exception {
        StubGameServer.start();
        // the start counts as made, as SplashActivity marks it (another first screen ends the process)
        ((App) RuntimeEnvironment.getApplication()).markExitStarted();
        Prefs.putString("cloud_user_id", "u_stub");
        SessionCache.clear(); // the server no longer knows this user's session
        SettingActivity screen = Robolectric.buildActivity(SettingActivity.class).setup().get();

        // Completes asynchronously: the loop below waits up to 200 rounds, each sleeping 20 ms and
        // advancing the looper 20 ms, and stops once the latest dialog is a LoginExpiredDialog.
        CloudUserHelper.checkExpiredRemotely();
        Dialog dialog = null;
        for (int i = 0; i < 200 && !(dialog instanceof LoginExpiredDialog); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            dialog = ShadowDialog.getLatestDialog();
        }
        assertTrue(dialog instanceof LoginExpiredDialog);
        assertTrue(dialog.isShowing());
        // The local user must already be cleared while the dialog is still up.
        assertNull(CloudUserHelper.getUserId());

        // In this dialog tv_continue is the log-in-again button; it has to close the dialog and
        // start the login page.
        dialog.findViewById(R.id.tv_continue).performClick();
        assertFalse(dialog.isShowing());
        // The start is recorded on the screen that was in front, which shows the dialog was
        // attached to it.
        Intent login = shadowOf(screen).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("forceout", login.getStringExtra("from"));
    }
}
