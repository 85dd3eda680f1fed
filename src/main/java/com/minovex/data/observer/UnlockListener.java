/*
 * Listeners share a static CopyOnWriteArrayList and a main-thread Handler. The static onUnlocked
 * sends the achievement event on the caller's thread and then posts the dispatch, which calls
 * onUnlocked and then onUnlock on each listener in registration order. Listeners stay referenced
 * by the static list until unregister.
 */
package com.minovex.data.observer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.minovex.data.userachieve.AchieveEventData;
import com.minovex.data.userachieve.UserAchieveManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tells registered screens that a picture was unlocked (onUnlocked / onUnlock, on the main
 * thread). Register while the screen shows, unregister when it goes; onUnlocked(Context, id)
 * sends the event.
 */
public abstract class UnlockListener {

    private static final List<UnlockListener> LISTENERS = new CopyOnWriteArrayList<>();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    protected final Context context;

    public UnlockListener(Context context) {
        this.context = context;
    }

    public void register() {
        // The contains check prevents double registration and therefore double delivery.
        if (!LISTENERS.contains(this)) {
            LISTENERS.add(this);
        }
    }

    public void unregister() {
        LISTENERS.remove(this);
    }

    /**
     * A picture was unlocked; it also counts for the achievements.
     */
    public static void onUnlocked(Context context, String imgId) {
        // The achievement event goes out right away on the caller's thread, before any listener
        // hears of the unlock.
        UserAchieveManager.getInstance().onEvent(AchieveEventData.unlock(imgId));
        MAIN.post(() -> {
            for (UnlockListener listener : LISTENERS) {
                // Resolves to the protected instance method, since the static method with the same
                // name takes a Context as well.
                listener.onUnlocked(imgId);
                listener.onUnlock(imgId);
            }
        });
    }

    protected void onUnlocked(String imgId) {
    }

    protected void onUnlock(String imgId) {
    }
}
