/*
 * Starts MainActivity directly, with fromNotification 0, and searches the shown dialogs for a
 * showing UpdateDialog. setUp starts StubGameServer, marks the start as made, grants storage
 * permissions and clears KEY_DIALOG_SHOWN_AT, so each test begins with the prompt due. The test
 * taps update, then launches a second main screen to check that the stored shown time suppresses
 * the prompt.
 */
package com.minovex.business.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.TextView;

import com.minovex.App;
import com.minovex.business.main.MainActivity;
import com.minovex.library.base.Prefs;
import com.minovex.server.StubGameServer;
import com.minovex.ui.dialog.UpdateDialog;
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

/**
 * The update prompt: the main screen asks the server stand-in, which offers a newer version, and
 * shows the update dialog with its text; "update" without Google Play ends in a toast, and the
 * prompt is not shown again on the next start.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdatePromptJobTest {

    @Before
    public void setUp() {
        StubGameServer.start();
        Application app = RuntimeEnvironment.getApplication();
        // the start counts as made, as SplashActivity marks it (another first screen ends the process)
        ((App) app).markExitStarted();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Prefs.remove(AppVersionClientImp.KEY_DIALOG_SHOWN_AT);
    }

    private static Dialog launchAndAwaitPrompt() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        // fromNotification 0 is the same extra the splash sets for a launcher start.
        Intent intent = new Intent(app, MainActivity.class).putExtra("fromNotification", 0);
        Robolectric.buildActivity(MainActivity.class, intent).setup();
        // Scans every shown dialog, not only the latest, so other dialogs opened after the prompt
        // don't hide it. Each of the up to 100 rounds sleeps 20 ms and advances the looper 50 ms.
        for (int i = 0; i < 100; i++) {
            for (Dialog shown : ShadowDialog.getShownDialogs()) {
                if (shown instanceof UpdateDialog && shown.isShowing()) {
                    return shown;
                }
            }
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        // null means no update prompt appeared within the rounds.
        return null;
    }

    @Test
    public void newerVersionIsPromptedOnce() throws Exception {
        Dialog prompt = launchAndAwaitPrompt();
        assertTrue("the update dialog is shown", prompt instanceof UpdateDialog);
        assertFalse(TextUtils.isEmpty(((TextView) prompt.findViewById(R.id.tv_desc)).getText()));

        prompt.findViewById(R.id.tv_update).performClick();
        assertFalse(prompt.isShowing());
        // Robolectric has no Google Play, so the update tap closes the dialog and shows the
        // not-available toast.
        assertEquals(prompt.getContext().getString(R.string.pbn_err_msg_google_play_not_available),
                ShadowToast.getTextOfLatestToast());

        // Resetting the shown-dialog list keeps the first launch's prompt from being found by the
        // second search.
        ShadowDialog.reset();
        assertEquals("not shown again on the next start", null, launchAndAwaitPrompt());
    }
}
