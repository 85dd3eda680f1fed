/*
 * Runs SplashActivity from different launch intents and follows the activities it starts. Because
 * the start finishes after several asynchronous steps, the tests poll with JobTestWait.until and
 * ScreenTestSupport.nextStarted. Each test begins from a prepared app with AppInit removed.
 * tearDown turns ad fill back off and clears pending deeplinks so no state carries into the next
 * test. The offline helper removes the network only until the retry dialog shows, then puts it
 * back so a retry can succeed. Deeplink tests build DeeplinkJumpActivity from the intent the
 * splash produced, because Robolectric only records it.
 */
package com.minovex.business.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.applovin.sdk.AppLovinSdk;
import com.minovex.App;
import com.minovex.JobTestWait;
import com.minovex.business.ScreenTestSupport;
import com.minovex.business.ads.BaseAdListener;
import com.minovex.business.ads.InterstitialAd;
import com.minovex.business.library.bonus.DeeplinkCache;
import com.minovex.business.main.MainActivity;
import com.minovex.common.base.StringStore;
import com.minovex.data.deeplink.DeeplinkData;
import com.minovex.ui.dialog.AbTestRetryDialog;
import com.paintitfunny.colorbynumber.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowDialog;

/**
 * The splash waits for the A/B config, its animation, the permission step and the ad,
 * then opens the main screen, or DeeplinkJumpActivity for a deeplink, which opens the main screen
 * with the link.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashJobTest {

    /**
     * Set in setUp and used as the context for intents, system services and storage paths.
     */
    private Application app;

    @Before
    public void setUp() {
        app = ScreenTestSupport.prepare();
        // a fresh process: the splash takes its full start, not the short re-entry path
        StringStore.remove("AppInit");
    }

    @After
    public void tearDown() {
        // fillAds is static, so it has to be reset here or later tests would receive ads.
        AppLovinSdk.fillAds = false;
        // Each deeplink type's pending entry is cleared, since a test like the bonus deeplink
        // leaves one behind.
        for (String type : new String[]{"bonus", "coloring", "hints"}) {
            DeeplinkCache.getInstance().clear(type);
        }
    }

    private SplashActivity startSplash(Intent intent) {
        // setClass keeps the test's action, categories and data while pointing the intent at the
        // splash.
        return Robolectric.buildActivity(SplashActivity.class, intent.setClass(app, SplashActivity.class))
                .setup().get();
    }

    @Test
    public void launcherStartOpensTheMainScreen() {
        SplashActivity splash = startSplash(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));

        Intent main = JobTestWait.until(() -> ScreenTestSupport.nextStarted(app, MainActivity.class));
        assertNotNull("the splash opens MainActivity", main);
        // -1 is the fallback for a missing extra, so 0 shows the launcher start set the extra
        // explicitly.
        assertEquals(0, main.getIntExtra("fromNotification", -1));
        assertNull(main.getParcelableExtra("deeplinkData"));
        assertTrue(splash.isFinishing());
        assertEquals("the start is marked done", "1", StringStore.get("AppInit"));
        assertFalse("the stand-in's A/B config (completeExit 0) keeps the process on back",
                App.getInstance().shouldCompleteExit());
    }

    @Test
    public void notificationTapOpensTheMainScreenAsFromNotification() {
        // A non-launcher action such as "notifyNight" must give the main intent fromNotification
        // 1.
        startSplash(new Intent("notifyNight"));

        Intent main = JobTestWait.until(() -> ScreenTestSupport.nextStarted(app, MainActivity.class));
        assertNotNull(main);
        assertEquals(1, main.getIntExtra("fromNotification", -1));
    }

    /**
     * Starts the splash without network and without a stored A/B config: it stops at the retry
     * dialog.
     */
    private Dialog startOffline(ActivityController<SplashActivity> controller) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network is saved so it can be restored once the dialog is up.
        NetworkInfo network = cm.getActiveNetworkInfo();
        // With no active network, the first start can't get its A/B config.
        shadowOf(cm).setActiveNetworkInfo(null);
        controller.setup();

        // Yields null until the latest dialog is an AbTestRetryDialog that is showing, so until()
        // keeps polling.
        Dialog dialog = JobTestWait.until(() -> ShadowDialog.getLatestDialog() instanceof AbTestRetryDialog
                && ShadowDialog.getLatestDialog().isShowing() ? ShadowDialog.getLatestDialog() : null);
        assertNotNull("no A/B config at all: the retry dialog is shown", dialog);
        // While the dialog is up, MainActivity must not have been started.
        assertNull("the start waits", ScreenTestSupport.nextStarted(app, MainActivity.class));
        // Putting the network back lets the next try-again load the config.
        shadowOf(cm).setActiveNetworkInfo(network);
        return dialog;
    }

    private ActivityController<SplashActivity> launcherSplash() {
        return Robolectric.buildActivity(SplashActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, SplashActivity.class));
    }

    @Test
    public void withoutConfigTheRetryDialogShowsAndTryAgainGoesOn() {
        Dialog retry = startOffline(launcherSplash());

        retry.findViewById(R.id.tv_try_again).performClick();
        assertNotNull("the config loads on retry and the start goes on",
                JobTestWait.until(() -> ScreenTestSupport.nextStarted(app, MainActivity.class)));
    }

    @Test
    public void lowStorageStopsTheStartWithTheExitDialog() {
        ActivityController<SplashActivity> controller = launcherSplash();
        Dialog retry = startOffline(controller);
        // The arguments are block count, free blocks and available blocks: 100 blocks with 1 free
        // and 1 available make both storage roots look almost full.
        ShadowStatFs.registerStats(app.getExternalFilesDir(""), 100, 1, 1);
        ShadowStatFs.registerStats(app.getFilesDir(), 100, 1, 1);
        // the window gets focus: the storage is checked
        controller.windowFocusChanged(true);
        // Gives the focus-triggered storage check time to run before the retry.
        ScreenTestSupport.settle(100);
        // The retry lets the start go on; it must now stop at the storage dialog instead of
        // opening MainActivity.
        retry.findViewById(R.id.tv_try_again).performClick();

        AlertDialog dialog = JobTestWait.until(() -> {
            Dialog latest = ShadowDialog.getLatestDialog();
            return latest instanceof AlertDialog && latest.isShowing() ? (AlertDialog) latest : null;
        });
        assertNotNull("the storage-low dialog", dialog);
        assertEquals(app.getString(R.string.pbn_alert_phone_storage_not_available),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertNull("the start goes no further", ScreenTestSupport.nextStarted(app, MainActivity.class));
        // The positive button is Exit, and it has to finish the splash.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idled so the click's work runs before the finishing check.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("Exit closes the splash", controller.get().isFinishing());
    }

    @Test
    public void deeplinkGoesThroughTheJumpScreenToTheMainScreen() {
        // A bonus deeplink: its type must come out as "bonus" and its id as "p001".
        startSplash(new Intent(Intent.ACTION_VIEW, Uri.parse("pbn://bonus?id=p001")));

        Intent jump = JobTestWait.until(() -> ScreenTestSupport.nextStarted(app, DeeplinkJumpActivity.class));
        assertNotNull("a deeplink start opens DeeplinkJumpActivity", jump);
        DeeplinkData data = jump.getParcelableExtra("deeplinkData");
        assertEquals("bonus", data.type);
        assertEquals("p001", data.getBonusId());
        assertNotNull("kept for the library's bonus tab", DeeplinkCache.getInstance().getPending("bonus"));

        // no ad is loaded (stand-in), so the jump screen opens the main screen at once
        DeeplinkJumpActivity jumper = Robolectric.buildActivity(DeeplinkJumpActivity.class, jump).setup().get();
        assertTrue(jumper.isFinishing());
        Intent main = ScreenTestSupport.nextStarted(app, MainActivity.class);
        assertNotNull(main);
        assertEquals("p001", ((DeeplinkData) main.getParcelableExtra("deeplinkData")).getValue());
        // FLAG_ACTIVITY_CLEAR_TASK must be set, so the main screen starts in a fresh task.
        assertTrue((main.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }

    @Test
    public void deeplinkDuringAnAdOpensTheMainScreenWhenTheAdCloses() {
        startSplash(new Intent(Intent.ACTION_VIEW, Uri.parse("pbn://bonus?id=p001")));
        Intent jump = JobTestWait.until(() -> ScreenTestSupport.nextStarted(app, DeeplinkJumpActivity.class));
        // a page's interstitial is on screen (the AppLovin stand-in closes it a main-loop turn later)
        AppLovinSdk.fillAds = true;
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        // Requests the inter01 group and idles so an ad is loaded before it is shown.
        BaseAdListener.requestAdGroup("inter01");
        shadowOf(Looper.getMainLooper()).idle();
        // showInterstitial returns true only when the ad is actually shown.
        assertTrue(InterstitialAd.showInterstitial(page, null, "inter01", "enter_coloring_page", null, null));

        // Only create() is run: the jump screen must already be finishing after onCreate while the
        // ad is still up.
        DeeplinkJumpActivity jumper = Robolectric.buildActivity(DeeplinkJumpActivity.class, jump).create().get();
        assertTrue(jumper.isFinishing());
        assertNull("the main screen waits for the ad", ScreenTestSupport.nextStarted(app, MainActivity.class));
        // One more looper turn closes the ad, and that close must start the main screen.
        shadowOf(Looper.getMainLooper()).idle();
        Intent main = ScreenTestSupport.nextStarted(app, MainActivity.class);
        assertNotNull("the ad's close opens the main screen", main);
        assertEquals("p001", ((DeeplinkData) main.getParcelableExtra("deeplinkData")).getValue());
    }

    @Test
    public void jumpScreenWithoutALinkOnlyCloses() {
        // An intent with no deeplinkData, so there is nothing to pass on.
        DeeplinkJumpActivity jumper = Robolectric.buildActivity(DeeplinkJumpActivity.class,
                new Intent(app, DeeplinkJumpActivity.class)).setup().get();
        assertTrue(jumper.isFinishing());
        assertNull(ScreenTestSupport.nextStarted(app, MainActivity.class));
    }
}
