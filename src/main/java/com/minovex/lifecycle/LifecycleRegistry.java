/*
 * Holds a process-wide set of activities used by static methods and guarded by the class lock. The
 * callback installed by register(Application) and the register(Activity) method both change the
 * set, and isActive scans it. isEnabled reads a volatile flag without taking the lock.
 */
package com.minovex.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Keeps track of the app's live activities. The Application registers once (isEnabled then turns
 * true), which also drops each activity again when it is destroyed; every activity registers
 * itself in onCreate. isActive is true while registration is on and at least one registered
 * activity is alive and not finishing.
 */
public final class LifecycleRegistry {

    /**
     * Weak keys mean the set never keeps an activity alive on its own, so an entry can vanish
     * after garbage collection even without onActivityDestroyed.
     */
    private static final Set<Activity> activities =
            Collections.newSetFromMap(new WeakHashMap<Activity, Boolean>());
    private static volatile boolean enabled;

    private LifecycleRegistry() {
    }

    public static synchronized void register(Application application) {
        // A second call returns early, so the callbacks are installed on the Application only once
        // per process.
        if (enabled) {
            return;
        }
        enabled = true;
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                // The callback runs on the main thread, outside the synchronized methods, so it
                // takes the same class lock before changing the shared set.
                synchronized (LifecycleRegistry.class) {
                    activities.remove(activity);
                }
            }
        });
    }

    public static synchronized void register(Activity activity) {
        activities.add(activity);
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static synchronized boolean isActive() {
        if (!enabled) {
            return false;
        }
        for (Activity activity : activities) {
            // A finishing activity counts as gone, so while the last activity finishes, the result
            // is already false before its onDestroy.
            if (activity != null && !activity.isFinishing()) {
                return true;
            }
        }
        return false;
    }
}
