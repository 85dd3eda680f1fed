/*
 * Robolectric tests of process start-up, run against the App that the manifest creates. One test
 * reads the state that App's start sequence leaves behind. Another launches SplashActivity from a
 * launcher intent with StubGameServer running and counts the first_open events FirebaseAnalytics
 * has logged. A third loads every activity class the manifest lists, and the last drives
 * App.checkAndMarkInit against StringStore. StringStore is shared state, so the init-mark test
 * clears its key both before and after it runs.
 */
package com.minovex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.minovex.analyze.ActionAnalytics;
import com.minovex.business.splash.SplashActivity;
import com.minovex.color.fill.FillConfig;
import com.minovex.common.base.StringStore;
import com.minovex.library.base.Prefs;
import com.minovex.server.StubGameServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The process start. App, created from the manifest, runs its whole start sequence in the main
 * process: fonts, the fill engine, the activity stack, the startup counter.
 */
@RunWith(RobolectricTestRunner.class)
public class AppJobTest {

    @Test
    public void mainProcessStartReadiesTheApp() {
        // Checks what App's start leaves behind: the static instance is this application, the
        // typeface is loaded, FillConfig has the scale and maximum size set at start, and the
        // startup counter in Prefs reads 1 after a single start.
        App app = (App) RuntimeEnvironment.getApplication();
        assertSame(app, App.getInstance());
        assertTrue("main process, no exit started", app.isReady());
        assertNotNull("activity stack registered", app.getLifecycleCallbacks());
        assertNotNull("Selphia font loaded from the assets", app.getSelphiaTypeface());
        assertEquals(4f, FillConfig.getScale(), 0f);
        assertEquals(1024, FillConfig.getMaxSize());
        assertEquals("one startup counted", 1, Prefs.getInt("app_s_t_f_n", 0));
        // without an A/B value the back key ends the whole app
        assertTrue(app.shouldCompleteExit());
    }

    /** A new install, started from the launcher, logs its first open. */
    @Test
    public void freshInstallLogsItsFirstOpen() {
        StubGameServer.start();
        Application app = RuntimeEnvironment.getApplication();
        // The intent carries the launcher action and category, as a tap on the home-screen icon
        // would, and names SplashActivity explicitly so Robolectric can build it.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(app, SplashActivity.class);
        Robolectric.buildActivity(SplashActivity.class, launcher).setup();
        // Counts the events rather than checking for one, so a second first_open logged during the
        // same start fails the test.
        int opens = 0;
        for (FirebaseAnalytics.Event e : FirebaseAnalytics.getInstance(app).getLoggedEvents()) {
            opens += "first_open".equals(e.name) ? 1 : 0;
        }
        assertEquals(1, opens);
        assertFalse("its first colour is still to come", ActionAnalytics.firstColorEvent.isSent());
    }

    /** Every activity the manifest declares is one the system can start. */
    @Test
    public void manifestDeclaresOnlyActivities() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // GET_ACTIVITIES fills PackageInfo.activities from the manifest; Class.forName also fails
        // the test, with an exception, for a listed name that has no class.
        for (ActivityInfo info : app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_ACTIVITIES).activities) {
            assertTrue(info.name, Activity.class.isAssignableFrom(Class.forName(info.name)));
        }
    }

    @Test
    public void initMarkIsSetOnceAndReportedAfterwards() {
        // Starting from an unset mark, a check without marking returns false twice. Marking
        // returns false, the state before it was marked, and after that a check returns true. The
        // key is removed again so other tests see it unset.
        StringStore.remove("AppInit");
        assertFalse(App.checkAndMarkInit(false));
        assertFalse("a check without marking leaves it unset", App.checkAndMarkInit(false));
        assertFalse(App.checkAndMarkInit(true));
        assertTrue(App.checkAndMarkInit(false));
        StringStore.remove("AppInit");
    }
}
