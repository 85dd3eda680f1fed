/*
 * The observers are anonymous subclasses that override the hooks and record what reaches them. The
 * static notify methods send events to registered instances, and delivery is queued on the main
 * looper. Each test therefore registers first, notifies, and idles the looper before asserting.
 */
package com.minovex.data.observer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.minovex.data.db.entities.MyWorkEntity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * Work events reach registered observers on the main thread, and stop once unregistered.
 */
@RunWith(RobolectricTestRunner.class)
public class ColorImgObservableTest {

    @Test
    public void registeredObserverGetsStateAndSavedWork() {
        Context context = RuntimeEnvironment.application;
        List<String> seen = new ArrayList<>();
        // A one-element array lets the inner class store the received work, because captured
        // locals must be effectively final.
        MyWorkEntity[] saved = new MyWorkEntity[1];
        ColorImgObservable observer = new ColorImgObservable(context) {
            @Override
            protected void onColorImageChanged(String id, int state, String quotes) {
                seen.add(id + ":" + state + ":" + quotes);
            }

            @Override
            protected void onProgressChanged(String id, MyWorkEntity work) {
                saved[0] = work;
            }
        };
        // Only events sent after register reach this observer.
        observer.register();
        MyWorkEntity work = new MyWorkEntity();
        ColorImgObservable.notifyChanged(context, "p1", 2, "q");
        ColorImgObservable.notifyWorkSaved(context, "p1", null, work);
        // Without idling the main looper the queued events are not delivered yet, and both results
        // would still be empty.
        ShadowLooper.idleMainLooper();
        assertEquals("p1:2:q", seen.get(0));
        // The observer gets the same instance that was passed in.
        assertSame(work, saved[0]);

        observer.unregister();
        // The overload without quotes is used here. After unregister it reaches nobody, so seen
        // stays at one entry.
        ColorImgObservable.notifyChanged(context, "p2", 3);
        ShadowLooper.idleMainLooper();
        assertEquals(1, seen.size());
    }

    @Test
    public void unlockReachesBothHookNames() {
        Context context = RuntimeEnvironment.application;
        List<String> seen = new ArrayList<>();
        UnlockListener listener = new UnlockListener(context) {
            @Override
            protected void onUnlock(String imgId) {
                seen.add(imgId);
            }
        };
        listener.register();
        UnlockListener.onUnlocked(context, "p9");
        ShadowLooper.idleMainLooper();
        // The looper is idled before unregistering, so the unlock is delivered first.
        listener.unregister();
        assertTrue(seen.contains("p9"));
    }
}
