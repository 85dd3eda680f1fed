/*
 * Tests AppUpdater's version check. Each init(...).check(...) is expected to compare the running
 * version with the one UpdaterVersionStore holds. It then calls the two-argument callback with the
 * old and new versions, where old is null when there is none or it is unreadable, or the
 * one-argument callback when they match, and stores the running version. The callback records each
 * result as a string in calls, so a single assertion checks the whole order.
 */
package com.ober.updater;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

/**
 * Each start reports a fresh install, an update or the same version, and stores the running one.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AppUpdaterTest {
    private final List<String> calls = new ArrayList<>();

    private final VersionCallback callback = new VersionCallback() {
        @Override
        public void onVersionResolved(Version oldVersion, Version newVersion) {
            // String concatenation turns a null old version into "null", as in "null->2.9.0".
            calls.add(oldVersion + "->" + newVersion);
        }

        @Override
        public void onVersionResolved(Version newVersion) {
            calls.add("same " + newVersion);
        }
    };

    @Test
    public void freshInstallThenSameThenUpdate() {
        Context context = RuntimeEnvironment.getApplication();
        assertNull(new UpdaterVersionStore(context).getVersion());
        AppUpdater.init(context, callback).check(context, "2.9.0");
        AppUpdater.init(context, callback).check(context, "2.9.0");
        AppUpdater.init(context, callback).check(context, "2.11.2");
        assertEquals("[null->2.9.0, same 2.9.0, 2.9.0->2.11.2]", calls.toString());
        assertEquals("2.11.2", new UpdaterVersionStore(context).getVersion());
    }

    @Test
    public void unreadableStoredVersionCountsAsNone() {
        Context context = RuntimeEnvironment.getApplication();
        new UpdaterVersionStore(context).setVersion("garbage");
        AppUpdater.init(context, callback).check(context, "2.11.2");
        assertEquals("[null->2.11.2]", calls.toString());
    }

    @Test
    public void versionsCompareByNumberNotText() {
        // Parts compare as numbers: 9 < 10, although "2.9" sorts after "2.10" as text. signum
        // removes the size of compareTo's result.
        assertEquals(-1, Integer.signum(new Version(2, 9, 0).compareTo(Version.parse("2.10"))));
        // A part that is not a number makes parse return null.
        assertNull(Version.parse("2.x.1"));
    }
}
