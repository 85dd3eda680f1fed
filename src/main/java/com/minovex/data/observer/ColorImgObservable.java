/*
 * All subclasses share one static observer list and one main-thread Handler. The notify methods
 * can run on any thread: they post a task that walks the list on the main thread and calls every
 * hook of the event on each observer, so a subclass that overrides two hooks of one event gets two
 * calls per event. The static list holds strong references, so a screen that never unregisters
 * keeps itself and its context reachable.
 */
package com.minovex.data.observer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.minovex.data.db.entities.MyWorkEntity;
import com.minovex.data.userachieve.AchieveEventData;
import com.minovex.data.userachieve.UserAchieveManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tells registered screens when the user's work on a picture changes. Subclass it with the hooks
 * you need, register() while the screen shows, unregister() when it goes. Events are delivered on
 * the main thread, in registration order.
 * <p>
 * Two events exist: a picture's state changed (notifyChanged: id, state, quotes; hooks
 * onColorImageChanged, onWorkChanged, onStateChanged, onStatusChanged, onItemStatus) and a work
 * was saved (notifyWorkSaved: id, theme, work; hooks onProgressChanged, onWorkSaved,
 * onArtifactChanged, onWorkUpdated, onMyWorkUpdate, onColorImageSaved, onItemProgress and the
 * theme-carrying onMyWorkThemeUpdate / onColorImageSaved(id, theme, work)). Each hook of an event
 * is called; a subclass overrides the one it uses.
 */
public abstract class ColorImgObservable {

    /**
     * CopyOnWriteArrayList lets a hook register or unregister during dispatch without an
     * exception; the running loop keeps its snapshot, and the change applies to the next event.
     */
    private static final List<ColorImgObservable> OBSERVERS = new CopyOnWriteArrayList<>();
    /**
     * Bound to the main looper when the class loads, which works from any thread.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    protected final Context context;

    public ColorImgObservable(Context context) {
        this.context = context;
    }

    public void register() {
        // The contains check keeps one observer from being added twice and so receiving each event
        // twice; contains uses equals.
        if (!OBSERVERS.contains(this)) {
            OBSERVERS.add(this);
        }
    }

    public void unregister() {
        // Removing an observer that was never registered does nothing.
        OBSERVERS.remove(this);
    }

    public void subscribe() {
        register();
    }

    public void unsubscribe() {
        unregister();
    }

    /**
     * A picture's state changed (e.g. 2 finished, 3 opened), with its quotes if any. A finished
     * picture also counts for the achievements.
     */
    public static void notifyChanged(Context context, String id, int state, String quotes) {
        // The achievement event is sent at once on the caller's thread, before the posted
        // dispatch, and only for state 2.
        if (state == MyWorkEntity.STATE_FINISHED) {
            UserAchieveManager.getInstance().onEvent(AchieveEventData.finish(id));
        }
        // The list is read when the posted task runs, so an observer registered between the notify
        // call and that moment still receives the event.
        MAIN.post(() -> {
            for (ColorImgObservable observer : OBSERVERS) {
                observer.dispatchChanged(id, state, quotes);
            }
        });
    }

    public static void notifyChanged(Context context, String id, int state) {
        notifyChanged(context, id, state, null);
    }

    /**
     * A work was saved; theme is the theme it was saved with, or null.
     */
    public static void notifyWorkSaved(Context context, String id, String theme, MyWorkEntity work) {
        // Every observer gets the same work instance, so a change one hook makes to it is seen by
        // the hooks that run after it.
        MAIN.post(() -> {
            for (ColorImgObservable observer : OBSERVERS) {
                observer.dispatchSaved(id, theme, work);
            }
        });
    }

    /**
     * The hooks run in this fixed order for each observer before the next observer is reached.
     */
    private void dispatchChanged(String id, int state, String quotes) {
        onColorImageChanged(id, state, quotes);
        onWorkChanged(id, state, quotes);
        onStateChanged(id, state, quotes);
        onStatusChanged(id, state, quotes);
        onItemStatus(id, state, quotes);
    }

    /**
     * Both onColorImageSaved overloads run, the two-argument one first and the one with the theme
     * last.
     */
    private void dispatchSaved(String id, String theme, MyWorkEntity work) {
        onProgressChanged(id, work);
        onWorkSaved(id, work);
        onArtifactChanged(id, work);
        onWorkUpdated(id, work);
        onMyWorkUpdate(id, work);
        onColorImageSaved(id, work);
        onItemProgress(id, work);
        onMyWorkThemeUpdate(id, theme, work);
        onColorImageSaved(id, theme, work);
    }

    protected void onColorImageChanged(String id, int state, String quotes) {
    }

    protected void onWorkChanged(String id, int state, String quotes) {
    }

    protected void onStateChanged(String id, int state, String quotes) {
    }

    protected void onStatusChanged(String id, int state, String quotes) {
    }

    protected void onItemStatus(String id, int state, String quotes) {
    }

    protected void onProgressChanged(String id, MyWorkEntity work) {
    }

    protected void onWorkSaved(String id, MyWorkEntity work) {
    }

    protected void onArtifactChanged(String id, MyWorkEntity work) {
    }

    protected void onWorkUpdated(String id, MyWorkEntity work) {
    }

    protected void onMyWorkUpdate(String id, MyWorkEntity work) {
    }

    protected void onColorImageSaved(String id, MyWorkEntity work) {
    }

    protected void onItemProgress(String id, MyWorkEntity work) {
    }

    protected void onMyWorkThemeUpdate(String id, String theme, MyWorkEntity work) {
    }

    protected void onColorImageSaved(String id, String theme, MyWorkEntity work) {
    }
}
