/*
 * Tests DialogTaskPool's queueing. Tasks added without an activity are expected to wait until
 * showPendingDialogs, which should run one task per call, highest priority first. A task added
 * with a started activity should run at once, and one tied to a finished activity should not run.
 * Each test builds its own pool through the private constructor.
 */
package com.minovex.ui.dialog;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DialogTaskPoolTest {

    @Test
    public void pendingDialogsShowOneAtATimeHighPriorityFirst() {
        DialogTaskPool pool = new DialogTaskPoolForTest().pool;
        List<String> shown = new ArrayList<>();
        pool.addTask((c, m) -> shown.add("low"), DialogTaskPool.Priority.LOW, null, null);
        pool.addTask((c, m) -> shown.add("high"), DialogTaskPool.Priority.HIGH, null, null);
        // No activity was given, so both tasks must still be pending.
        assertEquals(0, shown.size());

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        pool.showPendingDialogs(activity, null);
        assertEquals(1, shown.size());
        assertEquals("high", shown.get(0));
        // The second call runs the remaining low-priority task.
        pool.showPendingDialogs(activity, null);
        assertEquals("low", shown.get(1));
    }

    @Test
    public void taskWithLiveActivityShowsAtOnceAndFinishedActivityWaits() {
        DialogTaskPool pool = new DialogTaskPoolForTest().pool;
        List<String> shown = new ArrayList<>();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        pool.addTask((c, m) -> shown.add("now"), DialogTaskPool.Priority.LOW, activity, null);
        assertEquals(1, shown.size());

        // After finish(), neither addTask nor showPendingDialogs with this activity may run the
        // new task.
        activity.finish();
        pool.addTask((c, m) -> shown.add("later"), DialogTaskPool.Priority.LOW, activity, null);
        pool.showPendingDialogs(activity, null);
        assertEquals(1, shown.size());
    }

    /** A fresh pool per test: the singleton would carry tasks over. */
    static class DialogTaskPoolForTest {
        final DialogTaskPool pool;

        DialogTaskPoolForTest() {
            try {
                // The no-argument constructor is private, so it is opened by reflection; any
                // failure fails the test as an AssertionError.
                java.lang.reflect.Constructor<DialogTaskPool> c = DialogTaskPool.class.getDeclaredConstructor();
                c.setAccessible(true);
                pool = c.newInstance();
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }
    }
}
